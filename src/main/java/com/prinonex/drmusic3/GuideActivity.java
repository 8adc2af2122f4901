/*
 * Shows a full-screen, swipeable walkthrough. onCreate inflates one page per background image into
 * the flipper and pairs each image with the string at the same index of the guide array. Touches
 * that reach the activity go to a GestureDetector, whose listener turns a horizontal fling into a
 * slide to the next or previous page, with animations chosen by swipe direction. The completion
 * button closes the activity.
 */
package com.prinonex.drmusic3;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonex.drmusic3.cmn.AViewFlipper;

public class GuideActivity extends AppCompatActivity implements
        View.OnClickListener {
    private String[] mGuideStr;

    private AViewFlipper flipper;

    private GestureDetector detector;

    private static final String TAG = "GuideActivity";
    private static final boolean D = true;

    /**
     * Page images in display order. Index i is paired with guide string i, so the guide string
     * array needs at least as many entries as this array, or onCreate fails with an index error.
     */
    private int[] mBgList = {R.drawable.guide01_new, R.drawable.guide02_new,
            R.drawable.guide03_new, R.drawable.guide04_new,
            R.drawable.guide05_new, R.drawable.guide06_new };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 状态栏设为全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mGuideStr = getResources().getStringArray(R.array.guide);
        flipper = (AViewFlipper) findViewById(R.id.viewFlipper);
        // Pages are added in array order, so the first image becomes the first page shown.
        for (int i = 0; i < mBgList.length; i++)
            setFlipperImage(mBgList[i], mGuideStr[i]);
        CustomGestureDetector customGestureDetector = new CustomGestureDetector();
        detector = new GestureDetector(this, customGestureDetector);
        Button btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
    }

    //向引导画面所有FlipperImage设图

    private void setFlipperImage(int res, String s) {
        // Each call inflates a fresh container with no parent, attaches it to the flipper, then
        // fills in its image and caption.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.flippercontainer, null);
        flipper.addView(view);
        ImageView guideImage = (ImageView) view.findViewById(R.id.guideView);
        TextView guideText = (TextView) view.findViewById(R.id.guideText);
        guideText.setText(s);
        guideImage.setImageResource(res);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:// 关闭引导
                finish();

                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is fed to the detector so it can recognise flings; its verdict is ignored,
        // and the default handling decides the return value.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    // 接收滑动事件

    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A right-to-left swipe (start x greater than end x, e.g. 600 to 100) slides pages
            // leftward and shows the next one. The animations are set before the flip so that this
            // transition uses them.
            if (e1.getX() > e2.getX()) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_in_left));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_out_left));
                flipper.showNext();
            }
            // A left-to-right swipe shows the previous page with rightward animations. If both x
            // values are equal, neither branch runs and the page stays put.
            if (e1.getX() < e2.getX()) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_in_right));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_out_right));
                flipper.showPrevious();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
