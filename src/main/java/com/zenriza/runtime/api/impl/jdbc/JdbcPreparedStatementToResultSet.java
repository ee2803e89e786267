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
					String str = columnMetadata.getColumnLabel(i);
					if (columnMetadata.isCaseSensitive(i) ? str.equals(columnLabel) : str.equalsIgnoreCase(columnLabel)) {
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
	public void setInputResultSet(ResultSet rsm) throws SQLException{
		if (cm.getColumnCount()>0){
			throw new SQLException(Messages.getString("JdbcPreparedStatementToResultSet.3")); //$NON-NLS-1$
		}
		cm=null;
		source=rsm;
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
			throw new SQLDataException(com.zenriza.runtime.api.impl.jdbc.fifo.Messages.getString("FifoResultSet.0")+columnLabel+com.zenriza.runtime.api.impl.jdbc.fifo.Messages.getString("FifoResultSet.1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IllegalStateException e) {
			if (e.getCause() instanceof SQLException) {
				throw (SQLException)e.getCause(); 
			} else {
				throw new SQLException(e);
			} 
		}
	}
	public void setString(int paramInt, String paramString) throws SQLException {
		setObject(paramInt,paramString);
	}
	public void setString(String columnLabel, String paramString) throws SQLException {
		setString(findColumn(columnLabel),paramString);
	}
	@Override
	public void setBoolean(int paramInt, boolean paramBoolean) throws SQLException {
		setObject(paramInt,paramBoolean);
	}
	public void setBoolean(String columnLabel, boolean paramBoolean) throws SQLException {
		setBoolean(findColumn(columnLabel),paramBoolean);
	}
	@Override
	public void setDouble(int paramInt, double paramDouble) throws SQLException {
		setObject(paramInt, paramDouble);
	}
	public void setDouble(String columnLabel, double paramDouble) throws SQLException {
		setDouble(findColumn(columnLabel), paramDouble);
	}
	/**
	 * Dates are stored as java.time values (LocalDate here) rather than java.sql types, and a null
	 * goes through setNull so the cell holds null.
	 */
	@Override
	public void setDate(int paramInt, Date paramDate) throws SQLException {
		if (paramDate==null){
			setNull(paramInt, Types.DATE);
		}else 
			setObject(paramInt, paramDate.toLocalDate());
	}
	public void setDate(String columnLabel, Date paramDate) throws SQLException {
		setDate(findColumn(columnLabel), paramDate);
	} 
	@Override
	public void setTime(int paramInt, Time paramTime) throws SQLException {
		if (paramTime==null)
			setNull(paramInt, Types.TIME);
		else
			setObject(paramInt, paramTime.toLocalTime());
	}
	public void setTime(String columnLabel, Time paramTime) throws SQLException {
		setTime(findColumn(columnLabel), paramTime);
	}
	@Override
	public void setTimestamp(int paramInt, Timestamp paramTimestamp) throws SQLException {
		if (paramTimestamp==null)
			setNull(paramInt, Types.TIMESTAMP);
		else
			setObject(paramInt, paramTimestamp.toLocalDateTime());
	}
	public void setTimestamp(String columnName, Timestamp paramTimestamp) throws SQLException {
		setTimestamp(findColumn(columnName), paramTimestamp);
	}
	@Override
	public void setBigDecimal(int paramInt, BigDecimal paramBigDecimal) throws SQLException {
		setObject(paramInt,paramBigDecimal);
	}
	public void setBigDecimal(String columnLabel, BigDecimal paramBigDecimal) throws SQLException {
		setBigDecimal(findColumn(columnLabel), paramBigDecimal);
	}
	@Override
	public void setBytes(int paramInt, byte[] parambyte) throws SQLException {
		setObject(paramInt,parambyte);
	}
	public void setBytes(String columnLabel, byte[] parambyte) throws SQLException {
		setBytes(findColumn(columnLabel), parambyte);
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
		int i = batch.size();
		addAll(batch);
		clearBatch();
		int[] ret = new int[i];
		for (int j=0; j<ret.length; j++){
			ret[j]=1;
		}
		return ret;
	}
	public void setColumn(int paramInt, String columnName, boolean caseSensitive) throws SQLException{
		setColumn(paramInt, columnName, "VARCHAR", caseSensitive); //$NON-NLS-1$
	}
	/**
	 * Both name and type go through getCM, so columns cannot be defined after close or after
	 * setInputResultSet.
	 */
	public void setColumn(int paramInt, String columnName, String type, boolean caseSensitive) throws SQLException{
		getCM().setColumnName(paramInt, columnName, caseSensitive);
		getCM().setColumnType(paramInt, type);
	}
	public void setColumn(int paramInt, String columnName, int type, boolean caseSensitive) throws SQLException{
		getCM().setColumnName(paramInt, columnName, caseSensitive);
		getCM().setColumnType(paramInt, type);
	}
	public void setColumn(int paramInt, String columnName, String type, int precision, boolean caseSensitive) throws SQLException{
		setColumn(paramInt, columnName, type, caseSensitive);
		getCM().setColumnPrecision(paramInt, precision);
	}
	public void setColumn(int paramInt, String columnName, int type, int precision, boolean caseSensitive) throws SQLException{
		setColumn(paramInt, columnName, type, caseSensitive);
		getCM().setColumnPrecision(paramInt, precision);
	}
	/**
	 * Delegates to the precision variant with the same name, type and precision.
	 */
	public void setColumn(int paramInt, String columnName, String type, int precision, int scale, boolean caseSensitive) throws SQLException{
		setColumn(paramInt, columnName, type, precision, caseSensitive);
	}
	public void setColumn(int paramInt, String columnName, int type, int precision, int scale, boolean caseSensitive) throws SQLException{
		setColumn(paramInt, columnName, type, precision, caseSensitive);
	}
	public void setColumnName(int paramInt, String columnName, boolean caseSensitive) throws SQLException{
		getCM().setColumnName(paramInt, columnName, caseSensitive);
	}
	public void setColumnPrecision(int paramInt, int precision) throws SQLException{
		getCM().setColumnPrecision(paramInt, precision);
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
	public void setInt(int paramInt1, int paramInt2) throws SQLException {
		setObject(paramInt1, paramInt2);
	}
	public void setInt(String columnLabel, int paramInt2) throws SQLException {
		setInt(findColumn(columnLabel), paramInt2);
	}
	/**
	 * The SQL type argument is ignored; the cell simply holds null.
	 */
	@Override
	public void setNull(int paramInt1, int paramInt2) throws SQLException {
		setObject(paramInt1, null);
	}
	public void setNull(String columnLabel, int paramInt2) throws SQLException {
		setNull(findColumn(columnLabel), paramInt2);
	}
	@Override
	public void setLong(int paramInt1, long paramInt2) throws SQLException {
		setObject(paramInt1, paramInt2);
	}
	public void setLong(String columnName, long paramInt2) throws SQLException {
		setLong(findColumn(columnName), paramInt2);
	}
	public void setColumnType(int paramInt, String sqlType) throws SQLException{
		getCM().setColumnType(paramInt, sqlType);
	}
	public void setColumnType(int paramInt, int sqlType) throws SQLException{
		getCM().setColumnType(paramInt, sqlType);
	}

	/**
	 * Every typed setter ends here, writing the value into the current row at the given 1-based
	 * position.
	 */
	@Override
	public void setObject(int paramInt, Object obj) throws SQLException {
		checkCurrentRow();
		currentRow.setObject(paramInt, obj);
	}
	@Override
	public void setObject(int paramInt1, Object paramObject, int sqlType) throws SQLException {
		setObject(paramInt1,paramObject);		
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
	public void setBinaryStream(int paramInt, InputStream paramInputStream) throws SQLException {
		setObject(paramInt, paramInputStream);
	}
	public void setBinaryStream(String columnLabel, InputStream paramInputStream) throws SQLException {
		setBinaryStream(findColumn(columnLabel), paramInputStream);
	}
	/**
	 * The calendar is ignored; the date is stored as a LocalDate.
	 */
	@Override
	public void setDate(int paramInt, Date paramDate, Calendar paramCalendar) throws SQLException {
		setDate(paramInt,paramDate);
	}
	/**
	 * With a calendar, the time becomes an OffsetTime using that zone's offset at the moment of
	 * the call, so the same zone can give different offsets across a DST change. Without a
	 * calendar or with a null time it behaves like the two-argument form.
	 */
	@Override
	public void setTime(int paramInt, Time paramTime, Calendar paramCalendar) throws SQLException {
		if (paramCalendar==null||paramTime==null){
			setTime(paramInt,paramTime);
		}else{
			setObject(paramInt, paramTime.toLocalTime().atOffset(paramCalendar.getTimeZone().toZoneId().getRules().getOffset(Instant.now())));
		}
	}
	public void setTime(String columnLabel, Time paramTime, Calendar paramCalendar) throws SQLException {
		setTime(findColumn(columnLabel), paramTime, paramCalendar );
	}
	/**
	 * With a calendar, the timestamp becomes a ZonedDateTime in the calendar's zone, keeping the
	 * local date-time as is. Otherwise it is stored as a LocalDateTime or as null.
	 */
	@Override
	public void setTimestamp(int paramInt, Timestamp paramTimestamp, Calendar paramCalendar) throws SQLException {
		if (paramCalendar==null||paramTimestamp==null){
			setTimestamp(paramInt,paramTimestamp);
		}else{
			setObject(paramInt, paramTimestamp.toLocalDateTime().atZone(paramCalendar.getTimeZone().toZoneId()));
		}
	}
	public void setTimestamp(String columnLabel, Timestamp paramTimestamp, Calendar paramCalendar) throws SQLException {
		setTimestamp(findColumn(columnLabel), paramTimestamp, paramCalendar);
	}
	/**
	 * Stream and LOB setters store the object itself without reading it, so the stream must stay
	 * open until a consumer reads the row.
	 */
	@Override
	public void setAsciiStream(int paramInt, InputStream paramInputStream) throws SQLException {
		setObject(paramInt, paramInputStream);
	}
	public void setAsciiStream(String columnLabel, InputStream paramInputStream) throws SQLException {
		setAsciiStream(findColumn(columnLabel), paramInputStream);
	}
	@Override
	public void setBlob(int paramInt, Blob paramBlob) throws SQLException {
		setObject(paramInt, paramBlob);
	}
	public void setBlob(String columnLabel, Blob paramBlob) throws SQLException {
		setBlob(findColumn(columnLabel), paramBlob);
	}
	@Override
	public void setClob(int paramInt, Clob paramClob) throws SQLException {
		setObject(paramInt, paramClob);
	}
	public void setClob(String columnLabel, Clob paramClob) throws SQLException {
		setClob(findColumn(columnLabel), paramClob);
	}
	@Override
	public void setCharacterStream(int paramInt, Reader paramReader) throws SQLException {
		setObject(paramInt, paramReader);
	}
	public void setCharacterStream(String columnLabel, Reader paramReader) throws SQLException {
		setCharacterStream(findColumn(columnLabel), paramReader);
	}
	@Override
	public void setShort(int paramInt, short paramShort) throws SQLException {
		setObject(paramInt, paramShort);
	}
	public void setShort(String columnLabel, short paramShort) throws SQLException {
		setShort(findColumn(columnLabel), paramShort);
	}
	@Override
	public void setByte(int paramInt, byte paramByte) throws SQLException {
		setObject(paramInt, paramByte);
	}
	public void setByte(String columnLabel, byte paramByte) throws SQLException {
		setByte(findColumn(columnLabel), paramByte);
	}
	/**
	 * Like the other primitive setters, the float is boxed and stored as a Float object.
	 */
	@Override
	public void setFloat(int paramInt, float paramFloat) throws SQLException {
		setObject(paramInt, paramFloat);
	}
	public void setFloat(String columnLabel, float paramFloat) throws SQLException {
		setFloat(findColumn(columnLabel), paramFloat);
	}
}
