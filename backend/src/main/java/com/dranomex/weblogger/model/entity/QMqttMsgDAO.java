/*
 * Provides typed paths over MqttMsgDAO for id, creationDate, serviceId, topic, message and
 * isCommand, so stored messages can be selected by, say,
 * mqttMsgDAO.topic.startsWith("sensor/").and(mqttMsgDAO.isCommand.isFalse()). The static instance
 * is the default alias, and the three constructors create the same paths under another alias or
 * under a parent path.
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
 * QMqttMsgDAO is a Querydsl query type for MqttMsgDAO
 */
public class QMqttMsgDAO extends EntityPathBase<MqttMsgDAO> {

    private static final long serialVersionUID = -1902653231L;

    public static final QMqttMsgDAO mqttMsgDAO = new QMqttMsgDAO("mqttMsgDAO");

    public final DateTimePath<java.util.Date> creationDate = createDateTime("creationDate", java.util.Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final BooleanPath isCommand = createBoolean("isCommand");

    public final StringPath message = createString("message");

    public final NumberPath<Integer> serviceId = createNumber("serviceId", Integer.class);

    public final StringPath topic = createString("topic");

    public QMqttMsgDAO(String variable) {
        super(MqttMsgDAO.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies type and metadata from an existing path. This gives a second handle with the same
     * alias rather than a new one, so predicates built from either handle refer to the same row.
     */
    public QMqttMsgDAO(Path<? extends MqttMsgDAO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QMqttMsgDAO(PathMetadata<?> metadata) {
        super(MqttMsgDAO.class, metadata);
    }

}
