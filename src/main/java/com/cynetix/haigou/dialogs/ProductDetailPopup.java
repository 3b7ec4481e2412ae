/*
 * Builds a full-width popup for one product with two tabs: a WebView with the product page, and a
 * paged list of buyer comments with four average scores. Tab buttons use the small listener
 * classes in this package, which reach the package-private fields directly. Comment pages of ten
 * are requested through ServiceApi, and ResponseHandler takes the replies to update totalCount,
 * the scores and the list that CommentAdapter reads. onAction asks for the next page, and page is
 * stepped back when a request fails. Cart, buy and image-zoom actions go out to listeners the
 * caller sets.
 */
package com.cynetix.haigou.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.api.ErrorToaster;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Comment;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.ActionListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.LazyListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ActionListener so the comment list can call onAction to load more comments.
 */
public class ProductDetailPopup extends PopupWindow implements ActionListener {
    /**
     * Tag sent with each comment request to ServiceApi.
     */
    static final String TAG = ProductDetailPopup.class.getSimpleName();


    private View contentView;
    private ImageButton backButton;
    private WebView webView;

    /**
     * Package-private views that the tab, close and progress listeners change directly.
     */
    RelativeLayout detailLayout;
    LinearLayout commentContentLayout;
    ProgressBar progressBar;
    Button detailButton;
    Button commentButton;

    private Button addCartButton;
    private Button buyNowButton;
    private LinearLayout masterLayout;
    private LinearLayout strangerLayout;

    private TextView masterPriceView;
    private TextView strangerPriceView;

    private TextView strangerLayoutPriceView;
    private TextView strangerContentView;

    private TextView multipleCommentPointView;
    private TextView tasteCommentPointView;
    private TextView priceCommentPointView;
    private TextView expressCommentPointView;

    private RatingBar multipleRatingBar;
    private RatingBar tasteRatingBar;
    private RatingBar priceRatingBar;
    private RatingBar expressRatingBar;

    private LazyListView commentListView;


    private CommentAdapter commentAdapter;
    private Context context;
    private Product product;

    /**
     * Both are passed with every listEvaluations call, whether it comes from here or from
     * CommentTabClickListener.
     */
    CommentLoadCallback requestCallback;
    ResponseHandler responseHandler;
    /**
     * Replaced as a whole by the page-1 result and appended to for later pages. CommentAdapter
     * reads this field on every call, so it sees the replacement.
     */
    private List<Comment> comments;


    /**
     * Total number of comments reported by the last successful reply, from which onAction works
     * out the page count.
     */
    private int totalCount;
    /**
     * Last requested comment page, starting at 1. onAction raises it, and failed requests lower it
     * again.
     */
    int page = 1;

    private ImageButton bottomBackButton;

    /**
     * Average scores from the last successful reply, which updateScores shows.
     */
    private double tasteScore = 0;
    private double expressScore = 0;
    private double priceScore = 0;
    private double multipleScore = 0;

    /**
     * Set only through the setters that ignore null, and read by the cart and buy click listeners.
     */
    AddCartListener addCartListener;
    BuyNowListener buyNowListener;


