/*
 * Maps the DevAlarmEvents entity to typed paths. Unlike QAllAlarmEvents, it keeps alarmEventId and
 * alarmCode as plain columns instead of an embedded id, so there are no nested paths and no inits
 * to manage. Each constructor hands its metadata directly to EntityPathBase.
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
 * QDevAlarmEvents is a Querydsl query type for DevAlarmEvents
 */
public class QDevAlarmEvents extends EntityPathBase<DevAlarmEvents> {

    private static final long serialVersionUID = 1365124529L;

    public static final QDevAlarmEvents devAlarmEvents = new QDevAlarmEvents("devAlarmEvents");

    /**
     * alarmCode is typed Short, so comparisons need a Short argument, for example
     * alarmCode.eq((short) 7).
     */
    public final NumberPath<Short> alarmCode = createNumber("alarmCode", Short.class);

    public final NumberPath<Long> alarmEventId = createNumber("alarmEventId", Long.class);

    public final NumberPath<Long> alarmPkOff = createNumber("alarmPkOff", Long.class);

    public final NumberPath<Long> alarmPkOn = createNumber("alarmPkOn", Long.class);

    /**
     * Both timestamps are DateTimePaths. A check for an alarm spanning a Date t reads
     * alarmTimestampOn.before(t).and(alarmTimestampOff.after(t)).
     */
    public final DateTimePath<java.util.Date> alarmTimestampOff = createDateTime("alarmTimestampOff", java.util.Date.class);

    public final DateTimePath<java.util.Date> alarmTimestampOn = createDateTime("alarmTimestampOn", java.util.Date.class);

    public final StringPath deviceDesc = createString("deviceDesc");

    public QDevAlarmEvents(String variable) {
        super(DevAlarmEvents.class, PathMetadataFactory.forVariable(variable));
    }

    public QDevAlarmEvents(Path<? extends DevAlarmEvents> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDevAlarmEvents(PathMetadata<?> metadata) {
        super(DevAlarmEvents.class, metadata);
    }

}
