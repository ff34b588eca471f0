/*
 * Interpolator that rises as a parabola to about 1, then bounces through three shrinking dips
 * below 1 before settling.
 */
package com.quaderia.sdk.internal.ui;

import android.view.animation.Interpolator;

public final class DockBounceInterpolator implements Interpolator {
	
	/**
	 * Returns the value of the interpolator. 
	 * @param input A value between 0 and 1.0 indicating our current point in the animation where 0 represents the start and 1.0 represents the end
	 * @return A single float value that will indicate the value to use to make the animation happen
	 */
	@Override
	public final float getInterpolation(float input) {
		// Stretches the input so 1.0 becomes 1.1226, where the last arc gives 0.95 + 8 × 0.0791² ≈
		// 1.0.
		input = input * 1.1226f;
		   
		// There are four parabolas of curvature 8 that meet at about 1.0 at each boundary, with
		// dips bottoming out at 0.7, 0.9 and 0.95.
		if (input < 0.3535f) {
			return input * input * 8;
		} else if (input < 0.7408f) {
			// Input 0.5 scales to 0.5613, lands here and gives 8 × 0.0141² + 0.7 ≈ 0.702; at the
			// lower boundary of 0.3535 this arc also gives about 1.0.
			return (input - 0.54719f) * (input - 0.54719f) * 8 + 0.7f;
		} else if (input < 0.9644f) {
			return (input - 0.8526f) * (input - 0.8526f) * 8 + 0.9f;
		} else {
			// Input above 1 is not clamped, so it keeps climbing past 1 on this arc.
			return (input - 1.0435f) * (input - 1.0435f) * 8 + 0.95f;
		}
		
	}
	
}
