// Stand-in for the host program: the album view and the edit button; it loads the plug-in.
package se.datadosen.milenix;

import java.awt.BorderLayout;
import java.awt.event.*;
import java.io.File;
import java.util.Arrays;

import javax.swing.*;

import net.milenix.openwith.OpenWithPlugin;

public class MileNix
{
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("MileNix");
        JList<AlbumObject> albumView = new JList<>(Arrays.stream(args).map(name -> new AlbumObject(new File(name))).toArray(AlbumObject[]::new));
        MileNixPlugin plugin = new OpenWithPlugin();
        plugin.init(new PluginContext(new MileNixContext(frame), albumView));
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                if (plugin.onExit())
                {
                    System.exit(0);
                }
            }
        });
        frame.add(albumView);
        frame.add(ImageEditor.getInstance(), BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
    }
}
