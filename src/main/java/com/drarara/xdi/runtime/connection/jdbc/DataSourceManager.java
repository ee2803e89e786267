/*
 * Keeps one data source for each distinct DataSourceConfiguration in a Guava LoadingCache and
 * hands it out through a single shared instance. On a cache miss it builds either a Hikari-backed
 * pooled source or a per-request driver source, depending on the pool flag. Every lookup then asks
 * the source to refresh its credentials. When an entry is evicted or invalidated, pooled wrappers
 * are closed, and a shutdown hook invalidates everything on JVM exit.
 */
package com.drarara.xdi.runtime.connection.jdbc;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheBuilderSpec;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Manages cached JDBC data sources
 */
public class DataSourceManager {


	private class CredentialResolutionException extends RuntimeException {
		CredentialResolutionException(Exception cause) {
			super("Failed to refresh datasource credentials", cause);
		}
	}

	private static final DataSourceManager INSTANCE = new DataSourceManager();
	
	private CacheLoader<DataSourceConfiguration, AbstractDataSourceImpl> dataSourceCacheLoader = new CacheLoader<DataSourceConfiguration, AbstractDataSourceImpl>() {
		@Override
		public AbstractDataSourceImpl load(DataSourceConfiguration config) {
			return doCreateDataSource(config);
		}

		private AbstractDataSourceImpl doCreateDataSource(DataSourceConfiguration configuration) {
			return configuration.isEnablePool() ?
					new HikariDataSourceImpl(configuration.jdbcParameters()) :
						new DriverManagerDataSourceImpl(configuration.jdbcParameters());
		}
	};
	private RemovalListener<DataSourceConfiguration, DataSource> removalListener = entry -> {
		DataSource value;
		// Only wrapper implementations own a pool to close; driver-manager sources hold none and
		// are simply dropped.
		if( (value = entry.getValue()) instanceof AbstractDataSourceWrapperImpl) {
			AbstractDataSourceWrapperImpl wrapper = (AbstractDataSourceWrapperImpl)value;
			try {
				wrapper.close();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	};
	/**
	 * Eviction and expiry come from the system property when it is set and parses as a
	 * CacheBuilderSpec; otherwise entries are never evicted by size or time.
	 */
	private LoadingCache<DataSourceConfiguration, AbstractDataSourceImpl> dataSourceCache = cacheBuilderSpecProperty("xdi.runtime.jdbcDataSourceCache",
			CacheBuilder.newBuilder())
	.removalListener(removalListener)
	.build(dataSourceCacheLoader);

	private DataSourceManager() {
		//-----------------------------------------------------------------------
		// Clean up the pool of connections when the application shuts down.
		//-----------------------------------------------------------------------
		Thread thread = new Thread( () -> dataSourceCache.invalidateAll() );
		// Registered once, because the constructor only runs for the single static instance.
		Runtime.getRuntime().addShutdownHook( thread );
	}

	public static DataSourceManager instance() {
		return INSTANCE;
	}


	/**
	 * A spec that fails to parse is ignored and the default builder is returned; for example, a
	 * value of "foo" yields the unbounded builder.
	 */
	private static CacheBuilder<Object, Object> cacheBuilderSpecProperty(String propName, CacheBuilder<Object, Object> defaultValue ) {
		String propValue = System.getProperty(propName);
		if( propValue == null ) {
			return defaultValue;
		}
		else {
			try {
				CacheBuilderSpec cacheBuilderSpec = CacheBuilderSpec.parse(propValue);
				return CacheBuilder.from(cacheBuilderSpec);
			} catch (IllegalArgumentException e) {
				return defaultValue;
			}
		}
	}

	public DataSource getDataSource(DataSourceConfiguration configuration) {
		// getUnchecked wraps any exception from the loader in an unchecked exception instead of a
		// checked one.
		AbstractDataSourceImpl ds = dataSourceCache.getUnchecked(configuration);
		try {
			// Runs on every call, not only at creation, so a cached pooled source picks up changed
			// secured credential values.
			ds.refreshCredentials();
			return ds;
		} catch (IExternalValueResolverPlugin.ExternalValueResolverException e) {
			throw new CredentialResolutionException(e);
		}
	}
}
