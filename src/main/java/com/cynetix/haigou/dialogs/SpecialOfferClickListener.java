/*
 * Handles a tap on the special-offer image. It dismisses the dialog, records the click with
 * EventTracker, then picks a destination from the dialog's url. Coupon URLs open CouponFragment
 * for a login user and LoginActivity otherwise. The register URL opens LoginActivity only when
 * nobody is logged in. The privilege page and any other URL open ActivityDetailFragment. Each
 * fragment replaces fragment_content in MainActivity and is added to the back stack.
 */
package com.cynetix.haigou.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.fragments.ActivityDetailFragment;
import com.cynetix.haigou.fragments.CouponFragment;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.SZSSToast;

class SpecialOfferClickListener implements View.OnClickListener {

	final SpecialOfferDialog dialog;

	SpecialOfferClickListener(SpecialOfferDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		//加入点击埋点
		EventTracker.trackSpecialOfferClick(dialog.context,dialog.title);
		// A null or empty url stops here, after the dismiss and the tracking call.
		if(this.dialog.url == null || this.dialog.url.equals(""))
			return;
		//如果点击跳转到优惠券
		if(this.dialog.url.startsWith("http://m.shop.example/discount"))
		{
			if(User.getLoginUser() != null)
			{
				MainActivity.getInstance()
						.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, CouponFragment.newInstance(1))
						.addToBackStack(MainActivity.currentFragmentTag).commit();
			}else {
				SZSSToast.makeText(dialog.context, "对不起，您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(dialog.context, LoginActivity.class);
				MainActivity.getInstance().startActivity(intent);
			}
		}
		//如果点击注册界面
		else if(this.dialog.url.equals("http://m.shop.example/user/register.html"))
		{
			//如果没有登录，直接跳转到登录界面
			if(User.getLoginUser() == null)
			{
				Intent intent = new Intent(dialog.context, LoginActivity.class);
				MainActivity.getInstance().startActivity(intent);
			}
			//如果已经登录，那么只显示不跳转
		}
		//点击查看主人特权
		else if(this.dialog.url.equals("http://m.shop.example/info/master_introduce.html"))
		{
			MainActivity.getInstance()
					.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, ActivityDetailFragment.newInstance(this.dialog.url, "主人特权", "", 1))
					.addToBackStack(MainActivity.currentFragmentTag).commit();
		}
		//其它活动：可能是专题，也可能是其它活动等
		else
		{
			MainActivity.getInstance()
					.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, ActivityDetailFragment.newInstance(this.dialog.url, this.dialog.title, this.dialog.subtitle, 0))
					.addToBackStack(MainActivity.currentFragmentTag).commit();
		}
	}
}
