/*
 * Exposes the alarmPk and type parts of the AllAlarmsId composite key, reached through
 * QAllAlarms.id. For example, allAlarms.id.alarmPk.eq(42L) filters on the alarmPk part of the key.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BeanPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QAllAlarmsId is a Querydsl query type for AllAlarmsId
 */
public class QAllAlarmsId extends BeanPath<AllAlarmsId> {

    private static final long serialVersionUID = 2048105730L;

    public static final QAllAlarmsId allAlarmsId = new QAllAlarmsId("allAlarmsId");

    public final NumberPath<Long> alarmPk = createNumber("alarmPk", Long.class);

    public final StringPath type = createString("type");

    public QAllAlarmsId(String variable) {
        super(AllAlarmsId.class, PathMetadataFactory.forVariable(variable));
    }

    public QAllAlarmsId(Path<? extends AllAlarmsId> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Used with child metadata from forProperty, which yields a path nested under its owner rather
     * than a new root.
     */
    public QAllAlarmsId(PathMetadata<?> metadata) {
        super(AllAlarmsId.class, metadata);
    }

}
