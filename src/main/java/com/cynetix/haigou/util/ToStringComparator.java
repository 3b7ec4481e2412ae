/*
 * Orders any objects by the natural ordering of their toString() values.
 */
package com.cynetix.haigou.util;

import java.util.Comparator;

class ToStringComparator implements Comparator<Object> {

	public int compare(Object lhs, Object rhs) {
		return lhs.toString().compareTo(rhs.toString());
	}
}
