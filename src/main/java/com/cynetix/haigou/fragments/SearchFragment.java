/*
 * Shows a search screen that starts with a set of hot channel names from the server and switches
 * to a paged product grid once a search returns results. The toolbar's right button and onHide
 * both call search, which resets page to 1 and asks ServiceApi for ten products. Replies arrive on
 * SearchHandler, which replaces productList on page 1 or appends to it on later pages, then calls
 * updateViewState to choose between the disconnected layout, the channel layout and the grid. The
 * grid's refresh listener calls onAction, which requests the next page while page is below the
 * page count derived from totalCount. The handler, the adapter and the product click listener all
 * read the same productList field, and channels are fetched only while channelList is empty.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ActionListener;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.listener.VisibilityListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.util.NetworkUtils;
import com.cynetix.haigou.view.AutoViewGroup;
import com.cynetix.haigou.view.LazyGridView;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchFragment extends Fragment implements ActionListener, VisibilityListener, ToolbarButtonListener {

    public static final String TAG = SearchFragment.class.getSimpleName();

    // views
    private LinearLayout mainLayout;
    /**
     * Holds one text item per channel, added at the channel's index in channelList; a selected
     * position of -1 leaves no item selected.
     */
    private AutoViewGroup hotView;
    /**
     * Made visible by updateViewState only when there are no products and no network.
     */
    private LinearLayout disconnectedLayout;
    /**
     * Its refresh listener is this fragment, so a refresh from the grid runs onAction.
     */
    private LazyGridView gridView;

    // adapter
    private ProductAdapter adapter;
    private DisplayImageOptions imageOptions;

    // data
    private ArrayList<Product> productList;
    /**
     * Total matches reported by the last successful product reply; onAction divides it by the page
     * size 10.
     */
    private int totalCount;
    /**
     * 1-based page of the last product request; search sets it to 1 and onAction raises it before
     * asking for the next page.
     */
    int page;
    /**
     * Text of the last search, reused by onAction so later pages match the first one.
     */
    String keyword;
    List<Map<String, String>> channelList;
    /**
     * Passed to every ServiceApi call, so each reply comes back to SearchHandler.handleMessage.
     */
    Handler handler;

    private Button reconnectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists and handler are created in onCreate rather than in onCreateView, so they
        // outlive a view teardown and a return to this fragment can show the earlier channels and
        // results.
        channelList = new ArrayList<>();
        handler = new SearchHandler();
        productList = new ArrayList<Product>();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_loading_1230)
                .showImageForEmptyUri(R.mipmap.default_loading_1230)
                .showImageOnFail(R.mipmap.default_loading_1230)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // views
        gridView = (LazyGridView) view.findViewById(R.id.fragment_search_list_GV);
        mainLayout = (LinearLayout) view.findViewById(R.id.fragment_search_main_LL);
        hotView = (AutoViewGroup) view.findViewById(R.id.fragment_search_hot_VG);
        disconnectedLayout = (LinearLayout) view.findViewById(R.id.fragment_search_internet_disconnected_LL);
        reconnectButton = (Button) view.findViewById(R.id.fragment_search_reconnect_BN);

        // adapter
        adapter = new ProductAdapter(savedInstanceState);
        gridView.setAdapter(adapter);

        // listener
        gridView.setRefreshListener(this);
        hotView.setOnItemClickListener(new SearchFragmentItemClickListener(this));
        reconnectButton.setOnClickListener(new SearchFragmentSearchListener(this));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The static tag is read later as the back-stack name in ProductClickListener.
        MainActivity.currentFragmentTag = TAG;

        // ActionBar operations
        getActivity().invalidateOptionsMenu();
        // Registering with MainActivity routes the toolbar's left and right button clicks to
        // onLeftButtonClick and onRightButtonClick.
        MainActivity.getInstance().setToolbarButtonListener(this);
        MainActivity.getInstance().showRightImage(R.drawable.toolbar_go_search_selector);
        MainActivity.getInstance().resetToolbarForSearch();
        MainActivity.getInstance().setClickActionListener(this);

        // set hot list
        if (channelList != null && channelList.size() > 0) {

            // A new view has an empty hotView, so cached channels are added again here; only when
            // none are cached is a request sent, and the handler adds the items when the reply
            // arrives.
            for (int i = 0; i < channelList.size(); i++) {
                hotView.addTextItem(i, channelList.get(i).get("name"));
            }

            if (channelList.size() > 0) {
                hotView.setSelectedPos(-1);
            }

        } else {
            FragmentBackAction backAction = new FragmentBackAction(getActivity().getSupportFragmentManager());
            ServiceApi.getInstance().listHotProducts(getActivity(), handler, TAG, backAction);
        }

        // set product list
        if (productList != null && productList.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        } else {
            // modify visibility
            gridView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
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

    /**
     * Toolbar back action: hides the soft keyboard and goes back.
     */
    @Override
    public void onLeftButtonClick() {
        // force input method to hide
        View currentFocus = getActivity().getCurrentFocus();
        // The keyboard is hidden using the focused view's window token; with no focused view there
        // is no token and this step is skipped.
        if (currentFocus != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        MainActivity.getInstance().onBackPressed();
    }

    /**
     * Toolbar right icon action: searches for the text entered in MainActivity.
     */
    @Override
    public void onRightButtonClick() {
        search(MainActivity.getInstance().getSearchText());
    }

    /**
     * Requests the first page for the given text and records the search event.
     * @param text to search
     */
    final void search(String text) {
        // The page is reset before the request so the first-page response replaces the grid rather
        // than adding to it. The keyword is stored for onAction. A null text throws here.
        keyword = text;
        page = 1;

        // Empty text sends no request, but the event is still tracked below. The page size 10 must
        // match the size used in onAction.
        if (!text.equals("")) {
            ServiceApi.getInstance().listProducts(getActivity(),
                    handler, TAG, null, true, null, String.valueOf(page), String.valueOf(10),
                    0, null, text);
        }

        EventTracker.trackSearchEvent(getActivity(), text);
    }

    /**
     * Shows the hot category view again and hides the result grid.
     */
    @Override
    public void onShow() {
        // modify visibility
        mainLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        // change category selected status
        if (channelList != null && channelList.size() > 0) {
            hotView.setSelectedPos(-1);
        }
    }

    /**
     * Search confirm action
     */
    @Override
    public void onHide() {
        search(MainActivity.getInstance().getSearchText());
    }

    /**
     * Loads the next page while there are more results
     */
    @Override
    public void onAction() {
        // Rounds up to whole pages of 10: totalCount 25 gives 2 + 1 = 3 pages, so requests stop
        // once page reaches 3; totalCount 20 gives exactly 2, and 0 gives 0, which sends nothing.
        int maxPage = (totalCount / 10) + ((totalCount % 10 > 0) ? 1 : 0);

        if (maxPage > page) {
            // Raising page before the request makes the handler see a page above 1 and append the
            // reply instead of replacing the list.
            page++;
            ServiceApi.getInstance().listProducts(getActivity(),
                    handler, TAG, null, true, null, String.valueOf(page), String.valueOf(10),
                    0, null, keyword);
        }
    }

    /**
     * Picks one of three layouts: with no products, the disconnected layout when the network is
     * down, otherwise the channel layout; with products, the grid. Each branch changes visibility
     * only when its target is not already visible.
     */
    private void updateViewState() {
        if (productList == null ||  productList.size() == 0) {

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {

                if (disconnectedLayout.getVisibility() != View.VISIBLE) {
                    disconnectedLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                }

            } else {

                if (mainLayout.getVisibility() != View.VISIBLE) {
                    disconnectedLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }

            }
        } else {

            if (gridView.getVisibility() != View.VISIBLE) {
                disconnectedLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // variables
        MainActivity.getInstance().setSearchText(null);

        // adapter
        if (adapter != null) {
            adapter = null;
        }

        // views
        if (mainLayout != null) {
            mainLayout.removeAllViews();
            mainLayout = null;
        }

        if (hotView != null) {
            hotView.removeAllViews();
            hotView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads productList on every call, and a null list reports a count of 0.
     */
    private class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ProductAdapter(Bundle inState) {
            inflater = getLayoutInflater(inState);
        }

        @Override
        public int getCount() {
            return productList != null ? productList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getProduct(position);
        }

        public Product getProduct(int position) {
            return productList != null ? productList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;

            // A new row is inflated once and its child views are cached in a ProductViewHolder on
            // the row's tag, so recycled rows skip the lookups.
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = inflater.inflate(R.layout.grid_item_category_product_list, parent, false);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.grid_item_product_list_IV);
                holder.nameView = (TextView) convertView.findViewById(R.id.grid_item_product_list_name_TV);
                holder.priceView = (TextView) convertView.findViewById(R.id.grid_item_product_list_price_TV);
                holder.soldNumView = (TextView) convertView.findViewById(R.id.grid_item_product_list_sold_num_TV);
                convertView.setTag(holder);

            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            Product product = getProduct(position);
            // The image URI from the product is handed to SimpleDraweeView, which loads it itself.
            holder.imageView.setImageURI(Uri.parse(product.getImage()));

            holder.nameView.setText(
                    CommonUtils.buildColoredText(getActivity(), product.getCountry(), product.getFullName())
            );

            // discount price for level 1 users, retail price otherwise
            if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                holder.priceView.setText(CommonUtils.formatYen(product.getDiscountPrice(), getActivity()));
            } else {
                holder.priceView.setText(CommonUtils.formatYen(product.getRetailPrice(), getActivity()));
            }

            // A fresh listener is set on every bind, so a recycled row opens the product at its
            // current position rather than its old one.
            convertView.setOnClickListener(new ProductClickListener(position));
            return convertView;
        }
    }

    private class ProductClickListener implements View.OnClickListener {
        private int position;

        public ProductClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ProductFragment productFragment = new ProductFragment();

            Bundle arguments = new Bundle();
            arguments.putInt("showType", 3);
            arguments.putInt("position", position);
            arguments.putParcelableArrayList("productList", productList);

            productFragment.setArguments(arguments);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, productFragment)
                    .addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }



    private class ProductViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        TextView priceView;
        TextView soldNumView;
    }

    /**
     * Created with no Looper argument in onCreate, so its messages are handled on the thread that
     * ran onCreate, the main thread, where views may be touched.
     */
    private class SearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // ignore results once the fragment is no longer added
            if (isAdded()) {

                int code;
                String desc;
                Map<String, Object> resultMap;
                List<Product> dataList;

                switch (msg.what) {
                    // This reply is parsed as a channel list; on code 1 channelList is replaced
                    // and one text item per channel is added to hotView, otherwise desc is shown
                    // as a toast.
                    case 71937:

                        resultMap = JsonResponseParser.parseChannelList((JSONObject) msg.obj);
                        code = (Integer) resultMap.get("code");
                        desc = (String) resultMap.get("desc");

                        if (code == 1) {
                            channelList.clear();
                            channelList.addAll((List<Map<String, String>>) resultMap.get("channelList"));

                            for (int i = 0; i < channelList.size(); i++) {
                                hotView.addTextItem(i, channelList.get(i).get("name"));
                            }

                            if (channelList.size() > 0) {
                                hotView.setSelectedPos(-1);
                            }

                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }

                        updateViewState();
                        break;

                    // This reply is parsed as a page of products, with totalCount and productList
                    // read from the parsed map.
                    case 66049:

                        resultMap = JsonResponseParser.parsePagedProducts((JSONObject) msg.obj);
                        code = (Integer) resultMap.get("code");
                        desc = (String) resultMap.get("desc");

                        if (code == 1) {
                            // Stored for onAction's page count.
                            totalCount = (Integer) resultMap.get("totalCount");

                            // A total of 0 leaves the earlier grid and list untouched and only
                            // shows a toast; updateViewState then chooses the layout from whatever
                            // productList still holds.
                            if (totalCount != 0) {

                                // check visibility
                                mainLayout.setVisibility(View.GONE);

                                // wipe & show data
                                if (page == 1) {
                                    productList.clear();
                                    productList = (ArrayList<Product>) resultMap.get("productList");

                                    adapter.notifyDataSetChanged();
                                    gridView.setSelection(0);
                                } else {
                                    dataList = (List<Product>) resultMap.get("productList");
                                    productList.addAll(dataList);

                                    adapter.notifyDataSetChanged();
                                }

                                // Refresh is enabled again after each reply that has results, so
                                // the grid can call onAction for the next page.
                                gridView.setCanRefresh(true);
                            } else {
                                SZSSToast.makeText(getActivity(), "\u5bf9\u4e0d\u8d77\u4e3b\u4eba\uff0c\u6ca1\u6709\u641c\u7d22\u5230\u76f8\u5173\u96f6\u98df~", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }

                        updateViewState();
                        break;

                    // This message carries only text in msg.obj; the layout update runs first so
                    // that with no results and no network the disconnected layout is shown.
                    case 15658734:
                        updateViewState();
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }

            }
        }
    }

}
