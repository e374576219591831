/*
 * Maps t to (t − 1)^5 + 1, for example 0.5 → 0.96875, so it moves fast early and settles at 1.
 */
package com.slidingmenu.lib;

import android.view.animation.Interpolator;

class EaseOutQuartInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1;
	}

}
