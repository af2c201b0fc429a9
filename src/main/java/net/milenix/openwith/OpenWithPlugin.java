/*
 * Launches the files of the selected album objects in an external program the user picks, and
 * remembers that program in the package's user preferences. init reads the saved program, then
 * installs one action both as a context menu item and as the image editor's edit action. When no
 * program is set, or Alt is held, the action first runs configureOpenWith to choose and store one.
 * It then builds a command line from the program and each file's absolute path and runs it.
 */
package net.milenix.openwith;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import se.datadosen.milenix.AlbumObject;
import se.datadosen.milenix.ImageEditor;
import se.datadosen.milenix.MileNixPlugin;
import se.datadosen.milenix.PluginContext;
import se.datadosen.util.IO;

public class OpenWithPlugin implements MileNixPlugin
{
    public static final String TITLE_PREFIX = "Set external editor ";

    private PluginContext context;

    Preferences prefs = Preferences.userNodeForPackage(OpenWithPlugin.class);

    String title;
    String command;
    /**
     * Shared by all instances and incremented in init, so each instance gets its own number for
     * its preference keys.
     */
    private static int instanceCount = 0;
    private int instance;

    Action openWithAction = new AbstractAction("Set external editor ...")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // A null event counts as a plain invocation, so only a real event with Alt held
                // forces the chooser again. If the chooser is cancelled, nothing is launched.
                if (command == null || (e != null && (e.getModifiers() & ActionEvent.ALT_MASK) != 0))
                {
                    if (!configureOpenWith())
                    {
                        return;
                    }
                }

                AlbumObject[] selected = context.getSelectedAlbumObjects();
                String[] cmdarray;
                int argStart = 1;

                // Example: MyEditor.app with two files selected gives a five-element array: open,
                // -a, the bundle path, then the two file paths starting at index 3.
                if (command.toLowerCase().endsWith(".app"))
                {
                    // We're running OS X and this is an app bundle. Invoke open -a.
                    cmdarray = new String[selected.length + 3];
                    cmdarray[0] = "open";
                    cmdarray[1] = "-a";
                    cmdarray[2] = command;
                    argStart = 3;
                }
                else
                {
                    cmdarray = new String[selected.length + 1];
                    cmdarray[0] = command;
                }

                for (int i = 0; i < selected.length; i++)
                {
                    cmdarray[argStart + i] = selected[i].getFile().getAbsolutePath();
                }

                // The process is started without waiting for it. An IOException from exec goes to
                // the error dialog below.
                Runtime.getRuntime().exec(cmdarray);
            }
            catch (IOException | BackingStoreException ex)
            {
                ex.printStackTrace(System.err);
                JOptionPane.showMessageDialog(context.getMileNixContext().getFrame(), ex.toString(), "OpenWith", JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    boolean configureOpenWith() throws BackingStoreException
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (command != null)
        {
            chooser.setSelectedFile(new File(command));
            chooser.setCurrentDirectory(new File(command).getParentFile());
        }
        int result = chooser.showOpenDialog(context.getMileNixContext().getFrame());
        File selectedFile = null;
        // A cancelled dialog leaves command and title as they were and makes the method return
        // false.
        if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
        {
            selectedFile = chooser.getSelectedFile();
        }

        if (selectedFile != null)
        {
            command = selectedFile.getAbsolutePath();
            title = IO.baseName(selectedFile.getName());
            openWithAction.putValue(Action.NAME, TITLE_PREFIX + " (" + title + ")");
            prefs.put("title" + getPostfix(), title);
            prefs.put("command" + getPostfix(), command);
            // A BackingStoreException from flush propagates to the action's catch block.
            prefs.flush();
            return true;
        }

        return false;
    }

    public void init(PluginContext context)
    {
        instanceCount++;
        instance = instanceCount;
        this.context = context;
        title = prefs.get("title" + getPostfix(), null);
        command = prefs.get("command" + getPostfix(), null);
        if (command != null)
        {
            openWithAction.putValue(Action.NAME, TITLE_PREFIX + title);
        }

        context.addContextMenuItem(new JMenuItem(openWithAction));
        ImageEditor.getInstance().setEditAction(openWithAction);
    }

    private String getPostfix()
    {
        // Example: the first instance uses the keys title and command, while the second uses
        // title-2 and command-2.
        return instance == 1 ? "" : "-" + instance;
    }

    public boolean onExit()
    {
        return true;
    }
}
