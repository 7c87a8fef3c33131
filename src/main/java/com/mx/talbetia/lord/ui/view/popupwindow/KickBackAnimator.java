/*
 * TypeEvaluator that maps the animator's fraction onto a back-ease-out curve between the start and
 * end values.
 */
package com.mx.talbetia.lord.ui.view.popupwindow;

import android.animation.TypeEvaluator;

/**
 * Moves from the start to the end value, overshooting the end a little before settling back
 * (an ease-out with a kick back). The curve is drawn over the animator's own time: only the
 * fraction that has passed shapes the value, so the duration given here is not needed.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

	/** How far it overshoots: about 10 % of the way. */
	private static final float OVERSHOOT = 1.70158f;

	public void setDuration(float duration) {
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		// With t = fraction - 1: fraction 0 gives t = -1, and the factor is (2.70158 * -1 +
		// 1.70158) + 1 = 0, which is the start value. Fraction 1 gives t = 0 and a factor of 1,
		// which is the end value. In between, the factor rises above 1 before it comes back.
		float t = fraction - 1;
		return (endValue - startValue) * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + startValue;
	}
}
