/*
 * Generic host that builds a fragment by class name from its launching intent and fills the whole
 * content view with it.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment named by "extra_fragment_class_name"; the intent's extras (e.g. "extra_data")
 * become its arguments.
 */
public class SmartFragmentActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = getSupportFragmentManager().getFragmentFactory()
					.instantiate(getClassLoader(), getIntent().getStringExtra("extra_fragment_class_name"));
			// All the extras, including the class name, become the fragment's arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
