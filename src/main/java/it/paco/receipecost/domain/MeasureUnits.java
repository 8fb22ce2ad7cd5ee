/*
 * Maps rows of tb_measure_units to MeasureUnits objects, using the text code as the key for
 * lookup, update and delete, and binding it as a ? parameter. Static methods run the queries and
 * writes through the shared handle mDb, and the instance overrides pass the object's fields to
 * them. setAllVisible writes the visible column on every row at once. Each write can open and
 * commit its own transaction, or, when startTransaction is false, run inside one the caller has
 * open.
 */
package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;

import java.util.HashMap;
import java.util.Map;

/*
 * Classe DOMINIO della tabella tb_measure_units
 */
public class MeasureUnits extends Domain {
	
	public static final String TABLE_NAME = "tb_measure_units";
	
	//definizione colonne
	public static final String CODE = "code";
	public static final String SYMBOL = "symbol";
	public static final String CONVERSION_FACTOR = "conversion_factor";
	public static final String GROUP_CODE = "group_code";  
	public static final String ORDER = "itemorder";
	public static final String VISIBLE = "visible";
	
	/**
	 * fetchElementById addresses columns by index, so this order must not change.
	 */
	public static final String[] TABLE_COLUMNS = { _ID,
												CODE,
												SYMBOL,
												CONVERSION_FACTOR,
												GROUP_CODE,
												ORDER,
												VISIBLE
												};

	/**
	 * Every column is not nullable, and VISIBLE is the only column given a default value,
	 * IS_VISIBLE.
	 */
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	static {
		COLUMN_PROPERTIES.put(_ID, new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(CODE, new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(SYMBOL, new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(CONVERSION_FACTOR, new ColumnProperties(new ColumnType<Double>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(GROUP_CODE, new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ORDER, new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(VISIBLE, new ColumnProperties(new ColumnType<Integer>(IS_VISIBLE, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
	}
	
	private String code;
	private String symbol;
	private Float conversionFactor;
	private String groupCode;
	private Integer order;
	private Integer visible;

	/**
	 * The code alone is enough for delete(boolean), whose WHERE clause needs nothing else.
	 */
	public MeasureUnits (String code) {
		this.code = code;
	}

	public MeasureUnits (String code,
			   String symbol, 
			   Float conversionFactor, 
			   String groupCode, 
			   Integer order, 
			   Integer visible) {
		
		this.code = code;
		this.symbol = symbol;
		this.conversionFactor = conversionFactor;
		this.groupCode = groupCode;
		this.order = order;
		this.visible = visible;
		
	}
	
	public static String getSqlTable() {
		return null;
	}
	
	public static String[] getQualifiedColumns() {
		String[] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]); 
		}
		return qualifiedColumns;
	}
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	/**
	 * The code is bound to the ? placeholder, so it is passed as a value and not as SQL text. The
	 * cursor is left open for the caller to close.
	 */
	public static Cursor fetchById(String code) {
		String[] campi = TABLE_COLUMNS;
		String[] conditionValues = {code};
		return mDb.query(TABLE_NAME,
                 		campi,
                 		CODE+"=?", conditionValues, null, null, null);
	}
	
	/**
	 * Returns null when no unit has this code. The _ID column is fetched but not read, because
	 * this class keeps no id field.
	 */
	public static MeasureUnits fetchElementById(String code) {
		MeasureUnits el = null;
		String[] campi = TABLE_COLUMNS;
		String[] conditionValues = {code};
		Cursor c = mDb.query(TABLE_NAME,
		                 		campi,
		                 		CODE+"=?", conditionValues, null, null, null);
	
		if (c.moveToFirst()) {
			el = new MeasureUnits(c.getString(c.getColumnIndex(TABLE_COLUMNS[1])),
								   c.getString(c.getColumnIndex(TABLE_COLUMNS[2])),
								   c.getFloat(c.getColumnIndex(TABLE_COLUMNS[3])), 
								   c.getString(c.getColumnIndex(TABLE_COLUMNS[4])), 
								   c.getInt(c.getColumnIndex(TABLE_COLUMNS[5])),
								   c.getInt(c.getColumnIndex(TABLE_COLUMNS[6])));
			c.close();
		} else {
			c.close();
		}
		return el;
	}
	
	public static Cursor fetch(String cond) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME,
                 		campi,
                 		cond, null, null, null, null);
	}
	
	public Cursor fetch(String cond,
						String[] values) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME,
                 		campi,
                 		cond, values, null, null, null);
	}
	
	public static Cursor fetch(String cond,
							   String[] values,
							   String ord) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME,
                 		campi,
                 		cond, values, null, null, ord);
	}

