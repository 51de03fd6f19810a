/*
 * Launches the program through TestJ3D.main, as a user would, and checks each of its jobs from the
 * outside. A single @BeforeClass start finds the frame holding the applet, and every test shares
 * that applet. The tests read the applet's children, its private fields through reflection, and a
 * sound capture file. One test instead loads a second TestJ3D copy whose class loader cannot see
 * Java3D.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.media.j3d.BranchGroup;

import org.junit.BeforeClass;
import org.junit.Test;

// Starts the program as a user would, through TestJ3D.main, and checks each job

public class TestJ3DTest {

  private static final File SOUND = new File("target/sound.raw");  // written by stubs/asoundrc
  private static Frame frame;
  private static TestJ3D applet;

  @BeforeClass
  public static void startProgram() throws Exception {
    // Deleting the capture first keeps leftover bytes from an earlier run from passing the sound
    // test.
    SOUND.delete();
    TestJ3D.main(new String[0]);
    // Polls at most 200 times, 100 ms apart, giving the window about 20 seconds to appear.
    for (int i = 0; i < 200 && applet == null; i++) {
      Thread.sleep(100);
      for (Frame f : Frame.getFrames())
        if (f.getComponentCount() > 0 && f.getComponent(0) instanceof TestJ3D
            && ((TestJ3D) f.getComponent(0)).getComponentCount() == 4) {  // init() is done
          frame = f;
          applet = (TestJ3D) f.getComponent(0);
        }
    }
  }

  /**
   * Reads a private field through reflection; getDeclaredField only searches the object's own
   * class, not its superclasses.
   */
  private static Object get(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /**
   * Returns the applet's first direct child of the given type, or null if there is none.
   */
  private static <T> T find(Class<T> type) {
    for (Component c : applet.getComponents())
      if (type.isInstance(c))
        return type.cast(c);
    return null;
  }

  @Test
  public void mainOpensTheWindowHoldingTheApplet() {
    assertTrue(frame.isShowing());
    assertEquals(380, applet.getWidth());
    assertEquals(380, applet.getHeight());
    assertEquals("Toggle Text", find(Button.class).getLabel());
  }

  @Test
  public void reportsJavaAndJava3DVersions() {
    String report = find(TextArea.class).getText();
    assertTrue(report, report.contains("Java Version: " + System.getProperty("java.version") + "\n"));
    assertTrue(report, report.contains("Vendor: " + System.getProperty("java.vendor") + "\n"));
    assertTrue(report, report.contains("Installed Java3D version: " +
        BranchGroup.class.getPackage().getImplementationVersion() + "\n"));
    assertFalse(report, report.contains("Caught an exception"));
  }

  @Test
  public void reportsMissingJava3D() throws Exception {
    URL classes = TestJ3D.class.getProtectionDomain().getCodeSource().getLocation();
    // The parent is the platform loader rather than the application loader, so Java3D's classes
    // are invisible and TestJ3D must take its not-installed path.
    try (URLClassLoader noJ3D = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
      Applet bare = (Applet) noJ3D.loadClass("TestJ3D").getConstructor().newInstance();
      bare.init();
      String report = ((TextArea) get(bare, "textArea")).getText();
      assertTrue(report, report.endsWith("Installed Java3D version: Java3D not installed!\n"));
      // Without Java3D, init leaves the win field null.
      assertEquals(null, get(bare, "win"));
    }
  }

  @Test
  public void toggleTextHidesAndShowsTheText() throws Exception {
    BranchGroup text = (BranchGroup) get(get(applet, "win"), "textBranch");
    assertTrue(text.isLive());
    applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "Toggle Text"));
    assertFalse(text.isLive());
    // A command other than "Toggle Text" must leave the branch as it is.
    applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "Other"));
    assertFalse(text.isLive());
    applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "Toggle Text"));
    assertTrue(text.isLive());
  }

  @Test
  public void labelShowsMeasuredFrameRate() throws Exception {
    Label label = find(Label.class);
    // Waits up to about 10 seconds while the label still starts with its "xx" text.
    for (int i = 0; i < 100 && label.getText().startsWith("xx"); i++)
      Thread.sleep(100);
    // The pattern accepts text such as "59.94 fps", and also ".50 fps", because the whole-number
    // digits are optional.
    assertTrue(label.getText(), label.getText().matches("\\d*\\.\\d\\d fps"));
  }

  @Test
  public void boingReachesTheSoundDevice() throws Exception {
    for (int i = 0; i < 100 && SOUND.length() == 0; i++)
      Thread.sleep(100);
    boolean heard = false;
    for (byte b : Files.readAllBytes(SOUND.toPath()))
      heard |= b != 0 && b != (byte) 0x80;
    assertTrue(heard);
  }
}
