/*
 * Lets the user score and review each line of an order passed in as a Parcelable argument, attach
 * camera photos to each line, and rate the order on three service bars before
 * OrderCommentSubmitListener sends it. onCreate builds one Comment and one empty bitmap list per
 * order line, so comments, orderLines and imagesPerItem share indices with list positions.
 * CommentAdapter draws each line and writes edits back into those lists through its text watcher,
 * rating listener and photo listeners. A photo comes back in onActivityResult and is uploaded
 * through ServiceApi; ResultHandler then adds the bitmap and the returned URL to the line at
 * currentPosition. currentPosition and photoUri go into the saved state because the fragment can
 * be recreated while the camera activity is open.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.dialogs.OrderCommentPopupWindow;
import com.cynetix.haigou.entity.Comment;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderLine;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单评价 Fragment , 该界面用来展示商品评论及服务评分
 */

public class OrderCommentFragment extends Fragment {

    /**
     * The tag names the page to MainActivity and to analytics, and is also passed to uploadImage.
     */
    public static final String TAG = OrderCommentFragment.class.getSimpleName();
    /**
     * Fragment 传递的订单对象
     */
    Order order;
    /**
     * 订单中每个商品的评论内容
     */
    List<Comment> comments;
    /**
     * 用来显示评论内容
     */
    private ListView listView;
    /**
     * 服务评分各维度评论，包括美味度，价格，物流
     */
    RatingBar deliciousRatingBar;
    RatingBar priceRatingBar;
    RatingBar logisticsRatingBar;
    /**
     * 评论提交按钮
     */
    private Button submitButton;
    private List<OrderLine> orderLines;
    /**
     * A new handler is created in each onCreateView; it runs on the main thread that creates it.
     */
    ResultHandler resultHandler;
    /**
     * A file Uri handed to the camera as EXTRA_OUTPUT; onActivityResult reads the photo back from
     * its path.
     */
    private Uri photoUri;
    private DisplayImageOptions imageOptions;
    /**
     * 保存暂时压缩之后的图片，在上传成功后加入图片列表
     */
    private Bitmap pendingPhoto;
    /**
     * 删除评论图片前的确认对话框
     */
    private ConfirmDeleteDialog dialog;
    CommentAdapter adapter;
    /**
     * 整个布局对象
     */
    RelativeLayout rootLayout;
    OrderCommentPopupWindow previewPopup;
    /**
     * 当前操作的列表项位置
     */
    int currentPosition;
    /**
     * 保存每个评论图片，为图片上传后加载到视图中
     */
    List<List<Bitmap>> imagesPerItem;

