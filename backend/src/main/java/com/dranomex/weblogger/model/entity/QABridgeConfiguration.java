/*
 * Querydsl query type for the ABridgeConfiguration entity: each public final field is a typed path
 * naming one entity property, used to build type-checked predicates and projections. The static
 * instance serves as the default query variable. The constructors create copies bound to another
 * variable name, an existing path or raw path metadata. The two list paths pass PathInits.DIRECT2
 * and an element query type, so predicates can reach into list elements.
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
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

public class QABridgeConfiguration extends EntityPathBase<ABridgeConfiguration>{

    private static final long serialVersionUID = -353855736L;

    /**
     * Shared default instance; build another with a different variable name when the entity must
     * appear twice in one query.
     */
    public static final QABridgeConfiguration aBridgeConfiguration = new QABridgeConfiguration("aBridgeConfiguration");

    public QABridgeConfiguration(String variable) {
        super(ABridgeConfiguration.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes both the type and the metadata from the given path, so the new object denotes the same
     * expression.
     */
    public QABridgeConfiguration(Path<? extends ABridgeConfiguration> path) {
        super(path.getType(), path.getMetadata());
    }

    public QABridgeConfiguration(PathMetadata<?> metadata) {
        super(ABridgeConfiguration.class, metadata);
    }

    /**
     * Field initializers run after the super constructor in every constructor, so each create call
     * builds its path under this instance's own metadata.
     */
    public final BooleanPath active = createBoolean("active");

    /**
     * The enum class is passed so the path is typed to BridgeType values.
     */
    public final EnumPath<ABridgeConfiguration.BridgeType> bridgeType = createEnum("bridgeType", ABridgeConfiguration.BridgeType.class);

    public final BooleanPath customBridge = createBoolean("customBridge");

    public final StringPath description = createString("description");

    public final NumberPath<Integer> deviceId = createNumber("deviceId", Integer.class);

    public final BooleanPath enabled = createBoolean("enabled");

    public final BooleanPath eventActivated = createBoolean("eventActivated");

    public final NumberPath<Long> eventId = createNumber("eventId", Long.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    /**
     * The element type QSocket2ComPair lets predicates test list members, for example through
     * any().
     */
    public final ListPath<Socket2ComPair, QSocket2ComPair> sockets2ComPairs = this.<Socket2ComPair, QSocket2ComPair>createList("sockets2ComPairs", Socket2ComPair.class, QSocket2ComPair.class, PathInits.DIRECT2);

    public final ListPath<SocketPair, QSocketPair> socketsPairs = this.<SocketPair, QSocketPair>createList("socketsPairs", SocketPair.class, QSocketPair.class, PathInits.DIRECT2);

    public final BooleanPath templateBridge = createBoolean("templateBridge");

    /**
     * The capitalised name matches the property string "UUID" given to createNumber.
     */
    public final NumberPath<Long> UUID = createNumber("UUID", Long.class);

    public final NumberPath<Long> xmodId = createNumber("xmodId", Long.class);

}
