/*
 * Shows the logged-in user's nickname, gender, phone, address, birthday and avatar, and lets the
 * user change them. The nickname, gender and address rows open editor fragments. The birthday is
 * chosen in a DatePickerDialog and sent through updateUser. The avatar goes through an image pick
 * (request 2), a system crop (request 3), an upload, and then an updateUser call carrying the
 * uploaded URL. Server replies arrive on MessageHandler, which updates the shared login User, the
 * views and the point total, and shows toasts. The fields localImagePath, croppedBitmap,
 * uploadedIconUrl and selectedBirthday carry values between these asynchronous steps.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.BitmapUtil;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class UserInformationFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Used as the request tag for ServiceApi calls, as the analytics page name, and as
     * MainActivity.currentFragmentTag while this page is shown.
     */
    public static final String TAG = UserInformationFragment.class.getSimpleName();

    private RelativeLayout selectHeadImageLayout; // 选择并进行剪裁头像布局
    private SimpleDraweeView headImageView; // 头像

    private RelativeLayout nickNameLayout; // 编辑昵称布局
    private TextView nickNameText; // 昵称

    private RelativeLayout genderLayout; // 性别设置布局
    private TextView genderText; // 性别

    private RelativeLayout phoneLayout; // 手机布局
    private TextView phoneText; // 手机号

    private RelativeLayout addressLayout; // 地址布局
    private TextView addressText; // 地址

    private RelativeLayout birthLayout; // 出生日期布局
    private TextView birthText;//生日

    /**
     * Created in onCreateView and passed to each ServiceApi call; replies come back as Messages
     * told apart by msg.what.
     */
    private MessageHandler handler;

    /**
     * localImagePath comes from the picked image's MediaStore DATA column and is sent with the
     * upload. uploadedIconUrl is the URL returned by a successful upload and is later written to
     * the user as the icon.
     */
    private String localImagePath, uploadedIconUrl;
    /**
     * Bitmap returned by the crop activity; it is uploaded, and shown on the avatar once the icon
     * update succeeds.
     */
    private Bitmap croppedBitmap;

    /**
     * Birthday in year-month-day form as sent to the server; it is written to the User and the
     * view only after the server reports success.
     */
    private String selectedBirthday;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_setting_personal_information, container, false);

        handler = new MessageHandler();

        selectHeadImageLayout = (RelativeLayout) v.findViewById(R.id.fragment_setting_personal_information_select_head_image_RL);
        headImageView = (SimpleDraweeView) v.findViewById(R.id.fragment_setting_personal_information_head_image_IV);

        nickNameLayout = (RelativeLayout) v.findViewById(R.id.fragment_setting_personal_information_nick_name_RL);
        nickNameText = (TextView) v.findViewById(R.id.fragment_setting_personal_information_nick_name_TV);

        genderLayout = (RelativeLayout) v.findViewById(R.id.fragment_setting_personal_information_gender_RL);
        genderText = (TextView) v.findViewById(R.id.fragment_setting_personal_information_gender_TV);

        phoneLayout = (RelativeLayout) v.findViewById(R.id.fragment_setting_personal_information_phone_RL);
        phoneText = (TextView) v.findViewById(R.id.fragment_setting_personal_information_phone_TV);

        addressLayout = (RelativeLayout) v.findViewById(R.id.fragment_setting_personal_information_address_RL);
        addressText = (TextView) v.findViewById(R.id.fragment_setting_personal_information_address_TV);

        birthLayout = (RelativeLayout) v.findViewById(R.id.fragment_setting_personal_information_birth_RL);
        birthText = (TextView) v.findViewById(R.id.fragment_setting_personal_information_birth_TV);

        // With no logged-in user, every text keeps its layout default and no avatar image is set.
        if (User.getLoginUser() != null) {
            nickNameText.setText(User.getLoginUser().getBuyerNick());

            // Sex is a string code: "1" shows male, "0" female, and null shows "暂无". Any other
            // value leaves the layout's text unchanged.
            if (User.getLoginUser().getSex() == null) {
                genderText.setText("暂无");
            }
            else if(User.getLoginUser().getSex().equals("1")) {
                genderText.setText("男");
            } else if (User.getLoginUser().getSex().equals("0")) {
                genderText.setText("女");
            }

            phoneText.setText(User.getLoginUser().getMobileNumber());

            // The address is shown as "province city" only when both parts are present; for
            // example, province A and city B give "A B".
            if (User.getLoginUser().getProvince() != null && User.getLoginUser().getCity() != null) {
                addressText.setText(User.getLoginUser().getProvince() + " " + User.getLoginUser().getCity());
            }
            else {
                addressText.setText("暂无");
            }

            if (User.getLoginUser().getBirthday() != null) {
                birthText.setText(User.getLoginUser().getBirthday());
            }
            else {
                birthText.setText("暂无");
            }

            // The stored icon value is URL-decoded as UTF-8 before parsing, so a percent-encoded
            // address reaches the image view decoded. UnsupportedEncodingException is only
            // declared here, since every Java platform must support UTF-8.
            try {
                Uri iconUri = Uri.parse(URLDecoder.decode(User.getLoginUser().getIcon(), "UTF-8"));
                headImageView.setImageURI(iconUri);
            } catch (UnsupportedEncodingException e) {
                // No handling
            }
        }

        // Each editor fragment is created once per view creation, using the text the row shows at
        // that moment; the same instance is reused on every click of that row.
        nickNameLayout.setOnClickListener(new FragmentNavigationListener(EditNickNameFragment.newInstance(nickNameText.getText().toString())));

        genderLayout.setOnClickListener(new FragmentNavigationListener(EditGenderFragment.newInstance(genderText.getText().toString())));

        addressLayout.setOnClickListener(new FragmentNavigationListener(EditUserAddressFragment.newInstance(addressText.getText().toString())));

        selectHeadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Below KitKat the picker is ACTION_PICK. From KitKat on it is
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE, which offers only documents that
                // can be opened as streams. Both are limited to image MIME types.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                }

                // Request code 2 is matched in onActivityResult, which reads the picked image's
                // path and then starts the crop.
                startActivityForResult(intent, 2);
            }
        });

        birthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = null;

                // A stored birthday is split on "-" into year, month and day, and the month is
                // made zero-based for the dialog. For example, "1990-5-20" opens at year 1990,
                // month index 4, day 20.
                if (User.getLoginUser() != null && User.getLoginUser().getBirthday() != null) {
                    String [] dateArray = User.getLoginUser().getBirthday().split("-");
                    datePicker = new DatePickerDialog(getActivity(), UserInformationFragment.this, Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));
                }
                else {
                    // With no stored birthday, the dialog opens on today's date in the
                    // Asia/Shanghai time zone.
                    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                    datePicker = new DatePickerDialog(getActivity(), UserInformationFragment.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                }
                datePicker.show();
            }
        });

        return v;
    }

    /*打开选择生日对话框的回调函数*/
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (User.getLoginUser() != null) {
            // monthOfYear is zero-based, so 1 is added, and no part is zero-padded. For example,
            // (2000, 0, 9) becomes "2000-1-9", a form the dialog code above can split again.
            selectedBirthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

            // Only the birthday argument is set and the other profile arguments are null; the
            // reply arrives on handler.
            ServiceApi.getInstance().updateUser(getActivity(), handler, TAG, User.getLoginUser().getUserGuid(), null, selectedBirthday, null, null, null, null);
        }
        else {
            SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks this page as current, so FragmentNavigationListener transactions use TAG as their
        // back-stack name. It then refreshes the menu and sets up the toolbar for a subpage titled
        // "个人信息" with no right-side views.
        MainActivity.currentFragmentTag = TAG;
        getActivity().invalidateOptionsMenu();
        MainActivity.getInstance().showTitle("个人信息");
        MainActivity.getInstance().setToolbarButtonListener(null);
        MainActivity.getInstance().showRightText("");
        MainActivity.getInstance().hideRightViews();
        MainActivity.getInstance().resetToolbarForSubpage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker or crop, is ignored for both
        // request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        // The picked image's file path is read from the MediaStore DATA column and
                        // kept for the upload after cropping. A document without that column, or
                        // no row, leaves the path null; the crop below needs only the Uri.
                        ContentResolver resolver = getActivity().getContentResolver();
                        String [] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = resolver.query(data.getData(), projection, null, null, null);
                        localImagePath = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                                localImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            }
                            cursor.close();
                        }

                        cropImage(data.getData(), headImageView);
                    }
                    break;
                case 3:
                    // Because the crop was started with return-data set, the cropped image comes
                    // back as the "data" parcelable extra. It is kept in croppedBitmap and
                    // uploaded with localImagePath under the type "icon".
                    Bundle cropExtras = data.getExtras();
                    if (cropExtras != null) {
                        croppedBitmap = cropExtras.getParcelable("data");
                        ServiceApi.getInstance().uploadImage(getActivity(), handler, TAG, localImagePath, croppedBitmap, "icon");
                    }
                    break;
            }
        }
    }

    /**
     * Starts the crop activity through the "com.android.camera.action.CROP" intent on the picked
     * image. The aspect ratio follows the avatar view's current width and height, the output size
     * is 200 by 200 pixels, and return-data asks for the bitmap in the result extras. The result
     * comes back under request code 3.
     */
    private void cropImage(Uri uri, ImageView dstImage) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", dstImage.getWidth());
        intent.putExtra("aspectY", dstImage.getHeight());
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }

    /**
     * Clears every view reference and empties the row layouts, because a fragment on the back
     * stack can outlive its view. The handler reference is dropped too, and a new one is made when
     * the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (selectHeadImageLayout != null) {
            selectHeadImageLayout.removeAllViews();
            selectHeadImageLayout = null;
        }

        if (headImageView != null) {
            headImageView = null;
        }

        if (nickNameLayout != null) {
            nickNameLayout.removeAllViews();
            nickNameLayout = null;
        }

        if (nickNameText != null) {
            nickNameText = null;
        }

        if (genderLayout != null) {
            genderLayout.removeAllViews();
            genderLayout = null;
        }

        if (genderText != null) {
            genderText = null;
        }

        if (phoneLayout != null) {
            phoneLayout.removeAllViews();
            phoneLayout = null;
        }

        if (phoneText != null) {
            phoneText = null;
        }

        if (addressLayout != null) {
            addressLayout.removeAllViews();
            addressLayout = null;
        }

        if (addressText != null) {
            addressText = null;
        }

        if (birthLayout != null) {
            birthLayout.removeAllViews();
            birthLayout = null;
        }

        if (birthText != null) {
            birthText = null;
        }

        if (handler != null) {
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Replaces the main fragment_content container with the given fragment and adds the
     * transaction to the back stack under MainActivity.currentFragmentTag.
     */
    private class FragmentNavigationListener implements View.OnClickListener {
        private Fragment fragment;

        public FragmentNavigationListener (Fragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(MainActivity.currentFragmentTag).commit();
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, which is the
     * main thread in onCreateView, so replies can touch views directly.
     */
    private class MessageHandler extends Handler {
        MessageHandler () {
            super();
        }

        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped, since getActivity()
            // would then return null.
            if (isAdded()) {
                switch (msg.what) {
                    case 65808: // 图片上传结果
                        @SuppressWarnings("unchecked")
                        Map<String, Object> uploadImageResultMap = JsonResponseParser.parseUrl((JSONObject) msg.obj);
                        // The parsed map must hold an Integer "code". 1 means success; any other
                        // value shows the server's "desc" text as a long toast.
                        int code = (Integer) uploadImageResultMap.get("code");
                        String desc = (String) uploadImageResultMap.get("desc");

                        if (code == 1) {
                            // A successful upload starts a second request that saves the returned
                            // URL as the user's icon; only the icon argument is set.
                            uploadedIconUrl = (String) uploadImageResultMap.get("url");
                            if (User.getLoginUser() != null) {
                                ServiceApi.getInstance().updateUser(getActivity(), handler, TAG, User.getLoginUser().getUserGuid(), null, null, null, uploadedIconUrl, null, null);
                            }
                            else {
                                SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), desc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 15658734: // 请求出错信息
                        // For this message, the text shown is msg.obj.toString().
                        SZSSToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 71170: // 生日修改结果
                        // Update replies are parsed with parseWithPoints, whose map supplies code,
                        // desc and, on success, an Integer addPoint.
                        Map<String, Object> updateUserResultMap = JsonResponseParser.parseWithPoints((JSONObject) msg.obj);
                        int birthdayCode = (Integer) updateUserResultMap.get("code");
                        String birthdayDesc = (String) updateUserResultMap.get("desc");

                        if (birthdayCode == 1) {
                            int addPoint = (Integer) updateUserResultMap.get("addPoint");
                            if (User.getLoginUser() != null) {
                                // The User and the birthday text change only on code 1, using the
                                // value kept in selectedBirthday by onDateSet.
                                User.getLoginUser().setBirthday(selectedBirthday);
                                birthText.setText(selectedBirthday);

                                // addPoint is added to the cached point total; for example, 120
                                // with addPoint 5 becomes 125 and the toast shows "+5". A value of
                                // zero leaves the total as it is and shows the plain success
                                // message.
                                if (addPoint != 0) {
                                    int userPoint = User.getLoginUser().getPoint();
                                    int newUserPoint = userPoint + addPoint;
                                    User.getLoginUser().setPoint(newUserPoint);

                                    SZSSToast.makeText(getActivity(), "生日修改成功 +" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    SZSSToast.makeText(getActivity(), "生日修改成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), birthdayDesc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 71172: // 头像修改结果
                        updateUserResultMap = JsonResponseParser.parseWithPoints((JSONObject) msg.obj);
                        int iconCode = (Integer) updateUserResultMap.get("code");
                        String iconDesc = (String) updateUserResultMap.get("desc");

                        if (iconCode == 1) {
                            // On code 1 the cropped bitmap is shown at once through
                            // BitmapUtil.toIconBitmap, before the login check, so the avatar
                            // changes even if the session-expired branch follows.
                            headImageView.setImageBitmap(BitmapUtil.toIconBitmap(croppedBitmap));

                            int addPoint = (Integer) updateUserResultMap.get("addPoint");
                            if (User.getLoginUser() != null) {
                                User.getLoginUser().setIcon(uploadedIconUrl);

                                // Here the addition runs even when addPoint is 0, which leaves the
                                // total unchanged; for example, 120 plus 0 stays 120.
                                int userPoint = User.getLoginUser().getPoint();
                                int newUserPoint = userPoint + addPoint;
                                User.getLoginUser().setPoint(newUserPoint);
                            }
                            else {
                                SZSSToast.makeText(getActivity(), "对不起登录时间已过期，请重新登录", Toast.LENGTH_SHORT).show();
                            }

                            // The toast text depends on addPoint alone and appears after any
                            // session-expired toast shown above.
                            if (addPoint != 0) {
                                SZSSToast.makeText(getActivity(), "头像修改成功 +" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                SZSSToast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            SZSSToast.makeText(getActivity(), iconDesc, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
