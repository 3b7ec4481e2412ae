/*
 * Data holder for a single district name, set by constructor or setter; toString wraps the name in
 * a labelled form.
 */
package com.cynetix.haigou.model;

public class DistrictModel {
	
	/** 地址名称 **/
	private String name;

	public DistrictModel(){}
	public DistrictModel(String name) {
		super();
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "DistrictModel [name=" + name
				+ "]";
	}
	

}
