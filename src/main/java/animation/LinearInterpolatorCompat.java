package animation;

import android.view.animation.Interpolator;

/**
 * The linear curve, used as the reverse of a linear animation.
 */
public final class LinearInterpolatorCompat implements Interpolator {
	/**
	 * The output equals the input, e.g. 0.3 gives 0.3.
	 */
	public float getInterpolation(float input) {
		return input;
	}
}
