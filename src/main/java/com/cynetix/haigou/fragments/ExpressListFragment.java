/*
 * Shows delivery tracking for one Order: the carrier name, the tracking number, a carrier logo and
 * a list of timestamped entries. onActivityCreated requests the data through ServiceApi.getExpress
 * using the order number. ExpressHandler parses the reply and rebuilds transInfos from the
 * logistics items followed by the ERP log entries. It then refreshes the header and notifies
 * ExpressAdapter, which reads transInfos directly. The header is first filled from the Order
 * itself, and reply values override it when they are present.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderService;
import com.cynetix.haigou.entity.TransInfoItem;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExpressListFragment extends Fragment {
    public static final String TAG = ExpressListFragment.class.getSimpleName();
    /**
     * Read from the Parcelable that newInstance puts in the arguments, and used both for the
     * request and as the fallback for header fields.
     */
    private Order order;
    private ExpressHandler handler;
    private ImageView logoImage;
    private TextView numberText;
    private TextView companyText;
    private ListView expressList;
    private ExpressAdapter adapter;
    /**
     * Shared between ExpressHandler, which replaces or appends to it, and ExpressAdapter, which
     * reads it for every row.
     */
    private List<TransInfoItem> transInfos;
    private List<OrderService> services;

    public class ExpressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are ignored, because
            // getActivity() would be null by then.
            if (ExpressListFragment.this.isAdded()) {
                switch (msg.what) {
                    case 67841:
                        Map<String, Object> content = JsonResponseParser.parseLogisticsInfo((JSONObject) msg.obj);
                        int ret = (Integer) content.get("code");
                        String desc = (String) content.get("desc");

                        if (ret == 1) {
                            List<TransInfoItem> itemList = (List<TransInfoItem>) content.get("items");
                            // After the clear, the field is pointed at the parsed list when there
                            // is one, so the ERP entries below are appended to that list. For
                            // example, 3 logistics items and 2 ERP entries give 5 rows with the
                            // logistics items first; with no items, only ERP rows remain.
                            transInfos.clear();
                            if(itemList != null) {
                                transInfos = itemList;
                            }
                            // This local list shadows the services field, which is left untouched.
                            List<OrderService> services = (List<OrderService>) content.get("ERPMessage");
                            if (services != null && services.size() > 0) {
                                TransInfoItem item;
                                for (OrderService service : services) {
                                    item = new TransInfoItem();
                                    item.setContext(service.getErpLog());
                                    item.setFtime(service.getErpDatetime());
                                    transInfos.add(item);
                                }
                            }
                            String company = (String) content.get("expressCompany");
                            String no =(String) content.get("logisticsNo");
                            String code = (String) content.get("expressCode");

                            // The express code is passed as the logo code, matching the parameter
                            // order (company, logoCode, no).
                            updateExpressInfo(company, code, no);
                            adapter.notifyDataSetChanged();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Only null reply values fall back to the order; an empty string from the reply is shown as
     * is. For example, company null with an empty order company shows the "none" placeholder, and
     * with "SF" shows "SF".
     */
    private void updateExpressInfo(String company, String logoCode, String no) {
        if (company == null) {
            if(!TextUtils.isEmpty(order.getLogisticsCompany())) {
                companyText.setText(order.getLogisticsCompany());
            } else
                companyText.setText("暂无");
        } else {
            companyText.setText(company);
        }

        if (no == null) {
            if (!TextUtils.isEmpty(order.getLogisticsNO())) {

                numberText.setText("物流单号：" + order.getLogisticsNO());
            } else {
                numberText.setText("物流单号：" + " 暂无 ");
            }
        } else {
            numberText.setText("物流单号：" + no);
        }

        // Maps known carrier codes to bundled logos; null or any unknown code gets the default
        // image.
        if(logoCode == null) {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_default));
        } else if(logoCode.equals("shunfeng")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_shunfeng));
        } else if(logoCode.equals("huitongkuaidi")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_huitong));
        } else if(logoCode.equals("shentong")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_shentong));
        } else if(logoCode.equals("yuantong")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_yuantong));
        } else if(logoCode.equals("bjemstckj")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_ems));
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_express_default));
        }
    }


    public ExpressListFragment() {
    }

    public static ExpressListFragment newInstance(Order order) {
        ExpressListFragment fragment = new ExpressListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getArguments().getParcelable("order");
        handler = new ExpressHandler();

        transInfos = new ArrayList<TransInfoItem>();
        services = new ArrayList<OrderService>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_express_list, container, false);
        logoImage = (ImageView) view.findViewById(R.id.fragment_express_IV);
        numberText = (TextView) view.findViewById(R.id.fragment_express_num_TV);
        companyText = (TextView) view.findViewById(R.id.fragment_express_company_TV);
        expressList = (ListView) view.findViewById(R.id.fragment_express_list_LV);
        // The adapter keeps savedInstanceState only to obtain a layout inflater for its rows.
        adapter = new ExpressAdapter(savedInstanceState);
        expressList.setAdapter(adapter);
        // The order's own values fill the header at once, before any reply, and are replaced if
        // the reply carries its own.
        numberText.setText("物流单号：" + order.getLogisticsNO());
        companyText.setText(order.getLogisticsCompany());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("物流详情");
        // This page takes no toolbar button callbacks, and the right text and views are cleared.
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();

        // The request is sent each time onActivityCreated runs, so a rebuilt view fetches the
        // tracking data again; the reply goes to handler.
        ServiceApi.getInstance().getExpress(getActivity(), handler, TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()), order.getOrderNo());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(logoImage != null) {
            logoImage = null;
        }

        if(numberText !=null) {
            numberText = null;
        }

        if(companyText != null) {
            companyText = null;
        }

        // The adapter is dropped together with the list view that holds it.
        if(expressList != null) {
            expressList = null;
            adapter = null;
        }
    }

    private class ExpressAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ExpressAdapter(Bundle savedInstanceState) {
            inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of failing.
            return transInfos != null ? transInfos.size() : 0;
        }

        public TransInfoItem getTransInfo(int position) {
            return transInfos != null ? transInfos.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getTransInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no distinct ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TransInfoItem item;

            // New rows are inflated and their views cached in a ViewHolder tag; recycled rows
            // reuse the tag and skip findViewById.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_express, parent, false);
                holder.logo = (ImageView) convertView.findViewById(R.id.list_item_express_is_finish_IV);
                holder.content = (TextView) convertView.findViewById(R.id.list_item_express_content_TV);
                holder.sendTime = (TextView) convertView.findViewById(R.id.list_item_express_send_date_time_TV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item = getTransInfo(position);
            // Each row shows the entry's text and time; ERP entries fill these same two fields
            // from their log text and datetime.
            holder.content.setText(item.getContext());
            holder.sendTime.setText(item.getFtime());

            return convertView;
        }
    }

    private class ViewHolder {
        ImageView logo;
        TextView content;
        TextView sendTime;
    }
}
