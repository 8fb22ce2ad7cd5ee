package it.paco.receipecost;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.activity.SplashScreen;
import it.paco.receipecost.applicationdata.SharedApplicationDataManager;
import it.paco.receipecost.db.DbManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: SplashScreen, its delayed work, then MainActivity.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Each Robolectric test has its own files: the statics that point at the last test's
     * database and folders are cleared first.
     */
    public static void resetStatics() throws Exception {
        for (String name : new String[]{"instance", "db"}) {
            Field field = DbManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        SharedApplicationDataManager.storageDir = null;
        // The app's folder is then in the test's own external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static ActivityController<MainActivity> startApp() throws Exception {
        resetStatics();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
