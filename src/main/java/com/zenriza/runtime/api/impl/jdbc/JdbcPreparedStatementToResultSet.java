/*
 * Exposes a JDBC PreparedStatement whose parameter rows are not sent to a database but published
 * to a queue and read back through one or more named FifoResultSets. Callers define the columns
 * with setColumn, call setConsumers to create the producer queue (file-backed or in-memory) and
 * one consumer per name, and then fill rows with the set methods and push them with executeUpdate
 * or executeBatch. Instead of defining columns, a source ResultSet can be attached with
 * setInputResultSet and copied in with fill. end sends a stop marker and blocks until every
 * consumer has read to the end, and close runs end before releasing the queue and metadata.
 */
package com.zenriza.runtime.api.impl.jdbc;

import com.zenriza.engine.common.queue.impl.FileQueue;
import com.zenriza.engine.common.queue.impl.MemoryBlockingQueue;
import com.zenriza.engine.core.common.objects.NotFetchedResultSetBindI;
import com.zenriza.engine.core.jdbc.IPreparedStatementToResultSet;
import com.zenriza.engine.core.module.configuration.RuntimeConfiguration;
import com.zenriza.engine.core.queue.IQueueProducer;
import com.zenriza.runtime.api.impl.jdbc.fifo.BlockingQueueWithWait;
import com.zenriza.runtime.api.impl.jdbc.fifo.ColumnMetadata;
import com.zenriza.runtime.api.impl.jdbc.fifo.FifoResultSet;
import com.zenriza.runtime.api.impl.jdbc.fifo.FifoRow;
import com.zenriza.runtime.api.impl.jdbc.fifo.Messages;
import com.zenriza.runtime.api.impl.jdbc.fifo.PreparedStatementImpl;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

public class JdbcPreparedStatementToResultSet extends PreparedStatementImpl implements IPreparedStatementToResultSet{

	ColumnMetadata cm;
	
	/**
	 * Resolves a column label to its 1-based index by scanning labels in order, comparing exactly
	 * or ignoring case according to each column's own case-sensitivity flag, so the first match
	 * wins. Checked exceptions from the metadata are wrapped in IllegalStateException and an
	 * unknown label raises IllegalArgumentException, which lets it serve as a Function for
	 * computeIfAbsent; findColumn unwraps both.
	 */
	public static class ColumnIndexFunction implements Function<String, Integer> {
		private final ResultSetMetaData columnMetadata;

		public ColumnIndexFunction(ResultSetMetaData columnMetadata) {
			this.columnMetadata = columnMetadata;
		}

		public Integer apply(String columnLabel) {
			try {
				for (int i=1; i<=columnMetadata.getColumnCount(); i++) {
					String label = columnMetadata.getColumnLabel(i);
					if (columnMetadata.isCaseSensitive(i) ? label.equals(columnLabel) : label.equalsIgnoreCase(columnLabel)) {
						return i;
					}
				} 
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			throw new IllegalArgumentException(columnLabel);
		}
	};
	/**
	 * One consumer queue per result-set name, shared with the close override in addConsumer, which
	 * removes its own entry; a concurrent map because consumers can close while the producer
	 * thread iterates.
	 */
	private Map<String, BlockingQueueWithWait<FifoRow>> queues = new ConcurrentHashMap<String, BlockingQueueWithWait<FifoRow>>();
	/**
	 * Marker matched by identity in add: it is never queued as data but turns into producer.end().
	 */
	public static final FifoRow stopRow = new FifoRow(0);
	public static final FifoRow endMessage = new FifoRow(0);

