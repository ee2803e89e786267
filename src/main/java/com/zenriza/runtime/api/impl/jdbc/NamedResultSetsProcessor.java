/*
 * Flattens one or more parent/child-linked JDBC ResultSets into output rows, maps, lists and
 * computed values, and writes completed rows to batched prepared statements. The ResultSets come
 * from the script context's named-object manager, and the statements are published there. Setup
 * calls declare result sets, their key columns, the columns to read and the outputs fed by those
 * columns, each under a unique target ID. run then walks every root ResultSet and descends into
 * its children in a merge-join fashion, so a child's rows are consumed only while their keys match
 * the parent's current row. After each row, every output whose required fields are all set is
 * completed, which may enable further outputs, and is then cleared for the next row. Shared state
 * lives in maps keyed by target ID: current values in targetValues and completion flags in the
 * value definitions.
 */
package com.zenriza.runtime.api.impl.jdbc;

import com.zenriza.engine.core.IScriptContext;
import com.zenriza.engine.core.actionCodes.convert.JdbcConverter;
import com.zenriza.engine.core.api.impl.CellMapProperties;
import com.zenriza.engine.core.api.impl.jdbc.JdbcReaderProperties;
import com.zenriza.engine.core.api.impl.jdbc.JdbcWriterProperties;
import com.zenriza.engine.core.jdbc.INamedResultSetsProcessor;
import com.zenriza.engine.core.jdbc.IPreparedStatementToResultSet;
import com.zenriza.engine.core.jdbc.IResultSetsKeyPairComparator;
import com.zenriza.runtime.api.ICellReader;
import com.zenriza.runtime.api.ICellWriter;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Declarations must come in dependency order: a parent result set before its children, a source
 * value before any statement field that uses it, and each map, list or statement before its
 * fields. Date handling must be configured before the declarations it should affect.
 */
public class NamedResultSetsProcessor implements INamedResultSetsProcessor {

	/**
	 * Class that contains the definition of a read ResultSet
	 *
	 */
	private class ResultSetDefinition {
		private ResultSet resultSet;
		private String id;
		/**
		 * Key column names paired with the parent's keys when comparators are built. The list is
		 * empty by default, which gives a comparator with no key pairs.
		 */
		private List<String> keys = new ArrayList<>();
		/**
		 * True when the current row has already been read but belonged to a later parent row, so
		 * the next iteration reuses it instead of calling next().
		 */
		private boolean isHeld = false;
		private boolean isRoot;
		/**
		 * Children are iterated in declaration order for every matching row of this result set.
		 */
		private List<ResultSetDefinition> childResultSets = new ArrayList<>();
		private ResultSetDefinition parentResultSet;
		/**
		 * Maps each target ID to the reader for one declared column of this result set.
		 * resetValues also uses these keys to tell which values belong to this result set.
		 */
		private Map<String, ICellReader<ResultSet>> cellReaders = new HashMap<>();
		/**
		 * Holds the IDs of lists that received an element while this result set was iterated; the
		 * parent publishes them in setListValues once this child is done. It is cleared at the
		 * start of each iterateOn call.
		 */
		private List<String> partiallyPopulatedObjectsInResultSetIteration = new ArrayList<>();
		/**
		 * Null for roots, which makes compareKeysWithParent accept every row.
		 */
		private IResultSetsKeyPairComparator comparator;
		
		public ResultSetDefinition(String resultSetID, String parentResultSetID) throws EngineExceptionI {
			// Any failure below, including the checks thrown here, reaches the caller as an
			// EngineExceptionI wrapping the original exception.
			try {
				this.id = resultSetID;
				Object namedObject=context.getNamedObjectManager().waitObject(resultSetID);
				if (namedObject == null) {
					throw new EngineExceptionI("Expected ResultSet is null"); 
				} else if (namedObject instanceof ResultSet){
					this.resultSet = (ResultSet) namedObject;
					context.getNamedObjectManager().setReady(resultSetID);
					
					if (parentResultSetID != null) {
						this.isRoot = false;
						// The parent must already be in resultSetDefinitions. Because
						// declareResultSet stores this definition only after construction, parents
						// must be declared before children.
						if (!resultSetDefinitions.containsKey(parentResultSetID)){
							throw new EngineExceptionI("Parent InputResultSet has not been declared");
						}
						this.parentResultSet = resultSetDefinitions.get(parentResultSetID);
						// Registering with the parent is what makes iterateOn descend into this
						// result set.
						parentResultSet.childResultSets.add(this);
					} else {
						this.isRoot = true;
					}
					return;
				} else {
					throw new EngineExceptionI("NamedObject is not a java.sql.ResultSet");
				}
			} catch (Exception e) {
				 throw new EngineExceptionI(e);
			} 
		}
	}
	
