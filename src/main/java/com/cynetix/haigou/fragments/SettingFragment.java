/*
 * Builds the personal-center settings page: each row opens a sub-page by swapping the main content
 * container, and the bottom button hands logout to its own listener. onCreateView wires each row
 * to a target fragment built in advance. onActivityCreated sets MainActivity's shared
 * currentFragmentTag and toolbar and opens the login-info store. The row listener reads that tag
 * when clicked to name the back-stack entry it pushes, so Back returns to this page.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人设置界面
 */

public class SettingFragment extends Fragment {

    /**
     * Simple class name, used both as MainActivity's current-page tag and as the analytics page
     * name.
     */
    public static final String pageName = SettingFragment.class.getSimpleName();

    // 个人设置中的各项目及退出登录按钮

    private RelativeLayout changePasswordLayout;
    private RelativeLayout myInformationLayout;
    private RelativeLayout inviteCodeLayout;
    private RelativeLayout tasteManageLayout;
    private RelativeLayout contactUsLayout;
    private RelativeLayout masterLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout aboutUsLayout;
    private Button logoutButton;
    /**
     * Package-visible and only built in onActivityCreated, so it is null before that callback
     * runs.
     */
    LoginInfoDao loginInfoDao;
    private DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View settingLayout = inflater.inflate(R.layout.fragment_setting, container, false);
        // Every id below must exist in fragment_setting; a missing one leaves its field null and
        // the setOnClickListener call further down throws.
        changePasswordLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_change_password_RL);
        addressLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_address_RL);
        aboutUsLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_about_us_RL);
        logoutButton = (Button) settingLayout.findViewById(R.id.fragment_settting_logoff_BN);
        myInformationLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_my_information_RL);
        inviteCodeLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_invite_code_RL);
        tasteManageLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_taste_manage_RL);
        contactUsLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_contact_us_RL);
        masterLayout = (RelativeLayout) settingLayout.findViewById(R.id.fragment_setting_master_RL);
        // 为各个RelativeLayout设置点击事件监听器
        // 使用统一的监听器类型，由传入的Fragment区分跳转页面
        changePasswordLayout.setOnClickListener(new FragmentSwitchListener(new ChangePasswordFragment()));
        // Each target fragment is created once per view here, so repeated clicks on one row reuse
        // the same instance.
        myInformationLayout.setOnClickListener(new FragmentSwitchListener(new UserInformationFragment()));
        inviteCodeLayout.setOnClickListener(new FragmentSwitchListener(new InviteCodeFragment()));
        tasteManageLayout.setOnClickListener(new FragmentSwitchListener(new TasteManageFragment()));
        contactUsLayout.setOnClickListener(new FragmentSwitchListener(new ContactUsFragment()));
        aboutUsLayout.setOnClickListener(new FragmentSwitchListener(new AboutUsFragment()));
        // This row reuses ActivityDetailFragment through its factory instead of a dedicated page
        // class.
        masterLayout.setOnClickListener(new FragmentSwitchListener(ActivityDetailFragment.newInstance("http://m.shop.example/info/master_introduce.html", "主人特权", "", 1)));



        // 注意设置参数
        SelectAddressFragment selectAddressFragment = new SelectAddressFragment();
        // setArguments has to happen before the fragment is added to a manager, so the bundle is
        // attached here while the listener is built, not at click time; this entry point passes
        // selectAddressState 0 to the address page.
        Bundle bundle = new Bundle();
        bundle.putInt("selectAddressState", 0);
        selectAddressFragment.setArguments(bundle);

        addressLayout.setOnClickListener(new FragmentSwitchListener(selectAddressFragment));
        // Logout gets a different listener type, handed this fragment instead of a target page.
        logoutButton.setOnClickListener(new SettingLogoutListener(this));

        return settingLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FragmentSwitchListener reads this static tag when a row is clicked, so the back-stack
        // entry it pushes carries this page's name.
        MainActivity.currentFragmentTag = pageName;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("个人中心");
        // MainActivity is one shared instance, so the toolbar button listener, right-side text and
        // right-side views that a previous page may have set are cleared here.
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // A new helper and DAO are built on each onActivityCreated, so a recreated view also gets
        // a fresh DAO.
        dbHelper = new DatabaseHelper(getActivity(), 6);
        loginInfoDao = new LoginInfoDao(dbHelper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket each visible period of the page for
        // the analytics SDK.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the child views of each row and drops the references once the view is gone;
        // onCreateView finds them again from a fresh inflation.
        if (changePasswordLayout != null) {
            changePasswordLayout.removeAllViews();
            changePasswordLayout = null;
        }
        if (addressLayout != null) {
            addressLayout.removeAllViews();
            addressLayout = null;
        }
        if (aboutUsLayout != null) {
            aboutUsLayout.removeAllViews();
            aboutUsLayout = null;
        }
        if (logoutButton != null) {
            logoutButton = null;
        }
        if (myInformationLayout != null) {
            myInformationLayout.removeAllViews();
            myInformationLayout = null;
        }
        if (inviteCodeLayout != null) {
            inviteCodeLayout.removeAllViews();
            inviteCodeLayout = null;
        }
        if (tasteManageLayout != null) {
            tasteManageLayout.removeAllViews();
            tasteManageLayout = null;
        }
        if (contactUsLayout != null) {
            contactUsLayout.removeAllViews();
            contactUsLayout = null;
        }
    }

    // 监听器类型
    private class FragmentSwitchListener implements View.OnClickListener {
        /**
         * Fixed when the listener is built, so every click replaces the content with this same
         * fragment instance.
         */
        private Fragment targetFragment;

        public FragmentSwitchListener(Fragment targetFragment) {
            this.targetFragment = targetFragment;
        }

        @Override
        public void onClick(View v) {
            // Replaces whatever sits in fragment_content with the target and records the
            // transaction under the current tag, so Back pops it and shows the previous content
            // again.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_content, targetFragment);
            fragmentTransaction.addToBackStack(MainActivity.currentFragmentTag);
            fragmentTransaction.commit();
        }

    }


}