	/**
	 * Every argument is put as it is, nulls included. Returns the SQLite row id, not the code.
	 */
	public static long insert(String code,
			   String symbol, 
			   Float conversionFactor, 
			   String groupCode, 
			   Integer order, 
			   Integer visible,
			   boolean startTransaction) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(CODE, code);
		cv.put(SYMBOL, symbol);
		cv.put(CONVERSION_FACTOR, conversionFactor);
		cv.put(GROUP_CODE, groupCode);
		cv.put(ORDER, order);
		cv.put(VISIBLE, visible);
		long idElem;
		try {
			if (startTransaction) {
				mDb.beginTransaction();
			}
			idElem=mDb.insertOrThrow(TABLE_NAME, null, cv);
			if (startTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (startTransaction) {
				mDb.endTransaction();
			}
		}
		return idElem;
	}
	
	@Override
	public long insert(boolean startTransaction) throws Exception {
		return insert(this.code,
				this.symbol, 
				this.conversionFactor, 
				this.groupCode, 
				this.order, 
				this.visible,
				startTransaction);
	}
	
	/**
	 * code is both the lookup key and a written value, so the same code is written back and a unit
	 * cannot be renamed here. The other columns change only when their argument is not null.
	 * Returns the number of rows changed.
	 */
	public long update(String code,
			   String symbol, 
			   Float conversionFactor, 
			   String groupCode, 
			   Integer order, 
			   Integer visible,
			   boolean startTransaction) {
		int rowMod;
		ContentValues cv = new ContentValues();
		if (code != null) cv.put(CODE, code);
		if (symbol != null) cv.put(SYMBOL, symbol);
		if (conversionFactor != null) cv.put(CONVERSION_FACTOR, conversionFactor);
		if (groupCode != null) cv.put(GROUP_CODE, groupCode);
		if (order != null) cv.put(ORDER, order);
		if (visible != null) cv.put(VISIBLE, visible);
		
		String[] conditionValues = {code};
		try {
			if (startTransaction) {
				mDb.beginTransaction();
			}
			rowMod = mDb.update(TABLE_NAME, cv, "code=?", conditionValues);
			if (startTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (startTransaction) {
				mDb.endTransaction();
			}
		}
		return rowMod;
	}
	
	@Override
	public long update(boolean startTransaction) throws Exception {
		return update(this.code, 
				this.symbol, 
				this.conversionFactor,
				this.groupCode,
				this.order,
				this.visible, 
				startTransaction);
	}
	
	/**
	 * A null WHERE clause applies the given value to every row. Returns how many rows were
	 * changed.
	 */
	public long setAllVisible(Integer visible, boolean startTransaction) {
		int rowMod;
		ContentValues cv = new ContentValues();
		if (visible != null) cv.put(VISIBLE, visible);
	
		try {
			if (startTransaction) {
				mDb.beginTransaction();
			}
			rowMod = mDb.update(TABLE_NAME, cv, null, null);
			if (startTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (startTransaction) {
				mDb.endTransaction();
			}
		}
		return rowMod;
	}

	/**
	 * Removes the row whose code matches, binding the code as a parameter. Returns the number of
	 * rows removed, which is 0 when no unit has that code.
	 */
	public long delete(String code, boolean startTransaction) {
		int rowDel;
		if (startTransaction) {
			mDb.beginTransaction();
		}
		try {
			String[] conditionValues = {code};
			rowDel = mDb.delete(TABLE_NAME, CODE+"=?", conditionValues);
			if (startTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			if (startTransaction) {
				mDb.endTransaction();
			}
		}
		return rowDel;
	}
	
	@Override
	public long delete(boolean startTransaction) throws Exception {
		return delete(this.code, startTransaction);
	}

}
