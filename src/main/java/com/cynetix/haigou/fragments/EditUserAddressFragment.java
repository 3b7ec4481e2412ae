/*
 * Lets the logged-in user change their province and city, shown together in one text view. In
 * onCreate a Baidu LocationClient is created with LocationReceiver registered on it, and that
 * receiver overwrites the province and city fields and the text. The region popup listeners get
 * this fragment as well and can reach those package-visible fields. The toolbar's right button
 * sends province and city through ServiceApi.updateUser, with saveHandler as the reply target.
 * SaveHandler then copies them into the login User, adds any awarded points and goes back.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.AddressPopupWindow;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class EditUserAddressFragment extends Fragment implements ToolbarButtonListener {
    public static final String TAG = EditUserAddressFragment.class.getSimpleName();
    private String address;
    private SaveHandler saveHandler;

    public static EditUserAddressFragment newInstance(String address) {
        EditUserAddressFragment fragment = new EditUserAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    public EditUserAddressFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The address comes only from the bundle that newInstance builds, so the fragment must be
        // created through newInstance for getArguments() to hold it.
        address = getArguments().getString("address");
        saveHandler = new SaveHandler();
        // The client and receiver are made once per fragment instance, not per view, so the same
        // pair is reused if the view is rebuilt from the back stack.
        locationClient = new LocationClient(getActivity());
        locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_address, container, false);
        cityView = (TextView) view.findViewById(R.id.fragment_edit_user_address_city_LL_TV);
        gpsButton = (LinearLayout) view.findViewById(R.id.fragment_edit_user_address_gps_BN);
        // Only the passed-in address is displayed here; province and city stay empty strings until
        // a location result or other code assigns them.
        cityView.setText(address);
        gpsButton.setOnClickListener(new LocateUserAddressClickListener(this));
        addressPopup = new AddressPopupWindow(getActivity());
        addressPopup.hideDistrict();
        // Each region listener is handed this fragment, so it works on the same cityView, province
        // and city fields that the save path reads.
        addressPopup.setOnDismissListener(new UserRegionDismissListener(this));
        cityView.setOnClickListener(new UserRegionClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag is set before invalidateOptionsMenu so the activity rebuilds its menu for this
        // page.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("所在地");
        // Registers this fragment as the ToolbarButtonListener, so MainActivity can call
        // onLeftButtonClick and onRightButtonClick.
        MainActivity.getInstance().setToolbarButtonListener(this);
        MainActivity.getInstance().showRightText("保存");
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    @Override
    public void onLeftButtonClick() {
        MainActivity.getInstance().onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        // An empty or null province means no region was ever chosen, so saving just leaves the
        // page without a request.
        if (province == null || province.equals("")) {
            MainActivity.getInstance().onBackPressed();
        } else if (User.getLoginUser() != null) {
            // The reply lands in SaveHandler, which reads province and city again when it runs, so
            // the locally stored values are whatever the fields hold at reply time.
            ServiceApi.getInstance().updateUser(getActivity(), saveHandler, TAG, User.getLoginUser().getUserGuid(), null, null, null, null, province, city);
        } else {
            SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause so the time spent on the page is
        // recorded under TAG.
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
        if (cityView != null) {
            cityView = null;
        }
        if (gpsButton != null) {
            gpsButton.removeAllViews();
            gpsButton = null;
        }
        if (addressPopup != null) {
            addressPopup = null;
        }
        // The client is stopped only when it is running; the instance itself is kept, because it
        // was created in onCreate rather than with the view.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    TextView cityView;
    AddressPopupWindow addressPopup;
    /**
     * Both start as empty strings, not null, so the empty test in onRightButtonClick holds before
     * any location arrives.
     */
    String province = "", city = "";
    private LinearLayout gpsButton;
    LocationClient locationClient;
    LocationClientOption locationOption = new LocationClientOption();
    private LocationReceiver locationReceiver;
    static final LocationClientOption.LocationMode LOCATION_MODE = LocationClientOption.LocationMode.Hight_Accuracy;// 定位模式



    private class SaveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has been removed, when getActivity() would be
            // null; such messages are dropped.
            if (EditUserAddressFragment.this.isAdded()) {
                switch (msg.what) {
                    // For this message the obj is a JSON response whose parsed "code" of 1 means
                    // the update succeeded.
                    case 71173:
                        Map<String, Object> dataMap = JsonResponseParser.parseWithPoints((JSONObject) msg.obj);
                        int serviceResponseCode = (Integer) dataMap.get("code");
                        String serviceResponseDesc = (String) dataMap.get("desc");

                        if (serviceResponseCode == 1) {
                            int addPoint = (Integer)dataMap.get("addPoint");
                            if (User.getLoginUser() != null) {
                                User.getLoginUser().setProvince(province);
                                User.getLoginUser().setCity(city);

                                if (addPoint != 0) {
                                    // Points are added to the cached user, for example 100
                                    // existing points plus an addPoint of 5 gives 105, and the
                                    // toast then shows "+5".
                                    User.getLoginUser().setPoint(User.getLoginUser().getPoint() + addPoint);
                                    SZSSToast.makeText(getActivity(), "地址修改成功"+" +" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                                } else {
                                    SZSSToast.makeText(getActivity(), "地址修改成功", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                            // The page closes after any success, even when the cached user has
                            // expired and was not updated.
                            MainActivity.getInstance().onBackPressed();
                        } else {
                            SZSSToast.makeText(getActivity(), serviceResponseDesc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // For this message the obj's text is shown to the user unchanged.
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Both fields are overwritten before the null check, so a result with no province
            // leaves province null, and a later save then only goes back.
            province = bdLocation.getProvince();
            city = bdLocation.getCity();

            if (province != null) {
                cityView.setText(String.format("%s %s", province, city));
                // The client keeps running until a result carries a province or the view is
                // destroyed; results without one leave the text unchanged.
                if (locationClient != null && locationClient.isStarted()){
                    locationClient.stop();
                }
            }
        }

    }
}
