// Stand-in for the host's file utilities.
package se.datadosen.util;

import org.apache.commons.io.FilenameUtils;

public class IO
{
    public static String baseName(String name)
    {
        return FilenameUtils.getBaseName(name);
    }
}
