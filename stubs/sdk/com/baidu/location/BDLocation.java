// Stand-in for the Baidu location SDK (not served on Maven Central): a location result with its
// address parts; a part is null when the fix has no address. The constructor is how a result is
// made to hand to the app's listener.
package com.baidu.location;

public class BDLocation {

    private final String province;
    private final String city;
    private final String district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
