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
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 输入邀请码兑换
 */
public class InviteCodeFragment extends Fragment {
    public final static String TAG = InviteCodeFragment.class.getSimpleName();
    /**
     * Created once in onCreate, so the same handler survives view recreation while the fragment
     * lives.
     */
    ResultHandler resultHandler;

    EditText codeInput;

    private Button submitButton;

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, but is not called if the fragment
     * instance is retained across Activity re-creation (see {@link #setRetainInstance(boolean)}).
     * <p/>
     * <p/>
     * Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultHandler = new ResultHandler();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p/>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_setting_invite_code, container, false);
        codeInput = (EditText)fragmentView.findViewById(R.id.fragment_input_invite_code_ET);
        // Focus goes to the code field as soon as the view is built.
        codeInput.requestFocus();
        submitButton = (Button)fragmentView.findViewById(R.id.fragment_input_invite_code_BN);
        submitButton.setOnClickListener(new InviteCodeSubmitListener(this));
        return fragmentView;
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag is set before the menu is invalidated, so a rebuild sees this page as current.
        // The content listener and right text are cleared and the right views hidden, leaving no
        // toolbar action here.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("邀请码兑换");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has been detached from the fragment.  The next time the fragment needs to be displayed, a new view will be created.  This is called after {@link #onStop()} and before {@link #onDestroy()}.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Widget references are dropped with the view, so the fragment holds nothing from a
        // destroyed hierarchy. onCreateView sets a new pair each time the view is built.
        if (codeInput != null) {
            codeInput = null;
        }
        if (submitButton != null) {
            submitButton = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);  //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    class ResultHandler extends Handler {

        private ResultHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment is detached are ignored, since getActivity()
            // would then return null and the toast could not be shown.
            if (isAdded()) {
                switch (msg.what) {
                    case 15658734:
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 73729:
                        Map<String, Object> map = JsonResponseParser.parseWithPoints((JSONObject)msg.obj);
                        int code = (Integer) map.get("code");
                        String desc = (String) map.get("desc");
                        // On code 1 the "message" value from the parsed reply is shown. Any other
                        // code shows "desc" instead.
                        if (code == 1) {
                            String message = (String) map.get("message");
                            SZSSToast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }
}
