/*
 * Typed Querydsl paths for this message entity's id, creation date, message text and service id,
 * used to build queries such as mongodbMsgDAO.serviceId.eq(2) ordered by creationDate.desc().
 * Unlike the other message query types here, it has no topic or isCommand path, so queries on
 * those properties cannot be written against it.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QMongodbMsgDAO is a Querydsl query type for MongodbMsgDAO
 */
public class QMongodbMsgDAO extends EntityPathBase<MongodbMsgDAO> {

    private static final long serialVersionUID = 1695093159L;

    public static final QMongodbMsgDAO mongodbMsgDAO = new QMongodbMsgDAO("mongodbMsgDAO");

    public final DateTimePath<java.util.Date> creationDate = createDateTime("creationDate", java.util.Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath message = createString("message");

    public final NumberPath<Integer> serviceId = createNumber("serviceId", Integer.class);

    /**
     * Builds a root path whose variable name becomes the alias in the query; for example, new
     * QMongodbMsgDAO("m") renders its message path as m.message.
     */
    public QMongodbMsgDAO(String variable) {
        super(MongodbMsgDAO.class, PathMetadataFactory.forVariable(variable));
    }

    public QMongodbMsgDAO(Path<? extends MongodbMsgDAO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QMongodbMsgDAO(PathMetadata<?> metadata) {
        super(MongodbMsgDAO.class, metadata);
    }

}
