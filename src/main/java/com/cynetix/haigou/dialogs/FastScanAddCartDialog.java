/*
 * Shows a scanned product in a dialog where the user picks an attribute and a quantity, then adds
 * it to the login user's cart. onCreate asks ServiceApi for stock and names MessageHandler as the
 * reply target. The stock reply fills stockMsgs and runs bindProduct, which fills the views and
 * attaches the quantity, attribute and submit listeners. QuantityTextWatcher and
 * FastScanSubmitClickListener read the package-private fields directly. The submit listener sends
 * addToCart through the same handler, and that reply merges the item into the cart and opens
 * FastScanAddCartSuccessDialog.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.entity.StockMsg;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.AutoViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快速扫描结果弹出框
 */
public class FastScanAddCartDialog extends Dialog {

	/**
	 * Sent as the request tag with the stock check here and with addToCart from
	 * FastScanSubmitClickListener.
	 */
	public static final String TAG = FastScanAddCartDialog.class
			.getSimpleName();

	Context context;
	Product product;
	/**
	 * Starts empty so size checks work before the stock reply arrives. The reply replaces it, and
	 * its entries are read by attribute position here and in QuantityTextWatcher.
	 */
	ArrayList<StockMsg> stockMsgs;
	/**
	 * Receives both the stock reply and the add-to-cart reply. The no-argument Handler binds to
	 * the looper of the thread that builds the dialog.
	 */
	MessageHandler handler;
	/**
	 * Set to 1 in bindProduct. Typed input and the +/- buttons change only numberEdit, which an
	 * attribute change reads.
	 */
	private int quantity;
	private TextView nameView;
	private TextView stockView;
	private TextView priceView;
	private TextView limitView;
	private LinearLayout tasteLayout;
	/**
	 * Package-private, like numberEdit, so the watcher and the submit listener read the selection
	 * directly.
	 */
	AutoViewGroup tasteGroup;
	private Button commitButton;
	private ImageView subButton;
	private ImageView addButton;
	EditText numberEdit;

