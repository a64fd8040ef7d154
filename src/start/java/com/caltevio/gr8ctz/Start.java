/*
 * Renders the app's first screen off-device. The single method switches on a Cast host named after
 * a room, builds and sets up MainActivity, and drains the main looper so posted work has run. It
 * then prints every visible text and draws the window into a bitmap. When a dialog is showing, its
 * texts follow and its view is drawn centred on the same canvas before the bitmap is written as
 * PNG. printTexts walks the view tree depth first and prunes any subtree that is not shown.
 */
package com.caltevio.gr8ctz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevio.gr8ctz.ui.MainActivity;
import com.google.android.gms.cast.CastHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: launches MainActivity under Robolectric (the host) with the stand-in Cast
 * device switched on, prints the texts of the first screen and its dialog, and draws both into
 * target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host is switched on before the activity is built, so the device already exists when
        // MainActivity sets up.
        CastHost.switchOn(app, "Living room TV", app.getString(R.string.app_id));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the messages that setup posted, such as a dialog shown after start, before anything
        // is read or drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        printTexts(screen);
        // Sized to the decor view, so the picture covers the whole window. Real drawing needs the
        // NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(dialogView);
            // Centres the dialog on the screen. For example, a 1080-wide screen and an 800-wide
            // dialog shift it right by 140.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // FileOutputStream fails if the target directory does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden container skips
        // all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so the output lists only words a player would see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
