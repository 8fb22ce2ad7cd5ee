/*
 * Robolectric check that launching through the splash screen ends in MainActivity with its lookup
 * tables seeded, and with the recipe list as the first screen.
 */
package it.paco.receipecost;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.fragment.FragmentReceipeList;
import it.paco.receipecost.fragment.IFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromSplashIntoMainActivityWithSeededDatabase() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();

        SQLiteDatabase db = main.getDbManager().getOpenedDb();
        // Expected counts of seeded currencies, measure units and dish types; a change to the seed
        // data has to change these numbers too.
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "tb_currencies"));
        assertEquals(23, DatabaseUtils.queryNumEntries(db, "tb_measure_units"));
        assertEquals(7, DatabaseUtils.queryNumEntries(db, "tb_dish_types"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentReceipeList);
        // The screen stack's top, the fragment in content_frame and the toolbar title must all
        // agree on the recipe list.
        assertEquals(IFragment.RECEIPE_LIST, main.getMyStack().peek());
        assertEquals(main.getString(R.string.receipe_list), main.getSupportActionBar().getTitle());
    }
}
