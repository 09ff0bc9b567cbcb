/*
 * Wires the Umeng analytics and crash SDKs into the module lifecycle. Settings come from the
 * remote config key "analytics_config", or from a bundled asset when that is empty, and both
 * onAppCreate and setContext reload them. onAppCreate pre-initializes the SDK. onInit finishes
 * initialization with the context from setContext, so setContext must come first. onEvent forwards
 * event names to the analytics agent.
 */
package module.umeng;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import core.common.base.assets.AssetReader;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import module.Module;
import remoteconfig.RemoteConfig;

public class UmengModule extends Module {

    private UmengConfig umengConfig;

    private void loadConfig(Context context) {
        String config = RemoteConfig.getConfigValue(context, "analytics_config");
        if (TextUtils.isEmpty(config)) {
            config = AssetReader.readAsset(context, "smartapp/umeng.config");
        }
        if (TextUtils.isEmpty(config)) {
            Log.e("umeng", "init failed, file umeng.config not found. ");
        }
        // Runs even when both sources are empty, in which case UmengConfig leaves appId null.
        umengConfig = new UmengConfig(config);
        // The channel comes from the module config, not the JSON, so setConfig must be called
        // before either loading path.
        umengConfig.channel = this.config.channel;
    }

    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);
        loadConfig(application.getApplicationContext());
        UMConfigure.setLogEnabled(config.debug);
        UMConfigure.preInit(application.getApplicationContext(), umengConfig.appId, umengConfig.channel);
        if (config.debug) {
            Log.d("umeng", umengConfig.appId + ", channelName: "
                    + umengConfig.channel);
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        loadConfig(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        UMConfigure.init(context, umengConfig.appId,
                umengConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // The callback supplies the loaded svnVersion text to the crash SDK.
        UMCrash.registerUMCrashCallback(() -> "svn_version: " + umengConfig.svnVersion);
        if (config.debug) {
            Log.d("umeng", "init, appId: " + umengConfig.appId + ", channelName: " + umengConfig.channel);
        }
    }

    @Override
    public void onEvent(String event) {
        MobclickAgent.onEvent(context, event);
    }
}
