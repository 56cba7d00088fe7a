/*
 * Adapts the MIDlet lifecycle to a GameScreen: the first startApp shows the canvas, a startApp
 * after pauseApp asks it to resume instead, and both start its loop. pauseApp requests suspend and
 * stop and clears held keys; destroyApp stops the canvas at once, and any Throwable from the
 * canvas during pause or destroy is swallowed.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class AppMidlet extends MIDlet
{
  private GameScreen canvas;
  private boolean paused = false;

  public abstract GameScreen createCanvas();

  public AppMidlet()
  {
    // createCanvas runs inside this constructor, before any subclass constructor body or field
    // initializer.
    canvas = createCanvas();
  }

  public final void startApp()
    throws MIDletStateChangeException
  {
    if (paused) {
      paused = false;
      canvas.requestResume();
    } else {
      synchronized (this) {
        Display.getDisplay(this).setCurrent(canvas);
      }
    }
    canvas.startLoop();
  }

  public final void pauseApp()
  {
    if (!paused) {
      paused = true;
    }
    synchronized (this) {
      try {
        if (canvas != null) {
          canvas.requestSuspend();
          canvas.requestStop();
          canvas.clearHeldKeys();
        }
      } catch (Throwable e) {
      }
    }
  }

  public final void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    synchronized (this) {
      try {
        canvas.stopNow();
      } catch (Throwable e) {
      }
    }
  }
}
