/*
 * Hosts the login screen: it inflates a layout with a custom toolbar, puts a LoginFragment in the
 * content container, and routes toolbar and container clicks to separate listener classes that
 * receive this activity. Other code reaches the activity through the static instance and changes
 * the toolbar with setTitle, showRightText and hideRightViews. Back presses unwind the fragment
 * back stack before finishing, and activity results go to a single registered
 * ActivityResultListener. Analytics session tracking runs between onResume and onPause.
 */
package com.cynetix.haigou.activitis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.fragments.LoginFragment;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends ActionBarActivity {
	public static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set in onCreate to the activity being created. getInstance returns null until the first
	 * onCreate runs.
	 */
	public static LoginActivity instance;
	private Toolbar toolbar;
	private ImageButton leftButton;
	private ImageView rightImage;
    private FrameLayout rightContainer;
    private TextView rightText;
	private TextView titleText;
	private TextView rightNumText;
	private LinearLayout contentLayout;
	private RelativeLayout searchLayout;
	private boolean active = true;
	public static String title = "";

	public interface ActivityResultListener {
		public void onResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Only one listener is held, so a later setResultListener replaces the earlier one.
	 */
	private ActivityResultListener resultListener;

	public static synchronized LoginActivity getInstance() {
		return instance;
	}
	
	public void setResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}
	
	ToolbarButtonListener listener;

	public void setListener(ToolbarButtonListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        instance = this;
		setContentView(R.layout.activity_login);
	    toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		leftButton = (ImageButton) toolbar.findViewById(R.id.toolbar_left_IB);
		rightImage = (ImageView) toolbar.findViewById(R.id.toolbar_right_IV);
		rightText = (TextView) toolbar.findViewById(R.id.toolbar_right_TV);
		titleText = (TextView) toolbar.findViewById(R.id.toolbar_title_TV);
		rightNumText = (TextView) toolbar.findViewById(R.id.toolbar_right_num_TV);
		rightContainer = (FrameLayout) toolbar.findViewById(R.id.toolbar_right_FL);
		searchLayout = (RelativeLayout) this.findViewById(R.id.toolbar_search_RL);

		// Each click target gets its own listener: the left image button, the right-side container
		// that holds the image, text and count, and the navigation icon.
		leftButton.setImageDrawable(getResources().getDrawable(R.drawable.tool_bar_return_selector));
		leftButton.setOnClickListener(new LoginBackListener(this));
        rightContainer.setOnClickListener(new LoginRightButtonListener(this));
		// The fragment is added with replace and without addToBackStack, so the first
		// LoginFragment is not on the back stack, and onBackPressed finishes the activity while it
		// is showing.
		getSupportFragmentManager().beginTransaction().replace(R.id.login_page_fragment_content, new LoginFragment()).commit();
		toolbar.setNavigationOnClickListener(new LoginCloseListener(this));
		toolbar.setBackgroundColor(getResources().getColor(R.color.base_backgroud));
		searchLayout.setVisibility(View.GONE);

		contentLayout = (LinearLayout) this.findViewById(R.id.login_page_fragment_content);
		contentLayout.setOnClickListener(new LoginHideKeyboardListener(this));
	}

	/**
	 * A String argument selects this overload over Activity.setTitle(CharSequence). The text
	 * therefore goes to the toolbar's title view instead of the window title.
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * The right slot shows one thing at a time: showing text hides the image and the count view.
	 */
	public void showRightText(String text) {
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(text);
		rightImage.setVisibility(View.INVISIBLE);
		rightNumText.setVisibility(View.INVISIBLE);
	}

	public void hideRightViews() {
		rightText.setVisibility(View.INVISIBLE);
		rightImage.setVisibility(View.INVISIBLE);
		rightNumText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Example: after one fragment is pushed with addToBackStack, the count is 1, so the first
		// back press pops it. The second back press finds a count of 0 and finishes the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results started from a fragment go back to it; the others reach the registered listener.
		if (resultListener != null) {
			resultListener.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
