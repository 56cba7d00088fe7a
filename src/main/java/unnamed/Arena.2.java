package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Battle arena: unit placement on the board, the timing gauge and the move phases.
 */
public final class Arena extends Actor {
    public static final int BOARD_SIZE[] = new int[]{10200, 15400};
    public static final int PANEL_SIZE[] = new int[]{2600, 844};
    public static final int BAR_SIZE[] = new int[]{5600, 2380};

    
    /**
     * Works out to {5100, 5400} and {7700, 7800}.
     */
    private final int[][] spawnPoints2 = new int[][]{{Arena.BOARD_SIZE[0] / 2, Arena.BOARD_SIZE[0] / 2 + 100 * 3}, {Arena.BOARD_SIZE[1] / 2, Arena.BOARD_SIZE[1] / 2 + 100}};
    /**
     * Works out to 7650 and 4620.
     */
    private final int[] dangerZone = new int[]{ Arena.BOARD_SIZE[0] * 15 / 20, Arena.BOARD_SIZE[1] * 6 / 20 };

    private static final int MARGIN = 2 * Arena.DAMAGE_VALUES[2];

    private InputHandler backdrop;

    public Mover2 camera;

    /** All battle units  */
    public Player[] units = new Player[20];

    private OpponentAi[] buttons = new OpponentAi[ 2 ];

    /** Board cursor sub-unit  */
    public Board cursor;

    /**
     * Holds unit indices read as units[order[i]], and has the same length as units.
     */
    public int[] order = new int[ 20 ];

    public InputState input;

    private int timer;

    private String[] labels;

    /** Unit that acts instead of the target unit while the input state is 38  */
    private int selectedIndex;

    private SpriteFont font;

    public static int actionMode;
    static {
        actionMode = -1;
    }

    private Sprite[] sprites;

    private final int[] rect;
    
    
    public int animFrame;

    private int phase2;

    /** Frame counter of the current move  */
    public static int frameCount = 0;

    /** Index of the unit targeted by the current move  */
    public int activeSlot;

    private boolean chasing;

    private int currentUnitIndex;

    private int actionCount;

    private boolean dragging;

    private boolean escapeMode;

    /** Timestamp (millis) when the timed bar starts  */
    private long startTime;

    /** Duration of the timed bar in milliseconds  */
    private long duration;

    private boolean timing;

    private boolean abilityPending;

    /**
     * Move phase:
     *   1 = horizontal gauge sweep (offsetX advances each frame)
     *   2 = vertical gauge bounce  (offsetY bounces between 0 and leftTargets[0])
     *   3, 11, 20, 30 = acting unit walking to the cursor
     *  21 = waiting for the target to come into range
     *  -1 = done
     */
    private byte lastDirection;

    private final byte[] leftTargets;

    private int offsetX;
    private int offsetY;

    /** Gauge speed per frame; polarity reverses when limits are hit  */
    private int phaseTimer;

    private int focus;

    private int attackPhase;

    private byte moveDirection;

    private boolean facingLeft;

    private boolean moveIssued;

    public byte difficulty;

    private boolean bonusFlag;

    private boolean fieldLocked;

    private boolean attackQueued;

    
    private Sprite coinSprite;
    private Sprite heartSprite;
    private Sprite iconSet;
    private Sprite arrow;

    
    /** Start of the timing window on the 0-1000 gauge scale  */
    private int budget;

    private boolean ready;

    /** Set when the last hit fell outside the timing window  */
    private boolean disqualified;

    /** Message drawn by drawMessage  */
    private String introText;

    /** Width of the timing window on the 0-1000 gauge scale  */
    private int scrollOffset;

    private boolean alt;
    private boolean checked;

    public boolean dirty2;
    private int warnWidth;
    private int[][] turnTable;
    private int[] offsetVector;

    private int kills;
    private int bonusTimer;


    /**
     * Starts the move of the target unit: with the gauge for start direction 0,
     * directly walking to the cursor for start direction 1.
     */
    public final void startStage() {
        // State 6 is moved to 21 before the move starts.
        if (input.state == 6) {
            input.setState((byte) 21);
        }
        if(this.getTargetUnit().startDirection == 0){
            this.lastDirection = 0;
            // advanceState turns phase 0 into phase 1, so the gauge starts sweeping on the next
            // tick.
            this.advanceState();
        }else if(this.getTargetUnit().startDirection == 1){
            this.lastDirection = 2;
            this.advanceState();
            this.offsetX = CupScreen.randomInt(100);
            this.offsetY =CupScreen.randomInt(100);
            // Set after advanceState, which has just switched to phase 3, so tick walks with
            // moveToWithin and a tolerance of 8 instead of moveTo.
            this.lastDirection = 30;
        }
        
    }

