package unnamed;

public final class Arena extends Actor
{
	/**
	 * BOARD_SIZE[0] is compared with x (position[0]) and BOARD_SIZE[1] with depth (position[2]).
	 * Their halves, 5100 and 7700, split the board into left and right and into the two ends.
	 */
	public static final int[] BOARD_SIZE  = new int[] {10200, 15400};
	public static final int[] PANEL_SIZE  = new int[] {2600, 844};
	public static final int[] BAR_SIZE    = new int[] {5600, 2380};
    private InputHandler backdrop;
 
    /**
     * Slots 0-9 and 10-19 form two groups of ten. Target searches only scan 0-9, and status goes
     * to the pool for 0-9 but to the queue for the rest.
     */
    public Player[] units = new Player[20];
    private Unit[] buttons = new Unit[2];
    public ChaseController cursor;
    public InputState input;
	private int timer;
	private int selectedIndex;

	private int[] cursorPos;
	

    /**
     * This is static, so every Arena shares it.
     */
    public static int actionMode = -1;
    private final byte[] buffer;
    private final int[] rect;
      
    public int animFrame;
    
	private int phase2;
	private boolean moved;
	private int pauseDuration;
   
    private int currentIndex;
    public static int frameCount = 0;
    
    private boolean hasStarted;
	private int actingIndex;
	public int activeSlot;
	private boolean chasing;
	private int idleFrames;

	private boolean abilityReady;
	private boolean skipNextPath;
	private boolean pendingMove;
	private long duration;
	private boolean timing;
	private byte lastDirection;
	private final byte[] leftTargets;
	private int offsetX;
	private int offsetY;
	private int phaseTimer;
	private int attackPhase;
	private byte moveDirection;
	private boolean facingLeft;
	private boolean moveIssued;
	private int currentUnit;
	private boolean blockedFlag;
	private boolean bonusFlag;
	private boolean boardLocked;
	private boolean fieldLocked;
	private int budget;
	private boolean attackPending;
	private boolean disqualified;
	private boolean chainActive;
	private final int maxDamage;
	private int scrollOffset;
	private boolean alt;
	private boolean checked;
	private boolean gameOver;
	public boolean dirty2;
	private int randomBias;
	private int threshA;
	private int queuedCount;
	/**
	 * The value 1000 is treated specially by updateTargetHeights.
	 */
	private int healthBonus;
	public byte bannerKind;  
	private final int[] defendFrames;
	private final int[] jumpFrames;
	private final int[] attackFrames;
	private final int[] retreatFrames;
	private final int[] backAttackFrames;
	private final int[] counterFrames;
	private final int[] guardFrames;
	private final int[] smashFrames;
	private boolean canSkill;
	private boolean canUseItem;
	private int bonusTimer;

	private void resolveTurn() {
	      this.cursor.resetHitCount();
	      this.cursor.resetCounters();
	      this.cursor.canFlee = true;
	      this.clearTimers();

	      for(int i = 0; i < 2; ++i) {
	         this.buttons[i].setState((byte)0);
	         this.buttons[i].resetMove();
	      }

	      this.deselectOthers(-1);
	      // The midline is 7700. Index 0 past it, or index 1 short of it, is recorded under the
	      // facing unit's label and ends in state 36. A depth exactly on the line counts as
	      // neither.
	      if(this.currentIndex == 0 && this.cursor.position[2] > BOARD_SIZE[1] / 2) {
	         ((CupScreen)this.canvas).addEvent(this.cursor.stepSize, this.currentIndex, this.input.timeLabel, this.units[this.cursor.facing].label);
	         this.input.setState((byte)36);
	         return;
	      }

	      if(this.currentIndex == 1 && this.cursor.position[2] < BOARD_SIZE[1] / 2) {
	         ((CupScreen)this.canvas).addEvent(this.cursor.stepSize, this.currentIndex, this.input.timeLabel, this.units[this.cursor.facing].label);
	         this.input.setState((byte)36);
	         return;
	      }

	      if(this.currentIndex == 0) {
	         ((CupScreen)this.canvas).addEvent(this.cursor.stepSize, this.currentIndex, this.input.timeLabel, this.units[this.currentUnit].label);
	         this.input.setState((byte)8);
	         // Only index 0 adds to pendingCount, and only in mode 1.
	         if(CupScreen.getCurrentMode() == 1) {
	            ((CupScreen)this.canvas).pendingCount += 10;
	         }
	      } else {
	         ((CupScreen)this.canvas).addEvent(this.cursor.stepSize, this.currentIndex, this.input.timeLabel, this.units[this.currentUnit].label);
	         this.input.setState((byte)9);
	      }
	   }

