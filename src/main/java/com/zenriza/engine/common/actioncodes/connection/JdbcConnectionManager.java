/*
 * Resolves the JDBC connection an engine action runs on and controls its transaction behaviour.
 * prepareConnection must run first: it reads the connection name and the prefixed settings
 * (transaction type, isolation, transaction name, commit interval, batch or fetch size, schema)
 * from either a parameter map or a bound result set. setConnection then takes the connection from
 * the named connection manager's runtime datasource, fills unset sizes and delimiters from
 * connection parameters or runtime defaults, and applies autocommit and isolation.
 * prepareStatement, commit, rollback and close all work on the connection that setConnection
 * stored, so they must come after it.
 */
package com.zenriza.engine.common.actioncodes.connection;

import com.zenriza.engine.action.common.ActionCodeTypeI;
import com.zenriza.engine.core.main.connections.ConnectionManagerI;
import com.zenriza.engine.core.main.connections.RuntimeDatasource;
import com.zenriza.engine.core.manager.IActionContext;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Logger;

public class JdbcConnectionManager
{

	/**
	 * Parsed with valueOf from the TRANSACTION_TYPE parameter, so the parameter text must match a
	 * constant exactly. isAutoCommit and close treat AUTONOMOUS like AUTOCOMMIT, but setConnection
	 * names it per transaction rather than pooling it.
	 */
	enum TransactionType
	{
		AUTOCOMMIT,
		COMMIT,
		@Deprecated AUTONOMOUS,
		NOCOMMIT

	};


	/**
	 * Key passed to the datasource, built in setConnection and reused by closeConnection to find
	 * the same connection.
	 */
	private String  finalConnectionName;
	private String actionName ;
	private String sessionName ;
	private boolean setDateAsTimestamp;
	private boolean setNVarcharAsVarchar;

	public boolean isSetDateAsTimestamp() {
		return setDateAsTimestamp;
	}

	public boolean isSetNVarcharAsVarchar() {
		return setNVarcharAsVarchar;
	}
	private boolean disableImplicitConversion = false ;
	private int sqlServerFetchSize;
	private int sqlServerBatchSize;
	private String objectStartDelimiter;
	private String objectEndDelimiter;


	private String sqlActionType ;

	private String connectionName;

	private String sqlTransType ;

	/**
	 * JDBC isolation constant, or -1 to leave the driver's isolation unchanged.
	 */
	private int sqlTransactionIsolation ;
	private String sqlTransName ;
	/**
	 * Row interval for commit(int); -1 when unset.
	 */
	private int sqlTransCommitNb;

	private Connection jdbcConnection;
	private String prefix;

	/**
	 * Last statement created by prepareStatement; it is held so that rollback and
	 * closeBatchStatement can cancel and close it.
	 */
	private PreparedStatement batchPreparedStatement;
	private String transactionIsolationParamName;
	private String transactionNameParamName;
	private String transactionTypeParamName;
	private String transactionCommitNbParamName;
	private String fetchSizeParamName;
	private String connectionNameParamName;
	private String batchSizeParamName;
	private String varSaveSchemaNameParamName;


	public boolean hasDisableImplicitConversion() {
		return disableImplicitConversion;
	}
	public int getSqlServerFetchSize() {
		return sqlServerFetchSize;
	}

	public int getSqlServerBatchSize() {
		return sqlServerBatchSize;
	}
	public String getObjectStartDelimiter() {
		return objectStartDelimiter;
	}
	public String getObjectEndDelimiter() {
		return objectEndDelimiter;
	}
	public int getSqlTransCommitNb() {
		return sqlTransCommitNb;
	}
	public Connection getJdbcConnection() {
		return jdbcConnection;
	}

	/**
	 * The parameter-name setters override the names built in the constructor, so they only take
	 * effect if called before prepareConnection.
	 */
	public void setTransactionIsolationParamName(String transactionIsolationParamName) {
		this.transactionIsolationParamName = transactionIsolationParamName;
	}
	public void setTransactionNameParamName(String transactionNameParamName) {
		this.transactionNameParamName = transactionNameParamName;
	}

