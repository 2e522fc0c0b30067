/*
 * Draws each stored shape on every draw pass. Each shape is cast to LineShape, and its points
 * table holds a start table and an end table of x and y. DimensionParser turns x values, thickness
 * and dash lengths into pixels against the view's width, and y values against its height.
 * setShapes swaps the map and asks for a redraw; cleanup drops the map, so later draws paint only
 * the background.
 */
package animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.solvavo.api.ui.gq;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;

/**
 * Draws a canvas widget's shapes: each line between its two points, its coordinates measured
 * against this view's size.
 */
public final class CanvasView extends View {
	/**
	 * Iteration follows insertion order, so shapes added later paint over earlier ones.
	 */
	private LinkedHashMap<String, Shape> shapes;
	/**
	 * One Paint serves every line, so colour, width and dash are set again for each shape.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CanvasView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setShapes(LinkedHashMap<String, Shape> shapes) {
		this.shapes = shapes;
		// invalidate schedules onDraw, so the new shapes appear on the next frame.
		invalidate();
	}

	public void setSkin(gq skin) {
		// A null skin leaves the view transparent.
		setBackgroundColor(skin == null ? Color.TRANSPARENT : skin.backgroundColor);
	}

	public void cleanup() {
		shapes = null;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setShapes or after cleanup.
		if (shapes == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		for (Shape shape : shapes.values()) {
			LineShape line = (LineShape) shape;
			LuaTable start = (LuaTable) line.getPoints().list.get(0);
			LuaTable end = (LuaTable) line.getPoints().list.get(1);
			paint.setColor(line.getStrokeColor());
			paint.setStrokeWidth(DimensionParser.parseDimension(line.getThickness(), width));
			// Clearing the effect keeps the previous line's dash off a solid line.
			paint.setPathEffect(null);
			// For style 1 the config list holds the dash length, then the gap length; phase 0
			// starts the pattern with a dash.
			if (line.getLineStyle() == 1) {
				LuaTable dash = line.getLineStyleConfig();
				paint.setPathEffect(new DashPathEffect(new float[] {
						DimensionParser.parseDimension(dash.list.get(0).toString(), width),
						DimensionParser.parseDimension(dash.list.get(1).toString(), width) }, 0));
			}
			// Arguments run start x, start y, end x, end y, with each y parsed against the height.
			canvas.drawLine(DimensionParser.parseDimension(start.list.get(0).toString(), width),
					DimensionParser.parseDimension(start.list.get(1).toString(), height),
					DimensionParser.parseDimension(end.list.get(0).toString(), width),
					DimensionParser.parseDimension(end.list.get(1).toString(), height), paint);
		}
	}
}
