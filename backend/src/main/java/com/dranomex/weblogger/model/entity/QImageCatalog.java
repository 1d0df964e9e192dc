/*
 * Exposes the fileName, imageId and uploadDate properties of ImageCatalog as typed Querydsl paths,
 * so queries can filter and sort images, for example imageCatalog.uploadDate.after(someDate)
 * ordered by imageCatalog.fileName.asc().
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QImageCatalog is a Querydsl query type for ImageCatalog
 */
public class QImageCatalog extends EntityPathBase<ImageCatalog> {

    private static final long serialVersionUID = -150475910L;

    public static final QImageCatalog imageCatalog = new QImageCatalog("imageCatalog");

    public final StringPath fileName = createString("fileName");

    /**
     * Each path string must equal the ImageCatalog property name because Querydsl writes that
     * string into the query, so changing it without renaming the property breaks every query that
     * uses the path.
     */
    public final NumberPath<Long> imageId = createNumber("imageId", Long.class);

    public final DateTimePath<java.util.Date> uploadDate = createDateTime("uploadDate", java.util.Date.class);

    public QImageCatalog(String variable) {
        super(ImageCatalog.class, PathMetadataFactory.forVariable(variable));
    }

    public QImageCatalog(Path<? extends ImageCatalog> path) {
        super(path.getType(), path.getMetadata());
    }

    public QImageCatalog(PathMetadata<?> metadata) {
        super(ImageCatalog.class, metadata);
    }

}