    /**
     * The order goes into the fragment arguments, which are restored along with the fragment;
     * onCreate reads it back under the same "order" key.
     */
    public static OrderCommentFragment newInstance(Order order) {
        OrderCommentFragment fragment = new OrderCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by loadScaledBitmap for photos read back from disk; RGB_565 takes two bytes per
        // pixel instead of four, halving the memory of each decoded photo.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_loading_1230) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_loading_1230)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_loading_1230)  //设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)  //设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()) //设置图片的显示方式
                .build();
        // The arguments must hold "order", which newInstance guarantees.
        order = getArguments().getParcelable("order");
        comments = new ArrayList<Comment>();
        orderLines = order.getOrderLines();
        imagesPerItem = new ArrayList<List<Bitmap>>();
        // Index i of comments and of imagesPerItem belongs to order line i. Each Comment starts
        // with the product guid, the attribute guid when the line has one, empty strings and zero
        // scores; a score of 0 counts as unrated in isAllCommentsScored.
        for (int i = 0; i < orderLines.size(); i++) {
            List<Bitmap> images = new ArrayList<Bitmap>();
            imagesPerItem.add(images);
            String attribGuid = null;
            if (orderLines.get(i).getAttribute() != null) {
                attribGuid = orderLines.get(i).getAttribute().getAttributeGuid();
            }
            Comment comment = new Comment(
                    orderLines.get(i).getProduct().getProductGuid(), attribGuid, "", "", 0.0, 0.0, 0.0, 0.0
            );
            comments.add(comment);
        }
        // 应用被杀死后重建时恢复相机图片的保存位置及所属的列表项
        if (savedInstanceState != null) {
            // Only these two values are restored. The lists above are rebuilt from the arguments,
            // so text, ratings and uploaded photos start empty again after recreation.
            photoUri = savedInstanceState.getParcelable("photoUri");
            currentPosition = savedInstanceState.getInt("currentPosition");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onActivityResult may run in a recreated fragment, which still needs the target file and
        // the row the photo belongs to.
        outState.putParcelable("photoUri", photoUri);
        outState.putInt("currentPosition", currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_comment, container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_order_comment_root_RL);
        resultHandler = new ResultHandler();
        deliciousRatingBar = (RatingBar) rootView.findViewById(R.id.list_footer_comment_order_delicious_RB);
        priceRatingBar = (RatingBar) rootView.findViewById(R.id.list_footer_comment_order_price_RB);
        logisticsRatingBar = (RatingBar) rootView.findViewById(R.id.list_footer_comment_order_logistics_RB);
        submitButton = (Button) rootView.findViewById(R.id.list_footer_comment_order_submit_BT);
        listView = (ListView) rootView.findViewById(R.id.fragment_order_comment_list_LV);
        // The adapter uses savedInstanceState only to obtain a LayoutInflater.
        adapter = new CommentAdapter(savedInstanceState);
        listView.setAdapter(adapter);
        // getCommentMaps and isAllCommentsScored have package visibility, so code in this package,
        // such as the submit listener, can call them.
        submitButton.setOnClickListener(new OrderCommentSubmitListener(this));
        return rootView;
    }

    /**
     * Each Comment becomes its HTTP request map, in order-line order; an order with no lines gives
     * an empty list.
     */
    final ArrayList<Map<String, Object>> getCommentMaps() {
        ArrayList<Map<String, Object>> result = new ArrayList<>();
        for (Comment comment : comments) {
            result.add(comment.getHttpRequestMap());
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("商品评价");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照请求
        if (100 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                //有些应用将获得的图片保存在Uri中，而另有些应用将图片以二进制保存在data中的extra中
                if (null != data && data.hasExtra("data")) {
                    pendingPhoto = (Bitmap) data.getExtras().get("data");
                    new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    ServiceApi.getInstance().uploadImage(getActivity(), resultHandler, TAG, photoUri.getPath(), pendingPhoto, "user");
                } else if (null != photoUri) {
                    // loadScaledBitmap returns null when photoUri is null or the image loader
                    // throws.
                    pendingPhoto = loadScaledBitmap(photoUri);
                    //获取图片实际存储的地址
                    String dstPath = photoUri.getPath();
                    if (pendingPhoto == null) {
                        SZSSToast.makeText(getActivity(), "主人，拍照失败咯~", Toast.LENGTH_SHORT).show();
                    }
                    //上传图片
                    ServiceApi.getInstance().uploadImage(getActivity(), resultHandler, TAG, photoUri.getPath(), pendingPhoto, "user");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                SZSSToast.makeText(getActivity(), "您取消了拍照~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * First reads only the file's dimensions, then loads the photo through MainActivity's shared
     * image loader at width 500, with the height scaled to keep the aspect ratio.
     */
    private Bitmap loadScaledBitmap(Uri photoUri) {
        Bitmap result = null;
        if (photoUri != null) {
            //加载时按比例缩放图片，这里通过设置inJustDecodeBounds把限定只加载图片的长宽
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels and normally returns null, so the recycle guard below usually
            // skips.
            options.inJustDecodeBounds = true;
            // 获取这个图片的宽和高
            Bitmap boundsBitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);
            String dstPath = photoUri.getPath();
            Log.e("dstPath", dstPath);
            // For example, a 3000x4000 photo gives a target of 500 by 4000*500/3000 = 666; integer
            // division drops the fraction.
            ImageSize targetSize = new ImageSize(500, options.outHeight * 500 / options.outWidth);
            // 释放bitmap
            if (boundsBitmap != null && !boundsBitmap.isRecycled()) {
                boundsBitmap.recycle();
            }
            try {
                result = MainActivity.getInstance().imageLoader.loadImageSync("file://" + photoUri.getPath(), targetSize, imageOptions);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 根据保存路径生成图片地址
     */
    private Uri createImageUri() {
        // Uri.fromFile gives a file: Uri whose getPath is the absolute file path, which
        // loadScaledBitmap and uploadImage both use.
        return Uri.fromFile(createImageFile());
    }

    /**
     * 指定图片路径和名称
     */
    private File createImageFile() {
        // The photo folder sits under the external storage root and is created on first use.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "3songshu";
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
            }
        }
        // The file name is IMG_ plus a timestamp in yyyyMMdd_HHmmss form plus .jpg.
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(file.getPath() + File.separator + "IMG_" + imageFileName + ".jpg");
    }


    /**
     * True only when every line has a nonzero score and all three service bars are nonzero; for an
     * order with no lines, only the bars decide. It reads the rating bars, so it needs a live
     * view, because onDestroyView nulls them.
     */
    final boolean isAllCommentsScored() {
        for (Comment comment : comments) {
            if (comment.getScore() == 0) {
                return false;
            }
        }
        return priceRatingBar.getRating() != 0 && logisticsRatingBar.getRating() != 0 && deliciousRatingBar.getRating() != 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView is non-null here, because onStart runs after onCreateView has returned a view;
        // the layout listener receives both the fragment and this observer.
        final View contentView = getView();
        final ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OrderCommentLayoutListener(this, vto));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired in onResume and onPause, so analytics counts only the time the
        // page is in the foreground.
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
        // Clearing these references lets the view hierarchy be freed while the fragment stays on
        // the back stack; the per-line lists are kept.
        if (listView != null) {
            listView = null;
        }
        if (deliciousRatingBar != null) {
            deliciousRatingBar = null;
        }
        if (priceRatingBar != null) {
            priceRatingBar = null;
        }
        if (logisticsRatingBar != null) {
            logisticsRatingBar = null;
        }
        if (submitButton != null) {
            submitButton = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (dialog != null) {
            dialog = null;
        }
    }

    /**
     * 列表项视图缓存
     */
    private static class ViewHolder {
        /**
         * One holder per inflated row. photoViews holds the three image slots in layout order, so
         * photo i of a line is shown in slot i.
         */
        RatingBar ratingBar;
        EditText contentEdit;
        List<ImageView> photoViews;
        CommentTextWatcher textWatcher;
        SimpleDraweeView productImage;
    }

    /**
     * Rows map one-to-one to order lines: each item is an OrderLine and each id is its position.
     */
    class CommentAdapter extends BaseAdapter {
        /**
         * Gives listeners that receive the adapter, such as the rating and photo-click listeners,
         * a reference to the enclosing fragment.
         */
        final OrderCommentFragment fragment = OrderCommentFragment.this;

        private LayoutInflater inflater;

        public CommentAdapter(Bundle savedInstanceState) {
            inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            return orderLines == null ? 0 : orderLines.size();
        }

        @Override
        public Object getItem(int position) {
            return orderLines == null ? null : orderLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row may have shown a different position, so everything below rebinds its
            // text, images, listeners and rating.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_comment_order, parent, false);
                holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.list_item_comment_order_product_IV);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.list_item_comment_order_all_RB);
                holder.contentEdit = (EditText) convertView.findViewById(R.id.list_item_comment_order_content_ET);
                holder.photoViews = new ArrayList<>();
                holder.photoViews.add((ImageView) convertView.findViewById(R.id.list_item_comment_order_first_image_IV));
                holder.photoViews.add((ImageView) convertView.findViewById(R.id.list_item_comment_order_second_image_IV));
                holder.photoViews.add((ImageView) convertView.findViewById(R.id.list_item_comment_orders_third_image_IV));
                holder.textWatcher = new CommentTextWatcher(holder, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 由于是复用视图需要先移除 TextWatcher
            holder.contentEdit.removeTextChangedListener(holder.textWatcher);
            holder.contentEdit.setText(comments.get(position).getContent());
            // The new watcher is attached only at the end of getView, after all of the row's state
            // is set.
            holder.textWatcher = new CommentTextWatcher(holder, position);

            try {
                // The product image address is stored URL-encoded and is decoded before parsing;
                // UTF-8 is always supported, so the catch is not reached in practice.
                Uri uri = Uri.parse(URLDecoder.decode(order.getOrderLines().get(position).getProduct().getImage(), "UTF-8"));
                holder.productImage.setImageURI(uri);
            } catch (UnsupportedEncodingException e) {

            }
            List<Bitmap> images = imagesPerItem.get(position);
            int i = 0;
            // Each uploaded bitmap fills the slot with its index and gets a long-click listener
            // for deletion and a click listener for preview.
            for (; i < images.size(); i++) {
                holder.photoViews.get(i).setVisibility(View.VISIBLE);
                holder.photoViews.get(i).setImageBitmap(images.get(i));
                holder.photoViews.get(i).setOnLongClickListener(new PhotoLongClickListener(i, position));
                holder.photoViews.get(i).setOnClickListener(new OrderCommentPhotoClickListener(this, images, i));
            }
            //由于是复用视图所以需要把未用到的图片框清空图
            while (i < holder.photoViews.size()) {
                holder.photoViews.get(i).setImageResource(R.drawable.list_item_comment_camera_selector);
                holder.photoViews.get(i).setOnClickListener(new CameraClickListener(position));
                if (i == images.size()) {
                    holder.photoViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    holder.photoViews.get(i).setVisibility(View.GONE);
                }
                i++;
            }
            // The listener is set before setRating, so the notification from setRating, with
            // fromUser false, reaches the listener for this position rather than the previous
            // row's.
            holder.ratingBar.setOnRatingBarChangeListener(new OrderCommentRatingListener(this, position));
            holder.ratingBar.setRating((float) comments.get(position).getScore());
            holder.contentEdit.addTextChangedListener(holder.textWatcher);
            return convertView;
        }
    }

    /**
     * 相机按钮单击事件，监听会调用系统相机
     */
    private class CameraClickListener implements View.OnClickListener {

        private int position;

        public CameraClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Recorded before the camera starts, so the upload result is attached to this row; it
            // is also kept in the saved state.
            currentPosition = position;
            // The photo file is created on external storage, so the camera is only launched when
            // that storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定照片存储位置为sd卡本地文件夹，这样直接获取原图
                photoUri = createImageUri();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Starting from the fragment routes the result to this fragment's onActivityResult
                // with request code 100.
                startActivityForResult(cameraIntent, 100);
            } else {
                SZSSToast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
            }
        }
    }


    private class CommentTextWatcher implements TextWatcher {

        /**
         * Bound to one holder and one position; the adapter creates a new watcher on every bind,
         * so a recycled row never writes to its old position.
         */
        private ViewHolder holder;
        private int position;

        private CommentTextWatcher(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null or empty text is stored as "". For non-empty text the cursor is moved to the
            // end, unless the user is typing in the field: there it stays where they typed.
            String content = "";
            if (null != s && !s.toString().equals("")) {
                content = s.toString();
                if (!holder.contentEdit.hasFocus()) {
                    Spannable et = holder.contentEdit.getText();
                    Selection.setSelection(et, et.length());
                }
            }
            // Storing the text in the Comment keeps it across row recycling, and getCommentMaps
            // sends it.
            comments.get(position).setContent(content);
        }
    }

    /**
     * Handles the reply to the review submission, the reply to a photo upload, and a plain error
     * message; isAdded drops any message that arrives after the fragment is detached.
     */
    class ResultHandler extends Handler {
        private ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                Map<String, Object> results;
                JSONObject object;
                int code;
                String desc;
                switch (msg.what) {
                    // 评论提交结果
                    case 67585:
                        object = (JSONObject) msg.obj;
                        // parseWithPoints also returns "addPoint", the number of points credited
                        // for this review.
                        results = JsonResponseParser.parseWithPoints(object);
                        code = (Integer) results.get("code");
                        desc = (String) results.get("desc");
                        if (code == 1) {
                            // A nonzero value is added to the logged-in user's local total, for
                            // example 500 + 10 = 510; zero shows the daily-limit message.
                            int point = (Integer) results.get("addPoint");
                            if (point != 0) {
                                if (User.getLoginUser() != null) {
                                    int total = User.getLoginUser().getPoint() + point;
                                    User.getLoginUser().setPoint(total);
                                }
                                SZSSToast.makeText(getActivity(), "评论成功  +" + point + "松鼠币", Toast.LENGTH_SHORT).show();
                            }else{
                                SZSSToast.makeText(getActivity(), "评论成功  评论新增松鼠币已达到日上限100松鼠币", Toast.LENGTH_SHORT).show();
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // 图片上传结果
                    case 65808:
                        JSONObject source = (JSONObject) msg.obj;
                        Map<String, Object> map = JsonResponseParser.parseUrl(source);
                        int result = (Integer) map.get("code");
                        String info = (String) map.get("desc");
                        if (result == 1) {
                            String url = (String) map.get("url");
                            SZSSToast.makeText(getActivity(), "评论图片上传成功", Toast.LENGTH_SHORT).show();
                            // The bitmap and its URL are appended to the same row at matching
                            // indices, so the i-th thumbnail and the i-th URL stay aligned.
                            // notifyDataSetChanged then redraws the rows, showing the new
                            // thumbnail and moving the camera slot.
                            imagesPerItem.get(currentPosition).add(pendingPhoto);
                            comments.get(currentPosition).addImageUrl(url);
                            adapter.notifyDataSetChanged();
                        } else {
                            SZSSToast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // 错误信息
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * 删除图片长点击事件，监听会弹出确认删除图片对话框
     */
    class PhotoLongClickListener implements View.OnLongClickListener {
        /**
         * Exposes the enclosing fragment to OrderCommentDeleteImageCallback, which receives this
         * listener.
         */
        final OrderCommentFragment fragment = OrderCommentFragment.this;

        /**
         * photoIndex is the slot index within the row, which is also the bitmap's index in
         * imagesPerItem for itemIndex.
         */
        int photoIndex;
        private int itemIndex;

        public PhotoLongClickListener(int photoIndex, int itemIndex) {
            this.photoIndex = photoIndex;
            this.itemIndex = itemIndex;
        }

        @Override
        public boolean onLongClick(View v) {
            // Points currentPosition at this row before the confirmation dialog opens. A new
            // dialog is built on each long press over MainActivity's root layout, with an empty
            // extras Bundle.
            currentPosition = itemIndex;
            dialog = new ConfirmDeleteDialog(getActivity(), MainActivity.getInstance().getRootLayout());
            Bundle bundle = new Bundle();
            dialog.setMessage("确认删除该图片？")
                    .setExtras(bundle)
                    .setCallback(new OrderCommentDeleteImageCallback(this))
                    .show();
            // Returning false leaves the long press unconsumed, so the view's click listener can
            // still run when the finger lifts.
            return false;
        }
    }

}
