/*
 * Runnable that gives the canvas widget's current shape map to its view and requests layout, but
 * only if the widget is still in the restore state.
 */
package animation;

import com.solvavo.api.ui.LuaWidget;

final class ShapeAddRefreshTask implements Runnable {
	private CanvasWidget canvasWidget;

	ShapeAddRefreshTask(CanvasWidget canvasWidget) {
		this.canvasWidget = canvasWidget;
	}

	public final void run() {
		if(this.canvasWidget.any == LuaWidget.KONY_WIDGET_RESTORE) {
			this.canvasWidget.canvasView.setShapes(this.canvasWidget.shapes);
			this.canvasWidget.canvasView.requestLayout();
		}
	}
}
