/*
 * A popup with three linked wheels for picking a province, a city and a district, filled once from
 * the asset province_data.xml. Loading flattens the parsed tree into an array of province names, a
 * map from province to city names, and a map keyed "province_city" to district names. Moving the
 * province wheel refills the city wheel, which in turn refills the district wheel. Each refresh
 * records the current names that the getters return. The constructor must inflate the views, bind
 * the listeners and load the data before it measures the content that show uses for positioning.
 */
package com.cynetix.haigou.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cynetix.haigou.R;
import com.cynetix.haigou.json.RegionXmlHandler;
import com.cynetix.haigou.model.CityModel;
import com.cynetix.haigou.model.DistrictModel;
import com.cynetix.haigou.model.ProvinceModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择地址的PopupWindow
 * 
 */
public class AddressPopupWindow extends PopupWindow implements
        OnWheelChangedListener {
    private Context context;
    private View contentView;
    private LinearLayout contentLayout;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    private String[] provinces;
    /**
     * Keyed by province name; each value holds that province's city names in file order.
     */
    private Map<String, String[]> cityMap = new HashMap<String, String[]>();
    /**
     * Keyed by province name, an underscore and city name: province A with city B gives key "A_B".
     */
    private Map<String, String[]> districtMap = new HashMap<String, String[]>();

    /**
     * Set first by loadProvinceData and then by every wheel refresh or change; these are what the
     * getters return.
     */
    private String currentProvince = "";
    private String currentCity = "";
    private String currentDistrict = "";
    
    /**
     * Filled in the constructor from the activity's display; show reads screenHeight.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * 构造函数
     * 
     * @param context
     *            Activity context
     */
    public AddressPopupWindow(Context context) {
        super(context);
        this.context = context;
        
        // Order matters: the wheels must exist before listeners are added, and setupWheels needs
        // both the wheels and the loaded data.
        initViews();
        bindListeners();
        setupWheels();

        setContentView(this.contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // On older Android versions, a non-null background together with setOutsideTouchable is
        // what lets touches outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        
        // 设置动画
        this.setAnimationStyle(R.style.popwin_anim_style);
        
        // 获取屏幕宽度和高度
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The context is cast to Activity above, so passing any other Context throws
        // ClassCastException.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        
        // Measuring here makes getMeasuredHeight available to show before the popup has ever been
        // laid out.
        measureView(this.contentLayout);
        
        this.update();
    }

    /**
     * WheelView 的值发生改变时的事件响应
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // An identity check selects the wheel that moved. A province change cascades to city and
        // district, a city change to district only, and a district change just records the new
        // name.
        if (wheel == this.provinceWheel) {
            this.currentProvince = this.provinces[newValue];
            updateCityWheel();
        } else if (wheel == this.cityWheel) {
            this.currentCity = cityMap.get(currentProvince)[newValue];

            updateDistrictWheel();
        } else if (wheel == this.districtWheel) {
            // Uses the same "province_city" key that loadProvinceData builds.
            this.currentDistrict = districtMap.get(currentProvince + "_"
                    + currentCity)[newValue];
        }
    }
    
    
    public void show(View parentView){
    	// The y offset is the screen height minus the measured content height, applied relative to
    	// Gravity.CENTER; for example 1920 - 600 gives 1320 pixels.
    	this.showAtLocation(parentView, Gravity.CENTER, 0, screenHeight - contentLayout.getMeasuredHeight());
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_windows_select_address, null,false);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.popup_window_select_address_content);
        provinceWheel = (WheelView) contentView
                .findViewById(R.id.popup_windows_select_address_province_WL);
        cityWheel = (WheelView) contentView
                .findViewById(R.id.popup_windows_select_address_city_WL);
        districtWheel = (WheelView) contentView
                .findViewById(R.id.popup_windows_select_address_district_WL);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        this.provinceWheel.addChangingListener(this);
        this.cityWheel.addChangingListener(this);
        this.districtWheel.addChangingListener(this);
    }

    /**
     * 设置Wheels
     */
    private void setupWheels() {
        // Must run first, because the province adapter and both update calls read provinces and
        // the maps.
        loadProvinceData();

        this.provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
                provinces));
        this.provinceWheel.setVisibleItems(7);
        this.cityWheel.setVisibleItems(7);
        this.districtWheel.setVisibleItems(7);

        // updateCityWheel already ends by calling updateDistrictWheel, so the district wheel is
        // filled twice during setup.
        updateCityWheel();
        updateDistrictWheel();
    }

    /**
     * 更新区县Wheel的数据
     */
    private void updateDistrictWheel() {
        // Reads the city wheel's selected index rather than trusting currentCity, which also keeps
        // currentCity in line with the wheel.
        int pCurrent = this.cityWheel.getCurrentItem();
        this.currentCity = cityMap.get(this.currentProvince)[pCurrent];

        String[] areas = districtMap.get(this.currentProvince + "_"
                + this.currentCity);

        // A missing key becomes one blank entry, so the wheel still shows a row and areas[0]
        // exists.
        if (null == areas) {
            areas = new String[] { "" };
        }
        this.districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(
                context, areas));
        this.districtWheel.setCurrentItem(0);

        // A city with zero districts yields an empty array. In that case currentDistrict is empty.
        if (areas.length > 0) {
            this.currentDistrict = areas[0];
        } else {
            this.currentDistrict = "";
        }
    }
    
    
    /**
     * 更新城市Wheel的数据
     */
    private void updateCityWheel() {
        // Resets the city wheel to its first entry for the chosen province, then cascades so the
        // districts follow the new city.
        int pCurrent = this.provinceWheel.getCurrentItem();
        this.currentProvince = this.provinces[pCurrent];
        Log.e("mCurrentProviceName", this.currentProvince);

        String[] cities = cityMap.get(currentProvince);

        // A province with no map entry gets one blank city, so cities[0] below exists.
        if (null == cities) {
            cities = new String[] { "" };
        }

        this.cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
                cities));
        this.cityWheel.setCurrentItem(0);

        this.currentCity = cities[0];

        updateDistrictWheel();
    }
    
    /**
     * Measures with no real parent. getChildMeasureSpec with an UNSPECIFIED parent spec gives
     * EXACTLY only for a fixed width and otherwise leaves the width unconstrained. The height is
     * EXACTLY for a fixed positive value and UNSPECIFIED otherwise, so the view reports its
     * natural height.
     */
    private void measureView(View child)  
    {  
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.MATCH_PARENT,  
                    ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
          
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }


    /**
     * 加载省份,城市和区县的数据
     */
    private void loadProvinceData() {
        AssetManager asset = context.getAssets();

        try {

            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            RegionXmlHandler handler = new RegionXmlHandler();
            // RegionXmlHandler builds the province, city and district tree as the SAX parser
            // streams the file.
            parser.parse(input, handler);
            input.close();

            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getProvinces();
            // The first province, its first city and that city's first district become the initial
            // selection.
            if (null != provinceList && !provinceList.isEmpty()) {
                this.currentProvince = provinceList.get(0).getName();

                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (null != cityList && !cityList.isEmpty()) {
                    this.currentCity = cityList.get(0).getName();
                    List<DistrictModel> districtList = cityList.get(0)
                            .getDistrictList();

                    if (districtList.size() > 0) {
                        this.currentDistrict = districtList.get(0).getName();
                    } else {
                        this.currentDistrict = "";
                    }
                }
            }

            // Any failure from here on, including a missing asset or a null list, is caught below
            // as Throwable and printed. Whatever was filled before it is kept.
            provinces = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                provinces[i] = provinceList.get(i).getName();

                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cities = new String[cityList.size()];

                for (int j = 0; j < cityList.size(); j++) {
                    cities[j] = cityList.get(j).getName();

                    // 地区数据
                    List<DistrictModel> districtList = cityList.get(j)
                            .getDistrictList();
                    String[] districts = new String[districtList.size()];
                    DistrictModel[] districtArray = new DistrictModel[districtList
                            .size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        // Each name is passed through a fresh DistrictModel in a local array; only
                        // the names survive, in districts.
                        DistrictModel districtModel = new DistrictModel(
                                districtList.get(k).getName());
                        districtArray[k] = districtModel;
                        districts[k] = districtArray[k].getName();
                    }
                    // For province i and city j, stores that city's district names under key
                    // provinces[i] + "_" + cities[j].
                    districtMap.put(provinces[i] + "_" + cities[j], districts);

                }
                cityMap.put(provinceList.get(i).getName(), cities);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回选择的当前地址里的省份名称
     * 
     * @return 省份名称
     */
    public String getProvince() {
        // Before any wheel moves, this holds the first province from the file.
        return this.currentProvince;
    }

    /**
     * 返回选择的当前地址里的城市名称
     * 
     * @return 城市名称
     */
    public String getCity() {
        return this.currentCity;
    }

    /**
     * 返回选择的当前地址里的区县名称
     * 
     * @return 区县名称
     */
    public String getDistrict() {
        // May be "" when the selected city has no districts.
        return this.currentDistrict;
    }
    
    /**
     * 隐藏区县的控制
     */
    public void hideDistrict(){
    	// Only hides the wheel. Refreshes still set currentDistrict, so getDistrict still returns
    	// the first district of the chosen city.
    	this.districtWheel.setVisibility(View.GONE);
    }


}
