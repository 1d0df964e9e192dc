/*
 * Typed query paths over OperationAudit records: start and end dates, a boolean result, an error
 * message and detail, an event id and a short opType. Queries can, for example, fetch failed
 * operations for event 42 with
 * operationAudit.result.isFalse().and(operationAudit.eventId.eq(42L)), or bound a time window with
 * startDate.goe(from) and endDate.loe(to).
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
 * QOperationAudit is a Querydsl query type for OperationAudit
 */
public class QOperationAudit extends EntityPathBase<OperationAudit> {

    private static final long serialVersionUID = -899512080L;

    public static final QOperationAudit operationAudit = new QOperationAudit("operationAudit");

    public final DateTimePath<java.util.Date> endDate = createDateTime("endDate", java.util.Date.class);

    public final StringPath errorDetail = createString("errorDetail");

    public final StringPath errorMsg = createString("errorMsg");

    public final NumberPath<Long> eventId = createNumber("eventId", Long.class);

    /**
     * A Short path, so eq needs a Short literal, as in opType.eq((short) 3); a plain 3 would box
     * to Integer and not compile.
     */
    public final NumberPath<Short> opType = createNumber("opType", Short.class);

    public final BooleanPath result = createBoolean("result");

    public final DateTimePath<java.util.Date> startDate = createDateTime("startDate", java.util.Date.class);

    public QOperationAudit(String variable) {
        super(OperationAudit.class, PathMetadataFactory.forVariable(variable));
    }

    public QOperationAudit(Path<? extends OperationAudit> path) {
        super(path.getType(), path.getMetadata());
    }

    public QOperationAudit(PathMetadata<?> metadata) {
        super(OperationAudit.class, metadata);
    }

}
