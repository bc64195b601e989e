/*
 * Debug logging switch: each overload writes to Log.d only while the static debug flag is true,
 * and the flag starts false. Numbers are turned into text by string concatenation, so a null Long
 * logs "null".
 */
package com.ellarex.helper;

import android.util.Log;

/**
 * Logs in debug mode
 */
public final class LazyLog {
    public static boolean debug=false;
    public static void d(String tag, String msg){
        if(debug){
            Log.d(tag, msg);
        }
    }
    public static void d(String tag, int msg){
        if(debug){
            Log.d(tag, "" + msg);
        }
    }
    public static void d(String tag, float msg){
        if(debug){
            Log.d(tag, "" + msg);
        }
    }
    public static void d(String tag, Long msg){
        if(debug){
            Log.d(tag, "" + msg);
        }
    }
}
