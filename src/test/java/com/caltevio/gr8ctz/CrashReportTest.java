/*
 * Exercises the crash-report path end to end. A local HTTP server on a free port records each
 * request's method and body in a queue. ACRA is reset, set up again through the app's onCreate,
 * pointed at that server and handed an exception. The test then waits for the crash dialog
 * activity, checks its text, presses the positive button and waits for the report to arrive. Both
 * waits poll a bounded number of times and advance the main looper between tries.
 */
package com.caltevio.gr8ctz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J16: a crash report through ACRA as Gr8ctzApplication configures it, sent to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Copies until read signals the end of the stream, then decodes the collected bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void okOnTheCrashDialogPutsTheReport() throws Exception {
        final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when the form URI is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                reports.add(exchange.getRequestMethod() + " " + read(exchange.getRequestBody()));
            } catch (Exception e) {
                reports.add(e.toString());
            }
            // A length of -1 sends 201 with no response body; close then ends the exchange.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            // ACRA keeps the first Application it was given; this test's must be the one it holds.
            Application app = RuntimeEnvironment.getApplication();
            // Nulls these three static fields so that init can run again with this Application. If
            // ACRA lacks any of them, getDeclaredField throws and the test fails here.
            for (String name : new String[] {"mApplication", "errorReporterSingleton", "configProxy"}) {
                Field field = ACRA.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // onCreate is where the application configures ACRA, so the settings checked next are
            // the app's own.
            app.onCreate();
            // The report and its login travel encrypted; only this test points ACRA at plain HTTP.
            assertTrue(ACRA.getConfig().formUri().startsWith("https://"));
            ACRA.getConfig().setFormUri("http://127.0.0.1:" + server.getAddress().getPort() + "/report");

            // A handled exception goes through the same reporter as a crash and leads to the
            // dialog activity being started.
            ACRA.getErrorReporter().handleException(new IllegalStateException("J16 crash"));
            Intent intent = null;
            // ACRA's worker waits 3 s on the clock, which runs with the main looper here.
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                intent = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(intent);
            assertEquals(CrashReportDialog.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(CrashReportDialog.class, intent).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ArrayList<View> texts = new ArrayList<>();
            // findViewsWithText gathers views whose text contains the string, ignoring case.
            // Exactly one match shows the configured message appears once.
            dialog.getWindow().getDecorView().findViewsWithText(texts, app.getString(R.string.crash_dialog_text),
                    View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, texts.size());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            String report = null;
            // Up to 300 polls of 100 ms, about 30 s. The looper is idled between polls so any
            // main-thread step of the send can run.
            for (int i = 0; i < 300 && report == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                report = reports.poll(100, TimeUnit.MILLISECONDS);
            }
            // Each entry is the method, a space and the body, so "PUT {" means a PUT carrying a
            // JSON object. substring(4) drops "PUT ".
            assertTrue(report, report.startsWith("PUT {"));
            assertTrue(new JSONObject(report.substring(4)).getString("STACK_TRACE").contains("J16 crash"));
        } finally {
            server.stop(0);
        }
    }
}
