/*
 * Offers typed Querydsl paths for VarAlarmsNotifications, including a nested path to the owning
 * alarm. Every constructor funnels into the three-argument one, which builds the nested alarms
 * path only when the supplied PathInits allows it. Root instances get DIRECT2, while paths built
 * under another path get DEFAULT and leave alarms null.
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
 * Tipo di query Querydsl per l'entità VarAlarmsNotifications.
 */
public class QVarAlarmsNotifications extends EntityPathBase<VarAlarmsNotifications> {

    private static final long serialVersionUID = -255809701L;

    /**
     * Inits used for root instances; with DIRECT2, isInitialized("alarms") is true, so the nested
     * alarms path is built.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QVarAlarmsNotifications varAlarmsNotifications = new QVarAlarmsNotifications("varAlarmsNotifications");

    /**
     * Null whenever the inits did not initialize "alarms"; dereferencing it in that case throws
     * NullPointerException.
     */
    public final QVarAlarms alarms;

    public final BooleanPath ignore = createBoolean("ignore");

    public final NumberPath<Long> notificationId = createNumber("notificationId", Long.class);

    public final DateTimePath<java.util.Date> notificationTimestamp = createDateTime("notificationTimestamp", java.util.Date.class);

    public final BooleanPath notified = createBoolean("notified");

    public final StringPath notifierType = createString("notifierType");

    /**
     * Short path for the send count; a filter such as numSend.lt((short) 3) needs a Short
     * argument.
     */
    public final NumberPath<Short> numSend = createNumber("numSend", Short.class);

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QVarAlarmsNotifications(String variable) {
        this(VarAlarmsNotifications.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QVarAlarmsNotifications(Path<? extends VarAlarmsNotifications> path) {
        // Only a root path gets INITS. For a path built under another one, DEFAULT is chosen,
        // which limits how deep nested paths are built.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QVarAlarmsNotifications(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QVarAlarmsNotifications(PathMetadata<?> metadata, PathInits inits) {
        this(VarAlarmsNotifications.class, metadata, inits);
    }

    public QVarAlarmsNotifications(Class<? extends VarAlarmsNotifications> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // Example: new QVarAlarmsNotifications("n") is a root, gets DIRECT2, and
        // n.alarms.alarmDesc works; a path built with DEFAULT inits leaves alarms null.
        this.alarms = inits.isInitialized("alarms") ? new QVarAlarms(forProperty("alarms")) : null;
    }

}