	   public final void sendInitialMessage() {
	      this.canvas.postMessage(new Message(2, CupScreen.cupType, "g".getBytes(), null));
	      this.canvas.removeSprite(this.name);
	   }

	   private void updateTurn() {
	      this.cursor.update(this.units);
	      
	      // States 37 and 38 bypass normal play. Cursor state 8 ends the phase at once, while
	      // state 7 ends it only after frameCount reaches 25.
	      if (this.input.state == 37) {
	    	  if (this.cursor.state == 8) {
		    	  // With bonusFlag set, the step forward and label are skipped because
		    	  // startActionPhase shows the notice label and clears the flag.
		    	  if (this.bonusFlag)
		    	  {
		    		  this.startActionPhase((byte)37);
		    	  }
		    	  else
		    	  {
		    		  this.input.stepForward();
		    		  this.drawLabelsSlot((String) null, CupScreen.labelText);
		    		  this.startActionPhase((byte)37);
		    	  }
	    	  }
	    	  
	    	  if (this.cursor.state == 7) {
	    		  
	    		  if (frameCount >= 25 ) {
	    			  this.startActionPhase((byte)37);
	    			 }
	    	  }
	      }
	      
	      
	      else if (this.input.state == 38) { 
	    	  if (this.cursor.state == 8) {
	    		  
	    		  // With boardLocked set, startActionPhase shows the notice label and clears the
	    		  // lock, so the step forward is skipped.
	    		  if (this.boardLocked)
	    		  {
	    			  this.startActionPhase((byte)38);
	    			  return;
	    		  }
	    		  
	    		  this.input.stepForward();
	    		  this.drawLabelsSlot((String) null, CupScreen.labelText);
	    		  this.startActionPhase((byte)38);
	    	  }
		   	    else if (this.cursor.state == 7) {
		    		  
		    		  if (frameCount >= 25 ) {
		    			  // Setting the lock before the call is what makes startActionPhase show
		    			  // the notice label on this path.
		    			  this.boardLocked = true;
		    			  this.startActionPhase((byte)38);
		    		  }
		    	  }
	      }
	      else {
	      if(this.cursor.alerted) {
	         this.playSound((byte)1, false);
	         this.cursor.clearAlert();
	         this.backdrop.reset();
	      }
	      
	      // This one-time start needs nothing begun, no chase, no prior move, and redirectOutside
	      // accepting the cursor position.
	      if(!hasStarted && !chasing && this.redirectOutside(this.cursor.position) && !this.moved) {
	         hasStarted = true;
	         this.clearTimers();
	         this.cursor.state = 0;

	         for(int i = 0; i < 20; ++i) {
	            this.units[i].setState((byte)0);
	         }

	         // The second argument is 10 or 0, the first slot of a group. Here it is the facing
	         // unit's opposite group, while the top edge below passes its own group.
	         this.setSelection(this.cursor.facing, this.cursor.facing <= 9?10:0);
	         this.input.setState((byte)23);
	         this.cursor.pulled = false;
	      }

	      if(this.cursor.phase == 5) {
	         if(this.phase2 == 0) {
	            // In phase 5 the button opposite stepSize is held for 30 frames, then returned to
	            // state 0.
	            this.buttons[this.cursor.stepSize == 0?1:0].resetMove();
	            this.cursor.canFlee = false;
	            ++this.phase2;
	         } else if(this.phase2 < 30) {
	            ++this.phase2;
	         } else {
	            this.phase2 = 0;
	            this.buttons[this.cursor.stepSize == 0?1:0].setState((byte)0);
	         }
	      }
	      if(this.cursor.state != 8 && !this.pendingMove) {
	         if(this.cursor.state == 7 || this.cursor.state == 6) {
	            // The top edge gives stepSize 0 and default index 0, and the bottom edge gives 1
	            // and 1. Outside bounds a move is issued, and x at or left of 5100 picks option 3.
	            // Top with startDirection 0, or bottom with a nonzero one, defers through
	            // pendingMove instead.
	            if(this.hitTopEdge(this.cursor.position) && !this.moveIssued && !this.moved) {
	               this.clearTimers();
	               this.animFrame = -1;
	               this.cursor.state = 0;
	               if(this.cursor.isInsideBounds()) {
	                  this.cursor.stepSize = 0;
	                  if(this.cursor.facing != -1) {
	                     this.currentIndex = this.units[this.cursor.facing].startDirection;
	                  } else {
	                     this.currentIndex = 0;
	                  }

	                  this.currentUnit = this.cursor.facing;
	                  this.resolveTurn();
	                  return;
	               }

	               if(this.input.state != 42 && this.input.state != 43) {
	                  this.setSelection(this.cursor.facing, this.cursor.facing <= 9?0:10);
	                  this.cursor.setBusy(true);
	                  this.cursor.pulled = false;
	                  this.cursor.aimed = false;
	                  if(this.cursor.phase == 5) {
	                     if(this.cursor.position[0] <= BOARD_SIZE[0] / 2) {
	                        this.setMoveOption((byte)0, (byte)3);
	                     } else {
	                        this.setMoveOption((byte)0, (byte)2);
	                     }

	                     this.input.setState((byte)26);
	                     this.moveIssued = true;
	                  } else if(this.units[this.cursor.facing].startDirection == 0) {
	                     this.pendingMove = true;
	                  } else if(this.cursor.position[0] <= BOARD_SIZE[0] / 2) {
	                     this.setMoveOption((byte)0, (byte)3);
	                     this.input.setState((byte)26);
	                     this.moveIssued = true;
	                  } else {
	                     this.setMoveOption((byte)0, (byte)2);
	                     this.input.setState((byte)26);
	                     this.moveIssued = true;
	                  }
	               }
	            } else if(this.hitBottomEdge(this.cursor.position) && !this.moveIssued && !this.moved) {
	               this.clearTimers();
	               this.animFrame = -1;
	               this.cursor.state = 0;
	               if(this.cursor.isInsideBounds()) {
	                  this.cursor.stepSize = 1;
	                  if(this.cursor.facing != -1) {
	                     this.currentIndex = this.units[this.cursor.facing].startDirection;
	                  } else {
	                     this.currentIndex = 1;
	                  }

	                  this.currentUnit = this.cursor.facing;
	                  this.resolveTurn();
	                  return;
	               }

	               if(this.input.state != 42 && this.input.state != 43) {
	                  this.setSelection(this.cursor.facing, this.cursor.facing <= 9?10:0);
	                  if(this.cursor.phase == 5) {
	                     if(this.cursor.position[0] <= BOARD_SIZE[0] / 2) {
	                        this.setMoveOption((byte)1, (byte)3);
	                     } else {
	                        this.setMoveOption((byte)1, (byte)2);
	                     }

	                     this.input.setState((byte)26);
	                     this.moveIssued = true;
	                  } else if(this.units[this.cursor.facing].startDirection == 0) {
	                     if(this.cursor.position[0] <= BOARD_SIZE[0] / 2) {
	                        this.setMoveOption((byte)1, (byte)3);
	                        this.input.setState((byte)26);
	                        this.moveIssued = true;
	                     } else {
	                        this.setMoveOption((byte)1, (byte)2);
	                        this.input.setState((byte)26);
	                        this.moveIssued = true;
	                     }
	                  } else {
	                     this.pendingMove = true;
	                  }
	               }
	            }
	         }

	      } else if(this.cursor.escaped && actionMode != 0 && actionMode != 4) {
	         for(int i = 0; i < 20; ++i) {
	            this.units[i].resetState();
	         }

	         this.phase2 = 0;
	         this.sortByOrder();
	         this.cursor.escaped = false;
	         this.skipNextPath = true;
	         // phase2 ends at 6, the value the phase 1/2/4 branch waits for. skipNextPath makes
	         // that next placement keep the button's x.
	         this.phase2 = 6;
	         this.timing = false;
	         this.duration = 0L;

	      } else if(this.pendingMove) {
	         this.pendingMove = false;
	         this.cursor.state = 8;
	         this.cursor.escaped = true;
	         this.cursor.phase = 4;
	         this.cursor.stepSize = this.units[this.cursor.facing].startDirection;
	         actionMode = 5;
	      } else {
	         switch(this.cursor.phase) {
	         case 1:
	         case 2:
	         case 4:
	            if(this.phase2 == 6) {
	               this.clearTimers();
	               this.cursor.pulled = false;
	               ++this.phase2;
	               int[] target;
	               // buttons[stepSize == 0 ? 1 : 0] is always the button opposite stepSize. The
	               // cursor goes 100 beyond it in depth, +100 for stepSize 0 and -100 for 1.
	               // aiState 1 or 2 also raises it to height 200.
	               if(this.buttons[this.cursor.stepSize == 0?1:0].aiState == 1 || this.buttons[this.cursor.stepSize == 0?1:0].aiState == 2) {
	                  this.buttons[this.cursor.stepSize == 0?1:0].setState((byte)7);
	                  target = new int[3];
	                  System.arraycopy(this.buttons[this.cursor.stepSize == 0?1:0].currentPos, 0, target, 0, target.length);
	                  target[1] = 200;
	                  if(this.cursor.stepSize == 0) {
	                     target[2] += 100;
	                  } else {
	                     target[2] -= 100;
	                  }

	                  this.cursor.setPosition(target);
	               } else {
	                  target = new int[3];
	                  System.arraycopy(this.buttons[this.cursor.stepSize == 0?1:0].currentPos, 0, target, 0, target.length);
	                  target[1] = 0;
	                  if(this.cursor.stepSize == 0) {
	                     target[2] += 100;
	                  } else {
	                     target[2] -= 100;
	                  }

	                  if(!this.skipNextPath) {
	                     // For any aiState other than 10, 5 and 6 the cursor goes 100 left of the
	                     // button, otherwise 100 right.
	                     if(this.buttons[this.cursor.stepSize == 0?1:0].aiState != 10 && this.buttons[this.cursor.stepSize == 0?1:0].aiState != 5 && this.buttons[this.cursor.stepSize == 0?1:0].aiState != 6) {
	                        target[0] = this.buttons[this.cursor.stepSize == 0?1:0].currentPos[0] - 100;
	                     } else {
	                        target[0] = this.buttons[this.cursor.stepSize == 0?1:0].currentPos[0] + 100;
	                     }
	                  } else {
	                     this.skipNextPath = false;
	                  }

	                  this.cursor.setPosition(target);
	               }

	               // Banner kinds 4 and 5 skip state 44, so the wait below runs and ends in 42 or
	               // 43.
	               if(this.bannerKind != 4 && this.bannerKind != 5) {
	                  this.input.setState((byte)44);
	                  this.buttons[this.cursor.stepSize == 0?1:0].setState((byte)0);
	               }

	               return;
	            }

	            if(this.input.state != 44) {
	               // phase2 is 7 after the placement, so this waits pauseDuration - 7 frames.
	               // pauseDuration then returns to 30.
	               if(this.phase2 < this.pauseDuration) {
	                  ++this.phase2;
	                  return;
	               }

	               if(this.bannerKind == 4) {
	                  this.input.setState((byte)42);
	                  this.incrementTurns();
	               } else if(this.bannerKind == 5) {
	                  this.input.setState((byte)43);
	                  this.incrementTurns();
	               } else {
	                  this.input.setState((byte)14);
	               }

	               this.budgetSet = false;
	               this.phase2 = 0;
	               this.pauseDuration = 30;
	               if(this.cursor.stepSize == 1) {
	                  this.abilityReady = true;
	                  this.cursor.phase = 0;
	                  this.buttons[0].setState((byte)0);
	                  this.attackPhase = -1;
	                  this.advanceTurn();
	                  this.cursor.moveMode = 0;
	               } else {
	                  this.abilityReady = false;
	                  this.buttons[1].setState((byte)11);
	                  this.cursor.phase = 0;
	               }

	               return;
	            }

	            // While state 44 holds, the cursor is pinned to height 0 every frame.
	            this.cursor.setPosition(new int[]{this.cursor.position[0], 0, this.cursor.position[2]});
	            break;
	         case 3:
	            this.resolveTurn();
	            this.cursor.phase = 0;
	         }
	      }
	      }
	}