	public void setTransactionTypeParamName(String transactionTypeParamName) {
		this.transactionTypeParamName = transactionTypeParamName;
	}
	public void setTransactionCommitNbParamName(String transactionCommitNbParamName) {
		this.transactionCommitNbParamName = transactionCommitNbParamName;
	}
	public void setFetchSizeParamName(String fetchSizeParamName) {
		this.fetchSizeParamName = fetchSizeParamName;
	}
	public void setConnectionNameParamName(String connectionNameParamName) {
		this.connectionNameParamName = connectionNameParamName;
	}
	public void setBatchSizeParamName(String batchSizeParamName) {
		this.batchSizeParamName = batchSizeParamName;
	}


	private IActionContext actionContext;
	private Logger logger;
	private boolean isSelect;
	/**
	 * Set to 2 when the connection parameter JDBC.READ_AUTOCOMMIT_MODE is "CommitOrRollback",
	 * otherwise 1; it stays 0 until setConnection reads it.
	 */
	private int sqlReadAutocommitMode;
	TransactionType type ;
	/**
	 * Either empty or a schema name followed by a dot, ready to place in front of object names.
	 */
	private String sqlSchemaName;
	/**
	 * Every parameter name is the prefix plus a fixed suffix: prefix "SRC_" gives "SRC_CONNECTION"
	 * and "SRC_TRANSACTION_TYPE". A null prefix becomes empty, so the plain names are used.
	 */
	public JdbcConnectionManager(String sqlActionType,String prefix,IActionContext actionContext,Logger logger, boolean isSelect) {
		super();
		this.sqlActionType = sqlActionType;
		this.actionName = actionContext.getActionName();
		this.actionContext = actionContext;
		this.logger = logger;
		this.prefix = prefix = prefix==null?"":prefix;
		this.transactionIsolationParamName = prefix+"TRANSACTION_ISOLATION";
		this.transactionNameParamName = prefix+"TRANSACTION_NAME";
		this.connectionNameParamName = prefix+"CONNECTION";

		this.transactionTypeParamName = prefix+"TRANSACTION_TYPE";
		this.transactionCommitNbParamName = prefix+"TRANSACTION_COMMIT_NB";
		this.fetchSizeParamName = prefix+"FETCH_SIZE";
		this.batchSizeParamName = prefix+"BATCH_SIZE";
		this.varSaveSchemaNameParamName =prefix+"SCHEMA_NAME" ;
		this.isSelect  =isSelect;



	}

	public String getVarSaveSchemaNameParamName() {
		return varSaveSchemaNameParamName;
	}
	/**
	 * Commits only under COMMIT, and only when nbRows is a multiple of the interval. With an
	 * interval of 500, nbRows 1000 commits and 1001 does not. With an interval of 0 the double
	 * remainder is NaN, so it never commits. With -1 it is skipped.
	 */
	public void commit(int nbRows) throws SQLException {


		if(type == TransactionType.COMMIT)

			if (sqlTransCommitNb != -1 && ((double) nbRows % sqlTransCommitNb == 0.0)) {
				jdbcConnection.commit();

			}

	}
	/**
	 * Unconditional commit for COMMIT transactions; every other type leaves the connection
	 * untouched.
	 */
	public void commit() throws SQLException {


		if(type == TransactionType.COMMIT)
		{
			jdbcConnection.commit();

		}

	}

	/**
	 * Logs only when a logger was supplied; t may be null for plain messages.
	 */
	private void debug(String message, Throwable t)
	{
		if(logger != null )
			logger.debug(sessionName + " JdbcConnectionManager=>setConnection "+actionName + message ,t);
	}




	/**
	 * AUTOCOMMIT and AUTONOMOUS give true, except that a SELECT under read mode 2 gives false.
	 * COMMIT and NOCOMMIT always give false.
	 */
	private boolean isAutoCommit()
	{



		if(type == TransactionType.AUTOCOMMIT || type == TransactionType.AUTONOMOUS)
		{
			if(isSelect )
			{

				if(sqlReadAutocommitMode  == 2 )
				{
					return false;
				}

			}
			return true;



		}
		else
		{
			return false;
		}
	}

