/*
 * Exposes XmodData properties as typed Querydsl paths, including a list path to its XmodDocuments.
 * Queries filter on descriptive text fields and on the Short release numbers, and join the
 * documents through the list path. The static instance is the default root.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * Tipo di query Querydsl per l'entità XmodData.
 */
public class QXmodData extends EntityPathBase<XmodData> {

    private static final long serialVersionUID = 332237200L;

    public static final QXmodData xmodData = new QXmodData("xmodData");

    public final StringPath category = createString("category");

    public final StringPath deviceVersion = createString("deviceVersion");

    public final StringPath fileName = createString("fileName");

    public final StringPath model = createString("model");

    public final StringPath protocol = createString("protocol");

    /**
     * Major and minor are separate Short paths, so sorting by release needs
     * orderBy(releaseMajor.asc(), releaseMinor.asc()); sorting on releaseMinor alone would mix
     * majors.
     */
    public final NumberPath<Short> releaseMajor = createNumber("releaseMajor", Short.class);

    public final NumberPath<Short> releaseMinor = createNumber("releaseMinor", Short.class);

    public final StringPath supplier = createString("supplier");

    /**
     * One-to-many link to the documents; its QXmodDocuments element paths carry an xmodData path
     * back to this entity when their inits allow it.
     */
    public final ListPath<XmodDocuments, QXmodDocuments> xmodDocuments = this.<XmodDocuments, QXmodDocuments>createList("xmodDocuments", XmodDocuments.class, QXmodDocuments.class, PathInits.DIRECT2);

    public final NumberPath<Long> xmodId = createNumber("xmodId", Long.class);

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QXmodData(String variable) {
        super(XmodData.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from the given path, so it can stand for an XmodData reached as a
     * property, such as XmodDocuments.xmodData.
     */
    public QXmodData(Path<? extends XmodData> path) {
        super(path.getType(), path.getMetadata());
    }

    public QXmodData(PathMetadata<?> metadata) {
        super(XmodData.class, metadata);
    }

}
