/*
 * Animator listener that removes a view from the layout once its animation ends, as a fade-out
 * needs.
 */
package com.bratavo.me.ui.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view when its animation ends.
 */
public class HideAnimationListener extends AnimatorListenerAdapter {

    private final View view;

    public HideAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the view stops taking up space.
        view.setVisibility(View.GONE);
    }
}
