/*
 * Builds the grid rows where a user grants per-variable rights in an AuthorizationSet, and keeps
 * that set, the row checkboxes and a row of header checkboxes in step. rowRenderer makes seven
 * checkboxes per variable and seeds them from the set's lists. It disables the ones that do not
 * apply and wires each onCheck to mark the form dirty, update the matching list through
 * insertIntoOrRemoveFromList, then refresh the headers through checkIfAllSelected.
 * creaStrutturaCheckbox and creaStrutturaHeader must fill both maps under the seven key constants
 * before any row is rendered or clicked, because every lookup dereferences map.get(key) directly.
 * compareTwoGlobalId orders ids by their numeric part, and validateAuthorizationSet tells whether
 * a set grants any right at all.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

/**
 * Contiene metodi statici di utilità per la definizione dei diritti
 * delle variabili e delle variabili virtuali.
 */

public class VariableAndVirtualVariablesUtil {

	
	/**
	 * Keys shared by the per-right checkbox lists and the header checkbox map; their string values
	 * are used only as map keys.
	 */
	public static final String ACTUAL_READABLE_LIST = "isActualReadableList";
	public static final String MIN_READABLE_LIST = "isMinReadableList";
	public static final String MAX_READABLE_LIST = "isMaxReadableList";
	public static final String AVERAGE_READABLE_LIST = "isAverageReadableList";
	public static final String STDDEV_READABLEL_IST = "isStdDevReadableList";
	public static final String WRITABLE_LIST = "isWritableList";
	public static final String ALARMABLE_LIST = "isAlarmableList";
	
	public static ArrayList<String> globalId_already_inserted = new ArrayList<String>();
	
