/*
 * Collects a refund application for one order: a refund kind, a reason picked from a popup list,
 * an amount, a description and up to three photos. Photos come from the camera through request
 * code 100. Each result is uploaded at once through ServiceApi, and UploadHandler appends the
 * bitmap to bitmaps and the returned url to imageUrls only when the upload succeeds. refreshImages
 * then redraws the three slots. Both lists grow in upload order, so index i in bitmaps and segment
 * i of imageUrls describe the same photo. A reply with message code 73985 updates the user's grade
 * and pops the back stack through OrderFragment's entry.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;
import com.cynetix.haigou.dialogs.OrderCommentPopupWindow;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DrawBackFragment extends Fragment {

    public static final String TAG = DrawBackFragment.class.getSimpleName();

    Order order;

    /**
     * Two reason arrays are loaded from resources; reasons points at one of them, and
     * ReasonAdapter reads reasons.
     */
    String[] noGoodsReasons;
    String[] withGoodsReasons;
    UploadHandler uploadHandler;
    /**
     * Holds the bitmaps of uploaded photos; its size decides how many of the three slots show a
     * photo.
     */
    List<Bitmap> bitmaps;
    int refundType = 0;
    /**
     * The photo currently being uploaded. It joins bitmaps only after the server accepts it.
     */
    private Bitmap pendingBitmap;
    /**
     * Urls of uploaded photos joined with "||". Null or empty means no photo.
     */
    String imageUrls;
    double refundAmount = 0;
    String[] reasons;
    /**
     * From the arguments. Value 2 switches the form to a fixed, full-amount refund without the
     * with-goods option.
     */
    int orderStatus = 0;

    RelativeLayout rootLayout;

    RadioButton noGoodsRadio;
    RadioButton withGoodsRadio;
    TextView noGoodsText;
    TextView withGoodsText;
    private RelativeLayout withGoodsLayout;
    private FrameLayout dividerLayout;
    Button reasonButton;
    ImageView reasonIcon;
    EditText moneyEdit;
    private TextView moneyText;
    EditText descEdit;
    private Button submitButton;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    /**
     * Filled in onCreateView in the order first, second, third; that order is the slot index used
     * by refreshImages and the photo listeners.
     */
    private List<ImageView> imageViews;

    View popupView;
    ReasonAdapter reasonAdapter;
    PopupWindow reasonPopup;

    OrderCommentPopupWindow previewPopup;

    /**
     * The file the camera writes into. It is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private Uri photoUri;

    private DisplayImageOptions imageOptions;
    private ConfirmDeleteDialog deleteDialog;
    private ListView reasonList;

    /**
     * Both values go into the arguments Bundle so the framework can recreate the fragment with
     * them.
     */
    public static DrawBackFragment newInstance(Order order, int orderStatus) {
        DrawBackFragment fragment = new DrawBackFragment();
        Bundle args = new Bundle();
        args.putParcelable("order", order);
        args.putInt("orderStatus", orderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any photo is loaded, because loadBitmap passes these options to the image
        // loader. It decodes in RGB_565 at exactly the requested size.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_loading_1230)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_loading_1230)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_loading_1230)// 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer()).build();

        Bundle bundle = getArguments();
        order = bundle.getParcelable("order");
        orderStatus = bundle.getInt("orderStatus");
        noGoodsReasons = getResources().getStringArray(R.array.draw_back_no_goods_reasons);
        withGoodsReasons = getResources().getStringArray(R.array.draw_back_with_goods_reasons);
        // The list starts with the reasons for a refund without returned goods.
        reasons = noGoodsReasons;
        uploadHandler = new UploadHandler();
        bitmaps = new LinkedList<>();
        imageViews = new ArrayList<>();
        // The camera's file outlives the fragment when the app is killed while the camera is open.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_back, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.fragment_draw_back_root_RL);
        submitButton = (Button) view.findViewById(R.id.fragment_draw_back_submit_BT);
        noGoodsRadio = (RadioButton) view.findViewById(R.id.fragment_draw_back_select_no_goods_RB);
        withGoodsRadio = (RadioButton) view.findViewById(R.id.fragment_draw_back_select_with_goods_RB);
        noGoodsText = (TextView) view.findViewById(R.id.fragment_draw_back_no_goods_TV);
        withGoodsText = (TextView) view.findViewById(R.id.fragment_draw_back_with_goods_TV);
        withGoodsLayout = (RelativeLayout) view.findViewById(R.id.fragment_draw_back_select_with_goods_RL);
        dividerLayout = (FrameLayout) view.findViewById(R.id.fragment_draw_back_divider_FL);
        reasonButton = (Button) view.findViewById(R.id.fragment_draw_back_reason_BT);
        reasonIcon = (ImageView) view.findViewById(R.id.fragment_draw_back_reason_IV);
        moneyEdit = (EditText) view.findViewById(R.id.fragment_draw_back_money_ET);
        descEdit = (EditText) view.findViewById(R.id.fragment_draw_back_desc_ET);
        moneyText = (TextView) view.findViewById(R.id.fragment_draw_back_money_TV);

        firstImage = (ImageView) view.findViewById(R.id.fragment_draw_back_first_image_IV);
        secondImage = (ImageView) view.findViewById(R.id.fragment_draw_back_second_image_IV);
        thirdImage = (ImageView) view.findViewById(R.id.fragment_draw_back_third_image_IV);
        imageViews.add(firstImage);
        imageViews.add(secondImage);
        imageViews.add(thirdImage);

        // Inflated without a parent because the reason list lives in a popup, not in the
        // fragment's own layout.
        popupView =
                getLayoutInflater(savedInstanceState).inflate(R.layout.popup_window_select_draw_back_reason, null);
        reasonList = (ListView) popupView.findViewById(R.id.list_item_select_draw_back_reason_LV);
        reasonAdapter = new ReasonAdapter(savedInstanceState);
        reasonList.setAdapter(reasonAdapter);

        // On first creation bitmaps is empty, so slot 0 shows the camera icon and slots 1 and 2
        // are invisible.
        refreshImages();

        // With status 2 the amount cannot be edited: the with-goods option and its divider are
        // hidden, and the order's payment amount is shown as text. Every other status lets the
        // user type an amount.
        if(orderStatus == 2) {
            withGoodsLayout.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            moneyText.setVisibility(View.VISIBLE);
            moneyEdit.setVisibility(View.GONE);
            moneyText.setText(CommonUtils.formatYen(order.getPaymentAmount(), getActivity()));
        } else {
            withGoodsLayout.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.GONE);
            moneyEdit.setVisibility(View.VISIBLE);
        }

        moneyEdit.addTextChangedListener(new RefundAmountWatcher(this));
        moneyEdit.setOnFocusChangeListener(new RefundAmountFocusListener(this));
        submitButton.setOnClickListener(new SubmitRefundClickListener(this));
        noGoodsText.setOnClickListener(new NoGoodsRefundClickListener(this));
        withGoodsText.setOnClickListener(new WithGoodsRefundClickListener(this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The global layout listener receives this fragment and the observer it was added to.
        final ViewTreeObserver vto = getView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ReasonPopupLayoutListener(this, vto));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("申请退款");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    /**
     * Returns null for a null uri or a failed load. A first pass with inJustDecodeBounds reads
     * only the image size; the image is then loaded at width 500 with the same aspect ratio.
     */
    private Bitmap loadBitmap(Uri dst) {
        Bitmap bitmap = null;
        if (dst != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(dst.getPath(), options);
            int width = 500;
            // Integer math: a 4000x3000 photo gives 500 * 3000 / 4000 = 375, so it loads as
            // 500x375.
            int height = width * options.outHeight / options.outWidth;
            ImageSize imageSize = new ImageSize(width, height);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                // loadImageSync returns only after decoding, so the caller gets a ready bitmap to
                // upload. Any exception turns into a null result.
                bitmap = MainActivity.getInstance().imageLoader.loadImageSync(
                        "file://" + dst.getPath(), imageSize, imageOptions);
                Log.e("dst", dst.getPath());
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    private Uri createImageUri() {
        return Uri.fromFile(createImageFile());
    }


    /**
     * Creates the folder under external storage if it is missing. The name has a timestamp to the
     * second, so two shots in the same second get the same path and the second overwrites the
     * first.
     */
    private File createImageFile() {
        File storageDir =
                new File(Environment.getExternalStorageDirectory() + File.separator + "exampleshop");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(storageDir.getPath() + File.separator + imageFileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (Activity.RESULT_OK == resultCode) {
                    // A camera that returns the picture in the intent's "data" extra has it
                    // uploaded as it is; otherwise the photo at photoUri is loaded and uploaded.
                    if (data != null && data.hasExtra("data")) {
                        Bundle extras = data.getExtras();
                        pendingBitmap = (Bitmap) extras.get("data");
                        // Both branches send photoUri's path along with the bitmap, so photoUri
                        // must survive until the result arrives; onSaveInstanceState keeps it for
                        // that.
                        ServiceApi.getInstance().uploadImage(getActivity(), uploadHandler, TAG,
                                photoUri.getPath(), pendingBitmap, "user");
                    } else {
                        pendingBitmap = loadBitmap(photoUri);
                        ServiceApi.getInstance().uploadImage(getActivity(), uploadHandler, TAG,
                                photoUri.getPath(), pendingBitmap, "user");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Result codes other than OK and canceled are ignored without a message.
                    SZSSToast.makeText(getActivity(), "您取消了拍照~", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * With n bitmaps, slots 0 to n-1 show the photos and slot n shows the camera icon; any later
     * slot is invisible. For example, one photo gives slot 0 the photo, slot 1 the icon and slot 2
     * hidden, and three photos fill every slot with no add slot. Filled slots open a preview on
     * click and ask to delete on long press. Empty slots start the camera.
     */
    final void refreshImages() {
        for (int index = 0; index < bitmaps.size(); index++) {
            imageViews.get(index).setImageBitmap(bitmaps.get(index));
        }
        for (int index = bitmaps.size(); index < imageViews.size(); index++) {
            imageViews.get(index).setImageResource(R.drawable.list_item_comment_camera_selector);
            //只显示第一个添加图标
            if(index == bitmaps.size()) {
                imageViews.get(index).setVisibility(View.VISIBLE);
            } else {
                imageViews.get(index).setVisibility(View.INVISIBLE);
            }
        }

        for (int index = 0; index < bitmaps.size(); index++) {
            imageViews.get(index).setOnClickListener(new ImagePreviewClickListener(this, index));
            imageViews.get(index).setOnLongClickListener(new DeletePhotoListener(index));
        }

        for (int index = bitmaps.size(); index < imageViews.size(); index++) {
            imageViews.get(index).setOnClickListener(new AddPhotoListener());
            imageViews.get(index).setOnLongClickListener(null);
        }
    }

    /**
     * Splits on "||", escaped because | is regex alternation, and rebuilds the string without one
     * entry. For example, "a||b||c" with position 1 becomes "a||c". A null or empty string, or a
     * position out of range, leaves imageUrls unchanged.
     */
    public void removeImage(int position) {
        if (imageUrls != null && !"".equals(imageUrls)) {
            String[] split = imageUrls.split("\\|\\|");
            if (position >= 0 && position < split.length) {
                imageUrls = "";
                for (int j = 0; j < split.length; j++) {
                    if (j != position) {
                        if ("".equals(imageUrls)) {
                            imageUrls = split[j];
                        } else {
                            imageUrls = imageUrls + "||" + split[j];
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends with the "||" separator. For example, null plus "a" gives "a", and then adding "b"
     * gives "a||b".
     */
    public void addImageUrl(String url) {
        if (imageUrls != null && !imageUrls.equals("")) {
            imageUrls = imageUrls + "||" + url;
        } else {
            imageUrls = url;
        }
    }

    /**
     * Created in onCreate, so it runs on the main looper. It ignores messages once the fragment is
     * detached.
     */
    class UploadHandler extends Handler {
        private UploadHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 15658734:
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 65808:
                    // The upload reply: code 1 carries the stored image's url.
                    Map<String, Object> map = JsonResponseParser.parseUrl((JSONObject) msg.obj);
                    int code1 = (Integer) map.get("code");
                    String desc1 = (String) map.get("desc");
                    if (code1 == 1) {
                        final String url = (String) map.get("url");
                        SZSSToast.makeText(getActivity(), "退款图片上传成功", Toast.LENGTH_SHORT).show();
                        // The bitmap and url are added before refreshImages, so the redraw sees
                        // the new count and moves the add icon one slot on.
                        bitmaps.add(pendingBitmap);
                        addImageUrl(url);
                        refreshImages();
                    } else {
                        SZSSToast.makeText(getActivity(), desc1, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 73985:
                    // The submit reply: on success the grade is updated. popBackStack with
                    // POP_BACK_STACK_INCLUSIVE then removes the OrderFragment entry and everything
                    // above it, this form included.
                    Map<String, Object> map2 = JsonResponseParser.parseGrade((JSONObject) msg.obj);
                    int code2 = (Integer) map2.get("code");
                    String desc2 = (String) map2.get("desc");
                    if (code2 == 1) {
                        int newGrade = (Integer) map2.get("grade");
                        if(User.getLoginUser() != null) {
                            User.getLoginUser().setGrade(newGrade);
                        }
                        getActivity().getSupportFragmentManager().popBackStack(OrderFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        SZSSToast.makeText(getActivity(), desc2, Toast.LENGTH_LONG).show();
                    }
                    break;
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

    /**
     * Puts the chosen reason's text on reasonButton and closes the popup if it is open.
     */
    private class ReasonClickListener implements
            android.view.View.OnClickListener {

        private String reasonText;

        public ReasonClickListener(String text) {
            reasonText = text;
        }

        @Override
        public void onClick(View v) {
            reasonButton.setText(reasonText);
            if(reasonPopup != null && reasonPopup.isShowing()) {
                reasonPopup.dismiss();
            }
        }
    }

    /**
     * Needs mounted external storage because the photo file is created there. Each tap makes a new
     * photoUri, replacing the previous one.
     */
    private class AddPhotoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //调用相机拍照
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoUri = createImageUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 100);
            } else {
                SZSSToast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the current reasons array on every call, so pointing reasons at the other array
     * changes what the list shows when it is next drawn.
     */
    class ReasonAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ReasonAdapter(Bundle savedInstanceState) {
            this.inflater = getLayoutInflater(savedInstanceState);
        }

        @Override
        public int getCount() {
            return reasons != null ? reasons.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return reasons != null ? reasons[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are reused through the ViewHolder tag, so the label and click listener are set
            // again on every bind to match the current position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_select_draw_back_reason, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.list_item_select_category_TV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(reasons[position]);
            convertView.setOnClickListener(new ReasonClickListener(reasons[position]));

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView label;
    }

    /**
     * The position is fixed when refreshImages builds the listener. Each long press creates a new
     * ConfirmDeleteDialog with an empty extras bundle, and its callback receives this listener.
     */
    class DeletePhotoListener implements View.OnLongClickListener {
        final DrawBackFragment fragment = DrawBackFragment.this;

        int position;

        public DeletePhotoListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            deleteDialog = new ConfirmDeleteDialog(getActivity(), MainActivity.getInstance().getRootLayout());
            Bundle bundle = new Bundle();
            deleteDialog
                    .setMessage("确认删除该图片？")
                    .setExtras(bundle)
                    .setCallback(new DeleteImageConfirmListener(this))
                    .show();
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    }

}
