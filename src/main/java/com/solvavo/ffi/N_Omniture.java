/*
 * Bridges script calls to Omniture tracking through KonyOmnitureST under the Omniture namespace.
 * execute picks a method by its index in methods and requires an exact argument count: 5, 1 or 2.
 * It maps null and LuaNil.nil arguments to Java null and casts the rest to the expected types.
 * Table arguments are converted to lists and handed over as Vectors. A successful call returns nil
 * followed by 0.0, a wrong count returns 100.0 with "Invalid Params", and an unknown index returns
 * null.
 */
package com.solvavo.ffi;

import java.util.List;
import java.util.Vector;

import com.wellato.omnitrack.KonyOmnitureST;
import com.solvavo.api.TableLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class N_Omniture extends JSLibrary {
    public static final String configAppMeasurement = "configAppMeasurement";
    public static final String track = "track";
    public static final String trackEvents = "trackEvents";
    /**
     * Index 0 is configAppMeasurement, 1 is track and 2 is trackEvents, matching the cases in
     * execute.
     */
    String[] methods = {"configAppMeasurement", "track", "trackEvents"};
    Library[] libs = null;

    public Library[] getClasses() {
        this.libs = new Library[0];
        return this.libs;
    }

    public Object[] execute(int index, Object[] parameters) {
        int length = parameters.length;
        Object[] resultSet = null;
        switch(index) {
            case 0:
                if (length != 5) {
                    resultSet = new Object[]{new Double(100.0), "Invalid Params"};
                } else {
                    String rsid = parameters[0] != null && parameters[0] != LuaNil.nil ? (String)parameters[0] : null;
                    String trackingServer = parameters[1] != null && parameters[1] != LuaNil.nil ? (String)parameters[1] : null;
                    // useSSL and debug must arrive as Boolean objects: any other non-nil value
                    // throws ClassCastException, while nil leaves them null.
                    Boolean useSSL = parameters[2] != null && parameters[2] != LuaNil.nil ? (Boolean)parameters[2] : null;
                    Boolean debug = parameters[3] != null && parameters[3] != LuaNil.nil ? (Boolean)parameters[3] : null;
                    String cookieDomainPeriods = parameters[4] != null && parameters[4] != LuaNil.nil ? (String)parameters[4] : null;
                    resultSet = this.configAppMeasurement(rsid, trackingServer, useSSL, debug, cookieDomainPeriods);
                }
                break;
            case 1:
                if (length != 1) {
                    resultSet = new Object[]{new Double(100.0), "Invalid Params"};
                } else {
                    // A nil table becomes null and is passed on to TableLib.convertToList as is.
                    LuaTable map = parameters[0] != null && parameters[0] != LuaNil.nil ? (LuaTable)parameters[0] : null;
                    resultSet = this.track(map);
                }
                break;
            case 2:
                if (length != 2) {
                    resultSet = new Object[]{new Double(100.0), "Invalid Params"};
                } else {
                    LuaTable events = parameters[0] != null && parameters[0] != LuaNil.nil ? (LuaTable)parameters[0] : null;
                    String contextData = parameters[1] != null && parameters[1] != LuaNil.nil ? (String)parameters[1] : null;
                    resultSet = this.trackEvents(events, contextData);
                }
        }
        return resultSet;
    }

    public String[] getMethods() {
        return this.methods;
    }

    public String getNameSpace() {
        return "Omniture";
    }

    public final Object[] configAppMeasurement(String rsid, String trackingServer, Boolean useSSL, Boolean debug, String cookieDomainPeriods) {
        KonyOmnitureST.configureAppMeasurement(rsid, trackingServer, debug, useSSL, cookieDomainPeriods);
        return new Object[]{LuaNil.nil, new Double(0.0)};
    }

    public final Object[] track(LuaTable map) {
        // TableLib flattens the table into a List, which is then copied into a Vector<String>;
        // because the List is raw, nothing checks at this point that its elements are Strings.
        List array = TableLib.convertToList(map);
        KonyOmnitureST.track(new Vector<String>(array));
        return new Object[]{LuaNil.nil, new Double(0.0)};
    }

    public final Object[] trackEvents(LuaTable events, String contextData) {
        // This is the same conversion as in track, with contextData passed as a single string
        // alongside the event list.
        List array = TableLib.convertToList(events);
        KonyOmnitureST.trackEvents(new Vector<String>(array), contextData);
        return new Object[]{LuaNil.nil, new Double(0.0)};
    }
}
