/*
 * Runs the whole app once under Robolectric and records what it shows. The config file is written
 * and the server is started before any activity is built, because AppConfig's URLs must point at
 * it first. Every screen is captured through shot, which numbers the PNG files with the shared
 * counter and prints the visible texts. settle is called after each action so that background work
 * and posted tasks can finish before the capture. Activities that the app starts are not run
 * automatically: their intents are taken from the shadow and built by hand.
 */
package com.dorvitix.manager.font;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.ui.activity.IndexActivity;
import com.dorvitix.manager.font.ui.activity.MainActivity;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (see README): runs the app in its host. Starts the server stand-in, starts
 * IndexActivity through InitApp, agrees to the privacy policy, opens the main screen and the menu's
 * pages, and saves each screen as target/screens/NN-name.png, printing its visible texts.
 * Not a test (Surefire's default patterns skip it): mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Numbers the screenshots in capture order; it is incremented before use, so the first file is
     * 01.
     */
    private int count = 0;

    @Test
    public void launch() throws Exception {
        // listFiles returns null when the folder doesn't exist yet, which the loop condition
        // allows for.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        File dataDir = new File("target/launcher-data");
        // Path is target/launcher-data/config/<package>/<channel>_<versionCode>.json, built from
        // the same AppConfig and AppInfo values the app uses.
        File configFile = new File(dataDir, "config/" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + AppConfig.getInstance().channel + "_" + AppInfo.getVersionCode(RuntimeEnvironment.getApplication()) + ".json");
        configFile.getParentFile().mkdirs();
        Files.write(configFile.toPath(), "{\"root_now\":\"true\",\"thanks_translate_content\":\"Thanks to our translators.\"}".getBytes("UTF-8"));
        // The server is given the same data folder; the port it actually uses is read back with
        // getPort.
        StubServer server = new StubServer(dataDir, 0).start();
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort();
        AppConfig.getInstance().configUrl = AppConfig.getInstance().serverUrl + "/config";
        System.out.println("server stand-in on " + AppConfig.getInstance().serverUrl + " serving " + dataDir);

        // setup drives the activity through create, start and resume, so the privacy fragment, if
        // the activity adds one, is already attached.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        DialogFragment privacy = (DialogFragment) index.getSupportFragmentManager().findFragmentByTag("privacyPolicy");
        // Captured before agreeing, so the first screenshot shows the policy dialog over the index
        // screen.
        shot("index", index, privacy == null ? null : privacy.getDialog());
        if (privacy != null) {
            privacy.requireView().findViewById(R.id.btn_yes).performClick();
        }
        settle();
        Intent intent;
        Intent mainIntent = null;
        // Drains every intent the index screen started, printing each; mainIntent keeps the last
        // one aimed at MainActivity.
        while ((intent = shadowOf(index).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent.getComponent().getShortClassName());
            if (MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                mainIntent = intent;
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // false skips the scroll animation, so the page is current at once and settle only
            // waits for its content.
            pager.setCurrentItem(i, false);
            settle();
            shot("main-" + pager.getAdapter().getPageTitle(i).toString().toLowerCase(), main, null);
        }

        // Parallel arrays: rows[i] is clicked and its screen is saved under names[i], so both must
        // keep the same order and length.
        int[] rows = {R.id.about, R.id.feedback, R.id.thanks, R.id.root_help};
        String[] names = {"about", "feedback", "thanks", "root-help"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // The click only records the intent; the target class is loaded by name and built here
            // so it can be drawn.
            Intent next = shadowOf(main).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity page = Robolectric.buildActivity(screen, next).setup().get();
            settle();
            shot(names[i], page, null);
        }
        main.findViewById(R.id.root_now).performClick();
        settle();
        // The dialog that the root_now click opened is drawn over the main screen.
        shot("root-now", main, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        server.stop();
    }

    /**
     * Fifty rounds of 10 ms real sleep plus 20 ms of looper time: about half a second for worker
     * threads and one simulated second for delayed main-thread tasks.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Draws the window's decor view into a bitmap of the same size, then the dialog's decor view
     * centred on top.
     */
    private void shot(String name, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: with a 1080x1920 window and a 900x600 dialog the offset is (90,
            // 660).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // %02d pads to two digits, so the third capture of "about" becomes 03-about.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++count, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        if (dialog != null) {
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth first; a view that isn't shown is skipped together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so empty inputs still print what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
