// Stand-in for org.bitlet.wetorrent.PeersManager (BitTorrent library, not served): the peers of a
// torrent. The stand-in connects to no peers. Only the members the app calls.
package org.bitlet.wetorrent;

public class PeersManager
{
    private int activePeers = 0;

    public int getActivePeersNumber()
    {
        return activePeers;
    }
}
