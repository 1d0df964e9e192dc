/*
 * Gives paged, sorted and Querydsl-predicate queries over VarAlarms keyed by Long; Spring Data
 * builds the implementation at runtime.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.VarAlarms;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface VarAlarmsRepository extends PagingAndSortingRepository <VarAlarms,Long>, QueryDslPredicateExecutor<VarAlarms>{

}
