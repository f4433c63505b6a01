/*
 * Swaps an ImageView's drawable between a fade-out and a fade-in, both run on the view's own
 * property animator.
 */
package com.bratavo.me.ui.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * Fades the image out, swaps in the new one and fades it back in.
 */
public class ChangeImageAnimation {

    private final ImageView target;
    private final int newImage;

    public ChangeImageAnimation(ImageView target, @DrawableRes int newImage) {
        this.target = target;
        this.newImage = newImage;
    }

    public void start() {
        target.animate()
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs when the fade-out ends, so the old image is gone from view before
                        // the new one is set.
                        target.setImageResource(newImage);
                        // The animator keeps its listener for later animations, so clearing it
                        // stops the fade-in's end from swapping and fading again.
                        target.animate().alpha(1).setListener(null);
                    }
                });
    }
}
