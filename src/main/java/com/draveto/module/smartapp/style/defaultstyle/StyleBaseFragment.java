/*
 * Adds no behaviour of its own; both constructors defer to BaseFragment, one with a content layout
 * id.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import com.draveto.module.smartapp.base.BaseFragment;

public class StyleBaseFragment extends BaseFragment {

	public StyleBaseFragment() {
		super();
	}

	public StyleBaseFragment(int contentLayoutId) {
		super(contentLayoutId);
	}
}
