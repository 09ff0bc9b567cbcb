/*
 * Builds a menu screen of rows that open help, feedback, legal pages, a root tool, a pro edition
 * page, or that quit the app. initViews sets each row's visibility from FeatureFlags and
 * SettingsReader and routes its clicks to onClick. onClick switches on the view id, and only does
 * anything when the host is a MainActivity. Once the view exists, a banner ad is loaded into it,
 * and onStart hands the action-bar button to RemoveAdsHelper.
 */
package com.dorvitix.manager.font.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.config.flags.FeatureFlags;
import com.dorvitix.manager.font.screen.common.ActivityNavigator;
import com.dorvitix.manager.font.screen.common.RootGuideDialog;
import com.dorvitix.manager.font.config.SettingsReader;
import com.dorvitix.manager.font.ui.activity.MainActivity;
import com.dorvitix.manager.font.ui.activity.RootHelpActivity;
import com.dorvitix.manager.font.ui.activity.ThanksActivity;
import com.dorvitix.manager.font.ui.widget.ActionBar;
import com.dorvitix.manager.font.util.CommonUtils;
import com.draveto.module.smartapp.base.OperationAppLauncher;
import com.draveto.module.smartapp.style.defaultstyle.FragmentLauncher;
import com.draveto.module.smartapp.style.defaultstyle.RemoveAdsHelper;

public class MainMenuFragment extends BaseFragment2 implements View.OnClickListener {

    private Context appContext;
    private ImageButton actionButton;

    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.navButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ActivityNavigator.navigateBack(activity);
                }
            }
        });
        actionButton = actionBar.addAction(R.drawable.ic_ad_remove_ads, null);
        // The root_now row gets a click listener either way, but the user can reach it only when
        // the "root_now" flag makes it visible.
        view.findViewById(R.id.root_now).setVisibility(FeatureFlags.isEnabled(appContext, "root_now") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.root_now).setOnClickListener(this);
        view.findViewById(R.id.help).setVisibility(View.GONE);
        view.findViewById(R.id.faq).setVisibility(View.GONE);
        // The pro_edition row is wired and shown only when this setting is true; otherwise the
        // layout's own visibility applies and it has no listener.
        if (SettingsReader.getBoolean(appContext, "get_pro_edition_enable", false)) {
            view.findViewById(R.id.pro_edition).setOnClickListener(this);
            view.findViewById(R.id.pro_edition).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.root_help).setOnClickListener(this);
        view.findViewById(R.id.post_comment).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
        view.findViewById(R.id.thanks).setOnClickListener(this);
        view.findViewById(R.id.channel_info).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.quit).setOnClickListener(this);
        view.findViewById(R.id.app_info).setOnClickListener(this);
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Clicks are ignored unless the host is a MainActivity.
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        // Each case launches a different screen or helper; ids from rows without a listener never
        // arrive here.
        switch (v.getId()) {
            case R.id.root_help:
                startActivity(new Intent(activity, RootHelpActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
                break;
            case R.id.root_now: {
                // The configured package is tried first. When it is installed it is launched, and
                // the fixed list below is skipped.
                String rootNowPackage = SettingsReader.getString(appContext, "root_now_package", "com.zhiqupk.root");
                if (CommonUtils.isPackageInstalled(appContext, rootNowPackage)) {
                    CommonUtils.launchApp(appContext, rootNowPackage);
                    return;
                }
                String rootApps
                        = "com.kingroot.RushRoot;com.kingroot.kinguser;com.zhiqupk.root;com.qihoo.permroot;com.baidu.easyroot";
                // The split yields five package names, tried in order, and the first installed one
                // is launched. Empty entries are skipped in case separators are doubled.
                for (String app : rootApps.split(";")) {
                    if (TextUtils.isEmpty(app)) {
                        continue;
                    }
                    if (CommonUtils.isPackageInstalled(appContext, app)) {
                        CommonUtils.launchApp(appContext, app);
                        return;
                    }
                }
                // Reached only when neither the configured package nor any listed package is
                // installed.
                RootGuideDialog dialog = new RootGuideDialog(activity);
                dialog.show();
            }
            break;
            case R.id.feedback:
                FragmentLauncher.startFeedbackFragment(activity);
                break;
            case R.id.pro_edition: {
                try {
                    String proPackage = SettingsReader.getValue(appContext, "get_pro_edition_package");
                    // An empty or missing setting falls back to the built-in package name.
                    if (TextUtils.isEmpty(proPackage)) {
                        proPackage = "com.dorvitix.manager.font.pro";
                    }
                    // Opens the package's store page through a market details URI. The catch
                    // swallows failures, such as no app being able to handle the URI, so the tap
                    // then does nothing.
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proPackage)));
                } catch (Exception e) {
                }
            }
            break;
            case R.id.post_comment:
                OperationAppLauncher.launch(activity);
                break;
            case R.id.thanks:
                startActivity(new Intent(activity, ThanksActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
                break;
            case R.id.about:
                FragmentLauncher.startAboutFragment(activity);
                break;
            case R.id.app_info: {
                FragmentLauncher.startPrivacyPolicy(activity);
            }
            break;
            case R.id.channel_info: {
                FragmentLauncher.startUserAgreement(activity);
            }
            break;
            case R.id.quit:
                // Finishes the host MainActivity itself, not just this fragment.
                activity.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_layout_main_menu, container, false);
        initViews(view);
        // Set before the possible onShown call so that code can rely on the view existing.
        viewCreated = true;
        if (shown) {
            onShown();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView has created actionButton.
        RemoveAdsHelper.bindRemoveAdsView(requireActivity(), actionButton);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The banner is requested under "ad_banner_mainmenu" into the layout's ad_layout
        // container.
        getAdManager().loadBanner("ad_banner_mainmenu", view.findViewById(R.id.ad_layout));
    }
}
