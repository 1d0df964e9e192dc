/*
 * Gives paged, sorted and Querydsl-predicate queries over AllAlarms keyed by Long; Spring Data
 * builds the implementation at runtime.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.AllAlarms;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface AllAlarmsRepository extends PagingAndSortingRepository<AllAlarms, Long>,QueryDslPredicateExecutor<AllAlarms>{

}
