package com.altevo.navigator.analytics;

import com.altevo.utils.log.LogCore;

/**
 * Writes an uncaught exception to the app log, closes the log, then hands the exception on to
 * the handler that was installed before (Headquarters.defaultHandler).
 */
public class NavigatorLogExceptionHandler implements Thread.UncaughtExceptionHandler
{
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        LogCore log = LogCore.instance;
        log.error("Uncaught exception in thread " + thread.getName());
        log.logException(ex);
        log.close();
        Thread.UncaughtExceptionHandler handler = Headquarters.defaultHandler;
        if (handler != null && handler != this)
            handler.uncaughtException(thread, ex);
    }
}
