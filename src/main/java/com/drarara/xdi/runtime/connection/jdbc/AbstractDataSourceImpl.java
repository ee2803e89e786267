/*
 * Base for the engine's JDBC data sources. It holds the JDBC parameters and finds a class loader
 * that can load the configured driver. Subclasses call getJDBCClassLoader before they load or
 * build anything with the driver. They also implement refreshCredentials, which DataSourceManager
 * calls every time it hands out a cached instance.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;
import com.zenriza.engine.core.module.classloader.ClassLoaderServiceProvider;

import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDataSourceImpl implements DataSource {
	private final JdbcParameters jdbcParameters;
	private static Logger log = LogManager.getLogger ("com.zenriza.engine.rdbmsLog");
	private static Logger jdbcLog = LogManager.getLogger ("com.zenriza.engine.jdbc");


	protected AbstractDataSourceImpl(JdbcParameters jdbcParameters) {
		this.jdbcParameters = jdbcParameters;
	}
	
	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return java.util.logging.Logger.getLogger ("com.zenriza.engine.console"); //$NON-NLS-1$
	}

	/**
	 * @return The parameters to use to create the {@link DataSource} 
	 */
	public JdbcParameters getJdbcParameters() {
		return jdbcParameters;
	}

	/**
	 * Picks a loader from ClassLoaderServiceProvider by module name and checks that it can load
	 * the driver by initialising the driver class with Class.forName. With no module set, it tries
	 * "default" and then falls back to "internal" if the driver is not found there. An explicitly
	 * named module gets no fallback. A missing loader or a driver that cannot be loaded throws a
	 * plain Exception with a formatted message.
	 */
	protected ClassLoader getJDBCClassLoader() throws Exception {
		String moduleName = getJdbcParameters().getModuleName();
		final String driverClassName = getJdbcParameters().getDriver();
		ClassLoader cl = null;
		
		if (moduleName == null) {
			moduleName = "default"; //$NON-NLS-1$
			java.util.logging.Logger.getLogger (getClass().getName()).info (String.format (Messages.getString("JdbcDataSource.6"), moduleName)); //$NON-NLS-1$
			cl = ClassLoaderServiceProvider.instance().getClassLoader (moduleName);
			if (cl == null) {
				throw new Exception (String.format (Messages.getString("JdbcDataSource.7"), moduleName)); //$NON-NLS-1$
			}
			
			//-----------------------------------------------------------------
			// If we can't find the indicated class, resort to use the internal
			// classloader.
			//-----------------------------------------------------------------

			try {
				// A failure here is not fatal: it only switches to the internal loader, whose
				// driver check happens further down.
				Class.forName (driverClassName, true, cl);
				return cl;
			}
			catch (final Exception ex) {
				moduleName = "internal"; //$NON-NLS-1$
				java.util.logging.Logger.getLogger (getClass().getName()).info (String.format (Messages.getString("JdbcDataSource.8"), moduleName)); //$NON-NLS-1$
				cl = ClassLoaderServiceProvider.instance().getClassLoader (moduleName);
				if (cl == null) {
					throw new Exception (String.format (Messages.getString("JdbcDataSource.9"), moduleName), ex); //$NON-NLS-1$
				}
			}
		}
		else {
			final String logMessage = String.format (Messages.getString("JdbcDataSource.4"), moduleName); //$NON-NLS-1$
			// Messages for the internal module go to the rdbms logger and all other modules go to
			// the jdbc logger, both at debug level.
			if ("internal".equals (moduleName)) { //$NON-NLS-1$
				log.debug (logMessage);
			} else {
				jdbcLog.debug (logMessage);
			}
			
			cl = ClassLoaderServiceProvider.instance().getClassLoader (moduleName);
			if (cl == null) {
				throw new Exception (String.format (Messages.getString("JdbcDataSource.5"), moduleName)); //$NON-NLS-1$
			}
		}
		// Reached for explicit modules and for the internal fallback; when the default loader has
		// already loaded the driver, the method has returned above.
		try {
			Class.forName(driverClassName, true, cl);
			return cl;
		} catch (Exception ex) {
			throw new Exception (String.format (Messages.getString("JdbcDataSource.10"), driverClassName, moduleName), ex); //$NON-NLS-1$
		}
	}
	
	/**
	 * Called before a data source is handed out, so implementations can re-evaluate secured
	 * credential values; a resolution failure surfaces as ExternalValueResolverException.
	 */
	protected abstract void refreshCredentials() throws IExternalValueResolverPlugin.ExternalValueResolverException;
}
