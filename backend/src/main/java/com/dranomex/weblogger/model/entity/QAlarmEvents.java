/*
 * Querydsl query type for the AlarmEvents entity, exposing each property as a typed path.
 * Descriptions and the device block are string paths, identifiers and keys are Long number paths,
 * and the on and off timestamps are date-time paths over java.util.Date. The static alarmEvents
 * instance is the default variable, and the constructors build variants from a name, a path or
 * metadata.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

import java.util.Date;

public class QAlarmEvents extends EntityPathBase<AlarmEvents>{

    private static final long serialVersionUID = 42968590L;

    /**
     * Default variable named alarmEvents; make a second instance when the entity must be joined to
     * itself.
     */
    public static final QAlarmEvents alarmEvents = new QAlarmEvents("alarmEvents");

    public QAlarmEvents(String variable) {
        super(AlarmEvents.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies type and metadata from the given path, so the result refers to the same expression.
     */
    public QAlarmEvents(Path<? extends AlarmEvents> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAlarmEvents(PathMetadata<?> metadata) {
        super(AlarmEvents.class, metadata);
    }

    public final StringPath alarmDesc = createString("alarmDesc");

    public final NumberPath<Long> alarmEventId = createNumber("alarmEventId", Long.class);

    public final NumberPath<Long> alarmPkOff = createNumber("alarmPkOff", Long.class);

    public final NumberPath<Long> alarmPkOn = createNumber("alarmPkOn", Long.class);

    /**
     * DateTimePath supports ordering comparisons, for example
     * alarmTimestampOff.after(alarmTimestampOn).
     */
    public final DateTimePath<Date> alarmTimestampOff = createDateTime("alarmTimestampOff", Date.class);

    public final DateTimePath<Date> alarmTimestampOn = createDateTime("alarmTimestampOn", Date.class);

    public final StringPath deviceBlock = createString("deviceBlock");

    public final StringPath deviceDesc = createString("deviceDesc");

}
