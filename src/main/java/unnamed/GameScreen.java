package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Canvas with its own game loop thread: it gathers key input, routes messages to named actors,
 * updates them and paints them each frame.
 */
public abstract class GameScreen extends GameCanvas implements Runnable {
  public AppMidlet midlet;
  private int backgroundColor;
  private Vector activeActors = new Vector();
  private Vector inactiveActors = new Vector();
  public Actor loadingActor;
  private int[][] flushRegions;
  /**
   * Each key buffer holds at most this many codes; once full, the last slot is overwritten.
   */
  private int keyBufferSize = 10;
  private volatile int[] pressedKeys = new int[keyBufferSize];
  private volatile int[] heldKeys = new int[keyBufferSize];
  private volatile int[] releasedKeys = new int[keyBufferSize];
  private volatile int pressedCount = 0;
  private volatile int heldCount = 0;
  private volatile int releasedCount = 0;
  private Vector queuedMessages = new Vector();
  private Vector deferredMessages = new Vector();
  private long frameDelay = 50L;
  private boolean paused = false;
  private int focusIndex = -1;
  private Vector stopRequests = new Vector();
  /**
   * A stop request only ends the loop when its value equals this signal.
   */
  private int stopSignal = 1;
  private String[] replacements;
  private int replacementBase;
  public volatile boolean loadingVisible = false;

  public GameScreen(int backgroundColor, AppMidlet midlet) {
    super(false);
    setFullScreenMode(true);
    this.midlet = midlet;
    this.backgroundColor = backgroundColor;
  }

  public final void startLoop() {
    new Thread(this).start();
  }

  /**
   * Queued here and acted on at the next loop iteration, so the frame in progress still completes.
   */
  public final synchronized void requestStop() {
    stopRequests.addElement(new Integer(stopSignal));
  }

  public final synchronized void stopNow() {
    stopRequests.addElement(new Integer(stopSignal));
    // Unlike requestStop, this also retires every actor at once.
    removeAll();
  }

  public final void hideNotify() {
    paused = true;
    midlet.pauseApp();
    clearHeldKeys();
  }

  public final void showNotify() {
    // Resumes only after a hideNotify, so the first showNotify does not restart the MIDlet.
    if (!paused) {
      return;
    } else {
      paused = false;
      clearHeldKeys();
      try {
        midlet.startApp();
      } catch (MIDletStateChangeException ex1) {
      }

      return;
    }
  }

  public final synchronized void requestSuspend() {
    for (int i = 0; i < activeActors.size(); i++) {
      if (((Actor) activeActors.elementAt(i)).state == Actor.stateUpdated || ((Actor) activeActors.elementAt(i)).state == Actor.statePainted) {
        ((Actor) activeActors.elementAt(i)).suspendPending = true;
      }
    }
  }

  public final synchronized void requestResume() {
    for (int i = 0; i < activeActors.size(); i++) {
      if (i != focusIndex) {
        ((Actor) activeActors.elementAt(i)).resumePending = true;
      }
    }
  }

  public final void setFrameDelay(int i) {
    frameDelay = i;
  }

  /**
   * Queues the actor on the inactive list; with flag set it first finalizes dead inactive actors and
   * then starts this one right away.
   */
  public final synchronized void addActor(Actor actor, boolean flag) {
    inactiveActors.addElement(actor);
    if (flag) {
      for (int i = 0; i < inactiveActors.size(); i++) {
        if (((Actor) inactiveActors.elementAt(i)).state == Actor.stateDead) {
          ((Actor) inactiveActors.elementAt(i)).onUnload();
          inactiveActors.removeElementAt(i);
          // Steps back so the element shifted into slot i is not skipped.
          i--;
        }
      }

      actor.start(flag);
    }
  }

