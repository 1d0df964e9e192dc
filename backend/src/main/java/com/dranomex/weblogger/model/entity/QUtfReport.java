/*
 * Provides typed Querydsl paths for the UtfReport properties: the fN delta and total figures, the
 * plant total, the identifiers and the two date fields. Numeric paths can be combined into
 * arithmetic expressions, and the static instance is the default root for these queries.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DatePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * Tipo di query Querydsl per l'entità UtfReport.
 */
public class QUtfReport extends EntityPathBase<UtfReport> {

    private static final long serialVersionUID = -2025386497L;

    public static final QUtfReport utfReport = new QUtfReport("utfReport");

    /**
     * All fN figures are Double paths. An expression such as f1Delta.add(f2Delta).add(f3Delta) is
     * built as one Double expression and computed inside the query, not in Java.
     */
    public final NumberPath<Double> f1Delta = createNumber("f1Delta", Double.class);

    public final NumberPath<Double> f1Total = createNumber("f1Total", Double.class);

    public final NumberPath<Double> f2Delta = createNumber("f2Delta", Double.class);

    public final NumberPath<Double> f2Total = createNumber("f2Total", Double.class);

    public final NumberPath<Double> f3Delta = createNumber("f3Delta", Double.class);

    public final NumberPath<Double> f3Total = createNumber("f3Total", Double.class);

    /**
     * Text identifier kept apart from the numeric utfRecordId; filters on it use string operations
     * such as eq or like.
     */
    public final StringPath globalId = createString("globalId");

    public final NumberPath<Double> plantTotal = createNumber("plantTotal", Double.class);

    /**
     * readingDate and reportDate are both DatePath fields, so a range filter such as
     * reportDate.between(from, to) takes java.util.Date bounds.
     */
    public final DatePath<java.util.Date> readingDate = createDate("readingDate", java.util.Date.class);

    public final DatePath<java.util.Date> reportDate = createDate("reportDate", java.util.Date.class);

    public final NumberPath<Long> utfRecordId = createNumber("utfRecordId", Long.class);

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QUtfReport(String variable) {
        super(UtfReport.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses the given path's type and metadata, so the new object points at the same place in a
     * query, for example a property reached from another entity path.
     */
    public QUtfReport(Path<? extends UtfReport> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUtfReport(PathMetadata<?> metadata) {
        super(UtfReport.class, metadata);
    }

}
