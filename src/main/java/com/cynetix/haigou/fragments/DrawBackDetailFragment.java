/*
 * Shows the refund recorded for one order. The order comes in as a parcelable argument, and
 * onCreate sends a findRefund request at once. DetailHandler receives the reply on the thread that
 * created it, stores the result in refund and fills the text fields through showRefundInfo. The
 * cancel and service buttons pass their clicks to listener objects that are given this fragment. A
 * later reply with message code 67088 updates the logged-in user's grade and pops this page.
 * onDestroyView drops only the view references, so order and refund stay available to a rebuilt
 * view.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderRefund;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class DrawBackDetailFragment extends Fragment {

    /**
     * Used as the request tag for ServiceApi, as MainActivity.currentFragmentTag and as the
     * analytics page name.
     */
    public static final String TAG = DrawBackDetailFragment.class.getSimpleName();

    private TextView statusText;
    private Button cancelButton;
    private Button serviceButton;
    private TextView typeText;
    private TextView moneyText;
    private TextView reasonText;
    private TextView descText;
    private TextView numberText;
    private TextView timeText;

    ConfirmDeleteDialog confirmDialog;

    /**
     * Read from the arguments in onCreate; it must be present, because its guid is sent at once.
     */
    Order order;
    DetailHandler detailHandler;
    /**
     * Set only by a successful findRefund reply; it stays null until then.
     */
    private OrderRefund refund;

    /**
     * The order travels in the arguments Bundle rather than a field, so the framework can hand it
     * back when it recreates the fragment.
     */
    public static DrawBackDetailFragment newInstance(Order order) {
        DrawBackDetailFragment fragment = new DrawBackDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        order = bundle.getParcelable("order");
        detailHandler = new DetailHandler();
        // Issued once per fragment instance, not once per view, so coming back to this page does
        // not fetch again.
        ServiceApi.getInstance().findRefund(getActivity(), detailHandler, TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()), order.getOrderGuid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_back_detail, container, false);
        statusText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_status_TV);
        cancelButton = (Button) view.findViewById(R.id.fragment_draw_back_detail_cancel_BT);
        serviceButton = (Button) view.findViewById(R.id.fragment_draw_back_detail_service_BT);
        typeText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_type_TV);
        moneyText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_money_TV);
        reasonText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_reason_TV);
        descText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_desc_TV);
        numberText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_number_TV);
        timeText = (TextView) view.findViewById(R.id.fragment_draw_back_detail_time_TV);

        // The cancel button appears only when the package status is non-zero and the refund type
        // is 0 or 1. For example, status 3 with type 1 shows it, status 0 hides it whatever the
        // type, and type 2 hides it.
        if(order.getPackageStatus() != 0 && order.getRefundType() <= 1) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // Both listeners receive this fragment rather than the views, so they act through the
        // fragment's current state.
        cancelButton.setOnClickListener(new CancelApplyClickListener(this));
        serviceButton.setOnClickListener(new ContactUsClickListener(this));
        // A view made again on coming back shows the refund that arrived before.
        if(refund != null) {
            showRefundInfo();
        }

        return view;
    }

    /**
     * Needs refund to be non-null and the views to be bound. Refund type 0 gets the refund-only
     * label and any other value gets the return-and-refund label. The number shown comes from the
     * order, not from the refund.
     */
    private void showRefundInfo() {
        if(refund.getRefundType() == 0) {
            typeText.setText("仅退款");
        } else {
            typeText.setText("退货退款");
        }
        moneyText.setText(CommonUtils.formatYen(refund.getRefundMoney(), getActivity()));
        reasonText.setText(refund.getRefundReason());
        descText.setText(refund.getContent());
        numberText.setText(order.getOrderNo());
        timeText.setText(refund.getDateCreated());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The static tag is set before invalidateOptionsMenu, so it already names this page when
        // the menu is rebuilt.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("退款详情");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch of the page is counted once.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        // Only the view fields are cleared here; order and refund stay for the next onCreateView.
        super.onDestroyView();
        if(statusText != null){
            statusText = null;
        }
        if(cancelButton != null){
            cancelButton = null;
        }
        if(serviceButton != null){
            serviceButton = null;
        }
        if(typeText != null){
            typeText = null;
        }
        if(moneyText != null){
            moneyText = null;
        }
        if(reasonText != null){
            reasonText = null;
        }
        if(descText != null){
            descText = null;
        }
        if(numberText != null){
            numberText = null;
        }
        if(timeText != null){
            timeText = null;
        }

        if(confirmDialog != null){
            confirmDialog = null;
        }
    }

    /**
     * Built with the no-argument Handler constructor in onCreate, so messages run on the main
     * looper. Each message is ignored once the fragment is no longer added, which keeps
     * getActivity() non-null below.
     */
    class DetailHandler extends Handler {
        private DetailHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 15658734:
                    // Shows the message object's text as a short toast.
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 67081:
                    // The refund reply counts as a success only when code is 1; any other code
                    // shows desc and leaves this page.
                    Map<String, Object> map = JsonResponseParser.parseOrderRefund((JSONObject) msg.obj);
                    int code = (Integer) map.get("code");
                    String desc = (String) map.get("desc");
                    if (code == 1) {
                        // The result is stored even when the view is not showing, so a later
                        // onCreateView can display it.
                        refund = (OrderRefund) map.get("orderRefund");
                        if(refund != null) {
                            showRefundInfo();
                        }
                    } else {
                        SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    break;
                case 67088:
                    // A grade reply: on code 1 the new grade goes to the logged-in user, if there
                    // is one, and the page closes. On any other code only desc is shown and the
                    // page stays.
                    Map<String, Object> map1 = JsonResponseParser.parseGrade((JSONObject) msg.obj);
                    int code1 = (Integer) map1.get("code");
                    String desc1 = (String) map1.get("desc");
                    if(code1 == 1) {
                        int newGrade = (Integer) map1.get("grade");
                        if(User.getLoginUser() != null) {
                            User.getLoginUser().setGrade(newGrade);
                        }
                        SZSSToast.makeText(getActivity(), "撤销成功", Toast.LENGTH_LONG).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        SZSSToast.makeText(getActivity(), desc1, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

}