	/**
	 * Map-based variant: missing values fall back to AUTOCOMMIT, no isolation change, name "T1",
	 * no commit interval and -1 sizes. Always returns 0.
	 */
	private int prepareSetConnection(Map<String, Object> params) throws EngineExceptionI {
		int ret = 0;

		sqlTransType =  (String)params.get(transactionTypeParamName);



		if(sqlTransType == null)
		{
			sqlTransType = "AUTOCOMMIT";
		}

		// An unrecognised type string makes valueOf throw IllegalArgumentException, which is not
		// caught here.
		type = TransactionType.valueOf(sqlTransType);
		try {

			sqlTransactionIsolation = -1;

			String pTransIsolation = (String)params.get(transactionIsolationParamName);



			if(pTransIsolation != null)
			{


				// An isolation string that matches none of these leaves the value at -1, so
				// setConnection changes nothing.
				if(pTransIsolation.equals("TRANSACTION_NONE")) sqlTransactionIsolation = Connection.TRANSACTION_NONE;
				else if(pTransIsolation.equals("TRANSACTION_READ_COMMITTED")) sqlTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
				else if(pTransIsolation.equals("TRANSACTION_READ_UNCOMMITTED")) sqlTransactionIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
				else if(pTransIsolation.equals("TRANSACTION_REPEATABLE_READ")) sqlTransactionIsolation = Connection.TRANSACTION_REPEATABLE_READ;
				else if(pTransIsolation.equals("TRANSACTION_SERIALIZABLE")) sqlTransactionIsolation = Connection.TRANSACTION_SERIALIZABLE;

			}

		}
		catch (NullPointerException e)
		{
		}

		sqlTransName = (String)params.get(transactionNameParamName);

		if(sqlTransName == null) sqlTransName = "T1";


		sqlTransCommitNb = -1;


		Integer commitNb = ((Integer)params.get(transactionCommitNbParamName));


		if(commitNb != null)
			sqlTransCommitNb = commitNb.intValue();



		// Only DML actions read a batch size and only SELECT reads a fetch size. The other size
		// keeps its earlier value, which setConnection treats as unset while it is 0 or below.
		if (sqlActionType.equals("INSERT")
				|| sqlActionType.equals("UPDATE")
				|| sqlActionType.equals("DELETE")) {



			sqlServerBatchSize = -1;


			Integer batchSize = ((Integer)params.get(batchSizeParamName));


			if(batchSize != null)
				sqlServerBatchSize = batchSize.intValue();

		}

		if (sqlActionType.equals("SELECT")) {

			sqlServerFetchSize = -1;

			Integer fetchSize = ((Integer)params.get(fetchSizeParamName));


			if(fetchSize != null)
				sqlServerFetchSize = fetchSize.intValue();

		}

		sqlSchemaName = (String)params.get(this.varSaveSchemaNameParamName);

		if(sqlSchemaName == null)
		{
			sqlSchemaName = "";
		}

		// Example: "SALES" becomes "SALES.", and an empty or missing schema stays empty.
		if(!sqlSchemaName.equals(""))
		{
			sqlSchemaName = sqlSchemaName + ".";
		}

		return ret;


	}