  /**
   * Retires the first actor with the given name, keeps focusIndex pointing at the same actor,
   * and drops pending presses and held keys.
   */
  public final synchronized void removeActor(String s) {
    for (int i = 0; i < activeActors.size(); i++) {
      if (((Actor) activeActors.elementAt(i)).name.equals(s)) {
        ((Actor) activeActors.elementAt(i)).state = Actor.stateDead;
        inactiveActors.addElement((Actor) activeActors.elementAt(i));
        activeActors.removeElementAt(i);
        if (i == focusIndex) {
          focusIndex = -1;
        } else if (focusIndex > i) {
          focusIndex--;
        }
        break;
      }
    }
    heldCount = 0;
    pressedCount = 0;
  }

  public final void removeAll() {
    while (activeActors.size() > 0) {
      ((Actor) activeActors.elementAt(0)).state = Actor.stateDead;
      inactiveActors.addElement((Actor) activeActors.elementAt(0));
      activeActors.removeElementAt(0);
    }

    heldCount = 0;
    pressedCount = 0;
  }

  /**
   * Active actors are searched before inactive ones, so an active actor wins over an inactive one
   * with the same name.
   */
  public final Actor findActor(String s) {
    for (int i = 0; i < activeActors.size(); i++) {
      if (((Actor) activeActors.elementAt(i)).name.equals(s)) {
        return (Actor) activeActors.elementAt(i);
      }
    }

    for (int j = 0; j < inactiveActors.size(); j++) {
      if (((Actor) inactiveActors.elementAt(j)).name.equals(s)) {
        return (Actor) inactiveActors.elementAt(j);
      }
    }

    return null;
  }

  public int getWidth() {
    return super.getWidth();
  }

  public int getHeight() {
    return super.getHeight();
  }

  public final synchronized void postMessage(Message message) {
    queuedMessages.addElement(message);
  }

  public abstract void onMessage(Message message);

  private void dispatchMessages(Vector vector) {
    for (int i = 0; i < vector.size(); i++) {
      Message message = (Message) vector.elementAt(i);
      String target = message.getTarget();
      message.markDispatched();
      // Messages with a null or empty target, or with no matching actor, fall to
      // onUnhandledMessage.
      if (target == null || target.length() <= 0) {
        onUnhandledMessage(message);
        continue;
      }

      Actor actor;
      if ((actor = findActor(target)) != null) {
        actor.onEvent(message);
      } else {
        onUnhandledMessage(message);
      }
    }
  }

  public abstract void onUnhandledMessage(Message message);

  public final synchronized void keyPressed(int i) {
    // When the buffer is full the count stays at 9, so further presses overwrite slot 9 and are
    // not written past the end.
    pressedKeys[pressedCount] = i;
    if (pressedCount < keyBufferSize - 1) {
      pressedCount++;
    }
    heldKeys[heldCount] = i;
    if (heldCount < keyBufferSize - 1) {
      heldCount++;
    }
  }

  public final synchronized void keyReleased(int i) {
    releasedKeys[releasedCount] = i;
    if (releasedCount < keyBufferSize - 1) {
      releasedCount++;
    }
    // Removes the first matching held key and shifts the rest left so that held keys stay packed
    // from slot 0.
    for (int j = 0; j < heldCount; j++) {
      if (heldKeys[j] == i) {
        heldKeys[j] = 0;
        for (int k = j; k < heldCount - 1; k++) {
          heldKeys[k] = heldKeys[k + 1];
        }

        heldKeys[heldCount - 1] = 0;
        heldCount--;
        break;
      }
    }
  }

  // Maps the number keys 2, 4, 5, 6 and 8 to the direction and fire codes.
  private int[] mapKeys(int ai[], int i) {
    // The copy keeps every code the switch does not remap; the result has exactly i entries.
    int ai1[] = new int[i];
    System.arraycopy(ai, 0, ai1, 0, i);
for (int j = 0; j < i; j++) {
    switch (ai[j]) {
      case 50:
        ai1[j] = -1;
        break;
      case 52:
        ai1[j] = -3;
        break;
      case 53:
        ai1[j] = -5;
        break;
      case 54:
        ai1[j] = -4;
        break;
      case 56:
        ai1[j] = -2;
        break;
    }
  }
    return ai1;
  }