    private void syncPlayer() {
        if(this.cursor.phase == 5){
            this.cursor.phase = 0;
            this.cursor.canFlee = true;
            this.phase2 = 0;
            this.animFrame = -1;
        }
        this.resetPursuers();
    }

    /**
     * Places the cursor and the units for a new round depending on the input state.
     */
    public final void resumePlay(){
        this.focus = -1;
        // frameCount is reset again at the end of resumePlay, so the 200-frame gauge limit counts
        // from the finished setup.
        Arena.frameCount = 0;
        this.resetCounters();
        int i;
        for(i = 0; i < this.buttons.length; i++){
            this.buttons[i].clearKeys();
        }
        int targetIndex = this.getTargetIndex();
        this.syncPlayer();
        if(input.state != 6 && input.state != 42 && input.state != 43){
            if(input.state == 7){
                this.cursor.setPosition(new int[]{this.cursor.position[0], 0, this.cursor.position[2]});
               
                // The x offset scales from -500 at the left edge to +500 at the right edge. For
                // example, cursor x 2550 gives -250. The z offset is 500 toward the target's side.
                int[] offset = {500 * (this.cursor.position[0] - BOARD_SIZE[0]/2) / (BOARD_SIZE[0]/2) , this.getTargetUnit().side == 1 ? 500:-500};
                this.getTargetUnit().setPosition(new int[]{ this.cursor.position[0] + offset[0] , 0, this.cursor.position[2] + offset[1] });
                

                // push the other units out of the square around the cursor
                for(int i2 = 0; i2 < this.units.length; i2++){
                    
               
                    if(i2 != targetIndex){
                        if(this.units[i2].currentPos[0] >= this.cursor.position[0] - 1275 && this.units[i2].currentPos[0] <= this.cursor.position[0] + 1275){
                            if(this.units[i2].currentPos[2] >= this.cursor.position[2] - 1275 && this.units[i2].currentPos[2] <= this.cursor.position[2] + 1275){
                                if(this.units[i2].currentPos[0] - (this.cursor.position[0]) != 0){
                                    // Pushes the unit a further 1275 away from the cursor on x. A
                                    // unit exactly at the cursor's x goes +1275. For example, unit
                                    // 5000 with cursor 5200 becomes 3725.
                                    this.units[i2].setCoord(0,  this.units[i2].currentPos[0] + (this.units[i2].currentPos[0] - (this.cursor.position[0])) * 1275 / Math.abs(this.units[i2].currentPos[0] - (this.cursor.position[0])));
                                }else{
                                    this.units[i2].setCoord(0, this.units[i2].currentPos[0] + 1275);
                                }
                                // This clamp reads currentPos right after setCoord, so setCoord
                                // must update currentPos for the pushed value to be bounded to 0
                                // to board size minus reachSize.
                                if(this.units[i2].currentPos[0] < 0){
                                    this.units[i2].setCoord(0, 0);
                                }else if(this.units[i2].currentPos[0] > BOARD_SIZE[0] - this.units[i2].reachSize[0]){
                                    this.units[i2].setCoord(0,BOARD_SIZE[0] - this.units[i2].reachSize[0]);
                                }
                                if(this.units[i2].currentPos[2] - (this.cursor.position[2]) != 0){
                                    this.units[i2].setCoord(2, this.units[i2].currentPos[2] + (this.units[i2].currentPos[2] - (this.cursor.position[2])) * 1275 / Math.abs(this.units[i2].currentPos[2] - (this.cursor.position[2])));
                                }else{
                                    this.units[i2].setCoord(2, this.units[i2].currentPos[2] + 1275);
                                }
                                if(this.units[i2].currentPos[2] < 0){
                                    this.units[i2].setCoord(2, 0);
                                }else if(this.units[i2].currentPos[2] > BOARD_SIZE[1] - this.units[i2].reachSize[1]){
                                    this.units[i2].setCoord(2,BOARD_SIZE[1] - this.units[i2].reachSize[1]);
                                }
                            }
                        }
                    }
                    
                    // Every unit, the target included, is reset to state 0.
                    this.units[i2].setState((byte)0);
                }
                // The last row of turnTable is the fallback count. The earlier rows are tried in
                // order and the first matching threshold wins, so their order matters. Facing 1
                // mirrors the threshold from the far edge, and any other facing always uses the
                // fallback.
                int enCounts = this.turnTable[ this.turnTable.length-1][1];
                for(int i3 = 0; i3 < this.turnTable.length-1; i3++){
                    if(this.units[targetIndex].facing == 0){
                        if(this.cursor.position[2] > this.turnTable[i3][0]){
                            enCounts = this.turnTable[i3][1];
                            break;
                        }
                    }else if(this.units[targetIndex].facing == 1){
                        if(this.cursor.position[2] < BOARD_SIZE[1]  - this.turnTable[i3][0]){
                            enCounts = this.turnTable[i3][1];
                            break;
                        }
                    }
                }
                
                // line up that many units of the other side in front of the cursor
                if(enCounts > 0){
                    int counter = enCounts;
                    int sign = this.units[targetIndex].side == 1 ? -1 : 1;
                  
                    // Units are spaced kills apart, ending at the cursor. With the cursor at x
                    // 5100, 3 units, kills 400 and the target at the centre, x values are 5100,
                    // 4700, 4300.
                    int[] initpos = new int[]{
                        this.cursor.position[0] - (enCounts - 1) * this.kills - this.offsetVector[0] * (this.units[targetIndex].currentPos[0] - BOARD_SIZE[0]/2) / (BOARD_SIZE[0]/2),
                        this.cursor.position[2] + sign * (1275 -  this.offsetVector[1] * Math.abs(this.units[targetIndex].currentPos[0] - BOARD_SIZE[0]/2) / (BOARD_SIZE[0]/2)) 
                    };

                    
                    for(int i4 = 0; i4 < this.order.length; i4++){
                        int cur = this.order[i4];
                        // Side 1 walks order from the back, so the other end of the order fills
                        // the line first.
                        if(this.units[targetIndex].side ==  1){
                            cur = this.order[this.order.length  - 1 - i4];
                        }
                        // Only units whose startDirection differs from the target's are lined up.
                        // If fewer qualify than enCounts, fewer are placed.
                        if(this.units[cur].startDirection != this.units[targetIndex].startDirection){
                            this.units[cur].setCoord(0,initpos[0] + (counter - 1) * this.kills);
                            // The z step grows with i4, the position in order, not with the number
                            // of units already placed.
                            this.units[cur].setCoord(2,initpos[1] + (this.units[targetIndex].side == 1 ? 1 : -1) * this.offsetVector[1] * Math.abs(this.units[targetIndex].currentPos[0] - BOARD_SIZE[0]/2) / BOARD_SIZE[0]/2 * i4 /enCounts);
                            
                            
                            counter--;   
                        }
                        if(counter <= 0){
                            break;
                        }
                    }
                    
                }
                
                    this.difficulty = this.chooseAiAction(this.getTargetIndex());
                
                    
                
            }else if(input.state == 26){
                this.cursor.moveMode = this.moveDirection;
               
                // The cursor goes to a board corner: x 0 or 10200 by facingLeft, z 0 or 15400 by
                // moveDirection.
                this.cursor.setPosition(new int[] { this.facingLeft? 0 : BOARD_SIZE[0] - 0, 0, this.moveDirection == 0 ? 0 : BOARD_SIZE[1] - 0 });
                this.moveUnits(this.moveDirection,this.cursor.position[2]);
                this.setSelection(this.moveDirection == 0 ? 10 : 0,this.computeDistance(this.moveDirection,this.cursor.position,0,0));
                

                this.moveIssued = false;
                input.setState((byte) 28);
                lastDirection = 20;
                // The goal lies 500 beyond the cursor on the facing side.
                this.getTargetUnit().setGoalPos(new int[]{this.cursor.position[0]+(this.facingLeft ? -1 : 1) * 500, 0, this.cursor.position[2]});
                attackPhase = -1;
                this.units[this.computeDistance(this.moveDirection,this.getQueue(this.moveDirection == 0 ? 1 : 0).currentPos,0,0)].setCoord(2, MatchDirector.PRESET_SLOTS_B[this.moveDirection == 0 ? 1 : 0][2] );
                
                 
            }
       }else{
           
            this.getTargetUnit().setPosition(MatchDirector.PRESET_SLOTS_A[this.getSelectedUnit().startDirection]);
            this.getTargetUnit().setDirection(this.getTargetUnit().side == 1 ? (byte)0 : (byte) 1);
            this.cursor.setPosition(MatchDirector.PRESET_SLOTS_B[this.getSelectedUnit().startDirection]);
            
            // move the other units out of this area to the nearer side
            int[] area = new int[4];
            // The cleared area is x 2300 to 7900, at z 0 (side 1) or from 13020, and 2975 deep.
            // Units inside it move just outside on the side of the board centre they are on, and
            // their z is kept.
            area[0] = (BOARD_SIZE[0] - areaSize[0]) / 2;
            area[1] = this.units[targetIndex].side == 1 ? 0 : BOARD_SIZE[1] - areaSize[1];
            area[2] = areaSize[0];
            area[3] = areaSize[1] * 5/4;
            for(int i5 = 0; i5 < this.units.length; i5++){
               
                if(i5 != targetIndex){
                    if(this.units[i5].currentPos[0] >= area[0] && this.units[i5].currentPos[0] <= area[0] + area[2]){
                        if(this.units[i5].currentPos[2] >= area[1] && this.units[i5].currentPos[2] <= area[1]+area[3]){
                            if(this.units[i5].currentPos[0] <= BOARD_SIZE[0]/2){
                                this.units[i5].setCoord(0,area[0] - this.units[i5].reachSize[0]);
                            }else{
                                this.units[i5].setCoord(0,area[0] + area[2] + this.units[i5].reachSize[0]);
                            }
                        }
                    }
                }
            }
            
            
            
            
            
            // facing receives the target's index, cast to byte.
            this.cursor.facing = (byte)targetIndex;
            this.cursor.moveMode = this.units[targetIndex].startDirection;
            // attackPhase 2 makes a gauge timeout go straight to the walk.
            attackPhase = 2;
            
            
        }
        for(i = 0; i < this.buttons.length; i++){
            this.buttons[i].resetPath();
        }
        this.deselectOthers(-1);
        this.updateCars();
        this.sortByOrder();
        this.cursor.state = 0;
        Arena.frameCount = 0;
        checked = false;
        alt = false;
    }

  
    public final void clearDirty() {
       this.dirty2 = false;
    }

    
    public final void updateCars(){
        for(int i = 0; i < this.units.length; i++){
            this.units[i].alignTo(this.cursor.position);
        }
    }

