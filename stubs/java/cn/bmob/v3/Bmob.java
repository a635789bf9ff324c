/*
 * Stand-in for the Bmob cloud backend SDK (not served by any registry here). It keeps saved
 * objects in a local store in memory instead of sending them to Bmob's servers.
 */
package cn.bmob.v3;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Bmob {
    /** The local store: object id -> the saved object's class name and fields. */
    static final Map<String, Map<String, Object>> STORE = new LinkedHashMap<>();

    /** There is no backend to sign in to: the application id is not needed. */
    public static void initialize(Context context, String appId) {
    }
}
