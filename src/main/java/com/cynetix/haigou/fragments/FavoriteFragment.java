/*
 * Shows the user's favorite products in a paged grid, loaded through ServiceApi.listFavorites ten
 * at a time, and lets the user select and delete them in an edit mode toggled from the toolbar's
 * right button. Server replies arrive as Messages on MessageHandler, which stores the product
 * list, rebuilds the parallel items list of isChecked/product maps that GridAdapter draws, and
 * switches between the grid and an empty layout. The LazyGridView's refresh listener is this
 * fragment, whose onAction requests the next page, while ProductCallback steps the page back or
 * leaves the screen. A successful delete reply removes the selected entries from the local
 * FavoriteDao, the product list and the grid, then flips edit mode.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.FavoriteDao;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.ActionListener;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.LazyGridView;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteFragment extends Fragment implements ActionListener, ToolbarButtonListener {
    public final static String TAG = FavoriteFragment.class.getSimpleName();
    private GridAdapter adapter;
    private LazyGridView gridView;
    private Button shopButton;

    /**
     * One map per product, in the same order as products, holding an "isChecked" Boolean and the
     * "product"; rebuilt by refreshItems, which resets every check.
     */
    ArrayList<Map<String, Object>> items;
    private ArrayList<Product> products;
    private RelativeLayout emptyLayout;
    Button deleteButton;

    /**
     * Maps from items that a successful 66563 reply removes from the database, products and items
     * before this list is emptied.
     */
    List<Map<String, Object>> selectedItems;

    MessageHandler messageHandler;
    private ProductCallback productCallback;

    /**
     * True while checkboxes show and image taps toggle selection instead of opening the product.
     */
    private boolean editMode = false;
    /**
     * One-based index of the last requested page; onAction raises it, ProductCallback lowers it,
     * and MessageHandler uses page == 1 to choose replace over append.
     */
    private int page;
    /**
     * Total favorites count from the latest successful paged reply; onAction derives the number of
     * pages from it.
     */
    private int totalCount;
    private FavoriteDao favoriteDao;

    private Animation showAnimation;
    private Animation hideAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delete reply removes products from this local store as well as from memory.
        favoriteDao = new FavoriteDao(new DatabaseHelper(getActivity(), 6));
        messageHandler = new MessageHandler();

        page = 1;
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_window_show);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_window_dismiss);

        selectedItems = new ArrayList<>();
        items = new ArrayList<>();
        products = new ArrayList<>();

        productCallback = new ProductCallback();

        // Requests page 1 with a page size of 10 before any view exists; the reply comes back
        // through messageHandler, and ProductCallback is handed to ServiceApi to run.
        ServiceApi.getInstance().listFavorites(getActivity(), messageHandler, TAG, productCallback, true, String.valueOf(page),
                String.valueOf(10));
    }

    /**
     * Rebuilds items from products, so every check mark goes back to false; if products is null or
     * empty, items is left as it was and only the view state changes.
     */
    private void refreshItems() {
        if (products != null && products.size() > 0) {
            items.clear();
            for (Product product : products) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("isChecked", false);
                map.put("product", product);
                items.add(map);
            }
        }

        updateViewState();
    }

    /**
     * With products present, shows the grid and registers this fragment and the right-hand text on
     * the toolbar; otherwise shows the empty layout and removes both, so the edit toggle is
     * unavailable on an empty list. Uses emptyLayout and gridView, which onCreateView binds.
     */
    private void updateViewState() {
        if (products != null && products.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            MainActivity.getInstance().setToolbarButtonListener(this);
            MainActivity.getInstance().showRightText("编辑");
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            MainActivity.getInstance().setToolbarButtonListener(null);
            MainActivity.getInstance().showRightText("");
        }
    }

    /**
     * Unchecks every item map without rebuilding the list; callers must notify the adapter to
     * redraw the checkboxes.
     */
    private void clearChecked() {
        for (Map<String, Object> map : items) {
            map.put("isChecked", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_favorite, container, false);

        emptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.fragment_favorite_null_RL);
        shopButton = (Button)fragmentView.findViewById(R.id.fragment_favorite_shop_BN);
        gridView = (LazyGridView) fragmentView.findViewById(R.id.fragment_favorite_GV);
        deleteButton = (Button) fragmentView.findViewById(R.id.fragment_favorite_delete_BT);
        deleteButton.setOnClickListener(new FavoriteDeleteListener(this));
        shopButton.setOnClickListener(new FavoriteHomeClickListener(this));

        // The adapter reads items and editMode straight from the fragment, so any change to them
        // needs a following notifyDataSetChanged.
        adapter = new GridAdapter(savedInstanceState);
        gridView.setAdapter(adapter);
        gridView.setScrollbarFadingEnabled(true);
        // The grid calls back into onAction, which loads the next page.
        gridView.setRefreshListener(this);

        // The animations are loaded once in onCreate and outlive recreated views; their listeners
        // are attached again here with this fragment.
        showAnimation.setAnimationListener(new FavoriteShowAnimationListener(this));
        hideAnimation.setAnimationListener(new FavoriteHideAnimationListener(this));

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ItemClickListener later uses currentFragmentTag as the back-stack name when it opens a
        // product.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("收藏夹");
        // The toolbar starts with the edit toggle on; updateViewState changes it once a page reply
        // is applied.
        MainActivity.getInstance().setToolbarButtonListener(this);
        MainActivity.getInstance().showRightText("编辑");
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has been detached from the fragment.  The next time the fragment needs to be displayed, a new view will be created.  This is called after {@link #onStop()} and before {@link #onDestroy()}.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts out of edit mode, so the adapter draws rows without checkboxes.
        editMode = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void animateView(View view, boolean show) {
        // Clearing first stops a running show or hide before the other starts, so fast toggling
        // does not stack animations.
        view.clearAnimation();
        if (show) {
            view.startAnimation(showAnimation);
        } else {
            view.startAnimation(hideAnimation);
        }
    }

    @Override
    public void onLeftButtonClick() {
        // onLeftButtonClick leaves this page by sending a back press to the main activity.
        MainActivity.getInstance().onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        if (editMode) {
            editMode = false;
            MainActivity.getInstance().showRightText("编辑");
        } else {
            editMode = true;
            MainActivity.getInstance().showRightText("完成");
        }

        // View work is skipped when the fragment is not attached to an activity.
        if (isAdded()) {
            // Leaving edit mode drops all selections, so entering it again starts with nothing
            // checked.
            if (!editMode) {
                clearChecked();
            }

            adapter.notifyDataSetChanged();

            animateView(deleteButton, editMode);
        }
    }

    @Override
    public void onAction() {
        // Page count is totalCount over 10 rounded up: totalCount 25 gives 2, plus 1 for the
        // remainder 5, so 3 pages; with page at 2 the next request asks for page 3.
        int total = totalCount / 10;
        if (totalCount % 10 > 0) {
            total += 1;
        }

        // Nothing is requested once the last page is loaded, and nothing at all when totalCount is
        // 0.
        if (total > page) {
            page++;
            // page is advanced before the reply arrives; ProductCallback decrements it again when
            // run.
            ServiceApi.getInstance().listFavorites(getActivity(), messageHandler, TAG, productCallback, false, String.valueOf(page),
                    String.valueOf(10));
        }
    }

    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Bundle savedInstanceState) {
            this.inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public Map<String, Object> getItemMap(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views looked up once, then reused through the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grid_item_favorite, parent, false);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.grid_item_favorite_product_IV);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.grid_item_favorite_select_CB);
                holder.nameView = (TextView) convertView.findViewById(R.id.grid_item_favorite_product_name_TV);
                holder.priceView = (TextView) convertView.findViewById(R.id.grid_item_favorite_price_TV);
                holder.soldNumView = (TextView) convertView.findViewById(R.id.grid_item_favorite_sold_num_TV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = getItemMap(position);
            Product product = (Product) map.get("product");
            holder.imageView.setImageURI(Uri.parse(product.getImage()));
            // The checkbox shows the map's isChecked only in edit mode; in both modes the image
            // gets a fresh listener for this position, since recycled rows would otherwise keep an
            // older position.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked((Boolean) map.get("isChecked"));
                holder.imageView.setOnClickListener(new ItemClickListener(position, holder));
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new ItemClickListener(position, holder));
            }
            holder.nameView.setText(CommonUtils.buildColoredText(getActivity(), product.getCountry(), product.getFullName()));
            // Users whose level is 1 see the discount price; anyone else, including when no user
            // is logged in, sees the retail price.
            if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
                holder.priceView.setText(CommonUtils.formatYen(product.getDiscountPrice(), getActivity()));
            } else {
                holder.priceView.setText(CommonUtils.formatYen(product.getRetailPrice(), getActivity()));
            }

            return convertView;
        }

    }

    /**
     * Bound to one grid position and row holder; what a click does depends on editMode at click
     * time, not when the row was drawn.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        public ItemClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (editMode) {
                // Flips the stored flag and mirrors it on the visible checkbox, so map and row
                // agree without redrawing the grid.
                items.get(position).put("isChecked", !(Boolean) items.get(position).get("isChecked"));
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
            } else {
                // Outside edit mode, opens ProductFragment over the whole loaded product list at
                // the tapped position with showType 2, replacing fragment_content and adding to
                // the back stack so back returns here.
                ProductFragment fragment = new ProductFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("showType", 2);
                arguments.putInt("position", position);
                arguments.putParcelableArrayList("productList", products);
                fragment.setArguments(arguments);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(MainActivity.currentFragmentTag).commit();
            }
        }
    }

    class MessageHandler extends Handler {

        private MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Replies arriving while the fragment is not added are dropped, as getActivity() and
            // the views are used below.
            if (isAdded()) {
                switch (msg.what) {
                    case 15658734:
                        // This message carries a text in obj, shown as a short toast.
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 66562:
                        // Paged product reply: code 1 means success, any other code shows desc as
                        // a long toast.
                        Map<String, Object> productMap = JsonResponseParser.parsePagedProducts((JSONObject) msg.obj);
                        int productCode = (Integer) productMap.get("code");
                        String productDesc = (String) productMap.get("desc");
                        if (productCode == 1) {
                            totalCount = (Integer) productMap.get("totalCount");
                            // Page 1 replaces the list with the parsed one; later pages append, so
                            // products stays in page order matching the grid.
                            if (page == 1) {
                                products.clear();
                                products = (ArrayList<Product>) productMap.get("productList");
                            } else {
                                products.addAll((List<Product>) productMap.get("productList"));
                            }
                            // refreshItems rebuilds every item map, so selections made before a
                            // page arrives are cleared.
                            refreshItems();
                            adapter.notifyDataSetChanged();
                            // Lets the grid ask for more again once a page has been applied.
                            gridView.setCanRefresh(true);
                        } else {
                            SZSSToast.makeText(getActivity(), productDesc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 66563:
                        // Base reply with code and desc; code 1 applies the removal below.
                        Map<String, Object> baseMap = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                        int baseCode = (Integer) baseMap.get("code");
                        String baseDesc = (String) baseMap.get("desc");
                        if (baseCode == 1) {

                            if (selectedItems.size() != 0) {
                                // 将本地数据删除
                                for (Map item : selectedItems) {
                                    // Removes from the local store first, then from products and
                                    // items; List.remove and removeAll match by equals against the
                                    // same Product and map objects taken from items.
                                    favoriteDao.removeFavorite((Product) item.get("product"));
                                }
                                // 将内存中数据删除
                                for (Iterator iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                                    Map item = (Map) iterator.next();
                                    Product product = (Product) item.get("product");
                                    products.remove(product);
                                }

                                items.removeAll(selectedItems);
                                // Empties selectedItems so the next selection starts fresh.
                                selectedItems.removeAll(selectedItems);
                            }

                            // 更新界面
                            onRightButtonClick();
                            // onRightButtonClick above flips editMode. After a delete in edit mode it leaves
                            // edit mode, clears checks and hides the delete button; a delete
                            // outside edit mode would enter it instead. updateViewState then shows
                            // the empty layout if no products remain.
                            updateViewState();
                            adapter.notifyDataSetChanged();

                        } else {
                            SZSSToast.makeText(getActivity(), baseDesc, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * When ServiceApi runs it on page 1, pops the back stack to leave this screen; on a later page
     * it undoes onAction's page++ so that page can be requested again.
     */
    private class ProductCallback implements Action {
        @Override
        public void execute() {
            if (page == 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                page--;
            }
        }
    }

    /**
     * Caches the child views of one grid row so getView looks them up only when inflating.
     */
    private class ViewHolder {
        SimpleDraweeView imageView;
        CheckBox checkBox;
        TextView nameView;
        TextView priceView;
        TextView soldNumView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report page start and end to MobclickAgent under the same TAG,
        // keeping the two calls paired.
        MobclickAgent.onPageStart(TAG);  //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
