/*
 * Shows a full-screen splash and, while its 2000 ms animation runs, logs in with the credentials
 * LoginInfoDao returns, then opens IntroductionActivity or MainActivity. SplashAnimationListener
 * calls autoLogin when the animation starts. ServiceApi answers reach ResponseHandler, which sets
 * loginResult and, after a successful login, requests the favorites sync that sets
 * favoritesUpdated. Navigation waits for both the animation's end (readyToNavigate) and a usable
 * outcome, whichever comes last.
 */
package com.cynetix.haigou.activitis;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.cynetix.haigou.R;
import com.cynetix.haigou.api.ErrorToaster;
import com.cynetix.haigou.api.FinishAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动画面
 * 
 */
public class StartActivity extends ActionBarActivity {

	public static final String TAG = StartActivity.class.getSimpleName();

	/**
	 * Created in onCreate, so it delivers on the main thread's looper; every ServiceApi call here
	 * passes it to receive the response message.
	 */
	private ResponseHandler responseHandler;
	private DatabaseHelper dbHelper;
	private LoginInfoDao loginInfoDao;

	private RelativeLayout contentLayout;
	private AnimatorSet splashAnimator;
	private ImageView splashImage;
	private int actionCode;

	/**
	 * Set when the splash ends, so that a later login or sync response knows it may navigate
	 * immediately.
	 */
	boolean readyToNavigate = false;
	/**
	 * Set when the favorites sync response arrives, whether it succeeded or not; with loginResult
	 * 1 navigation waits for it.
	 */
	boolean favoritesUpdated = false;
	/**
	 * Read from Prefs.isFirstUse; IntroductionDoneListener clears that preference, so the
	 * introduction shows until its done button is used.
	 */
	boolean showIntroduction;
	/**
	 * Launch extras, forwarded to MainActivity on both routes there; actionCode comes from the
	 * same bundle.
	 */
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		contentLayout = (RelativeLayout) findViewById(R.id.start_activity_content_RL);
		MobclickAgent.setDebugMode(true);
		// With automatic activity tracking off, onResume and onPause report this screen by hand
		// through onPageStart and onPageEnd with TAG.
		MobclickAgent.openActivityDurationTrack(false);
		// 1000 * 30 = 30,000 ms, so returning within 30 seconds continues the same analytics
		// session.
		MobclickAgent.setSessionContinueMillis(1000 * 30);
		MobclickAgent.updateOnlineConfig(this);
		showIntroduction = Prefs.isFirstUse(this);
		responseHandler = new ResponseHandler();
		splashImage = (ImageView) findViewById(R.id.start_IV);
		PushManager.getInstance().initialize(this.getApplicationContext());

		Intent intent = getIntent();
		extras = intent.getExtras();
		if (extras != null) {
			actionCode = extras.getInt("action");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 6: database version
		dbHelper = new DatabaseHelper(this, 6);
		loginInfoDao = new LoginInfoDao(dbHelper);
		// Starting the set fires SplashAnimationListener.onAnimationStart, which begins
		// auto-login, so the request overlaps the animation. A return after onStop finds the
		// animation already started, and neither it nor the auto-login starts again.
		if (splashAnimator != null) {
			return;
		}
		startSplashAnimation();
		if (splashAnimator != null) {
			splashAnimator.start();
		}
	}

	/**
	 * Builds the set but does not start it; onStart does. Both scale holders run from 1.0 to 1.0,
	 * so the image keeps its size and the 2000 ms duration alone decides when onAnimationEnd
	 * fires.
	 */
	private void startSplashAnimation() {
		float scaleX = 1.00f;
		float scaleY = 1.00f;
		PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat(
				"scaleX", scaleX, 1.0f);
		PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(
				"scaleY", scaleY, 1.0f);
		ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(
				splashImage, propertyScaleX, propertyScaleY);
		scaleAnim.setDuration(2000);
		splashAnimator = new AnimatorSet();
		splashAnimator.playTogether(scaleAnim);
		splashAnimator.addListener(new SplashAnimationListener(this));
	}

