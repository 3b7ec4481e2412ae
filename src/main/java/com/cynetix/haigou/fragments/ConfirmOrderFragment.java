/*
 * Shows the order confirmation screen for a list of cart lines and asks the server which offers,
 * coupons, postage and stock apply, then hands a placed order to the payment screen. onCreate
 * reads the cart lines and address from the arguments and builds per-product price, attribute and
 * amount maps. onActivityCreated sends those maps with the address, and ResultHandler takes the
 * replies. Each offer reply replaces the offer, stock, coupon and reward lists, buildCartItems
 * turns them into rows for CartAdapter, and refreshViews recomputes totals and button states from
 * that shared state. A completed share reaches onCallback and lowers the amount due. A successful
 * order reply removes the bought lines from the logged-in user's cart and opens PayFragment with
 * the current amount due.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.utils.Utility;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ShareProductDialog;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Discount;
import com.cynetix.haigou.entity.OfferReward;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.entity.Specialoffer;
import com.cynetix.haigou.entity.StockMsg;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.entity.UserAddress;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.CallbackListener;
import com.cynetix.haigou.listener.MainActivityImageLoadingListener;
import com.cynetix.haigou.listener.SelectionListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.MathUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the listener for both the share-channel choice (onSelected) and a finished share
 * (onCallback), so one object both starts a share and records its result.
 */
public class ConfirmOrderFragment extends Fragment implements CallbackListener, SelectionListener {
    /**
     * Used in three roles: the request tag passed to ServiceApi, the page name for analytics, and
     * the value of MainActivity.currentFragmentTag that names the back-stack entry when
     * PayFragment opens.
     */
    public static final String TAG = ConfirmOrderFragment.class.getSimpleName();

    /**
     * 分享的类型
     */
    private int shareType;

    /**
     * Share API handles are created anew on each share call and kept only in these fields.
     */
    private IWXAPI wxApi;
    private Tencent tencentApi;
    private IWeiboShareAPI weiboApi;
    private WeiboAuth weiboAuth;

    /**
     * Holds the most recently created instance; onCreate overwrites it each time.
     */
    public static ConfirmOrderFragment instance;

    private LinearLayout llTop;
    private TextView receiverView;
    private TextView addressView;
    EditText remarkInput;
    private TextView discountDetailView;
    private TextView totalView;
    private TextView totalHintView;
    private TextView totalRmbView;
    Button payButton;
    private ListView listView;
    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerTotalView;
    private TextView footerExpressView;
    private RelativeLayout discountLayout;
    private RelativeLayout specialOfferLayout;
    private TextView specialOfferView;
    private TextView specialOfferDetailView;
    private FrameLayout specialOfferDivider;
    private RelativeLayout shareLayout;
    private TextView shareView;
    private TextView shareDetailView;
    private Button shareButton;
    private FrameLayout shareDivider;
    private CartAdapter adapter;

    /**
     * 购物车传过来的商品列表，可能包含无货商品
     */
    private ArrayList<Cart> cartList;

    /**
     * 组装后的商品信息
     */
    private List<Map<String, Object>> cartItems;

    /**
     * 本次订单是否全部有货，实际购买的列表包含赠品
     */
    private boolean stockAvailable = true;

    /**
     * 购物车列表中选中的商品ID，下订单后需要从购物车中把这些商品删除
     */
    ArrayList<String> cartIds;

    /**
     * Built once in onCreate and shared by every row of CartAdapter.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Created in onCreate and passed to ServiceApi, so replies come back through handleMessage.
     */
    ResultHandler resultHandler;
    /**
     * Comes from the "address" argument and may be replaced in onActivityCreated by an address
     * picked on another screen. It must be non-null with a non-empty province by then, since its
     * province and city go into the offer request.
     */
    UserAddress userAddress;


    /**
     * 进入页面时生成的会话ID
     */
    String sessionId;

    /**
     * 使用的优惠券
     */
    private Discount selectedDiscount;

    /**
     * 可用的优惠券
     */
    ArrayList<Discount> discounts;

    /**
     * 运费
     */
    double postage;

    /**
     * 可用的满赠奖励
     */
    private ArrayList<OfferReward> offerRewards;

    /**
     * 可用的优惠政策
     */
    private ArrayList<Specialoffer> specialOffers;

    /**
     * 按商品GUID记录的商品价格，查询优惠时提交
     */
    private Map<String, String> productPrices;
    /**
     * 按商品GUID记录的商品规格，查询优惠时提交
     */
    private Map<String, String> productAttributes;
    /**
     * 按商品GUID记录的商品数量，查询优惠时提交
     */
    private Map<String, String> productAmounts;

    /**
     * After each refreshViews, these hold the last offer of type 1, 2 and 3 in the latest reply,
     * or null. getDiscountAmount adds the fee of cutOffer and, once shared, of shareOffer.
     */
    private Specialoffer cutOffer;
    private Specialoffer giftOffer;
    private Specialoffer shareOffer;