	/** Metodo che costruisce la row della grid
	 *  Possiede la logica sui diritti di ogni variabile 
	 *  
	 *  */
	public static void rowRenderer(final Row row, String description, final String globalId, final AuthorizationSet set, final EventListener dirty, HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap , HashMap<String,Checkbox> checkboxHeader) {
		
		
		GenericVariable var = VariablesBunch.getGenericVariable(globalId);
		
		final Label globalIdLabel = new Label(globalId);
		Label desc = new Label(description);

		final Checkbox isActualReadable = new Checkbox();
		final Checkbox isMinReadable = new Checkbox();
		final Checkbox isMaxReadable = new Checkbox();
		final Checkbox isAverageReadable = new Checkbox();
		final Checkbox isStdDevReadable = new Checkbox();
		final Checkbox isWritable = new Checkbox();
		final Checkbox isAlarmable = new Checkbox();
		
		XvarService service = WebLoggerRegistry.get(XvarService.class);
		
		// An id containing "TV" counts as virtual, and a virtual variable is never numeric, so the
		// XvarService type lookup is skipped for it. For example "G_TV12" is virtual, "G_12" is
		// not.
		boolean isVirtual = (var.getGlobalId().contains("TV")); 
		final boolean isNumeric = isVirtual ? false : service.getReturnDataType(globalId).compareTo(ReturnDataType.NUMERIC) == 0;
		
		
		// Actual is offered for every variable, while min, max, average and std-dev are offered
		// only for numerics: a non-numeric variable starts unchecked even if its id is in those
		// lists, and those boxes are disabled below.
		isActualReadable.setChecked(set.getCustomStudiesActualValueEnabledList().contains(globalId));
		isMinReadable.setChecked(isNumeric && set.getCustomStudiesMinValueEnabledList().contains(globalId));
		isMaxReadable.setChecked(isNumeric && set.getCustomStudiesMaxValueEnabledList().contains(globalId));
		isAverageReadable.setChecked(isNumeric && set.getCustomStudiesAverageValueEnabledList().contains(globalId));
		isStdDevReadable.setChecked(isNumeric && set.getCustomStudiesStdDevValueEnabledList().contains(globalId));
		isMinReadable.setDisabled(!isNumeric);
		isMaxReadable.setDisabled(!isNumeric);
		isAverageReadable.setDisabled(!isNumeric);
		isStdDevReadable.setDisabled(!isNumeric);
	
		
		// A non-writable variable gets a disabled, unchecked box, which isAllElementsChecked then
		// leaves out of the header count.
		if (var.isWritable()){
			isWritable.setChecked(set.getWritablesList().contains(globalId));
		}else{
			isWritable.setDisabled(true);
		}
		// Only a variable with an alarm definition can be granted the alarmable right; otherwise
		// the box stays disabled and unchecked.
		if (var.getAlarm() != null) {
			isAlarmable.setChecked(set.getAlarmablesList().contains(globalId));
		} else {
			isAlarmable.setDisabled(true);
		}
		
		// Each statistic listener updates its own custom-studies list first (set null, so removal
		// is unconditional), then the readables list with set passed. Order matters: with actual
		// and min checked, unchecking min drops the id from the min list, and readables keeps it
		// because the actual list still holds it; reversing the calls would still see it in the
		// min list.
		isActualReadable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				// Marking dirty first enables saving even if a later step throws.
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isActualReadable, set.getCustomStudiesActualValueEnabledList(), null);
				insertIntoOrRemoveFromList(globalId, isActualReadable, set.getReadablesList(), set);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};

		});
		
		isMinReadable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isMinReadable, set.getCustomStudiesMinValueEnabledList(), null);
				insertIntoOrRemoveFromList(globalId, isMinReadable, set.getReadablesList(), set);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};
		});
		
		isMaxReadable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isMaxReadable, set.getCustomStudiesMaxValueEnabledList(), null);
				insertIntoOrRemoveFromList(globalId, isMaxReadable, set.getReadablesList(), set);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};
		});
		
		isAverageReadable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isAverageReadable, set.getCustomStudiesAverageValueEnabledList(), null);
				insertIntoOrRemoveFromList(globalId, isAverageReadable, set.getReadablesList(), set);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};
		});
		
		isStdDevReadable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isStdDevReadable, set.getCustomStudiesStdDevValueEnabledList(), null);
				insertIntoOrRemoveFromList(globalId, isStdDevReadable, set.getReadablesList(), set);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};
		});
		
		// Writable and alarmable touch only their own list and never the readables list.
		isWritable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isWritable, set.getWritablesList(), null);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};

		});
		isAlarmable.addEventListener("onCheck", new EventListener() {
			public void onEvent(Event event) throws Exception {
				dirty.onEvent(event);
				insertIntoOrRemoveFromList(globalId, isAlarmable, set.getAlarmablesList(), null);
				checkIfAllSelected(checkboxMap,checkboxHeader);
			};
		});

		// uso una lista di CustomCheckboxGlobalId corrispondente all'ID di
		// ogni variabile di ogni
		// row della grid, in questo modo riesco
		// a recuperare le checkbox
		// di una row solo avendo il globalId che mi serve:
		// es: checkboxMap.get(ACTUAL_READABLE_LIST).get(4) mi ritorna la checkbox
		// con diritto ACTUAL della variabile
		// alla posizione 4 nella grid
		boolean alreadyExistGlobalIdConfigured = false;
		// Looks for a stored entry with this globalId; the flag in the loop condition stops at the
		// first match. When found, the row reuses the stored checkboxes, with their current state
		// and listeners, and the ones just built are dropped, so a re-rendered row keeps the
		// user's edits. Index i is valid in all seven lists because entries are always appended to
		// all seven together.
		for(int i = 0;!alreadyExistGlobalIdConfigured && i < checkboxMap.get(ACTUAL_READABLE_LIST).size(); i++){
			alreadyExistGlobalIdConfigured = (checkboxMap.get(ACTUAL_READABLE_LIST).get(i).getGlobalId().equals(globalId))?true:false;
			/* config esistente, riuso le checkbox già create */
			if(alreadyExistGlobalIdConfigured)
			{
				// Both branches append the cells in the same order: id, description, actual, min,
				// max, average, std-dev, alarmable, writable.
				row.appendChild(UIUtils.wrapInCell(globalIdLabel));		/* setto la label GlobalId */
				row.appendChild(UIUtils.wrapInCell(desc));				/* setto la label descrizione */
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(ACTUAL_READABLE_LIST).get(i).getCheckbox())); 		/* setto ActualReadable  */
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(MIN_READABLE_LIST).get(i).getCheckbox())); 			/* setto MinReadable */
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(MAX_READABLE_LIST).get(i).getCheckbox())); 			/* setto MaxReadable */
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(AVERAGE_READABLE_LIST).get(i).getCheckbox())); 		/* setto AverageReadable*/
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(STDDEV_READABLEL_IST).get(i).getCheckbox())); 		/* setto StdDevReadable */
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(ALARMABLE_LIST).get(i).getCheckbox())); 				/* setto Alarmable */
				row.appendChild(UIUtils.wrapInCell(checkboxMap.get(WRITABLE_LIST).get(i).getCheckbox())); 	/* setto Writable */
			} 
		}
		
		/* config inesistente ==> aggiungo un nuovo diritto */
		if (!alreadyExistGlobalIdConfigured )
		
		{
			row.appendChild(UIUtils.wrapInCell(globalIdLabel)); /* setto la label GlobalId */
			row.appendChild(UIUtils.wrapInCell(desc)); /* setto la label descrizione */
			row.appendChild(UIUtils.wrapInCell(isActualReadable)); /* setto ActualReadable  */
			row.appendChild(UIUtils.wrapInCell(isMinReadable)); /* setto MinReadable */
			row.appendChild(UIUtils.wrapInCell(isMaxReadable)); /* setto MaxReadable */
			row.appendChild(UIUtils.wrapInCell(isAverageReadable)); /* setto AverageReadable*/
			row.appendChild(UIUtils.wrapInCell(isStdDevReadable)); /* setto StdDevReadable */
			row.appendChild(UIUtils.wrapInCell(isAlarmable));			/* setto Alarmable */
			row.appendChild(UIUtils.wrapInCell(isWritable));			/* setto Writable */
			// One entry is appended to each of the seven lists so that a given index names the
			// same variable in every list; appending to only some lists would break the indexed
			// lookups above.
			checkboxMap.get(ACTUAL_READABLE_LIST).add(new CustomCheckboxGlobalId(isActualReadable, globalId));
			checkboxMap.get(MIN_READABLE_LIST).add(new CustomCheckboxGlobalId(isMinReadable, globalId));
			checkboxMap.get(MAX_READABLE_LIST).add(new CustomCheckboxGlobalId(isMaxReadable, globalId));
			checkboxMap.get(AVERAGE_READABLE_LIST).add(new CustomCheckboxGlobalId(isAverageReadable, globalId));
			checkboxMap.get(STDDEV_READABLEL_IST).add(new CustomCheckboxGlobalId(isStdDevReadable, globalId));
			checkboxMap.get(ALARMABLE_LIST).add(new CustomCheckboxGlobalId(isAlarmable, globalId));
			checkboxMap.get(WRITABLE_LIST).add(new CustomCheckboxGlobalId(isWritable, globalId));
		}	
		
	
	}

	/** Logica per il settaggio del diritto sulla lista dei permessi */
	public static void insertIntoOrRemoveFromList(final String globalId,
			final Checkbox checkbox, List<String> list, AuthorizationSet set) {

		// Checking adds the id only if absent, so a single checkbox never creates duplicates.
		if (checkbox.isChecked()) {
			if (!list.contains(globalId)) {
				list.add(globalId);
			}
		} else {
			if (list.contains(globalId)) {
				/*
				 * Se è passato il set, rimuovo solo se nessuna lista
				 * dei custom studies contiene ancora il globalId
				 */
				boolean remove = true;
				if (set != null) {
					// The rule reads the set's custom-studies lists as they are now, so callers
					// must update the specific custom-studies list before calling with the set.
					remove = !set.getCustomStudiesActualValueEnabledList()
							.contains(globalId)
							&& !set.getCustomStudiesAverageValueEnabledList()
									.contains(globalId)
							&& !set.getCustomStudiesMaxValueEnabledList()
									.contains(globalId)
							&& !set.getCustomStudiesMinValueEnabledList()
									.contains(globalId)
							&& !set.getCustomStudiesStdDevValueEnabledList()
									.contains(globalId);
				}
				if (remove) {

					// Removes one occurrence of the id.
					list.remove(globalId);
				}

			}

		}

	}
	

	
	/** Crea una lista di checkbox per ogni diritto, indicizzata per chiave
	 *	es: checkboxList.get(ACTUAL_READABLE_LIST);
	 * conditions: le liste mantengono lo stesso ordine delle row della grid */
	public static void creaStrutturaCheckbox(HashMap<String, List<CustomCheckboxGlobalId>> checkboxList){
		
		// Calling this again replaces all seven lists, which drops the stored checkboxes so every
		// later row is built anew.
		List<CustomCheckboxGlobalId> isActualReadableList = new ArrayList<CustomCheckboxGlobalId>();
		List<CustomCheckboxGlobalId> isMinReadableList = new ArrayList<CustomCheckboxGlobalId>();
		List<CustomCheckboxGlobalId> isMaxReadableList = new ArrayList<CustomCheckboxGlobalId>();
		List<CustomCheckboxGlobalId> isAverageReadableList = new ArrayList<CustomCheckboxGlobalId>();
		List<CustomCheckboxGlobalId> isStdDevReadableList = new ArrayList<CustomCheckboxGlobalId>();
		List<CustomCheckboxGlobalId> isWritableList = new ArrayList<CustomCheckboxGlobalId>();
		List<CustomCheckboxGlobalId> isAlarmableList = new ArrayList<CustomCheckboxGlobalId>();
		
		checkboxList.put(ACTUAL_READABLE_LIST, isActualReadableList);
		checkboxList.put(MIN_READABLE_LIST, isMinReadableList);
		checkboxList.put(MAX_READABLE_LIST, isMaxReadableList);
		checkboxList.put(AVERAGE_READABLE_LIST, isAverageReadableList);
		checkboxList.put(STDDEV_READABLEL_IST, isStdDevReadableList);
		checkboxList.put(ALARMABLE_LIST, isAlarmableList);
		checkboxList.put(WRITABLE_LIST, isWritableList);
	}
	
	/** popola la mappa delle checkbox dell'header */
	public static void creaStrutturaHeader(HashMap<String, Checkbox> checkboxMap,
            Checkbox checkActual, Checkbox checkMin, Checkbox checkMax,
            Checkbox checkAvg, Checkbox checkStdDev, Checkbox checkWrite,
            Checkbox checkAlarm) {

        // Header checkboxes use the same keys as the row lists so checkIfAllSelected can pair each
        // header with its column.
        checkboxMap.put(ACTUAL_READABLE_LIST, checkActual);
        checkboxMap.put(MIN_READABLE_LIST, checkMin);
        checkboxMap.put(MAX_READABLE_LIST, checkMax);
        checkboxMap.put(AVERAGE_READABLE_LIST, checkAvg);
        checkboxMap.put(STDDEV_READABLEL_IST, checkStdDev);
        checkboxMap.put(ALARMABLE_LIST, checkAlarm);
        checkboxMap.put(WRITABLE_LIST, checkWrite);

    }
	
	
	/** aggiorna lo stato delle checkbox dell'header in base alle checkbox delle row */
	public static void checkIfAllSelected(HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap,HashMap<String,Checkbox> checkboxMapHeader){
		
		// The header state is recomputed in full on each call from the stored row checkboxes, not
		// changed step by step.
		boolean allCheckedActual= isAllElementsChecked(checkboxMap.get(ACTUAL_READABLE_LIST));
		boolean allCheckedAvg = isAllElementsChecked(checkboxMap.get(AVERAGE_READABLE_LIST));
		boolean  allCheckedMax =isAllElementsChecked(checkboxMap.get(MAX_READABLE_LIST));
		boolean allCheckedMin = isAllElementsChecked(checkboxMap.get(MIN_READABLE_LIST));
		boolean allCheckedStdDev = isAllElementsChecked(checkboxMap.get(STDDEV_READABLEL_IST));
		boolean allCheckedAlarm = isAllElementsChecked(checkboxMap.get(ALARMABLE_LIST));
		boolean allCheckedWrite = isAllElementsChecked(checkboxMap.get(WRITABLE_LIST));
		
		checkboxMapHeader.get(ACTUAL_READABLE_LIST).setChecked(allCheckedActual);
		checkboxMapHeader.get(AVERAGE_READABLE_LIST).setChecked(allCheckedAvg);
		checkboxMapHeader.get(MAX_READABLE_LIST).setChecked(allCheckedMax);
		checkboxMapHeader.get(MIN_READABLE_LIST).setChecked(allCheckedMin);
		checkboxMapHeader.get(STDDEV_READABLEL_IST).setChecked(allCheckedStdDev);
		checkboxMapHeader.get(ALARMABLE_LIST).setChecked(allCheckedAlarm);
		checkboxMapHeader.get(WRITABLE_LIST).setChecked(allCheckedWrite);
		
	}
	
	
	/** ritorna true se tutte le checkbox non disabilitate sono checkate
	 * (e ce n'è almeno una) */
	private static boolean isAllElementsChecked(List<CustomCheckboxGlobalId> lista){
		
		// Disabled boxes are left out of both counts, so a non-numeric row does not keep the min
		// header unchecked. Example: three rows with one disabled and two checked gives sizeTot 2
		// and sizeChecked 2, so true; a null or empty list, or all-disabled boxes, gives sizeTot 0
		// and so false.
		int sizeChecked = 0;
		int sizeTot = 0;
		if (lista != null && lista.size() > 0 ) {
			for(CustomCheckboxGlobalId cust : lista){
				Checkbox ch = cust.getCheckbox();
				 boolean isDisabled = ch.isDisabled();
					if(!isDisabled){
						sizeTot++;	
						if(ch.isChecked()){
								sizeChecked++;
						}
					}
			}
		}
		
		return (sizeTot != 0 && sizeTot == sizeChecked) ? true : false;
	}
	
	

	/**
	 * Orders ids by their numeric part: every "G_" and "TV" is removed, then everything up to the
	 * first remaining "_", and the rest is parsed as an integer. Example: "G_TV12" gives 12 and
	 * "G_5" gives 5, so the result is 7 and the first id sorts after. A leftover that is not a
	 * number makes Integer.valueOf throw NumberFormatException.
	 */
	public static int compareTwoGlobalId(String globalId1, String globalId2) {

		String globalIdA = globalId1.replace("G_", "");
		globalIdA = globalIdA.replace("TV", "");
		globalIdA = globalIdA.contains("_") ? globalIdA.substring(globalIdA
				.indexOf("_") + 1) : globalIdA;
		// Left-padding to five zeros does not change the parsed integer.
		globalIdA = StringUtils.leftPad(globalIdA, 5, "0");
		String globalIdB = globalId2.replace("G_", "");
		globalIdB = globalIdB.replace("TV", "");
		globalIdB = globalIdB.contains("_") ? globalIdB.substring(globalIdB
				.indexOf("_") + 1) : globalIdB;
		globalIdB = StringUtils.leftPad(globalIdB, 5, "0");

		return Integer.valueOf(globalIdA) - Integer.valueOf(globalIdB);
	}
	
	
	/** ritorna false se l'authorizationSet è nullo o non contiene alcun diritto */
	public static Boolean validateAuthorizationSet(AuthorizationSet authorizationSet) {
		
		Boolean ret = true;
		
		// Because && binds tighter than ||, this reads as "set is null, or all five lists are null
		// or empty"; one non-empty list among readables, custom alarms, writables, alarmables and
		// events makes the result true. The custom-studies lists are not checked.
		if((authorizationSet == null) || (authorizationSet.getReadablesList() == null || authorizationSet.getReadablesList().isEmpty())
				&& (authorizationSet.getCustomAlarmsList() == null || authorizationSet.getCustomAlarmsList().isEmpty())
				&& (authorizationSet.getWritablesList() == null || authorizationSet.getWritablesList().isEmpty())
				&& (authorizationSet.getAlarmablesList() == null || authorizationSet.getAlarmablesList().isEmpty())
				&& (authorizationSet.getEventsList() == null || authorizationSet.getEventsList().isEmpty())
				)
		{
			ret = false;
		}
		return ret;
		
	}
	

}