	/**
	 * Result-set variant of the map version. A parameter that cannot be bound (EngineExceptionI or
	 * NullPointerException) falls back to the same defaults. Batch and fetch size only catch
	 * EngineExceptionI.
	 */
	private int prepareSetConnection(ResultSet rSet, ActionCodeTypeI action) throws EngineExceptionI {
		int ret = 0;



		try {
			sqlTransType =  action.getLocalStringBindedParameter(rSet, transactionTypeParamName);



		}catch (NullPointerException e)
		{
			sqlTransType = "AUTOCOMMIT";

		}

		catch (EngineExceptionI e)
		{
			sqlTransType = "AUTOCOMMIT";

		}

		type = TransactionType.valueOf(sqlTransType);
		try {

			sqlTransactionIsolation = -1;

			String pTransIsolation = action.getLocalStringBindedParameter(rSet, transactionIsolationParamName);



			if(pTransIsolation != null)
			{


				if(pTransIsolation.equals("TRANSACTION_NONE")) sqlTransactionIsolation = Connection.TRANSACTION_NONE;
				else if(pTransIsolation.equals("TRANSACTION_READ_COMMITTED")) sqlTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
				else if(pTransIsolation.equals("TRANSACTION_READ_UNCOMMITTED")) sqlTransactionIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
				else if(pTransIsolation.equals("TRANSACTION_REPEATABLE_READ")) sqlTransactionIsolation = Connection.TRANSACTION_REPEATABLE_READ;
				else if(pTransIsolation.equals("TRANSACTION_SERIALIZABLE")) sqlTransactionIsolation = Connection.TRANSACTION_SERIALIZABLE;

			}

		}
		catch (NullPointerException e)
		{
		}
		catch (EngineExceptionI  e){}
		try {
			sqlTransName = action.getLocalStringBindedParameter(rSet, transactionNameParamName);
		}catch (NullPointerException e)
		{
			sqlTransName = "T1";

		}

		catch (EngineExceptionI e)
		{
			sqlTransName = "T1";

		}

		try {
			sqlTransCommitNb = action.getLocalIntegerBindedParameter(rSet, transactionCommitNbParamName);
		}catch (NullPointerException e)
		{
			sqlTransCommitNb = -1;
		}
		catch (EngineExceptionI e)
		{
			sqlTransCommitNb = -1;

		}

		if (sqlActionType.equals("INSERT")
				|| sqlActionType.equals("UPDATE")
				|| sqlActionType.equals("DELETE")) {

			try {
				sqlServerBatchSize = action.getLocalIntegerBindedParameter(rSet, batchSizeParamName);
			}
			catch (EngineExceptionI e)
			{
				sqlServerBatchSize = -1;

			}

		}

		if (sqlActionType.equals("SELECT")) {

			try {
				sqlServerFetchSize =  action.getLocalIntegerBindedParameter(rSet, fetchSizeParamName);
			}
			catch (EngineExceptionI e)
			{
				sqlServerFetchSize = -1;

			}

		}

		// This overload takes "" as the default, so the emptiness check below always has a string
		// to test.
		sqlSchemaName= action.getLocalStringBindedParameter(rSet, this.varSaveSchemaNameParamName,"");

		if(!sqlSchemaName.equals(""))
		{
			sqlSchemaName = sqlSchemaName + ".";
		}
		return ret;


	}

	public String getSqlSchemaName() {
		return sqlSchemaName;
	}
	/**
	 * Reads the connection name from the action's local parameters, then delegates with the result
	 * set as the settings source.
	 */
	public int prepareConnection(ResultSet rSet, ActionCodeTypeI action) throws EngineExceptionI {

		connectionName = action.getLocalStringParameter(connectionNameParamName, null);


		return prepareConnection(connectionName, rSet, action);
	}

	public int prepareConnection(String _connectionName,Map<String, Object> params) throws EngineExceptionI
	{
		return prepareConnection(_connectionName,params,null);
	}
	/**
	 * DDL_DML actions return 0 at once and read no settings. A null connection name returns -1
	 * without touching the transaction fields. The settings source is dispatched by type: a Map
	 * uses the map reader, anything else is cast to ResultSet.
	 */
	private int prepareConnection(String _connectionName,Object rSet, ActionCodeTypeI action) throws EngineExceptionI {

		int ret = 0;

		if(this.prefix == null) this.prefix = "";


		if (sqlActionType.equals("DDL_DML")) return ret;

		debug("Before Connection for : "+sqlActionType ,null);

		connectionName = _connectionName;




		if(connectionName == null)
		{
			return -1;
		}



		try
		{
			if(rSet instanceof Map)
				ret = prepareSetConnection((Map<String, Object> )rSet);
			else
				ret = prepareSetConnection((ResultSet)rSet,action);
		}
		catch(EngineExceptionI e)
		{
			debug("Engine Exception during connection establishement : " ,e);

			// Failures are wrapped with a localised message, keeping the original exception as the
			// cause.
			throw new EngineExceptionI(Messages.getString("JdbcConnectionManager.0"), e); //$NON-NLS-1$
		}

		debug("Connection is OK for : "+sqlActionType ,null);
		return ret;

	}

