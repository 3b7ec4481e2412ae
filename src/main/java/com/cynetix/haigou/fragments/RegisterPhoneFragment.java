package com.cynetix.haigou.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.receiver.AutoSmsReceiver;
import com.cynetix.haigou.util.FormValidator;
import com.cynetix.haigou.view.SZSSToast;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录系统的手机号码输入页面。
 */
public class RegisterPhoneFragment extends Fragment {
    public static final String TAG = RegisterPhoneFragment.class.getSimpleName();

    private Button nextButton;

    EditText phoneEdit, codeEdit;

    private Button getCodeButton;

    private CountdownHandler countdownHandler;

    private CountdownTask countdownTask;

    private int countdownSeconds = 30;

    boolean counting = false;

    private boolean submitting = false;

    private SmsCallback smsCallback;

    // 第三方登录参数
    private String openid;

    private String token;

    private String platform;

    private String expiresIn;

    private Tencent tencent;

    private UserInfo userInfo;

    /**
     * 0 = 注册操作 1 = 重置密码操作 2 = 绑定手机
     */
    private int validateType;

    String phoneNumber;

    private DatabaseHelper dbHelper;

    private LoginInfoDao userStore;

    ResultHandler resultHandler;

    private AutoSmsReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        validateType = bundle.getInt("validateType");

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        if (validateType == 2) {// 绑定手机
            openid = bundle.getString("openid");
            token = bundle.getString("token");
            platform = bundle.getString("platform");
            expiresIn = bundle.getString("expires_in");

            SZSSToast
                    .makeText(
                            getActivity(),
                            "由于系统原因，原「微信」登录用户，请重新绑定原来的手机号\n新用户请忽略此条信息",
                            1).show();
        }

