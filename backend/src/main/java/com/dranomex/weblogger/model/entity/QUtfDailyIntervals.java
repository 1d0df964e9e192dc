/*
 * Turns the UtfDailyIntervals properties into typed Querydsl paths, so interval queries can filter
 * on name, year, start and end times and the day mask. All paths hang off the root chosen by the
 * constructor, and the static instance supplies the default root.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ArrayPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * Tipo di query Querydsl per l'entità UtfDailyIntervals.
 */
public class QUtfDailyIntervals extends EntityPathBase<UtfDailyIntervals> {

    private static final long serialVersionUID = -2050195456L;

    public static final QUtfDailyIntervals utfDailyIntervals = new QUtfDailyIntervals("utfDailyIntervals");

    /**
     * An ArrayPath over the raw bytes: get(index) yields a path to a single Byte, while eq on the
     * field compares the whole array as one value.
     */
    public final ArrayPath<byte[], Byte> daysMask = createArray("daysMask", byte[].class);

    public final NumberPath<Integer> intervalId = createNumber("intervalId", Integer.class);

    public final StringPath intervalName = createString("intervalName");

    /**
     * Start and end are separate DateTimePath fields. A query for intervals covering an instant
     * combines intervalTimeStart.loe(t) with intervalTimeEnd.goe(t).
     */
    public final DateTimePath<java.util.Date> intervalTimeEnd = createDateTime("intervalTimeEnd", java.util.Date.class);

    public final DateTimePath<java.util.Date> intervalTimeStart = createDateTime("intervalTimeStart", java.util.Date.class);

    /**
     * A string path, so comparisons on it are textual: "9" sorts after "10" because the first
     * characters are compared.
     */
    public final StringPath year = createString("year");

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QUtfDailyIntervals(String variable) {
        super(UtfDailyIntervals.class, PathMetadataFactory.forVariable(variable));
    }

    public QUtfDailyIntervals(Path<? extends UtfDailyIntervals> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUtfDailyIntervals(PathMetadata<?> metadata) {
        super(UtfDailyIntervals.class, metadata);
    }

}
