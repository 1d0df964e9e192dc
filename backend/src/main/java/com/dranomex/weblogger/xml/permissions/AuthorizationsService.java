package com.dranomex.weblogger.xml.permissions;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A thin layer over AuthorizationsDAO, plus helpers that toggle variable, alarm, event and study
 * ids inside a given set. The toggles edit the passed set in place and none of them calls
 * persist().
 */
public class AuthorizationsService {

	private final AuthorizationsDAO authorizationsDAO;

	
	public AuthorizationsService(AuthorizationsDAO authorizationsDAO) {
		this.authorizationsDAO = authorizationsDAO;
	}

	/**
	 * Delegates to the DAO. The toggle methods below only change the in-memory sets.
	 */
	public void persist() throws InvalidXmlConfigException {
		authorizationsDAO.persist();
	}	
	
	/**
	 * Recupera il set di autorizzazioni specificato
	 * 
	 * @param authorizationSetId
	 *            id del set di autorizzazioni da recuperare
	 * @return il set di autorizzazioni identificato dall'id passato
	 */
	public AuthorizationSet getAuthorizationSet(Integer authorizationSetId) {
		return authorizationsDAO.getAuthorizationSet(authorizationSetId);
	}

	/**
	 * Crea un nuovo set di autorizzazioni per il servizio specificato e lo
	 * aggiunge al DAO
	 * 
	 * @param serviceType
	 *            serviceType per il quale creare il nuovo set
	 * @return il set di autorizzazioni creato
	 */
	public AuthorizationSet createNewAuthorizationSet(String serviceType) {
		return authorizationsDAO.createNewAuthorizationSet(serviceType);
	}

	
	/**
	 * Returns true when any of the min, max, average or std-dev study lists holds an entry. The
	 * actual-value list is not looked at. A null set gives false.
	 */
	public boolean hasStudies(AuthorizationSet set){
			
		if(set != null && set.getCustomStudiesMinValueEnabledList() != null && !set.getCustomStudiesMinValueEnabledList().isEmpty())
			return true;
		if(set != null && set.getCustomStudiesMaxValueEnabledList() != null && !set.getCustomStudiesMaxValueEnabledList().isEmpty())
			return true;
		if(set != null && set.getCustomStudiesAverageValueEnabledList() != null && !set.getCustomStudiesAverageValueEnabledList().isEmpty())
			return true;
		if(set != null && set.getCustomStudiesStdDevValueEnabledList() != null && !set.getCustomStudiesStdDevValueEnabledList().isEmpty())
			return true;
	
		return false;
	}
	
	/**
	 * Crea un nuovo set di autorizzazioni per il servizio specificato e lo
	 * aggiunge al DAO
	 * 
	 * @param serviceType
	 *            serviceType per il quale creare il nuovo set
	 * @return il set di autorizzazioni creato
	 */
	public AuthorizationSet createNewAuthorizationSet(String serviceType, int setId) {
		return authorizationsDAO.createNewAuthorizationSet(serviceType, setId);
	}

	
	/**
	 * Imposta un set di autorizzazioni 
	 * 
	 * @param authorizationSet
	 *            set di autorizzazioni da impostare
	 */
	public void setAuthorizationSet(AuthorizationSet authorizationSet) {
		 // The DAO's result is dropped, so a null set is ignored without notice. A set whose id is
		 // not stored is saved under a new free id.
		 authorizationsDAO.addAuthorizationSet(authorizationSet);
	}	
	
	/**
	 * Rimuove il set di autorizzazioni (definito per un utente) specificato dal
	 * Dao
	 * 
	 * @param authorizationSetId
	 *            id del set di autorizzazioni da rimuovere
	 * @return true se l'operazione va a buon fine
	 */
	public boolean removeAuthorizationSet(Integer authorizationSetId) {
		return authorizationsDAO.removeAuthorizationSet(authorizationSetId);
	}

	/**
	 * Verifica se la variabile e' leggibile come specificato nel set.
	 * 
	 * @param set
	 *            set di autorizzazioni da controllare
	 * @param globalId
	 *            id della variabile
	 * @return true se la variabile risulta leggibile nel set.
	 */
	public boolean isReadableVariable(AuthorizationSet set, String globalId) {
		// A null set or null list counts as not readable.
		if (set != null && set.getReadablesList() != null
				&& set.getReadablesList().contains(globalId)) {
			return true;
		}
		return false;
	}

