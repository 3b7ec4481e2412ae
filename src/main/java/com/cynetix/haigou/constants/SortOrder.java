/*
 * Five-entry table holding 0 to 4, with 3 placed before 2.
 */
package com.cynetix.haigou.constants;

public class SortOrder {
    public static final int[] sortOrder = {
        0,
        1,
        3,
        2,
        4
    };
}
