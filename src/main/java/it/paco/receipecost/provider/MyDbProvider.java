/*
 * Read-only content provider that exposes recipes joined with their ingredient links, ingredient
 * records and generic costs. onCreate obtains the shared database handle, and query depends on it.
 * Each query builds a four-table inner join, translates requested columns through a column map
 * built once at class load, and for filter URIs restricts rows by dish code. Insert, update and
 * delete change nothing.
 */
package it.paco.receipecost.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.domain.ReceipeIngredients;
import it.paco.receipecost.logger.MyLogger;

import java.util.HashMap;

public class MyDbProvider extends ContentProvider {

    private static final String AUTHORITY = "it.paco.receipecost.provider.MyDbProvider";

    private static final String ELEMENT_BASE_PATH = "element";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + ELEMENT_BASE_PATH);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/receipe";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/filtro";

    public static final int ALL = 100;
    public static final int ELEMENT_ID = 110;
    public static final int ELEMENT_FILTER = 120;

    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Only two URI shapes are registered: the bare element path (ALL), and
        // element/filtro/<text> (ELEMENT_FILTER), where * matches one path segment of any text.
        sURIMatcher.addURI(AUTHORITY, ELEMENT_BASE_PATH, ALL);
        sURIMatcher.addURI(AUTHORITY, ELEMENT_BASE_PATH + "/filtro/*",
                ELEMENT_FILTER);
    }

    // database
    private DbManager mDB;
    /**
     * Static, so the map is built once and shared by every provider instance.
     */
    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    @Override
    public boolean onCreate() {
        // Android creates the provider before any screen, so the upgrade may run here and log.
        mDB = DbManager.getInstance(getContext(), MyLogger.getInstance(getContext()));
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the ALL URI gets a type; anything else, filter URIs included, returns null.
        String contentCode = null;
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case ALL:
                contentCode = CONTENT_TYPE;
                break;
            case ELEMENT_ID:
                contentCode = CONTENT_ITEM_TYPE;
                break;
        }
        return contentCode;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // query su tb_receipes
        String table = "tb_receipes" +
                //INNER JOIN su tb_receipe_ingredients
                " INNER JOIN " + "tb_receipe_ingredients" + " ON " +
                "tb_receipes._id" + " = " +
                "tb_receipe_ingredients.id_receipe" +
                //INNER JOIN su tb_ingredients (ingredienti)
                " INNER JOIN " + "tb_ingredients" + " ON " +
                "tb_ingredients._id" + " = " +
                "tb_receipe_ingredients.id_ingredient" +
                //INNER JOIN su tb_genericcosts
                " INNER JOIN " + "tb_genericcosts" + " ON " +
                "tb_genericcosts._id" + " = " +
                "tb_receipes.id_generic_cost";

        // Because every join is INNER, a recipe with no ingredient link, or whose id_generic_cost
        // matches no generic-cost row, is left out of every result.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        queryBuilder.setProjectionMap(mColumnMap);

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case ALL:
                break;
            case ELEMENT_FILTER:
                // the filter text is escaped as a SQL literal
                queryBuilder.appendWhere("tb_receipes.dish_code" + " like ");
                queryBuilder.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
                break;
            default:
                // Any other shape, such as element/42, is rejected before the database is touched.
                throw new IllegalArgumentException("Unknown URI");
        }
        // The caller's selection is ANDed with any dish-code clause appended above. No GROUP BY or
        // HAVING is applied.
        return queryBuilder.query(mDB.getOpenedDb(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Maps each table-qualified column name to the SQL expression the builder emits for it.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        String[] projection = Receipe.TABLE_COLUMNS;
        for (String column : projection) {
            String qualifiedColumn = Receipe.addPrefix(column);
            // Recipe columns keep their bare names in the cursor.
            map.put(qualifiedColumn, qualifiedColumn + " as " + column);
        }

        projection = ReceipeIngredients.TABLE_COLUMNS;
        for (String column : projection) {
            String qualifiedColumn = ReceipeIngredients.addPrefix(column);
            // The other three tables get aliases with dots replaced by underscores, so a qualified
            // name a.b is returned as a_b. This keeps their identically named columns, such as the
            // _id each joined table has, from clashing with each other and with the recipe
            // columns.
            map.put(qualifiedColumn, qualifiedColumn + " AS " + qualifiedColumn.replace(".", "_"));
        }

        projection = Ingredient.TABLE_COLUMNS;
        for (String column : projection) {
            String qualifiedColumn = Ingredient.addPrefix(column);
            map.put(qualifiedColumn, qualifiedColumn + " AS " + qualifiedColumn.replace(".", "_"));
        }

        projection = GenericCost.TABLE_COLUMNS;
        for (String column : projection) {
            String qualifiedColumn = GenericCost.addPrefix(column);
            map.put(qualifiedColumn, qualifiedColumn + " AS " + qualifiedColumn.replace(".", "_"));
        }

        return map;
    }

}
