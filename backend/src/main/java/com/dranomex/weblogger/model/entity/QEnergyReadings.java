/*
 * Maps the EnergyReadings entity to typed paths. It holds a timestamp, a string key, three integer
 * readings each paired with a Double offset, and a Double total with its own offset. All
 * properties are flat, so each constructor passes its metadata directly to EntityPathBase.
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
 * QEnergyReadings is a Querydsl query type for EnergyReadings
 */
public class QEnergyReadings extends EntityPathBase<EnergyReadings> {

    private static final long serialVersionUID = 1061223499L;

    public static final QEnergyReadings energyReadings = new QEnergyReadings("energyReadings");

    public final StringPath globalId = createString("globalId");

    /**
     * ldate is a DateTimePath, so a range check reads ldate.between(from, to) with two Dates.
     */
    public final DateTimePath<java.util.Date> ldate = createDateTime("ldate", java.util.Date.class);

    /**
     * lf1, lf2 and lf3 are Integer paths while their offsets are Double, so each predicate must
     * get a matching argument type, for example lf1.gt(100) but lf1Offset.gt(0.5).
     */
    public final NumberPath<Integer> lf1 = createNumber("lf1", Integer.class);

    public final NumberPath<Double> lf1Offset = createNumber("lf1Offset", Double.class);

    public final NumberPath<Integer> lf2 = createNumber("lf2", Integer.class);

    public final NumberPath<Double> lf2Offset = createNumber("lf2Offset", Double.class);

    public final NumberPath<Integer> lf3 = createNumber("lf3", Integer.class);

    public final NumberPath<Double> lf3Offset = createNumber("lf3Offset", Double.class);

    public final NumberPath<Double> ltot = createNumber("ltot", Double.class);

    public final NumberPath<Double> ltotOffset = createNumber("ltotOffset", Double.class);

    public QEnergyReadings(String variable) {
        super(EnergyReadings.class, PathMetadataFactory.forVariable(variable));
    }

    public QEnergyReadings(Path<? extends EnergyReadings> path) {
        super(path.getType(), path.getMetadata());
    }

    public QEnergyReadings(PathMetadata<?> metadata) {
        super(EnergyReadings.class, metadata);
    }

}