	/**
	 * Class that contains the message that defines a PreparedStatement to write in a target database 
	 *
	 */
	private class PreparedStatementDefinition {
		private IPreparedStatementToResultSet preparedStatement;
		private Map<String, ICellWriter<PreparedStatement>> cellWriters = new HashMap<>();
		/**
		 * Counts rows added to the current batch since the last executeBatch; run flushes any
		 * remainder.
		 */
		int rowCount = 0;
		
		public PreparedStatementDefinition(String targetFieldUniqueId) throws EngineExceptionI {
			try {
				this.preparedStatement = new JdbcPreparedStatementToResultSet();
				// Published in the named-object manager under the statement's target ID. run later
				// waits for that ID to be marked ready before reading any row.
				context.getNamedObjectManager().setObject(targetFieldUniqueId, preparedStatement);
			} catch (Exception e) {
				throw new EngineExceptionI(e);
			}
		}
	}
	
	/**
	 * Class to manage the hashmap that reprensent the Output Resultset
	 *
	 */
	private class MapDefinition {
		/**
		 * Maps each output field name to the target ID whose value fills it. LinkedHashMap keeps
		 * declaration order, which the built maps follow.
		 */
		Map<String, String> mapFields = new LinkedHashMap<>();
	}
	
	/**
	 * Class to manage a list being populated from the rows of a child ResultSet
	 *
	 */
	private class ListDefinition {
		/**
		 * Elements gathered while a child result set is iterated. The list is replaced, not
		 * cleared, when published, so the published list is not emptied afterwards.
		 */
		List<Object> valueBeingPopulated = new ArrayList<>();
	}
	
	/**
	 * Class to manage values that have to be calculted based on previously set fields
	 *
	 */
	private class ComputedValueDefinition {
		/**
		 * Receives the whole targetValues map, so it can read any value, not only the required
		 * ones.
		 */
		Function<Map<String,Object>,?> function;
		
		public ComputedValueDefinition(Function<Map<String,Object>,?> function) {
			this.function = function;
		}
	}
	
	/**
	 * Class to manage values pointed by the targetIDs
	 *
	 */
	private class ValueDefinition {
		private int jdbcType;
		/**
		 * Set when the value has been read or built for the current row, and cleared by
		 * resetValues. An output completes only when all its children are set.
		 */
		private boolean isSet = false;
		/**
		 * Target IDs that must all be set before this value can be completed; for a list only the
		 * first is used.
		 */
		List<String> childFieldIDs = new ArrayList<>();
		
		public ValueDefinition(int jdbcType) {
			this.jdbcType = jdbcType;
		}
	}



	/**
	 * Target values defined by the targetIDs
	 */
	private Map<String, Object> targetValues = new HashMap<>();

	
	/**
	 * Configuration of batch size
	 */
	private int batchSize = 30;
	
	/**
	 * Configuration of date maanging type
	 */
	private boolean dateAsTimestamp = false;
	
	/**
	 * Configuration of keys ordering
	 */
	private boolean keysAreOrdered = false;
	
	
	/**
	 * Context of the runtime
	 */
	private IScriptContext context;
	
	/**
	 * Collection of InputResultSetDefinition indexed by the ResultSet unique ID 
	 */
	private Map<String, ResultSetDefinition> resultSetDefinitions = new HashMap<>();
	
	/**
	 * Collection of PreparedStatementDefinitions to write in the target db indexed by the statement unique ID
	 */
	private Map<String, PreparedStatementDefinition> preparedStatementDefinitions = new HashMap<>();
	
	/**
	 * Collection of MapDefinitions 
	 */
	private Map<String, MapDefinition> mapDefinitions = new HashMap<>();
	
	/**
	 * Collection of ListDefinitions 
	 */
	private Map<String, ListDefinition> listDefinitions = new HashMap<>();
	
