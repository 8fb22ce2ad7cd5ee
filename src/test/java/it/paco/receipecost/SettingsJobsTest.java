/*
 * Robolectric tests of the settings screen. Each test starts the app and opens settings through
 * drawer entry 5. Helpers find the currency spinner, the rate field and the measure-unit
 * RecyclerView, tap unit rows, and read which rows carry the pressed colour. The tests then switch
 * to the new-recipe entry, which is the step after which they expect the choices in tb_settings,
 * tb_currencies and tb_measure_units. Those tables are read directly, and the units offered by the
 * ingredient dialog are compared with them. Other tests call the domain classes against the opened
 * database and check their row counts and that no transaction is left open.
 */
package it.paco.receipecost;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.bean.CodeTextBean;
import it.paco.receipecost.bean.MeasureUnitBean;
import it.paco.receipecost.dialog.IngredientDialog;
import it.paco.receipecost.domain.Currency;
import it.paco.receipecost.domain.DishType;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.MeasureUnits;
import it.paco.receipecost.domain.Settings;

import static it.paco.receipecost.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: the settings screen, reached from the app's start through the drawer.
 * The tall screen lets the measure list lay out all of its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class SettingsJobsTest {

    private static final int DRAWER_NEW_RECIPE = 0;
    /**
     * Entry positions in the drawer list.
     */
    private static final int DRAWER_SETTINGS = 5;
    /**
     * Codes in list order of the units highlighted while euro is chosen; DOLLAR_UNITS are those
     * highlighted after choosing dollar.
     */
    private static final List<String> EURO_UNITS = Arrays.asList("gr", "dag", "hg", "kg", "ml", "cl", "dl", "l", "qta");
    private static final List<String> DOLLAR_UNITS = Arrays.asList("ozdl", "lbdl", "fl.ozdl", "pintdl", "quartdl", "gallondl", "qtadl");

    private MainActivity main;

    @Before
    public void openSettingsFromDrawer() throws Exception {
        main = AppTestSupport.startApp().get();
        // Every test begins on the settings screen.
        drawer(DRAWER_SETTINGS);
    }

    // ---------------------------------------------------------------------------------------- jobs

    @Test
    public void job1_choosingCurrencyShowsItsRateAndHighlightsItsUnits() {
        Spinner spinner = (Spinner) main.findViewById(R.id.currencySp);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            CodeTextBean currency = (CodeTextBean) spinner.getItemAtPosition(i);
            shown.add(currency.getCode() + " " + currency.getText());
        }
        // Three currencies in spinner order, each shown here as code and symbol.
        assertEquals(Arrays.asList("euro \u20ac", "dollar $", "pound \u00a3"), shown);
        assertEquals(EURO_UNITS, highlightedUnits());

        chooseCurrency("dollar");
        // Choosing dollar shows its stored rate and makes the field editable.
        assertEquals("1.124", rateField().getText().toString());
        assertTrue(rateField().isEnabled());
        assertEquals(DOLLAR_UNITS, highlightedUnits());
        // Switching currency changes only the highlighting; all 23 units stay listed.
        assertEquals(23, measureList().getAdapter().getItemCount());
    }

    @Test
    public void job2_tappingUnitsSelectsAndDeselectsThem() {
        // kg starts highlighted, so this tap removes it; ozdl starts plain, so this tap adds it.
        tapUnit("kg");
        tapUnit("ozdl");

        List<String> expected = new ArrayList<>(EURO_UNITS);
        expected.remove("kg");
        expected.add("ozdl");
        // highlightedUnits() follows list order, which puts ozdl after the euro units.
        assertEquals(expected, highlightedUnits());
        assertFalse(main.getSettingsData().getSelectedMeasureList().contains("kg"));
        assertTrue(main.getSettingsData().getSelectedMeasureList().contains("ozdl"));
    }

    @Test
    public void job3_leavingSettingsStoresThemAndOtherScreensUseThem() {
        chooseCurrency("dollar");
        rateField().setText("1.2");
        // gallondl is among the dollar units, so it is removed; qta is not, so it is added.
        tapUnit("gallondl");
        tapUnit("qta");

        // Leaving settings is the step after which the stored values are checked.
        drawer(DRAWER_NEW_RECIPE);

        SQLiteDatabase db = main.getDbManager().getOpenedDb();
        assertEquals("dollar", DatabaseUtils.stringForQuery(db,
                "select value from tb_settings where code=?", new String[]{"default_currency"}));
        // The typed rate replaces the seeded 1.124.
        assertEquals(1.2f, rate("dollar"), 1e-6f);
        // Only the selected units are marked visible, in itemorder, which puts qta first.
        List<String> visible = new ArrayList<>(Arrays.asList("qta", "ozdl", "lbdl", "fl.ozdl", "pintdl", "quartdl", "qtadl"));
        assertEquals(visible, visibleUnits());

        // The chosen currency comes first in the activity's currency list, and the recipe screen
        // shows its symbol.
        assertEquals("dollar", main.getCurrenciesList().get(0).getCode());
        assertEquals("$", main.getCurrenciesList().get(0).getText());
        assertEquals("$", ((TextView) main.findViewById(R.id.receipecurrencysymbol)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_add);
        idle();
        // The add dialog is found by its tag in the framework fragment manager.
        IngredientDialog dialog = (IngredientDialog) main.getFragmentManager().findFragmentByTag("AddIngredient");
        // Both unit spinners must offer exactly the visible units, in the same order.
        for (int spinnerId : new int[]{R.id.quantitymeasureunit, R.id.unitpricemeasureunit}) {
            SpinnerAdapter offered = ((Spinner) dialog.getDialog().findViewById(spinnerId)).getAdapter();
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < offered.getCount(); i++) {
                codes.add(((MeasureUnitBean) offered.getItem(i)).getCode());
            }
            assertEquals(visible, codes);
        }
    }

    @Test
    public void job4_everyUnitShowsItsTranslatedSymbol() {
        RecyclerView list = measureList();
        // The symbol column holds a string resource name, in the same itemorder as the list rows.
        Cursor c = main.getDbManager().getOpenedDb().rawQuery("select symbol from tb_measure_units order by itemorder", null);
        assertEquals(list.getAdapter().getItemCount(), c.getCount());
        while (c.moveToNext()) {
            int id = main.getResources().getIdentifier(c.getString(0), "string", main.getPackageName());
            // A zero identifier means the symbol has no resource; the symbol itself is the failure
            // message.
            assertNotEquals(c.getString(0), 0, id);
            // Cursor position and list position line up because both follow itemorder.
            View row = list.getLayoutManager().findViewByPosition(c.getPosition());
            assertEquals(main.getString(id), ((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        c.close();
        assertEquals("fl oz", ((TextView) unitRow("fl.ozdl").findViewById(R.id.text)).getText().toString());
    }

    // --------------------------------------------------------------------------------------- rules

    @Test
    public void unitsDishTypesCurrenciesAndSettingsGoByCodeAndEndTheTransactionTheyBegin() throws Exception {
        // The domain classes use the static Domain.mDb, which is pointed here at the app's opened
        // database.
        SQLiteDatabase db = Domain.mDb = main.getDbManager().getOpenedDb();
        assertNotNull(MeasureUnits.fetchElementById("kg"));
        try (Cursor c = MeasureUnits.fetchById("kg")) {
            assertEquals(1, c.getCount());
        }
        // Each call reports 1, one row affected, when it targets an existing row by its code.
        assertEquals(Arrays.asList(1L, 1L, 1L, 1L, 1L), Arrays.asList(new DishType("pp", "pasta", null, null).update(true),
                new DishType("pp", null, null, null).delete(true), new MeasureUnits("kg").delete(true),
                new Currency("pound").delete(true), new Settings(Settings.SORTINGS, null).delete(true)));
        // No transaction begun by these calls is left open.
        assertFalse(db.inTransaction());
    }

    @Test
    public void emptyRateFieldStoresNoRate() {
        chooseCurrency("pound");
        rateField().setText("");
        // An empty field gives no rate in the settings data.
        assertEquals(null, main.getSettingsData().getCurrencyExchangeRate());

        drawer(DRAWER_NEW_RECIPE);

        // With no rate to write, the seeded 0.733 stays stored.
        assertEquals(0.733f, rate("pound"), 1e-6f);
        assertEquals("pound", main.getCurrenciesList().get(0).getCode());
    }

    @Test
    public void aRateIsStoredOnceTheTypedTextReadsAsANumber() {
        chooseCurrency("pound");
        // "." does not read as a number, so no rate is kept yet.
        rateField().setText(".");
        assertEquals(null, main.getSettingsData().getCurrencyExchangeRate());
        // The text becomes ".8", which reads as 0.8 and is stored on leaving.
        rateField().append("8");
        drawer(DRAWER_NEW_RECIPE);
        assertEquals(0.8f, rate("pound"), 1e-6f);
    }

    @Test
    public void euroRateFieldIsDisabled() {
        // Euro is the initial choice, and its rate field cannot be edited.
        assertFalse(rateField().isEnabled());
        chooseCurrency("dollar");
        assertTrue(rateField().isEnabled());
        chooseCurrency("euro");
        assertFalse(rateField().isEnabled());
        // Returning to euro shows its fixed rate of 1.0.
        assertEquals("1.0", rateField().getText().toString());
    }

    @Test
    public void unitTappedTwiceEndsDeselected() {
        // ozuk starts plain; the first tap selects it and the second deselects it.
        tapUnit("ozuk");
        tapUnit("ozuk");

        assertEquals(EURO_UNITS, highlightedUnits());
        assertFalse(main.getSettingsData().getSelectedMeasureList().contains("ozuk"));
        drawer(DRAWER_NEW_RECIPE);
        // The stored visible units match the euro defaults, with ozuk absent.
        assertEquals(EURO_UNITS, visibleUnits());
    }

    // ------------------------------------------------------------------------------------- helpers

    private void drawer(int entry) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        // The entry's own view is passed, as in the recipe tests.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        idle();
    }

    private EditText rateField() {
        return (EditText) main.findViewById(R.id.exchangerateEt);
    }

    private RecyclerView measureList() {
        return (RecyclerView) main.findViewById(R.id.measure_list);
    }

    private void chooseCurrency(String code) {
        Spinner spinner = (Spinner) main.findViewById(R.id.currencySp);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The spinner items hold the currency code; the first match is selected.
            if (((CodeTextBean) spinner.getItemAtPosition(i)).getCode().equals(code)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // Reached only when no item has the code.
        fail("no currency " + code);
    }

    private View unitRow(String code) {
        RecyclerView list = measureList();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewByPosition returns only laid-out rows, which is why the class sets a tall
            // screen.
            View row = list.getLayoutManager().findViewByPosition(i);
            // The view with id R.id.id shows the unit code.
            if (code.equals(((TextView) row.findViewById(R.id.id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + code);
    }

    private void tapUnit(String code) {
        unitRow(code).performClick();
        idle();
    }

    /**
     * Codes of the rows shown with the selected colour, in list order.
     */
    private List<String> highlightedUnits() {
        // A selected unit shows R.color.listitem_pressed_color as its background.
        int selected = main.getResources().getColor(R.color.listitem_pressed_color);
        RecyclerView list = measureList();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            // Each row's background is read as a ColorDrawable and compared with the pressed
            // colour.
            if (((ColorDrawable) row.findViewById(R.id.measureitem).getBackground()).getColor() == selected) {
                codes.add(((TextView) row.findViewById(R.id.id)).getText().toString());
            }
        }
        return codes;
    }

    private float rate(String currency) {
        // The stored rate of one currency, read by its code.
        Cursor c = main.getDbManager().getOpenedDb().rawQuery(
                "select exchange_rate from tb_currencies where code=?", new String[]{currency});
        // The first matching row is read.
        c.moveToFirst();
        float rate = c.getFloat(0);
        c.close();
        return rate;
    }

    private List<String> visibleUnits() {
        Cursor c = main.getDbManager().getOpenedDb().rawQuery(
                "select code from tb_measure_units where visible=1 order by itemorder", null);
        List<String> codes = new ArrayList<>();
        while (c.moveToNext()) {
            codes.add(c.getString(0));
        }
        c.close();
        return codes;
    }
}
