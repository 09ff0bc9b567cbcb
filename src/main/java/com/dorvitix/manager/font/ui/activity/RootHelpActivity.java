/*
 * Shows the root-access help layout, and the custom action bar's navigation button closes the
 * screen.
 */
package com.dorvitix.manager.font.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.ui.widget.ActionBar;

/**
 * How to get root access.
 */
public class RootHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_help);
        ((ActionBar) findViewById(R.id.action_bar)).navButton.setOnClickListener(v -> finish());
    }
}