	/**
	 * Collection of ComputedValueDefinitions 
	 */
	private Map<String, ComputedValueDefinition> computedValueDefinitions = new HashMap<>();
	
	/**
	 * Collection of all the valueDefinitions
	 */
	private Map<String, ValueDefinition> valueDefinitions = new HashMap<>();
	
	/**
	 * Collection of all the declared target IDs
	 */
	private List<String> targetIds = new ArrayList<>();
	
	
	

	
	public NamedResultSetsProcessor(IScriptContext context) {
		this.context = context;
	}

	/**
	 * Add a declaration of a resultset
	 */
	public void declareResultSet(String id, String parentId) throws EngineExceptionI {
		// The definition is built, and its ResultSet awaited, before it is stored, so the parent
		// lookup inside the constructor only sees result sets declared earlier.
		resultSetDefinitions.put(id, new ResultSetDefinition(id, parentId));
	}

	/**
	 * Add a declaration of a prepared statement source to write
	 */
	public void declarePreparedStatementField(String targetFieldUniqueID, String targetPreparedStatement, String targetFieldName) throws EngineExceptionI {
		if (!preparedStatementDefinitions.containsKey(targetPreparedStatement)) {
			throw new EngineExceptionI("Unknown PreparedStatement");
		} else {
			PreparedStatementDefinition definition = preparedStatementDefinitions.get(targetPreparedStatement);
			IPreparedStatementToResultSet statement = definition.preparedStatement;	
			
			// The source value must already be declared, since its JDBC type, taken from its value
			// definition, becomes both the source and target type of the column. An unknown ID
			// makes get return null and the dereference fail.
			int sourceType = valueDefinitions.get(targetFieldUniqueID).jdbcType;
			// Columns are numbered from 1 in the order fields are declared: the third field added
			// to a statement gets index 3.
			int targetColumnIndex=definition.cellWriters.size()+1;
			
			try {
				statement.setColumn(targetColumnIndex, targetFieldName, sourceType);
			} catch (SQLException e) {
				throw new EngineExceptionI(e);
			}
				
			CellMapProperties mapProperties = new CellMapProperties();
			mapProperties.targetIndex = targetColumnIndex;
			mapProperties.targetName = targetFieldName;
			mapProperties.targetType = sourceType;
			mapProperties.sourceType = sourceType;
			
				
			JdbcWriterProperties props = new JdbcWriterProperties();
			props.setDateAsTimestamp(dateAsTimestamp);
			try {
				definition.cellWriters.put(targetFieldUniqueID, JdbcConverter.getPreparedStatementCellWriter(mapProperties, props));
			} catch (Exception e) {
				throw new EngineExceptionI(e);
			}
			
			// Listing the field as a child of the statement means a row is written only once every
			// declared field is set.
			valueDefinitions.get(targetPreparedStatement).childFieldIDs.add(targetFieldUniqueID);

		}
	}

	@Override
	public void run() throws EngineExceptionI {
		try {
			//Assign comparators
			initializeComparators();
			
			//Wait for the prepared statements to be ready
			for (String id : preparedStatementDefinitions.keySet()) {
				// No row is produced until every declared statement is marked ready in the
				// named-object manager.
				context.getNamedObjectManager().waitReady(id);
			}
			
			//Iterate on root resultset
			for (ResultSetDefinition definition : resultSetDefinitions.values()) {
				// Children are reached only through their parents in iterateOn; roots are visited
				// in HashMap order.
				if (definition.isRoot) {
					iterateOn(definition);
				}
			}
			
			//Execute remaining records in batch
			for (PreparedStatementDefinition definition : preparedStatementDefinitions.values()) {
				// Flushes the last partial batch. With batchSize 30 and 65 rows, two batches run
				// during iteration and the last 5 rows run here.
				if (definition.rowCount > 0) {
					definition.preparedStatement.executeBatch();
				}
				definition.preparedStatement.end();
			}
			
			//Set Completed in the namedObmectManager
			for (Map.Entry<String, ResultSetDefinition> definition : resultSetDefinitions.entrySet()) {
				// Each ResultSet, root or child, is marked completed and closed.
				context.getNamedObjectManager().setCompleted(definition.getKey());
				definition.getValue().resultSet.close();
			}
		} catch (Exception e) {
			throw new EngineExceptionI(e);
		}
	}

