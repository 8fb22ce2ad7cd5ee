/*
 * Robolectric tests that drive MainActivity the way a user would: drawer clicks, toolbar actions,
 * the ingredient dialog's buttons, and hand-built touch events on the RecyclerViews. They then
 * check what is shown, the recipe data the activity holds, and the rows in the opened SQLite
 * database. Every view helper searches the fragment currently in content_frame, so it only works
 * once the wanted screen is shown. Each helper that changes the UI ends with idle(), so posted
 * work and text watchers have run before the next assertion. A fresh app is started for each test
 * in start(), and the database handle is taken from it there.
 */
package it.paco.receipecost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import java.util.List;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.ReceipesListAdapter;
import it.paco.receipecost.fragment.FragmentReceipe;
import it.paco.receipecost.fragment.FragmentReceipeList;

import static it.paco.receipecost.AppTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of issue 3 (recipes: edit, cost, save, delete, list), driven from the app's start
 * through the drawer, the toolbar actions, the ingredient dialog and touches on the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ReceipeJobsTest {

    // drawer entries, and measure units and dish types in the order of the seeded tables
    private static final int NEW_RECIPE = 0, RECIPES = 1;
    /**
     * Spinner positions of the measure units: 0 is the unit stored as "gr", 3 the one stored as
     * "kg" and 8 the one stored as "qta", as the stored ingredient rows asserted below show.
     */
    private static final int GR = 0, KG = 3, QTY = 8;
    /**
     * FIRST_COURSE is the dish type stored with code "pp" (see
     * newRecipeKeepsItsFieldsAndFollowsItsCosts).
     */
    private static final int STARTER = 0, FIRST_COURSE = 1, DESSERT = 4;

    /**
     * Kept so a test can pause, resume or recreate the activity after start-up.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned after controller.recreate(), because the old instance no longer backs the screen.
     */
    private MainActivity main;
    /**
     * Read directly by count(), query() and ingredients() to check what the app has stored.
     */
    private SQLiteDatabase db;

    @Before
    public void start() throws Exception {
        // Each test begins from a newly started app, so no recipe survives from another test.
        controller = AppTestSupport.startApp();
        main = controller.get();
        // The same database the app writes to, so the SQL checks see its inserts and deletes.
        db = main.getDbManager().getOpenedDb();
    }

    @Test
    public void newRecipeKeepsItsFieldsAndFollowsItsCosts() {
        drawer(NEW_RECIPE);
        assertTrue(screen() instanceof FragmentReceipe);
        assertNull(main.getReceipeData().getReceipeId());
        assertNull(main.getReceipeData().getReceipeName());
        // typed with a slip and corrected with backspace
        ((EditText) view(R.id.receipeName)).getText().append("Pastaa");
        ((EditText) view(R.id.receipeName)).getText().delete(5, 6);
        ((Spinner) view(R.id.receipeTypeSp)).setSelection(FIRST_COURSE);
        // text() waits for idle, so the recipe data already holds 30 minutes when the next field
        // is set.
        text(R.id.receipetime, "30");
        text(R.id.receipepersons, "3");
        // delete(5, 6) removed the sixth character, so the text watcher must have followed the
        // edit as well as the append.
        assertEquals("Pasta", main.getReceipeData().getReceipeName());
        assertEquals("pp", main.getReceipeData().getReceipeType());
        // The colour swatch follows the chosen dish type; a first course shows #FFF59D.
        assertEquals(Color.parseColor("#FFF59D"), ((ColorDrawable) view(R.id.receipeColorIv).getBackground()).getColor());
        assertEquals(30, (int) main.getReceipeData().getReceipeTime());
        assertEquals(3, (int) main.getReceipeData().getReceipeServings());

        // 500 g at 2 per kg costs 2 x 500 / 1000 = 1.00; 2 pieces at 0.5 each cost 1.00.
        addIngredient("Flour", "500", GR, "2", KG);
        addIngredient("Egg", "2", QTY, "0.5", QTY);
        assertEquals(asList("Flour 1.00", "Egg 1.00", "footer"), rows());
        // The recipe cost is the sum of the ingredient rows: 1.00 + 1.00.
        assertEquals("2.00", shown(R.id.receipecost));
        // The cost per serving is the total divided by the servings and rounded to two places:
        // 2.00 / 3 = 0.666 shows as 0.67.
        assertEquals("0.67", shown(R.id.receipecostservings));

        // The manpower and energy fields live in the footer row, which is always the last adapter
        // item.
        footerText(R.id.receipefootermanpowercost, "12");
        footerText(R.id.receipefooterenergycost, "1.5");
        // other cost = 12 / 60 x 30 + 1.5
        assertEquals("7.50", ((TextView) row(2).findViewById(R.id.other_cost)).getText().toString());
        // The other cost joins the total, 2.00 + 7.50 = 9.50, and 9.50 / 3 = 3.166 shows as 3.17.
        assertEquals("9.50", shown(R.id.receipecost));
        assertEquals("3.17", shown(R.id.receipecostservings));
    }

    @Test
    public void leavingTheRecipeScreenSavesNewRecipesAndUpdatesOpenedOnes() {
        drawer(NEW_RECIPE);
        // A new recipe left without any input is not stored.
        drawer(RECIPES);
        assertEquals(0, count("tb_receipes"));

        // Energy 1.5 together with manpower 12 for 30 minutes gives an other cost of 12 / 60 x 30
        // + 1.5 = 7.5.
        newRecipe("Pasta", FIRST_COURSE, "30", "2", "1.5");
        footerText(R.id.receipefootermanpowercost, "12");
        addIngredient("Flour", "500", GR, "2", KG);
        // Leaving the recipe screen through the drawer is what inserts the recipe.
        drawer(RECIPES);
        // Stored cost 8.5 = ingredient 1.0 + other cost 7.5, with the two generic costs kept in
        // tb_genericcosts.
        assertEquals("Pasta|pp|30|2|8.5|12.0|1.5",
                query("SELECT r.name||'|'||r.dish_code||'|'||r.preparation_time||'|'||r.receipe_servings||'|'||r.receipe_cost"
                        + "||'|'||g.manpower_cost||'|'||g.energy_cost FROM tb_receipes r JOIN tb_genericcosts g ON g._id = r.id_generic_cost"));
        assertEquals("Flour|500.0|gr|1.0|2.0|kg", ingredients("Pasta").get(0));
        // The ingredient's name and price go into tb_generic_ingredients, one row per ingredient
        // name.
        assertEquals(1, count("tb_generic_ingredients"));

        // opened from the list, changed and left with Back: updated, only the new ingredient inserted
        openFromList("Pasta");
        text(R.id.receipepersons, "4");
        addIngredient("Egg", "2", QTY, "0.5", QTY);
        // Back from an opened recipe returns to the list and saves it, just as the drawer does.
        main.onBackPressed();
        idle();
        assertTrue(screen() instanceof FragmentReceipeList);
        // The cost rises by the Egg row: 8.5 + 1.0 = 9.5.
        assertEquals("4|9.5", query("SELECT receipe_servings||'|'||receipe_cost FROM tb_receipes"));
        assertEquals(asList("Flour|500.0|gr|1.0|2.0|kg", "Egg|2.0|qta|1.0|0.5|qta"), ingredients("Pasta"));
        // The same recipe and generic-cost rows are updated, not duplicated; only Egg added a row
        // to tb_ingredients.
        assertEquals(1, count("tb_receipes"));
        assertEquals(1, count("tb_genericcosts"));
        assertEquals(2, count("tb_ingredients"));
    }

    @Test
    public void ingredientRowsAreModifiedDetailedSwipedAwayAndRestored() {
        newRecipe("Pasta", FIRST_COURSE, "30", "2", null);
        addIngredient("Flour", "500", GR, "2", KG);
        addIngredient("Egg", "2", QTY, "0.5", QTY);
        drawer(RECIPES);
        openFromList("Pasta");
        // The ingredient list of the recipe screen, where rows are tapped and swiped.
        RecyclerView rv = (RecyclerView) view(R.id.main_recycler_view);

        // A tap on an ingredient name opens the dialog for that row, in modify mode.
        tap(rv, row(0).findViewById(R.id.ingredent_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.modify), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Flour", ((TextView) dialog.findViewById(R.id.ingredent_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.quantity)).setText("1000");
        // 1000 g at 2 per kg is 2.00, so the total becomes 2.00 + 1.00 = 3.00.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Flour 2.00", "Egg 1.00", "footer"), rows());
        assertEquals("3.00", shown(R.id.receipecost));

        // a row added to the opened recipe is modified on its own
        addIngredient("Salt", "10", GR, "1", KG);
        // Salt was added after the recipe was opened, so it has no stored row yet; modifying it
        // must still replace it in place (1000 g at 1 per kg = 1.00).
        tap(rv, row(2).findViewById(R.id.ingredent_name));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.quantity)).setText("1000");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Flour 2.00", "Egg 1.00", "Salt 1.00", "footer"), rows());

        // The arrow toggles the row's detail panel, which shows the stored quantity.
        tap(rv, row(1).findViewById(R.id.showDetailIv));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.detaillistview).getVisibility());
        assertEquals("2.0", ((TextView) row(1).findViewById(R.id.quantity)).getText().toString());
        tap(rv, row(1).findViewById(R.id.showDetailIv));
        assertEquals(View.GONE, row(1).findViewById(R.id.detaillistview).getVisibility());

        // A swipe leaves the row in place with undo and delete; undo restores it unchanged.
        swipe(rv, row(1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.txt_undo).getVisibility());
        tap(rv, row(1).findViewById(R.id.txt_undo));
        assertEquals(asList("Flour 2.00", "Egg 1.00", "Salt 1.00", "footer"), rows());

        swipe(rv, row(1));
        // Delete removes Egg from the screen and from the recipe data, so the total drops back to
        // 2.00 + 1.00.
        tap(rv, row(1).findViewById(R.id.txt_delete));
        assertEquals(asList("Flour 2.00", "Salt 1.00", "footer"), rows());
        assertEquals(2, main.getReceipeData().getIngredientDataList().size());
        assertEquals("3.00", shown(R.id.receipecost));
        // the stored recipe loses the row at once, the rest is saved when the screen is left
        assertEquals(asList("Flour|500.0|gr|1.0|2.0|kg"), ingredients("Pasta"));
        drawer(RECIPES);
        // On leaving, the modified Flour (1000 g, cost 2.0) is updated and Salt is inserted.
        assertEquals(asList("Flour|1000.0|gr|2.0|2.0|kg", "Salt|1000.0|gr|1.0|1.0|kg"), ingredients("Pasta"));
        assertEquals(2, count("tb_ingredients"));
    }

    @Test
    public void deletingAnOpenedRecipeAsksAndRemovesOnlyItsRows() {
        // A second recipe, whose rows must survive the deletion of Pasta.
        newRecipe("Soup", STARTER, "10", "1", null);
        addIngredient("Salt", "10", GR, "1", KG);
        drawer(RECIPES);
        newRecipe("Pasta", FIRST_COURSE, "30", "2", "1");
        addIngredient("Flour", "500", GR, "2", KG);
        addIngredient("Egg", "2", QTY, "0.5", QTY);
        drawer(RECIPES);
        openFromList("Pasta");

        // The delete action asks for confirmation, naming the recipe in the message.
        action(R.id.action_del);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_receipe) + " Pasta?", shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen() instanceof FragmentReceipeList);
        // After confirming, the list screen shows and only Soup's rows remain in each of the four
        // tables.
        assertEquals("Soup", query("SELECT group_concat(name) FROM tb_receipes"));
        assertEquals(1, count("tb_genericcosts"));
        // 10 g at 1 per kg stores a cost of 10 / 1000 = 0.01.
        assertEquals(asList("Salt|10.0|gr|0.01|1.0|kg"), ingredients("Soup"));
        assertEquals(1, count("tb_ingredients"));
        assertEquals(1, count("tb_receipe_ingredients"));
        assertEquals(asList("Soup"), listed());
    }

    @Test
    public void recipeListShowsFiltersSortsDeletesAndOpensRecipes() {
        // Pasta costs 1.00 for flour + 3 for energy = 4.00, or 2.00 for each of its 2 servings;
        // Cake costs 8 and Bruschetta 1.5.
        newRecipe("Pasta", FIRST_COURSE, "30", "2", "3");
        addIngredient("Flour", "500", GR, "2", KG);
        drawer(RECIPES);
        newRecipe("Cake", DESSERT, "60", "4", "8");
        drawer(RECIPES);
        newRecipe("Bruschetta", STARTER, "5", "3", "1.5");
        drawer(RECIPES);

        // By default the list keeps the order in which the recipes were saved.
        assertEquals(asList("Pasta", "Cake", "Bruschetta"), listed());
        View pasta = row(0);
        assertEquals(Color.parseColor("#FFF59D"), ((ColorDrawable) pasta.findViewById(R.id.receipeColorIv).getBackground()).getColor());
        assertEquals(asList(main.getString(R.string.primopiatto), "30", "4.00", "2", "2.00"), texts(pasta,
                R.id.receipeType, R.id.receipetime, R.id.receipecost, R.id.receipeservings, R.id.receipecostservings));

        // "CA" keeps only Cake, so the filter ignores case.
        text(R.id.receiperesearchEt, "CA");
        assertEquals(asList("Cake"), listed());
        text(R.id.receiperesearchEt, "");
        assertEquals(3, listed().size());

        action(R.id.action_sort_receipe);
        // The second choice of the sort dialog is name ascending, stored by the activity as
        // "name_asc".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("name_asc", main.getSortedType());
        assertEquals(asList("Bruschetta", "Cake", "Pasta"), listed());
        action(R.id.action_sort_receipe);
        // The fourth choice lists the recipes by rising cost: 1.50, 4.00, 8.00.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals(asList("Bruschetta", "Pasta", "Cake"), listed());

        RecyclerView rv = (RecyclerView) view(R.id.receipe_list);
        // Cake, the last row after the sort, is swiped and deleted from both the list and the
        // table.
        swipe(rv, row(2));
        tap(rv, row(2).findViewById(R.id.txt_delete));
        assertEquals(asList("Bruschetta", "Pasta"), listed());
        assertEquals("Bruschetta,Pasta", query("SELECT group_concat(name) FROM (SELECT name FROM tb_receipes ORDER BY name)"));

        openFromList("Pasta");
        assertTrue(screen() instanceof FragmentReceipe);
        assertEquals("Pasta", shown(R.id.receipeName));
        assertEquals(asList("Flour 1.00", "footer"), rows());
        // Reopening restores the energy cost into the footer, and with it the total of 1.00 + 3.0.
        assertEquals("3.0", ((TextView) row(1).findViewById(R.id.receipefooterenergycost)).getText().toString());
        assertEquals("4.00", shown(R.id.receipecost));
    }

    @Test
    public void reusedRecipeRowsShowTheirOwnCurrencyAndNoStaleCostPerServing() {
        newRecipe("Pasta", FIRST_COURSE, "30", "2", "3");
        drawer(RECIPES);
        newRecipe("Cake", DESSERT, "60", "0", "8");
        drawer(RECIPES);
        // filtered, Cake (no servings) is bound to the row that showed Pasta
        text(R.id.receiperesearchEt, "CA");
        // The reused row must clear the 2.00 per serving it showed for Pasta, because Cake has no
        // servings.
        assertEquals(asList("Cake", ""), texts(row(0), R.id.receipeName, R.id.receipecostservings));

        // a row created ahead, as RecyclerView prefetches, and bound after another was created
        RecyclerView rv = list();
        ReceipesListAdapter adapter = (ReceipesListAdapter) rv.getAdapter();
        // Two holders are created before the first is bound; binding the earlier one must still
        // give it the currency symbol.
        ReceipesListAdapter.ListItemViewHolder early = adapter.createViewHolder(rv, 0);
        adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(early, 0);
        // The symbol of the first currency in the activity's list, which both symbol fields are
        // expected to show.
        String symbol = main.getCurrenciesList().get(0).getText();
        assertEquals(asList(symbol, symbol), texts(early.itemView, R.id.receipecurrencysymbol, R.id.receipeservingscurrencysymbol));
    }

    @Test
    public void ingredientCostConvertsUnitsAndASavedIngredientFillsItsPrice() {
        // Storing Flour at 3 per kg lets a later recipe pick it from the name suggestions.
        newRecipe("Bread", STARTER, "0", "1", null);
        addIngredient("Flour", "1", KG, "3", KG);
        drawer(RECIPES);
        drawer(NEW_RECIPE);
        action(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView name = (AutoCompleteTextView) dialog.findViewById(R.id.ingredent_name);
        name.setText("Flour");
        // A ListView is given the name field's adapter and passed to its item-click listener,
        // which then picks the first suggestion as a tap on the dropdown would.
        ListView choices = new ListView(main);
        choices.setAdapter(name.getAdapter());
        name.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        idle();
        // Picking the saved ingredient fills its unit price and its price unit.
        assertEquals("3.0", ((TextView) dialog.findViewById(R.id.unitprice)).getText().toString());
        assertEquals(KG, ((Spinner) dialog.findViewById(R.id.unitpricemeasureunit)).getSelectedItemPosition());

        // 250 g at 3 a kg: 3 x 250 x 1 / 1000
        ((TextView) dialog.findViewById(R.id.quantity)).setText("250");
        idle();
        // 250 g at 3 per kg gives 0.75.
        assertEquals("0.75", ((TextView) dialog.findViewById(R.id.pricequantity)).getText().toString());
        ((TextView) dialog.findViewById(R.id.deviation)).setText("10");
        // A deviation of 10 leaves a net quantity of 250 x (1 - 10 / 100) = 225.
        assertEquals("225.00", ((TextView) dialog.findViewById(R.id.netquantity)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.quantitymeasureunit)).setSelection(2);
        idle();
        // 250 hg at 3 a kg: 3 x 250 x 100 / 1000
        assertEquals("75.00", ((TextView) dialog.findViewById(R.id.pricequantity)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The row keeps the cost computed in the dialog.
        assertEquals(asList("Flour 75.00", "footer"), rows());
    }

    @Test
    public void otherCostIsAddedAndPerServingCostWaitsForServings() {
        drawer(NEW_RECIPE);
        text(R.id.receipetime, "45");
        text(R.id.receipepersons, "0");
        footerText(R.id.receipefootermanpowercost, "10");
        footerText(R.id.receipefooterenergycost, "0.5");
        // 10 / 60 x 45 + 0.5; no servings, no cost per serving
        assertEquals("8.00", ((TextView) row(0).findViewById(R.id.other_cost)).getText().toString());
        assertEquals("8.00", shown(R.id.receipecost));
        // With 0 servings no division happens and the field is left empty.
        assertEquals("", shown(R.id.receipecostservings));
        text(R.id.receipepersons, "4");
        // 8.00 / 4 = 2.00.
        assertEquals("2.00", shown(R.id.receipecostservings));
        text(R.id.receipepersons, "0");
        // Setting 0 again stores 0 servings and leaves the total unchanged.
        assertEquals(0, (int) main.getReceipeData().getReceipeServings());
        assertEquals("8.00", shown(R.id.receipecost));
        drawer(RECIPES);
        // The list row shows the same blank cost per serving for the saved recipe.
        assertEquals(asList("8.00", "0", ""), texts(row(0), R.id.receipecost, R.id.receipeservings, R.id.receipecostservings));
    }

    @Test
    public void emptyNamesAndANonNumericQuantityAreSavedAsBlankAndZero() {
        drawer(NEW_RECIPE);
        action(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        fillDialog(dialog, "", "500", GR, "2", KG);
        // 500 g at 2 per kg gives 1.00 before the quantity is spoiled.
        assertEquals("1.00", ((TextView) dialog.findViewById(R.id.pricequantity)).getText().toString());
        ((TextView) dialog.findViewById(R.id.quantity)).setText("abc");
        // Text that does not parse counts as 0, so the price becomes 0.00.
        assertEquals("0.00", ((TextView) dialog.findViewById(R.id.pricequantity)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // In memory the empty name and the bad quantity are null.
        assertNull(main.getReceipeData().getIngredientAt(0).getIngredientName());
        assertNull(main.getReceipeData().getIngredientAt(0).getQuantity());
        // An empty name shows as nothing before the cost.
        assertEquals(asList(" 0.00", "footer"), rows());
        drawer(RECIPES);
        assertEquals("", query("SELECT name FROM tb_receipes"));
        // Stored, the null name becomes an empty string and the quantity 0.0; the unit price 2.0
        // is kept.
        assertEquals(asList("|0.0|gr|0.0|2.0|kg"), ingredients(""));
        assertEquals(asList(""), listed());
    }

    @Test
    public void anOpenedRecipeStillWorksAfterAPauseAndARotation() {
        newRecipe("Pasta", FIRST_COURSE, "30", "2", null);
        addIngredient("Flour", "500", GR, "2", KG);
        drawer(RECIPES);
        openFromList("Pasta");
        // as on coming back from the image picker: one tap on the arrow opens the panel
        controller.pause().resume();
        idle();
        // After a resume a single tap must open the panel; a tap that only toggled some stale
        // state would leave it closed.
        tap(list(), row(0).findViewById(R.id.showDetailIv));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.detaillistview).getVisibility());

        // the screen turns while the ingredient is edited: it is still modified, not added
        tap(list(), row(0).findViewById(R.id.ingredent_name));
        // Recreate while the modify dialog is open; the restored dialog must still edit row 0.
        controller.recreate();
        main = controller.get();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.quantity)).setText("1000");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // One Flour row costing 2.00, not a second Flour row added.
        assertEquals(asList("Flour 2.00", "footer"), rows());
    }

    // ------------------------------------------------------------------------------------------
    // screens

    private Fragment screen() {
        // The fragment shown in content_frame decides which screen every view helper searches.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        // The view is searched only in the current fragment's layout.
        return screen().getView().findViewById(id);
    }

    private String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void text(int id, String value) {
        ((TextView) view(id)).setText(value);
        // Waiting for idle lets the text watchers update the recipe data before anything is
        // asserted.
        idle();
    }

    private RecyclerView list() {
        // The recipe screen and the recipe list each have their own RecyclerView.
        return (RecyclerView) view(screen() instanceof FragmentReceipe ? R.id.main_recycler_view : R.id.receipe_list);
    }

    private View row(int position) {
        // Only laid-out rows have a holder; for any other row this throws a NullPointerException.
        // The tall qualifier on the class keeps the rows used here on screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void footerText(int id, String value) {
        ((TextView) row(list().getAdapter().getItemCount() - 1).findViewById(id)).setText(value);
        idle();
    }

    private List<String> texts(View row, int... ids) {
        // The texts of the given ids in the given row, in the order the ids are passed.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Ingredient rows on screen as "name cost", the other-costs row as "footer".
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = row(i);
            // Only the footer has an other_cost view, and that is how it is told apart from
            // ingredient rows.
            rows.add(row.findViewById(R.id.other_cost) != null ? "footer"
                    : texts(row, R.id.ingredent_name).get(0) + " " + texts(row, R.id.ingredient_cost).get(0));
        }
        return rows;
    }

    /**
     * Recipe names shown by the recipe list.
     */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list();
        // Child views rather than the adapter, so the names follow what is drawn, in on-screen
        // order, after filtering.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(texts(rv.getChildAt(i), R.id.receipeName).get(0));
        }
        return names;
    }

    private void drawer(int position) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        // The click passes the entry's own view, so the drawer listener sees the entry it would
        // get from a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void action(int id) {
        // The activity's menu handler is called directly with a menu item of the given id, without
        // opening the menu.
        main.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /**
     * A new recipe from the drawer with its fields and, when given, its energy cost.
     */
    private void newRecipe(String name, int type, String minutes, String servings, String energy) {
        // Always starts from an empty new recipe; a null energy leaves the footer untouched.
        drawer(NEW_RECIPE);
        text(R.id.receipeName, name);
        ((Spinner) view(R.id.receipeTypeSp)).setSelection(type);
        text(R.id.receipetime, minutes);
        text(R.id.receipepersons, servings);
        if (energy != null) {
            footerText(R.id.receipefooterenergycost, energy);
        }
    }

    private void openFromList(String name) {
        // A name that is not listed gives -1, and row(-1) then fails.
        int position = listed().indexOf(name);
        tap(list(), row(position).findViewById(R.id.receipeName));
    }

    // ------------------------------------------------------------------------------------------
    // ingredient dialog

    /**
     * ADD on the recipe screen, the dialog filled in and its positive button pressed.
     */
    private void addIngredient(String name, String quantity, int quantityUnit, String price, int priceUnit) {
        action(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The insert label shows the dialog opened to add a row rather than modify one.
        assertEquals(main.getString(R.string.insert), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        fillDialog(dialog, name, quantity, quantityUnit, price, priceUnit);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private void fillDialog(AlertDialog dialog, String name, String quantity, int quantityUnit, String price, int priceUnit) {
        ((TextView) dialog.findViewById(R.id.ingredent_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.quantity)).setText(quantity);
        ((Spinner) dialog.findViewById(R.id.quantitymeasureunit)).setSelection(quantityUnit);
        ((TextView) dialog.findViewById(R.id.unitprice)).setText(price);
        ((Spinner) dialog.findViewById(R.id.unitpricemeasureunit)).setSelection(priceUnit);
        // A single idle after all fields are set lets the dialog compute its price from every
        // value.
        idle();
    }

    private void press(AlertDialog dialog, int button) {
        // The button's own click handler runs, as a user tap would trigger it.
        dialog.getButton(button).performClick();
        idle();
    }

    // ------------------------------------------------------------------------------------------
    // touches on a RecyclerView

    private void tap(RecyclerView rv, View target) {
        // The point is relative to the RecyclerView, because the events are sent to it and not to
        // the target.
        float[] at = centre(rv, target);
        long down = SystemClock.uptimeMillis();
        touch(rv, down, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // The up event comes 50 ms after the down at the same point, so it reads as a tap rather
        // than a drag.
        touch(rv, down, down + 50, MotionEvent.ACTION_UP, at[0], at[1]);
        idle();
    }

    /**
     * Drags the row sideways over half its width: the row is left pending (delete / undo).
     */
    private void swipe(RecyclerView rv, View row) {
        float[] at = centre(rv, row);
        // The drag starts a quarter width left of the centre, so it stays inside the row.
        float x = at[0] - row.getWidth() / 4f;
        long down = SystemClock.uptimeMillis();
        touch(rv, down, down, MotionEvent.ACTION_DOWN, x, at[1]);
        for (int step = 1; step <= 10; step++) {
            // Ten moves of width / 20 each, 30 ms apart; for a 720 px row that is 36 px per step,
            // 360 px in all.
            touch(rv, down, down + step * 30, MotionEvent.ACTION_MOVE, x + step * row.getWidth() / 20f, at[1]);
        }
        // The up lands half a width from the start, at 330 ms, beyond the half-width the row needs
        // to be left pending.
        touch(rv, down, down + 330, MotionEvent.ACTION_UP, x + row.getWidth() / 2f, at[1]);
        idle();
    }

    private float[] centre(View parent, View target) {
        int[] p = new int[2];
        int[] t = new int[2];
        parent.getLocationInWindow(p);
        target.getLocationInWindow(t);
        // Subtracting the parent's window location gives the target's centre in the parent's own
        // coordinates.
        return new float[]{t[0] - p[0] + target.getWidth() / 2f, t[1] - p[1] + target.getHeight() / 2f};
    }

    private void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // The event is recycled after dispatch, since obtain() takes it from a shared pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // ------------------------------------------------------------------------------------------
    // database

    private long count(String table) {
        // The number of rows in the table.
        return DatabaseUtils.queryNumEntries(db, table);
    }

    private String query(String sql, String... args) {
        // The first column of the first row; used here on aggregates that return a single value.
        return DatabaseUtils.stringForQuery(db, sql, args);
    }

    /**
     * The stored ingredients of the named recipe as "name|quantity|unit|cost|unit price|price unit".
     */
    private List<String> ingredients(String recipe) {
        // One line per stored ingredient of the recipe, in insertion order by ingredient id, with
        // the cost rounded to two places and the lines joined by '#'.
        String rows = query("SELECT group_concat(line, '#') FROM (SELECT g.name||'|'||i.quantity||'|'||i.qty_measure_unit_code"
                + "||'|'||round(i.tot_cost, 2)||'|'||g.unit_price||'|'||g.unit_price_mes_unit_code AS line FROM tb_receipes r"
                + " JOIN tb_receipe_ingredients ri ON ri.id_receipe = r._id JOIN tb_ingredients i ON i._id = ri.id_ingredient"
                + " JOIN tb_generic_ingredients g ON g._id = i.id_generic_ingredient WHERE r.name = ? ORDER BY i._id)", recipe);
        // With no matching rows group_concat yields null, which maps to an empty list.
        return rows == null ? new ArrayList<String>() : asList(rows.split("#"));
    }
}
