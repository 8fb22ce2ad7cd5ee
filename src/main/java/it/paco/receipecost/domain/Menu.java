/*
 * Maps the tb_menu table to Menu objects and back. Static methods query, insert, update and delete
 * rows through the shared mDb handle, and the instance insert, update and delete pass the object's
 * fields to those static versions. Each write method takes a handleTransaction flag: when it is
 * true the method begins, marks successful and ends its own transaction, and when it is false the
 * caller keeps control of the transaction. Rows also round-trip as comma-separated text, with
 * dbToCsv writing six fields that csvToDb reads back in the same order.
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

public class Menu extends Domain {

    public final static String TABLE_NAME = "tb_menu";
    public final static String NAME = "name";
    public final static String MENU_IMAGE = "menu_image_path";
    public final static String DINS = "ins_date";
    public final static String DMOD = "mod_date";
    public final static String MENU_COST = "menu_cost";

    public static final String START_TAG = "Start_menu";
    public static final String END_TAG = "End_menu";

    /**
     * Positions matter here: COLUMN_PROPERTIES is filled by index and getQualifiedColumns keeps
     * this order, so index 0 must stay _id and index 5 the cost column.
     */
    public static final String[] TABLE_COLUMNS = { "_id", NAME, MENU_IMAGE, DINS, DMOD, MENU_COST };

    /**
     * Keyed by column name, so the order of the puts below has no effect. Each entry pairs a
     * column type with whether the column may hold null.
     */
    public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<>();

    static {
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[0], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[1], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.TEXT), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[2], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.TEXT), ColumnProperties.NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[5], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.REAL), ColumnProperties.NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[3], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.LONG ), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[4], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.LONG ), ColumnProperties.NULLABLE));
    }

    private Long id;
    private String name;
    private String imagePath;
    /**
     * Boxed so that null can mean no cost. Insert and the full update then leave the cost column
     * out instead of writing a value.
     */
    private Float menuCost;

    private Date insDate, modDate;

    public Menu(){

    }

    public Menu(Long id){
        this.id = id;
    }

    public Menu(long id, String name, Float menuCost, String imagePath, Date insDate, Date modDate) {
        this.id = id;
        this.name = name;
        this.menuCost = menuCost;
        this.imagePath = imagePath;
        this.insDate = insDate;
        this.modDate = modDate;
    }

    public static String getSqlTable(){
        return null;
    }

    public static String[] getQualifiedColumns() {

        String[] qualifiedColumns = new String[TABLE_COLUMNS.length];

        // Builds a parallel array in the same order, e.g. index 1 becomes "tb_menu.name".
        for(int i = 0; i < TABLE_COLUMNS.length; i++){
            qualifiedColumns[i] = Menu.addPrefix(TABLE_COLUMNS[i]);
        }

        return qualifiedColumns;

    }

    public static String addPrefix(String column){
        return TABLE_NAME + "." + column;
    }

    public static Cursor fetchById(long id) {

        String[] campi = TABLE_COLUMNS;

        // Returns an open cursor over the rows whose _id matches; the caller must close it.
        return mDb.query(TABLE_NAME, campi,"_id = " + id, null, null, null, null);

    }

    public static Menu fetchElementById(long id) {

        String[] campi = TABLE_COLUMNS;

        Menu menu = null;
        Cursor cursor = mDb.query(TABLE_NAME, campi, "_id = " + id, null, null, null, null);
        // When no row matches, menu stays null, so callers must handle a null result.
        if(cursor.moveToFirst()){
            menu = new Menu(id, cursor.getString(cursor.getColumnIndex(NAME)),
                    cursor.getFloat(cursor.getColumnIndex(MENU_COST)),
                    cursor.getString(cursor.getColumnIndex(MENU_IMAGE)),
                    new Date(cursor.getLong(cursor.getColumnIndex(DINS))),
                    new Date(cursor.getLong(cursor.getColumnIndex(DMOD))));
            // The cursor is closed on both branches, so it never outlives this call.
            cursor.close();
        }else{
            cursor.close();
        }

        return menu;

    }

    public static List<Menu> fetchAllElement() {
        String[] campi = TABLE_COLUMNS;


        Cursor cursor = mDb.query(TABLE_NAME, campi, null, null, null, null, null);

        List<Menu> list = new ArrayList<>();
        Menu el;
        // A fresh cursor sits before the first row, so moveToNext visits each row once, and an
        // empty table gives an empty list.
        while(cursor.moveToNext()){
            el = new Menu(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[0])), cursor.getString(cursor.getColumnIndex(NAME)),
                    cursor.getFloat(cursor.getColumnIndex(MENU_COST)),
                    cursor.getString(cursor.getColumnIndex(MENU_IMAGE)),
                    new Date(cursor.getLong(cursor.getColumnIndex(DINS))),
                    new Date(cursor.getLong(cursor.getColumnIndex(DMOD))));
            list.add(el);
        }

        cursor.close();

        return list;

    }

    public static Cursor fetch(String cond) {
        String[] campi = TABLE_COLUMNS;

        // A null cond selects every row. The caller owns and closes the returned cursor.
        return mDb.query(TABLE_NAME, campi, cond, null, null, null, null);
    }

    public Cursor fetch(String cond, String[] values) {
        String[] campi = TABLE_COLUMNS;

        // Placeholders in cond are bound in order from values.
        return mDb.query(TABLE_NAME, campi, cond, values, null, null, null);
    }

    public static Cursor fetch(String cond, String value, String orderBy) {
        String[] campi = TABLE_COLUMNS;

        // the searched value is bound as an argument, not concatenated into the SQL
        String[] args = null;
        if(value != null){
            // For example, cond "name" with value "pa" becomes "name like ?" bound to "%pa%",
            // which matches any name containing "pa".
            cond = cond + " like ?";
            args = new String[]{ "%" + value + "%" };
        }

        // With a null value the condition is dropped entirely, so every row comes back, sorted by
        // orderBy.
        return mDb.query(TABLE_NAME, campi, value != null ? cond : null, args, null, null, orderBy);
    }

    public Cursor search(String cond) {
        return null;
    }

    public static long insert(Long id, String name, Float menuCost, String imagePath, boolean handleTransaction) throws Exception {
        long idElem;

        ContentValues nuovoMenu = new ContentValues();
        // When id is null or -1, no _id value is put, which leaves the key to the database.
        if(id != null && id != -1)
            nuovoMenu.put("_id", id);
        nuovoMenu.put(NAME, name);
        if(menuCost != null)
            nuovoMenu.put(MENU_COST, menuCost);
        nuovoMenu.put(MENU_IMAGE, imagePath);

        // Only the insert time is stamped here; the modify time is written by the update methods.
        nuovoMenu.put(DINS, new Date().getTime());

        try {
            if(handleTransaction)
                mDb.beginTransaction();
            // insertOrThrow throws on failure instead of returning -1, and on success it returns
            // the new row id.
            idElem = mDb.insertOrThrow(TABLE_NAME, null,
                    nuovoMenu);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            // If an exception skips setTransactionSuccessful, ending the transaction here rolls
            // the insert back.
            if(handleTransaction)
                mDb.endTransaction();
        }

        return idElem;
    }

    @Override
    public long insert(boolean handleTransaction) throws Exception{

        return insert(this.id, this.name, this.menuCost, this.imagePath, handleTransaction);

    }


    /**
     * Changes only the name and stamps the modify time. A null name leaves the name untouched but
     * still updates DMOD.
     */
    public long update(Long id, String name, boolean handleTransaction) {
        long rowMod;

        ContentValues nuovoMenu  = new ContentValues();
        if (name != null)
            nuovoMenu.put(NAME, name);
        nuovoMenu.put(DMOD, new Date().getTime());


        try {
            if (handleTransaction)
                mDb.beginTransaction();
            // Returns the number of rows changed. A null id produces "_id=null", which matches no
            // row, so 0 is returned.
            rowMod = mDb.update(TABLE_NAME, nuovoMenu, TABLE_COLUMNS[0] + "="
                            + id, null);
            if (handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if (handleTransaction)
                mDb.endTransaction();
        }

        return rowMod;
    }

    public long update(Long id, String name, Float menuCost, String imagePath, boolean handleTransaction) {
        long rowMod;

        ContentValues nuovoMenu  = new ContentValues();
        if (name != null)
            nuovoMenu.put(NAME, name);
        if (menuCost != null)
            nuovoMenu.put(MENU_COST, menuCost);
        if (imagePath != null)
            nuovoMenu.put(MENU_IMAGE, imagePath);
        // DMOD is always written, so a call with every field null still changes one column and
        // counts the row as updated.
        nuovoMenu.put(DMOD, new Date().getTime());


        try {
            if (handleTransaction)
                mDb.beginTransaction();
            rowMod = mDb.update(TABLE_NAME, nuovoMenu, TABLE_COLUMNS[0] + "="
                    + id, null);
            if (handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if (handleTransaction)
                mDb.endTransaction();
        }

        return rowMod;
    }

    @Override
    public long update(boolean handleTransaction) throws Exception{

        return update(id, name, menuCost, imagePath, handleTransaction);

    }

    /**
     * Returns how many rows were removed, which is 0 when no row has that id.
     */
    public static long delete(long id, boolean handleTransaction) {
        long rowDel;
        if(handleTransaction)
            mDb.beginTransaction();
        try {
            rowDel = mDb.delete(TABLE_NAME, "_id = " + id, null);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if(handleTransaction)
                mDb.endTransaction();
        }
        return rowDel;
    }

    @Override
    public long delete(boolean handleTransaction) throws Exception{
        return delete(id.longValue(), handleTransaction);
    }

    public static long deleteAll(boolean handleTransaction) {

        long rowDel;
        if(handleTransaction)
            mDb.beginTransaction();
        try {
            // A null where clause removes every row; the return value is the count removed.
            rowDel = mDb.delete(TABLE_NAME, null, null);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if(handleTransaction)
                mDb.endTransaction();
        }
        return rowDel;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String dbToCsv() {

        StringBuffer strMenu = new StringBuffer();

        // A null id is written as the text "null", which csvToDb later turns back into null.
        // Example output: "3,Pasta,12.5,,1700,".
        strMenu.append(id + ",");
        strMenu.append((name != null ? name : "") + ",");
        strMenu.append((menuCost != null ? menuCost : "") + ",");
        strMenu.append((imagePath != null ? imagePath : "") + ",");
        strMenu.append((insDate != null ? String.valueOf(insDate.getTime()) : "") + ",");
        strMenu.append(modDate != null ? String.valueOf(modDate.getTime()) : "");

        return strMenu.toString();

    }

    /**
     * Strips quotes first, then reads id, name, cost, image path, insert time and modify time, the
     * order dbToCsv writes. Only NumberFormatException is caught, so an empty or malformed id, cost
     * or date becomes null. The empty image path dbToCsv writes for none becomes null again, and a
     * trailing empty field, such as an empty modify time, is kept.
     */
    public void csvToDb(String menu) {

        String[] mMenu = menu.replaceAll("\"", "").split(",", -1);
        int index = 0;

        try {
            this.id = Long.parseLong(mMenu[index++]);
        }catch (NumberFormatException nfe){
            this.id = null;
        }
        this.name = mMenu[index++];
        try {
            this.menuCost = Float.parseFloat(mMenu[index++]);
        }catch (NumberFormatException nfe){
            this.menuCost = null;
        }
        // index has already moved past the image field, so index - 1 reads the same field again.
        this.imagePath = mMenu[index++].length() > 0 ? mMenu[index - 1] : null;
        try {
            this.insDate = new Date(Long.parseLong((mMenu[index++])));
        }catch (NumberFormatException nfe){
            this.insDate = null;
        }
        try {
            this.modDate = new Date(Long.parseLong((mMenu[index++])));
        }catch (NumberFormatException nfe){
            this.modDate = null;
        }


    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMenuCost(Float menuCost) {
        this.menuCost = menuCost;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDins(Date dins) {
        this.insDate = dins;
    }

    public void setDmod(Date dmod) {
        this.modDate = dmod;
    }

    /**
     * The prefixed column has its dot replaced, e.g. COST_ASC gives "tb_menu_menu_cost ASC". Any
     * other or null sortType falls back to the insert date.
     */
    public static String orderByCondition(String sortType) {

        if(Settings.SortinTypes.COST_ASC.sortingTypes().equals(sortType))
            return addPrefix(MENU_COST).replace(".", "_") + " ASC";
        else if(Settings.SortinTypes.NAME_ASC.sortingTypes().equals(sortType))
            return addPrefix(NAME).replace(".", "_") + " ASC";
        return addPrefix(Menu.DINS).replace(".", "_") + " ASC";

    }

    /**
     * Same choice as orderByCondition but with bare column names, e.g. "menu_cost ASC". Unknown
     * types sort by ins_date.
     */
    public static String orderByRawCondition(String sortType) {

        if(Settings.SortinTypes.COST_ASC.sortingTypes().equals(sortType))
            return MENU_COST + " ASC";
        else if(Settings.SortinTypes.NAME_ASC.sortingTypes().equals(sortType))
            return NAME + " ASC";
        return Menu.DINS + " ASC";

    }


}
