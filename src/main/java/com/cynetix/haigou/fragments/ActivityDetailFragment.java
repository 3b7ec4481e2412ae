/*
 * Shows one activity page in an in-app WebView and lets the user share it to WeChat chat, WeChat
 * Moments, QQ or Weibo. newInstance packs the URL, title, share text and page type into arguments,
 * and onCreate reads them back. onCreateView loads the URL unless saved WebView state is pending.
 * onActivityCreated sets up MainActivity's toolbar; only page type 0 gets the share button, which
 * opens ShareProductDialog, and the dialog's choice returns through onSelected to one of four
 * share methods. UrlInterceptClient catches a few shop URLs and turns them into native fragment
 * navigation or a login prompt instead of loading them.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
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
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.dialogs.ShareProductDialog;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.listener.SelectionListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看活动详情
 */
public class ActivityDetailFragment extends StatedFragment implements SelectionListener, ToolbarButtonListener
{
	/**
	 * Used as the analytics page name in onResume and onPause, and written to
	 * MainActivity.currentFragmentTag, which the in-page navigation below then passes to
	 * addToBackStack.
	 */
	public static final String TAG = ActivityDetailFragment.class.getSimpleName();
	private String targetUrl;
	private WebView webView;
	ProgressBar progressBar;
	/**
	 * 0 turns on the share button in the toolbar; any other value clears the toolbar listener and
	 * hides the right-side views.
	 */
	private int webType;
	private String shareContent;	//分享的内容
	private String activityName;
	private IWXAPI wxApi;
	private Tencent tencent;
	private IWeiboShareAPI weiboShareApi;
	private WeiboAuth weiboAuth;		//授权类提供的功能：SSO 授权、SSO 登出
	// 在分享之前记录下用户分享的媒体
	private int shareType;
	//缓存WebView状态
	private boolean stateSaved = false;

	/**
	 * Use this rather than the constructor: onCreate calls getArguments() without a null check and
	 * reads exactly these four keys.
	 */
	public static ActivityDetailFragment newInstance(String url, String name, String shareContent, int webType){
		ActivityDetailFragment activityDetailFragment = new ActivityDetailFragment();
		Bundle bundle= new Bundle();
		bundle.putInt("webType", webType);
		bundle.putString("targetUrl",url);
		bundle.putString("name", name);
		bundle.putString("shareContent", shareContent);
		activityDetailFragment.setArguments(bundle);
		return activityDetailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Throws NullPointerException if the fragment was built without arguments.
		targetUrl = getArguments().getString("targetUrl");
		activityName = getArguments().getString("name");
		webType = getArguments().getInt("webType");
		shareContent = getArguments().getString("shareContent");
		// A null share text becomes empty, so the Weibo text "【" + name + "】" + shareContent does
		// not end in the word null.
		if(shareContent == null){
			shareContent = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_activity_detail, container, false);
		webView = (WebView) view.findViewById(R.id.fragment_activity_detail_WV);
		progressBar = (ProgressBar) view.findViewById(R.id.fragment_activity_detail_PB);
		// 设置不用系统浏览器打开,直接显示在当前Webview
		webView.setWebViewClient(new UrlInterceptClient());
		webView.setWebChromeClient(new ActivityDetailChromeClient(this));
		// stateSaved is true only between onSaveState and onRestoreState; while it is true the
		// initial URL is not reloaded, leaving the page to the WebView state saved in the bundle.
		if(!stateSaved){
			webView.loadUrl(targetUrl);
		}
		return view;
	}

	@Override
	protected void onSaveState(Bundle outState) {
		// Needs webView from onCreateView; saveState writes the WebView's back/forward history
		// into outState.
		webView.saveState(outState);
		stateSaved = true;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		webView.restoreState(savedInstanceState);
		// Resetting the flag means a later fresh view creation loads targetUrl from scratch again.
		stateSaved = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		MainActivity.currentFragmentTag = TAG;
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle(activityName);
		if (0 == webType)
		{
			// Registering this fragment routes toolbar taps to onLeftButtonClick and
			// onRightButtonClick; other page types pass null instead.
			MainActivity.getInstance().setToolbarButtonListener(this);
			MainActivity.getInstance().showRightText("分享");
		}
		else
		{
			MainActivity.getInstance().setToolbarButtonListener(null);
			MainActivity.getInstance().hideRightViews();
		}
		// 调整当前界面为子页面的应有样式
		MainActivity.getInstance().resetToolbarForSubpage();
	}

