/*
 * Shows a full-screen splash dialog whose image zooms and fades in, waits, then zooms further and
 * fades out before dismissing itself. onCreate starts the intro set. When it ends, a new thread
 * runs fadeOutSplash1, which blocks on cancelLatch for up to 10 seconds and then posts the outro
 * animation to the UI thread. startFadeOut releases the latch early and sets the outro length.
 * Dismissal, whether from the outro end or from onStop, goes through the activity's mSplashScreen
 * field, which is then cleared so the dialog is dismissed only once.
 */
package com.jalririx;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GCSplashScreen extends Dialog {
    private static final String TAG = "GCSplashScreen";
    private int mLayoutResId = 0;
    private int mSplash1ViewId = 0;
    private ImageView mSplash1ImageView = null;
    private int mFadeInMs = 0;
    /**
     * Default outro length in ms; startFadeOut changes it only if it runs before the outro is
     * built.
     */
    private int mFadeOutMs = 750;
    /**
     * A count of one means a single countDown ends the wait in fadeOutSplash1.
     */
    private final CountDownLatch cancelLatch = new CountDownLatch(1);

    public GCSplashScreen(Context context, int layoutResId, int splash1ViewId, int fadeInMs) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mLayoutResId = layoutResId;
        mSplash1ViewId = splash1ViewId;
        mFadeInMs = fadeInMs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int durationMs = mFadeInMs;

        Animation.AnimationListener queueFadeSplash1Listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // A separate thread is needed because fadeOutSplash1 blocks on the latch, which
                // would freeze the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fadeOutSplash1();
                    }
                }).start();
            }
        };

        setContentView(mLayoutResId);

        mSplash1ImageView = (ImageView)findViewById(mSplash1ViewId);
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        // CENTER_CROP fills the dialog with the image and crops any edges that do not fit.
        mSplash1ImageView.setScaleType(scaleType);
        mSplash1ImageView.setVisibility(View.VISIBLE);

        // animations
        long duration = 3000;

        // Passing false gives each child its own interpolator and duration, and the set ends with
        // the longer one: at 3000 ms with a 500 ms fade-in, or later if fadeInMs exceeds 3000.
        AnimationSet animSet = new AnimationSet(false);
        // Scales from 95% to 105% around the view's centre.
        Animation scaleAnim = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        final Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);

        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setStartOffset(0);
        scaleAnim.setDuration(duration);

        fadeInAnim.setInterpolator(new LinearInterpolator());
        fadeInAnim.setStartOffset(0);
        fadeInAnim.setDuration(durationMs);

        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(fadeInAnim);
        animSet.setAnimationListener(queueFadeSplash1Listener);
        // Fill-after holds the image at 105% scale and full opacity, which is where the outro
        // scale starts.
        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);

        mSplash1ImageView.startAnimation(animSet);

        // The back button cannot dismiss the splash.
        setCancelable(false);
        GCActivity.setImmersiveMode(getWindow());
    }

    @Override
    protected void onStop() {
        GCActivity mainActivity = (GCActivity)UnityPlayer.currentActivity;
        if (mainActivity.mSplashScreen != null)
        {
            mainActivity.mSplashScreen.dismiss();
            mainActivity.mSplashScreen = null;
        }
        super.onStop();
    }

    private void fadeOutSplash1() {
        final Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                GCActivity mainActivity = (GCActivity)UnityPlayer.currentActivity;
                if (mainActivity.mSplashScreen != null)
                {
                    mainActivity.mSplashScreen.dismiss();
                    mainActivity.mSplashScreen = null;
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        };

        try {
            // A timeout and an interruption both fall through. With the defaults the outro starts
            // at most 10 s after the intro ends, so the whole sequence lasts about 13.75 s for a
            // 3000 ms intro and a 750 ms outro.
            cancelLatch.await(10 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplash1ImageView != null)
                {
                    mSplash1ImageView.getLayoutParams();
                    // Passing true makes both children share the set's accelerating interpolator
                    // and the mFadeOutMs duration.
                    AnimationSet animSet = new AnimationSet(true);

                    Animation scaleAnim = new ScaleAnimation(1.05f, 1.25f, 1.05f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);

                    animSet.setInterpolator(new AccelerateInterpolator());
                    animSet.setDuration(mFadeOutMs);
                    animSet.setStartOffset(0);

                    animSet.setAnimationListener(fadeOutListener);

                    animSet.addAnimation(scaleAnim);
                    animSet.addAnimation(fadeOutAnim);

                    mSplash1ImageView.startAnimation(animSet);
                }
            }
        });
    }

    public static void startFadeOut(int fadeMs) {
        GCActivity mainActivity = ((GCActivity)UnityPlayer.currentActivity);
        // Does nothing once the splash has been dismissed and the field cleared.
        if (mainActivity.mSplashScreen != null) {
            mainActivity.mSplashScreen.mFadeOutMs = fadeMs;
            mainActivity.mSplashScreen.cancelLatch.countDown(); //cancel the queueFadeSplash1 delay-wait
        }
    }
}
