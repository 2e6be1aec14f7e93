/*
 * Walks through the app once for inspection. start chains the launcher, splash, login and Home
 * steps, and Robolectric builds each step's activity from the intent the step before it started.
 * show records a screen at each stop. show numbers the screens through the shared screenCount
 * field, so the file names sort in the order of the walk. The looper is driven by hand between
 * steps, through idle, idleFor and the base class's idleUntil, so posted work and server answers
 * get a chance to run.
 */
package in.veldelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, against the server stand-in: the launcher activity from the
 * manifest, the splash delay, login with the code from the sign-in log, then Home and each screen
 * of its drawer. Prints each screen's visible texts and saves a PNG of it under target/screens.
 * Not a test: run it with "mvn -B test -Dtest=AppLauncher".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {
    /**
     * Counts screens already shown; show increments it before use, so the first screen is numbered
     * 1.
     */
    private int screenCount;

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the manifest's launcher by class name; it is loaded reflectively
        // and narrowed to an Activity subclass, which throws ClassCastException if the class is
        // not an activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        show("splash", splash);

        // Advances the main looper's clock by two seconds so a delayed start posted by the splash
        // runs; getNextStartedActivity then consumes the intent it started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        show("login", login);
        // The base class types the seeded driver code and waits until the phone-code step is
        // visible.
        enterDriverCode(login.getWindow().getDecorView());
        show("phone-code", login);

        Intent homeIntent = logInFrom(login);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // count closes the cursor after reading its size.
        System.out.println("students in the local database: " + count(MainApplication.getDatabaseAdapter().getAllData()));
        show("home", home);
        // Clicked in this order on the same Home instance; the trip item comes last.
        int[] drawer = {R.id.item_attendance_history, R.id.item_route_optimization, R.id.item_commission,
                R.id.item_sos, R.id.item_profile, R.id.language, R.id.item_trip};
        for (int item : drawer) {
            home.findViewById(item).performClick();
            // lets the screen's server answer arrive
            for (int i = 0; i < 10; i++) {
                // The condition holds at once, so each call is a single idle; with the 30 ms
                // sleeps, ten rounds give background work about 300 ms of real time to post its
                // answer.
                idleUntil(() -> true);
                Thread.sleep(30);
            }
            // The id's entry name, such as item_sos, becomes the screen name and the PNG file
            // name.
            show(home.getResources().getResourceEntryName(item), home);
        }
    }

    /**
     * Types the phone code logged for the seeded number and taps Go. It then polls up to 300
     * times, advancing the looper clock 200 ms each round (up to 60 simulated seconds), until an
     * activity start is queued. Peeking leaves the intent queued, so the final
     * getNextStartedActivity returns it; the result is null if nothing started.
     */
    private Intent logInFrom(Activity login) {
        View root = login.getWindow().getDecorView();
        type(root, R.id.edt_driver_id, loggedCode((String) server.driver().get("phone")));
        root.findViewById(R.id.btn_go).performClick();
        for (int i = 0; i < 300 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            idleUntil(() -> true);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static int count(android.database.Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Prints the screen's visible texts and then forces a 720 by 1280 layout. It draws the view
     * tree into an ARGB bitmap and writes it as PNG. Under the class's native graphics mode,
     * drawing yields real pixels.
     */
    private void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== screen " + (++screenCount) + ": " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);
        int width = 720;
        int height = 1280;
        // Measure and layout run explicitly with exact specs, so the tree has a size before it is
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The two-digit pad keeps files in walk order, so the third screen named home becomes
        // "03-home.png".
        File file = new File(dir, String.format("%02d-%s.png", screenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    /**
     * Depth-first walk that skips any view not VISIBLE together with its whole subtree. A
     * TextView's text is flattened to one line; an empty one falls back to its hint in brackets,
     * and one with neither adds nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.append("\n   | ").append(text.toString().replace('\n', ' '));
            } else if (((TextView) view).getHint() != null) {
                texts.append("\n   | [").append(((TextView) view).getHint()).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