	/**
	 * When non-null, every add, addAll and waitAck blocks in waitForStart until start releases it.
	 */
	volatile Semaphore sem;
	boolean mono;
	ResultSet source;
	IQueueProducer<FifoRow> producer;
	public static final String monoResultSet = "mono"; //$NON-NLS-1$
	/**
	 * Releases one permit and drops the reference, so the first waiter proceeds and later calls to
	 * waitForStart never block again.
	 */
	public void start(){
		if (sem!=null){
			sem.release();
			sem=null;
		}
	}
	/**
	 * Restores the interrupt flag before wrapping the interruption, so callers further up can
	 * still see it.
	 */
	void waitForStart() throws SQLException{
		Semaphore sem = this.sem;
		if (sem!=null){
			try {
				sem.acquire();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException(e);
			}
		}
	}
	/**
	 * Guards every column-definition call: it fails once closeState is 2 (closed) or after
	 * setInputResultSet has cleared cm.
	 */
	private ColumnMetadata getCM() throws SQLException{
		if (closeState == 2){
			throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.0")); //$NON-NLS-1$
		}
		if (cm==null){
			throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.4")); //$NON-NLS-1$
		}
		return cm;
	}
	/**
	 * Only allowed while no column has been defined; clearing cm makes getMetaData fall back to
	 * the source's metadata, and from then on getCM and clearParameters fail.
	 */
	public void setInputResultSet(ResultSet inputResultSet) throws SQLException{
		if (cm.getColumnCount()>0){
			throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.3")); //$NON-NLS-1$
		}
		cm=null;
		source=inputResultSet;
	}
	/**
	 * Copies every source row column by column into a FifoRow sized by the source metadata, queues
	 * it, and then ends the stream; with no source it does nothing.
	 */
	public void fill() throws SQLException{
		if (source!=null){
			while(source.next()){
				FifoRow fr = new FifoRow(getMetaData().getColumnCount());
				for (int i=1; i<=getMetaData().getColumnCount(); i++){
					fr.setObject(i,source.getObject(i));
				}
				this.add(fr);
			}
			end();
		}
	}
	/**
	 * Allowed once per statement: a second call fails because the producer already exists. A file
	 * queue is placed in a "filequeue" folder under the runtime temporary folder with a random
	 * UUID name, so several statements never share files. It must run before any row is added,
	 * since add and addAll write to the producer.
	 */
	public synchronized void setConsumers(boolean fileQueue, String... names ) throws SQLException{
		if (producer!=null)
			throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.1")); //$NON-NLS-1$
		if (fileQueue)
			this.producer = new FileQueue<FifoRow>(new File(RuntimeConfiguration.getInstance().temporaryFolder()+File.separator+"filequeue"), UUID.randomUUID().toString()); //$NON-NLS-1$
		else
			this.producer = new MemoryBlockingQueue<FifoRow>(new FifoRow(0));
		for (String s : names){
			addConsumer(s);
		}
	}
	/**
	 * mono ends up true only when the first registered consumer is named "mono" and no other
	 * follows, because every later call recomputes it as false. Example: names ("mono") gives mono
	 * = true, while ("mono", "b") gives false after the second call.
	 */
	private void addConsumer(final String name) throws SQLException {
		if (queues.size() == 0 && name.equals(monoResultSet)) {
			mono = true;
		} else {
			mono = false;
		}
		BlockingQueueWithWait<FifoRow> queue;
		try {
			queue = new BlockingQueueWithWait<FifoRow>(this.producer.createConsumer());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException(e);
		} 
		queues.put(name, queue);
		// The anonymous result set removes its own map entries and closes its queue on close, so
		// waitAck stops waiting on it, and it reports the statement's metadata because rows carry
		// no column definitions.
		FifoResultSet rs = new FifoResultSet(queue) {
			@Override
			public void close() throws SQLException {
				JdbcPreparedStatementToResultSet.this.resultSets.remove(name);
				BlockingQueueWithWait<FifoRow> bqww = JdbcPreparedStatementToResultSet.this.queues.get(name); 
				if (bqww != null) {
					bqww.close();
					JdbcPreparedStatementToResultSet.this.queues.remove(name);
				}
				super.close();
			}
			@Override
			public ResultSetMetaData getMetaData() throws SQLException {
				return JdbcPreparedStatementToResultSet.this.getMetaData();
			}
		};
		resultSets.put(name, rs);
	}
	
