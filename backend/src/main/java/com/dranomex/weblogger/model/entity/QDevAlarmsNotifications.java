/*
 * Maps the DevAlarmsNotifications entity to typed paths and links each notification to its owning
 * alarm through the deviceAlarms path. Constructors given a variable or root metadata use DIRECT2
 * inits, and those given nested metadata use PathInits.DEFAULT. All of them end in the last
 * constructor, which creates deviceAlarms only when the inits include it.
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
 * QDevAlarmsNotifications is a Querydsl query type for DevAlarmsNotifications
 */
public class QDevAlarmsNotifications extends EntityPathBase<DevAlarmsNotifications> {

    private static final long serialVersionUID = 1279571885L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QDevAlarmsNotifications devAlarmsNotifications = new QDevAlarmsNotifications("devAlarmsNotifications");

    /**
     * Null when this path was built from nested metadata with DEFAULT inits. Otherwise it is a
     * QDevAlarms under this alias, as in devAlarmsNotifications.deviceAlarms.alarmState.isTrue().
     */
    public final QDevAlarms deviceAlarms;

    public final BooleanPath ignore = createBoolean("ignore");

    public final NumberPath<Long> notificationId = createNumber("notificationId", Long.class);

    public final DateTimePath<java.util.Date> notificationTimestamp = createDateTime("notificationTimestamp", java.util.Date.class);

    public final BooleanPath notified = createBoolean("notified");

    public final StringPath notifierType = createString("notifierType");

    /**
     * numSend is typed Short, so comparisons need a Short argument, for example numSend.lt((short)
     * 3).
     */
    public final NumberPath<Short> numSend = createNumber("numSend", Short.class);

    public QDevAlarmsNotifications(String variable) {
        this(DevAlarmsNotifications.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QDevAlarmsNotifications(Path<? extends DevAlarmsNotifications> path) {
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QDevAlarmsNotifications(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QDevAlarmsNotifications(PathMetadata<?> metadata, PathInits inits) {
        this(DevAlarmsNotifications.class, metadata, inits);
    }

    public QDevAlarmsNotifications(Class<? extends DevAlarmsNotifications> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // The QDevAlarms constructor creates no nested single-valued paths. Building it here
        // therefore ends the chain, even though QDevAlarms lists notifications in turn.
        this.deviceAlarms = inits.isInitialized("deviceAlarms") ? new QDevAlarms(forProperty("deviceAlarms")) : null;
    }

}
