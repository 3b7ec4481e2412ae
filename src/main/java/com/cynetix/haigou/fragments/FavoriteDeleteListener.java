/*
 * Collects the favorites the user has checked and asks the service to delete them by product guid.
 * Each checked item map is also appended to the fragment's selectedItems, and the result goes to
 * the fragment's messageHandler. When nothing is checked, only a toast is shown.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.view.SZSSToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏删除按钮事件
 */
class FavoriteDeleteListener implements View.OnClickListener {
	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	FavoriteDeleteListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * fragment
	 */
	final FavoriteFragment fragment;

	@Override
	public void onClick(View v) {
		List<String> productGuids = new ArrayList<String>();
		for (Map<String, Object> item : fragment.items) {
			Boolean isChecked = (Boolean) item.get("isChecked");
			// Each item map supplies its checked state under "isChecked" and its Product under
			// "product".
			if (isChecked) {
				fragment.selectedItems.add(item);
				Product product = (Product) item.get("product");
				productGuids.add(product.getProductGuid());
			}
		}
		if (productGuids.size() > 0) {
			ServiceApi.getInstance().deleteFavorites(fragment.getActivity(), fragment.messageHandler, FavoriteFragment.TAG, productGuids, true);
		} else { // 没有选择商品
			SZSSToast.makeText(fragment.getActivity(), "主人，请选择要删除的收藏", Toast.LENGTH_SHORT).show();
        }
    }
}
