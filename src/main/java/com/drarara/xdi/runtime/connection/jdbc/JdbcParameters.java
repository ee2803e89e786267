/*
 * Holds the settings for opening and pooling JDBC connections. They are filled in through chained
 * setters that each return the same instance. Pool and timeout defaults come from JVM system
 * properties read when an instance is created, so changing those properties later affects only new
 * instances. The driver, URL and extra property values pass through the external value resolver
 * before being stored, and a successful resolution marks the instance as carrying secrets.
 * Equality and hashing compare every stored setting except that secrets flag.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import com.zenriza.engine.core.externalvalueresolver.ExternalValueResolverManager;
import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

public class JdbcParameters {
	private String driver;
	private String url;
	private String username;
	private String password;
	private String moduleName;
	private final Properties properties = new Properties();

	/**
	 * Each timeout and pool default is parsed from a system property at construction; a
	 * non-numeric value makes Integer.parseInt throw NumberFormatException, so creating the
	 * instance fails.
	 */
	private int connectionTimeout = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.connectionTimeout", "30000"));
	private List<String> initSqls = new ArrayList<>();
	/**
	 * Boolean.getBoolean is true only when the property exists and equals "true" ignoring case, so
	 * autocommit defaults to true and is switched off only by setting that property to true.
	 */
	private boolean autocommit = !Boolean.getBoolean("com.drarara.xdi.runtime.jdbc.disableDefaultAutocommit");
	private int idleTimeout = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.poolIdleTimeout", "600000"));
	private int keepAliveTime = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.poolKeepAlive", "0"));
	private int maxLifetime = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.poolMaxLifetime", "1800000"));
	private int minimumIdle = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.poolMinIdle", "0"));
	private int maximumPoolSize = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.poolMaxSize", "20"));
	private int validationTimeout = Integer.parseInt(System.getProperty("com.drarara.xdi.runtime.jdbc.poolValidationTimeout", "5000"));
	/**
	 * No fallback value: this stays null unless the property is set.
	 */
	private String validationQuery = System.getProperty("com.drarara.xdi.runtime.jdbc.poolValidationQuery");
	
	/**
	 * Once set, this flag is never cleared, even if the resolved value is later overwritten or
	 * removed.
	 */
	private boolean withSecrets = false;

	protected boolean hasSecrets() {
		return withSecrets;
	}
	/**
	 * Returns the resolver manager's substituted text and turns on the secrets flag when a
	 * substitution happened. A resolver failure propagates before any caller assigns, so the
	 * target field keeps its old value.
	 */
	String evaluateSecuredExternalValues(String value) throws IExternalValueResolverPlugin.ExternalValueResolverException {
		final ExternalValueResolverManager.Result res = ExternalValueResolverManager.instance().replace(value);
		if(res.wasResolved())
			withSecrets = true;
		return res.resolved();
	}

	public List<String> getInitSqls() {
		return initSqls;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later connectionInitSqls calls append
	 * into that list and the caller's edits show through here.
	 */
	public JdbcParameters initSqls(List<String> initSqls) {
		this.initSqls = initSqls;
		return this;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public JdbcParameters idleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
		return this;
	}

	public int getKeepAliveTime() {
		return keepAliveTime;
	}

	public JdbcParameters keepAliveTime(int keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
		return this;
	}

	public int getMaxLifetime() {
		return maxLifetime;
	}

	public JdbcParameters maxLifetime(int maxLifetime) {
		this.maxLifetime = maxLifetime;
		return this;
	}

	public int getMinimumIdle() {
		return minimumIdle;
	}

	public JdbcParameters minimumIdle(int minimumIdle) {
		this.minimumIdle = minimumIdle;
		return this;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public JdbcParameters maximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
		return this;
	}

	public int getValidationTimeout() {
		return validationTimeout;
	}

	public JdbcParameters validationTimeout(int validationTimeout) {
		this.validationTimeout = validationTimeout;
		return this;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public JdbcParameters validationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
		return this;
	}

	public boolean isAutocommit() {
		return autocommit;
	}

	public JdbcParameters autocommit(boolean autocommit) {
		this.autocommit = autocommit;
		return this;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public JdbcParameters connectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		return this;
	}

	public String getModuleName() {
		return moduleName;
	}

	public JdbcParameters moduleName(String moduleName) {
		this.moduleName = moduleName;
		return this;
	}

	public JdbcParameters addProperty(String key, String value) throws IExternalValueResolverPlugin.ExternalValueResolverException {
		// A null value removes the key instead of storing it, since Properties.setProperty rejects
		// null values.
		if (value == null) properties.remove(key); else properties.setProperty(key, evaluateSecuredExternalValues(value));
		return this;
	}

	/**
	 * Returns the live Properties object, so direct changes to it skip resolution and the secrets
	 * flag.
	 */
	public Properties getProperties() {
		return properties;
	}

	public String getDriver() {
		return driver;
	}

	public JdbcParameters driver(String driver) throws IExternalValueResolverPlugin.ExternalValueResolverException {
		this.driver = evaluateSecuredExternalValues(driver);
		return this;
	}

	public String getUrl() {
		return url;
	}

	public JdbcParameters url(String url) throws IExternalValueResolverPlugin.ExternalValueResolverException {
		this.url = evaluateSecuredExternalValues(url);
		return this;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Stored as given, with no resolver substitution and no effect on the secrets flag; the same
	 * holds for password.
	 */
	public JdbcParameters username(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public JdbcParameters password(String password) {
		this.password = password;
		return this;
	}

	public JdbcParameters connectionInitSqls(Collection<String> connectionInitSqls) {
		// Appends to the list currently held, so repeated calls accumulate: two calls with one
		// statement each leave two statements.
		this.initSqls.addAll(connectionInitSqls);
		return this;
	}

	public List<String> getConnectionInitSqls() {
		// A read-only view over the same list, so later additions still appear in it.
		return Collections.unmodifiableList(this.initSqls);
	}

	@Override
	public int hashCode() {
		// Because the setters mutate these fields, an instance used as a hash key must not be
		// changed afterwards.
		return Objects.hash(autocommit, connectionTimeout, driver, idleTimeout, initSqls, keepAliveTime, maxLifetime,
				maximumPoolSize, minimumIdle, moduleName, password, properties, url, username, validationQuery,
				validationTimeout);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final JdbcParameters other = (JdbcParameters) obj;
		// Compares exactly the fields hashed above, so equal instances hash alike. Two instances
		// holding identical values are equal whether or not their values came from resolution.
		if (autocommit != other.autocommit || connectionTimeout != other.connectionTimeout
				|| !Objects.equals(driver, other.driver) || idleTimeout != other.idleTimeout
				|| !Objects.equals(initSqls, other.initSqls) || keepAliveTime != other.keepAliveTime
				|| maxLifetime != other.maxLifetime || maximumPoolSize != other.maximumPoolSize
				|| minimumIdle != other.minimumIdle || !Objects.equals(moduleName, other.moduleName)
				|| !Objects.equals(password, other.password) || !Objects.equals(properties, other.properties)
				|| !Objects.equals(url, other.url) || !Objects.equals(username, other.username)
				|| !Objects.equals(validationQuery, other.validationQuery)
				|| validationTimeout != other.validationTimeout) {
			return false;
		}
		return true;
	}

	
}
