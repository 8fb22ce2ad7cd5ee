/*
 * Maps ingredient records, each with a name, a unit price, currency and measure-unit codes, and
 * insert and modify times, to and from one database table and a comma-separated text line. Every
 * query and write goes through the inherited mDb handle and refers to columns by their position in
 * TABLE_COLUMNS, so that array's order is shared by the SQL, the cursor reads, dbToCsv and
 * csvToDb. Static methods work on rows by id, name or free condition, and the instance insert,
 * update and delete pass the object's fields to them. With startTransaction false, each write runs
 * inside whatever transaction the caller already holds.
 */
package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;
import it.paco.receipecost.db.ColumnType.Tipo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericIngredient extends Domain{
	public static final String TABLE_NAME = "tb_generic_ingredients";
	public static final String START_TAG = "Start_generic_ingredients";
	public static final String END_TAG = "End_generic_ingredients";
	/**
	 * Position matters: the code reads entries by index (0 is the row key, 5 the insert time, 6
	 * the modification time), so reordering this array changes which column every method touches.
	 */
	public static final String[] TABLE_COLUMNS = new String[]{"_id", "name", "unit_price", "unit_price_currency_code", "unit_price_mes_unit_code", "ins_date", "mod_date"};
	public static final String NAME = TABLE_COLUMNS[1];
	public static final String 
	UNIT_PRICE = TABLE_COLUMNS[2],
	UNIT_PRICE_CURRENCY_CODE = TABLE_COLUMNS[3],
	UNIT_PRICE_MEASURE_UNIT_CODE = TABLE_COLUMNS[4],	
	DINS = TABLE_COLUMNS[5],
	DMOD = TABLE_COLUMNS[6];	
	
	private Long id;
	private String name;
	private Float unitPrice;
	private String unitPriceCurrencyCode;
	private String unitPriceMeasureUnitCode;
	
	private Date insDate;
	private Date modDate;
	
	/**
	 * Column metadata keyed by column name; the static block below fills it once when the class
	 * loads.
	 */
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	 
	static 	{
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[0], new ColumnProperties(new ColumnType<Long>(null,Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[1], new ColumnProperties(new ColumnType<String>(null,Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[2], new ColumnProperties(new ColumnType<String>(null,Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[3], new ColumnProperties(new ColumnType<String>(null,Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[4], new ColumnProperties(new ColumnType<String>(null,Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[5], new ColumnProperties(new ColumnType<Long>(null,Tipo.LONG), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[6], new ColumnProperties(new ColumnType<Long>(null,Tipo.LONG), ColumnProperties.NULLABLE));		
	}
	
	public static String getSqlTable() {
	    return null;
	}
	/**
	 * Sets only the id, leaving every other field null; this is enough for delete(boolean), which
	 * reads just the id.
	 */
	public GenericIngredient(long id) {
		this.id = id;
	}

	public GenericIngredient(long id, String name, float unitPrice, String unitPriceCurrencyCode, String unitPriceMeasureUnitCode, Date insDate,
			Date modDate) {
		this.id = id;
		this.name = name;
		this.unitPrice = unitPrice;
		this.unitPriceCurrencyCode = unitPriceCurrencyCode;
		this.unitPriceMeasureUnitCode = unitPriceMeasureUnitCode;
		this.insDate = insDate;
		this.modDate = modDate;
	}
	
	/**
	 * Prefixes every column with the table name, e.g. "name" becomes
	 * "tb_generic_ingredients.name", for queries that join tables with clashing column names.
	 */
	public static String[] getQualifiedColumns(){
		String[] qualifiedColumns =  new String[GenericIngredient.TABLE_COLUMNS.length];  
		for( int i = 0; i <  GenericIngredient.TABLE_COLUMNS.length; i++){
		  qualifiedColumns[i]  =  addPrefix(GenericIngredient.TABLE_COLUMNS[i]);   
		}
		return qualifiedColumns;
	}
	
	public static String addPrefix(String column){
		return  GenericIngredient.TABLE_NAME + "."+ column; 
	}
	
	/**
	 * The id is written into the where clause as a number, e.g. "_id = 7". The caller owns the
	 * returned cursor and must close it.
	 */
	public static Cursor fetchById(long id) {
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		return mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, GenericIngredient.TABLE_COLUMNS[0]+" = "+id, null, null,
				null, null);
	}
	
	/**
	 * Returns null when no row has this id. Only the first row is read, and the cursor is closed
	 * on both branches.
	 */
	public static GenericIngredient fetchElementById(long id) {
		GenericIngredient el = null;
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		Cursor c = mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, GenericIngredient.TABLE_COLUMNS[0]+" = "+id, null, null,
				null, null);
		if(c.moveToFirst()){
			el = new GenericIngredient(id, 
					c.getString(c.getColumnIndex(GenericIngredient.NAME)), 
					c.getFloat(c.getColumnIndex(GenericIngredient.UNIT_PRICE)),
					c.getString(c.getColumnIndex(GenericIngredient.UNIT_PRICE_CURRENCY_CODE)),
					c.getString(c.getColumnIndex(GenericIngredient.UNIT_PRICE_MEASURE_UNIT_CODE)),
					new Date(c.getLong(c.getColumnIndex(GenericIngredient.DINS))),
					new Date(c.getLong(c.getColumnIndex(GenericIngredient.DMOD))));			
			c.close();
		}else{
			c.close();
		}
		return  el;
	}
	
	/**
	 * The name is bound as a query argument rather than joined into the SQL. If several rows share
	 * the name, only the first returned is used; null means no match.
	 */
	public static GenericIngredient fetchElementByName(String name) {
		GenericIngredient el = null;
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		String[] ingName = {name};
		Cursor c = mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, GenericIngredient.NAME+" = ?", ingName, null,
				null, null);
		if(c.moveToFirst()){
			el = new GenericIngredient(c.getLong(c.getColumnIndex(GenericIngredient.TABLE_COLUMNS[0])), 
					c.getString(c.getColumnIndex(GenericIngredient.NAME)), 
					c.getFloat(c.getColumnIndex(GenericIngredient.UNIT_PRICE)),
					c.getString(c.getColumnIndex(GenericIngredient.UNIT_PRICE_CURRENCY_CODE)),
					c.getString(c.getColumnIndex(GenericIngredient.UNIT_PRICE_MEASURE_UNIT_CODE)),
					new Date(c.getLong(c.getColumnIndex(GenericIngredient.DINS))),
					new Date(c.getLong(c.getColumnIndex(GenericIngredient.DMOD))));			
			c.close();
		}else{
			c.close();
		}
		return  el;
	}

	/**
	 * A new cursor sits before its first row, so moveToNext visits every row, including the first;
	 * an empty table gives an empty list, not null.
	 */
	public static List<GenericIngredient> fetchAllElement() {
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		Cursor c = mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, null, null, null,
				null, null);
		List<GenericIngredient> list = new ArrayList<GenericIngredient>();
		GenericIngredient el;
		while(c.moveToNext()){
			el = new GenericIngredient(c.getLong(c.getColumnIndex(GenericIngredient.TABLE_COLUMNS[0])), 
					c.getString(c.getColumnIndex(GenericIngredient.NAME)), 
					c.getFloat(c.getColumnIndex(GenericIngredient.UNIT_PRICE)),
					c.getString(c.getColumnIndex(GenericIngredient.UNIT_PRICE_CURRENCY_CODE)),
					c.getString(c.getColumnIndex(GenericIngredient.UNIT_PRICE_MEASURE_UNIT_CODE)),
					new Date(c.getLong(c.getColumnIndex(GenericIngredient.DINS))),
					new Date(c.getLong(c.getColumnIndex(GenericIngredient.DMOD))));			
			list.add(el);
		}
		c.close();
		return  list;
	}
	
	/**
	 * The condition is used as a raw where clause, and null selects every row. The caller must
	 * close the returned cursor.
	 */
	public static Cursor fetch(String cond){
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		return mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, cond, null, null,
				null, null);
	}
	
	/**
	 * Each "?" in cond is replaced, in order, by the matching entry of values.
	 */
	public Cursor fetch(String cond, String[] values){
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		return mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, cond, values, null,
				null, null);
	}

	/**
	 * orderBy is passed as the ORDER BY clause, and null leaves the row order to the database.
	 */
	public static Cursor fetch(String cond, String[] values, String orderBy){
		String[] campi = GenericIngredient.TABLE_COLUMNS;
		return mDb.query(
				GenericIngredient.TABLE_NAME,
				campi, cond, values, null,
				null, orderBy);
	}

	/**
	 * Writes a new row and returns its row id. When startTransaction is true, a failure skips
	 * setTransactionSuccessful, so endTransaction in the finally block rolls the insert back
	 * before the exception propagates.
	 */
	public static long insert(Long id, String name, float unitPrice, String unitPriceCurrencyCode,
			String unitPriceMeasureUnitCode, boolean startTransaction)
			throws Exception {
		ContentValues cv = new ContentValues();
		// A null id or -1 leaves _id out, letting the database assign the key; any other value is
		// stored as the key given.
		if (id != null && id != -1) {
			cv.put(GenericIngredient.TABLE_COLUMNS[0], id);
		}
		cv.put(GenericIngredient.TABLE_COLUMNS[1], name);
		cv.put(GenericIngredient.TABLE_COLUMNS[2], unitPrice);
		cv.put(GenericIngredient.TABLE_COLUMNS[3], unitPriceCurrencyCode);
		cv.put(GenericIngredient.TABLE_COLUMNS[4], unitPriceMeasureUnitCode);

		// The insert time is stored as epoch milliseconds from the current clock, and no
		// modification time is written here.
		cv.put(GenericIngredient.TABLE_COLUMNS[5], new Date().getTime());

		long idElem;
		try {
			if(startTransaction) mDb.beginTransaction();

			idElem = mDb.insertOrThrow(GenericIngredient.TABLE_NAME, null,
					cv);
			
			if(startTransaction) mDb.setTransactionSuccessful();
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
		return idElem;
	}

	@Override
	public long insert(boolean startTransaction) throws Exception {
		return insert(id, name, unitPrice, unitPriceCurrencyCode, unitPriceMeasureUnitCode, startTransaction);
	}

	/**
	 * Writes only the arguments that are non-null, so null means keep the stored value, and
	 * returns the number of rows changed. The insert time is never touched.
	 */
	public long update(Long id, String name, Float unitPrice, String unitPriceCurrencyCode,
			String unitPriceMeasureUnitCode, boolean startTransaction)  {
		ContentValues cv = new ContentValues();
		if(name != null) cv.put(GenericIngredient.TABLE_COLUMNS[1], name);
		if(unitPrice != null) cv.put(GenericIngredient.TABLE_COLUMNS[2], unitPrice);
		if(unitPriceCurrencyCode != null) cv.put(GenericIngredient.TABLE_COLUMNS[3], unitPriceCurrencyCode);
		if(unitPriceMeasureUnitCode != null) cv.put(GenericIngredient.TABLE_COLUMNS[4], unitPriceMeasureUnitCode);
		// The modification time is set on every call, so the values are never empty even when all
		// other arguments are null.
		cv.put(GenericIngredient.TABLE_COLUMNS[6], new Date().getTime());
		try {
			if(startTransaction) mDb.beginTransaction();
			long rowMod = mDb.update(GenericIngredient.TABLE_NAME, 
					cv, 
					GenericIngredient.TABLE_COLUMNS[0] + "=" + id, 
					null);
			
			if(startTransaction) mDb.setTransactionSuccessful();
			return rowMod;
		} finally {
			if(startTransaction) mDb.endTransaction();
		}

	}
	
	@Override
	public long update(boolean startTransaction) throws Exception {
		return update(id, name, unitPrice, unitPriceCurrencyCode, unitPriceMeasureUnitCode, startTransaction);
	}

	/**
	 * Returns the number of rows removed, which is 0 when no row has this id.
	 */
	public static long delete(long id, boolean startTransaction)  {
		if(startTransaction) mDb.beginTransaction();
		try {
			int rowDel = mDb.delete(GenericIngredient.TABLE_NAME,
					GenericIngredient.TABLE_COLUMNS[0]+" = "+id, null);
			if(startTransaction) mDb.setTransactionSuccessful();
			return rowDel;
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
	}
	
	@Override
	public long delete(boolean startTransaction) throws Exception {
		// Needs a non-null id, as set by either constructor or by csvToDb.
		return delete(this.id.longValue(), startTransaction);
	}

	/**
	 * A null where clause removes every row in the table; the count removed is returned.
	 */
	public static long deleteAll(boolean startTransaction)  {
		if(startTransaction) mDb.beginTransaction();
		try {
			int rowDel = mDb.delete(GenericIngredient.TABLE_NAME, null, null);
			if(startTransaction) mDb.setTransactionSuccessful();
			return rowDel;
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
	}
	
	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Float getUnitPrice() {
		return unitPrice;
	}
	
	public String getUnitPriceCurrencyCode() {
		return unitPriceCurrencyCode;
	}

	public String getUnitPriceMeasureUnitCode() {
		return unitPriceMeasureUnitCode;
	}
	
	/**
	 * Writes the seven fields in TABLE_COLUMNS order, the order csvToDb reads them. Commas in the
	 * name become &#44; so they don't split the field. A null price is written as 0, and null
	 * codes come out as the text "null". For example, id 3, name "Salt, fine", price 1.5, EUR, kg,
	 * ins 1000, mod null gives "3,Salt&#44; fine,1.5,EUR,kg,1000,".
	 */
	public String dbToCsv() {
		StringBuffer strGenericIngredient = new StringBuffer();
		// ID
		strGenericIngredient.append(id + ",");
		// NAME
		strGenericIngredient.append((name != null ? name.replaceAll(",", "&#44;") : "") + ",");
		// UNIT_PRICE 
		strGenericIngredient.append((unitPrice != null ? String.valueOf(unitPrice) : "0") + ",");
		// UNIT_PRICE_CURRENCY_CODE
		strGenericIngredient.append(unitPriceCurrencyCode + ",");
		// UNIT_PRICE_MEASURE_UNIT_CODE
		strGenericIngredient.append(unitPriceMeasureUnitCode + ",");
		// INS_DATE
		strGenericIngredient.append((insDate != null ? String.valueOf(insDate.getTime()) : "") + ",");
		// MOD_DATE
		strGenericIngredient.append(modDate != null ? String.valueOf(modDate.getTime()) : "");		
		return strGenericIngredient.toString();
	}
	
	/**
	 * Fills this object's fields only; insert or update must be called to store them. All double
	 * quotes are stripped before splitting on commas, keeping a trailing empty field such as an
	 * empty modification time. The index is pre-incremented, so fields are taken strictly in
	 * dbToCsv's order.
	 */
	public void csvToDb(String genericIngredient) {
		// Only NumberFormatException is caught, so a line with fewer than seven fields ends with
		// an index exception, after the fields already read have been assigned.
		String[] mGenericIngredient = genericIngredient.replaceAll("\"","").split(",", -1);
		int i = -1;
		// ID
		try{
			this.id = Long.parseLong(mGenericIngredient[++i]);
		}catch(NumberFormatException e){
			// A non-numeric id, such as the text "null", leaves the id null, and insert then lets
			// the database assign a new key.
			this.id = null;
		}
		// NAME
		this.name = mGenericIngredient[++i] != null ? mGenericIngredient[i].replaceAll("&#44;", ",") : null;
		// UNIT_PRICE
		try{
			this.unitPrice = Float.parseFloat(mGenericIngredient[++i]);
		}catch(NumberFormatException e){
			// An empty or non-numeric price becomes 0, the same value dbToCsv writes for a missing
			// price.
			this.unitPrice = 0F;
		}
		// UNIT_PRICE_CURRENCY_CODE
		this.unitPriceCurrencyCode = mGenericIngredient[++i];
		// UNIT_PRICE_MEASURE_UNIT_CODE
		this.unitPriceMeasureUnitCode = mGenericIngredient[++i];
 		// INS_DATE
		try{
			// An empty field fails to parse, so a missing insert time becomes null rather than
			// epoch zero.
			this.insDate = new Date(Long.parseLong(mGenericIngredient[++i]));
		}catch(NumberFormatException e){
			this.insDate = null;
		}	
		// MOD_DATE
		try{
			// dbToCsv writes an empty last field for a null modification time, and that field
			// parses back to null here.
			this.modDate = new Date(Long.parseLong(mGenericIngredient[++i]));
		}catch(NumberFormatException e){
			this.modDate = null;
		}
	}

}
