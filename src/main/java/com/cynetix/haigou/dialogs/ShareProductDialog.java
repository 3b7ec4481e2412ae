/*
 * Full-screen dialog over a blurred view that offers four share items. Picking an item dismisses
 * the dialog and passes that item's index, 1 to 4, to the SelectionListener given to the
 * constructor. The close button and a tap on the blurred background only dismiss. onCreate
 * inflates the layout, wires each item with its index, label and selector drawable, and then sets
 * up the blur layer and touch handling for the content area.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fivehundredpx.android.blur.BlurringView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.listener.SelectionListener;
import com.cynetix.haigou.view.CustomTextViewUnderImage;

/**
 * 分享产品到指定的app Dialog
 * 
 *
 */
public class ShareProductDialog extends Dialog{
	public static final String TAG = ShareProductDialog.class.getSimpleName();

	private Context context;
	
	private ImageView closeButton;
	private CustomTextViewUnderImage weixinButton;
	private CustomTextViewUnderImage microBlogButton;
	private CustomTextViewUnderImage weixinTimelineButton;
	private CustomTextViewUnderImage qqButton;
	BlurringView blurView;
	private RelativeLayout contentLayout;
	
	private View blurredView;
	
	private SelectionListener listener;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * 			  Activity context
	 * @param blurredView
	 * 			  想要模糊的背景布局
	 */
	public ShareProductDialog(Context context, View blurredView, SelectionListener listener) {
		super(context, R.style.ShareDislogStyle);
		this.context = context;
		this.blurredView = blurredView;
		this.listener = listener;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_product);
		
		// Matching the whole screen lets the blur layer sit behind the content across the entire
		// window.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		closeButton = (ImageView)findViewById(R.id.dialog_share_product_close_BN);
		weixinButton = (CustomTextViewUnderImage)findViewById(R.id.dialog_share_product_weixin_BN);
		microBlogButton = (CustomTextViewUnderImage)findViewById(R.id.dialog_share_product_micro_blog_BN);
		weixinTimelineButton = (CustomTextViewUnderImage)findViewById(R.id.dialog_share_product_weixin_timeline_BN);
		qqButton = (CustomTextViewUnderImage)findViewById(R.id.dialog_share_product_QQ_BN);
		
		// Index numbering: 1 is weixinButton, 2 is microBlogButton, 3 is weixinTimelineButton and
		// 4 is qqButton. The code handling onSelected must use the same numbering.
		weixinButton.setOnClickListener(new ShareOptionListener(1));
		microBlogButton.setOnClickListener(new ShareOptionListener(2));
		weixinTimelineButton.setOnClickListener(new ShareOptionListener(3));
		qqButton.setOnClickListener(new ShareOptionListener(4));
		
		setupShareItem(weixinButton, "微信", R.drawable.dialog_share_product_wechat_selector);
		setupShareItem(microBlogButton, "微博", R.drawable.dialog_share_product_sina_selector);
		setupShareItem(weixinTimelineButton, "朋友圈", R.drawable.dialog_share_product_friends_selector);
		setupShareItem(qqButton, "QQ", R.drawable.dialog_share_product_qq_selector);
		
		closeButton.setOnClickListener(new DismissOnClickListener(this));
		
		blurView = (BlurringView)findViewById(R.id.dialog_share_product_BV);
		blurView.setBlurredView(blurredView);
		// The blur view samples the view passed to the constructor.
		blurView.buildLayer();
		blurView.setFocusable(true);
		blurView.setClickable(true);
		blurView.setOnClickListener(new BlurDismissClickListener(this));
		
		setOnShowListener(new ShareProductDialogShowListener(this));
		
		contentLayout = (RelativeLayout)findViewById(R.id.dialog_share_product_content_RL);
		// The content area gets its own touch listener, separate from the background's
		// dismiss-on-click.
		contentLayout.setOnTouchListener(new ShareProductDialogTouchListener(this));
	}
	
	/**
	 * 设置分享项目
	 * @param shareItem Dialog中的item
	 * @param text item中显示的文字
	 * @param imageResId item中图片的Resource Id
	 */
	private void setupShareItem(CustomTextViewUnderImage shareItem, String text, int imageResId){
		shareItem.setTextViewText(text);
		shareItem.setImageResource(imageResId);
		// A ColorStateList lets the label colour follow the item's state instead of staying fixed.
		shareItem.setTextViewColor(this.getContext().getResources().getColorStateList(R.color.grid_item_category_text_view_selector));
	}
	
	/**
	 * 分享项目点击监听事件
	 *
	 */
	private class ShareOptionListener implements View.OnClickListener{
		/**
		 * The default of 1 is always replaced by the constructor argument.
		 */
		private int optionIndex = 1;
		
		/**
		 * 构造函数
		 * 
		 * @param optionIndex 选项的索引
		 */
		public ShareOptionListener(int optionIndex) {
			this.optionIndex = optionIndex;
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the listener runs. With a null listener, a pick only
			// closes the dialog.
			ShareProductDialog.this.dismiss();
			if(listener != null){
				listener.onSelected(optionIndex);
			}
		}
		
	}
}
