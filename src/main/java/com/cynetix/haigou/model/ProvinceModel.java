/*
 * Data holder for a province name and its cities, the top of a province, city and district tree;
 * toString prints the whole nested tree.
 */
package com.cynetix.haigou.model;

import java.util.List;

public class ProvinceModel {

	
	private String name;
	
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}
	
	
}
