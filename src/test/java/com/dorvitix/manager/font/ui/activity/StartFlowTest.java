/*
 * Drives IndexActivity under Robolectric against a local StubServer and checks what each start
 * path leaves behind: the consent flag in Prefs, the fetched config value, which activities were
 * started and whether IndexActivity finishes. setUp must run before any activity is built, because
 * it points AppConfig's server and config URLs at the stub and writes the JSON file the stub
 * answers with. Two helpers are shared by the tests. waitFor pumps the main looper while
 * background work completes, and started drains the shadow's queue of started intents.
 */
package com.dorvitix.manager.font.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvitix.manager.font.R;
import com.draveto.module.smartad.gdt.SplashActivity;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebViewFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import common.core.lib.storage.Prefs;
import remoteconfig.RemoteConfig;
import stubserver.StubServer;

/** The start: IndexActivity with the first-run privacy dialog, remote config, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * A fresh folder for each test that serves as the stub server's root, so each test starts with
     * only the config file that setUp writes.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed and the bound port is read back with getPort, so the URLs below follow
        // whatever port the server got.
        server = new StubServer(data.getRoot(), 0).start();
        AppConfig config = AppConfig.getInstance();
        // Set before IndexActivity is built so that its config request reaches the stub and not a
        // real server.
        config.serverUrl = "http://127.0.0.1:" + server.getPort();
        config.configUrl = config.serverUrl + "/config";
        // The path is config/<package>/<channel>_<versionCode>.json under the server root; with
        // channel c and version code 7 the name would be c_7.json.
        File file = new File(data.getRoot(), "config/" + app.getPackageName() + "/" + config.channel + "_"
                + AppInfo.getVersionCode(app) + ".json");
        // mkdirs creates the config and package folders, without which Files.write fails.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"share_app_text\":\"from server\"}".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        // setUp starts a new stub for every test, so each one is stopped here.
        server.stop();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds at most, idling the main looper
     * between checks so callbacks posted by background fetches run; on timeout it returns quietly
     * and the caller's asserts decide.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Consumes every queued start intent in order and returns the target class names, so a later
     * call sees only starts made after this one.
     */
    private static List<String> started(IndexActivity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private DialogFragment privacyDialog(IndexActivity activity) {
        // Null when no fragment with tag privacyPolicy was added, as on a start after consent.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacyPolicy");
    }

    @Test
    public void firstRunAgreeStoresConsentFetchesConfigAndOpensMainWithSplash() throws Exception {
        // setup() runs create, start and resume, so the first-run dialog is already showing.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        DialogFragment dialog = privacyDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // Agreeing triggers the config fetch; the wait ends once the server's value is readable.
        dialog.requireView().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> RemoteConfig.getConfigValue(app, "share_app_text") != null);

        // This is the same flag that secondStartGoesStraightToTheMainScreen presets to skip the
        // dialog.
        assertTrue(Prefs.getBoolean(app, "first_install_versioncode", false));
        assertEquals("from server", RemoteConfig.getConfigValue(app, "share_app_text"));
        assertTrue(activity.isFinishing());
        List<String> names = started(activity);
        // The list of names is the failure message, so a miss shows what actually started.
        assertTrue(names.toString(), names.contains(MainActivity.class.getName()));
        assertTrue(names.toString(), names.contains(SplashActivity.class.getName()));
    }

    @Test
    public void aSecondFetchFromARestartShowsNoSecondSplash() throws Exception {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // Cycling through pause, stop, restart, start and resume before agreeing, and then
        // counting exactly one SplashActivity, checks that the restart does not lead to a second
        // splash.
        controller.pause().stop().restart().start().resume();
        IndexActivity activity = controller.get();
        privacyDialog(activity).requireView().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> RemoteConfig.getConfigValue(app, "share_app_text") != null);
        // The extra 300 ms and idle give any late second launch time to show up before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> names = started(activity);
        assertEquals(names.toString(), 1, Collections.frequency(names, SplashActivity.class.getName()));
    }

    @Test
    public void declineClosesTheAppAndStoresNothing() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        privacyDialog(activity).requireView().findViewById(R.id.btn_no).performClick();
        // The value is not asserted here; the wait only gives background work time to settle, and
        // times out after about five seconds if nothing arrives.
        waitFor(() -> RemoteConfig.getConfigValue(app, "share_app_text") != null);

        assertTrue(activity.isFinishing());
        assertFalse(Prefs.getBoolean(app, "first_install_versioncode", false));
        assertTrue(started(activity).isEmpty());
    }

    @Test
    public void secondStartGoesStraightToTheMainScreen() {
        // Presetting the consent flag stands for an earlier agreement.
        Prefs.putBoolean(app, "first_install_versioncode", true);
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();

        assertNull(privacyDialog(activity));
        assertTrue(activity.isFinishing());
        assertTrue(started(activity).contains(MainActivity.class.getName()));
    }

    @Test
    public void policyLinksOpenTheConfiguredOrBuiltInPage() {
        // The privacy link gets a value in the remote_config preferences, while the terms link has
        // none and is expected to use the agreement_link string.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("privacy_link", "http://127.0.0.1/privacy-from-config.html").commit();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TextView message = privacyDialog(activity).requireView().findViewById(R.id.message);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);

        // The first span is taken as the terms link and the second as the privacy link, and each
        // click's intent is read right after it.
        links[0].onClick(message);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        links[1].onClick(message);
        Intent privacy = shadowOf(activity).getNextStartedActivity();

        assertEquals(WebViewFragment.class.getName(), terms.getStringExtra("extra_fragment_class_name"));
        assertEquals(app.getString(R.string.agreement_link), terms.getStringExtra("extra_data"));
        assertEquals("http://127.0.0.1/privacy-from-config.html", privacy.getStringExtra("extra_data"));
        // Launching SmartFragmentActivity with the privacy intent checks that its extras are
        // enough to host a fragment whose root view is a WebView loaded with the configured URL.
        SmartFragmentActivity page = Robolectric.buildActivity(SmartFragmentActivity.class, privacy).setup().get();
        WebView webView = (WebView) page.getSupportFragmentManager().getFragments().get(0).requireView();
        assertEquals("http://127.0.0.1/privacy-from-config.html", shadowOf(webView).getLastLoadedUrl());
    }
}