	@Override
	public void onLeftButtonClick()
	{
		// 隐藏软键盘
		View view = getActivity().getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, in which case there is no keyboard
		// to hide.
		if (view != null){
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		MainActivity.getInstance().onBackPressed();
	}

	@Override
	public void onRightButtonClick()
	{
		// The dialog gets this fragment as its SelectionListener, so the user's pick arrives in
		// onSelected.
		new ShareProductDialog(getActivity(), MainActivity.getInstance().getRootLayout(), this).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// After a WeChat share (types 1 and 3) the static WXEntryActivity.specialOfferShared flag
		// is cleared if set; QQ and Weibo leave it alone. shareType keeps its last value, so every
		// later resume repeats this check.
		switch (shareType){
			case 1:
			case 3:
				if (WXEntryActivity.specialOfferShared) {
					WXEntryActivity.specialOfferShared = false;
				}
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onSelected(int which)
	{
		// Saved before dispatching so onResume knows which app was used. 1 is WeChat chat, 3
		// Moments, 4 QQ, 2 Weibo; any other value is stored but shares nothing.
		shareType = which;
		switch (which)
		{
			case 1:
				shareWeChatSession();
				break;
			case 3:
				shareWeChatTimeline();
				break;
			case 4:
				shareToQq();
				break;
			case 2:
				shareToWeibo();
				break;
		}
	}

	/**
	 * 	分享到微信好友
	 */
	private void shareWeChatSession(){
		// 通过WXAPIFactory工厂获取IWXApI的示例
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);

		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link is the same page URL the WebView opened, not the page it may have
		// navigated to since.
		webpage.webpageUrl = targetUrl;
		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = activityName;
		msg.description = shareContent;
		// The app logo is decoded fresh on every share and used as the card thumbnail.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
		msg.setThumbImage(bmp);

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp keeps each request's transaction id distinct, so repeated shares can be
		// told apart in the response.
		req.transaction = CommonUtils.appendTimestamp("WX_share_activity");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		
		//调用api接口，发送数据到微信
		wxApi.sendReq(req);
		// The bitmap is recycled only after sendReq returns, since the message holds the thumbnail
		// until then.
		bmp.recycle();
	}

	/**
	 * 	分享到微信朋友圈
	 */
	private void shareWeChatTimeline(){
		// 通过WXAPIFactory工厂获取IWXApI的示例
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);

		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = activityName;
		msg.description = shareContent;
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
		msg.setThumbImage(bmp);

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = CommonUtils.appendTimestamp("WX_share_activity");
		req.message = msg;
		// The scene is the only difference from shareWeChatSession; everything else is built the
		// same way.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		//调用api接口，发送数据到微信
		wxApi.sendReq(req);
		bmp.recycle();
	}

	/**
	 * 	分享到手机QQ，SHARE_TO_QQ_TYPE_DEFAULT = 1; 即默认图文分享
	 */
	private void shareToQq(){
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		//标题
		params.putString("title", activityName);
		//摘要
		params.putString("summary", shareContent);
		//内容地址
		params.putString("targetUrl", targetUrl);
		//分享的图片
		params.putString("imageUrl", "http://img.shop.example/app/logo.png");
		//手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
		params.putString("appName", "示例应用YOUR_QQ_APP_ID");

		// The result comes back later, asynchronously, through ShareStatListener; MainActivity's
		// instance is passed as the activity that hosts the QQ flow.
		tencent.shareToQQ(MainActivity.getInstance(), params, new ShareStatListener(this));
	}

    /**
     * 	分享到微博
     */
	private void shareToWeibo(){
        //新浪授权
        weiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        //创建微博实例
        weiboShareApi = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        //注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中
        weiboShareApi.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        //初始化微博的分享消息
        TextObject textObject = new TextObject();
        // For example, name "Sale" and share text "50% off" give "【Sale】50% off".
        textObject.text = "【" + activityName + "】" + shareContent;

        ImageObject imageObject = new ImageObject();
        //设置Bitmap类型的图片到图片对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // One decoded bitmap serves as both the attached image and the web card's thumbnail.
        imageObject.setImageObject(bitmap);

		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each web object, so two shares of one page are separate objects.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "示例商城";
		mediaObject.description = "";
		//设置网页对象的缩略图
		mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = "";

        //设置TextObject对象
        weiboMessage.textObject = textObject;
        //设置ImageObject对象
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = mediaObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = CommonUtils.appendTimestamp("Weibo_share_activity");
        request.multiMessage = weiboMessage;
        int supportApi = weiboShareApi.getWeiboAppSupportAPI();
        //判断相应的 API 是否支持
        if (weiboShareApi.isWeiboAppSupportAPI() && supportApi >= 10351){
            weiboShareApi.sendRequest(request); 	//启用微博客户端分享
        }
		// Recycled on both branches, after sendRequest when it was called.
		bitmap.recycle();
    }

	private class UrlInterceptClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true stops the WebView from loading the URL; branches that handle the link
			// natively keep it true, and the rest defer to super.
			boolean hasOverriden = true;
			if (url.startsWith("http://m.shop.example/goods/"))
			{ // 商品详情，文件名即商品GUID

				// The product GUID is the last path segment up to its first dot. For example,
				// ".../goods/abc123.html" gives "abc123"; a segment with no dot is the GUID whole.
				String[] segments = url.split("\\/");
				int dotIndex = segments[segments.length - 1].indexOf(".");
				if (dotIndex < 0) dotIndex = segments[segments.length - 1].length();
				String productGuid = segments[segments.length - 1].substring(0, dotIndex);
				ProductFragment productFragment = new ProductFragment();

				Bundle bundle = new Bundle();
				bundle.putInt("showType", 5);
				bundle.putString("productGuid", productGuid);
				productFragment.setArguments(bundle);

				// Swaps the main content for the product screen and pushes the swap onto the back
				// stack, so Back returns to this page.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, productFragment).addToBackStack(MainActivity.currentFragmentTag).commit();
			}
			else if (url.equals("http://m.shop.example/welfare/invite_code.html"))
			{ // 福利
				// Logged-in users open the welfare screen; guests get a toast and the login
				// activity, and the page itself is never loaded.
				if (User.getLoginUser() != null)
				{
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, WelfareFragment.newInstance(1)).addToBackStack(MainActivity.currentFragmentTag).commit();
				}
				else
				{
					SZSSToast.makeText(ActivityDetailFragment.this.getActivity(), "对不起，您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ActivityDetailFragment.this.getActivity(), LoginActivity.class);
					MainActivity.getInstance().startActivity(intent);
				}
			}
			else if (url.equals("http://m.shop.example/"))
			{ // 首页
				// The home link pops the back stack down to and including the entry named
				// ProductFragment.TAG instead of opening the web home page.
				getActivity().getSupportFragmentManager().popBackStack(ProductFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			else if (url.equals("http://m.shop.example/info/master_buy.html"))
			{ // 跳转到主人号购买
				// A logged-in user of level 0 gets the purchase page in this WebView. Level 1 gets
				// the "already privileged" toast, and a guest is sent to login. Any other level gets
				// nothing.
				if (User.getLoginUser() == null || User.getLoginUser().getUserLevel() != 0)
				{
					if (User.getLoginUser() != null && User.getLoginUser().getUserLevel() == 1)
					{
						SZSSToast.makeText(ActivityDetailFragment.this.getActivity(), "您已经拥有主人特权，无须购买", Toast.LENGTH_SHORT).show();
					}
					else if (User.getLoginUser() == null)
					{
						SZSSToast.makeText(ActivityDetailFragment.this.getActivity(), "对不起，您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ActivityDetailFragment.this.getActivity(), LoginActivity.class);
						MainActivity.getInstance().startActivity(intent);
					}
				}
				else
				{
					// The base WebViewClient returns false, so this is the only path where the
					// purchase page actually loads in the WebView.
					hasOverriden = super.shouldOverrideUrlLoading(view, url);
				}
			}
			else if (url.equals("http://m.shop.example/user/register.html"))
			{ // 跳转到登录或注册
				// Guests go straight to login; a logged-in user gets a toast, and the register
				// page is never loaded.
				if (User.getLoginUser() == null)
				{
					Intent intent = new Intent(ActivityDetailFragment.this.getActivity(), LoginActivity.class);
					MainActivity.getInstance().startActivity(intent);
				}
				else
				{
					Toast.makeText(ActivityDetailFragment.this.getActivity(), "主人，您已登录", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Any other URL loads in this WebView, because super returns false.
				hasOverriden = super.shouldOverrideUrlLoading(view, url);
			}
			return hasOverriden;
		}


		/**
		 * This and onPageFinished only delegate to super and add no behaviour.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}
}
