package it.paco.receipecost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.drive.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.service.ImportExportService;

/**
 * Starts the app as Android would, from its launcher screen, with Drive served by the stand-in on
 * 127.0.0.1: `mvn -B test -Dtest=StartApp` (add -Dapp.screen=TAG to go on to another screen).
 * Prints the title of the screen shown and writes a picture of the window to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DriveServer drive = new DriveServer(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(ImportExportService.DRIVE_ROOT_URL, drive.getRootUrl()).commit();
            MainActivity main = AppTestSupport.startApp().get();
            String screen = System.getProperty("app.screen");
            if (screen != null && !screen.isEmpty()) {
                main.goToFragment(screen, false);
                AppTestSupport.idle();
            }
            System.out.println("Shown screen: " + main.getSupportActionBar().getTitle());

            View window = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window picture: " + png.getAbsolutePath());
        } finally {
            drive.stop();
        }
    }
}
