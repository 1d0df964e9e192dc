/*
 * Lookup table from repository interface classes to repository instances registered at runtime;
 * each typed getter uses its own interface class as the key and casts what it finds. Registration
 * and lookup share one plain HashMap with no synchronization. A getter returns null when its
 * interface was never registered, so callers must check the result before use.
 */
package com.dranomex.weblogger.dao.repository;

import java.util.HashMap;
import java.util.Map;

import org.springframework.data.repository.CrudRepository;

public class JPARepositoryRegistry {

	/**
	 * Raw Class and CrudRepository types let any pair in; nothing checks that a repository matches
	 * its key, so a mismatched pair only fails with a ClassCastException inside the getter.
	 */
	private Map<Class, CrudRepository> repoMap = new HashMap<>();

	/**
	 * The key must be the interface class itself, for example BridgeRepository.class; registering
	 * under any other class leaves getBridgeRepository returning null.
	 */
	public void addJPARepository(Class className, CrudRepository repo) {
		// A second registration under the same key replaces the first.
		repoMap.put(className, repo);
	}

	/**
	 * containsKey then get performs two map lookups and yields null when the key is absent; every
	 * getter below follows this same pattern.
	 */
	public BridgeRepository getBridgeRepository() {
		if (repoMap.containsKey(BridgeRepository.class)) {
			return (BridgeRepository) repoMap.get(BridgeRepository.class);
		}

		return null;
	}

	public SystemPropertiesRepository getSystemPropertiesRepository() {
		if (repoMap.containsKey(SystemPropertiesRepository.class)) {
			return (SystemPropertiesRepository) repoMap.get(SystemPropertiesRepository.class);
		}

		return null;
	}

	public MqttMessagesRepository getMqttMessagesRepository() {
		if (repoMap.containsKey(MqttMessagesRepository.class)) {
			return (MqttMessagesRepository) repoMap.get(MqttMessagesRepository.class);
		}

		return null;
	}

	public HonoMessagesRepository getHonoMessagesRepository() {
		if (repoMap.containsKey(HonoMessagesRepository.class)) {
			return (HonoMessagesRepository) repoMap.get(HonoMessagesRepository.class);
		}

		return null;
	}

	public UrbanaMessagesRepository getUrbanaMessagesRepository() {
		if (repoMap.containsKey(UrbanaMessagesRepository.class)) {
			return (UrbanaMessagesRepository) repoMap.get(UrbanaMessagesRepository.class);
		}

		return null;
	}

	public TeamviewerMessagesRepository getTeamviewerMessagesRepository() {
		if (repoMap.containsKey(TeamviewerMessagesRepository.class)) {
			return (TeamviewerMessagesRepository) repoMap.get(TeamviewerMessagesRepository.class);
		}

		return null;
	}

	public CumulocityMqttMessagesRepository getCumulocityMqttMessagesRepository() {
		if (repoMap.containsKey(CumulocityMqttMessagesRepository.class)) {
			return (CumulocityMqttMessagesRepository) repoMap.get(CumulocityMqttMessagesRepository.class);
		}

		return null;
	}
	
	/**
	 * Returns null unless MongodbMessagesRepository.class was registered as the key.
	 */
	public MongodbMessagesRepository getMongodbMessagesRepository() {
		if (repoMap.containsKey(MongodbMessagesRepository.class)) {
			return (MongodbMessagesRepository) repoMap.get(MongodbMessagesRepository.class);
		}

		return null;
	}

	/**
	 * Returns null unless GenericBlobRepository.class was registered as the key.
	 */
	public GenericBlobRepository getGenericBlobRepository() {
		if (repoMap.containsKey(GenericBlobRepository.class)) {
			return (GenericBlobRepository) repoMap.get(GenericBlobRepository.class);
		}

		return null;
	}
}
