/*
 * Lets the user create or change a delivery address, sends it to the server and mirrors the result
 * in the local address table. onCreate reads addressState and, for an edit, the passed address,
 * whose province, city and area seed the region fields that are used on save; a location fix can
 * later overwrite them. The toolbar's right button calls saveAddress, which validates the form,
 * adds 省/市 suffixes, refuses a locally existing duplicate and asks ServiceApi to add or update,
 * with AddressHandler as the reply target. On success AddressHandler stores the record locally and
 * then pops the back stack, or, when addressState is 2, opens ConfirmOrderFragment with the new
 * address.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.dialogs.AddressPopupWindow;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.entity.UserAddress;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Add/edit page for a delivery address. onRightButtonClick saves and onLeftButtonClick goes back; both reach this
 * fragment through the ToolbarButtonListener registered in onActivityCreated.
 */
public class EditAddressFragment extends Fragment implements ToolbarButtonListener {
    /**
     * Written to MainActivity.currentFragmentTag, passed as the request tag to every ServiceApi
     * call, and used as the analytics page name.
     */
    public static final String TAG = EditAddressFragment.class.getSimpleName();

    /**
     * Created in onCreateView and nulled in onDestroyView; each ServiceApi call gets it as the
     * target that receives the reply.
     */
    private AddressHandler handler;
    private EditText receiverEdit;
    private EditText phoneEdit;
    TextView cityText;
    private EditText detailEdit;
    private LinearLayout gpsLayout;

    /**
     * 0、2 时新增地址，1 时编辑地址；为 2 时表示从确认订单页面跳转而来，
     * 保存地址信息后打开确认订单页面
     */
    private int addressState;

    /**
     * addressState 为 1 时传入的待编辑地址
     */
    public UserAddress address;

    /**
     * Local address table: it backs the duplicate check and the first-address default rule, and it
     * takes the insert or update after the server accepts a change.
     */
    private UserAddressDao addressRepository;

    /**
     * Kept so that, when addressState is 2, the same Bundle can be handed on to
     * ConfirmOrderFragment with the new address added.
     */
    private Bundle arguments;

    /**
     * Location model
     */
    LocationClient locationClient;
    LocationClientOption locationOption = new LocationClientOption();
    private AddressLocationListener locationListener;
    static final LocationClientOption.LocationMode LOCATION_MODE = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * The region that saveAddress sends, kept apart from cityText, whose text is only a display
     * form with suffixes removed; the fields are empty until an edited address or a location fix
     * sets them.
     */
    String province = "",city = "",area = "";

    /*
     * Popup model
     */
    AddressPopupWindow popupWindow;

