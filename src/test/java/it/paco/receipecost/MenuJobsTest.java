/*
 * Robolectric tests that start the app, put three recipes straight into its database, and then use
 * the menu screens the way a user would. They open screens through the drawer ListView, edit the
 * EditTexts one character at a time, choose spinner entries and dialog items, and send synthetic
 * MotionEvents to the RecyclerViews. Each test checks what the views show and also what the
 * database holds, read back through the domain classes or a raw query. Before each domain call the
 * data helpers point the static Domain.mDb at the activity's open database. Every screen helper
 * calls idle after acting, so posted work and layout finish before the next view lookup.
 */
package it.paco.receipecost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.MenuListAdapter;
import it.paco.receipecost.adapter.MenuReceipesListAdapter;
import it.paco.receipecost.applicationdata.MenuData;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.Menu;
import it.paco.receipecost.domain.MenuReceipes;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.fragment.FragmentMenu;
import it.paco.receipecost.fragment.FragmentMenuList;
import it.paco.receipecost.fragment.IFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: building a menu from recipes, saving it on leaving the menu screen, and the menu list,
 * all driven from the app's start through the drawer, the screens' views and touch events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")   // tall enough to lay out every row
public class MenuJobsTest {

    // Drawer positions (new recipe, recipes, new menu, menus, import/export, settings, info).
    private static final int RECIPES = 1;
    /**
     * Positions index the drawer adapter; drawer() passes each one as both the item position and
     * the item id.
     */
    private static final int NEW_MENU = 2;
    private static final int MENUS = 3;
    private static final int INFO = 6;

    /**
     * The controller is kept so that takePhoto can pause and resume the activity around a
     * delivered result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private long pasta;   // 12.00 for 4 servings, first course: 3.00 a serving
    private long steak;   // 10.00 for 2 servings, second course: 5.00 a serving
    /**
     * With one serving assumed, the salad adds its whole 4.00, so salad plus pasta gives 4 + 3 =
     * 7.00.
     */
    private long salad;   // 4.00 for 0 servings, side dish: counts as one serving