	/**
	 * Initialize the ordered comparators of each ResultSet
	 * @param currentDefinition
	 * @param parentDefinition
	 * @throws EngineExceptionI 
	 */
	private void initializeOrderedComparators(ResultSetDefinition currentDefinition, ResultSetDefinition parentDefinition) throws EngineExceptionI {
		IResultSetsKeyPairComparator comparator = new ResultSetsKeyPairComparator(parentDefinition.resultSet, currentDefinition.resultSet);
		
		//keys by position
		for (int i=0; i<parentDefinition.keys.size(); i++) {
			try {
				comparator.declareKeyPairByName(parentDefinition.keys.get(i), currentDefinition.keys.get(i));
			} catch (Exception e) {
				throw new EngineExceptionI(e);
			}
		}
		currentDefinition.comparator = comparator;		
	}
	
	/**
	 * Initialize the non ordered comparators of each result set
	 * @param currentDefinition
	 * @param parentDefinition
	 * @throws EngineExceptionI
	 */
	private void initializeNonOrderedComparators(ResultSetDefinition currentDefinition, ResultSetDefinition parentDefinition) throws EngineExceptionI {
		IResultSetsKeyPairComparator comparator = new ResultSetsKeyPairComparator(parentDefinition.resultSet, currentDefinition.resultSet);
		
		//keys by homonymy
		for (String name : parentDefinition.keys) {
			comparator.declareKeyPairByHomonymy(name);
		}
		currentDefinition.comparator = comparator;
	}
	
	/**
	 * For each instance of ResultSetDefinition assign a Comparator with the parent instance
	 * @throws EngineExceptionI 
	 */
	private void initializeComparators() throws EngineExceptionI {
		for (ResultSetDefinition currentDefinition : resultSetDefinitions.values()) {
			ResultSetDefinition parentDefinition = currentDefinition.parentResultSet;
			
			if (parentDefinition != null) {
				// Key lists start empty, so this only catches a null passed to
				// declareResultSetKeyNames. Empty lists pass and yield a comparator with no key
				// pairs.
				if (currentDefinition.keys == null || parentDefinition.keys == null) {
					throw new EngineExceptionI("Unable to process a parent-child ResultSet without keys defined on each ResultSet");
				}
				
				// keysAreOrdered is the inverse of configureCompareKeysByHomonymy and is read here
				// at run time, so it may be configured at any point before run.
				if (keysAreOrdered) {
					initializeOrderedComparators(currentDefinition, parentDefinition);
				} else {
					initializeNonOrderedComparators(currentDefinition, parentDefinition);
				}
			}
		}
	}
	
	/**
	 * Set the Lists populated by the child ResultSets as values and start new ones
	 * @param definition
	 */
	private void setListValues(ResultSetDefinition definition) {
		// Called after all children of the current row have been iterated. Each list a child
		// filled becomes that list's value and is marked set, so parent-level maps or statements
		// containing it can complete.
		for (ResultSetDefinition childDefinition : definition.childResultSets) {
			for (String listName : childDefinition.partiallyPopulatedObjectsInResultSetIteration) {
				targetValues.put(listName, listDefinitions.get(listName).valueBeingPopulated);
				valueDefinitions.get(listName).isSet = true;
				// A fresh list is assigned instead of clearing the old one, because the old object
				// is now held in targetValues and possibly inside an already built map.
				listDefinitions.get(listName).valueBeingPopulated = new ArrayList<>();
			}
		}
	}
	
	/**
	 * Iterate on each resultSetDefinition and all its children resultSets
	 * @param definition
	 * @throws EngineExceptionI
	 */
	private void iterateOn(ResultSetDefinition definition) throws EngineExceptionI {
		ResultSet resultSet = definition.resultSet;
		// Forgets lists from the previous parent row; setCompletedValuesInLists records them again
		// as they receive elements.
		definition.partiallyPopulatedObjectsInResultSetIteration.clear();
		try {
			//Fill values
			while (definition.isHeld||resultSet.next()) {
				// Example: parent rows P1, P2; child rows c1, c2 for P1, then c3 for P2. For P1
				// the child reads c1 and c2, then reads c3, which does not match, so it holds c3
				// and returns. For P2 the held c3 matches without calling next(), is processed and
				// the hold is released; next() then returns false. Rows for a parent must
				// therefore be contiguous and in the parent's order.
				if (compareKeysWithParent(definition.id)) {
					fillValues(definition.id);
					
					//Look in children ResultSets
					for (ResultSetDefinition childDefinition : definition.childResultSets) {
						// Children are fully iterated for this row before its outputs are
						// completed, so the lists they fill are ready for setListValues.
						iterateOn(childDefinition);
					}
					
					setListValues(definition);
					setCompletedValues(definition.id);
					definition.isHeld = false;
				} else {
					// The row belongs to a later parent row, so the cursor stays on it and control
					// goes back to the parent.
					definition.isHeld = true;
					return;
				}
			}
			
		} catch (SQLException e) {
			throw new EngineExceptionI(e);
		}
	}
	
