// Stand-in for the host's context: its main window.
package se.datadosen.milenix;

import javax.swing.JFrame;

public class MileNixContext
{
    private final JFrame frame;

    public MileNixContext(JFrame frame)
    {
        this.frame = frame;
    }

    public JFrame getFrame()
    {
        return frame;
    }
}
