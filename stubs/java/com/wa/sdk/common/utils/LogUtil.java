// Stand-in for the game SDK's core (no registry serves it): logging to logcat.
package com.wa.sdk.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    /** A class that logs under its own tag, with its source named in each line. */
    public interface LoggerInterface {
        String getLogSource();

        String getLogTag();
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(LoggerInterface logger, String msg) {
        v(logger.getLogTag(), line(logger, msg));
    }

    public static void d(LoggerInterface logger, String msg) {
        d(logger.getLogTag(), line(logger, msg));
    }

    public static void i(LoggerInterface logger, String msg) {
        i(logger.getLogTag(), line(logger, msg));
    }

    public static void w(LoggerInterface logger, String msg) {
        w(logger.getLogTag(), line(logger, msg));
    }

    public static void e(LoggerInterface logger, String msg) {
        e(logger.getLogTag(), line(logger, msg));
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static String line(LoggerInterface logger, String msg) {
        return "[" + logger.getLogSource() + "] " + msg;
    }
}