        resultHandler = new ResultHandler();
        countdownHandler = new CountdownHandler();
        countdownTask = new CountdownTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_phone, container,
                false);

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);

        nextButton = (Button) v.findViewById(R.id.register_next_BN);
        getCodeButton = (Button) v
                .findViewById(R.id.fragment_register_get_validate_code_BN);

        phoneEdit = (EditText) v.findViewById(R.id.fragment_register_phone_num_ET);
        phoneEdit.requestFocus();

        codeEdit = (EditText) v
                .findViewById(R.id.fragment_register_input_validate_code_ET);

        phoneEdit.setOnEditorActionListener(new RegisterPhoneNextListener(this));
        codeEdit.setOnFocusChangeListener(new RegisterPhoneFocusListener(this));
        getCodeButton
                .setOnClickListener(new RegisterPhoneRetryListener(this));
        nextButton.setText(R.string.fragment_register_btn_next);
        nextButton.setOnClickListener(new RegisterPhoneSendCodeListener(this));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoginActivity.title = TAG;

        LoginActivity.getInstance().setListener((ToolbarButtonListener) null);
        LoginActivity.getInstance().hideRightViews();

        // 设置 Action Bar的标题文字
        switch (validateType) {
            case 0:
                LoginActivity.getInstance().setTitle("注册");
                break;
            case 1:
                LoginActivity.getInstance().setTitle("重置密码");
                break;
            case 2:
                LoginActivity.getInstance().setTitle("绑定手机");
                break;
        }

        smsReceiver = new AutoSmsReceiver(resultHandler);
        IntentFilter mFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(smsReceiver, mFilter);

        dbHelper = new DatabaseHelper(getActivity(),
                6);
        userStore = new LoginInfoDao(dbHelper);

        smsCallback = new SmsCallback();
    }

    @Override
    public void onStop() {
        super.onStop();

        HttpManager.client.cancel(TAG);

        if (null != smsReceiver) {
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    final void requestValidateCode() {
        if (submitting) {
            return;
        }
        submitting = true;

        phoneNumber = phoneEdit.getText().toString().trim();

        boolean isValid = FormValidator.validatePhone(phoneNumber,
                getActivity());
        if (!isValid) {
            submitting = false;
            return;
        }

        ServiceApi.getInstance().requestCaptcha(getActivity(), resultHandler,
                RegisterPhoneFragment.TAG, smsCallback, phoneNumber, true);

        countdownHandler.obtainMessage(0).sendToTarget();
    }

    private void fetchQqUserInfo() {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiresIn)
                && !TextUtils.isEmpty(openid)) {
            tencent.setAccessToken(token, expiresIn);
            tencent.setOpenId(openid);
        }

        if (tencent != null && tencent.isSessionValid()) {
            RegisterPhoneQqInfoListener listener = new RegisterPhoneQqInfoListener(this);
            userInfo = new UserInfo(getActivity(), tencent.getQQToken());
            userInfo.getUserInfo(listener);
        }
    }

    /**
     * 显示下一页面内容
     *
     * @param fragment 下一页面Fragment
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("mobileNumber", phoneEdit.getText().toString()
                    .trim());
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_page_fragment_content, fragment)
                    .addToBackStack(TAG).commit();
        }
    }

    private void showRegisterLocation(String mobilePhone, String buyerNick,
                                      String platform, String openid, String sex, String headimgurl) {
        RegisterLocationFragment fragment = new RegisterLocationFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("validateType", 2);
        bundle.putString("mobileNumber", mobilePhone);
        bundle.putString("buyerNick", buyerNick);
        bundle.putString("platform", platform);
        bundle.putString("openid", openid);
        bundle.putString("sex", String.valueOf(sex));
        bundle.putString("headimgurl", headimgurl);

        bundle.putString("expires_in", expiresIn);
        bundle.putString("token", token);

        fragment.setArguments(bundle);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_page_fragment_content, fragment)
                .addToBackStack(TAG).commit();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nextButton != null) {
            nextButton = null;
        }
        if (phoneEdit != null) {
            phoneEdit = null;
        }
        if (codeEdit != null) {
            codeEdit = null;
        }
        if (getCodeButton != null) {
            getCodeButton = null;
        }
    }

    class ResultHandler extends Handler {

        private ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {
                    case 15728979:
                        if (isAdded()) {
                            if (msg.obj != null) {
                                codeEdit.setText(msg.obj.toString());
                            }
                        }
                        break;
                    case 65794:
                        Map<String, Object> map = JsonResponseParser
                                .parseBaseResponse((JSONObject) msg.obj);
                        int code = (Integer) map.get("code");
                        String desc = (String) map.get("desc");

                        if (code != 1) {// failed
                            SZSSToast.makeText(getActivity(), desc,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 65795:
                        Map<String, Object> dataMap = JsonResponseParser
                                .parseBaseResponse((JSONObject) msg.obj);
                        int successfulYetSend = (Integer) dataMap.get("code");
                        String businessMeaning = (String) dataMap.get("desc");

                        if (successfulYetSend == 1) {// success
                            switch (validateType) {
                                case 0:
                                    RegisterPasswordFragment registerPasswordGragment = new RegisterPasswordFragment();
                                    showFragment(registerPasswordGragment);
                                    break;
                                case 1:
                                    ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
                                    showFragment(resetPasswordFragment);
                                    break;
                                case 2:
                                    if (platform.equals("wechat")) {
                                        ServiceApi
                                                .getInstance()
                                                .fetchWeixinUserInfo(
                                                        getActivity(),
                                                        resultHandler,
                                                        RegisterPhoneFragment.TAG,
                                                        token, openid);
                                    }

                                    if (platform.equals("weibo")) {
                                        ServiceApi.getInstance()
                                                .fetchWeiboUser(getActivity(),
                                                        resultHandler,
                                                        RegisterPhoneFragment.TAG,
                                                        token, openid);
                                    }

                                    if (platform.equals("qq")) {
                                        fetchQqUserInfo();
                                    }
                                    break;
                            }
                        } else {// fail
                            SZSSToast.makeText(getActivity(), businessMeaning, 1).show();
                        }
                        break;
                    case 69634: // 获取微信用户信息
                        Map<String, Object> usermap = JsonResponseParser.parseWechatUser((JSONObject) msg.obj);

                        String nickname = (String) usermap.get("nickname");
                        String headimgurl = (String) usermap.get("headimgurl");

                        int sex = (Integer) usermap.get("sex");
                        sex = (sex == 2 ? 0 : 1);

                        String uNickname = null;
                        try {
                            uNickname = new String(nickname.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        String uHeadimgurl = "";
                        try {
                            uHeadimgurl = URLEncoder.encode(headimgurl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        showRegisterLocation(phoneNumber, uNickname, platform,
                                openid, String.valueOf(sex), uHeadimgurl);
                        break;
                    case 70145: // 获取微博用户信息

                        Map<String, Object> weibo_user_map = JsonResponseParser.parseWeiboUser((JSONObject) msg.obj);

                        String screen_name = (String) weibo_user_map.get("screen_name");
                        String profile_image_url = (String) weibo_user_map.get("profile_image_url");
                        String gender = (String) weibo_user_map.get("gender");
                        String wb_sex = "1";
                        if ("f".equals(gender)) {
                            wb_sex = "0";
                        } else {
                            wb_sex = "1";
                        }

                        String wbHeadimgurl = "";
                        try {
                            wbHeadimgurl = URLEncoder.encode(
                                    profile_image_url, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        showRegisterLocation(phoneNumber, screen_name,
                                platform, openid, String.valueOf(wb_sex),
                                wbHeadimgurl);
                        break;
                    case 70401:

                        Map<String, Object> qq_user_map = JsonResponseParser.parseQqUser((JSONObject) msg.obj);

                        String qq_nickname = (String) qq_user_map
                                .get("nickname");
                        String qq_headimgurl = (String) qq_user_map
                                .get("figureurl_qq_2");
                        // 性别，1为男，0为女
                        String qq_gender = (String) qq_user_map.get("gender");

                        if ("男".equals(qq_gender)) {
                            qq_gender = "1";
                        } else {
                            qq_gender = "0";
                        }

                        String qqHeadimgurl = "";
                        try {
                            qqHeadimgurl = URLEncoder.encode(qq_headimgurl,
                                    "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        showRegisterLocation(phoneNumber, qq_nickname,
                                platform, openid, qq_gender, qqHeadimgurl);
                        break;
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    private class SmsCallback implements Action {

        @Override
        public void execute() {
            counting = false;
            submitting = false;
            getCodeButton.setEnabled(true);
            getCodeButton.setText("获取验证码");
        }

    }

    private class CountdownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {
                    case 0:
                        counting = true;
                        countdownSeconds = 30;
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText("" + countdownSeconds);
                        // Loop start
                        countdownHandler.postDelayed(countdownTask, 1000);
                        break;
                    case 1:
                        getCodeButton.setText("" + countdownSeconds);
                        countdownHandler.postDelayed(countdownTask, 1000);
                        break;
                    case 2:
                        counting = false;
                        submitting = false;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText("获取验证码");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class CountdownTask implements Runnable {

        public CountdownTask() {
        }

        public void run() {
            if (counting) {
                --countdownSeconds;
                if (countdownSeconds > 0) {
                    countdownHandler.obtainMessage(1).sendToTarget();
                } else {
                    countdownHandler.obtainMessage(2).sendToTarget();
                }
            }
        }

    }
}
