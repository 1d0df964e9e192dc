/*
 * Gives paged, sorted and Querydsl-predicate queries over AlarmEvents keyed by Long; Spring Data
 * builds the implementation at runtime.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.AlarmEvents;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface AlarmEventsRepository extends PagingAndSortingRepository<AlarmEvents, Long>,QueryDslPredicateExecutor<AlarmEvents>{

}
