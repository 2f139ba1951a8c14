// Stands in for utilcode 1.x (com.blankj.utilcode.util.LogUtils): no registry serves a 1.x build for
// the support libraries. Logs to android.util.Log under the global tag while the switch is on.
package com.blankj.utilcode.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public final class LogUtils {

    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, join(contents));
    }

    public static void e(Object... contents) {
        log(Log.ERROR, join(contents));
    }

    public static void json(String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException | NullPointerException ignored) {
            // Not JSON: logged as it is.
        }
        log(Log.DEBUG, text);
    }

    private static String join(Object[] contents) {
        if (contents == null) {
            return "null";
        }
        if (contents.length == 1) {
            return String.valueOf(contents[0]);
        }
        return Arrays.toString(contents);
    }

    private static void log(int priority, String message) {
        if (CONFIG.logSwitch) {
            // A single Log.println with the bare text, unlike utilcode's LogUtils, which by
            // default adds a caller head and border and splits long text across calls.
            Log.println(priority, CONFIG.globalTag, String.valueOf(message));
        }
    }

    public static final class Config {
        private boolean logSwitch = true;
        private String globalTag = "LogUtils";

        private Config() {
        }

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Config setGlobalTag(String tag) {
            this.globalTag = tag;
            return this;
        }
    }
}
