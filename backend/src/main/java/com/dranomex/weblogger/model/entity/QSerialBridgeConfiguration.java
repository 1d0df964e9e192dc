/*
 * Describes SerialBridgeConfiguration for Querydsl. It combines its own serial-port paths
 * (portName, baudRate, dataBits, parity, stopBits) with paths taken from _super, a
 * QABridgeConfiguration constructed from this instance. The fields copied from _super are the same
 * path objects, not new ones, so serialBridgeConfiguration.active and
 * serialBridgeConfiguration._super.active are identical. Queries can therefore mix both kinds,
 * e.g. portName.eq("COM3").and(enabled.isTrue()).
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
 * QSerialBridgeConfiguration is a Querydsl query type for SerialBridgeConfiguration
 */
public class QSerialBridgeConfiguration extends EntityPathBase<SerialBridgeConfiguration> {

    private static final long serialVersionUID = 1795874205L;

    public static final QSerialBridgeConfiguration serialBridgeConfiguration = new QSerialBridgeConfiguration("serialBridgeConfiguration");

    /**
     * Must stay above every field that reads from _super. Instance fields initialize in textual
     * order, so moving this line lower would leave those fields null.
     */
    public final QABridgeConfiguration _super = new QABridgeConfiguration(this);

    public final BooleanPath active = _super.active;

    public final NumberPath<Integer> baudRate = createNumber("baudRate", Integer.class);

    public final EnumPath<ABridgeConfiguration.BridgeType> bridgeType = _super.bridgeType;

    public final BooleanPath customBridge = _super.customBridge;

    /**
     * dataBits, parity and stopBits are Byte paths, so eq needs Byte literals such as
     * dataBits.eq((byte) 8).
     */
    public final NumberPath<Byte> dataBits = createNumber("dataBits", Byte.class);

    public final StringPath description = _super.description;

    public final NumberPath<Integer> deviceId = _super.deviceId;

    public final BooleanPath enabled = _super.enabled;

    public final BooleanPath eventActivated = _super.eventActivated;

    public final NumberPath<Long> eventId = _super.eventId;

    public final NumberPath<Long> id = _super.id;

    public final NumberPath<Byte> parity = createNumber("parity", Byte.class);

    public final StringPath portName = createString("portName");

    /**
     * List paths taken from _super. Calling any() on them yields a QSocket2ComPair or QSocketPair,
     * whose properties can then be filtered.
     */
    public final ListPath<Socket2ComPair, QSocket2ComPair> sockets2ComPairs = _super.sockets2ComPairs;

    public final ListPath<SocketPair, QSocketPair> socketsPairs = _super.socketsPairs;

    public final NumberPath<Byte> stopBits = createNumber("stopBits", Byte.class);

    public final BooleanPath templateBridge = _super.templateBridge;

    public final NumberPath<Long> UUID = _super.UUID;

    public final NumberPath<Long> xmodId = _super.xmodId;

    public QSerialBridgeConfiguration(String variable) {
        super(SerialBridgeConfiguration.class, PathMetadataFactory.forVariable(variable));
    }

    public QSerialBridgeConfiguration(Path<? extends SerialBridgeConfiguration> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSerialBridgeConfiguration(PathMetadata<?> metadata) {
        super(SerialBridgeConfiguration.class, metadata);
    }

}