    /**
     * Runs one frame of the current move phase.
     */
    public final void tick() {
        Player cur;
        if(input.state == 38){
            cur = this.units[this.selectedIndex];
        }else{
            cur = this.getTargetUnit();
        }


        // the gauge runs out after 200 frames
        if((this.lastDirection == 0||this.lastDirection == 1||this.lastDirection == 2) && Arena.frameCount > 200 && !this.fieldLocked){
            
            if(this.attackPhase == 2){
                if(this.offsetX != 0){
                    this.offsetX = 0;
                }
                if(this.offsetY != 0){
                    this.offsetY = CupScreen.randomInt(100);
                }
                this.lastDirection = 2;
                this.advanceState();
            }else{
                 this.lastDirection = 10;
                 this.advanceState();
                
            } 
        }
        

        if(this.lastDirection == 0) {
            // activeSlot is chosen once per move, guarded by attackPhase -1.
            if(this.attackPhase == -1){
                this.attackPhase = 0;
                this.cursor.moveMode = this.getTargetUnit().startDirection;
                this.activeSlot = this.computeDistance(this.cursor.moveMode,this.getTargetUnit().currentPos,0,this.attackPhase);
            }
            
            
        } else if(this.lastDirection == 1) {
            // The sweep wraps instead of bouncing. leftTargets[0] must not be zero. With a value
            // of 100 and a speed of 8 it runs 0, 8, ..., 96, then 4. Values up to 100 keep offsetX
            // * 10 on the 0-1000 scale.
            this.offsetX = (this.offsetX + this.phaseTimer) % this.leftTargets[0];
        } else if(this.lastDirection == 2) {
            // Bounces between 0 and leftTargets[0], clamping at each end and reversing phaseTimer.
            // Paint uses offsetY as a percentage of the gauge width.
            this.offsetY += this.phaseTimer;
            if(this.offsetY > this.leftTargets[0]) {
                this.offsetY = this.leftTargets[0];
                this.phaseTimer = -this.phaseTimer;
            } else if(this.offsetY <= 0) {
                this.offsetY = 0;
                this.phaseTimer = -this.phaseTimer;
            }
        } else if(this.lastDirection == 3 || this.lastDirection == 11 || this.lastDirection == 20) {
            
            if(cur.moveTo(this.cursor.position)) {
                this.advanceState();
            }
            
        } else if( this.lastDirection == 30 ){
            if(cur.moveToWithin(cursor.position,8)){
                this.advanceState();
            }

        }else if(this.lastDirection == 21) {
            // 722500 is 850 squared, so the target counts as in range within 850 board units of
            // the cursor.
            if(this.cursor.distanceSquared(this.units[this.activeSlot].currentPos,this.cursor.position) < 722500){
                this.units[this.activeSlot].setState((byte)28);
                int damage = this.offsetX * 10;
                // budget is only recalculated in drawProgress, so this check uses the window from
                // the last painted gauge. In state 28 that window is centred on 500, for example
                // warnWidth 300 gives 350 to 650.
                if(damage >= this.budget && damage <= this.budget + this.warnWidth){
                    this.disqualified = false;
                }else{
                    this.disqualified = true;
                }
                // With offsetY between 0 and 100 this gives frames 0 to 2. For example, 70 / 34 =
                // 2.
                this.animFrame = this.offsetY / 34;

            }
        }
    }

