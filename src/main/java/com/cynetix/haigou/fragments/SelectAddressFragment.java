/*
 * Lists the user's delivery addresses and lets each one be picked, edited, deleted or made the
 * default, with a toolbar button to add a new one. The list is requested from ServiceApi in
 * onActivityCreated, and AddressHandler stores it, copies it into the local UserAddressDao and
 * switches between the empty view and the list. Set-default and delete store the row index in
 * defaultPosition or deletePosition before their request, and the handler changes addressList and
 * the database only after a success code, using that stored index. selectState, read from the
 * arguments, chooses the toolbar title.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.UserAddressDao;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog.ConfirmDeleteCallback;
import com.cynetix.haigou.entity.UserAddress;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectAddressFragment extends Fragment implements ConfirmDeleteCallback, ToolbarButtonListener {

    public static final String TAG = SelectAddressFragment.class.getSimpleName();
    private Button addButton;
    private ListView listView;
    private RelativeLayout emptyView;
    private AddressAdapter adapter;
    private AddressHandler handler;
    /**
     * Replaced by each successful list reply; the adapter reads this field on every call, so the
     * new list object is shown after notifyDataSetChanged.
     */
    List<UserAddress> addressList;

    /**
     * Local copy of the addresses, updated after each successful list, update or delete reply.
     */
    private UserAddressDao addressDao;
    /**
     * Index of the row confirmed for deletion, read by the delete reply to remove the same row.
     */
    private int deletePosition;
    /**
     * Index of the row asked to become default, read by the update reply to mark it.
     */
    private int defaultPosition;
    Bundle arguments;

    /**
     * 0 and the pair 1, 2 select different toolbar titles; other values leave the title as it is.
     */
    int selectState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addressList = new ArrayList<>();
        handler = new AddressHandler();
        // getArguments must not be null here; a missing selectAddressState key makes Bundle.getInt
        // return 0.
        arguments = getArguments();

        selectState = arguments.getInt("selectAddressState");
        addressDao = new UserAddressDao(new DatabaseHelper(getActivity(), 6));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_address, container, false);

        // views
        listView = (ListView) view.findViewById(R.id.fragment_select_address_LV);
        emptyView = (RelativeLayout) view.findViewById(R.id.fragment_select_address_null_LL);
        addButton = (Button) view.findViewById(R.id.fragment_select_address_add_BN);

        // adapter
        adapter = new AddressAdapter(savedInstanceState);
        listView.setAdapter(adapter);

        addButton.setOnClickListener(new SelectAddressAddListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //ActionBar操作
        MainActivity.currentFragmentTag = TAG;

        // States 1 and 2 share a title and state 0 has its own; any other value shows no new
        // title.
        switch (selectState) {
            case 0:
                MainActivity.getInstance().showTitle("\u7ba1\u7406\u6536\u8d27\u5730\u5740");
                break;
            case 1:
            case 2:
                MainActivity.getInstance().showTitle("\u9009\u62e9\u6536\u8d27\u5730\u5740");
                break;
            default:
                break;
        }
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().setToolbarButtonListener(this);
        MainActivity.getInstance().showRightText("\u6dfb\u52a0");
        MainActivity.getInstance().resetToolbarForSubpage();

        FragmentBackAction backAction = new FragmentBackAction(getActivity().getSupportFragmentManager());
        // Addresses are requested each time the activity is created, so returning here from
        // EditAddressFragment loads the list again.
        ServiceApi.getInstance().listAddresses(getActivity(), handler, TAG, backAction);
    }

    @Override
    public void onConfirm(Bundle extras) {
        // The position comes from the bundle the adapter attached to the row's delete button,
        // passed through the dialog.
        deletePosition = extras.getInt("position");
        ServiceApi.getInstance().deleteAddress(getActivity(), handler, TAG, addressList.get(deletePosition).getId());
    }

    @Override
    public void onLeftButtonClick() {
        MainActivity.getInstance().onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        // at most ten addresses per user
        if (addressList != null && addressList.size() >= 10) {
            SZSSToast.makeText(getActivity(), "\u5bf9\u4e0d\u8d77\u4e3b\u4eba\uff0c\u6bcf\u4e2a\u7528\u6237\u53ea\u80fd\u6709\u5341\u4e2a\u6536\u8d27\u5730\u5740~", Toast.LENGTH_SHORT).show();

        } else {
            // A new address is edited in EditAddressFragment with addressState 0, pushed on the
            // back stack under this fragment's tag so back returns here.
            EditAddressFragment editAddressFragment = new EditAddressFragment();

            Bundle arguments = new Bundle();
            arguments.putInt("addressState", 0);

            editAddressFragment.setArguments(arguments);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, editAddressFragment)
                    .addToBackStack(MainActivity.currentFragmentTag)
                    .commit();
        }
    }

    class AddressAdapter extends BaseAdapter {
        final SelectAddressFragment fragment = SelectAddressFragment.this;

        private LayoutInflater inflater;

        /**
         * The adapter takes its inflater from getLayoutInflater with the saved state.
         */
        public AddressAdapter(Bundle saveInstanceState) {
            inflater = getLayoutInflater(saveInstanceState);
        }

        @Override
        public int getCount() {
            return addressList != null ? addressList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getAddress(position);
        }

        public UserAddress getAddress(int position) {
            return addressList != null ? addressList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder = null;

            // A new row is inflated once and its child views are cached in an AddressViewHolder on
            // the row's tag.
            if (convertView == null) {
                holder = new AddressViewHolder();
                convertView = inflater.inflate(R.layout.list_item_select_address,
                        parent, false);

                holder.itemContent = (LinearLayout) convertView.findViewById(R.id.list_item_select_address_content_LL);
                holder.receiverText = (TextView) convertView.findViewById(R.id.list_item_select_address_receiver_TV);
                holder.detailText = (TextView) convertView.findViewById(R.id.list_item_select_address_detail_TV);
                holder.defaultCheck = (CheckBox) convertView.findViewById(R.id.list_item_select_address_set_default_CB);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.list_item_select_address_delete_BN);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.list_item_select_address_edit_BN);

                holder.defaultLayout = (LinearLayout) convertView.findViewById(R.id.list_item_select_address_set_default_LL);
                convertView.setTag(holder);
            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }

            UserAddress address = getAddress(position);
            holder.receiverText.setText("\u6536\u8d27\u4eba\uff1a " + address.getName() + " " + address.getTel());

            String province = address.getProvince();
            // The suffix is added only when missing, so stored values that already end with it are
            // not doubled; a municipality or region (市, 区) keeps its name.
            if (!province.endsWith("\u7701") && !province.endsWith("\u5e02") && !province.endsWith("\u533a")) {
                province += "\u7701";
            }

            // The city gets the same missing-suffix check with a single ending.
            String city = address.getCity();
            if (!city.endsWith("\u5e02")) {
                city += "\u5e02";
            }

            holder.detailText.setText("\u6536\u8d27\u5730\u5740\uff1a " + province + city + address.getArea() + address.getAddress());

            // Carries the row position to the delete dialog, which hands it back to onConfirm.
            final Bundle args = new Bundle();
            args.putInt("position", position);

            // The check state is set on every bind because rows are recycled; without this a
            // reused row would keep the previous address's state.
            if (address.getDefaultType() == 1) {
                holder.defaultCheck.setChecked(true);
            } else {
                holder.defaultCheck.setChecked(false);
            }

            // Listeners are set again on every bind so each one holds the row's current position.
            holder.defaultCheck.setOnClickListener(new DefaultClickListener(position));
            holder.defaultLayout.setOnClickListener(new DefaultClickListener(position));
            holder.deleteButton.setOnClickListener(new DeleteClickListener(args));
            holder.editButton.setOnClickListener(new SelectAddressEditListener(this, position));
            holder.itemContent.setOnClickListener(new SelectAddressPickListener(this, position));

            return convertView;
        }

    }

    private class DefaultClickListener implements View.OnClickListener {
        int position;

        public DefaultClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A click on the row's default layout always sends the request; a click on the
            // checkbox sends it only when the click left it checked, so unchecking sends nothing.
            // The update resends every stored field of the address with the final true flag.
            if (view instanceof LinearLayout || ((CheckBox) view).isChecked()) {
                defaultPosition = position;
                UserAddress curAddress = addressList.get(position);

                ServiceApi.getInstance().updateAddress(getActivity(), handler, TAG,
                        curAddress.getId(), curAddress.getProvince(), curAddress.getCity(),
                        curAddress.getArea(), curAddress.getAddress(), curAddress.getName(), curAddress.getTel(), true);
            }
        }
    }

    private class DeleteClickListener implements View.OnClickListener {

        private Bundle dialogArgs;
        public DeleteClickListener(Bundle args) {
            dialogArgs = args;
        }

        @Override
        public void onClick(View view) {
            // The dialog is built from the shared root layout and calls onConfirm with these
            // extras once the user confirms.
            new ConfirmDeleteDialog(getActivity(), MainActivity.getInstance().getRootLayout())
                    .setMessage("\u786e\u8ba4\u8981\u5220\u9664\u8be5\u6536\u8d27\u5730\u5740\u5417\uff1f")
                    .setExtras(dialogArgs)
                    .setCallback(SelectAddressFragment.this)
                    .show();
        }
    }

    private class AddressViewHolder {
        TextView receiverText;
        TextView detailText;
        CheckBox defaultCheck;
        ImageButton deleteButton;
        ImageButton editButton;
        LinearLayout itemContent;
        LinearLayout defaultLayout;
    }

    private class AddressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // ignore results once the fragment is no longer added
            if (isAdded()) {

                int code;
                String desc;
                Map<String, Object> resultMap;

                switch (msg.what) {

                    // error
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    // list
                    case 66818:
                        resultMap = JsonResponseParser.parseAddressList((JSONObject) msg.obj);
                        code = (Integer) resultMap.get("code");
                        desc = (String) resultMap.get("desc");

                        if (code == 1) {
                            // The parsed list replaces addressList and the local table, then the
                            // empty view is shown only when the list is null or empty.
                            addressList = (List<UserAddress>) resultMap.get("addressList");
                            addressDao.replaceAll(addressList);

                            if (addressList != null && addressList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();

                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }

                        break;

                    // update
                    case 66819:
                        resultMap = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                        code = (Integer) resultMap.get("code");
                        desc = (String) resultMap.get("desc");

                        if (code == 1) {
                            // mark the selected address as default, also in the local db
                            for (int i = 0; i < addressList.size(); i++) {
                                UserAddress address = addressList.get(i);
                                if(i == defaultPosition) {
                                    address.setDefaultType(1);
                                    addressDao.setDefault(address);
                                } else {
                                    address.setDefaultType(0);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            SZSSToast.makeText(getActivity(), "\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;

                    // delete
                    case 66820:
                        resultMap = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                        code = (Integer) resultMap.get("code");
                        desc = (String) resultMap.get("desc");

                        if (code == 1) {
                            // The database row is deleted before the list entry is removed;
                            // removing first would shift the index and delete the next address
                            // instead.
                            addressDao.delete(addressList.get(deletePosition));
                            addressList.remove(deletePosition);

                            adapter.notifyDataSetChanged();

                            SZSSToast.makeText(getActivity(), "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;

                    default:
                        break;
                }

            }
        }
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

        // Only view references are released; addressList, the handler and the DAO stay with the
        // fragment.
        if (listView != null) {
            listView = null;
        }

        if (emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }

        if (addButton != null) {
            addButton = null;
        }

    }
}
