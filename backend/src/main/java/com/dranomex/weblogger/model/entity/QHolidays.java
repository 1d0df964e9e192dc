/*
 * Maps the Holidays entity to typed paths: an integer id and a holiday date. There are no nested
 * paths, so the constructors pass metadata directly to EntityPathBase.
 */
package com.dranomex.weblogger.model.entity;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DatePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

/**
 * QHolidays is a Querydsl query type for Holidays
 */
public class QHolidays extends EntityPathBase<Holidays> {

    private static final long serialVersionUID = -88233385L;

    public static final QHolidays holidays = new QHolidays("holidays");

    /**
     * This is a DatePath rather than a DateTimePath, which gives date parts such as year() and
     * month(). For example, holidayDate.month().eq(12) matches the December holidays.
     */
    public final DatePath<java.util.Date> holidayDate = createDate("holidayDate", java.util.Date.class);

    public final NumberPath<Integer> holidayId = createNumber("holidayId", Integer.class);

    public QHolidays(String variable) {
        super(Holidays.class, PathMetadataFactory.forVariable(variable));
    }

    public QHolidays(Path<? extends Holidays> path) {
        super(path.getType(), path.getMetadata());
    }

    public QHolidays(PathMetadata<?> metadata) {
        super(Holidays.class, metadata);
    }

}
