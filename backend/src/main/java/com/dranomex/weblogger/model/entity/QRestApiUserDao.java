/*
 * Maps the RestApiUserDao properties id, auth_id, username, password and enabled to typed Querydsl
 * paths, so lookups such as restApiUserDao.username.eq(name).and(restApiUserDao.enabled.isTrue())
 * compile against checked property names. The static instance supplies the default alias.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QRestApiUserDao is a Querydsl query type for RestApiUserDao
 */
public class QRestApiUserDao extends EntityPathBase<RestApiUserDao> {

    private static final long serialVersionUID = -1766138499L;

    public static final QRestApiUserDao restApiUserDao = new QRestApiUserDao("restApiUserDao");

    /**
     * The path string "auth_id" keeps the underscore of the entity property. Querydsl resolves the
     * property by that exact name, so the string and the property must change together.
     */
    public final NumberPath<Integer> auth_id = createNumber("auth_id", Integer.class);

    public final BooleanPath enabled = createBoolean("enabled");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath password = createString("password");

    public final StringPath username = createString("username");

    public QRestApiUserDao(String variable) {
        super(RestApiUserDao.class, PathMetadataFactory.forVariable(variable));
    }

    public QRestApiUserDao(Path<? extends RestApiUserDao> path) {
        super(path.getType(), path.getMetadata());
    }

    public QRestApiUserDao(PathMetadata<?> metadata) {
        super(RestApiUserDao.class, metadata);
    }

}
