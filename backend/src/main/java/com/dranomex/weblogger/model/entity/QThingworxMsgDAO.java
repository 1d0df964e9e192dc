/*
 * Exposes each ThingworxMsgDAO property as a typed Querydsl path, so predicates, ordering and
 * projections on that entity are checked against the field types. Every field is a child of this
 * object's own root path, and the static instance is the default alias queries start from.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * Tipo di query Querydsl per l'entità ThingworxMsgDAO.
 */
public class QThingworxMsgDAO extends EntityPathBase<ThingworxMsgDAO> {

    /**
     * Fixed serialization id; changing it makes previously serialized instances of this class
     * unreadable.
     */
    private static final long serialVersionUID = 6461889L;

    /**
     * Default root alias. A query that joins the entity to itself needs a second instance built
     * with another variable name, or both sides would render the same alias.
     */
    public static final QThingworxMsgDAO thingworxMsgDAO = new QThingworxMsgDAO("thingworxMsgDAO");

    public final DateTimePath<java.util.Date> creationDate = createDateTime("creationDate", java.util.Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final BooleanPath isCommand = createBoolean("isCommand");

    public final StringPath message = createString("message");

    public final NumberPath<Integer> serviceId = createNumber("serviceId", Integer.class);

    public final StringPath topic = createString("topic");

    /**
     * Crea il tipo di query per la variabile indicata.
     * @param variable nome della variabile
     */
    public QThingworxMsgDAO(String variable) {
        super(ThingworxMsgDAO.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes both the type and the metadata from the given path, so the result addresses the same
     * location, such as a property of another path, rather than starting a new root.
     */
    public QThingworxMsgDAO(Path<? extends ThingworxMsgDAO> path) {
        super(path.getType(), path.getMetadata());
    }

    public QThingworxMsgDAO(PathMetadata<?> metadata) {
        super(ThingworxMsgDAO.class, metadata);
    }

}
