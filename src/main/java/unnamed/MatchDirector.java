/*
 * Runs a match or drill as a state machine. The byte state picks a row of actionTable, and each
 * row is a list of {action code, parameter} steps. render draws the current step through the Arena
 * and raises advanceFlag once stepIndex has passed the end of the row. update then calls advance,
 * which picks the next state and calls into the Arena and CupScreen. begin creates the StopWatch
 * and sets the first state from bannerKind, so it has to run before update, render or advance use
 * the timer. updateTimeLabel turns the real elapsed time into a match clock, and isTimeUp adds
 * scaled added time before update ends the period.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MatchDirector {
    /**
     * Filled in the static initializer below. In begin, bannerKinds 4 and 5 point the camera at
     * PENALTY_SPOTS[1].
     */
    public static final int[][] PENALTY_RUN_UP_SPOTS;

    public static final int[][] PENALTY_SPOTS;

    /**
     * Camera target used when begin finishes, when state 31 is left, and when state 15 is entered
     * through checkStateEntry.
     */
    public static final int[] centreSpot;

    /**
     * Used directly as the first index into actionTable, so it must stay below that table's
     * length. Plain assignments skip the timer and step resets that setState does.
     */
    public byte          state;
    private CupScreen    renderer;
    private Arena        game;
    /**
     * Only stepForward and stepBack change it by one step at a time. render wraps it to 0 once it
     * reaches the row length.
     */
    public int            stepIndex;
    
    public String addedTimeText;
    
    private final int[] addedMinutesRange = {1, 3};              
    /**
     * Real length of one period in ms, set from the period argument. It stays 0 for a period value
     * other than 0, 1 or 2.
     */
    private long periodMs = 0L;              
    /**
     * 45 minutes in ms (45 × 60 × 1000), the match length that periodMs is scaled against.
     */
    private long matchHalfMs;       
    
    private StopWatch timer;

    public  String timeLabel;                    
    private int addedTimeMs;                  
    /**
     * While true, update stops calling checkStateEntry. It is cleared only when the queued advance
     * runs.
     */
    private boolean pendingEnd;                   
    /**
     * Set by render when a row is used up. update clears it and runs advance once.
     */
    private boolean advanceFlag;                    
    /**
     * Kickoff result from placeKickoff that state 30 keeps until it calls passTo.
     */
    private int pendingValue;                      
    
    /**
     * Counts advance calls while in state 30. It goes back to 0 after the pass.
     */
    private int counter = 0;                      
    /**
     * Set with 50% chance for bannerKind 1. consumeTrigger reports it once and then clears it.
     */
    private boolean triggered = false;                         
    /**
     * Marks that update has stopped the timer for a non-running state, so the timer is stopped and
     * restarted only once per change.
     */
    public boolean paused = false;                         
    
    // Per state: the sequence of {action code, parameter} steps that render() walks through.
    private final byte[][][] actionTable;

    /**
     * Maps period 0, 1 and 2 to 3, 6 and 9 real minutes per period. Debug mode overrides this with
     * 8 seconds, and bannerKinds 2 and 3 then take a third of whatever was set.
     */
    public MatchDirector(Arena game, byte period) {
        this.matchHalfMs = 2700000L;
        this.counter = 0;
        this.triggered = false;
        this.paused = false;
        this.actionTable = new byte[][][] { { { 2, 0 }, { 15, 30 } }, { { 0, 0 }, { 16, 0 }, { 3, 0 }, { 2, 0 } }, { { 4, 0 } }, { { 5, 0 } }, { { 6, 20 } }, { { -1, 20 } }, { { 32, 0 }, { 8, 20 } }, { { 32, 0 }, { 9, 20 } }, { { 11, 20 }, { 10, 30 }, { 17, 20 }, { 3, 0 }, { 2, 0 } }, { { 12, 20 }, { 10, 30 }, { 18, 20 }, { 3, 0 }, { 2, 0 } }, { { 14, 0 }, { 26, 0 }, { 10, 30 }, { 13, 0 }, { 3, 0 } }, { { -1, 0 } }, { { -1, 0 } }, { { -1, 0 } }, { { -1, 0 } }, { { 15, 30 } }, { { -1, 0 } }, { { 30, 0 }, { 10, 30 }, { 3, 0 } }, { { 2, 0 } }, { { 14, 0 }, { 27, 10 }, { 10, 30 }, { 13, 10 }, { 3, 0 } }, { { -1, 0 } }, { { -1, 0 } }, { { 32, 0 }, { 20, 10 } }, { { 32, 0 }, { 21, 20 } }, { { -1, 0 } }, { { 22, 20 }, { 3, 20 } }, { { 23, 20 } }, { { 24, 0 } }, { { -1, 0 } }, { { -1, 0 } }, { { 3, 0 } }, { { 25, 0 }, { 3, 0 } }, { { -1, 0 } }, { { -1, 0 } }, { { 14, 10 }, { 10, 30 }, { 13, 10 }, { 3, 0 } }, { { -1, 0 } }, { { 29, 20 }, { 10, 30 }, { 3, 0 }, { 2, 0 } }, { { 40, 0 }, { 41, 0 }, { 42, 0 }, { 43, 0 }, { 44, 0 } }, { { 50, 0 }, { 51, 0 }, { 52, 0 } }, { { 60, 0 }, { 61, 0 }, { 62, 0 }, { 63, 0 }, { 64, 0 }, { 65, 0 } }, { { 70, 0 }, { 71, 0 }, { 72, 0 }, { 73, 0 }, { 74, 0 }, { 75, 0 } }, { { 32, 0 } }, { { 33, 0 }, { 34, 0 }, { 33, 0 }, { 34, 0 }, { 33, 0 }, { 34, 0 }, { 33, 0 }, { 34, 0 }, { 33, 0 }, { 34, 0 }, { 35, 0 } }, { { 33, 0 }, { 34, 0 }, { 35, 0 } }, { { 3, 40 }, { 36, 0 }, { 2, 40 }, { 31, 0 } } };
        this.renderer = (CupScreen)game.canvas;
        this.game = game;
        switch (period) {
            case 0: {
                this.periodMs = 180000L;
                break;
            }
            case 1: {
                this.periodMs = 360000L;
                break;
            }
            case 2: {
                this.periodMs = 540000L;
                break;
            }
        }
        if (Arena.debugMode) {
            this.periodMs = 8000L;
        }
        if (game.bannerKind == 2 || game.bannerKind == 3) {
            this.periodMs /= 3L;
        }
    }
    
    public final void begin() {
        this.advanceFlag = false;
        // The StopWatch is created here, so timer-based methods called before begin would find it
        // null.
        this.renderer.localize("LT");
        this.timer = StopWatch.create();
        // Added time is drawn in whole minutes from addedMinutesRange, which is {1, 3}: randomInt(3 - 1 + 1)
        // gives 0 to 2, so 1 to 3 minutes.
        this.addedTimeMs = (CupScreen.randomInt(this.addedMinutesRange[1] - this.addedMinutesRange[0] + 1) + this.addedMinutesRange[0]) * 60 * 1000;
        this.addedTimeText = new StringBuffer().append("+").append(Integer.toString(this.addedTimeMs / 60 / 1000)).append(":00").toString();
        if (this.game.bannerKind == 2 || this.game.bannerKind == 3) {
            // Types 2 and 3 divide periodMs by 3 and show a 15-minute span, so added time is
            // tripled to keep the same share of the period. addedTimeText divides by 3 again so it
            // still shows the drawn minutes.
            this.addedTimeMs *= 3;
            this.addedTimeText = new StringBuffer().append("+").append(Integer.toString(this.addedTimeMs / 3 / 60 / 1000)).append(":00").toString();
        }
        this.updateTimeLabel(0L);
        // Picks the opening state from bannerKind. Kind 0 lines players up in state 31 and kinds 1
        // to 3 wait in state 18. Kinds 4 and 5 go to penalty states 42 and 43. Kinds 6 to 9 start
        // drills 39, 40, 37 and 38.
        switch (this.game.bannerKind) {
            case 0: {
                this.game.setLabels(null, CupScreen.skipText);
                this.state = 31;
                this.game.playSound((byte)10, true);
                this.game.lineUpPlayers();
                break;
            }
            case 1: {
                if (CupScreen.randomInt(100) < 50) {
                    this.triggered = true;
                }
                this.game.setLabels(CupScreen.menuText, null);
                this.game.resetStepTimer();
                this.state = 18;
                break;
            }
            case 2: {
                this.game.setLabels(CupScreen.menuText, null);
                this.game.resetStepTimer();
                this.state = 18;
                break;
            }
            case 3: {
                this.game.setLabels(CupScreen.menuText, null);
                this.game.resetStepTimer();
                this.state = 18;
                break;
            }
            case 4: {
                this.game.setLabels(null, null);
                this.game.resetStepTimer();
                this.state = 42;
                this.game.camera().moveTo(MatchDirector.PENALTY_SPOTS[1]);
                break;
            }
            case 5: {
                this.game.setLabels(null, null);
                this.game.resetStepTimer();
                this.state = 43;
                this.game.camera().moveTo(MatchDirector.PENALTY_SPOTS[1]);
                break;
            }
            case 6: {
                this.state = 39;
                this.game.startDrill(this.state);
                this.game.setLabels(null, CupScreen.skipText);
                break;
            }
            case 7: {
                this.state = 40;
                this.game.startDrill(this.state);
                this.game.setLabels(null, CupScreen.skipText);
                break;
            }
            case 8: {
                this.state = 37;
                this.game.startDrill(this.state);
                this.game.setLabels(null, CupScreen.skipText);
                break;
            }
            case 9: {
                this.state = 38;
                this.game.startDrill(this.state);
                this.game.setLabels(null, CupScreen.skipText);
                break;
            }
        }
        // Sets the kicking-off side: side 0 for kind 2 and side 1 for kinds 1 and 3. For kind 0,
        // state is always 31 at this point, so the side is left for advance to set when state 31
        // is left.
        switch (this.game.bannerKind) {
            case 0: {
                if (this.state != 31) {
                    this.game.setKickoffSide((byte)0);
                    break;
                }
                break;
            }
            case 2: {
                this.game.setKickoffSide((byte)0);
                break;
            }
            case 1:
            case 3: {
                this.game.setKickoffSide((byte)1);
                break;
            }
        }
        // Runs for every bannerKind, after the penalty camera move made for kinds 4 and 5.
        this.game.camera().moveTo(MatchDirector.centreSpot);
    }
    
    /**
     * Returns true at most once for each time triggered is set.
     */
    public final boolean consumeTrigger() {
        if (this.triggered) {
            this.triggered = false;
            return true;
        }
        return false;
    }
    
    /**
     * Drops references to the screen, arena, timer and text. Any later call that uses them would
     * hit null.
     */
    public final void release() {
        this.renderer = null;
        this.game = null;
        this.addedTimeText = null;
        this.timer = null;
        this.timeLabel = null;
    }
    
    /**
     * Called from update when render has used up the current row. Each case either sets the next
     * state or hands control to the Arena or CupScreen.
     */
    public final void advance() {
        switch (this.state) {
            case 1: {
                this.state = 2;
                this.game.setLabels(CupScreen.menuText, null);
                break;
            }
            // Goes through setState so that timers and stepIndex are reset, then starts the match
            // clock and makes the camera follow the ball.
            case 2:
            case 3: {
                this.setState((byte)12);
                this.timer.start();
                this.game.camera().setTarget(this.game.ball.position, true);
                break;
            }
            case 0:
            case 15: {
                this.state = 1;
                break;
            }
            // In the penalty kinds 4 and 5 the shootout loops back to its state and counts a turn.
            // Other kinds go to state 29.
            case 36:
            case 8:
            case 9: {
                if (this.game.bannerKind == 4) {
                    this.state = 42;
                    this.game.incrementTurns();
                    break;
                }
                if (this.game.bannerKind == 5) {
                    this.state = 43;
                    this.game.incrementTurns();
                    break;
                }
                this.state = 29;
                break;
            }
            case 4: {
                // Restart type 6 leads to state 6, and state 6 later calls startPenalty. Any other
                // type leads to state 7, which later calls startFreeKickShot.
                if (this.game.restartType() == 6) {
                    this.state = 6;
                }
                else {
                    this.state = 7;
                }
                if (this.game.bannerKind != 4 && this.game.bannerKind != 5) {
                    this.game.resumePlay();
                }
                if (this.game.autoSwitch) {
                    this.game.setControlledPlayer(this.game.nearestPlayer());
                    this.game.refreshControls();
                    break;
                }
                break;
            }
            case 5: {
                // randomInt(2) gives 0 or 1, so state 3 and state 4 are equally likely.
                switch (CupScreen.randomInt(2)) {
                    case 0: {
                        this.state = 3;
                        break;
                    }
                    case 1: {
                        this.state = 4;
                        break;
                    }
                }
                break;
            }
            case 44: {
                this.state = 11;
                break;
            }
            case 6: {
                this.game.startPenalty();
                this.timer.start();
                this.game.camera().setTarget(this.game.ball.position, true);
                break;
            }
            case 7: {
                this.game.startFreeKickShot();
                this.timer.start();
                this.game.camera().setTarget(this.game.ball.position, true);
                break;
            }
            case 41: {
                this.timer.start();
                this.state = 11;
                break;
            }
            case 17: {
                this.renderer.onMessage(this.renderer.finishMatch(-1, -1));
                this.renderer.removeActor(this.game.name);
                break;
            }
            // Final states record the result. League mode 1 or cup mode 2 stores the score in
            // fixture order: if currentFixture()[0] is 0, matchScore[0] goes first, otherwise the
            // two scores are swapped. Then the match-end message is sent, the actor is removed and
            // the score is cleared.
            case 10:
            case 19:
            case 34: {
                if (CupScreen.getCurrentMode() == 1) {
                    if (this.renderer.currentFixture()[0] == 0) {
                        this.renderer.setLeagueScore(this.renderer.matchScore[0], this.renderer.matchScore[1]);
                    }
                    else {
                        this.renderer.setLeagueScore(this.renderer.matchScore[1], this.renderer.matchScore[0]);
                    }
                }
                else if (CupScreen.getCurrentMode() == 2) {
                    if (this.renderer.currentFixture()[0] == 0) {
                        this.renderer.setCupScore(this.renderer.matchScore[0], this.renderer.matchScore[1], 0, 0);
                    }
                    else {
                        this.renderer.setCupScore(this.renderer.matchScore[1], this.renderer.matchScore[0], 0, 0);
                    }
                }
                this.renderer.onMessage(this.renderer.finishMatch(this.renderer.matchScore[0], this.renderer.matchScore[1]));
                this.renderer.removeActor(this.game.name);
                this.renderer.resetMatchScore();
                break;
            }
            // Drills end by sending a menu command message and removing this match's actor.
            case 37:
            case 38:
            case 39:
            case 40: {
                this.renderer.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), null));
                this.renderer.removeActor(this.game.name);
                break;
            }
            case 22: {
                this.game.startOffsideFreeKick(this.game.offsidePlayer);
                break;
            }
            case 23: {
                this.game.startThrowIn();
                break;
            }
            case 26: {
                this.game.resumePlay();
                break;
            }
            case 18: {
                this.state = 2;
                break;
            }
            // Sets the same kicking-off side as begin does for kinds 0 to 3, then recentres the
            // camera and moves to state 0.
            case 31: {
                switch (this.game.bannerKind) {
                    case 0:
                    case 2: {
                        this.game.setKickoffSide((byte)0);
                        break;
                    }
                    case 1:
                    case 3: {
                        this.game.setKickoffSide((byte)1);
                        break;
                    }
                }
                this.game.camera().moveTo(MatchDirector.centreSpot);
                this.state = 0;
                this.game.soundPlayer.play(Arena.soundFiles[10], 1);
                break;
            }
            case 30: {
                // The first call places the kickoff for the side that is not attacking, centres
                // the camera and sets counter to 1. Calls 2 to 6 only raise counter to 6. The
                // seventh call passes, starts the clock in state 13 and resets counter.
                if (this.counter == 0) {
                    this.pendingValue = this.game.placeKickoff((byte)((this.game.ball.attackingTeam == 0) ? 1 : 0));
                    this.game.camera().moveTo(new int[] { Arena.PITCH_SIZE[0] / 2, 0, Arena.PITCH_SIZE[1] / 2 });
                    ++this.counter;
                    break;
                }
                if (this.counter >= 6) {
                    this.game.passTo(this.pendingValue);
                    this.pendingEnd = true;
                    this.game.alignPlayersToBall();
                    this.state = 13;
                    this.game.setLabels(CupScreen.menuText, null);
                    this.timer.start();
                    this.counter = 0;
                    break;
                }
                ++this.counter;
                break;
            }
        }
        // Kinds 4 and 5 keep stepIndex as it is here. render has already reset it to 0 before it
        // raised the flag that led to this call.
        if (this.game.bannerKind != 4 && this.game.bannerKind != 5) {
            this.stepIndex = 0;
        }
    }
    
    /**
     * Clears the Arena step and other timers and starts the new row from step 0. Entering state 41
     * also stops the match clock.
     */
    public final void setState(final byte state) {
        this.game.resetStepTimer();
        this.game.clearTimers();
        this.state = state;
        this.stepIndex = 0;
        if (this.state == 41) {
            this.timer.stop();
        }
    }
    
    /**
     * When the current step has one of the listed action codes, it moves back one step, repaints
     * the whole screen and shows the skip label.
     */
    public final void refreshIfVisible() {
        if (this.currentActionCode() == 41 || this.currentActionCode() == 43 || this.currentActionCode() == 51 || this.currentActionCode() == 62 || this.currentActionCode() == 64 || this.currentActionCode() == 72 || this.currentActionCode() == 74) {
            this.game.resetStepTimer();
            this.stepBack();
            this.renderer.flushGraphics(0, 0, this.renderer.getWidth(), this.renderer.getHeight());
            this.game.setLabels(null, CupScreen.skipText);
        }
    }
    
    public final void stepForward() {
        // The scene is refreshed before the index moves. An index that runs past either end is
        // reset to 0 by currentAction.
        this.game.refreshScene();
        ++this.stepIndex;
    }
    
    public final void stepBack() {
        this.game.refreshScene();
        --this.stepIndex;
    }
    
    public final void pauseTimer() {
        this.timer.stop();
    }
    
    public final void resumeTimer() {
        this.timer.start();
    }
    
    /**
     * Called each tick. In running states it advances the clock and checks whether time is up. In
     * the listed stopped states it pauses the StopWatch once. Afterwards it runs any queued
     * advance.
     */
    public final void update() {
        // Every state in this list is treated as stopped. Any state not listed, such as 11 or 20,
        // counts as running.
        if (this.state != 8 && this.state != 17 && this.state != 19 && this.state != 10 && this.state != 15 && this.state != 16 && this.state != 9 && this.state != 13 && this.state != 1 && this.state != 2 && this.state != 12 && this.state != 29 && this.state != 30 && this.state != 34 && this.state != 32 && this.state != 33 && this.state != 31 && this.state != 0 && this.state != 18 && this.state != 37 && this.state != 38 && this.state != 39 && this.state != 40 && this.state != 42 && this.state != 43) {
            if (this.paused) {
                this.paused = false;
                this.resumeTimer();
            }
            if (!this.isTimeUp()) {
                this.updateTimeLabel(this.timer.getElapsed());
            }
            else {
                // When time is up, the label is frozen at the period plus its scaled added time,
                // rounded up. For periodMs 180000 and 2 added minutes the value is 180000 + 8000 =
                // 188000 ms, which shows as 47:00.
                this.updateTimeLabel(this.periodMs + (this.addedTimeMs * this.periodMs - 1L) / this.matchHalfMs + 1L);
                // The period only ends while the ball is in the middle third of the field.
                if (this.game.ball.position[2] <= Arena.PITCH_SIZE[1] * 2 / 3 && this.game.ball.position[2] >= Arena.PITCH_SIZE[1] * 1 / 3) {
                    this.game.playSoundAt((byte)6, false, 2);
                    this.game.clearTimers();
                    this.timer.stop();
                    this.game.deselectOthers(-1);
                    // States 20 and 21 keep the ball's speed. Every other state stops the ball.
                    if (this.state != 20 && this.state != 21) {
                        this.game.ball.speed = 0;
                    }
                    final byte mode;
                    // nextPeriod must be called exactly once here, since it moves the period
                    // on. Periods other than 0, 2 and 4 always lead to state 17. Otherwise the
                    // score decides: 10 for a home lead, 19 for an away lead, and a draw in mode 0
                    // goes to state 34.
                    if ((mode = this.renderer.nextPeriod()) != 0 && mode != 2 && mode != 4) {
                        this.setState((byte)17);
                    }
                    else {
                        final int[] counts;
                        if ((counts = this.renderer.matchScore)[0] > counts[1]) {
                            this.setState((byte)10);
                            this.renderer.resetPeriod();
                        }
                        else if (counts[0] < counts[1]) {
                            this.setState((byte)19);
                            this.renderer.resetPeriod();
                        }
                        else if (mode == 0) {
                            this.setState((byte)34);
                        }
                        else {
                            this.setState((byte)17);
                        }
                    }
                }
            }
        }
        else if (this.state == 12) {
            this.state = 13;
        }
        else if (!this.paused) {
            this.paused = true;
            this.pauseTimer();
        }
        // States 12 and 11 never run advance from here, even when render has raised the flag.
        if (this.state != 12 && this.state != 11) {
            if (!this.pendingEnd) {
                this.checkStateEntry();
            }
            if (this.advanceFlag) {
                this.advanceFlag = false;
                this.pendingEnd = false;
                this.advance();
            }
        }
    }
    
    /**
     * Only state 15 acts here. Once the camera's moveMode is 0 it recentres the camera and sets
     * pendingEnd, so update makes no more calls here until the next advance clears it.
     */
    public final void checkStateEntry() {
        switch (this.state) {
            case 15: {
                if (this.game.camera().moveMode == 0) {
                    this.pendingEnd = true;
                    this.game.camera().moveTo(MatchDirector.centreSpot);
                }
                break;
            }
        }
    }
    
    /**
     * Turns real elapsed ms into an mm:ss match clock. Kind 0 starts at 0 and kind 1 starts at 45
     * minutes, both with a 45-minute span. Kinds 2 and 3 use a 15-minute span. Other kinds show an
     * empty label.
     */
    public final void updateTimeLabel(final long elapsed) {
        int startOffset = -1;
        int span = 45;
        switch (this.game.bannerKind) {
            case 0: {
                startOffset = 0;
                break;
            }
            case 1: {
                startOffset = 45;
                break;
            }
            case 2: {
                startOffset = 0;
                span = 15;
                break;
            }
            case 3: {
                startOffset = 0;
                span = 15;
                break;
            }
        }
        if (startOffset != -1) {
            final int totalSeconds;
            // For periodMs 180000, span 45, offset 0 and elapsed 90000: 90000 × 2700000 /
            // 180000000 = 1350 s, which is 22:30. For kind 1 the offset adds one whole periodMs to
            // elapsed, so the clock starts at 45:00.
            final int minutes = (totalSeconds = (int)((elapsed + this.periodMs * startOffset / 45L) * (this.matchHalfMs * span / 45L) / (1000L * this.periodMs))) / 60;
            this.timeLabel = new StringBuffer().append((minutes < 10) ? new StringBuffer().append("0").append(minutes).toString() : Integer.toString(minutes)).append(":").toString();
            final int seconds = totalSeconds % 60;
            this.timeLabel = new StringBuffer().append(this.timeLabel).append((seconds < 10) ? new StringBuffer().append("0").append(seconds).toString() : Integer.toString(seconds)).toString();
        }
        else {
            this.timeLabel = "";
        }
    }
    
    /**
     * render only reads stepIndex and never moves it forward. Once it is at or past the row
     * length, this call raises advanceFlag for update and wraps the index to 0.
     */
    public final void render(final Graphics graphics) {
        this.game.drawAction(graphics, this.currentAction()[0], this.currentAction()[1]);
        if (this.stepIndex >= this.actionTable[this.state].length) {
            this.advanceFlag = true;
            this.stepIndex = 0;
        }
    }
    
    /**
     * An out-of-range index falls back to step 0 of the same row. If the state itself is out of
     * range, it returns {0, 0}.
     */
    public final byte[] currentAction() {
        try {
            return this.actionTable[this.state][this.stepIndex];
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                this.stepIndex = 0;
                return this.actionTable[this.state][this.stepIndex];
            }
            catch (Exception retryEx) {
                retryEx.printStackTrace();
                return new byte[2];
            }
        }
    }
    
    public final int currentActionCode() {
        return this.currentAction()[0];
    }
    
    /**
     * Only bannerKind 1 can pass. The limit is 35/45 of the period, for example 140000 ms when
     * periodMs is 180000, which the kind-1 clock shows as 80:00.
     */
    public final boolean isPastThreshold() {
        if (this.game.bannerKind == 1) {
            if (this.timer.getElapsed() > this.periodMs * 35L / 45L) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
    
    /**
     * Added time is scaled by periodMs / matchHalfMs. For 2 minutes in a 180000 ms period that
     * gives 120000 × 180000 / 2700000 = 8000 ms. For kinds 2 and 3 the tripled 360000 in a 60000
     * ms period also gives 8000.
     */
    public final boolean isTimeUp() {
        if (this.timer.getElapsed() > this.periodMs + this.addedTimeMs * this.periodMs / this.matchHalfMs) {
            return true;
        }
        return false;
    }
    
    /**
     * Compares against the plain period length, with no added time.
     */
    public final boolean isPeriodOver() {
        if (this.timer.getElapsed() > this.periodMs) {
            return true;
        }
        return false;
    }
    
    static {
        // Run-up spots and penalty spots 500 nearer the goal line, and the centre spot, as {x, y, z},
        // with x at mid-width.
        PENALTY_RUN_UP_SPOTS = new int[][] { { Arena.PITCH_SIZE[0] / 2, 0, 13300 }, { Arena.PITCH_SIZE[0] / 2, 0, 2100 } };
        PENALTY_SPOTS = new int[][] { { Arena.PITCH_SIZE[0] / 2, 0, 13800 }, { Arena.PITCH_SIZE[0] / 2, 0, 1600 } };
        centreSpot = new int[] { Arena.PITCH_SIZE[0] / 2, 0, Arena.PITCH_SIZE[1] / 2 };
    }
}
