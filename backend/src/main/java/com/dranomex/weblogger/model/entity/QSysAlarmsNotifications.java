/*
 * Typed paths for SysAlarmsNotifications, plus a nested QSysAlarms path for the alarm it belongs
 * to, so queries can go from a notification to its alarm, e.g.
 * sysAlarmsNotifications.sysAlarms.alarmCode.eq((short) 7). PathInits decides whether that nested
 * path exists: every constructor funnels into the last one, which builds sysAlarms only when the
 * inits name it.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QSysAlarmsNotifications is a Querydsl query type for SysAlarmsNotifications
 */
public class QSysAlarmsNotifications extends EntityPathBase<SysAlarmsNotifications> {

    private static final long serialVersionUID = 1932022261L;

    /**
     * Must be declared before the static instance below. Static fields initialize in textual
     * order, so otherwise INITS would still be null when that instance's constructor calls
     * inits.isInitialized, and it would throw.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QSysAlarmsNotifications sysAlarmsNotifications = new QSysAlarmsNotifications("sysAlarmsNotifications");

    public final BooleanPath ignore = createBoolean("ignore");

    public final NumberPath<Long> notificationId = createNumber("notificationId", Long.class);

    public final DateTimePath<java.util.Date> notificationTimestamp = createDateTime("notificationTimestamp", java.util.Date.class);

    public final BooleanPath notified = createBoolean("notified");

    public final StringPath notifierType = createString("notifierType");

    public final NumberPath<Short> numSend = createNumber("numSend", Short.class);

    public final QSysAlarms sysAlarms;

    public QSysAlarmsNotifications(String variable) {
        this(SysAlarmsNotifications.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QSysAlarmsNotifications(Path<? extends SysAlarmsNotifications> path) {
        // A root path gets INITS and any other path gets PathInits.DEFAULT, so which nested paths
        // are built depends on whether the path is a root alias.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QSysAlarmsNotifications(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QSysAlarmsNotifications(PathMetadata<?> metadata, PathInits inits) {
        this(SysAlarmsNotifications.class, metadata, inits);
    }

    public QSysAlarmsNotifications(Class<? extends SysAlarmsNotifications> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // When the inits do not cover sysAlarms, the field stays null, so code that dereferences
        // it must check first.
        this.sysAlarms = inits.isInitialized("sysAlarms") ? new QSysAlarms(forProperty("sysAlarms")) : null;
    }

}
