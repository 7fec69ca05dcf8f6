/*
 * Builds the view animations for a fan of option buttons: a centred rotation, an overshooting
 * slide out and an anticipating slide back. startShowAnimation and startHideAnimation look up each
 * id in the parent, derive its travel from the view's margins, and stagger the start delays by 20
 * ms per view. Show leaves the views visible at their final offset through fillAfter; hide slides
 * them back to their layout position and sets them GONE when each animation ends. Every id must
 * resolve in the parent to a view with MarginLayoutParams.
 */
package com.torrono.imusic.kalaok.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class OptionsAnimations
{
    /**
     * These offsets adjust the travel: x distance is the margin minus 15 and y distance is the
     * bottom margin minus 13.
     */
    private static int xOffset = 15;
    private static int yOffset = -13;

    /**
     * Pivots at the view's centre (0.5 of its own size on both axes); fillAfter keeps the final
     * angle once it ends.
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis)
    {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillAfter(true);
        return rotate;
    }

    /**
     * OvershootInterpolator with tension 2 carries the view past its target and settles it back.
     */
    public static Animation getOptionsShowAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int durationMillis, int startOffset)
    {
        TranslateAnimation translate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translate.setFillAfter(true);
        translate.setDuration(durationMillis);
        translate.setStartOffset(startOffset);
        OvershootInterpolator interpolator = new OvershootInterpolator(2f);
        translate.setInterpolator(interpolator);
        return translate;
    }

    /**
     * AnticipateInterpolator with tension 2 first pulls the view backwards, then moves it to the
     * target.
     */
    public static Animation getOptionsHideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int durationMillis, int startOffset)
    {
        TranslateAnimation translate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translate.setFillAfter(true);
        translate.setDuration(durationMillis);
        translate.setStartOffset(startOffset);
        AnticipateInterpolator interpolator = new AnticipateInterpolator(2f);
        translate.setInterpolator(interpolator);
        return translate;
    }

    /**
     * The first three ids move by rightMargin and the rest by leftMargin. The delay (ids.length -
     * i) * 20 makes later ids start first: with 5 ids, the delays are 100, 80, 60, 40 and 20 ms.
     * With rightMargin 115 and bottomMargin 63, a view ends at (100, 50).
     */
    public static void startShowAnimation(ViewGroup parentView, int[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            View v = parentView.findViewById(ids[i]);
            v.setVisibility(View.VISIBLE);
            MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();
            if (i < 3)
            {
                v.startAnimation(OptionsAnimations.getOptionsShowAnimation(0, params.rightMargin - xOffset, 0, params.bottomMargin + yOffset, 300, (ids.length - i) * 20));
            }
            else
            {
                v.startAnimation(OptionsAnimations.getOptionsShowAnimation(0, params.leftMargin - xOffset, 0, params.bottomMargin + yOffset, 300, (ids.length - i) * 20));
            }
        }
    }

    /**
     * Mirrors the show: each view starts at its margin-derived offset and returns to 0, and the
     * delay i * 20 makes the first id move first.
     */
    public static void startHideAnimation(ViewGroup parentView, int[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            final View v = parentView.findViewById(ids[i]);
            // The view is made visible so the slide can be seen; it is hidden only once its own
            // animation ends.
            v.setVisibility(View.VISIBLE);
            MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();
            Animation animation;
            if (i < 3)
            {
                animation = OptionsAnimations.getOptionsHideAnimation(params.rightMargin - xOffset, 0, params.bottomMargin + yOffset, 0, 300, i * 20);
            }
            else
            {
                animation = OptionsAnimations.getOptionsHideAnimation(params.leftMargin - xOffset, 0, params.bottomMargin + yOffset, 0, 300, i * 20);
            }
            animation.setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    v.setVisibility(View.GONE);
                }
            });
            v.startAnimation(animation);
        }
    }
}
