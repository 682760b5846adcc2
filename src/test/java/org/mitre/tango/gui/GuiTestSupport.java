package org.mitre.tango.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.mitre.tango.DocumentLayerTest;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoTag;
import org.mitre.tango.sgml.FileLoaderFactory;

/** Drives the window as a user does: the real frame, the mouse through a Robot, and its dialogs. */
public class GuiTestSupport {

  static Robot robot;

  /** Starts the program the way the README does, on the example file. */
  static void start() throws Exception {
    TangoGui.main(new String[] {"file=" + DocumentLayerTest.SAMPLE});
    robot = new Robot();
    robot.setAutoDelay(20);
    idle();
  }

  /** Closes the document and opens the example again. */
  static void reopen() throws Exception {
    edt(new Runnable() { public void run() {
      TangoCollection.INSTANCE.setDocument(null);
      TangoCollection.INSTANCE.setDocument(FileLoaderFactory.getFileLoader().loadFile(DocumentLayerTest.SAMPLE));
    }});
    idle();
  }

  static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  static void idle() throws Exception {
    robot().waitForIdle();
    Thread.sleep(150);
  }

  static Robot robot() throws Exception { return robot != null ? robot : (robot = new Robot()); }

  static Component find(Container root, Class type) {
    ArrayList all = findAll(root, type);
    return all.isEmpty() ? null : (Component) all.get(0);
  }

  static ArrayList findAll(Container root, Class type) {
    ArrayList found = new ArrayList();
    Component[] children = root.getComponents();
    for (int c = 0; c < children.length; c++) {
      if (type.isInstance(children[c])) found.add(children[c]);
      if (children[c] instanceof Container) found.addAll(findAll((Container) children[c], type));
    }
    return found;
  }

  static AbstractButton button(Container root, String text) {
    ArrayList buttons = findAll(root, AbstractButton.class);
    for (int b = 0; b < buttons.size(); b++)
      if (text.equals(((AbstractButton) buttons.get(b)).getText())) return (AbstractButton) buttons.get(b);
    throw new AssertionError("no button " + text);
  }

  /** Clicks a button later on the event thread, so that a modal dialog it opens does not block the test. */
  static void click(final AbstractButton button) throws Exception {
    SwingUtilities.invokeLater(new Runnable() { public void run() { button.doClick(); } });
    idle();
  }

  /** Waits for a showing dialog with the title. */
  static Dialog dialog(String title) throws Exception {
    for (int i = 0; i < 50; i++) {
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++)
        if (windows[w] instanceof Dialog && windows[w].isShowing() && title.equals(((Dialog) windows[w]).getTitle()))
          return (Dialog) windows[w];
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Presses the button of the dialog with the title. */
  static void answer(String title, String buttonText) throws Exception {
    click(button(dialog(title), buttonText));
    idle();
  }

  /** Closes the dialog with the title as its window close button does. */
  static Dialog close(String title) throws Exception {
    final Dialog d = dialog(title);
    edt(new Runnable() { public void run() { d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)); } });
    idle();
    return d;
  }

  /** The screen point at the middle of the component. */
  static Point middle(Component c) {
    Point p = c.getLocationOnScreen();
    p.translate(c.getWidth() / 2, c.getHeight() / 2);
    return p;
  }

  static void press(Point at, boolean control) throws Exception {
    robot().mouseMove(at.x, at.y);
    if (control) robot.keyPress(KeyEvent.VK_CONTROL);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    if (control) robot.keyRelease(KeyEvent.VK_CONTROL);
    idle();
  }

  /** A double click, then the wait the click manager takes to tell it from a single one. */
  static void doubleClick(Point at) throws Exception {
    robot().mouseMove(at.x, at.y);
    for (int i = 0; i < 2; i++) {
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }
    Thread.sleep(900);
    idle();
  }

  static void drag(Point from, Point to) throws Exception {
    robot().mouseMove(from.x, from.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 20; i++)
      robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
    Thread.sleep(200);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    Thread.sleep(300);
    idle();
  }

  /** The canvas renderer of a tag of the example, by its id. */
  static GraphTag renderer(String id) {
    TangoTag tag = DocumentLayerTest.tag(id);
    return tag == null ? null : (GraphTag) tag.retrieveComponent(GraphPanel.CONTAINER_ID);
  }
}