	/**
	 * Only INSERT, UPDATE and DELETE actually roll back; other action types just close the pending
	 * statement. If the rollback fails, the statement is closed before the SQLException is
	 * wrapped.
	 */
	public void rollback() throws EngineExceptionI
	{

		if (sqlActionType.equals("DDL_DML")) return ;

		if (sqlActionType.equals("INSERT")
				|| sqlActionType.equals("UPDATE")
				|| sqlActionType.equals("DELETE")) {
			try {
				if (jdbcConnection != null)
					jdbcConnection.rollback();
			} catch (SQLException e) {closeBatchStatement(); throw new EngineExceptionI(e);}
		}
		closeBatchStatement();
	}

	/**
	 * Requires setConnection to have stored a connection. Each call replaces the remembered
	 * statement.
	 */
	public PreparedStatement prepareStatement(String query) throws SQLException


	{
		this.batchPreparedStatement = jdbcConnection.prepareStatement(query);
		return batchPreparedStatement;
	}



	/**
	 * Failures to cancel or clear the batch are ignored so that close is still attempted. The
	 * field is set to null whether close succeeds or throws, so a second call does nothing.
	 */
	public void closeBatchStatement() throws EngineExceptionI
	{
		if (batchPreparedStatement != null) {

			try {

				try
				{
					batchPreparedStatement.cancel();
				}
				catch(Exception e) {}

				try
				{
					batchPreparedStatement.clearBatch();
				}
				catch(Exception e) {}
				batchPreparedStatement.close();
				batchPreparedStatement = null;
			} catch (Exception e2) {


				batchPreparedStatement = null;
				throw new EngineExceptionI(e2);


			}
		}

	}

