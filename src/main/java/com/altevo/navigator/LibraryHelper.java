/*
 * Loads the engine library once per process and records whether it succeeded.
 */
package com.altevo.navigator;

import com.altevo.navigator.engine.EngineCore;

/**
 * Loads the navigation engine library once per process.
 */
public class LibraryHelper
{
	private static boolean loaded = false;

	public static synchronized void load()
	{
		if (loaded)
			return;
		try
		{
			loaded = EngineCore.load();
		}
		catch (Throwable e)
		{
			// Any Throwable leaves loaded false, so load() tries again later.
			loaded = false;
		}
	}

	public static synchronized boolean isLoaded()
	{
		return loaded;
	}
}
