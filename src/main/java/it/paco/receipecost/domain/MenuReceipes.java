/*
 * Maps tb_menu_receipes, a link table that pairs a menu id with a receipe id, to MenuReceipes
 * objects. Rows have no _id of their own, so update selects them by both ids and delete selects
 * them by menu id and, when one is given, receipe id. A deleted flag marks a link without removing
 * its row, and update touches only rows whose flag is still 0. As in Menu, static methods do the
 * database work through mDb with an optional self-managed transaction, and the instance methods
 * forward their fields.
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

public class MenuReceipes extends Domain{

    public final static String TABLE_NAME = "tb_menu_receipes";
    public final static String ID_MENU = "id_menu";
    public final static String ID_RECEIPE = "id_receipe";
    public final static String DELETED = "deleted";
    public static final String DINS = "ins_date";
    /**
     * Every update writes the current time here, including the update that sets the deleted flag.
     */
    public final static String DDEL = "mod_date";

    public static final String START_TAG = "Start_menu_receipes";
    public static final String END_TAG = "End_menu_receipes";

    /**
     * There is no _id column, so a row is told apart only by its id_menu and id_receipe pair.
     */
    public static final String[] TABLE_COLUMNS = {ID_MENU, ID_RECEIPE, DELETED, DINS, DDEL };

    public static final Map<String, ColumnProperties> COLUMN_PROPERTIES = new HashMap<>();

    static {
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[0], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[1], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
        // The deleted column defaults to "0". dbToCsv and csvToDb fall back to 0 as well, so a
        // missing flag always reads as not deleted.
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[2], new ColumnProperties(new ColumnType<>("0", ColumnType.Tipo.INTEGER), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[3], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.LONG), ColumnProperties.NOT_NULLABLE));
        COLUMN_PROPERTIES.put(TABLE_COLUMNS[4], new ColumnProperties(new ColumnType<>(null, ColumnType.Tipo.LONG), ColumnProperties.NULLABLE));
    }

    private Long idMenu;
    private Long idReceipe;

    private Integer deleted;

    private Date insDate, delDate;

    public MenuReceipes(){

    }

    public MenuReceipes(Long idMenu, Long idReceipe, Integer deleted, Date insDate, Date delDate) {
        this.idMenu = idMenu;
        this.idReceipe = idReceipe;
        this.deleted = deleted;
        this.insDate = insDate;
        this.delDate = delDate;
    }

    public static String getSqlTable(){
        return null;
    }

    public static String[] getQualifiedColumns() {

        String[] qualifiedColumns = new String[TABLE_COLUMNS.length];

        for(int i = 0; i < TABLE_COLUMNS.length; i++){
            qualifiedColumns[i] = MenuReceipes.addPrefix(TABLE_COLUMNS[i]);
        }

        return qualifiedColumns;
    }

    public static String addPrefix(String column){
        return TABLE_NAME + "." + column;
    }

    /**
     * The parameter is a menu id. The method returns every link of that menu, including rows
     * flagged as deleted, and an empty list when none exist.
     */
    public static List<MenuReceipes> fetchElementById(long id) {
        String[] campi = TABLE_COLUMNS;

        List<MenuReceipes> menuReceipesList = new ArrayList<>();
        MenuReceipes el;
        Cursor cursor = mDb.query(TABLE_NAME, campi, ID_MENU + " = " + id, null, null, null, null);
        while(cursor.moveToNext()){
            el = new MenuReceipes(cursor.getLong(cursor.getColumnIndex(ID_MENU)),
                    cursor.getLong(cursor.getColumnIndex(ID_RECEIPE)),
                    cursor.getInt(cursor.getColumnIndex(DELETED)),
                    new Date(cursor.getLong(cursor.getColumnIndex(DINS))),
                    new Date(cursor.getLong(cursor.getColumnIndex(DDEL))));
            menuReceipesList.add(el);
        }


        cursor.close();

        return menuReceipesList;

    }

    public static List<MenuReceipes> fetchAllElement() {
        String[] campi = TABLE_COLUMNS;

        Cursor cursor = mDb.query(TABLE_NAME, campi, null, null, null, null, null);

        List<MenuReceipes> list = new ArrayList<>();
        MenuReceipes el;
        while(cursor.moveToNext()){
            el = new MenuReceipes(cursor.getLong(cursor.getColumnIndex(ID_MENU)),
                    cursor.getLong(cursor.getColumnIndex(ID_RECEIPE)),
                    cursor.getInt(cursor.getColumnIndex(DELETED)),
                    new Date(cursor.getLong(cursor.getColumnIndex(DINS))),
                    new Date(cursor.getLong(cursor.getColumnIndex(DDEL))));
            list.add(el);
        }

        cursor.close();

        return list;
    }

    public static Cursor fetch(String cond) {
        String[] campi = TABLE_COLUMNS;

        return mDb.query(TABLE_NAME, campi, cond, null, null, null, null);
    }

    public Cursor fetch(String cond, String[] values) {
        String[] campi = TABLE_COLUMNS;

        return mDb.query(TABLE_NAME, campi, cond, values, null, null, null);
    }

    public static long insert(long idMenu, Long idReceipe, Integer deleted, boolean handleTransaction)
            throws Exception{

        long idElem;

        ContentValues nuovoMenuReceipe = new ContentValues();
        nuovoMenuReceipe.put(ID_MENU, idMenu);
        nuovoMenuReceipe.put(ID_RECEIPE, idReceipe);
        nuovoMenuReceipe.put(DELETED, deleted);

        // Only the insert time is stamped; DDEL stays unset until the first update.
        nuovoMenuReceipe.put(DINS, new Date().getTime());

        try {
            if(handleTransaction)
                mDb.beginTransaction();
            // Throws on failure and returns the new row id on success.
            idElem = mDb.insertOrThrow(TABLE_NAME, null,
                    nuovoMenuReceipe);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if(handleTransaction)
                mDb.endTransaction();
        }

        return idElem;

    }

    @Override
    public long insert(boolean handleTransaction) throws Exception{

        return insert(this.idMenu, this.idReceipe, this.deleted, handleTransaction);

    }

    public long update(Long idMenu, Long idReceipe, Integer deleted, boolean handleTransaction) {
        long rowMod;

        ContentValues nuovoMenuReceipe = new ContentValues();
        // Null arguments are left out of the values, but they still appear in the where clause
        // below.
        if(idMenu != null)
            nuovoMenuReceipe.put(ID_MENU, idMenu);
        if(idReceipe != null)
            nuovoMenuReceipe.put(ID_RECEIPE, idReceipe);
        if(deleted != null)
            nuovoMenuReceipe.put(DELETED, deleted);
        // Stamped on every call, so a call with only null fields still changes a row that matches.
        nuovoMenuReceipe.put(DDEL, new Date().getTime());

        try {
            if(handleTransaction)
                mDb.beginTransaction();
            rowMod = mDb.update(TABLE_NAME, nuovoMenuReceipe,
                    ID_RECEIPE + "=" + idReceipe + " and " +  ID_MENU + "=" + idMenu + " and " + DELETED + " = '0'", null);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if(handleTransaction)
                mDb.endTransaction();
        }

        return rowMod;
    }

    @Override
    public long update(boolean handleTransaction) throws Exception {

        return update(this.idMenu, this.idReceipe, this.deleted, handleTransaction);

    }

    public static long delete(long idMenu, Long idReceipe, boolean handleTransaction) {
        long rowDel;
        if(handleTransaction)
            mDb.beginTransaction();
        try {
            // "1=1" lets the optional receipe clause start with " and ". With idReceipe null and
            // idMenu 5 the clause becomes "1=1  and id_menu=5", which deletes every link of menu
            // 5.
            rowDel = mDb.delete(TABLE_NAME,  "1=1 " + (idReceipe != null ? (" and " + ID_RECEIPE + "=" + idReceipe) : "") + " and " + ID_MENU + "=" +
                    idMenu, null);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if(handleTransaction)
                mDb.endTransaction();
        }
        return rowDel;
    }

    @Override
    public long delete(boolean handleTransaction) throws Exception {
        return delete(idMenu.longValue(), idReceipe, handleTransaction);
    }

    public static long deleteAll(boolean handleTransaction) {

        long rowDel;
        if(handleTransaction)
            mDb.beginTransaction();
        try {
            // A null where clause removes all link rows and returns the count removed.
            rowDel = mDb.delete(TABLE_NAME, null, null);
            if(handleTransaction)
                mDb.setTransactionSuccessful();
        } finally {
            if(handleTransaction)
                mDb.endTransaction();
        }
        return rowDel;
    }

    public String dbToCsv() {

        StringBuffer strMenuReceipes = new StringBuffer();

        // The receipe id is written before the menu id, the order csvToDb expects. A null id is
        // written as the text "null".
        strMenuReceipes.append(idReceipe + ",");
        strMenuReceipes.append(idMenu + ",");
        // A null flag is written as "0" rather than left empty, matching the column default.
        strMenuReceipes.append((deleted != null ? String.valueOf(deleted) : "0") + ",");
        strMenuReceipes.append((insDate != null ? String.valueOf(insDate.getTime()) : "") + ",");
        strMenuReceipes.append(delDate != null ? String.valueOf(delDate.getTime()) : "");

        return strMenuReceipes.toString();
    }

    /**
     * Reads the receipe id first, then the menu id, as dbToCsv writes them, then the flag and the
     * times. An unparsable id, including the text "null", becomes null. An unparsable deleted flag
     * becomes 0, which matches the column default. A trailing empty field, such as an empty DDEL
     * time, is kept.
     */
    public void csvToDb(String menuReceipe) {

        String[] mMenuReceipe = menuReceipe.replaceAll("\"", "").split(",", -1);
        int index = 0;

        try {
            this.idReceipe = Long.parseLong(mMenuReceipe[index++]);
        }catch(NumberFormatException nfe){
            this.idReceipe = null;
        }
        try {
            this.idMenu = Long.parseLong(mMenuReceipe[index++]);
        }catch (NumberFormatException nfe){
            this.idMenu = null;
        }
        try {
            this.deleted = Integer.parseInt(mMenuReceipe[index++]);
        }catch (NumberFormatException nfe){
            this.deleted = 0;
        }
        try {
            this.insDate = new Date(Long.parseLong(mMenuReceipe[index++]));
        }catch (NumberFormatException nfe){
            this.insDate = null;
        }
        try {
            this.delDate = new Date(Long.parseLong(mMenuReceipe[index++]));
        }catch (NumberFormatException nfe){
            this.delDate = null;
        }

    }

    public Long getIdReceipe() {
        return idReceipe;
    }

    public Long getIdMenu() {
        return idMenu;
    }

}
