/*
 * Currency maps rows of tb_currencies. Static constants name the table and its columns, a static
 * map records each column's SQL type and nullability, and the methods read and write rows through
 * the shared static Domain.mDb, which must be set before any of them runs. Rows are looked up,
 * updated and deleted by the code column, not by _ID. The instance insert, update and delete pass
 * the object's own fields to the overloads that take explicit values. When transaction is true,
 * each write runs in its own begin, mark-successful and end cycle; otherwise it runs inside
 * whatever transaction the caller already holds.
 */
package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends Domain, which supplies the static mDb and requires the insert, update and delete
 * overrides taking a transaction flag.
 */
public class Currency extends Domain {

	// NOME TABELLA
	public static final String TABLE_NAME = "tb_currencies";

	// Colonne della tabella!
	public static final String CODE = "code";
	public static final String SYMBOL = "symbol";
	public static final String EXCHANGE_RATE = "exchange_rate";
	/**
	 * The column avoids the bare word order, which is reserved in SQL and would need quoting in
	 * selections and sort clauses.
	 */
	public static final String ORDER = "itemorder";

	// ARRAY COLONNE!
	public static final String[] TABLE_COLUMNS = { BaseColumns._ID, CODE,
			SYMBOL, EXCHANGE_RATE, ORDER };

	public static final String DEFAULT = "euro";

