/*
 * Builds a 3D flip animation that turns a view around the X, Y or Z axis between two angles, using
 * the midpoint of either the activity's af() and ag() values or the view's measured size as the
 * centre. At each frame, applyTransformation interpolates the angle, rotates a Camera and copies
 * the result into the frame's matrix, then shifts that matrix so the turn happens around the
 * centre rather than the top-left corner. assignInterpolator should be called to set the forward
 * interpolator; it also picks a matching reverse interpolator, and AnimationCompat callers read
 * both back.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public final class Rotate3dAnimation extends Animation implements
		AnimationCompat {
	/**
	 * Rotation centre in pixels; it stays 0 when no activity or view is available, which turns
	 * around the top-left corner.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Compared against directionX (0), directionY (1) and directionZ (2); any other value leaves
	 * the matrix unrotated.
	 */
	private int direction;
	private int fromDegrees;
	/**
	 * A value of -1 in both pivots means the computed centre is used instead.
	 */
	private int pivotX;
	private int pivotY;
	private Interpolator mInterpolator;
	private Interpolator reverseInterpolator;
	private int toDegrees;
	public static int directionX;
	public static int directionY = 1;
	private static int directionZ = 2;

	public Rotate3dAnimation(int fromDegrees, int toDegrees) {
		this.direction = directionY;
		this.pivotX = -1;
		this.pivotY = -1;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		KonyMain actController = KonyMain.getActContext();
		if (actController != null) {
			this.centerX = actController.af() / 2;
			this.centerY = actController.ag() / 2;
		}
	}

	public Rotate3dAnimation(View widgetView, int fromDegrees, int toDegrees) {
		this.direction = directionY;
		this.pivotX = -1;
		this.pivotY = -1;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		if (widgetView != null) {
			// Integer halving happens before the 0.5 is added, so a width of 101 gives 50 and the
			// cast drops the fraction.
			this.centerX = (int) (((float) (widgetView.getMeasuredWidth() / 2)) + 0.5f);
			this.centerY = (int) (((float) (widgetView.getMeasuredHeight() / 2)) + 0.5f);
		}
	}

	// The pivot arguments are ignored; rotation always happens around the view's center.
	public Rotate3dAnimation(View widgetView, int fromDegrees, int toDegrees,
			int pivotX, int pivotY, int direction) {
		this.direction = directionY;
		this.pivotX = -1;
		this.pivotY = -1;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		if (widgetView != null) {
			this.centerX = (int) (((float) (widgetView.getMeasuredWidth() / 2)) + 0.5f);
			this.centerY = (int) (((float) (widgetView.getMeasuredHeight() / 2)) + 0.5f);
		}
		this.direction = direction;
		this.pivotX = -1;
		this.pivotY = -1;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {

		final float fromDegrees = this.fromDegrees;
		// Linear blend of the two angles, for example from 0 to 90 at interpolatedTime 0.5 gives
		// 45 degrees.
		float degrees = fromDegrees + (this.toDegrees - fromDegrees)
				* interpolatedTime;

		Camera camera = new Camera();
		Matrix matrix = transformation.getMatrix();
		// save and restore keep this rotation from piling up on the Camera.
		camera.save();
		if (this.direction == directionY) {
			camera.rotateY(degrees);
		} else if (this.direction == directionX) {
			camera.rotateX(degrees);
		} else if (this.direction == directionZ) {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// Camera rotates about the origin, so the matrix first moves the centre to the origin and
		// then moves it back, which turns the view around that point.
		if (this.pivotX != -1 || this.pivotY != -1) {
			matrix.preTranslate(-this.pivotX, -this.pivotY);
			matrix.postTranslate(this.pivotX, this.pivotY);
		} else {
			matrix.preTranslate(-this.centerX, -this.centerY);
			matrix.postTranslate(this.centerX, this.centerY);
		}
	}

	@Override
	public final Interpolator getForwardInterpolator() {
		return this.mInterpolator;
	}

	@Override
	public final Interpolator getReverseInterpolator() {
		return this.reverseInterpolator;
	}

	/**
	 * Pairs each forward curve with its mirror for playback in reverse: accelerate becomes
	 * decelerate and the reverse, and unknown types fall back to LinearInterpolatorCompat.
	 */
	public final void assignInterpolator(Interpolator interpolator) {
		this.mInterpolator = interpolator;
		if (interpolator instanceof LinearInterpolator) {
			this.reverseInterpolator = new LinearInterpolatorCompat();
		} else if (interpolator instanceof AccelerateInterpolator) {
			this.reverseInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			this.reverseInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof LinearInterpolatorCompat) {
			this.reverseInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			this.reverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
		} else {
			this.reverseInterpolator = new LinearInterpolatorCompat();
		}
	}

	@Override
	public final Animation getAnimation() {
		return this;
	}

	@Override
	public final long getDelay() {
		return super.getStartOffset();
	}

	@Override
	public final void setDelay(long delay) {
		super.setStartOffset(delay);
	}
}
