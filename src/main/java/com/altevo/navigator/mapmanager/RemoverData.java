package com.altevo.navigator.mapmanager;

/**
 * State of a running removal of map data (see RemoveDataRunnable): the fragment that shows it (null
 * while none does) and whether it has ended.
 */
public class RemoverData
{
    public boolean terminated = false;
    public DeleteFragment fragment = null;
}
