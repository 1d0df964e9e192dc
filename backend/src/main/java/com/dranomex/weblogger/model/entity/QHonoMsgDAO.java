/*
 * Describes the queryable properties of HonoMsgDAO for Querydsl. Each public final field is a
 * typed path that query code combines into predicates and orderings, for example
 * honoMsgDAO.serviceId.eq(3).and(honoMsgDAO.isCommand.isTrue()). The static instance serves as the
 * default root alias. The constructors let callers make other aliases, for instance to join the
 * same entity twice.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QHonoMsgDAO is a Querydsl query type for HonoMsgDAO
 */
public class QHonoMsgDAO extends EntityPathBase<HonoMsgDAO> {

    private static final long serialVersionUID = 685344693L;

    /**
     * Shared root instance. Its variable name "honoMsgDAO" becomes the alias in rendered queries,
     * as in honoMsgDAO.topic.
     */
    public static final QHonoMsgDAO honoMsgDAO = new QHonoMsgDAO("honoMsgDAO");

    public final DateTimePath<java.util.Date> creationDate = createDateTime("creationDate", java.util.Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final BooleanPath isCommand = createBoolean("isCommand");

    public final StringPath message = createString("message");

    public final NumberPath<Integer> serviceId = createNumber("serviceId", Integer.class);

    public final StringPath topic = createString("topic");

    public QHonoMsgDAO(String variable) {
        super(HonoMsgDAO.class, PathMetadataFactory.forVariable(variable));
    }

    public QHonoMsgDAO(Path<? extends HonoMsgDAO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QHonoMsgDAO(PathMetadata<?> metadata) {
        super(HonoMsgDAO.class, metadata);
    }

}
