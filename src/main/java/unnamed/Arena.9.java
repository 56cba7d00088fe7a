package unnamed;
import javax.microedition.lcdui.Graphics;

public final class Arena extends SceneBase {
  public static final int[] BOARD_SIZE_V = new int[]{10200, 15400};
  public static final int[] PANEL_SIZE_V = new int[]{2600, 844};
  public static final int[] BAR_SIZE_V = new int[]{5600, 2380};
  /**
   * Worked values: {5100, 5400} and {7700, 7800}.
   */
  private final int[][] MARKER_RANGE = new int[][]{{BOARD_SIZE_V[0] / 2, BOARD_SIZE_V[0] / 2 + 300}, {BOARD_SIZE_V[1] / 2, BOARD_SIZE_V[1] / 2 + 100}};
  /**
   * Worked values: 10200 * 15 / 20 = 7650 and 15400 * 6 / 20 = 4620.
   */
  private final int[] AXIS_HALF = new int[]{BOARD_SIZE_V[0] * 15 / 20, BOARD_SIZE_V[1] * 6 / 20};
  public Player[] units = new Player[20];
  private OpponentAi[] buttons = new OpponentAi[2];
  private SkillPanel menu;
  private InputHandler backdrop;
  public Mover2 camera;
  public Board cursor;
  private String[] labels;
  public static int actionMode = -1;
  private int timer;
  private boolean paused;
  private boolean commandPending;
  private int selectedIndex;
  private SpriteFont font;
  private Sprite[] sprites;
  private String[] labels2;
  private int currentIndex;
  private Sprite[] bannerSprites;
  private String[] bannerTexts;
  private Pooled[] effectList;
  public int activeSlot;
  private boolean abilityReady;
  private boolean timing;
  private boolean abilityPending;
  public InputState input;
  private final byte[] leftTargets;
  private int focus;
  private int currentUnit;
  private Sprite arrowSprite;
  public byte bannerKind;
  private int[][] arrowDirections;
  private int bonusTimer;
  private final int[] arrowColors;
  private final short[] textLayout;
  private int[] abilityArgs;
  private final String[] bannerNames;
  public final byte[] bannerFlags;
  public boolean[] bannerShown;
  private final String[] bannerKeys;
  private boolean needsFlush;
  private int currentCount;
  private int scrollTarget;

