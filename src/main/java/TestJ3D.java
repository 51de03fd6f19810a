/*
 * Applet that writes the Java version, the vendor and whether the Java 3D classes can be loaded
 * into a text area, and only then builds a My3DWindow. It also listens for that window's toggle
 * button and starts rendering in start. main runs the same applet in a 380 by 380 MainFrame.
 */
import com.sun.j3d.utils.applet.MainFrame;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Checks that Java3D is available, then creates the My3DWindow object

public class TestJ3D extends Applet implements ActionListener {

  private TextArea textArea;
  private My3DWindow win;

  public void init() {
    setLayout(new BorderLayout());
    textArea = new TextArea("Inspecting your Java installation...\n", 20, 10);
    textArea.append("Java Version: " + getProp("java.version") + "\n");
    textArea.append("Vendor: " + getProp("java.vendor") + "\n");
    textArea.append("Looking for Java3D version 1.2.1 or later.\n");
    textArea.append("Installed Java3D version: ");
    boolean tryToRun3D = true;
    try {
      // If the Java 3D classes are missing, forName throws and the 3D window is never built,
      // leaving win null.
      Class test = Class.forName("javax.media.j3d.BranchGroup");
      textArea.append(test.getPackage().getImplementationVersion()+"\n");
      textArea.append("Java 3D upgrade required? "+
		      test.getPackage().isCompatibleWith("1.2.1") + "\n");
    } catch (Exception e) {
      textArea.append("Java3D not installed!\n");
      tryToRun3D = false;
    }
    try {
      if (tryToRun3D)
	do3DStuff();
    } catch (Exception e) {
      // Any exception from building the scene is reported here, so init still finishes and the
      // diagnostics stay visible.
      textArea.append("Caught an exception while trying to run 3D:\n");
      textArea.append(e.getMessage());
    } 
    add("Center", textArea);
  }

  private void do3DStuff() throws Exception {
    win  = new My3DWindow(this);
  }

  public void start() {
    // win stays null when Java 3D was missing or construction failed, so rendering is started only
    // for a window that was built.
    if (win != null)
      win.canvas.startRenderer();
  }

  public void stop() {
  }

  public void destroy() {
    stop();
  }

  public static void main(String args[]) {
    System.out.println("In main!"); 
    new MainFrame(new TestJ3D(), 380, 380);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Toggle Text"))  
      win.toggleText();
  }

  private String getProp(String name) {
    String result;
    try {
      // Under a security manager a denied property read yields the exception text in place of the
      // value.
      result = System.getProperty(name);
    } catch (SecurityException e) {
      result = e.toString();
    } 
    return result;
  }
}
