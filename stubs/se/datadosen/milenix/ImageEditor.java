// Stand-in for the host's image editor: only its edit button.
package se.datadosen.milenix;

import javax.swing.Action;
import javax.swing.JButton;

public class ImageEditor extends JButton
{
    private static final ImageEditor INSTANCE = new ImageEditor();

    public static ImageEditor getInstance()
    {
        return INSTANCE;
    }

    public void setEditAction(Action action)
    {
        setAction(action);
    }
}
