/*
 * Wires the app-wide services at process start from the subclass's AppConfig: ad switching with
 * the GDT provider, a Umeng stats module, and Alipay for in-app payment. It then applies the
 * stored ads-off preference. BaseActivity takes the ad manager and module in its constructor,
 * which runs after this onCreate, so they are configured by then.
 */
package com.draveto.module.smartapp.app;

import android.app.Application;

import module.ModuleConfig;
import module.ModuleManager;
import module.umeng.UmengModule;
import pay.PayManager;
import pay.alipay.AlipayProvider;
import common.core.lib.storage.Prefs;

import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartad.SmartAdConfig;
import com.draveto.module.smartad.gdt.GdtAdProvider;
import com.draveto.module.smartapp.base.AppConfig;

public abstract class QXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// 广告
		AppConfig.setInstance(getConfig());
		SmartAdConfig adConfig = new SmartAdConfig();
		adConfig.appKey = AppConfig.getInstance().getAppKey();
		adConfig.providerClass = GdtAdProvider.class;
		AdSwitch.setConfig(adConfig);
		AdSwitch.init(this);

		// 模块
		ModuleConfig moduleConfig = new ModuleConfig();
		moduleConfig.moduleClass = UmengModule.class;
		moduleConfig.appKey = AppConfig.getInstance().getAppKey();
		moduleConfig.channel = AppConfig.getInstance().channel;
		ModuleManager.setConfig(moduleConfig);
		ModuleManager.init(this);

		// 内购
		PayManager.getInstance().clearProviders();
		PayManager.getInstance().registerProvider(AlipayProvider.class);
		PayManager.getInstance().setChannel(AppConfig.getInstance().channel);

		// A missing preference counts as enabled, and disabling is applied on top of the switch
		// that was already initialised above.
		boolean adsEnabled = Prefs.getBoolean(this, "ads_enabled", true);
		if (!adsEnabled) {
			AdSwitch.disable(this);
		}
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, not on production
		// devices.
		ModuleManager.release(this);
		AdSwitch.release(this);
		super.onTerminate();
	}

	public abstract AppConfig getConfig();
}
