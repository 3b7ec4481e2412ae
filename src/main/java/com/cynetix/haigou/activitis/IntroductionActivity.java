/*
 * Runs a full-screen introduction: four bundled images are handed to a MyImageViewGroup, a
 * CircleView is tied to that group, and a click on the start button goes to
 * IntroductionDoneListener. The group receives IntroHandler, so the messages it sends with codes
 * 74241 and 74242 show or hide the start button on the main thread. Analytics page and session
 * tracking bracket each visible period through onResume and onPause.
 */
package com.cynetix.haigou.activitis;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.cynetix.haigou.R;
import com.cynetix.haigou.util.ImagePipelineConfigFactory;
import com.cynetix.haigou.view.CircleView;
import com.cynetix.haigou.view.MyImageViewGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends ActionBarActivity {
    public static final String TAG = IntroductionActivity.class.getSimpleName();
    private MyImageViewGroup imageGroup;
    private CircleView circleView;
    private Button startButton;
    private List<Integer> images;
    private IntroHandler introHandler;
    public static Bitmap cachedBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏,并且设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes come before super.onCreate and setContentView. A window feature
        // requested after the content is set throws, so this order must stay.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The Fresco image pipeline is set up here, with the app's own pipeline configuration,
        // before the layout is inflated and the image group is populated.
        Fresco.initialize(this, ImagePipelineConfigFactory.createImagePipelineConfig(this));
        setContentView(R.layout.activity_introduction);
        // The four resource ids are passed to populate in the order they are added here.
        images = new ArrayList<Integer>();
        images.add(R.mipmap.leadimg1);
        images.add(R.mipmap.leadimg2);
        images.add(R.mipmap.leadimg3);
        images.add(R.mipmap.leadimg4);
        introHandler = new IntroHandler();
        imageGroup = (MyImageViewGroup) findViewById(R.id.introduction_image_group);
        imageGroup.populate(this, images);
        circleView = (CircleView) findViewById(R.id.introduction_circle_view);
        // The handler is set after populate. From this point the group can toggle the start button
        // by sending messages to it.
        imageGroup.setFragmentHandler(introHandler);
        circleView.setImageViewGroup(imageGroup);
        startButton = (Button) findViewById(R.id.introduction_start_IB);
        startButton.setOnClickListener(new IntroductionDoneListener(this));
    }

    // Shows or hides the start button
    private class IntroHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A message with any other code is ignored and leaves the button as it is.
            switch (msg.what) {
                case 74242:
                    IntroductionActivity.this.startButton.setVisibility(View.INVISIBLE);
                    break;

                case 74241:
                    IntroductionActivity.this.startButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses TAG as the page name and is ended in onPause, so each start has a
        // matching end.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageGroup != null) {
            imageGroup.removeAllViews();
            imageGroup = null;
        }
        if (circleView != null) {
            circleView = null;
        }
        if (startButton != null) {
            startButton = null;
        }
        if (introHandler != null) {
            introHandler = null;
        }
    }
}