	/**
	 * Reads sqlTransType and sqlTransName, so prepareConnection must have filled them.
	 */
	public Connection setConnection() throws EngineExceptionI {


		Connection retJDBCConnection = null;


		try {



			if (sqlTransType.equals("AUTOCOMMIT")) {


				// AUTOCOMMIT gets a key unique to the action, for example "DW.POOLED.42". Other
				// types share a key per transaction name, for example "DW.T1", or just "DW" when
				// the name is empty.
				this.finalConnectionName = connectionName + ".POOLED." + this.actionContext.getActionId();


			} else {




				if (!sqlTransName.equals("")) {

					this.finalConnectionName = connectionName+"."+sqlTransName;


				} else {




					this.finalConnectionName = connectionName;




				}

			}


			if (retJDBCConnection == null) {



				debug("--- getting connection : "+this.finalConnectionName, null);


				// The existence check, parameter reads and datasource installation happen under
				// the context's lock. Callers sharing that lock therefore cannot both see no
				// datasource and each create one.
				final ReentrantLock lockObject = this.actionContext.getConnectionlock();


				lockObject.lockInterruptibly();


				ConnectionManagerI connManager;
				try
				{

					if(!this.actionContext.existsConnectionManager(connectionName))
					{

						debug("--- Connection not declared : "+this.finalConnectionName, null);


						throw new EngineExceptionI(Messages.getString("JdbcConnectionManager.1") //$NON-NLS-1$
								+ connectionName);
					}

					connManager = this.actionContext.getConnectionManager(connectionName);

					// A null manager leaves retJDBCConnection null, which the check after the
					// finally block turns into an EngineExceptionI.
					if (connManager == null) System.out.println("Connection MANAGER NULL !!!");
					else
					{

						String sTempParameter = null;

						sTempParameter = connManager.getConnectionParameter(actionContext, "JDBC.BIND.MANAGE_SET_DATE_AS_TIMESTAMP");
						if(sTempParameter != null)
							setDateAsTimestamp = Boolean.parseBoolean(sTempParameter);

						sTempParameter = connManager.getConnectionParameter(actionContext, "JDBC.BIND.MANAGE_SET_NSTRING_AS_STRING");
						if(sTempParameter != null)
							setNVarcharAsVarchar = Boolean.parseBoolean(sTempParameter);

						sTempParameter = connManager.getConnectionParameter(actionContext, "JDBC.BIND.DISABLE_IMPLICIT_CONVERSION");
						if(sTempParameter != null)
							disableImplicitConversion = Boolean.parseBoolean(sTempParameter);

						// Runs only when no positive size came from the action. The order is the
						// JDBC.FETCH_SIZE connection parameter, then the runtime default. An
						// unparsable value such as "abc" becomes -1 and so falls through to the
						// default.
						if (sqlServerFetchSize <= 0) {
							sTempParameter = connManager.getConnectionParameter(actionContext,"JDBC.FETCH_SIZE");
							if(sTempParameter != null)
							{
								try {
									sqlServerFetchSize  = Integer.parseInt(sTempParameter);
								}
								catch(Exception e) { sqlServerFetchSize = -1;}



							}

							if (sqlServerFetchSize > 0) {
							} else {
								sqlServerFetchSize = this.actionContext.getEngineContext().getRuntimeContext().DEFAULT_FETCH_SIZE;

							}
						}
						// Batch size
						if (sqlServerBatchSize <= 0) {
							String sBatchParameter = connManager.getConnectionParameter(actionContext,"JDBC.BATCH_SIZE");
							if(sBatchParameter != null)
							{
								try {
									sqlServerBatchSize  = Integer.parseInt(sBatchParameter);
								}
								catch(Exception e) { sqlServerBatchSize = -1;}



							}

							if (sqlServerBatchSize > 0) {
							} else {
								sqlServerBatchSize = this.actionContext.getEngineContext().getRuntimeContext().DEFAULT_BATCH_SIZE;

							}
						}

						if(!connManager.hasRuntimeDataSource())
						{

							debug("--- Adding Connection Container : "+this.finalConnectionName, null);

							try
							{
								RuntimeDatasource<Connection> dataSource = actionContext.createJdbcContainer(connManager);

								connManager.setRuntimeDataSource(dataSource);

								debug("--- Opening Connection : "+this.finalConnectionName, null);


								// The lock is released before the datasource hands out a
								// connection, so obtaining the connection happens without holding
								// it.
								lockObject.unlock();


								retJDBCConnection = dataSource.getConnection(finalConnectionName).getUnderlyingConnection();
								ActionCodeTypeI.setAutoCommit(retJDBCConnection, isAutoCommit());

								// Releases the manager's locks on success and also in the catch
								// below before the failure is rethrown.
								connManager.unlockAll();



							}
							catch(Exception e)
							{
								connManager.unlockAll();
								throw new EngineExceptionI(e);
							}


						}
						else
						{
							final RuntimeDatasource<Connection> dataSource = connManager.getRuntimeDataSource();


							debug("--- Getting existing Connection : "+this.finalConnectionName, null);



							lockObject.unlock();
							retJDBCConnection = dataSource.getConnection(finalConnectionName).getUnderlyingConnection();


							try
							{

								ActionCodeTypeI.setAutoCommit(retJDBCConnection, isAutoCommit());

							}
							catch(Exception e){

								throw new EngineExceptionI(e);
							}



						}

					}



				}
				finally
				{
					// Unlocks only if an earlier branch has not already released the lock, for
					// example when an exception is thrown before either unlock call.
					if (lockObject.isHeldByCurrentThread()
							&& lockObject.isLocked())
						lockObject.unlock();
				}

				if (retJDBCConnection == null) {


					throw new EngineExceptionI("Erreur : Connection non initialisée");

				}



				try
				{
					objectStartDelimiter = connManager.getConnectionParameter(actionContext,"TECH.OBJECT_START_DELIMITER");
					if (objectStartDelimiter == null)
						objectStartDelimiter = this.actionContext.getEngineContext().getRuntimeContext().TECH_OBJECT_START_DELIMITER;
				}
				catch(EngineExceptionI e)
				{
					objectStartDelimiter = this.actionContext.getEngineContext().getRuntimeContext().TECH_OBJECT_START_DELIMITER;
				}


				try
				{

					objectEndDelimiter = connManager.getConnectionParameter(actionContext,"TECH.OBJECT_END_DELIMITER");
					if (objectEndDelimiter == null)
						objectEndDelimiter = this.actionContext.getEngineContext().getRuntimeContext().TECH_OBJECT_END_DELIMITER;
				}
				catch(EngineExceptionI e)
				{
					objectEndDelimiter =  this.actionContext.getEngineContext().getRuntimeContext().TECH_OBJECT_END_DELIMITER;
				}



				try
				{

					// Any value other than "CommitOrRollback", or a missing or failing parameter,
					// gives mode 1.
					String _autocommitModeOnRead = connManager.getConnectionParameter(actionContext,"JDBC.READ_AUTOCOMMIT_MODE");
					if(_autocommitModeOnRead != null && _autocommitModeOnRead.equals("CommitOrRollback"))
					{
						this.sqlReadAutocommitMode  = 2;
					}
					else
					{
						sqlReadAutocommitMode = 1;
					}

				}
				catch(EngineExceptionI e)
				{
					sqlReadAutocommitMode = 1;
				}
				// Autocommit is applied again because the read mode has only just been read. The
				// earlier calls used the field's previous value, which is 0 on a fresh instance,
				// so a SELECT under AUTOCOMMIT got true there.
				ActionCodeTypeI.setAutoCommit(retJDBCConnection, isAutoCommit());

			}

		} catch (EngineExceptionI e) {


			throw e;

		} catch (InterruptedException e) {
			// Restore the interrupted status
			Thread.currentThread().interrupt();
			throw new EngineExceptionI(e);


		} catch (Exception e) {

			throw new EngineExceptionI(e);

		}

		// Isolation is applied last and only when a recognised level was given; -1 leaves the
		// driver setting as it is.
		if (retJDBCConnection != null && sqlTransactionIsolation != -1) {
			try {
				retJDBCConnection
				.setTransactionIsolation(sqlTransactionIsolation);
			} catch (SQLException e) {

				throw new EngineExceptionI(Messages.getString("JdbcConnectionManager.2")+ connectionName + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}


		jdbcConnection = retJDBCConnection;


		return jdbcConnection;

	}

	/**
	 * Does nothing before prepareConnection has set a type, and nothing for COMMIT and NOCOMMIT
	 * connections. Only AUTONOMOUS and AUTOCOMMIT connections are closed, with commit requested.
	 */
	public void close() {
		if (sqlTransType == null) {
			return;
		}
		if (!sqlTransType.equals("AUTONOMOUS")
				&& !sqlTransType.equals("AUTOCOMMIT")) {

			return;
		}


		this.closeConnection(this.connectionName,sqlTransName,sqlTransType,true);


	}

	/**
	 * The datasource connection is looked up by finalConnectionName from the last setConnection.
	 * An EngineExceptionI is logged as a warning instead of being propagated.
	 */
	public void closeConnection(String pConnectionName,String pTransName,String pTransType,boolean pCommitTrans) {


		try {
			ConnectionManagerI connManager = this.actionContext.getConnectionManager(pConnectionName);
			RuntimeDatasource<Connection> dataSource = connManager.getRuntimeDataSource();

			if(dataSource != null)
				dataSource.getConnection(finalConnectionName).close(pCommitTrans);

		} catch(EngineExceptionI e){

			this.logger.warn("Exception while closing connection" ,e);
		}



	}
	/**
	 * True once prepareConnection has recorded a non-null connection name, including for DDL_DML
	 * actions.
	 */
	public boolean exists()
	{
		if(connectionName != null )
		{
			return true;
		}
		else
			return false;
	}
	public String getConnectionName() {
		return connectionName;
	}



}
