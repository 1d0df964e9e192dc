/*
 * Gives typed Querydsl paths for XmodDocuments, with a nested xmodData path back to the owning
 * record. All constructors lead to the three-argument one, which builds xmodData only when the
 * PathInits allows it. Root instances get DIRECT2, and paths built under another path get DEFAULT.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;

/**
 * Tipo di query Querydsl per l'entità XmodDocuments.
 */
public class QXmodDocuments extends EntityPathBase<XmodDocuments> {

    private static final long serialVersionUID = 1431369874L;

    /**
     * Inits used for root instances; DIRECT2 initializes the direct property xmodData.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QXmodDocuments xmodDocuments = new QXmodDocuments("xmodDocuments");

    public final NumberPath<Long> documentId = createNumber("documentId", Long.class);

    public final NumberPath<Short> documentType = createNumber("documentType", Short.class);

    /**
     * Null when the inits left "xmodData" uninitialized, so the first dereference then throws
     * NullPointerException.
     */
    public final QXmodData xmodData;

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QXmodDocuments(String variable) {
        this(XmodDocuments.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QXmodDocuments(Path<? extends XmodDocuments> path) {
        // Chooses INITS only for a root path; a nested path gets DEFAULT and skips building
        // xmodData.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QXmodDocuments(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QXmodDocuments(PathMetadata<?> metadata, PathInits inits) {
        this(XmodDocuments.class, metadata, inits);
    }

    public QXmodDocuments(Class<? extends XmodDocuments> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // Example: new QXmodDocuments("d") is a root and gets DIRECT2, so d.xmodData.model is
        // usable; with DEFAULT inits, d.xmodData is null.
        this.xmodData = inits.isInitialized("xmodData") ? new QXmodData(forProperty("xmodData")) : null;
    }

}
