package com.altevo.utils.log;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A named logger: each message goes to android.util.Log and, once the logger is opened on a
 * directory, to the log file "&lt;name&gt;.log" there (through {@link Log}). The app's main logger is
 * {@link #instance} (also reached as global, mainLog, defaultLog, defaultLogger, logger); setup()
 * hands it a sink class of the native engine (static open(String,String), write(int,String),
 * close()), which is opened and closed with it.
 */
public class LogCore
{
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;

    public static final LogCore instance = new LogCore("navigator");
    public static final LogCore global = instance;
    public static final LogCore mainLog = instance;
    public static final LogCore defaultLog = instance;
    public static final LogCore defaultLogger = instance;
    public static final LogCore logger = instance;

    // writer classes registered per logger name (register)
    private static final HashMap<String, Class<?>> writers = new HashMap<>();
    private static final HashMap<String, LogCore> loggers = new HashMap<>();

    // native sink of the main logger (setup)
    private static Class<?> nativeSink;

    public final String tag;
    private Log file;

    public LogCore(String tag)
    {
        this.tag = tag;
    }

    /** Sets the native engine's log sink of the main logger; tag, when given, names its messages. */
    public static void setup(Class<?> sink, String tag)
    {
        nativeSink = sink;
    }

    /** The logger of this name, created on first use. */
    public static synchronized LogCore getLogger(String name)
    {
        LogCore log = loggers.get(name);
        if (log == null)
        {
            log = new LogCore(name);
            loggers.put(name, log);
        }
        return log;
    }

    public static LogCore create(String name)
    {
        return getLogger(name);
    }

    /** Registers the file writer class used by the logger of this name (a Log or subclass). */
    public static synchronized void register(Class<?> writer, String name)
    {
        writers.put(name, writer);
    }

    /** Opens the log file "&lt;name&gt;.log" in directory path (the main logger also opens the native sink). */
    public synchronized boolean open(Context context, String path, String name)
    {
        close();
        Log log = null;
        Class<?> writer = writers.get(tag);
        if (writer != null && Log.class.isAssignableFrom(writer))
        {
            try
            {
                log = (Log) writer.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                log = null;
            }
        }
        if (log == null)
            log = new Log();
        if (!log.open(path, name))
            return false;
        file = log;
        if (this == instance)
            callSink("open", new Class<?>[] {String.class, String.class}, path, name);
        return true;
    }

    public boolean init(Context context, String path, String name)
    {
        return open(context, path, name);
    }

    public boolean initialize(Context context, String path, String name)
    {
        return open(context, path, name);
    }

    public synchronized boolean isInitialized()
    {
        return file != null;
    }

    public synchronized void close()
    {
        if (file != null)
        {
            file.close();
            file = null;
            if (this == instance)
                callSink("close", new Class<?>[0]);
        }
    }

    public void error(String message) { write(ERROR, message); }

    public void warning(String message) { write(WARNING, message); }

    public void info(String message) { write(INFO, message); }

    public void log(String message) { write(INFO, message); }

    public void message(String message) { write(INFO, message); }

    public void write(String message) { write(INFO, message); }

    public void debug(String message) { write(DEBUG, message); }

    public void d(String message) { write(DEBUG, message); }

    public void exception(Throwable e) { logException(e); }

    public void logException(Throwable e)
    {
        write(ERROR, "Exception: " + android.util.Log.getStackTraceString(e));
    }

    public synchronized void write(int level, String message)
    {
        if (message == null)
            message = "null";
        switch (level)
        {
            case ERROR: android.util.Log.e(tag, message); break;
            case WARNING: android.util.Log.w(tag, message); break;
            case DEBUG: android.util.Log.d(tag, message); break;
            default: android.util.Log.i(tag, message); break;
        }
        if (file != null)
            file.write(level, message);
    }

    private static void callSink(String method, Class<?>[] types, Object... args)
    {
        if (nativeSink == null)
            return;
        try
        {
            Method m = nativeSink.getMethod(method, types);
            m.invoke(null, args);
        }
        catch (ReflectiveOperationException e)
        {
            android.util.Log.w("navigator", "log sink " + nativeSink.getName() + "." + method + ": " + e);
        }
    }
}
