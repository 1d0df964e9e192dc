/*
 * Groups S7 variables into S7Batch reads so that nearby addresses in one area or data block are
 * fetched together. The constructor sorts AREA-command variables into per-area lists and then
 * builds batches per area and per data block number. Variables with other commands, and STRING,
 * DATE and DATE_AND_TIME variables, go to the excluded list instead. Batches and excluded
 * variables are fixed after construction; clearBatchCache only empties each batch's read cache so
 * that later lookups fetch fresh data.
 */
package com.dranomex.weblogger.protocol.s7.bean;

import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Area;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7DataType;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7VariableCmd;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S7BatchMapper {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(S7BatchMapper.class);

	/**
	 * A new batch starts when a variable is this many addresses or more past the first variable of
	 * the current batch.
	 */
	private static int MAX_BATCH_SIZE = 300;
	/**
	 * A new batch also starts when a variable is this many addresses or more past the previous
	 * variable in sorted order, so addresses 0, 4 and 20 split into batches starting at 0 and at
	 * 20.
	 */
	private static int MAX_VOID = 10;

	protected final static int STRING_LENGTH_HEADER_POS = 1;
	protected final static int STRING_HEADER_SIZE = 2;

	LinkedList<S7Batch> batches = null;
	LinkedList<S7Variable> DBVariables = null;
	LinkedList<S7Variable> INPUTVariables = null;
	LinkedList<S7Variable> OUTPUTVariables = null;
	LinkedList<S7Variable> MARKERVariables = null;
	LinkedList<S7Variable> TIMERVariables = null;
	LinkedList<S7Variable> COUNTERVariables = null;
	LinkedList<S7Variable> batchExcludedVariables = null;


	public S7BatchMapper(List<Variable> variables) {
		super();
		batches	= new LinkedList<>();
		DBVariables = new LinkedList<>();
		INPUTVariables = new LinkedList<>();
		OUTPUTVariables = new LinkedList<>();
		MARKERVariables = new LinkedList<>();
		TIMERVariables = new LinkedList<>();
		COUNTERVariables = new LinkedList<>();
		batchExcludedVariables = new LinkedList<>();

		for (Variable var : variables) {
			// Every entry must be an S7Variable; otherwise the cast throws out of the constructor.
			S7Variable s7Var = (S7Variable) var;
			if (s7Var.getCmd().compareTo(S7VariableCmd.AREA) == 0) {
				switch (s7Var.getArea()) {
				case DATA_BLOCK:
					DBVariables.add(s7Var);
					break;
				case INPUT:
					INPUTVariables.add(s7Var);
					break;
				case OUTPUT:
					OUTPUTVariables.add(s7Var);
					break;
				case MARKER:
					MARKERVariables.add(s7Var);
					break;
				case TIMER:
					TIMERVariables.add(s7Var);
					break;
				case COUNTER:
					COUNTERVariables.add(s7Var);
					break;
				default:
					break;
				}
			} else {
				batchExcludedVariables.add(s7Var);
			}
		}

		createBatches(INPUTVariables, S7Area.INPUT);
		createBatches(OUTPUTVariables, S7Area.OUTPUT);
		createBatches(MARKERVariables, S7Area.MARKER);
		createBatches(COUNTERVariables, S7Area.COUNTER);
		createBatches(TIMERVariables, S7Area.TIMER);

		// DATA_BLOCK variables are batched per DB number so that each batch reads one block;
		// variables with DB number 0 end up in no batch and not in the excluded list.
		Set<Integer> dbs = getDbSet(DBVariables);
		for (Integer db : dbs) {
			LinkedList<S7Variable> dbVariables = getVariablesByDB(db);
			createBatches(dbVariables, S7Area.DATA_BLOCK);
		}
	}

	public List<S7Batch> getBatches() {
		return batches;
	}

	public List<S7Variable> getExcludedVariables() {
		return batchExcludedVariables;
	}

	private void createBatches(LinkedList<S7Variable> s7Variables, S7Area s7Area) {
		try {
			if (s7Variables != null && !s7Variables.isEmpty()) {
				// Sorting in place lets each batch use its first and last variable as the bounds
				// of its read.
				s7Variables.sort(Comparator.comparing(S7Variable::getAddress));
				S7Batch batch = null;

				for (int varIx = 0; varIx < s7Variables.size(); varIx++) {
					if (s7Variables.get(varIx).getDataType().compareTo(S7DataType.STRING) == 0 ||
							s7Variables.get(varIx).getDataType().compareTo(S7DataType.DATE) == 0 ||
							s7Variables.get(varIx).getDataType().compareTo(S7DataType.DATE_AND_TIME) == 0
							) {
						batchExcludedVariables.add(s7Variables.get(varIx));
					} else {
						if (batch == null || batch.getVariables().isEmpty()) {
							// The batch takes the DB number of the variable that opens it.
							batch = new S7Batch(s7Area, s7Variables.get(varIx).getDbNumber(), new LinkedList<S7Variable>());
							batches.add(batch);
							batch.getVariables().add(s7Variables.get(varIx));
						} else {
							// The gap test compares with the previous variable in sorted order,
							// even when that variable was excluded.
							if (s7Variables.get(varIx).getAddress() - batch.getVariables().get(0).getAddress() < MAX_BATCH_SIZE &&
									s7Variables.get(varIx).getAddress() - s7Variables.get(varIx - 1).getAddress() < MAX_VOID){
								batch.getVariables().add(s7Variables.get(varIx));
							} else {
								batch = null;
								// Stepping back makes the loop revisit this variable, which then
								// opens the new batch because batch is null.
								varIx --;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure is only logged; the batches built before it stay in the list.
			logger.error(e.getMessage());
		}
	}

	public void clearBatchCache() {
		if (batches != null) {
			for (S7Batch s7Batch : batches) {
				s7Batch.clearMem();
			}
		}
	}

	private LinkedList<S7Variable> getVariablesByDB(int db) {
		LinkedList<S7Variable> toReturn = new LinkedList<S7Variable>();
		for (S7Variable var : DBVariables) {
			if (var.getDbNumber() != 0 && var.getDbNumber() == db) {
				toReturn.add(var);
			}
		}
		return toReturn;
	}

	Set<Integer> getDbSet(List<S7Variable> variables) {
		Set<Integer> dbs = new HashSet<>();
		for (S7Variable var : variables) {
			if (var.getDbNumber() != 0) {
				dbs.add(var.getDbNumber());
			}
		}
		return dbs;
	}

}
