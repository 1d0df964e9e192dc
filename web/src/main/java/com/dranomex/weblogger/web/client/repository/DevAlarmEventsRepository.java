/*
 * Gives paged, sorted and Querydsl-predicate queries over DevAlarmEvents keyed by Long; Spring
 * Data builds the implementation at runtime.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.DevAlarmEvents;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface DevAlarmEventsRepository extends PagingAndSortingRepository<DevAlarmEvents, Long>,QueryDslPredicateExecutor<DevAlarmEvents>{

}
