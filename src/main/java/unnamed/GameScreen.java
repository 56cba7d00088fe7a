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

  public final void setFrameDelay(int delay) {
    frameDelay = delay;
  }

  /**
   * Queues the actor on the inactive list; with synchronous set it first finalizes dead inactive actors and
   * then starts this one right away.
   */
  public final synchronized void addActor(Actor actor, boolean synchronous) {
    inactiveActors.addElement(actor);
    if (synchronous) {
      for (int i = 0; i < inactiveActors.size(); i++) {
        if (((Actor) inactiveActors.elementAt(i)).state == Actor.stateDead) {
          ((Actor) inactiveActors.elementAt(i)).onUnload();
          inactiveActors.removeElementAt(i);
          // Steps back so the element shifted into slot i is not skipped.
          i--;
        }
      }

      actor.start(synchronous);
    }
  }

  /**
   * Retires the first actor with the given name, keeps focusIndex pointing at the same actor,
   * and drops pending presses and held keys.
   */
  public final synchronized void removeActor(String name) {
    for (int i = 0; i < activeActors.size(); i++) {
      if (((Actor) activeActors.elementAt(i)).name.equals(name)) {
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
  public final Actor findActor(String name) {
    for (int i = 0; i < activeActors.size(); i++) {
      if (((Actor) activeActors.elementAt(i)).name.equals(name)) {
        return (Actor) activeActors.elementAt(i);
      }
    }

    for (int j = 0; j < inactiveActors.size(); j++) {
      if (((Actor) inactiveActors.elementAt(j)).name.equals(name)) {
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

  private void dispatchMessages(Vector messages) {
    for (int i = 0; i < messages.size(); i++) {
      Message message = (Message) messages.elementAt(i);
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

  public final synchronized void keyPressed(int keyCode) {
    // When the buffer is full the count stays at 9, so further presses overwrite slot 9 and are
    // not written past the end.
    pressedKeys[pressedCount] = keyCode;
    if (pressedCount < keyBufferSize - 1) {
      pressedCount++;
    }
    heldKeys[heldCount] = keyCode;
    if (heldCount < keyBufferSize - 1) {
      heldCount++;
    }
  }

  public final synchronized void keyReleased(int keyCode) {
    releasedKeys[releasedCount] = keyCode;
    if (releasedCount < keyBufferSize - 1) {
      releasedCount++;
    }
    // Removes the first matching held key and shifts the rest left so that held keys stay packed
    // from slot 0.
    for (int j = 0; j < heldCount; j++) {
      if (heldKeys[j] == keyCode) {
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
  private int[] mapKeys(int keys[], int count) {
    // The copy keeps every code the switch does not remap; the result has exactly count entries.
    int mapped[] = new int[count];
    System.arraycopy(keys, 0, mapped, 0, count);
for (int j = 0; j < count; j++) {
    switch (keys[j]) {
      case 50:
        mapped[j] = -1;
        break;
      case 52:
        mapped[j] = -3;
        break;
      case 53:
        mapped[j] = -5;
        break;
      case 54:
        mapped[j] = -4;
        break;
      case 56:
        mapped[j] = -2;
        break;
    }
  }
    return mapped;
  }

  public final void clearHeldKeys() {
    heldCount = 0;
    for (int i = 0; i < heldKeys.length; i++) {
      heldKeys[i] = 0;
    }
  }

  /**
   * Forwards presses except soft keys -6 and -7 and zero slots; actors with remapKeys receive the
   * remapped codes, others the raw ones.
   */
  private void dispatchKeys(Vector actors, int[] presses, int pressCount, int[] holds, int holdCount) {
    // Sized by pressCount, so after filtering the tail of the array stays zero.
    int plainKeys[] = new int[pressCount];
    int plainCount = 0;
    int mappedKeys[] = null;
    for (int j = 0; j < pressCount; j++) {
      if (((presses[j] != -6) && (presses[j]  !=  -7)) && (presses[j] != 0)) {
        plainKeys[plainCount] = presses[j];
        plainCount++;
      }
    }

    if (plainCount > 0) {
      // Maps pressCount entries rather than plainCount; the extra entries are the zero padding.
      mappedKeys = mapKeys(plainKeys, pressCount);
    }
    if (holdCount > 0) {
      mapKeys(holds, holdCount);
    }
    for (int k = 0; k < actors.size(); k++) {
      if (((Actor) actors.elementAt(k)).state == Actor.stateUpdated || ((Actor) actors.elementAt(k)).state == Actor.statePainted) {
        if (plainCount > 0) if (((Actor) actors.elementAt(k)).remapKeys) {
          ((Actor) actors.elementAt(k)).onPress(mappedKeys);
        }  else {
          ((Actor) actors.elementAt(k)).onPress(plainKeys);
        }
        // Held keys are not forwarded to the actors.
        if (holdCount > 0) if (((Actor) actors.elementAt(k)).remapKeys) {
          actors.elementAt(k);
        }  else {
          actors.elementAt(k);
        }
      }
    }
  }

  private void dispatchReleases(Vector actors, int releases[], int releaseCount) {
    int mapped[] = null;
    if (releaseCount > 0) {
      mapped = mapKeys(releases, releaseCount);
    }
    for (int j = 0; j < actors.size(); j++) {
      if (((Actor) actors.elementAt(j)).state == Actor.stateUpdated || ((Actor) actors.elementAt(j)).state == Actor.statePainted) {
        if (releaseCount > 0) if (((Actor) actors.elementAt(j)).remapKeys) {
          ((Actor) actors.elementAt(j)).onRelease(mapped);
        }  else {
          ((Actor) actors.elementAt(j)).onRelease(releases);
        }
      }
    }
  }

  /**
   * Soft key -6 sends the actor's leftLabel as the command text, and -7 sends its rightLabel.
   */
  private void dispatchSoftKeys(Vector actors, int presses[], int pressCount) {
    for (int j = 0; j < actors.size(); j++) {
      if (((Actor) actors.elementAt(j)).state == Actor.stateUpdated || ((Actor) actors.elementAt(j)).state == Actor.statePainted) {
        for (int k = 0; k < pressCount; k++) {
          if (presses[k] == -6) {
            ((Actor) actors.elementAt(j)).onCommand(presses[k], ((Actor) actors.elementAt(j)).leftLabel);
            continue;
          }
          if (presses[k] == -7) {
            ((Actor) actors.elementAt(j)).onCommand(presses[k], ((Actor) actors.elementAt(j)).rightLabel);
          }
        }
      }
    }
  }

  public abstract void updateLoading();

  private void updateActors(Vector actors) {
    for (int i = 0; i < actors.size(); i++) {
      // Every actor in the updated or painted state is set back to updated and gets its onFrame.
      if (((Actor) actors.elementAt(i)).state != Actor.stateSuspended) {
        if (((Actor) actors.elementAt(i)).state == Actor.stateUpdated || ((Actor) actors.elementAt(i)).state == Actor.statePainted) {
          ((Actor) actors.elementAt(i)).state = Actor.stateUpdated;
          ((Actor) actors.elementAt(i)).onFrame();
        }
      }
    }

    if (loadingActor != null) {
      updateLoading();
      // The loading actor joins the active list once its loadProgress passes 100; onLoad ends at exactly
      // 100, so at least one more update must run first.
      if (loadingActor.loadProgress > 100) {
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

  public abstract void paintLoading(Graphics graphics, int progress);

  public void paintActors(Graphics graphics, Vector actors) {
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    boolean nothingPainted = true;
    // Three passes paint actors in layer order 0, 1, 2, so a higher layer draws on top.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < actors.size(); j++) {
        // Suspended actors are painted only while at most one actor is active.
        if ((((Actor) actors.elementAt(j)).state != Actor.stateSuspended || activeActors.size() <= 1) && (((Actor) actors.elementAt(j)).state == Actor.statePainted || ((Actor) actors.elementAt(j)).state == Actor.stateUpdated || ((Actor) actors.elementAt(j)).state == Actor.stateSuspended) && ((Actor) actors.elementAt(j)).layer == i) {
          ((Actor) actors.elementAt(j)).paint(graphics);
          nothingPainted = false;
          if (((Actor) actors.elementAt(j)).state != Actor.stateSuspended) {
            ((Actor) actors.elementAt(j)).state = Actor.statePainted;
          }
        }
      }

    }

    if (loadingActor != null) {
      if (loadingActor.loadProgress == 100) {
        synchronized (this) {
          loadingVisible = true;
        }
      }
      paintLoading(graphics, loadingActor.loadProgress);
      return;
    }
    // When nothing was painted, the loading screen is drawn at loadProgress 0.
    if (nothingPainted) {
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
      long frameStart = 0L;
      do {
        frameStart = System.currentTimeMillis();
        Vector deadActors = new Vector();
        Vector idleActors = new Vector();
        synchronized (this) {
          // Dead actors are collected under the lock, but their onUnload runs outside it, in
          // reverse order of collection.
          for (int i = 0; i < inactiveActors.size(); i++) {
            if (((Actor) inactiveActors.elementAt(i)).state == Actor.stateDead) {
              deadActors.addElement((Actor) inactiveActors.elementAt(i));
              inactiveActors.removeElementAt(i);
              i--;
            } else if (((Actor) inactiveActors.elementAt(i)).state == Actor.stateIdle) {
              idleActors.addElement((Actor) inactiveActors.elementAt(i));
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
        for (int k = deadActors.size() - 1; k >= 0; k--) {
          ((Actor) deadActors.elementAt(k)).onUnload();
        }

        deadActors.removeAllElements();
        for (int l1 = 0; l1 < idleActors.size(); l1++) {
          ((Actor) idleActors.elementAt(l1)).start(false);
        }

        idleActors.removeAllElements();
        Integer[] stops;
        synchronized (this) {
          stops = new Integer[stopRequests.size()];
          stopRequests.copyInto(stops);
          stopRequests.removeAllElements();
        }
        for (int k = 0; k < stops.length; k++) {
          if (stops[k].intValue() == stopSignal) {
            return;
          }
        }

        int presses[] = new int[keyBufferSize];
        int releases[] = new int[keyBufferSize];
        int holds[] = new int[keyBufferSize];
        Vector actors;
        int pressCount;
        int holdCount;
        int releaseCount;
        synchronized (this) {
          actors = new Vector();
          for (int m = 0; m < activeActors.size(); m++) {
            actors.addElement((Actor) activeActors.elementAt(m));
          }

          // The counts and buffers are copied together so that keys arriving during the dispatch
          // wait for the next frame; held keys are not cleared.
          pressCount = pressedCount;
          holdCount = heldCount;
          releaseCount = releasedCount;
          System.arraycopy(pressedKeys, 0, presses, 0, presses.length);
          System.arraycopy(releasedKeys, 0, releases, 0, releases.length);
          System.arraycopy(heldKeys, 0, holds, 0, holds.length);
          for (int i1 = 0; i1 < keyBufferSize; i1++) {
            pressedKeys[i1] = 0;
            releasedKeys[i1] = 0;
          }

          pressedCount = 0;
          releasedCount = 0;
        }
        if (pressCount > 0 || holdCount > 0) {
          dispatchKeys(actors, presses, pressCount, holds, holdCount);
          dispatchSoftKeys(actors, presses, pressCount);
        }
        if (releaseCount > 0) {
          dispatchReleases(actors, releases, releaseCount);
        }
        Vector queued = new Vector();
        Vector deferred = new Vector();
        synchronized (this) {
          for (int j1 = 0; j1 < queuedMessages.size(); j1++) {
            queued.addElement((Message) queuedMessages.elementAt(j1));
          }

          for (int k1 = 0; k1 < deferredMessages.size(); k1++) {
            deferred.addElement((Message) deferredMessages.elementAt(k1));
          }

          queuedMessages.removeAllElements();
          deferredMessages.removeAllElements();
        }
        // Deferred messages are dispatched before the newly queued ones.
        dispatchMessages(deferred);
        dispatchMessages(queued);
        deferred.removeAllElements();
        queued.removeAllElements();
        updateActors(actors);
        if (flushRegions != null) {
          paintActors(super.getGraphics(), actors);
          for (int j2 = 0; j2 < flushRegions.length; j2++) {
            flushGraphics(flushRegions[j2][0], flushRegions[j2][1], flushRegions[j2][2], flushRegions[j2][3]);
          }
        } else {
          paintActors(super.getGraphics(), actors);
          flushGraphics();
        }
        actors.removeAllElements();
        long now = System.currentTimeMillis();
        try {
          // With the default delay of 50 ms, a frame that took 30 ms sleeps 20 ms; one that took
          // 60 ms only yields.
          if (now - frameStart < frameDelay) {
            Thread.sleep(frameDelay - (now - frameStart));
          } else {
            Thread.yield();
          }
        } catch (InterruptedException ign) {
        }
        now = System.currentTimeMillis();
      } while (true);
    } catch (Throwable throwable) {
      System.out.println(throwable);
      throwable.printStackTrace();
    }
  }

  public final void setReplacements(String[] replacements, int base) {
    this.replacements = replacements;
    replacementBase = base;
  }

  // Replaces each token by a single character derived from its position.
  public final String applyReplacements(String text) {
    String result = text;
    for (int i = 0; i < replacements.length; i++) {
      result = replaceAll(result, replacements[i], String.valueOf((char) ((replacementBase - replacements.length) + i + 32 + 1)));
    }

    // The two-character sequence backslash-n becomes a space followed by a real newline.
    result = replaceAll(result, "\\n", " \n");
    return result.trim();
  }

  public final String replaceAll(String text, String target, String replacement) {
    String result = text;
    // Does at most text.length() replacements; a replacement that contains target cannot loop forever.
    for (int i = 0; i < text.length(); i++) {
      int j = result.indexOf(target);
      if (j < 0) {
        break;
      }
      result = new StringBuffer().append(result.substring(0, j)).append(replacement).append(result.substring(j + target.length(), result.length())).toString();
    }

    return result;
  }
}
