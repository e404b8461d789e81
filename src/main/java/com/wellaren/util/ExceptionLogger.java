/*
 * Logs any throwable at error level under one tag. String.valueOf turns a null message into
 * "null", so nothing fails for lack of a message.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Throwable throwable) {
        Log.e("wellaren", String.valueOf(throwable.getMessage()), throwable);
    }
}
