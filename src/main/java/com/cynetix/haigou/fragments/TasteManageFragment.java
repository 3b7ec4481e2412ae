/*
 * Lets the logged-in user pick food tastes with six check boxes and handles the server's reply to
 * a change. onCreateView restores the boxes from the login user's taste array. Every check change
 * enables or disables the commit button. buildTasteString turns the checked boxes into a
 * '|'-joined string of taste keywords. TasteResponseHandler gets the reply on the thread that
 * created it and, on acceptance, writes submittedTaste into the login user, shows a toast and pops
 * back to the previous page.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class TasteManageFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Serves as MainActivity's current-page tag and as the analytics page name.
     */
    public static final String pageName = TasteManageFragment.class.getSimpleName();
    // 口味

    private CheckBox sourCheckBox;
    private CheckBox meatCheckBox;
    private CheckBox pungencyCheckBox;
    private CheckBox seafoodCheckBox;
    private CheckBox sweetCheckBox;
    private CheckBox vegetarianCheckBox;
    private Button commitButton;
    // 口味辅助数组
    private String[] tastes;
    // 口味复选框阵列
    private CheckBox[] checkBoxes;
    /**
     * The same six boxes as checkBoxes, held by id; hasAnyTasteChecked looks them up through
     * rootView each time.
     */
    private int[] checkBoxIds = new int[]{R.id.fragment_taste_manage_sour,
            R.id.fragment_taste_manage_meat, R.id.fragment_taste_manage_pungency,
            R.id.fragment_taste_manage_seafood, R.id.fragment_taste_manage_sweet,
            R.id.fragment_taste_manage_vegetarian};
    /**
     * Package-visible and recreated with each view; onDestroyView drops the reference.
     */
    TasteResponseHandler handler;
    // 已提交、等待服务器确认的口味
    String submittedTaste;
    /**
     * Kept so hasAnyTasteChecked can find boxes by id; it is null after onDestroyView.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_setting_taste_manage, container, false);
        // A Handler built with no arguments binds to the looper of the thread calling
        // onCreateView, so replies are handled on that thread.
        handler = new TasteResponseHandler();
        sourCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_taste_manage_sour);
        meatCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_taste_manage_meat);
        pungencyCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_taste_manage_pungency);
        seafoodCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_taste_manage_seafood);
        sweetCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_taste_manage_sweet);
        vegetarianCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_taste_manage_vegetarian);
        commitButton = (Button) rootView.findViewById(R.id.fragment_taste_manage_commit);

        // Listeners are attached before the saved tastes are restored below, so each
        // setChecked(true) there fires onCheckedChanged and enables the commit button. With no
        // saved taste no callback runs, and the button keeps its layout state.
        sourCheckBox.setOnCheckedChangeListener(this);
        meatCheckBox.setOnCheckedChangeListener(this);
        pungencyCheckBox.setOnCheckedChangeListener(this);
        seafoodCheckBox.setOnCheckedChangeListener(this);
        sweetCheckBox.setOnCheckedChangeListener(this);
        vegetarianCheckBox.setOnCheckedChangeListener(this);

        // 设置checkBoxes阵列，供buildTasteString方法使用
        checkBoxes = new CheckBox[]{sourCheckBox, meatCheckBox, pungencyCheckBox,
                seafoodCheckBox, sweetCheckBox, vegetarianCheckBox};

        commitButton.setOnClickListener(new TasteManageListener(this));

        // Without a login user, tastes stays null and every box starts as laid out.
        if (User.getLoginUser() != null) {
            tastes = User.getLoginUser().getTasteArray();
        }


        // Pre-checks the box for each known keyword, with the pungency box standing for hot and
        // the seafood box for salty; unknown keywords are skipped. For example, an array holding
        // sour and hot checks the sour and pungency boxes.
        if (tastes != null && tastes.length > 0) {
            // 实现记住原来选择的口味
            for (int i = 0; i < tastes.length; i++) {
                if (tastes[i].equals("sour")) {
                    sourCheckBox.setChecked(true);
                } else if (tastes[i].equals("sweet")) {
                    sweetCheckBox.setChecked(true);
                } else if (tastes[i].equals("vegetarian")) {
                    vegetarianCheckBox.setChecked(true);
                } else if (tastes[i].equals("hot")) {
                    pungencyCheckBox.setChecked(true);
                } else if (tastes[i].equals("salty")) {
                    seafoodCheckBox.setChecked(true);
                } else if (tastes[i].equals("meat")) {
                    meatCheckBox.setChecked(true);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 标题显示为 口味管理
        MainActivity.currentFragmentTag = pageName;
        // The toolbar is reset through the shared MainActivity instance, clearing the button
        // listener and right-side items that a previous page may have set.
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("口味管理");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    // 是否有口味被选中
    private boolean hasAnyTasteChecked() {
        // Scans all six ids and returns true on the first checked box; it returns false only when
        // none is checked.
        for (int i = 0; i < checkBoxIds.length; i++) {
            CheckBox checkBox = (CheckBox) rootView.findViewById(checkBoxIds[i]);
            if (checkBox.isChecked()) {
                return true;
            }
        }
        return false;
    }

    // 至少有一项口味被选中时，允许提交，否则禁用提交按钮
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change, checking or unchecking, recomputes the state from all boxes instead of using
        // isChecked. So unchecking one box keeps the button enabled while another stays checked.
        if (!hasAnyTasteChecked()) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    // 获取被选中的口味
    // sour sweet vegetarian hot salty meat
    final String buildTasteString() {
        // Keywords follow checkBoxes order, not click order: sour, meat, hot, salty, sweet,
        // vegetarian. With sour and hot checked, the builder holds sour|hot| and dropping the last
        // '|' gives sour|hot.
        StringBuilder taste = new StringBuilder();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                switch (checkBoxes[i].getId()) {
                    case R.id.fragment_taste_manage_sour:
                        taste.append("sour|");
                        break;
                    case R.id.fragment_taste_manage_meat:
                        taste.append("meat|");
                        break;
                    case R.id.fragment_taste_manage_sweet:
                        taste.append("sweet|");
                        break;
                    case R.id.fragment_taste_manage_vegetarian:
                        taste.append("vegetarian|");
                        break;
                    case R.id.fragment_taste_manage_pungency:
                        taste.append("hot|");
                        break;
                    case R.id.fragment_taste_manage_seafood:
                        taste.append("salty|");
                        break;
                    default:
                        break;
                }
            }
        }
        // Expects at least one checked box, since the final deleteCharAt removes the trailing '|'.
        // With nothing checked the builder is empty and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        return taste.deleteCharAt(taste.length() - 1).toString();
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference and the handler; tastes and submittedTaste are kept until the
        // fragment itself goes away.
        super.onDestroyView();
        if (handler != null) {
            handler = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        if (sourCheckBox != null) {
            sourCheckBox = null;
        }
        if (meatCheckBox != null) {
            meatCheckBox = null;
        }
        if (pungencyCheckBox != null) {
            pungencyCheckBox = null;
        }
        if (seafoodCheckBox != null) {
            seafoodCheckBox = null;
        }
        if (sweetCheckBox != null) {
            sweetCheckBox = null;
        }
        if (vegetarianCheckBox != null) {
            vegetarianCheckBox = null;
        }
        if (checkBoxes != null) {
            checkBoxes = null;
        }
        if (commitButton != null) {
            commitButton = null;
        }
    }

    // Fragment生命周期管理
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period is reported to the analytics
        // SDK.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    class TasteResponseHandler extends Handler {
        /**
         * Private, so only this fragment creates the handler.
         */
        private TasteResponseHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped, since getActivity()
            // would then be null for the toast and back-stack calls.
            if (!TasteManageFragment.this.isAdded()) {
                return;
            }

            switch (msg.what) {
                case 65800:
                    // 返回response成功
                    Map<String, Object> baseResponse = JsonResponseParser.parseBaseResponse((JSONObject) msg.obj);
                    // Unboxes code from the parsed map. Code 1 accepts the change; any other value
                    // shows the server's desc with the longer toast duration.
                    int code = (Integer) baseResponse.get("code");
                    String desc = (String) baseResponse.get("desc");
                    // 根据code判断修改是否成功
                    if (code == 1) {
                        // The local user is updated only after the server accepts, with the value
                        // that was submitted, not with the boxes as they are now.
                        User.getLoginUser().setTaste(submittedTaste);
                        // Toast提示口味修改成功
                        SZSSToast.makeText(getActivity(), "口味修改成功~", Toast.LENGTH_SHORT).show();
                        // Popping the back stack returns to the page that opened taste management.
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        // 提示自带的错误描述
                        SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The other message kind carries an object whose toString() is shown as is.
                case 15658734:
                    // 返回response失败
                    SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }


        }
    }

}
