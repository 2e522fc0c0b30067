package animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * An animation that can run forwards and in reverse.
 */
public interface AnimationCompat {
	Interpolator getForwardInterpolator();

	/**
	 * The curve applied when the animation runs backwards.
	 */
	Interpolator getReverseInterpolator();

	Animation getAnimation();

	long getDelay();

	void setDelay(long delay);
}
