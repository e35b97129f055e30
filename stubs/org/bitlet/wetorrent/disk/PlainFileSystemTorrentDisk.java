// Stand-in for org.bitlet.wetorrent.disk.PlainFileSystemTorrentDisk (BitTorrent library, not
// served): the torrent's single file in a directory. Only the members the app calls.
package org.bitlet.wetorrent.disk;

import java.io.File;
import java.io.IOException;

import org.bitlet.wetorrent.Metafile;

/**
 * Keeps one file, named after the torrent, inside the directory; completed changes only in resume,
 * which sets it to the file's current size capped at the torrent length.
 */
public class PlainFileSystemTorrentDisk extends TorrentDisk
{
    private final Metafile metafile;
    private final File file;
    private long completed = 0;

    public PlainFileSystemTorrentDisk(Metafile metafile, File directory)
    {
        this.metafile = metafile;
        this.file = new File(directory, metafile.getName());
    }

    @Override
    public boolean init() throws IOException
    {
        if (file.exists())
            return file.length() > 0;
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
        if (!file.createNewFile())
            throw new IOException("cannot create " + file);
        return false;
    }

    @Override
    public void resume()
    {
        completed = Math.min(file.length(), metafile.getLength());
    }

    @Override
    public synchronized long getCompleted()
    {
        return completed;
    }
}
