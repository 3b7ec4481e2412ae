/*
 * Shows a feedback form and handles the server's reply to it. onCreate creates the handler once
 * for the fragment instance. onCreateView inflates the form and hands the submit button to
 * OpinionSubmitListener. onActivityCreated sets up the shared MainActivity toolbar for this sub
 * page. Replies arrive as Messages on OpinionResultHandler: a success code thanks the user and
 * pops the fragment off the back stack, another code shows the server's error text, and a separate
 * message type carries a plain error string. onResume and onPause report the page's start and end
 * to the analytics agent.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ErrorToaster;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class OpinionBackFragment extends Fragment {

    /**
     * The same tag is stored as MainActivity's current fragment tag and used as the analytics page
     * name, so the start and end calls pair up under one name.
     */
    public static final String TAG = OpinionBackFragment.class.getSimpleName();
    /**
     * Created in onCreate rather than onCreateView, so one handler serves the fragment across view
     * recreations.
     */
    OpinionResultHandler handler;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    EditText opinionEdit;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new OpinionResultHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_opinion_back, container, false);
        opinionEdit = (EditText) rootView.findViewById(R.id.fragment_opinion_back_ET);
        submitButton = (Button) rootView.findViewById(R.id.fragment_opinion_back_submit_BT);
        submitButton.setOnClickListener(new OpinionSubmitListener(this));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag is stored before the options menu is invalidated, so any menu rebuild that reads
        // currentFragmentTag sees this page.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("意见反馈");
        // Clears the listener, right-hand text and right views left by the previous page before
        // the sub page toolbar layout is applied.
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old view hierarchy be freed while the fragment
        // itself stays on the back stack.
        if (opinionEdit != null) {
            opinionEdit = null;
        }
        if (submitButton != null) {
            submitButton = null;
        }
    }

    /**
     * The handler is built on the main thread in onCreate, so handleMessage runs on the UI thread,
     * where toasts and fragment transactions are allowed.
     */
    class OpinionResultHandler extends Handler {
        private OpinionResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has been detached, when getActivity() would
            // return null, so such messages are dropped.
            if (isAdded()) {
                Map<String, Object> results;
                JSONObject object;
                int code;
                String desc;
                switch (msg.what) {
                    // 意见提交结果
                    case 65801:
                        object = (JSONObject) msg.obj;
                        results = JsonResponseParser.parseBaseResponse(object);
                        code = (Integer) results.get("code");
                        desc = (String) results.get("desc");
                        // Only code 1 counts as success; every other code takes the error branch.
                        if (code == 1) {
                            SZSSToast.makeText(getActivity(), "感谢主人的宝贵意见，小松鼠们会努力为主人提供更好的服务~", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // The error branch shows two messages: the ErrorToaster text for the
                            // code and the server's own desc.
                            ErrorToaster.getInstance().showError(getActivity(), code);
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // 错误信息
                    case 15658734:
                        // msg.obj is shown through toString, so this case accepts any object type.
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

}
