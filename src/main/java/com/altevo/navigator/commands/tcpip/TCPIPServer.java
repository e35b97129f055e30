package com.altevo.navigator.commands.tcpip;

/**
 * The remote-command server on TCP port 4242 ({@link com.altevo.navigator.tcpip.TCPIPServer}),
 * with its commands handled by a {@link com.altevo.navigator.commands.CmdHandler}. Start it with thread.start().
 */
public class TCPIPServer extends com.altevo.navigator.tcpip.TCPIPServer
{
    public final Thread thread;

    public TCPIPServer(com.altevo.navigator.commands.CmdHandler handler)
    {
        super(handler);
        handler.setServer(this);
        thread = mThread;
    }

    /** Ends the server: die() closes its socket, which ends a waiting accept(). */
    public void stop()
    {
        die();
    }
}
