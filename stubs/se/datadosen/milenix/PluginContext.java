// Stand-in for the host's plug-in context: the album view and its menu.
package se.datadosen.milenix;

import javax.swing.*;

public class PluginContext
{
    private final MileNixContext mileNixContext;
    private final JList<AlbumObject> albumView;

    public PluginContext(MileNixContext mileNixContext, JList<AlbumObject> albumView)
    {
        this.mileNixContext = mileNixContext;
        this.albumView = albumView;
        albumView.setComponentPopupMenu(new JPopupMenu());
    }

    public AlbumObject[] getSelectedAlbumObjects()
    {
        return albumView.getSelectedValuesList().toArray(new AlbumObject[0]);
    }

    public MileNixContext getMileNixContext()
    {
        return mileNixContext;
    }

    public void addContextMenuItem(JMenuItem item)
    {
        albumView.getComponentPopupMenu().add(item);
    }
}
