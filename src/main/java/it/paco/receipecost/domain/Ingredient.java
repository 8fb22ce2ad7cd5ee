/*
 * Maps rows of tb_ingredients to Ingredient objects and back, through the shared database handle
 * mDb that every query and write here uses. Static methods do the database work and the instance
 * overrides of insert, update and delete pass the object's fields to them. Each write takes a
 * startTransaction flag: when true the method opens, commits and ends its own transaction, and
 * when false it runs inside whatever the caller has open. dbToCsv and csvToDb turn one instance
 * into a ten-field text line and back, in the same field order.
 */
package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Classe DOMINIO della tabella tb_ingredients
 */
public class Ingredient extends Domain {
	
	public static final String TABLE_NAME = "tb_ingredients";
	public static final String START_TAG = "Start_ingredients";
	public static final String END_TAG = "End_ingredients";
	
	//definizione colonne
	public static final String ID_GENERIC_INGREDIENT = "id_generic_ingredient";
	public static final String QUANTITY = "quantity";
	public static final String QUANTITY_MEASURE_UNIT_CODE = "qty_measure_unit_code";
	public static final String REAL_PRICE = "real_price";
	public static final String PERC_REJECT = "perc_reject";
	public static final String PERC_INCIDENT_COST = "perc_incident_cost";
	public static final String TOT_COST = "tot_cost";
	public static final String DINS = "ins_date";
	public static final String DMOD = "mod_date";
	
	/**
	 * This order is the projection of every query here. fetchAllElement reads the id through index
	 * 0 and update builds its WHERE clause from index 0, so _ID must stay first.
	 */
	public static final String[] TABLE_COLUMNS = { _ID,
												ID_GENERIC_INGREDIENT,
												QUANTITY,
												QUANTITY_MEASURE_UNIT_CODE,
												REAL_PRICE,
												PERC_REJECT,
												PERC_INCIDENT_COST,
												TOT_COST,
												DINS,
												DMOD
												};

