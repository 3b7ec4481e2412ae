/*
 * Lets the logged-in user change their password. Editor and click listeners on three text fields
 * and a commit button lead to submitNewPassword, which checks the new and confirmation entries and
 * then sends the mobile number, old password and new password through ServiceApi, with
 * ResultHandler as the reply target. The reply runs on the handler's thread. On success it pops
 * the back stack and stores the new credentials through LoginInfoDao. pendingPassword carries the
 * sent password from the request to the reply. loginInfoDao exists only after onActivityCreated
 * has run.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 描    述：修改密码界面，需要先输入原密码（mobileNumber + oldPassword）
 */
public class ChangePasswordFragment extends Fragment {

	public static final String TAG = ChangePasswordFragment.class.getSimpleName();
	EditText oldPasswordEdit;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
	private Button commitButton;
	private LinearLayout contentLayout;
	/**
	 * Created in onCreate rather than onCreateView, so a reply that arrives after the view has
	 * been rebuilt still reaches the same handler.
	 */
	private ResultHandler handler;
	/** 待提交的新密码 */
	private String pendingPassword = "";
	/**
	 * 本地数据存储
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Stays null until onActivityCreated; the reply handler checks for null before saving.
	 */
	private LoginInfoDao loginInfoDao;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ResultHandler();
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_change_password, container, false);
		oldPasswordEdit = (EditText) view.findViewById(R.id.fragment_change_password_old_ET);
		newPasswordEdit = (EditText) view.findViewById(R.id.fragment_change_password_new_ET);
		confirmPasswordEdit = (EditText) view.findViewById(R.id.fragment_change_password_confirm_new_ET);
		commitButton = (Button) view.findViewById(R.id.fragment_change_password_commit_BN);
		contentLayout = (LinearLayout) view.findViewById(R.id.fragment_change_password_content_LL);

		oldPasswordEdit.setOnEditorActionListener(new ChangePasswordNextListener(this));
		newPasswordEdit.setOnEditorActionListener(new NewPasswordEditorListener(this));
		confirmPasswordEdit.setOnEditorActionListener(new ConfirmPasswordEditorListener(this));
		commitButton.setOnClickListener(new CommitClickListener(this));
		contentLayout.setOnClickListener(new ContentClickListener(this));

		return view;
	}

	/** 新密码不为空且两次输入一致时提交请求 */
	public void submitNewPassword() {
		// The check uses trimmed text, so whitespace-only input counts as empty. The confirmation
		// is also compared after trimming, so "abc " matches "abc".
		if (newPasswordEdit.getText().toString().trim().equals("")) {
			SZSSToast.makeText(getActivity(), getString(R.string.password_null_hint), Toast.LENGTH_SHORT).show();
		} else if (newPasswordEdit.getText().toString().trim()
				.equals(confirmPasswordEdit.getText().toString().trim())) {
			// getCurrentFocus can return null when no view holds focus, so the keyboard is hidden
			// only when there is a focused window token.
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				InputMethodManager im = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The trimmed password is kept here so the success branch saves exactly what was sent,
			// even if the field is edited while the request is pending.
			pendingPassword = newPasswordEdit.getText().toString().trim();
			// The reply is delivered to handler and tagged with TAG. Only the trimmed old password
			// goes with it; nothing checks it locally.
			ServiceApi
				.getInstance()
				.changePassword(
					User.getLoginUser().getMobileNumber(),
					oldPasswordEdit.getText().toString().trim(),
					pendingPassword,
					getActivity(),
					handler,
					TAG);
		} else {
			// Reached when the new password is not empty but differs from the trimmed
			// confirmation; nothing is sent.
			SZSSToast.makeText(getActivity(), "\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets this page as the current fragment and rebuilds the options menu before the toolbar
		// title and right-side controls are reset for a subpage.
		MainActivity.currentFragmentTag = TAG;
		getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("\u4fee\u6539\u5bc6\u7801");
		MainActivity.getInstance().setToolbarButtonListener(null);
		//移除右侧的全部控件
		MainActivity.getInstance().showRightText("");
		MainActivity.getInstance().hideRightViews();
		//统一重置toolbar背景及返回键
		MainActivity.getInstance().resetToolbarForSubpage();

		// Built here, so a reply that arrives before this point finds loginInfoDao null and skips
		// saving the credentials.
		dbHelper = new DatabaseHelper(getActivity(), 6);
		loginInfoDao = new LoginInfoDao(dbHelper);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts in onResume and ends in onPause, so each visible period is counted
		// once.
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
		// Only view references are dropped; the reply path reads none of these fields, so a late
		// reply is still handled.
		if (oldPasswordEdit != null) {
			oldPasswordEdit = null;
		}
		if (newPasswordEdit != null) {
			newPasswordEdit = null;
		}
		if (confirmPasswordEdit != null) {
			confirmPasswordEdit = null;
		}
		if (commitButton != null) {
			commitButton = null;
		}
	}

	private class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Ignores replies that arrive after the fragment is detached, since getActivity()
			// would then return null and the toasts below would fail.
			if (!ChangePasswordFragment.this.isAdded()) {
				return;
			}
			switch (msg.what) {
			
			case 15658734:
				// The error payload's text is shown as it is.
				SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// 修改密码结果
			case 65797:
				// The parsed map must hold an Integer under "code" and a String under "desc"; a
				// missing code would fail when it is unboxed.
				Map<String, Object> map = JsonResponseParser.parseUser((JSONObject) msg.obj);
				int resultCode = (Integer) map.get("code");
				String desc = (String) map.get("desc");

				if (resultCode == 1) {
					// Only on code 1 does the page close and the saved login switch to the new
					// password. This keeps the stored credentials in step with the accepted
					// change.
					getActivity().getSupportFragmentManager().popBackStack();
					SZSSToast.makeText(getActivity(), "\u4fee\u6539\u5bc6\u7801\u6210\u529f", Toast.LENGTH_SHORT).show();
					if(loginInfoDao != null){
						loginInfoDao.saveLogin(User.getLoginUser().getMobileNumber(), pendingPassword);
					}
				} else {
					// Any other code shows the server's description, with the longer toast
					// duration.
					SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	}

}
