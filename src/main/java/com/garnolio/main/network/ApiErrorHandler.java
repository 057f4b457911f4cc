/*
 * Reads the HTTP status from a failed call and returns it to the caller. When any flag is set, it
 * also shows a toast with the server's error message, or with a generic message. The last
 * throwable shown is kept in a static field so that the same failure is not shown twice.
 */
package com.garnolio.main.network;

import android.content.Context;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.logging.AppLogger;
import com.google.gson.Gson;

import retrofit2.HttpException;

/**
 * Turns a failed call into its HTTP status. Callers decide what to do with the code (401 refresh
 * and retry, 403, 404, 409). Each flag asks for the user-facing error of one kind of call whose
 * caller shows none of its own: a sign-in or a message sent (a), an account recovery (b), loading a
 * post (c), a verification code (d). With any flag set, the failure is shown once as a toast: the
 * server's message from the error body, or the generic message when the body has none or there was no
 * HTTP answer. A 401 is not shown: those callers refresh the session and retry.
 */
public class ApiErrorHandler {

    /** Returned for failures that carry no HTTP status (no network, timeouts, parse errors). */
    public static final int NO_HTTP_STATUS = -1;

    /** The failure shown last: callers that ask for its status several times show it once. */
    private static Throwable shown;

    public static int handelErrorCodes(Throwable e, Context ctx, boolean a, boolean b, boolean c, boolean d) {
        // retrofit2.adapter.rxjava.HttpException extends retrofit2.HttpException, so this covers both.
        int code = e instanceof HttpException ? ((HttpException) e).code() : NO_HTTP_STATUS;
        // Every failure is logged with its status and flags, whether or not it is shown.
        AppLogger.debug("API error " + code + " (" + a + "," + b + "," + c + "," + d + "): " + e);
        // The throwable just shown is compared by identity, so a caller that asks twice about the
        // same failure gets one toast, while a new failure with the same text is still shown.
        if ((a || b || c || d) && code != 401 && e != shown) {
            // Only the latest failure is kept, so the sequence A, B, A shows A twice.
            shown = e;
            String message = null;
            try {
                // For a failure that is not an HttpException, the cast throws and is caught below;
                // a body that is not JSON, or that has no message, leaves message null. string()
                // consumes the error body, so it can be read only once.
                message = new Gson().fromJson(((HttpException) e).response().errorBody().string(), ErrorResponse.class).message();
            } catch (Exception noMessage) {
                // no HTTP answer, or a body without a message
            }
            // A message of only spaces also falls back to the generic text.
            if (message == null || message.trim().isEmpty()) message = ctx.getString(R.string.generic_error);
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
        // Example: a 404 whose body message is "Not found", with a set, shows "Not found" and
        // returns 404; a timeout returns -1 and, with any flag set, shows the generic text.
        return code;
    }
}
