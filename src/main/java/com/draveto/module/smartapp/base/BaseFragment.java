package com.draveto.module.smartapp.base;

import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.AdManager;

/**
 * Root of the app's fragments; a layout id of 0 leaves the view to onCreateView.
 */
public class BaseFragment extends Fragment {

	public BaseFragment() {
		super();
	}

	public BaseFragment(int contentLayoutId) {
		super(contentLayoutId);
	}

	/**
	 * The host activity's ad manager, which shows this fragment's banners.
	 */
	public AdManager getAdManager() {
		return ((BaseActivity) requireActivity()).getAdManager();
	}
}
