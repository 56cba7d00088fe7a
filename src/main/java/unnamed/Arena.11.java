package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The match scene: units, cursor, HUD and the drawing of each match state.
 */
public final class Arena extends Actor {
    /** Board size, {width, depth}. */
    public static final int[] BOARD_SIZE = {10200, 15400};
    public static final int[] PANEL_SIZE = {2600, 844};
    public static final int[] BAR_SIZE = {5600, 2380};
    /**
     * The pairs are {5100, 5400} across the width and {7700, 7800} along the depth.
     */
    private final int[][] spawnPoints2 = {{BOARD_SIZE[0] / 2, BOARD_SIZE[0] / 2 + 300},
            {BOARD_SIZE[1] / 2, BOARD_SIZE[1] / 2 + 100}};
    /**
     * The products come before the division. This gives {7650, 4620}.
     */
    private final int[] dangerZone = {BOARD_SIZE[0] * 15 / 20, BOARD_SIZE[1] * 6 / 20};
    private static final int BOTTOM_MARGIN = DAMAGE_VALUES[2] * 2;
    /** The twenty units, two rows of ten. */
    public Player[] units = new Player[20];
    private OpponentAi[] buttons = new OpponentAi[2];
    public ChaseController cursor;
    /** Unit indices in list order; indices 0-9 are one side, 10-19 the other. */
    public int[] order = new int[20];
    public InputState input;
    private SkillPanel menu;
    /** Frame counter of the current state; 0 means the state has not started yet. */
    private int timer;
    private boolean paused;
    private int selectedIndex;
    private int[] cursorPos;
    private SpriteFont font;
    private Sprite[] sprites;
    public int activeUnit;
    private boolean moving;
    private boolean moved;
    private final int[] rect;
    public static int frameCount = 0;
    private int actingIndex;
    private int elapsed;
    private boolean abilityReady;
    private int actionCount;
    private boolean abilityPending;
    private int focus;
    private int attackPhase;
    private boolean confirmed;
    private boolean blockedLeft;
    private boolean blockedByUnit;
    private final int[] textSize;
    private int budget;
    private final int maxDamage;
    private boolean helpShown;
    private boolean alt;
    private boolean checked;
    private boolean forced;
    public byte bannerKind;
    private int bonusTimer;
    private boolean forwardInput;
    private final byte[] anchor;
    private final byte rightMargin;
    public byte difficulty;
    /** Sound file names by slot. */
    public static final String[] soundFiles = {"c.wav", "ch.wav", "co.wav", "k.wav", "p.wav", "sl.wav", "w.wav", "n.wav",
            "s.wav", "ch2.wav", "e.mid"};
    public SoundPlayer soundPlayer;
    private final int stride;
    private int turns;
    private final byte[] markerSize;
    private final int[][][] table;
    private final byte[][][] defenseData;

    /**
     * Shows the localized score list in the menu box for {@code limit} frames,
     * then advances the input state.
     */
    public final void drawIntro(Graphics graphics, int limit) {
        if (!paused) {
            if (timer == 0) {
                String[] names = ((CupScreen) super.canvas).copyStrings1();
                String[] values = ((CupScreen) super.canvas).copyStrings2();
                Object placeholder = null;
                String[] lines;
                // With an empty list the box holds the title, a blank line and the NONE text.
                // Otherwise values must be at least as long as names.
                if (names.length == 0) {
                    lines = new String[]{((CupScreen) super.canvas).localize("SR"), "", ((CupScreen) super.canvas).localize("NONE")};
                } else {
                    (lines = new String[2 + names.length])[0] = ((CupScreen) super.canvas).localize("SR");
                    lines[1] = "";
                    for (int j = 0; j < names.length; j++) {
                        lines[2 + j] = new StringBuffer().append(names[j]).append(" ").append(values[j]).toString();
                    }
                }
                String text = "";
                // Lines are joined with newlines and no trailing newline.
                for (int j = 0; j < lines.length; j++) {
                    text = new StringBuffer().append(text).append(lines[j]).toString();
                    if (j < lines.length - 1) {
                        text = new StringBuffer().append(text).append("\n").toString();
                    }
                }
                // The box is centred on the canvas, with a 3-pixel strip along its right edge. On
                // a 176-pixel canvas with a 140-pixel box, the box starts at 18 and the strip at
                // 158.
                menu.setItems(text,
                        new int[]{(super.canvas.getWidth() - textSize[0]) / 2, (super.canvas.getHeight() - textSize[1]) / 2, textSize[0], textSize[1]},
                        new int[]{(super.canvas.getWidth() + textSize[0]) / 2, (super.canvas.getHeight() - textSize[1]) / 2, 3, textSize[1]},
                        true);
                // Frames count from 1000, so 0 can mean "not started". With limit 200 the box
                // closes when timer reaches 1200.
                timer = 1000;
                forwardInput = true;
                onCommand(CupScreen.titleText, CupScreen.labelText);
            }
            timer++;
            // Reaching 100000 ends the intro regardless of limit.
            if (timer >= 100000 || timer >= 1000 + limit) {
                menu.clear();
                onCommand(CupScreen.titleText, null);
                forwardInput = false;
                input.stepForward();
                timer = 0;
                return;
            }
        }
        ((CupScreen) super.canvas).drawPanel(graphics, textSize[1] + 2 * font.getHeight());
        menu.paint(graphics, true);
    }

