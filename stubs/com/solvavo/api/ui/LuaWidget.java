package com.solvavo.api.ui;

import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Stand-in for the platform's widget base: a table of the widget's properties, its view (RJ),
 * its parent (anJ) and its state (any), which is KONY_WIDGET_BACKUP until the view is built.
 */
public abstract class LuaWidget extends LuaTable {
	public static final String ATTR_WIDGET_ID = "id";
	public static final String ATTR_WIDGET_SKIN = "skin";
	public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
	public static final int KONY_WIDGET_BACKUP = 0;
	public static final int KONY_WIDGET_RESTORE = 1;

	public int any = KONY_WIDGET_BACKUP;
	public View RJ;
	public LuaWidget anJ;
	protected boolean isLayoutSwaped;

	public LuaWidget(LuaTable formModel, LuaTable staticProps) {
		init(formModel, staticProps, null);
	}

	public LuaWidget(int type, int capacity, float weight, boolean visible) {
	}

	/** Takes the properties of the three tables, later ones over earlier ones. */
	public void init(LuaTable inputTable, LuaTable staticProps, LuaTable specialProps) {
		for (LuaTable table : new LuaTable[] { inputTable, staticProps, specialProps }) {
			if (table != null) {
				map.putAll(table.map);
			}
		}
	}

	public abstract int getWidth();

	/** Hands a property change to f on the UI thread. */
	public void m(final Object key, final Object value) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			f(key, value);
		} else {
			KonyMain.a(new Runnable() {
				public void run() {
					f(key, value);
				}
			});
		}
	}

	protected void f(Object key, Object value) {
	}

	protected void setWidgetEvents() {
	}

	protected void setWidgetID(View view) {
		view.setContentDescription(String.valueOf(getTable(ATTR_WIDGET_ID)));
	}

	public void cleanup() {
		RJ = null;
	}

	public void copyProperties(LuaWidget other) {
		map.putAll(other.map);
	}

	public void setSegUIWidgetType() {
	}

	protected boolean isMirroringFlexPropertiesRequiredForRTL() {
		return false;
	}

	protected void swapLeftAndRightProperties() {
	}
}