	/**
	 * Only stores state; the views are looked up in onCreate.
	 */
	public FastScanAddCartDialog(final Context context, Product product) {
		super(context, R.style.FastScanDislogStyle);
		this.context = context;
		this.product = product;
		this.stockMsgs = new ArrayList<StockMsg>();
		this.handler = new MessageHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fast_scan_add_cart);
		// An outside touch dismisses the dialog, and MessageHandler then drops any late reply
		// because isShowing() is false.
		setCanceledOnTouchOutside(true);
		nameView = ((TextView) findViewById(R.id.dialog_fast_add_cart_product_name_TV));
		stockView = (TextView) findViewById(R.id.dialog_fast_add_cart_product_stock_TV);
		priceView = ((TextView) findViewById(R.id.dialog_fast_add_cart_product_price_TV));
		limitView = ((TextView) findViewById(R.id.dialog_fast_add_cart_product_limit_TV));
		tasteGroup = ((AutoViewGroup) findViewById(R.id.dialog_fast_add_cart_product_taste_VG));
		commitButton = ((Button) findViewById(R.id.dialog_fast_add_cart_product_commit_BN));
		subButton = ((ImageView) findViewById(R.id.dialog_fast_add_cart_product_sub_BN));
		addButton = ((ImageView) findViewById(R.id.dialog_fast_add_cart_product_add_BN));
		numberEdit = ((EditText) findViewById(R.id.dialog_fast_add_cart_product_num_ET));
		tasteLayout = ((LinearLayout) findViewById(R.id.dialog_fast_add_cart_product_taste_LL));
		// Views are filled only when the stock reply reaches MessageHandler, which calls
		// bindProduct. FastScanDismissAction dismisses this dialog when its execute() runs.
		ServiceApi.getInstance().checkStock(context, handler, TAG,
				new FastScanDismissAction(this), product.getProductGuid());
	}

	/**
	 * Fills the views from product and stockMsgs, then attaches the listeners. A product without
	 * attributes hides the attribute row and uses limit 0 and status 2. Otherwise the first
	 * attribute is preselected, and its limit and stock entry set the limit text, the stock label
	 * and the +/- states.
	 */
	private void bindProduct() {
		quantity = 1;
		nameView.setText(product.getFullName());
		priceView.setText(CommonUtils
				.formatNumber(product.getDiscountPrice(), context));
		// Written before the text watcher is attached at the end, so this initial 1 does not run
		// QuantityTextWatcher.
		numberEdit.setText(String.valueOf(quantity));
		if ((product.getAttributes() == null)
				|| (product.getAttributes().size() == 0)) {
			tasteLayout.setVisibility(View.GONE);
			// Status 2 treats the item as in stock, so updateButtons(1, 0, 2) enables add and
			// disables sub.
			int stockStatus = 2;
			updateButtons(quantity, 0, stockStatus);
		} else {
			tasteLayout.setVisibility(View.VISIBLE);
			tasteGroup.setSelectedPos(0);

			StockMsg stockMsg = null;
			if (stockMsgs.size() > 0) {
				stockMsg = stockMsgs.get(0);
			}
			updateStockStatus(0);

			tasteGroup.removeAllViews();
			for (int i = 0; i < product.getAttributes().size(); i++) {
				tasteGroup.addTextItem(i, product
						.getAttributes().get(i).getAttributeName());
			}
			tasteGroup.setOnItemClickListener(new AttributeSelectedListener(
					product));
			int selectedPos = tasteGroup.getSelectedPos();
			// The raw attribute limit goes to updateButtons below; updateLimitText lowers only its
			// own copy to the stock count, for the label.
			int limitNum = product.getAttributes().get(
					selectedPos).getLimitNum();
			updateLimitText(limitNum, stockMsg);

			int stockStatus = 2;
			if (stockMsg != null) {
				stockStatus = stockMsg.getStockStatus();
			}
			updateButtons(quantity, limitNum, stockStatus);
		}

		// Moves the cursor after the digits.
		numberEdit.setSelection(numberEdit.getText().length());
		addButton.setOnClickListener(new QuantityClickListener(true));
		subButton.setOnClickListener(new QuantityClickListener(false));
		numberEdit.addTextChangedListener(new QuantityTextWatcher(this));
		commitButton.setOnClickListener(new FastScanSubmitClickListener(this));
	}

	/**
	 * @param select
	 *            知道是那个属性
	 */
	private void updateStockStatus(int select) {
		// Status 0 disables ordering and quantity input, 1 shows a low-stock label, and 2 hides
		// the label. Other values, or no stockMsgs entry at select, change nothing.
		if ((this.stockMsgs != null) && (this.stockMsgs.size() > select)) {
			switch (this.stockMsgs.get(select).getStockStatus()) {
			case 0:
				stockView.setVisibility(View.VISIBLE);
				stockView.setTextColor(context.getResources().getColor(
						R.color.stock_empty));
				stockView.setText("已售完");
				// Sold out also relabels and disables the commit button, so that attribute cannot
				// be submitted.
				commitButton.setText("已售完");
				commitButton.setEnabled(false);
				numberEdit.setEnabled(false);
				break;
			case 1:
				stockView.setVisibility(View.VISIBLE);
				stockView.setTextColor(context.getResources().getColor(
						R.color.stock));
				stockView.setText("库存紧缺");
				commitButton.setText("确定");
				commitButton.setEnabled(true);
				numberEdit.setEnabled(true);
				break;
			case 2:
				stockView.setVisibility(View.INVISIBLE);
				commitButton.setText("确定");
				commitButton.setEnabled(true);
				numberEdit.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * A limitNum of 0 means no limit and is capped at 99, so quantity 99 disables add. Status 0
	 * disables both buttons; unknown statuses leave them as they were.
	 */
	public void updateButtons(int quantity, int limitNum, int stockStatus) {
		if (limitNum == 0) {
			limitNum = 99;
		}
		switch (stockStatus) {
		case 0:
			addButton.setEnabled(false);
			subButton.setEnabled(false);
			break;
		case 1:
		case 2:
			// The limit check comes first, so with limit 1 and quantity 1, add is disabled while
			// sub stays enabled.
			if (quantity >= limitNum) {
				addButton.setEnabled(false);
				subButton.setEnabled(true);
			} else if (quantity <= 1) {
				subButton.setEnabled(false);
				addButton.setEnabled(true);
			} else {
				addButton.setEnabled(true);
				subButton.setEnabled(true);
			}
			break;
		}
	}

	/**
	 * Shows the smaller of the attribute limit and the stock count. A limit of 0 stays 0 and
	 * clears the text, unless the stock status is 1, in which case the stock count is shown.
	 * Example: limit 10 with 6 in stock shows 6; limit 0 with status 1 and 4 in stock shows 4;
	 * limit 10 with 0 in stock clears the text.
	 */
	private void updateLimitText(int limitNum, StockMsg stockMsg) {
		if (stockMsg != null) {
			int stockNum = stockMsg.getProductNum();
			if (limitNum > stockNum) {
				limitNum = stockNum;
			} else if ((limitNum == 0) && (stockMsg.getStockStatus() == 1)) {
				limitNum = stockNum;
			}
		}
		if (limitNum == 0) {
			limitView.setText("");
		} else {
			limitView.setText("限购" + limitNum + "件");
		}
	}

	/**
	 * Only rewrites numberEdit; the text change runs QuantityTextWatcher, which clamps the value
	 * and updates the buttons. Empty text becomes 1 on add and 0 on subtract. Subtracting from 1
	 * writes 0, which the watcher turns back into 1.
	 */
	private class QuantityClickListener implements View.OnClickListener {

		boolean increase = false;

		public QuantityClickListener(boolean increase) {
			this.increase = increase;
		}

		@Override
		public void onClick(View v) {
			int quantity = 0;
			if (!numberEdit.getText().toString().trim().equals("")) {
				quantity = Integer.parseInt(numberEdit.getText().toString()
						.trim());
				if (this.increase)
					quantity++;
				else
					quantity--;
			} else {
				if (this.increase == true)
					quantity = 1;
			}

			numberEdit.setText(String.valueOf(quantity));
			numberEdit.setSelection(numberEdit.getText().length());
		}
	}

	private class AttributeSelectedListener implements
			AutoViewGroup.OnItemClickListener {
		private Product product;

		public AttributeSelectedListener(Product product) {
			this.product = product;
		}

		@Override
		public void onItemClick(View view, int position) {
			// Indexes stockMsgs by attribute position; an attribute without an entry gets none.
			StockMsg stockMsg = null;
			if (position < FastScanAddCartDialog.this.stockMsgs.size()) {
				stockMsg = FastScanAddCartDialog.this.stockMsgs
						.get(position);
			}
			int limitNum = this.product.getAttributes()
					.get(position).getLimitNum();
			FastScanAddCartDialog.this.updateLimitText(limitNum, stockMsg);
			int stockStatus = 2;
			if (stockMsg != null) {
				stockStatus = stockMsg.getStockStatus();
			}
			// Passes numberEdit's current value.
			FastScanAddCartDialog.this.updateButtons(
					Integer.parseInt(FastScanAddCartDialog.this.numberEdit.getText()
							.toString().trim()), limitNum, stockStatus);
			// Runs last. For a position with no stock entry it changes nothing, so the label and
			// commit button keep their previous state.
			FastScanAddCartDialog.this.updateStockStatus(position);
		}
	}

	class MessageHandler extends Handler {
		private MessageHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the dialog has closed are ignored.
			if (FastScanAddCartDialog.this.isShowing()) {
				switch (msg.what) {
				// msg.obj is shown as text in a short toast.
				case 15658734:
					Toast.makeText(FastScanAddCartDialog.this.context,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				// Add-to-cart reply. Code 1 updates the local cart and opens the success dialog;
				// any other code dismisses this dialog and toasts desc.
				case 66306:
					Map<String, Object> result = JsonResponseParser
							.parseCartId((JSONObject) msg.obj);
					int code = (Integer) result.get("code");
					String desc = (String) result.get("desc");
					if (code == 1) {
						// attr stays null for products without attributes; otherwise it is the
						// attribute selected in tasteGroup when the reply arrives.
						ProductAttribute attr = null;
						if ((FastScanAddCartDialog.this.product != null)
								&& (FastScanAddCartDialog.this.product
										.getAttributes() != null)
								&& (FastScanAddCartDialog.this.product
										.getAttributes().size() > 0)) {
							int selectedPos = FastScanAddCartDialog.this.tasteGroup
									.getSelectedPos();
							attr = FastScanAddCartDialog.this.product
									.getAttributes().get(selectedPos);
						}
						String quantity = FastScanAddCartDialog.this.numberEdit
								.getText().toString().trim();
						// Empty text is reset to 1, as the submit listener does, so parseInt below
						// gets digits.
						if (quantity.equals("")) {
							FastScanAddCartDialog.this.numberEdit.setText("1");
							FastScanAddCartDialog.this.numberEdit
									.setSelection(FastScanAddCartDialog.this.numberEdit
											.getText().length());
							quantity = FastScanAddCartDialog.this.numberEdit
									.getText().toString().trim();
						}
						String cartId = (String) result.get("cartId");
						if (FastScanAddCartDialog.this.product != null) {
							Cart newCart = new Cart(cartId, Integer.parseInt(quantity),
									FastScanAddCartDialog.this.product, attr);
							// Merges into the login user's cart list. The first Cart equal to
							// newCart, by Cart.equals, has quantity added to its amount: 2 plus 3
							// gives 5. With no match newCart is appended, and a null list is left
							// alone.
							ArrayList<Cart> carts = User.getLoginUser()
									.getCart();
							if (carts != null) {
								boolean exist = false;
								Iterator iterator = carts.iterator();
								while (iterator.hasNext()) {
									Cart cart = (Cart) iterator.next();
									if (newCart.equals(cart)) {
										cart.setAmount(cart.getAmount()
												+ Integer.parseInt(quantity));
										exist = true;
										break;
									}
								}
								if (!exist)
									User.getLoginUser().getCart().add(newCart);
							}
						}
						FastScanAddCartDialog.this.dismiss();
						new FastScanAddCartSuccessDialog(
								FastScanAddCartDialog.this.context).show();
					} else {
						FastScanAddCartDialog.this.dismiss();
						Toast.makeText(FastScanAddCartDialog.this.context, desc,
								Toast.LENGTH_LONG).show();
					}
					break;
				// Stock reply. Code 1 replaces stockMsgs and binds the views; any other code only
				// toasts desc, so the views stay unfilled and no listeners are set.
				case 67089:
					result = JsonResponseParser.parseStockMsg((JSONObject) msg.obj);
					code = (Integer) result.get("code");
					desc = (String) result.get("desc");
					if (code == 1) {
						FastScanAddCartDialog.this.stockMsgs = ((ArrayList) result
								.get("stockMsg"));
						FastScanAddCartDialog.this.bindProduct();
					} else {
						Toast.makeText(FastScanAddCartDialog.this.context, desc,
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
