/*
 * Shows the logged-in user's shopping cart as a list whose rows let the user tick items, change
 * quantities, open a product or delete an entry, with running totals and savings. The cart is
 * requested through ServiceApi, and the reply comes back to CartMessageHandler, which stores the
 * cart on the user, rebuilds cartItems from it plus the stock messages, and switches between the
 * no-user, empty and non-empty layouts. Row edits go through AmountClickListener and
 * AmountTextWatcher, which write the new amount into the Cart object and recompute computeTotal
 * and computeSaveText. Deletion takes three steps: a row click records pendingPosition, the
 * confirm dialog calls onConfirm, and the server's reply removes that index from both lists.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.dialogs.SpecialOfferDialog;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.StockMsg;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.MathUtils;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CartFragment extends Fragment implements ConfirmDeleteDialog.ConfirmDeleteCallback {

    /**
     * Used as the analytics page name, the request tag passed to ServiceApi, MainActivity's
     * current fragment tag and the back stack name when a product page is opened.
     */
    public static final String TAG = CartFragment.class.getSimpleName();

    private RelativeLayout noUserLayout;
    private RelativeLayout emptyCartLayout;
    private RelativeLayout notEmptyLayout;
    private Button goShopButton;
    private Button loginButton;
    CheckBox selectAllCheckBox;
    private Button checkoutButton;
    private TextView totalRmbText;
    private TextView totalContentText;
    TextView totalText;
    private TextView saveRmbText;
    private TextView saveContentText;
    TextView saveText;
    private ListView listView;
    CartAdapter adapter;

    /**
     * Holds one map per cart entry, built by loadCartItems. It is created in onCreate rather than
     * onCreateView, so it outlives onDestroyView, and a view rebuilt from the back stack finds the
     * earlier entries still loaded.
     */
    List<Map<String, Object>> cartItems;

    private CartMessageHandler messageHandler;
    private DatabaseHelper databaseHelper;
    UserAddressDao userAddressDao;

    /**
     * Replaced as a whole on each successful cart-list reply; it starts empty, so loadCartItems
     * then gives every entry the default stock values.
     */
    private ArrayList<StockMsg> stockMsgs;
    /**
     * Index of the row whose delete was last clicked, read when the delete reply arrives; it stays
     * -1 until a delete button is pressed.
     */
    private int pendingPosition = -1;

    /**
     * 根据库存信息生成购物车列表数据
     */
    private void loadCartItems() {
        // Builds one map per cart entry with the keys "cartItem", "stockStatus", "stockNum" and
        // "isChecked". getView, computeTotal and computeSaveText unbox these, so every entry gets
        // its stock keys. The list is rebuilt from the user's cart list in cart order, keeping
        // cartItems index-aligned with it; the delete handler relies on that.
        cartItems.clear();
        if (User.getLoginUser().getCart() != null) {
            for (Cart cart : User.getLoginUser().getCart()) {
                Map<String, Object> map = new HashMap<>();
                map.put("cartItem", cart);
                // An entry without a matching stock message counts as in stock with no stock cap,
                // as on the confirm page; the server still checks the order.
                map.put("stockStatus", 2);
                map.put("stockNum", Integer.MAX_VALUE);
                map.put("isChecked", true);

                for (StockMsg stockMsg : stockMsgs) {
                    // A stock message applies only when both product and attribute guid match; an
                    // entry without an attribute takes its product's message. If several match,
                    // the last one wins.
                    if (cart.getProduct().getProductGuid().equals(stockMsg.getProductGuid())
                            && (cart.getAttribute() == null || cart.getAttribute().getAttributeGuid().equals(stockMsg.getAttributeGuid()))) {
                        map.put("stockStatus", stockMsg.getStockStatus());
                        map.put("stockNum", stockMsg.getProductNum());
                        if (stockMsg.getStockStatus() == 0) {
                            map.put("isChecked", false);
                        } else {
                            map.put("isChecked", true);
                        }
                    }
                }
                cartItems.add(map);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler receives every ServiceApi reply this fragment asks for: the cart list, the
        // delete result and plain messages.
        messageHandler = new CartMessageHandler();
        cartItems = new ArrayList<>();
        stockMsgs = new ArrayList<>();

        databaseHelper = new DatabaseHelper(getActivity(), 6);
        userAddressDao = new UserAddressDao(databaseHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);

        // The adapter reads cartItems on each call rather than copying it, so later changes show
        // after notifyDataSetChanged.
        adapter = new CartAdapter(savedInstanceState);

        emptyCartLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_cart_empty_cart_LL);
        notEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_cart_not_empty_RL);
        noUserLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_cart_no_user_LL);
        goShopButton = (Button) rootView.findViewById(R.id.fragment_cart_go_shop_BN);
        loginButton = (Button) rootView.findViewById(R.id.fragment_cart_login_BN);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_cart_select_all_CB);
        checkoutButton = (Button) rootView.findViewById(R.id.fragment_cart_checkout_BN);
        totalContentText = (TextView) rootView.findViewById(R.id.fragment_cart_total_content_TV);
        totalRmbText = (TextView) rootView.findViewById(R.id.fragment_cart_total_rmb_TV);
        totalText = (TextView) rootView.findViewById(R.id.fragment_cart_total_TV);
        saveContentText = (TextView) rootView.findViewById(R.id.fragment_cart_save_content_TV);
        saveRmbText = (TextView) rootView.findViewById(R.id.fragment_cart_save_rmb_TV);
        saveText = (TextView) rootView.findViewById(R.id.fragment_cart_save_TV);
        listView = (ListView) rootView.findViewById(R.id.fragment_cart_list_LV);

        emptyCartLayout.setVisibility(View.GONE);
        goShopButton.setOnClickListener(new CartGoHomeListener(this));

        selectAllCheckBox.getViewTreeObserver().addOnPreDrawListener(new CartTouchDelegateListener(this));
        // Checked before the click and change listeners are attached on the next lines, so this
        // initial state fires neither of them; it matches the true default that loadCartItems
        // gives each entry.
        selectAllCheckBox.setChecked(true);
        selectAllCheckBox.setOnClickListener(new CartSelectAllListener(this));
        selectAllCheckBox.setOnCheckedChangeListener(new CartCheckedChangeListener(this));
        loginButton.setOnClickListener(new CartLoginListener(this));
        checkoutButton.setOnClickListener(new CartCheckoutListener(this));
        // On first creation cartItems is still empty, so these show the formatted zero; on a view
        // rebuilt from the back stack they reflect the retained entries.
        totalText.setText(computeTotal());
        saveText.setText(computeSaveText());
        adapter.registerDataSetObserver(new CartDataObserver(this));
        listView.setAdapter(adapter);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("购物车");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // An empty list means no user, a cart not yet loaded, or one that came back empty; for a
        // logged-in user the cart is requested again and the reply is handled in
        // CartMessageHandler. A non-empty list was loaded earlier, so no request is made.
        if (cartItems.size() == 0) {
            if (User.getLoginUser() == null) {
                noUserLayout.setVisibility(View.VISIBLE);
                emptyCartLayout.setVisibility(View.GONE);
                notEmptyLayout.setVisibility(View.GONE);
            } else {
                //请求购物车列表
                ServiceApi.getInstance().getCart(getActivity(), messageHandler, TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()));
            }
        } else {
            noUserLayout.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.GONE);
            notEmptyLayout.setVisibility(View.VISIBLE);
        }
        // Called here and again after each cart-list reply, because the user's level decides the
        // price colours and the savings label.
        refreshPriceStyle();
    }

    /**
     * Builds the rows from cartItems by position; each row's listeners and text watcher capture
     * that position, so they are rebuilt on every bind.
     */
    class CartAdapter extends BaseAdapter {
        final CartFragment fragment = CartFragment.this;

        private LayoutInflater inflater;

        public CartAdapter(Bundle savedInstanceState) {
            inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public Object getItem(int position) {
            return getCartMap(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView draws nothing before the fragment
            // fills it.
            return cartItems != null ? cartItems.size() : 0;
        }

        public Map<String, Object> getCartMap(int position) {
            return cartItems != null ? cartItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads the row's map entries, works out the quantity cap, then binds a new or recycled
         * row, replacing every listener so nothing from a previous position stays attached.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Cart cart = (Cart) getCartMap(position).get("cartItem");
            int stockStatus = (int) getCartMap(position).get("stockStatus");
            boolean isChecked = (boolean) cartItems.get(position).get("isChecked");
            int stockNum = (int) getCartMap(position).get("stockNum");

            // The cap starts at the attribute's limit and drops to the stock count when that is
            // smaller, or when there is no limit and stock is short. Examples: limit 5 with stock
            // 3 gives 3; limit 0, status 1 and stock 7 gives 7; limit 0 with the default stock of
            // Integer.MAX_VALUE stays 0, meaning no cap.
            int limitAmount = 0;
            if (cart.getAttribute() != null) {
                limitAmount = cart.getAttribute().getLimitNum();
            }
            if (limitAmount > stockNum || (limitAmount == 0 && stockStatus == 1)) {
                limitAmount = stockNum;
            }

            final ItemViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.list_item_cart, parent, false);
                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.list_item_cart_content_LL);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.list_item_cart_CB);
                viewHolder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.list_item_cart_product_image_IV);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_cart_product_name_TV);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.list_item_cart_price_TV);
                viewHolder.tasteText = (TextView) convertView.findViewById(R.id.list_item_cart_taste_TV);
                viewHolder.discountPriceText = (TextView) convertView.findViewById(R.id.list_item_cart_discount_price_TV);
                viewHolder.discountRmbText = (TextView) convertView.findViewById(R.id.list_item_cart_discount_price_rmb_TV);
                viewHolder.subButton = (ImageView) convertView.findViewById(R.id.list_item_cart_sub_BN);
                viewHolder.addButton = (ImageView) convertView.findViewById(R.id.list_item_cart_add_BN);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.list_item_cart_delete_BN);
                viewHolder.numEdit = (EditText) convertView.findViewById(R.id.list_item_cart_num_ET);
                viewHolder.limitText = (TextView) convertView.findViewById(R.id.list_item_cart_limit_TV);
                viewHolder.stockText = (TextView) convertView.findViewById(R.id.list_item_cart_stock_TV);
                viewHolder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_cart_price_RL);
                // This watcher is only stored and never attached; it is replaced and added further
                // down.
                viewHolder.watcher = new AmountTextWatcher(limitAmount, position, viewHolder, stockStatus);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // On a recycled row this detaches the watcher bound to the earlier position, so the
            // setText below cannot write this row's amount into another cart entry.
            viewHolder.numEdit.removeTextChangedListener(viewHolder.watcher);
            // The check listener is attached before the switch below calls setChecked, so any
            // change event from that call reaches the listener for this position.
            viewHolder.checkBox.setOnCheckedChangeListener(new CartItemCheckListener(this, position));
            viewHolder.subButton.setOnClickListener(new AmountClickListener(false, position, viewHolder));
            viewHolder.addButton.setOnClickListener(new AmountClickListener(true, position, viewHolder));
            viewHolder.productImage.setOnClickListener(new ProductClickListener(position));

            // Status 0 disables the checkbox and quantity field and forces the row unchecked.
            // Statuses 1 and 2 restore the stored check state, and 1 also shows the short-stock
            // label. Other values leave the recycled row's state as it was.
            switch (stockStatus) {
                case 0://已售完
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.stockText.setVisibility(View.VISIBLE);
                    viewHolder.stockText.setTextColor(getResources().getColor(R.color.stock_empty));
                    viewHolder.stockText.setText("已售完");
                    viewHolder.numEdit.setEnabled(false);
                    break;
                case 1://库存紧缺
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setChecked(isChecked);
                    viewHolder.stockText.setVisibility(View.VISIBLE);
                    viewHolder.stockText.setTextColor(getResources().getColor(R.color.stock));
                    viewHolder.stockText.setText("库存紧缺");
                    viewHolder.numEdit.setEnabled(true);
                    break;
                case 2:
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setChecked(isChecked);
                    viewHolder.stockText.setVisibility(View.INVISIBLE);
                    viewHolder.numEdit.setEnabled(true);
                    break;
                default:
                    break;
            }

            // A cap of 0 or less hides the limit label; updateQuantityState still applies its own
            // fallback of 99 to the buttons.
            if (limitAmount <= 0) {
                viewHolder.limitText.setText("");
            } else {
                viewHolder.limitText.setText("限购" + limitAmount + "件");
            }
            Uri uri = Uri.parse(cart.getProduct().getImage());
            viewHolder.productImage.setImageURI(uri);
            // Sets the button states from the stored amount now, because the watcher is not
            // attached yet and the setText below will not trigger it.
            updateQuantityState(cart.getAmount(), viewHolder, limitAmount, stockStatus);
            if (cart.getAttribute() != null) {
                viewHolder.tasteText.setText("口味：" + cart.getAttribute().getAttributeName());
            } else {
                viewHolder.tasteText.setVisibility(View.GONE);
            }
            viewHolder.numEdit.setOnFocusChangeListener(new CartQuantityFocusListener(this, viewHolder, position));
            // The watcher is added only after this setText, so binding the stored amount neither
            // clamps it nor recomputes the totals.
            viewHolder.numEdit.setText(cart.getAmount() + "");
            viewHolder.watcher = new AmountTextWatcher(limitAmount, position, viewHolder, stockStatus);
            viewHolder.numEdit.addTextChangedListener(viewHolder.watcher);

            // Level-1 users see the discount price highlighted with the retail price shown beside
            // it; everyone else sees only the retail price and the second price row is hidden.
            if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                viewHolder.discountPriceText.setTextColor(getResources().getColor(R.color.master_color));
                viewHolder.discountRmbText.setTextColor(getResources().getColor(R.color.master_color));
                viewHolder.discountPriceText.setText(CommonUtils.formatNumber(cart.getProduct().getDiscountPrice(), getActivity()));
                viewHolder.priceLayout.setVisibility(View.VISIBLE);
                viewHolder.priceText.setText(CommonUtils.formatNumber(cart.getProduct().getRetailPrice(), getActivity()));
            } else {
                viewHolder.discountPriceText.setTextColor(getResources().getColor(R.color.base_normal));
                viewHolder.discountRmbText.setTextColor(getResources().getColor(R.color.base_normal));
                viewHolder.discountPriceText.setText(CommonUtils.formatNumber(cart.getProduct().getRetailPrice(), getActivity()));
                viewHolder.priceLayout.setVisibility(View.GONE);
            }

            if (cart.getAttribute() != null) {
                viewHolder.tasteText.setText("口味：" + cart.getAttribute().getAttributeName());
            } else {
                viewHolder.tasteText.setText("");
            }

            viewHolder.nameText.setText(cart.getProduct().getFullName());
            // The delete listener keeps the cart id for the server call and this row's index for
            // pendingPosition.
            Bundle bundle = new Bundle();
            bundle.putString("cartId", cart.getId());
            bundle.putInt("deletePosition", position);
            viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(bundle));

            return convertView;
        }
    }

    /**
     * Uses the same user-level test as getView and computeTotal, so the colours of the totals bar
     * match the prices shown in the rows.
     */
    private void refreshPriceStyle() {
        if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
            totalContentText.setTextColor(getResources().getColor(R.color.master_color));
            totalRmbText.setTextColor(getResources().getColor(R.color.master_color));
            totalText.setTextColor(getResources().getColor(R.color.master_color));
            saveContentText.setText("为您节省：");
        } else {
            totalContentText.setTextColor(getResources().getColor(R.color.base_normal));
            totalRmbText.setTextColor(getResources().getColor(R.color.base_normal));
            totalText.setTextColor(getResources().getColor(R.color.base_normal));
            saveContentText.setText("成为主人可省：");
        }
    }

    /**
     * Enables the add and subtract buttons from the current amount and cap, with a cap of 0 read
     * as 99. The cap check comes first, so with cap 1 and amount 1 add is disabled and subtract
     * stays enabled. With cap 0 and amount 99 add is disabled; amount 1 disables subtract.
     * Sold-out rows disable both, and any other status leaves them as they were.
     */
    public void updateQuantityState(int newValue, ItemViewHolder viewHolder, int limit, int stockStatus) {
        if (limit == 0) {
            limit = 99;
        }
        switch (stockStatus) {
            case 0://已售完
                viewHolder.addButton.setEnabled(false);
                viewHolder.subButton.setEnabled(false);
                break;
            case 1:
            case 2:
                if (newValue >= limit) {
                    viewHolder.addButton.setEnabled(false);
                    viewHolder.subButton.setEnabled(true);
                } else if (newValue <= 1) {
                    viewHolder.subButton.setEnabled(false);
                    viewHolder.addButton.setEnabled(true);
                } else {
                    viewHolder.addButton.setEnabled(true);
                    viewHolder.subButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's views plus the watcher currently attached to its quantity field, so getView
     * can detach that watcher before rebinding.
     */
    class ItemViewHolder {
        LinearLayout contentLayout;
        CheckBox checkBox;
        SimpleDraweeView productImage;

        TextView nameText;
        TextView priceText;
        TextView tasteText;
        TextView discountPriceText;
        TextView discountRmbText;

        ImageView subButton;
        EditText numEdit;

        ImageView addButton;
        ImageView deleteButton;

        TextView limitText;
        TextView stockText;
        RelativeLayout priceLayout;
        AmountTextWatcher watcher;

        private ItemViewHolder() {
        }
    }

    /**
     * Steps the amount shown in the field by one; an empty field becomes 1 on increase and 0 on
     * decrease. For example, "3" with decrease gives 2.
     */
    class AmountClickListener implements View.OnClickListener {

        private boolean increase;
        private int position;
        private ItemViewHolder viewHolder;

        public AmountClickListener(boolean increase, int position, ItemViewHolder holder) {
            this.increase = increase;
            this.position = position;
            this.viewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            int newAmount = 0;

            if (!viewHolder.numEdit.getText().toString().trim().equals("")) {
                newAmount = Integer.parseInt(viewHolder.numEdit.getText().toString().trim());
                if (increase) {
                    newAmount++;
                } else {
                    newAmount--;
                }
            } else if (increase) {
                newAmount = 1;
            }

            // The amount is written before setText; the attached watcher then clamps it to its
            // cap, writes it again and refreshes the totals.
            Cart cart = (Cart) cartItems.get(position).get("cartItem");
            cart.setAmount(newAmount);

            viewHolder.numEdit.setText(String.valueOf(newAmount));
            // Moves the cursor to the end so the next typed digit is appended, which is the case
            // the watcher's start > 0 branch handles.
            viewHolder.numEdit.setSelection(viewHolder.numEdit.getText().length());
        }
    }

    /**
     * Opens the product page for the tapped row, passing the row index together with the user's
     * cart product list, which the code assumes is in the same order as the rows.
     */
    private class ProductClickListener implements View.OnClickListener {

        private int position;

        public ProductClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            ProductFragment productFragment = new ProductFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("showType", 1);
            bundle.putInt("position", position);
            bundle.putParcelableArrayList("productList", User.getLoginUser().getCartProductList());
            productFragment.setArguments(bundle);

            // Added to the back stack under the current tag, so Back returns to this cart with
            // cartItems still loaded.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, productFragment).addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }

    /**
     * Keeps the quantity field between 1 and the row's cap as the user types, then stores the
     * result in the Cart and recomputes the totals. Each setText inside re-enters this method. A
     * replacement of non-empty text arrives with start 0 and before greater than 0, which none of
     * the three rewrite blocks act on, so the nesting stops there.
     */
    private class AmountTextWatcher implements TextWatcher {

        int limit;
        int position;
        ItemViewHolder holder;
        int stockStatus;

        public AmountTextWatcher(int limit, int position, ItemViewHolder holder, int stockStatus) {
            this.limit = limit;
            this.position = position;
            this.holder = holder;
            this.stockStatus = stockStatus;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //获取当前输入框中的值
            int num = 1;
            if (s != null && !s.toString().equals("")) {
                // More digits than an int holds give the largest int, which the checks below
                // then treat like any other value.
                num = CommonUtils.parseQuantity(holder.numEdit, s);
            }

            // Typing past the first character, such as "1" becoming "18" under a cap of 5,
            // rewrites the field to "5". A value of 1 or less becomes "1", and a cap of 0 means no
            // upper clamp.
            if (s != null && !s.toString().equals("") && start > 0) {
                if (num <= 1) {
                    num = 1;
                    holder.numEdit.setText(String.valueOf(num));
                    Spannable spanText = holder.numEdit.getText();
                    Selection.setSelection(spanText, spanText.length());
                } else {
                    if (limit > 0 && num > limit) {
                        num = limit;
                        holder.numEdit.setText(String.valueOf(num));
                        Spannable spanText = holder.numEdit.getText();
                        Selection.setSelection(spanText, spanText.length());
                    }
                }
            } else if (s.toString().equals("") && start >= 0) {
                num = 1;
                holder.numEdit.setText(String.valueOf(num));
                Spannable spanText = holder.numEdit.getText();
                Selection.setSelection(spanText, spanText.length());
            }

            // start 0 with before 0 covers typing in front of existing text and filling an empty
            // field, including the replacement made by the branch above; the same clamps apply
            // here.
            if (s != null && !s.toString().equals("") && start == 0 && before == 0) {
                if (num <= 1) {
                    num = 1;
                    holder.numEdit.setText(String.valueOf(num));
                    Spannable spanText = holder.numEdit.getText();
                    Selection.setSelection(spanText, spanText.length());
                } else {
                    if (limit > 0 && num > limit) {
                        num = limit;
                        holder.numEdit.setText(String.valueOf(num));
                        Spannable spanText = holder.numEdit.getText();
                        Selection.setSelection(spanText, spanText.length());
                    }
                }
                // Rewriting from the parsed number drops a leading zero, because num is at least 1
                // here and its decimal string cannot start with 0.
                if (s.toString().startsWith("0")) {
                    holder.numEdit.setText(String.valueOf(num));
                    Spannable spanText = holder.numEdit.getText();
                    Selection.setSelection(spanText, spanText.length());
                }
            }

            updateQuantityState(num, holder, limit, stockStatus);

            // After a delete shrinks cartItems, a watcher still bound to a position past the end
            // would throw; this check skips the write for it.
            if (position < cartItems.size()) {
                Cart cart = (Cart) cartItems.get(position).get("cartItem");
                cart.setAmount(num);

                totalText.setText(computeTotal());
                saveText.setText(computeSaveText());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Adds, through MathUtils, each checked entry's unit price times its amount, using the
     * discount price for level-1 users and the retail price for others. Unchecked and sold-out
     * entries add nothing, and an empty list gives the formatted zero.
     */
    final String computeTotal() {
        double total = 0.00d;
        for (Map<String, Object> map : cartItems) {
            boolean isChecked = (boolean) map.get("isChecked");
            if (isChecked) {
                Cart cart = (Cart) map.get("cartItem");
                if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                    total = MathUtils.add2(total,
                            MathUtils.multiply2(cart.getProduct().getDiscountPrice(), cart.getAmount()));
                } else {
                    total = MathUtils.add2(total,
                            MathUtils.multiply2(cart.getProduct().getRetailPrice(), cart.getAmount()));
                }
            }
        }
        return CommonUtils.formatNumber(total, getActivity());
    }

    /**
     * Always uses retail minus discount for each checked entry, whatever the user's level, so
     * non-level-1 users see what they could save; refreshPriceStyle changes only the label.
     */
    final String computeSaveText() {
        double saving = 0.00d;
        for (Map<String, Object> map : cartItems) {
            boolean isChecked = (boolean) map.get("isChecked");
            if (isChecked) {
                Cart cart = (Cart) map.get("cartItem");
                saving += MathUtils.multiply2(
                        MathUtils.subtract2(
                                cart.getProduct().getRetailPrice(),
                                cart.getProduct().getDiscountPrice()), cart.getAmount());
            }
        }

        return CommonUtils.formatNumber(saving, getActivity());
    }

    /**
     * Called by ConfirmDeleteDialog with the bundle made in getView; the reply arrives as the
     * delete case in CartMessageHandler, which relies on pendingPosition still naming this row.
     */
    @Override
    public void onConfirm(Bundle bundle) {
        String cartId = bundle.getString("cartId");
        ServiceApi.getInstance().deleteCartItem(getActivity(), messageHandler, TAG, cartId);
    }

    private class DeleteClickListener implements View.OnClickListener {

        private Bundle bundle;
        private int position;

        public DeleteClickListener(Bundle bundle) {
            this.bundle = bundle;
            this.position = bundle.getInt("deletePosition");
        }

        @Override
        public void onClick(final View v) {
            // Recorded before the dialog opens, because the server reply carries no position to
            // remove.
            pendingPosition = position;
            ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity(), MainActivity.getInstance().getRootLayout());
            dialog.setMessage("确认要删除该商品吗？").setExtras(bundle).setCallback(CartFragment.this).show();
        }
    }

    @Override
    public void onResume() {
        // Paired with onPageEnd in onPause, so each visible period is reported once under TAG.
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * For request 3841, result 7937 reloads the cart and result 7938 shows the special-offer
     * dialog to level-1 users. Any result for that request then registers the push client id, when
     * it is not empty, through ServiceApi.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //重新加载购物车
        if (requestCode == 3841) {
            if (resultCode == 7937) {
                ServiceApi.getInstance().getCart(getActivity(), messageHandler,
                        TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()));
            } else if (resultCode == 7938) {
                if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.dialog_master_introduce_bg);
                    SpecialOfferDialog dialog = new SpecialOfferDialog(getActivity(), "主人特权",
                            "http://m.shop.example/info/master_introduce.html", bitmap, "");
                    dialog.show();
                }
            }

            String clientId = Prefs.getPushClientId(getActivity());
            if (!"".equals(clientId)) {
                ServiceApi.getInstance().registerAppCid(getActivity(), null, TAG, clientId);
            }
        }
    }

    /**
     * Only the view references are dropped here. cartItems, stockMsgs and the handler stay with
     * the fragment instance, which is why onActivityCreated can skip the request when the view is
     * rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (emptyCartLayout != null) {
            emptyCartLayout.removeAllViews();
            emptyCartLayout = null;
        }
        if (noUserLayout != null) {
            noUserLayout.removeAllViews();
            noUserLayout = null;
        }
        if (notEmptyLayout != null) {
            notEmptyLayout.removeAllViews();
            notEmptyLayout = null;
        }
        if (goShopButton != null) {
            goShopButton = null;
        }
        if (loginButton != null) {
            loginButton = null;
        }
        if (selectAllCheckBox != null) {
            selectAllCheckBox = null;
        }
        if (checkoutButton != null) {
            checkoutButton = null;
        }
        if (totalText != null) {
            totalText = null;
        }
        if (saveText != null) {
            saveText = null;
        }
        if (listView != null) {
            listView = null;
            adapter = null;
        }
    }

    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped, since getActivity
            // and the views would no longer be usable.
            if (isAdded()) {
                switch (msg.what) {
                    case 66305://购物车列表结果
                        Map<String, Object> map = JsonResponseParser.parseCartList((JSONObject) msg.obj);
                        int code = (int) map.get("code");
                        String desc = (String) map.get("desc");
                        if (code == 1) {
                            // The server's list replaces the user's cart before loadCartItems
                            // runs, because loadCartItems reads its entries from the user and
                            // pairs them with the new stock messages.
                            User.getLoginUser().setCart((ArrayList<Cart>) map.get("cartList"));
                            stockMsgs = (ArrayList<StockMsg>) map.get("stockMsg");
                            loadCartItems();
                            refreshPriceStyle();

                            adapter.notifyDataSetChanged();

                            // An empty reply shows the empty-cart layout, but cartItems stays
                            // empty, so the next onActivityCreated requests the cart again.
                            if (User.getLoginUser().getCart() == null || User.getLoginUser().getCart().size() == 0) {
                                noUserLayout.setVisibility(View.GONE);
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                notEmptyLayout.setVisibility(View.GONE);
                            } else {
                                noUserLayout.setVisibility(View.GONE);
                                emptyCartLayout.setVisibility(View.GONE);
                                notEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 66307://删除商品结果
                        Map<String, Object> deleteMap = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                        int deleteCode = (int) deleteMap.get("code");
                        String deleteDesc = (String) deleteMap.get("desc");
                        if (deleteCode == 1) {
                            // Removes the same index from cartItems and the user's cart, keeping
                            // the two index-aligned as loadCartItems built them.
                            cartItems.remove(pendingPosition);
                            User.getLoginUser().getCart().remove(pendingPosition);
                            adapter.notifyDataSetChanged();
                            if (User.getLoginUser().getCart() == null || User.getLoginUser().getCart().size() == 0) {
                                noUserLayout.setVisibility(View.GONE);
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                notEmptyLayout.setVisibility(View.GONE);
                            } else {
                                noUserLayout.setVisibility(View.GONE);
                                emptyCartLayout.setVisibility(View.GONE);
                                notEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), deleteDesc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 15658734://提示信息
                        // Shows the message text carried in msg.obj as a short toast.
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        }


    }

}
