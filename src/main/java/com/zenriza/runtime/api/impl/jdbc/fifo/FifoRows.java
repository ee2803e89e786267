/*
 * Collects rows in a thread-safe queue. cm must be set before createNewRow, which sizes each row
 * by its column count.
 */
package com.zenriza.runtime.api.impl.jdbc.fifo;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FifoRows {

	ConcurrentLinkedQueue<Row> queue = new ConcurrentLinkedQueue<Row>();
	ColumnMetadata cm;

	
	public Row createNewRow() throws SQLException{
		return new Row(cm.getColumnCount());
	}
	
	public synchronized void addRow(Row row)
	{
		queue.add(row);
		// notify wakes one thread waiting on this object, and it may only be called because this
		// method holds that monitor.
		notify();
	}
	
	public class Row{
		Object[] datas;
		
		Row(int size){
			datas = new Object[size];
		}
		
		public void addString(int column, String data){
			// Columns are 1-based as in JDBC, so column 1 maps to datas[0].
			datas[column-1] = data;
		}
		
		public String getString(int column){
			return (String)datas[column-1];
		}
	}
}
