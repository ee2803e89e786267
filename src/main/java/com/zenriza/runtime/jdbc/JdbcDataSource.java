package com.zenriza.runtime.jdbc;

import com.zenriza.engine.core.ILogger;
import com.zenriza.engine.core.LoggerService;
import com.zenriza.engine.core.module.classloader.ClassLoaderServiceProvider;

import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Datasource allows to manage connection stack<br>
 * A datasource id is link to each datasource object. <br>
 * 
 * The using conditions are : <br>
 * new JdbcDataSource(mode, poolScope, id)<br>
 * setDriverClassName(driverClassName)<br>
 * setUsername(scott)<br>
 * setPassword(pwd)<br>
 * setUrl(url)<br>
 * <br>
 * rem: Datasource id follow this form scopeId + id + driverClassnName + urlconnection + sha256(properties) + sha256(user) + sha256(password)
 */
public class JdbcDataSource implements DataSource {
	
	String driverClassName, url, user, password, id, classLoaderName;
	Properties properties = new Properties();
	Mode mode;
	private String poolScope;
	PrintWriter pw;
	static Map<String,BasicDataSourceWrapper> activeDataSource = Collections.synchronizedMap(new HashMap<>());
	static List<BasicDataSourceWrapper> dataSourceToClose = Collections.synchronizedList(new ArrayList<>());
	protected java.sql.Connection connection;
	static ILogger log = LoggerService.getCurrent().getLogger("com.zenriza.engine.rdbmsLog");
	static ILogger jdbcLog = LoggerService.getCurrent().getLogger("com.zenriza.engine.jdbc");
	private static AtomicBoolean connectionPoolForLogDatabase = new AtomicBoolean(false);
	private static AtomicBoolean connectionPoolForJdbcDatabases = new AtomicBoolean(false);
	/**
	 * Time between <code>CleanerTask</code>'s execution
	 */
	long connectionCleanerPollInt = 1000 * 60 * 20;
	/**
	 * Time between pool eviction runs
	 */
	long timeBetweenEvictionRunMillis = 1000 * 60 * 10;
	/**
	 * Datasource inactivity timeout after which <code>CleanerTask</code> can close them
	 */
	long inactiveDatasourceTimeout = 1000 * 60 * 60;
	/**
	 * minimun time from which pool eviction policy can evict it
	 */
	long minEvictableIdleTimeMillis = 1000 * 60 * 30;	
	boolean doDeleteBecauseOfManyIdles = false;
	static Thread thread = null;
	BasicDataSourceWrapper bdsMonoPool;
	private ILogger logger;
	private String formatMsg;
	
	/**
	 * Create a datasource
	 * @param mode standard, globalPool or monoPool
	 * @param poolScope scope uses to load configuration
	 * @param connectionId pool id, required in globalPool mode
	 */
	public JdbcDataSource(Mode mode, String poolScope, String connectionId) {
		this.mode = mode;
		id = connectionId;
		this.poolScope = poolScope;
		if (this.mode == Mode.globalPool)
			assert connectionId != null;
	}

	/**
	 * set class loader's name, null for default's classloader or 'internal'
	 * @param classLoaderName 
	 */
	public void setClassLoaderName(String classLoaderName) {
		this.classLoaderName = classLoaderName;
	}

	/**
	 * get class loader's name
	 * @return
	 */
	public String getClassLoaderName() {
		return classLoaderName;
	}

	/**
	 * set driver class name
	 * @param driverClassName
	 */
	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	/**
	 * set url connected
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * set user
	 * @param user
	 */
	public void setUsername(String user) {
		this.user = user;
	}

