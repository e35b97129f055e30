package unnamed;

import com.altevo.utils.log.LogCore;

/**
 * Error messages and exceptions that go to the app log.
 */
public final class ErrorLogger {
    public static void log(String message) {
        LogCore.instance.error(message);
    }

    public static void log(Throwable e) {
        LogCore.instance.logException(e);
    }
}
