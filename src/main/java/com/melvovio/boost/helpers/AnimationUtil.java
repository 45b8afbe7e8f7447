/*
 * Static helpers that change a view's visibility and play a matching animation. The alpha pair
 * fades over 200 ms and toggles between VISIBLE and INVISIBLE. The attachment pair plays the
 * translate_show and translate_hide animation resources and toggles between VISIBLE and GONE.
 */
package com.melvovio.boost.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvovio.boost.R;

public class AnimationUtil {


    public static void showAnimationAlpha(View v) {
        // This guard stops a fade-in from restarting on a view that is already visible.
        if (v.getVisibility() != View.VISIBLE) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(200);
            v.startAnimation(fadeIn);
            // The visibility changes at once; the running animation only draws the fade over it.
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void hideAnimationAlpha(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(200);
            v.startAnimation(fadeOut);
            // INVISIBLE keeps the view's layout space, unlike the GONE used by the attachment
            // helpers below.
            v.setVisibility(View.INVISIBLE);
        }
    }

    public static void showAnimationAttachment(View view) {
        // Only a GONE view is shown here. A view left INVISIBLE by hideAnimationAlpha is ignored
        // by this method.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.translate_show);
            view.startAnimation(a);
        }
    }

    public static void hideAnimationAttachment(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            // The view becomes GONE before the slide-out starts, so its layout space is freed at
            // once.
            view.setVisibility(View.GONE);
            Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.translate_hide);
            view.startAnimation(a);
        }
    }
}
