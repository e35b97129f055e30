package com.altevo.navigator.commands.tcpip;


import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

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

    /** Ends the server: its socket closes once the waiting accept() returns. */
    public void stop()
    {
        die();
        if (!thread.isAlive())
            return;
        // wake the accept() so that the thread sees it should end
        try (Socket wake = new Socket(InetAddress.getLoopbackAddress(), ServerThread.PORT))
        {
            wake.getOutputStream().flush();
        }
        catch (IOException ignored)
        {
        }
    }
}