    /**
     * Inflates the layout, sets up the window, binds views and listeners, starts loading the
     * product web page and chooses which price block to show. The constructor itself requests no
     * comments.
     */
    public ProductDetailPopup(Context context, final Product product) {
        super(context);
        this.context = context;
        this.product = product;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_product_detail, null);
        responseHandler = new ResponseHandler();
        comments = new ArrayList<>();
        this.setContentView(contentView);
        // A non-null background drawable is set because PopupWindow's outside-touch dismissal
        // depends on having one.
        BitmapDrawable drawable = new BitmapDrawable();
        this.setBackgroundDrawable(drawable);
        this.setAnimationStyle(R.style.popwin_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height comes from the static MainActivity.contentHeight, read once here, so later changes
        // to it do not resize this popup.
        this.setHeight(MainActivity.contentHeight);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Applies the size and focus settings above to the window.
        this.update();
        requestCallback = new CommentLoadCallback();

        detailButton = (Button) this.contentView.findViewById(R.id.popup_window_product_detail_BN);
        commentButton = (Button) this.contentView.findViewById(R.id.popup_window_product_comment_BN);


        backButton = (ImageButton) this.contentView.findViewById(R.id.popup_window_product_detail_back_IB);


        webView = (WebView) this.contentView.findViewById(R.id.popup_window_product_detail_WV);

        progressBar = (ProgressBar) this.contentView.findViewById(R.id.popup_window_product_detail_PB);

        detailLayout = (RelativeLayout) this.contentView.findViewById(R.id.popup_window_product_detail_RL);

        commentContentLayout = (LinearLayout) this.contentView.findViewById(R.id.popup_window_product_detail_comment_content_LL);


        bottomBackButton = (ImageButton) this.contentView.findViewById(R.id.popup_window_product_detail_bottom_back_IB);
        buyNowButton = (Button) this.contentView.findViewById(R.id.popup_window_product_detail_buy_now_BN);
        addCartButton = (Button) this.contentView.findViewById(R.id.popup_window_product_detail_add_cart_BN);

        masterLayout = (LinearLayout) this.contentView.findViewById(R.id.popup_window_product_detail_master_layout_LL);
        strangerLayout = (LinearLayout) this.contentView.findViewById(R.id.popup_window_product_detail_stranger_layout_LL);

        masterPriceView = (TextView) this.contentView.findViewById(R.id.popup_window_product_detail_master_layout_master_price_TV);
        strangerPriceView = (TextView) this.contentView.findViewById(R.id.popup_window_product_detail_master_layout_stranger_price_TV);

        strangerLayoutPriceView = (TextView) this.contentView.findViewById(R.id.popup_window_product_detail_stranger_layout_stranger_price_TV);
        strangerContentView = (TextView) this.contentView.findViewById(R.id.popup_window_product_detail_stranger_layout_content_TV);

        multipleCommentPointView = (TextView) this.contentView.findViewById(R.id.popup_window_product_multiple_comment_point_TV);
        tasteCommentPointView = (TextView) this.contentView.findViewById(R.id.popup_window_product_taste_comment_point_TV);
        priceCommentPointView = (TextView) this.contentView.findViewById(R.id.popup_window_product_price_comment_point_TV);
        expressCommentPointView = (TextView) this.contentView.findViewById(R.id.popup_window_product_express_comment_point_TV);

        multipleRatingBar = (RatingBar) this.contentView.findViewById(R.id.popup_window_product_multiple_comment_RB);
        tasteRatingBar = (RatingBar) this.contentView.findViewById(R.id.popup_window_product_taste_comment_RB);
        priceRatingBar = (RatingBar) this.contentView.findViewById(R.id.popup_window_product_price_comment_RB);
        expressRatingBar = (RatingBar) this.contentView.findViewById(R.id.popup_window_product_express_comment_RB);

        // The detail tab is showing at start, so its button begins disabled.
        detailButton.setOnClickListener(new DetailTabClickListener(this,context));
        commentButton.setOnClickListener(new CommentTabClickListener(this, context, product));
        detailButton.setEnabled(false);


        commentListView = (LazyListView) this.contentView.findViewById(R.id.popup_window_product_detail_comment_LV);
        commentAdapter = new CommentAdapter(context);
        commentListView.setAdapter(commentAdapter);
        // onAction below becomes this list's refresh callback.
        commentListView.setRefreshListener(this);

        backButton.setOnClickListener(new DismissClickListener(this));

        // The product page address is built from the product GUID.
        String path = "http://m.shop.example/view/goods/" + product.getProductGuid() + ".html";

        webView.setWebChromeClient(new ProgressChromeClient(this));

        webView.loadUrl(path);

        bottomBackButton.setOnClickListener(new CloseClickListener(this));

        // Level-1 users see the discounted price with the retail price beside it. Everyone else,
        // including a user who is not logged in, sees only the retail price and a tappable line
        // that leads to the master introduction.
        if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1) {
            masterLayout.setVisibility(View.VISIBLE);
            strangerLayout.setVisibility(View.GONE);
            masterPriceView.setText(CommonUtils.formatYen(product.getDiscountPrice(), context));
            strangerPriceView.setText("路人价" + CommonUtils.formatYen(product.getRetailPrice(), context));
        } else {
            masterLayout.setVisibility(View.GONE);
            strangerLayout.setVisibility(View.VISIBLE);
            strangerLayoutPriceView.setText(CommonUtils.formatYen(product.getRetailPrice(), context));
            SpannableStringBuilder text = new SpannableStringBuilder("点此成为主人享更低价");
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow));
            // Colours the characters at indices 4 and 5 of the prompt yellow, since the end index
            // 6 is exclusive.
            text.setSpan(yellowSpan, 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strangerContentView.setText(text);

            strangerLayout.setOnClickListener(new MasterIntroClickListener(this));
        }

        addCartButton.setOnClickListener(new AddCartClickListener(this));
        buyNowButton.setOnClickListener(new BuyNowClickListener(this));
    }

    /**
     * Writes the four scores as text with one decimal, so 3.96 becomes "4.0", and sets the same
     * values on the rating bars as floats.
     */
    private void updateScores() {
        multipleCommentPointView.setText(String.format("%.1f", multipleScore));
        tasteCommentPointView.setText(String.format("%.1f", tasteScore));
        priceCommentPointView.setText(String.format("%.1f", priceScore));
        expressCommentPointView.setText(String.format("%.1f", expressScore));

        multipleRatingBar.setRating((float) multipleScore);
        tasteRatingBar.setRating((float) tasteScore);
        priceRatingBar.setRating((float) priceScore);
        expressRatingBar.setRating((float) expressScore);
    }

    // Requests the next page of comments while more pages remain.
    @Override
    public void onAction() {
        // The page count rounds up. With totalCount 23, 23 / 10 gives 2, and the remainder 3 adds
        // one, so there are 3 pages. At page 2 a request goes out for page 3, and at page 3
        // nothing is sent. With totalCount 0 the count is 0, so no request is made.
        int count = totalCount / 10;
        if (totalCount % 10 > 0) {
            count++;
        }
        if (count > page) {
            page++;
            ServiceApi.getInstance().listEvaluations(context, responseHandler, TAG,
                    requestCallback, product.getProductGuid(), String.valueOf(page), String.valueOf(10));
        }
    }

    /**
     * A null listener is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setAddCartListener(AddCartListener listener) {
        if (listener != null) {
            addCartListener = listener;
        }
    }

    /**
     * Follows the same null rule as setAddCartListener.
     */
    public void setBuyNowListener(BuyNowListener listener) {
        if (listener != null) {
            buyNowListener = listener;
        }
    }

    ImageReadyListener imageReadyListener;

    /**
     * Unlike the two setters above, this one accepts null, which stops zoom views from being
     * handed out.
     */
    public void setImageReadyListener(ImageReadyListener listener) {
        this.imageReadyListener = listener;
    }

    /**
     * Most recent zoom view, which BitmapClickListener replaces on each image tap.
     */
    OrderCommentPopupWindow zoomView;

    public interface ImageReadyListener {
        void onImageReady(OrderCommentPopupWindow zoomView);
    }

    public interface AddCartListener {
        void onAddCart();
    }

    public interface BuyNowListener {
        void onBuyNow();
    }


    /**
     * Holds a row's views in the row's tag, so getView can find them again without findViewById
     * when the row is reused.
     */
    static class CommentViewHolder {
        TextView contentView;
        SimpleDraweeView photoView;
        TextView nameView;
        TextView timeView;
        LinearLayout imagesLayout;
    }

    /**
     * Handles replies on the Looper of the thread that built the popup, since the no-argument
     * Handler constructor binds to that thread's Looper.
     */
    class ResponseHandler extends Handler {

        private ResponseHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 67586 carries a comment page as a JSONObject. The parser turns it
                // into a map in which code 1 marks success.
                case 67586:
                    Map<String, Object> result = JsonResponseParser.parseCommentPage((JSONObject) msg.obj);
                    int errorCode = (int) result.get("code");
                    if (errorCode == 1) {
                        // The total and the scores are taken from every successful page, not only
                        // the first, and are shown at once.
                        totalCount = (int) result.get("totalCount");
                        tasteScore = (double) result.get("deliciousScore");
                        expressScore = (double) result.get("logistics");
                        priceScore = (double) result.get("priceScore");
                        multipleScore = (double) result.get("score");
                        updateScores();

                        // Page 1 swaps in the returned list and scrolls to the top. Later pages
                        // are appended and leave the scroll position as it was.
                        if (page == 1) {
                            comments.clear();
                            comments = (List<Comment>) result.get("commentList");
                            commentAdapter.notifyDataSetChanged();
                            commentListView.setSelection(0);
                        } else {
                            comments.addAll((List<Comment>) result.get("commentList"));
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The scores, the list and totalCount keep their previous values. A later
                        // page is stepped back, so the next onAction asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        ErrorToaster.getInstance().showError(context, errorCode);
                    }
                    break;
                // Code 15658734 shows the text of the message object as a short toast.
                case 15658734:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Adapter over the popup's comments field. All rows share one set of display options and one
     * ImageLoadListener.
     */
    private class CommentAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ImageLoadingListener imageLoadingListener;

        private DisplayImageOptions displayOptions;

        public CommentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Each picture shows a placeholder while loading, for an empty URI and on failure.
            // Loading waits 100 ms, decodes to RGB_565 at exact scale, and caches in memory and on
            // disk.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.default_loading)
                    .showImageForEmptyUri(R.mipmap.default_loading)
                    .showImageOnFail(R.mipmap.default_loading)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            imageLoadingListener = new ImageLoadListener(context);
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return comments != null ? comments.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder viewHolder;
            // A new row inflates the layout and stores its views in a holder, while a recycled row
            // takes the holder back from its tag.
            if (convertView == null) {
                viewHolder = new CommentViewHolder();
                convertView = inflater.inflate(R.layout.list_item_product_comment, parent, false);
                viewHolder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.list_item_product_comment_user_header_IV);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_product_comment_user_name_TV);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.list_item_product_comment_content_TV);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.list_item_product_comment_time_and_taste_TV);
                viewHolder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.list_item_product_comment_images_LL);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }
            Comment comment = comments.get(position);
            viewHolder.contentView.setText(comment.getContent());
            String photoUrl = comment.getIcon();
            // Only a non-empty icon is URL-decoded as UTF-8 and parsed into the avatar URI. On
            // UnsupportedEncodingException no avatar is set.
            if (photoUrl != null && !photoUrl.equals("")) {
                try {
                    photoUrl = URLDecoder.decode(photoUrl, "UTF-8");
                    Uri uri = Uri.parse(photoUrl);
                    viewHolder.photoView.setImageURI(uri);
                } catch (UnsupportedEncodingException e) {
                    // ignore exception;
                }
            }
            viewHolder.nameView.setText(comment.getBuyerNick());
            String time;
            // When the comment has a taste attribute, the date is followed by four spaces, a label
            // and the attribute name.
            if (comment.getAttributeName() == null) {
                time = comment.getDateCreated();
            } else {
                time = comment.getDateCreated() + "    口味:" + comment.getAttributeName();
            }
            viewHolder.timeView.setText(time);
            String[] imageUrls = comment.getImageUrls();
            // Clears every image slot and its tap first, so a recycled row never shows or opens
            // the previous comment's pictures.
            for (int i = 0; i < viewHolder.imagesLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) viewHolder.imagesLayout.getChildAt(i);
                imageView.setImageBitmap(null);
                imageView.setOnClickListener(null);
            }
            // Picture URL i is loaded into child i of the image layout, and the layout is hidden
            // when the comment has no picture array.
            if (imageUrls != null) {
                viewHolder.imagesLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < imageUrls.length; i++) {
                    ImageView imageView = (ImageView) viewHolder.imagesLayout.getChildAt(i);
                    MainActivity.getInstance().imageLoader.displayImage(imageUrls[i],
                            new ImageViewAware(imageView, false), displayOptions, imageLoadingListener);
                }
            } else {
                viewHolder.imagesLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Shared by all comment rows. When a load finishes, it makes that image view open a zoom of
     * the loaded bitmap.
     */
    class ImageLoadListener extends SimpleImageLoadingListener {
        // Enclosing popup, reached from BitmapClickListener.
        final ProductDetailPopup popup = ProductDetailPopup.this;
        Context context;

        public ImageLoadListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            String message = null;
            // Decoding errors and network denial each show a toast. Running out of memory clears
            // the image loader's memory cache without a message, and other failure types do
            // nothing.
            switch (failReason.getType()) {
                case DECODING_ERROR:
                    message = "图片解析出错";
                    break;
                case NETWORK_DENIED:
                    message = "图片下载拒绝";
                    break;
                case OUT_OF_MEMORY:
                    MainActivity.getInstance().imageLoader.clearMemoryCache();
                    break;
            }

            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            // Replaces any earlier tap handler on this view with one bound to the newly loaded
            // bitmap.
            view.setOnClickListener(new BitmapClickListener(this, bitmap));

        }
    }

    /**
     * Action passed to ServiceApi with each comment request. On page 1, execute pops the main
     * activity's back stack. On a later page it steps page back by one, so that page can be asked
     * for again.
     */
    class CommentLoadCallback implements Action {

        private CommentLoadCallback() {
        }

        @Override
        public void execute() {
            if (page == 1) {
                MainActivity.getInstance().getSupportFragmentManager().popBackStack();
            } else {
                page--;
            }
        }
    }

}
