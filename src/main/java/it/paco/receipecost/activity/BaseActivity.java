/*
 * Gives every activity that extends it a shared logger, switched on at DEBUG level during
 * onCreate, and installs a process-wide uncaught exception handler that reports through that
 * logger. getLogger returns null until onCreate has run.
 */
package it.paco.receipecost.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import it.paco.receipecost.logger.CustomExceptionHandler;
import it.paco.receipecost.logger.MyLogger;

/**
 * Base class for every activity
 */
public abstract class BaseActivity extends ActionBarActivity {

    protected MyLogger logger = null;

    /**
     * Applica la configuration sul logger
     */
    protected void instantiateLogger() {
        logger = MyLogger.getInstance(getApplicationContext());
        logger.setOn(true);
        logger.setLevel(MyLogger.Level.DEBUG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger must exist before the handler below is built, because the handler is given
        // it.
        instantiateLogger();
        // Setup the handler
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(logger));
    }

    /**
     * Restituisce il logger dell'applicazione
     */
    public MyLogger getLogger() {
        return logger;
    }

}
