package com.midevio.ads.ui.coins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Pop 7's coin area: each call adds one image at the given tag image, animates it, and removes
 * it when its animation ends.
 */
public class CoinsLayout extends FrameLayout {

    public CoinsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One coin floats up from the tag image and fades out.
     */
    public void addFloatHeart(ImageView from, int drawable) {
        ImageView coin = addImage(from, drawable);
        animate(coin, ObjectAnimator.ofFloat(coin, "translationY", 0, -getHeight()), 1500);
    }

    /**
     * One small red packet drops down from the tag image and fades out.
     */
    public void showRedPackets(ImageView from, int drawable) {
        ImageView packet = addImage(from, drawable);
        animate(packet, ObjectAnimator.ofFloat(packet, "translationY", 0, getHeight()), 1200);
    }

    private ImageView addImage(ImageView from, int drawable) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(drawable);
        LayoutParams params = new LayoutParams(from.getWidth() > 0 ? from.getWidth() : LayoutParams.WRAP_CONTENT,
                from.getHeight() > 0 ? from.getHeight() : LayoutParams.WRAP_CONTENT);
        params.leftMargin = from.getLeft();
        params.topMargin = from.getTop();
        addView(image, params);
        return image;
    }

    private void animate(ImageView image, ObjectAnimator move, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(move, ObjectAnimator.ofFloat(image, "alpha", 1f, 0f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(image);
            }
        });
        set.start();
    }
}
