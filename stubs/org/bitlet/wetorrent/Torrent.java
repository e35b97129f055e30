// Stand-in for org.bitlet.wetorrent.Torrent (BitTorrent library, not served). It joins no swarm
// (no tracker, no peers), so a download only completes with data already on the disk; the map
// downloader then falls back to its direct HTTP download. Only the members the app calls.
package org.bitlet.wetorrent;

import org.bitlet.wetorrent.disk.TorrentDisk;
import org.bitlet.wetorrent.peer.IncomingPeerListener;

public class Torrent
{
    private final Metafile metafile;
    private final TorrentDisk torrentDisk;
    private final IncomingPeerListener peerListener;
    private final PeersManager peersManager = new PeersManager();
    private volatile boolean running = false;

    public Torrent(Metafile metafile, TorrentDisk torrentDisk, IncomingPeerListener peerListener)
    {
        this.metafile = metafile;
        this.torrentDisk = torrentDisk;
        this.peerListener = peerListener;
    }

    public void startDownload()
    {
        running = true;
    }

    public void stopDownload()
    {
        running = false;
    }

    /** One step of the download: with no peers nothing arrives. */
    public void tick(boolean force)
    {
    }

    public boolean isCompleted()
    {
        return metafile.getLength() > 0 && torrentDisk.getCompleted() >= metafile.getLength();
    }

    public Metafile getMetafile()
    {
        return metafile;
    }

    public TorrentDisk getTorrentDisk()
    {
        return torrentDisk;
    }

    public PeersManager getPeersManager()
    {
        return peersManager;
    }

    public void interrupt()
    {
        running = false;
    }
}
