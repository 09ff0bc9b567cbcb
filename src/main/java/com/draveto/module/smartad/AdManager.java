package com.draveto.module.smartad;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.gdt.R;

/**
 * Base of an ad provider (see SmartAdConfig.providerClass). Providers implement the loads and
 * shows; this class keeps the attached activity, the settings and the last prepared reward.
 */
public abstract class AdManager {

    protected FragmentActivity context;
    protected SmartAdConfig settings;
    private String rewardPosition;

    public void init(Application application) {
    }

    public void destroy() {
    }

    public void onAttachActivity(FragmentActivity activity) {
    }

    public void attachActivity(FragmentActivity activity) {
        context = activity;
        onAttachActivity(activity);
    }

    public void attachFragment(Fragment fragment) {
        attachActivity(fragment.requireActivity());
    }

    /**
     * Runs once for the first activity of an enabled app. Providers load their slots on demand,
     * so the base has nothing to load ahead.
     */
    public void loadAds() {
    }

    public void prepareReward(String position) {
        rewardPosition = position;
        loadReward(position, null);
    }

    public void reloadReward() {
        if (rewardPosition != null) {
            loadReward(rewardPosition, null);
        }
    }

    public void showFailed() {
        if (context != null) {
            Toast.makeText(context, R.string.smartad_no_ad, Toast.LENGTH_SHORT).show();
        }
    }

    public abstract void loadBanner(String position, ViewGroup container);

    public abstract boolean showSplash(Activity activity);

    public abstract boolean canShowSplash(String position, Activity activity);

    public abstract void loadPopup(String position, LoadCallback callback);

    public abstract boolean showPopup(String position, ShowCallback callback);

    public abstract boolean hasRewardConfig(String position);

    public abstract void loadReward(String position, RewardLoadCallback callback);

    public abstract boolean showReward(String position, RewardResultListener callback);

    public abstract String getPlatformName();
}