	/**
	 * Compare keys with parent resultset if it exists
	 * @param resultSetName
	 * @return
	 * @throws EngineExceptionI
	 */
	private boolean compareKeysWithParent(String resultSetName) throws EngineExceptionI {
		// Root result sets, and IDs not declared, have no comparator and accept every row.
		if (!resultSetDefinitions.containsKey(resultSetName) ||
			resultSetDefinitions.get(resultSetName).comparator == null){
			return true;
		} else {
			return resultSetDefinitions.get(resultSetName).comparator.compare();
		}
	}
	
	/**
	 * Write records in target PreparedStatements and fill valuesToReset if completed 
	 * @param valuesToReset
	 * @return
	 * @throws EngineExceptionI 
	 */
	private boolean setCompletedValuesInPreparedStatements(List<String> valuesToReset) throws EngineExceptionI {
		// True if at least one statement got a row in this pass, which makes setCompletedValues
		// run another pass.
		boolean doContinue = false;
		try {
			//check PreparedStatements and set them to the target PreparedStatement
			for (Map.Entry<String, PreparedStatementDefinition> definitionEntry : preparedStatementDefinitions.entrySet()) {
				String preparedStatementID = definitionEntry.getKey();
				PreparedStatementDefinition definition = definitionEntry.getValue();
				ValueDefinition valueDefinition = valueDefinitions.get(preparedStatementID);
				
				// The isSet guard means a statement writes at most one row per setCompletedValues
				// call; resetValues clears it again.
				if (!valueDefinition.isSet && areChildFieldsCompleted(valueDefinition)) {
					//fields are completed
					doContinue = true;
					IPreparedStatementToResultSet targetPreparedStatement = definition.preparedStatement;
					for (Map.Entry<String, ICellWriter<PreparedStatement>> cellWriterEntry : definition.cellWriters.entrySet()) {
						// Each declared field's current value is written at the column index fixed
						// when the field was declared.
						cellWriterEntry.getValue().write(targetPreparedStatement, targetValues.get(cellWriterEntry.getKey()));
					}
					
					targetPreparedStatement.addBatch();	
					definition.rowCount++;
					// With the default batchSize of 30, the 30th added row triggers executeBatch
					// and restarts the count. A batchSize of 1 or less executes every row
					// immediately.
					if (definition.rowCount >= batchSize) {
						targetPreparedStatement.executeBatch();
						definition.rowCount = 0;
					}
					
					valueDefinition.isSet = true;
					// Recorded so that the statement and the fields it reads are reset once the
					// row's completion loop ends.
					valuesToReset.add(preparedStatementID);
				}
			}
			
			return doContinue;
		} catch (Exception e) {
			throw new EngineExceptionI(e);
		}
	}

	/**
	 * Check if all the children of valueDefinition are set
	 * @param valueDefinition
	 * @return
	 */
	private boolean areChildFieldsCompleted(ValueDefinition valueDefinition) {
		// An empty child list gives true, so an output without declared fields completes on every
		// row. Each child ID must have a value definition, or the lookup yields null and fails.
		boolean isComplete = true;
		for (String childFieldID : valueDefinition.childFieldIDs) {
			isComplete = isComplete && valueDefinitions.get(childFieldID).isSet;
		}
		return isComplete;
	}
	
