/*
 * Exposes three Firebase Analytics operations to scripts under the FirebaseAnalytics namespace.
 * The host calls execute with an index into methods. execute checks the argument count, turns null
 * or LuaNil.nil arguments into Java null, and forwards to initApp, trackPage or trackEvent, which
 * call FirebaseAnalyticsProcessor. A wrong count yields 100.0 and "Invalid Params", while a
 * forwarded call yields a value followed by 0.0.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.garviro.firebaseanalytics.FirebaseAnalyticsProcessor;

public class N_FirebaseAnalytics extends JSLibrary {
    public static final String trackEvent = "trackEvent";
    public static final String trackPage = "trackPage";
    public static final String initApp = "initApp";
    /**
     * Each name's position here is the index that execute switches on, so initApp is 0, trackPage
     * 1 and trackEvent 2.
     */
    String[] methods = { initApp, trackPage, trackEvent };
    Library[] libs = null;

    public Library[] getClasses() {
        // Each call builds and stores a new empty array, since the library declares no classes.
        this.libs = new Library[0];
        return this.libs;
    }

    /**
     * The index follows the order of methods. An index outside 0..2 matches no case and returns
     * null.
     */
    public Object[] execute(final int index, final Object[] parameters) {
        // parameters must not be null, because its length is read before any case is chosen.
        final int length = parameters.length;
        Object[] resultSet = null;
        switch (index) {
            case 0: {
                if (length != 0) {
                    resultSet = new Object[] {
                        new Double(100.0),
                        "Invalid Params"
                    };
                    break;
                }
                resultSet = this.initApp();
                break;
            }
            case 1: {
                if (length != 2) {
                    resultSet = new Object[] {
                        new Double(100.0),
                        "Invalid Params"
                    };
                    break;
                }
                // An argument that is neither null nor LuaNil.nil is cast to String, so a number
                // passed from script throws ClassCastException here.
                resultSet = this.trackPage((parameters[0] != null && parameters[0] != LuaNil.nil) ? ((String)parameters[0]) : null, (parameters[1] != null && parameters[1] != LuaNil.nil) ? ((String)parameters[1]) : null);
                break;
            }
            case 2: {
                if (length != 2) {
                    resultSet = new Object[] {
                        new Double(100.0),
                        "Invalid Params"
                    };
                    break;
                }
                resultSet = this.trackEvent((parameters[0] != null && parameters[0] != LuaNil.nil) ? ((String)parameters[0]) : null, (parameters[1] != null && parameters[1] != LuaNil.nil) ? ((String)parameters[1]) : null);
                break;
            }
        }
        return resultSet;
    }

    public String[] getMethods() {
        return this.methods;
    }

    public String getNameSpace() {
        return "FirebaseAnalytics";
    }

    public final Object[] initApp() {
        return new Object[] {
            new Boolean(FirebaseAnalyticsProcessor.initApp()),
            new Double(0.0)
        };
    }

    public final Object[] trackPage(final String screenName, final String screenClass) {
        // The processor call's outcome is not reported, so the script gets nil plus the 0.0
        // status.
        FirebaseAnalyticsProcessor.trackPage(screenName, screenClass);
        return new Object[] {
            LuaNil.nil,
            new Double(0.0)
        };
    }

    public final Object[] trackEvent(String eventName, String eventParams) {
        return new Object[] {
            new Boolean(FirebaseAnalyticsProcessor.trackEvent(eventName, eventParams)),
            new Double(0.0)
        };
    }
}
