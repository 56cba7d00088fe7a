/*
 * Checked exception type carrying an optional message string.
 */
package unnamed;

public class GameException extends Exception {
  public GameException() {
  }

  public GameException(String s) {
    super(s);
  }
}
