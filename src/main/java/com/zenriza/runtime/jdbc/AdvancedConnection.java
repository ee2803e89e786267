/*
 * Wraps a JDBC connection and, when reuse is enabled, caches one prepared statement per SQL string
 * so repeated prepareStatement calls return the same object. Callers get a wrapper whose close
 * does nothing, while the real statements are kept separately and closed only when the connection
 * closes.
 */
package com.zenriza.runtime.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AdvancedConnection extends ConnectionWrapper
{
	Map<String, PreparedStatement> cachePreparedStatement = new HashMap<>();
	/**
	 * Real driver statements keyed by the same SQL, kept so close can release them.
	 */
	Map<String, PreparedStatement> cacheRealPreparedStatement = new HashMap<>();
	boolean reusePreparedStatement = false;
	
	/**
	 * 
	 * @param connection the connection which is wrapped
	 * @param reusePreparedStatement is the cache of preparedStatement activated
	 */
	public AdvancedConnection(Connection connection, boolean reusePreparedStatement)
	{
		super(connection);
		this.reusePreparedStatement = reusePreparedStatement;
	}
	
	 @Override
	 public void close() throws SQLException
	 {
		 if (reusePreparedStatement)
		 {
			 for (PreparedStatement ps : this.cacheRealPreparedStatement.values())
				 ps.close();
			 this.cacheRealPreparedStatement.clear();
			 this.cachePreparedStatement.clear();
		 }
		 super.close();
	 }
	 
	 @Override
	 public PreparedStatement prepareStatement(String sql) throws SQLException
	 {
		 PreparedStatement ps = null;
		 if (reusePreparedStatement)
		 {
			 ps = this.cachePreparedStatement.get(sql);
			 if (ps!=null)
				 return ps;
			 else
			 {
				 PreparedStatement real = super.prepareStatement(sql);
				 // Closing this wrapper is a no-op, so one caller's close cannot invalidate the
				 // cached statement handed to later callers.
				 ps = new PreparedStatementWrapper(real)
				 {

					@Override
					public void close() throws SQLException 
					{
					}
				 };
				 this.cachePreparedStatement.put(sql, ps);
				 this.cacheRealPreparedStatement.put(sql, real);
				 return ps;
			 }
		 }
		 else
			 return super.prepareStatement(sql);
	 }
	 

}