	/**
	 * set password
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return pw;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		throw new UnsupportedOperationException(Messages.getString("JdbcDataSource.0")); //$NON-NLS-1$
	}

	@Override
	public void setLogWriter(PrintWriter writer) throws SQLException {
		this.pw = writer;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		throw new UnsupportedOperationException(Messages.getString("JdbcDataSource.1")); //$NON-NLS-1$
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public java.sql.Connection getConnection() throws SQLException {
		return getConnection(user, password);
	}

	/**
	 * single connection per id
	 * @param user
	 * @param password
	 * @return connection
	 * @throws SQLException
	 */
	protected java.sql.Connection connectWithStandardJdbc(String user, String password) throws SQLException {
		Driver driver = null;

		try {
			ClassLoader cl = getJDBCClassLoader(classLoaderName, driverClassName);
			try {
				Class<Driver> clazz = (Class<Driver>) Class.forName(driverClassName, true, cl);
				driver = clazz.newInstance();
			} catch (ClassNotFoundException ex) {
				throw new Exception(Messages.getString("JdbcDataSource.2") + cl + //$NON-NLS-1$
						Messages.getString("JdbcDataSource.3") + driverClassName, ex);             //$NON-NLS-1$
			}
		} catch (Exception e) {
			throw new SQLException(e);
		}

		Properties props = new Properties();
		if (properties != null)
			for (Entry<Object, Object> entry : properties.entrySet()) {
				props.put(entry.getKey(), entry.getValue());
			}
		try {
			props.setProperty("user", user); //$NON-NLS-1$
		} catch (Exception e) {
		}
		try {
			props.setProperty("password", password); //$NON-NLS-1$
		} catch (Exception e) {
		}
		try {
			props.setProperty("autoReconnect", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
		}

		Connection conn = driver.connect(url, props);
		if (initSqls != null) {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				for (String sql : initSqls) {
					stmt.execute(sql);
				}
			} catch (SQLException e) {
				conn.close();
				throw e;
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}
		return conn;
	}

	protected static ClassLoader getJDBCClassLoader(String classLoaderName, String driverClassName) throws Exception {

		ClassLoader cl = null;
		String moduleName = classLoaderName;
		/**
		 * By default we take the class loader of the context otherwise we
		 * take class loader declared in jdbc configuration.
		 */
		if (moduleName == null) {
			moduleName = "default"; //$NON-NLS-1$
			Logger.getLogger(JdbcDataSource.class.getName())
					.info(Messages.getString("JdbcDataSource.6") + moduleName); //$NON-NLS-1$
			cl = ClassLoaderServiceProvider.INSTANCE.getClassLoader(moduleName);
			if (cl == null) {
				throw new Exception(String.format(Messages.getString("JdbcDataSource.7"), moduleName)); //$NON-NLS-1$
			} else {
				/**
				 * try to load class name else we load it with 'internal' class loader
				 */
				try {
					Class.forName(driverClassName, true, cl);
					return cl;
				} catch (Exception ex) {
					moduleName = "internal"; //$NON-NLS-1$
					Logger.getLogger(JdbcDataSource.class.getName())
							.info(Messages.getString("JdbcDataSource.8") + moduleName); //$NON-NLS-1$
					cl = ClassLoaderServiceProvider.INSTANCE.getClassLoader(moduleName);
					if (cl == null) {
						throw new Exception(String.format(Messages.getString("JdbcDataSource.9"), moduleName)); //$NON-NLS-1$
					}

				}
			}
		} else {
			String logMessage = Messages.getString("JdbcDataSource.4") + moduleName; //$NON-NLS-1$
			if ("internal".equals(moduleName))
				log.debug(logMessage);
			else
				jdbcLog.debug(logMessage);

			cl = ClassLoaderServiceProvider.INSTANCE.getClassLoader(moduleName);

			if (cl == null) {
				throw new Exception(String.format(Messages.getString("JdbcDataSource.5"), moduleName)); //$NON-NLS-1$
			}
		}

		try {
			Class.forName(driverClassName, true, cl);
		} catch (Exception ex) {
			throw new Exception(Messages.getString("JdbcDataSource.10") + driverClassName + Messages.getString("JdbcDataSource.11") + moduleName, ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return cl;
	}
	/**
	 * return a new basic datasource
	 * @return
	 */
	protected BasicDataSource createDataSource() {
		return new BasicDataSource();
	}

	/**
	 * Create a basic datasource
	 * @param user
	 * @param password
	 * @return
	 * @throws Exception
	 */
	private BasicDataSourceWrapper createBasicDataSource(String user, String password) throws Exception {
		BasicDataSource bds = createDataSource();
		bds.setMaxTotal(-1);
		bds.setDriverClassLoader(getJDBCClassLoader(classLoaderName, driverClassName));
		bds.setMaxIdle(-1);
		bds.setDriverClassName(driverClassName);
		bds.setUrl(url);
		bds.setUsername(user);
		bds.setPassword(password);
		bds.setMinEvictableIdleTimeMillis(this.minEvictableIdleTimeMillis);
		bds.setTimeBetweenEvictionRunsMillis(this.timeBetweenEvictionRunMillis);
		if (initSqls != null && initSqls.size() > 0) {
			bds.setConnectionInitSqls(initSqls);
		}
		for (Iterator it = this.properties.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			bds.addConnectionProperty(key, this.properties.getProperty(key));
		}
		BasicDataSourceWrapper bdsw = new BasicDataSourceWrapper();
		bdsw.bds = bds;
		bdsw.creationDate = System.currentTimeMillis();
		bdsw.lastDate = bdsw.creationDate;
		bdsw.logger = this.logger != null ? this.logger : ("userLogConnection".equals(this.id) ? log : jdbcLog);
		return bdsw;
	}

	/**
	 * bind connection from common pool. 
	 * A new basic datasource is created for new scope, user, password is doesn't exist otherwise if
	 * exist, last used date is updated.
	 * Idle connection statistics are managed too: if idle <code>lastIdles</code> array is full first item is deleted and count is added, otherwise
	 * It only count is added.
	 * <code>lastActives</code> array works the same way.
	 * Before giving connection, eventually managed statistics before returning it
	 * @param user
	 * @param password
	 * @return
	 * @throws SQLException
	 */
	java.sql.Connection connectWithGlobalPool(String user, String password) throws SQLException {
		/*
		 * build pool id
		 */
		String poolId = ((null == this.poolScope ? "" : this.poolScope) + this.id) + ":" + this.driverClassName + ":" + this.url; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if ("userLogConnection".equals(this.id)) {
			synchronized (connectionPoolForLogDatabase) {
				connectionPoolForLogDatabase.set(true);
			}
		} else {
			synchronized (connectionPoolForJdbcDatabases) {
				connectionPoolForJdbcDatabases.set(true);
			}
		}

		try {
			poolId += (properties == null ? ""
					: DatatypeConverter.printBase64Binary(MessageDigest.getInstance("SHA-256").digest( //$NON-NLS-1$
							properties.toString().getBytes()))) + (user == null ? ""
									: DatatypeConverter.printBase64Binary(MessageDigest.getInstance("SHA-256") //$NON-NLS-1$
											.digest(user.getBytes()))) + (password == null ? ""
													: DatatypeConverter.printBase64Binary( //$NON-NLS-1$
															MessageDigest.getInstance("SHA-256").digest(password.getBytes()))); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e1) {
			logWarn(Messages.getString("JdbcDataSource.29")); //$NON-NLS-1$
		}

		BasicDataSourceWrapper bds = activeDataSource.get(poolId);
		synchronized (JdbcDataSource.class) {
			if (thread == null) {
				thread = new Thread(new CleanerTask());
				thread.setName("JdbcDataSource cleaner"); //$NON-NLS-1$
				thread.start();
			}
		}
		if (null == bds) {
			synchronized (activeDataSource) {
				// another thread may have created the pool in the meantime
				bds = activeDataSource.get(poolId);
				if (null == bds) {
					try {
						bds = createBasicDataSource(user, password);
					} catch (Exception ex) {
						throw new SQLException(ex);
					}
					bds.id = poolId;
					activeDataSource.put(poolId, bds);
				}
			}
		}

		synchronized (activeDataSource) {
			if (doDeleteBecauseOfManyIdles) {
				if ((bds.lastIdles.size()) >= bds.idleArraySize)
					bds.lastIdles.remove(0);
				if ((bds.lastActives.size()) >= bds.activeArraySize)
					bds.lastActives.remove(0);

				bds.lastIdles.add(bds.getNumIdle());
				bds.lastActives.add(bds.getNumActive());
			}
			bds.lastDate = System.currentTimeMillis();

			return bds.getConnection();
		}
	}

	private void logWarn(String warnMessage) {
		if (connectionPoolForLogDatabase.get())
			log.warn(warnMessage);
		if (connectionPoolForJdbcDatabases.get())
			jdbcLog.warn(warnMessage);
	}

	private void logInfo(String infoMessage) {
		if (connectionPoolForLogDatabase.get())
			log.info(infoMessage);

		if (connectionPoolForJdbcDatabases.get())
			jdbcLog.info(infoMessage);
	}

	@Override
	public java.sql.Connection getConnection(String user, String password) throws SQLException {
		if (mode == Mode.standard)
			return connectWithStandardJdbc(user, password);
		else if (mode == Mode.globalPool)
			return connectWithGlobalPool(user, password);
		else if (mode == Mode.monoPool) {
			if (this.bdsMonoPool != null)
				this.bdsMonoPool.close();
			try {
				this.bdsMonoPool = createBasicDataSource(user, password);
			} catch (Exception ex) {
				throw new SQLException(ex);
			}
			return this.bdsMonoPool.getConnection();
		}
		return null;
	}

	public void setProperties(Properties jdbcProperties) {
		properties.putAll(jdbcProperties);
	}

	public void close() throws SQLException {
		if (this.bdsMonoPool != null) {
			this.bdsMonoPool.close();
		}

		if (this.connection != null) {
			if ((this.logger != null) && (this.formatMsg != null)) {
				info(Messages.getString("JdbcDataSource.30")); //$NON-NLS-1$
				this.connection.close();
				info(Messages.getString("JdbcDataSource.31")); //$NON-NLS-1$
			} else {
				this.connection.close();
			}
		}
	}
	/**
	 * log an info message
	 * @param msg
	 */
	public void info(String msg) {
		this.logger.info(this.formatMsg + msg);
	}

	public void addConnectionProperty(String key, String value) {
		if (value == null) this.properties.remove(key); else this.properties.put(key, value);
	}
	/**
	 * set logger uses to log info details
	 * @param logger
	 */
	public void setLogger(ILogger logger) {
		this.logger = logger;
	}
	/**
	 * set fomat message
	 * @param formatMsg
	 */
	public void setFormatMsg(String formatMsg) {
		this.formatMsg = formatMsg;
	}

	private Collection<String> initSqls;

	/**
	 * Sets the collection of SQL statements to be executed when a connection
	 * is first created.
	 * 
	 * @param initSqls Collection of SQL statements to execute on
	 * connection creation
	 */
	public void setConnectionInitSqls(Collection<String> initSqls) {
		this.initSqls = initSqls;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	protected final String getDriverClassName() {
		return this.driverClassName;
	}

	protected final Collection<String> getInitSqls() {
		return this.initSqls;
	}

	protected final String getUrl() {
		return this.url;
	}

	protected final Properties getProperties() {
		return this.properties;
	}

	public enum Mode {
		standard, globalPool, monoPool
	};

	/**
	 * This class is a basic class uses to define et manage statistics
	 *
	 */
	class BasicDataSourceWrapper {
		BasicDataSource bds;
		long creationDate;
		long lastDate;
		long lastDateTimeout;
		/**
		 * Maximum number of idles and actives counts saved.
		 */
		final int idleArraySize = 25, activeArraySize = 12;
		List<Integer> lastIdles = new ArrayList<Integer>(), lastActives = new ArrayList<>();
		public String id;
		private ILogger logger;

		public void close() throws SQLException {
			bds.close();
		}

		public Connection getConnection() throws SQLException {
			return bds.getConnection();
		}

		public int getNumActive() {
			return bds.getNumActive();
		}

		public int getNumIdle() {
			return bds.getNumIdle();
		}

		public int getAverageIdle() {
			if (lastIdles.size() == 0)
				return 0;
			int avg = 0;

			for (Integer idle : new ArrayList<>(lastIdles)) {
				avg += idle;
			}

			avg = avg / lastIdles.size();

			return avg;
		}

		public int getMaxActive() {
			int max = 0;
			for (Integer active : new ArrayList<>(this.lastActives)) {
				max = (active > max ? active : max);
			}
			return max;
		}

		public String getId() {
			return this.id;
		}

		public ILogger getLogger() {
			return this.logger;
		}
	}

	/**
	 * a cleaner task to clean unused connexions
	 *
	 */
	class CleanerTask implements Runnable {

		@Override
		public void run() {
			while (true) {
				if (Thread.interrupted())
					break;
				try {
					logInfo(Messages.getString("JdbcDataSource.12")); //$NON-NLS-1$
					Thread.sleep(connectionCleanerPollInt);
					logInfo(Messages.getString("JdbcDataSource.13")); //$NON-NLS-1$

					synchronized (dataSourceToClose) {
						for (BasicDataSourceWrapper entry : new ArrayList<>(dataSourceToClose)) {
							if (entry.lastDateTimeout < System.currentTimeMillis()) {
								if (doDeleteBecauseOfManyIdles) {
									if ((entry.lastIdles.size()) >= entry.idleArraySize)
										entry.lastIdles.remove(0);
									if ((entry.lastActives.size()) >= entry.activeArraySize) {
										entry.lastActives.remove(0);
									}

									entry.lastIdles.add(entry.getNumIdle());
									entry.lastActives.add(entry.getNumActive());
								}

								if ((entry.getAverageIdle() > (entry.getMaxActive() + (0.4 * entry.getMaxActive()))
										&& doDeleteBecauseOfManyIdles)
										|| ((entry.getNumActive() == 0) && (entry.getNumIdle() == 0))) {
									entry.getLogger().info(
											Messages.getString("JdbcDataSource.14") + entry.getId() + Messages.getString("JdbcDataSource.15")); //$NON-NLS-1$ //$NON-NLS-2$
									dataSourceToClose.remove(entry);
									try {
										entry.close();
										entry.getLogger().info(
												Messages.getString("JdbcDataSource.16") + entry.getId() + Messages.getString("JdbcDataSource.17")); //$NON-NLS-1$ //$NON-NLS-2$
									} catch (SQLException se) {
										entry.getLogger().error(
												Messages.getString("JdbcDataSource.18") + entry.getId() + Messages.getString("JdbcDataSource.19"), se); //$NON-NLS-1$ //$NON-NLS-2$
										se.printStackTrace();
									}
								}
							}
						}
					}

					List<Entry<String, BasicDataSourceWrapper>> list;
					synchronized (activeDataSource) {
						list = new ArrayList<Entry<String, BasicDataSourceWrapper>>(activeDataSource.entrySet());
					}

					for (Entry<String, BasicDataSourceWrapper> entry : list) {
						BasicDataSourceWrapper wrapper = entry.getValue();
						wrapper.getLogger().info(Messages.getString("JdbcDataSource.20") + entry.getKey()); //$NON-NLS-1$
						wrapper.getLogger().info(Messages.getString("JdbcDataSource.21") + entry.getValue().getNumActive()); //$NON-NLS-1$
						wrapper.getLogger().info(Messages.getString("JdbcDataSource.22") + entry.getValue().getNumIdle()); //$NON-NLS-1$

						if (doDeleteBecauseOfManyIdles) {
							if ((entry.getValue().lastIdles.size()) >= entry.getValue().idleArraySize)
								entry.getValue().lastIdles.remove(0);
							if ((entry.getValue().lastActives.size()) >= entry.getValue().activeArraySize)
								entry.getValue().lastActives.remove(0);

							entry.getValue().lastIdles.add(entry.getValue().getNumIdle());
							entry.getValue().lastActives.add(entry.getValue().getNumActive());
						}

						if ((entry.getValue().getAverageIdle() > (entry.getValue().getMaxActive()
								+ (0.4 * entry.getValue().getMaxActive())) && doDeleteBecauseOfManyIdles)
								|| (((entry.getValue().lastDate + inactiveDatasourceTimeout) < System
										.currentTimeMillis())
										&& (entry.getValue().getNumActive() == 0)
										&& (entry.getValue().getNumIdle() == 0))) {
							activeDataSource.remove(entry.getKey());
							wrapper.getLogger()
									.info(Messages.getString("JdbcDataSource.23") + ((entry.getValue() //$NON-NLS-1$
											.getAverageIdle() > (entry.getValue().getMaxActive()
													+ (0.4 * entry.getValue().getMaxActive()))
													&& doDeleteBecauseOfManyIdles) ? Messages.getString("JdbcDataSource.24") //$NON-NLS-1$
															: Messages.getString("JdbcDataSource.25"))); //$NON-NLS-1$
							entry.getValue().lastDateTimeout = System.currentTimeMillis() + inactiveDatasourceTimeout;
							dataSourceToClose.add(entry.getValue());
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}catch(Throwable e){
					logWarn(Messages.getString("JdbcDataSource.26") + e.getMessage()); //$NON-NLS-1$
					e.printStackTrace();
				}
				logInfo(Messages.getString("JdbcDataSource.27")); //$NON-NLS-1$
			}
			logInfo(Messages.getString("JdbcDataSource.28")); //$NON-NLS-1$
		}
	}
}