  /**
   * This computes the edge arrows for up to two tracked objects. Indices 0..19 address units, and
   * 20..21 address buttons[index - 20].
   */
  public final void updateArrowDirections() {
    int idx;
    int[][] positions = new int[2][];
    int counter = 0;
    int slot = this.activeSlot;
    // States 20 and 28 track the target unit only when its startDirection is 0. States 21, 42 and
    // 43 fall back to button 0 (index 20) when it is not.
    if(this.input.state != 20 && this.input.state != 28) {
      if(this.input.state == 21 || this.input.state == 42 || this.input.state == 43) {
        if(this.getTargetUnit().startDirection == 0) {
          idx = this.getTargetIndex();
        } else {
          idx = 20;
        }
      } else if(this.input.state == 14 && this.abilityReady) {
        idx = 20;
      } else {
        idx = this.selectedIndex;
      }
    } else if(this.getTargetUnit().startDirection == 0) {
      idx = this.getTargetIndex();
    } else {
      idx = -1;
    }
    // An index of -1, or anything outside 0..21, leaves positions[0] null. That clears
    // backdrop.leftPositions and sets the direction to -1.
    if(idx >= 0 && idx <= 19) {
      positions[0] = this.units[idx].currentPos;
    } else if(idx >= 20 && idx <= 21) {
      positions[0] = this.buttons[idx - 20].currentPos;
    }
    this.backdrop.leftPositions = positions[0];
    // In these states the second arrow follows focus instead of activeSlot.
    if(this.input.state == 20 || this.input.state == 28 || this.input.state == 35 || this.input.state == 14) {
      slot = this.focus;
    }
    // A second position exists only in cursor mode 0. In any other mode positions[1] stays null
    // and the second arrow is hidden.
    if(this.cursor.moveMode == 0) {
      if(slot >= 0 && slot <= 19) {
        positions[1] = this.units[slot].currentPos;
      } else if(slot >= 20 && slot <= 21) {
        positions[1] = this.buttons[slot - 20].currentPos;
      }
    }
    this.backdrop.rightPositions = positions[1];
    int[] goal = this.camera().goal;
    // Direction codes: 0 top edge, 1 bottom edge, 2 right edge, 3 left edge, -1 none
    for(int i = 0; i < positions.length; ++i) {
      if(positions[i] == null) {
        this.arrowDirections[i][2] = -1;
      } else {
        // Only components 0 and 2 of each position are compared with the goal. Component 1 plays
        // no part in choosing the arrow direction.
        int[] dx = new int[]{positions[i][0] - goal[0], positions[i][2] - goal[2]};
        boolean flag = dx[0] * dx[0] + dx[1] * dx[1] < 0;
        if(flag) {
          this.arrowDirections[i][2] = -1;
        } else if(Math.abs(dx[0]) < Math.abs(dx[1])) {
          if(dx[1] < 0) {
            this.arrowDirections[i][2] = 0;
          } else {
            this.arrowDirections[i][2] = 1;
          }
          // Integer arithmetic projects the target onto the top or bottom edge. With a 240x320
          // canvas, dx = (100, -400) and bonusTimer 100, x = 120 + 100 * 160 / 400 = 160, and the
          // edge code is 0 (top).
          this.arrowDirections[i][0] = super.canvas.getWidth() / 2 + dx[0] * (super.canvas.getHeight() / 2) / Math.abs(dx[1] * this.bonusTimer / 100);
        } else if(Math.abs(dx[0]) > Math.abs(dx[1])) {
          if(dx[0] < 0) {
            this.arrowDirections[i][2] = 3;
          } else {
            this.arrowDirections[i][2] = 2;
          }
          // This is the same projection onto the left or right edge, with the axes swapped. The
          // result goes in slot 1 (y), so slot 0 keeps its previous value.
          this.arrowDirections[i][1] = super.canvas.getHeight() / 2 + dx[1] * (super.canvas.getWidth() / 2) / Math.abs(dx[0] * this.bonusTimer / 100);
        } else {
          this.arrowDirections[i][2] = -1;
        }
      }
    }
  }

  /**
   * Arrows are drawn only in input state 11, and a side is skipped while its backdrop side is
   * locked. Frames run side * 3 + 0 for bottom, + 1 for top and + 2 for both side edges, with the
   * right edge flipped.
   */
  public final void drawArrows(Graphics g) {
    if(this.input.state == 11) {
      for(int side = 0; side < this.arrowDirections.length; ++side) {
        if((side != 0 || !this.backdrop.leftLocked) && (side != 1 || !this.backdrop.rightLocked)) {
          g.setColor(this.arrowColors[side]);
          int spriteHeight = this.sprites[1].height;
          switch(this.arrowDirections[side][2]) {
          case 0:
            this.arrowSprite.setFrame(side * 3 + 1);
            this.arrowSprite.setMirrored(false);
            // The top arrow sits just below sprites[1]. The bottom arrow sits above the label
            // strip.
            this.arrowSprite.setPosition(this.arrowDirections[side][0] - this.arrowSprite.width / 2, spriteHeight);
            this.arrowSprite.draw(g);
            break;
          case 1:
            this.arrowSprite.setFrame(side * 3 + 0);
            this.arrowSprite.setMirrored(false);
            this.arrowSprite.setPosition(this.arrowDirections[side][0] - this.arrowSprite.width / 2, super.canvas.getHeight() - this.arrowSprite.height - ((CupScreen)super.canvas).getFontHeight());
            this.arrowSprite.draw(g);
            break;
          case 2:
            this.arrowSprite.setFrame(side * 3 + 2);
            this.arrowSprite.setMirrored(true);
            this.arrowSprite.setPosition(super.canvas.getWidth() - this.arrowSprite.width, this.arrowDirections[side][1] - this.arrowSprite.height / 2);
            this.arrowSprite.draw(g);
            break;
          case 3:
            this.arrowSprite.setFrame(side * 3 + 2);
            this.arrowSprite.setMirrored(false);
            this.arrowSprite.setPosition(0, this.arrowDirections[side][1] - this.arrowSprite.height / 2);
            this.arrowSprite.draw(g);
          }
        }
      }
    }
  }