	/**
	 * Write all completed values in Maps and set the map to completed
	 * @param valuesToReset
	 * @return
	 */
	private boolean setCompletedValuesInMaps(List<String> valuesToReset) {
		boolean doContinue = false;
		for (Map.Entry<String, MapDefinition> definitionEntry : mapDefinitions.entrySet()) {
			String mapID = definitionEntry.getKey();
			MapDefinition definition = definitionEntry.getValue();
			ValueDefinition valueDefinition = valueDefinitions.get(mapID);
			if (!valueDefinition.isSet && areChildFieldsCompleted(valueDefinition)) {
				doContinue = true;
				// A new map is built each time, so maps already stored, for example as list
				// elements, keep their contents.
				Map<String, Object> map = new LinkedHashMap<>();
				for (Map.Entry<String, String> mapFieldEntry : definition.mapFields.entrySet()) {
					// Keys are the declared field names in declaration order; values are the
					// current values of their target IDs, which may be null.
					map.put(mapFieldEntry.getKey(), targetValues.get(mapFieldEntry.getValue()));
				}
				
				targetValues.put(mapID, map);
				valueDefinition.isSet = true;
				valuesToReset.add(mapID);
			}
		}
		
		return doContinue;
	}
	
	/**
	 * Browse all the List definition and add the value if not already set to the List
	 * @param valuesToReset
	 * @param resultSetName
	 * @return
	 */
	private boolean setCompletedValuesInLists(List<String> valuesToReset, String resultSetName) {
		boolean doContinue = false;
		for (Map.Entry<String, ListDefinition> definitionEntry : listDefinitions.entrySet()) {
			String listID = definitionEntry.getKey();
			ListDefinition definition = definitionEntry.getValue();
			ValueDefinition valueDefinition = valueDefinitions.get(listID);
			// Only the first declared field supplies elements. A list with no declared field makes
			// get(0) fail whenever any row completes, because every list is checked here
			// regardless of result set.
			String childColumnID = valueDefinition.childFieldIDs.get(0);
			// valuesToReset doubles as a per-row marker, so the repeated passes of
			// setCompletedValues add at most one element to a list per row.
			if (!valuesToReset.contains(listID)) {
				// Lists are not marked set here; their value is only published by the parent's
				// setListValues.
				if (valueDefinitions.get(childColumnID).isSet) {
					doContinue = true;
					definition.valueBeingPopulated.add(targetValues.get(childColumnID));
					valuesToReset.add(listID);
					
					//add to entities in updates
					if (!resultSetDefinitions.get(resultSetName).partiallyPopulatedObjectsInResultSetIteration.contains(listID)) {
						resultSetDefinitions.get(resultSetName).partiallyPopulatedObjectsInResultSetIteration.add(listID);
					}
				}
			}
		}
		
		return doContinue;		
	}
	
	/**
	 * Set values to ComputedValues if all the input values have been set 
	 * @return
	 */
	private boolean setCompletedValuesInComputedValues() {
		boolean doContinue = false;
		for (Map.Entry<String, ComputedValueDefinition> definitionEntry : computedValueDefinitions.entrySet()) {
			String computedValueID = definitionEntry.getKey();
			ComputedValueDefinition definition = definitionEntry.getValue();
			ValueDefinition valueDefinition = valueDefinitions.get(computedValueID);
			if (!valueDefinition.isSet && areChildFieldsCompleted(valueDefinition)) {
				doContinue = true;
				// Computed values are not added to valuesToReset. They are cleared only when
				// resetValues reaches them as a child of an output being reset.
				targetValues.put(computedValueID, definition.function.apply(targetValues));
				valueDefinition.isSet = true;
			}
		}
		
		return doContinue;
	}
	
	/**
	 * Repeats the four passes until none completes anything, because completing one value can
	 * enable another. Take a computed value from two columns, used as a map field, with the map
	 * collected in a list. Pass one computes the value, pass two builds the map and appends it to
	 * the list, and pass three finds nothing and ends the loop. Each pass only sets flags that
	 * were clear, and lists are guarded by valuesToReset, so the loop terminates.
	 */
	private void setCompletedValues(String resultSetName) throws EngineExceptionI {
		boolean doContinue = true;
		List<String> valuesToReset = new ArrayList<>();
		
		while (doContinue) {
			doContinue = setCompletedValuesInPreparedStatements(valuesToReset);
			// Each pass is called before the || so it always runs, even when an earlier pass
			// already asked for another round.
			doContinue = setCompletedValuesInMaps(valuesToReset) || doContinue;
			doContinue = setCompletedValuesInComputedValues() || doContinue; 
			doContinue = setCompletedValuesInLists(valuesToReset, resultSetName) || doContinue; 
		}
		
		//Reset values in valuesToReset and related values
		for (String valueToReset : valuesToReset) {
			resetValues(valueToReset, resultSetName);
		}	
		
	}
	
