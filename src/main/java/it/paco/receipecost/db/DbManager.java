/*
 * Manages the app's SQLite database through one shared helper. getInstance builds the helper once
 * and opens a writable connection, kept in a static field; loadInitialData also hands that
 * connection to the domain classes through Domain.mDb. onCreate builds the twelve tables, each
 * from SQL its domain class supplies or from column metadata via createTableSQL, then seeds
 * default rows. onUpgrade exports data to CSV, drops and recreates the tables, then imports the
 * CSV again. The query methods build join SQL and record each selected column's position in
 * columnsMap, which columnPosiz reads, so positions always reflect the most recent query.
 */
package it.paco.receipecost.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.paco.receipecost.applicationdata.SharedApplicationData;
import it.paco.receipecost.applicationdata.SharedApplicationDataManager;
import it.paco.receipecost.domain.Currency;
import it.paco.receipecost.domain.DishType;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.GenericIngredient;
import it.paco.receipecost.domain.ImportExport;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.MeasureUnits;
import it.paco.receipecost.domain.Menu;
import it.paco.receipecost.domain.MenuReceipes;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.domain.ReceipeIngredients;
import it.paco.receipecost.domain.Settings;
import it.paco.receipecost.logger.MyLogger;
import it.paco.receipecost.service.ImportExportService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbManager extends SQLiteOpenHelper {

	private static final String TAG  = "DBManager";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * rebuilds every table through the CSV round trip below.
	 */
	private static final int DB_VERSION = 9;
	public static final String DB_FILE_NAME = "dbrecipecost.db";

	/**
	 * The instance and the connection are static and shared by all callers; onCreate and onUpgrade
	 * replace the connection with the one they are given.
	 */
	private static DbManager instance;
	private static MyLogger logger = null;
	private static SQLiteDatabase db;

	/**
	 * Maps a qualified column name such as "table.column" to its zero-based index in the select
	 * list of the last query built. Each query method replaces it, so it does not follow any
	 * particular cursor.
	 */
	private Map<String,Integer> columnsMap;

	private final Context ctx;

	private DbManager(final Context ctx){
		super(ctx, DB_FILE_NAME, null, DB_VERSION);
		this.ctx = ctx;
	}

	/**
	 * The logger is replaced on every call, even when the instance already exists, while ctx is
	 * used only on the first call. The first getWritableDatabase call is where SQLiteOpenHelper
	 * runs onCreate or onUpgrade when needed.
	 */
	public static synchronized DbManager getInstance(Context ctx, MyLogger log) {

		logger = log;

		if(instance== null) {

			instance = new DbManager(ctx);

			// Reduces to: no connection yet, or the stored one has been closed.
			if(db == null || (db!=null && !db.isOpen())) {
				db = instance.getWritableDatabase();
			}

		}

		return instance;
	}

	/**
	 * Returns null until getInstance has built the instance; otherwise it reopens the shared
	 * connection if it was closed.
	 */
	public SQLiteDatabase getOpenedDb() {

		SQLiteDatabase openedDb = null;

		if(instance != null) {

			if(db == null || !db.isOpen()) {
				db = instance.getWritableDatabase();
			}

			openedDb = db;

		}

		return openedDb;
	}

	/**
	 * Closes only the shared static connection and keeps the instance, so a later getOpenedDb call
	 * opens a new connection.
	 */
	@Override
	public synchronized void close() {
		if( db != null && db.isOpen()) {
			db.close();
		}
	}

    @Override
    public void onCreate(SQLiteDatabase db) {

    	try {

    		// getWritableDatabase has not returned while onCreate runs, so the static field is set
    		// here; loadInitialData reads it.
    		DbManager.db = db;

			////Create the configuration table
			String [] creationKey = {Settings.TABLE_COLUMNS[0]};
			// Settings passes its first column as an explicit key, so createTableSQL emits a
			// PRIMARY KEY clause instead of an autoincrement id. Tables given null get "primary
			// key autoincrement" on their first column.
			db.execSQL( Settings.getSqlTable() != null? Settings.getSqlTable():  createTableSQL("tb_settings",  Settings.TABLE_COLUMNS , Settings.COLUMN_PROPERTIES,creationKey ));

			////Create the ImportExport table
			String [] creationKeyIE = {ImportExport.TABLE_COLUMNS[0]};
			db.execSQL( ImportExport.getSqlTable() != null? ImportExport.getSqlTable():  createTableSQL("tb_importexport",  ImportExport.TABLE_COLUMNS , ImportExport.COLUMN_PROPERTIES,creationKeyIE ));

			////Create the valuta table
			db.execSQL( Currency.getSqlTable() != null? Currency.getSqlTable():  createTableSQL("tb_currencies",  Currency.TABLE_COLUMNS , Currency.COLUMN_PROPERTIES,null ));

			////Create the DishType table
			db.execSQL( DishType.getSqlTable() != null? DishType.getSqlTable():  createTableSQL("tb_dish_types",  DishType.TABLE_COLUMNS , DishType.COLUMN_PROPERTIES,null ));

			////Create the MeasureUnits table
			db.execSQL( MeasureUnits.getSqlTable() != null? MeasureUnits.getSqlTable():  createTableSQL("tb_measure_units",  MeasureUnits.TABLE_COLUMNS , MeasureUnits.COLUMN_PROPERTIES,null ));

			////Create the GenericCost table
			db.execSQL( GenericCost.getSqlTable() != null? GenericCost.getSqlTable():  createTableSQL("tb_genericcosts",  GenericCost.TABLE_COLUMNS , GenericCost.COLUMN_PROPERTIES,null ));

			////Create the GenericIngredient table
			db.execSQL( GenericIngredient.getSqlTable() != null? GenericIngredient.getSqlTable():  createTableSQL("tb_generic_ingredients",  GenericIngredient.TABLE_COLUMNS , GenericIngredient.COLUMN_PROPERTIES,null ));

			////Create the Ingredient table
			db.execSQL( Ingredient.getSqlTable() != null? Ingredient.getSqlTable():  createTableSQL("tb_ingredients",  Ingredient.TABLE_COLUMNS , Ingredient.COLUMN_PROPERTIES,null ));

			////Create the Receipe table
			db.execSQL( Receipe.getSqlTable() != null? Receipe.getSqlTable():  createTableSQL("tb_receipes",  Receipe.TABLE_COLUMNS , Receipe.COLUMN_PROPERTIES,null ));

			////Create the ReceipeIngredients table
			String [] creationKeyReceipeIngredients = {ReceipeIngredients.TABLE_COLUMNS[0],ReceipeIngredients.TABLE_COLUMNS[1]};
			// The key is composite: the first two columns together, so the same pair cannot be
			// stored twice.
			db.execSQL( ReceipeIngredients.getSqlTable() != null? ReceipeIngredients.getSqlTable(): createTableSQL("tb_receipe_ingredients", ReceipeIngredients.TABLE_COLUMNS , ReceipeIngredients.COLUMN_PROPERTIES,creationKeyReceipeIngredients ));

			////Create the Menu table
			db.execSQL( Menu.getSqlTable() != null? Menu.getSqlTable():  createTableSQL("tb_menu",  Menu.TABLE_COLUMNS , Menu.COLUMN_PROPERTIES,null ));

			////Create the MenuReceipes table
			String [] creationKeyMenuReceipes = {MenuReceipes.TABLE_COLUMNS[0],MenuReceipes.TABLE_COLUMNS[1]};
			db.execSQL( MenuReceipes.getSqlTable() != null? MenuReceipes.getSqlTable():createTableSQL("tb_menu_receipes", MenuReceipes.TABLE_COLUMNS , MenuReceipes.COLUMN_PROPERTIES,creationKeyMenuReceipes ));



			// Seeding runs only after all tables exist, because the seed rows span several of
			// them.
			loadInitialData();

		} catch(Throwable e) {
			if(logger!= null) {
				logger.error(e);
			} else {
				Log.e(TAG,"Erroer creazioen db",e);
			}
		}
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    }

    public static SQLiteDatabase getDb() {
    	return db;
    }

    /**
     * Builds a CREATE TABLE statement in column order. The first column receives "primary key
     * autoincrement" when createKey is null. Otherwise it receives the same NOT NULL and DEFAULT
     * handling as the other columns, and a PRIMARY KEY clause is added at the end. Every name in
     * tabColumns must have an entry in colProp, or get() returns null and the call throws.
     */
    private String createTableSQL(String tableName , String[] tabColumns , Map<String, ColumnProperties> colProp , String[] createKey) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table ");
		sb.append(tableName);
		sb.append(" (");
		sb.append(tabColumns[0]);
		sb.append(" " + colProp.get(tabColumns[0]).getColumnType().getTipo() + " ");

		if(createKey == null) {
			sb.append(" primary key autoincrement ");
		} else {
			// NON NULL
			if(colProp.get(tabColumns[0]).getNullable() != ColumnProperties.NULLABLE) {
				sb.append(" NOT NULL ");
			}

			//default
			if(colProp.get(tabColumns[0]).getColumnType().getValore() != null) {
				// Defaults for TEXT columns are wrapped in single quotes; defaults of every other
				// type are written bare, e.g. DEFAULT 'x' versus DEFAULT 0.
				if(colProp.get(tabColumns[0]).getColumnType().getTipo().equals(ColumnType.Tipo.TEXT.getTipologia())) {
					sb.append(" DEFAULT '" + colProp.get(tabColumns[0]).getColumnType().getValore() + "' ");
				} else {
					sb.append(" DEFAULT " + colProp.get(tabColumns[0]).getColumnType().getValore() + " ");
				}
			}

		}


		for(int i=1;i<tabColumns.length;i++) {
			sb.append(", ");
			sb.append(tabColumns[i]);
			sb.append(" " + colProp.get(tabColumns[i]).getColumnType().getTipo() + " ");

			 // NON NULL
			if(colProp.get(tabColumns[i]).getNullable() != ColumnProperties.NULLABLE) {
				sb.append(" NOT NULL ");
			}

			//default
			if(colProp.get(tabColumns[i]).getColumnType().getValore() != null) {
				if(colProp.get(tabColumns[i]).getColumnType().getTipo().equals(ColumnType.Tipo.TEXT.getTipologia())) {
					sb.append(" DEFAULT '" + colProp.get(tabColumns[i]).getColumnType().getValore() + "' ");
				} else {
					sb.append(" DEFAULT " + colProp.get(tabColumns[i]).getColumnType().getValore() + " ");
				}
			}

		}

		if(createKey != null) {
			sb.append(", ");
			// Arrays.toString({"a","b"}) gives "[a, b]"; stripping the brackets leaves "a, b",
			// which produces PRIMARY KEY (a, b).
			sb.append(" PRIMARY KEY (" + Arrays.toString(createKey).replaceAll("\\[", "").replaceAll("]", "")  + ") ");
		}

		sb.append(" ) ");

		return sb.toString();
    }

    private void loadInitialData() {

    	try {

    		// The domain insert methods below write through Domain.mDb, so it must point at the
    		// connection that is being created.
    		Domain.mDb = db;

    		// Each seed insert receives false as its transaction flag.
    		boolean startTransaction = false;

			// init settings
    		new Settings(Settings.SORTINGS,Settings.SortinTypes.DATE_ASC.sortingTypes()).insert(startTransaction);
    		new Settings(Settings.DEFAULT_CURRENCY,Currency.DEFAULT).insert(startTransaction);

			// init import export
    		new ImportExport(ImportExport.IMPORT_LAST_REQUEST,"").insert(startTransaction);
    		new ImportExport(ImportExport.IMPORT_LAST_EXECUTION,"").insert(startTransaction);
    		new ImportExport(ImportExport.IMPORT_LAST_STATE,"").insert(startTransaction);
    		new ImportExport(ImportExport.EXPORT_LAST_REQUEST,"").insert(startTransaction);
    		new ImportExport(ImportExport.EXPORT_LAST_EXECUTION,"").insert(startTransaction);
    		new ImportExport(ImportExport.EXPORT_LAST_STATE,"").insert(startTransaction);

			//init currency
    		new Currency("euro","&#8364;",1f,0).insert(startTransaction);
    		new Currency("dollar","&#36;",1.124f,1).insert(startTransaction);
    		new Currency("pound","&#163;",0.733f,2).insert(startTransaction);


    		//init measure units
			new MeasureUnits("gr", "gr", 1f, "euro",1,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("dag","dag",10f,"euro",2,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("hg", "hg", 100f, "euro",3,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("kg","kg",1000f,"euro",4,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("ml","ml",1f,"euro",5,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("cl","cl",10f,"euro",6,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("dl","dl",100f,"euro",7,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("l","l",1000f,"euro",8,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("qta","qta",1f,"euro",9,Domain.IS_VISIBLE).insert(startTransaction);
			new MeasureUnits("ozdl","ozdl", 28.35f,"dollar",10,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("lbdl","lbdl", 453.6f, "dollar",11,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("fl.ozdl","fl.ozdl", 29.56f, "dollar",12,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("pintdl","pintdl", 473f, "dollar",13,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("quartdl","quartdl", 946f, "dollar",14,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("gallondl","gallondl", 3784f, "dollar",15,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("qtadl","qtadl", 1f, "dollar",16,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("ozuk","ozuk", 28.35f,"pound",17,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("lbuk","lbuk", 453.6f, "pound",18,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("fl.ozuk","fl.ozuk", 28.4f, "pound",19,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("pintuk","pintuk", 568f, "pound",20,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("quartuk","quartuk", 1136f, "pound",21,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("gallonuk","gallonuk", 4544f, "pound",22,Domain.NOT_VISIBLE).insert(startTransaction);
			new MeasureUnits("qtauk","qtauk", 1f, "pound",23,Domain.NOT_VISIBLE).insert(startTransaction);

			//init dish type
			new DishType("ap", "antipasto", 1, "#81D4FA").insert(startTransaction);
			new DishType("pp", "primopiatto", 2, "#FFF59D").insert(startTransaction);
			new DishType("sp", "secondopiatto", 3, "#B39DDB").insert(startTransaction);
			new DishType("co", "contorno", 4, "#C5E1A5").insert(startTransaction);
			new DishType("do", "dolce", 5, "#E0E0E0").insert(startTransaction);
			new DishType("fr", "frutta", 6, "#F8BBD0").insert(startTransaction);
			new DishType("fo", "formaggio", 7, "#DCE775").insert(startTransaction);


		} catch(Exception e) {
			logger.error(e);
		}

    }

	/**
	 * The version numbers are not read: every upgrade follows the same path of export, drop,
	 * recreate and import.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// As in onCreate: getWritableDatabase has not returned yet, and getOpenedDb hands this out.
		DbManager.db = db;
		ImportExportService ioservice = new ImportExportService(ctx, this);
		File csvFile = null;

		try {

			//export data to csv
			SharedApplicationData sad = SharedApplicationDataManager.loadDataClass();
			// The export must finish before the tables are dropped. If it throws, the upgrade
			// stops here and the tables keep their data as they are.
			csvFile = ioservice.createCsv(sad.getMainActivityFlag().getDataPath());

			
		}catch(Exception e) {
			logger.error(e);
			return;
		}

		//drop tables	
		db.execSQL("DROP TABLE IF EXISTS tb_settings");
		db.execSQL("DROP TABLE IF EXISTS tb_importexport");
		db.execSQL("DROP TABLE IF EXISTS tb_currencies");
		db.execSQL("DROP TABLE IF EXISTS tb_dish_types");
		db.execSQL("DROP TABLE IF EXISTS tb_genericcosts");
		db.execSQL("DROP TABLE IF EXISTS tb_ingredients");
		db.execSQL("DROP TABLE IF EXISTS tb_measure_units");
		db.execSQL("DROP TABLE IF EXISTS tb_receipe_ingredients");
		db.execSQL("DROP TABLE IF EXISTS tb_generic_ingredients");
		db.execSQL("DROP TABLE IF EXISTS tb_receipes");
		db.execSQL("DROP TABLE IF EXISTS tb_menu");
		db.execSQL("DROP TABLE IF EXISTS tb_menu_receipes");


		//recreate tables
		onCreate(db);


		//load old data
		try {

			//read data from csv
			if(csvFile != null) {
				// If the import throws, the error is logged and the tables keep only the seed data
				// plus whatever was imported before the failure.
				ioservice.csvToDb(csvFile);
			}
			

		}catch(Exception e) {
			logger.error(e);
		}
	}


	/**
	 * Returns every recipe joined with its dish type and currency. Because both joins are inner
	 * joins, a recipe whose dish_code or currency_code has no matching row is left out. orderby is
	 * appended exactly as given.
	 */
	public Cursor getAllReceipes(String filter, String orderby) {

		StringBuilder sbTables = new StringBuilder();
		sbTables.append("tb_receipes");
		sbTables.append(" INNER JOIN ");
		sbTables.append("tb_dish_types");
		sbTables.append(" ON ");
		sbTables.append("tb_receipes.dish_code");
		sbTables.append(" = ");
		sbTables.append("tb_dish_types.code");
		sbTables.append(" INNER JOIN ");
		sbTables.append("tb_currencies");
		sbTables.append(" ON ");
		sbTables.append("tb_receipes.currency_code");
		sbTables.append(" = ");
		sbTables.append("tb_currencies.code");

		String[] columnsReceipe = Receipe.getQualifiedColumns();
		String[] columnsCurrency = Currency.getQualifiedColumns();
		String[] columnsDishtype = DishType.getQualifiedColumns();
		
		// A qualified name "t.c" is selected under the alias "t_c"; the map keeps the dotted name.
		columnsMap = new HashMap<>();

		int iter = -1;
		StringBuilder sb = new StringBuilder();
		// Positions run in order across three blocks: recipe columns, then currency columns, then
		// dish type columns. With n recipe columns, the first currency column is at index n.
		for(String s : columnsReceipe) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		for(String s : columnsCurrency) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		for(String s : columnsDishtype) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		// The filter refers to the alias of the name column, not the dotted name.
		String checkFilter =Receipe.addPrefix(Receipe.NAME);
		checkFilter = checkFilter.replace(".", "_");

		// A filter that is empty or contains only spaces applies no WHERE clause. A filter "Pasta"
		// is bound as "%pasta%" and compared with LOWER(name), so matching ignores case and finds
		// substrings.
		boolean hasFilter = filter != null && filter.trim().length() > 0;
		// the name filter is bound as a parameter
		String[] selectionArgs = hasFilter ? new String[] {"%" + filter.toLowerCase() + "%"} : null;

		// substring(1) drops the comma in front of the first selected column.
		String selectQuery = "SELECT " + (sb.toString()).substring(1) +
							" FROM " + sbTables.toString() +
							(hasFilter ? " WHERE LOWER(" + checkFilter + ") like ?" : "" ) +
							(orderby != null?  " ORDER BY " + orderby :"" );
		
		return db.rawQuery(selectQuery,selectionArgs);
	}

	/**
	 * typefilter DishType.DISH_TYPE_ALL ("-2") means no type restriction. DISH_TYPE_ALL_SELECTED
	 * ("-1") restricts to the ids in flaggedRecipeList. Any other value is matched against the dish
	 * type code.
	 */
	public Cursor getAllTypedReceipes(String filter,String typefilter, String orderby, List<Long> flaggedRecipeList) {

		// Joins the same tables as getAllReceipes. The WHERE clause starts with "1=1" so that each
		// optional condition can be added with AND.
		StringBuilder sbTables = new StringBuilder();
		sbTables.append("tb_receipes");
		sbTables.append(" INNER JOIN ");
		sbTables.append("tb_dish_types");
		sbTables.append(" ON ");
		sbTables.append("tb_receipes.dish_code");
		sbTables.append(" = ");
		sbTables.append("tb_dish_types.code");
		sbTables.append(" INNER JOIN ");
		sbTables.append("tb_currencies");
		sbTables.append(" ON ");
		sbTables.append("tb_receipes.currency_code");
		sbTables.append(" = ");
		sbTables.append("tb_currencies.code");

		String[] columnsReceipe = Receipe.getQualifiedColumns();
		String[] columnsCurrency = Currency.getQualifiedColumns();
		String[] columnsDishtype = DishType.getQualifiedColumns();

		columnsMap = new HashMap<String,Integer>();

		int iter = -1;
		StringBuilder sb = new StringBuilder();
		for(String s : columnsReceipe) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		for(String s : columnsCurrency) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		for(String s : columnsDishtype) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		String checkFilter =Receipe.addPrefix(Receipe.NAME);
		checkFilter = checkFilter.replace(".", "_");

		// The dish type condition compares against the alias of the dish type code column.
		String checkType =DishType.addPrefix(DishType.CODE);
		checkType = checkType.replace(".", "_");

		// The recipe id is taken to be the first qualified recipe column.
		String idReceipe = columnsReceipe[0];
		idReceipe = idReceipe.replace(".", "_");

		boolean hasFilter = filter != null && filter.trim().length() > 0;
		// Neither special value adds a code comparison; DISH_TYPE_ALL_SELECTED is handled through
		// the id list instead.
		boolean hasType = typefilter != null && !typefilter.trim().equals(DishType.DISH_TYPE_ALL) && !typefilter.trim().equals(DishType.DISH_TYPE_ALL_SELECTED);

		// user supplied values are bound as parameters
		List<String> args = new ArrayList<>();
		if(hasFilter) {
			args.add("%" + filter.toLowerCase() + "%");
		}
		if(hasType) {
			args.add(typefilter);
		}

		// The flagged ids [3, 7] become "IN (3, 7)"; a null or empty list becomes "IN (-1)", which
		// matches no row unless some id equals -1. An empty or null orderby falls back to dish
		// type order, then recipe name, both ascending.
		String selectQuery = "SELECT " + (sb.toString()).substring(1) +
				" FROM " + sbTables.toString() +
				" WHERE 1=1 " +
				(hasFilter ? " AND LOWER(" + checkFilter + ") like ?" : "" ) +
				(hasType ? " AND " + checkType + " = ?" : "" ) +
				((typefilter != null && typefilter.trim().equals(DishType.DISH_TYPE_ALL_SELECTED)) ? " AND " + idReceipe + " in (" + (flaggedRecipeList != null && !flaggedRecipeList.isEmpty()?  flaggedRecipeList.toString().replace("[","").replace("]","") + ")" : "-1)" )  : "" ) +
				((orderby != null && orderby.length()>0) ?  " ORDER BY " + orderby : " ORDER BY " + DishType.addPrefix(DishType.ORDER).replace(".","_") + " ASC, " + Receipe.addPrefix(Receipe.NAME).replace(".","_") + " ASC" );

		return db.rawQuery(selectQuery,args.toArray(new String[0]));
	}

	/**
	 * Returns the ingredients linked to one recipe, each joined with its generic ingredient. Only
	 * ingredient and generic ingredient columns are selected, not the link table's own columns.
	 * The id is concatenated into the SQL, so a null id gives "= null", which matches no row.
	 */
	public Cursor getAllReceipeIngredients(Long id) {

		StringBuilder sbTables = new StringBuilder();
		sbTables.append("tb_receipe_ingredients");
		sbTables.append(" INNER JOIN ");
		sbTables.append("tb_ingredients");
		sbTables.append(" ON ");
		sbTables.append("tb_receipe_ingredients.id_ingredient");
		sbTables.append(" = ");
		sbTables.append("tb_ingredients." + Ingredient.TABLE_COLUMNS[0]);
		sbTables.append(" INNER JOIN ");
		sbTables.append("tb_generic_ingredients");
		sbTables.append(" ON ");
		sbTables.append("tb_generic_ingredients." + GenericIngredient.TABLE_COLUMNS[0]);
		sbTables.append(" = ");
		sbTables.append("tb_ingredients.id_generic_ingredient");

		String[] columnsIngredient = Ingredient.getQualifiedColumns();
		String[] columnsGenericIngredient = GenericIngredient.getQualifiedColumns();

		columnsMap = new HashMap<String,Integer>();

		int iter = -1;
		StringBuilder sb = new StringBuilder();
		// Ingredient columns take the first positions and generic ingredient columns follow.
		for(String s : columnsIngredient) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		for(String s : columnsGenericIngredient) {
			sb.append("," + s + " AS " + s.replace(".", "_"));
			columnsMap.put(s, ++iter);
		}

		String selectQuery = "SELECT " + (sb.toString()).substring(1) +
				" FROM " + sbTables.toString() +
				" WHERE id_receipe = "  + id;

		return db.rawQuery(selectQuery,null);
	}

	/**
	 * The key must be the dotted qualified name, not the underscore alias. An unknown key, or a
	 * call made before any query method, unboxes null and throws NullPointerException.
	 */
	public int columnPosiz(final String alias) {
		return columnsMap.get(alias);
	}

	/**
	 * Empties seven tables and passes the transaction flag on to each delete. Settings,
	 * import/export, currencies, dish types and measure units are left alone, so the seeded
	 * reference data remains.
	 */
	public void clearAll(boolean withinTransaction) {
		ReceipeIngredients.deleteAll(withinTransaction);
		GenericIngredient.deleteAll(withinTransaction);
		Ingredient.deleteAll(withinTransaction);
		Receipe.deleteAll(withinTransaction);
		GenericCost.deleteAll(withinTransaction);
		Menu.deleteAll(withinTransaction);
		MenuReceipes.deleteAll(withinTransaction);
	}
}
