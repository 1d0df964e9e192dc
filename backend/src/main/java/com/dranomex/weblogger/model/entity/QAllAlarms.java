/*
 * Gives typed paths to the AllAlarms entity, with the same constructor chain as QAllAlarmEvents.
 * The shorter constructors pick root or nested inits and delegate to the last one, which creates
 * the embedded id path only when those inits include it. alarmState is a BooleanPath, so a filter
 * reads allAlarms.alarmState.isTrue().
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QAllAlarms is a Querydsl query type for AllAlarms
 */
public class QAllAlarms extends EntityPathBase<AllAlarms> {

    private static final long serialVersionUID = -744236665L;

    /**
     * DIRECT2 applies only when this path is a root. For nested metadata, PathInits.DEFAULT is
     * used and id stays null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QAllAlarms allAlarms = new QAllAlarms("allAlarms");

    public final StringPath alarmDescOrCode = createString("alarmDescOrCode");

    public final BooleanPath alarmState = createBoolean("alarmState");

    public final StringPath deviceBlock = createString("deviceBlock");

    public final StringPath deviceDesc = createString("deviceDesc");

    public final DateTimePath<java.util.Date> eventTimestamp = createDateTime("eventTimestamp", java.util.Date.class);

    public final QAllAlarmsId id;

    public QAllAlarms(String variable) {
        this(AllAlarms.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAllAlarms(Path<? extends AllAlarms> path) {
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QAllAlarms(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QAllAlarms(PathMetadata<?> metadata, PathInits inits) {
        this(AllAlarms.class, metadata, inits);
    }

    public QAllAlarms(Class<? extends AllAlarms> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // forProperty("id") makes id a child of this path, so its alarmPk and type paths serialize
        // under the same alias.
        this.id = inits.isInitialized("id") ? new QAllAlarmsId(forProperty("id")) : null;
    }

}
