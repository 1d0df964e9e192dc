/*
 * Maps the GeneralNotifications entity to typed paths. It carries the same notification columns as
 * QDevAlarmsNotifications, but a free text column takes the place of the alarm link. There is
 * therefore no nested path, and every constructor passes its metadata directly to EntityPathBase.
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
 * QGeneralNotifications is a Querydsl query type for GeneralNotifications
 */
public class QGeneralNotifications extends EntityPathBase<GeneralNotifications> {

    private static final long serialVersionUID = 1654211100L;

    public static final QGeneralNotifications generalNotifications = new QGeneralNotifications("generalNotifications");

    /**
     * ignore and notified are BooleanPaths, so a filter for pending notifications reads
     * notified.isFalse().and(ignore.isFalse()).
     */
    public final BooleanPath ignore = createBoolean("ignore");

    public final NumberPath<Long> notificationId = createNumber("notificationId", Long.class);

    public final DateTimePath<java.util.Date> notificationTimestamp = createDateTime("notificationTimestamp", java.util.Date.class);

    public final BooleanPath notified = createBoolean("notified");

    public final StringPath notifierType = createString("notifierType");

    /**
     * The send counter is typed Short, so comparisons need Short values, for example
     * numSend.lt((short) 3).
     */
    public final NumberPath<Short> numSend = createNumber("numSend", Short.class);

    /**
     * text is a StringPath, so it offers like, contains and similar string predicates.
     */
    public final StringPath text = createString("text");

    public QGeneralNotifications(String variable) {
        super(GeneralNotifications.class, PathMetadataFactory.forVariable(variable));
    }

    public QGeneralNotifications(Path<? extends GeneralNotifications> path) {
        super(path.getType(), path.getMetadata());
    }

    public QGeneralNotifications(PathMetadata<?> metadata) {
        super(GeneralNotifications.class, metadata);
    }

}
