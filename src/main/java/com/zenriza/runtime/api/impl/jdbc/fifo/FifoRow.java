/*
 * Holds one row's values in a fixed-size array. Each 1-based JDBC column index maps to array slot
 * index minus one.
 */
package com.zenriza.runtime.api.impl.jdbc.fifo;

/**
 * Internal data row used to store arrays of objets.
 */

public class FifoRow implements java.io.Serializable {

    private final Object[] datas;

    public FifoRow(final int columnCount) {
        this.datas = new Object[columnCount];
    }

    public Object getObject(final int columnIndex) {
        return datas[columnIndex - 1];
    }

    public void setObject(final  int columnIndex, final Object object) {
        datas[columnIndex - 1] = object;
    }

}
