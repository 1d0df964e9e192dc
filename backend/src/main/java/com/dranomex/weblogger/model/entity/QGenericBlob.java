/*
 * Maps the GenericBlob entity to typed paths, pairing a string identifier with a blob property
 * typed as java.io.File. Both properties are flat, so the constructors pass metadata straight to
 * EntityPathBase.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.StringPath;

/**
 * QGenericBlob is a Querydsl query type for GenericBlob
 */
public class QGenericBlob extends EntityPathBase<GenericBlob> {

    private static final long serialVersionUID = 1472596312L;

    public static final QGenericBlob genericBlob = new QGenericBlob("genericBlob");

    /**
     * This is a ComparablePath because java.io.File implements Comparable. It supports equality
     * and ordering, but no string or numeric operations.
     */
    public final ComparablePath<java.io.File> blob = createComparable("blob", java.io.File.class);

    public final StringPath identifier = createString("identifier");

    public QGenericBlob(String variable) {
        super(GenericBlob.class, PathMetadataFactory.forVariable(variable));
    }

    public QGenericBlob(Path<? extends GenericBlob> path) {
        super(path.getType(), path.getMetadata());
    }

    public QGenericBlob(PathMetadata<?> metadata) {
        super(GenericBlob.class, metadata);
    }

}