	/**
	 * Fill values in targetValues
	 * @param resultSetName
	 * @throws EngineExceptionI 
	 */
	private void fillValues(String resultSetName) throws EngineExceptionI {
		// Reads every declared column of the current row into targetValues and flags it set;
		// values read from other result sets are untouched.
		ResultSet resultSet = resultSetDefinitions.get(resultSetName).resultSet;
		Map<String, ICellReader<ResultSet>> requiredCellReaders = resultSetDefinitions.get(resultSetName).cellReaders;
		if (requiredCellReaders != null) {
			for (Map.Entry<String,ICellReader<ResultSet>> entry : requiredCellReaders.entrySet()) {
				try {
					targetValues.put(entry.getKey(), entry.getValue().read(resultSet));
				} catch (Exception e) {
					throw new EngineExceptionI(e);
				}
				valueDefinitions.get(entry.getKey()).isSet = true;
			}
		}
	}
	
	/**
	 * Reset values when the parent field has been completed
	 * @param targetFieldID
	 * @param resultSetName
	 */
	private void resetValues(String targetFieldID, String resultSetName) {
		// A value is reset only if it has children, or if it is a column read by the result set
		// being iterated. Columns of ancestor result sets therefore keep their values across child
		// rows. For a statement with parent column A and child column B, B is cleared after each
		// child row while A keeps its value for the following child rows.
		if (!valueDefinitions.get(targetFieldID).childFieldIDs.isEmpty() || 
			resultSetDefinitions.get(resultSetName).cellReaders.containsKey(targetFieldID)) {
			targetValues.put(targetFieldID, null);
			valueDefinitions.get(targetFieldID).isSet = false;
			for (String childID : valueDefinitions.get(targetFieldID).childFieldIDs) {
				resetValues(childID, resultSetName);
			}
		}
	}
	
	/**
	 * Declare keys of each ResultSets
	 */
	public void declareResultSetKeyNames(String id, List<String> listOfColumnNames) throws EngineExceptionI {
		if (resultSetDefinitions.containsKey(id)) {
			// The caller's list is stored as given and read when run builds comparators.
			resultSetDefinitions.get(id).keys = listOfColumnNames;
		} else {
			throw new EngineExceptionI("Unknown Input ResultSet");
		}
	}
	
	public void declareResultSetValue(String targetFieldUniqueId, String sourceResultSet, String sourceField) throws EngineExceptionI {
		if (!resultSetDefinitions.containsKey(sourceResultSet)) {
			throw new EngineExceptionI("Unknown Input ResultSet");
		} else {
			// The ID is reserved first, so a failed column lookup below leaves it registered.
			declareTargetId(targetFieldUniqueId);
			ResultSet resultSet = resultSetDefinitions.get(sourceResultSet).resultSet;
			
			int sourceColumnIndex;
			int sourceType;
			try {
				// Columns are located by label and typed from the ResultSet metadata, so the
				// ResultSet must already be available, which declareResultSet ensures by waiting
				// for it.
				sourceColumnIndex = resultSet.findColumn(sourceField);
				sourceType = resultSet.getMetaData().getColumnType(sourceColumnIndex);
			} catch (SQLException e) {
				throw new EngineExceptionI(e);
			}
			
			CellMapProperties mapProperties = new CellMapProperties();
			mapProperties.sourceIndex = sourceColumnIndex;
			mapProperties.sourceName = sourceField;
			mapProperties.sourceType = sourceType;		
			mapProperties.targetType = sourceType;	
			
			JdbcReaderProperties props = new JdbcReaderProperties();
			// Date handling is fixed into the reader now; calling configureManageDateAsTimestamp
			// later has no effect on it.
			props.setDateAsTimestamp(dateAsTimestamp);
			
			ICellReader<ResultSet> cellReader;
			try {
				cellReader = JdbcConverter.getResultSetCellReader(mapProperties, props);
			} catch (Exception e) {
				throw new EngineExceptionI(e);
			}

			resultSetDefinitions.get(sourceResultSet).cellReaders.put(targetFieldUniqueId,cellReader );
			// The column's JDBC type is kept so that a prepared statement field fed by this value
			// can use it.
			valueDefinitions.put(targetFieldUniqueId, new ValueDefinition(sourceType));
		}
	}
	
