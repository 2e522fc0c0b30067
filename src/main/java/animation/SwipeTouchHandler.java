/*
 * Turns touch events into pull gestures along one axis and reports them to a ScrollController.
 * Orientation 2 follows vertical moves and pulls at the top when the controller allows it,
 * otherwise at the bottom; orientation 1 does the same with left and right. Two state machines run
 * side by side: primary values 0 to 3 for top or left pulls, and secondary values 4 to 7 for
 * bottom or right pulls, where the middle two values mean below or beyond the threshold and the
 * last one is set on release. Each down event must go to handleActionDown before the moves and the
 * up event reach onTouchEvent, because only that call resets both machines and records the start
 * point.
 */
package animation;

import android.view.MotionEvent;

public final class SwipeTouchHandler {
	private int deltaX;
	private int deltaY;
	private float x;
	private float y;
	/**
	 * Thresholds: verticalOffset and horizontalOffset apply to the top and left pulls, and the two
	 * edge offsets apply to the bottom and right pulls; all start at 0.
	 */
	public int verticalOffset = 0;
	public int horizontalOffset = 0;
	public int verticalEdgeOffset = 0;
	public int horizontalEdgeOffset = 0;
	/**
	 * 0 and 4 are the reset values of the two machines; setState(0) and setSecondaryState(4) also
	 * reset the matching pull in the controller.
	 */
	private int state = 0;
	private int secondaryState = 4;
	private int lastAction;
	private Boolean primaryScrolled = false;
	private Boolean secondaryScrolled = false;
	private float lastX = 0.0F;
	private float lastY = 0.0F;
	private ScrollController scrollController;
	private int mOrientation;

	public SwipeTouchHandler(ScrollController scrollController, int orientation) {
		this.lastAction = 4;
		this.scrollController = scrollController;
		this.mOrientation = orientation;
	}

	public final void setState(int s) {
		this.state = s;
		if(s == 0) {
			this.scrollController.resetPrimary();
		}

	}

	public final int getState() {
		return this.state;
	}

	public final void setSecondaryState(int s) {
		this.secondaryState = s;
		if(this.secondaryState == 4) {
			this.scrollController.resetSecondary();
		}

	}

	public final void handleActionDown(MotionEvent event) {
		this.lastAction = event.getAction();
		// A new gesture resets both state machines and the last touch point.
		if(this.lastAction == MotionEvent.ACTION_DOWN) {
			this.lastY = event.getY();
			this.lastX = event.getX();
			this.state = 0;
			this.secondaryState = 4;
			this.scrollController.resetPrimary();
			this.scrollController.resetSecondary();
		}
	}

