/*
 * Shows a thanks page with translate and donate entries; their texts can be replaced by values
 * from SettingsReader. Tapping either entry opens its web page in a viewer app. onCreate logs the
 * page start and builds the views, and onDestroy logs the page end under the same tag.
 */
package com.dorvitix.manager.font.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvitix.manager.font.R;

import com.dorvitix.manager.font.config.SettingsReader;
import com.dorvitix.manager.font.ui.widget.ActionBar;
import com.dorvitix.manager.font.util.AppLogger;
import com.draveto.module.smartapp.app.QXActivity;

public class ThanksActivity extends QXActivity implements View.OnClickListener {
    /**
     * Page name for the AppLogger start and end calls.
     */
    private static final String TAG = ThanksActivity.class.getSimpleName();

    /**
     * The application context, kept for SettingsReader lookups and for the onPageEnd call in
     * onDestroy.
     */
    private Context context;

    private void initViews() {
        ActionBar actionBar = findViewById(R.id.action_bar);
        // Reverses the forward slide when the screen closes from the action bar.
        actionBar.navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // An empty or missing setting keeps the text from the layout; the donate text below
        // follows the same rule.
        String translateContent = SettingsReader.getValue(context, "thanks_translate_content");
        if (!TextUtils.isEmpty(translateContent)) {
            ((TextView) findViewById(R.id.tv_translate)).setText(translateContent);
        }
        String donateContent = SettingsReader.getValue(context, "thanks_donate_content");
        if (!TextUtils.isEmpty(donateContent)) {
            ((TextView) findViewById(R.id.tv_donate)).setText(donateContent);
        }

        // Both entries share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.translate).setOnClickListener(this);
        findViewById(R.id.donate).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        // Paired with onPageEnd in onDestroy, and called before the layout is set.
        AppLogger.getInstance(context).onPageStart(TAG);

        setContentView(R.layout.activity_thanks);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on context from onCreate, so the start and end calls use the same application
        // context and tag.
        AppLogger.getInstance(context).onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            // translate entry
            case R.id.translate: {
                try {
                    // If no app can view the address, startActivity throws and the exception is
                    // ignored, so the tap does nothing; the donate entry works the same way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/translate")));
                } catch (Exception e) {
                }
                break;
            }

            // donate entry
            case R.id.donate: {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/donate")));
                } catch (Exception e) {
                }
                break;
            }
        }
    }
}
