/*
 * Sets up process-wide services when the application starts. The logger gets its tag and a LogCat
 * appender first, then ACRA is started with the settings in the class annotation: after the user
 * answers a dialog, crash reports are sent as JSON by HTTP PUT with basic authentication.
 */
package com.caltevio.gr8ctz;

import android.app.Application;

import com.caltevio.gr8ctz.log.Logger;
import com.caltevio.gr8ctz.log.appender.LogCatAppender;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formKey = "",
        formUri = "https://reports.example/acra-app/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "YOUR_REPORT_LOGIN",
        formUriBasicAuthPassword = "YOUR_REPORT_PASSWORD",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        resDialogText = R.string.crash_dialog_text,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast)
public class Gr8ctzApplication extends Application {

    public enum AppType {
        MULTIPLAYER, SINGLEPLAYER
    }

    public static int API_VERSION = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        // Every log event built after this line carries this tag; records logged before it would
        // carry the logger's default tag and reach no appender.
        Logger.setLogTag("Gr8ctz");
        Logger.registerAppender(new LogCatAppender());

        ACRA.init(this);
    }
}