	/**
	 * Allow target ID declaration
	 * @param targetFieldUniqueId
	 * @throws EngineExceptionI
	 */
	private void declareTargetId(String targetFieldUniqueId) throws EngineExceptionI {
		// IDs are unique across columns and every output kind; a duplicate raises
		// EngineExceptionI.
		if (!targetIds.contains(targetFieldUniqueId)) {
			targetIds.add(targetFieldUniqueId);
		} else {
			throw new EngineExceptionI("TargetID already exists");
		}
	}
	
	/**
	 * Allow PreparedStatement, List or Map declarations
	 * @param targetFieldUniqueId
	 * @throws EngineExceptionI 
	 */
	private void declareOutputObject(String targetFieldUniqueId) throws EngineExceptionI {
		declareTargetId(targetFieldUniqueId);
		
		// Outputs are typed as JAVA_OBJECT; declareComputedValue overrides this with its own type.
		valueDefinitions.put(targetFieldUniqueId, new ValueDefinition(Types.JAVA_OBJECT));
	}

	public void declarePreparedStatement(String targetFieldUniqueId) throws EngineExceptionI {
		declareOutputObject(targetFieldUniqueId);
		// The output is registered first, so a duplicate ID fails before a statement is created
		// and published.
		preparedStatementDefinitions.put(targetFieldUniqueId, new PreparedStatementDefinition(targetFieldUniqueId));		
	}

	public void declareMap(String targetFieldUniqueId) throws EngineExceptionI {
		declareOutputObject(targetFieldUniqueId);
		mapDefinitions.put(targetFieldUniqueId, new MapDefinition());
	}

	public void declareMapField(String targetFieldUniqueId, String mapName, String fieldName) throws EngineExceptionI {
		if (mapDefinitions.containsKey(mapName)) {
			// The field's target ID is not checked here; an undeclared one fails only when the map
			// is tested for completion.
			mapDefinitions.get(mapName).mapFields.put(fieldName, targetFieldUniqueId);
			valueDefinitions.get(mapName).childFieldIDs.add(targetFieldUniqueId);
		} else {
			throw new EngineExceptionI("Unknown Map");
		}
		

	}

	public void declareList(String targetFieldUniqueId) throws EngineExceptionI {
		declareOutputObject(targetFieldUniqueId);
		listDefinitions.put(targetFieldUniqueId, new ListDefinition());		
	}

	public void declareListField(String targetFieldUniqueId, String listName) throws EngineExceptionI {
		if (listDefinitions.containsKey(listName)) {
			// The list field becomes a child of the list, so resetting the list after each child
			// row also resets that field.
			valueDefinitions.get(listName).childFieldIDs.add(targetFieldUniqueId);
		} else {
			throw new EngineExceptionI("Unknown List");
		}
		
	}

	public void configureManageDateAsTimestamp(boolean dateAsTimestamp) {
		this.dateAsTimestamp = dateAsTimestamp;
	}

	public void configureBatchSize(int batchSize) {
		// Read during run each time a row is added to a batch.
		this.batchSize = batchSize;
	}

	public void declareComputedValue(String targetFieldUniqueId, List<String> requiredValues, Function<Map<String, Object>, ?> function, int jdbcType) throws EngineExceptionI {
		if (requiredValues == null || requiredValues.isEmpty()) {
			throw new EngineExceptionI("Required Values List cannot be empty");
		} else {
			declareOutputObject(targetFieldUniqueId);
			computedValueDefinitions.put(targetFieldUniqueId, new ComputedValueDefinition(function));
			// Replaces the JAVA_OBJECT definition made just above so that the declared jdbcType is
			// kept, for instance when the value feeds a prepared statement field.
			valueDefinitions.put(targetFieldUniqueId, new ValueDefinition(jdbcType));
			// The caller's list becomes the dependency list; the function runs once every ID in it
			// is set.
			valueDefinitions.get(targetFieldUniqueId).childFieldIDs = requiredValues;
		}
	}

	public void configureCompareKeysByHomonymy(boolean compareKeysByHomonymy) {
		// True pairs keys by name; false pairs them by position.
		this.keysAreOrdered = !compareKeysByHomonymy;
		
	}

}
