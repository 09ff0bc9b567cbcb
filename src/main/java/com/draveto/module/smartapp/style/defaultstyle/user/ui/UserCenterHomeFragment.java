/*
 * Routes the user-center entry: on every start it navigates either to the personal-info screen or
 * to the phone-entry screen, depending on whether an account is logged in.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.v1.account.AccountUtil;

public class UserCenterHomeFragment extends BaseFragment {

    @Override
    public void onStart() {
        // The check runs in onStart, not once at view creation, so it runs again each time this
        // fragment is started again.
        super.onStart();
        // 用户中心入口，两种方式：
        // 1. 登录后会有用户的个人信息界面
        // 2. 未登录的情况下会显示登录入口
        if (AccountUtil.isLoggedIn(requireContext())) {
            // 查看用户个人信息
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                    .navigate(ViewIds.action_home_to_personal_info);
        } else {
            // 登录入口
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                    .navigate(ViewIds.action_home_to_login_register);
        }
    }
}
