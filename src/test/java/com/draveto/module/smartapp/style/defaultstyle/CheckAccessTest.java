/*
 * Covers the outcomes of checkAccess on a QXActivity for a position: no dialog with the completion
 * callback run at once, a pay-or-reward dialog, a pay-only dialog, or a reward-only unlock dialog,
 * and when remote dialog text replaces the defaults. The checkAccess helper builds a fresh
 * activity for each call, but completions go into one field, so an assert on completed sums every
 * call made so far in that test. Sale, ad removal, payment and remote config are set through sell,
 * Prefs, PayManager and remoteConfig before each call.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.app;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.click;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.remoteConfig;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.sell;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.text;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.waitForUnpaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.app.QXActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import common.core.lib.storage.Prefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pay.PayManager;

/** DefaultStyleBaseActivity.checkAccess: which dialog a position gets, and what each one does. */
@RunWith(RobolectricTestRunner.class)
public class CheckAccessTest {

    /** The reward slot that the bundled smartapp/gdt.config holds. */
    private static final String REWARD = "ad_reward_download_font";

    /**
     * Incremented by the completion callback each time access is granted; JUnit makes a new
     * instance for each test, so it starts at 0.
     */
    private int completed;

    private DialogFragment checkAccess(String position) {
        QXActivity activity = Robolectric.buildActivity(QXActivity.class).setup().get();
        activity.checkAccess(position, () -> completed++);
        // Idling lets a posted dialog attach before the fragments are read; the first fragment is
        // taken as the dialog, and no fragments means none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().isEmpty()
                ? null : (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void goesStraightOnWhenAdsAreRemovedThePositionIsPaidOrNothingApplies() throws Exception {
        // Three cases follow: ads removed, position paid, and a position neither sold nor holding
        // a reward slot; each runs the callback without a dialog, so completed reaches 3.
        sell(REWARD);
        Prefs.putBoolean(app(), "ads_enabled", false);
        assertNull(checkAccess(REWARD));

        Prefs.putBoolean(app(), "ads_enabled", true);
        PayManager.getInstance().setPaid(app(), REWARD);
        assertNull(checkAccess(REWARD));

        assertNull(checkAccess("free_font"));
        assertEquals(3, completed);
    }

    @Test
    public void soldWithARewardSlotOffersPayOrReward() throws Exception {
        sell(REWARD);
        DialogFragment dialog = checkAccess(REWARD);

        assertTrue(dialog instanceof PayOrRewardDialog);
        // 6.0 is the price sell sets; the pay button shows it with a yen sign.
        assertEquals("Pay ¥6.0", text(dialog, R.id.btn_pay));
        assertEquals(0, completed);
    }

    @Test
    public void soldOnlyOffersPaymentAtItsPriceAndAnUnpaidPaymentKeepsItOpen() throws Exception {
        sell("vip_font");
        DialogFragment dialog = checkAccess("vip_font");

        assertTrue(dialog instanceof PayDialog);
        assertEquals("Pay ¥6.0 to unlock this feature.", text(dialog, DefaultStyleIds.message));
        // The payment is left unpaid, so after waitForUnpaid the dialog stays open and the
        // position stays unpaid.
        click(dialog, DefaultStyleIds.btn_yes);
        waitForUnpaid();

        assertTrue(dialog.getDialog().isShowing());
        assertFalse(PayManager.getInstance().isPaid(app(), "vip_font"));
        assertEquals(0, completed);
    }

    @Test
    public void rewardOnlyUnlocksOnceTheAdIsWatched() {
        // Nothing is sold here, so the reward slot alone decides and UnlockDialog is shown.
        DialogFragment dialog = checkAccess(REWARD);

        assertTrue(dialog instanceof UnlockDialog);
        assertEquals("Watch a short video ad to unlock this feature.", text(dialog, DefaultStyleIds.message));
        // closedEarly makes the ad close before its reward, so the first click leaves the dialog
        // open and the callback unrun; the flag is static and is cleared right after.
        RewardVideoAD.closedEarly = true;
        click(dialog, DefaultStyleIds.btn_yes);
        RewardVideoAD.closedEarly = false;
        assertEquals(0, completed);
        assertTrue(dialog.isAdded());

        // A fully watched ad runs the callback once and removes the dialog.
        click(dialog, DefaultStyleIds.btn_yes);
        assertEquals(1, completed);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void remoteDialogTextIsUsedOnlyWhenTheFirstMatchingEntryIsWhole() throws Exception {
        sell("vip_font");
        String whole = "{\"position\":\"vip_font\",\"pay_dialog\":{\"title\":\"VIP font\","
                + "\"message\":\"Only @price\",\"button_cancel\":\"Later\",\"button_pay\":\"Buy for @price\"}}";
        // other does not match, so the first vip_font entry is the whole one, and @price becomes
        // the bare 6.0 without the yen sign.
        remoteConfig("request_vip_permission_config", "{\"position_list\":[{\"position\":\"other\"}," + whole + "]}");
        DialogFragment dialog = checkAccess("vip_font");
        assertEquals("Only 6.0", text(dialog, DefaultStyleIds.message));
        assertEquals("Buy for 6.0", text(dialog, DefaultStyleIds.btn_yes));

        // A vip_font entry without pay_dialog now comes first, so the default text is used even
        // though a whole entry follows.
        remoteConfig("request_vip_permission_config", "{\"position_list\":[{\"position\":\"vip_font\"}," + whole + "]}");
        assertEquals("Pay ¥6.0 to unlock this feature.", text(checkAccess("vip_font"), DefaultStyleIds.message));

        // Dropping title leaves the only matching entry incomplete, which also falls back to the
        // default message.
        remoteConfig("request_vip_permission_config", "{\"position_list\":[" + whole.replace("\"title\":\"VIP font\",", "") + "]}");
        assertEquals("Pay ¥6.0 to unlock this feature.", text(checkAccess("vip_font"), DefaultStyleIds.message));
    }
}
