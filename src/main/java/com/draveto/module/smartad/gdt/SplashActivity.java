/*
 * Full-screen launch activity that shows a splash ad once the needed runtime permissions are in
 * place. From Android M on it requests any missing phone-state or coarse-location permission under
 * code 1024. It shows the ad only when all are granted; otherwise it opens this app's settings
 * page and closes. Back presses are ignored, so the activity ends only through finish().
 */
package com.draveto.module.smartad.gdt;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    /**
     * Returns false at the first denied result. An empty array yields true, so an empty result for
     * code 1024 still leads to the ad.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only permissions not yet granted are requested. With none missing the ad shows at once;
     * otherwise the flow resumes in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestNeededPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permissionList.size() == 0) {
            showSplashAd();
        } else {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    private void showSplashAd() {
        ViewGroup containerView = findViewById(R.id.splash_container);
        AdManager adProvider = AdSwitch.getAdManager();
        // With any manager other than GdtAdProvider the activity simply closes.
        if (adProvider instanceof GdtAdProvider) {
            GdtAdProvider gdtAdProvider = (GdtAdProvider) adProvider;
            gdtAdProvider.attachActivity(this);
            // The callback ignores success: loaded or not, it clears the container and closes.
            gdtAdProvider.loadSplash(containerView, success -> {
                containerView.removeAllViews();
                finish();
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 禁止返回键
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 请求ActionBar窗口特性
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // 隐藏ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The window feature is requested before content is set, because Window.requestFeature
        // must precede setContentView.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smartad_gdt_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestNeededPermissions();
        } else {
            showSplashAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denial, shows a toast asking for the permissions, then
        // opens the settings page and finishes.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            showSplashAd();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }
}