  /**
   * Stages: 0 builds texts and the effect, and 1..999 play the opening sequence. Choice 0 then
   * holds at 1000 until 1000 + delay. Choice 1, or the end of the hold, switches to sequence 1 at
   * 2000. The intro tears down after 2000 + delay.
   */
  public final void drawIntroFrames(Graphics g, byte choice, int delay, boolean flag) {
    int[] lineup = ((CupScreen)super.canvas).currentLineup();
    if(!this.paused) {
      if(this.timer == 0) {
        this.effectList = new Pooled[]{new Pooled("909", (byte)0, (byte)1, false)};
        this.effectList[0].setPosition(super.canvas.getWidth() / 2, super.canvas.getHeight() / 2);
        this.bannerTexts = new String[5];
        // Keys are built from lineup ids, so lineup[0] = 3 gives "SN3".
        this.bannerTexts[0] = ((CupScreen)super.canvas).localize(new StringBuffer().append("SN").append(lineup[0]).toString());
        switch(CupScreen.getCurrentMode()) {
        case 0:
          this.bannerTexts[1] = ((CupScreen)super.canvas).localize("MT0");
          break;
        case 1:
          this.bannerTexts[1] = ((CupScreen)super.canvas).localize("MT1");
          break;
        case 2:
          this.bannerTexts[1] = ((CupScreen)super.canvas).localize("MT2");
        }
        this.bannerTexts[2] = ((CupScreen)super.canvas).localize(new StringBuffer().append("TS").append(lineup[0]).toString());
        this.bannerTexts[3] = ((CupScreen)super.canvas).localize(new StringBuffer().append("TS").append(lineup[1]).toString());
        this.bannerTexts[4] = ((CupScreen)super.canvas).localize("M30");
      } else if(this.timer > 0 && this.timer < 1000) {
        this.effectList[0].advance();
        if(this.effectList[0].finished) {
          if(choice == 0) {
            this.timer = 1000;
          } else if(choice == 1) {
            this.effectList[0].setSequence((byte)1, (byte)0, (byte)1);
            this.timer = 2000;
          }
        }
      } else if(this.timer > 1000 && this.timer < 2000) {
        if(this.timer > 1000 + delay) {
          this.effectList[0].setSequence((byte)1, (byte)0, (byte)1);
          this.timer = 2000;
        }
      } else if(this.timer > 2000) {
        // At or beyond 100000 the effect is no longer advanced, and only the delay check can end
        // the intro.
        if(this.timer < 100000 && !this.effectList[0].finished) {
          this.effectList[0].advance();
        } else if(this.timer > 2000 + delay) {
          // Everything is released before stepForward, and the early return keeps the released
          // lists from being painted.
          CupScreen.clearArray(this.bannerTexts);
          this.bannerTexts = null;
          CupScreen.releasePooled(this.effectList);
          this.effectList = null;
          this.timer = 0;
          this.input.stepForward();
          return;
        }
      }
      // The increment comes after the stage checks, so the call that sets the timer to 0 is
      // followed by stage 1 on the next call.
      ++this.timer;
      this.effectList[0].paint(g);
      if(this.timer > 1000) {
        String label = this.bannerTexts[0];
        if(this.timer > 2000) {
          label = this.bannerTexts[1];
          if(this.effectList[0].finished) {
            g.setColor(16739223);
            g.drawLine(0, super.canvas.getHeight() / 2, super.canvas.getWidth(), super.canvas.getHeight() / 2);
            Object placeholder = null;
            if(choice == 0) {
              this.font.drawString(g, this.bannerTexts[4], (super.canvas.getWidth() - this.font.getTextWidth(this.bannerTexts[4])) / 2, (super.canvas.getHeight() - this.font.getLineHeight()) / 2);
            } else if(choice == 1) {
              // The score spans the gap between the two portraits, which each sit 38 pixels in
              // from their edge.
              this.drawScore(g, 38 + this.sprites[0].width, super.canvas.getHeight() / 2, super.canvas.getWidth() - 2 * (38 + this.sprites[0].width));
            }
          }
        }
        this.font.drawString(g, label, this.textLayout[0] + (this.textLayout[2] - this.font.getTextWidth(label)) / 2, (super.canvas.getHeight() - this.effectList[0].getFrameY()) / 2 + this.textLayout[1] + (this.textLayout[3] - this.font.getLineHeight()) / 2);
        this.sprites[0].setFrame(lineup[0]);
        this.sprites[0].setPosition(38, (super.canvas.getHeight() - this.sprites[0].height) / 2);
        this.sprites[0].draw(g);
        this.font.drawString(g, this.bannerTexts[2], this.sprites[0].x + (this.sprites[0].width - this.font.getTextWidth(this.bannerTexts[2])) / 2, this.sprites[0].y + this.sprites[0].height + 6);
        this.sprites[0].setFrame(lineup[1]);
        this.sprites[0].setPosition(super.canvas.getWidth() - 38 - this.sprites[0].width, (super.canvas.getHeight() - this.sprites[0].height) / 2);
        this.sprites[0].draw(g);
        this.font.drawString(g, this.bannerTexts[3], this.sprites[0].x + (this.sprites[0].width - this.font.getTextWidth(this.bannerTexts[3])) / 2, this.sprites[0].y + this.sprites[0].height + 6);
      }
    }
  }

