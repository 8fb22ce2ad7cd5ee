package it.paco.receipecost.logger;

import android.content.Context;
import android.util.Log;

/**
 * Logger dell'applicazione: scrive sul log di Android quando e' acceso.
 */
public class MyLogger {

    private static final String TAG = "ReceipeCost";
    private static MyLogger instance;

    /**
     * Livelli di log, dal piu' dettagliato al meno dettagliato
     */
    public enum Level {DEBUG, INFO, WARN, ERROR}

    private boolean on;
    private Level level = Level.ERROR;

    private MyLogger() {
    }

    /**
     * The context is not read: services call this from their constructor, before they have one.
     */
    public static synchronized MyLogger getInstance(Context context) {
        if (instance == null) {
            instance = new MyLogger();
        }
        return instance;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Errors are written at every level but only while the logger is on.
     */
    public void error(Throwable t) {
        if (on && level.compareTo(Level.ERROR) <= 0) {
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        }
    }
}
