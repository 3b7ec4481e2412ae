/*
 * Adds a fast-scan product to the cart when its button is clicked. It holds the product and the
 * list adapter, through which it reaches the owning fragment's activity, response handler and
 * selected product. Without a logged-in user it only shows a toast. A product with several
 * attributes opens a choice dialog, while a product with exactly one attribute goes straight to
 * the cart request.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.FastScanAddCartDialog;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 加入购物车
 */
class FastScanAddToCartListener implements View.OnClickListener {
	/**
	 * 商品
	 */
	final Product product;

	/**
	 * 获取一个实例
	 *
	 * @param adapter
	 * @param product
	 */
	FastScanAddToCartListener(FastScanFragment.ProductAdapter adapter, Product product) {
		this.adapter = adapter;
		this.product = product;
	}

	/**
	 * 商品适配器
	 */
	final FastScanFragment.ProductAdapter adapter;

	@Override
	public void onClick(View v) {
		User loginUser = User.getLoginUser();
		if (loginUser == null) { // 未登录
			SZSSToast.makeText(adapter.fragment.getActivity(), "您还没有登录，无法使用该功能", Toast.LENGTH_SHORT).show();
		} else {
			// With a null or empty attribute list neither branch runs, so nothing is sent.
			if (product.getAttributes() != null && product.getAttributes().size() > 1) {
				new FastScanAddCartDialog(adapter.fragment.getActivity(), product).show();
			} else if (product.getAttributes() != null && product.getAttributes().size() == 1) {
				ProductAttribute attr = product.getAttributes().get(0);
				// Stored on the fragment before the request goes out, so it is already set when
				// the response reaches the fragment's handler.
				adapter.fragment.selectedProduct = product;
				String attributeGuid = attr.getAttributeGuid();
				// Asks for a quantity of "1" with the guid of the only attribute.
				ServiceApi.getInstance().addToCart(adapter.fragment.getActivity(), adapter.fragment.responseHandler, FastScanFragment.TAG, product.getProductGuid(), "1", attributeGuid);
			}
		}
		// Tracked on every click, including when the user is not logged in or no request is sent.
		EventTracker.trackBuyButtonClick(adapter.fragment.getActivity(), "add_cart_fast_scan");
	}
}