  public final void clearHeldKeys() {
    heldCount = 0;
    for (int i = 0; i < heldKeys.length; i++) {
      heldKeys[i] = 0;
    }
  }

  /**
   * Forwards presses except soft keys -6 and -7 and zero slots; visible actors receive the
   * remapped codes, others the raw ones.
   */
  private void dispatchKeys(Vector vector, int[] ai, int i, int[] ai2, int i2) {
    // Sized by i, so after filtering the tail of the array stays zero.
    int softKeys[] = new int[i];
    int softCount = 0;
    int ai3[] = null;
    for (int j = 0; j < i; j++) {
      if (((ai[j] != -6) && (ai[j]  !=  -7)) && (ai[j] != 0)) {
        softKeys[softCount] = ai[j];
        softCount++;
      }
    }

    if (softCount > 0) {
      // Maps i entries rather than softCount; the extra entries are the zero padding.
      ai3 = mapKeys(softKeys, i);
    }
    if (i2 > 0) {
      mapKeys(ai2, i2);
    }
    for (int k = 0; k < vector.size(); k++) {
      if (((Actor) vector.elementAt(k)).state == Actor.stateUpdated || ((Actor) vector.elementAt(k)).state == Actor.statePainted) {
        if (softCount > 0) if (((Actor) vector.elementAt(k)).visible) {
          ((Actor) vector.elementAt(k)).onPress(ai3);
        }  else {
          ((Actor) vector.elementAt(k)).onPress(softKeys);
        }
        // Held keys are not forwarded to the actors.
        if (i2 > 0) if (((Actor) vector.elementAt(k)).visible) {
          vector.elementAt(k);
        }  else {
          vector.elementAt(k);
        }
      }
    }
  }

  private void dispatchKeyEvents(Vector vector, int ai[], int i) {
    int ai1[] = null;
    if (i > 0) {
      ai1 = mapKeys(ai, i);
    }
    for (int j = 0; j < vector.size(); j++) {
      if (((Actor) vector.elementAt(j)).state == Actor.stateUpdated || ((Actor) vector.elementAt(j)).state == Actor.statePainted) {
        if (i > 0) if (((Actor) vector.elementAt(j)).visible) {
          ((Actor) vector.elementAt(j)).onRelease(ai1);
        }  else {
          ((Actor) vector.elementAt(j)).onRelease(ai);
        }
      }
    }
  }

  /**
   * Soft key -6 sends the actor's title as the command text, and -7 sends its text.
   */
  private void dispatchSoftKeys(Vector vector, int ai[], int i) {
    for (int j = 0; j < vector.size(); j++) {
      if (((Actor) vector.elementAt(j)).state == Actor.stateUpdated || ((Actor) vector.elementAt(j)).state == Actor.statePainted) {
        for (int k = 0; k < i; k++) {
          if (ai[k] == -6) {
            ((Actor) vector.elementAt(j)).onCommand(ai[k], ((Actor) vector.elementAt(j)).title);
            continue;
          }
          if (ai[k] == -7) {
            ((Actor) vector.elementAt(j)).onCommand(ai[k], ((Actor) vector.elementAt(j)).text);
          }
        }
      }
    }
  }

  public abstract void updateLoading();

  private void updateActors(Vector vector) {
    for (int i = 0; i < vector.size(); i++) {
      // Every actor in the updated or painted state is set back to updated and gets its onFrame.
      if (((Actor) vector.elementAt(i)).state != Actor.stateSuspended) {
        if (((Actor) vector.elementAt(i)).state == Actor.stateUpdated || ((Actor) vector.elementAt(i)).state == Actor.statePainted) {
          ((Actor) vector.elementAt(i)).state = Actor.stateUpdated;
          ((Actor) vector.elementAt(i)).onFrame();
        }
      }
    }

    if (loadingActor != null) {
      updateLoading();
      // The loading actor joins the active list once its phase passes 100; onLoad ends at exactly
      // 100, so at least one more update must run first.
      if (loadingActor.phase > 100) {
        synchronized (this) {
          loadingVisible = false;
        }

        loadingActor.state = Actor.stateUpdated;
        activeActors.addElement(loadingActor);
        inactiveActors.removeElement(loadingActor);
        loadingActor = null;
      }
    }
  }

