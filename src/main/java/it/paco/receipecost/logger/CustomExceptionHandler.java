/*
 * Uncaught-exception handler that logs the throwable through MyLogger when one was supplied. It
 * then passes the throwable on to whichever handler was the default when this one was constructed.
 */
package it.paco.receipecost.logger;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private MyLogger logger;

    public CustomExceptionHandler(MyLogger mylogger) {
        this.logger = mylogger;
        // Captured before this handler is installed as the default, so forwarding reaches the
        // previous handler instead of looping back into this one.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (logger != null) {
            logger.error(e);
        }
        defaultUEH.uncaughtException(t, e);
    }
}
