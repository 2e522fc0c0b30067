/*
 * Backs a script-facing canvas widget whose shapes arrive as Lua tables under shapesData, are
 * validated into LineShape objects (shapeType 0 is the only type accepted) and are handed to a
 * CanvasView. Property values live in the widget's own table. getWidget builds the view from them
 * and moves the widget from the backup to the restore state, after which property changes and the
 * add, update, remove and clear calls reach the live view through refresh tasks. shapes and
 * shapeTables always share keys, and when shapesData is a table each saved shape table is the same
 * object held in its list. cleanup returns the widget to the backup state.
 */
package animation;

import android.graphics.Color;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gq;
import com.solvavo.api.ui.pu;
import com.solvavo.api.ui.sq;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class CanvasWidget extends LuaWidget {
	/**
	 * Null until getWidget builds the view in the backup state, and set back to null by cleanup.
	 */
	CanvasView canvasView = null;
	/**
	 * Parsed shapes keyed by shape id; the LinkedHashMap iterates in the order the shapes were
	 * added when the map is given to the view.
	 */
	LinkedHashMap<String, Shape> shapes = new LinkedHashMap();
	/**
	 * Source Lua table for each shape id, with the same keys as shapes; updateShapes writes
	 * accepted values back into it and removeShapes uses it to find the entry in the stored
	 * shapesData list.
	 */
	private HashMap<String, LuaTable> shapeTables = new HashMap();

	public CanvasWidget(LuaTable formModel) {
		super(formModel, sq.oT());
	}

	public CanvasWidget(LuaTable inputTable, LuaTable staticProps, LuaTable specialProps) {
		// The initial capacity is the combined entry count of the three tables; inputTable is read
		// directly just below, so only staticProps and specialProps may be null.
		super(0, (inputTable != null ? inputTable.map.size() : 0) + (staticProps != null ? staticProps.map.size() : 0) + (specialProps != null ? specialProps.map.size() : 0), 1.0F, true);
		super.setTable(ATTR_WIDGET_ID, inputTable.getTable(ATTR_WIDGET_ID));
		super.init(inputTable, staticProps, specialProps);
		// Skin, visibility and shapesData are copied only when present, so absent keys are not
		// stored as nil.
		Object skin = inputTable.getTable(ATTR_WIDGET_SKIN);
		if(skin != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, skin);
		}

		Object visible = inputTable.getTable(ATTR_WIDGET_ISVISIBLE);
		if(visible != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
		}

		Object shapesData = inputTable.getTable("shapesData");
		if(shapesData != LuaNil.nil) {
			super.setTable("shapesData", shapesData);
		}

	}

	public final View getWidget() {
		// Once a view has been stored below, later calls return it without rebuilding it or
		// re-reading properties.
		if(this.RJ != null) {
			return this.RJ;
		} else {
			Object value;
			// The view is built only in the backup state; stored visibility, skin and shapes are
			// applied first, and then the state switches to restore so that later property changes
			// go to the live view.
			if(this.any == KONY_WIDGET_BACKUP) {
				this.canvasView = new CanvasView(KonyMain.getActContext());
				value = super.getTable(ATTR_WIDGET_ISVISIBLE);
				if(value != LuaNil.nil) {
					Object converted = LuaValueConverter.convert(value, LuaValueConverter.TYPE_BOOLEAN);
					Boolean visible = converted != null?(Boolean)converted:null;
					if(visible != null) {
						// INVISIBLE, not GONE, so a hidden canvas still keeps its layout space.
						this.canvasView.setVisibility(!visible.booleanValue()?View.INVISIBLE:View.VISIBLE);
					}
				}

				value = super.getTable(ATTR_WIDGET_SKIN);
				if(value != LuaNil.nil) {
					gq skin = SkinFactory.createSkin(value);
					this.canvasView.setSkin(skin);
				}

				value = super.getTable("shapesData");
				// A non-table shapesData is ignored here; if reloadShapes throws, the state switch
				// below is not reached and the widget stays in the backup state.
				if(value instanceof LuaTable) {
					this.reloadShapes(value);
				}

				this.any = KONY_WIDGET_RESTORE;
				this.setWidgetEvents();
				if(KonyMain.aU) {
					this.setWidgetID(this.canvasView);
				}
			}

			this.RJ = this.canvasView;
			return this.RJ;
		}
	}

	public final LuaWidget getParent() {
		return this.anJ;
	}

	public final int getWidth() {
		// Reports the width of the parent returned by getParent, not a width of the canvas itself.
		return this.anJ.getWidth();
	}

	public final Hashtable getProperties() {
		// Returns a new empty table on each call; single values are read through getProperty.
		return new Hashtable();
	}

	public final Object getProperty(String s) {
		return super.getTable(s);
	}

	public final String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	/**
	 * These overrides (enabled, width, height, orientation, font colour, focus and weight) have
	 * empty bodies, so such requests change nothing.
	 */
	public final void setEnabled(boolean b) {
	}

	public final void setWidth(int i) {
	}

	public final void setHeight(int i) {
	}

	public final void handleOrientationChange(int i) {
	}

	public final void setFontColor(Object[] o) {
	}

	public final void setVisibility(boolean b) {
		// The value is always stored so that a later getWidget applies it; the live view is
		// changed only once it exists.
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(b));
		if(this.any == KONY_WIDGET_RESTORE) {
			this.canvasView.setVisibility(b?View.VISIBLE:View.INVISIBLE);
		}

	}

	public final void setFocus() {
	}

	public final void setWeight() {
	}

	public final String toString() {
		return "LuaCanvas: " + this.getTable(ATTR_WIDGET_ID);
	}

	/**
	 * Replaces the whole shape set. Both maps are emptied first, so after a failed parse the view
	 * is given an empty map before the error is rethrown.
	 */
	private void reloadShapes(Object shapesTable) {
		this.shapes.clear();
		this.shapeTables.clear();

		try {
			this.parseShapes((LuaTable)shapesTable);
			this.canvasView.setShapes(this.shapes);
		} catch (Exception e) {
			this.canvasView.setShapes(this.shapes);
			throw e;
		}
	}

	public final void addShapes(LuaTable shapesTable) {
		// Parsing comes first, so invalid input throws before the saved shapesData list is
		// extended, and the rollback leaves nothing from this call in the maps.
		this.parseShapes(shapesTable);
		Object savedDataTable = super.getTable("shapesData");
		if(savedDataTable instanceof LuaTable) {
			LuaTable savedData = (LuaTable)savedDataTable;
			// The input's list entries are appended by reference, so the saved list holds the same
			// table objects that shapeTables recorded.
			savedData.list.addAll(shapesTable.list);
		}

		// A refresh task is created only when the view exists; otherwise the view is built later
		// from the stored shapesData.
		if (this.any == KONY_WIDGET_RESTORE) {
			KonyMain.a(new ShapeAddRefreshTask(this));
		}
	}

	/**
	 * Checks each table entry in order: a non-empty shapeid, then an id not already present (this
	 * includes ids added earlier in the same call, which raises error 6002), then shapeType 0,
	 * then valid points; non-table entries are skipped. Any failure raises a LuaError, and the
	 * catch removes every shape this call added, so the call is all or nothing. Example: ids a, b,
	 * a add a and b, then the second a throws 6002 and both a and b are removed again.
	 */
	private void parseShapes(LuaTable shapesTable) {
		int shapeCount = shapesTable.list.size();
		if(shapeCount > 0) {
			Vector addedIds = new Vector();

			int index;
			try {
				for(index = 0; index < shapeCount; ++index) {
					Object element = shapesTable.list.elementAt(index);
					if(element instanceof LuaTable) {
						LuaTable shapeTable = (LuaTable)element;
						String shapeid = null;
						Shape shape = null;

						try {
							shapeid = (String) LuaValueConverter.convert(shapeTable.getTable("shapeid"), LuaValueConverter.TYPE_STRING);
							if(shapeid != null && !shapeid.isEmpty()) {
								if(!this.shapes.containsKey(shapeid)) {
									Object shapeType = LuaValueConverter.convert(shapeTable.getTable("shapeType"), LuaValueConverter.TYPE_DOUBLE);
									if(shapeType != null) {
										int typeValue = ((Double)shapeType).intValue();
										boolean valid = false;
										// The type is truncated first, so 0.7 counts as 0 and is
										// accepted; any other number throws 6001.
										if(typeValue == 0) {
											valid = true;
										}

										if(valid) {
											if(typeValue == 0) {
												LineShape lineShape = new LineShape();
												boolean hasMandPoints = this.parsePoints(shapeTable, lineShape, null);
												if(hasMandPoints) {
													// Optional fields fall back to defaults: a black
													// stroke, style 0 and thickness 1px; style 1 with a
													// missing or invalid config gets a two-entry config
													// of 1px and 1px.
													if(this.parseStrokeColor(shapeTable, lineShape, null) == false) {
														lineShape.setStrokeColor(Color.BLACK);
													}

													if(this.parseLineStyle(shapeTable, lineShape, null) == false) {
														lineShape.setLineStyle(0);
													} else if(lineShape.getLineStyle() == 1) {
														boolean lineStyleConfPresentandValid = this.parseLineStyleConfig(shapeTable, lineShape, null);
														if(lineStyleConfPresentandValid == false) {
															LuaTable defaultLineStyleConfig = new LuaTable();
															defaultLineStyleConfig.list.add("1px");
															defaultLineStyleConfig.list.add("1px");
															lineShape.setLineStyleConfig(defaultLineStyleConfig);
														}
													}

													if(this.parseThickness(shapeTable, lineShape, null) == false) {
														lineShape.setThickness("1px");
													}
												}

												if(!hasMandPoints) {
													throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value points for shapeType line");
												}

												lineShape.setShapeId(shapeid);
												shape = lineShape;
											}

											// The id is recorded for rollback before the finally
											// block stores the shape, so a failure on a later
											// entry can undo it.
											addedIds.add(shape.getShapeId());
										} else {
											throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeType");
										}
									} else {
										throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeType");
									}
								} else {
									throw new LuaError(6002, "Invalid shapesData", "shapesData has duplicate shape identifier " + shapeid);
								}
							} else {
								throw new LuaError(6001, "Invalid shapesData", "shapesData does not have mandatory value shapeid");
							}
						} finally {
							// shape is non-null only when every check passed, so a failing entry
							// never reaches the maps.
							if(shape != null) {
								this.shapes.put(shape.getShapeId(), shape);
								this.shapeTables.put(shape.getShapeId(), shapeTable);
							}

						}
					}
				}
			} catch (Exception e) {
				// roll back the shapes added by this call
				Iterator iterator = addedIds.iterator();

				// Each id is removed from both maps to keep their keys equal; shapes that existed
				// before the call are untouched.
				for(String addedId; iterator.hasNext(); this.shapeTables.remove(addedId)) {
					addedId = (String)iterator.next();
					this.shapes.remove(addedId);
				}

				throw e;
			}
		}

	}

	/**
	 * Applies the value and returns true only when thickness converts to a string carrying a
	 * length unit, or to a plain number; savedDataTable is written only on success and is null
	 * during the first parse.
	 */
	private static boolean parseThickness(LuaTable inputTable, LineShape lineShape, LuaTable savedDataTable) {
		boolean valid = true;
		Object thickness = LuaValueConverter.convert(inputTable.getTable("thickness"), LuaValueConverter.TYPE_STRING);
		if(thickness != null) {
			String saveData = (String)thickness;
			if((valid = DimensionParser.hasUnitSuffix(saveData, Shape.LENGTH_UNITS)) == true) {
				lineShape.setThickness(saveData);
				if(savedDataTable != null) {
					savedDataTable.setTable("thickness", thickness);
				}
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * Every entry that converts to a string must carry a length unit or be numeric, while entries
	 * that do not convert are skipped. A value that is not a table returns false, so callers fall
	 * back to a default config.
	 */
	private static boolean parseLineStyleConfig(LuaTable inputTable, LineShape lineShape, LuaTable savedDataTable) {
		boolean valid = false;
		Object lineStyleConf = inputTable.getTable("lineStyleConfig");
		if(lineStyleConf instanceof LuaTable) {
			// a table with fewer than two entries counts as valid but is not applied
			valid = true;
			LuaTable saveData = (LuaTable)lineStyleConf;
			if(saveData.size() >= 2) {
				Enumeration elements = saveData.list.elements();

				while(elements.hasMoreElements()) {
					Object test = LuaValueConverter.convert(elements.nextElement(), LuaValueConverter.TYPE_STRING);
					if(test != null && !DimensionParser.hasUnitSuffix((String)test, Shape.LENGTH_UNITS)) {
						valid = false;
						break;
					}
				}

				if(valid) {
					lineShape.setLineStyleConfig(saveData);
					if(savedDataTable != null) {
						savedDataTable.setTable("lineStyleConfig", lineStyleConf);
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Only 0 and 1 are accepted after truncation, so 1.9 counts as style 1, while the saved data
	 * receives the converted double (1.9), not the truncated int.
	 */
	private static boolean parseLineStyle(LuaTable inputTable, LineShape lineShape, LuaTable savedDataTable) {
		boolean valid = true;
		Object lineStyle = inputTable.getTable("lineStyle");
		Object test = LuaValueConverter.convert(lineStyle, LuaValueConverter.TYPE_DOUBLE);
		if(test != null) {
			int saveData = ((Double)test).intValue();
			if(saveData == 0) {
				lineShape.setLineStyle(0);
			} else if(saveData == 1) {
				lineShape.setLineStyle(1);
			} else {
				valid = false;
			}
		} else {
			valid = false;
		}

		if(valid && savedDataTable != null) {
			savedDataTable.setTable("lineStyle", test);
		}

		return valid;
	}

	/**
	 * Only a Lua string is accepted; any exception thrown by pu.aJ counts as invalid and leaves
	 * the shape's stroke colour unchanged.
	 */
	private static boolean parseStrokeColor(LuaTable inputTable, Shape shape, LuaTable savedDataTable) {
		boolean valid = false;
		Object strokeColor = inputTable.getTable("strokeColor");
		if(strokeColor instanceof String) {
			try {
				shape.setStrokeColor(pu.aJ(strokeColor));
				if(savedDataTable != null) {
					savedDataTable.setTable("strokeColor", strokeColor);
				}
				valid = true;
			} catch (Exception e) {
				;
			}
		}

		return valid;
	}

	/**
	 * Requires exactly two points, each a two-entry list whose x and y convert to strings that
	 * carry a point unit or are plain numbers, and the first bad point stops the loop. A one-point
	 * table fails the count check. On failure nothing is set on the shape or saved.
	 */
	private boolean parsePoints(LuaTable inputTable, LineShape lineShape, LuaTable savedDataTable) {
		boolean valid = false;
		LuaTable pointsTable = null;
		Object points = inputTable.getTable("points");
		if(points instanceof LuaTable) {
			pointsTable = (LuaTable)points;
			if(pointsTable.size() == 2) {
				valid = false;
				Enumeration e = pointsTable.list.elements();

				while(e.hasMoreElements()) {
					Object pt = e.nextElement();
					if(pt instanceof LuaTable) {
						LuaTable ptTable = (LuaTable)pt;
						if(ptTable.list.size() == 2) {
							Object x = ptTable.list.elementAt(0);
							Object y = ptTable.list.elementAt(1);
							Object xx = LuaValueConverter.convert(x, LuaValueConverter.TYPE_STRING);
							Object yy = LuaValueConverter.convert(y, LuaValueConverter.TYPE_STRING);
							if(xx != null && yy != null && DimensionParser.hasUnitSuffix((String)xx, Shape.POINT_UNITS) && DimensionParser.hasUnitSuffix((String)yy, Shape.POINT_UNITS)) {
								valid = true;
							} else {
								valid = false;
							}
						} else {
							valid = false;
						}
					} else {
						valid = false;
					}

					if(!valid) {
						break;
					}
				}
			}
		}

		if(valid) {
			if(savedDataTable != null) {
				savedDataTable.setTable("points", points);
			}

			lineShape.setPoints(pointsTable);
		}

		return valid;
	}

	/**
	 * Applies partial updates to existing shapes. Unknown or empty ids, non-table entries and a
	 * shapeType other than 0 are skipped without error, while a missing shapeType still allows the
	 * update. A refresh task is created only when at least one field was accepted and the view
	 * exists. Example: {shapeid="a", lineStyle=1} on a line with no config sets style 1, installs
	 * the 1px default config and triggers a refresh because lineStyle was accepted.
	 */
	public final void updateShapes(LuaTable inputTable) {
		boolean updateRequired = false;
		int count = inputTable.list.size();
		if(count > 0) {
			for(int index = 0; index < count; ++index) {
				Object element = inputTable.list.elementAt(index);
				if(element instanceof LuaTable) {
					LuaTable shapeTable = (LuaTable)element;
					Object shapeIdValue = LuaValueConverter.convert(shapeTable.getTable("shapeid"), LuaValueConverter.TYPE_STRING);
					if(shapeIdValue != null) {
						String shapeId = (String)shapeIdValue;
						if(!shapeId.isEmpty()) {
							Shape shape = this.shapes.get(shapeId);
							if(shape != null) {
								LuaTable savedData = this.shapeTables.get(shapeId);
								boolean updateShape = true;
								Object shapeTypeValue = LuaValueConverter.convert(shapeTable.getTable("shapeType"), LuaValueConverter.TYPE_DOUBLE);
								if(shapeTypeValue != null) {
									int shapeType = ((Double)shapeTypeValue).intValue();
									updateShape = shapeType == 0;
								}

								if(updateShape) {
									// The cast holds because parseShapes creates only LineShape
									// instances.
									LineShape lineShape = (LineShape)shape;
									boolean pointsUpdated = this.parsePoints(shapeTable, lineShape, savedData);
									boolean strokeColorUpdated = this.parseStrokeColor(shapeTable, shape, savedData);
									boolean lineStyleUpdated = this.parseLineStyle(shapeTable, lineShape, savedData);
									boolean lineStyleConfigUpdated = false;
									if(lineShape.getLineStyle() == 1) {
										lineStyleConfigUpdated = this.parseLineStyleConfig(shapeTable, lineShape, savedData);
										// A config stored by an earlier call is kept; the default
										// is installed only when the shape has none.
										if(lineStyleConfigUpdated == false && lineShape.getLineStyleConfig() == null) {
											LuaTable defaultLineStyleConfig = new LuaTable();
											defaultLineStyleConfig.list.add("1px");
											defaultLineStyleConfig.list.add("1px");
											lineShape.setLineStyleConfig(defaultLineStyleConfig);
											if(savedData != null) {
												savedData.setTable("lineStyleConfig", defaultLineStyleConfig);
											}
										}
									}

									boolean thicknessUpdated = this.parseThickness(shapeTable, lineShape, savedData);
									if(!pointsUpdated && !strokeColorUpdated && !lineStyleUpdated && !lineStyleConfigUpdated && !thicknessUpdated) {
										updateShape = false;
									} else {
										updateShape = true;
									}

									if(updateShape) {
										updateRequired = true;
									}
								}
							}
						}
					}
				}
			}

			if(updateRequired && this.any == KONY_WIDGET_RESTORE) {
				KonyMain.a(new ShapeUpdateRefreshTask(this));
			}

		}
	}

	/**
	 * Entries are shape ids, and ids that are not present are ignored. Each removed shape's saved
	 * table is also taken out of the stored shapesData list, so a later reload from that list does
	 * not bring the shape back.
	 */
	public final void removeShapes(LuaTable inputTable) {
		boolean updateRequired = false;
		int shapesCount = inputTable.list.size();
		if(shapesCount > 0) {
			for(int i = 0; i < shapesCount; ++i) {
				Object shapeIdKey = inputTable.list.elementAt(i);
				if(this.shapes.remove(shapeIdKey) != null) {
					Object savedDataForShape = this.shapeTables.remove(shapeIdKey);
					Object savedDataTable = super.getTable("shapesData");
					if(savedDataTable instanceof LuaTable) {
						((LuaTable)savedDataTable).list.remove(savedDataForShape);
					}
					updateRequired = true;
				}
			}

			if(updateRequired && this.any == KONY_WIDGET_RESTORE) {
				KonyMain.a(new ShapeRemoveRefreshTask(this));
			}
		}

	}

	public final void clear() {
		// super.setTable bypasses this class's setTable override, so storing null here skips the
		// restore-state call to m.
		super.setTable("shapesData", null);
		this.shapes.clear();
		this.shapeTables.clear();
		if(this.any == KONY_WIDGET_RESTORE) {
			KonyMain.a(new ShapeClearRefreshTask(this));
		}
	}

	public final String getType() {
		return "LuaCanvas";
	}

	public final LuaWidget getChildWidget(String id) {
		return null;
	}

	public final ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	public final void cleanup() {
		// Releases the view and empties both maps, then returns to the backup state, the state in
		// which getWidget builds a view; queued refresh tasks check that state and do nothing.
		if(this.canvasView != null) {
			this.canvasView.cleanup();
			this.canvasView = null;
		}

		this.shapes.clear();
		this.shapeTables.clear();
		this.any = KONY_WIDGET_BACKUP;
		super.cleanup();
	}

	/**
	 * Every value is stored, and m is called only once the view exists.
	 */
	public final void setTable(Object key, Object value) {
		super.setTable(key, value);
		if(this.any == KONY_WIDGET_RESTORE) {
			this.m(key, value);
		}

	}

	/**
	 * Handles visibility, skin and shapesData itself and passes any other key to the superclass;
	 * in the backup state nothing happens. Interning the key lets the == comparisons below match
	 * interned constants such as the "shapesData" literal.
	 */
	protected final void f(Object key, Object value) {
		if(this.any != KONY_WIDGET_BACKUP) {
			String newLocKey = ((String)key).intern();
			if(newLocKey == ATTR_WIDGET_ISVISIBLE) {
				Object converted = LuaValueConverter.convert(value, LuaValueConverter.TYPE_BOOLEAN);
				Boolean visible = converted != null?(Boolean)converted:null;
				if(visible != null) {
					this.canvasView.setVisibility(!visible.booleanValue()?View.INVISIBLE:View.VISIBLE);
				}
				return;
			} else if(newLocKey == ATTR_WIDGET_SKIN) {
				if(value != null && value != LuaNil.nil) {
					gq skin = SkinFactory.createSkin(value);
					this.canvasView.setSkin(skin);
					return;
				}

				// A null or nil skin removes the skin from the view.
				this.canvasView.setSkin(null);
				return;
			} else if(newLocKey == "shapesData") {
				if(value instanceof LuaTable) {
					this.reloadShapes(value);
					this.canvasView.requestLayout();
					return;
				}

				// Any non-table shapesData, nil included, clears all shapes.
				this.clear();
				return;
			}

			super.f(newLocKey, value);
		}

	}

	/**
	 * The clone is constructed with this widget as its form-model table and then copies its
	 * properties. Visibility is applied explicitly, and left and right properties are swapped for
	 * RTL only if this widget's layout was not already swapped.
	 */
	public final LuaWidget createClone() {
		CanvasWidget clone = new CanvasWidget(this);
		clone.copyProperties(this);
		clone.setSegUIWidgetType();
		Boolean visible = (Boolean)LuaValueConverter.convert(super.getTable(ATTR_WIDGET_ISVISIBLE), LuaValueConverter.TYPE_BOOLEAN);
		if(visible != null) {
			clone.setVisibility(visible.booleanValue());
		}

		if(!this.isLayoutSwaped && this.isMirroringFlexPropertiesRequiredForRTL()) {
			clone.swapLeftAndRightProperties();
		}

		return clone;
	}
}
