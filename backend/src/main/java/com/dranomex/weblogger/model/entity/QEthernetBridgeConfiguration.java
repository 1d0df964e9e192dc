/*
 * Maps the EthernetBridgeConfiguration entity to typed paths; most of its properties come from its
 * ABridgeConfiguration supertype. A QABridgeConfiguration is built over this same path, and every
 * inherited field reuses that object's path, so all of them render with this alias.
 * internalAddress is the one property added here. The constructors pass metadata straight to
 * EntityPathBase.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.ListPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QEthernetBridgeConfiguration is a Querydsl query type for EthernetBridgeConfiguration
 */
public class QEthernetBridgeConfiguration extends EntityPathBase<EthernetBridgeConfiguration> {

    private static final long serialVersionUID = 240583130L;

    public static final QEthernetBridgeConfiguration ethernetBridgeConfiguration = new QEthernetBridgeConfiguration("ethernetBridgeConfiguration");

    /**
     * Declared before the inherited fields because field initializers run in order and those
     * fields read from _super. It wraps this instance, so its paths share this metadata. It can
     * also be passed wherever a QABridgeConfiguration is expected.
     */
    public final QABridgeConfiguration _super = new QABridgeConfiguration(this);

    //inherited
    public final BooleanPath active = _super.active;

    //inherited
    public final EnumPath<ABridgeConfiguration.BridgeType> bridgeType = _super.bridgeType;

    //inherited
    public final BooleanPath customBridge = _super.customBridge;

    //inherited
    public final StringPath description = _super.description;

    //inherited
    public final NumberPath<Integer> deviceId = _super.deviceId;

    //inherited
    public final BooleanPath enabled = _super.enabled;

    //inherited
    public final BooleanPath eventActivated = _super.eventActivated;

    //inherited
    public final NumberPath<Long> eventId = _super.eventId;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * The only property declared on the subclass itself; it is created directly from this path
     * rather than through _super.
     */
    public final StringPath internalAddress = createString("internalAddress");

    //inherited
    public final ListPath<Socket2ComPair, QSocket2ComPair> sockets2ComPairs = _super.sockets2ComPairs;

    //inherited
    public final ListPath<SocketPair, QSocketPair> socketsPairs = _super.socketsPairs;

    //inherited
    public final BooleanPath templateBridge = _super.templateBridge;

    //inherited
    public final NumberPath<Long> UUID = _super.UUID;

    //inherited
    public final NumberPath<Long> xmodId = _super.xmodId;

    public QEthernetBridgeConfiguration(String variable) {
        super(EthernetBridgeConfiguration.class, PathMetadataFactory.forVariable(variable));
    }

    public QEthernetBridgeConfiguration(Path<? extends EthernetBridgeConfiguration> path) {
        super(path.getType(), path.getMetadata());
    }

    public QEthernetBridgeConfiguration(PathMetadata<?> metadata) {
        super(EthernetBridgeConfiguration.class, metadata);
    }

}