	   public final void startActionPhase(byte kind) {
	      // selectedIndex is reset first, so every kind below acts on unit 0. Unit 1 is reset too.
	      this.selectedIndex = 0;
	      this.setupPieceTimers();
	      this.units[this.selectedIndex].setState((byte)0);
	      this.units[1].setState((byte)0);
	      this.cursor.state = 0;
	      this.canUseItem = false;
	      if(kind == 37) {
	    	  
	    	  if (this.bonusFlag) {
	    		  this.drawLabelsSlot(CupScreen.noticeText, CupScreen.hintText); 
	    	  }
	    	  this.units[this.selectedIndex].setPosition(this.defendFrames);
	    	  this.bonusFlag = false;
	    	  if (this.input.currentActionCode() == 42 || this.input.currentActionCode() == 43)
	    		  this.units[this.selectedIndex].setDirection((byte)3);
	    	  else
	    		  this.units[this.selectedIndex].setDirection((byte)0);
	    	  this.cursor.resetCounters();
	    	  
	      } else if (kind == 38) {
	    	  
	    	  // Units 10, 11 and 12 line up at depth 2200 (BOARD_SIZE[1] / 7), at x 5100 and one
	    	  // reach width to either side.
	    	  int[][] formation = new int[][]{{BOARD_SIZE[0] / 2, 0, BOARD_SIZE[1] / 7},
	    			  					{BOARD_SIZE[0] / 2 - this.units[10].reachSize[0], 0, BOARD_SIZE[1] / 7},
	    			  					{BOARD_SIZE[0] / 2 + this.units[10].reachSize[0], 0, BOARD_SIZE[1] / 7}};
	    	  
	    	  if (this.boardLocked) {this.drawLabelsSlot(CupScreen.noticeText, CupScreen.hintText); 
	    	  }
	    	  scrollOffset = 300;
 	    	  this.attackPhase = 2;
	    	  this.offsetX = 0;
	    	  this.offsetY = leftTargets[0]/2;
	    	  this.lastDirection = 1;
	    	  this.phaseTimer = 8;
	    	  this.setSelection(10, this.selectedIndex);
	    	  this.boardLocked = false;
	    	  this.fieldLocked = true;
	    	  this.units[this.selectedIndex].setPosition(this.jumpFrames);
	    	  this.units[this.selectedIndex].setState((byte)0);
	    	  this.units[this.selectedIndex].setDirection((byte)0);
	    	  this.cursor.resetCounters();
	    	  
	    	  for(int i = 10; i < 13; ++i) {
		            this.units[i].setPosition(formation[i - 10]);
		            this.units[i].setState((byte)0);
		            this.units[i].setDirection((byte)1);
	    	  }
		      
		      // This uses integer math: depth 2200 with maxDamage 4400 gives a budget of 500.
		      // maxDamage must not be zero.
		      this.budget = this.units[this.selectedIndex].currentPos[2] * 1000/this.maxDamage;
	    	   	  
	      } else if(kind == 39) {
	    	 
	    	  this.activeSlot = 1;
	    	  if (this.input.currentActionCode() == 60 || this.input.currentActionCode() == 62) {
	    		  this.units[this.selectedIndex].setPosition(this.attackFrames);
	    		  this.units[1].setPosition(this.retreatFrames);
	    	  }
	    	  else if (this.input.currentActionCode() == 63|| this.input.currentActionCode() == 64) {
	    		  this.units[this.selectedIndex].setPosition(this.attackFrames);
	    		  this.units[1].setPosition(this.backAttackFrames);
	    	  }
		      if (this.input.currentActionCode() == 62|| this.input.currentActionCode() == 64) this.drawLabelsSlot(CupScreen.noticeText, CupScreen.hintText);
	    	 
	 	      this.canSkill = false;
	      } else if(kind == 40) {
	    	  if (this.input.currentActionCode() == 72 || this.input.currentActionCode() == 70) {
	    	      this.units[10].setPosition(this.guardFrames);
	    	  }
	    	  else if (this.input.currentActionCode() == 74|| this.input.currentActionCode() == 73) {
	    		  this.units[10].setPosition(this.smashFrames);
	    	  }
	    	  this.units[10].setDirection((byte)1);
	    	  this.units[this.selectedIndex].setPosition(this.counterFrames);
	    	  this.units[this.selectedIndex].setDirection((byte)0);
		      this.canUseItem = false;

	      }

	      // the unit the cursor is placed on
	      int index;
	      // Codes 70, 72, 73 and 74 put the cursor on unit 10, which kind 40 positions only for
	      // those codes.
	      if(kind == 40) {
	         if(this.input.currentActionCode() != 74 && this.input.currentActionCode() != 73 && this.input.currentActionCode() != 72 && this.input.currentActionCode() != 70) {
	            index = this.selectedIndex;
	         } else {
	            index = 10;
	         }
	      } else {
	         index = this.selectedIndex;
	      }

	      int[] coords = new int[3];
	      this.cursor.facing = (byte)index;
	      this.cursor.moveMode = this.units[index].startDirection;
	      System.arraycopy(this.units[index].currentPos, 0, coords, 0, coords.length);
	      // The cursor sits 80 behind the unit, back in depth for direction 0 and back in x for
	      // direction 3. For other directions it sits on the unit.
	      if(this.units[index].direction == 0) {
	         coords[2] -= 80;
	      } else if(this.units[index].direction == 3) {
	         coords[0] -= 80;
	      }

	      this.cursor.setPosition(coords);
	   }

