/*
 * Gives typed paths for the comName, externalSocket and transportProtocol properties of
 * Socket2ComPair. It extends BeanPath rather than EntityPathBase, so it describes a value held
 * inside another object. It is reached through a list path, e.g.
 * serialBridgeConfiguration.sockets2ComPairs.any().comName.eq("COM1").
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BeanPath;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QSocket2ComPair is a Querydsl query type for Socket2ComPair
 */
public class QSocket2ComPair extends BeanPath<Socket2ComPair> {

    private static final long serialVersionUID = -1376423400L;

    public static final QSocket2ComPair socket2ComPair = new QSocket2ComPair("socket2ComPair");

    public final StringPath comName = createString("comName");

    public final NumberPath<Integer> externalSocket = createNumber("externalSocket", Integer.class);

    /**
     * Compares only against constants of Socket2ComPair.TransportProtocol. That is a separate type
     * from SocketPair.TransportProtocol, so a constant of one cannot be passed to the other's
     * path.
     */
    public final EnumPath<Socket2ComPair.TransportProtocol> transportProtocol = createEnum("transportProtocol", Socket2ComPair.TransportProtocol.class);

    public QSocket2ComPair(String variable) {
        super(Socket2ComPair.class, PathMetadataFactory.forVariable(variable));
    }

    public QSocket2ComPair(Path<? extends Socket2ComPair> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSocket2ComPair(PathMetadata<?> metadata) {
        super(Socket2ComPair.class, metadata);
    }

}
