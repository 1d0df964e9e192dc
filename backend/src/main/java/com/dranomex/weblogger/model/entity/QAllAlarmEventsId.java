/*
 * Exposes the alarmEventId and type parts of the AllAlarmEventsId composite key. As a BeanPath
 * rather than an entity path, it is normally reached through QAllAlarmEvents.id and not used as a
 * query root.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BeanPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QAllAlarmEventsId is a Querydsl query type for AllAlarmEventsId
 */
public class QAllAlarmEventsId extends BeanPath<AllAlarmEventsId> {

    private static final long serialVersionUID = 1879831712L;

    public static final QAllAlarmEventsId allAlarmEventsId = new QAllAlarmEventsId("allAlarmEventsId");

    public final NumberPath<Long> alarmEventId = createNumber("alarmEventId", Long.class);

    public final StringPath type = createString("type");

    public QAllAlarmEventsId(String variable) {
        super(AllAlarmEventsId.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes the type and metadata of an existing path, so the result renders under that path's
     * alias instead of a new one.
     */
    public QAllAlarmEventsId(Path<? extends AllAlarmEventsId> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAllAlarmEventsId(PathMetadata<?> metadata) {
        super(AllAlarmEventsId.class, metadata);
    }

}
