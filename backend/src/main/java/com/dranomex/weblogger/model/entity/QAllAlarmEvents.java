/*
 * Gives typed paths to the AllAlarmEvents entity's properties so that queries can build predicates
 * and projections from them, for example allAlarmEvents.alarmTimestampOff.isNull(). Each string
 * passed to a create method must match the entity's mapped field name. Every constructor ends in
 * the last one. That constructor passes the metadata to EntityPathBase and then decides whether to
 * create the nested id path.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QAllAlarmEvents is a Querydsl query type for AllAlarmEvents
 */
public class QAllAlarmEvents extends EntityPathBase<AllAlarmEvents> {

    private static final long serialVersionUID = -462847835L;

    /**
     * Root paths use DIRECT2, so the embedded id path is created. Nested paths fall back to
     * PathInits.DEFAULT, which covers no properties, so id stays null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Shared root instance with the alias allAlarmEvents. A query that needs the entity twice must
     * create a second instance with another variable name, or both references become the same
     * alias.
     */
    public static final QAllAlarmEvents allAlarmEvents = new QAllAlarmEvents("allAlarmEvents");

    public final StringPath alarmDescOrCode = createString("alarmDescOrCode");

    public final NumberPath<Long> alarmPkOff = createNumber("alarmPkOff", Long.class);

    public final NumberPath<Long> alarmPkOn = createNumber("alarmPkOn", Long.class);

    public final DateTimePath<java.util.Date> alarmTimestampOff = createDateTime("alarmTimestampOff", java.util.Date.class);

    public final DateTimePath<java.util.Date> alarmTimestampOn = createDateTime("alarmTimestampOn", java.util.Date.class);

    public final StringPath deviceBlock = createString("deviceBlock");

    public final StringPath deviceDesc = createString("deviceDesc");

    public final QAllAlarmEventsId id;

    public QAllAlarmEvents(String variable) {
        this(AllAlarmEvents.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAllAlarmEvents(Path<? extends AllAlarmEvents> path) {
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QAllAlarmEvents(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QAllAlarmEvents(PathMetadata<?> metadata, PathInits inits) {
        this(AllAlarmEvents.class, metadata, inits);
    }

    public QAllAlarmEvents(Class<? extends AllAlarmEvents> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // id is built from forProperty, so its paths render as allAlarmEvents.id.alarmEventId.
        // Callers must check it for null when this path's inits do not include id.
        this.id = inits.isInitialized("id") ? new QAllAlarmEventsId(forProperty("id")) : null;
    }

}
