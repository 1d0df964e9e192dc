/*
 * Typed Querydsl paths over TeamviewerMsgDAO with the same six properties as the other message
 * types here that carry a topic: id, creationDate, serviceId, topic, message and isCommand.
 * Commands for one service, newest first, come from
 * teamviewerMsgDAO.serviceId.eq(4).and(teamviewerMsgDAO.isCommand.isTrue()) ordered by
 * teamviewerMsgDAO.creationDate.desc().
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
 * QTeamviewerMsgDAO is a Querydsl query type for TeamviewerMsgDAO
 */
public class QTeamviewerMsgDAO extends EntityPathBase<TeamviewerMsgDAO> {

    private static final long serialVersionUID = 1505548060L;

    public static final QTeamviewerMsgDAO teamviewerMsgDAO = new QTeamviewerMsgDAO("teamviewerMsgDAO");

    public final DateTimePath<java.util.Date> creationDate = createDateTime("creationDate", java.util.Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final BooleanPath isCommand = createBoolean("isCommand");

    public final StringPath message = createString("message");

    public final NumberPath<Integer> serviceId = createNumber("serviceId", Integer.class);

    public final StringPath topic = createString("topic");

    public QTeamviewerMsgDAO(String variable) {
        super(TeamviewerMsgDAO.class, PathMetadataFactory.forVariable(variable));
    }

    public QTeamviewerMsgDAO(Path<? extends TeamviewerMsgDAO> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Used when this type is a property of another path. The given metadata carries the parent and
     * the property name, so paths render under that parent, e.g. parent.property.message, rather
     * than under a root alias.
     */
    public QTeamviewerMsgDAO(PathMetadata<?> metadata) {
        super(TeamviewerMsgDAO.class, metadata);
    }

}