    /**
     * 用户是否已分享
     */
    boolean shared = false;

    /**
     * 服务器返回的优惠时间
     */
    String offerTime;

    /**
     * Stock rows from the latest reply, matched to cart lines by buildCartItems. It is empty until
     * the first reply, so every line starts as status 2.
     */
    private ArrayList<StockMsg> stockMsgs;

    ShareProductDialog shareDialog;

    /**
     * Rebuilds cartItems as one map per row: first the cart lines, then the rewards. Keys are
     * "cartItem", "stockStatus", "stockNum" and "isReward", plus "offerName" for rewards. A cart
     * line takes the StockMsg with the same product GUID and attribute GUID (a line without an
     * attribute, its product's). The request names one attribute per product, so a second
     * attribute of a product gets none and counts as in stock (status 2); the server still checks
     * the order. The casts that unbox "stockStatus" and "isReward" here and in the adapter rely on
     * those entries.
     */
    private void buildCartItems() {
        if (cartList != null) {
            // Clearing first means each reply rebuilds the whole list, so repeated replies never
            // stack duplicate rows.
            cartItems.clear();

            for (Cart cart: cartList) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("cartItem", cart);
                // These defaults stay when no StockMsg matches, and "stockNum" is then absent from
                // the map.
                itemMap.put("stockStatus", 2);
                itemMap.put("isReward", false);

                for (StockMsg stockMsg: stockMsgs) {
                    if (cart.getProduct().getProductGuid().equals(stockMsg.getProductGuid()) &&
                            (cart.getAttribute() == null || cart.getAttribute().getAttributeGuid().equals(stockMsg.getAttributeGuid()))) {
                        itemMap.put("stockStatus", stockMsg.getStockStatus());
                        itemMap.put("stockNum", stockMsg.getProductNum());
                        itemMap.put("isReward", false);
                        // The first matching StockMsg wins, and later entries for the same pair
                        // are ignored.
                        break;
                    }
                }

                cartItems.add(itemMap);
            }
        }

        if (offerRewards != null) {
            for (OfferReward reward: offerRewards) {
                Map<String, Object> itemMap = new HashMap<>();

                // Rewards are not in cartList, so getGoodsTotal never counts them and cartIds
                // never holds them.
                itemMap.put("cartItem", new Cart(reward.getOfferNum(), reward.getProduct(), reward.getAttribute()));
                // Needs a non-null reward stock message on every reward, or this call throws.
                itemMap.put("stockStatus", reward.getRewardStockMsg().getStockStatus());
                itemMap.put("stockNum", reward.getRewardStockMsg().getProductNum());
                itemMap.put("offerName", reward.getOfferName());
                itemMap.put("isReward", true);

                cartItems.add(itemMap);
            }
        }