	/**
	 * All set* methods follow this pattern. True only means the set was non-null, not that the
	 * list changed. The contains check keeps each id at most once, so remove(Object) drops the
	 * only copy. Enabling an id that is already there, or disabling an absent one, is a no-op.
	 */
	public boolean setReadableVariable(AuthorizationSet set, String globalId,
			boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getReadablesList().contains(globalId)) {
					set.getReadablesList().add(globalId);
				}
			} else if (set.getReadablesList().contains(globalId)) {
				set.getReadablesList().remove(globalId);
			}
			return true;
		}
		return false;
	}

	/**
	 * Verifica se la variabile e' scrivibile come specificato nel set.
	 * 
	 * @param set
	 *            set di autorizzazioni da controllare
	 * @param globalId
	 *            id della variabile
	 * @return true se la variabile risulta scrivibile nel set.
	 */
	public boolean isWritableVariable(AuthorizationSet set, String globalId) {
		if (set != null && set.getWritablesList() != null
				&& set.getWritablesList().contains(globalId)) {
			return true;
		}
		return false;
	}

	public boolean setWritableVariable(AuthorizationSet set, String globalId,
			boolean abil) {
		// Returns false when the writables list is null, as well as when the set is null.
		if (set != null && set.getWritablesList() != null) {
			if (abil) {
				if (!set.getWritablesList().contains(globalId)) {
					set.getWritablesList().add(globalId);
				}
			} else if (set.getWritablesList().contains(globalId)) {
				set.getWritablesList().remove(globalId);
			}
			return true;
		}
		return false;
	}

	/**
	 * Verifica se la variabile e' interrogabile per generare un allarme.
	 * Verifica se il sensore con globalId è presente tra gli allarmi settati nel set.
	 * 
	 * @param set
	 *            set di autorizzazioni da controllare
	 * @param globalId
	 *            id della variabile
	 * @return true se la variabile risulta allarmabile nel set.
	 */
	public boolean isAlarmableVariable(AuthorizationSet set, String globalId) {
		if (set != null && set.getAlarmablesList() != null
				&& set.getAlarmablesList().contains(globalId)) {
			return true;
		}
		return false;
	}

	public boolean setAlarmableVariable(AuthorizationSet set, String globalId,
			boolean abil) {
		// Also returns false when the alarmables list is null.
		if (set != null && set.getAlarmablesList() != null) {
			if (abil) {
				if (!set.getAlarmablesList().contains(globalId)) {
					set.getAlarmablesList().add(globalId);
				}
			} else if (set.getAlarmablesList().contains(globalId)) {
				set.getAlarmablesList().remove(globalId);
			}
			return true;
		}
		return false;
	}

	/**
	 * Verifica se l'allarme e' leggibile come specificato nel set.
	 * 
	 * @param set
	 *            set di autorizzazioni da controllare
	 * @param eventId
	 *            id dell'evento
	 * @return true se l'allarme risulta leggibile nel set.
	 */
	public boolean isReadableCustomAlarm(AuthorizationSet set, int eventId) {
		// Alarm and event ids are stored as decimal strings, for example 42 as "42". Lookups must
		// convert the same way or they will not match.
		if (set != null && set.getCustomAlarmsList() != null
				&& set.getCustomAlarmsList().contains(String.valueOf(eventId))) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same toggle rule as setReadableVariable, applied to the string form of eventId.
	 */
	public boolean setReadableCustomAlarm(AuthorizationSet set, int eventId,
			boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getCustomAlarmsList()
						.contains(String.valueOf(eventId))) {
					set.getCustomAlarmsList().add(String.valueOf(eventId));
				}
			} else if (set.getCustomAlarmsList()
					.contains(String.valueOf(eventId))) {
				set.getCustomAlarmsList().remove(String.valueOf(eventId));
			}
			return true;
		}
		return false;
	}

	/**
	 * Verifica se l'evento e' leggibile come specificato nel set.
	 * 
	 * @param set
	 *            set di autorizzazioni da controllare
	 * @param eventId
	 *            id dell'evento
	 * @return true se l'evento risulta leggibile nel set.
	 */
	public boolean isReadableEvent(AuthorizationSet set, int eventId) {
		if (set != null && set.getEventsList() != null
				&& set.getEventsList().contains(String.valueOf(eventId))) {
			return true;
		}
		return false;
	}

	/**
	 * Events use the same string form and toggle rule as custom alarms.
	 */
	public boolean setReadableEvent(AuthorizationSet set, int eventId,
			boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getEventsList().contains(String.valueOf(eventId))) {
					set.getEventsList().add(String.valueOf(eventId));
				}
			} else if (set.getEventsList().contains(String.valueOf(eventId))) {
				set.getEventsList().remove(String.valueOf(eventId));
			}
			return true;
		}
		return false;
	}

	/**
	 * Verifica se il valore attuale della variabile scelta è abilitato.
	 * 
	 * @param set. set di autorizzazioni da controllare
	 * @param globalId. id della variabile
	 * @return true se l'actual value della variabile risulta abilitato. */
	public boolean isCustomStudiesActualValueEnabled(AuthorizationSet set, String globalId) {
		if (set != null && set.getCustomStudiesActualValueEnabledList() != null	&& 
				set.getCustomStudiesActualValueEnabledList().contains(globalId)) {
			return true;
		}
		return false;
	}

	/**
	 * Each statistic (actual, min, max, average, std-dev) has its own list, and all of them use
	 * the same toggle rule.
	 */
	public boolean setCustomStudiesActualValueEnabled(AuthorizationSet set,
			String globalId, boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getCustomStudiesActualValueEnabledList().contains(globalId)) {
					set.getCustomStudiesActualValueEnabledList().add(globalId);
				}
			} else if (set.getCustomStudiesActualValueEnabledList().contains(globalId)) {
				set.getCustomStudiesActualValueEnabledList().remove(globalId);
			}
			return true;
		}
		return false;
	}	
	
	
	
	/**
	 * Verifica se il valore min della variabile scelta è abilitato.
	 * 
	 * @param set. set di autorizzazioni da controllare
	 * @param globalId. id della variabile
	 * @return true se il min value della variabile risulta abilitato. */
	public boolean isCustomStudiesMinValueEnabled(AuthorizationSet set, String globalId) {
		if (set != null && set.getCustomStudiesMinValueEnabledList() != null	&& 
				set.getCustomStudiesMinValueEnabledList().contains(globalId)) {
			return true;
		}
		return false;
	}

	public boolean setCustomStudiesMinValueEnabled(AuthorizationSet set,
			String globalId, boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getCustomStudiesMinValueEnabledList().contains(globalId)) {
					set.getCustomStudiesMinValueEnabledList().add(globalId);
				}
			} else if (set.getCustomStudiesMinValueEnabledList().contains(globalId)) {
				set.getCustomStudiesMinValueEnabledList().remove(globalId);
			}
			return true;
		}
		return false;
	}

	
	/**
	 * Verifica se il valore max della variabile scelta è abilitato.
	 * 
	 * @param set. set di autorizzazioni da controllare
	 * @param globalId. id della variabile
	 * @return true se il max value della variabile risulta abilitato. */
	public boolean isCustomStudiesMaxValueEnabled(AuthorizationSet set, String globalId) {
		if (set != null && set.getCustomStudiesMaxValueEnabledList() != null	&& 
				set.getCustomStudiesMaxValueEnabledList().contains(globalId)) {
			return true;
		}
		return false;
	}

	public boolean setCustomStudiesMaxValueEnabled(AuthorizationSet set,
			String globalId, boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getCustomStudiesMaxValueEnabledList().contains(globalId)) {
					set.getCustomStudiesMaxValueEnabledList().add(globalId);
				}
			} else if (set.getCustomStudiesMaxValueEnabledList().contains(globalId)) {
				set.getCustomStudiesMaxValueEnabledList().remove(globalId);
			}
			return true;
		}
		return false;
	}
		
	/**
	 * Verifica se il valore average della variabile scelta è abilitato.
	 * 
	 * @param set. set di autorizzazioni da controllare
	 * @param globalId. id della variabile
	 * @return true se l'average value della variabile risulta abilitato.
	 */
	public boolean isCustomStudiesAverageValueEnabled(AuthorizationSet set, String globalId) {
		if (set != null && set.getCustomStudiesAverageValueEnabledList() != null	&& 
				set.getCustomStudiesAverageValueEnabledList().contains(globalId)) {
			return true;
		}
		return false;
	}

	public boolean setCustomStudiesAverageValueEnabled(AuthorizationSet set,
			String globalId, boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getCustomStudiesAverageValueEnabledList().contains(globalId)) {
					set.getCustomStudiesAverageValueEnabledList().add(globalId);
				}
			} else if (set.getCustomStudiesAverageValueEnabledList().contains(globalId)) {
				set.getCustomStudiesAverageValueEnabledList().remove(globalId);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Verifica se il valore della stddev della variabile scelta è abilitato.
	 * 
	 * @param set. set di autorizzazioni da controllare
	 * @param globalId. id della variabile
	 * @return true se la stddev value della variabile risulta abilitata.
	 */
	public boolean isCustomStudiesStdDevValueEnabled(AuthorizationSet set, String globalId) {
		if (set != null && set.getCustomStudiesStdDevValueEnabledList() != null	&& 
				set.getCustomStudiesStdDevValueEnabledList().contains(globalId)) {
			return true;
		}
		return false;
	}

	public boolean setCustomStudiesStdDevValueEnabled(AuthorizationSet set,
			String globalId, boolean abil) {
		if (set != null) {
			if (abil) {
				if (!set.getCustomStudiesStdDevValueEnabledList().contains(globalId)) {
					set.getCustomStudiesStdDevValueEnabledList().add(globalId);
				}
			} else if (set.getCustomStudiesStdDevValueEnabledList().contains(globalId)) {
				set.getCustomStudiesStdDevValueEnabledList().remove(globalId);
			}
			return true;
		}
		return false;
	}	
	
	public List<AuthorizationSet> getAuthorizationSetByService(String serviceType) {
		return authorizationsDAO.getAuthorizationSetByService(serviceType);
	}

	/**
	 * A null collection is a no-op. Each id triggers a full pass over every set.
	 */
	public void deleteDevicesAuthorizations(Collection<Integer> devices) {
		if (devices != null) {
			for (int devId : devices) {
				deleteDeviceAuthorization(devId);
			}
		}
	}

	/**
	 * Removes every global id belonging to deviceId from all eight lists of every set. The lists
	 * are refilled in place, so each set keeps its own list instances.
	 */
	public void deleteDeviceAuthorization(int deviceId) {
		// esamino tutte le autorizzazioni
		final List<AuthorizationSet> authorizations = authorizationsDAO
				.getAllAuthorizations();

		// Iterates the DAO's snapshot: the sets are modified, but the stored collection of sets is
		// not.
		for (AuthorizationSet set : authorizations) {
			// Elimino il dispositivo dalle variabili leggibili
			List<String> abilitatedGlobalIds = set.getReadablesList();
			// The filtered copy must be built before clear(). abilitatedGlobalIds is the same list
			// object as getReadablesList(), so clearing first would leave nothing to copy. The
			// same holds for each list below.
			List<String> updatedList = getFilteredGlobIdsList(deviceId,
					abilitatedGlobalIds);
			set.getReadablesList().clear();
			set.getReadablesList().addAll(updatedList);

			// Elimino il dispositivo dalle variabili scrivibili
			abilitatedGlobalIds = set.getWritablesList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getWritablesList().clear();
			set.getWritablesList().addAll(updatedList);

			// Elimino il dispositivo dalle variabili allarmanti
			abilitatedGlobalIds = set.getAlarmablesList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getAlarmablesList().clear();
			set.getAlarmablesList().addAll(updatedList);
			
			// Elimino il dispositivo dalle variabili actual value
			abilitatedGlobalIds = set.getCustomStudiesActualValueEnabledList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getCustomStudiesActualValueEnabledList().clear();
			set.getCustomStudiesActualValueEnabledList().addAll(updatedList);			

			// Elimino il dispositivo dalle variabili average
			abilitatedGlobalIds = set.getCustomStudiesAverageValueEnabledList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getCustomStudiesAverageValueEnabledList().clear();
			set.getCustomStudiesAverageValueEnabledList().addAll(updatedList);
						
			// Elimino il dispositivo dalle variabili max
			abilitatedGlobalIds = set.getCustomStudiesMaxValueEnabledList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getCustomStudiesMaxValueEnabledList().clear();
			set.getCustomStudiesMaxValueEnabledList().addAll(updatedList);
			
			// Elimino il dispositivo dalle variabili min
			abilitatedGlobalIds = set.getCustomStudiesMinValueEnabledList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getCustomStudiesMinValueEnabledList().clear();
			set.getCustomStudiesMinValueEnabledList().addAll(updatedList);
			
			// Elimino il dispositivo dalle variabili std deviation
			abilitatedGlobalIds = set.getCustomStudiesStdDevValueEnabledList();
			updatedList = getFilteredGlobIdsList(deviceId, abilitatedGlobalIds);
			set.getCustomStudiesStdDevValueEnabledList().clear();
			set.getCustomStudiesStdDevValueEnabledList().addAll(updatedList);
		}
	}

	/**
	 * Returns a new list that keeps the original order and leaves out the ids of deviceId.
	 */
	private List<String> getFilteredGlobIdsList(int deviceId,
			List<String> abilitatedGlobalIds) {
		List<String> updatedList = new ArrayList<String>();
		for (String globId : abilitatedGlobalIds) {
			try {
				if (GlobalIdUtil.getDeviceId(globId) != deviceId) {
					updatedList.add(globId);
				}
			} catch (Exception e) {
				// An id whose device cannot be read from it (any exception) is kept rather than
				// dropped.
				updatedList.add(globId);
			}
		}
		return updatedList;
	}

}
