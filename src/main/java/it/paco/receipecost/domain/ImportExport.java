/*
 * Keeps import and export status as rows that pair a text code with a text value, such as the last
 * execution, state or request of each operation. Reads, updates and deletes find rows by the code
 * column, not by _id, and the object holds no id at all. The fetch methods return open cursors
 * that the caller must close, while fetchElementById reads one row into an object. Writes go
 * through the inherited mDb handle and, when asked, run in their own transaction.
 */
package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;
import it.paco.receipecost.db.ColumnType.Tipo;

import java.util.HashMap;
import java.util.Map;

public class ImportExport extends Domain{
	public static final String TABLE_NAME = "tb_importexport";
	public static final String[] TABLE_COLUMNS = new String[]{"_id","code","value"};
	public static final String 	CODE = TABLE_COLUMNS[1],
	VALUE = TABLE_COLUMNS[2];
	
	/**
	 * Code values that name the rows this table holds, one row per piece of import or export
	 * status.
	 */
	public static final String IMPORT_LAST_EXECUTION = "import_last_execution";
	public static final String IMPORT_LAST_STATE = "import_last_state";
	public static final String IMPORT_LAST_REQUEST ="import_last_request";
	public static final String EXPORT_LAST_EXECUTION = "export_last_execution";
	public static final String EXPORT_LAST_STATE = "export_last_state";
	public static final String EXPORT_LAST_REQUEST = "export_last_request";
	
	private String code;
	private String value;
	
	/**
	 * Column metadata keyed by column name, filled once by the static block below; only value may
	 * be null.
	 */
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	 
	static 	{
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[0], new ColumnProperties(new ColumnType<Long>(null,Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[1], new ColumnProperties(new ColumnType<String>(null,Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(TABLE_COLUMNS[2], new ColumnProperties(new ColumnType<String>(null,Tipo.TEXT), ColumnProperties.NULLABLE));
	}
	
	public static String getSqlTable() {
	    return null;
	}

	public ImportExport() {
	}

	public ImportExport(String code, String value) {
		this.code = code;
		this.value = value;
	}
	
	public static String[] getQualifiedColumns(){
		String[] qualifiedColumns =  new String[ImportExport.TABLE_COLUMNS.length];  
		for( int i = 0; i <  ImportExport.TABLE_COLUMNS.length; i++){
		  qualifiedColumns[i]  =  addPrefix(ImportExport.TABLE_COLUMNS[i]);   
		}
		return qualifiedColumns;
	}
	
	public static String addPrefix(String column){
		return  ImportExport.TABLE_NAME + "."+ column; 
	}
	
	/**
	 * Despite its name, this filters on the code column, bound as an argument. The caller closes
	 * the cursor.
	 */
	public static Cursor fetchById(String code) {
		String[] campi = ImportExport.TABLE_COLUMNS;
		String[] conditionValues = {code};
		return mDb.query(
				ImportExport.TABLE_NAME,
				campi, ImportExport.TABLE_COLUMNS[1]+"=?", conditionValues, null,
				null, null);
	}
	
	/**
	 * Looks a row up by its code and returns null when none matches; only the first matching row
	 * is read.
	 */
	public static ImportExport fetchElementById(String code) {
		String[] campi = ImportExport.TABLE_COLUMNS;
		String[] conditionValues = {code};
		Cursor c = mDb.query(
				ImportExport.TABLE_NAME,
				campi, ImportExport.TABLE_COLUMNS[1]+"=?", conditionValues, null,
				null, null);
		
		ImportExport importExport = null;
		
		if(c.moveToFirst()){
			importExport = new ImportExport(
					c.getString(c.getColumnIndex(ImportExport.TABLE_COLUMNS[1])), 
					c.getString(c.getColumnIndex(ImportExport.TABLE_COLUMNS[2])));
			c.close();
		}else{
			c.close();
		}
		
		return  importExport;
	}

	/**
	 * cond is a raw where clause, and null returns every row.
	 */
	public Cursor fetch(String cond) {
		String[] campi = ImportExport.TABLE_COLUMNS;
		return mDb.query(
				ImportExport.TABLE_NAME,
				campi, cond, null, null,
				null, null);
	}
	
	public Cursor fetch(String cond, String[] values){
		String[] campi = ImportExport.TABLE_COLUMNS;
		return mDb.query(
				ImportExport.TABLE_NAME,
				campi, cond, values, null,
				null, null);
	}
	
	public static Cursor fetch(String cond, String[] values, String ord){
		String[] campi = ImportExport.TABLE_COLUMNS;
		return mDb.query(
				ImportExport.TABLE_NAME,
				campi, cond, values, null,
				null, ord);
	}

	/**
	 * _id is left out, so the database assigns it; the new row id is returned. If insertOrThrow
	 * fails inside an own transaction, the missing setTransactionSuccessful makes endTransaction
	 * roll it back.
	 */
	public static long insert(String code, String value, boolean startTransaction)
			throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(ImportExport.TABLE_COLUMNS[1], code);
		cv.put(ImportExport.TABLE_COLUMNS[2], value);

		long idElem;
		try {
			if(startTransaction) mDb.beginTransaction();
			idElem = mDb.insertOrThrow(ImportExport.TABLE_NAME, null,
					cv);
			
			if(startTransaction) mDb.setTransactionSuccessful();
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
		return idElem;
	}

	@Override
	public long insert(boolean startTransaction) throws Exception {
		return insert(code, value, startTransaction);
	}

	/**
	 * code is both the key that selects rows and the value written to the code column, so this can
	 * change a value but cannot rename a code. A null value leaves the stored value as it is, so
	 * this cannot clear it. Returns the number of rows changed.
	 */
	public long update(String code, String value, boolean startTransaction)  {
		ContentValues cv = new ContentValues();
		if(code != null) cv.put(ImportExport.TABLE_COLUMNS[1], code);
		if(value != null) cv.put(ImportExport.TABLE_COLUMNS[2], value);
		
		try {
			if(startTransaction) mDb.beginTransaction();
			String[] conditionValues = {code};
			long rowMod = mDb.update(ImportExport.TABLE_NAME, 
					cv, 
					ImportExport.TABLE_COLUMNS[1] + "=?", 
					conditionValues);
			if(startTransaction) mDb.setTransactionSuccessful();
			return rowMod;
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
	}
	
	@Override
	public long update(boolean startTransaction) throws Exception {
		return update(code, value, startTransaction);
	}

	/**
	 * Removes every row whose code matches and returns how many were removed.
	 */
	public long delete(String code, boolean startTransaction)  {
		if(startTransaction) mDb.beginTransaction();
		try {
			String[] conditionValues = {code}; 
			int rowDel = mDb.delete(ImportExport.TABLE_NAME,
					ImportExport.CODE + "=?", conditionValues);
			if(startTransaction) mDb.setTransactionSuccessful();
			return rowDel;
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
	}

	@Override
	public long delete(boolean startTransaction) throws Exception {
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
