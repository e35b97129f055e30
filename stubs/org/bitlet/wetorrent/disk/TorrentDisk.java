// Stand-in for org.bitlet.wetorrent.disk.TorrentDisk (BitTorrent library, not served): the file a
// torrent is written to, and how much of it is there. Only the members the app calls.
package org.bitlet.wetorrent.disk;

import java.io.IOException;

public abstract class TorrentDisk
{
    /** Prepares the file; true when data of an earlier run is there to resume. */
    public abstract boolean init() throws IOException;

    /** Takes the data already on disk as completed. */
    public abstract void resume() throws IOException;

    /** Bytes of the file completed so far. */
    public abstract long getCompleted();
}
