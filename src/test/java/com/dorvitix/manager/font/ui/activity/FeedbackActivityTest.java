/*
 * Submits feedback through FeedbackActivity, which posts to a StubServer whose data folder the
 * test reads. setUp sets the server URL before the activity is built. submit() fills both fields
 * and taps submit, and waitForToast polls while idling the main looper until the result toast
 * appears. One test follows a successful post, which closes the screen. The other covers input
 * that is only spaces, a stopped server and the reset button.
 */
package com.dorvitix.manager.font.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dorvitix.manager.font.R;
import com.draveto.module.smartapp.base.AppConfig;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(data.getRoot(), 0).start();
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort();
        // Built after the URL is set, so the activity posts to this test's server.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String content, String contact) {
        ((EditText) activity.findViewById(R.id.et_fb_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_fb_contact)).setText(contact);
        activity.findViewById(R.id.btn_fb_submit).performClick();
    }

    /**
     * Polls at most 500 times at 10 ms, about 5 s. It does not assert anything itself, so the
     * assertEquals that follows is what fails when no toast appears.
     */
    private void waitForToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void submitSendsToTheServerAndClosesWithTheSuccessMessage() throws Exception {
        submit("Great fonts, thanks", "me@example.com");
        waitForToast();

        assertEquals(activity.getString(R.string.feedback_result_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        String posted = new String(Files.readAllBytes(new File(data.getRoot(), "feedback.txt").toPath()), "UTF-8");
        assertTrue(posted, posted.contains("\"content\":\"Great fonts, thanks\"") && posted.contains("me@example.com"));
    }

    @Test
    public void spacesOnlyFailingServerAndReset() throws Exception {
        submit("   ", "");
        // Content that is only spaces is refused at once, with no network call, so no wait is
        // needed and feedback.txt is never written.
        assertEquals(activity.getString(R.string.feedback_content_too_short_error_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(data.getRoot(), "feedback.txt").exists());

        // Clearing the recorded toast makes waitForToast wait for the new result instead of
        // returning on the earlier error toast.
        ShadowToast.reset();
        server.stop();
        submit("Crashes on start", "x");
        waitForToast();
        assertEquals(activity.getString(R.string.feedback_result_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_fb_reset).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_fb_content)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_fb_contact)).getText().toString());
    }
}
