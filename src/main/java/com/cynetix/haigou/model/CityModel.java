/*
 * Data holder for one city: its name and its list of districts. toString prints both, nesting each
 * district's own toString output.
 */
package com.cynetix.haigou.model;

import java.util.List;

public class CityModel {
	private String name;

	private List<DistrictModel> districtList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + districtList
				+ "]";
	}

}
