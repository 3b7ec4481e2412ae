/*
 * Edits the logged-in user's nickname. newInstance puts the current nickname in the arguments, and
 * onCreateView shows it in the text box. The toolbar's right button sends the trimmed text through
 * ServiceApi.updateUser once it is non-empty. NickNameHandler stores the text as the user's
 * nickname and leaves the page on code 1, and otherwise shows the server's desc.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Nickname editor. onRightButtonClick sends the trimmed text. The local user is updated only when the server
 * replies with code 1.
 */
public class EditNickNameFragment extends Fragment implements ToolbarButtonListener {
    public static final String TAG = EditNickNameFragment.class.getSimpleName();

    private NickNameHandler handler;
    EditText nickNameEdit;
    private ImageView deleteIcon;

    private String nickName;

    /**
     * 实例化EditNickNameFragment
     */
    public static EditNickNameFragment newInstance(String nickName){
        EditNickNameFragment nickNameFragment = new EditNickNameFragment();
        Bundle args = new Bundle();
        args.putString("nickName", nickName);
        nickNameFragment.setArguments(args);
        return nickNameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nickName = getArguments().getString("nickName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_nick_name,container,false);
        handler = new NickNameHandler();
        nickNameEdit = (EditText) view.findViewById(R.id.fragment_edit_nick_name_ET);
        deleteIcon = (ImageView) view.findViewById(R.id.fragment_edit_nick_name_delete_IB);

        // Prefills the box with the current nickname, so saving without changes sends the same
        // value.
        nickNameEdit.setText(nickName);
        deleteIcon.setOnClickListener(new ClearNickNameClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("昵称");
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
        // Trimmed, so whitespace-only text is refused here before any request is made.
        if (nickNameEdit.getText().toString().trim().equals("")) {
            SZSSToast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (User.getLoginUser() != null) {
            // Only the nickname argument is filled; every other profile argument is passed as
            // null.
            ServiceApi.getInstance().updateUser(getActivity(), handler, TAG,
                    User.getLoginUser().getUserGuid(), nickNameEdit.getText().toString().trim(),
                    null, null, null, null, null);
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
        if (nickNameEdit != null) {
            nickNameEdit = null;
        }
        if (deleteIcon != null) {
            deleteIcon = null;
        }
    }

    /**
     * 更新用户信息服务请求的接口的网络事件监听类
     */
    private class NickNameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped, since both branches
            // need getActivity.
            if(isAdded()){
                switch (msg.what) {
                    // 修改昵称的结果
                    case 71169:
                        Map<String, Object> data = JsonResponseParser.parseBaseResponse((JSONObject) msg
                                .obj);
                        int code = (int) data.get("code");
                        String desc = (String) data.get("desc");
                        if (code == 1) {
                            if (User.getLoginUser() != null) {
                                // Reads the box again rather than keeping the sent text, so the
                                // stored nickname matches the sent one only if the text has not
                                // changed during the request.
                                User.getLoginUser().setBuyerNick(
                                        nickNameEdit.getText().toString().trim());
                                MainActivity.getInstance().onBackPressed();
                            } else {
                                SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // desc is the server's explanation for a rejected change.
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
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
}