    @Before
    public void startAppWithRecipes() throws Exception {
        controller = AppTestSupport.startApp();
        main = controller.get();
        // The recipes are inserted before any menu screen is opened, so every screen reached
        // through the drawer lists all three.
        pasta = recipe("Pasta al pomodoro", "pp", 12f, 4);
        steak = recipe("Steak", "sp", 10f, 2);
        salad = recipe("Green salad", "co", 4f, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Jobs

    @Test
    public void newMenuFiltersRecipesTogglesThemAndShowsTheCost() throws Exception {
        // A name is left in the shared MenuData, and the following asserts show that opening a new
        // menu clears the name, the id and the selected recipes.
        main.getMenuData().setMenuName("left over");
        drawer(NEW_MENU);
        assertTrue(current() instanceof FragmentMenu);
        MenuData md = main.getMenuData();
        assertNull(md.getMenuId());
        assertNull(md.getMenuName());
        assertTrue(md.getRecipeIdList().isEmpty());
        assertEquals("0.00", text(R.id.menucost));
        assertEquals(3, recipeNames().size());

        // The extra character is typed and then deleted, so MenuData must follow every edit,
        // deletions included, and not only the typed text.
        type(R.id.menuName, "Sunday lunchh");
        backspace(R.id.menuName);
        assertEquals("Sunday lunch", main.getMenuData().getMenuName());
        // Typing "stt" and deleting one character leaves "st", which case-insensitively matches
        // "Pasta" and "Steak" but not "Green salad".
        type(R.id.receiperesearchEt, "stt");
        backspace(R.id.receiperesearchEt);
        assertEquals(Arrays.asList("Pasta al pomodoro", "Steak"), recipeNames());
        Spinner types = (Spinner) main.findViewById(R.id.receipeTypeSp);
        // The name filter still applies after the dish type is chosen, so only Steak passes both
        // filters.
        select(types, indexOfCode(types, "sp"));
        assertEquals(Collections.singletonList("Steak"), recipeNames());

        takePhoto();   // the app is paused and resumed: the screen keeps name, photo and filters
        assertEquals("Sunday lunch", main.getMenuData().getMenuName());
        assertTrue(main.getMenuData().getMenuPhotoPath().endsWith(".jpg"));
        assertEquals("sp", code(types, types.getSelectedItemPosition()));
        assertEquals(Collections.singletonList("Steak"), recipeNames());

        // Steak is 10.00 for 2 servings, so selecting it gives a cost of 5.00.
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, steak));
        assertEquals(Collections.singletonList(steak), main.getMenuData().getRecipeIdList());
        assertEquals(selectedColor(), nameBackground(steak));
        assertEquals("5.00", text(R.id.menucost));

        select(types, 0);   // all dish types, still filtered by name
        assertEquals(Arrays.asList("Pasta al pomodoro", "Steak"), recipeNames());
        assertEquals(whiteColor(), nameBackground(pasta));
        // Pasta adds 12.00 / 4 = 3.00, giving 8.00, and the id list keeps the order of the taps.
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, pasta));
        assertEquals(Arrays.asList(steak, pasta), main.getMenuData().getRecipeIdList());
        assertEquals(selectedColor(), nameBackground(pasta));
        assertEquals("8.00", text(R.id.menucost));
    }

    @Test
    public void leavingTheMenuScreenInsertsThenUpdatesTheMenu() throws Exception {
        drawer(NEW_MENU);
        type(R.id.menuName, "Dinner");
        // The photo path is set directly, without the camera, so the exact string can be compared
        // once it is stored.
        main.getMenuData().setMenuPhotoPath("/sdcard/Pictures/dinner.jpg");
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, pasta));
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, steak));

        drawer(INFO);   // leaving through the drawer inserts the menu
        List<Menu> menus = menus();
        assertEquals(1, menus.size());
        long id = menus.get(0).getId();
        assertEquals("Dinner", menus.get(0).getName());
        assertEquals("/sdcard/Pictures/dinner.jpg", menus.get(0).getImagePath());
        // 3.00 for the pasta plus 5.00 for the steak.
        assertEquals(8f, storedCost(id), 0.001f);
        assertEquals(Arrays.asList(pasta, steak), linkedRecipes(id));

        main.onBackPressed();   // back to the same menu, now stored
        idle();
        assertTrue(current() instanceof FragmentMenu);
        // The id field now shows the stored id, so Back reopened the saved menu and not a blank
        // new one.
        assertEquals(String.valueOf(id), text(R.id.menuid));
        // A second tap on Steak removes it, which leaves only the pasta at 3.00.
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, steak));
        type(R.id.menuName, "Light dinner");

        main.onBackPressed();   // leaving again, by Back, updates the same row
        idle();
        menus = menus();
        // Still one row, so the second save updated the menu instead of inserting another.
        assertEquals(1, menus.size());
        assertEquals("Light dinner", menus.get(0).getName());
        assertEquals(3f, storedCost(id), 0.001f);
        assertEquals(Collections.singletonList(pasta), linkedRecipes(id));
    }

    @Test
    public void menuListShowsRecomputedCostsFiltersAndSorts() throws Exception {
        // The stale stored costs differ from the recipe totals, so a matching displayed cost shows
        // the list recomputes it; storedCost(b) then shows that the recomputed value is written
        // back.
        long b = menu("Brunch", 99f, steak, salad);  // 5 + 4 = 9.00
        long a = menu("Antipasti", 0f, pasta);       // 3.00
        long c = menu("Cena", 1f, pasta, steak);     // 8.00
        drawer(MENUS);
        assertTrue(current() instanceof FragmentMenuList);
        // The first order matches insertion order; the pauses in menu() keep the creation times
        // distinct.
        assertEquals(Arrays.asList("Brunch", "Antipasti", "Cena"), menuNames());
        assertEquals("9.00", text(rowOf(menuList(), R.id.menuid, b), R.id.menucost));
        assertEquals(9f, storedCost(b), 0.001f);

        // Only "Antipasti" contains "an", ignoring case.
        type(R.id.menulistresearchEt, "an");
        assertEquals(Collections.singletonList("Antipasti"), menuNames());
        // The filter is cleared first, so all three menus take part in the sorts.
        type(R.id.menulistresearchEt, "");

        sortBy(1);   // date, name, cost
        assertEquals("name_asc", main.getSortedType());
        assertEquals(Arrays.asList("Antipasti", "Brunch", "Cena"), menuNames());
        sortBy(2);
        assertEquals("cost_asc", main.getSortedType());
        // Ordered by cost: a at 3.00, c at 8.00, b at 9.00.
        assertEquals(Arrays.asList(a, c, b), menuIds());
    }

    @Test
    public void aMenuRowCreatedAheadShowsTheCurrencyWhenBound() throws Exception {
        menu("Brunch", 0f, steak);
        drawer(MENUS);
        // as RecyclerView prefetches: created ahead, bound after another row was created
        MenuListAdapter adapter = (MenuListAdapter) menuList().getAdapter();
        MenuListAdapter.ListItemViewHolder early = adapter.createViewHolder(menuList(), 0);
        adapter.createViewHolder(menuList(), 0);
        adapter.bindViewHolder(early, 0);
        // The expected text is the first entry of the activity's currency list.
        assertEquals(main.getCurrenciesList().get(0).getText(), text(early.itemView, R.id.menucurrencysymbol));
    }

    @Test
    public void menuRecipeRowsShowTheirOwnCurrencyAndNoStaleCostPerServing() throws Exception {
        drawer(NEW_MENU);
        type(R.id.receiperesearchEt, "green");   // the salad, no servings, takes a row shown before
        // The salad has no cost per serving, so the field must be empty even on a recycled row.
        assertEquals("", text(rowOf(recipeList(), R.id.receipeid, salad), R.id.receipecostservings));

        MenuReceipesListAdapter adapter = (MenuReceipesListAdapter) recipeList().getAdapter();
        // As with the menu list, the first holder is bound only after a second holder has been
        // created, and both currency fields must be filled.
        MenuReceipesListAdapter.ListItemViewHolder early = adapter.createViewHolder(recipeList(), 0);
        adapter.createViewHolder(recipeList(), 0);
        adapter.bindViewHolder(early, 0);
        String symbol = main.getCurrenciesList().get(0).getText();
        assertEquals(symbol, text(early.itemView, R.id.receipecurrencysymbol));
        assertEquals(symbol, text(early.itemView, R.id.receipeservingscurrencysymbol));
    }

    @Test
    public void swipingAMenuAndConfirmingDeletesItWithItsRecipeLinks() throws Exception {
        // Both menus contain the pasta, so the delete must remove only the links of the swiped
        // menu.
        long keep = menu("Keep", 0f, pasta);
        long gone = menu("Gone", 0f, pasta, steak);
        drawer(MENUS);

        // The swipe reveals the row's delete text, which is then tapped at its own position inside
        // the row.
        swipe(menuList(), rowOf(menuList(), R.id.menuid, gone));
        View row = rowOf(menuList(), R.id.menuid, gone);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_delete).getVisibility());
        tapOn(menuList(), row.findViewById(R.id.txt_delete));

        assertEquals(Collections.singletonList("Keep"), menuNames());
        assertEquals(Collections.singletonList(keep), idsOf(menus()));
        // The deleted menu has no links left, while the kept menu still links the pasta.
        assertTrue(linkedRecipes(gone).isEmpty());
        assertEquals(Collections.singletonList(pasta), linkedRecipes(keep));
    }

    @Test
    public void tappingAFoundMenuOpensItWithItsRecipesSelectedAndItsCost() throws Exception {
        // "Other" is hidden by the "fea" filter, so the tapped row is the only one that matches.
        menu("Other", 0f, salad);
        long id = menu("Feast", 0f, pasta, salad);
        drawer(MENUS);
        type(R.id.menulistresearchEt, "fea");
        tap(menuList(), rowOf(menuList(), R.id.menuid, id));

        assertTrue(current() instanceof FragmentMenu);
        assertEquals(IFragment.MENU, main.getMyStack().peek());
        assertEquals("Feast", ((EditText) main.findViewById(R.id.menuName)).getText().toString());
        assertEquals(Arrays.asList(pasta, salad), main.getMenuData().getRecipeIdList());
        // Pasta 3.00 plus salad 4.00 at one serving.
        assertEquals("7.00", text(R.id.menucost));
        assertEquals(3, recipeNames().size());   // the menu-name filter is not a recipe filter
        assertEquals(selectedColor(), nameBackground(pasta));
        assertEquals(selectedColor(), nameBackground(salad));
        assertEquals(whiteColor(), nameBackground(steak));
    }

    @Test
    public void aRecipeDeletedOnItsScreenLeavesTheMenusThatHadIt() throws Exception {
        long id = menu("Feast", 0f, pasta, steak);
        drawer(RECIPES);
        // Opens the steak recipe, deletes it from the options menu and confirms the dialog's
        // positive button.
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, steak));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_del));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        drawer(MENUS);
        // Only the pasta remains in the menu, so its recomputed cost is 3.00.
        assertEquals("3.00", text(rowOf(menuList(), R.id.menuid, id), R.id.menucost));
        assertEquals(Collections.singletonList(pasta), linkedRecipes(id));
    }

    // ---------------------------------------------------------------------------------------
    // Rules the jobs rest on

    @Test
    public void zeroServingsCountAsOneOnTheScreenAndInTheSavedCost() throws Exception {
        drawer(NEW_MENU);
        type(R.id.menuName, "Sides");
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, salad));
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, pasta));
        // The salad's 4.00 counts whole and the pasta adds 3.00.
        assertEquals("7.00", text(R.id.menucost));

        drawer(MENUS);
        // The only menu, saved when the drawer left the menu screen.
        long id = menus().get(0).getId();
        assertEquals(7f, storedCost(id), 0.001f);
        assertEquals("7.00", text(rowOf(menuList(), R.id.menuid, id), R.id.menucost));
    }

    @Test
    public void dishTypeSpinnerAllSelectedShowsOnlyTheMenusRecipes() throws Exception {
        drawer(NEW_MENU);
        Spinner types = (Spinner) main.findViewById(R.id.receipeTypeSp);
        // The first two spinner entries carry these codes ahead of the dish types, which makes the
        // count the number of dish types plus two.
        assertEquals("-2", code(types, 0));
        assertEquals("-1", code(types, 1));
        assertEquals(main.getDishTypesList().size() + 2, types.getAdapter().getCount());

        select(types, 1);   // nothing chosen yet
        // Position 1 lists only the recipes already selected; with none selected, the list is
        // empty and the empty-list view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.receipe_emptylist).getVisibility());
        assertTrue(recipeNames().isEmpty());

        select(types, 0);
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, pasta));
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, salad));
        select(types, 1);
        assertEquals(Arrays.asList("Pasta al pomodoro", "Green salad"), recipeNames());
        select(types, 0);
        // Position 0 lists every recipe again.
        assertEquals(3, recipeNames().size());
    }

    @Test
    public void aRecipeTappedTwiceLeavesTheMenu() throws Exception {
        drawer(NEW_MENU);
        type(R.id.menuName, "Undecided");
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, steak));
        tap(recipeList(), rowOf(recipeList(), R.id.receipeid, steak));
        // The second tap removes the recipe, which clears both its highlight and the cost.
        assertTrue(main.getMenuData().getRecipeIdList().isEmpty());
        assertEquals(whiteColor(), nameBackground(steak));
        assertEquals("0.00", text(R.id.menucost));

        main.onBackPressed();
        idle();
        long id = menus().get(0).getId();
        // Back still saves the menu, with no links and a cost of zero.
        assertTrue(linkedRecipes(id).isEmpty());
        assertEquals(0f, storedCost(id), 0.001f);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers: data

    private long recipe(String name, String dish, float cost, int servings) throws Exception {
        // Points the domain classes at the app's open database before inserting.
        Domain.mDb = main.getDbManager().getOpenedDb();
        // Each recipe gets its own GenericCost row, and that row's id is passed to the recipe;
        // insert returns the new row id.
        long gc = new GenericCost(-1L, 0f, 0f, "euro", new Date(), null).insert(true);
        return new Receipe(-1L, name, dish, 10, cost, servings, "euro", gc, null, new Date(), null).insert(true);
    }

    /** A stored menu with a stale cost, inserted a few milliseconds after the previous one. */
    private long menu(String name, float staleCost, long... recipes) throws Exception {
        Domain.mDb = main.getDbManager().getOpenedDb();
        // The pause makes each menu's creation time later than the previous menu's, so the date
        // order matches insertion order.
        Thread.sleep(5);
        // The stale cost is stored as given, then one link row is added for each recipe in
        // argument order.
        long id = new Menu(-1L, name, staleCost, null, new Date(), null).insert(true);
        for (long r : recipes) {
            new MenuReceipes(id, r, 0, new Date(), null).insert(true);
        }
        return id;
    }

    private List<Menu> menus() {
        Domain.mDb = main.getDbManager().getOpenedDb();
        return Menu.fetchAllElement();
    }

    private float storedCost(long id) {
        // Reads menu_cost straight from the table, bypassing the domain classes, so the asserts
        // see exactly what was written.
        Cursor c = main.getDbManager().getOpenedDb().rawQuery("SELECT menu_cost FROM tb_menu WHERE _id = ?",
                new String[]{String.valueOf(id)});
        c.moveToFirst();
        float cost = c.getFloat(0);
        c.close();
        return cost;
    }

    private List<Long> linkedRecipes(long idMenu) {
        Domain.mDb = main.getDbManager().getOpenedDb();
        List<Long> ids = new ArrayList<>();
        // Links come back in fetch order, and the tests compare them with the order of selection
        // or insertion.
        for (MenuReceipes mr : MenuReceipes.fetchElementById(idMenu)) {
            ids.add(mr.getIdReceipe());
        }
        return ids;
    }

    private static List<Long> idsOf(List<Menu> menus) {
        List<Long> ids = new ArrayList<>();
        for (Menu m : menus) {
            ids.add(m.getId());
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers: screens

    private static void idle() {
        AppTestSupport.idle();
    }

    private Fragment current() {
        // The fragment currently shown in the activity's content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void drawer(int position) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        // Builds the drawer row with getView and clicks it; the idle call lets the resulting
        // screen change complete before the next lookup.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types the text as a keyboard does, one character at a time, into the emptied field. */
    private void type(int id, String text) {
        EditText edit = (EditText) main.findViewById(id);
        // Clearing and appending one character at a time fires the field's text listeners for
        // every intermediate value; an empty string only clears the field.
        edit.getText().clear();
        for (char ch : text.toCharArray()) {
            edit.getText().append(ch);
        }
        idle();
    }

    private void backspace(int id) {
        EditText edit = (EditText) main.findViewById(id);
        // Removes the last character, so the field must not be empty.
        edit.getText().delete(edit.length() - 1, edit.length());
        idle();
    }

    private RecyclerView recipeList() {
        return (RecyclerView) main.findViewById(R.id.receipe_list);
    }

    private RecyclerView menuList() {
        return (RecyclerView) main.findViewById(R.id.menu_list);
    }

    private static List<View> rows(RecyclerView list) {
        // Idle first so pending adapter updates and layout are applied; a hidden list gives no
        // rows, which is how the empty cases read as an empty list.
        idle();
        List<View> rows = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<View> recipeRows() {
        return rows(recipeList());
    }

    private List<String> recipeNames() {
        List<String> names = new ArrayList<>();
        for (View row : recipeRows()) {
            names.add(text(row, R.id.receipeName));
        }
        return names;
    }

    private List<String> menuNames() {
        List<String> names = new ArrayList<>();
        for (View row : rows(menuList())) {
            names.add(text(row, R.id.menuName));
        }
        return names;
    }

    private List<Long> menuIds() {
        List<Long> ids = new ArrayList<>();
        for (View row : rows(menuList())) {
            ids.add(Long.parseLong(text(row, R.id.menuid)));
        }
        return ids;
    }

    /**
     * Finds a laid-out row whose id field holds the decimal id; a row that is filtered out or not
     * laid out ends in an AssertionError.
     */
    private static View rowOf(RecyclerView list, int idView, long id) {
        for (View row : rows(list)) {
            if (text(row, idView).equals(String.valueOf(id))) {
                return row;
            }
        }
        throw new AssertionError("no row for id " + id);
    }

    private int nameBackground(long idRecipe) {
        View name = rowOf(recipeList(), R.id.receipeid, idRecipe).findViewById(R.id.receipeName);
        // Reads the name view's background as a ColorDrawable and compares its colour value.
        return ((ColorDrawable) name.getBackground()).getColor();
    }

    private int selectedColor() {
        return main.getResources().getColor(R.color.selected_item);
    }

    private int whiteColor() {
        return main.getResources().getColor(R.color.white);
    }

    private static String code(Spinner spinner, int position) {
        // The spinner adapter's items are CodeTextBean, and the code string identifies each entry.
        return ((it.paco.receipecost.bean.CodeTextBean) spinner.getAdapter().getItem(position)).getCode();
    }

    private static int indexOfCode(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (code(spinner, i).equals(code)) {
                return i;
            }
        }
        throw new AssertionError("no dish type " + code);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private void sortBy(int choice) {
        // The sort action opens a list dialog; choice 0, 1 and 2 pick date, name and cost.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_menu));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        idle();
    }

    /** The photo action, the camera, and its result delivered while the app is paused. */
    private void takePhoto() {
        // The photo view opens a dialog whose first item starts an activity for result; the
        // captured intent is answered while the activity is paused and then resumed.
        main.findViewById(R.id.menuimage).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        controller.resume();
        idle();
    }

    // ---------------------------------------------------------------------------------------
    // Helpers: touch

    private static void tap(RecyclerView list, View row) {
        // The row's left and top are already relative to the RecyclerView, so the centre is in the
        // list's own coordinates.
        tapAt(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** Taps the centre of a view inside one of the list's rows. */
    private static void tapOn(RecyclerView list, View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Adds each view's offset up the parent chain until the list is reached, which turns the
        // view's centre into list coordinates; the view must lie inside the list.
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        tapAt(list, x, y);
    }

    private static void tapAt(RecyclerView list, float x, float y) {
        // Down and up at the same point, 50 ms apart.
        long t = SystemClock.uptimeMillis();
        dispatch(list, t, t, MotionEvent.ACTION_DOWN, x, y);
        dispatch(list, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px in from the row's left edge and makes five moves of width/8 to the right,
        // so a 400 px row travels 50 px per step and 250 px in all before the up event.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getLeft() + 10;
        dispatch(list, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            dispatch(list, t, t + step * 20, MotionEvent.ACTION_MOVE, x + step * row.getWidth() / 8f, y);
        }
        dispatch(list, t, t + 120, MotionEvent.ACTION_UP, x + 5 * row.getWidth() / 8f, y);
        idle();
    }

    private static void dispatch(RecyclerView list, long down, long time, int action, float x, float y) {
        // The event carries no meta state and is recycled once the list has handled it.
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }
}
