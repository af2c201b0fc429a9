/*
 * Tests the open-with plug-in against the stub host by driving its action on a background thread
 * and then polling from the test thread. The polling waits for the modal dialogs it opens and for
 * the output of a shell-script editor. The script writes each argument it receives on its own line
 * to the out file. That lets the tests check exactly which files were launched and how they were
 * split into arguments. The timeout rule bounds every polling loop.
 */
package net.milenix.openwith;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.*;

import org.junit.*;
import org.junit.rules.Timeout;

import se.datadosen.milenix.*;

public class OpenWithPluginTest
{
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    OpenWithPlugin plugin = new OpenWithPlugin();
    Preferences prefs = plugin.prefs;
    JFrame frame = new JFrame();
    List<String> paths = List.of("/album/photo one.jpg", "/album/photo2.jpg");
    JList<AlbumObject> albumView = new JList<>(paths.stream().map(path -> new AlbumObject(new File(path))).toArray(AlbumObject[]::new));
    PluginContext context = new PluginContext(new MileNixContext(frame), albumView);
    Thread clicked;
    File out = new File("target/out").getAbsoluteFile();
    File editor;

    @Before
    public void setUp() throws Exception
    {
        prefs.clear();
        // Resets the plug-in's static counter so that instance-suffixed keys such as "-2" come out
        // the same whichever tests ran before.
        var instanceCount = OpenWithPlugin.class.getDeclaredField("instanceCount");
        instanceCount.setAccessible(true);
        instanceCount.set(null, 0);
        albumView.setSelectionInterval(0, 1);
        // Without this, launched() could return a previous run's lines before the editor has
        // written anything.
        out.delete();
        editor = editor("target/gimp.sh");
    }

    File editor(String path) throws Exception
    {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        // printf '%s\n' "$@" puts each argument on its own line, so "photo one.jpg" appears as one
        // line only if it was passed as a single argument.
        Files.writeString(file.toPath(), "#!/bin/sh\nprintf '%s\\n' \"$@\" >" + out);
        file.setExecutable(true);
        return file;
    }

    void click(int modifiers)
    {
        // Runs on its own thread because the action can block in a modal chooser or error dialog
        // that the test thread must then find and close.
        clicked = new Thread(() -> plugin.openWithAction.actionPerformed(new ActionEvent(this, 0, "", modifiers)));
        clicked.start();
    }

    JDialog dialog() throws Exception
    {
        Thread.sleep(100);
        Window[] shown = Arrays.stream(Window.getWindows()).filter(Window::isShowing).toArray(Window[]::new);
        // The host frame is never shown, so the first showing window is the plug-in's dialog;
        // until one appears, this retries every 100 ms.
        return shown.length > 0 ? (JDialog) shown[0] : dialog();
    }

    void choose(int modifiers, boolean approve) throws Exception
    {
        click(modifiers);
        JFileChooser chooser = (JFileChooser) dialog().getContentPane().getComponent(0);
        chooser.setSelectedFile(editor);
        // Approve and cancel run on the event thread; join then waits until the action, including
        // any launch, has finished.
        SwingUtilities.invokeAndWait(approve ? chooser::approveSelection : chooser::cancelSelection);
        clicked.join();
    }

    List<String> launched() throws Exception
    {
        Thread.sleep(100);
        return out.length() > 0 ? Files.readAllLines(out.toPath()) : launched();
    }

    @Test
    public void initRestoresTheEditorAndJoinsTheHost()
    {
        prefs.put("title", "gimp");
        prefs.put("command", "/gimp");
        plugin.init(context);
        assertEquals("Set external editor gimp", plugin.openWithAction.getValue(Action.NAME));
        assertSame(plugin.openWithAction, ((JMenuItem) albumView.getComponentPopupMenu().getComponent(0)).getAction());
        assertSame(plugin.openWithAction, ImageEditor.getInstance().getAction());
    }

    @Test
    public void opensTheSelectedFilesOneArgumentEachThroughAnAppBundle() throws Exception
    {
        // The command points at the bundle, yet output only appears if the script inside
        // Contents/MacOS, named after the bundle, is run.
        editor("target/Gimp.app/Contents/MacOS/Gimp");
        prefs.put("command", new File("target/Gimp.app").getAbsolutePath());
        plugin.init(context);
        click(0);
        assertEquals(paths, launched());
    }

    @Test
    public void choosesEachInstancesEditorWhenNoneIsSavedOrOnAltClick() throws Exception
    {
        prefs.put("title-2", "vim");
        prefs.put("command-2", "/vim");
        OpenWithPlugin second = new OpenWithPlugin();
        plugin.init(context);
        second.init(context);
        assertEquals("Set external editor vim", second.openWithAction.getValue(Action.NAME));
        choose(0, false);
        assertNull(prefs.get("command", null));
        // Approving gimp.sh stores its path and the title "gimp", its base name, under the
        // unsuffixed keys, while the second instance's "-2" keys stay as they were.
        choose(0, true);
        assertEquals(editor.getPath(), prefs.get("command", null));
        assertEquals("gimp", prefs.get("title", null));
        assertEquals("/vim", prefs.get("command-2", null));
        assertTrue(plugin.openWithAction.getValue(Action.NAME).toString().endsWith("(gimp)"));
        assertEquals(paths, launched());
        // The cast in choose() only succeeds if Alt opens the chooser again even though a command
        // is now saved.
        choose(ActionEvent.ALT_MASK, false);
    }

    @Test
    public void aFailedLaunchShowsAnErrorOnTheHostsWindow() throws Exception
    {
        prefs.put("command", "/gone");
        plugin.init(context);
        click(0);
        JDialog dialog = dialog();
        assertSame(frame, dialog.getOwner());
        assertEquals(JOptionPane.ERROR_MESSAGE, ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessageType());
        // Disposing the error dialog lets the clicked thread return.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
