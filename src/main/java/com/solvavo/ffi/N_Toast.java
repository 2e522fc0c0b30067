/*
 * Shows a toast message from script through ToastMessage under the Toast namespace, with ToastMsg
 * as its only method at index 0. execute requires exactly two arguments and maps null or
 * LuaNil.nil to Java null. It replies with 100 and "Invalid Params" on a wrong count, or with nil
 * and 0 after showing the toast.
 */
package com.solvavo.ffi;

import android.widget.Toast;

import com.wellato.ToastMessage;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public class N_Toast extends JSLibrary {
	String methods[] = { ToastMsg };
	Library libs[] = null;
	public static final String ToastMsg = "ToastMsg";


	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	public Object[] execute(int methodId, Object[] parameters) {
		Object[] out = null;
		int len = parameters.length;
		switch (methodId) {
		case 0:										// Toast
			if (len != 2) {
				out = new Object[] { new Double(100), "Invalid Params" };
				break;
			}
			String message = parameters[0] == null || parameters[0] == LuaNil.nil ? null : (String) parameters[0];
			// A non-nil duration that is not a Double throws ClassCastException at this cast.
			Double duration = parameters[1] == null || parameters[1] == LuaNil.nil ? null : (Double) parameters[1];
			out = ToastMsg(message, duration);
			break;
		}

		return out;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "Toast";
	}
	
	public final Object[] ToastMsg(String message,Double duration){
		// The duration is truncated to an int, so 2.9 becomes 2; a nil duration is Toast.LENGTH_SHORT.
		ToastMessage.showTstMessage(message,duration == null ? Toast.LENGTH_SHORT : duration.intValue());
		return new Object[] { LuaNil.nil, new Double(0) };
	}
}
