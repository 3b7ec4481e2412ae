/*
 * Gets the user's province and city during sign-up, either from a Baidu location fix or from an
 * address picker with the district column hidden. onCreate reads the login type from the
 * arguments. Type 2 carries third-party account fields and type 0 carries a password, and both
 * carry the mobile number and nickname. LoginResultHandler handles the login reply for either
 * type, saves the credentials locally, and asks ServiceApi to sync favorites. That sync reports
 * back to the same handler, whose sync case stores favorites and addresses and then finishes the
 * activity with a fixed result code. The location client is stopped after the first fix with a
 * province, or in onStop.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.api.ErrorToaster;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.dialogs.AddressPopupWindow;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册流程中选择所在地的页面。
 */
public class RegisterLocationFragment extends StatedFragment {
    public static final String TAG = RegisterLocationFragment.class.getSimpleName();
    static final LocationClientOption.LocationMode LOCATION_MODE = LocationClientOption.LocationMode.Hight_Accuracy;
    String mobileNumber;
    String buyerNick;
    private Button commitButton;
    private LinearLayout gpsLayout;
    TextView cityView;
    AddressPopupWindow addressPopup;
    /**
     * Both start as empty strings before any fix or pick. LocationReceiver may overwrite them with
     * null values from a fix.
     */
    String province = "", city = "";
    LocationClient locationClient;
    private LocationReceiver locationReceiver;
    LocationClientOption locationOption = new LocationClientOption();
    LoginResultHandler loginHandler;
    /**
     * 2 selects the third-party fields and 0 selects the password. Any other value leaves both
     * sets of fields null.
     */
    int validateType;
    String platform;
    String openId;
    String sex;
    String headImageUrl;
    private String expiresIn;
    private String token;
    String password;//普通注册或登录时使用
    /**
     * *本地数据库
     */
    private DatabaseHelper dbHelper;
    private LoginInfoDao loginInfoDao;