    /**
     * Advances the current move to its next phase.
     */
    public final void advanceState() {
       
        Player cur;
        if(this.input.state == 38){
            cur = this.units[this.selectedIndex];
        }else{
            cur = this.getTargetUnit();
        }
        if(this.lastDirection == 0){
           
            // Starts the sweep at 0 with the bounce marker centred and a speed of 8.
            this.offsetX = 0;
            this.offsetY = (leftTargets[0]) / 2;
            this.lastDirection = 1;
            this.phaseTimer = 8;
        } else if(this.lastDirection == 1){
            
            // Phase 2 only moves offsetY, so offsetX stays frozen at the swept value. The speed is
            // reset to +8.
            this.lastDirection = 2;
            this.phaseTimer = 8;

        } else if(this.lastDirection == 2){
            
            cur.setGoalPos(this.cursor.position);
            cur.setState((byte)1);
            this.lastDirection = 3;
            

        } else if(this.lastDirection == 3 || this.lastDirection == 30){
            
            // In state 28 the slot is taken from the opposite queue, and a move is committed only
            // when both indices are valid.
            if(this.input.state == 28){
                cur.setState((byte)27);
                this.activeSlot = this.computeDistance(this.moveDirection,this.getQueue(moveDirection == 0 ? 1 : 0).currentPos,0,0);
                if(this.activeSlot != -1 && this.getTargetIndex() != -1){
                    this.commitMove(this.getTargetIndex(),this.activeSlot,true,false);
                    this.currentUnitIndex = this.getTargetIndex();
                    this.dragging = true;
                    this.escapeMode = false;
                    this.chasing = true;
                } 
                // Returning here skips the lastDirection = -1 at the end of this branch, so tick
                // keeps waiting in phase 21 until the target comes into range.
                this.lastDirection = 21;
                return;
            }else{
                
                // gauge position on the 0-1000 scale
                int scaledX  = this.offsetX * 10;
               
                // With scrollOffset 200, budget is 400. A scaledX of 400 or less takes the default
                // action, 401-500 is the first half of the window, 501-600 is the second half and
                // anything above 600 is a miss.
                if(this.getTargetUnit().startDirection == 0 && scaledX <= this.budget){
                    cur.setDirection((byte)0);
                    this.beginDefaultAction(true,cur.direction);
                    if(this.input.state == 42 || this.input.state == 43){
                       
                    }else if( this.input.state != 38){
                        this.input.setState((byte)11);
                    }else{
                        this.drawLabelsSlot((String)null, (String)null);
                    }
                }else{
                    this.animFrame = -1;
                    if(this.getTargetUnit().startDirection == 0 && (scaledX > this.budget && scaledX <= this.budget+ this.scrollOffset/2)){
                        if(this.input.state == 20 || this.input.state == 38){
                            this.attackQueued = true;
                        }
                        this.animFrame = Math.max(0, this.offsetY / 34) + 3;
                    }else if(this.getTargetUnit().startDirection == 0 && (scaledX > this.budget + this.scrollOffset/2 && scaledX <= this.budget + this.scrollOffset)){
                        if(this.input.state == 20 || this.input.state == 38){
                            this.attackQueued = true;
                            this.disqualified = false;
                        }
                        this.animFrame = Math.max(0, this.offsetY / 34);
                        this.disqualified = false;
                    }else if(this.getTargetUnit().startDirection == 0 &&(scaledX > this.budget + this.scrollOffset)){
                        this.disqualified = true;
                        this.attackQueued = true;
                    }
                    cur.setState((byte)3);
                }
            }
            this.lastDirection = -1;
        } else if(this.lastDirection == 10){
            cur.setGoalPos(this.cursor.position);
            this.lastDirection = 11;
        } else if(this.lastDirection == 11) {
            if(this.activeSlot != -1 && this.getTargetIndex() != -1){
                boolean special = false;
                if(this.input.state == 28){
                    this.currentUnitIndex = this.getTargetIndex();
                    this.dragging = true;
                    this.escapeMode = false;
                    this.chasing = true;
                    special = true;
                }
                this.input.setState((byte)11);
                this.commitMove(this.getTargetIndex(),this.activeSlot,special,false);
                // While the cursor is aimed, a slot in 0 to 10 becomes selectedIndex, which acts
                // in state 38.
                if(this.cursor.aimed && this.activeSlot <= 10 &&  this.activeSlot >= 0){
                    this.selectedIndex = this.activeSlot;
                    this.units[this.activeSlot].setState((byte)0);
                }
            }else{
                this.input.setState((byte)11);
            }
            this.lastDirection = -1;
        } else if(this.lastDirection == 20) {
            if(this.getTargetUnit().startDirection == 0){
                this.lastDirection = 0;
                this.getTargetUnit().alignTo(this.cursor.position);
            }else{
                this.attackPhase = 2;
                if(this.attackPhase == 2){
                    this.activeSlot = this.computeDistance(this.moveDirection,this.getQueue(moveDirection == 0 ? 1 : 0).currentPos,0,0);
                }else{
                    this.activeSlot = this.computeDistance(this.cursor.moveMode,this.getTargetUnit().currentPos,0,this.attackPhase);
                }
                this.lastDirection = 11;
                if(this.input.state == 28){
                    this.getTargetUnit().setGoalPos(new int[] { this.cursor.position[0] + (this.facingLeft ? -1 : 1) *  this.getTargetUnit().reachSize[0], this.cursor.position[1],this.cursor.position[2]});
                }else{
                    this.getTargetUnit().setGoalPos(this.cursor.position);
                    
                }
                
                
            }
            
        }
    }

    
    
