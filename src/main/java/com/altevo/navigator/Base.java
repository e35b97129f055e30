package com.altevo.navigator;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shared engine state: the monitors that serialize calls into the engine, the log levels and the
 * main-thread handler.
 */
public class Base
{
	/** Global engine monitor. */
	public static final Object lock = new Object();
	/** Monitor for single native calls (link editor). */
	public static final Object nativeLock = new Object();
	/** Monitor for search engine calls. */
	public static final Object searchLock = new Object();

	/** Log level of the app: 0 none, 1 errors, 2 info, 3 verbose. */
	public static int logLevel = 1;
	/** Debug level from the cfg_app_debuglvl preference. */
	public static int debugLevel = 1;
	public static int VERBOSE_LEVEL = 1;

	public static final Handler handler = new Handler(Looper.getMainLooper());
	/** View dimmed while an engine edit runs; invalidated when it ends. */
	public static View dimView = null;
}
