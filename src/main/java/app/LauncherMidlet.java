/*
 * Supplies a CupScreen as the game canvas; quit calls notifyDestroyed even if destroyApp throws.
 */
package app;

import unnamed.AppMidlet;
import unnamed.CupScreen;
import unnamed.GameScreen;

public class LauncherMidlet extends AppMidlet {
  public final GameScreen createCanvas() {
    return new CupScreen(this);
  }

  public final void quit() {
    try {
      destroyApp(false);
    } catch (Exception ex) {
    }

    notifyDestroyed();
  }
}
