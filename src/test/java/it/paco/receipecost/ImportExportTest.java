/*
 * Robolectric tests of exporting the user's tables as a CSV to Drive and importing them back,
 * either through the import/export screen or by calling ImportExportService directly. Before each
 * test a DriveServer on a free local port is stored as the app's Drive root URL, a Google account
 * is added to the shadow AccountManager, and the app is started through the splash screen.
 * Database state is compared through dump(), which renders every user table without its insert and
 * change times, so two equal maps mean the same rows. Helpers open the screen, answer the account
 * chooser, tap toolbar actions, run the started IntentService synchronously and read the stored
 * import/export state rows.
 */
package it.paco.receipecost;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.drive.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.applicationdata.SharedApplicationDataManager;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.GenericIngredient;
import it.paco.receipecost.domain.ImportExport;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.Menu;
import it.paco.receipecost.domain.MenuReceipes;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.domain.ReceipeIngredients;
import it.paco.receipecost.fragment.IFragment;
import it.paco.receipecost.provider.MyDbProvider;
import it.paco.receipecost.service.ImportExportService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: import and export through Drive (the stand-in server on 127.0.0.1) from the app's
 * import/export screen, the rules the import rests on, and the database upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Name of the Google account added to the device; the chooser's answer and the shown username
     * are checked against it.
     */
    private static final String ACCOUNT = "cook@example.com";
    /**
     * Tables holding the user's own data, in the order dump() reads them; the seeded lookup tables
     * (currencies, units, dish types) are not part of the comparison.
     */
    private static final String[] USER_TABLES = {"tb_genericcosts", "tb_receipes", "tb_generic_ingredients",
            "tb_ingredients", "tb_receipe_ingredients", "tb_menu", "tb_menu_receipes"};

    private DriveServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startAppWithDriveAndAGoogleAccount() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port; getRootUrl() then carries the one actually
        // bound.
        server = new DriveServer(0);
        // The app's Drive calls are pointed at the local server through this preference; commit()
        // writes it synchronously, so it is in place before the app starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ImportExportService.DRIVE_ROOT_URL, server.getRootUrl()).commit();
        // Type com.google is the account type the chooser is limited to, as checked below; a later
        // test removes every account to see the chooser open instead of an export.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        // The controller is kept so choose() and the upgrade test can drive the activity's
        // lifecycle.
        controller = AppTestSupport.startApp();
        main = controller.get();
    }

    @After
    public void stopDrive() {
        // Stops the server so the next test starts its own on a fresh port.
        server.stop();
    }

    @Test
    public void changeAccountOpensTheChooserAndKeepsAndShowsTheChosenName() {
        ShadowActivity.IntentForResult chooser = openImportExportAndChangeAccount();
        // The chooser is started for result with REQUEST_ACCOUNT_PICKER and offers Google accounts
        // alone.
        assertEquals(IFragment.REQUEST_ACCOUNT_PICKER, chooser.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("com.google"), Arrays.asList(chooser.intent.getStringArrayExtra("allowableAccountTypes")));

        // Once the chooser answers, the name is kept in the import/export data and shown in the
        // username field.
        choose(chooser, ACCOUNT);
        assertEquals(ACCOUNT, main.getImportExportData().getUsername());
        assertEquals(ACCOUNT, text(R.id.username));
    }

    @Test
    public void exportUploadsEveryUserTableAndReplacesTheOlderCopy() throws Exception {
        seed();
        choose(openImportExportAndChangeAccount(), ACCOUNT);
        // The service intent carries the operation, the chosen account and the data folder, and
        // the CSV is already written there when the service returns.
        Intent export = clickAndRunService(R.id.action_start_export);
        assertEquals(ImportExportService.OPERATION_EXPORT, export.getStringExtra(ImportExportService.OPERATION_TYPE));
        assertEquals(ACCOUNT, export.getStringExtra(ImportExportService.ACCOUNT));
        assertTrue(new java.io.File(export.getStringExtra(ImportExportService.DATA_PATH), "ReceipeCost.csv").isFile());
        // A second export runs so the list below shows that the older copy was replaced rather
        // than kept beside the new one.
        clickAndRunService(R.id.action_start_export);

        List<File> onDrive = drive().files().list().execute().getItems();
        // Exactly one file, named ReceipeCost.csv, must remain on Drive.
        assertEquals(1, onDrive.size());
        assertEquals("ReceipeCost.csv", onDrive.get(0).getTitle());
        String csv = download(onDrive.get(0));
        // Each user table is written between a quoted Start_ line and a quoted End_ line carrying
        // its name without the tb_ prefix.
        for (String section : new String[]{"genericcosts", "receipes", "generic_ingredients", "ingredients",
                "receipe_ingredients", "menu", "menu_receipes"}) {
            assertTrue(section, csv.contains("\"Start_" + section + "\"") && csv.contains("\"End_" + section + "\""));
        }
        // The comma in the recipe name is written as &#44; so it does not split the CSV field; the
        // menu name shows the last section was written too.
        assertTrue(csv.contains("Pasta&#44; al pomodoro") && csv.contains("Sunday lunch"));
        // The stored last state is the ended string, and the stored times are numeric strings with
        // the execution not earlier than the request.
        assertEquals(main.getString(R.string.ended), stored("export_last_state"));
        assertTrue(Long.parseLong(stored("export_last_execution")) >= Long.parseLong(stored("export_last_request")));
    }

    @Test
    public void importReplacesTheUsersRowsWithTheExportedOnesOrRollsBackAndFails() throws Exception {
        seed();
        // Snapshot of the seeded rows as exported; the import must bring back exactly this.
        Map<String, List<String>> exported = dump();
        choose(openImportExportAndChangeAccount(), ACCOUNT);
        clickAndRunService(R.id.action_start_export);
        // The domain classes' static calls use Domain.mDb, so it is pointed at the open database
        // before calling them directly.
        Domain.mDb = main.getDbManager().getOpenedDb();
        // Deleting the menus and adding a recipe makes the database differ from the exported copy,
        // which the next assertion confirms.
        Menu.deleteAll(false);
        Receipe.insert(null, "Added later", "do", 5, 1f, 1, "euro", 1L, null, false);
        assertNotEquals(exported, dump());

        // The import replaces the user tables with the file's rows: the later recipe is gone and
        // the menus are back.
        assertEquals(ImportExportService.OPERATION_IMPORT,
                clickAndRunService(R.id.action_start_import).getStringExtra(ImportExportService.OPERATION_TYPE));
        assertEquals(exported, dump());
        assertEquals(main.getString(R.string.ended), stored("import_last_state"));

        // A file whose recipe names a dish type the app lacks: nothing of it stays.
        File old = drive().files().list().execute().getItems().get(0);
        // Only the pasta recipe uses dish code pp, so this swaps it for a code the seeded dish
        // types lack.
        String bad = download(old).replace("\"pp\"", "\"xx\"");
        // Deleting before inserting leaves the altered file as the only one the import can find.
        drive().files().delete(old.getId()).execute();
        drive().files().insert(new File().setTitle("ReceipeCost.csv"),
                new ByteArrayContent("text/csv", bad.getBytes(StandardCharsets.UTF_8))).execute();
        Domain.mDb = main.getDbManager().getOpenedDb();
        // The menus are deleted again so the snapshot differs from the file's contents; an import
        // that kept anything would show in the comparison.
        Menu.deleteAll(false);
        Map<String, List<String>> before = dump();
        clickAndRunService(R.id.action_start_import);
        // The tables are as they were before the import, and the state row records failed.
        assertEquals(before, dump());
        assertEquals(main.getString(R.string.failed), stored("import_last_state"));
    }

    @Test
    public void theScreenShowsTheStateTheServiceBroadcastsAndAnUnknownAccountOpensTheChooser() throws Exception {
        choose(openImportExportAndChangeAccount(), ACCOUNT);
        clickAndRunService(R.id.action_start_export);
        assertEquals(ACCOUNT, text(R.id.username));
        assertEquals(main.getString(R.string.ended), text(R.id.exportlastexecutionstate));
        // The shown times are a two-digit, two-digit, four-digit date and a time to the second.
        assertTrue(text(R.id.exportlastrequest).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.exportlastexecution).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // No import has been requested yet, so its request time is shown empty.
        assertEquals("", text(R.id.importlastrequest));

        clickAndRunService(R.id.action_start_import);
        assertEquals(main.getString(R.string.ended), text(R.id.importlastexecutionstate));
        assertTrue(text(R.id.importlastexecution).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        // The account left the device: the service answers ACCOUNT_CHOOSER and the chooser opens.
        shadowOf(AccountManager.get(main)).removeAllAccounts();
        clickAndRunService(R.id.action_start_export);
        assertEquals(IFragment.REQUEST_ACCOUNT_PICKER, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // The refused export uploaded nothing: the earlier file is still the only one.
        assertEquals(1, drive().files().list().execute().getItems().size());
    }

    @Test
    public void eachReferenceCheckRollsTheWholeImportBack() throws Exception {
        seed();
        // The service is built directly, and createCsv and csvToDb run on the test thread without
        // the screen or Drive.
        ImportExportService service = new ImportExportService(main, main.getDbManager());
        // The lines of a file exported from the seeded rows; each check below alters a copy of it.
        List<String> good = Files.readAllLines(service.createCsv(dataPath()).toPath());
        Map<String, List<String>> before = dump();
        // Each entry names the section whose first data row is altered, the zero-based field index
        // in that comma-split row, and the message csvToDb must throw.
        String[][] checks = {
                {"genericcosts", "3", "GenericCost: CurrencyCode inexistent"},
                {"receipes", "2", "Receipe: DishCode inexistent"},
                {"receipes", "7", "Receipe: GenericCostId inexistent"},
                {"receipes", "6", "Receipe: CurrencyCode inexistent"},
                {"generic_ingredients", "3", "GenericIngredient: CurrencyCode inexistent"},
                {"generic_ingredients", "4", "GenericIngredient: MeasureUnitCode inexistent"},
                {"ingredients", "1", "Ingredient: GenericIngredientId inexistent"},
                {"ingredients", "3", "Ingredient: MeasureUnitCode inexistent"},
                {"receipe_ingredients", "0", "ReceipeIngredients: ReceipeId inexistent"},
                {"receipe_ingredients", "1", "ReceipeIngredients: IngredientId inexistent"},
                {"menu_receipes", "0", "MenuReceipes: ReceipeId inexistent"},
                {"menu_receipes", "1", "MenuReceipes: MenuId inexistent"}};
        for (String[] check : checks) {
            // The section's first row gets a value no earlier row or seeded table holds.
            List<String> lines = new ArrayList<>(good);
            // The first data row is the line after the section's Start marker.
            int row = lines.indexOf("\"Start_" + check[0] + "\"") + 1;
            // Limit -1 keeps trailing empty fields, so the rejoined row has the same field count;
            // names are safe to split because their commas are written as &#44;.
            String[] fields = lines.get(row).split(",", -1);
            fields[Integer.parseInt(check[1])] = "\"999\"";
            lines.set(row, String.join(",", fields));
            java.io.File bad = new java.io.File(dataPath(), "bad.csv");
            Files.write(bad.toPath(), lines);
            try {
                // fail() throws an AssertionError, which is an Error rather than an Exception, so
                // the catch below does not swallow it.
                service.csvToDb(bad);
                fail(check[2]);
            } catch (Exception e) {
                assertEquals(check[2], e.getMessage());
            }
            // The user tables equal the snapshot after every rejected file, so rows read before
            // the bad one were rolled back too.
            assertEquals(check[2], before, dump());
        }
    }

    @Test
    public void rowsWhoseLastTimeIsEmptyImportAndNoImageStaysNull() throws Exception {
        seed();
        ImportExportService service = new ImportExportService(main, main.getDbManager());
        java.io.File csv = service.createCsv(dataPath());
        List<String> lines = Files.readAllLines(csv.toPath());
        // dbToCsv leaves a time it lacks empty: here the last field of each section's row.
        for (String section : new String[]{"generic_ingredients", "receipe_ingredients", "menu", "menu_receipes"}) {
            int row = lines.indexOf("\"Start_" + section + "\"") + 1;
            // The regex matches the last quoted field at the end of the line and replaces it with
            // an empty one.
            lines.set(row, lines.get(row).replaceAll("\"[^\"]*\"$", "\"\""));
        }
        Files.write(csv.toPath(), lines);
        Map<String, List<String>> before = dump();
        // The import must succeed with those empty fields.
        service.csvToDb(csv);
        // The values match the snapshot; dump() skips the time columns, so an empty time causes no
        // difference.
        assertEquals(before, dump());
        // Cake has an image path and pasta has none, so exactly one null shows the missing image
        // stayed NULL through export and import.
        assertEquals(1, DatabaseUtils.queryNumEntries(Domain.mDb, "tb_receipes", "receipe_image_path IS NULL"));
    }

    @Test
    public void deletesOfUserRowsEndTheTransactionTheyBegin() throws Exception {
        seed();
        // Expected results in call order: 1 where the seeded row still matched, 0 where the row
        // was already gone; Receipe.deleteAll gives 1 because Cake is left after pasta's delete.
        assertEquals(Arrays.asList(1L, 0L, 1L, 0L, 1L, 0L, 1L, 1L, 1L, 0L), Arrays.asList(
                ReceipeIngredients.delete(1, 1, true), ReceipeIngredients.deleteAll(true),
                MenuReceipes.deleteAll(true), MenuReceipes.delete(1, null, true), Menu.delete(1, true), Menu.deleteAll(true),
                Receipe.delete(1, true), Receipe.deleteAll(true), GenericCost.delete(1, true), GenericCost.deleteAll(true)));
        // No transaction may be left open after these ten calls, each passed true.
        assertFalse(Domain.mDb.inTransaction());
    }

    @Test
    public void emptyTablesStillWriteTheirStartAndEndMarkers() throws Exception {
        ImportExportService service = new ImportExportService(main, main.getDbManager());
        java.io.File csv = service.createCsv(dataPath());
        // With no user rows, each section is just its Start and End lines, in this table order.
        assertEquals(Arrays.asList("\"Start_genericcosts\"", "\"End_genericcosts\"", "\"Start_receipes\"", "\"End_receipes\"",
                "\"Start_generic_ingredients\"", "\"End_generic_ingredients\"", "\"Start_ingredients\"", "\"End_ingredients\"",
                "\"Start_receipe_ingredients\"", "\"End_receipe_ingredients\"", "\"Start_menu\"", "\"End_menu\"",
                "\"Start_menu_receipes\"", "\"End_menu_receipes\""), Files.readAllLines(csv.toPath()));
        seed();
        // Importing the empty file into a seeded database empties every user table.
        service.csvToDb(csv);
        for (List<String> rows : dump().values()) {
            assertEquals(0, rows.size());
        }
    }

    @Test
    public void upgradeFromAnOlderVersionKeepsRecipesAndMenus() throws Exception {
        seed();
        Map<String, List<String>> before = dump();
        // The stored version goes back to 8 so the next start runs the upgrade; the test then
        // expects version 9.
        main.getDbManager().getOpenedDb().setVersion(8);
        // The activity is torn down and the database closed so startApp opens the file anew.
        controller.pause().stop().destroy();
        main.getDbManager().close();

        main = AppTestSupport.startApp().get();
        SQLiteDatabase db = main.getDbManager().getOpenedDb();
        assertEquals(9, db.getVersion());
        // The upgrade kept every user row, and the currencies are seeded again.
        assertEquals(before, dump());
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "tb_currencies"));

        // The app's data file is gone, so the export fails: the tables keep their rows.
        db.setVersion(8);
        main.getDbManager().close();
        // Deleting the saved data file is what makes the export fail, as stated above.
        new java.io.File(dataPath(), SharedApplicationDataManager.dataFile).delete();
        // As on a device, the provider opens the database before any screen.
        AppTestSupport.resetStatics();
        Robolectric.setupContentProvider(MyDbProvider.class);
        main = AppTestSupport.startApp().get();
        // Even with the export failing, every user row is still there.
        assertEquals(before, dump());
    }

    @Test
    public void aFailedExportKeepsTheOldCopyAndABrokenDownloadLoadsNothing() throws Exception {
        seed();
        choose(openImportExportAndChangeAccount(), ACCOUNT);
        clickAndRunService(R.id.action_start_export);
        // The data folder is gone, so the new file cannot be written.
        java.io.File data = new java.io.File(dataPath());
        // Every file in the data folder is removed first, because delete() does not remove a
        // folder that still has entries.
        for (java.io.File f : data.listFiles()) {
            f.delete();
        }
        data.delete();
        clickAndRunService(R.id.action_start_export);
        // The failed export left the previous copy on Drive untouched.
        assertEquals(1, drive().files().list().execute().getItems().size());
        assertEquals(main.getString(R.string.failed), stored("export_last_state"));

        // The download breaks right after the recipes.
        data.mkdir();
        Map<String, List<String>> before = dump();
        String csv = download(drive().files().list().execute().getItems().get(0));
        // Downloads stop where the generic ingredients section starts, so the genericcosts and
        // receipes sections arrive whole.
        server.cutDownloadsAt = csv.indexOf("\"Start_generic_ingredients\"");
        clickAndRunService(R.id.action_start_import);
        // Not even the complete sections were kept.
        assertEquals(before, dump());
        assertEquals(main.getString(R.string.failed), stored("import_last_state"));
    }

    // ---------------------------------------------------------------------------------------

    /** Two recipes (one with a comma in its name), an ingredient, and a menu of the second one. */
    private void seed() throws Exception {
        // Points the domain classes at the open database before the inserts.
        Domain.mDb = main.getDbManager().getOpenedDb();
        // Each insert returns the new row's id, which links later rows: the cost to both recipes,
        // flour to the ingredient, the ingredient to pasta, cake to the menu.
        long cost = GenericCost.insert(null, 10f, 2.5f, "euro", false);
        long pasta = Receipe.insert(null, "Pasta, al pomodoro", "pp", 20, 3.5f, 4, "euro", cost, null, false);
        long cake = Receipe.insert(null, "Cake", "do", 60, 8f, 8, "euro", cost, "/photos/cake.jpg", false);
        long flour = GenericIngredient.insert(null, "Flour", 1.2f, "euro", "kg", false);
        long ingredient = Ingredient.insert(null, flour, 0.5f, "kg", 0.6f, 0f, 0f, 0.6f, false);
        ReceipeIngredients.insert(pasta, ingredient, 0, false);
        long menu = Menu.insert(null, "Sunday lunch", 8f, null, false);
        MenuReceipes.insert(menu, cake, 0, false);
    }

    /** Every user table's rows, each as its values bar the insert and change times. */
    private Map<String, List<String>> dump() {
        SQLiteDatabase db = main.getDbManager().getOpenedDb();
        Map<String, List<String>> tables = new LinkedHashMap<>();
        for (String table : USER_TABLES) {
            List<String> rows = new ArrayList<>();
            // try-with-resources closes each cursor even if reading fails.
            try (Cursor c = db.query(table, null, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Insert and change times differ between runs and imports, so they are
                        // left out.
                        if (!c.getColumnName(i).equals("ins_date") && !c.getColumnName(i).equals("mod_date")) {
                            row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                        }
                    }
                    // Rows are listed in the order the query returns them, and the comparison
                    // depends on that order.
                    rows.add(row.toString());
                }
            }
            tables.put(table, rows);
        }
        return tables;
    }

    private ShadowActivity.IntentForResult openImportExportAndChangeAccount() {
        // Drawer entry 4 is the import/export screen, as the stack check below confirms.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(4);
        AppTestSupport.idle();
        assertEquals(IFragment.IMPORT_EXPORT, main.getMyStack().peek());
        // The change-account action starts the chooser for result; that intent is returned so
        // callers can answer it.
        shadowOf(main).clickMenuItem(R.id.action_change_account);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The chooser answers with the account, as Android returns to the screen. */
    private void choose(ShadowActivity.IntentForResult chooser, String account) {
        // Pausing before the result and resuming after it follows Android's order on returning
        // from the chooser, so the screen's resume code sees the new account.
        controller.pause();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        controller.resume();
        AppTestSupport.idle();
    }

    /** Taps the toolbar action and runs the service it starts; its broadcast is delivered. */
    private Intent clickAndRunService(int action) {
        shadowOf(main).clickMenuItem(action);
        // The service the action started; clickAndRunService fails if the action started none.
        Intent started = shadowOf(main).getNextStartedService();
        // handleIntent runs the IntentService's work on the test thread, so the export or import
        // has finished when it returns.
        Robolectric.buildIntentService(ImportExportService.class, started).create().handleIntent();
        // Running the main looper delivers the service's broadcast, so the screen shows the new
        // state.
        AppTestSupport.idle();
        return started;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String stored(String code) {
        // Domain.mDb is set first, as for the other direct domain calls.
        Domain.mDb = main.getDbManager().getOpenedDb();
        return ImportExport.fetchElementById(code).getValue();
    }

    private String dataPath() throws Exception {
        // The data folder comes from the saved data class's MainActivityFlag.
        return SharedApplicationDataManager.loadDataClass().getMainActivityFlag().getDataPath();
    }

    private Drive drive() {
        // A separate client aimed at the same server, with a fixed bearer header, to list, delete,
        // insert and download files directly.
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer test"))
                .setRootUrl(server.getRootUrl()).setApplicationName("test").build();
    }

    private String download(File file) throws Exception {
        // Fetches the file's download URL and reads the whole body as a string.
        return drive().getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute().parseAsString();
    }
}
