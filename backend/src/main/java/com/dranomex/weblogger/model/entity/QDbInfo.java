/*
 * Exposes the single integer dbversion property of the DbInfo entity. For example,
 * dbInfo.dbversion.lt(3) builds a predicate matching rows whose version is below 3.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

/**
 * QDbInfo is a Querydsl query type for DbInfo
 */
public class QDbInfo extends EntityPathBase<DbInfo> {

    private static final long serialVersionUID = -614802296L;

    /**
     * Root instance used as the alias dbInfo. The property name passed to createNumber must match
     * the entity's field.
     */
    public static final QDbInfo dbInfo = new QDbInfo("dbInfo");

    public final NumberPath<Integer> dbversion = createNumber("dbversion", Integer.class);

    public QDbInfo(String variable) {
        super(DbInfo.class, PathMetadataFactory.forVariable(variable));
    }

    public QDbInfo(Path<? extends DbInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDbInfo(PathMetadata<?> metadata) {
        super(DbInfo.class, metadata);
    }

}