	public final void onTouchEvent(MotionEvent event) {
		this.lastAction = event.getAction();
		switch(this.lastAction) {
			// Releasing past the threshold (state 2 or 6) fires the release callback. State 1 or 5
			// only resets the pull.
			case MotionEvent.ACTION_UP:
				// setState(3) does not reset the controller, so the reset is called explicitly
				// after the release callback; the field keeps 3 until the next down event.
				if(this.state == 2) {
					this.setState(3);
					this.scrollController.onPrimaryStateChanged(3);
					this.scrollController.onPrimaryReleased();
					this.scrollController.resetPrimary();
				} else if(this.state != 1) {
					if(this.secondaryState == 6) {
						this.setSecondaryState(7);
						this.scrollController.onSecondaryStateChanged(7);
						this.scrollController.onSecondaryReleased();
						this.scrollController.resetSecondary();
					} else if(this.secondaryState != 5) {
						if(this.state != 0) {
							this.state = 0;
							this.scrollController.resetPrimary();
						}

						if(this.secondaryState != 4) {
							this.secondaryState = 4;
							this.scrollController.resetSecondary();
						}
					} else {
						this.scrollController.resetSecondary();
					}
				} else {
					// A top or left pull that never crossed the threshold is reset in the
					// controller, while the state stays 1 until the next down event.
					this.scrollController.resetPrimary();
				}

				// With the last point zeroed, a move that arrives without a preceding down is
				// measured from 0,0.
				this.primaryScrolled = false;
				this.secondaryScrolled = false;
				this.lastY = 0.0F;
				this.lastX = 0.0F;
				break;
			// Deltas are relative to the previous move, truncated toward zero, positive when moving
			// right or down.
			case MotionEvent.ACTION_MOVE:
				this.x = event.getX();
				this.y = event.getY();
				// Example: going from 5.0 to 7.9 gives 2, and the way back gives -2; lastX keeps
				// the raw float, so moves that are each under one pixel give 0 even when they add
				// up.
				this.deltaX = this.x > this.lastX?(int)(this.x - this.lastX):-((int)(this.lastX - this.x));
				this.deltaY = this.y > this.lastY?(int)(this.y - this.lastY):-((int)(this.lastY - this.y));
				this.lastX = this.x;
				this.lastY = this.y;
				if(this.mOrientation == 2) {
					// While the top can be pulled it gets the delta unchanged. Entering state 1
					// needs a downward delta, and the strict comparisons mean a distance of
					// exactly verticalOffset keeps the current state: with an offset of 100, a
					// distance of 120 gives state 2, and a later 80 gives state 1 again.
					if(this.scrollController.canPullTop()) {
						this.scrollController.pullTop(this.deltaY);
						int topPullDistance = this.scrollController.getTopPullDistance();
						if(this.state == 0 && this.deltaY > 0) {
							this.setState(1);
							this.primaryScrolled = true;
							this.scrollController.onPrimaryStateChanged(1);
							return;
						}

						if(this.state == 1 && topPullDistance > this.verticalOffset) {
							this.setState(2);
							this.scrollController.onPrimaryStateChanged(2);
							return;
						}

						if(this.state == 2 && topPullDistance < this.verticalOffset) {
							this.setState(1);
							this.scrollController.onPrimaryStateChanged(1);
							return;
						}
					} else {
						// The top pull is dropped without calling resetPrimary. The bottom gets
						// the negated delta, so an upward move of 15 pulls by 15, and unlike the
						// top, entering state 5 needs no particular delta sign.
						this.state = 0;
						this.primaryScrolled = false;
						if(this.scrollController.canPullBottom()) {
							this.scrollController.pullBottom(-this.deltaY);
							int bottomPullDistance = this.scrollController.getBottomPullDistance();
							if(this.secondaryState == 4) {
								this.setSecondaryState(5);
								this.secondaryScrolled = true;
								this.scrollController.onSecondaryStateChanged(5);
								return;
							}

							if(this.secondaryState == 5 && bottomPullDistance > this.verticalEdgeOffset) {
								this.setSecondaryState(6);
								this.scrollController.onSecondaryStateChanged(6);
							} else if(this.secondaryState == 6 && bottomPullDistance < this.verticalEdgeOffset) {
								this.setSecondaryState(5);
								this.scrollController.onSecondaryStateChanged(5);
							}
							return;
						}

						// Neither edge can be pulled, so the secondary machine falls back to 4
						// without resetting the controller.
						this.secondaryState = 4;
						this.secondaryScrolled = false;
					}
				} else if(this.mOrientation == 1) {
					// Same scheme as the vertical branch, using the left and right pulls and the
					// horizontal offsets, with direct field writes in place of setState.
					if(this.scrollController.canPullLeft()) {
						this.scrollController.pullLeft(this.deltaX);
						int leftPullDistance = this.scrollController.getLeftPullDistance();
						if(this.state == 0 && this.deltaX > 0) {
							this.state = 1;
							this.primaryScrolled = true;
							this.scrollController.onPrimaryStateChanged(this.state);
							return;
						}

						if(this.state == 1 && leftPullDistance > this.horizontalOffset) {
							this.state = 2;
							this.scrollController.onPrimaryStateChanged(this.state);
							return;
						}

						if(this.state == 2 && leftPullDistance < this.horizontalOffset) {
							this.state = 1;
							this.scrollController.onPrimaryStateChanged(this.state);
							return;
						}
					} else {
						this.state = 0;
						this.primaryScrolled = false;
						if(this.scrollController.canPullRight()) {
							this.scrollController.pullRight(-this.deltaX);
							int rightPullDistance = this.scrollController.getRightPullDistance();
							if(this.secondaryState == 4) {
								this.secondaryScrolled = true;
								this.secondaryState = 5;
								this.scrollController.onSecondaryStateChanged(this.secondaryState);
								return;
							}

							if(this.secondaryState == 5 && rightPullDistance > this.horizontalEdgeOffset) {
								this.secondaryState = 6;
								this.scrollController.onSecondaryStateChanged(this.secondaryState);
							} else if(this.secondaryState == 6 && rightPullDistance < this.horizontalEdgeOffset) {
								this.secondaryState = 5;
								this.scrollController.onSecondaryStateChanged(this.secondaryState);
							}
							return;
						}

						this.secondaryState = 4;
						this.secondaryScrolled = false;
					}
				}
		}

	}

	/**
	 * True from the move that starts a pull until the up event, or until that edge can no longer
	 * be pulled.
	 */
	public final boolean isScrolling() {
		return this.secondaryScrolled.booleanValue() || this.primaryScrolled.booleanValue();
	}
}