    /**
     * Draws the blinking arrows on both sides of the gauge and of the backdrop bounds.
     */
    private void drawControls(Graphics graphics) {
        
        this.iconSet.setPosition(this.coinSprite.x - this.iconSet.width, this.coinSprite.y  + (this.coinSprite.height - this.iconSet.height) / 2);
        this.iconSet.setFrame(1);
        this.iconSet.draw(graphics);
        // The arrows blink: shown for 5 frames, hidden for 5.
        if(Arena.frameCount % 10 / 5 == 0){
            this.arrow.setPosition(this.iconSet.x, this.iconSet.y);
            this.arrow.setFrame(3);
            this.arrow.draw(graphics);
        }

        this.iconSet.setPosition(this.coinSprite.x + this.coinSprite.width  , this.coinSprite.y + (this.coinSprite.height - this.iconSet.height) / 2);
        this.iconSet.setFrame(1);
        this.iconSet.draw(graphics);
        if(Arena.frameCount % 10 / 5  == 0){
            this.arrow.setPosition(this.iconSet.x , this.iconSet.y);
            this.arrow.setFrame(4);
            this.arrow.draw(graphics);
        }
        int[] rect = this.backdrop.getBounds(true);
        this.arrow.setFrame(3);
        this.arrow.setPosition(rect[0] - this.arrow.width, rect[1] + (rect[3] - this.arrow.height) / 2);
        this.arrow.draw(graphics);

        this.arrow.setFrame(4);
        this.arrow.setPosition(rect[0] + rect[2], rect[1] + (rect[3] - this.arrow.height) / 2);
        this.arrow.draw(graphics);

    }

   
    
