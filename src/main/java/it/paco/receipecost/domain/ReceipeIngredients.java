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

/**
 * One row links a recipe to an ingredient. Update and delete address a row by the pair (idReceipe,
 * idIngredient), and DELETED is a flag where '0' marks a live row.
 */
public class ReceipeIngredients extends Domain{

	public static final String TABLE_NAME = "tb_receipe_ingredients";

    /* attributi della tabella */
    public static final String ID_RECEIPE = "id_receipe";
    public static final String ID_INGREDIENT = "id_ingredient";
    public static final String DELETED = "deleted";
    public static final String DINS = "ins_date";
    public static final String DDEL = "mod_date";
	
	public static final String[] TABLE_COLUMNS = {
        ID_RECEIPE,
        ID_INGREDIENT,
		DELETED,
		DINS,
		DDEL,};
	
	public static final Map<String,ColumnProperties> 	COLUMN_PROPERTIES = new HashMap<String,ColumnProperties>();
	
	// Setup the columns
	static {
		COLUMN_PROPERTIES.put(ID_RECEIPE, 		new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(ID_INGREDIENT, 	new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
		// DELETED defaults to "0", the value the update filter treats as live.
		COLUMN_PROPERTIES.put(DELETED, 			new ColumnProperties(new ColumnType<Integer>(0, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));  
		COLUMN_PROPERTIES.put(DINS, 			new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(DDEL, 			new ColumnProperties(new ColumnType<Long>(null, ColumnType.Tipo.LONG), ColumnProperties.NULLABLE));
	}

	public static final String START_TAG = "Start_receipe_ingredients"; 	//tag di apertura
	public static final String END_TAG = "End_receipe_ingredients"; 		//tag di chiusura
	
	private Long idReceipe;
    private Long idIngredient;
	private Integer deleted;
	private Date insDate;
	private Date delDate;

    public ReceipeIngredients() {}

    public ReceipeIngredients(long idReceipe, long idIngredient, Integer deleted, Date dIns, Date dDel) {
        this.idReceipe =idReceipe;
        this.idIngredient = idIngredient;
        this.deleted = deleted;
        this.insDate = dIns;
        this.delDate = dDel;
    }
	
	public static
	String getSqlTable() {
		return null;
	}

	public static
	String[] getQualifiedColumns() {
		String[] qualified = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			// Example: ID_RECEIPE becomes "tb_receipe_ingredients.id_receipe", which keeps the
			// name unambiguous in joins.
			qualified[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return qualified;
	}

	public static 
	String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}

	/**
	 * fetch di un elemento della tabella per id;
	 * @param long id - id elemento
	 * @return l'oggetto implementato, o null se non trovato
	 */
	public static 
	ReceipeIngredients fetchElementById(long id) {
		String[] campi = TABLE_COLUMNS;
		Cursor c = mDb.query(TABLE_NAME, campi, "_id = " + id, null, null, null, null);
		ReceipeIngredients el;
		if(c.moveToFirst()) {
			// A NULL DINS or DDEL reads as 0 through getLong, so the Date is the epoch rather than
			// null.
			el = new ReceipeIngredients(
                    c.getLong(c.getColumnIndex(ID_RECEIPE)),
                    c.getLong(c.getColumnIndex(ID_INGREDIENT)),
                    c.getInt(c.getColumnIndex(DELETED)),
                    new Date(c.getLong(c.getColumnIndex(DINS))),
                    new Date(c.getLong(c.getColumnIndex(DDEL))));
			c.close();
		} else {
			c.close();
			el = null;
		}
		return el;
	}

	/**
	 * fetch di tutti gli elementi della tabella;
	 * @return lista di oggetti
	 */
	public static 
	List<ReceipeIngredients> fetchAllElement() {
		String[] campi = TABLE_COLUMNS;
		Cursor c = mDb.query(TABLE_NAME, campi, null, null, null, null, null);
		ReceipeIngredients el;
		List<ReceipeIngredients> list=new ArrayList<>();
		// The cursor starts before the first row, so moveToNext visits every row. An empty table
		// gives an empty list.
		while(c.moveToNext()) {
			el = new ReceipeIngredients(
                    c.getLong(c.getColumnIndex(ID_RECEIPE)),
                    c.getLong(c.getColumnIndex(ID_INGREDIENT)),
                    c.getInt(c.getColumnIndex(DELETED)),
					new Date(c.getLong(c.getColumnIndex(DINS))),
					new Date(c.getLong(c.getColumnIndex(DDEL))));
			list.add(el);
		}
		c.close();
		return list;
	}
	
	/**
	 * fetch per condizione sulla tabella implementata
	 * @param String sel - condizione where
	 * @return cursore sugli elementi che soddisfano la condizione
	 */
	public static
    Cursor fetch(String sel) {
		String[] campi = TABLE_COLUMNS;
		// sel is used as the raw WHERE clause; null returns every row.
		return mDb.query(TABLE_NAME, campi, sel, null, null, null, null);
	}

	/**
	 * fetch per condizione sulla tabella implementata
	 * @param String cond - condizione where
	 * @param String[] selectionArgs - argomenti della condizione
	 * @return cursore sugli elementi che soddisfano la condizione
	 */
	
	public Cursor fetch(String cond, String[] selectionArgs) {
		String[] campi = TABLE_COLUMNS;
		return mDb.query(TABLE_NAME, campi, cond, selectionArgs, null, null, null);
	}
	
	/**
     * insert
     * @param idReceipe - id della ricetta
     * @param idIngredient - id dell'ingrediente
     * @param deleted - flag di cancellazione
     * @param Boolean startTransaction
     *
     */
	public static 
	long insert(
            Long idReceipe,
            long idIngredient,
			Integer deleted,
            boolean startTransaction)
    throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(ID_RECEIPE, idReceipe);
        cv.put(ID_INGREDIENT, idIngredient);
		cv.put(DELETED, deleted);
		// The insert time is stored as epoch milliseconds. DDEL is left unset until the first
		// update.
		cv.put(DINS, (new Date()).getTime());
		long idElem;
        try {
            // When startTransaction is false the caller owns the transaction, and this method
            // neither begins nor ends one.
            if(startTransaction)
                mDb.beginTransaction();
            idElem = mDb.insertOrThrow(TABLE_NAME, null, cv);
            if(startTransaction)
                mDb.setTransactionSuccessful();
        }
        finally{
            // endTransaction runs in finally. If insertOrThrow throws, setTransactionSuccessful
            // was never called, so the transaction rolls back.
            if(startTransaction)
                mDb.endTransaction();
        }
		return idElem;
	}
	
	@Override
	public
	long insert(boolean startTransaction)
    throws Exception {
		return insert(idReceipe, idIngredient, deleted, startTransaction);
	}
	
	/**
     *  update
     * @param idReceipe - id della ricetta
     * @param idIngredient - id dell'ingrediente
     * @param deleted - flag di cancellazione
     * @param Boolean startTransaction
*/
	public long update(Long idReceipe, Long idIngredient, Integer deleted, boolean startTransaction){
		long rowMod;
		ContentValues cv = new ContentValues();
		if(idReceipe != null) cv.put(ID_RECEIPE, idReceipe);
        if(idIngredient != null) cv.put(ID_INGREDIENT, idIngredient);
		if(deleted != null) cv.put(DELETED, deleted);  
		// Every update stamps DDEL (column mod_date) with the current time, so it holds the time
		// of the last change, not only of a deletion.
		cv.put(DDEL, (new Date()).getTime());
		try {
			if(startTransaction)
				mDb.beginTransaction();
			
			// Only live rows (DELETED = '0') are matched, so a row already flagged is never
			// stamped again. The ids are written into the SQL text; a null id gives "=null", which
			// SQLite never matches, so no row changes.
			rowMod = mDb.update(TABLE_NAME, cv, ReceipeIngredients.ID_RECEIPE + "=" + idReceipe + " and " + ReceipeIngredients.ID_INGREDIENT + "=" + idIngredient + " and "+ReceipeIngredients.DELETED+" = '0'", null);
			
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
	long update(boolean startTransaction)
    throws Exception {
		return update(idReceipe, idIngredient, deleted, startTransaction);
	}
	
	/**
     * cancella un ingrediente per una ricetta
     * @param idReceipe   ID della ricetta
     * @param idIngredient ID dell'ingrediente
     * @param startTransaction
     * @return the number of affected rows
     */
	public static long delete(long idReceipe, long idIngredient, boolean startTransaction) {
		if(startTransaction) mDb.beginTransaction();
		try {
			int rowDel = mDb.delete(TABLE_NAME, ReceipeIngredients.ID_RECEIPE + "=" + idReceipe + " and " + ReceipeIngredients.ID_INGREDIENT + "=" + idIngredient, null);
			if(startTransaction) mDb.setTransactionSuccessful();
			return rowDel;
		} finally {
			if(startTransaction) mDb.endTransaction();
		}
	}
	
	@Override
	public 
	long delete(boolean startTransaction) throws Exception {
		return delete(idReceipe, idIngredient, startTransaction);	
	}

    /**
     * cancella tutte le righe della tabella
     * @param startTransaction
     * @return the number of affected rows
     */
    public static long deleteAll(boolean startTransaction) {
        if(startTransaction) mDb.beginTransaction();
        try {
            int rowDel = mDb.delete(TABLE_NAME, null, null);
            if(startTransaction) mDb.setTransactionSuccessful();
            return rowDel;
        } finally {
            if(startTransaction) mDb.endTransaction();
        }
    }

    /**
     * Field order is idReceipe, idIngredient, deleted, insDate millis, delDate millis, and csvToDb
     * reads the same order. Example: ids 3 and 7, live, inserted at 1000 ms, no delDate gives
     * "3,7,0,1000,".
     */
    public String dbToCsv() {
    	StringBuffer strReceipeIngredients = new StringBuffer();
    	strReceipeIngredients.append(idReceipe + ",");
        strReceipeIngredients.append(idIngredient + ",");
        strReceipeIngredients.append((deleted != null ? String.valueOf(deleted) : "0") + ",");
        strReceipeIngredients.append((insDate != null ? String.valueOf(insDate.getTime()) : "") + ",");
        strReceipeIngredients.append(delDate != null ? String.valueOf(delDate.getTime()) : "");
    	return strReceipeIngredients.toString();
    }
    
	public
	void csvToDb(String csvElem) {
		// Quotes are removed before splitting, so no field may contain a comma. A field that fails
		// to parse falls back: ids to null, deleted to 0, dates to null. The text "null" that
		// dbToCsv writes for a missing id parses back to null this way. Limit -1 keeps a trailing
		// empty field, such as an empty delDate.
		String[] mReceipeIngredient = csvElem.replaceAll("\"", "").split(",", -1);
		int i = 0;
		try {
			idReceipe = Long.parseLong(mReceipeIngredient[i++]);
		} catch (NumberFormatException e) {
			idReceipe = null;
		}
        try {
            idIngredient = Long.parseLong(mReceipeIngredient[i++]);
        } catch (NumberFormatException e) {
            idIngredient = null;
        }
		try {
			deleted = Integer.parseInt(mReceipeIngredient[i++]);
		} catch (NumberFormatException e) {
			deleted = 0;
		}
		try {
			insDate = new Date(Long.parseLong(mReceipeIngredient[i++]));
		} catch (NumberFormatException e) {
			insDate = null;
		}
		try {
			delDate = new Date(Long.parseLong(mReceipeIngredient[i++]));
		} catch (NumberFormatException e) {
			delDate = null;
		}
	}

    public Long getIdReceipe() {
        return idReceipe;
    }

    public Long getIdIngredient() {
        return idIngredient;
    }
}
