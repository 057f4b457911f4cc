/*
 * Static logging front end over android.util.Log: every call writes under one shared tag, and only
 * when the shared minimum level allows it. The resource-id variants look the text up through a
 * stored application context, and when none is set they log an error and drop the message.
 */
package com.garnolio.main.logging;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public final class AppLogger
{
    private static Context appContext;
    private static String logTag = "a";
    /**
     * Minimum level to print; VERBOSE is the lowest Log constant, so by default every method
     * passes its check.
     */
    private static int logLevel = Log.VERBOSE;

    private static boolean isContextAvailable()
    {
        boolean isContextAvailable = (appContext != null);
        if (!isContextAvailable)
            Log.e(logTag, "Could not log message because no application context is set to get strings from.");
        return isContextAvailable;
    }

    public static void debug(String logMessage)
    {
        if (logLevel <= Log.DEBUG)
            Log.d(logTag, logMessage);
    }

    public static void debugFormat(String logFormat, Object... logMessageArgs)
    {
        // Formatting runs only after the level check passes, and Locale.US keeps digits and
        // decimal signs the same on every device locale.
        if (logLevel <= Log.DEBUG)
            Log.d(logTag, String.format(Locale.US, logFormat, logMessageArgs));
    }

    public static void error(String logMessage)
    {
        if (logLevel <= Log.ERROR)
            Log.e(logTag, logMessage);
    }

    /**
     * Needs appContext to resolve the string id; without it the error is skipped.
     */
    public static void error(int logMessageId)
    {
        if (!isContextAvailable())
            return;

        if (logLevel <= Log.ERROR)
            Log.e(logTag, appContext.getString(logMessageId));
    }

    public static void warnResource(int logMessageId)
    {
        // The context check comes before the level check, so the missing-context error is logged
        // even when warnings are filtered out.
        if (!isContextAvailable())
            return;

        if (logLevel <= Log.WARN)
            Log.w(logTag, appContext.getString(logMessageId));
    }

    public static void warn(String logMessage)
    {
        if (logLevel <= Log.WARN)
            Log.w(logTag, logMessage);
    }

}
