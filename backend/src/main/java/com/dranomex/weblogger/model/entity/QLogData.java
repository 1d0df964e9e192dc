/*
 * Lets query code address LogData records through typed paths: numeric, boolean and string value
 * columns, two timestamps, and device, variable, alarm and event keys. A typical query filters on
 * logData.deviceId and logData.variableId and bounds a timestamp with between(from, to). The path
 * type decides which operators exist: DateTimePath gives range operators, while NumberPath gives
 * arithmetic and comparisons.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QLogData is a Querydsl query type for LogData
 */
public class QLogData extends EntityPathBase<LogData> {

    private static final long serialVersionUID = 1324688978L;

    public static final QLogData logData = new QLogData("logData");

    public final NumberPath<Long> alarmPk = createNumber("alarmPk", Long.class);

    public final BooleanPath booleanValue = createBoolean("booleanValue");

    public final NumberPath<Integer> deviceId = createNumber("deviceId", Integer.class);

    public final NumberPath<Long> eventPk = createNumber("eventPk", Long.class);

    /**
     * The two timestamps are separate properties, so a range filter must name logTimestamp or
     * logTimestampUTC explicitly; a bound on one does not restrict the other.
     */
    public final DateTimePath<java.util.Date> logTimestamp = createDateTime("logTimestamp", java.util.Date.class);

    public final DateTimePath<java.util.Date> logTimestampUTC = createDateTime("logTimestampUTC", java.util.Date.class);

    public final NumberPath<Double> numericValue = createNumber("numericValue", Double.class);

    public final BooleanPath quality = createBoolean("quality");

    public final StringPath stringValue = createString("stringValue");

    public final NumberPath<Integer> variableId = createNumber("variableId", Integer.class);

    public QLogData(String variable) {
        super(LogData.class, PathMetadataFactory.forVariable(variable));
    }

    public QLogData(Path<? extends LogData> path) {
        super(path.getType(), path.getMetadata());
    }

    public QLogData(PathMetadata<?> metadata) {
        super(LogData.class, metadata);
    }

}
