/*
 * Shows one order: onCreate requests it by GUID, and OrderHandler receives the server replies on
 * the main thread. A successful reply stores the Order and calls bindOrder, which picks the
 * visible action buttons, the status text and the header and footer fields from the order's type,
 * package, evaluation and refund codes. OrderLineAdapter reads the same shared order field to draw
 * one row per order line. The order is saved and restored through StatedFragment, so a recreated
 * view is bound again without a new request. Button listeners open a confirm dialog, the pay
 * screen or the express list, and operation replies pop the back stack on success.
 */
package com.cynetix.haigou.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Detail screen for a single order; every view field is filled in onCreateView and cleared again
 * in onDestroyView.
 */
public class OrderDetailFragment extends StatedFragment {

    /**
     * Used as the request tag for ServiceApi, the analytics page name and
     * MainActivity.currentFragmentTag.
     */
    public static final String TAG = OrderDetailFragment.class.getSimpleName();

    /**
     * Replaced by a new dialog on each action button click.
     */
    private ConfirmDeleteDialog dialog;

    private OrderLineAdapter adapter;

    private ListView listView;// 列表

    private TextView totalText;//总计

    private Button cancelButton;//取消订单
    private Button payButton;//立即付款
    private Button expressButton;//查看物流
    private Button confirmButton;//确认收货
    private Button deleteButton;//删除订单
    private Button commentButton;//评价商品
    private Button drawBackButton;//申请退款
    /**
     * Holds the seven action buttons in a fixed order; bindOrder walks this array and matches each
     * entry by view id to decide visibility.
     */
    private Button[] buttons;//所有按钮

    private View headerView;// listview的头部
    private TextView orderStatusText;//订单状态

    private TextView userNameText;//姓名
    private TextView userPhoneText;//电话
    private TextView userAddressText;//地址


    private LinearLayout expressLayout;//快递信息

    private ViewGroup footerView;// listview的尾部
    private Button footerDrawBackButton;//退款按钮
    private Button serviceButton;//联系客服

    private TextView orderNumText;//订单编号
    private TextView createTimeText;//创建时间

    private LinearLayout createTimeLayout;//创建时间布局
    private LinearLayout orderNumLayout;//订单号布局

    private LinearLayout paymentTimeLayout;//付款时间布局
    private TextView paymentTimeText;//付款时间

    private LinearLayout deliveryTimeLayout;//发货时间
    private TextView deliveryTimeText;//发货时间

    private LinearLayout extraLayout;//额外的布局

    /**
     * Read from the arguments that newInstance sets.
     */
    private String orderGuid;//订单的GUID

    /**
     * Null until a detail reply or a restored state provides it; read by the adapter, bindOrder
     * and the click listeners.
     */
    Order order; //订单

    /**
     * Receives every ServiceApi reply for this fragment, keyed by Message.what.
     */
    OrderHandler handler;//异步消息处理

