package com.altevo.navigator.utils;

/**
 * Results of background tasks handed to the UI thread (MultiActionRunnable 9).
 */
public class TaskRunner
{
    public interface Callback
    {
        void onSuccess(Object result);
    }
}
