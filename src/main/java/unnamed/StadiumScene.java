/*
 * Shows a full-screen background image with a framed text panel near the bottom, holding a
 * localized name and description chosen by variant. Confirming with OK, from the left soft key or
 * fire, posts the stored return message and removes this actor, only once. Unloading disposes the
 * image, clears the shared panel and sets the tick rate to 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StadiumScene extends Actor {
  private CupScreen context;
  private final short[] imageIds = {550, 551};
  private Sprite background = null;
  private byte variant = 0;
  private boolean confirmed = false;
  private Message returnMessage = null;
  /**
   * Static, so shared by all instances; it starts true, only clearIntroShown sets it false, and
   * confirming sets it true again.
   */
  private static boolean introShown = true;
  private int[] panelBounds = null;
  private SkillPanel textPanel = null;

  public static final boolean isIntroShown() {
    return introShown;
  }

  public static final void clearIntroShown() {
    introShown = false;
  }

  public StadiumScene(CupScreen context, Message returnMessage) {
    super("stadium", null, null, context);
    this.context = context;
    variant = context.getSlot((byte) 2);
    // variant stays 0 when slot 2 is 0; otherwise it takes the value of slot 0.
    if (variant != 0) {
      variant = context.getSlot((byte) 0);
    }
    this.returnMessage = returnMessage;
  }

  public final void onLoad() {
    loadProgress = 25;
    // Math.min caps the index at 1, so variant 0 picks image id 550 and a variant of 1 or more
    // picks 551.
    background = context.loadImageNamed(String.valueOf(imageIds[Math.min(1, variant)]), ".png");
    background.setPosition(0, 0);
    loadProgress = 50;
    // The panel is inset 6 pixels from each side and sits in the bottom 70 pixels: on a height of
    // 320 it spans y 256 to 314, 58 pixels tall.
    panelBounds = new int[]{
        6,
        (super.canvas.getHeight() - 70) + 6,
        super.canvas.getWidth() - 12,
        58
    };
    // The label area leaves one font height free at the bottom of the panel.
    int[] labelBounds = {
        panelBounds[0],
        panelBounds[1],
        panelBounds[2],
        panelBounds[3] - context.getFontHeight()
    };
    // A 4-pixel-wide strip at the right edge of the label area, passed to setItems as the arrow
    // bounds.
    int[] arrowBounds = {
        (labelBounds[0] + labelBounds[2]) - 4,
        labelBounds[1],
        4,
        labelBounds[3]
    };
    // Joins two localized strings keyed by prefix plus variant, for example SN1 and SD1, on
    // separate lines.
    String text = new StringBuffer().append(context.localize(new StringBuffer().append("SN").append(variant).toString())).append("\n").append(context.localize(new StringBuffer().append("SD").append(variant).toString())).toString();
    loadProgress = 75;
    // textPanel belongs to the context and is shared, so onUnload clears it instead of dropping
    // it.
    textPanel = context.textPanel;
    textPanel.setItems(text, labelBounds, arrowBounds, false);
    setLabels(CupScreen.okText, null);
    loadProgress = 100;
  }

  public final void onFrame() {
  }

  public final void onUnload() {
    // Runs after removal, so background must not be drawn again once it is null.
    CupScreen.disposeAll(background);
    background = null;
    textPanel.clear();
    panelBounds = null;
    ((CupScreen) super.canvas).setTickRate((byte) 20);
  }

  public final void paint(Graphics graphics) {
    // Draw order matters: background first, then frame, text and soft key labels on top.
    background.draw(graphics);
    SkillPanel.drawPanelFrame(graphics, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
    textPanel.drawTextBox(graphics, true);
    context.drawLabels(graphics, leftLabel, rightLabel);
  }

  public final void onPress(int[] keyCodes) {
    // Only the first key code is checked; codes -1 and -2 go to the text panel.
    if (keyCodes[0] == -1 || keyCodes[0] == -2) {
      textPanel.handleInput(keyCodes);
      return;
    }
    if (keyCodes[0] == -5) {
      // Fire acts as the left soft key: onCommand gets the actor's leftLabel, which is
      // okText.
      if (!confirmed) {
        onCommand(-6, leftLabel);
      }
    }
  }

  public final void onRelease(int[] keyCodes) {
  }

  public final void onEvent(Message message) {
  }

  public final void onCommand(int keyCode, String commandText) {
    if (CupScreen.okText.equals(commandText)) {
      // confirmed makes the post and removal happen at most once, even if OK arrives again before
      // removal takes effect.
      if (!confirmed) {
        confirmed = true;
        introShown = true;
        ((GameScreen) context).postMessage(returnMessage);
        ((GameScreen) context).removeActor(super.name);
      }
    }
  }
}
