/*
 * Shows a paged list of the user's orders for one status code and lets the user act on each order.
 * Requests go out through ServiceApi with this fragment's OrderHandler and OrderRequestCallback.
 * Replies to the handler replace or extend the shared orders list, record totalCount, and refresh
 * the adapter and the empty view. OrderAdapter draws each order and picks which of seven action
 * buttons to show from the order's type, package, evaluation and refund fields. Each shown button
 * is wired to a listener that carries the order, its guid or its row position. onAction asks for
 * further pages until totalCount is covered.
 */
package com.cynetix.haigou.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ActionListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.NetworkUtils;
import com.cynetix.haigou.view.LazyListView;
import com.cynetix.haigou.view.SZSSToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderListFragment extends Fragment implements ActionListener {

    /**
     * Passed to ServiceApi as the request tag for every order request made here.
     */
    public static final String TAG = OrderListFragment.class.getSimpleName();

    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;
    private LazyListView listView;
    private OrderAdapter adapter;
    /**
     * Shared by the adapter and the handler; the handler replaces it on page 1 and appends to it
     * on later pages.
     */
    private List<Order> orders ;
    private OrderRequestCallback requestCallback;
    /**
     * Total order count from the last successful page reply, used by onAction to work out how many
     * pages exist.
     */
    private int totalCount ;
    /**
     * Last page requested, counted from 1; OrderRequestCallback steps it back when a later page
     * fails.
     */
    private int pageIndex ;
    private int orderStatus ;
    /**
     * Row index that the handler's cancel and delete branches read to find which order to change.
     */
    int selectedPosition ;
    OrderHandler orderHandler;
    private ConfirmDeleteDialog confirmDialog;

    private boolean firstLoad = true;

    /**
     * The status goes into the fragment arguments rather than a field, so it survives when the
     * system recreates the fragment; onCreate reads it back.
     */
    public static OrderListFragment newInstance(int orderStatus){
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("orderStatus", orderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderHandler = new OrderHandler();
        // Throws if the fragment was built without arguments, so instances should come from
        // newInstance.
        orderStatus = getArguments().getInt("orderStatus");
        requestCallback = new OrderRequestCallback();
        // Starts at page 1 with an empty list, so getCount is 0 until the first reply arrives.
        pageIndex = 1;
        orders = new ArrayList<Order>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.fragment_order_null_LL);
        emptyText = (TextView) view.findViewById(R.id.fragment_order_null_hint_TV);
        emptyButton = (Button) view.findViewById(R.id.fragment_order_null_btn);
        // The empty-state button stays visible only in the status-0 list; the switch below hides
        // it for statuses 1 to 4.
        emptyButton.setOnClickListener(new OrderListBackClickListener(this));
        listView = (LazyListView) view.findViewById(R.id.fragment_order_list_LV);
        adapter = new OrderAdapter(savedInstanceState);
        listView.setAdapter(adapter);
        // Registers this fragment as the list's ActionListener, whose onAction fetches the next
        // page.
        listView.setRefreshListener(this);
        String msg = "";
        // A status outside 0 to 4 matches no case, which leaves the button in its layout state and
        // the hint at its initial value.
        switch (orderStatus) {
            case 0:
                msg = "";
                emptyButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                msg = "";
                emptyButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                msg = "";
                emptyButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                msg = "";
                emptyButton.setVisibility(View.INVISIBLE);
                break;
            case 4:
                msg = "";
                emptyButton.setVisibility(View.INVISIBLE);
                break;
        }
        emptyText.setText(msg);
        return view;
    }


    private void updateEmptyView(boolean isException) {
        // A page's reply may come while the orders screen is on the back stack and this view is gone.
        if (emptyLayout == null) {
            return;
        }
        // Covers a failed request or no network while nothing is loaded. The layout is only
        // switched when it is not already showing.
        if ((isException || !NetworkUtils.isNetworkAvailable(getActivity())) && (orders==null||orders.size()<=0)) {
            if (emptyLayout.getVisibility() != View.VISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the list's own contents decide: an empty list shows the empty layout, and
            // any loaded orders show the list even after a failure.
            if(orders==null||orders.size()<=0){
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the status-0 list reloads its first page on every resume; for other statuses this
        // method starts no request.
        if(orderStatus==0){
            loadOrders(1);
        }
    }

    public void loadOrders(int pageIndex){
        // Stores the page before the request so the handler can tell a first-page replace from an
        // append when the reply arrives.
        this.pageIndex = pageIndex;
        if(orderHandler!=null){

            // Asks for 10 orders per page; the fifth argument is true here, while paging in
            // onAction passes false.
            ServiceApi.getInstance().listOrders(getActivity(),orderHandler,TAG,requestCallback,true,String.valueOf(pageIndex), String.valueOf(10),orderStatus);
        }
    }


    // Loads the next page of 10 orders while more pages remain.
    @Override
    public void onAction() {
        // Ceiling division of totalCount by the page size. For example, totalCount 25 gives 2 full
        // pages plus a remainder of 5, so 3 pages; with pageIndex 2 a request for page 3 goes out,
        // and with pageIndex 3 nothing is sent.
        int allPageCount = totalCount/10;
        if(totalCount%10>0){
            allPageCount++;
        }
        if(allPageCount>pageIndex){
            // The page number is advanced before the reply arrives; OrderRequestCallback
            // decrements it again if the request fails.
            pageIndex++;
            ServiceApi.getInstance().listOrders(getActivity(), orderHandler, TAG, requestCallback, false, String.valueOf(pageIndex), String.valueOf(10), orderStatus);
        }
    }

    /**
     * Reads the fragment's orders field directly, so every change the handler makes shows after
     * notifyDataSetChanged.
     */
    class OrderAdapter extends BaseAdapter {
        final OrderListFragment fragment = OrderListFragment.this;

        private LayoutInflater inflater;

        public OrderAdapter(Bundle savedInstanceState) {
            // Uses the fragment's getLayoutInflater with the saved state passed on from
            // onCreateView.
            this.inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            return orders!=null?orders.size():0;
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        public Order getOrder(int position){
            // An index outside the list throws from List.get, so callers must stay within
            // getCount.
            return orders!=null?orders.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OrderItemHolder holder;
            // Rows are recycled through a holder kept in the view tag, so the findViewById lookups
            // run only once per inflated row.
            if (convertView == null) {
                holder = new OrderItemHolder();
                convertView = inflater.inflate(R.layout.list_item_user_order, parent, false);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.list_item_user_order_product_IV);
                holder.nameText = (TextView) convertView.findViewById(R.id.list_item_user_order_product_name_TV);
                holder.typeText = (TextView) convertView.findViewById(R.id.list_item_user_order_product_type_TV);
                holder.statusText = (TextView) convertView.findViewById(R.id.list_item_user_order_status_TV);
                holder.numText = (TextView) convertView.findViewById(R.id.list_item_user_order_num_TV);
                holder.totalText = (TextView) convertView.findViewById(R.id.list_item_user_order_total_TV);
                holder.cancelButton = (Button) convertView.findViewById(R.id.list_item_user_order_cancel_BN);
                holder.payButton = (Button) convertView.findViewById(R.id.list_item_user_order_pay_BN);
                holder.expressButton = (Button) convertView.findViewById(R.id.list_item_user_order_express_BN);
                holder.confirmButton = (Button) convertView.findViewById(R.id.list_item_user_order_confirm_BN);
                holder.deleteButton = (Button) convertView.findViewById(R.id.list_item_user_order_delete_BN);
                holder.commentButton = (Button) convertView.findViewById(R.id.list_item_user_order_comment_BN);
                holder.drawBackButton = (Button) convertView.findViewById(R.id.list_item_user_order_draw_back_BN);
                // Gathers all seven action buttons so each status block below can set visibility
                // for every one of them in a single loop.
                holder.buttons = new Button[]{holder.cancelButton,holder.payButton,holder.expressButton,holder.confirmButton,holder.deleteButton,holder.commentButton,holder.drawBackButton};
                convertView.setTag(holder);
            } else {
                holder = (OrderItemHolder) convertView.getTag();
            }
            Order order = getOrder(position);
            // The image, name and attribute come from the first order line only, so each order
            // must have at least one line or get(0) throws.
            holder.imageView.setImageURI(Uri.parse(order.getOrderLines().get(0).getProduct().getImage()));
            holder.nameText.setText(order.getOrderLines().get(0).getProduct().getFullName());
            // Shows the total quantity across all lines, not the number of lines.
            holder.numText.setText(""+countProducts(order)+"");
            holder.totalText.setText(CommonUtils.formatNumber(order.getPaymentAmount(),getActivity()));
            if(order.getOrderLines().get(0).getAttribute()!=null){
                holder.typeText.setText(""+ order.getOrderLines().get(0).getAttribute().getAttributeName());
            }else{
                holder.typeText.setText("");
            }
            int statusTip = 0;
            // The status blocks are exclusive by order type, package status and evaluation status.
            // Each block sets the visibility of every button and the status text. Type 0 shows
            // cancel and pay.
            if(order.getOrderType()==0){
                for (int i=0;i<holder.buttons.length;i++) {
                    if (holder.buttons[i].getId() == R.id.list_item_user_order_cancel_BN || holder.buttons[i].getId() == R.id.list_item_user_order_pay_BN) {
                        holder.buttons[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.buttons[i].setVisibility(View.GONE);
                    }
                }
                statusTip = R.string.order_status_not_pay;
            }
            // Type 1 with package status 0 shows only the refund button.
            if(order.getOrderType()==1&&order.getPackageStatus()==0){
                for (int i=0;i<holder.buttons.length;i++) {
                    if (holder.buttons[i].getId()==R.id.list_item_user_order_draw_back_BN) {
                        holder.buttons[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.buttons[i].setVisibility(View.GONE);
                    }
                }
                statusTip = R.string.order_status_wait_express;
            }
            // Type 1 with package status 1 shows the express and confirm buttons.
            if(order.getOrderType()==1&&order.getPackageStatus()==1){
                for (int i=0;i<holder.buttons.length;i++) {
                    if (holder.buttons[i].getId()==R.id.list_item_user_order_express_BN||holder.buttons[i].getId()==R.id.list_item_user_order_confirm_BN) {
                        holder.buttons[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.buttons[i].setVisibility(View.GONE);
                    }
                }
                statusTip = R.string.order_status_wait_receive;
            }
            // Type 1 with package status 2 and evaluation status 0 shows delete, express and
            // comment.
            if(order.getOrderType()==1&&order.getPackageStatus()==2&&order.getEvalStatus()==0){
                for (int i=0;i<holder.buttons.length;i++) {
                    if (holder.buttons[i].getId()==R.id.list_item_user_order_delete_BN||holder.buttons[i].getId()==R.id.list_item_user_order_express_BN||holder.buttons[i].getId()==R.id.list_item_user_order_comment_BN) {
                        holder.buttons[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.buttons[i].setVisibility(View.GONE);
                    }
                }
                statusTip = R.string.order_status_wait_comment;
            }
            // Same state but already evaluated: only delete remains.
            if(order.getOrderType()==1&&order.getPackageStatus()==2&&order.getEvalStatus()==1){
                for (int i=0;i<holder.buttons.length;i++) {
                    if (holder.buttons[i].getId()==R.id.list_item_user_order_delete_BN) {
                        holder.buttons[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.buttons[i].setVisibility(View.GONE);
                    }
                }
                statusTip = R.string.order_status_done;
            }
            // Type 2 is the state the handler sets after a successful cancel; only delete is
            // shown.
            if(order.getOrderType()==2){
                for (int i=0;i<holder.buttons.length;i++) {
                    if (holder.buttons[i].getId()==R.id.list_item_user_order_delete_BN) {
                        holder.buttons[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.buttons[i].setVisibility(View.GONE);
                    }
                }
                statusTip = R.string.order_status_canceled;
            }

            // A recycled row may come from a finished refund, which relabels and disables the button.
            holder.drawBackButton.setText("申请退款");
            holder.drawBackButton.setEnabled(true);
            // A refund in progress or finished overrides the other buttons.
            if(order.getRefundType()>0&&order.getRefundType()<4){
                for (int i=0;i<holder.buttons.length;i++) {
                    holder.buttons[i].setVisibility(View.GONE);
                }
                holder.drawBackButton.setVisibility(View.VISIBLE);
                if(order.getRefundType()==1) {
                    holder.drawBackButton.setText("退款审核");
                    statusTip = R.string.order_status_check_drawback;
                }else if(order.getRefundType()==2){
                    holder.drawBackButton.setText("等待退款");
                    statusTip = R.string.order_status_drawback;
                }else if(order.getRefundType()==3){
                    holder.drawBackButton.setText("已退款");
                    statusTip = R.string.order_status_drawback_done;
                    // Type 3 leaves the button visible but not clickable; the reset before this
                    // block undoes that when the row is reused.
                    holder.drawBackButton.setEnabled(false);
                }
            }
            // statusTip holds a string resource id, so setText looks up the resource for the state
            // chosen above.
            holder.statusText.setText(statusTip);
            // A new listener is made on each bind so a recycled row always opens the order it is
            // showing now.
            convertView.setOnClickListener(new OrderDetailClickListener(order.getOrderGuid()));
            // Listeners go only on buttons left visible. A hidden button may keep a listener from
            // an earlier order, but a GONE view cannot be clicked.
            if(holder.expressButton.getVisibility()!=View.GONE){
                holder.expressButton.setOnClickListener(new OrderListExpressClickListener(this,order));
            }
            if(holder.commentButton.getVisibility()!=View.GONE){
                holder.commentButton.setOnClickListener(new OrderCommentClickListener(this,order));
            }
            if(holder.cancelButton.getVisibility()!=View.GONE){
                // Action type 1 is used for cancel, 0 for delete and 2 for confirm receipt; each
                // listener also keeps the row position.
                holder.cancelButton.setOnClickListener(new OrderActionListener(1,order.getOrderGuid(),position));
            }
            if(holder.deleteButton.getVisibility()!=View.GONE){
                holder.deleteButton.setOnClickListener(new OrderActionListener(0,order.getOrderGuid(),position));
            }
            if(holder.confirmButton.getVisibility()!=View.GONE){
                holder.confirmButton.setOnClickListener(new OrderActionListener(2,order.getOrderGuid(),position));
            }
            if(holder.payButton.getVisibility()!=View.GONE){
                holder.payButton.setOnClickListener(new PayClickListener(order));
            }
            if(holder.drawBackButton.getVisibility()!=View.GONE){
                holder.drawBackButton.setOnClickListener(new OrderRefundClickListener(this,order));
            }
            return convertView;
        }
    }

    /**
     * Opens a confirmation dialog for one row action; the dialog callback receives this listener,
     * with its action type, guid and position.
     */
    class OrderActionListener implements View.OnClickListener{
        final OrderListFragment fragment = OrderListFragment.this;
        int actionType;
        int position;
        String orderGuid;

        public OrderActionListener(int actionType, String orderGuid, int position) {
            this.orderGuid = orderGuid;
            this.actionType = actionType;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            String msg = "";
            // The action type only chooses the dialog message here; an unknown type keeps the
            // message at its initial value.
            switch (actionType){
                case 0:
                    msg = "删除订单";
                    break;
                case 1:
                    msg = "取消订单";
                    break;
                case 2:
                    msg = "确认收货";
                    break;
            }
            // The dialog is stored in the fragment field and attached to the main activity's root
            // layout.
            confirmDialog = new ConfirmDeleteDialog(getActivity(), MainActivity.getInstance().getRootLayout());
            // The extras bundle is passed empty.
            confirmDialog.setMessage(msg).setExtras(b)
                    .setCallback(new OrderListDialogCallback(this)).show();
        }
    }




    /**
     * Caches one row's views; buttons holds the same seven button references in a fixed order.
     */
    private class OrderItemHolder {
        SimpleDraweeView imageView;
        TextView nameText,typeText,numText,statusText,totalText;
        Button cancelButton,
                payButton,
                expressButton,
                confirmButton,
                deleteButton,
                commentButton,
                drawBackButton;
        Button[] buttons;
    }

    // Leaves the screen when the first page is concerned, else steps the page index back.
    private class OrderRequestCallback implements Action{

        @Override
        public void execute() {
            // With no earlier page to fall back to, the fragment removes itself from the back
            // stack.
            if(pageIndex==1){
                getActivity().getSupportFragmentManager().popBackStack();
            }else{
                pageIndex -- ;
            }
        }
    }

    class OrderHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached; without this check getActivity
            // would be null in the toasts below.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // Replies whose what is 67074 are parsed as an order page. code 1 means success;
                // any other code shows desc in a toast.
                case 67074:
                    Map<String,Object> map = JsonResponseParser.parseOrderPage((JSONObject) msg.obj);
                    int code = (Integer)map.get("code");
                    String desc = (String)map.get("desc");
                    if(code==1){
                        // Refreshed on every successful page so later onAction calls use the
                        // server's latest count.
                        totalCount = (Integer) map.get("totalCount");
                        // Page 1 replaces the list, so a reload after confirm receipt or a resume
                        // drops stale rows. Later pages are appended in request order.
                        if(pageIndex == 1){
                            orders = (List<Order>) map.get("orderList");
                        }else{
                            orders.addAll((List<Order>)map.get("orderList"));
                        }
                        // The adapter and list are null after onDestroyView; this check lets a
                        // late reply still update the data.
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                            listView.setCanRefresh(true);
                        }
                        if(firstLoad){
                            firstLoad = false;
                        }
                    }else{
                        SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    }
                    // Runs on both success and failure codes, so the empty layout follows whatever
                    // the list now holds.
                    updateEmptyView(false);
                    break;
                case 67075:
                    Map<String,Object> cancelResult = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                    int cancelCode = (Integer)cancelResult.get("code");
                    String cancelDesc = (String)cancelResult.get("desc");
                    if(cancelCode==1){
                        // Marks the selected order as type 2, which getView draws as canceled with
                        // only the delete button.
                        orders.get(selectedPosition).setOrderType(2);
                        adapter.notifyDataSetChanged();
                    }else{
                        SZSSToast.makeText(getActivity(), cancelDesc, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 67076:
                    Map<String,Object> deleteResult = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                    int deleteCode = (Integer)deleteResult.get("code");
                    String deleteDesc = (String)deleteResult.get("desc");
                    if(deleteCode==1){
                        // Removes the row locally instead of reloading, so later rows move up by
                        // one position.
                        orders.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }else{
                        SZSSToast.makeText(getActivity(), deleteDesc, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 67078:
                    // The confirm-receipt reply is parsed for point awards as well as code and
                    // desc.
                    Map<String,Object> receiptResult = JsonResponseParser.parsePointsInfo((JSONObject) msg.obj);
                    int receiptCode = (Integer)receiptResult.get("code");
                    String receiptDesc = (String)receiptResult.get("desc");
                    if(receiptCode==1){
                        int shoppingP = (Integer) receiptResult.get("shoppingPoint");
                        int amountP = (Integer)receiptResult.get("amountPoint");
                        if(User.getLoginUser()!=null){
                            // Adds both awards to the logged-in user's point total. For example,
                            // 100 points with shoppingPoint 5 and amountPoint 10 becomes 115. With
                            // no logged-in user, only the toast is shown.
                            int p = User.getLoginUser().getPoint()+shoppingP+amountP;
                            User.getLoginUser().setPoint(p);
                        }
                        StringBuilder sb = new StringBuilder("\u786e\u8ba4\u6536\u8d27\u6210\u529f  +"+amountP+"订单松鼠币");
                        // The second part of the message is added only when shoppingPoint is
                        // nonzero.
                        if(shoppingP!=0){
                            sb.append("  本月购物3次+"+shoppingP+"松鼠币");
                        }
                        SZSSToast.makeText(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();
                        // Reloads page 1 so the confirmed order shows its new package status and
                        // buttons.
                        loadOrders(1);
                    }else{
                        SZSSToast.makeText(getActivity(), receiptDesc, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 15658734:
                    // Shows the empty layout only if nothing is loaded yet, then shows the text
                    // carried in msg.obj.
                    updateEmptyView(true);
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private class OrderDetailClickListener implements View.OnClickListener{
        private String orderGuid;

        public OrderDetailClickListener(String orderGuid) {
            this.orderGuid = orderGuid;
        }

        @Override
        public void onClick(View v) {
            // Replaces the main content area and adds to the back stack under the activity's
            // current tag, so Back returns to this list.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,OrderDetailFragment.newInstance(orderGuid)).addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }

    private class PayClickListener implements View.OnClickListener{
        private Order order;

        public PayClickListener(Order order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // Builds a PayFragment from the order's guid, number and amount, plus a cart list
            // rebuilt from the order lines.
            PayFragment fragment = new PayFragment();
            Bundle b=new Bundle();
            b.putString("orderGuid", order.getOrderGuid());
            b.putString("orderNo", order.getOrderNo());
            b.putDouble("paymentAmount", order.getPaymentAmount());
            List<Cart> carts = new ArrayList<Cart>();
            Cart cart;
            // One Cart per order line, carrying that line's quantity, product and attribute.
            for(OrderLine line:order.getOrderLines()){
                cart = new Cart(line.getNum(),line.getProduct(),line.getAttribute());
                carts.add(cart);
            }
            // The cast holds because carts was created as an ArrayList.
            b.putParcelableArrayList("cartList",(ArrayList<? extends android.os.Parcelable>) carts);
            fragment.setArguments(b);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,fragment).addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }

    /**
     * Sums the quantity of every line. For example, lines with 2 and 3 give 5; an order with no
     * lines gives 0.
     */
    private int countProducts(Order order){
        int num = 0;
        for(OrderLine line : order.getOrderLines()){
            num+=line.getNum();
        }
        return num;
    }

    @Override
    public void onDestroyView() {
        // Drops the view and adapter references so a reply that arrives after this point finds
        // them null; updateEmptyView and the page branch of the handler check for that.
        super.onDestroyView();
        if(listView!=null){
            listView = null;
        }
        if(emptyLayout!=null){
            // Detaches the empty layout's children before the reference is dropped.
            emptyLayout.removeAllViews();
            emptyLayout = null;
        }
        if(emptyButton!=null){
            emptyButton = null;
        }
        if(emptyText!=null){
            emptyText = null;
        }
        if(adapter!=null){
            adapter = null;
        }
    }
}
