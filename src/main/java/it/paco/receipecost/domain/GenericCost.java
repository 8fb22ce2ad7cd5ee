package it.paco.receipecost.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.paco.receipecost.db.ColumnProperties;
import it.paco.receipecost.db.ColumnType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps tb_genericcosts. Insert and modification times are stored as epoch milliseconds from
 * Date.getTime().
 */
public class GenericCost extends Domain {

	public static final String TABLE_NAME = "tb_genericcosts";

	public static final String MANPOWER_COST = "manpower_cost";

	public static final String ENERGY_COST = "energy_cost";

	public static final String CURRENCY_CODE = "currency_code";

	/**
	 * Set automatically on insert, never on update.
	 */
	public static final String ING_DINS = "ins_date";

	/**
	 * Set automatically on every update, never on insert. This is the only column marked
	 * NULLABLE.
	 */
	public static final String ING_DMOD = "mod_date";

	public static final String START_TAG = "Start_genericcosts";

	public static final String END_TAG = "End_genericcosts";

	// ARRAY COLONNE!
	public static final String[] TABLE_COLUMNS = { BaseColumns._ID,
			MANPOWER_COST, ENERGY_COST, CURRENCY_CODE, ING_DINS, ING_DMOD };

	// MAPPA COLONNE!
	public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<String, ColumnProperties>();
	static {
		COLUMN_PROPERTIES.put(BaseColumns._ID, new ColumnProperties(
				new ColumnType<Integer>(null, ColumnType.Tipo.INTEGER),
				ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(MANPOWER_COST, new ColumnProperties(new ColumnType<Float>(null,
				ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ENERGY_COST, new ColumnProperties(new ColumnType<Float>(null,
				ColumnType.Tipo.REAL), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(CURRENCY_CODE, new ColumnProperties(
				new ColumnType<String>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ING_DINS, new ColumnProperties(new ColumnType<Long>(null,
				ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
		COLUMN_PROPERTIES.put(ING_DMOD, new ColumnProperties(new ColumnType<Long>(null,
				ColumnType.Tipo.LONG), ColumnProperties.NULLABLE));

	}

	private Long id;

	private Float manpowerCost;

	private Float energyCost;

	private String currencyCode;

	private Date insDate;

	private Date modDate;

	// Costruttore
	/** Costruttore con il solo id */
	public GenericCost(long id) {
		this.id = id;
	}

	public GenericCost(long id, float manpowerCost, float energyCost,
			String currencyCode, Date insDate, Date modDate) {
		this.id = id;
		this.manpowerCost = manpowerCost;
		this.energyCost = energyCost;
		this.currencyCode = currencyCode;
		this.insDate = insDate;
		this.modDate = modDate;
	}

	// #=============================== CONTROLLER METHOD : START !!! ======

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
		return TABLE_NAME + "." + column;
	}

	/** ================ FETCH METHODS : SYNTHETIC ====== */
	/** Estrapola determinato elemento */
	public static Cursor fetchById(long id) {
		String[] campi = TABLE_COLUMNS;
		// The id is concatenated into the SQL. Being a long, it can only add digits and a minus
		// sign. The caller closes the cursor.
		return mDb.query(TABLE_NAME, campi, BaseColumns._ID + " = " + id, null,
				null, null, null);
	}

	/** Estrapola determinato elemento */
	public static GenericCost fetchElementById(long id) {
		String[] campi = TABLE_COLUMNS;
		GenericCost genericCost = null;
		// Esegui la query ==>
		Cursor c = mDb.query(TABLE_NAME, campi, BaseColumns._ID + " = " + id,
				null, null, null, null);
		// Se c'è allora crea l'elemento con i valori ==>
		if (c.moveToFirst()) {

			// The object takes the id argument, not the _ID column. Both dates are rebuilt from
			// their millisecond values.
			genericCost = new GenericCost(id, c.getFloat(c
					.getColumnIndex(TABLE_COLUMNS[1])), c.getFloat(c
					.getColumnIndex(TABLE_COLUMNS[2])), c.getString(c
					.getColumnIndex(TABLE_COLUMNS[3])), new Date(
					c.getLong(c.getColumnIndex(TABLE_COLUMNS[4]))), new Date(
					c.getLong(c.getColumnIndex(TABLE_COLUMNS[5]))));

			c.close();
		} else
			c.close();
		return genericCost;
	}

	/** Estrapola tutti gli elementi */
	public static List<GenericCost> fetchAllElement() {
		String[] campi = TABLE_COLUMNS;
		Cursor c = mDb.query(TABLE_NAME, campi, null, null, null, null, null);
		List<GenericCost> valori = new ArrayList<GenericCost>();

		while (c.moveToNext()) {

			GenericCost el = new GenericCost(c.getLong(c
					.getColumnIndex(TABLE_COLUMNS[0])), c.getFloat(c
					.getColumnIndex(GenericCost.MANPOWER_COST)), c.getFloat(c
					.getColumnIndex(GenericCost.ENERGY_COST)), c.getString(c
					.getColumnIndex(GenericCost.CURRENCY_CODE)), new Date(c
					.getLong(c.getColumnIndex(GenericCost.ING_DINS))), new Date(
					c.getLong(c.getColumnIndex(GenericCost.ING_DMOD))));

			valori.add(el);
		}
		c.close();
		return valori;
	}

	/** Estrapola gli elementi che soddisfano la condizione */
	public static Cursor fetch(String selection) {
		String[] campi = TABLE_COLUMNS;
		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, null, null, null, null);

	}

	/** Estrapola Determinati Elementi ...! */
	public Cursor fetch(String selection, String[] conditions) {

		String[] campi = TABLE_COLUMNS;

		// Esegui la query ==>
		return mDb.query(TABLE_NAME, campi, selection, conditions, null, null,
				null);

	}

	public Cursor search(String param) {
		return null;
	}

	/** ================ FETCH METHODS : END ====== */

	/** ===================== INSERT UPDATE DELETE : START !!! */

	/** Aggiungi un costo generico */
	public static long insert(Long id, float manpowerCost, float energyCost,
			String currencyCode, boolean transaction) throws Exception {

		long idElem;

		// Istanzia e crea un contenitore con i valori per il costo
		ContentValues cv = new ContentValues();

		// inserisci i valori
		if (id != null && id != -1) {
			// SE c'è già un id (diverso dal default -1) allora lo inserisco,
			// altrimenti lo genera il database
			cv.put(BaseColumns._ID, id);
		}

		cv.put(MANPOWER_COST, manpowerCost);
		cv.put(ENERGY_COST, energyCost);
		cv.put(CURRENCY_CODE, currencyCode);
		// mod_date is not put here, so only update writes it.
		cv.put(ING_DINS, new Date().getTime()); // Automatico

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

	/** Aggiungi un costo generico */
	@Override
	public long insert(boolean transaction) throws Exception {

		// manpowerCost and energyCost are unboxed to float, so both must be non-null here or a
		// NullPointerException is thrown.
		return insert(id, manpowerCost, energyCost, currencyCode, transaction);

	}

	public long update(Long id, Float manpowerCost, Float energyCost, String currencyCode, boolean transaction) {
		
		// Istanzia e crea un contenitore con i valori per il costo
		ContentValues cv = new ContentValues();

		if (manpowerCost != null){
			cv.put(MANPOWER_COST, manpowerCost);
		}
		if (energyCost != null){
			cv.put(ENERGY_COST, energyCost);
		}
		if (currencyCode != null){
			cv.put(CURRENCY_CODE, currencyCode);	
		}
		// Always stamped, so the values are never empty even when every other argument is null.
		cv.put(ING_DMOD, new Date().getTime());
		
		// Imposto quale riga di record devo aggiornare
		String selection ;		

		long res;
		try {
			if(transaction){
				mDb.beginTransaction();
			}

			// The id is concatenated into the SQL. A null id gives "_id=null", which matches no
			// row in SQL, so 0 is returned.
			selection = TABLE_COLUMNS[0] + "=" + id;
			res =  mDb.update(
					TABLE_NAME, 
					cv, 
					selection, 
					null);
			if(transaction){
				mDb.setTransactionSuccessful();
			}
		} finally {
			if(transaction){
				mDb.endTransaction();
			}
		}
		return res;
	}

	/** Aggiorna modifica */
	@Override
	public long update(boolean transaction) throws Exception {
		
		return update(id, manpowerCost, energyCost, currencyCode, transaction);
			

	}

	/** Elimina il costo dato l'id */
	public static long delete(long id, boolean transaction) {
		if(transaction){
			mDb.beginTransaction();
		}
		// Condizione per cui la cancellazione deve aver luogo
		String selection = BaseColumns._ID + " = " + id;

		int rowDel;
		try {
			// Cancella la riga/record
			rowDel = mDb.delete(TABLE_NAME, selection, null);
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

	/** Elimina il costo corrente */
	@Override
	public long delete(boolean transaction) throws Exception {
		// this.id is unboxed to long, so a null id throws a NullPointerException.
		return delete(this.id, transaction);
	}

	/** Elimina tutto !!! */
	public static long deleteAll(boolean transaction) {
		if(transaction){
			mDb.beginTransaction();
		}
		int rowDel;
		try {
			// Cancella tutte le righe
			rowDel = mDb.delete(TABLE_NAME, null, null);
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

	/** ===================== INSERT UPDATE DELETE : END !!! */

	// #=============================== CONTROLLER METHOD : END !!! ======

	// #=============================== MODEL-VIEW METHOD : START!! ==========

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Float getManpowerCost() {
		return manpowerCost;
	}

	public void setManpowerCost(Float manpowerCost) {
		this.manpowerCost = manpowerCost;
	}

	public Float getEnergyCost() {
		return energyCost;
	}

	public void setEnergyCost(Float energyCost) {
		this.energyCost = energyCost;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Date getInsDate() {
		return insDate;
	}

	public void setInsDate(Date insDate) {
		this.insDate = insDate;
	}

	public Date getModDate() {
		return modDate;
	}

	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}

	// #=============================== MODEL-VIEW METHOD : END !! ==========

	public String dbToCsv() {

		StringBuffer strGenericCost = new StringBuffer();

		strGenericCost.append(id + ",");
		strGenericCost.append((manpowerCost != null ? String
				.valueOf(manpowerCost) : "")
				+ ",");
		strGenericCost.append((energyCost != null ? String.valueOf(energyCost)
				: "")
				+ ",");
		strGenericCost.append(currencyCode + ",");
		strGenericCost.append((insDate != null ? String
				.valueOf(insDate.getTime()) : "")
				+ ",");// millisec
		strGenericCost
				.append((modDate != null ? String.valueOf(modDate.getTime())
						: "")); // millisec

		return strGenericCost.toString();

	}

	public void csvToDb(String value) {
		// Quotes are removed first, then the text is split on commas, so no field may itself
		// contain a comma. Limit -1 keeps a trailing empty field, such as an empty modDate.
		String[] mGenericCost = value.replaceAll("\"", "").split(",", -1);
		// Each read pre-increments i, so the first field read is index 0.
		int i = -1;// Perché poi entro e lo incremento !
		try {
			this.id = Long.parseLong(mGenericCost[++i]);

		} catch (NumberFormatException e) {
			// A non-numeric id, including the text "null" written by dbToCsv, becomes null. Insert
			// then lets the database assign the id.
			this.id = null;
		}
		try {
			this.manpowerCost = Float.parseFloat(mGenericCost[++i]);
		} catch (NumberFormatException e) {
			// An unparsable cost falls back to 0 rather than null.
			this.manpowerCost = 0f;
		}
		try {
			this.energyCost = Float.parseFloat(mGenericCost[++i]);
		} catch (NumberFormatException e) {
			this.energyCost = 0f;
		}
		// Read as is without parsing, so it cannot fail here. The text "null" that dbToCsv writes
		// for no code becomes null again.
		this.currencyCode = "null".equals(mGenericCost[++i]) ? null : mGenericCost[i];
		try {
			this.insDate = new Date(Long.parseLong(mGenericCost[++i]));
		} catch (NumberFormatException e) {
			// An empty or unparsable date becomes null instead of a Date.
			this.insDate = null;
		}
		try {
			this.modDate = new Date(Long.parseLong(mGenericCost[++i]));
		} catch (NumberFormatException e) {
			this.modDate = null;
		}
	}
}
