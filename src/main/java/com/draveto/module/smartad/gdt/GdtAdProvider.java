/*
 * Connects the app's ad manager to the GDT SDK for banners, popup interstitials, rewarded videos
 * and splash ads, each looked up by a position name in an AdConfig built by loadConfig. Each load
 * that passes its checks builds a holder with the SDK object, its slot and a loaded flag and
 * appends it to a list. The matching show call takes the first loaded holder for that position and
 * clears its flag. Load callbacks report whether an ad became ready, and show callbacks report the
 * outcome when the ad closes. A local AdSwitch.ACTION_ADS_REMOVED broadcast hides banners and
 * clears loaded flags, and destroy runs each holder's cleanup; loadConfig must have run, through
 * init or onAttachActivity, before any load reads adConfig.
 */
package com.draveto.module.smartad.gdt;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.common.base.assets.AssetReader;
import remoteconfig.RemoteConfig;
import com.draveto.module.smartad.AdItem;
import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartad.LoadCallback;
import com.draveto.module.smartad.RewardLoadCallback;
import com.draveto.module.smartad.RewardResultListener;
import com.draveto.module.smartad.ShowCallback;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GdtAdProvider extends AdManager {

    /**
     * Shown holders are not removed from these lists, since show only clears their loaded flag, so
     * destroy and onAdsRemoved still walk them.
     */
    private final ArrayList<BannerHolder> bannerHolders = new ArrayList<>();
    private final ArrayList<InterstitialHolder> interstitialHolders = new ArrayList<>();
    private final ArrayList<RewardHolder> rewardHolders = new ArrayList<>();
    private final ArrayList<NativeAdGroup> nativeGroups = new ArrayList<>();
    /**
     * Kept so the receiver can be unregistered on the next attach and in destroy; null until the
     * first onAttachActivity.
     */
    private BroadcastReceiver adsRemovedReceiver = null;
    /**
     * Replaced on every loadConfig call. Later loads use the new slots, while holders already
     * built keep the slot objects they were given.
     */
    private AdConfig adConfig = null;

    public GdtAdProvider() {
    }

    /**
     * The "gdt_config" string inside the remote "ads_config" JSON takes priority, and the bundled
     * asset smartapp/gdt.config is read only when that yields nothing. An empty result is logged,
     * but AdConfig is still built from it, so adConfig is not null after this runs.
     */
    private void loadConfig(Context context) {
        String gdtConfig = readGdtConfig(context);
        if (TextUtils.isEmpty(gdtConfig)) {
            gdtConfig = AssetReader.readAsset(context, "smartapp/gdt.config");
        }
        if (TextUtils.isEmpty(gdtConfig)) {
            Log.e("gdt", "init failed, file gdt.config not found. ");
        }
        adConfig = new AdConfig(gdtConfig);
    }

    /**
     * The banner spans the display width at a 6.4:1 ratio; for example, a width of 1080 gives a
     * height of Math.round(1080 / 6.4f) = Math.round(168.75) = 169 pixels.
     */
    private FrameLayout.LayoutParams bannerLayoutParams() {
        Point displaySize = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(displaySize);
        final int width = displaySize.x;
        final int height = Math.round(width / 6.4f);
        return new FrameLayout.LayoutParams(width, height);
    }

    @Override
    public void init(Application application) {
        super.init(application);

        // Config must be loaded before GDTAdSdk.init, because the SDK app id is read from
        // adConfig.
        loadConfig(application.getApplicationContext());

        GDTAdSdk.init(application, adConfig.appId);
    }

    @Override
    public void destroy() {
        for (BannerHolder holder : bannerHolders) {
            holder.destroy();
        }
        for (InterstitialHolder holder : interstitialHolders) {
            holder.destroy();
        }
        for (RewardHolder holder : rewardHolders) {
            holder.release();
        }
        for (NativeAdGroup group : nativeGroups) {
            group.destroy();
        }
        if (adsRemovedReceiver != null) {
            final LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context.getApplicationContext());
            broadcast.unregisterReceiver(adsRemovedReceiver);
        }
        super.destroy();
    }

    /**
     * Invoked by the ads-removed receiver. Banners are emptied and made GONE, and interstitial and
     * reward flags are cleared so showPopup and showReward find nothing to show. The SDK objects
     * stay alive until destroy.
     */
    public void onAdsRemoved() {
        for (BannerHolder holder : bannerHolders) {
            holder.hide();
        }
        for (InterstitialHolder holder : interstitialHolders) {
            holder.resetLoaded();
        }
        for (RewardHolder holder : rewardHolders) {
            holder.resetLoaded();
        }
        for (NativeAdGroup group : nativeGroups) {
            group.clearViews();
        }
    }

    @Override
    public void onAttachActivity(FragmentActivity activity) {
        super.onAttachActivity(activity);

        // Reloads on every attach, so a value RemoteConfig returns now can replace the one read in
        // init.
        loadConfig(activity.getApplicationContext());

        // Each attach registers a new receiver in place of the old one, which is unregistered
        // first, so destroy has only the most recent one to unregister.
        final LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context.getApplicationContext());
        if (adsRemovedReceiver != null) {
            broadcast.unregisterReceiver(adsRemovedReceiver);
        }
        // Registered on the application context's LocalBroadcastManager, so it hears only
        // in-process broadcasts sent through that manager.
        adsRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAdsRemoved();
            }
        };
        broadcast.registerReceiver(adsRemovedReceiver, new IntentFilter(AdSwitch.ACTION_ADS_REMOVED));
    }

    /**
     * Returns the nested "gdt_config" string, or null when the remote value is empty, is not a
     * JSON object or lacks that key. Any parse exception is swallowed, which makes loadConfig fall
     * back to the asset.
     */
    private String readGdtConfig(Context context) {
        String config = RemoteConfig.getConfigValue(context, "ads_config");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(config);
            if (json.has("gdt_config")) {
                return json.getString("gdt_config");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void loadBanner(String position, final ViewGroup adContainer) {
        // loadBanner takes no callback, so a disabled switch or an unknown position simply leaves
        // the container untouched.
        if (!AdSwitch.isEnabled()) {
            return;
        }
        AdConfig.BannerSlot slot = adConfig.getBanner(position);
        if (slot == null) {
            return;
        }
        // The listener only logs load failures. The view is added to the now-visible container
        // before loadAD, whatever the load's later outcome.
        UnifiedBannerView adView = new UnifiedBannerView(context, slot.codeId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d("gdt", String.format("loadBanner, onError,code: %d, message: %s", adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(adView, bannerLayoutParams());
        adView.loadAD();

        // The holder keeps the container so hide can empty and collapse it when ads are removed.
        BannerHolder holder = new BannerHolder();
        holder.bannerView = adView;
        holder.container = adContainer;
        bannerHolders.add(holder);
    }

    @Override
    public boolean showSplash(Activity activity) {
        if (!AdSwitch.isEnabled()) {
            return false;
        }

        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        return true;
    }

    @Override
    public void loadPopup(String position, final LoadCallback callback) {
        if (!AdSwitch.isEnabled()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        AdConfig.PopupSlot slot = adConfig.getPopup(position);
        if (slot == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if ("video".equals(slot.type)) {
            loadVideoPopup(slot, callback);
        } else {
            loadDefaultPopup(slot, callback);
        }
    }

    /**
     * For video popups, loaded becomes true and the load callback hears true only in
     * onVideoCached, not onADReceive. An ad that is received but never cached is therefore never
     * offered by showPopup. A failure reports false from onNoAD.
     */
    private void loadVideoPopup(final AdConfig.PopupSlot slot, final LoadCallback callback) {
        final InterstitialHolder holder = new InterstitialHolder();
        holder.config = slot;
        holder.interstitialAd = new UnifiedInterstitialAD(context, slot.codeId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onADReceive");
                }
            }

            @Override
            public void onVideoCached() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onVideoCached");
                }
                holder.loaded = true;
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d("gdt", String.format("loadVideoPopup, onError,code: %d, message: %s", adError.getErrorCode(), adError.getErrorMsg()));
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onADOpened() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onADOpened");
                }
            }

            @Override
            public void onADExposure() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onADExposure");
                }
            }

            @Override
            public void onADClicked() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onADClicked");
                }
            }

            @Override
            public void onADLeftApplication() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onADLeftApplication");
                }
            }

            @Override
            public void onADClosed() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onADClosed");
                }
                // holder.callback is the ShowCallback that showPopup stored, separate from the
                // load callback, and it receives true when the ad closes. It stays null if the ad
                // is never shown.
                if (holder.callback != null) {
                    holder.callback.onResult(true);
                }
            }

            @Override
            public void onRenderSuccess() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onRenderSuccess");
                }
            }

            @Override
            public void onRenderFail() {
                if (settings.debug) {
                    Log.d("gdt", "loadVideoPopup onRenderFail");
                }
            }
        });
        // Video options are set on the ad object before loadFullScreenAD is called.
        holder.interstitialAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                // 设置自动播放时是否静音
                .setAutoPlayMuted(false)
                // 设置详情页是否可以静音播放
                .setDetailPageMuted(false)
                .build());
        holder.interstitialAd.loadFullScreenAD();

        // Appended before the SDK answers, so showPopup can meet this holder with loaded still
        // false and skip it.
        interstitialHolders.add(holder);
    }

    /**
     * Loaded with loadAD, the call that pairs with show() in showPopup; the slot type "video" is
     * what routes to the other path.
     */
    private void loadDefaultPopup(final AdConfig.PopupSlot slot, final LoadCallback callback) {
        final InterstitialHolder holder = new InterstitialHolder();
        holder.config = slot;
        holder.interstitialAd = new UnifiedInterstitialAD(context, slot.codeId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onADReceive");
                }
                // An ordinary interstitial can be shown once received; an image ad caches no video.
                holder.loaded = true;
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onVideoCached() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onVideoCached");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d("gdt", String.format("loadBanner, onError,code: %d, message: %s", adError.getErrorCode(), adError.getErrorMsg()));
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onADOpened() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onADOpened");
                }
            }

            @Override
            public void onADExposure() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onADExposure");
                }
            }

            @Override
            public void onADClicked() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onADClicked");
                }
            }

            @Override
            public void onADLeftApplication() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onADLeftApplication");
                }
            }

            @Override
            public void onADClosed() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onADClosed");
                }
                if (holder.callback != null) {
                    holder.callback.onResult(true);
                }
            }

            @Override
            public void onRenderSuccess() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onRenderSuccess");
                }
            }

            @Override
            public void onRenderFail() {
                if (settings.debug) {
                    Log.d("gdt", "loadDefaultPopup onRenderFail");
                }
            }
        });
        holder.interstitialAd.loadAD();

        interstitialHolders.add(holder);
    }

    @Override
    public boolean showPopup(String position, final ShowCallback callback) {
        // Takes the first holder in load order whose position matches and whose loaded flag is
        // set. For example, if "home" was loaded twice and the first ad was already shown, the
        // first holder has loaded false and the second is picked.
        InterstitialHolder holder = null;
        for (InterstitialHolder h : interstitialHolders) {
            if (h.config.position.equals(position)) {
                if (h.loaded) {
                    holder = h;
                    break;
                }
            }
        }
        if (holder == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }
        if (!holder.interstitialAd.isValid()) {
            // An expired ad shows nothing, so the caller gets its answer here.
            holder.loaded = false;
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }
        // Stored before showing, so onADClosed in the load listener reports to this caller rather
        // than an earlier one.
        holder.callback = callback;
        // The media listener only logs video errors; playback events are ignored.
        holder.interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady(long videoDuration) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError(AdError adError) {
                Log.d("gdt", String.format("showPopup, onVideoError,code: %d, message: %s", adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onVideoPageOpen() {
            }

            @Override
            public void onVideoPageClose() {
            }
        });
        // The show call has to match the load call: showFullScreenAD goes with loadFullScreenAD,
        // and show goes with loadAD. Validity was checked above.
        if ("video".equals(holder.config.type)) {
            holder.interstitialAd.showFullScreenAD(context);
        } else {
            holder.interstitialAd.show();
        }
        // The flag is cleared once the ad is shown, so each loaded ad is offered at most once.
        holder.loaded = false;

        return true;
    }

    /**
     * loaded is set by the load listener and cleared by showPopup, onAdsRemoved and the validity
     * check. config.position is the lookup key, and callback is the most recent show caller.
     */
    static class InterstitialHolder {
        public UnifiedInterstitialAD interstitialAd;
        public boolean loaded = false;
        public AdConfig.PopupSlot config;
        public ShowCallback callback;

        public void destroy() {
            interstitialAd.destroy();
        }

        public void resetLoaded() {
            loaded = false;
        }
    }

    /**
     * rewarded is set in onReward and read in onADClose to tell the show listener whether the
     * reward was earned. loaded follows the same rules as for interstitials.
     */
    static class RewardHolder {
        public RewardVideoAD rewardAd;
        public boolean loaded = false;
        public AdConfig.RewardSlot config;
        public RewardResultListener callback;
        public boolean rewarded = false;

        public void release() {
            rewardAd = null;
        }

        public void resetLoaded() {
            loaded = false;
        }
    }

    @Override
    public boolean hasRewardConfig(String position) {
        if (!AdSwitch.isEnabled()) {
            return false;
        }

        AdConfig.RewardSlot slot = adConfig.getReward(position);
        if (slot != null) {
            return true;
        }
        return false;
    }

    @Override
    public void loadReward(String position, final RewardLoadCallback callback) {
        // As in loadPopup, each early exit answers false at once, and otherwise the callback is
        // answered later by onVideoCached or onError.
        if (!AdSwitch.isEnabled()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        AdConfig.RewardSlot slot = adConfig.getReward(position);
        if (slot == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        final RewardHolder holder = new RewardHolder();
        holder.config = slot;
        holder.rewardAd = new RewardVideoAD(context, slot.codeId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
            }

            @Override
            public void onVideoCached() {
                // A reward becomes showable only after its video is cached. A failed load reports
                // false from onError.
                holder.loaded = true;
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // Recorded on the holder rather than reported at once; the result is delivered
                // when the ad closes.
                holder.rewarded = true;
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
                // The result tells whether onReward fired before the ad was closed.
                if (holder.callback != null) {
                    holder.callback.onResult(holder.rewarded);
                }
            }

            @Override
            public void onError(AdError adError) {
                Log.d("gdt", String.format("loadReward, onError,code: %d, message: %s", adError.getErrorCode(), adError.getErrorMsg()));
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        holder.rewardAd.loadAD();

        rewardHolders.add(holder);
    }

    @Override
    public boolean showReward(String position, RewardResultListener callback) {
        RewardHolder holder = null;
        for (RewardHolder h : rewardHolders) {
            // As in showPopup, a shown holder is not chosen again.
            if (h.config.position.equals(position)) {
                if (h.loaded) {
                    holder = h;
                    break;
                }
            }
        }
        if (holder == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }
        // The callback is stored and loaded is cleared before showAD, so onADClose reports to this
        // caller and a repeat call for the same position cannot pick this holder again.
        holder.callback = callback;
        holder.loaded = false;
        holder.rewardAd.showAD();

        return true;
    }

    @Override
    public boolean canShowSplash(String position, Activity activity) {
        if (!AdSwitch.isEnabled()) {
            return false;
        }

        // 重新加载配置
        loadConfig(activity.getApplicationContext());
        AdConfig.SplashSlot splashSlot = adConfig.getSplash(position);
        if (splashSlot != null) {
            return true;
        }

        return false;
    }

    /**
     * Uses the position "splash_default".
     */
    public void loadSplash(ViewGroup container, SplashCallback callback) {
        loadSplash(container, "splash_default", callback);
    }

    /**
     * Only fetches the ad; it is placed in onADLoaded, which first empties the container. The
     * callback gets true when the ad is dismissed and false when no ad arrives, and both early
     * exits also report false.
     */
    public void loadSplash(ViewGroup container, String position, final SplashCallback callback) {
        if (!AdSwitch.isEnabled()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        AdConfig.SplashSlot slot = adConfig.getSplash(position);
        if (slot == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // The listener reads splashAd through this holder because the SplashAD is assigned only
        // after its listener has been built.
        final SplashHolder holder = new SplashHolder();
        holder.splashAd = new SplashAD(context, slot.codeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d("gdt", String.format("loadSplash, onError,code: %d, message: %s", adError.getErrorCode(), adError.getErrorMsg()));
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                container.removeAllViews();
                holder.splashAd.showFullScreenAd(container);
            }
        }, 3000);
        holder.splashAd.fetchFullScreenAdOnly();
    }

    @Override
    public String getPlatformName() {
        return "gdt";
    }

    /**
     * show is true when a splash ad was dismissed and false when none could be loaded.
     */
    public interface SplashCallback {
        void onResult(boolean show);
    }

    static class SplashHolder {
        public SplashAD splashAd;
    }

    /**
     * destroy nulls container before destroying the view, so a later hide on the same holder does
     * nothing.
     */
    static class BannerHolder {
        public UnifiedBannerView bannerView;
        public ViewGroup container;

        public void destroy() {
            container = null;
            bannerView.destroy();
        }

        public void hide() {
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(ViewGroup.GONE);
            }
        }
    }

    /**
     * Both methods act only on items that are GdtNativeExpressAd; other AdItem types in ads are
     * skipped.
     */
    static class NativeAdGroup {
        public List<AdItem> ads = new ArrayList<>();

        public void destroy() {
            for (AdItem item : ads) {
                if (item instanceof GdtNativeExpressAd) {
                    ((GdtNativeExpressAd) item).destroy();
                }
            }
        }

        public void clearViews() {
            for (AdItem item : ads) {
                if (item instanceof GdtNativeExpressAd) {
                    ((GdtNativeExpressAd) item).clearViews();
                }
            }
        }
    }
}