	/**
	 * Column types and nullability, keyed by column name. Only the modification time may be null,
	 * because insert never sets it and only update stamps it.
	 */
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	static {
		COLUMN_PROPERTIES.put(_ID, new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ID_GENERIC_INGREDIENT, new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(QUANTITY, new ColumnProperties(new ColumnType<Double>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(QUANTITY_MEASURE_UNIT_CODE, new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(REAL_PRICE, new ColumnProperties(new ColumnType<Double>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(PERC_REJECT, new ColumnProperties(new ColumnType<Double>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(PERC_INCIDENT_COST, new ColumnProperties(new ColumnType<Double>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TOT_COST, new ColumnProperties(new ColumnType<Double>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(DINS, new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(DMOD, new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NULLABLE));
	}
	
	/**
	 * Boxed so that null can mean "not set": update leaves a column alone when its field is null,
	 * and dbToCsv writes a default for it.
	 */
	private Long id;
	private Long idGenericIngredient;
	private Float quantity;
	private String qtyMeasureUnitCode; 
	private Float realPrice; 
	private Float percReject;
	private Float percIncidentCost;
	private Float totCost;
	private Date insDate;
	private Date modDate;

	/**
	 * Holds only the id, which is all delete(boolean) needs. update(boolean) on such an instance
	 * changes nothing but the modification time, because every other field is null.
	 */
	public Ingredient (long id) {
		this.id = id;
	}

	public Ingredient (long id,
					   long idGenericIngredient,
					   Float quantity,
					   String qtyMeasureUnitCode, 
					   Float realPrice, 
					   Float percReject, 
					   Float percIncidentCost, 
					   Float totCost, 
					   Date insDate, 
					   Date modDate) {
		
		this.id = id;
		this.idGenericIngredient = idGenericIngredient;
		this.quantity = quantity;
		this.qtyMeasureUnitCode = qtyMeasureUnitCode;
		this.realPrice = realPrice;
		this.percReject = percReject;
		this.percIncidentCost = percIncidentCost;
		this.totCost = totCost;
		this.insDate = insDate;
		this.modDate = modDate;
		
	}
	
	public static String getSqlTable() {
		return null;
	}
	
	/**
	 * Prefixes each column with the table name, so that quantity becomes tb_ingredients.quantity
	 * and can be told apart from a column of the same name in another table.
	 */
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
	 * The cursor is returned open and the caller must close it.
	 */
	public static Cursor fetchById(long id) {
		return mDb.query(TABLE_NAME,
		                 		TABLE_COLUMNS,
		                 		_ID+" = "+id, null, null, null, null);
	}
	
	/**
	 * Returns null when no row has this id, and closes the cursor on both paths. The two times are
	 * rebuilt from the epoch milliseconds that insert and update store.
	 */
	public static Ingredient fetchElementById(long id) {
		Cursor c = mDb.query(TABLE_NAME,
		                 		TABLE_COLUMNS,
		                 		_ID+" = "+id, null, null, null, null);

		if (c.moveToFirst()) {
			Ingredient el = new Ingredient(id,
										   c.getLong(c.getColumnIndex(ID_GENERIC_INGREDIENT)), 
										   c.getFloat(c.getColumnIndex(QUANTITY)), 
										   c.getString(c.getColumnIndex(QUANTITY_MEASURE_UNIT_CODE)), 
										   c.getFloat(c.getColumnIndex(REAL_PRICE)), 
										   c.getFloat(c.getColumnIndex(PERC_REJECT)), 
										   c.getFloat(c.getColumnIndex(PERC_INCIDENT_COST)), 
										   c.getFloat(c.getColumnIndex(TOT_COST)),
										   new Date(c.getLong(c.getColumnIndex(DINS))),
										   new Date(c.getLong(c.getColumnIndex(DMOD)))
										   );
			c.close();
			return el;
		}
		c.close();
		return null;
	}
	
	/**
	 * moveToNext starts before the first row, so the loop visits each row once, and an empty table
	 * gives an empty list.
	 */
	public static List<Ingredient> fetchAllElement() {

		Cursor c = mDb.query(TABLE_NAME,
		                 		TABLE_COLUMNS,
		                 		null, null, null, null, null);
		List<Ingredient> list = new ArrayList<Ingredient>();
		while (c.moveToNext()) {
			Ingredient el = new Ingredient(c.getLong(c.getColumnIndex(TABLE_COLUMNS[0])),
										   c.getLong(c.getColumnIndex(ID_GENERIC_INGREDIENT)),
										   c.getFloat(c.getColumnIndex(QUANTITY)), 
										   c.getString(c.getColumnIndex(QUANTITY_MEASURE_UNIT_CODE)), 
										   c.getFloat(c.getColumnIndex(REAL_PRICE)), 
										   c.getFloat(c.getColumnIndex(PERC_REJECT)), 
										   c.getFloat(c.getColumnIndex(PERC_INCIDENT_COST)), 
										   c.getFloat(c.getColumnIndex(TOT_COST)),
										   new Date(c.getLong(c.getColumnIndex(DINS))),
										   new Date(c.getLong(c.getColumnIndex(DMOD)))
										   );
			list.add(el);
		}
		c.close();
		return list;
	}
	
	/**
	 * cond is used as the WHERE clause text exactly as given, and null selects every row. The
	 * cursors from all three fetch methods are left open for the caller to close.
	 */
	public static Cursor fetch(String cond) {
		return mDb.query(TABLE_NAME,
                 		TABLE_COLUMNS,
                 		cond, null, null, null, null);
	}
	
	public Cursor fetch(String cond, String[] values) {
		return mDb.query(TABLE_NAME,
                 		TABLE_COLUMNS,
                 		cond, values, null, null, null);
	}
	
	/**
	 * The entries of values fill the ? placeholders in cond, in order. orderBy is the ORDER BY
	 * text without the keyword, and null leaves the order to the database.
	 */
	public static Cursor fetch(String cond, String[] values, String orderBy) {
		return mDb.query(TABLE_NAME,
                TABLE_COLUMNS,
                cond, values, null, null, orderBy);
	}
	
	public Cursor search(String cond) {
		return null;
	}
	
	/**
	 * Stamps the insertion time with the current time and leaves the modification time unset.
	 * Returns the row id from insertOrThrow, which throws SQLException when the row cannot be
	 * inserted, for example on a constraint violation.
	 */
	public static long insert(Long id,
							  long idGenericIngredient,
							  float quantity,
							  String qtyMeasureUnitCode, 
							  float realPrice, 
							  float percReject, 
							  float percIncidentCost, 
							  float totCost,
							  boolean startTransaction) throws Exception {
		ContentValues cv = new ContentValues();
		// -1 means no explicit id: let the database assign one
		if (id != null && id != -1L) {
			cv.put(_ID, id);
		}
		cv.put(ID_GENERIC_INGREDIENT, idGenericIngredient);
		cv.put(QUANTITY, quantity);
		cv.put(QUANTITY_MEASURE_UNIT_CODE, qtyMeasureUnitCode);
		cv.put(REAL_PRICE, realPrice);
		cv.put(PERC_REJECT, percReject);
		cv.put(PERC_INCIDENT_COST, percIncidentCost);
		cv.put(TOT_COST, totCost);
		cv.put(DINS, new Date().getTime());
		long idElem;
		// With startTransaction false no transaction is opened here, so a surrounding transaction
		// of the caller decides whether the row is kept.
		try {
			if (startTransaction) {
				mDb.beginTransaction();
			}
			idElem=mDb.insertOrThrow(TABLE_NAME, null, cv);
			if (startTransaction) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			// endTransaction sits in finally, so if the insert throws before
			// setTransactionSuccessful, the transaction opened here is rolled back rather than
			// left open.
			if (startTransaction) {
				mDb.endTransaction();
			}
		}
		return idElem;
	}
	
	@Override
	public long insert(boolean startTransaction) throws Exception {
		// The id passes through as it is, so a null or -1 id lets the database assign one.
		return insert(this.id, 
					  this.idGenericIngredient, 
					  this.quantity,
					  this.qtyMeasureUnitCode, 
					  this.realPrice, 
					  this.percReject,
					  this.percIncidentCost,
					  this.totCost,
					  startTransaction);
	}
	
	/**
	 * Writes only the arguments that are not null, so null means "leave this column as it is". For
	 * example, passing only quantity 2.0 changes quantity and mod_date. Returns the number of rows
	 * changed, which is 0 when no row has this id.
	 */
	public long update(Long id,
                       Long idGenericIngredient,
					   Float quantity,
					   String qtyMeasureUnitCode, 
					   Float realPrice, 
					   Float percReject, 
					   Float percIncidentCost, 
					   Float totCost,
					   boolean startTransaction) {
		int rowMod;
		ContentValues cv = new ContentValues();
		if (idGenericIngredient != null) cv.put(ID_GENERIC_INGREDIENT, idGenericIngredient);
		if (quantity != null) cv.put(QUANTITY, quantity);
		if (qtyMeasureUnitCode != null) cv.put(QUANTITY_MEASURE_UNIT_CODE, qtyMeasureUnitCode);
		if (realPrice != null) cv.put(REAL_PRICE, realPrice);
		if (percReject != null) cv.put(PERC_REJECT, percReject);
		if (percIncidentCost != null) cv.put(PERC_INCIDENT_COST, percIncidentCost);
		if (totCost != null) cv.put(TOT_COST, totCost);
		// The modification time is always set, so the values are never empty even when every field
		// argument is null.
		cv.put(DMOD, new Date().getTime());
		try {
			if (startTransaction) {
				mDb.beginTransaction();
			}
			rowMod = mDb.update(TABLE_NAME, cv, TABLE_COLUMNS[0]+"="+id, null);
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
		return update(this.id, 
					  this.idGenericIngredient, 
					  this.quantity, 
					  this.qtyMeasureUnitCode, 
					  this.realPrice, 
					  this.percReject, 
					  this.percIncidentCost,
					  this.totCost,
					  startTransaction);
	}
	
	/**
	 * Returns the number of rows removed, which is 1, or 0 for an id that does not exist. Unlike
	 * insert and update, beginTransaction is called before the try.
	 */
	public static long delete(long id, boolean startTransaction) {
		int rowDel;
		if (startTransaction) {
			mDb.beginTransaction();
		}
		try {
			rowDel = mDb.delete(TABLE_NAME, _ID+" = "+id, null);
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
		return delete(this.id, startTransaction);
	}

    /**
     * A null WHERE clause removes every row of the table. Returns how many rows were removed.
     */
    public static long deleteAll(boolean startTransaction) {
        int rowDel;
        if (startTransaction) {
            mDb.beginTransaction();
        }
        try {
            rowDel = mDb.delete(TABLE_NAME, null, null);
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

	public Long getId() {
		return id;
	}

	public Long getIdGenericIngredient() {
		return idGenericIngredient;
	}

	public String getQtyMeasureUnitCode() {
		return qtyMeasureUnitCode;
	}
	
	/**
	 * Writes the ten fields csvToDb expects, comma-separated and unquoted. Null amounts are
	 * written as 0, a null generic ingredient id and null dates as an empty field, a null id as
	 * the text null, and dates as epoch milliseconds. For example, id 5, generic id 2, quantity
	 * 1.5 kg, price 3, reject 10, incident 0 and total 4.5 give "5,2,1.5,kg,3.0,10.0,0.0,4.5,"
	 * followed by the two times.
	 */
	public String dbToCsv() {
		StringBuffer strIngredient = new StringBuffer();

		strIngredient.append(id+",");
		strIngredient.append((idGenericIngredient==null ? "" : idGenericIngredient)+",");
		strIngredient.append((quantity==null ? "0" : quantity)+",");
		strIngredient.append(qtyMeasureUnitCode+",");
		strIngredient.append((realPrice==null ? "0" : realPrice)+",");
		strIngredient.append((percReject==null ? "0" : percReject)+",");
		strIngredient.append((percIncidentCost==null ? "0" : percIncidentCost)+",");
		strIngredient.append((totCost==null ? "0" : totCost)+",");
		strIngredient.append((insDate==null ? "" : insDate.getTime())+",");
		strIngredient.append(modDate==null ? "" : modDate.getTime());

		return strIngredient.toString();
	}

	/**
	 * Reads one line in the field order dbToCsv writes: id, generic ingredient id, quantity, unit
	 * code, real price, reject percent, incident cost percent, total cost, then insertion and
	 * modification time in epoch milliseconds. Quotes are stripped and fields are split on commas,
	 * so the unit code may contain neither. A trailing empty field, such as an empty modification
	 * time, is kept. Unparsable ids and dates become null, and unparsable amounts become 0. A line
	 * with fewer than ten fields throws ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public void csvToDb(String ingredient) {
		// Every double quote is removed before the split.
		String[] mIngredient = ingredient.replaceAll("\"", "").split(",", -1);
		// i advances inside each index expression before parsing, so a field that fails to parse
		// still moves on and the later fields keep their positions.
		int i = 0;
		try {
	    	id = Long.parseLong(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	id = null;
	    }
	    try {
	    	idGenericIngredient = Long.parseLong(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	idGenericIngredient = null;
	    }
	    try {
	    	quantity = Float.parseFloat(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	quantity = 0f;
	    }
	    // The unit code is kept verbatim with no parsing, so an empty field gives an empty string,
	    // not null.
	    qtyMeasureUnitCode = mIngredient[i++];
	    try {
	    	realPrice = Float.parseFloat(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	realPrice = 0f;
	    }
	    try {
	    	percReject = Float.parseFloat(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	percReject = 0f;
	    }
	    try {
	    	percIncidentCost = Float.parseFloat(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	percIncidentCost = 0f;
	    }
	    try {
	    	totCost = Float.parseFloat(mIngredient[i++]);
	    } catch (NumberFormatException e) {
	    	totCost = 0f;
	    }
	   
	    try {
	    	insDate = new Date(Long.parseLong(mIngredient[i++]));
	    } catch (NumberFormatException e) {
	    	insDate = null;
	    }
	    try {
	    	// An empty trailing field, as written for a null modification time, throws
	    	// NumberFormatException here and yields null.
	    	modDate = new Date(Long.parseLong(mIngredient[i++]));
	    } catch (NumberFormatException e) {
	    	modDate = null;
	    }
	}
}
