package animation;

import com.solvavo.vm.LuaTable;

/**
 * A line between two points, each a table of x and y; line style 0 is solid and 1 dashed, with
 * the dash and gap lengths in the line style config.
 */
public final class LineShape extends Shape {
	/**
	 * The first two entries are the line's ends, each a table of x then y.
	 */
	private LuaTable points;
	/**
	 * Kept as text and measured against the canvas view's width when drawn.
	 */
	private String thickness;
	private int lineStyle;
	/**
	 * Read only when the line style is 1.
	 */
	private LuaTable lineStyleConfig;

	public LuaTable getPoints() {
		return points;
	}

	public void setPoints(LuaTable points) {
		this.points = points;
	}

	public String getThickness() {
		return thickness;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public LuaTable getLineStyleConfig() {
		return lineStyleConfig;
	}

	public void setLineStyleConfig(LuaTable lineStyleConfig) {
		this.lineStyleConfig = lineStyleConfig;
	}
}
