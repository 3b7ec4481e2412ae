/*
 * Takes the nickname and password for the mobile number passed in the arguments, then hands all
 * three to RegisterLocationFragment as a normal sign-up (validateType 0). The editor-action
 * listeners and the commit button are wired to this fragment. submitRegistration hides the
 * keyboard, trims both fields, checks them, and only then pushes the location page onto the back
 * stack. onStop cancels any HTTP request tagged with TAG.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.LoginActivity;
import com.cynetix.haigou.database.DatabaseHelper;
import com.cynetix.haigou.database.LoginInfoDao;
import com.cynetix.haigou.http.HttpManager;
import com.cynetix.haigou.util.FormValidator;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面：填写昵称和密码，然后跳转到所在地页面。
 */
public class RegisterPasswordFragment extends Fragment {
    /**
     * Used as the analytics page name, the LoginActivity title key, the back-stack name and the
     * HTTP cancel tag.
     */
    public static final String TAG = RegisterPasswordFragment.class.getSimpleName();
    EditText passwordEdit;
    private EditText nickEdit;
    private Button commitButton;
    private String mobileNumber;
    /**
     * Holds the trimmed password from the last submit attempt, even one that failed validation.
     */
    private String password;
    /**
     * *本地数据库
     */
    private DatabaseHelper dbHelper;
    private LoginInfoDao loginInfoDao;

    /**
     * Arguments are required, since a null bundle throws on getString.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mobileNumber = arguments.getString("mobileNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_password, container, false);
        nickEdit = (EditText) root.findViewById(R.id.fragment_register_buyernick_ET);
        // The nickname field takes focus first, as it is the first field filled in.
        nickEdit.requestFocus();
        passwordEdit = (EditText) root.findViewById(R.id.fragment_register_password_ET);
        commitButton = (Button) root.findViewById(R.id.fragment_register_commit_BN);
        
        nickEdit.setOnEditorActionListener(new RegisterPasswordNextListener(this));
        passwordEdit.setOnEditorActionListener(new RegisterPasswordSubmitListener(this));
        commitButton.setOnClickListener(new RegisterPasswordButtonListener(this));

        return root;
    }

    /**
     * Steps run in this order: hide the keyboard, read and trim the fields, check the password
     * with FormValidator, then check the nickname. A nickname of only spaces trims to "" and gets
     * the missing-nickname toast, so the page opens only when both checks pass.
     */
    final void submitRegistration() {
        // The keyboard is hidden from whatever view holds focus. When nothing is focused there is
        // no window token to use, so this step is skipped.
        View v = getActivity().getCurrentFocus();
        if (v != null) {  
            ((InputMethodManager) getActivity().getSystemService(  
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(  
                    v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
        }
        password = passwordEdit.getText().toString().trim();
        String buyerNick = nickEdit.getText().toString().trim();
        if (FormValidator.validatePassword(password, getActivity())) {
        	if(buyerNick.equals("")){
        		SZSSToast.makeText(getActivity(), "您还没有填写昵称", Toast.LENGTH_SHORT).show(); 
        	}else{
	            openLocationPage(mobileNumber, buyerNick, password);
        	}
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoginActivity.title = TAG;
        LoginActivity.getInstance().setListener(null);
        LoginActivity.getInstance().setTitle("注册");
        LoginActivity.getInstance().hideRightViews();

        // The database is opened with version 6, the same number RegisterLocationFragment uses.
        dbHelper = new DatabaseHelper(getActivity(), 6);
        loginInfoDao = new LoginInfoDao(dbHelper);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests started with TAG so their replies do not reach a stopped fragment.
        HttpManager.client.cancel(TAG);
    }

    /**
     * The keys and validateType 0 must match what RegisterLocationFragment.onCreate reads. Type 0
     * is the branch that takes "password".
     */
    private void openLocationPage(String mobileNumber, String buyerNick,String password) {
        RegisterLocationFragment locationFragment = new RegisterLocationFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("validateType", 0);
        arguments.putString("mobileNumber", mobileNumber);
        arguments.putString("password", password);
        arguments.putString("buyerNick", buyerNick);
        locationFragment.setArguments(arguments);
        // Adding to the back stack under TAG lets the back key return to this page with its fields
        // intact. A plain commit is used because this runs from a user action while the activity
        // is active.
        this.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_page_fragment_content, locationFragment)
                .addToBackStack(TAG).commit();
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
	 * Clears the view references when the view is destroyed while the fragment itself stays on the
	 * back stack.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(nickEdit!=null){
			nickEdit=null;
		}
		if(passwordEdit!=null){
			passwordEdit=null;
		}
		if(commitButton!=null){
			commitButton=null;
		}
	}

}