	   private void setMoveOption(byte dir, byte option) {
	      this.moveDirection = dir;
	      // Option 3 means facingLeft. Input state 26 and moveIssued are set here as well.
	      this.facingLeft = option == 3;
	      this.input.setState((byte)26);
	      this.moveIssued = true;
	   }

	   public final void updateTargetHeights() {
	      byte side = this.cursor.moveMode;
	      int otherSide = side == 0?1:0;
	      // These heights are recomputed only every 10th frame.
	      if(frameCount % 10 == 0) {
	         if(side == -1) {
	            // With no side, both entries follow the cursor depth minus 2566 (BOARD_SIZE[1] /
	            // 6), so depth 5000 gives 2434. Below 2566 they pin to 1283, and above 10266 they
	            // pin to 6416.
	            if(this.cursor.position[2] >= BOARD_SIZE[1] / 6 && this.cursor.position[2] <= BOARD_SIZE[1] * 2 / 3) {
	               this.cursorPos[0] = this.cursorPos[1] = this.cursor.position[2] - BOARD_SIZE[1] / 6;
	               return;
	            }

	            if(this.cursor.position[2] < BOARD_SIZE[1] / 6) {
	               this.cursorPos[0] = this.cursorPos[1] = BOARD_SIZE[1] / 12;
	               return;
	            }

	            if(this.cursor.position[2] > BOARD_SIZE[1] * 2 / 3) {
	               this.cursorPos[0] = this.cursorPos[1] = BOARD_SIZE[1] * 5 / 12;
	               return;
	            }
	         } else if(this.cursor.facing > -1) {
	            int baseHeight = this.units[this.cursor.facing].currentPos[2] - this.units[this.cursor.facing].homeBox[1] - this.units[this.cursor.facing].zoneSize[1] / 2;
	            if(side == 1) {
	               this.cursorPos[side] = baseHeight + 1500;
	            } else if(this.healthBonus != 1000) {
	               this.cursorPos[side] = baseHeight + this.healthBonus;
	            } else {
	               this.cursorPos[side] = baseHeight;
	            }

	            if(otherSide == 1) {
	               // For side 0, entry 1 trails the depth by 7700 once the depth passes 8983. It
	               // is 0 at or below 1283, and 1283 otherwise.
	               if(BOARD_SIZE[1] * 7 / 12 < this.cursor.position[2]) {
	                  this.cursorPos[otherSide] = this.cursor.position[2] - BOARD_SIZE[1] / 2;
	               } else if(this.cursor.position[2] <= BOARD_SIZE[1] / 12) {
	                  this.cursorPos[otherSide] = 0;
	               } else {
	                  this.cursorPos[otherSide] = BOARD_SIZE[1] / 12;
	               }
	            } else if(otherSide == 0) {
	               // Entry 0 only follows the cursor while it sits above the depth and the depth
	               // is under 6416. With healthBonus 1000 it grows in steps of 1000 while under
	               // 4133, otherwise it snaps to the depth. A depth of 14116 or more gives 7700,
	               // and anything else gives 5133.
	               if(this.cursorPos[otherSide] > this.cursor.position[2] && this.cursor.position[2] < BOARD_SIZE[1] * 5 / 12) {
	                  if(this.healthBonus == 1000) {
	                     if(this.cursorPos[otherSide] < BOARD_SIZE[1] / 3 - this.healthBonus) {
	                        this.cursorPos[otherSide] += this.healthBonus;
	                     } else {
	                        this.cursorPos[otherSide] = this.cursor.position[2];
	                     }
	                  } else {
	                     this.cursorPos[otherSide] = this.cursor.position[2];
	                  }
	               } else if(this.cursor.position[2] >= BOARD_SIZE[1] * 11 / 12) {
	                  this.cursorPos[otherSide] = BOARD_SIZE[1] / 2;
	               } else {
	                  this.cursorPos[otherSide] = BOARD_SIZE[1] / 3;
	               }
	            }

	            // Only the active side is clamped, to 1283..6417. The other entry keeps whatever
	            // the branches above gave it.
	            this.cursorPos[side] = Math.max(BOARD_SIZE[1] / 12, this.cursorPos[side]);
	            this.cursorPos[side] = Math.min(BOARD_SIZE[1] / 2 - BOARD_SIZE[1] / 12, this.cursorPos[side]);
	         }
	      }

	   }

