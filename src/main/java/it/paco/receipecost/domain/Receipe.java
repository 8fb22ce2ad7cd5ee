/*
 * Maps rows of the tb_receipes table to Receipe objects and back, through the static mDb handle it
 * reaches through Domain. Static queries build objects by reading each column by name from
 * TABLE_COLUMNS. Instance insert, update and delete pass the object's fields to the matching
 * static methods, which fill ContentValues keyed by the same array. That array's index order is
 * therefore the shared contract between reads, writes, COLUMN_PROPERTIES and the CSV line. Each
 * write can open its own transaction or, given false, join one the caller already holds, so
 * several writes can be grouped.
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

public class Receipe extends Domain {
	
	/**
	 * Tag per l'import/export coi file CSV
	 */
	public static final String START_TAG = "Start_receipes";
	public static final String END_TAG = "End_receipes";
	
	/**
	 * Nome della tabella per la gestione delle ricette
	 */
	public static final String TABLE_NAME = "tb_receipes";
	
	/**
	 * Contantanti per la gestione della ricetta
	 */
	public static final String NAME = "name";
	public static final String DISH_CODE = "dish_code";
	public static final String PREPARATION_TIME = "preparation_time";
	public static final String RECEIPE_COST = "receipe_cost";
	public static final String RECEIPE_SERVINGS = "receipe_servings";
	public static final String CURRENCY_CODE = "currency_code";
	public static final String ID_GENERIC_COST = "id_generic_cost";
	public static final String RECEIPE_IMAGE = "receipe_image_path";
	public static final String DINS = "ins_date";
	public static final String DMOD = "mod_date";
	
	/**
	 * Campi presenti nella tabella destinata alle singole ricette
	 */
	public static final String[] TABLE_COLUMNS = {
		"_id",
		NAME,
		DISH_CODE,
		PREPARATION_TIME,
		RECEIPE_COST,
		RECEIPE_SERVINGS,
		CURRENCY_CODE,
		ID_GENERIC_COST,
		RECEIPE_IMAGE,
		DINS,
		DMOD
	};
	
	/**
	 * Gives each column its SQL type and nullability, keyed by column name. Only the image path
	 * and mod_date are nullable, which fits insert never setting mod_date.
	 */
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	static{
		// Entries are keyed through TABLE_COLUMNS indexes, and the trailing comments name the
		// intended column. Reordering that array would attach these types to the wrong columns.
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[0], new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE)); //_ID
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[1], new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE)); //NAME
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[2], new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE)); //DISH_CODE
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[3], new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE)); //PREPARATION_TIME
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[4], new ColumnProperties(new ColumnType<Float>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE)); //RECEIPE_COST
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[5], new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE)); //RECEIPE_SERVINGS
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[6], new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE)); //CURRENCY_CODE
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[7], new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE)); //ID_GENERIC_COST
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[8], new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NULLABLE)); //RECEIPE_IMAGE
		// Both dates are stored as LONG because every write puts Date.getTime() epoch
		// milliseconds.
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[9], new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE)); //DINS
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[10], new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NULLABLE)); //DMOD
	}
	
	/**
	 * Fields are boxed so that csvToDb can leave them null and update can treat null as "leave
	 * this column unchanged".
	 */
	private Long id;
	private String name;
	private String dishCode;
	private Integer preparationTime;
	private Float receipeCost;
	private Integer receipeServings;
	private String currencyCode;
	private Long idGenericCost;
	private Date insDate;
	private Date modDate;
	
	private String imagePath;
	
	/**
	 * Leaves every other field null. A later update(boolean) on this object therefore writes only
	 * mod_date for the row.
	 */
	public Receipe(long id){
		this.id = id;
	}
	
	public Receipe(long id, String name, String dishCode,
			Integer preparationTime, Float receipeCost,
			Integer receipeServings, String currencyCode, Long idGenericCost,
			String imagePath, Date insDate, Date modDate) {
		this.id = id;
		this.name = name;
		this.dishCode = dishCode;
		this.preparationTime = preparationTime;
		this.receipeCost = receipeCost;
		this.receipeServings = receipeServings;
		this.currencyCode = currencyCode;
		this.idGenericCost = idGenericCost;
		this.imagePath = imagePath;
		this.insDate = insDate;
		this.modDate = modDate;
	}

	public static String getSqlTable() {
		return null;
	}
	
	/**
	 * Qualifies every column in TABLE_COLUMNS order, for example "_id" becomes "tb_receipes._id".
	 * This is needed where a join would make bare names ambiguous.
	 */
	public static String[] getQualifiedColumns(){
		String [] qualifiedColumns = new String[TABLE_COLUMNS.length];
		for (int i=0; i<TABLE_COLUMNS.length; i++) {
			qualifiedColumns[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return qualifiedColumns;
	}
	
	public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
	/**
	 * Returns the open cursor, which the caller must close. The long id is concatenated straight
	 * into the where clause, so no quoting is needed.
	 */
	public static Cursor fetchById(long id){
		String [] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, "_id = " + id, null, null, null, null);
	}
	
	/**
	 * Returns null when no row matches. The id argument is reused for the object instead of being
	 * read back from the cursor, and the cursor is closed on both branches.
	 */
	public static Receipe fetchElementById(long id) {
		Receipe el = null;
		String [] campi = TABLE_COLUMNS;
		Cursor c = mDb.query(TABLE_NAME, campi, "_id = " + id, null, null, null, null);
		if (c.moveToFirst()) {
			el = new Receipe(	id, 
					c.getString(c.getColumnIndex(TABLE_COLUMNS[1])), 
					c.getString(c.getColumnIndex(TABLE_COLUMNS[2])),
					c.getInt(c.getColumnIndex(TABLE_COLUMNS[3])),
					c.getFloat(c.getColumnIndex(TABLE_COLUMNS[4])),
					c.getInt(c.getColumnIndex(TABLE_COLUMNS[5])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[6])),
					c.getLong(c.getColumnIndex(TABLE_COLUMNS[7])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[8])),
					new Date(c.getLong(c.getColumnIndex(TABLE_COLUMNS[9]))),
					new Date(c.getLong(c.getColumnIndex(TABLE_COLUMNS[10]))));
			c.close();
		}
		else {
			c.close();
		}
		return el;
	}
	
	/**
	 * A new cursor starts before the first row, so moveToNext visits each row once. With an empty
	 * table the result is an empty list, not null.
	 */
	public static List<Receipe> fetchAllElement() {
		List<Receipe> list = new ArrayList<Receipe>();
		String [] campi = TABLE_COLUMNS;
		Cursor c = mDb.query(TABLE_NAME, campi, null, null, null, null, null);
		while (c.moveToNext()) {
			Receipe el = new Receipe(	c.getLong(c.getColumnIndex(TABLE_COLUMNS[0])), 
					c.getString(c.getColumnIndex(TABLE_COLUMNS[1])), 
					c.getString(c.getColumnIndex(TABLE_COLUMNS[2])),
					c.getInt(c.getColumnIndex(TABLE_COLUMNS[3])),
					c.getFloat(c.getColumnIndex(TABLE_COLUMNS[4])),
					c.getInt(c.getColumnIndex(TABLE_COLUMNS[5])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[6])),
					c.getLong(c.getColumnIndex(TABLE_COLUMNS[7])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[8])),
					new Date(c.getLong(c.getColumnIndex(TABLE_COLUMNS[9]))),
					new Date(c.getLong(c.getColumnIndex(TABLE_COLUMNS[10]))));
			list.add(el);
		}
		c.close();
		return list;
	}
	
	/**
	 * cond is a raw SQL where clause; null selects every row. The caller owns and must close the
	 * returned cursor.
	 */
	public static Cursor fetch(String cond) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, cond, null, null, null, null);
	}
	
	/**
	 * values are bound in order to the ? placeholders in cond. It uses no instance state even
	 * though it is not static.
	 */
	public Cursor fetch(String cond, String[] values) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, cond, values, null, null, null);
	}
	
	public Cursor search(String cond) {
		return null;
	}
	
	/**
	 * Returns the new row id from insertOrThrow. Failures surface as exceptions instead of the -1
	 * return of plain insert.
	 */
	public static long insert(Long id, String name, String dishCode, Integer preparationTime, Float receipeCost, Integer receipeServings, String currencyCode, Long idGenericCost, String imagePath, boolean startTransaction) throws Exception {
		long idElem;
		ContentValues cv = new ContentValues();
		// A null or -1 id leaves _id out, so the database assigns it. Any other id is inserted as
		// given.
		if (id != null && id != -1) {
			cv.put(TABLE_COLUMNS[0], id);
		}
		cv.put(TABLE_COLUMNS[1], name);
		cv.put(TABLE_COLUMNS[2], dishCode);
		cv.put(TABLE_COLUMNS[3], preparationTime);
		cv.put(TABLE_COLUMNS[4], receipeCost);
		cv.put(TABLE_COLUMNS[5], receipeServings);
		cv.put(TABLE_COLUMNS[6], currencyCode);
		cv.put(TABLE_COLUMNS[7], idGenericCost);
		cv.put(TABLE_COLUMNS[8], imagePath);
		// ins_date is always the current time. An insDate held by the object, such as one parsed
		// by csvToDb, is never written. mod_date is left unset here.
		cv.put(TABLE_COLUMNS[9], new Date().getTime());
		try {
			if(startTransaction){
				// With startTransaction false, no transaction is opened, so the caller decides
				// commit or rollback.
				mDb.beginTransaction();
			}
			// If this throws, setTransactionSuccessful is skipped and the finally block's
			// endTransaction rolls the insert back.
			idElem = mDb.insertOrThrow(TABLE_NAME, null, cv);
			if(startTransaction){
				mDb.setTransactionSuccessful();
			}
		} finally{
			if(startTransaction){
				mDb.endTransaction();
			}
		}
		return idElem;
	}
	
	@Override
	public long insert(boolean startTransaction) throws Exception {
		return insert(id, name, dishCode, preparationTime, receipeCost, receipeServings, currencyCode, idGenericCost, imagePath, startTransaction);
	}
	
	/**
	 * Null arguments are left out of the SET list, so those columns keep their stored values; this
	 * method can never set a column to NULL. Returns the number of rows changed. That is 0 when no
	 * row has the id, including a null id, since "_id=null" matches nothing in SQL.
	 */
	public long update(Long id, String name, String dishCode, Integer preparationTime, Float receipeCost, Integer receipeServings, String currencyCode, Long idGenericCost, String imagePath, boolean startTransaction) {
		ContentValues cv = new ContentValues();
		if (name != null) {
			cv.put(TABLE_COLUMNS[1], name);		
		}
		if (dishCode != null) {
			cv.put(TABLE_COLUMNS[2], dishCode);		
		}
		if (preparationTime != null) {
			cv.put(TABLE_COLUMNS[3], preparationTime);		
		}
		if (receipeCost != null) {
			cv.put(TABLE_COLUMNS[4], receipeCost);		
		}
		if (receipeServings != null) {
			cv.put(TABLE_COLUMNS[5], receipeServings);		
		}
		if (currencyCode != null) {
			cv.put(TABLE_COLUMNS[6], currencyCode);		
		}
		if (idGenericCost != null) {
			cv.put(TABLE_COLUMNS[7], idGenericCost);		
		}
		if (imagePath != null) {
			cv.put(TABLE_COLUMNS[8], imagePath);		
		}
		// mod_date is always stamped, which also keeps cv non-empty when every other argument is
		// null.
		cv.put(TABLE_COLUMNS[10], new Date().getTime());
		int rowMod;
		try{
			if(startTransaction){
				mDb.beginTransaction();
			}
			// The same rollback path as insert applies: an exception skips
			// setTransactionSuccessful before endTransaction runs.
			rowMod = mDb.update(TABLE_NAME, cv, TABLE_COLUMNS[0] + "=" + id, null);
			if(startTransaction){
				mDb.setTransactionSuccessful();
			}
		} finally{
			if(startTransaction){
				mDb.endTransaction();
			}
		}
		return rowMod;
	}
	
	@Override
	public long update(boolean startTransaction) throws Exception {
		return update(id, name, dishCode, preparationTime, receipeCost, receipeServings, currencyCode, idGenericCost, imagePath, startTransaction);
	}
	
	/**
	 * Returns the count of rows removed, 0 when the id is absent. The transaction handling mirrors
	 * insert and update.
	 */
	public static long delete(long id, boolean startTransaction) {
		if(startTransaction){
			mDb.beginTransaction();
		}
		int rowDel;
		try{
			rowDel = mDb.delete(TABLE_NAME, "_id = " + id, null);
			if(startTransaction){
				mDb.setTransactionSuccessful();
			}
		} finally{
			if(startTransaction){
				mDb.endTransaction();
			}
		}
		return rowDel;
	}
	
	@Override
	public long delete(boolean startTransaction) throws Exception {
		return delete(id, startTransaction);
	}

	/**
	 * A null where clause removes every row of the table in one statement.
	 */
	public static long deleteAll(boolean startTransaction) {
		if(startTransaction){
			mDb.beginTransaction();
		}
		int rowDel;
		try{
			rowDel = mDb.delete(TABLE_NAME, null, null);
			if(startTransaction){
				mDb.setTransactionSuccessful();
			}
		} finally{
			if(startTransaction){
				mDb.endTransaction();
			}
		}
		return rowDel;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the dishCode
	 */
	public String getDishCode() {
		return dishCode;
	}

	/**
	 * @param dishCode the dishCode to set
	 */
	public void setDishCode(String dishCode) {
		this.dishCode = dishCode;
	}

	/**
	 * @return the preparationTime
	 */
	public Integer getPreparationTime() {
		return preparationTime;
	}

	/**
	 * @param preparationTime the preparationTime to set
	 */
	public void setPreparationTime(Integer preparationTime) {
		this.preparationTime = preparationTime;
	}

	/**
	 * @return the receipeCost
	 */
	public Float getReceipeCost() {
		return receipeCost;
	}

	/**
	 * @param receipeCost the receipeCost to set
	 */
	public void setReceipeCost(Float receipeCost) {
		this.receipeCost = receipeCost;
	}

	/**
	 * @return the receipeServings
	 */
	public Integer getReceipeServings() {
		return receipeServings;
	}

	/**
	 * @param receipeServings the receipeServings to set
	 */
	public void setReceipeServings(Integer receipeServings) {
		this.receipeServings = receipeServings;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * @param currencyCode the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * @return the idGenericCost
	 */
	public Long getIdGenericCost() {
		return idGenericCost;
	}

	/**
	 * @param idGenericCost the idGenericCost to set
	 */
	public void setIdGenericCost(Long idGenericCost) {
		this.idGenericCost = idGenericCost;
	}

	/**
	 * @return the insDate
	 */
	public Date getInsDate() {
		return insDate;
	}

	/**
	 * @param insDate the insDate to set
	 */
	public void setInsDate(Date insDate) {
		this.insDate = insDate;
	}

	/**
	 * @return the modDate
	 */
	public Date getModDate() {
		return modDate;
	}

	/**
	 * @param modDate the modDate to set
	 */
	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}
	
	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Fields are written in TABLE_COLUMNS order, and csvToDb relies on that order. Commas in name
	 * become &#44; so the line keeps 11 fields. dishCode, currencyCode and imagePath are written
	 * as they are, so they must not contain commas. Dates are written as epoch milliseconds.
	 */
	public String dbToCsv() {
		StringBuffer strReceipe = new StringBuffer();
		strReceipe.append(id + ",");
		strReceipe.append((name != null ? name.replaceAll(",", "&#44;") : "") + ",");
		// String concatenation writes a null dishCode as the text "null", which csvToDb turns back
		// into null. currencyCode and imagePath work the same way.
		strReceipe.append(dishCode + ",");
		// Null numbers are written as 0, so after a round trip they come back as 0, not null.
		strReceipe.append((preparationTime != null ? preparationTime : "0") + ",");
		strReceipe.append((receipeCost != null ? receipeCost : "0") + ",");
		strReceipe.append((receipeServings != null ? receipeServings : "0") + ",");
		strReceipe.append(currencyCode + ",");
		// A null idGenericCost or date is written as an empty field. Parsing that field in csvToDb
		// fails, which restores null.
		strReceipe.append((idGenericCost != null ? idGenericCost : "") + ",");
		strReceipe.append(imagePath + ",");
		strReceipe.append((insDate != null ? insDate.getTime() : "") + ",");
		strReceipe.append((modDate != null ? modDate.getTime() : ""));
		return strReceipe.toString();
	}

	/**
	 * Fills this object's fields from one line made by dbToCsv and does not touch the database.
	 * Fields are read by position, so a line with fewer than 11 fields throws
	 * ArrayIndexOutOfBoundsException, which is not caught. Every double quote is stripped before
	 * splitting, so quoted fields lose their quotes.
	 */
	public void csvToDb(String receipe) {
		// limit -1 keeps trailing empty fields (e.g. an empty modDate)
		String[] mReceipe = receipe.replaceAll("\"", "").split(",", -1);
		// Starts at -1 so each ++i reads the next field, indexes 0 to 10 in TABLE_COLUMNS order.
		int i = -1;
		try{
			// An empty or "null" id fails to parse and becomes null, so a later insert lets the
			// database assign _id.
			id = Long.parseLong(mReceipe[++i]);
		} catch(NumberFormatException e){
			id = null;
		}
		// Undoes the comma escaping from dbToCsv, e.g. "Salt&#44; pepper" becomes "Salt, pepper".
		name = mReceipe[++i] != null ? mReceipe[i].replaceAll("&#44;", ",") : null; //name
		dishCode = "null".equals(mReceipe[++i]) ? null : mReceipe[i]; //dishCode, "null" as dbToCsv writes none
		try{
			preparationTime = Integer.parseInt(mReceipe[++i]); //preparationTime
		} catch(NumberFormatException e){
			// Unparsable counts and cost fall back to 0. This matches dbToCsv writing 0 for nulls,
			// for example "abc" in the servings field gives 0.
			preparationTime = 0;
		}
		try{
			receipeCost = Float.parseFloat(mReceipe[++i]); //receipeCost
		} catch(NumberFormatException e){
			receipeCost = 0F;
		}
		try{
			receipeServings = Integer.parseInt(mReceipe[++i]); //receipeServings
		} catch(NumberFormatException e){
			receipeServings = 0;
		}
		currencyCode = "null".equals(mReceipe[++i]) ? null : mReceipe[i]; //currencyCode, "null" as dbToCsv writes none
		try{
			idGenericCost = Long.parseLong(mReceipe[++i]); //idGenericCost
		} catch(NumberFormatException e){
			idGenericCost = null;
		}
		imagePath = "null".equals(mReceipe[++i]) ? null : mReceipe[i]; //imagePath, "null" as dbToCsv writes none
		try{
			// An empty field gives null, while a number such as 0 gives a Date at epoch zero, not
			// null.
			insDate = new Date(Long.parseLong(mReceipe[++i])); //insDate
		} catch(NumberFormatException e){
			insDate = null;
		}
		try{
			modDate = new Date(Long.parseLong(mReceipe[++i])); //modDate
		} catch(NumberFormatException e){
			modDate = null;
		}
	}
	
	/**
	 * Turns a sort setting into an ORDER BY clause. Dots become underscores, so COST_ASC gives
	 * "tb_receipes_receipe_cost ASC". The query using it must expose columns under those
	 * underscore names. TYPE_ASC sorts by DishType's ORDER column named the same way.
	 */
	public static String orderByCondition(String cond) {
		if(Settings.SortinTypes.COST_ASC.sortingTypes().equals(cond)){
			return addPrefix(RECEIPE_COST).replace(".", "_") + " ASC";
		} else if(Settings.SortinTypes.NAME_ASC.sortingTypes().equals(cond)){
			return addPrefix(NAME).replace(".", "_") + " ASC";
		} else if(Settings.SortinTypes.TYPE_ASC.sortingTypes().equals(cond)){
			return DishType.addPrefix(DishType.ORDER).replace(".", "_") + " ASC";
		}
		// Any other value, including null (equals(null) is false), sorts by insertion date
		// ascending.
		return addPrefix(DINS).replace(".", "_") + " ASC";
	}
}
