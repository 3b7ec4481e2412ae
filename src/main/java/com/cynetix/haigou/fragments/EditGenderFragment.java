/*
 * Lets the user pick a gender and saves it on the server. The label passed to newInstance decides
 * which check mark is shown and is turned into the value sent: 男 gives "1" and 女 gives "0". The
 * toolbar's right button sends that value through ServiceApi.updateUser, and GenderHandler stores
 * it on the logged-in user and goes back when the reply has code 1.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.listener.ToolbarButtonListener;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Gender picker. onRightButtonClick sends the current gender to the server. The logged-in user's gender
 * changes locally only after a reply with code 1.
 */
public class EditGenderFragment extends Fragment implements ToolbarButtonListener {
    public static final String TAG = EditGenderFragment.class.getSimpleName();

    private GenderHandler handler;
    private TextView maleText;
    ImageView maleCheckIcon;
    private TextView femaleText;
    ImageView femaleCheckIcon;

    String gender;

    /**
     * Putting the gender in the arguments means it survives fragment recreation, and onCreate
     * reads it back from there.
     */
    public static EditGenderFragment newInstance(String gender) {
        EditGenderFragment editGenderFragment = new EditGenderFragment();

        Bundle args = new Bundle();
        args.putString("gender", gender);
        editGenderFragment.setArguments(args);

        return editGenderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At this point it holds the display label; onCreateView replaces it with the value that
        // is sent.
        gender = getArguments().getString("gender");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_gender,container,false);
        handler = new GenderHandler();
        maleText = (TextView) view.findViewById(R.id.fragment_edit_gender_male_TV);
        maleCheckIcon = (ImageView) view.findViewById(R.id.fragment_edit_gender_select_male_IV);
        femaleText = (TextView) view.findViewById(R.id.fragment_edit_gender_female_TV);
        femaleCheckIcon = (ImageView) view.findViewById(R.id.fragment_edit_gender_select_female_IV);

        // Any other value leaves both marks hidden and is sent unchanged.
        if (gender.equalsIgnoreCase("男"))  {
            maleCheckIcon.setVisibility(View.VISIBLE);
            gender = "1";
        }
        else if (gender.equalsIgnoreCase("女")) {
            femaleCheckIcon.setVisibility(View.VISIBLE);
            gender = "0";
        }

        maleText.setOnClickListener(new MaleSelectClickListener(this));
        femaleText.setOnClickListener(new FemaleSelectClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("性别");
        // Registering as the listener sends the toolbar's back and save buttons to
        // onLeftButtonClick and onRightButtonClick.
        MainActivity.getInstance().setToolbarButtonListener(this);
        MainActivity.getInstance().showRightText("保存");
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    @Override
    public void onLeftButtonClick() {
        MainActivity.getInstance().onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        if (User.getLoginUser() != null) {
            // Only the gender argument is filled; every other profile argument is passed as null.
            ServiceApi.getInstance().updateUser(getActivity(), handler, TAG,
                    User.getLoginUser().getUserGuid(), null, null, gender, null, null, null);
        }
        else {
            SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
        }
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
     * Clears view references; onCreateView creates them again when the view returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (maleText != null) {
            maleText = null;
        }
        if (maleCheckIcon != null) {
            maleCheckIcon = null;
        }
        if (femaleText != null) {
            femaleText = null;
        }
    }

    /**
     * Replies are told apart by msg.what; on a code other than 1 the page stays open and the
     * user's gender is not changed.
     */
    private class GenderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 修改性别的结果
                case 71171:
                    // parseBaseResponse gives a map whose code is 1 on success.
                    Map<String, Object> data = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                    int code = (int) data.get("code");
                    if (code == 1) {
                        if (User.getLoginUser() != null) {
                            // Stores the value that was sent, so for 男 or 女 the user's sex becomes
                            // "1" or "0" rather than the label.
                            User.getLoginUser().setSex(gender);
                            MainActivity.getInstance().onBackPressed();
                        } else {
                            SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // 直接显示消息内容
                case 15658734:
                    // msg.obj is shown as its toString text.
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
