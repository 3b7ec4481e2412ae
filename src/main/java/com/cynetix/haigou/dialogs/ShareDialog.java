/*
 * Shows a full-screen dialog over a blurred copy of a given view and shares one product to a
 * WeChat chat, WeChat Moments, Weibo or QQ. onCreate wires each button to a ShareClickListener
 * carrying a type code and starts loading the product's first image through the main activity's
 * image loader. A tap dismisses the dialog, records the code in pendingShareType and, if
 * productBitmap is set, calls the matching share method. Otherwise the tap starts a load unless
 * one is already running. ImageLoadListener keeps imageLoading in step with the loader and, on
 * completion, stores the bitmap and replays the pending share.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fivehundredpx.android.blur.BlurringView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.utils.Utility;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.CustomTextViewUnderImage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;

import java.io.ByteArrayOutputStream;

public class ShareDialog extends Dialog {
	static final String TAG = ShareDialog.class.getSimpleName();
	
	Context context;
	BlurringView blurView;
	/**
	 * 分享的商品
	 */
	private Product product;

	// 这里的anchorView是指需要虚化的那个view
	private View anchorView;
	// 需要分享的商品图片
	private Bitmap productBitmap;
	// 应用的logo
	private Bitmap logoBitmap;

	private ImageView closeButton;
	// 微信按钮
	private CustomTextViewUnderImage wechatButton;
	//微信朋友圈
	private CustomTextViewUnderImage wechatTimelineButton;
	// 新浪微博按钮
	private CustomTextViewUnderImage weiboButton;
	//QQ按钮
	private CustomTextViewUnderImage qqButton;
	//内容布局
	private RelativeLayout contentLayout;
	
	/**
	 * Shared by onCreate and ShareClickListener, so the first load and any retry update the same
	 * imageLoading and productBitmap state.
	 */
	private ImageLoadListener loadListener;
	
	/**
	 * True from the loader's start callback until the load completes, fails or is cancelled; while
	 * it is true, a tap does not start a second load.
	 */
	private boolean imageLoading = false;
	/**
	 * Type code of the last tapped button: 1 WeChat chat, 2 Weibo, 3 WeChat Moments, 4 QQ; it
	 * stays 0 until a button is tapped.
	 */
	public int pendingShareType;//想要分享的类型
	Handler handler;

	public ShareDialog(Context context, Product product,
			Bitmap productBitmap, View anchorView, Handler handler) {
		super(context, R.style.ShareDislogStyle);
		// The logo is decoded once here and later used as the thumbnail of the Weibo web-page
		// object.
		logoBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.logo);
		this.context = context;
		this.product = product;
		this.anchorView = anchorView;
		this.handler=handler;
	}

	/** 微信分享 */
	private IWXAPI wxApi;
	/** 微博分享 */
	private IWeiboShareAPI weiboShareApi;
	/** 微博认证 */
	private WeiboAuth.AuthInfo weiboAuthInfo;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_product);
		// Makes the dialog window fill the screen, so the blurring view behind the content covers
		// everything outside it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		closeButton = (ImageView) findViewById(R.id.dialog_share_product_close_BN);
		wechatButton = (CustomTextViewUnderImage) findViewById(R.id.dialog_share_product_weixin_BN);
		weiboButton = (CustomTextViewUnderImage) findViewById(R.id.dialog_share_product_micro_blog_BN);
		wechatTimelineButton = (CustomTextViewUnderImage) findViewById(R.id.dialog_share_product_weixin_timeline_BN);
		qqButton = (CustomTextViewUnderImage) findViewById(R.id.dialog_share_product_QQ_BN);
		
		// These codes must match the cases in both ShareClickListener.onClick and
		// ImageLoadListener.onLoadingComplete.
		wechatButton.setOnClickListener(new ShareClickListener(1));
		weiboButton.setOnClickListener(new ShareClickListener(2));
		wechatTimelineButton.setOnClickListener(new ShareClickListener(3));
		qqButton.setOnClickListener(new ShareClickListener(4));
		
		setupShareButton(wechatButton, "微信", R.drawable.dialog_share_product_wechat_selector);
		setupShareButton(weiboButton, "微博", R.drawable.dialog_share_product_sina_selector);
		setupShareButton(wechatTimelineButton, "朋友圈", R.drawable.dialog_share_product_friends_selector);
		setupShareButton(qqButton, "QQ", R.drawable.dialog_share_product_qq_selector);
		
		closeButton.setOnClickListener(new ShareCancelClickListener(this));

		// 下面所写的是为了达到点击dialog以外的地方dialog消失的效果
		blurView=(BlurringView) findViewById(R.id.dialog_share_product_BV);
		// The blurring view renders a blurred image of anchorView; making it clickable with
		// BlurClickListener turns a tap outside the content into dismissal.
		blurView.setBlurredView(anchorView);
		blurView.buildLayer();
		blurView.setFocusable(true);
		blurView.setClickable(true);
		blurView.setOnClickListener(new BlurClickListener(this));
		this.setOnShowListener(new InvalidateOnShowListener(this));
		contentLayout=(RelativeLayout) findViewById(R.id.dialog_share_product_content_RL);
		contentLayout.setOnTouchListener(new ConsumeTouchListener(this));
		// Starts loading right away; pendingShareType is still 0 at this point, so completion of
		// this first load only stores the bitmap.
		loadListener=new ImageLoadListener();
		//加载产品图片
		MainActivity.getInstance().imageLoader.loadImage(product.getProductImageList().get(0),loadListener);
	}
	
	/**
	 * Gives a share button its label, its icon selector and the shared color state list for its
	 * text.
	 */
	private void setupShareButton(CustomTextViewUnderImage button,String text, int resId){
		button.setTextViewText(text);
		button.setImageResource(resId);
		button.setTextViewColor(this.getContext().getResources().getColorStateList(R.color.grid_item_category_text_view_selector));
	}

	/**
	 * Sends a web-page message to a WeChat chat: the link is built from the product GUID, title
	 * and description come from string resources plus the short name, and the thumbnail is the
	 * product bitmap scaled to 120 by 120.
	 */
	private void shareToWechat() {
		wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID", false);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://m.shop.example/goods/"+product.getProductGuid()+".html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getResources().getString(R.string.share_product_title);
        msg.description = product.getShortName()+","+context.getResources().getString(R.string.share_product_content);
        Bitmap thumb = Bitmap.createScaledBitmap(productBitmap, 120, 120, true);
        // Passing true recycles the scaled thumbnail once its PNG bytes have been taken.
        msg.thumbData = bitmapToPngBytes(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction tag built from a fixed prefix by CommonUtils.appendTimestamp.
        req.transaction = CommonUtils.appendTimestamp("WX_webpage");
        req.message = msg;
        // WXSceneSession targets a chat; shareToWechatTimeline uses WXSceneTimeline instead.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
	}

	/**
	 * 分享到微博
	 */
	private void shareToWeibo() {
		weiboAuthInfo = new WeiboAuth.AuthInfo(context,
				"YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,"
				+ "direct_messages_write,friendships_groups_read,"
				+ "friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog,invitation_write");
		weiboShareApi = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		// The app is registered with the Weibo SDK before the request is built and sent.
		weiboShareApi.registerApp();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
		// 初始化微博的分享消息  
        TextObject textObject = new TextObject();  
        // The title resource is followed directly by the short name, a comma and the content
        // resource.
        textObject.text = context.getResources().getString(R.string.share_product_title)+product.getShortName()+","+context.getResources().getString(R.string.share_product_content);
        
        ImageObject imageObject = new ImageObject();  
        // The full product bitmap is attached as the image, while the web-page object below uses
        // the logo as its thumbnail.
        imageObject.setImageObject(productBitmap);  
  
        WebpageObject mediaObject = new WebpageObject();  
        mediaObject.identify = Utility.generateGUID();  
        mediaObject.title = "点此购买-->";  
        mediaObject.description = "";  
        // 设置缩略图
        mediaObject.setThumbImage(logoBitmap);  
        mediaObject.actionUrl = "http://m.shop.example/goods/"+product.getProductGuid()+".html";  
        mediaObject.defaultText = "";  
        
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
        weiboMessage.textObject = textObject;  
        weiboMessage.imageObject = imageObject;  
        weiboMessage.mediaObject = mediaObject;

		request.transaction = CommonUtils.appendTimestamp("Weibo_share_product");
		request.multiMessage = weiboMessage;

		int supportApi = weiboShareApi.getWeiboAppSupportAPI();
		boolean result=weiboShareApi.isWeiboAppSupportAPI();
		// The request is sent only when the installed Weibo app reports API support and a support
		// level of at least 10351; otherwise nothing is sent.
		if (result&&supportApi >= 10351) {
			weiboShareApi.sendRequest(request);
		}
	}
	
	/**
	 * Builds the QQ share bundle with title, summary, target link and image URL, then hands it to
	 * postQqShare.
	 */
	private void shareToQq(){
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title",
				context.getResources().getString(R.string.share_product_title));
		bundle.putString("summary", product.getShortName()+","+context.getResources().getString(R.string.share_product_content));
		bundle.putString("targetUrl", "http://m.shop.example/goods/"+product.getProductGuid()+".html");
		// Falls back to a fixed logo URL when the image list is null or empty; QQ gets the image
		// as a URL, not as a bitmap.
		if(product.getProductImageList()!=null&&product.getProductImageList().size()>0){
			bundle.putString("imageUrl", product.getProductImageList().get(0));
		}else{
			bundle.putString("imageUrl", "http://img.example/app/logo.png");
		}
		bundle.putString("appName",
				"示例商城YOUR_QQ_APP_ID");
		postQqShare(bundle);
	}
	
	private void postQqShare(Bundle bundle){
		// The share runs in a ShareToQqRunnable posted to the QQ SDK's main handler, so it
		// executes on that handler's thread whichever thread calls this.
		ThreadManager.getMainHandler().post(new ShareToQqRunnable(this, bundle));
	}

	/**
	 * Listener for QQ share results, created with a reference to this dialog.
	 */
	IUiListener qqUiListener = new QqShareListener(this);

	/**
	 * Same flow as shareToWechat, except that the message has only a title, made of the short name
	 * and the content resource, and goes to WXSceneTimeline.
	 */
	private void shareToWechatTimeline() {
		wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID", false);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://m.shop.example/goods/"+product.getProductGuid()+".html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = product.getShortName()+","+context.getResources().getString(R.string.share_product_content);
        Bitmap thumb = Bitmap.createScaledBitmap(productBitmap, 120, 120, true);
        msg.thumbData = bitmapToPngBytes(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = CommonUtils.appendTimestamp("WX_timeline_webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
	}
	
	/**
	 * 把Bitmap转换成PNG格式的字节数组
	 * @param bitmap 源图片
	 * @param needRecycle 是否需要释放源图片，释放内存
	 * @return PNG格式的byte【】数组
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle)
	{
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect; compression must finish before
	    // recycle frees the pixels.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
	    if (needRecycle)
	    {
	        bitmap.recycle();
	    }

	    // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect,
	    // and the catch only covers the declared exception.
	    byte[] result = output.toByteArray();
	    try
	    {
	        output.close();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }

	    return result;
	}
	
	/**
	 * 分享按钮点击事件
	 */
	private class ShareClickListener implements View.OnClickListener{
		private int shareType;
		public ShareClickListener(int shareType){
			this.shareType=shareType;
		}
		@Override
		public void onClick(View v) {
			// Dismisses first, so the dialog is gone whether the share runs now or later from
			// ImageLoadListener.
			ShareDialog.this.dismiss();
			// Recorded before the bitmap check, so a share requested while the image is missing
			// can be replayed when the load completes.
			pendingShareType=shareType;
			if(productBitmap!=null){
				switch (shareType) {
					case 1:
						shareToWechat();
						break;
					case 2:
						shareToWeibo();
						break;
					case 3:
						shareToWechatTimeline();
						break;
					case 4:
						shareToQq();
						break;
	
					default:
						break;
				}
			}else{
				// Example: a tap during the onCreate load sets the code but starts nothing, and
				// ImageLoadListener shares when that load finishes. After a failed load
				// imageLoading is false, so the tap retries the load.
				if(!imageLoading){
					MainActivity.getInstance().imageLoader.loadImage(product.getProductImageList().get(0),loadListener);
				}
			}
		}
	}
	
	/**
	 * 图片加载监听器
	 */
	private class ImageLoadListener implements ImageLoadingListener{
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			imageLoading=true;
			
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Failure and cancellation only clear the flag, so no share happens and the next tap
			// starts a new load.
			imageLoading=false;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			imageLoading=false;
			// Replays the last requested share; later taps take the direct path in
			// ShareClickListener because productBitmap is now set.
			productBitmap=loadedImage;
			switch (pendingShareType) {
			case 1:
				shareToWechat();
				break;
			case 2:
				shareToWeibo();
				break;
			case 3:
				shareToWechatTimeline();
				break;
			case 4:
				shareToQq();
				break;

			default:
				break;
			}
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			imageLoading=false;
			
		}
	}
}