        // Only a sold-out cart line (status 0) clears the flag. A sold-out reward keeps it true
        // and is dropped later by buildOrderLines. Example: statuses 2 and 1 plus a reward at 0
        // keep it true; one cart line at 0 makes it false, and refreshViews disables the pay
        // button.
        stockAvailable = true;
        for (Map<String, Object> item: cartItems) {
            int stockStatus = (int)item.get("stockStatus");
            boolean isReward = (boolean)item.get("isReward");
            if (stockStatus == 0 && !isReward) {
                stockAvailable = false;
                break;
            }
        }
    }

    /**
     * Handles replies by msg.what. Each JSON branch reads "code" and "desc" from the parsed map,
     * treats code 1 as success and otherwise shows desc in a toast.
     */
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached or its views are cleared; without
            // this check the branches would use a null activity or null views.
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {
                case 67080:
                    Map<String, Object> result = JsonResponseParser.parseSpecialOfferDetail((JSONObject)msg.obj);
                    int code = (int)result.get("code");
                    String desc = (String)result.get("desc");

                    if (code == 1) {
                        // Each list is replaced rather than merged, so anything the server no
                        // longer returns disappears. The unboxing cast on postage fails if the
                        // parser leaves it out.
                        specialOffers = (ArrayList)result.get("specialofferList");
                        postage = (double)result.get("postage");
                        stockMsgs = (ArrayList<StockMsg>)result.get("stockMsg");
                        discounts = (ArrayList<Discount>)result.get("discounts");
                        offerRewards = (ArrayList<OfferReward>)result.get("offerReward");
                        offerTime = (String)result.get("offerTime");

                        // buildCartItems must run before refreshViews, because refreshViews
                        // enables the pay button from the stockAvailable it computes. Notifying
                        // the adapter last lets the rows show the new stock states.
                        buildCartItems();
                        refreshViews();
                        adapter.notifyDataSetChanged();
                    } else {
                        SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 67073:
                    Map<String, Object> orderResult = JsonResponseParser.parseOrderIds((JSONObject) msg.obj);

                    // Success leads to the payment screen. Failure toasts the reason and
                    // re-enables the pay button so the order can be sent again.
                    int rcode = (int)orderResult.get("code");
                    String rdesc = (String)orderResult.get("desc");

                    if (rcode == 1) {
                        String orderGuid = (String)orderResult.get("orderGuid");
                        String orderNo = (String)orderResult.get("orderNo");

                        // Needs a logged-in user. For each cart id the inner loop breaks after the
                        // first match, so each id removes at most one entry from the user's cart.
                        ArrayList<Cart> userCarts = User.getLoginUser().getCart();
                        for (String id: cartIds) {
                            for (Cart cart: userCarts) {
                                if (id.equals(cart.getId())) {
                                    User.getLoginUser().getCart().remove(cart);
                                    break;
                                }
                            }
                        }

                        // The payment amount is getPayTotal at this moment, so it includes a share
                        // offer or coupon applied before the reply. Example: goods 100.00 minus a
                        // 20.00 cut offer plus 8.00 postage passes 88.00.
                        Fragment fragment = new PayFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("orderGuid", orderGuid);
                        arguments.putString("orderNo", orderNo);
                        arguments.putDouble("paymentAmount", getPayTotal());
                        arguments.putParcelableArrayList("cartList", cartList);

                        fragment.setArguments(arguments);

                        // The back-stack entry is named after currentFragmentTag, which
                        // onActivityCreated set to TAG, so going back returns to this screen.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).
                                addToBackStack(MainActivity.currentFragmentTag).commit();

                    } else {
                        SZSSToast.makeText(getActivity(), rdesc, Toast.LENGTH_LONG).show();
                        payButton.setEnabled(true);
                    }
                    break;
                case 15658734:
                    // The message object's text is shown as it is, without JSON parsing, and the
                    // pay button is enabled again.
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    payButton.setEnabled(true);
                    break;
                case 67587:
                    // Only postage changes here; offers, stock and rows stay as they were.
                    // Example: goods 100.00, no discounts and postage going from 0 to 10.00 make
                    // the amount due 110.00, and the footer shows the amount instead of the
                    // free-postage text.
                    Map<String, Object> getPostageResult = JsonResponseParser.parsePostage((JSONObject)msg.obj);
                    int gpresultCode = (int)getPostageResult.get("code");
                    String gpResultDesc = (String)getPostageResult.get("desc");
                    if (gpresultCode == 1) {
                        postage = (double)getPostageResult.get("postage");
                        refreshViews();
                    } else {
                        SZSSToast.makeText(getActivity(), gpResultDesc, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Requires arguments with a non-null "cartList" in which every line has a product. A line
     * without an attribute is sent with an empty attribute GUID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so the static reference is available during the rest of setup.
        instance = this;
        Bundle arguments = getArguments();

        // The caller must parcel both values. The address may be null here only if
        // onActivityCreated finds a picked address, since it reads the address without a null
        // check.
        cartList = arguments.getParcelableArrayList("cartList");
        userAddress = arguments.getParcelable("address");

        // The lists start empty rather than null, so buildCartItems, the adapter and refreshViews
        // work before the first reply.
        cartItems = new ArrayList<>();
        specialOffers = new ArrayList<>();
        cartIds = new ArrayList<>();
        stockMsgs = new ArrayList<>();
        discounts = new ArrayList<>();
        offerRewards = new ArrayList<>();
        productPrices = new HashMap<>();
        productAttributes = new HashMap<>();
        productAmounts = new HashMap<>();

        // The loading image is shown while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_loading)
                .showImageForEmptyUri(R.mipmap.default_loading)
                .showImageOnFail(R.mipmap.default_loading)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        // Only lines with a cart id go into cartIds, so only those leave the user's cart after
        // ordering. The three maps are keyed by product GUID, so a later line of the same product
        // replaces an earlier line's price, attribute and amount.
        for (Cart cart: cartList) {
            if (cart.getId() != null) {
                cartIds.add(cart.getId());
            }

            // The price sent is the discount price for every user, while getGoodsTotal uses the
            // retail price when the user's level is not 1.
            productPrices.put(cart.getProduct().getProductGuid(),
                    String.valueOf(cart.getProduct().getDiscountPrice()));
            productAttributes.put(cart.getProduct().getProductGuid(),
                    cart.getAttribute() != null ? cart.getAttribute().getAttributeGuid() : "");
            productAmounts.put(cart.getProduct().getProductGuid(),
                    String.valueOf(cart.getAmount()));
        }

        resultHandler = new ResultHandler();
        sessionId = CommonUtils.generateTradeNo();

        // MainActivity receives this fragment as its share-success listener, and onCallback is the
        // method it can call.
        MainActivity.getInstance().setShareSuccessListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field looked up here is written by refreshViews and cleared by onDestroyView, so
        // refreshViews must not run before this method.
        View view = inflater.inflate(R.layout.fragment_confirm_order, container, false);

        llTop = (LinearLayout)view.findViewById(R.id.fragment_confirm_order_top_LL);
        receiverView = (TextView)view.findViewById(R.id.fragment_confirm_order_receiver_TV);
        addressView = (TextView)view.findViewById(R.id.fragment_confirm_order_address_TV);
        remarkInput = (EditText)view.findViewById(R.id.fragment_confirm_order_remark_ET);
        discountDetailView = (TextView)view.findViewById(R.id.fragment_confirm_order_use_discount_detail_TV);
        totalView = (TextView)view.findViewById(R.id.fragment_confirm_order_total_TV);
        totalHintView = (TextView)view.findViewById(R.id.fragment_confirm_order_total_hint_TV);
        totalRmbView = (TextView)view.findViewById(R.id.fragment_confirm_order_total_rmb_TV);
        payButton = (Button)view.findViewById(R.id.fragment_confirm_order_pay_BN);
        // The footer showing goods total and postage is inflated without a parent. addFooterView
        // comes before setAdapter, which older platform versions require.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_confirm_order, null);
        footerLayout = (LinearLayout)footerView.findViewById(R.id.list_footer_confirm_order_LL);
        // A null listener still makes the layout clickable, so taps on the footer are taken by it
        // and do nothing.
        footerLayout.setOnClickListener(null);
        footerTotalView = (TextView)footerView.findViewById(R.id.list_footer_confirm_order_total_price_TV);
        footerExpressView = (TextView)footerView.findViewById(R.id.list_footer_confirm_order_express_price_TV);
        listView = (ListView)view.findViewById(R.id.fragment_confirm_order_LV);
        listView.addFooterView(footerView);
        // The saved state is passed only so the adapter can obtain a layout inflater.
        adapter = new CartAdapter(savedInstanceState);
        listView.setAdapter(adapter);

        discountLayout = (RelativeLayout)view.findViewById(R.id.fragment_confirm_order_discount_RL);
        specialOfferLayout = (RelativeLayout)view.findViewById(R.id.fragment_confirm_order_specialoffer_RL);
        specialOfferView = (TextView)view.findViewById(R.id.fragment_confirm_order_specialoffer_TV);
        specialOfferDetailView = (TextView)view.findViewById(R.id.fragment_confirm_order_specialoffer_detail_TV);
        specialOfferDivider = (FrameLayout)view.findViewById(R.id.fragment_confirm_order_specialoffer_divider_FL);
        shareLayout = (RelativeLayout)view.findViewById(R.id.fragment_confirm_order_share_RL);
        shareView = (TextView)view.findViewById(R.id.fragment_confirm_order_share_TV);
        shareDetailView = (TextView)view.findViewById(R.id.fragment_confirm_order_share_detail_TV);
        shareButton = (Button)view.findViewById(R.id.fragment_confirm_order_share_BN);
        shareDivider = (FrameLayout)view.findViewById(R.id.fragment_confirm_order_share_divider_FL);

        return view;
    }

    /**
     * Redraws the offer rows, address, price colors, footer, amount due and coupon row from the
     * fields. It runs after onActivityCreated, after each offer or postage reply and after each
     * completed share, so it may run many times. It re-attaches its click listeners on every run.
     */
    private void refreshViews() {
        // The offers are taken afresh from the latest reply, so one it no longer holds is dropped.
        cutOffer = null;
        giftOffer = null;
        shareOffer = null;
        if (specialOffers != null) {
            for (Specialoffer specialoffer: specialOffers) {
                switch (specialoffer.getSpecialOfferType()) {
                    // A later offer of the same type replaces an earlier one. Type 2 is kept in
                    // giftOffer but this method does not show it.
                    case 1:
                        cutOffer = specialoffer;
                        break;
                    case 2:
                        giftOffer = specialoffer;
                        break;
                    case 3:
                        shareOffer = specialoffer;
                        break;
                }
            }
        }

        if (cutOffer != null) {
            specialOfferDivider.setVisibility(View.VISIBLE);
            specialOfferLayout.setVisibility(View.VISIBLE);

            specialOfferView.setText(cutOffer.getName());
            specialOfferDetailView.setText("-" + CommonUtils.formatYen(cutOffer.getDiscountFee(), getActivity()));
        } else {
            specialOfferDivider.setVisibility(View.GONE);
            specialOfferLayout.setVisibility(View.GONE);
        }

        if (shareOffer != null) {
            shareLayout.setVisibility(View.VISIBLE);
            shareDivider.setVisibility(View.VISIBLE);

            shareView.setText(shareOffer.getName());

            shareButton.setOnClickListener(new ShowShareDialogListener(this));

            // Before sharing, the detail is empty and the button is enabled. After onCallback it
            // shows the deducted fee and is disabled, so the share offer cannot be claimed twice
            // from here.
            if (!shared) {
                shareDetailView.setText("");
                shareButton.setEnabled(true);
                shareButton.setText("分享");
            } else {
                shareDetailView.setText("-" + CommonUtils.formatYen(shareOffer.getDiscountFee(), getActivity()));
                shareButton.setEnabled(false);
                shareButton.setText("已分享");
            }
        } else {
            shareLayout.setVisibility(View.GONE);
            shareDivider.setVisibility(View.GONE);
        }

        if (userAddress != null) {
            // Receiver name and phone come first, then province, city, area and street joined with
            // no separators.
            receiverView.setText("收货人：" + userAddress.getName() + " " + userAddress.getTel());
            addressView.setText("收货地址：" + userAddress.getProvince() + userAddress.getCity() + userAddress.getArea() + userAddress.getAddress());
        }

        // Level 1 users get the master color on every total. Everyone else gets the normal color,
        // matching the two prices getGoodsTotal can pick.
        if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
            totalView.setTextColor(getResources().getColor(R.color.master_color));
            totalHintView.setTextColor(getResources().getColor(R.color.master_color));
            totalRmbView.setTextColor(getResources().getColor(R.color.master_color));
            footerTotalView.setTextColor(getResources().getColor(R.color.master_color));
        } else {
            totalView.setTextColor(getResources().getColor(R.color.base_normal));
            totalHintView.setTextColor(getResources().getColor(R.color.base_normal));
            totalRmbView.setTextColor(getResources().getColor(R.color.base_normal));
            footerTotalView.setTextColor(getResources().getColor(R.color.base_normal));
        }

        footerTotalView.setText(CommonUtils.formatYen(getGoodsTotal(), getActivity()));

        // Only an exact zero shows the free-postage text; any other value is formatted as an
        // amount.
        if (postage == 0) {
            footerExpressView.setText("包邮");
        } else {
            footerExpressView.setText(CommonUtils.formatYen(postage, getActivity()));
        }

        totalView.setText(CommonUtils.formatNumber(getPayTotal(), getActivity()));

        payButton.setOnClickListener(new SubmitOrderClickListener(this));
        // The button is enabled only while every cart line is in stock, as buildCartItems decided.
        payButton.setEnabled(stockAvailable);

        llTop.setOnClickListener(new OpenAddressClickListener(this));

        // A chosen coupon shows its fee. Without one, the row shows a count of usable coupons; for
        // example 3 gives "主人，您有3张优惠券可用". With no coupons, it shows the no-coupon text and loses
        // its listener.
        if (selectedDiscount != null) {
            discountDetailView.setText("-" + CommonUtils.formatYen(selectedDiscount.getDiscountFee(), getActivity()));
        } else if (discounts != null && discounts.size() > 0) {
            discountDetailView.setText("主人，您有" + discounts.size() + "张优惠券可用");
        } else {
            discountDetailView.setText("没有可用优惠券");
            discountLayout.setOnClickListener(null);
        }

        // The listener is attached whenever coupons exist, even when one is already chosen, so the
        // choice can be changed.
        if (discounts != null && discounts.size() > 0) {
            discountLayout.setOnClickListener(new OpenCouponClickListener(this));
        }
    }

    /**
     * Sums price times amount over cartList only, so rewards never count. Level 1 users pay the
     * discount price and other users the retail price. Example: 2 × 19.90 plus 1 × 5.00 gives
     * 44.80.
     */
    final double getGoodsTotal() {
        double total = 0.00;
        if (cartList != null) {
            for (Cart cart: cartList) {
                if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                    total = MathUtils.add2(total, MathUtils.multiply2(
                            cart.getProduct().getDiscountPrice(), cart.getAmount()));
                } else {
                    total = MathUtils.add2(total, MathUtils.multiply2(
                            cart.getProduct().getRetailPrice(), cart.getAmount()));
                }
            }
        }
        return total;
    }

    /**
     * Subtracts the discounts from the goods total, adds postage, then clamps at zero, so a large
     * discount can also cancel the postage. Example: goods 50.00, discounts 60.00 and postage
     * 10.00 give 0.00 rather than -0.00 or a negative amount.
     */
    final double getPayTotal() {
        double total = MathUtils.add2(MathUtils.subtract2(getGoodsTotal(), getDiscountAmount()), postage);
        if (total < 0.00) {
            total = 0.00;
        }
        return total;
    }

    /**
     * Adds the cut offer, the share offer only once shared is true, and the chosen coupon.
     * Example: a 20.00 cut offer, a 5.00 share offer and a 10.00 coupon give 30.00 before sharing
     * and 35.00 after.
     */
    private double getDiscountAmount() {
        double total = 0.00;

        if (cutOffer != null) {
            total = MathUtils.add2(total, cutOffer.getDiscountFee());
        }

        if (shareOffer != null && shared) {
            total = MathUtils.add2(total, shareOffer.getDiscountFee());
        }

        if (selectedDiscount != null) {
            total = MathUtils.add2(total, selectedDiscount.getDiscountFee());
        }

        return total;
    }

    /**
     * Turns each row of cartItems into an OrderLine request map, with an empty attribute GUID when
     * a line has none. Cart lines always go in, but rewards go in only when not sold out. Before
     * the first reply cartItems is empty, so the result is empty too.
     */
    final ArrayList<Map<String, Object>> buildOrderLines() {
        ArrayList<Map<String, Object>> orderLines = new ArrayList<>();
        for (Map<String, Object> itemMap: cartItems) {
            Cart cart = (Cart)itemMap.get("cartItem");

            String attributeGuid;
            if (cart.getAttribute() != null) {
                attributeGuid = cart.getAttribute().getAttributeGuid();
            } else {
                attributeGuid = "";
            }

            int stockStatus = (int)itemMap.get("stockStatus");
            boolean isReward = (boolean)itemMap.get("isReward");

            if (isReward) {
                if (stockStatus != 0) {
                    OrderLine orderLine = new OrderLine(cart.getProduct().getProductGuid(),
                            attributeGuid, cart.getAmount(), true);
                    orderLines.add(orderLine.getHttpRequestMap());
                }
            } else {
                OrderLine orderLine = new OrderLine(cart.getProduct().getProductGuid(),
                        attributeGuid, cart.getAmount(), false);
                orderLines.add(orderLine.getHttpRequestMap());
            }
        }

        return orderLines;
    }

    /**
     * Returns zero or one coupon id, and an empty list when no coupon is chosen.
     */
    final ArrayList getDiscountIds() {
        ArrayList discountIds = new ArrayList();

        if (selectedDiscount != null) {
            discountIds.add(selectedDiscount.getId());
        }

        return discountIds;
    }

    /**
     * Runs after onCreateView, so the views exist for refreshViews. Returning to this fragment
     * from the back stack recreates the view and runs this again, repeating the offer request with
     * the current address.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity.currentFragmentTag = TAG;
        MainActivity.getInstance().showTitle("确认订单");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // The picked address is a static handoff. It is read once and then cleared, so a later
        // return without a new pick keeps the current address.
        UserAddress selectUserAddress = UserAddress.getSelectUserAddress();
        if (selectUserAddress != null) {
            userAddress = selectUserAddress;
        }
        UserAddress.setSelectUserAddress(null);

        String province = userAddress.getProvince();
        // Drops the last character of the province; for example "广东省" becomes "广东". An empty
        // province makes substring throw.
        String provinceShort = province.substring(0, province.length() - 1);
        // The goods total is sent as BigDecimal.valueOf(double).toString(); for example 44.8
        // becomes "44.8". The per-product maps built in onCreate go with it. The reply arrives
        // later through resultHandler.
        ServiceApi.getInstance().matchSpecialOffers(getActivity(), resultHandler, TAG,
                new FragmentBackAction(getActivity().getSupportFragmentManager()), provinceShort, userAddress.getCity(),
                BigDecimal.valueOf(getGoodsTotal()).toString(),
                productPrices, productAttributes, productAmounts);

        // The chosen coupon uses the same read-then-clear handoff as the address, so a coupon
        // picked elsewhere is applied exactly once.
        Discount useDiscount = Discount.getSelectedDiscount();
        if (useDiscount != null) {
            selectedDiscount = useDiscount;
        }
        Discount.setSelectedDiscount(null);

        // On the first pass no reply has arrived, so specialOffers is empty and postage is 0. The
        // first draw therefore shows no offers and totals without postage.
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause so analytics times this page.
        MobclickAgent.onPageStart(TAG);

        // A finished WeChat share is signalled through WXEntryActivity's static flag, which is
        // checked when the fragment returns to the front. Resetting it after use counts one share
        // once. Other channels are not checked here.
        switch (shareType) {
            case 1: // 微信好友
            case 3: // 微信朋友圈
                if (WXEntryActivity.specialOfferShared) {
                    onCallback();
                    WXEntryActivity.specialOfferShared = false;
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Receives the chosen channel: 1 WeChat chat, 2 Weibo, 3 WeChat timeline, 4 QQ. Any other
     * value is stored in shareType but shares nothing.
     */
    @Override
    public void onSelected(int position) {
        shareType = position;
        switch (position) {
            case 1:
                shareToWeixinFriends();
                break;
            case 2:
                shareToWeibo();
                break;
            case 3:
                shareToWeixinTimeline();
                break;
            case 4:
                shareToQQ();
                break;
        }
    }

    /**
     * Sends a web page message to a WeChat chat, carrying the share title, the text and the logo
     * as thumbnail. The transaction is built by CommonUtils.appendTimestamp from a fixed prefix.
     * The thumbnail bitmap is recycled once sendReq returns.
     */
    private void shareToWeixinFriends() {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://shop.example";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = getResources().getString(R.string.share_special_offer_title);
        msg.description = getResources().getString(R.string.share_special_offer_content);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtils.appendTimestamp("WX_share_specialoffer");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        thumb.recycle();
    }

    /**
     * Builds the same message as shareToWeixinFriends but sends it to the timeline scene instead
     * of a chat.
     */
    private void shareToWeixinTimeline() {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://shop.example";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = getResources().getString(R.string.share_special_offer_title);
        msg.description = getResources().getString(R.string.share_special_offer_content);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtils.appendTimestamp("WX_share_specialoffer");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
        thumb.recycle();
    }

    /**
     * The share parameters go to Tencent.shareToQQ with MainActivity's instance as the activity.
     * The outcome is reported to a SocialEventCompleteListener built on this fragment.
     */
    private void shareToQQ() {
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", getResources().getString(R.string.share_special_offer_title));
        params.putString("summary", getResources().getString(R.string.share_special_offer_content));
        params.putString("targetUrl", "http://shop.example");
        params.putString("imageUrl", "http://img.example/app/logo.png");
        params.putString("appName", "橡果乐园" + "YOUR_QQ_APP_ID");
        tencentApi.shareToQQ(MainActivity.getInstance(), params, new SocialEventCompleteListener(this));
    }

    /**
     * Builds a text, image and web page message for Weibo. It is sent only when the installed app
     * reports API support at level 10351 or higher; otherwise nothing is sent and shared stays
     * unchanged.
     */
    private void shareToWeibo() {
        weiboAuth = new WeiboAuth(getActivity(),
                "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboApi = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        TextObject textObject = new TextObject();
        textObject.text = getResources().getString(R.string.share_special_offer_title) +
                getResources().getString(R.string.share_special_offer_content);

        ImageObject imageObject = new ImageObject();
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        imageObject.setImageObject(srcBitmap);

        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = "橡果商城";
        webpageObject.description = "";
        webpageObject.setThumbImage(srcBitmap);
        webpageObject.actionUrl = "http://shop.example";
        webpageObject.defaultText = "";

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = webpageObject;

        request.transaction = CommonUtils.appendTimestamp("Weibo_share_specialoffer");
        request.multiMessage = weiboMessage;

        int supportApi = weiboApi.getWeiboAppSupportAPI();
        if (weiboApi.isWeiboAppSupportAPI() && supportApi >= 10351) {
            weiboApi.sendRequest(request);
        }

        // The same bitmap serves as image and thumbnail, and it is recycled here whether or not
        // the request was sent.
        srcBitmap.recycle();
    }

    /**
     * Marks the share offer as earned and redraws, which adds its fee to the discount and disables
     * the share button. Repeated calls change nothing further, since shared is only a flag.
     */
    @Override
    public void onCallback() {
        shared = true;
        refreshViews();
    }

    /**
     * Rows come straight from cartItems, which buildCartItems rebuilds in place, so
     * notifyDataSetChanged is enough after a reply.
     */
    private class CartAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CartAdapter(Bundle savedInstanceState) {
            inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            return cartItems != null ? cartItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        /**
         * Throws for a position outside cartItems rather than returning null.
         */
        public Map<String, Object> getItemMap(int position) {
            return cartItems != null ? cartItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row map must hold "stockStatus" and "isReward", or these unboxing casts fail.
            Cart cart = (Cart)getItemMap(position).get("cartItem");
            int stockStatus = (int)getItemMap(position).get("stockStatus");
            boolean isReward = (boolean)getItemMap(position).get("isReward");

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_confirm_order, parent, false);

                holder.productImage = (ImageView)convertView.findViewById(R.id.list_item_confirm_order_product_IV);
                holder.originPriceView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_origin_price_TV);
                holder.discountPriceView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_discount_price_TV);
                holder.numView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_num_TV);
                holder.productNameView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_product_name_TV);
                holder.tasteView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_taste_TV);
                holder.stockView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_stock_TV);
                holder.originPriceLayout = (RelativeLayout)convertView.findViewById(R.id.list_item_confirm_order_origin_price_RL);
                holder.rewardNameView = (TextView)convertView.findViewById(R.id.list_item_confirm_order_reward_name_TV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.productNameView.setText(cart.getProduct().getFullName());

            // Level 1 users see the discount price with the retail price beside it. Other users
            // see only the retail price. Rewards show 0.0 in both cases.
            if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                holder.discountPriceView.setTextColor(getResources().getColor(R.color.master_color));

                if (isReward) {
                    holder.discountPriceView.setText(CommonUtils.formatYen(
                            0.0, getActivity()));
                    holder.originPriceLayout.setVisibility(View.GONE);
                } else {
                    holder.discountPriceView.setText(CommonUtils.formatYen(
                            cart.getProduct().getDiscountPrice(), getActivity()));
                    holder.originPriceLayout.setVisibility(View.VISIBLE);
                    holder.originPriceView.setText(CommonUtils.formatYen(
                            cart.getProduct().getRetailPrice(), getActivity()));
                }
            } else {
                holder.discountPriceView.setTextColor(getResources().getColor(R.color.base_normal));
                holder.originPriceLayout.setVisibility(View.GONE);

                if (isReward) {
                    holder.discountPriceView.setText(CommonUtils.formatYen(
                            0.0, getActivity()));
                } else {
                    holder.discountPriceView.setText(CommonUtils.formatYen(
                            cart.getProduct().getRetailPrice(), getActivity()));
                }
            }

            if (cart.getAttribute() != null) {
                holder.tasteView.setText(cart.getAttribute().getAttributeName());
            } else {
                holder.tasteView.setText("");
            }

            // Shows the amount with an "x" prefix; for example 2 gives "x2".
            holder.numView.setText("x" + cart.getAmount());

            // Images load through MainActivity's shared imageLoader with the options built in
            // onCreate.
            MainActivity.getInstance().imageLoader.displayImage(cart.getProduct().getImage(), holder.productImage,
                    imageOptions, new MainActivityImageLoadingListener(getActivity()));

            // Status 0 shows sold-out text, with its own wording for rewards. Status 1 shows a
            // low-stock warning. Status 2 hides the label but keeps its space in the layout.
            switch (stockStatus) {
                case 0: // 无货
                    holder.stockView.setVisibility(View.VISIBLE);
                    holder.stockView.setTextColor(getResources().getColor(R.color.stock_empty));
                    if (isReward) {
                        holder.stockView.setText("赠品已被抢光");
                    } else {
                        holder.stockView.setText("已售完");
                    }
                    break;
                case 1: // 库存紧缺
                    holder.stockView.setVisibility(View.VISIBLE);
                    holder.stockView.setTextColor(getResources().getColor(R.color.stock));
                    holder.stockView.setText("库存紧缺");
                    break;
                case 2: // 充足
                    holder.stockView.setVisibility(View.INVISIBLE);
                    break;
            }

            if (isReward) {
                String offerName = (String)getItemMap(position).get("offerName");
                holder.rewardNameView.setText(offerName);
            }

            return convertView;
        }
    }

    /**
     * Kept in each row's tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView productImage;
        TextView originPriceView;
        TextView discountPriceView;
        TextView numView;
        TextView productNameView;
        TextView tasteView;
        TextView stockView;
        RelativeLayout originPriceLayout;
        TextView rewardNameView;
    }

    /**
     * Drops view references when the view goes away while the fragment and its data stay, as when
     * it sits on the back stack under PayFragment. onCreateView sets them again if the view is
     * recreated. removeAllViews empties the containers first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (llTop != null) {
            llTop.removeAllViews();
            llTop = null;
        }
        if (receiverView != null) {
            receiverView = null;
        }
        if (addressView != null) {
            addressView = null;
        }
        if (remarkInput != null) {
            remarkInput = null;
        }
        if (discountDetailView != null) {
            discountDetailView = null;
        }
        if (totalView != null) {
            totalView = null;
        }
        if (payButton != null) {
            payButton = null;
        }
        if (listView != null) {
            listView = null;
        }
        if (footerView != null) {
            footerView = null;
        }
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            footerLayout = null;
        }
        if (footerTotalView != null) {
            footerTotalView = null;
        }
        if (footerExpressView != null) {
            footerExpressView = null;
        }
        if (discountLayout != null) {
            discountLayout.removeAllViews();
            discountLayout = null;
        }
        if (specialOfferLayout != null) {
            specialOfferLayout.removeAllViews();
            specialOfferLayout = null;
        }
        if (specialOfferView != null) {
            specialOfferView = null;
        }
        if (specialOfferDetailView != null) {
            specialOfferDetailView = null;
        }
        if (specialOfferDivider != null) {
            specialOfferDivider.removeAllViews();
            specialOfferDivider = null;
        }
        if (shareLayout != null) {
            shareLayout.removeAllViews();
            shareLayout = null;
        }
        if (shareView != null) {
            shareView = null;
        }
        if (shareDetailView != null) {
            shareDetailView = null;
        }
        if (shareButton != null) {
            shareButton = null;
        }
        if (shareDivider != null) {
            shareDivider.removeAllViews();
            shareDivider = null;
        }
    }
}