	/**
	 * Stored third-party credentials take precedence; username and password are used only when no
	 * platform with an open id is stored.
	 */
	final void autoLogin() {
		Map<String, String> quickLoginInfo = new HashMap<String, String>();
		// loginInfoDao is created in onStart; without it the empty map leads to the no-credentials
		// branch.
		if (loginInfoDao != null) {
			quickLoginInfo = loginInfoDao.getLoginInfo();
		}
		if (quickLoginInfo != null) {
			String platform = quickLoginInfo.get("platform");
			// Both platform and openid must be non-empty to take the third-party path; its answer
			// arrives as the third-party login message.
			if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(quickLoginInfo.get("openid"))) {
				String openId = quickLoginInfo.get("openid");
				if (openId != null && !openId.equals("")) {
					ServiceApi.getInstance().loginThirdParty(this,
							responseHandler, TAG, openId, platform,
							new FinishAction(this));
				}
			} else {
				String username = quickLoginInfo.get("username");
				String password = quickLoginInfo.get("password");
				if (!TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password)) {
					ServiceApi.getInstance().login(username, password, this,
							responseHandler, TAG, true);
				} else {
					// With no stored credentials, 2 lets the splash end navigate at once; if it
					// has already ended, navigation happens here.
					loginResult = 2;
					if (readyToNavigate) {
						readyToNavigate = false;
						startMainActivity();
					}
				}
			}
		}
	}

	/**
	 * Finishing after the start removes the splash from the back stack, so Back cannot return to
	 * it.
	 */
	public void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops only this field's reference to the image; splashAnimator is kept, and its non-null
		// value stops onStart from starting it again.
		if (splashImage != null) {
			splashImage = null;
		}
	}

	/**
	 * The first three cases parse msg.obj as the JSON root. Code 1 in the parsed map means
	 * success, and any other code is shown through ErrorToaster.
	 */
	private class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			JSONObject rootObject;
			Map<String, Object> result = null;
			int resultCode = 0;
			switch (msg.what) {
			case 65793: // login
				rootObject = (JSONObject) msg.obj;
				result = JsonResponseParser.parseUser(rootObject);
				resultCode = (Integer) result.get("code");
				// A success that yields no user ends the wait as a failed login does.
				if (resultCode == 1 && result.get("user") != null) {
					User user = (User) result.get("user");
					if (user != null) {
						User.setLoginUser(user);
						Log.e(TAG,
								"REQUEST_MESSAGE_LOGIN---->"
										+ "getLastUpdatedFavoriteTime="
										+ Prefs.getLastUpdatedFavoriteTime(StartActivity.this));
						// Passes the stored last-updated favorite time; the answer arrives as the
						// favorites message below.
						ServiceApi.getInstance().syncFavorites(
								StartActivity.this, responseHandler, TAG,
								Prefs.getLastUpdatedFavoriteTime(StartActivity.this),
								false, new FinishAction(StartActivity.this));
					}
					// 1 means logged in, and navigation now also waits for favoritesUpdated from
					// the sync response.
					loginResult = 1;
				} else {
					ErrorToaster.getInstance().showError(StartActivity.this,
							resultCode);
					loginResult = 2;
					if (readyToNavigate) {
						readyToNavigate = false;
						startMainActivity();
					}
				}
				break;
			case 65798: // third-party login
				rootObject = (JSONObject) msg.obj;
				result = JsonResponseParser.parseUser(rootObject);
				resultCode = (Integer) result.get("code");
				if(resultCode == 1 && result.get("user") != null) {
					User user = (User) result.get("user");
					if (user != null) {
						User.setLoginUser(user);
						Log.e(TAG,
								"REQUEST_MESSAGE_THIRD_PARTY_LOGIN---->"
										+ Prefs.getLastUpdatedFavoriteTime(StartActivity.this));
						ServiceApi.getInstance().syncFavorites(
								StartActivity.this, responseHandler, TAG,
								Prefs.getLastUpdatedFavoriteTime(StartActivity.this),
								false, new FinishAction(StartActivity.this));

					}
					loginResult = 1;
				} else {
					ErrorToaster.getInstance().showError(StartActivity.this,
							resultCode);
					loginResult = 2;
					if (readyToNavigate) {
						readyToNavigate = false;
						startMainActivity();
					}
				}
				break;
			case 66565: // favorites and addresses sync
				rootObject = (JSONObject) msg.obj;
				result = JsonResponseParser.parseFavoritesAndAddresses(rootObject);
				resultCode = (Integer) result.get("code");
				// Saving the current time on success makes it the value the next sync request
				// passes.
				if (resultCode == 1) {
					Prefs.saveLastUpdatedFavoriteTime(StartActivity.this,
							CommonUtils.currentDateTime());
					Log.e(TAG,"REQUEST_MESSAGE_UPDATE_FAVORITE---->"+Prefs.getLastUpdatedFavoriteTime(StartActivity.this));
					DatabaseHelper dbHelper = new DatabaseHelper(
							StartActivity.this, 6);
					List favoriteList = (List) result.get("favoriteList");
					FavoriteDao dao = new FavoriteDao(dbHelper);
					dao.syncFavorites(favoriteList);
					List addressList = (List) result.get("addressList");
					UserAddressDao addrDao = new UserAddressDao(dbHelper);
					addrDao.saveAll(addressList);
				} else {
					ErrorToaster.getInstance().showError(StartActivity.this,
							resultCode);
				}
				// Set even when the sync failed, so a failed sync does not keep the splash
				// waiting.
				favoritesUpdated = true;
				if (readyToNavigate == true) {
					readyToNavigate = false;
					startMainActivity();
				}
				break;
			// Any failed request shows msg.obj as text and sets loginResult 2, including a failed
			// favorites sync. Navigation then proceeds without favoritesUpdated.
			case 15658734: // request failed
				SZSSToast.makeText(StartActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				loginResult = 2;
				if (readyToNavigate) {
					readyToNavigate = false;
					startMainActivity();
				}
			}
		}
	}

	/**
	 * 0 until an outcome is known; 1 after a successful login; 2 after a failed login, a failed
	 * request, or when no credentials are stored.
	 */
	int loginResult = 0;
	private boolean resumed = false;
}