	public JdbcPreparedStatementToResultSet() throws SQLException {
		this.cm=new ColumnMetadata();
	}
	
	/**
	 * Makes end idempotent: only the first call sends the stop marker and waits for
	 * acknowledgements.
	 */
	boolean lastRowIsSend = false;
	
	/**
	 * Empty hook run before every add and addAll, after the start gate, so a subclass can act just
	 * before rows are queued.
	 */
	public void handleBeforeAdd() throws SQLException{
		
	}
	private void add(FifoRow row) throws SQLException{
		waitForStart();
		handleBeforeAdd();
		try {
			if (row == stopRow) {
				producer.end();
			} else {
				producer.put(row);
			}
		} catch (Exception e){
			throw new SQLException(e);
		} 
	}	
	/**
	 * Iterates over a snapshot of the queues because a consumer closing its result set removes its
	 * entry while this loop runs. Each internalWaitForEnd blocks until that consumer has reached
	 * the end of the stream.
	 */
	private void waitAck() throws SQLException{
		waitForStart();
		List<BlockingQueueWithWait<FifoRow>> list = new ArrayList<BlockingQueueWithWait<FifoRow>>();
		list.addAll(queues.values());
		for (BlockingQueueWithWait<FifoRow> queue : list){
			try {
				queue.internalWaitForEnd();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException(e);
			}
		}
	}
	private void addAll(List<FifoRow> rows) throws SQLException{
		waitForStart();
		handleBeforeAdd();
		try {
			producer.putAll(rows);
		} catch (Exception e){
			throw new SQLException(e);
		} 
		
	}
	/**
	 * After this call the stream is finished for all consumers, and close also goes through here,
	 * so calling end first and then close sends the marker only once.
	 */
	public void end() throws SQLException{
		if (!lastRowIsSend){
			lastRowIsSend=true;
			add(stopRow);
			waitAck();
		}
	}
	
	
	@Override
	public void clearBatch() throws SQLException {
		batch.clear();
		clearParameters();
	}
	/**
	 * Caches label-to-index lookups for the life of the statement; labels that fail to resolve are
	 * not stored, because computeIfAbsent stores nothing when the function throws.
	 */
	private final Map<String, Integer> index = new HashMap<String, Integer>();
	private Function<String,Integer> columnIndexFunction = null;
	/**
	 * Built lazily from the current metadata, so the columns or the input result set must already
	 * be in place before the first lookup by label.
	 */
	private Function<String,Integer> getColumnIndexFunction() throws SQLException {
		if (columnIndexFunction == null) {
			columnIndexFunction = new ColumnIndexFunction(getMetaData());
		}
		return columnIndexFunction;
	}
	/**
	 * An unknown label becomes an SQLDataException. A wrapped SQLException from the metadata is
	 * rethrown as is, and any other wrapped cause is wrapped again.
	 */
	private int findColumn(String columnLabel) throws SQLException{
		try {
			return index.computeIfAbsent(columnLabel, getColumnIndexFunction());
		} catch (IllegalArgumentException e) {
			throw new SQLDataException(Messages.getString("FifoResultSet.0")+columnLabel+Messages.getString("FifoResultSet.1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IllegalStateException e) {
			if (e.getCause() instanceof SQLException) {
				throw (SQLException)e.getCause(); 
			} else {
				throw new SQLException(e);
			} 
		}
	}
	public void setString(int parameterIndex, String x) throws SQLException {
		setObject(parameterIndex,x);
	}
	public void setString(String columnLabel, String x) throws SQLException {
		setString(findColumn(columnLabel),x);
	}
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		setObject(parameterIndex,x);
	}
	public void setBoolean(String columnLabel, boolean x) throws SQLException {
		setBoolean(findColumn(columnLabel),x);
	}
	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setDouble(String columnLabel, double x) throws SQLException {
		setDouble(findColumn(columnLabel), x);
	}
	/**
	 * Dates are stored as java.time values (LocalDate here) rather than java.sql types, and a null
	 * goes through setNull so the cell holds null.
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		if (x==null){
			setNull(parameterIndex, Types.DATE);
		}else 
			setObject(parameterIndex, x.toLocalDate());
	}
	public void setDate(String columnLabel, Date x) throws SQLException {
		setDate(findColumn(columnLabel), x);
	} 
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		if (x==null)
			setNull(parameterIndex, Types.TIME);
		else
			setObject(parameterIndex, x.toLocalTime());
	}
	public void setTime(String columnLabel, Time x) throws SQLException {
		setTime(findColumn(columnLabel), x);
	}
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		if (x==null)
			setNull(parameterIndex, Types.TIMESTAMP);
		else
			setObject(parameterIndex, x.toLocalDateTime());
	}
	public void setTimestamp(String columnName, Timestamp x) throws SQLException {
		setTimestamp(findColumn(columnName), x);
	}
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		setObject(parameterIndex,x);
	}
	public void setBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		setBigDecimal(findColumn(columnLabel), x);
	}
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		setObject(parameterIndex,x);
	}
	public void setBytes(String columnLabel, byte[] x) throws SQLException {
		setBytes(findColumn(columnLabel), x);
	}
	/**
	 * Starts a fresh row sized to the current column count, for example a FifoRow of 3 cells when
	 * three columns are defined. Rows already handed to the batch or the producer keep their own
	 * object.
	 */
	@Override
	public void clearParameters() throws SQLException {
		currentRow = new FifoRow(getCM().getColumnCount());		
	}

	
	/**
	 * Pending rows for executeBatch; close sets it to null, so any batch call after close fails.
	 */
	List<FifoRow> batch = new ArrayList<FifoRow>();
	public void addBatch() throws SQLException {
		checkCurrentRow();
		batch.add(currentRow);
		clearParameters();
	}
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {	
		// Returns the column definitions themselves, which are null after setInputResultSet or
		// close.
		return cm;
	}
	/**
	 * Order of checks: a closed statement fails first; with no column definitions the attached
	 * source's metadata is used, and with neither present the call fails.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if (closeState==2){
			throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.2")); //$NON-NLS-1$
		}
		if (cm==null){
			if (source!=null){
				return source.getMetaData();
			}else{
				throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.5")); //$NON-NLS-1$
			}
		}
		return getCM();
	}
	/**
	 * 0 = open, 1 = closing (end and cleanup in progress), 2 = closed; only state 0 lets close
	 * proceed, so repeated or re-entrant calls do nothing.
	 */
	int closeState=0;
	public boolean isClosed() throws SQLException {
		if (this.closeState==2)
			return true;
		return false;
	}
	/**
	 * end runs before the producer is closed so that consumers receive the stop marker and
	 * acknowledge it first. If end throws, closeState goes back to 0 so that a later close releases
	 * the producer. closeState stays 1 if closing the producer throws.
	 */
	public void close() throws SQLException {
		if (closeState==0){
			closeState = 1;
			try { end(); } catch (SQLException e) { closeState = 0; throw e; }
			currentRow=null;
			if (batch!=null)
				batch.clear();
			batch=null;
			cm=null;
			source=null;
			try {
				this.producer.close();
			}catch (Exception e){
				throw new SQLException(e);
			}
			this.producer=null;
			closeState=2;
		}
	}

	/**
	 * Queues the current row immediately and always reports one affected row; the next set calls
	 * fill a new row.
	 */
	public int executeUpdate() throws SQLException {
		checkCurrentRow();
		add(currentRow);
		clearParameters();
		return 1;
	}
	Map<String,FifoResultSet> resultSets = new ConcurrentHashMap<String,FifoResultSet>();
	/**
	 * In mono mode the id is ignored and the single "mono" result set is returned for any id.
	 */
	public ResultSet getResultSet(String id) throws SQLException {
		ResultSet rs = mono?resultSets.get(monoResultSet):resultSets.get(id);
		if (rs!=null)
			return rs;
		else
			throw new SQLException("resultSet:"+id+"doesn't exists");
	}
	/**
	 * The size is read before clearBatch empties the list; every entry reports one updated row, so
	 * a batch of 3 rows returns [1, 1, 1].
	 */
	public int[] executeBatch() throws SQLException {
		int rowCount = batch.size();
		addAll(batch);
		clearBatch();
		int[] ret = new int[rowCount];
		for (int j=0; j<ret.length; j++){
			ret[j]=1;
		}
		return ret;
	}
	public void setColumn(int column, String columnName, boolean caseSensitive) throws SQLException{
		setColumn(column, columnName, "VARCHAR", caseSensitive); //$NON-NLS-1$
	}
	/**
	 * Both name and type go through getCM, so columns cannot be defined after close or after
	 * setInputResultSet.
	 */
	public void setColumn(int column, String columnName, String type, boolean caseSensitive) throws SQLException{
		getCM().setColumnName(column, columnName, caseSensitive);
		getCM().setColumnType(column, type);
	}
	public void setColumn(int column, String columnName, int type, boolean caseSensitive) throws SQLException{
		getCM().setColumnName(column, columnName, caseSensitive);
		getCM().setColumnType(column, type);
	}
	public void setColumn(int column, String columnName, String type, int precision, boolean caseSensitive) throws SQLException{
		setColumn(column, columnName, type, caseSensitive);
		getCM().setColumnPrecision(column, precision);
	}
	public void setColumn(int column, String columnName, int type, int precision, boolean caseSensitive) throws SQLException{
		setColumn(column, columnName, type, caseSensitive);
		getCM().setColumnPrecision(column, precision);
	}
	/**
	 * Delegates to the precision variant with the same name, type and precision.
	 */
	public void setColumn(int column, String columnName, String type, int precision, int scale, boolean caseSensitive) throws SQLException{
		setColumn(column, columnName, type, precision, caseSensitive);
	}
	public void setColumn(int column, String columnName, int type, int precision, int scale, boolean caseSensitive) throws SQLException{
		setColumn(column, columnName, type, precision, caseSensitive);
	}
	public void setColumnName(int column, String columnName, boolean caseSensitive) throws SQLException{
		getCM().setColumnName(column, columnName, caseSensitive);
	}
	public void setColumnPrecision(int column, int precision) throws SQLException{
		getCM().setColumnPrecision(column, precision);
	}
	/**
	 * The separator is used as a regular expression by String.split, and names are trimmed and
	 * numbered from 1. Example: "a, b" with "," sets column 1 to "a" and column 2 to "b".
	 */
	@Deprecated
	public void setColumnsName(String string, String separator)throws SQLException{
		String[] strs=string.split(separator);
		for (int i=0; i<strs.length; i++){
			setColumnName(i+1, strs[i].trim());
		}
	}
	@Deprecated
	public void setColumnsPrecision(String string, String separator)throws NumberFormatException, SQLException{
		String[] strs=string.split(separator);
		for (int i=0; i<strs.length; i++){
			setColumnPrecision(i+1, Integer.valueOf(strs[i].trim()));
		}
	}
	FifoRow currentRow;
	/**
	 * Creates the first row lazily, which requires the column definitions to exist at that point.
	 */
	void checkCurrentRow() throws SQLException{
		if (currentRow==null)
			clearParameters();
	}
	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setInt(String columnLabel, int x) throws SQLException {
		setInt(findColumn(columnLabel), x);
	}
	/**
	 * The SQL type argument is ignored; the cell simply holds null.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		setObject(parameterIndex, null);
	}
	public void setNull(String columnLabel, int sqlType) throws SQLException {
		setNull(findColumn(columnLabel), sqlType);
	}
	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setLong(String columnName, long x) throws SQLException {
		setLong(findColumn(columnName), x);
	}
	public void setColumnType(int column, String sqlType) throws SQLException{
		getCM().setColumnType(column, sqlType);
	}
	public void setColumnType(int column, int sqlType) throws SQLException{
		getCM().setColumnType(column, sqlType);
	}

	/**
	 * Every typed setter ends here, writing the value into the current row at the given 1-based
	 * position.
	 */
	@Override
	public void setObject(int parameterIndex, Object obj) throws SQLException {
		checkCurrentRow();
		currentRow.setObject(parameterIndex, obj);
	}
	@Override
	public void setObject(int parameterIndex, Object x, int sqlType) throws SQLException {
		setObject(parameterIndex,x);		
	}
	public void setObject(String columnLabel, Object obj) throws SQLException {
		setObject(findColumn(columnLabel),obj);
	}
	/**
	 * Adapter that lets the engine look up and close this statement's result sets by id; all calls
	 * go through getResultSet, so unknown ids fail with an SQLException.
	 */
	public NotFetchedResultSetBindI getNotFetchedResultSetBindI(){
		return new NotFetchedResultSetBindI(){
			public ResultSet initResultSet(String resultSetId) throws SQLException{
				return getResultSet(resultSetId);
			}
			public ResultSet getResultSet(String resultSetId) throws SQLException {
				return JdbcPreparedStatementToResultSet.this.getResultSet(resultSetId);
			}
			public void closeResultSet(String resultSetId) throws SQLException{
				ResultSet rs=JdbcPreparedStatementToResultSet.this.getResultSet(resultSetId);
				if (rs!=null){
					rs.close();
				}
			}
		};
	}
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setBinaryStream(String columnLabel, InputStream x) throws SQLException {
		setBinaryStream(findColumn(columnLabel), x);
	}
	/**
	 * The calendar is ignored; the date is stored as a LocalDate.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		setDate(parameterIndex,x);
	}
	/**
	 * With a calendar, the time becomes an OffsetTime using that zone's offset at the moment of
	 * the call, so the same zone can give different offsets across a DST change. Without a
	 * calendar or with a null time it behaves like the two-argument form.
	 */
	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		if (cal==null||x==null){
			setTime(parameterIndex,x);
		}else{
			setObject(parameterIndex, x.toLocalTime().atOffset(cal.getTimeZone().toZoneId().getRules().getOffset(Instant.now())));
		}
	}
	public void setTime(String columnLabel, Time x, Calendar cal) throws SQLException {
		setTime(findColumn(columnLabel), x, cal );
	}
	/**
	 * With a calendar, the timestamp becomes a ZonedDateTime in the calendar's zone, keeping the
	 * local date-time as is. Otherwise it is stored as a LocalDateTime or as null.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		if (cal==null||x==null){
			setTimestamp(parameterIndex,x);
		}else{
			setObject(parameterIndex, x.toLocalDateTime().atZone(cal.getTimeZone().toZoneId()));
		}
	}
	public void setTimestamp(String columnLabel, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(findColumn(columnLabel), x, cal);
	}
	/**
	 * Stream and LOB setters store the object itself without reading it, so the stream must stay
	 * open until a consumer reads the row.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setAsciiStream(String columnLabel, InputStream x) throws SQLException {
		setAsciiStream(findColumn(columnLabel), x);
	}
	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setBlob(String columnLabel, Blob x) throws SQLException {
		setBlob(findColumn(columnLabel), x);
	}
	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setClob(String columnLabel, Clob x) throws SQLException {
		setClob(findColumn(columnLabel), x);
	}
	@Override
	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setCharacterStream(String columnLabel, Reader x) throws SQLException {
		setCharacterStream(findColumn(columnLabel), x);
	}
	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setShort(String columnLabel, short x) throws SQLException {
		setShort(findColumn(columnLabel), x);
	}
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setByte(String columnLabel, byte x) throws SQLException {
		setByte(findColumn(columnLabel), x);
	}
	/**
	 * Like the other primitive setters, the float is boxed and stored as a Float object.
	 */
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		setObject(parameterIndex, x);
	}
	public void setFloat(String columnLabel, float x) throws SQLException {
		setFloat(findColumn(columnLabel), x);
	}
}
