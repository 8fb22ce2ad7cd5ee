package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a generated 'TB_SETTINGS' table of the database.
 *
 */
public class Settings extends Domain {
	public static final String TABLE_NAME = "tb_settings";
	public static final String CODE = "code";
	public static final String VALUE = "value";
	/**
	 * SORTINGS and DEFAULT_CURRENCY are not columns; they appear in neither TABLE_COLUMNS nor
	 * COLUMN_PROPERTIES.
	 */
	public static final String SORTINGS= "sorting";
    public static final String DEFAULT_CURRENCY= "default_currency";
	
	public static final String[] TABLE_COLUMNS = {
        "_id",
        CODE,
        VALUE};
	
	public static final Map<String,ColumnProperties> 	COLUMN_PROPERTIES = new HashMap<String,ColumnProperties>();
	static {
		COLUMN_PROPERTIES.put("_id", 				new ColumnProperties(new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(CODE, 				new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(VALUE, 				new ColumnProperties(new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NULLABLE));
	}

	/**
	 * Each constant carries a lowercase string, returned by sortingTypes().
	 */
	public static enum SortinTypes {		
		DATE_ASC("date_asc"),
		NAME_ASC("name_asc"),
		TYPE_ASC("type_asc"),
		COST_ASC("cost_asc");
			
		private final String sortingTypes;
			
		SortinTypes(String str){
			sortingTypes = str;
		}
		public String sortingTypes(){
			return sortingTypes;
		}
	}
	
	private String code;
	private String value;
	
	public Settings() {
	}
	public Settings(String code,  String value) {
		this.code = code;
		this.value = value;
	}
	
	public static
	String getSqlTable() {
		return null;
	}

	public static
	String[] getQualifiedColumns() {
		String[] qualified = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			qualified[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return qualified;
	}

	public static 
	String addPrefix(String column) {
		// Example: CODE becomes "tb_settings.code".
		return TABLE_NAME + "." + column;
	}

	/**
	 * fetch degli elementi della tabella con il codice indicato;
	 * @return cursore sugli elementi trovati
	 */
	public static 
	Cursor fetchById(String code) {
		String[] campi = TABLE_COLUMNS;
		String[] selectionArgs = {code};
		// TABLE_COLUMNS[1] is CODE. Reordering TABLE_COLUMNS changes which column this filter,
		// fetchElementById and update use. The code is bound through "?", not written into the
		// SQL.
		return mDb.query(TABLE_NAME, campi, TABLE_COLUMNS[1] + "=?", selectionArgs, null, null, null);
	}
	
	/**
	 * fetch di un elemento della tabella per codice;
	 * @return l'oggetto trovato, o null se non trovato
	 */
	public static 
	Settings fetchElementById(String code) {
		String[] campi = TABLE_COLUMNS;
		String[] selectionArgs = {code};
		Cursor c = mDb.query(TABLE_NAME, campi, TABLE_COLUMNS[1] + "=?", selectionArgs, null, null, null);
		Settings el;
		// If several rows share a code, only the first one the cursor returns is used.
		if(c.moveToFirst()) {
			// The _id column is fetched but not kept in the object.
			el = new Settings(
					c.getString(c.getColumnIndex(TABLE_COLUMNS[1])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[2])));
			c.close();
		} else {
			c.close();
			el = null;
		}
		return el;
	}
	
	/**
	 * fetch per condizione sulla tabella implementata
	 * @param String cond - condizione where
	 * @return cursore sugli elementi che soddisfano la condizione
	 */
	public
	Cursor fetch(String cond) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, cond, null, null, null, null);
	}
	/**
	 * fetch per condizione sulla tabella implementata
	 * @param String cond - condizione where
	 * @param String[] conditionValues - argomenti della condizione
	 * @return cursore sugli elementi che soddisfano la condizione
	 */
	public
	Cursor fetch(String cond, String[] conditionValues) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, cond, conditionValues, null, null, null);
	}
	/**
	 * fetch per condizione sulla tabella implementata
	 * @param String cond - condizione where
	 * @param String[] conditionValues - argomenti della condizione
	 * @param String sortOrder
	 * @return cursore sugli elementi che soddisfano la condizione
	 */
	
	public static 
	Cursor fetch(String cond, String[] conditionValues, String sortOrder) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, cond, conditionValues, null, null, sortOrder);
	}
	
	
	/**
	 * 
	 * @param code - codice dell'impostazione
	 * @param value - valore dell'impostazione
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public static 
	long insert(String code, String value, boolean startTransaction) throws Exception {
		long idElem;
		ContentValues cv = new ContentValues();
		cv.put(CODE, code);
		cv.put(VALUE, value);
		try {
			// When startTransaction is false the caller owns the transaction. Otherwise a throwing
			// insertOrThrow rolls back, because endTransaction in finally runs without
			// setTransactionSuccessful.
			if(startTransaction)
				mDb.beginTransaction();
			idElem = mDb.insertOrThrow(TABLE_NAME, null, cv);
			if(startTransaction)
				mDb.setTransactionSuccessful();
		} finally {		
			if(startTransaction)
				mDb.endTransaction();
		}
		return idElem;
	}

	@Override
	public
	long insert(boolean startTransaction) throws Exception {
		return insert(code, value, startTransaction);
	}

	/**
	 * update Settings
	 * @param code - code id of the current sort of the recipes
	 * @param value - sorting type
	 * @param startTransaction
	 * @return the number of affected rows
	 */
	public long update(String code, String value, boolean startTransaction){
		long rowMod;
		ContentValues cv = new ContentValues();
		if(code != null) cv.put(CODE, code);
		// A null value is skipped rather than written, so update cannot clear a value to NULL.
		if(value != null) cv.put(VALUE, value);
		try {
			if(startTransaction)
				mDb.beginTransaction();
			// code is both a value in cv and the WHERE key, so this update can change value but
			// never rename a setting.
			String[] conditionValues = {code};
			rowMod = mDb.update(TABLE_NAME, cv, TABLE_COLUMNS[1] + "=?", conditionValues);
			if(startTransaction)
				mDb.setTransactionSuccessful();
		} finally {
			if(startTransaction)
				mDb.endTransaction();
		}
		return rowMod;
	}

	@Override
	public 
	long update(boolean startTransaction) throws Exception{
		return update(code, value, startTransaction);
	}

	/**
	 * cancella un'impostazione
	 * @param code        codice dell'impostazione
	 * @param startTransaction 
	 * @return the number of affected rows
	 */
	public long delete(String code, boolean startTransaction) {
		int rowDel;
		if(startTransaction) mDb.beginTransaction();
		try {
			String[] conditionValues = {code};
			rowDel = mDb.delete(TABLE_NAME, CODE + "=?", conditionValues);
			if(startTransaction) mDb.setTransactionSuccessful();
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
		return rowDel;
	}

	@Override
	public
	long delete(boolean startTransaction) throws Exception {
		return delete(code, startTransaction);
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}	
}
