/*
 * Typed Querydsl paths over SpykeEventAudit: an event id, a short event type and the event date.
 * They let callers list events of one type in time order, e.g.
 * spykeEventAudit.eventType.eq((short) 1) ordered by spykeEventAudit.eventDate.desc().
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

/**
 * QSpykeEventAudit is a Querydsl query type for SpykeEventAudit
 */
public class QSpykeEventAudit extends EntityPathBase<SpykeEventAudit> {

    private static final long serialVersionUID = -1665914021L;

    public static final QSpykeEventAudit spykeEventAudit = new QSpykeEventAudit("spykeEventAudit");

    public final DateTimePath<java.util.Date> eventDate = createDateTime("eventDate", java.util.Date.class);

    public final NumberPath<Long> eventId = createNumber("eventId", Long.class);

    /**
     * A Short path, so eq takes a Short and an int literal must be cast, as in eq((short) 1).
     */
    public final NumberPath<Short> eventType = createNumber("eventType", Short.class);

    public QSpykeEventAudit(String variable) {
        super(SpykeEventAudit.class, PathMetadataFactory.forVariable(variable));
    }

    public QSpykeEventAudit(Path<? extends SpykeEventAudit> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSpykeEventAudit(PathMetadata<?> metadata) {
        super(SpykeEventAudit.class, metadata);
    }

}
