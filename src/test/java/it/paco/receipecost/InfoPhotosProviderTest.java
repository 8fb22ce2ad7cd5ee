/*
 * Robolectric tests of the info screen's credit links, recipe and menu photos from camera or
 * gallery, ACRA setup and the crash handler, and the content provider's recipe queries. Each test
 * starts the app through AppTestSupport and reaches screens by clicking drawer entries by
 * position. Photo tests tap an image view, pick an entry in the photo dialog, hand the activity a
 * result for the intent it started, then read the path kept in the recipe or menu data. Provider
 * tests save a recipe through the screen, then query it by URI and check the joined columns.
 */
package it.paco.receipecost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.applicationdata.IngredientData;
import it.paco.receipecost.applicationdata.SharedApplicationDataManager;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.domain.ReceipeIngredients;
import it.paco.receipecost.fragment.FragmentInfo;
import it.paco.receipecost.fragment.IFragment;
import it.paco.receipecost.logger.CustomExceptionHandler;
import it.paco.receipecost.logger.MyACRAApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoPhotosProviderTest {

    /**
     * Base URI of the provider's recipe query; appending /filtro/ and a dish code restricts it to
     * that dish type.
     */
    private static final String ELEMENT_URI = "content://it.paco.receipecost.provider.MyDbProvider/element";

    /** Drawer entries, in their order. */
    private static final int DRAWER_NEW_RECIPE = 0;
    private static final int DRAWER_NEW_MENU = 2;
    /**
     * Info is the seventh drawer entry.
     */
    private static final int DRAWER_INFO = 6;

    private static void openFromDrawer(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The adapter's row view is passed so the drawer's click listener gets a real view, and
        // idle() then lets the fragment change happen.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        AppTestSupport.idle();
    }

    /** Taps the image, picks the dialog's entry (0 camera, 1 gallery), returns the intent started. */
    private static ShadowActivity.IntentForResult pickPhoto(MainActivity main, int imageId, int source) {
        main.findViewById(imageId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must show the photo title and offer camera then gallery, in that order.
        assertEquals(main.getString(R.string.photo_title), shadowOf(dialog).getTitle().toString());
        assertEquals(Arrays.asList(main.getString(R.string.camera), main.getString(R.string.gallery)), itemsOf(dialog));
        shadowOf(dialog).clickOnItem(source);
        AppTestSupport.idle();
        // Null here would mean the chosen entry started nothing.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private static List<String> itemsOf(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    private static String mediaFolder() {
        // storageDir is null until the app sets it after resetStatics, so this is called only
        // after startApp.
        return SharedApplicationDataManager.storageDir.getPath() + "/ReceipeCostPhoto";
    }

    // ---------------------------------------------------------------------------------------
    // Info

    @Test
    public void infoFromDrawerShowsSixCreditTextsWithTappableLinks() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        openFromDrawer(main, DRAWER_INFO);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentInfo);
        assertEquals(main.getString(R.string.info), main.getSupportActionBar().getTitle());
        // Each pair is a credit TextView id and the HTML string resource it must show.
        int[][] credits = {
                {R.id.linkcrouton, R.string.crouton}, {R.id.linkcircleimageview, R.string.circleimageview},
                {R.id.linkicons, R.string.icons}, {R.id.androidswipetodismissundo, R.string.androidswipetodismissundo},
                {R.id.linkpicasso, R.string.picasso}, {R.id.linkmaterialdialog, R.string.afollestadmaterialdialogs}};
        List<String> urls = new ArrayList<>();
        for (int[] credit : credits) {
            TextView text = (TextView) main.findViewById(credit[0]);
            // LinkMovementMethod is what makes the link spans tappable.
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // The HTML is parsed: the markup is gone, its text stays.
            String html = main.getString(credit[1]);
            // The shown text equals the parsed HTML's text.
            assertEquals(Html.fromHtml(html).toString(), text.getText().toString());
            assertFalse(text.getText().toString().contains("<"));
            Spanned shown = (Spanned) text.getText();
            for (URLSpan span : shown.getSpans(0, shown.length(), URLSpan.class)) {
                urls.add(span.getURL());
            }
        }
        // The icons credit names no third-party set, so it has no link; the other five have one.
        assertEquals(Arrays.asList("https://github.com/keyboardsurfer/Crouton", "https://github.com/hdodenhof/CircleImageView",
                "https://github.com/hudomju/android-swipe-to-dismiss-undo", "https://square.github.io/picasso/",
                "https://github.com/afollestad/material-dialogs"), urls);
    }

    // ---------------------------------------------------------------------------------------
    // Photos

    @Test
    public void recipeCameraPhotoIsKeptShownAndSavedWithTheRecipe() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        openFromDrawer(main, DRAWER_NEW_RECIPE);
        ((EditText) main.findViewById(R.id.receipeName)).setText("Photo pie");

        ShadowActivity.IntentForResult camera = pickPhoto(main, R.id.receipeimage, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(IFragment.REQUEST_CAMERA_RECIPE, camera.requestCode);
        // The camera writes to EXTRA_OUTPUT, which must be a new .jpg in the media folder.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        assertEquals(mediaFolder(), photo.getParent());
        assertTrue(photo.getName().endsWith(".jpg"));

        ImageView image = (ImageView) main.findViewById(R.id.receipeimage);
        // The drawable is cleared first, so a drawable seen after the result was set by handling
        // that result.
        image.setImageDrawable(null);
        // The camera returns no data intent; the kept path comes from the output the screen chose
        // before.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppTestSupport.idle();

        assertEquals(photo.getPath(), main.getReceipeData().getReceipePhotoPath());
        // changePhoto found the recipe image: Picasso put its placeholder into it.
        assertNotNull(image.getDrawable());

        // Going back saves the recipe, so its image path column then holds the photo path.
        main.onBackPressed();
        AppTestSupport.idle();
        assertEquals(photo.getPath(), DatabaseUtils.stringForQuery(main.getDbManager().getOpenedDb(),
                "SELECT receipe_image_path FROM tb_receipes WHERE name = ?", new String[]{"Photo pie"}));
    }

    @Test
    public void galleryPicksKeepTheMediaPathOnRecipeAndMenu() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        Uri picked = Uri.parse("content://media/external/images/media/42");

        openFromDrawer(main, DRAWER_NEW_RECIPE);
        ShadowActivity.IntentForResult gallery = pickPhoto(main, R.id.receipeimage, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals(IFragment.SELECT_FILE_RECIPE, gallery.requestCode);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppTestSupport.idle();
        // The readers put "content://media" back in front of the kept path.
        assertEquals("/external/images/media/42", main.getReceipeData().getReceipePhotoPath());

        // The menu screen handles gallery picks the same way, with its own request code.
        openFromDrawer(main, DRAWER_NEW_MENU);
        gallery = pickPhoto(main, R.id.menuimage, 1);
        assertEquals(IFragment.SELECT_FILE_MENU, gallery.requestCode);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/external/images/media/42", main.getMenuData().getMenuPhotoPath());

        ShadowActivity.IntentForResult camera = pickPhoto(main, R.id.menuimage, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(IFragment.REQUEST_CAMERA_MENU, camera.requestCode);
        // No idle is run: the menu path is already set when the result arrives.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(output.getPath(), main.getMenuData().getMenuPhotoPath());
        assertTrue(main.getMenuData().getMenuPhotoPath().startsWith(mediaFolder() + "/"));
    }

    @Test
    public void cancelledPhotoPickKeepsThePathsUnchanged() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        openFromDrawer(main, DRAWER_NEW_RECIPE);
        ShadowActivity.IntentForResult gallery = pickPhoto(main, R.id.receipeimage, 1);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult camera = pickPhoto(main, R.id.receipeimage, 0);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result from either source leaves the recipe's path null.
        assertNull(main.getReceipeData().getReceipePhotoPath());

        openFromDrawer(main, DRAWER_NEW_MENU);
        camera = pickPhoto(main, R.id.menuimage, 0);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera leaves the menu's path null as well.
        assertNull(main.getMenuData().getMenuPhotoPath());
    }

    @Test
    public void aPickedPhotoWithNoMediaRowLeavesBothScreensWorking() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        MainActivity main = controller.get();
        openFromDrawer(main, DRAWER_NEW_RECIPE);
        pickGone(controller, R.id.receipeimage);
        // The path is kept even though the media store has no row for it, and the screen resumed
        // without failing.
        assertEquals("/external/images/media/42", main.getReceipeData().getReceipePhotoPath());
        openFromDrawer(main, DRAWER_NEW_MENU);
        pickGone(controller, R.id.menuimage);
        assertEquals("/external/images/media/42", main.getMenuData().getMenuPhotoPath());
    }

    /** A gallery pick the media store has no row for; the screen resumes as on coming back. */
    private static void pickGone(ActivityController<MainActivity> controller, int imageId) {
        MainActivity main = controller.get();
        ShadowActivity.IntentForResult gallery = pickPhoto(main, imageId, 1);
        // Pause, result, resume, then idle: the order Android uses when coming back from the
        // gallery.
        controller.pause();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        controller.resume();
        AppTestSupport.idle();
    }

    // ---------------------------------------------------------------------------------------
    // Crash reporting

    @Test
    public void acraIsInitialisedAndTheHandlerLogsThenHandsOn() throws Exception {
        // The test application is the ACRA application class, so ACRA is set up before any test
        // code runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyACRAApplication);
        assertNotNull(ACRA.getErrorReporter());
        // ACRA reports by toast with the app's crash text and a mail recipient.
        assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
        assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());
        assertEquals("crash.reports@mail.example", ACRA.getConfig().mailTo());

        // The previous default handler is saved and restored in finally so later tests keep
        // theirs.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // A recording handler, installed before startApp, which the app's handler must hand the
        // crash on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            AppTestSupport.startApp();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            // Starting the app replaced the recording handler with CustomExceptionHandler.
            assertTrue(installed instanceof CustomExceptionHandler);
            // The log is cleared so only entries written for this crash are searched.
            ShadowLog.clear();
            RuntimeException crash = new RuntimeException("crash");
            installed.uncaughtException(Thread.currentThread(), crash);

            // The crash reached the earlier handler exactly once.
            assertEquals(Collections.<Throwable>singletonList(crash), handedOn);
            boolean logged = false;
            // An ERROR entry under the app's log tag must carry the very same throwable.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReceipeCost")) {
                logged |= item.type == Log.ERROR && item.throwable == crash;
            }
            assertTrue(logged);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Content provider

    @Test
    public void providerAnswersRecipesJoinedToIngredientsAndCosts() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        openFromDrawer(main, DRAWER_NEW_RECIPE);
        // Any measure unit works; the first one is used for both of the ingredient's units.
        String unit = main.getMeasureUnitsList().get(0).getCode();
        main.getReceipeData().setReceipeName("Risotto");
        // An ingredient with id -1 is added to the in-memory recipe; going back then saves the
        // recipe and its ingredient.
        main.getReceipeData().getIngredientDataList().put(0, new IngredientData(-1L, "Rice", new BigDecimal("1.50"),
                null, 2f, unit, 0.75f, unit, 1.5f, 0f, 0f));
        main.onBackPressed();
        AppTestSupport.idle();
        // The saved recipe's dish code, used below to build the filtered URI.
        String dishCode = DatabaseUtils.stringForQuery(main.getDbManager().getOpenedDb(),
                "SELECT dish_code FROM tb_receipes WHERE name = ?", new String[]{"Risotto"});

        // Expected columns: the recipe's own names plus each joined table's prefixed columns with
        // dots turned to underscores, so tb_genericcosts._id becomes tb_genericcosts__id.
        Set<String> columns = new HashSet<>(Arrays.asList(Receipe.TABLE_COLUMNS));
        for (String[] table : new String[][]{ReceipeIngredients.TABLE_COLUMNS, Ingredient.TABLE_COLUMNS, GenericCost.TABLE_COLUMNS}) {
            for (String column : table) {
                // Comparing by identity picks the addPrefix of the table the column array belongs
                // to.
                String prefixed = table == ReceipeIngredients.TABLE_COLUMNS ? ReceipeIngredients.addPrefix(column)
                        : table == Ingredient.TABLE_COLUMNS ? Ingredient.addPrefix(column) : GenericCost.addPrefix(column);
                columns.add(prefixed.replace(".", "_"));
            }
        }

        // The unfiltered URI and the one filtered by the saved dish code must both return the same
        // columns and the single saved recipe.
        for (Uri uri : new Uri[]{Uri.parse(ELEMENT_URI), Uri.parse(ELEMENT_URI + "/filtro/" + dishCode)}) {
            Cursor c = main.getContentResolver().query(uri, null, null, null, null);
            assertNotNull(uri.toString(), c);
            assertEquals(columns, new HashSet<>(Arrays.asList(c.getColumnNames())));
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Risotto", c.getString(c.getColumnIndex(Receipe.NAME)));
            // The joined ingredient's total cost of 1.5.
            assertEquals(1.5f, c.getFloat(c.getColumnIndex("tb_ingredients_tot_cost")), 0.001f);
            // The join links the recipe's generic cost id to the cost row's id.
            assertEquals(c.getLong(c.getColumnIndex(Receipe.ID_GENERIC_COST)), c.getLong(c.getColumnIndex("tb_genericcosts__id")));
            c.close();
        }
        // A dish code that matches nothing gives an empty cursor rather than null.
        Cursor none = main.getContentResolver().query(Uri.parse(ELEMENT_URI + "/filtro/nodish"), null, null, null, null);
        assertEquals(0, none.getCount());
        none.close();
    }

    @Test
    public void providerRejectsAnUnknownUri() throws Exception {
        final MainActivity main = AppTestSupport.startApp().get();
        // A path the provider does not match makes query throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> main.getContentResolver().query(
                Uri.parse("content://it.paco.receipecost.provider.MyDbProvider/unknown"), null, null, null, null));
    }
}