	   private void showUnitStatus(int index) {
	      if(!gameOver) {
	         // threshA is rolled first, and queuedCount is rolled only if that fails. Nothing
	         // happens once gameOver is set.
	         if(this.threshA >= CupScreen.randomInt(100)) {
	            if(this.units[index].registerTap()) {
	               this.alt = true;
	               this.dirty2 = true;
	            } else {
	               this.checked = true;
	            }
	         } else if(this.queuedCount >= CupScreen.randomInt(100)) {
	            this.units[index].doubleTapped = true;
	            this.dirty2 = true;
	            this.alt = true;
	         }

	         if(index <= 9) {
	            // Pool slots are stat 0 mod 100 minus 1, so 1203 gives 2. Queue slots are index -
	            // 9, that is 1..10.
	            CupScreen.setPool(this.units[index].getStat(0) % 100 - 1, this.units[index].getTapCount());
	            return;
	         }

	         CupScreen.setQueue(index - 9, this.units[index].getTapCount());
	      }
	   }

	   private boolean findTarget(boolean far, int[] coords, boolean nearest) {
	      // The default search range is 2300.
	      return this.findTargetInRange(far, coords, nearest, 2300);
	   }

	   private boolean findTargetInRange(boolean far, int[] coords, boolean nearest, int threshold) {
	      int bestDist = -1;
	      boolean found = false;
	      if(this.cursor.facing != -1) {
	         int score;
	         if(far) {
	            score = Integer.MAX_VALUE;
	         } else {
	            score = 0;
	         }

	         for(int i = 0; i < 10; ++i) {
	            if(this.cursor.facing != i && !this.units[i].locked) {
	               int dist = this.nearestDistance(this.units[this.cursor.facing].currentPos, this.units[i].currentPos, this.units[this.cursor.facing].direction, coords, far);
	               // Distances are compared against squared limits. Far mode keeps the smallest
	               // one under threshold squared (2300 gives 5,290,000). The other mode keeps the
	               // largest one strictly between 9,000,000 and 20,250,000, which are 3000 and
	               // 4500 squared.
	               if(far) {
	                  if(dist - score < 0 && dist < threshold * threshold) {
	                     score = dist;
	                     bestDist = i;
	                     found = true;
	                  }
	               } else if(dist - score > 0 && dist < 20250000 && dist > 9000000) {
	                  score = dist;
	                  bestDist = i;
	                  found = true;
	               }
	            }
	         }

	         // The chosen index is written even when nothing qualified, which leaves -1. With no
	         // facing unit, neither field is touched and false is returned.
	         if(nearest) {
	            this.selectedIndex = bestDist;
	         } else {
	            this.activeSlot = bestDist;
	         }
	      }

	      return found;
	   }

