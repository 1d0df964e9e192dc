/*
 * Typed string paths for the name, value and description of SystemProperty, used to look
 * properties up, for example systemProperty.name.eq(key) selecting systemProperty.value. The
 * static instance is the default alias and the constructors make others.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.StringPath;

/**
 * QSystemProperty is a Querydsl query type for SystemProperty
 */
public class QSystemProperty extends EntityPathBase<SystemProperty> {

    private static final long serialVersionUID = -1959428256L;

    public static final QSystemProperty systemProperty = new QSystemProperty("systemProperty");

    public final StringPath description = createString("description");

    /**
     * Every path here is a StringPath, so matching can be exact with eq or pattern based with like
     * or startsWith.
     */
    public final StringPath name = createString("name");

    public final StringPath value = createString("value");

    public QSystemProperty(String variable) {
        super(SystemProperty.class, PathMetadataFactory.forVariable(variable));
    }

    public QSystemProperty(Path<? extends SystemProperty> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSystemProperty(PathMetadata<?> metadata) {
        super(SystemProperty.class, metadata);
    }

}
