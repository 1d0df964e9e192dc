/*
 * Gives typed Querydsl paths for VarAlarms, including a list path to its notifications, so alarm
 * queries can filter on the event, device and variable fields and join to notifications. The list
 * path builds QVarAlarmsNotifications element paths on demand, and the static instance is the
 * default root.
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
 * Tipo di query Querydsl per l'entità VarAlarms.
 */
public class QVarAlarms extends EntityPathBase<VarAlarms> {

    private static final long serialVersionUID = -1007064435L;

    public static final QVarAlarms varAlarms = new QVarAlarms("varAlarms");

    public final StringPath alarmDesc = createString("alarmDesc");

    public final NumberPath<Long> alarmEventId = createNumber("alarmEventId", Long.class);

    /**
     * alarmPk is a Long path, while xvarAlarmId further down is a Short path; comparisons must use
     * the matching boxed type.
     */
    public final NumberPath<Long> alarmPk = createNumber("alarmPk", Long.class);

    public final BooleanPath alarmState = createBoolean("alarmState");

    /**
     * The alarm value is held as text, so numeric comparison on it needs a cast in the query; eq
     * and like compare characters.
     */
    public final StringPath alarmValue = createString("alarmValue");

    public final StringPath deviceBlock = createString("deviceBlock");

    public final StringPath deviceDesc = createString("deviceDesc");

    public final DateTimePath<java.util.Date> eventTimestamp = createDateTime("eventTimestamp", java.util.Date.class);

    public final StringPath globalId = createString("globalId");

    /**
     * One-to-many link to the notifications. Joins and any() produce QVarAlarmsNotifications
     * element paths; PathInits.DIRECT2 is passed along for building those element paths.
     */
    public final ListPath<VarAlarmsNotifications, QVarAlarmsNotifications> notifications = this.<VarAlarmsNotifications, QVarAlarmsNotifications>createList("notifications", VarAlarmsNotifications.class, QVarAlarmsNotifications.class, PathInits.DIRECT2);

    public final StringPath variableDesc = createString("variableDesc");

    /**
     * JSON content is only visible to queries as a plain string, so matching inside it is limited
     * to string operations such as like or contains.
     */
    public final StringPath variablesJsonValue = createString("variablesJsonValue");

    public final NumberPath<Short> xvarAlarmId = createNumber("xvarAlarmId", Short.class);

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QVarAlarms(String variable) {
        super(VarAlarms.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Adopts the given path's type and metadata, so the result refers to the same query location
     * instead of a fresh root.
     */
    public QVarAlarms(Path<? extends VarAlarms> path) {
        super(path.getType(), path.getMetadata());
    }

    public QVarAlarms(PathMetadata<?> metadata) {
        super(VarAlarms.class, metadata);
    }

}
