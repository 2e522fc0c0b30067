package animation;

import com.solvavo.api.ui.gq;
import com.solvavo.api.ui.pu;
import com.solvavo.vm.LuaTable;

/**
 * Builds skins from their script tables.
 */
public final class SkinFactory {
	/**
	 * A table with a "backgroundColor" gives a skin of that colour; anything else gives none.
	 */
	public static gq createSkin(Object skin) {
		// Only a string backgroundColor counts; a numeric or missing one gives no skin.
		if (skin instanceof LuaTable && ((LuaTable) skin).getTable("backgroundColor") instanceof String) {
			return new gq(pu.aJ(((LuaTable) skin).getTable("backgroundColor")));
		}
		return null;
	}
}
