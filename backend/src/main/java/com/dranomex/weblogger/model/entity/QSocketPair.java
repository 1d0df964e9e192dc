/*
 * Typed paths for SocketPair's externalSocket, internalSocket and transportProtocol. As a BeanPath
 * it describes values nested inside another object, reached for instance through
 * serialBridgeConfiguration.socketsPairs.any(). A filter such as
 * socketsPairs.any().externalSocket.eq(5020) matches configurations that have at least one such
 * pair.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BeanPath;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;

/**
 * QSocketPair is a Querydsl query type for SocketPair
 */
public class QSocketPair extends BeanPath<SocketPair> {

    private static final long serialVersionUID = -2035028695L;

    public static final QSocketPair socketPair = new QSocketPair("socketPair");

    public final NumberPath<Integer> externalSocket = createNumber("externalSocket", Integer.class);

    /**
     * Both socket numbers are Integer paths, so ranges work directly, e.g.
     * internalSocket.between(1024, 65535).
     */
    public final NumberPath<Integer> internalSocket = createNumber("internalSocket", Integer.class);

    public final EnumPath<SocketPair.TransportProtocol> transportProtocol = createEnum("transportProtocol", SocketPair.TransportProtocol.class);

    public QSocketPair(String variable) {
        super(SocketPair.class, PathMetadataFactory.forVariable(variable));
    }

    public QSocketPair(Path<? extends SocketPair> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSocketPair(PathMetadata<?> metadata) {
        super(SocketPair.class, metadata);
    }

}
