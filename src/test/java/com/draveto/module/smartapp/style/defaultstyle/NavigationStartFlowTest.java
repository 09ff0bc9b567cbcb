/*
 * Drives the app's start flow inside a NavHostFragment built from the project's nav_graph, with a
 * StubServer in a temporary folder as the backend. Before each test the server's address is
 * written into the shared AppConfig, and each test calls host() for a fresh activity and graph.
 * The Robolectric main looper is paused, so anything posted needs an idle() or idleFor() call
 * before it can be asserted. assertMainActivityStarted() sleeps in real time and advances the
 * looper clock in turns, so both off-thread work and delayed main-thread tasks get to finish.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dorvitix.manager.font.ui.activity.MainActivity;
import com.draveto.module.smartapp.base.AppConfig;

import common.core.lib.storage.Prefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The other version's start flow in a Navigation host with the project's graph. */
@RunWith(RobolectricTestRunner.class)
public class NavigationStartFlowTest {

    /**
     * Gives each test its own server data directory, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the real port is read back through getPort(), so the URL below
        // matches whatever the server bound.
        server = new StubServer(data.getRoot(), 0).start();
        // AppConfig is a singleton, so this URL is what the start flow's server check contacts;
        // the decline test later overwrites it.
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kept so a test can drive the lifecycle, as the pause and resume in the first test does.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private NavHostFragment host;

    /** A host activity with the graph at its start (the privacy screen). */
    private void host() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        // This id must match the one passed to add() below, or the transaction has no view to
        // place the host in.
        container.setId(R.id.nav_host_fragment);
        activity.setContentView(container);
        // create() gives the host the graph, so its start destination is built as soon as the
        // fragment is committed.
        host = NavHostFragment.create(R.xml.nav_graph);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.nav_host_fragment, host).setPrimaryNavigationFragment(host).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment privacyDialog() {
        // The current destination is the primary navigation fragment of the host's child manager,
        // and the dialog sits in that destination's own child manager under "privacyPolicy"; the
        // result is null when no dialog is shown.
        return (DialogFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().findFragmentByTag("privacyPolicy");
    }

    /** The server check, then the splash ad (the stand-in shows it 5 s), then the main activity. */
    private void assertMainActivityStarted() throws InterruptedException {
        // Up to 500 rounds, each 10 ms of real time plus 100 ms of looper time, which gives about
        // 50 s on the looper clock. peek leaves the intent queued.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // get consumes the intent, so the later assertNull only sees a second start; if nothing
        // started, started is null and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyApprovedThenStartLoadingThenMainActivity() throws Exception {
        host();
        privacyDialog().requireView().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.getBoolean(activity, "privacy_policy_approved", false));
        // Approval both persists the flag and moves the graph on to start_loading.
        assertEquals(R.id.start_loading, host.getNavController().getCurrentDestination().getId());
        // a pause and resume in the middle of the start (as a permission request gives) starts no second chain
        controller.pause().resume();
        assertMainActivityStarted();
        // After the first start has been consumed, another 10 s of looper time gives any duplicate
        // chain a chance to start a second activity.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void declineClosesAndAnUnreachableServerAsksBeforeGoingOn() throws Exception {
        host();
        privacyDialog().requireView().findViewById(R.id.btn_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(Prefs.getBoolean(activity, "privacy_policy_approved", false));

        AppConfig.getInstance().serverUrl = "http://127.0.0.1:1"; // nothing answers there
        // Pre-approving makes the next host skip the privacy dialog and go straight to the server
        // check, which fails on port 1.
        Prefs.putBoolean(activity, "privacy_policy_approved", true);
        host();
        assertNull(privacyDialog());
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.network_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button lets the flow go on despite the error, so it still ends in
        // MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertMainActivityStarted();
    }
}
