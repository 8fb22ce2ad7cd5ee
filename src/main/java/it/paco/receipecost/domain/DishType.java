package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps one row of tb_dish_types through the shared Domain.mDb.
 */
public class DishType extends Domain {

	// NOME TABELLA
	public static final String TABLE_NAME = "tb_dish_types";

	// Colonne della tabella!
	public static final String CODE = "code";
	public static final String NAME = "name";
	/**
	 * The column is named itemorder because order is an SQL keyword.
	 */
	public static final String ORDER = "itemorder";
	/**
	 * The colour is kept as TEXT, so its format is whatever the caller stores.
	 */
	public static final String COLOR = "color";

	// ARRAY COLONNE!
	public static final String[] TABLE_COLUMNS = { BaseColumns._ID, CODE, NAME,
			ORDER, COLOR };

	// MAPPA COLONNE!
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	static {
		COLUMN_PROPERTIES.put(BaseColumns._ID, new ColumnProperties(
				new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER),
				ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(CODE, new ColumnProperties(new ColumnType<String>(null,
				ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(NAME, new ColumnProperties(new ColumnType<String>(null,
				ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ORDER, new ColumnProperties(new ColumnType<Integer>(null,
				ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(COLOR, new ColumnProperties(new ColumnType<String>(null,
				ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));

	}
	// ATTRIBUTI

	private String code;
	private String name;
	private Integer order;
	private String color;

	public final static String DISH_TYPE_ALL = "-2";
	public final static String DISH_TYPE_ALL_SELECTED = "-1";

	/** Costruttore vuoto */
	public DishType() {

	}

	/** Costruttore con i campi */
	public DishType(String code, String name, Integer order, String color) {
		this.code = code;
		this.name = name;
		this.order = order;
		this.color = color;
	}

	public static String getSqlTable() {
		return null;
	}

	public static String[] getQualifiedColumns() {
		String[] columns = new String[TABLE_COLUMNS.length];
		for (int i = 0; i < TABLE_COLUMNS.length; i++) {
			columns[i] = addPrefix(TABLE_COLUMNS[i]);
		}
		return columns;
	}

	public static String addPrefix(String column) {
		// For example, addPrefix(NAME) gives "tb_dish_types.name". The prefix disambiguates
		// columns shared with other tables in joins.
		return TABLE_NAME + "." + column;
	}

	/** ================ FETCH METHODS ====== */

	/** Estrapola determinato elemento */
	public static Cursor fetchById(String id) {

		String[] campi = TABLE_COLUMNS;
		String[] condizioni = new String[1];
		condizioni[0] = id;
		return mDb.query(TABLE_NAME, campi, TABLE_COLUMNS[0] + "=?", condizioni, null, null, null);
	}

	/** Estrapola determinato elemento */
	public static DishType fetchElementById(String id) {
		String[] campi = TABLE_COLUMNS;
		String[] condizioni = new String[1];
		condizioni[0] = id;
		DishType dishType = null;
		// Esegui la query ==>
		Cursor c = mDb.query(TABLE_NAME, campi, TABLE_COLUMNS[0] + "=?", condizioni, null,
				null, null);
		// Se c'è allora crea l'elemento con i valori ==>
		if (c.moveToFirst()) {

			// The indexes 1 to 4 of TABLE_COLUMNS must match constructor order: code, name, order,
			// color.
			dishType = new DishType(c.getString(c.getColumnIndex(TABLE_COLUMNS[1])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[2])),
					c.getInt(c.getColumnIndex(TABLE_COLUMNS[3])),
					c.getString(c.getColumnIndex(TABLE_COLUMNS[4])));
			c.close();
		} else
			c.close();
		return dishType;
	}

	/** Estrapola gli elementi che soddisfano la condizione */
	public Cursor fetch(String condizione) {
		// The condition is raw SQL with no bind arguments, so it must not contain '?'. A null
		// condition returns all rows. The caller closes the cursor.
		String[] campi = TABLE_COLUMNS;
		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, condizione, null, null, null, null);
	}

	/** Estrapola Determinati Elementi ...! */
	public Cursor fetch(String selection, String[] conditions) {
		// Each '?' in the selection is bound, in order, to one entry of conditions. The caller
		// closes the cursor.
		String[] campi = TABLE_COLUMNS;
		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, conditions, null, null, null);
	}

	/** Estrapola e Ordina Determinati Elementi ...! */
	public static Cursor fetch(String selection, String[] conditions, String orderBy) {

		// orderBy is the clause body without ORDER BY, e.g. ORDER + " ASC". Null leaves the order
		// to the database.
		String[] campi = TABLE_COLUMNS;

		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, conditions, null, null, orderBy);

	}

	/** ========== FETCH METHODS : END !!! ====== */

	/** ========AGGIUNGI , AGGIORNA , ELIMINA =========== **/
	/** Aggiungi un tipo di piatto */
	public static long insert(String code, String name, Integer order, String color, boolean transaction)
			throws Exception {

		long idElem;

		// Istanzia e crea un contenitore con i valori per il tipo di piatto
		ContentValues cv = new ContentValues();

		// inserisci i valori

		cv.put(CODE, code);
		cv.put(NAME, name);
		cv.put(ORDER, order);
		cv.put(COLOR, color);

        // An exception from insertOrThrow skips setTransactionSuccessful, so the finally block
        // rolls the transaction back.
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

		return idElem;
	}

	/** Aggiungi un tipo di piatto */
	@Override
	public long insert(boolean transaction) throws Exception {
		// No _ID is supplied, so the database generates it.
		return insert(code, name, order, color, transaction);

	}

	/** Aggiornamento */
	public long update(String code, String name, Integer order, String color, boolean transaction) {
		
		// Istanzia e crea un contenitore con i valori per il tipo di piatto
		ContentValues cv = new ContentValues();

		// Only non-null arguments are put, so a null keeps the stored value of that column.
		if (code != null) {
			cv.put(CODE, code);
		}
		if (name != null) {
			cv.put(NAME, name);
		}
		if (order != null) {
			cv.put(ORDER, order);
		}
		if (color != null) {
			cv.put(COLOR, color);
		}

		// Imposto quale riga di record devo aggiornare
		String selection ;
		String[] condizioni = new String[1];
		condizioni[0] = code;		

		long res;
		try {
			if(transaction){
				mDb.beginTransaction();
			}
		
			selection = CODE + "=?";
			res =  mDb.update(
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
		// This is the count of rows changed, 0 if none matched.
		return res;
	}

	/** Aggiornamento */
	@Override
	public long update(boolean transaction) throws Exception {
		return update(code, name, order, color, transaction);

	}

	/** Elimina il tipo di piatto corrente (usa il codice, non l'id) */
	public long delete(long id, boolean transaction) {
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
		return delete(0L, transaction);
	}

}
