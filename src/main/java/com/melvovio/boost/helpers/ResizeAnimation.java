/*
 * Animates a view's layout height linearly from the height it had at construction to a target
 * height over 100 ms, and fill-after keeps the last frame.
 */
package com.melvovio.boost.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
	private final int DURATION = 100;

	private View view;

	private int startHeight;
	private int targetHeight;

	public ResizeAnimation(View v, int targetHeight) {
		this.view = v;
		this.targetHeight = targetHeight;
		// The start height is read only once, here, so a view that has not been laid out yet
		// starts from 0.
		startHeight = v.getHeight();
	}
	
	public ResizeAnimation(View v, int targetHeight, final AnimationListener listener) {
		this.view = v;
		this.targetHeight = targetHeight;
		startHeight = v.getHeight();
		setAnimationListener(listener);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The height is interpolated and then truncated to int. For example, start 40 and target
		// 200 at time 0.5 give 40 + 160 * 0.5 = 120.
		int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		setDuration(DURATION);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
