/*
 * Stands in for the runtime's action context, which this project does not rebuild: the context the
 * runtime hands an action, with the connections it declares (their connection managers) and the
 * runtime data sources that hold their open JDBC connections, one for each connection name. The
 * connections come from the project's own DataSourceManager.
 */
package com.zenriza.standin.action;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.runtime.connection.jdbc.DataSourceConfiguration;
import com.drarara.xdi.runtime.connection.jdbc.DataSourceManager;
import com.zenriza.engine.core.main.connections.ConnectionManagerI;
import com.zenriza.engine.core.main.connections.RuntimeConnection;
import com.zenriza.engine.core.main.connections.RuntimeDatasource;
import com.zenriza.engine.core.manager.IActionContext;
import com.zenriza.engine.core.manager.IEngineContext;
import com.zenriza.engine.core.manager.RuntimeContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Gives an action the connection managers declared on it, and JDBC containers that open one
 * connection per name from DataSourceManager and reuse it until it is closed. Creating a container
 * locks its manager, and unlockAll releases every hold the calling thread has on that lock.
 * Closing a connection commits or rolls back only when auto-commit is off. The engine context is a
 * lambda that returns the runtime context passed to the constructor.
 */
public class ActionContextStandIn implements IActionContext
{
	private final String actionName;
	private final String actionId;
	private final ReentrantLock connectionLock = new ReentrantLock();
	private final Map<String, ConnectionManager> connectionManagers = new HashMap<>();
	private final RuntimeContext runtimeContext;

	public ActionContextStandIn(String actionName, String actionId, RuntimeContext runtimeContext)
	{
		this.actionName = actionName;
		this.actionId = actionId;
		this.runtimeContext = runtimeContext;
	}

	/**
	 * Declares a connection: the data source its connections come from and its connection parameters.
	 */
	public void declareConnection(String name, DataSourceConfiguration configuration, Map<String, String> parameters)
	{
		connectionManagers.put(name, new ConnectionManager(configuration, parameters));
	}

	@Override
	public String getActionName()
	{
		return actionName;
	}

	@Override
	public String getActionId()
	{
		return actionId;
	}

	@Override
	public ReentrantLock getConnectionlock()
	{
		return connectionLock;
	}

	@Override
	public boolean existsConnectionManager(String connectionName)
	{
		return connectionManagers.containsKey(connectionName);
	}

	@Override
	public ConnectionManagerI getConnectionManager(String connectionName) throws EngineExceptionI
	{
		ConnectionManager manager = connectionManagers.get(connectionName);
		if (manager == null)
			throw new EngineExceptionI("The action context stand-in has no connection manager named " + connectionName);
		return manager;
	}

	/**
	 * The new container keeps the connection manager locked until the action releases it.
	 */
	@Override
	public RuntimeDatasource<Connection> createJdbcContainer(ConnectionManagerI connectionManager)
	{
		ConnectionManager manager = (ConnectionManager) connectionManager;
		manager.lock.lock();
		return new JdbcContainer(manager.configuration);
	}

	@Override
	public IEngineContext getEngineContext()
	{
		return () -> runtimeContext;
	}

	static class ConnectionManager implements ConnectionManagerI
	{
		final DataSourceConfiguration configuration;
		final Map<String, String> parameters;
		final ReentrantLock lock = new ReentrantLock();
		RuntimeDatasource<?> runtimeDataSource;

		ConnectionManager(DataSourceConfiguration configuration, Map<String, String> parameters)
		{
			this.configuration = configuration;
			this.parameters = parameters;
		}

		@Override
		public String getConnectionParameter(IActionContext actionContext, String name)
		{
			return parameters.get(name);
		}

		@Override
		public boolean hasRuntimeDataSource()
		{
			return runtimeDataSource != null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> RuntimeDatasource<T> getRuntimeDataSource()
		{
			return (RuntimeDatasource<T>) runtimeDataSource;
		}

		@Override
		public void setRuntimeDataSource(RuntimeDatasource<?> dataSource)
		{
			runtimeDataSource = dataSource;
		}

		@Override
		public void unlockAll()
		{
			while (lock.isHeldByCurrentThread())
				lock.unlock();
		}
	}

	static class JdbcContainer implements RuntimeDatasource<Connection>
	{
		private final DataSourceConfiguration configuration;
		private final Map<String, RuntimeConnection<Connection>> connections = new HashMap<>();

		JdbcContainer(DataSourceConfiguration configuration)
		{
			this.configuration = configuration;
		}

		@Override
		public synchronized RuntimeConnection<Connection> getConnection(String name) throws EngineExceptionI
		{
			RuntimeConnection<Connection> held = connections.get(name);
			if (held == null)
			{
				final Connection connection;
				try
				{
					connection = DataSourceManager.instance().getDataSource(configuration).getConnection();
				}
				catch (SQLException e)
				{
					throw new EngineExceptionI(e);
				}
				held = new RuntimeConnection<Connection>()
				{
					@Override
					public Connection getUnderlyingConnection()
					{
						return connection;
					}

					@Override
					public void close(boolean commit) throws EngineExceptionI
					{
						remove(name);
						try
						{
							if (!connection.getAutoCommit())
							{
								if (commit)
									connection.commit();
								else
									connection.rollback();
							}
							connection.close();
						}
						catch (SQLException e)
						{
							throw new EngineExceptionI(e);
						}
					}
				};
				connections.put(name, held);
			}
			return held;
		}

		private synchronized void remove(String name)
		{
			connections.remove(name);
		}
	}
}
