/*
 * Shows the user's invitation code and how many invitations remain, and lets the user share an
 * invitation page link to WeChat, Weibo or QQ. onCreate sends a single ServiceApi request with
 * InvitationHandler as the callback. The handler stores the code and count in fields and writes
 * them to the views if the views exist; otherwise onCreateView reads the stored fields when the
 * view is rebuilt. Each share icon's listener records the chosen platform in shareType before
 * sharing. onResume uses that value with a static flag on WXEntryActivity to confirm a WeChat
 * share after the user returns.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.SZSSToast;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class InviteFragment extends Fragment {
	public final static String TAG = InviteFragment.class.getSimpleName();

	private TextView codeText, countText, zeroText;
	private ImageView qqIcon, wechatIcon, sinaIcon;
	private LinearLayout descLayout;

	/**
	 * An empty value means no successful response has arrived yet; onCreateView uses this to
	 * decide whether to fill in the views.
	 */
	private String invitationCode = "";
	/**
	 * Compared as text: "0" shows zeroText, and any other value shows descLayout with the count.
	 * It is only displayed once invitationCode is non-empty, and the same handler step that fills
	 * the code also overwrites this value.
	 */
	private String invitationCount = "3";
	/**
	 * Holds the platform tapped last: 1 for WeChat, 2 for Weibo, 4 for QQ, matching the listener
	 * arguments in onCreateView. It stays 0 until the first tap.
	 */
	private int shareType;

	private IWXAPI wxApi;
	private IWeiboShareAPI weiboShareApi;
	private WeiboAuth weiboAuth;
	private Tencent tencent;

	private InvitationHandler invitationHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		invitationHandler = new InvitationHandler();

		// The request is made in onCreate rather than onCreateView, so it runs once per fragment
		// instance; returning from the back stack rebuilds only the view.
		ServiceApi.getInstance().getInvitationCode(getActivity(), invitationHandler,
				TAG, new FragmentBackAction(getActivity().getSupportFragmentManager()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_invite, container, false);

		codeText = (TextView) v.findViewById(R.id.fragment_invite_code_TV);
		countText = (TextView) v.findViewById(R.id.fragment_invite_count_TV);
		zeroText = (TextView) v.findViewById(R.id.fragment_invite_zero_TV);

		descLayout = (LinearLayout) v.findViewById(R.id.fragment_invite_desc_LL);

		qqIcon = (ImageView) v.findViewById(R.id.fragment_invite_qq_IV);
		wechatIcon = (ImageView) v.findViewById(R.id.fragment_invite_wechat_IV);
		sinaIcon = (ImageView) v.findViewById(R.id.fragment_invite_sina_IV);

		// These type numbers must match the cases in ShareClickListener.onClick, or a tap does
		// nothing.
		qqIcon.setOnClickListener(new ShareClickListener(4));
		wechatIcon.setOnClickListener(new ShareClickListener(1));
		sinaIcon.setOnClickListener(new ShareClickListener(2));

		// 从返回栈回到本页时视图重建而 onCreate 不再执行，已取得的邀请码在这里重新显示
		if (!invitationCode.equals("")) {
			codeText.setText(invitationCode);
			countText.setText(invitationCount);
			// Example: a count of "2" shows descLayout with "2", while "0" shows zeroText instead.
			if (!invitationCount.equals("0")) {
				descLayout.setVisibility(View.VISIBLE);
			} else {
				zeroText.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread. A 73729 message carries the
	 * invitation response as a JSONObject; a 15658734 message carries an object whose text is
	 * shown as a toast.
	 */
	private class InvitationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Fragment 已不在 Activity 中时不再处理结果
			if (!isAdded()) {
				return;
			}

			switch (msg.what) {
			case 73729:
				Map<String, Object> invitationMap = JsonResponseParser
						.parseInvitation((JSONObject) msg.obj);
				// The unboxing needs "code" to be present in the parsed map.
				int code = (Integer) invitationMap.get("code");
				String desc = (String) invitationMap.get("desc");

				// Only code 1 counts as success; any other code shows the server's desc text as a
				// long toast.
				if (code == 1) {
					invitationCode = (String) invitationMap.get("invitationCode");
					invitationCount = (String) invitationMap.get("invitationCount");
					// 视图已销毁（页面仍在返回栈中）时只留下结果，视图重建时再显示
					if (codeText == null) {
						break;
					}
					codeText.setText(invitationCode);

					// Both views are set each time, so exactly one of them stays visible even if
					// an earlier state showed the other.
					if (!invitationCount.equals("0")) {
						zeroText.setVisibility(View.GONE);
						descLayout.setVisibility(View.VISIBLE);
						countText.setText(invitationCount);
					} else {
						descLayout.setVisibility(View.GONE);
						zeroText.setVisibility(View.VISIBLE);
					}
				} else {
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}

				break;
			case 15658734:
				SZSSToast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		// The WeChat result reaches WXEntryActivity, not this fragment, so it is read here from a
		// static flag. Clearing the flag makes the toast appear once. Weibo and QQ shares get no
		// toast here.
		if (shareType == 1 && WXEntryActivity.invitationCodeShared) {
			SZSSToast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			WXEntryActivity.invitationCodeShared = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void shareToQq() {
		String shareHref = "http://m.shop.example/Invitation/"
				+ invitationCode + ".html";

		// A new Tencent instance is created on every tap. The share runs against
		// MainActivity.getInstance() rather than getActivity(), and its result goes to
		// InviteShareCallback, which is given this fragment.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getResources().getString(
				R.string.share_invitation_code_title));
		params.putString("summary", getResources().getString(
				R.string.share_invitation_code_content));
		params.putString("targetUrl", shareHref);
		params.putString("imageUrl",
				"http://img.shop.example/app/logo.png");
		params.putString("appName",
				"星河优选YOUR_QQ_APP_ID");

		tencent.shareToQQ(MainActivity.getInstance(), params,
				new InviteShareCallback(this));
	}

	private void shareToWeibo() {
		weiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboShareApi = WeiboShareSDK.createWeiboAPI(getActivity(),
				"YOUR_WEIBO_APP_KEY");
		weiboShareApi.registerApp();

		TextObject textObject = new TextObject();
		textObject.text = getResources().getString(R.string.share_invitation_code_content);

		ImageObject imageObject = new ImageObject();
		Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.weibo_share_invite);
		imageObject.setImageObject(imageBitmap);

		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID is generated for every share.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "星河优选";
		mediaObject.description = "";

		Bitmap bmpWebObj = BitmapFactory.decodeResource(getResources(),
				R.mipmap.logo);
		mediaObject.setThumbImage(bmpWebObj);
		mediaObject.actionUrl = "http://m.shop.example/Invitation/"
				+ invitationCode + ".html";
		mediaObject.defaultText = "";

		WeiboMultiMessage multiMessage = new WeiboMultiMessage();
		multiMessage.textObject = textObject;
		multiMessage.imageObject = imageObject;
		multiMessage.mediaObject = mediaObject;

		// The timestamp makes the transaction distinct for each share.
		String transaction = CommonUtils
				.appendTimestamp("Weibo_share_invitation_code");
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = transaction;
		request.multiMessage = multiMessage;

		int supportApi = weiboShareApi.getWeiboAppSupportAPI();

		// The request is sent only when the Weibo app reports support and its API level is at
		// least 10351; otherwise the method returns without telling the user.
		if (weiboShareApi.isWeiboAppSupportAPI()) {
			if (supportApi >= 10351) {
				weiboShareApi.sendRequest(request);
			}
		}

		imageBitmap.recycle();
	}

	private void shareToWeixin() {
		String shareHref = "http://m.shop.example/Invitation/"
				+ invitationCode + ".html";

		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);

		WXWebpageObject webBody = new WXWebpageObject();
		webBody.webpageUrl = shareHref;

		WXMediaMessage message = new WXMediaMessage(webBody);
		message.title = getResources().getString(R.string.share_invitation_code_title);
		message.description = getResources().getString(
				R.string.share_invitation_code_content);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.weibo_share_invite);
		message.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = CommonUtils.appendTimestamp("WX_share_invitation_code");
		req.message = message;
		// WXSceneSession sends the page to a WeChat chat rather than to Moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);

		thumb.recycle();
	}

	@Override
	public void onDestroyView() {
		// Clearing codeText tells InvitationHandler that the view is gone, so a late response is
		// stored but not drawn.
		super.onDestroyView();

		if (codeText != null) {
			codeText = null;
		}
		if (countText != null) {
			countText = null;
		}
		if (qqIcon != null) {
			qqIcon = null;
		}
		if (wechatIcon != null) {
			wechatIcon = null;
		}
		if (sinaIcon != null) {
			sinaIcon = null;
		}
	}

	/**
	 * Each icon gets its own instance carrying a fixed platform number.
	 */
	private class ShareClickListener implements View.OnClickListener {

		private int type;

		public ShareClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View view) {
			// Set before sharing so that onResume can tell which platform the user is returning
			// from.
			shareType = type;

			switch (type) {
				case 1:
					EventTracker.trackShareInvitecodePlatformClick(getActivity(),
							"weixin");
					shareToWeixin();
					break;
				case 2:
					EventTracker.trackShareInvitecodePlatformClick(getActivity(),
							"weibo");
					shareToWeibo();
					break;
				case 4:
					EventTracker.trackShareInvitecodePlatformClick(getActivity(),
							"qq");
					shareToQq();
					break;
			}
		}
	}
}
