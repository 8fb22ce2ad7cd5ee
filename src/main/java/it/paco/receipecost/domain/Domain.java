package it.paco.receipecost.domain;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Base of every table class. All subclasses share the static mDb, which must be assigned before
 * any call.
 */
abstract public class Domain implements BaseColumns {

	// Riferimento database ==> globale (STATIC), condiviso da tutte le tabelle
	public static SQLiteDatabase mDb;

	public final static int IS_VISIBLE = 1;

	public final static int NOT_VISIBLE = 0;

	public final static String ALIAS_JOINER = "_";

	public void startTransaction() {
		mDb.beginTransaction();
	}

	public void commitTransaction() {
		mDb.setTransactionSuccessful();
	}

	/**
	 * Unlike the two methods above, this checks mDb and throws a plain Exception instead of a
	 * NullPointerException.
	 */
	public void endTransaction() throws Exception {
		if (mDb != null) {
			mDb.endTransaction();
		} else {
			throw new Exception("Strano, in Domain mDb nullo!!");
		}
	}

	/** Metodo da fare override nel disegno di ogni tabella su database */
	public abstract long delete(boolean transaction) throws Exception;

	public abstract long insert(boolean transaction) throws Exception;

	/**
	 * Update di un record
	 * 
	 * @throws Exception
	 */
	public abstract long update(boolean transaction) throws Exception;
}
