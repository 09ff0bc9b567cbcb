/*
 * Checks each row of the main screen's menu page against a StubServer started for each test on a
 * temporary folder. setUp points the shared AppConfig server URL at that server, and stub settings
 * are written into the "remote_config" preferences before a screen is built. main() builds
 * MainActivity and selects the menu page. open() clicks a row, checks which activity the click
 * started and builds that activity from the recorded intent. Some tests stop the server or switch
 * settings on to see the other branch, and the Back tests depend on the ads and rate settings in
 * force when MainActivity is built.
 */
package com.dorvitix.manager.font.fragment;

import static com.dorvitix.manager.font.ui.activity.StartFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.screen.common.RootGuideDialog;
import com.dorvitix.manager.font.ui.activity.MainActivity;
import com.dorvitix.manager.font.ui.activity.RootHelpActivity;
import com.dorvitix.manager.font.ui.activity.ThanksActivity;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.AboutFragment;
import com.draveto.module.smartapp.style.defaultstyle.OperationInfoFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import common.core.lib.storage.Prefs;
import stubserver.StubServer;

/** The main screen's menu page: each row opens its screen or does its action; Back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The folder's root is the server's data directory, so the feedback tests can read what the
     * server received from feedback.txt inside it.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is given port 0 and the URL is built from getPort(), so each test gets its
        // own port.
        server = new StubServer(data.getRoot(), 0).start();
        // AppConfig is a singleton, so this URL is shared state. It must be set before any
        // activity is built, because the screens send their requests to whatever URL it holds.
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort();
        // Stored before any activity is built, so MainActivity sees it from its first start.
        Prefs.putBoolean(app, "first_install_versioncode", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commit() writes synchronously, so the value is stored before the next main() or open() reads
     * it. Call this before building the screen that should see the setting.
     */
    private void setting(String key, String value) {
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The main screen with its menu page shown. */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Finds the menu page by comparing each page title with the main_tab_menu string instead
        // of using a fixed index. If no title matches, the pager stays on its current page.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (app.getString(R.string.main_tab_menu).equals(pager.getAdapter().getPageTitle(i).toString())) {
                pager.setCurrentItem(i, false);
            }
        }
        // Robolectric's main looper runs posted work only when idled, so this lets the page switch
        // finish before any row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks the row and returns the screen it started, set up. */
    private <T extends android.app.Activity> T open(MainActivity main, int row, Class<T> screen) {
        // Robolectric records started activities instead of launching them. getNextStartedActivity
        // takes the oldest recorded intent, which is then built into the real screen so its extras
        // reach it.
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String message(Dialog dialog) {
        // Reads the text view an AlertDialog uses for its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void feedbackIsSentToTheServerAndConfirmed() throws Exception {
        // The feedback row opens a SmartFragmentActivity host rather than a screen of its own.
        SmartFragmentActivity page = open(main(), R.id.feedback, SmartFragmentActivity.class);
        ((TextView) page.findViewById(R.id.description)).setText("Nice fonts");
        ((TextView) page.findViewById(R.id.contact)).setText("me@example.org");
        page.findViewById(R.id.btn_yes).performClick();
        // The send finishes on another thread, so the test waits for the result dialog to appear.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.smartapp_default_style_feedback_toast_send_complete), message(dialog));
        // The server stores the posted body in feedback.txt. The JSON "content" field must hold
        // the typed description, and the contact must appear somewhere in the body.
        String sent = new String(Files.readAllBytes(new File(data.getRoot(), "feedback.txt").toPath()), "UTF-8");
        assertTrue(sent, sent.contains("\"content\":\"Nice fonts\"") && sent.contains("me@example.org"));
        // The positive button closes the page; idling runs the click's posted work before checking
        // isFinishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefusedWithItsMessage() {
        SmartFragmentActivity page = open(main(), R.id.feedback, SmartFragmentActivity.class);
        ((TextView) page.findViewById(R.id.description)).setText("   ");
        page.findViewById(R.id.btn_yes).performClick();

        assertEquals(app.getString(R.string.smartapp_default_style_feedback_toast_please_input),
                message(ShadowDialog.getLatestDialog()));
        assertFalse(new File(data.getRoot(), "feedback.txt").exists());
    }

    @Test
    public void feedbackFailureKeepsTheScreen() throws Exception {
        SmartFragmentActivity page = open(main(), R.id.feedback, SmartFragmentActivity.class);
        // Stopping the server after the page is open makes the send fail. The failure dialog
        // appears and the page is not finishing, so the user can retry.
        server.stop();
        ((TextView) page.findViewById(R.id.description)).setText("Nice fonts");
        page.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(app.getString(R.string.smartapp_default_style_feedback_toast_send_failed),
                message(ShadowDialog.getLatestDialog()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndLongPressOpensOperationInfo() {
        SmartFragmentActivity page = open(main(), R.id.about, SmartFragmentActivity.class);
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof AboutFragment);
        // The About page shows the app's version name, which is "1.0" in this build.
        assertEquals("1.0", ((TextView) page.findViewById(R.id.version_name)).getText().toString());

        // A long press on the icon starts a second SmartFragmentActivity that hosts
        // OperationInfoFragment. That page shows the package name and the channel, which is
        // "official" here.
        page.findViewById(R.id.icon).performLongClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        SmartFragmentActivity info = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        assertTrue(info.getSupportFragmentManager().getFragments().get(0) instanceof OperationInfoFragment);
        assertEquals(app.getPackageName(), ((TextView) info.findViewById(R.id.package_name_content)).getText().toString());
        assertEquals("official", ((TextView) info.findViewById(R.id.channel_name_content)).getText().toString());
    }

    @Test
    public void policyRowsOpenTheirPages() {
        MainActivity main = main();
        main.findViewById(R.id.app_info).performClick();
        // Each policy row passes its link string in "extra_data". Each click is checked straight
        // away, so each getNextStartedActivity call takes the intent from the click just before
        // it.
        assertEquals(app.getString(R.string.privacy_link), shadowOf(main).getNextStartedActivity().getStringExtra("extra_data"));
        main.findViewById(R.id.channel_info).performClick();
        assertEquals(app.getString(R.string.agreement_link), shadowOf(main).getNextStartedActivity().getStringExtra("extra_data"));
    }

    @Test
    public void thanksShowsTextsFromSettings() {
        // The thanks screen reads its translator text from the remote_config settings, so the
        // value is written before the row is clicked.
        setting("thanks_translate_content", "Translated by volunteers");
        ThanksActivity thanks = open(main(), R.id.thanks, ThanksActivity.class);

        assertEquals("Translated by volunteers", ((TextView) thanks.findViewById(R.id.tv_translate)).getText().toString());
        thanks.findViewById(R.id.donate).performClick();
        assertEquals("http://www.app-vendor.example/donate", shadowOf(thanks).getNextStartedActivity().getDataString());
    }

    @Test
    public void rootRows() {
        // With root_now set to "true", the row is visible. Clicking it shows a RootGuideDialog
        // instead of starting a screen, while the root_help row starts RootHelpActivity.
        setting("root_now", "true");
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_now).getVisibility());
        main.findViewById(R.id.root_now).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RootGuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        open(main, R.id.root_help, RootHelpActivity.class);
    }

    @Test
    public void storeRowsOpenTheStoreAndHiddenRowsShowOnlyWhenEnabled() {
        MainActivity plain = main();
        assertEquals(View.GONE, plain.findViewById(R.id.pro_edition).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.settings).getVisibility());
        plain.findViewById(R.id.post_comment).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(plain).getNextStartedActivity().getDataString());

        // The pro row only appears on a MainActivity built after the setting is stored, so a
        // second screen is built. That row opens the store page of the ".pro" package.
        setting("get_pro_edition_enable", "true");
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pro_edition).getVisibility());
        main.findViewById(R.id.pro_edition).performClick();
        assertEquals("market://details?id=com.dorvitix.manager.font.pro", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void quitFinishes() {
        MainActivity main = main();
        main.findViewById(R.id.quit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesWhenNoPopupOrRateIsConfigured() {
        // With ads_enabled false and no rate condition set, nothing stops Back, so the first press
        // finishes the screen.
        Prefs.putBoolean(app, "ads_enabled", false);
        MainActivity main = main();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backShowsTheLoadedExitPopupFirst() {
        // ads_enabled is left as it is, so the first Back is taken by the exit popup and only the
        // second press finishes the screen.
        MainActivity main = main();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backShowsTheRateDialogUntilRated() {
        Prefs.putBoolean(app, "ads_enabled", false);
        // With rate_condition_exit_app set to "true", Back shows the rate dialog instead of
        // closing. Its positive button opens this app's store page, and once that is done the next
        // Back finishes the screen.
        setting("rate_condition_exit_app", "true");
        MainActivity main = main();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_message), message(dialog));
        assertFalse(main.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