    /**
     * Draws the move overlay: the gauge during phases 1 and 2, the direction icons
     * centred at (x, y) during phase 30, and the message in states 20 and 28.
     */
    public final void paint(Graphics graphics, int x, int y) {
        // The gauge is drawn only in phases 1 and 2, for target indices 0 to 9 and action codes
        // other than 50 and 52.
        if(this.lastDirection != 1 && this.lastDirection != 2 || this.getTargetIndex() > 9 || this.getTargetIndex() < 0 || this.input.currentActionCode() == 50 || this.input.currentActionCode() == 52){
            if(this.lastDirection ==  30){
                // buttons has two entries and is indexed by startDirection, so startDirection must
                // be 0 or 1 here.
                short moveFlags = this.buttons[this.getSelectedUnit().startDirection].blockMask;
                // -2 shows all three icons
                int spriteIndex = -2;
                // Bit 3 takes priority over bit 2, and bit 2 over bits 0 and 1. When none is set,
                // all three icons are drawn.
                if((moveFlags >> 3 & 1) == 1){
                    spriteIndex = 0;
                }else if((moveFlags >> 2 & 1) == 1){
                    spriteIndex = 2;
                }else if((moveFlags >> 0 & 1) == 1 || (moveFlags >> 1 & 1) == 1){
                    spriteIndex = 1;
                }

                // The icon animation advances one frame every 4 ticks and loops over all frames.
                int rand = Arena.frameCount % (this.iconSet.getFrameCount() * 4) / 4;
                this.iconSet.setFrame(rand);
                for(int i = 0;i < 3; i++){
                    if(spriteIndex == i || spriteIndex == -2){
                        // Three icons with 20 px gaps, centred on x. With a width of 30 they start
                        // at x-65, x-15 and x+35.
                        this.iconSet.setPosition(x - (this.iconSet.width * 3 + 20 * 2) / 2 + i * ( this.iconSet.width + 20), y);
                        this.iconSet.draw(graphics);
                        this.arrow.setFrame(i);
                        this.arrow.setPosition(this.iconSet.x + (this.iconSet.width - this.arrow.width) / 2,this.iconSet.y + (this.iconSet.height - this.arrow.height) / 2);
                        this.arrow.draw(graphics);
                    }
                }
            }
         
        }else{
            this.coinSprite.setPosition(  this.canvas.getWidth()  - this.coinSprite.width - 17, this.canvas.getHeight() - this.sprites[2].height - this.coinSprite.height - 17);
            this.drawProgress(graphics,offsetX);
           
            // drawProgress leaves the clip narrowed to the gauge, so it is reset before the marker
            // and arrows are drawn.
            graphics.setClip(0,0,this.canvas.getWidth(),this.canvas.getHeight());
            if(this.lastDirection >= 2){
               
                // The marker is centred at offsetY percent of the gauge width.
                this.heartSprite.setPosition(this.coinSprite.x + this.coinSprite.width * this.offsetY / 100 - this.heartSprite.width/2, this.coinSprite.y + (this.coinSprite.height - this.heartSprite.height) / 2  );
                this.heartSprite.draw(graphics);

                this.drawControls(graphics);
                
                
            }
        }


        if(this.input.state == 20 || this.input.state == 28){
            if(this.getTargetUnit().startDirection == 0){
                this.drawMessage(graphics);
            }
            
            
        }
    }

    
    /**
     * Draws introText on a filled box above the bottom label, wrapped when too wide.
     */
    private void drawMessage(Graphics graphics) {
        int w2 = this.font.getTextWidth(this.introText);
        int margin = this.canvas.getWidth()/6;
        graphics.setColor(0x24530A);
        // Text wider than five-sixths of the canvas is wrapped. Each row is one sprites[2] height,
        // and the box sits 33 px above the label.
        if(w2 > this.canvas.getWidth() - margin){
            
            int offsetX = margin;

            String[] rows =  this.font.wrap(this.introText,this.canvas.getWidth() - margin);
            int offsetY = this.canvas.getHeight() - ((CupScreen)this.canvas).getFontHeight() - 33 - this.sprites[2].height * rows.length;
            graphics.fillRect(offsetX, offsetY,this.font.getTextWidth(rows[0]) + 2, this.sprites[2].height * rows.length);
            for(int i = 0; i < rows.length; i++){
                this.font.drawString(graphics,rows[i],offsetX + 2,offsetY + i * this.font.getLineHeight());
            }
        }else{

            int offsetX = (this.canvas.getWidth() - w2) / 2;

            int offsetY = this.canvas.getHeight() - ((CupScreen)this.canvas).getFontHeight() - 33 - this.sprites[2].height;
            graphics.fillRect(offsetX, offsetY ,w2 + 2, this.sprites[2].height);
            this.font.drawString(graphics, this.introText, offsetX + 2, offsetY);
            
        }
    }

    
    /**
     * Draws the gauge filled to progress percent, with the centred timing window
     * highlighted. Also sets budget to the start of that window.
     */
    public final void drawProgress(Graphics graphics,int progress) {
        int offsetX = 0;
        int offsetY = 0;
        int offsetWidth;
        if(this.input.state == 28){
            // Side effect: sets budget so the window is centred on 500. For example, warnWidth 300
            // gives budget 350, and with a 200 px gauge the window starts 70 px in and is 60 px
            // wide.
            budget = 500 - this.warnWidth/2;
            offsetX = this.coinSprite.width * budget / 1000;
            offsetWidth = this.coinSprite.width  * this.warnWidth / 1000;
        }else{
            budget = 500 - this.scrollOffset/2;
            offsetX = this.coinSprite.width * budget / 1000;
            offsetWidth = this.coinSprite.width  * this.scrollOffset / 1000;
        }


        this.coinSprite.setFrame(0);
        this.coinSprite.draw(graphics);
        // The layers are the base, then the window in frame 1, then the fill up to progress
        // percent in frame 2. clipRect intersects with the fill clip, so frame 3 covers only the
        // filled part of the window.
        graphics.setClip(this.coinSprite.x + offsetX,this.coinSprite.y,offsetWidth,this.coinSprite.height);
        this.coinSprite.setFrame(1);
        this.coinSprite.draw(graphics);

        graphics.setClip(this.coinSprite.x,this.coinSprite.y,this.coinSprite.width * progress/100,this.coinSprite.height);
        this.coinSprite.setFrame(2);
        this.coinSprite.draw(graphics);

        graphics.clipRect(this.coinSprite.x + offsetX,this.coinSprite.y,offsetWidth,this.coinSprite.height);
        this.coinSprite.setFrame(3);
        this.coinSprite.draw(graphics);


        
    }

    
    public final void drawProgressFill(Graphics graphics,int progress) {
        
        this.coinSprite.setFrame(0);
        this.coinSprite.draw(graphics);

        graphics.setClip(this.coinSprite.x,this.coinSprite.y,this.coinSprite.width * progress/100,this.coinSprite.height);
        this.coinSprite.setFrame(2);
        this.coinSprite.draw(graphics);


        
    }
    
