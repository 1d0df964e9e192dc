/*
 * Describes VarEvent properties as typed Querydsl paths, so event queries can filter on time,
 * quality and state and read values through boolean, numeric or string paths. The static instance
 * is the default root, and the other constructors reuse existing metadata.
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
 * Tipo di query Querydsl per l'entità VarEvent.
 */
public class QVarEvent extends EntityPathBase<VarEvent> {

    private static final long serialVersionUID = -859774225L;

    public static final QVarEvent varEvent = new QVarEvent("varEvent");

    public final BooleanPath booleanValue = createBoolean("booleanValue");

    /**
     * Second timestamp path next to timestampUtc; both are DateTimePath, so they can be compared
     * with each other inside one predicate.
     */
    public final DateTimePath<java.util.Date> delayedTimestampUtc = createDateTime("delayedTimestampUtc", java.util.Date.class);

    /**
     * id is a Short path and pk a Long path; mixing them up changes which column a filter hits and
     * the argument type it needs.
     */
    public final NumberPath<Short> id = createNumber("id", Short.class);

    /**
     * Each value has its own typed path: numericValue supports arithmetic and range checks,
     * booleanValue and stringValue only their own types.
     */
    public final NumberPath<Double> numericValue = createNumber("numericValue", Double.class);

    public final NumberPath<Long> pk = createNumber("pk", Long.class);

    /**
     * quality and state are separate boolean paths, so a filter on one leaves the other
     * unconstrained.
     */
    public final BooleanPath quality = createBoolean("quality");

    public final BooleanPath state = createBoolean("state");

    public final StringPath stringValue = createString("stringValue");

    public final DateTimePath<java.util.Date> timestampUtc = createDateTime("timestampUtc", java.util.Date.class);

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QVarEvent(String variable) {
        super(VarEvent.class, PathMetadataFactory.forVariable(variable));
    }

    public QVarEvent(Path<? extends VarEvent> path) {
        super(path.getType(), path.getMetadata());
    }

    public QVarEvent(PathMetadata<?> metadata) {
        super(VarEvent.class, metadata);
    }

}
