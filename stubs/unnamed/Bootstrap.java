package unnamed;

/**
 * Stand-in for the outside purchase and unlock service, which can't be had here. It answers "not
 * paid" and changes nothing; only a test in this package may set unlocked.
 */
public final class Bootstrap {

    static boolean unlocked = false;

    public static final void start(AppMidlet midlet, CupScreen screen) {
    }

    public static final boolean isUnlocked() {
        return unlocked;
    }

    public static final void checkpoint() {
    }

    public static final void refresh() {
    }
}
