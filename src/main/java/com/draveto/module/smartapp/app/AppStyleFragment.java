/*
 * Adds no behaviour: both constructors pass straight through to StyleBaseFragment, one with a
 * layout id.
 */
package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.StyleBaseFragment;

public class AppStyleFragment extends StyleBaseFragment {

	public AppStyleFragment() {
		super();
	}

	public AppStyleFragment(int contentLayoutId) {
		super(contentLayoutId);
	}
}
