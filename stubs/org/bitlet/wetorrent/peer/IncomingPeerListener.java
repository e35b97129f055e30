// Stand-in for org.bitlet.wetorrent.peer.IncomingPeerListener (BitTorrent library, not served):
// listens on the peer port. It speaks no peer protocol: incoming connections are closed.
package org.bitlet.wetorrent.peer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class IncomingPeerListener extends Thread
{
    private final int port;
    private ServerSocket serverSocket;

    public IncomingPeerListener(int port)
    {
        super("IncomingPeerListener:" + port);
        this.port = port;
        setDaemon(true);
    }

    @Override
    public void run()
    {
        try (ServerSocket socket = new ServerSocket(port))
        {
            serverSocket = socket;
            while (!isInterrupted())
            {
                Socket peer = socket.accept();
                peer.close();
            }
        }
        catch (IOException ignored)
        {
            // port taken or listener closed
        }
    }

    @Override
    public void interrupt()
    {
        super.interrupt();
        ServerSocket socket = serverSocket;
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }
}
