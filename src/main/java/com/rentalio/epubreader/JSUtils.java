package com.rentalio.epubreader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for converting Java to Javascript
 */
public class JSUtils {

    /**
     * Given a method name and args for that method, build a Javascript method invocation string for that method and
     * those args.
     *
     * @param method name of method in Javascript to execute
     * @param args   args for the method
     * @return properly escaped Javascript method invocation string
     */
    public static String buildMethodInvoke(String method, Object... args) {
        // For example, ("f", 1, "a", null) becomes f(1,"a",undefined).
        StringBuilder out = new StringBuilder();
        out.append(method).append('(');
        try {
            for (Object arg : args) {
                if (arg instanceof JSONArray || arg instanceof JSONObject) {
                    out.append(arg.toString());
                } else if (arg instanceof Boolean) {
                    out.append(arg);
                } else if (arg instanceof Number) {
                    // A NaN or infinite number makes numberToString throw, which is rethrown below
                    // as IllegalArgumentException.
                    out.append(JSONObject.numberToString((Number) arg));
                } else if (arg == null) {
                    out.append("undefined");
                } else {
                    // Any other object is turned into text with toString, then JSON-quoted so
                    // quotes and backslashes are escaped.
                    out.append(JSONObject.quote(String.valueOf(arg)));
                }
                out.append(',');
            }
            // Removes the trailing comma. With no arguments nothing is removed, so the result is
            // f().
            if (args != null && args.length > 0) out.deleteCharAt(out.length() - 1);
            out.append(')');
        } catch (JSONException e) {
            throw new IllegalArgumentException("problem escaping arguments", e);
        }
        return out.toString();
    }
}
