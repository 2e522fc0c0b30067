package animation;

/**
 * A shape on a canvas: its id and stroke colour.
 */
public abstract class Shape {
	/**
	 * Units a length may use; a point may also be given in percent.
	 */
	public static final String[] LENGTH_UNITS = { "px", "dp" };
	public static final String[] POINT_UNITS = { "px", "dp", "%" };

	private String shapeId;
	private int strokeColor;

	public String getShapeId() {
		return shapeId;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
}
