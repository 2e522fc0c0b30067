/*
 * Tests the canvas widget, the 3D rotation animation, the swipe touch handler and the dimension
 * parser under Robolectric. The canvas tests build shapes as Lua tables, draw the widget into a
 * real 100×100 bitmap and read single pixels. The rotation test swaps in a camera shadow that
 * records turns. The pull test drives the touch handler with synthetic events against a recording
 * controller.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.garviro.mobile.SalesTools;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes drawing real, so pixel reads show what the canvas actually drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasAndGesturesTest {
	@Test
	public void canvasDrawsItsLinesAndFollowsShapeChanges() {
		Robolectric.buildActivity(SalesTools.class).setup();
		LuaTable input = new LuaTable();
		input.setTable("id", "canvas1");
		// Line l1 runs from (0px, 50%) to (100%, 50%), a horizontal red stroke across the middle
		// of the 100×100 view. Pixel (50, 50) is red, while (50, 10) lies well outside the 6px
		// stroke and reads 0, which is transparent.
		input.setTable("shapesData", list(line("l1", "0px", "50%", "100%", "50%", "FF0000")));
		CanvasWidget canvas = new CanvasWidget(input, null, null);
		View view = canvas.getWidget();
		assertEquals(Color.RED, pixel(view, 50, 50));
		assertEquals(0, pixel(view, 50, 10));

		// l2 is a vertical blue line at x = 50%. The update names only l1 and its stroke colour,
		// so l1 keeps its points and turns green.
		canvas.addShapes(list(line("l2", "50%", "0px", "50%", "100%", "0000FF")));
		LuaTable update = new LuaTable();
		update.setTable("shapeid", "l1");
		update.setTable("strokeColor", "00FF00");
		canvas.updateShapes(list(update));
		// Changes made through add, update and remove are checked only after the main looper has
		// run its queued work.
		ShadowLooper.idleMainLooper();
		// (20, 50) lies on l1 only and (50, 20) on l2 only, so each colour is read away from the
		// crossing at (50, 50).
		assertEquals(Color.GREEN, pixel(view, 20, 50));
		assertEquals(Color.BLUE, pixel(view, 50, 20));
		// The update is also written back into the shapesData table, not only into the drawn
		// shape.
		assertEquals("00FF00", ((LuaTable) shapesData(canvas).list.get(0)).getTable("strokeColor"));

		canvas.removeShapes(list("l2"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shapesData(canvas).size());
		assertEquals(0, pixel(view, 50, 20));
		canvas.clear();
		ShadowLooper.idleMainLooper();
		// clear drops the shapesData property entirely, leaving Lua nil rather than an empty
		// table.
		assertSame(LuaNil.nil, canvas.getTable("shapesData"));
		assertEquals(0, pixel(view, 20, 50));
		// Adding after clear starts from no shapes. Removing l4 in the same pass, before the
		// looper idles, leaves only the green l5 drawn.
		canvas.addShapes(list(line("l4", "50%", "0px", "50%", "100%", "0000FF"), line("l5", "0px", "50%", "100%", "50%", "00FF00")));
		canvas.removeShapes(list("l4"));
		ShadowLooper.idleMainLooper();
		assertEquals(Color.GREEN, pixel(view, 20, 50));
		assertEquals(0, pixel(view, 50, 20));
		// Assigning shapesData replaces every shape, and the next draw shows it without idling the
		// looper.
		canvas.setTable("shapesData", list(line("l3", "0px", "50%", "100%", "50%", "FF0000")));
		assertEquals(Color.RED, pixel(view, 20, 50));
	}

	@Test
	public void invalidShapesAreRefusedAndNothingIsHalfAdded() {
		LuaTable input = new LuaTable();
		input.setTable("shapesData", list(line("l1", "0px", "0px", "10px", "10px", "FF0000")));
		Robolectric.buildActivity(SalesTools.class).setup();
		CanvasWidget canvas = new CanvasWidget(input, null, null);
		canvas.getWidget();
		LuaTable noType = line("l4", "0px", "0px", "1px", "1px", "FF0000");
		// The shape type is set to null on a line that is otherwise valid.
		noType.setTable("shapeType", null);
		// Code 6001 covers malformed shapes: no id, no type, or a point in a unit points may not
		// use ("0pt").
		assertEquals(6001, addFails(canvas, line(null, "0px", "0px", "1px", "1px", "FF0000")));
		assertEquals(6001, addFails(canvas, noType));
		assertEquals(6001, addFails(canvas, line("l5", "0px", "0pt", "1px", "1px", "FF0000")));
		// Code 6002 covers duplicate ids, whether they clash with the existing l1 or repeat within
		// one batch.
		assertEquals(6002, addFails(canvas, line("l1", "0px", "0px", "1px", "1px", "FF0000")));
		assertEquals(6002, addFails(canvas, line("l6", "0px", "0px", "1px", "1px", "FF0000"), line("l6", "1px", "1px", "2px", "2px", "FF0000")));
		// The batch with the repeated l6 fails as a whole: only l1 remains in shapesData and in
		// the shapes map, so the first l6 was not kept either.
		assertEquals(1, shapesData(canvas).size());
		assertEquals("[l1]", canvas.shapes.keySet().toString());
	}

	@Test
	@Config(shadows = RecordingCamera.class)
	public void rotationTurnsAboutTheCentreAndInterpolatorsGetTheirMirrors() {
		View view = new View(Robolectric.buildActivity(SalesTools.class).setup().get());
		// The view is measured at 200×100, so its centre is (100, 50).
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		RecordingCamera.turns.clear();
		// The expected result is a 45° turn about that centre. Halfway (0.5) between 0 and 90
		// degrees gives 45, and the recording camera hands that back as a plain rotation.
		Matrix expected = new Matrix();
		expected.setRotate(45);
		expected.preTranslate(-100, -50);
		expected.postTranslate(100, 50);
		// Directions 0, 1 and 2 each yield the same matrix and turn about X, Y and Z in that
		// order, as the recorded list shows.
		for (int direction = 0; direction < 3; direction++) {
			Transformation transformation = new Transformation();
			new Rotate3dAnimation(view, 0, 90, 5, 5, direction).applyTransformation(0.5f, transformation);
			assertEquals(expected, transformation.getMatrix());
		}
		assertEquals("[X 45.0, Y 45.0, Z 45.0]", RecordingCamera.turns.toString());
		// Reverse mappings: linear and compat linear mirror each other, accelerate and decelerate
		// swap, accelerate-decelerate maps to its compat class, and bounce falls back to compat
		// linear.
		assertReverse(new LinearInterpolator(), LinearInterpolatorCompat.class);
		assertReverse(new LinearInterpolatorCompat(), LinearInterpolator.class);
		assertReverse(new AccelerateInterpolator(), DecelerateInterpolator.class);
		assertReverse(new DecelerateInterpolator(), AccelerateInterpolator.class);
		assertReverse(new AccelerateDecelerateInterpolator(), AccelerateDecelerateInterpolatorCompat.class);
		assertReverse(new BounceInterpolator(), LinearInterpolatorCompat.class);
		// The compat curve matches the platform one at 0.3 to within 1e-6.
		assertEquals(new AccelerateDecelerateInterpolator().getInterpolation(0.3f), new AccelerateDecelerateInterpolatorCompat().getInterpolation(0.3f), 1e-6);
	}

	@Test
	public void pullsPassThroughTheirStatesAndRelease() {
		// Allows top and left pulls only, because the controller answers left with the top flag.
		Pull pull = new Pull(true, false);
		// Mode 2 is used with the vertical drags here and mode 1 with the horizontal one.
		SwipeTouchHandler handler = new SwipeTouchHandler(pull, 2);
		handler.verticalOffset = 40;
		// Dragging down from y = 0 through 10 to 60, with the vertical offset at 40, walks the
		// primary pull through states 1, 2 and 3 and then releases it.
		drag(handler, 0, 0, 0, 10, 0, 60);
		assertEquals("[primary 1, primary 2, primary 3, primary released]", pull.calls.toString());

		pull = new Pull(false, true);
		handler = new SwipeTouchHandler(pull, 2);
		handler.verticalEdgeOffset = 30;
		// An upward drag from y = 100 to 50 on a bottom-only controller gives secondary states 5,
		// 6 and 7, then release.
		drag(handler, 0, 100, 0, 90, 0, 50);
		assertEquals("[secondary 5, secondary 6, secondary 7, secondary released]", pull.calls.toString());

		pull = new Pull(true, false);
		handler = new SwipeTouchHandler(pull, 1);
		handler.horizontalOffset = 40;
		drag(handler, 0, 0, 10, 0, 60, 0);
		assertEquals("[primary 1, primary 2, primary 3, primary released]", pull.calls.toString());
		// Once the pull is released, the handler no longer reports scrolling.
		assertFalse(handler.isScrolling());
	}

	@Test
	public void dimensionsBecomePixels() {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// px is kept as given; dp and bare numbers scale by density and round; % is taken of the
		// 300 reference, so 50% gives 150; text that does not parse gives 0.
		assertEquals(12, DimensionParser.parseDimension("12px", 300));
		assertEquals(Math.round(10 * density), DimensionParser.parseDimension("10dp", 300));
		assertEquals(150, DimensionParser.parseDimension("50%", 300));
		assertEquals(Math.round(7 * density), DimensionParser.parseDimension("7", 300));
		assertEquals(0, DimensionParser.parseDimension("abc", 300));
		// Suffix checks ignore case and accept a bare number. "%" is allowed for points but not
		// for lengths, and "xpx" fails because no number precedes the unit.
		assertTrue(DimensionParser.hasUnitSuffix("12PX", Shape.LENGTH_UNITS) && DimensionParser.hasUnitSuffix("5", Shape.LENGTH_UNITS));
		assertTrue(DimensionParser.hasUnitSuffix("5%", Shape.POINT_UNITS));
		assertFalse(DimensionParser.hasUnitSuffix("5%", Shape.LENGTH_UNITS) || DimensionParser.hasUnitSuffix("xpx", Shape.LENGTH_UNITS));
	}

	private static void assertReverse(Interpolator forward, Class<?> reverse) {
		// A rotation with no view is built only to check which interpolator pair it picks.
		Rotate3dAnimation rotation = new Rotate3dAnimation(null, 0, 90);
		rotation.assignInterpolator(forward);
		assertSame(forward, rotation.getForwardInterpolator());
		assertEquals(reverse, rotation.getReverseInterpolator().getClass());
	}

	/**
	 * Points are x, y pairs. The first pair goes straight to handleActionDown, each middle pair is
	 * a move through onTouchEvent, and the last pair is sent again as the up event.
	 */
	private static void drag(SwipeTouchHandler handler, float... points) {
		handler.handleActionDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
		for (int i = 2; i < points.length; i += 2) {
			handler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
		}
		handler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
	}

	/**
	 * Returns the LuaError code. fail() throws an AssertionError, which is not caught here, so the
	 * test stops if the add succeeds.
	 */
	private static int addFails(CanvasWidget canvas, LuaTable... shapes) {
		try {
			canvas.addShapes(list((Object[]) shapes));
			fail();
		} catch (LuaError e) {
			return e.code;
		}
		return 0;
	}

	/**
	 * Measures and lays the view out at 100×100 before each read and draws into a fresh ARGB
	 * bitmap, so pixels nothing drew over read 0.
	 */
	private static int pixel(View view, int x, int y) {
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static LuaTable shapesData(CanvasWidget canvas) {
		return (LuaTable) canvas.getTable("shapesData");
	}

	/**
	 * Builds a two-point line with a 6px stroke; numbers go in as doubles, as Lua tables carry
	 * them.
	 */
	private static LuaTable line(String id, String x1, String y1, String x2, String y2, String color) {
		LuaTable line = new LuaTable();
		line.setTable("shapeid", id);
		line.setTable("shapeType", 0.0);
		line.setTable("points", list(list(x1, y1), list(x2, y2)));
		line.setTable("strokeColor", color);
		line.setTable("thickness", "6px");
		return line;
	}

	/**
	 * Sequential adds give an array-style table in argument order.
	 */
	private static LuaTable list(Object... values) {
		LuaTable table = new LuaTable();
		for (Object value : values) {
			table.add(value);
		}
		return table;
	}

	/** Camera is inert here: this one records each turn and hands it on as a plain rotation. */
	@Implements(Camera.class)
	public static class RecordingCamera {
		/**
		 * Static and shared across tests, so the rotation test clears it before use.
		 */
		static final List<String> turns = new ArrayList<String>();
		private float degrees;

		@Implementation
		protected void rotateX(float deg) { turn("X", deg); }
		@Implementation
		protected void rotateY(float deg) { turn("Y", deg); }
		@Implementation
		protected void rotateZ(float deg) { turn("Z", deg); }
		@Implementation
		protected void getMatrix(Matrix matrix) { matrix.setRotate(degrees); }

		private void turn(String axis, float deg) {
			turns.add(axis + " " + deg);
			degrees = deg;
		}
	}

	/**
	 * A fake controller that records calls. The top flag also answers left pulls and the bottom
	 * flag right pulls. All four pull distances share one counter.
	 */
	private static final class Pull implements ScrollController {
		final List<String> calls = new ArrayList<String>();
		final boolean top;
		final boolean bottom;
		int distance;

		Pull(boolean top, boolean bottom) {
			this.top = top;
			this.bottom = bottom;
		}

		public boolean canPullTop() { return top; }
		public void pullTop(int delta) { distance += delta; }
		public int getTopPullDistance() { return distance; }
		public boolean canPullBottom() { return bottom; }
		public void pullBottom(int delta) { distance += delta; }
		public int getBottomPullDistance() { return distance; }
		public boolean canPullLeft() { return top; }
		public void pullLeft(int delta) { distance += delta; }
		public int getLeftPullDistance() { return distance; }
		public boolean canPullRight() { return bottom; }
		public void pullRight(int delta) { distance += delta; }
		public int getRightPullDistance() { return distance; }
		public void onPrimaryStateChanged(int state) { calls.add("primary " + state); }
		public void onPrimaryReleased() { calls.add("primary released"); }
		public void resetPrimary() {}
		public void onSecondaryStateChanged(int state) { calls.add("secondary " + state); }
		public void onSecondaryReleased() { calls.add("secondary released"); }
		public void resetSecondary() {}
	}
}
