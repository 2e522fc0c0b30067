package animation;

/**
 * The scroll container that a SwipeTouchHandler drives: pulls at its four edges and their state
 * changes.
 */
public interface ScrollController {
	boolean canPullTop();
	/**
	 * Each edge has a canPull check, a pull by a delta and its current pull distance.
	 */
	void pullTop(int delta);
	int getTopPullDistance();
	boolean canPullBottom();
	void pullBottom(int delta);
	int getBottomPullDistance();
	boolean canPullLeft();
	void pullLeft(int delta);
	int getLeftPullDistance();
	boolean canPullRight();
	void pullRight(int delta);
	int getRightPullDistance();
	/**
	 * Primary and secondary each have their own state change, release and reset.
	 */
	void onPrimaryStateChanged(int state);
	void onPrimaryReleased();
	void resetPrimary();
	void onSecondaryStateChanged(int state);
	void onSecondaryReleased();
	void resetSecondary();
}
