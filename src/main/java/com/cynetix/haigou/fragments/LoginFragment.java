/*
 * Login screen inside LoginActivity, offering account and password login plus third-party login
 * through WeChat, QQ and Weibo. Every path ends in a ServiceApi request answered by LoginHandler.
 * On success the handler sets the logged-in user, records the login in LoginInfoDao and requests a
 * favorites sync; the sync reply writes favorites and addresses locally and finishes the activity.
 * Third-party logins share the openId, accessToken and expiresIn fields: a platform callback fills
 * them before loginThirdParty is called, and they are reused when the server asks for phone
 * registration. loginType picks the platform name: 1 wechat, 2 qq, 3 weibo.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.cynetix.haigou.R;
import com.cynetix.haigou.SessionStore;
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
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends StatedFragment implements
		LoginActivity.ActivityResultListener, ToolbarButtonListener {
	public final static String TAG = LoginFragment.class.getSimpleName();

	// view
	private Button loginButton;
	private TextView forgetPasswordText;
	EditText usernameEdit, passwordEdit;
	private ImageView weiboIcon, weixinIcon, qqIcon;

	// thread control
	LoginHandler loginHandler;

	// weibo
	private WeiboAuth weiboAuth;
	SsoHandler ssoHandler;
	WeiboLoginListener weiboListener;
	/**
	 * Filled by whichever platform flow ran last: WeChat in onResume, Weibo in
	 * WeiboLoginListener.onComplete, QQ in handleQqToken. They are read when saving the
	 * third-party login and when forwarding to registration.
	 */
	private String accessToken, openId, expiresIn;
	Oauth2AccessToken weiboToken;

	/**
	 * Read in onResume and in LoginHandler. With 0, or any value other than 1 to 3, onResume does
	 * nothing and the stored platform name stays "".
	 */
	int loginType;
	// 微信和QQ
	IWXAPI wxApi;
	Tencent tencent;
	/**
	 * Built at field initialisation with this fragment, so the same listener serves every QQ
	 * result.
	 */
	IUiListener qqListener = new LoginCallback(this);
	private LoginInfoDao loginInfoDao;
	private DatabaseHelper dbHelper;

	/**
	 * Saved by loginInfoDao.saveLogin after a successful password login, so they must hold the
	 * values that were submitted.
	 */
	String account = "";
	String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginHandler = new LoginHandler();
		// The WeChat API is created and registered once per fragment instance, before any click
		// can start authorization.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, container, false);

		loginButton = (Button) v.findViewById(R.id.login_BN);
		forgetPasswordText = (TextView) v.findViewById(R.id.forget_password_TV);

		usernameEdit = (EditText) v.findViewById(R.id.fragment_login_username_ET);
		passwordEdit = (EditText) v.findViewById(R.id.fragment_login_password_ET);

		qqIcon = (ImageView) v.findViewById(R.id.fragment_login_qq_IB);
		weiboIcon = (ImageView) v.findViewById(R.id.fragment_login_weibo_IB);
		weixinIcon = (ImageView) v.findViewById(R.id.fragment_login_weixin_IB);
		usernameEdit
				.setOnEditorActionListener(new LoginNextFocusListener(this));
		passwordEdit.setOnEditorActionListener(new LoginSubmitEditorListener(
				this));
		loginButton.setOnClickListener(new LoginButtonClickListener(this));
		forgetPasswordText.setOnClickListener(new LoginForgetPasswordClickListener(
				this));
		weixinIcon.setOnClickListener(new LoginWechatClickListener(this));
		qqIcon.setOnClickListener(new LoginQqClickListener(this));
		weiboIcon.setOnClickListener(new LoginWeiboClickListener(this));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registers this fragment as LoginActivity's toolbar listener, so the right-hand "注册" text
		// reaches onRightButtonClick.
		LoginActivity.title = TAG;
		LoginActivity.getInstance().setListener(this);

		LoginActivity.getInstance().setTitle("登录");
		LoginActivity.getInstance().showRightText("注册");

		getActivity().supportInvalidateOptionsMenu();

		// loginInfoDao is assigned only here, which is why the handler checks it for null before
		// saving.
		dbHelper = new DatabaseHelper(getActivity(), 6);
		loginInfoDao = new LoginInfoDao(dbHelper);

	}

	@Override
	public void onStart() {
		super.onStart();

		// The Weibo auth objects are rebuilt on every onStart. onResult needs ssoHandler to
		// complete Weibo authorization.
		weiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(getActivity(), weiboAuth);
		weiboListener = new WeiboLoginListener();

		// Activity results then reach onResult, which forwards them to the Weibo SSO handler.
		LoginActivity.getInstance().setResultListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		// Only WeChat is handled here, because its authorization finishes in WXEntryActivity,
		// which leaves the result in static fields. Copying and then clearing them consumes one
		// authorization, so a later resume does not log in again.
		switch (loginType) {
			case 1:
				// 微信通过确认操作,登录服务器
				if (WXEntryActivity.authorized) {
					WXEntryActivity.authorized = false;
					openId = WXEntryActivity.openId;
					accessToken = WXEntryActivity.accessToken;
					expiresIn = WXEntryActivity.expiresIn;
					WXEntryActivity.openId = "";
					WXEntryActivity.accessToken = "";
					WXEntryActivity.expiresIn = "";

					ServiceApi.getInstance().loginThirdParty(getActivity(),
							loginHandler, TAG, openId, "wechat",
							null);
				}
				break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Created in onCreate on the main thread. 65798 answers a third-party login, 65793 a password
	 * login and 66565 the favorites sync; 15658734 carries text to show as a toast.
	 */
	class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (!isAdded()) {
				return;
			}

			Map<String, Object> loginMap;
			String desc;
			int code;

			switch (msg.what) {
			case 65798:

				// Stays "" when loginType is not 1, 2 or 3, and is then saved as such.
				String platform = "";
				loginMap = JsonResponseParser.parseUser((JSONObject) msg.obj);
				code = (Integer) loginMap.get("code");
				desc = (String) loginMap.get("desc");

				if (code == 1) {
					int points = (Integer) loginMap.get("addPoint");
					User loginUser = (User) loginMap.get("user");

					if (loginUser != null) {
						User.setLoginUser(loginUser);

						switch (loginType) {
						case 1:
							platform = "wechat";
							break;
						case 2:
							platform = "qq";
							break;
						case 3:
							platform = "weibo";
							break;
						}

						// On this path a toast appears only when points are awarded; the password
						// path always shows one.
						if (points != 0) {
							SZSSToast.makeText(getActivity(), "登录成功 每日首次登录+" + points + "松鼠币",
									Toast.LENGTH_SHORT).show();
						}

						if (loginInfoDao != null) {
							loginInfoDao.saveThirdPartyLogin(platform, openId,
									accessToken, expiresIn);
						}

						Log.e(TAG, "REQUEST_MESSAGE_THIRD_PARTY_LOGIN---->"
								+ Prefs.getLastUpdatedFavoriteTime(getActivity()));

						// Login is not finished here: the activity closes only when the sync reply
						// arrives in the 66565 case.
						ServiceApi.getInstance().syncFavorites(getActivity(),
								loginHandler, TAG,
								Prefs.getLastUpdatedFavoriteTime(getActivity()),
								true, null);

					} else {
						SZSSToast.makeText(getActivity(), "登录失败,请重试!", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (code == 1008) {
					RegisterPhoneFragment registerFragment = new RegisterPhoneFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("validateType", 2);
					bundle.putString("openid", openId);
					bundle.putString("token", accessToken);
					bundle.putString("expires_in", expiresIn);

					switch (loginType) {
					case 1:
						bundle.putString("platform", "wechat");
						break;
					case 2:
						bundle.putString("platform", "qq");
						break;
					case 3:
						bundle.putString("platform", "weibo");
						break;
					}
					registerFragment.setArguments(bundle);

					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.login_page_fragment_content,
									registerFragment)
							.addToBackStack(RegisterPhoneFragment.TAG).commit();
				} else {
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}
				break;
			case 65793:
				loginMap = JsonResponseParser.parseUser((JSONObject) msg.obj);
				code = (Integer) loginMap.get("code");
				desc = (String) loginMap.get("desc");

				if (code == 1) {
					User loginUser = (User) loginMap.get("user");
					if (loginUser != null) {
						User.setLoginUser(loginUser);

						int points = (Integer) loginMap.get("addPoint");
						if (points != 0) {
							SZSSToast.makeText(getActivity(), "登录成功 每日首次登录+" + points + "松鼠币",
									Toast.LENGTH_SHORT).show();
						} else {
							SZSSToast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT)
									.show();
						}

						if (loginInfoDao != null) {
							// Stores the account and password fields as they were when this
							// response arrived.
							loginInfoDao.saveLogin(account, password);
						}

						ServiceApi.getInstance().syncFavorites(getActivity(),
								loginHandler, TAG,
								Prefs.getLastUpdatedFavoriteTime(getActivity()),
								true, null);
					} else {
						SZSSToast.makeText(getActivity(), "登录失败,请重试!", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}
				break;
			case 66565:
				Map<String, Object> rspMap = JsonResponseParser
						.parseFavoritesAndAddresses((JSONObject) msg.obj);
				code = (Integer) rspMap.get("code");
				desc = (String) rspMap.get("desc");
				if (code == 1) {
					// The sync time is saved before the lists are written, and the next login
					// passes it to syncFavorites.
					Prefs.saveLastUpdatedFavoriteTime(getActivity(),
							CommonUtils.currentDateTime());

					// A separate helper is created here instead of reusing the field, which may
					// still be null if onActivityCreated has not run.
					DatabaseHelper dbHelper = new DatabaseHelper(getActivity(),
							6);

					List serverFavorites = (List) rspMap
							.get("favoriteList");
					FavoriteDao favoriteDao = new FavoriteDao(dbHelper);
					favoriteDao.syncFavorites(serverFavorites);

					List addresses = (List) rspMap
							.get("addressList");
					UserAddressDao userAddressDao = new UserAddressDao(dbHelper);
					userAddressDao.saveAll(addresses);
				} else {
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}

				// The activity finishes with 7937 whether or not the sync succeeded, because the
				// user was already set in the login step.
				getActivity().setResult(7937);
				getActivity().finish();
				break;
			case 15658734:
				SZSSToast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}// -- switch
		}
	}

	class WeiboLoginListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			weiboToken = Oauth2AccessToken.parseAccessToken(values);

			// Only a valid session leads to a server login; otherwise no request is sent and no
			// message is shown.
			if (weiboToken.isSessionValid()) {
				// 保存 Token
				SessionStore.saveWeiboToken(getActivity(), weiboToken);

				openId = weiboToken.getUid();
				accessToken = weiboToken.getToken();
				// For Weibo this holds getExpiresTime() as text, while the QQ path stores the
				// response's expires_in value unchanged.
				expiresIn = String.valueOf(weiboToken.getExpiresTime());

				ServiceApi.getInstance().loginThirdParty(getActivity(),
						loginHandler, TAG, openId, "weibo",
						null);
			} else {
				String code = values.getString("code");
				if (!TextUtils.isEmpty(code)) {
					String message = "fail\nObtained the code: " + code;
				}
			}
		}

		@Override
		public void onCancel() {
			SZSSToast.makeText(getActivity(), "您取消了新浪微博授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			SZSSToast.makeText(getActivity(), "授权失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public void onRightButtonClick() {
		// validateType 0 opens plain phone registration with no third-party credentials. Adding
		// the transaction to the back stack lets Back return here.
		RegisterPhoneFragment registerFragment = new RegisterPhoneFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("validateType", 0);
		registerFragment.setArguments(bundle);

		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.login_page_fragment_content, registerFragment)
				.addToBackStack(RegisterPhoneFragment.TAG).commit();
	}

	// 微博授权回传
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// ssoHandler is null until onStart has run, so earlier results are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request and result pair is handed to Tencent's parser, which delivers the
		// result to qqListener.
		if (requestCode == 10100
				&& resultCode == 10101) {
			Tencent.handleResultData(data, qqListener);
		}
		tencent.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * QQ登录之后，保存token并向服务器端传递openid
	 * 
	 * @param jsonResponse
	 */
	final void handleQqToken(JSONObject jsonResponse) {
		// If any of the three keys is missing, getString throws, the catch ends the method and no
		// server login is sent. Empty values still reach loginThirdParty; only the Tencent session
		// setup requires all three.
		try {
			accessToken = jsonResponse.getString("access_token");
			expiresIn = jsonResponse.getString("expires_in");
			openId = jsonResponse.getString("openid");

			if (!TextUtils.isEmpty(accessToken)
					&& !TextUtils.isEmpty(expiresIn)
					&& !TextUtils.isEmpty(openId)) {

				tencent.setAccessToken(accessToken, expiresIn);
				tencent.setOpenId(openId);
			}

			ServiceApi.getInstance().loginThirdParty(getActivity(), loginHandler,
					TAG, openId, "qq", null);

		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroyView() {
		// Releases the view references so that the fragment does not hold them while it stays on
		// the back stack.
		super.onDestroyView();

		if (loginButton != null) {
			loginButton = null;
		}
		if (forgetPasswordText != null) {
			forgetPasswordText = null;
		}
		if (usernameEdit != null) {
			usernameEdit = null;
		}
		if (passwordEdit != null) {
			passwordEdit = null;
		}
		if (weiboIcon != null) {
			weiboIcon = null;
		}
		if (weixinIcon != null) {
			weixinIcon = null;
		}
		if (qqIcon != null) {
			qqIcon = null;
		}
	}
}
