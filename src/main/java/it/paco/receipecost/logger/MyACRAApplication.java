/*
 * Application subclass that starts ACRA crash reporting when the application object is created.
 * The annotation tells ACRA to show a toast with the crash_toast_text string and to send reports
 * by mail.
 */
package it.paco.receipecost.logger;

import android.app.Application;

import it.paco.receipecost.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        mailTo = "crash.reports@mail.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)
public class MyACRAApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
