/*
 * Runs the app from its launch intent under Robolectric against a local BackendServer and follows
 * the chain of screens. Each pass advances the main Looper, waits for any loading dialog to close,
 * and launches the next activity the current screen started. The loop stops when a screen starts
 * no activity, or starts one with no component. It then prints the visible view tree of the final
 * screen and of each dialog still showing. The same windows are drawn into a single PNG, with the
 * dialogs dimmed over the screen.
 */
package com.m2m.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m2m.health.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start (README), not a test: the app from its launcher in Robolectric with the backend
 * stand-in running; after the splash has routed on, prints what the screen shows and saves
 * target/app-start.png. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The property is set before the first activity
        // is built, so the URL is already in place when the app starts.
        BackendServer server = BackendServer.start(0);
        System.setProperty("m2m.backend", server.url());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(intent);
        // Each pass advances the Looper clock by 2 s. It then waits up to 100 × 30 ms, about 3 s
        // of real time, for the loading dialog to go, and finally follows at most one started
        // activity.
        while (true) {
            // the splash's delay, then the network answers (OkHttp's threads post to the main Looper)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Sleeping gives background threads time to post their results, and idle() runs what
            // they posted. If the dialog is still up after 100 rounds, the loop moves on anyway.
            for (int i = 0; i < 100 && BaseActivity.getLoadingDialog() != null; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Takes one intent off the current screen's queue of started activities; any other
            // intent that screen started is not followed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A null intent or an implicit one (no component) ends the walk, since launch needs a
            // class name.
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = launch(next);
        }
        System.out.println("Screen now: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        // The screen is drawn first; each showing dialog is then painted over the same bitmap.
        Bitmap shot = draw(screen.getWindow().getDecorView(), null);
        // getShownDialogs also keeps dialogs that were dismissed, so isShowing filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
                draw(dialog.getWindow().getDecorView(), shot);
            }
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity. setup() takes
        // the activity through create, start, resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts and controls, one a line. */
    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (ids of 0 or below, such as View.NO_ID -1) print an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons are TextViews, so they print here, with their text and a "[tap]" mark.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "")
                    + (view.hasOnClickListeners() ? " [tap]" : ""));
        } else if (view.hasOnClickListeners()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " [tap]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list, not
                // a nested one.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Draws the window into a new bitmap, or centred and dimmed-behind onto the given one. */
    private static Bitmap draw(View root, Bitmap onto) {
        if (onto == null) {
            // The bitmap takes the root's laid-out size. A root that was never laid out (width or
            // height 0) would make createBitmap throw.
            onto = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Filling with white first keeps transparent areas from being saved as clear pixels in
            // the PNG.
            new Canvas(onto).drawColor(Color.WHITE);
            root.draw(new Canvas(onto));
            return onto;
        }
        Canvas canvas = new Canvas(onto);
        // 0x99000000 is black at alpha 0x99, that is 153/255 or about 60 %, laid over everything
        // drawn so far.
        canvas.drawColor(0x99000000);
        // Centres the dialog on the screen: a 900×600 dialog on a 1080×1920 screen is shifted by
        // (90, 660).
        canvas.translate((onto.getWidth() - root.getWidth()) / 2f, (onto.getHeight() - root.getHeight()) / 2f);
        root.draw(canvas);
        return onto;
    }
}
