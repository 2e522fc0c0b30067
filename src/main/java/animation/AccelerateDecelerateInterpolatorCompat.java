package animation;

import android.view.animation.Interpolator;

/**
 * The accelerate-decelerate curve, used as the reverse of an accelerate-decelerate animation.
 */
public final class AccelerateDecelerateInterpolatorCompat implements Interpolator {
	/**
	 * Cos((t+1)π)/2 + 0.5 gives 0 at t=0, 0.5 at t=0.5 and 1 at t=1.
	 */
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
	}
}