    /**
     * Places the twenty units in two rows of ten with random jitter and sets
     * their goal positions in a line across the board.
     */
    public final void layoutUnits() {
        // The slot picks the first index of table; each row then reads its {x, y, depth} start.
        byte slot = ((CupScreen) super.canvas).getSlot((byte) 2);
        int count = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 10; col++) {
                int jitterA = CupScreen.randomInt(200) - 100;
                // Units are spaced by stride along the width, shifted by a random jitter of
                // randomInt(200) - 100.
                this.units[row * 10 + col].setPosition(0, table[slot][row][0] - stride * col + jitterA);
                this.units[row * 10 + col].setPosition(1, table[slot][row][1]);
                int jitterB = CupScreen.randomInt(200) - 100;
                // Must come before setGoalPos, which reads this jittered depth back.
                this.units[row * 10 + col].setPosition(2, table[slot][row][2] + jitterB);
                this.units[row * 10 + col]
                        .setGoalPos(new int[]{(BOARD_SIZE[0] - 10 * stride) / 2 + (10 - col - 1) * stride, 0, this.units[row * 10 + col].currentPos[2]});
                this.units[row * 10 + col].setState((byte) 1);
            }
        }
        resetVehicles();
    }

    /**
     * Moves all units onto their line positions, then back to their home
     * positions, then plays the music and advances the input state.
     */
    public final void animateMove(Graphics graphics) {
        if (!paused) {
            onCommand(CupScreen.titleText, CupScreen.labelText);
            byte slot = ((CupScreen) super.canvas).getSlot((byte) 2);
            int count = 0;
            int limit;
            // Slot 0 allows 60 frames of the homeward walk, other slots 20.
            if (slot == 0) {
                limit = 60;
            } else {
                limit = 20;
            }
            // Timer 0 lays out the units. From 1000 they walk to the line, and from 2000 they walk
            // home.
            if (timer == 0) {
                layoutUnits();
                timer = 1000;
            } else if (timer >= 1000 && timer < 2000) {
                int idx = 0;
                boolean all = true;
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 10; col++) {
                        boolean arrived = this.units[row * 10 + col].moveTowardsTarget(cursor.position, 50, 50);
                        // One unit still walking keeps the whole group in this phase.
                        all &= arrived;
                        if (arrived) {
                            this.units[row * 10 + col].setState((byte) 0);
                        }
                    }
                }
                // Goals switch to the home positions only once every unit has reached the line.
                if (all) {
                    timer = 2000;
                    for (int row = 0; row < 2; row++) {
                        for (int col = 0; col < 10; col++) {
                            this.units[row * 10 + col].setGoalPos(this.units[row * 10 + col].homePos);
                        }
                    }
                }
            } else if (timer >= 2000) {
                for (int idx = 0; idx < 2; idx++) {
                    for (int col = 0; col < 10; col++) {
                        this.units[idx * 10 + col].moveToWithin(cursor.position, 50);
                    }
                }
                // Ends after the frame limit even if units have not reached home.
                if (timer >= 100000 || timer > 2000 + limit) {
                    // Slot 10 is the only .mid file in the list.
                    soundPlayer.play(soundFiles[10]);
                    input.stepForward();
                    timer = 0;
                    return;
                }
            }
            timer++;
        }
    }

    /**
     * Draws the screen for the given state.
     *
     * @param state the state to draw
     */
    public final void drawState(Graphics graphics, byte state, int limit) {
        switch (state) {
            case 0:
                drawLoadingSequence(graphics, ((CupScreen) super.canvas).currentLineup()[0], (byte) 0, 200, ((CupScreen) super.canvas).offsetY[0], true);
                return;
            case 2:
                drawFade(graphics, false);
                return;
            case 3:
                drawFade(graphics, true);
                return;
            case 4:
            case 5:
                drawSplash(graphics);
                return;
            case 6:
                // checked takes precedence over alt.
                if (checked) {
                    drawResultBanner(graphics, (byte) 13, 200);
                    return;
                }
                if (alt) {
                    drawResultBanner(graphics, (byte) 14, 200);
                    return;
                }
                drawResultBanner(graphics, (byte) 1, 200);
                return;
            case 8:
                drawResultBanner(graphics, (byte) 2, 200);
                return;
            case 9:
                drawResultBanner(graphics, (byte) 3, 200);
                return;
            case 10:
                drawIntroFrames(graphics, (byte) 1, limit, true);
                return;
            case 11:
                // Banner 0 gets a random variant from randomInt(6).
                drawRoundBanner(graphics, (byte) 0, CupScreen.randomInt(6));
                return;
            case 12:
                drawRoundBanner(graphics, (byte) 1, 0);
                return;
            case 13:
                drawIntro(graphics, 200);
                return;
            case 14:
                drawResultBanner(graphics, (byte) 0, 200);
                return;
            case 15:
                drawIntroFrames(graphics, (byte) 0, limit, false);
                return;
            case 16:
                drawLoadingSequence(graphics, ((CupScreen) super.canvas).currentLineup()[1], (byte) 1, 200, ((CupScreen) super.canvas).offsetY[1], false);
                return;
            case 17:
                runStep(graphics, (byte) 1, (byte) 109, 200);
                return;
            case 18:
                runStep(graphics, (byte) 0, (byte) 17, 200);
                return;
            case 20:
                drawResultBanner(graphics, (byte) 6, 200);
                return;
            case 21:
                drawResultBanner(graphics, (byte) 7, 200);
                return;
            case 22:
                runStep(graphics, (byte) 0, (byte) 23, 200);
                return;
            case 23:
                drawResultBanner(graphics, (byte) 8, 200);
                return;
            case 24:
                return;
            case 25:
                animateMove(graphics);
                return;
            case 26:
                drawRoundBanner(graphics, (byte) 2, 0);
                return;
            case 27:
                drawRoundBanner(graphics, (byte) 3, 0);
                return;
            case 29:
                drawResultBanner(graphics, (byte) 10, 200);
                return;
            case 30:
                drawResultBanner(graphics, (byte) 11, 200);
                return;
            case 31:
                drawResultBanner(graphics, (byte) 12, 200);
                return;
            case 32:
                runStep(graphics, (byte) 1, (byte) 112, 100000);
                return;
            case 36:
                graphics.setColor(0);
                // Clears to black, resets the board and advances within a single frame.
                graphics.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                resetBoard();
                input.stepForward();
                timer = 0;
                return;
            case 40:
                runStep(graphics, (byte) 0, (byte) 40, 100000);
                return;
            case 41:
                return;
            case 42:
                runStep(graphics, (byte) 0, (byte) 41, 100000);
                return;
            case 43:
                return;
            case 44:
                runStep(graphics, (byte) 0, (byte) 42, 100000);
                return;
            case 50:
                runStep(graphics, (byte) 0, (byte) 50, 100000);
                return;
            case 51:
                return;
            case 52:
                onCommand(null, CupScreen.labelText);
                runStep(graphics, (byte) 0, (byte) 51, 100000);
                return;
            case 60:
                runStep(graphics, (byte) 0, (byte) 60, 100000);
                return;
            case 61:
                runStep(graphics, (byte) 0, (byte) 61, 100000);
                return;
            case 62:
                return;
            case 63:
                runStep(graphics, (byte) 0, (byte) 62, 100000);
                return;
            case 64:
                return;
            case 65:
                runStep(graphics, (byte) 0, (byte) 63, 100000);
                return;
            case 70:
                runStep(graphics, (byte) 0, (byte) 70, 100000);
                return;
            case 71:
                runStep(graphics, (byte) 0, (byte) 71, 100000);
                return;
            case 72:
                return;
            case 73:
                runStep(graphics, (byte) 0, (byte) 72, 100000);
                return;
            case 74:
                return;
            case 75:
                runStep(graphics, (byte) 0, (byte) 73, 100000);
                break;
            default:
                break;
        }
    }

    /** Counts one more turn and passes the count to the input state. */
    public final void incrementTurns() {
        turns++;
        // stepIndex mirrors turns after every change.
        input.stepIndex = turns;
    }

    /** Passes the current turn count to the input state. */
    public final void syncTurns() {
        input.stepIndex = turns;
    }

    /** Resets the turn count and passes it to the input state. */
    public final void resetTurns() {
        turns = 0;
        input.stepIndex = turns;
    }

    /**
     * Runs one extra turn for the side picked by {@code choice} and counts it
     * once the frame counter reaches 300.
     */
    public final void handleChoice(byte choice) {
        if (!paused) {
            if (timer == 0) {
                if (choice == 0) {
                    // stepIndex / 2 gives the same index for turns 0 and 1, 2 and 3, and so on.
                    // Choice 0 selects within 10-19 and otherwise within 0-9.
                    setSelection(10, input.stepIndex / 2);
                } else {
                    setSelection(0, 10 + input.stepIndex / 2);
                }
                startRound();
                startStage();
                selectedIndex = getTargetIndex();
                updateScrollOffset();
                attackPhase = 2;
                timer = 1000;
                // frameCount is static and shared with the HUD blink; resetting it here restarts
                // that blink too.
                frameCount = 0;
            }
            timer++;
            for (int idx = 0; idx < 2; idx++) {
                buttons[idx].update(cursor.aimed);
            }
            // The extra turn ends on frameCount reaching 300, not on timer.
            if (frameCount >= 300) {
                timer = 0;
                incrementTurns();
                return;
            }
        }
    }

    /**
     * Compares the two scores and moves to the win or loss state; on a tie in
     * state 42 it moves on to state 43.
     */
    public final void checkWinner() {
        if (!paused) {
            int[] counts = ((CupScreen) super.canvas).counts;
            // Only state 42 handles a tie by cycling the screen mode and moving to state 43. A tie
            // elsewhere just resets the turn count.
            if (input.state == 42) {
                if (counts[0] > counts[1]) {
                    input.setState((byte) 10);
                    ((CupScreen) super.canvas).resetScreenMode();
                    return;
                }
                if (counts[0] < counts[1]) {
                    input.setState((byte) 19);
                    ((CupScreen) super.canvas).resetScreenMode();
                    return;
                }
                ((CupScreen) super.canvas).cycleScreenMode();
                bannerKind = ((CupScreen) super.canvas).screenMode;
                input.setState((byte) 43);
                resetTurns();
                return;
            }
            if (counts[0] > counts[1]) {
                input.setState((byte) 10);
                ((CupScreen) super.canvas).resetScreenMode();
                return;
            }
            if (counts[0] < counts[1]) {
                input.setState((byte) 19);
                ((CupScreen) super.canvas).resetScreenMode();
                return;
            }
            resetTurns();
        }
    }

    /**
     * Shows message page {@code code} of set {@code step} for up to
     * {@code limit} frames, then advances the input state. Code 112 picks the
     * page from the score.
     */
    public final void runStep(Graphics graphics, byte step, byte code, int limit) {
        // The forced flag lets a step keep running while paused.
        if (!paused || forced) {
            // States 37 to 40 leave the command labels as they are.
            if (input.state != 38 && input.state != 39 && input.state != 37 && input.state != 40) {
                onCommand(CupScreen.titleText, CupScreen.labelText);
            }
            if (timer == 0) {
                if (code != 112) {
                    setPage(step, code);
                } else if (input.isPastThreshold()) {
                    if (input.consumeTrigger()) {
                        // The sign flip here matches the swap in drawScore, so diff follows the
                        // displayed order. Above 0 gives page 114, 0 gives 113, below 0 gives 112.
                        int diff = ((CupScreen) super.canvas).counts[1] - ((CupScreen) super.canvas).counts[0];
                        if (((CupScreen) super.canvas).currentLineup()[0] != 0) {
                            diff = -diff;
                        }
                        if (diff > 0) {
                            setPage(step, (byte) 114);
                        } else if (diff == 0) {
                            setPage(step, (byte) 113);
                        } else {
                            setPage(step, (byte) 112);
                        }
                    } else {
                        // Setting timer to the 100000 end marker ends the step this frame without
                        // showing a page.
                        timer = 100000;
                    }
                } else {
                    timer = 100000;
                }
            } else if (timer < limit) {
                updateScroll();
            }
            timer++;
            // With a limit of 100000, a page stays up until something sets timer to the end
            // marker.
            if (timer >= 100000 || timer >= limit) {
                release2();
                timer = 0;
                input.stepForward();
                return;
            }
        }
        // This runs even while paused, so the page stays on screen. It is not reached on the frame
        // the step ends.
        if (timer < limit) {
            drawPage(graphics);
        }
    }

    /**
     * Draws the HUD: lineup badges, score, clock, banner, and the info of the
     * unit in focus for the current state.
     */
    public final void drawHud(Graphics graphics) {
        font.setStyle(1);
        sprites[1].setPosition(0, 0);
        sprites[1].paint(graphics);
        sprites[3].setFrame(((CupScreen) super.canvas).currentLineup()[0]);
        sprites[3].setPosition(anchor[0], anchor[1]);
        sprites[3].paint(graphics);
        sprites[3].setFrame(((CupScreen) super.canvas).currentLineup()[1]);
        // The second badge is right-aligned in a 75-pixel strip. The score fills the gap between
        // the badges; with 16-pixel badges it is 43 pixels wide, starting 16 pixels in.
        sprites[3].setPosition(anchor[0] + 75 - sprites[3].width, anchor[1]);
        sprites[3].paint(graphics);
        drawScore(graphics, anchor[0] + sprites[3].width, anchor[1] + sprites[3].height / 2, 75 - 2 * sprites[3].width);
        String label = input.timeLabel;
        // Blinks between the two texts. clockText shows in frames 0-19 of every 40 and timeLabel
        // in frames 20-39.
        if (input.hasElapsedStep() && frameCount % 40 / 20 == 0) {
            label = input.clockText;
        }
        drawDigits(graphics, label, (super.canvas.getWidth() - 38) / 2 + 0, 4 + sprites[7].height / 2, 38, 0);
        // Right-aligned on the full frame width per character, although the -2 gap makes the
        // digits overlap.
        drawDigits(graphics, CupScreen.labels[bannerKind], super.canvas.getWidth() - rightMargin - sprites[7].width * CupScreen.labels[bannerKind].length(), 4 + sprites[7].height / 2, 0,
                -2);
        if (input.state == 11) {
            drawMinimap(graphics, rect[0], rect[1], rect[2], rect[3]);
        }
        font.setStyle(0);
        if (!paused) {
            Player target = null;
            if (input.state == 11) {
                if (selectedIndex != -1) {
                    target = units[selectedIndex];
                }
            } else if (input.state == 14) {
                if (abilityReady) {
                    target = buttons[0];
                }
            } else if (input.state != 20 && input.state != 28) {
                if ((input.state == 21 || input.state == 42 || input.state == 43) && getTargetUnit().startDirection == 1) {
                    target = buttons[0];
                }
            } else if (focus >= 0 && focus <= 9) {
                target = units[focus];
            }
            if (target != null) {
                if (!forwardInput) {
                    // Uses the last two digits of stat 0 as a 1-based slot. A stat of 307 gives
                    // index 6. A value ending in 00 gives -1, so stat 0 must end in 1 or more.
                    int slotIndex = target.getStat(0) % 100 - 1;
                    sprites[4].setFrame(CupScreen.patternCodes[slotIndex]);
                    sprites[4].setPosition(0, super.canvas.getHeight() - ((CupScreen) super.canvas).getLabelHeight() - 2 - sprites[4].height);
                    sprites[5].setFrame(slotIndex);
                    sprites[5].setPosition(sprites[4].x + defenseData[1][1][0], sprites[4].y + defenseData[1][1][1]);
                    // Sprite 5 is painted before sprite 4, so sprite 4 is drawn over it.
                    sprites[5].paint(graphics);
                    sprites[4].paint(graphics);
                }
                String info = new StringBuffer().append(target.getStat(2)).append(" ").append(target.label).toString();
                // The text width plus, on each side, one end-cap sprite and 6 pixels of padding.
                int width = font.stringWidth(info) + 2 * (sprites[2].width + 6);
                for (int idx = 0; idx < 2; idx++) {
                    sprites[2].paint(graphics);
                }
                // Dark green background (0x24530A) behind the unit info line.
                graphics.setColor(2380554);
                graphics.fillRect(super.canvas.getWidth() - width + sprites[2].width, super.canvas.getHeight() - font.getHeight(),
                        width - 2 * sprites[2].width, font.getHeight());
                font.drawString(graphics, info, super.canvas.getWidth() - width + sprites[2].width + 6, super.canvas.getHeight() - font.getHeight());
                // A yellow marker (0xFFFF00) shows for one tap and a red one (0xFF0000) for more
                // than one.
                if (target.getTapCount() == 1) {
                    graphics.setColor(16776960);
                    graphics.fillRect(super.canvas.getWidth() - markerSize[0], super.canvas.getHeight() - sprites[2].height - markerSize[1], markerSize[0],
                            markerSize[1]);
                    return;
                }
                if (target.getTapCount() > 1) {
                    graphics.setColor(16711680);
                    graphics.fillRect(super.canvas.getWidth() - markerSize[0], super.canvas.getHeight() - sprites[2].height - markerSize[1], markerSize[0],
                            markerSize[1]);
                }
            }
        }
    }

    /**
     * Draws the digits of text as sprite frames at x, y: spaced by gap, or
     * spread across width when a width is given. Other characters are skipped.
     */
    private void drawDigits(Graphics graphics, String text, int x, int y, int width, int gap) {
        for (int k = 0; k < text.length(); k++) {
            // Subtracting 48 turns '0'-'9' into frames 0-9. ':' maps to frame 10 and is drawn only
            // if the strip has at least eleven frames. Characters that are skipped still take up
            // their slot k.
            if (text.charAt(k) - 48 >= 0 && text.charAt(k) - 48 < sprites[7].getFrameCount()) {
                if (width <= 0) {
                    sprites[7].setFrame(text.charAt(k) - 48);
                    sprites[7].setPosition(x + k * (sprites[7].width + gap), y - sprites[7].height / 2);
                    sprites[7].paint(graphics);
                } else {
                    // This spreads the characters evenly over width. With width 38, frame width 6
                    // and five characters, spacing is 1 and the x offsets run from 1 to 30. Empty
                    // text never reaches this division.
                    int spacing = (width - sprites[7].width * text.length()) / (text.length() + 1);
                    sprites[7].setFrame(text.charAt(k) - 48);
                    sprites[7].setPosition(x + spacing + (width - spacing) * k / text.length(), y - sprites[7].height / 2);
                    sprites[7].paint(graphics);
                }
            }
        }
    }

    /**
     * Draws the score as digits, with the two counts swapped when the first
     * lineup entry is not 0.
     */
    private void drawScore(Graphics graphics, int x, int y, int width) {
        Object unused = null;
        String text;
        // With lineup[0] not 0 the counts are swapped. Counts {2, 1} then show as "1:2".
        if (((CupScreen) super.canvas).currentLineup()[0] == 0) {
            text = new StringBuffer().append(((CupScreen) super.canvas).counts[0]).append(":").append(((CupScreen) super.canvas).counts[1]).toString();
        } else {
            text = new StringBuffer().append(((CupScreen) super.canvas).counts[1]).append(":").append(((CupScreen) super.canvas).counts[0]).toString();
        }
        drawDigits(graphics, text, x, y, width, 0);
    }

    /**
     * Looks through the order list between the cursor's unit and the target for
     * units of the other side, and starts the attack state when the target
     * qualifies.
     *
     * @return true when {@code check} is set and a unit of the other side lies
     *         between them
     */
    private boolean tryPlace(Player unit, int target, boolean check) {
        resetVehicles();
        if (target <= 9 && unit.side == 1) {
            // Both positions start at the last index, so a unit id missing from order counts as
            // standing at the end. The downward scan keeps the lowest index if an id appears
            // twice.
            int first = order.length - 1;
            int last = order.length - 1;
            for (int idx = first; idx >= 0; idx--) {
                if (order[idx] == target) {
                    last = idx;
                }
                if (order[idx] == cursor.facing) {
                    first = idx;
                }
            }
            // For side 1 the target must sit earlier in the list than the cursor's unit. No unit
            // of 10-19 may come before the target, and at least one must lie between the two.
            if (last < first) {
                int flag = 0;
                if (last > 0) {
                    for (int k = last - 1; k >= 0; k--) {
                        if (order[k] > 9) {
                            flag = 1;
                        }
                    }
                } else {
                    flag = 0;
                }
                int other = 0;
                for (int m = first - 1; m > last; m--) {
                    if (order[m] > 9) {
                        other = 1;
                    }
                }
                if (flag == 0 && other == 1) {
                    this.activeUnit = target;
                    setSelection(target, 16);
                    difficulty = 3;
                    attackPhase = -1;
                    // Scales depth to 0-1000 of maxDamage. For example, depth 7700 with maxDamage
                    // 15400 gives 500.
                    budget = units[target].currentPos[2] * 1000 / maxDamage;
                    deselectOthers(-1);
                    moved = true;
                    input.setState((byte) 22);
                    playSound((byte) 6, false);
                }
            }
        } else if (target > 9 && unit.side == 0) {
            int first = order.length - 1;
            int last = order.length - 1;
            for (int idx = first; idx >= 0; idx--) {
                if (order[idx] == target) {
                    last = idx;
                }
                if (order[idx] == cursor.facing) {
                    first = idx;
                }
            }
            // For side 0 the test is mirrored. The target must come after the cursor's unit, no
            // unit of 0-9 may follow the target, and at least one must lie between them.
            if (first < last) {
                int flag = 0;
                if (last + 1 < order.length - 1) {
                    for (int k = last + 1; k < order.length; k++) {
                        if (order[k] <= 9) {
                            flag = 1;
                        }
                    }
                } else {
                    flag = 0;
                }
                int other = 0;
                for (int m = last - 1; m > first; m--) {
                    if (order[m] <= 9) {
                        // With check set, this returns at the first unit of the other side found
                        // in between, before any state is changed.
                        if (check) {
                            return true;
                        }
                        other = 1;
                    }
                }
                if (flag == 0 && other == 1) {
                    this.activeUnit = target;
                    setSelection(target, 5);
                    difficulty = 3;
                    attackPhase = -1;
                    budget = units[target].currentPos[2] * 1000 / maxDamage;
                    deselectOthers(-1);
                    moved = true;
                    input.setState((byte) 22);
                    playSound((byte) 6, false);
                }
            }
        }
        return false;
    }

    /**
     * Starts the move of {@code actor} toward {@code target}: faces the actor,
     * sends the cursor to the target and checks the order list.
     */
    private void commitMove(int actor, int target, boolean moveFlag, boolean attackFlag) {
        moving = false;
        this.actingIndex = actor;
        cursor.facing = (byte) this.actingIndex;
        units[this.actingIndex].setState((byte) 9);
        // The actor faces direction 1 when the target lies deeper than itself, and 0 otherwise.
        if (units[target].currentPos[2] > units[this.actingIndex].currentPos[2]) {
            units[this.actingIndex].setDirection((byte) 1);
        } else {
            units[this.actingIndex].setDirection((byte) 0);
        }
        // The cursor is placed on the target before its move starts.
        trackUnit(target, cursor.position, units[target].currentPos[0], true);
        cursor.moveMode = units[target].startDirection;
        if (moveFlag) {
            cursor.startMoveToTarget(units[target], target, attackFlag, false);
        } else {
            // Without moveFlag, the attack flag is taken from the target being in state 10 and the
            // reach check.
            boolean reachable = canReach(this.actingIndex, units[target].getState(), target, false);
            cursor.startMoveToTarget(units[target], target, units[target].getState() == 10, reachable);
        }
        cursor.setBusy(false);
        cursor.state = 7;
        units[this.actingIndex].animStep = units[this.actingIndex].animStep + 1;
        // With check false, the return value is not needed. This may still switch to state 22 when
        // the target qualifies.
        tryPlace(units[target], target, false);
        playSound((byte) 3, false);
    }

}