    /**
     * Draws the bar that fills over `duration` milliseconds from startTime.
     */
    public final void drawTimedBar(Graphics graphics,int duration,int index) {
        
        if(timing && this.duration > 0L) {
            // Elapsed time is capped at duration, so the percentage stops at 100. For example, 250
            // ms of 1000 gives 25. Computed in long before the cast.
            int energyOffset = (int)((long)100 *  Math.min(this.duration,System.currentTimeMillis() - this.startTime)/(long)this.duration);
           
            this.coinSprite.setPosition(  this.canvas.getWidth()  - this.coinSprite.width - 17, this.canvas.getHeight() - this.sprites[2].height  - this.coinSprite.height - 17);
           
            // Only durations of 700 and 1000 draw anything.
            if(this.duration == 700){
                this.drawProgressFill(graphics,energyOffset);
            }else if(this.duration == 1000){
                this.drawControls(graphics);
                this.drawProgress(graphics,energyOffset);
            }
            
            // Restores the full-screen clip left narrowed by the gauge drawing.
            graphics.setClip(0,0,this.canvas.getWidth(),this.canvas.getHeight());
        }
    }

    
    /**
     * Returns the squared distance between arrA and arrB when arrA lies on the
     * dir side of arrB within the slope given by arrRef; otherwise
     * Integer.MAX_VALUE if doit is set, else 0.
     */
    private int nearestDistance(int arrA[], int arrB[], int dir, int arrRef[], boolean doit) {
        int unused1 = 0;
        int unused2 = 0;
        // arrA must lie on the dir side of arrB: dir 0 on larger z, 1 on smaller z, 2 on smaller
        // x, 3 on larger x.
        if((dir == 0 && arrA[2] >= arrB[2]) || (dir == 2 && arrA[0] <= arrB[0]) || (dir == 3 && arrA[0] >= arrB[0]) || (dir == 1 && arrA[2] <= arrB[2])) {
            int a0 = Math.abs(arrA[0] - arrB[0]);
            int b0 = Math.abs(arrA[2] - arrB[2]);
            // This is the slope test without division. With arrRef {1, 1} it accepts up to 45
            // degrees off the dir axis. Equal points pass for every dir and give 0.
            if(((dir == 0 || dir == 1) && b0 * arrRef[0] - a0 * arrRef[1] >= 0) || ((dir == 2 || dir == 3) && a0 * arrRef[0] - b0 * arrRef[1] >= 0)) {
                // Within the board the largest result is 10200² + 15400² = 341,200,000, which fits
                // in an int.
                return a0 * a0 + b0 * b0;
            }
        }
        if(doit) {
            // Integer.MAX_VALUE keeps a rejected point out of a minimum search.
            return Integer.MAX_VALUE;
        }
        return 0;
        
       
    }
}
