package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the .wav and .mid files named from the root of the jar, one player per name. A missing
 * file or a media error is dropped here: callers never catch.
 */
public final class SoundPlayer {

    /**
     * The global sound switch; while off, load and play do nothing.
     */
    private static boolean enabled = true;

    private Hashtable players = new Hashtable();
    /**
     * The players that pause stopped, for resume.
     */
    private Vector paused = new Vector();

    public SoundPlayer() {
    }

    public static final void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Makes the player ready without starting it. A null type is taken from the extension. The
     * loop count is given by play.
     */
    public final void load(String name, String type, boolean loop) {
        // A loaded name keeps its first player, so a later call with another type does not replace
        // it.
        if (!enabled || players.containsKey(name)) {
            return;
        }
        try {
            if (type == null) {
                // Only the .mid suffix picks MIDI; any other name is taken as WAV.
                type = name.endsWith(".mid") ? "audio/midi" : "audio/x-wav";
            }
            Player player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), type);
            // Realize then prefetch, so that start in play does not wait while the media is
            // acquired.
            player.realize();
            player.prefetch();
            // Stored only when every step succeeded, so a failed load is tried again on the next
            // play.
            players.put(name, player);
        } catch (Exception e) {
        }
    }

    /**
     * Plays the sound from its start, times over (-1 for ever), loading it first if needed.
     */
    public final void play(String name, int times) {
        if (!enabled) {
            return;
        }
        load(name, null, false);
        Player player = (Player) players.get(name);
        if (player == null) {
            return;
        }
        try {
            // setLoopCount throws on a STARTED player, so a sound already running is stopped
            // before the rewind and the new loop count.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.setMediaTime(0);
            // A count of 0 is rejected by the player; the exception is dropped and the sound does
            // not start.
            player.setLoopCount(times);
            player.start();
        } catch (Exception e) {
        }
    }

    public final void stop(String name) {
        Player player = (Player) players.get(name);
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public final void stop() {
        for (Enumeration e = players.keys(); e.hasMoreElements();) {
            stop((String) e.nextElement());
        }
    }

    /**
     * Stops what is playing and remembers it for resume.
     */
    public final void pause() {
        // A player that is not started is not recorded, so resume leaves it silent. A second pause
        // records nothing new.
        for (Enumeration e = players.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (((Player) players.get(name)).getState() == Player.STARTED) {
                stop(name);
                paused.addElement(name);
            }
        }
    }

    /**
     * Starts again what pause stopped, if sound is still on.
     */
    public final void resume() {
        for (int i = 0; i < paused.size(); i++) {
            // Checked for each player. With sound off nothing starts, and the list is still
            // cleared below, so nothing resumes later.
            if (enabled) {
                try {
                    ((Player) players.get(paused.elementAt(i))).start();
                } catch (Exception e) {
                }
            }
        }
        paused.removeAllElements();
    }

    /**
     * Closes every player; the instance is not used afterwards.
     */
    public final void release() {
        // Close frees each player. The tables are emptied so that no closed player is looked up
        // again.
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            ((Player) e.nextElement()).close();
        }
        players.clear();
        paused.removeAllElements();
    }
}
