// Stand-in for the host's album object: one file.
package se.datadosen.milenix;

import java.io.File;

public class AlbumObject
{
    private final File file;

    public AlbumObject(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public String toString()
    {
        return file.getName();
    }
}
