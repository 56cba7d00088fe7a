/*
 * Base for screen actors driven by a GameScreen: an actor starts idle, is loaded through start,
 * and then takes the frame, paint, pointer, command and event callbacks declared here as abstract
 * methods. start registers the actor as the canvas's loadingActor and reports completion through
 * loadProgress, so loading can run on its own thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
  /**
   * State codes stored in state; they are static but not final, so all actors share one set of
   * values.
   */
  public static byte stateIdle = 1;

  public static byte stateLoading = 2;

  public static byte stateUpdated = 3;

  public static byte statePainted = 4;

  public static byte stateSuspended = 6;

  public static byte stateDead = 8;

  public byte state;
  public String name;
  public String leftLabel;
  public String rightLabel;
  public byte layer;
  public boolean remapKeys = true;
  public GameScreen canvas;
  /**
   * Volatile so that a write from the loader thread started by start is seen by other threads; 101
   * marks loading as done.
   */
  public volatile int loadProgress;
  public boolean suspendPending;
  public boolean resumePending;

  public Actor(String name, String leftLabel, String rightLabel, GameScreen canvas)
  {
    this.name = name;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
    this.canvas = canvas;
    state = stateIdle;
  }

  public final void setLabels(String leftLabel, String rightLabel)
  {
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
  }

  /**
   * Synchronous loads set loadProgress 101 directly; the asynchronous path goes through 100 and waits
   * until the canvas reports the loading screen visible.
   */
  public final void start(boolean synchronous)
  {
    canvas.loadingActor = this;
    state = stateLoading;
    if (synchronous) {
      onLoad();
      loadProgress = 101;
    } else {
      // Load in the background and finish once the loading screen is shown.
      new Thread() {
      public final void run() { onLoad();
        loadProgress = 100;
        while (!canvas.loadingVisible)
          Thread.yield();
        loadProgress = 101;
      }

      }
      .start();
    }
  }

  public abstract void onLoad();

  public abstract void onFrame();

  public abstract void onUnload();

  public void onResume()
  {
  }

  public abstract void paint(Graphics g);

  public abstract void onPress(int[] point);

  public abstract void onRelease(int[] point);

  public abstract void onCommand(int id, String label);

  public abstract void onEvent(Message message);

  public void onSuspend()
  {
    state = stateSuspended;
  }

  /**
   * Nulls the elements of an Object array, clearing nested arrays first. A null element stops the
   * scan, so elements after the first null are kept, and a primitive array fails the cast and is
   * left unchanged. Example: for {a, {b}, null, c}, a and the inner b are cleared, then the scan
   * stops and c is kept.
   */
  public final void releaseArrayOf(Object obj)
  {
    if (obj == null) {
      return;
    }
    if (obj.getClass().isArray()) {
      try {
        Object[] items = (Object[])obj;
        for (int i = 0; i < items.length; i++) {
          if (!(items[i] instanceof Object)) {
            break;
          }
          if (items[i].getClass().isArray()) {
            releaseArrayOf(items[i]);
          }
          items[i] = null;
        }
      }
      catch (ClassCastException e)
      {
      }
    }
  }
}
