package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.http.HttpManager;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录系统的输入重置密码页面
 */
public class ResetPasswordFragment extends Fragment {
    public static final String TAG = ResetPasswordFragment.class.getSimpleName();

    private Button resetButton;

    private EditText passwordEdit;

    EditText confirmEdit;

    private String mobileNumber;

    private String newPassword;

    private LoginResultHandler loginHandler;

    private LoginInfoDao userStore;

    private DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHandler = new LoginResultHandler();

        Bundle bundle = getArguments();
        mobileNumber = bundle.getString("mobileNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, container,
                false);
        passwordEdit = (EditText) v
                .findViewById(R.id.reset_password_input_password_ET);
        confirmEdit = (EditText) v
                .findViewById(R.id.reset_password_comfirm_password_ET);
        resetButton = (Button) v.findViewById(R.id.reset_password_BN);
        resetButton.setOnClickListener(new ResetPasswordButtonListener(this));
        passwordEdit
                .setOnEditorActionListener(new ResetPasswordNextListener(this));
        confirmEdit
                .setOnEditorActionListener(new ResetPasswordSubmitListener(this));
        return v;
    }

    public void submitNewPassword() {
        if (passwordEdit.getText().toString().trim().equals("")) {
            SZSSToast.makeText(getActivity(), getString(R.string.password_null_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (passwordEdit
                .getText()
                .toString()
                .trim()
                .equals(confirmEdit.getText().toString().trim())) {
            // 收起键盘
            View focus = getActivity().getCurrentFocus();
            if (focus != null) {
                InputMethodManager immHide = (InputMethodManager) getActivity()
                        .getSystemService(
                                FragmentActivity.INPUT_METHOD_SERVICE);
                immHide.hideSoftInputFromWindow(
                        focus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            newPassword = passwordEdit.getText().toString().trim();
            ServiceApi.getInstance().changePassword(mobileNumber, null,
                    newPassword, getActivity(), loginHandler, TAG);
        } else {
            SZSSToast.makeText(getActivity(), "两次输入密码不一致，请重新输入",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoginActivity.title = TAG;

        LoginActivity.getInstance().setListener((ToolbarButtonListener) null);
        LoginActivity.getInstance().setTitle("重置密码");
        LoginActivity.getInstance().hideRightViews();

        dbHelper = new DatabaseHelper(getActivity(),
                6);
        userStore = new LoginInfoDao(dbHelper);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resetButton != null) {
            resetButton = null;
        }
        if (passwordEdit != null) {
            passwordEdit = null;
        }
        if (confirmEdit != null) {
            confirmEdit = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        HttpManager.client.cancel(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 登录Handler
     */
    private class LoginResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {

                    case 65797:
                        Map<String, Object> userMap = JsonResponseParser
                                .parseUser((JSONObject) msg.obj);
                        int code = (Integer) userMap.get("code");
                        String desc = (String) userMap.get("desc");
                        if (code == 1) {// 成功
                            int addPoint = (Integer) userMap.get("addPoint");
                            User user = (User) userMap.get("user");
                            if (user != null) {
                                User.setLoginUser(user);

                                if (addPoint != 0) {
                                    if (User.getLoginUser() != null) {
                                        int oldpt = User.getLoginUser()
                                                .getPoint();
                                        int newpt = oldpt + addPoint;
                                        User.getLoginUser().setPoint(newpt);
                                    }
                                    SZSSToast
                                            .makeText(
                                                    getActivity(),
                                                    "登录成功 每日首次登录+" + addPoint
                                                            + "松鼠币",
                                                    Toast.LENGTH_SHORT).show();
                                } else {
                                    SZSSToast.makeText(getActivity(), "登录成功",
                                            Toast.LENGTH_SHORT).show();
                                }

                                if (userStore != null) {
                                    userStore.saveLogin(mobileNumber,
                                            newPassword);
                                }

                                ServiceApi
                                        .getInstance()
                                        .syncFavorites(
                                                getActivity(),
                                                loginHandler,
                                                ResetPasswordFragment.TAG,
                                                Prefs
                                                        .getLastUpdatedFavoriteTime(getActivity()),
                                                true, null);
                            } else {
                                SZSSToast.makeText(getActivity(), "登录失败,请重试!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), desc, 1).show();
                        }
                        break;

                    case 66565:
                        Map<String, Object> spMap = JsonResponseParser
                                .parseFavoritesAndAddresses((JSONObject) msg.obj);
                        code = (Integer) spMap.get("code");
                        desc = (String) spMap.get("desc");
                        if (code == 1) {
                            Prefs.saveLastUpdatedFavoriteTime(getActivity(),
                                    CommonUtils.currentDateTime());

                            DatabaseHelper dbHelper = new DatabaseHelper(
                                    getActivity(),
                                    6);
                            List userFavorites = (List) spMap
                                    .get("favoriteList");
                            new FavoriteDao(dbHelper)
                                    .syncFavorites(userFavorites);

                            List addresses = (List) spMap
                                    .get("addressList");
                            new UserAddressDao(dbHelper).saveAll(addresses);
                        } else {
                            SZSSToast.makeText(getActivity(), desc, 1).show();
                        }
                        SZSSToast.makeText(getActivity(), "登录成功",
                                Toast.LENGTH_SHORT).show();
                        getActivity().setResult(7937);
                        getActivity().finish();
                        break;
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
