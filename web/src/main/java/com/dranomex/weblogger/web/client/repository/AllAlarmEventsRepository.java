/*
 * Gives paged, sorted and Querydsl-predicate queries over AllAlarmEvents keyed by Long; Spring
 * Data builds the implementation at runtime.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.AllAlarmEvents;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface AllAlarmEventsRepository extends PagingAndSortingRepository<AllAlarmEvents, Long>,QueryDslPredicateExecutor<AllAlarmEvents>{

}
