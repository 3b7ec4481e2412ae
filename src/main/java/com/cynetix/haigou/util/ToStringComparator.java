package com.cynetix.haigou.util;

import java.util.Comparator;

class ToStringComparator implements Comparator<Object> {

	public int compare(Object arg0, Object arg1) {
		int val = arg0.toString().compareTo(arg1.toString());
		return val;
	}
}