    /**
     * Puts the GUID into the arguments, so it survives recreation of the fragment by the
     * framework.
     */
    public static OrderDetailFragment newInstance(String orderGuid) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderGuid", orderGuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public OrderDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; with no arguments set,
        // getArguments() returns null and this line throws.
        orderGuid = getArguments().getString("orderGuid");
        handler = new OrderHandler();
        // The detail request is sent once per fragment creation; its reply reaches OrderHandler,
        // which binds the order.
        ServiceApi.getInstance().queryOrder(getActivity(), handler, TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()), orderGuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_datail, container,
                false);
        listView = (ListView) view.findViewById(R.id.fragment_order_detail_order_line_LV);

        totalText = (TextView) view.findViewById(R.id.fragment_order_detail_total_TV);
        cancelButton = (Button) view.findViewById(R.id.fragment_order_detail_cancel_BN);
        payButton = (Button) view.findViewById(R.id.fragment_order_detail_pay_BN);
        expressButton = (Button) view.findViewById(R.id.fragment_order_detail_express_BN);
        confirmButton = (Button) view.findViewById(R.id.fragment_order_detail_confirm_BN);
        deleteButton = (Button) view.findViewById(R.id.fragment_order_detail_delete_BN);
        commentButton = (Button) view.findViewById(R.id.fragment_order_detail_comment_BN);
        drawBackButton = (Button) view.findViewById(R.id.fragment_order_detail_draw_back_BN);
        // Array order has no effect on the result, because each bindOrder loop compares view ids
        // rather than positions.
        buttons = new Button[]{cancelButton, payButton, expressButton, confirmButton, deleteButton, commentButton, drawBackButton};

        // Header and footer are inflated without a parent because ListView attaches them itself
        // through addHeaderView and addFooterView.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_order_detail, null);
        orderStatusText = (TextView) headerView.findViewById(R.id.list_header_order_detail_order_status_TV);
        userNameText = (TextView) headerView.findViewById(R.id.list_header_order_detail_user_name_TV);
        userPhoneText = (TextView) headerView.findViewById(R.id.list_header_order_detail_user_phone_TV);
        userAddressText = (TextView) headerView.findViewById(R.id.list_header_order_detail_user_address_TV);
        expressLayout = (LinearLayout) headerView.findViewById(R.id.list_header_order_detail_express_LL);

        footerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_order_detail, null);
        footerDrawBackButton = (Button) footerView.findViewById(R.id.list_footer_order_detail_drawback_BN);
        serviceButton = (Button) footerView.findViewById(R.id.list_footer_order_detail_service_BN);
        orderNumText = (TextView) footerView.findViewById(R.id.list_footer_order_detail_order_num_TV);
        createTimeText = (TextView) footerView.findViewById(R.id.list_footer_order_detail_create_time_TV);
        createTimeLayout = (LinearLayout) footerView.findViewById(R.id.list_footer_order_detail_create_time_LL);
        orderNumLayout = (LinearLayout) footerView.findViewById(R.id.list_footer_order_detail_order_num_LL);

        paymentTimeLayout = (LinearLayout) footerView.findViewById(R.id.list_footer_order_detail_payment_time_LL);
        paymentTimeText = (TextView) footerView.findViewById(R.id.list_footer_order_detail_payment_time_TV);
        deliveryTimeLayout = (LinearLayout) footerView.findViewById(R.id.list_footer_order_detail_delivery_time_LL);
        deliveryTimeText = (TextView) footerView.findViewById(R.id.list_footer_order_detail_delivery_time_TV);


        // Added before setAdapter, which older ListView versions require for headers and footers
        // to show.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // Passing a null listener still makes these views clickable, so a tap is taken by the view
        // itself and does nothing instead of acting as a list row.
        headerView.setOnClickListener(null);
        footerView.setOnClickListener(null);

        createTimeLayout.setOnClickListener(null);
        orderNumLayout.setOnClickListener(null);

        // The adapter has no list of its own; it reads the fragment's order field, so
        // notifyDataSetChanged is enough after order changes.
        adapter = new OrderLineAdapter(savedInstanceState);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Needs a non-null order and views from onCreateView. The status blocks are separate ifs, so
     * each later block that matches overwrites what an earlier one set; the refund block runs last
     * and overrides them all.
     */
    private void bindOrder() {
        // Refreshes the rows from order.getOrderLines() before the header and footer are filled.
        adapter.notifyDataSetChanged();
        // Holds a string resource id; the matching status block, or the refund block after it,
        // replaces it.
        int orderStatus = 0;//订单状态id

        // Type 0 shows only cancel and pay and disables the footer refund button.
        if (order.getOrderType() == 0) {//订单待付款
            for (int i = 0; i < buttons.length; i++) {//显示和隐藏 待付款的按钮
                if (buttons[i].getId() == R.id.fragment_order_detail_cancel_BN || buttons[i].getId() == R.id.fragment_order_detail_pay_BN) {
                    buttons[i].setVisibility(View.VISIBLE);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
            footerDrawBackButton.setEnabled(false);
            orderStatus = R.string.order_status_not_pay;
        }
        // Type 1 with package status 0 shows only the refund request button.
        if (order.getOrderType() == 1 && order.getPackageStatus() == 0) {//订单待发货
            for (int i = 0; i < buttons.length; i++) {//显示和隐藏 待发货的按钮
                if (buttons[i].getId() == R.id.fragment_order_detail_draw_back_BN) {
                    buttons[i].setVisibility(View.VISIBLE);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
            footerDrawBackButton.setEnabled(true);
            orderStatus = R.string.order_status_wait_express;
        }
        // Type 1 with package status 1 shows the express and confirm buttons.
        if (order.getOrderType() == 1 && order.getPackageStatus() == 1) {//订单待收货
            for (int i = 0; i < buttons.length; i++) {//显示和隐藏 待收货的按钮
                if (buttons[i].getId() == R.id.fragment_order_detail_express_BN || buttons[i].getId() == R.id.fragment_order_detail_confirm_BN) {
                    buttons[i].setVisibility(View.VISIBLE);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
            footerDrawBackButton.setEnabled(false);
            orderStatus = R.string.order_status_wait_receive;
        }
        // Package status 2 splits on the evaluation status: 0 shows delete, express and comment.
        if (order.getOrderType() == 1 && order.getPackageStatus() == 2 && order.getEvalStatus() == 0) {//订单待评价
            for (int i = 0; i < buttons.length; i++) {//显示和隐藏 待评价的按钮
                if (buttons[i].getId() == R.id.fragment_order_detail_delete_BN || buttons[i].getId() == R.id.fragment_order_detail_express_BN || buttons[i].getId() == R.id.fragment_order_detail_comment_BN) {
                    buttons[i].setVisibility(View.VISIBLE);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
            footerDrawBackButton.setEnabled(true);
            orderStatus = R.string.order_status_wait_comment;
        }
        // Evaluation status 1 shows only delete.
        if (order.getOrderType() == 1 && order.getPackageStatus() == 2 && order.getEvalStatus() == 1) {//订单已完成
            for (int i = 0; i < buttons.length; i++) {//显示和隐藏 已完成的按钮
                if (buttons[i].getId() == R.id.fragment_order_detail_delete_BN) {
                    buttons[i].setVisibility(View.VISIBLE);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
            footerDrawBackButton.setEnabled(true);
            orderStatus = R.string.order_status_done;
        }
        // Type 2 shows only delete and disables the footer refund button.
        if (order.getOrderType() == 2) {//订单已取消
            for (int i = 0; i < buttons.length; i++) {//显示和隐藏 已取消的按钮
                if (buttons[i].getId() == R.id.fragment_order_detail_delete_BN) {
                    buttons[i].setVisibility(View.VISIBLE);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
            footerDrawBackButton.setEnabled(false);
            orderStatus = R.string.order_status_canceled;
        }

        // The express header row opens the logistics list only when a logistics number exists;
        // otherwise its listener is removed, so a rebind with no number leaves it inert.
        if (order.getLogisticsNO() != null && !order.getLogisticsNO().equals("")) {//单号存在的情况
            expressLayout.setOnClickListener(new ExpressClickListener());
        } else {
            expressLayout.setOnClickListener(null);
        }
        // Example: type 1, package 2, evaluation 0 and refund type 2 first make delete, express
        // and comment visible; this block then hides all seven, shows the footer button enabled
        // with the waiting text and sets the drawback status.
        if (order.getRefundType() > 0 && order.getRefundType() < 4) {//当退款类型 不为0的时候 并且小于4,则都不显示按钮
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setVisibility(View.GONE);
            }
            footerDrawBackButton.setVisibility(View.VISIBLE);
            footerDrawBackButton.setEnabled(true);

            if (order.getRefundType() == 1) {//退款申请
                footerDrawBackButton.setText("退款审核");
                orderStatus = R.string.order_status_check_drawback;
            } else if (order.getRefundType() == 2) {//退款审核通过
                footerDrawBackButton.setText("等待退款");
                orderStatus = R.string.order_status_drawback;
            } else if (order.getRefundType() == 3) {//已经退款
                footerDrawBackButton.setText("已退款");
                orderStatus = R.string.order_status_drawback_done;
                // A finished refund keeps the footer button visible but not clickable.
                footerDrawBackButton.setEnabled(false);
            }
        }

        // Refund type 4 only relabels and disables the footer button; it keeps the buttons and the
        // status chosen above.
        if (order.getRefundType() == 4) {
            footerDrawBackButton.setText("申请售后");
            footerDrawBackButton.setEnabled(false);
        }

        // The amount is formatted through CommonUtils with the activity as context.
        totalText.setText(CommonUtils.formatNumber(order.getPaymentAmount(), getActivity()));
        orderStatusText.setText(orderStatus);
        userNameText.setText(order.getName());
        userPhoneText.setText(order.getMobilePhone());
        String province = order.getProvince();
        String city = order.getCity();
        String area = order.getArea();
        String address = order.getAddress();
        // The four address parts are joined with no separators.
        userAddressText.setText(province + city + area + address);
        createTimeText.setText(CommonUtils.normalizeDateTime(order.getDateCreated()));
        orderNumText.setText(order.getOrderNo());

        // Listeners are rebuilt on each bind, so they use the order from the latest reply.
        footerDrawBackButton.setOnClickListener(new OrderDetailRefundClickListener(this));

        // Only buttons left visible get a new listener; a hidden button keeps whatever listener an
        // earlier bind gave it.
        if (expressButton.getVisibility() != View.GONE) {//查看物流
            expressButton.setOnClickListener(new OrderDetailExpressClickListener(this));
        }
        if (commentButton.getVisibility() != View.GONE) {//评论
            commentButton.setOnClickListener(new OrderDetailCommentClickListener(this));
        }
        if (cancelButton.getVisibility() != View.GONE) {//取消按钮
            // Each action listener captures the order GUID at bind time, together with its action
            // code.
            cancelButton.setOnClickListener(new ActionClickListener(ActionClickListener.CANCEL_ORDER, order.getOrderGuid()));
        }
        if (deleteButton.getVisibility() != View.GONE) {//删除按钮
            deleteButton.setOnClickListener(new ActionClickListener(ActionClickListener.DELETE_ORDER, order.getOrderGuid()));
        }
        if (confirmButton.getVisibility() != View.GONE) {//确认收货
            confirmButton.setOnClickListener(new ActionClickListener(ActionClickListener.CONFIRM_ORDER, order.getOrderGuid()));
        }

        if (payButton.getVisibility() != View.GONE) {//立即支付
            // PayClickListener keeps its own reference to the current order.
            payButton.setOnClickListener(new PayClickListener(order));
        }

        if (drawBackButton.getVisibility() != View.GONE) {
            drawBackButton.setOnClickListener(new OrderDetailDrawBackClickListener(this));
        }

        // The contact listener is set whatever the order state.
        serviceButton.setOnClickListener(new OrderDetailContactClickListener(this));
        // Payment and delivery time rows are shown only when the string is non-null and non-empty;
        // otherwise they are hidden, so an earlier bind cannot leave stale text visible.
        if (order.getPaymentTime() != null && !order.getPaymentTime().equals("")) {
            paymentTimeLayout.setVisibility(View.VISIBLE);
            paymentTimeText.setText(order.getPaymentTime());
        } else {
            paymentTimeLayout.setVisibility(View.GONE);
        }

        if (order.getDeliveryTime() != null && !order.getDeliveryTime().equals("")) {
            deliveryTimeLayout.setVisibility(View.VISIBLE);
            deliveryTimeText.setText(order.getDeliveryTime());
        } else {
            deliveryTimeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after the view exists. It marks this fragment as current in MainActivity, resets the
     * toolbar for a subpage and binds any saved order right away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();

        MainActivity.getInstance().showTitle("订单详情");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // On recreation, a saved order is bound at once without waiting for the request sent in
        // onCreate.
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("order");
            if (order != null) {
                bindOrder();
            }
        }
    }

    /**
     * StatedFragment hook; the Order goes into the bundle as a Parcelable.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putParcelable("order", order);
    }

    /**
     * StatedFragment calls this with the saved bundle; the order is bound only when one was
     * stored, and the views must already exist.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        order = savedInstanceState.getParcelable("order");
        if (order != null) {
            bindOrder();
        }
    }

    /**
     * Paired with onPageEnd in onPause so analytics counts time on this page.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Drops every view reference; onCreateView assigns them all again. The order, orderGuid and
     * handler fields stay set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter = null;
        }
        if (dialog != null) {
            dialog = null;
        }
        if (listView != null) {
            listView = null;
        }

        if (totalText != null) {
            totalText = null;
        }
        if (cancelButton != null) {
            cancelButton = null;
        }
        if (payButton != null) {
            payButton = null;
        }
        if (expressButton != null) {
            expressButton = null;
        }
        if (confirmButton != null) {
            confirmButton = null;
        }
        if (deleteButton != null) {
            deleteButton = null;
        }
        if (commentButton != null) {
            commentButton = null;
        }
        if (buttons != null) {
            buttons = null;
        }

        if (headerView != null) {
            headerView = null;
        }
        if (orderStatusText != null) {
            orderStatusText = null;
        }

        if (userNameText != null) {
            userNameText = null;
        }
        if (userPhoneText != null) {
            userPhoneText = null;
        }
        if (userAddressText != null) {
            userAddressText = null;
        }

        if (footerView != null) {
            // Detaches the footer's children before the reference is dropped.
            footerView.removeAllViews();
            footerView = null;
        }
        if (footerDrawBackButton != null) {
            footerDrawBackButton = null;
        }
        if (serviceButton != null) {
            serviceButton = null;
        }

        if (orderNumText != null) {
            orderNumText = null;
        }
        if (createTimeText != null) {
            createTimeText = null;
        }
        if (createTimeLayout != null) {
            createTimeLayout = null;
        }
        if (orderNumLayout != null) {
            orderNumLayout = null;
        }

        if (extraLayout != null) {
            extraLayout = null;
        }
    }

    /**
     * Row count and content come straight from the fragment's order field, so the list is empty
     * while order is null.
     */
    private class OrderLineAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * Uses the support Fragment's getLayoutInflater, passing the saved state from
         * onCreateView.
         */
        public OrderLineAdapter(Bundle savedInstanceState) {
            this.inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            if (order != null && order.getOrderLines() != null) {
                return order.getOrderLines().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getOrderLine(position);
        }

        /**
         * Returns null when there is no order or no lines; for an out-of-range position, List.get
         * throws IndexOutOfBoundsException.
         */
        public OrderLine getOrderLine(int position) {
            if (order != null && order.getOrderLines() != null) {
                return order.getOrderLines().get(position);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the ViewHolder pattern: a new row is inflated once and its child views are cached
         * in the tag, and a recycled row reuses that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_order_detail,
                        parent, false);
                holder.productImage = (SimpleDraweeView) convertView
                        .findViewById(R.id.list_item_order_detail_product_IV);
                holder.productNameText = (TextView) convertView
                        .findViewById(R.id.list_item_order_detail_product_name_TV);
                holder.discountPriceText = (TextView) convertView
                        .findViewById(R.id.list_item_order_detail_discount_price_TV);
                holder.buyCountText = (TextView) convertView
                        .findViewById(R.id.list_item_order_detail_buy_count_TV);
                holder.attributeText = (TextView) convertView
                        .findViewById(R.id.list_item_order_detail_product_attribute_TV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // As with the header and footer, this makes the row clickable with no action.
            convertView.setOnClickListener(null);

            OrderLine ol = getOrderLine(position);
            // The product image URL is loaded by the Fresco drawee view.
            holder.productImage.setImageURI(Uri.parse(order.getOrderLines()
                    .get(position).getProduct().getImage()));

            holder.productNameText.setText(ol.getProduct().getFullName());
            // Shows the line's paid price through CommonUtils.formatYen, not the product's list
            // price.
            holder.discountPriceText.setText(CommonUtils.formatYen(ol.getPaymentPrice(), getActivity()));
            // Quantity is shown with an X prefix, for example 3 becomes X3.
            holder.buyCountText.setText("X" + ol.getNum());
            // The attribute label is cleared when absent, because a recycled row may still hold
            // text from another line.
            if (ol.getAttribute() != null) {
                holder.attributeText.setText("口味：" + ol.getAttribute().getAttributeName());
            } else {
                holder.attributeText.setText("");
            }

            return convertView;
        }
    }


    /**
     * Caches the child views of one row so getView skips findViewById on reuse.
     */
    private class ViewHolder {
        SimpleDraweeView productImage;
        TextView productNameText;
        TextView discountPriceText;
        TextView buyCountText;
        TextView attributeText;
    }

    /**
     * One instance per action button; it carries an action code and the order GUID and opens a
     * confirmation dialog when clicked.
     */
    class ActionClickListener implements View.OnClickListener {
        /**
         * Explicit reference to the enclosing fragment, available to code that only holds this
         * listener.
         */
        final OrderDetailFragment fragment = OrderDetailFragment.this;

        String orderGuid;

        int actionType;

        /**
         * Action codes used by the onClick switch; an unknown code leaves the dialog message
         * empty.
         */
        public static final int CANCEL_ORDER = 1;

        public static final int DELETE_ORDER = 0;

        public static final int CONFIRM_ORDER = 2;

        public ActionClickListener(int actionType, String orderGuid) {
            this.orderGuid = orderGuid;
            this.actionType = actionType;
        }


        /**
         * Creates a new dialog on each click, stores it in the fragment's dialog field, and passes
         * this listener to OrderDetailDialogCallback.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            String message = "";
            switch (actionType) {
                case CANCEL_ORDER:
                    message = "取消订单";
                    break;
                case DELETE_ORDER:
                    message = "删除订单";
                    break;
                case CONFIRM_ORDER:
                    message = "确认收货";
                    break;
                default:
                    break;
            }
            dialog = new ConfirmDeleteDialog(getActivity(),MainActivity.getInstance().getRootLayout());
            dialog.setMessage(message).setExtras(bundle).setCallback(new OrderDetailDialogCallback(this)).show();
        }

    }


    /**
     * Each reply branch parses msg.obj as a JSONObject and treats code 1 as success; on failure it
     * shows desc in a long toast.
     */
    class OrderHandler extends Handler {
        private OrderHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped, since getActivity()
            // would then be null.
            if (isAdded()) {

                switch (msg.what) {
                    // A successful reply pops this screen off the back stack.
                    case 67075: {// 订单操作结果
                        Map<String, Object> result = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                        int code = (int) result.get("code");
                        String desc = (String) result.get("desc");
                        if (code == 1) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // Handled exactly like the branch above.
                    case 67076: {// 订单操作结果
                        Map<String, Object> result = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                        int code = (int) result.get("code");
                        String desc = (String) result.get("desc");
                        if (code == 1) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // Stores the parsed order and binds it; a success reply with no order leaves
                    // the screen unchanged.
                    case 67079: {// 订单详情
                        Map<String, Object> result = JsonResponseParser.parseOrder((JSONObject) msg.obj);
                        int code = (int) result.get("code");
                        String desc = (String) result.get("desc");
                        if (code == 1) {
                            order = (Order) result.get("order");
                            if (order != null) {
                                bindOrder();
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // Adds both point values to the logged-in user. Example: 100 points,
                    // shoppingPoint 5 and amountPoint 10 give 115. The extra toast text appears
                    // only when shoppingPoint is non-zero.
                    case 67078: {// 确认收货结果
                        Map<String, Object> result = JsonResponseParser.parsePointsInfo((JSONObject) msg.obj);
                        int code = (int) result.get("code");
                        String desc = (String) result.get("desc");
                        if (code == 1) {
                            int shoppingPoint = (int) result.get("shoppingPoint");
                            int amountPoint = (int) result.get("amountPoint");
                            if (User.getLoginUser() != null) {
                                int total = User.getLoginUser().getPoint() + shoppingPoint + amountPoint;
                                User.getLoginUser().setPoint(total);
                            }
                            StringBuilder sb = new StringBuilder("确认收货成功");
                            sb.append("  +" + amountPoint + "订单松鼠币");
                            if (shoppingPoint != 0) {
                                sb.append("  本月购物3次+" + shoppingPoint + "松鼠币");
                            }

                            SZSSToast.makeText(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
                            // Leaves the screen after the points toast is shown.
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // Shows msg.obj as text in a short toast.
                    case 15658734: {// 错误信息
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens PayFragment with the order's GUID, number and amount, plus its lines turned into Cart
     * items.
     */
    private class PayClickListener implements View.OnClickListener {

        private Order order;

        public PayClickListener(Order order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            PayFragment fragment = new PayFragment();
            Bundle bundle = new Bundle();
            bundle.putString("orderGuid", order.getOrderGuid());
            bundle.putString("orderNo", order.getOrderNo());
            bundle.putDouble("paymentAmount", order.getPaymentAmount());

            List<Cart> cartList = new ArrayList<Cart>();
            // Each order line becomes one Cart with the same quantity, product and attribute.
            for (OrderLine orderLine : order.getOrderLines()) {
                Cart cart = new Cart(orderLine.getNum(), orderLine.getProduct(), orderLine.getAttribute());
                cartList.add(cart);
            }

            // The cast is safe because cartList is created as an ArrayList above.
            bundle.putParcelableArrayList("cartList", (ArrayList<? extends Parcelable>) cartList);

            fragment.setArguments(bundle);

            // Uses the current fragment tag as the back stack entry name, so going back returns to
            // this detail screen.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }

    /**
     * Reads the fragment's order when clicked, not when the listener was set.
     */
    private class ExpressClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,ExpressListFragment.newInstance(order)).addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }
}