  /**
   * Stages: 0 sets up the page, and below 1000 the page scrolls until scrollPos reaches
   * scrollTarget. It then loads the menu page and jumps to 1000. The sequence ends at 2000 +
   * holdTime.
   */
  public final void drawLoadingSequence(Graphics g, int group, byte variant, int holdTime, int extra, boolean reverse) {
    if(!this.paused) {
      this.setLabels(CupScreen.titleText, CupScreen.labelText);
      if(this.timer == 0) {
        this.setPage((byte)0, (byte)(reverse ? 1 : 2));
      } else if(this.timer < 1000) {
        this.updateScroll();
        if(this.scrollPos == this.scrollTarget) {
          this.timer = 1000;
          int[][] groups;
          String[] texts = new String[(groups = ((CupScreen)super.canvas).getPlayers(group)).length];
          int[] indices = new int[groups.length];
          for(int index = 0; index < groups.length; ++index) {
            texts[index] = ((CupScreen)super.canvas).localize(new StringBuffer().append("PN").append(groups[index][0]).toString());
            if(group == 0) {
              indices[index] = ((CupScreen)super.canvas).getRankings()[index];
            } else {
              // Groups other than 0 number their entries 11 apart. Group 1 starts at 25 and group
              // 2 at 36. Group 0 uses the ranking order instead.
              indices[index] = index + 25 + (group - 1) * 11;
            }
          }
          this.abilityArgs = this.menu.loadPage((CupScreen)super.canvas, texts, indices, this.menu.maxValue, group, true, true);
          this.menu.setSelectedTab(1);
        }
      } else if(this.timer >= 1000 && this.timer <= 2000 && this.timer >= 1020) {
        this.timer = 2000;
      }
      ++this.timer;
      // Timer 100000 forces the end regardless of holdTime. The page and menu arrays are released
      // before stepForward.
      if(this.timer >= 100000 || this.timer >= 2000 + holdTime) {
        this.abilityArgs = null;
        this.menu.setClipRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
        this.menu.clearArrays();
        this.releasePage();
        this.timer = 0;
        this.input.stepForward();
        return;
      }
      if(this.timer >= 1000 && this.timer <= 2000 + holdTime) {
        if(this.timer >= 1000 && this.timer <= 1020) {
          // The panel is revealed top-down over 20 ticks. On a 320-pixel canvas at timer 1010 the
          // clip is 160 high.
          g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight() * (this.timer - 1000) / 20);
          this.menu.setClipRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight() * (this.timer - 1000) / 20);
        }
        if(!this.paused) {
          this.menu.drawPanel((CupScreen)super.canvas, g, 0, true, true, false);
        }
        if(this.timer >= 1000 && this.timer <= 1020) {
          // The clip is restored so drawPage below is not cut off by the reveal.
          g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
        }
      }
      if(this.timer <= 2000 + holdTime) {
        this.drawPage(g);
      }
    }
  }

  public final void drawSplash(Graphics g) {
    if(!this.paused) {
      this.setLabels(CupScreen.titleText, CupScreen.labelText);
      // Reaching 100000 rebuilds the effect, but the increment below takes the timer past 100000,
      // so the splash ends in the same call.
      if(this.timer == 0 || this.timer == 100000) {
        this.effectList = new Pooled[]{new Pooled("012", (byte)0, (byte)1, false)};
        this.effectList[0].setPosition(super.canvas.getWidth() / 2, super.canvas.getHeight() / 2);
        if(this.bannerKind == 0) {
          // For a roll of 0..99, dividing by 34 gives 0, 1 or 2. That selects page 100..102, or
          // 103..105 on a match day.
          int offset = CupScreen.randomInt(100) / 34;
          if(((CupScreen)super.canvas).isCupKnockout()) {
            offset += 103;
          } else {
            offset += 100;
          }
          this.setPage((byte)1, (byte)offset);
        }
      }
      ++this.timer;
      if(this.timer < 100000) {
        this.effectList[0].advance();
        this.updateScroll();
      }
      if(!(this.timer >= 100000 || this.effectList[0].finished)) {
        this.effectList[0].paint(g);
        this.drawPage(g);
      } else {
        this.releasePage();
        CupScreen.releasePooled(this.effectList);
        this.effectList = null;
        this.timer = 0;
        this.input.stepForward();
      }
    }
  }

  private void drawRoundBanner(Graphics g, byte bannerIndex, int sequence) {
    if(!this.paused) {
      if(this.timer == 0) {
        if(this.currentIndex == 0) {
          // The sound plays only when currentIndex is 0.
          this.playSound((byte)9, false);
        }
        this.bannerSprites = new Sprite[]{((CupScreen)super.canvas).loadImageOffset(this.bannerKeys[((CupScreen)super.canvas).getSlot((byte)2)], ".png", 1, 1), ((CupScreen)super.canvas).loadImageOffset("908", ".png", 1, 2)};
        this.effectList = new Pooled[2];
        this.effectList[0] = new Pooled("910", (byte)0, (byte)1, false);
        this.effectList[1] = new Pooled(this.bannerNames[bannerIndex], this.bannerFlags[bannerIndex], (byte)1, false);
        if(bannerIndex == 0) {
          this.effectList[1].setSequence((byte)sequence, (byte)0, (byte)1);
        }
        this.effectList[0].setPosition(super.canvas.getWidth() / 2, super.canvas.getHeight() / 2);
        this.effectList[1].setPosition(super.canvas.getWidth() / 2, (super.canvas.getHeight() + this.bannerSprites[0].height) / 2);
        // A banner already shown starts at 1000 and plays effect 0 first. An unshown one starts at
        // 1500 and goes straight to effect 1.
        if(this.bannerShown[bannerIndex]) {
          this.timer = 1000;
        } else {
          this.timer = 1500;
        }
      } else if(this.timer > 1000 && this.timer < 2000) {
        if(this.timer < 1500) {
          this.effectList[0].advance();
          if(this.effectList[0].finished) {
            // The first time effect 0 finishes, it restarts on sequence 1 at 1250, and the strip
            // appears from then on. The second time it finishes, the sequence moves to stage 1500.
            if(this.timer < 1250) {
              this.timer = 1250;
              this.effectList[0].setSequence((byte)1, (byte)0, (byte)1);
            } else {
              this.timer = 1500;
            }
          }
        } else {
          this.effectList[1].advance();
          if(this.effectList[1].finished) {
            this.timer = 2000;
          }
        }
      } else if(this.timer > 2000) {
        // The strip sprite's frame counts down while the exit check compares elapsed fifths of a
        // tick count with the current frame. The frame is read back each tick, so both sides move.
        if((this.timer - 2000) / 5 >= this.bannerSprites[1].getFrameCount()) {
          CupScreen.disposeAll(this.bannerSprites);
          this.bannerSprites = null;
          CupScreen.releasePooled(this.effectList);
          this.effectList = null;
          this.timer = 0;
          this.input.stepForward();
          return;
        }
        this.bannerSprites[1].setFrame(this.bannerSprites[1].getFrameCount() - 1 - (this.timer - 2000) / 5);
      }
      ++this.timer;
      if(this.timer > 2000) {
        for(int slot = 0; slot < 2; ++slot) {
          this.bannerSprites[0].setMirrored(slot == 1);
          this.bannerSprites[0].setPosition(super.canvas.getWidth() - 2 * this.bannerSprites[0].width + slot * this.bannerSprites[0].width, (super.canvas.getHeight() - this.bannerSprites[0].height) / 2);
          this.bannerSprites[0].draw(g);
        }
        this.effectList[1].paint(g);
        // The strip sprite is tiled across the full width in two rows.
        for(int col = 0; col < super.canvas.getWidth(); col += this.bannerSprites[1].width) {
          for(int row = 0; row < 2; ++row) {
            this.bannerSprites[1].setPosition(col, this.bannerSprites[0].y + row * this.bannerSprites[1].height);
            this.bannerSprites[1].draw(g);
          }
        }
      } else if(this.timer < 1500) {
        this.effectList[0].paint(g);
        if(this.timer > 1250) {
          this.bannerSprites[1].setFrame(0);
          for(int col = 0; col < super.canvas.getWidth(); col += this.bannerSprites[1].width) {
            for(int row = 0; row < 2; ++row) {
              this.bannerSprites[1].setPosition(col, super.canvas.getHeight() / 2 + (-1 + row) * this.bannerSprites[1].height);
              this.bannerSprites[1].draw(g);
            }
          }
        }
      } else {
        for(int slot = 0; slot < 2; ++slot) {
          this.bannerSprites[0].setMirrored(slot == 1);
          this.bannerSprites[0].setPosition(Math.max(super.canvas.getWidth() - 2 * this.bannerSprites[0].width, -(this.timer - 1500) * 4) + slot * this.bannerSprites[0].width, (super.canvas.getHeight() - this.bannerSprites[0].height) / 2);
          this.bannerSprites[0].draw(g);
        }
        this.effectList[1].paint(g);
      }
    }
  }

  public final void drawResultBanner(Graphics g, byte result, int extra) {
    if(!this.paused) {
      this.setLabels(CupScreen.titleText, CupScreen.labelText);
      if(this.timer == 0) {
        int offset = 0;
        // Results 4, 5, 9 and any value above 14 set no page. They still play the effect at its
        // default sequence.
        switch(result) {
        case 0:
          int diff;
          // A positive diff means counts[1] leads, zero means a tie, and a negative diff picks a
          // random page.
          if((diff = ((CupScreen)super.canvas).counts[1] - ((CupScreen)super.canvas).counts[0]) > 0) {
            this.setPage((byte)0, (byte)8);
          } else if(diff == 0) {
            this.setPage((byte)0, (byte)9);
          } else {
            int roll = CupScreen.randomInt(100);
            if(((CupScreen)super.canvas).isCupFinal()) {
              // For a roll of 0..99, roll / 51 gives 0 or 1, so page 118 or 119. The branch below
              // gives 115..117.
              this.setPage((byte)1, (byte)(118 + roll / 51));
            } else {
              this.setPage((byte)1, (byte)(115 + roll / 34));
            }
          }
          break;
        case 1:
          if(this.getSelectedUnit().startDirection == 0) {
            this.setPage((byte)1, (byte)106);
          } else {
            this.setPage((byte)1, (byte)107);
          }
          break;
        case 2:
          if(this.getTargetUnit().startDirection == 0) {
            this.setPage((byte)1, (byte)108);
          } else {
            this.setPage((byte)0, (byte)14);
          }
          break;
        case 3:
          this.setPage((byte)0, (byte)15);
          break;
        case 6:
          this.setPage((byte)0, (byte)21);
          break;
        case 7:
          this.setPage((byte)0, (byte)22);
          break;
        case 8:
          this.setPage((byte)0, (byte)24);
          break;
        case 10:
          this.setPage((byte)0, (byte)34);
          break;
        case 11:
          if(((CupScreen)super.canvas).counts[0] == ((CupScreen)super.canvas).counts[1]) {
            this.setPage((byte)0, (byte)9);
          } else {
            this.setPage((byte)0, (byte)4);
          }
          break;
        case 12:
          int roll = CupScreen.randomInt(100);
          if(((CupScreen)super.canvas).viewMode != 4 && ((CupScreen)super.canvas).viewMode != 5) {
            if(this.units[this.currentUnit].startDirection == 0) {
              // needsFlush is cleared whatever the roll, so page 110 can appear at most once each
              // time the flag is set.
              if(this.needsFlush) {
                if(roll < 50) {
                  this.setPage((byte)1, (byte)110);
                }
                this.needsFlush = false;
              }
            } else if(actionMode == 0 && this.cursor.escaped && roll < 30) {
              this.setPage((byte)1, (byte)111);
            }
          }
          // Timer 100000 is the forced-finish value. After the increment below, this call releases
          // everything and steps forward without painting.
          if(this.cursor.phase == 2) {
            this.timer = 100000;
          }
          break;
        case 13:
          this.setPage((byte)0, (byte)80);
          break;
        case 14:
          this.setPage((byte)0, (byte)81);
        }
        this.effectList = new Pooled[]{new Pooled("012", (byte)0, (byte)1, false)};
        if(result == 0) {
          this.effectList[0].setSequence((byte)2, (byte)0, (byte)1);
        } else if(result == 2) {
          this.effectList[0].setSequence((byte)3, (byte)0, (byte)1);
        } else if(result == 3) {
          this.effectList[0].setSequence((byte)4, (byte)0, (byte)1);
        } else if(result == 6) {
          this.effectList[0].setSequence((byte)5, (byte)0, (byte)1);
        } else if(result == 7) {
          this.effectList[0].setSequence((byte)6, (byte)0, (byte)1);
        } else if(result == 8) {
          this.effectList[0].setSequence((byte)7, (byte)0, (byte)1);
        } else if(result == 1 || result == 13 || result == 14) {
          this.effectList[0].setSequence((byte)10, (byte)0, (byte)1);
        } else if(result == 10) {
          this.effectList[0].setSequence((byte)8, (byte)0, (byte)1);
        } else if(result == 11) {
          this.effectList[0].setSequence((byte)9, (byte)0, (byte)1);
        } else if(result == 12) {
          this.effectList[0].setSequence((byte)11, (byte)0, (byte)1);
        }
        this.effectList[0].setPosition(super.canvas.getWidth() / 2, super.canvas.getHeight() / 2);
      } else if(this.timer < 1000) {
        this.updateScroll();
        if(this.scrollPos == this.scrollTarget) {
          this.timer = 1000;
        }
      } else {
        this.effectList[0].advance();
      }
      ++this.timer;
      // Because && binds tighter than ||, the sequence ends at 100000 or once the effect finishes
      // after stage 1000.
      if(this.timer >= 100000 || this.timer >= 1000 && this.effectList[0].finished) {
        this.releasePage();
        CupScreen.releasePooled(this.effectList);
        this.effectList = null;
        this.timer = 0;
        this.input.stepForward();
        return;
      }
      if(this.timer >= 1000 && !this.effectList[0].finished) {
        this.effectList[0].paint(g);
      }
      if(!this.effectList[0].finished) {
        this.drawPage(g);
      }
    }
  }

  /**
   * The panel is two lines taller than the text. The lines are centred vertically: 3 lines of
   * height 16 on a 320 canvas start at y = 136.
   */
  public final void drawTextLines(Graphics g) {
    if(this.commandPending) {
      ((CupScreen)super.canvas).drawCenteredBand(g, this.font.getLineHeight() * (this.labels.length + 2));
      for(int line = 0; line < this.labels.length; ++line) {
        this.font.drawString(g, this.labels[line], (super.canvas.getWidth() - this.font.getTextWidth(this.labels[line])) / 2, (super.canvas.getHeight() - this.font.getLineHeight() * this.labels.length) / 2 + line * this.font.getLineHeight());
      }
    }
  }
}
