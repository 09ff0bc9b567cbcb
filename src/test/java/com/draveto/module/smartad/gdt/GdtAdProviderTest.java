/*
 * Exercises the AdManager that AdSwitch hands out, using positions named in the bundled
 * gdt.config: banner, popup, reward and splash ads. Each test first builds a FragmentActivity and
 * attaches it to the manager. Results arrive through listeners that the tests log as strings, so
 * each list assert checks both which callbacks fired and in what order. The static flags on
 * RewardVideoAD steer fill and early close and are reset right after use.
 */
package com.draveto.module.smartad.gdt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartad.RewardResultListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads of the positions in assets/smartapp/gdt.config, through the provider the application set up. */
@RunWith(RobolectricTestRunner.class)
public class GdtAdProviderTest {

    private FragmentActivity activity;
    private AdManager ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ads = AdSwitch.getAdManager();
        ads.attachActivity(activity);
    }

    /**
     * Runs every task posted to the main looper, which is where the ad callbacks land.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerOfAConfiguredPositionGoesInItsContainer() {
        FrameLayout menu = new FrameLayout(activity);
        FrameLayout unknown = new FrameLayout(activity);
        // The unknown container starts GONE; the asserts check that a position missing from the
        // config neither shows it nor adds a view.
        unknown.setVisibility(View.GONE);

        ads.loadBanner("ad_banner_mainmenu", menu);
        ads.loadBanner("ad_banner_nowhere", unknown);
        idle();

        // The configured position makes its container visible, holding exactly one
        // UnifiedBannerView.
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(1, menu.getChildCount());
        assertTrue(menu.getChildAt(0) instanceof UnifiedBannerView);
        assertEquals(View.GONE, unknown.getVisibility());
        assertEquals(0, unknown.getChildCount());
    }

    @Test
    public void popupAndRewardLoadThenShowThroughTheirCallbacks() {
        List<String> events = new ArrayList<>();
        ads.loadPopup("ad_popup_home_page", ok -> events.add("popup loaded " + ok));
        ads.loadReward("ad_reward_download_font", ok -> events.add("reward loaded " + ok));
        idle();

        // A show returns true only for a loaded slot; once the reward is shown its slot is spent,
        // so the third show returns false and reports false to its listener without any idle.
        assertTrue(ads.showPopup("ad_popup_home_page", ok -> events.add("popup closed " + ok)));
        // The cast selects the RewardResultListener overload of showReward.
        assertTrue(ads.showReward("ad_reward_download_font", (RewardResultListener) ok -> events.add("rewarded " + ok)));
        idle();
        assertFalse(ads.showReward("ad_reward_download_font", (RewardResultListener) ok -> events.add("shown again " + ok)));

        assertEquals(asList("popup loaded true", "reward loaded true", "popup closed true", "rewarded true",
                "shown again false"), events);
    }

    @Test
    public void anUnfilledRewardLoadAnswersFalse() {
        List<String> events = new ArrayList<>();
        // noFill is static, so it is cleared right after the load so that other tests get fills.
        RewardVideoAD.noFill = true;
        ads.loadReward("ad_reward_download_font", ok -> events.add("loaded " + ok));
        idle();
        RewardVideoAD.noFill = false;
        assertEquals(asList("loaded false"), events);
    }

    @Test
    public void nothingToShowForUnknownOrSpentPositionsOrWithAdsOff() {
        List<String> events = new ArrayList<>();
        ads.loadPopup("ad_popup_exit_app", ok -> events.add("loaded " + ok));
        idle();
        // Showing with a null listener still spends the popup, so the next show returns false and
        // reports false.
        ads.showPopup("ad_popup_exit_app", null);
        idle();
        assertFalse(ads.showPopup("ad_popup_exit_app", ok -> events.add("spent shown " + ok)));
        ads.loadPopup("ad_popup_exit_app", null);
        idle();
        // After the reload, an hour of looper time passes, and the loaded popup can then no longer
        // be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(ads.showPopup("ad_popup_exit_app", ok -> events.add("expired shown " + ok)));
        // A position missing from the config loads as false.
        ads.loadPopup("ad_popup_nowhere", ok -> events.add("unknown loaded " + ok));
        assertFalse(ads.hasRewardConfig("ad_reward_nowhere"));
        // The reward slot was never loaded in this test, so showing it fails.
        assertFalse(ads.showReward("ad_reward_download_font", (RewardResultListener) ok -> events.add("not loaded " + ok)));

        // Once ads are disabled, even a configured reward slot reports no config and its load
        // answers false.
        AdSwitch.disable(activity);
        assertFalse(ads.hasRewardConfig("ad_reward_download_font"));
        ads.loadReward("ad_reward_download_font", ok -> events.add("off loaded " + ok));
        idle();

        assertEquals(asList("loaded true", "spent shown false", "expired shown false", "unknown loaded false", "not loaded false",
                "off loaded false"), events);
    }

    @Test
    public void splashClosesWhenItsAdIsDismissed() {
        // Both permissions are granted up front; with them set, setup alone puts one ad view in
        // the container.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);

        assertEquals(1, container.getChildCount());
        assertFalse(splash.isFinishing());

        // Five seconds of looper time let the splash ad end and be dismissed, which empties the
        // container and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, container.getChildCount());
        assertTrue(splash.isFinishing());
    }
}
