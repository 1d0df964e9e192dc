/*
 * Describes SysAlarms for Querydsl: alarm code, error message and detail, event timestamp, key,
 * and a list of SysAlarmsNotifications whose elements are QSysAlarmsNotifications paths. The list
 * lets a query filter alarms by their notifications; for example,
 * sysAlarms.sysAlarmsNotifications.any().notified.isFalse() finds alarms with at least one
 * notification whose notified flag is false.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QSysAlarms is a Querydsl query type for SysAlarms
 */
public class QSysAlarms extends EntityPathBase<SysAlarms> {

    private static final long serialVersionUID = -114389581L;

    public static final QSysAlarms sysAlarms = new QSysAlarms("sysAlarms");

    public final NumberPath<Short> alarmCode = createNumber("alarmCode", Short.class);

    public final StringPath errorDetail = createString("errorDetail");

    public final StringPath errorMsg = createString("errorMsg");

    public final DateTimePath<java.util.Date> eventTimestamp = createDateTime("eventTimestamp", java.util.Date.class);

    public final NumberPath<Long> sysAlarmPk = createNumber("sysAlarmPk", Long.class);

    /**
     * DIRECT2 is handed to the list as the inits for its element paths. QSysAlarmsNotifications
     * reads its inits to decide whether to build its own sysAlarms path, so changing this setting
     * changes which nested paths an element offers.
     */
    public final ListPath<SysAlarmsNotifications, QSysAlarmsNotifications> sysAlarmsNotifications = this.<SysAlarmsNotifications, QSysAlarmsNotifications>createList("sysAlarmsNotifications", SysAlarmsNotifications.class, QSysAlarmsNotifications.class, PathInits.DIRECT2);

    public QSysAlarms(String variable) {
        super(SysAlarms.class, PathMetadataFactory.forVariable(variable));
    }

    public QSysAlarms(Path<? extends SysAlarms> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSysAlarms(PathMetadata<?> metadata) {
        super(SysAlarms.class, metadata);
    }

}
