/*
 * Starts the system image picker for the user's picture. Picking is allowed only when external
 * storage is mounted; otherwise a long toast is shown.
 */
package com.cynetix.haigou.fragments;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cynetix.haigou.view.SZSSToast;

class UserInfoPickImageListener implements OnClickListener 
{
	final UserInformationFragment fragment;
	
	UserInfoPickImageListener(UserInformationFragment fragm)
	{
		fragment=fragm;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断是否有SD卡
		{
			Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 调用系统的相册
			// Request code 2 lets the fragment's onActivityResult tell this pick apart from its
			// other results.
			fragment.startActivityForResult(picIntent, 2);
		}
		else
		{
			SZSSToast.makeText(fragment.getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

}
