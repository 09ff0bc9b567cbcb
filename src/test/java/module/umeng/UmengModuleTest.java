/*
 * Checks, through ShadowLog output, the analytics set-up the application performs: a pre-init at
 * start, a single full init once consent is stored, then crash, page and event calls. Host is an
 * empty BaseActivity subclass, so BaseActivity's own lifecycle code is what runs.
 */
package module.umeng;

import static org.junit.Assert.assertEquals;

import com.draveto.module.smartapp.base.BaseActivity;

import common.core.lib.storage.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The analytics module the application registers: set up at start, started after consent, gets events. */
@RunWith(RobolectricTestRunner.class)
public class UmengModuleTest {

    public static class Host extends BaseActivity {
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startsOnceThePrivacyPolicyIsAgreedAndReceivesEvents() {
        String preInit = "[setLogEnabled: false, preInit, appKey: 5f0000000000000000000001, channel: official";
        // The pre-init is already logged before any activity exists, so the application does it at
        // start.
        assertEquals(preInit + "]", logs("UMConfigure").toString());

        // Without the stored flag, creating an activity adds no init.
        Robolectric.buildActivity(Host.class).setup();
        assertEquals(preInit + "]", logs("UMConfigure").toString());

        // With this flag set, the next activity completes the start.
        Prefs.putBoolean(RuntimeEnvironment.getApplication(), "first_install_versioncode", true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // A second activity must not initialise again; the expected logs hold one init, one crash
        // callback and one page mode.
        Robolectric.buildActivity(Host.class).setup();
        host.trackEvent("download_font");

        assertEquals(preInit + ", init, appKey: 5f0000000000000000000001, channel: official, deviceType: 1]",
                logs("UMConfigure").toString());
        assertEquals("[registerUMCrashCallback: svn_version: 1.0]", logs("UMCrash").toString());
        assertEquals("[setPageCollectionMode: AUTO, onEvent: download_font]", logs("MobclickAgent").toString());
    }
}
