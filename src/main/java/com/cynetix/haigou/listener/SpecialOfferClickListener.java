/*
 * Click handler for a special-offer banner that first records the click and then routes by the
 * offer's page URL. The discount section opens the coupon screen for a logged-in user and sends a
 * guest to login. The registration page sends only guests to login. The introduction page and
 * every other URL open a detail fragment in the main content area, and that fragment is pushed
 * onto the back stack.
 */
package com.cynetix.haigou.listener;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.Specialoffer;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.fragments.ActivityDetailFragment;
import com.cynetix.haigou.fragments.CouponFragment;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.SZSSToast;

public class SpecialOfferClickListener implements View.OnClickListener {

	private Specialoffer specialOffer;
	private FragmentManager fragmentManager;
	private Context context;

	public SpecialOfferClickListener(Specialoffer specialOffer, FragmentManager fragmentManager, Context context){
		this.specialOffer = specialOffer;
		this.fragmentManager = fragmentManager;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// Tracking runs before the URL check, so clicks on offers with no page URL are still
		// recorded.
		EventTracker.trackSpecialOfferClick(context, specialOffer.getName());

		String specialofferUrl = specialOffer.getPageUrl();
		if(specialofferUrl == null || specialofferUrl.equals("")){
			return ;
		}


		// This is a prefix match, so any path under the discount section takes this branch, while
		// the next two checks need the whole URL to match.
		if(specialofferUrl.startsWith("http://m.shop.example/discount")){
			if(User.getLoginUser() == null){
				SZSSToast.makeText(context, "对不起，您还没有登录，请先登录", Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(context, LoginActivity.class);
				MainActivity.getInstance().startActivity(intent);	
			}else {
				fragmentManager
				.beginTransaction()
				.replace(R.id.fragment_content,
						CouponFragment.newInstance(1)).addToBackStack(MainActivity.currentFragmentTag)
				.commit();
			}
		}else if(specialofferUrl.equals("http://m.shop.example/user/register.html")) {
			// A logged-in user who clicks the registration offer gets no response.
			if(User.getLoginUser() == null) {
				Intent intent = new Intent(context, LoginActivity.class);
				MainActivity.getInstance().startActivity(intent);
			}
		}else if(specialofferUrl.equals("http://m.shop.example/info/master_introduce.html")){
			fragmentManager
			.beginTransaction()
			.replace(R.id.fragment_content,
					ActivityDetailFragment.newInstance(specialofferUrl, "主人特权", "", 1))
			.addToBackStack(MainActivity.currentFragmentTag).commit();
		}else{// 其他消息
			// This branch passes the offer's own name and share text, with 0 as the last argument,
			// whereas the introduction page passes a fixed title, empty share text and 1.
			fragmentManager
			.beginTransaction()
			.replace(R.id.fragment_content,
					ActivityDetailFragment.newInstance(specialofferUrl, specialOffer.getName(), specialOffer.getShareContent(), 0))
			.addToBackStack(MainActivity.currentFragmentTag).commit();
		}
	}

}