	// MAPPA COLONNE!
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	static {
		// There is one entry for each name in TABLE_COLUMNS, each flagged NOT_NULLABLE; when a
		// column is added, the array and this map must be kept in step.
		COLUMN_PROPERTIES.put(BaseColumns._ID, new ColumnProperties(
				new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER),
				ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(CODE, new ColumnProperties(new ColumnType<String>(null,
				ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(SYMBOL, new ColumnProperties(new ColumnType<String>(null,
				ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(EXCHANGE_RATE, new ColumnProperties(
				new ColumnType<Float>(null, ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ORDER, new ColumnProperties(new ColumnType<Integer>(null,
				ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));

	}
	// ATTRIBUTI

	private String code;

    private String symbol;

    private Float exchangeRate;

    private Integer order;

	/** Costruttore con il solo codice */
	public Currency(String code) {
        this.code = code;
	}

	/** Costruttore con i campi */
	public Currency(String code, String symbol, Float exchangeRate, Integer order) {
        this.code = code;
        this.symbol = symbol;
        this.exchangeRate = exchangeRate;
        this.order = order;
	}

	public static String getSqlTable() {
		return null;
	}

	/**
	 * Each name is prefixed with the table, for example code becomes tb_currencies.code. This
	 * keeps columns unambiguous in joins with tables that share names such as code or itemorder.
	 */
	public static String[] getQualifiedColumns() {
		String[] columns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			columns[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return columns;
	}

    public static String addPrefix(String column) {
		return TABLE_NAME + "." + column;
	}
	
    /**
     * The match is on the code column, not _ID. The caller owns the returned Cursor and must close
     * it.
     */
    public static Cursor fetchById(String code){				
    	String[] campi = TABLE_COLUMNS;
    	String[] condizioni = new String[1];
    	condizioni[0] = code;
        return mDb.query(TABLE_NAME, campi, CODE+"=?", condizioni, null, null, null);
    }
    
    

	public static Currency fetchElementById(String code) {
		String[] campi = TABLE_COLUMNS;
		String[] condizioni = new String[1];
		condizioni[0] = code;

		Currency currency = null;
		// Esegui la query ==>
		Cursor c = mDb.query(TABLE_NAME, campi, CODE+"=?", condizioni, null,
				null, null);

		// Se c'è allora crea l'elemento con i valori ==>
		if (c.moveToFirst()) {

			// Indexes 1 to 4 of TABLE_COLUMNS are code, symbol, exchange_rate and itemorder, in
			// the constructor's argument order; reordering the array would scramble these fields.
			// Only the first matching row is read.
			currency = new Currency(c.getString(c.getColumnIndex(TABLE_COLUMNS[1])),
                    c.getString(c.getColumnIndex(TABLE_COLUMNS[2])),
                    c.getFloat(c.getColumnIndex(TABLE_COLUMNS[3])),
                    c.getInt(c.getColumnIndex(TABLE_COLUMNS[4])));

			// The cursor is closed on both branches, and null is returned when no row has this
			// code.
			c.close();
		} else {
			c.close();
		}

		return currency;
	}

	public static Cursor fetch(String selection) {
		String[] campi = TABLE_COLUMNS;

		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, null, null, null, null);

	}

	/**
	 * Unlike the other fetch overloads, this one is an instance method, so it needs a Currency
	 * object to call.
	 */
	public Cursor fetch(String selection, String[] conditions) {
		String[] campi = TABLE_COLUMNS;
		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, conditions, null, null, null);
	}

	/** Estrapola e Ordina Determinati Elementi ...! */
	public static Cursor fetch(String selection, String[] condition, String order) {

		String[] campi = TABLE_COLUMNS;

		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, condition, null, null, order);

	}

	/** ========AGGIUNGI , AGGIORNA , ELIMINA =========== **/
	/** Aggiungi una valuta */
	public static long insert(String code, String symbol, Float exchangeRate, Integer order, boolean transaction)
			throws Exception {

		long idElem;

		// Istanzia e crea un contenitore con i valori per la valuta
		ContentValues cv = new ContentValues();

		// inserisci i valori

		cv.put(CODE, code);
		cv.put(SYMBOL, symbol);
        cv.put(EXCHANGE_RATE, exchangeRate);
        cv.put(ORDER, order);

        // With transaction false, no transaction calls are made, so the insert commits or rolls
        // back with the caller's own transaction.
        try {
			if(transaction){
				mDb.beginTransaction();
			}

			// inserisci e ottieni l'id dell'elemento appena creato
			idElem = mDb.insertOrThrow (
					TABLE_NAME,
					null,
					cv);
			if(transaction){
				mDb.setTransactionSuccessful();
			}
		} finally {
			if(transaction){
				mDb.endTransaction();
			}
		}

		// insertOrThrow throws on failure instead of returning -1, so a returned value is always
		// the new row id.
		return idElem;
	}

	/** Aggiungi una valuta */
	@Override
	public long insert(boolean transaction) throws Exception {
		return insert(code, symbol, exchangeRate, order, transaction );

	}
	
	public long update(String code, String symbol, Float exchangeRate, Integer order, boolean transaction) {
		
		// Istanzia e crea un contenitore con i valori per la valuta
		ContentValues cv = new ContentValues();

		// A null argument leaves that column unchanged, so callers can update a single field.
		if (code != null) {
			cv.put(CODE, code);
		}
		if (symbol != null) {
			cv.put(SYMBOL, symbol);
		}
		if (exchangeRate != null) {
			cv.put(EXCHANGE_RATE, exchangeRate);
		}
        if (order != null) {
            cv.put(ORDER, order);
        }
		
		// Imposto quale riga di record devo aggiornare
		String selection ;
		// The same code both selects the row and is written back into it, so this method cannot
		// change a currency's code.
		String[] condizioni = new String[1];
		condizioni[0] = code;		

		int rowMod;
		
		try {
			if(transaction){
				mDb.beginTransaction();
			}
		
			selection = CODE + "=?";
			rowMod = mDb.update(
					TABLE_NAME, 
					cv, 
					selection, 
					condizioni);
			if(transaction){
				mDb.setTransactionSuccessful();
			}
		} finally {
			if(transaction){
				mDb.endTransaction();
			}
		}
		// This is the number of rows changed, 0 when no row has the given code.
		return rowMod;
		
		
		
	}
	
	/** Aggiornamento */
		@Override
		public long update(boolean transaction) throws Exception {
			return update(code, symbol, exchangeRate, order, transaction);
		}

	/**
	 * Unlike insert and update, the transaction begins before the try block, and the finally block
	 * still ends it if the delete throws.
	 */
	public long delete(String code, boolean transaction) {
		if(transaction){
			mDb.beginTransaction();
		}
		// Condizione per cui la cancellazione deve aver luogo
		String selection = CODE + "=?";
		String[] args = new String[1];
		args[0] = code;		
		 
		int rowDel;
		try {
			// Cancella la riga/record
			rowDel =  mDb.delete(
					TABLE_NAME, 
					selection, 
					args);
			if(transaction){
				mDb.setTransactionSuccessful();
			}
		} finally {
			if(transaction){
				mDb.endTransaction();
			}
		}
		
		return rowDel;
	}

	@Override
	public long delete(boolean transaction) throws Exception {
		return delete(code, transaction);
	}

}
