package com.altevo.navigator;

import com.altevo.utils.log.LogCore;

/**
 * The older logger interface (getInstance().dump/err): writes to the app's main log.
 */
public class Log
{
    private static final Log instance = new Log();

    public static Log getInstance()
    {
        return instance;
    }

    public void dump(String message)
    {
        LogCore.instance.info(message);
    }

    public void err(String message)
    {
        LogCore.instance.error(message);
    }
}
