/*
 * Holds a column's type descriptor together with a nullability flag; both can be replaced after
 * construction.
 */
package it.paco.receipecost.db;

public class ColumnProperties {
	public static final int  NULLABLE = 1;
	public static final int  NOT_NULLABLE = 0;
	/**
	 * NULLABLE is 1 and NOT_NULLABLE is 0; the constructor and setter store any int unchanged.
	 */
	private int nullable;
	private ColumnType columnType;
	public ColumnProperties(ColumnType columnType, int nullable) {
		this.nullable = nullable;
		this.columnType = columnType;
	}	
	
	public int getNullable() {
		return nullable;
	}
	public void setNullable(int nullable) {
		this.nullable = nullable;
	}
	public ColumnType getColumnType() {
		return columnType;
	}
	public void setColumnType(ColumnType columnType) {
		this.columnType = columnType;
	}
}
