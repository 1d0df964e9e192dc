/*
 * Maps the DevAlarms entity's flat alarm columns to typed paths, along with a list-valued
 * deviceNotifications path. The constructors pass metadata straight to EntityPathBase because no
 * single-valued nested path needs inits. The notifications collection builds its element paths on
 * demand.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QDevAlarms is a Querydsl query type for DevAlarms
 */
public class QDevAlarms extends EntityPathBase<DevAlarms> {

    private static final long serialVersionUID = -901300997L;

    public static final QDevAlarms devAlarms = new QDevAlarms("devAlarms");

    public final NumberPath<Short> alarmCode = createNumber("alarmCode", Short.class);

    public final NumberPath<Long> alarmEventId = createNumber("alarmEventId", Long.class);

    public final NumberPath<Long> alarmPk = createNumber("alarmPk", Long.class);

    public final BooleanPath alarmState = createBoolean("alarmState");

    public final StringPath deviceDesc = createString("deviceDesc");

    /**
     * deviceId is typed Short, so filters need a Short argument such as deviceId.eq((short) 3).
     */
    public final NumberPath<Short> deviceId = createNumber("deviceId", Short.class);

    /**
     * Element paths are created as QDevAlarmsNotifications with DIRECT2 inits, so
     * devAlarms.deviceNotifications.any().deviceAlarms is initialized. any() and get(index) give
     * element paths that can be used in predicates.
     */
    public final ListPath<DevAlarmsNotifications, QDevAlarmsNotifications> deviceNotifications = this.<DevAlarmsNotifications, QDevAlarmsNotifications>createList("deviceNotifications", DevAlarmsNotifications.class, QDevAlarmsNotifications.class, PathInits.DIRECT2);

    public final DateTimePath<java.util.Date> eventTimestamp = createDateTime("eventTimestamp", java.util.Date.class);

    public QDevAlarms(String variable) {
        super(DevAlarms.class, PathMetadataFactory.forVariable(variable));
    }

    public QDevAlarms(Path<? extends DevAlarms> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDevAlarms(PathMetadata<?> metadata) {
        super(DevAlarms.class, metadata);
    }

}