    /**
     * The listener is registered once here and the client is never started in this method.
     * Arguments are required, since a null bundle would throw on the first getInt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHandler = new LoginResultHandler();

        //注册定位
        locationClient = new LocationClient(getActivity());
        locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);

        Bundle bundle = getArguments();
        validateType = bundle.getInt("validateType");
        mobileNumber = bundle.getString("mobileNumber");
        buyerNick =bundle.getString("buyerNick");
        // Each key read here must match the name the calling fragment used when it filled the
        // bundle.
        if (validateType == 2) {
            platform = bundle.getString("platform");
            openId = bundle.getString("openid");
            sex = bundle.getString("sex");
            headImageUrl = bundle.getString("headimgurl");
            expiresIn = bundle.getString("expires_in");
            token = bundle.getString("token");
            
        }else if(validateType == 0){
            password = bundle.getString("password");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_location, container, false);

        commitButton = (Button) root.findViewById(R.id.fragment_register_location_commit_BN);
        gpsLayout = (LinearLayout) root.findViewById(R.id.fragment_register_location_gps_LL);
        cityView = (TextView) root.findViewById(R.id.fragment_register_location_city_LL_TV);

        // A new popup is built with every view, and onDestroyView drops it. hideDistrict limits
        // the choice to province and city.
        addressPopup = new AddressPopupWindow(getActivity());
        addressPopup.hideDistrict();
        addressPopup.setOnDismissListener(new LocationPickerDismissListener(this));

        gpsLayout.setOnClickListener(new StartLocationClickListener(this));
        cityView.setOnClickListener(new LocationPickerClickListener(this));
        commitButton.setOnClickListener(new RegisterLocationSubmitListener(this));

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoginActivity.title = TAG;
        LoginActivity.getInstance().setListener(null);
        LoginActivity.getInstance().setTitle("所在地");
        LoginActivity.getInstance().hideRightViews();
        // The database is opened with version 6, the same number the sync case and
        // RegisterPasswordFragment pass to DatabaseHelper.
        dbHelper = new DatabaseHelper(getActivity(), 6);
        loginInfoDao = new LoginInfoDao(dbHelper);
    }
    
	/**
	 * Drops the view and popup references so the retained fragment does not hold the destroyed
	 * view tree.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(commitButton!=null){
			commitButton = null;
		}
		if(gpsLayout!=null){
			gpsLayout = null;
		}
		if(cityView!=null){
			cityView = null;
		}
		if(addressPopup!=null){
			addressPopup = null;
		}
	}

    /**
     * The client is stopped before super.onStop. onStop also runs before onDestroyView clears
     * cityView, which LocationReceiver writes to.
     */
    @Override
    public void onStop() {
        if(null != locationClient && locationClient.isStarted()){
            locationClient.stop();
        }
        super.onStop();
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
     * Stores each fix into province and city. It only shows them and stops the client once the fix
     * carries a province, so a fix without one leaves the client running for the next.
     */
    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            province = location.getProvince();
            city = location.getCity();
            if(null != province){
                // With province "A" and city "B", the label reads "A B".
                cityView.setText(String.format("%s %s", province, city));
                if(null != locationClient && locationClient.isStarted()){
                    locationClient.stop();
                }
            }
        }
    }

    /**
     * Handles every server reply for this page, including the favorites sync it starts itself.
     * Sending that sync to loginHandler is what brings the flow to the sync case.
     */
    class LoginResultHandler extends Handler {

        /**
         * The private constructor means the handler can only be created inside this fragment.
         */
        private LoginResultHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment is detached is dropped, because
            // getActivity() would be null.
            if (RegisterLocationFragment.this.isAdded()==false) {
				return;
			}
            switch (msg.what) {
                case 65796: // 登录结果
                    // The map must hold Integer values under "code" and "addPoint", or unboxing
                    // throws. The user is kept as the logged-in user before anything is saved or
                    // synced.
                    Map<String, Object> result = JsonResponseParser.parseUser((JSONObject) msg.obj);
                    int code = (int) result.get("code");
                    String desc = (String) result.get("desc");
                    if (code == 1) {
                        // A nonzero addPoint adds the daily first-login points to the success
                        // toast.
                        int addPoint = (int) result.get("addPoint"); // 获取首次登录积分
                        User userDTO = (User) result.get("user");
                        if (userDTO != null) {
                        	User.setLoginUser(userDTO);
                            if (addPoint != 0) {
                                SZSSToast.makeText(getActivity(), "登录成功 每日首次登录+" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                            } else {
                                SZSSToast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                            }
                            //保存到本地
                            if(loginInfoDao!=null){
                            	// Normal login saves the mobile number and password. loginInfoDao
                            	// is only set in onActivityCreated, hence the null check. The
                            	// favorites sync then asks for changes since the time stored in
                            	// Prefs.
                            	loginInfoDao.saveLogin(mobileNumber, password);
                            }
                            //同步收藏列表
                            ServiceApi.getInstance().syncFavorites(getActivity(), loginHandler, TAG, Prefs.getLastUpdatedFavoriteTime(getActivity()), true, null);
                        } else {
                            SZSSToast.makeText(getActivity(), "登录失败,请重试!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 65799: // 第三方登录结果
                    Map<String, Object> thirdPartyResult = JsonResponseParser.parseUser((JSONObject) msg.obj);
                    int thirdPartyCode = (int) thirdPartyResult.get("code");
                    String thirdPartyDesc = (String) thirdPartyResult.get("desc");
                    if (thirdPartyCode == 1) {
                        int addPoint = (int) thirdPartyResult.get("addPoint"); // 获取首次登录积分
                        User userDTO = (User) thirdPartyResult.get("user");
                        if (userDTO != null) {
                        	User.setLoginUser(userDTO);
                            if (addPoint != 0) {
                                SZSSToast.makeText(getActivity(), "登录成功 每日首次登录+" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                            } else {
                                SZSSToast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                            }
                            //保存到本地
                            if(loginInfoDao!=null){
                            	// Third-party login saves the platform, openId, token and expiry
                            	// instead of a password. It then starts the same favorites sync.
                            	loginInfoDao.saveThirdPartyLogin(platform, openId,token,expiresIn);
                            }
                            
                          //同步收藏列表
                            ServiceApi.getInstance().syncFavorites(getActivity(), loginHandler, TAG, Prefs.getLastUpdatedFavoriteTime(getActivity()), true, null);
                        } else {
                            SZSSToast.makeText(getActivity(), thirdPartyDesc, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unlike the normal login case, a non-1 code is turned into a message by
                        // ErrorToaster rather than by the server's desc.
                        ErrorToaster.getInstance().showError(getActivity(), thirdPartyCode);
                    }
                    break;
                case 66565: // 同步收藏和地址结果
                    // The map must hold "code", "favoriteList" and "addressList" in the expected
                    // shapes. The lists are used as raw Lists and handed to the DAOs unchecked.
                    Map<String, Object> syncResult = JsonResponseParser.parseFavoritesAndAddresses((JSONObject) msg.obj);
                    int syncCode = (int) syncResult.get("code");
                    String syncDesc = (String) syncResult.get("desc");
                    if (syncCode == 1) {
                        // The sync time is saved only on success, so a failed sync is asked for
                        // again from the older time next login.
                        Prefs.saveLastUpdatedFavoriteTime(getActivity(), CommonUtils.currentDateTime());
                        // This opens a separate helper with the same version 6 rather than using
                        // the field set in onActivityCreated.
                        DatabaseHelper dbHelper = new DatabaseHelper(getActivity(), 6);
                        List favorites = (List) syncResult.get("favoriteList");
                        FavoriteDao favoriteDao = new FavoriteDao(dbHelper);
                        favoriteDao.syncFavorites(favorites);
                        List addresses = (List) syncResult.get("addressList");
                        UserAddressDao addressDao = new UserAddressDao(dbHelper);
                        addressDao.saveAll(addresses);
                    } else {
                        SZSSToast.makeText(getActivity(), syncDesc, Toast.LENGTH_LONG).show();
                    }
                    // Both outcomes end the activity with result 7938. The caller sees the same
                    // result whether or not the sync succeeded, because login itself already
                    // worked.
                    getActivity().setResult(7938);
                    getActivity().finish();
                    break;
                case 15658734: // 系统错误
                    // msg.obj must not be null here, since toString is called on it directly.
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

}