  public abstract void paintLoading(Graphics graphics, int i);

  public void paintActors(Graphics graphics, Vector vector) {
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    boolean flag = true;
    // Three passes paint actors in mode order 0, 1, 2, so a higher mode draws on top.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < vector.size(); j++) {
        // Suspended actors are painted only while at most one actor is active.
        if ((((Actor) vector.elementAt(j)).state != Actor.stateSuspended || activeActors.size() <= 1) && (((Actor) vector.elementAt(j)).state == Actor.statePainted || ((Actor) vector.elementAt(j)).state == Actor.stateUpdated || ((Actor) vector.elementAt(j)).state == Actor.stateSuspended) && ((Actor) vector.elementAt(j)).mode == i) {
          ((Actor) vector.elementAt(j)).paint(graphics);
          flag = false;
          if (((Actor) vector.elementAt(j)).state != Actor.stateSuspended) {
            ((Actor) vector.elementAt(j)).state = Actor.statePainted;
          }
        }
      }

    }

    if (loadingActor != null) {
      if (loadingActor.phase == 100) {
        synchronized (this) {
          loadingVisible = true;
        }
      }
      paintLoading(graphics, loadingActor.phase);
      return;
    }
    // When nothing was painted, the loading screen is drawn at phase 0.
    if (flag) {
      paintLoading(graphics, 0);
      return;
    } else {
      return;
    }
  }

  /**
   * Frame order: finalize or start inactive actors, check for stop, copy and clear input, dispatch
   * keys and then messages, update, paint, then sleep out the rest of frameDelay.
   */
  public final void run() {
    try {
      long l = 0L;
      do {
        l = System.currentTimeMillis();
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        synchronized (this) {
          // Dead actors are collected under the lock, but their onUnload runs outside it, in
          // reverse order of collection.
          for (int i = 0; i < inactiveActors.size(); i++) {
            if (((Actor) inactiveActors.elementAt(i)).state == Actor.stateDead) {
              vector.addElement((Actor) inactiveActors.elementAt(i));
              inactiveActors.removeElementAt(i);
              i--;
            } else if (((Actor) inactiveActors.elementAt(i)).state == Actor.stateIdle) {
              vector1.addElement((Actor) inactiveActors.elementAt(i));
            }
          }

          for (int j = 0; j < activeActors.size(); j++) {
            if (((Actor) activeActors.elementAt(j)).suspendPending) {
              ((Actor) activeActors.elementAt(j)).onSuspend();
              ((Actor) activeActors.elementAt(j)).suspendPending = false;
            }
            if (((Actor) activeActors.elementAt(j)).resumePending) {
              ((Actor) activeActors.elementAt(j)).onResume();
              ((Actor) activeActors.elementAt(j)).state = Actor.stateUpdated;
              ((Actor) activeActors.elementAt(j)).resumePending = false;
            }
          }

        }
        for (int k = vector.size() - 1; k >= 0; k--) {
          ((Actor) vector.elementAt(k)).onUnload();
        }

        vector.removeAllElements();
        for (int l1 = 0; l1 < vector1.size(); l1++) {
          ((Actor) vector1.elementAt(l1)).start(false);
        }

        vector1.removeAllElements();
        Integer[] anInteger;
        synchronized (this) {
          anInteger = new Integer[stopRequests.size()];
          stopRequests.copyInto(anInteger);
          stopRequests.removeAllElements();
        }
        for (int k = 0; k < anInteger.length; k++) {
          if (anInteger[k].intValue() == stopSignal) {
            return;
          }
        }

        int ai[] = new int[keyBufferSize];
        int ai2[] = new int[keyBufferSize];
        int ai4[] = new int[keyBufferSize];
        Vector veActiveSprites;
        int l2;
        int l3;
        int i4;
        synchronized (this) {
          veActiveSprites = new Vector();
          for (int m = 0; m < activeActors.size(); m++) {
            veActiveSprites.addElement((Actor) activeActors.elementAt(m));
          }

          // The counts and buffers are copied together so that keys arriving during the dispatch
          // wait for the next frame; held keys are not cleared.
          l2 = pressedCount;
          l3 = heldCount;
          i4 = releasedCount;
          System.arraycopy(pressedKeys, 0, ai, 0, ai.length);
          System.arraycopy(releasedKeys, 0, ai2, 0, ai2.length);
          System.arraycopy(heldKeys, 0, ai4, 0, ai4.length);
          for (int i1 = 0; i1 < keyBufferSize; i1++) {
            pressedKeys[i1] = 0;
            releasedKeys[i1] = 0;
          }

          pressedCount = 0;
          releasedCount = 0;
        }
        if (l2 > 0 || l3 > 0) {
          dispatchKeys(veActiveSprites, ai, l2, ai4, l3);
          dispatchSoftKeys(veActiveSprites, ai, l2);
        }
        if (i4 > 0) {
          dispatchKeyEvents(veActiveSprites, ai2, i4);
        }
        Vector vector2 = new Vector();
        Vector vector3 = new Vector();
        synchronized (this) {
          for (int j1 = 0; j1 < queuedMessages.size(); j1++) {
            vector2.addElement((Message) queuedMessages.elementAt(j1));
          }

          for (int k1 = 0; k1 < deferredMessages.size(); k1++) {
            vector3.addElement((Message) deferredMessages.elementAt(k1));
          }

          queuedMessages.removeAllElements();
          deferredMessages.removeAllElements();
        }
        // Deferred messages are dispatched before the newly queued ones.
        dispatchMessages(vector3);
        dispatchMessages(vector2);
        vector3.removeAllElements();
        vector2.removeAllElements();
        updateActors(veActiveSprites);
        if (flushRegions != null) {
          paintActors(super.getGraphics(), veActiveSprites);
          for (int j2 = 0; j2 < flushRegions.length; j2++) {
            flushGraphics(flushRegions[j2][0], flushRegions[j2][1], flushRegions[j2][2], flushRegions[j2][3]);
          }
        } else {
          paintActors(super.getGraphics(), veActiveSprites);
          flushGraphics();
        }
        veActiveSprites.removeAllElements();
        long l4 = System.currentTimeMillis();
        try {
          // With the default delay of 50 ms, a frame that took 30 ms sleeps 20 ms; one that took
          // 60 ms only yields.
          if (l4 - l < frameDelay) {
            Thread.sleep(frameDelay - (l4 - l));
          } else {
            Thread.yield();
          }
        } catch (InterruptedException ign) {
        }
        l4 = System.currentTimeMillis();
      } while (true);
    } catch (Throwable throwable) {
      System.out.println(throwable);
      throwable.printStackTrace();
    }
  }

  public final void setReplacements(String[] replacements, int i) {
    this.replacements = replacements;
    replacementBase = i;
  }

  // Replaces each token by a single character derived from its position.
  public final String applyReplacements(String s) {
    String s2 = s;
    for (int i = 0; i < replacements.length; i++) {
      s2 = replaceAll(s2, replacements[i], String.valueOf((char) ((replacementBase - replacements.length) + i + 32 + 1)));
    }

    // The two-character sequence backslash-n becomes a space followed by a real newline.
    s2 = replaceAll(s2, "\\n", " \n");
    return s2.trim();
  }

  public final String replaceAll(String s, String s1, String s2) {
    String s3 = s;
    // Does at most s.length() replacements; a replacement that contains s1 cannot loop forever.
    for (int i = 0; i < s.length(); i++) {
      int j = s3.indexOf(s1);
      if (j < 0) {
        break;
      }
      s3 = new StringBuffer().append(s3.substring(0, j)).append(s2).append(s3.substring(j + s1.length(), s3.length())).toString();
    }

    return s3;
  }
}
