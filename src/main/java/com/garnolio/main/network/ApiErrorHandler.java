package com.garnolio.main.network;

import android.content.Context;

import com.garnolio.main.logging.AppLogger;

import retrofit2.HttpException;

/**
 * Turns a failed call into its HTTP status. Callers decide what to do with the code (401 refresh
 * and retry, 403, 404, 409). No caller relies on the four flags doing anything: the callers that
 * pass true still show their own messages, so the flags are accepted and only logged.
 */
public class ApiErrorHandler {

    /** Returned for failures that carry no HTTP status (no network, timeouts, parse errors). */
    public static final int NO_HTTP_STATUS = -1;

    public static int handelErrorCodes(Throwable e, Context ctx, boolean a, boolean b, boolean c, boolean d) {
        // retrofit2.adapter.rxjava.HttpException extends retrofit2.HttpException, so this covers both.
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            AppLogger.debug("API error " + code + " (" + a + "," + b + "," + c + "," + d + ")");
            return code;
        }
        AppLogger.debug("API failure without HTTP status: " + e);
        return NO_HTTP_STATUS;
    }
}
