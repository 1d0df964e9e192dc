/*
 * Maps the UserDocuments properties to typed Querydsl paths for filtering and projection, with the
 * static instance as the usual query root. The three constructors differ only in where the path
 * metadata comes from.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DatePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * Tipo di query Querydsl per l'entità UserDocuments.
 */
public class QUserDocuments extends EntityPathBase<UserDocuments> {

    private static final long serialVersionUID = 1124530545L;

    public static final QUserDocuments userDocuments = new QUserDocuments("userDocuments");

    public final StringPath description = createString("description");

    public final NumberPath<Long> documentId = createNumber("documentId", Long.class);

    public final StringPath name = createString("name");

    /**
     * Declared as a DatePath, unlike the DateTimePath used for timestamps in the sibling classes;
     * comparisons such as before, after or between take java.util.Date values.
     */
    public final DatePath<java.util.Date> uploadDate = createDate("uploadDate", java.util.Date.class);

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QUserDocuments(String variable) {
        super(UserDocuments.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Keeps the runtime type of the given path instead of fixing it to UserDocuments, so a path
     * typed as a subclass stays that subclass.
     */
    public QUserDocuments(Path<? extends UserDocuments> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUserDocuments(PathMetadata<?> metadata) {
        super(UserDocuments.class, metadata);
    }

}
