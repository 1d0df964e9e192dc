/*
 * Maps the five flat properties of the BackupData entity to typed paths. There are no nested
 * paths, so every constructor hands its metadata straight to EntityPathBase without inits.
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
 * QBackupData is a Querydsl query type for BackupData
 */
public class QBackupData extends EntityPathBase<BackupData> {

    private static final long serialVersionUID = 1294274760L;

    /**
     * Static root instance whose variable name becomes the query alias. To reference the entity
     * twice in one query, use a new QBackupData with another name.
     */
    public static final QBackupData backupData = new QBackupData("backupData");

    public final NumberPath<Long> backupDataId = createNumber("backupDataId", Long.class);

    public final DateTimePath<java.util.Date> backupDate = createDateTime("backupDate", java.util.Date.class);

    /**
     * This path is typed Short, so comparisons take Short values and an int literal must be cast,
     * for example backupType.eq((short) 2).
     */
    public final NumberPath<Short> backupType = createNumber("backupType", Short.class);

    public final NumberPath<Long> recordId = createNumber("recordId", Long.class);

    public final StringPath tableName = createString("tableName");

    public QBackupData(String variable) {
        super(BackupData.class, PathMetadataFactory.forVariable(variable));
    }

    public QBackupData(Path<? extends BackupData> path) {
        super(path.getType(), path.getMetadata());
    }

    public QBackupData(PathMetadata<?> metadata) {
        super(BackupData.class, metadata);
    }

}
