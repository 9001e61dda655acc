/*
 * Application subclass that starts ACRA crash reporting and keeps a static reference to itself.
 * The @ReportsCrashes settings show a toast as soon as a crash happens, then a dialog, and POST a
 * JSON report holding only the listed fields to the configured form URI with basic auth.
 */
package com.welberix.bnixfree.activities;

import android.app.Application;

import com.welberix.bnixfree.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG,
        httpMethod = org.acra.sender.HttpSender.Method.POST,
        reportType = HttpSender.Type.JSON,
        formUri = "http://10.0.2.2/acra/report.php",
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        // optional
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD", // optional
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME,
                ReportField.REPORT_ID,
                ReportField.BUILD,
                ReportField.STACK_TRACE
        },
        resToastText = R.string.toast_crash) // optional, displayed as soon as the crash occurs, before collecting data which can take a few seconds
public class App extends Application {

    // Set in onCreate, so it stays null until the application object has been created.
    public static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // ACRA.init takes its settings from the @ReportsCrashes annotation on this class.
        ACRA.init(this);
    }
}