    /*
     * 用于判断用户是否设置为默认收货地址
     */
    private boolean isDefault = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity(), 6);
        addressRepository = new UserAddressDao(databaseHelper);

        // Without arguments addressState stays 0, so the page works as an add page.
        arguments = getArguments();
        if(arguments != null){
            addressState = arguments.getInt("addressState");
            // Only an edit copies the region from the passed address, so saving an edit without
            // choosing a new region keeps the old one.
            if(addressState == 1){
                address = arguments.getParcelable("address");
                province = address.getProvince();
                city = address.getCity();
                area = address.getArea();
            }
        }


        // Location module
        locationClient = new LocationClient(getActivity());
        // The listener is registered once here; fixes arrive only while the client is started, and
        // both onReceiveLocation and onStop stop it.
        locationListener = new AddressLocationListener();
        locationClient.registerLocationListener(locationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_address,container,false);
        handler = new AddressHandler();
        receiverEdit = (EditText) view.findViewById(R.id.fragment_edit_address_receiver_ET);
        phoneEdit = (EditText) view.findViewById(R.id.fragment_edit_address_phone_ET);
        cityText = (TextView) view.findViewById(R.id.fragment_edit_address_city_LL_TV);
        detailEdit = (EditText) view.findViewById(R.id.fragment_edit_address_detail_ET);
        gpsLayout = (LinearLayout) view.findViewById(R.id.fragment_edit_address_gps_BN);
        gpsLayout.setOnClickListener(new LocateAddressClickListener(this));

        popupWindow = new AddressPopupWindow(getActivity());
        popupWindow.setOnDismissListener(new RegionPickerDismissListener(this));

        phoneEdit.setOnEditorActionListener(new RegionPickerEditorListener(this));
        cityText.setOnClickListener(new RegionPickerClickListener(this));
        // For an edit, the text drops a trailing 省 from the province and a trailing 市 from the
        // city for display only: 广东省, 深圳市, 南山区 shows as "广东 深圳 南山区", while the region fields keep
        // the full form.
        if(addressState == 1) {
            if(address != null){
                String provinceStr = address.getProvince();
                String cityStr = address.getCity();
                if(provinceStr.endsWith("省")){
                    provinceStr = provinceStr.substring(0,provinceStr.length()-1);
                }
                if(cityStr.endsWith("市")){
                    cityStr = cityStr.substring(0,cityStr.length()-1);
                }
                receiverEdit.setText(address.getName());
                phoneEdit.setText(address.getTel());
                cityText.setText(provinceStr + " " + cityStr + " " + address.getArea());
                detailEdit.setText(address.getAddress());
            }
        }else{
            // Adding starts from blank fields, so validateInput rejects a save until every field
            // has been filled.
            receiverEdit.setText("");
            phoneEdit.setText("");
            cityText.setText("");
            detailEdit.setText("");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this page as the activity's listener, so onLeftButtonClick and onRightButtonClick callbacks come
        // to this fragment.
        MainActivity.currentFragmentTag = TAG;
        // currentFragmentTag is set first, so anything that reads it while the menu is rebuilt
        // sees this page.
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("编辑收货地址");
        MainActivity.getInstance().setToolbarButtonListener(this);
        MainActivity.getInstance().showRightText("完成");
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    @Override
    public void onLeftButtonClick() {
        MainActivity.getInstance().onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        saveAddress();
    }

    /**
     * Hides the keyboard and validates the four texts; only if no identical address is stored
     * locally does it send an add (states 0 and 2) or an update (state 1), whose reply reaches
     * AddressHandler. Any other state sends nothing.
     */
    private void saveAddress() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().
                    getSystemService(getActivity().INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String receiver = receiverEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        // This local address hides the field of the same name; below, the edited record is reached
        // as this.address.
        String address = cityText.getText().toString().trim();
        if (validateInput(receiver, phone, detail, address)) {
            String province = this.province;
            String city = this.city;
            String area = this.area;
            // Suffixes are added to copies only: "广东" becomes "广东省" and "深圳" becomes "深圳市"; a
            // municipality or region (北京市, 内蒙古自治区) keeps its name. The area is sent unchanged, and
            // the fields keep their own form.
            if(!this.province.endsWith("省") && !this.province.endsWith("市") && !this.province.endsWith("区")){
                province = this.province + "省";
            }
            if(!this.city.endsWith("市")){
                city = this.city + "市";
            }
            // Compared with the local table using the suffixed region and the trimmed texts; on a
            // match only the toast is shown and no request is sent.
            if (!addressRepository.exists(province, city, area, detail,
                    receiver, phone)) {
                switch (addressState) {
                    //保存新地址
                    case 0:
                    case 2:
                        isDefault = false;
                        // When the local table is empty the new address is sent as the default;
                        // isDefault is a field so that AddressHandler can store the same flag
                        // locally.
                        if(addressRepository.getCount() == 0){
                            isDefault = true;
                        }
                        ServiceApi.getInstance().addAddress(getActivity(), handler, TAG, province,
                                city, area, detail, receiver, phone,
                                isDefault);
                        break;
                    //编辑地址
                    case 1:
                        // An edit keeps the record's current default state: defaultType 1 maps to
                        // true, and AddressHandler writes it back as 1 or 0.
                        isDefault = this.address.getDefaultType() == 1;
                        ServiceApi.getInstance().updateAddress(getActivity(), handler, TAG, this.address.getId(),
                                province, city, area, detail, receiver, phone,
                                isDefault);
                        break;
                    default:

                        break;
                }
            } else {
                SZSSToast.makeText(getActivity(), "已有一条相同的收货地址", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Hides any open keyboard, then shows the region popup over this fragment's root view.
     */
    final void showAddressPicker() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().
                    getSystemService(getActivity().INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        popupWindow.show(getView());
    }

    /**
     * A fix that carries a province sets all three region fields, shows them in cityText without
     * 省/市 suffixes and stops the client, so each start yields one accepted fix.
     */
    private class AddressLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String locatedProvince = bdLocation.getProvince();
            // 定位失败时没有省份信息，保留之前选择的省市区
            if (locatedProvince != null) {
                province = locatedProvince;
                city = bdLocation.getCity();
                area = bdLocation.getDistrict();
                // Example: 广东省, 深圳市, 南山区 gives the parts 广东, 深圳, 南山区 and the text "广东 深圳 南山区 "
                // with a trailing space, which saveAddress trims before validating.
                String location = String.format("%s %s %s", province, city, area);
                String[] parts = location.split(" ");
                location = "";
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].endsWith("省") || parts[i].endsWith("市")) {
                        parts[i] = parts[i].substring(0, parts[i].length() - 1);
                    }
                    location = location + parts[i] + " ";
                }
                cityText.setText(location);
                if (locationClient != null && locationClient.isStarted()) {
                    locationClient.stop();
                }
            }
        }
    }

    /**
     * Checks receiver, phone, detail and region in that order and toasts only the first empty one.
     * The inputs are already trimmed, so whitespace-only text counts as empty; only emptiness is
     * checked, not format.
     */
    private boolean validateInput(String receiver, String phone, String detail, String region) {
        if (receiver.equals("")) {
            SZSSToast.makeText(getActivity(), "收件人不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (phone.equals("")) {
            SZSSToast.makeText(getActivity(), "收件人电话不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (detail.equals("")) {
            SZSSToast.makeText(getActivity(), "详细地址不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (region.equals("")) {
            SZSSToast.makeText(getActivity(), "省市区不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onStop() {
        // Stop locate
        if (locationClient != null && locationClient.isStarted()) {
            // Ends locating when the page leaves the screen; the listener stays registered for a
            // later start.
            locationClient.stop();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page named by TAG; onPause ends it under the same name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Drops the view references once the view is gone; onCreateView builds new ones, including a
     * new handler, when the view returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            handler = null;
        }

        if (receiverEdit != null) {
            receiverEdit = null;
        }
        if (phoneEdit != null) {
            phoneEdit = null;
        }
        if (cityText != null) {
            cityText = null;
        }
        if (detailEdit != null) {
            detailEdit = null;
        }
        if (gpsLayout != null) {
            gpsLayout.removeAllViews();
            gpsLayout = null;
        }
        if (popupWindow != null) {
            popupWindow = null;
        }
    }

    /**
     * Created in onCreateView, so it runs on the main thread's looper. It ignores every reply once
     * the fragment is detached, because each branch uses getActivity.
     */
    private class AddressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                switch (msg.what) {
                    // 新增地址的结果
                    case 66817:
                        // parseAddressId gives a map with code, desc and, on success, addressId;
                        // code 1 means the server accepted the address.
                        Map<String, Object> data = JsonResponseParser.parseAddressId((JSONObject) msg.obj);
                        int code = (int) data.get("code");
                        String desc = (String) data.get("desc");
                        if (code == 1) {
                            String addressId = (String) data.get("addressId");
                            // The local record is rebuilt from the current inputs and region
                            // fields, so it matches what was sent only if they have not changed
                            // meanwhile.
                            String receiver = receiverEdit.getText().toString().trim();
                            String phone = phoneEdit.getText().toString().trim();
                            String detail = detailEdit.getText().toString().trim();
                            int isDefaultFlag = isDefault? 1:0;
                            UserAddress newAddress = new UserAddress(addressId,
                                    User.getLoginUser().getUserGuid(), province, city, area, detail,
                                    receiver, phone,isDefaultFlag);
                            addressRepository.insert(newAddress);
                            SZSSToast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();

                            if(addressState == 2){
                                // 从确认订单页面跳转而来：带着新地址打开确认订单页面
                                ConfirmOrderFragment orderFragment = new ConfirmOrderFragment();
                                // Adds the new address to the Bundle that came from the previous
                                // page, so ConfirmOrderFragment receives the original arguments
                                // plus this address.
                                arguments.putParcelable("address", newAddress);
                                orderFragment.setArguments(arguments);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,orderFragment).addToBackStack(MainActivity.currentFragmentTag).commit();
                            }else {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // 修改地址的结果
                    case 66819:
                        // Same parser as for an add; only code and desc are read here.
                        data = JsonResponseParser.parseAddressId((JSONObject) msg.obj);
                        code = (int) data.get("code");
                        desc = (String) data.get("desc");
                        if (code == 1) {
                            String receiver = receiverEdit.getText().toString().trim();
                            String phone = phoneEdit.getText().toString().trim();
                            String detail = detailEdit.getText().toString().trim();
                            int isDefaultFlag = isDefault? 1:0;
                            // Keeps the edited record's id and default flag, so the local row is
                            // replaced rather than added.
                            addressRepository.update(new UserAddress(address.getId(), User
                                    .getLoginUser().getUserGuid(), province, city, area,
                                    detail, receiver, phone,isDefaultFlag));
                            SZSSToast.makeText(getActivity(),"修改成功", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // 直接显示消息内容
                    case 15658734:
                        // msg.obj is shown as its toString text.
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
