/*
 * Shows a splash layout, then after a one-second delay prepares startup state and moves on to
 * MainActivity. The delayed task opens and closes the database, loads or creates the shared
 * application data, and stores in it the media and data paths under the manager's storage
 * directory and the screen size. It then saves the data back. Any failure during that preparation
 * is logged, and the main activity still starts.
 */
package it.paco.receipecost.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import it.paco.receipecost.R;
import it.paco.receipecost.applicationdata.SharedApplicationData;
import it.paco.receipecost.applicationdata.SharedApplicationDataManager;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.logger.MyLogger;

/**
 * Activity per la schermata di benvenuto dell'applicazione.
 */
public class SplashScreen extends Activity {

    private final int SPLASH_DISPLAY_LENGHT = 1000; // 1 second
    private static MyLogger logger = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_screen);
        instantiateLogger();
        final Context contesto = getApplicationContext();
        // The Handler is created on the UI thread, so the runnable, including its database and
        // file work, also runs on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DbManager db = DbManager.getInstance(contesto, logger);
                    db.close();

                    SharedApplicationDataManager.init(getString(R.string.app_name));
                    SharedApplicationData sad = SharedApplicationDataManager.loadDataClass();
                    // When nothing was saved, a fresh object is used so the paths and screen size
                    // are still stored.
                    if (sad == null) {
                        sad = new SharedApplicationData();
                    }
                    sad.getMainActivityFlag().setMediaPath(SharedApplicationDataManager.storageDir.getPath() + "/ReceipeCostPhoto");
                    sad.getMainActivityFlag().setDataPath(SharedApplicationDataManager.storageDir.getPath() + "/Data");
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    // size.x and size.y receive the display's width and height in pixels.
                    display.getSize(size);
                    sad.getMainActivityFlag().setScreenHeight(size.y);
                    sad.getMainActivityFlag().setScreenWidth(size.x);
                    SharedApplicationDataManager.saveDataClass(sad);
                } catch (Exception e) {
                    logger.error(e);
                }

                Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                SplashScreen.this.startActivity(mainIntent);
                // finish removes the splash from the back stack, so pressing Back from
                // MainActivity does not return here.
                SplashScreen.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    private void instantiateLogger() {
        logger = MyLogger.getInstance(getApplicationContext());
        logger.setOn(true);
        logger.setLevel(MyLogger.Level.DEBUG);
    }

}