	   /**
	    * A hit causes the same reaction as a block, state 26 and one more animStep, after the
	    * strike.
	    */
	   private void performAttack(Player attacker, Player target, int damage) {
	      this.resolveHit(attacker, target, damage);
	      target.setState((byte)26);
	      ++target.animStep;
	   }

	   private boolean tryAttack(Player attacker, Player target, int damage, int targetIndex, boolean forced) {
	      int variance = CupScreen.randomInt(100);
	      int bypass = 0;
	      int tolerance = 350;
	      int chance;
	      if(forced) {
	         // Only the target's stat is halved before the subtraction, and the result is
	         // truncated. Attacker 60 against target 50 gives 20 + 35 * 0.7 = 44.5, so chance is
	         // 44, or 64 when forced. A hit needs chance strictly above the roll.
	         chance = (int)(40.0D + (double)(attacker.getStat(10) - target.getStat(10) / 2) * 0.7D);
	         bypass = this.randomBias;
	         tolerance = 275;
	      } else {
	         chance = (int)(20.0D + (double)(attacker.getStat(10) - target.getStat(10) / 2) * 0.7D);
	      }

	      // The attacker must be within tolerance (350, or 275 when forced) on the target's facing
	      // side. The pairs 0/1 and 2/3 hit outright, and otherwise the roll decides. Out of
	      // range, only a forced attack with nonzero randomBias blocks.
	      if(target.direction == 0) {
	         if(attacker.currentPos[2] <= target.currentPos[2] + tolerance) {
	            if(attacker.direction == 1) {
	               this.performAttack(attacker, target, damage);
	               return true;
	            }

	            if(chance > variance) {
	               this.performAttack(attacker, target, damage);
	               return true;
	            }

	            if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	               this.blockedFlag = true;
	            }
	         } else if(bypass != 0) {
	            this.showUnitStatus(targetIndex);
	            this.blockedFlag = true;
	         }
	      } else if(target.direction == 1) {
	         if(attacker.currentPos[2] >= target.currentPos[2] - tolerance) {
	            if(attacker.direction == 0) {
	               this.performAttack(attacker, target, damage);
	               return true;
	            }

	            if(chance > variance) {
	               this.performAttack(attacker, target, damage);
	               return true;
	            }

	            if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	               this.blockedFlag = true;
	            }
	         } else if(bypass != 0) {
	            this.showUnitStatus(targetIndex);
	            this.blockedFlag = true;
	         }
	      } else if(target.direction == 2) {
	         if(attacker.currentPos[0] >= target.currentPos[0] - tolerance) {
	            if(attacker.direction == 3) {
	               this.performAttack(attacker, target, damage);
	               return true;
	            }

	            if(chance > variance) {
	               this.performAttack(attacker, target, damage);
	               return true;
	            }

	            if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	               this.blockedFlag = true;
	            }
	         } else if(bypass != 0) {
	            this.showUnitStatus(targetIndex);
	            this.blockedFlag = true;
	         }
	      } else if(attacker.currentPos[0] >= target.currentPos[0] - tolerance) {
	         if(attacker.direction == 2) {
	            this.performAttack(attacker, target, damage);
	            return true;
	         }

	         if(chance > variance) {
	            this.performAttack(attacker, target, damage);
	            return true;
	         }

	         if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	            this.blockedFlag = true;
	         }
	      } else if(bypass != 0) {
	         this.showUnitStatus(targetIndex);
	         this.blockedFlag = true;
	      }

	      // This method sets blockedFlag but never clears it, so a true left from an earlier call
	      // also takes this branch. The call still returns false.
	      if(this.blockedFlag) {
	         target.setState((byte)26);
	         ++target.animStep;
	         this.setSelection(targetIndex, (int)this.cursor.facing);
	      }

	      return false;
	   }

	   private int computeDistance(int targetIndex, int[] from, int limit, int best) {
	      // limit is squared here, so values over 46340 overflow int.
	      return this.findNearest(targetIndex, from, limit * limit, best);
	   }
}
