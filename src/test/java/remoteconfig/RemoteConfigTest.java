/*
 * Runs RemoteConfig.fetchConfig against a local StubServer whose files live in a temporary folder,
 * then reads stored values back with getConfigValue. Each test writes a channel file with serve
 * and calls fetch, which waits for the callback. It then checks both the reported Boolean and the
 * stored keys. The server is started before every test and stopped after it.
 */
package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Activity activity;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which getPort then gives for the URL.
        server = new StubServer(data.getRoot(), 0).start();
        baseUrl = "http://127.0.0.1:" + server.getPort() + "/config";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms each, about 5 seconds, running the tasks queued on the main
     * looper each round so a callback posted there can fire; returns null if no answer came.
     */
    private Boolean fetch(String channel) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        new RemoteConfig(activity).fetchConfig(baseUrl, channel, 7, result::set);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private void serve(String channel, String json) throws Exception {
        // The file goes under config/<package>/<channel>_7.json in the server's folder, the name a
        // fetch with 7 for that channel finds.
        File file = new File(data.getRoot(), "config/" + activity.getPackageName() + "/" + channel + "_7.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void fetchStoresEveryKeyOfTheChannelFile() throws Exception {
        serve("official", "{\"ads_enabled\":\"false\",\"share_app_text\":\"hello\"}");

        assertTrue(fetch("official"));
        assertEquals("false", RemoteConfig.getConfigValue(activity, "ads_enabled"));
        assertEquals("hello", RemoteConfig.getConfigValue(activity, "share_app_text"));
        assertNull(RemoteConfig.getConfigValue(activity, "missing"));
    }

    @Test
    public void missingOrEmptyFileReportsFalseAndStoresNothing() throws Exception {
        serve("empty", "");

        assertFalse(fetch("empty"));
        assertFalse(fetch("unknown"));
        // Once the server is stopped the request cannot connect, and that failure also reports
        // false.
        server.stop();
        assertFalse(fetch("official"));
        // No fetch in this test succeeded, so no key may have been stored.
        assertNull(RemoteConfig.getConfigValue(activity, "ads_enabled"));
    }
}
