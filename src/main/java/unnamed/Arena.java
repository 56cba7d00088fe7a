package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Football match: player placement on the pitch, the timing gauge and the move phases.
 * The match scene: players, ball, HUD and the drawing of each match state.
 */
public final class Arena extends Actor {

    /**
     * Entry 0 is the pitch extent along x and entry 1 the extent along z, as the edge checks below
     * use them.
     * PITCH_SIZE[0] is compared with x (position[0]) and PITCH_SIZE[1] with depth (position[2]).
     * Their halves, 5100 and 7700, split the pitch into left and right and into the two ends.
     */
    public static final int[] PITCH_SIZE = {10200, 15400};
    public static final int[] GOAL_AREA_SIZE = {2600, 844};
    public static final int[] areaSize = {5600, 2380};
    /**
     * Works out to {{5100, 5400}, {7700, 7800}}: half the pitch width and half its depth, each
     * paired with a slightly larger value.
     */
    /** Start coordinates for the first two players: x values, then depth values. */
    private final int[][] kickoffPoints = {{PITCH_SIZE[0] / 2, PITCH_SIZE[0] / 2 + 300}, {PITCH_SIZE[1] / 2, PITCH_SIZE[1] / 2 + 100}};
    /**
     * Multiplies before dividing so integer division truncates once: 15 * 10200 / 20 = 7650 and 6
     * * 15400 / 20 = 4620.
     */
    private final int[] dangerZone = new int[]{15 * PITCH_SIZE[0] / 20, 6 * PITCH_SIZE[1] / 20};
    public static final int[] goalSize = {1200, 500, 180};
    /**
     * Indexed [side][slot], with each point as {x, y, z} and six slots per side. Side 0 sits 100
     * inside the far edge at z 15300, and side 1 sits 100 inside the near edge at z 100.
     */
    public static final int[][][] shotTargets = new int[][][]{
            {
                    {4500, 400, PITCH_SIZE[1] - 100},
                    {5100, 300, PITCH_SIZE[1] - 100},
                    {5700, 400, PITCH_SIZE[1] - 100},
                    {4500, 75, PITCH_SIZE[1] - 100},
                    {5100, 125, PITCH_SIZE[1] - 100},
                    {5700, 75, PITCH_SIZE[1] - 100}
            },
            {
                    {4500, 400, 100},
                    {5100, 300, 100},
                    {5700, 400, 100},
                    {4500, 75, 100},
                    {5100, 125, 100},
                    {5700, 75, 100}
            }
    };
    /**
     * Static fields initialise in textual order. This value is not a compile-time constant, so it
     * must stay above missTargets; declared below it, missTargets would read 0. With
     * goalSize[2] = 180 it is 360.
     */
    private static final int BOTTOM_MARGIN = goalSize[2] * 2;
    /**
     * Ten points per side. The last two lie BOTTOM_MARGIN beyond that side's edge, at z 15760 or
     * -360.
     */
    public static final int[][][] missTargets = new int[][][]{
            {
                    {4000, 350, PITCH_SIZE[1]},
                    {4000, 250, PITCH_SIZE[1]},
                    {4700, 1000, PITCH_SIZE[1]},
                    {5500, 1000, PITCH_SIZE[1]},
                    {6200, 350, PITCH_SIZE[1]},
                    {6200, 250, PITCH_SIZE[1]},
                    {4300, 1000, PITCH_SIZE[1]},
                    {5200, 1000, PITCH_SIZE[1]},
                    {3800, 350, PITCH_SIZE[1] + BOTTOM_MARGIN},
                    {6400, 250, PITCH_SIZE[1] + BOTTOM_MARGIN},
            },
            {
                    {4000, 350, 0},
                    {4000, 250, 0},
                    {4700, 1000, 0},
                    {5500, 1000, 0},
                    {6200, 350, 0},
                    {6200, 250, 0},
                    {4300, 1000, 0},
                    {5200, 1000, 0},
                    {3800, 350, -BOTTOM_MARGIN},
                    {6400, 350, -BOTTOM_MARGIN},
            }
    };

    /**
     * One origin per side at x 5100, 250 in from each end of the pitch: z 15150 and z 250.
     */
    /** Origins of the two keepers. */
    private final int[][] keeperStarts = {{PITCH_SIZE[0] / 2, 0, PITCH_SIZE[1] - 250}, {PITCH_SIZE[0] / 2, 0, 250}};
    private final int[] ballStartPos = new int[]{PITCH_SIZE[0] / 2, 90, PITCH_SIZE[1] / 2};
    private int dragIndex = 0;
    private Space pitchView;
    public Mover2 ballMover;
    /** All the footballers  */
    /**
     * Slots 0-9 and 10-19 form two groups of ten. Target searches only scan 0-9, and status goes
     * to the pool for 0-9 but to the queue for the rest.
     */
    public Player[] players = new Player[20];
    private OpponentAi[] keepers = new OpponentAi[2];
    /** The ball  */
    public ChaseController ball;
    /**
     * Holds unit indices read as players[order[i]], and has the same length as players.
     */
    /** Unit indices sorted by depth (coordinate 2). */
    /**
     * Holds 20 indices into players, and the minimap reads every one.
     */
    /** Unit indices in list order; indices 0-9 are one side, 10-19 the other. */
    public int[] order = new int[20];
    private final int[][] pathOrder = new int[][]{
            {-3, -3},
            {-4, -4},
            {-3, -2, -4},
            {-4, -2, -3}
    };

    public MatchDirector director;
    private SkillPanel menu;
    /** Frame counter of the current state; 0 means the state has not started yet. */
    private int timer;
    private String[] labels;
    private boolean paused = false;
    private boolean commandPending = false;
    private boolean turnPending = false;
    /** Unit that acts instead of the target unit while the director state is 38  */
    private int selectedIndex;
    private int[] lineDepths = new int[]{PITCH_SIZE[1] / 2, 0};
    private SpriteFont font;
    private int[] fadeCurrent = new int[2];
    private int[] fadeTarget = new int[2];
    private int[] fadeSpeed = new int[2];
    private String[] textLines = null;
    private int[][] textRows = null;
    public final int[][] gameColors;
    /**
     * Static, so the value is shared by every Arena and is not cleared by onUnload.
     * Stays -1 until the first roll. It is static, so it is shared by all instances.
     */
    public static int shotOutcome = -1;
    private final int[] MINIMAP_COLORS;
    private final byte[] MINIMAP_DOT_SIZES;
    private Sprite[] sprites = new Sprite[8];
    private String[] labels2 = new String[3];
    private int[] pursuers = new int[]{-1, -1};
    private int[] throwInSpot = new int[3];
    private int direction;
    private byte lastUnitState;
    public int offsidePlayer = -1;
    private final int[] rect = new int[]{
            183,
            31,
            49,
            73
    };
    private int dragCount = 0;
    public int shotTargetIndex = -1;
    private int lastPiece = -1;
    private boolean moving = false;
    private byte lastTarget = 0;
    private int phase2;
    private boolean moved = false;
    private int pauseDuration = 30;
    private boolean hasMoves;
    private int currentIndex;
    /** Frame counter of the current move  */
    public static int frameCount = 0;
    private Sprite[] bannerSprites = null;
    private String[] bannerTexts = null;
    private Pooled[] effectList = null;
    private int[] selection = new int[]{-1, -1};
    private byte chosenAction = 0;
    private boolean hasStarted = false;
    private int actingIndex;
    /** Index of the unit targeted by the current move  */
    public int activeSlot;
    private boolean chasing = false;
    private int idleFrames = 0;
    private int restartTaker = -1;
    private boolean ready = true;
    private int elapsed = -1;
    private boolean moveQueued = true;
    private boolean userKeeperHasBall = false;
    private int actionCount;
    private boolean dragging = false;
    private boolean escapeMode = false;
    private boolean skipNextPath = false;
    private boolean attackQueued2 = false;
    private boolean pendingMove = false;
    private int combo = 0;
    private boolean tackleWon = false;
    private int lastIndex = -1;
    private boolean enemyPhase = false;
    private int[] enemyPair = new int[]{-1, -1};
    /** Timestamp (millis) when the timed bar starts  */
    private long startTime = 0;
    /** Duration of the timed bar in milliseconds  */
    private long duration = 0;
    private boolean timing = false;
    private boolean keeperThrows = false;
    private boolean keeperPressHeld = false;
    /**
     * Move phase:
     *   1 = horizontal gauge sweep (offsetX advances each frame)
     *   2 = vertical gauge bounce  (offsetY bounces between 0 and gaugeLimits[0])
     *   3, 11, 20, 30 = acting unit walking to the ball
     *  21 = waiting for the target to come into range
     *  -1 = done
     */
    private byte gaugePhase = -1;
    private final byte[] gaugeLimits = new byte[]{100, 5};
    private int offsetX = 0;
    /**
     * Instance initialisers also run in textual order, so gaugeLimits must be declared above this
     * line. Here 100 / 2 = 50.
     */
    private int offsetY = gaugeLimits[0] / 2;
    /** Gauge speed per frame; polarity reverses when limits are hit  */
    private int gaugeSpeed = 0;
    private int focus = -1;
    private int receiverRank = 0;
    private byte moveDirection;
    private boolean facingLeft;
    private boolean moveIssued = false;
    private boolean confirmed = false;
    private boolean blockedLeft = false;
    private boolean blockedByUnit = false;
    private int commandCount = 0;
    private byte menuState = 0;
    private boolean anyDanger = false;
    private final byte[] anchor = new byte[]{10, 4};
    /**
     * Depends on anchor being initialised first, and takes the value 10.
     */
    private final byte rightMargin = anchor[0];
    private int lastKicker;
    public byte shotKind;
    private boolean flipped = false;
    private boolean foulCommitted = false;
    private boolean foulWhistlePending = false;
    private boolean isReturning = false;
    private boolean shotDrillFailed = false;
    private boolean freeKickDrillFailed = false;
    private boolean noGaugeTimeout = false;
    private int tackledPlayer = -1;
    public Vector playersOn = new Vector();
    public Vector playersOff = new Vector();
    private boolean fadeDone = true;
    private byte currentSound = 0;
    /** Sound file names by slot. */
    public static final String[] soundFiles = {
            "c.wav",
            "ch.wav",
            "co.wav",
            "k.wav",
            "p.wav",
            "sl.wav",
            "w.wav",
            "n.wav",
            "s.wav",
            "ch2.wav",
            "e.mid"
    };
    private byte lastKeyAction = -1;
    private String pendingText;
    private boolean freeKickShot = false;
    /** Step counter for stepAnimation. */
    private int animationStep = 0;

    private Sprite arrowSprite = null;
    public SoundPlayer soundPlayer = new SoundPlayer();
    private Sprite gaugeSprite = null;
    private Sprite gaugeMarker = null;
    private Sprite iconSet = null;
    private Sprite arrow = null;
    private int[] previousLineup = null;
    private int[] currentLayout = null;
    private boolean helpShown = true;
    private boolean showingSubstitutions = false;
    private int displayTimer = 0;
    /** Start of the timing window on the 0-1000 gauge scale  */
    private int windowStart;
    private boolean windowStartSet = false;
    /** Set when the last hit fell outside the timing window  */
    private boolean shotMissed = false;
    private boolean chainActive = true;
    private final int gaugeDepthScale;
    /** Message drawn by drawMessage  */
    private String introText = null;
    /** Width of the timing window on the 0-1000 gauge scale  */
    private int windowWidth;
    private boolean redCardShown = false;
    private boolean yellowCardShown = false;
    public boolean redCardGiven = false;
    private int sentOffFirstSide = 0;
    private int sentOffSecondSide = 0;
    private boolean gameOver = false;
    private int opponentSlideOdds;
    private int ownSlideOdds;
    private int pressuredMissChance;
    private int pressedPassOdds;
    private int openPassOdds;
    private int foulChance;
    private int maxWindowWidth;
    private int fixedWindowWidth;
    private int offsideAwareness;
    private int waitChance;
    private int aiAccuracy;
    private int keeperWeight;

    private int yellowCardChance;
    private int redCardChance;
    /**
     * The value 1000 is treated specially by updateTeamLines.
     */
    private int lineShift;
    private boolean forced = false;

    public static boolean debugMode = false;

    public String substitutionTitle = null;
    public byte bannerKind = 0;
    /**
     * Rows of {depth, value}: 7700 gives 1, 5775 gives 2 and 3850 gives 3, since 15400 * 3 / 8 =
     * 5775.
     */
    private int[][] wallSizes = new int[][]{
            {PITCH_SIZE[1] / 2, 1},
            {PITCH_SIZE[1] * 3 / 8, 2},
            {PITCH_SIZE[1] / 4, 3}
    };
    private int[] offsetVector = new int[]{750, 250};
    private int wallSpacing = 250;

    /**
     * Points are {x, y, z}. Integer division truncates, so this is {6800, 0, 2566}.
     */
    private final int[] shotDrillStart = new int[]{PITCH_SIZE[0] * 2 / 3, 0, PITCH_SIZE[1] / 6};
    private final int[] freeKickDrillStart = new int[]{PITCH_SIZE[0] / 2, 0, PITCH_SIZE[1] / 5};
    private final int[] passDrillStart = new int[]{PITCH_SIZE[0] / 2, 0, PITCH_SIZE[1] / 2};
    private final int[] passDrillMateNear = new int[]{PITCH_SIZE[0] / 2 + 500, 0, PITCH_SIZE[1] / 2 - 500};
    /**
     * Works out to {6300, 0, 3200}.
     */
    private final int[] passDrillMateFar = new int[]{PITCH_SIZE[0] / 2 + 1200, 0, PITCH_SIZE[1] / 2 - 4500};
    private final int[] tackleDrillStart = new int[]{PITCH_SIZE[0] / 2, 0, PITCH_SIZE[1] / 2};
    private final int[] tackleDrillOpponentNear = new int[]{PITCH_SIZE[0] / 2 + 233, 0, PITCH_SIZE[1] / 2 - 233};
    private final int[] tackleDrillOpponentFar = new int[]{PITCH_SIZE[0] / 2 + 366, 0, PITCH_SIZE[1] / 2 - 366};

    private boolean passDrillDone = false;
    private boolean drillPressSpent = false;
    private int[][] arrowDirections = new int[2][3];
    private int bonusTimer = 100;
    private final int[] arrowColors = new int[]{0xFF6121, 0x29ECFF};
    private final short[] textLayout = {
            15,
            10,
            210,
            18
    };
    private int[] abilityArgs = null;
    private final String[] bannerNames = {"905", "901", "903", "901", "900"};
    public final byte[] bannerFlags = new byte[]{0, 0, 0, 0, 0};
    public boolean[] bannerShown = new boolean[]{true, false, false, false, false};
    private final String[] bannerKeys = new String[]{"906", "907"};
    private boolean needsFlush = false;
    private final String[][] pageImageNames = new String[][]{{"053"}, {"054", "055"}};
    private final byte[][][] pageImageOffsets = new byte[][][]{{{2, 1}}, {{2, 1}, {6, 4}}};
    private final byte[][][] defenseData = new byte[][][]{{{0, -2}}, {{0, -2}, {0, 0}}};
    private Sprite[] pageSprites = null;
    private Sprite pageBackground = null;
    private byte[][] pageLayout = null;
    private byte pageIndex = 0;
    private int scrollPos = 0;
    private int scrollTarget = 0;
    private boolean forwardInput = false;
    private final int[] textSize = new int[]{
            220,
            100
    };
    /**
     * x is negative, so these points lie 1000 or 2000 left of the pitch. z sits 175 either side of
     * the centre, at 7875 and 7525.
     */
    private final int[][][] walkOutStarts = new int[][][]{
            {
                    {-1000, 0, PITCH_SIZE[1] / 2 + 175},
                    {-1000, 0, PITCH_SIZE[1] / 2 - 175}
            },
            {
                    {-2000, 0, PITCH_SIZE[1] / 2 + 175},
                    {-2000, 0, PITCH_SIZE[1] / 2 - 175}
            }
    };
    /**
     * 10200 / 15 = 680.
     */
    private final int stride = PITCH_SIZE[0] / 15;
    private int turns = 0;
    private final byte[] markerSize = new byte[]{10, 15};
    private int queuedUnitIndex;
    private boolean reselectPending;
    private int bonusMode;
    private int candidateIndex;
    private int skipIndex = -1;
    /**
     * Read by MatchDirector after a foul: control then passes to the nearest unit. Nothing turns it
     * off.
     */
    public boolean autoSwitch = true;
    public int level;

    public Arena(String name, CupScreen prmCanvas) {
        super(name, null, null, prmCanvas);
        boolean[] flags = {true, true};
        byte[] steps = {10, 5};
        gameColors = new int[][]{
                ((CupScreen) super.canvas).teamKits[0],
                ((CupScreen) super.canvas).teamKits[1]
        };
        int[] tints = {0xD58E28, 0xFFA600};
        MINIMAP_COLORS = new int[]{0xF7FE00, 0x0800FF, 0xFFFFFF, 0xF04C19, 0x00};
        MINIMAP_DOT_SIZES = new byte[]{2, 5};
        int[] sizesA = {77, 275, 85, 12};
        int[] sizesB = {154, 278, 86, 13};
        int[] sizesC = {0, 0, 240, 17};
        int[] sizesD = {88, 6, 66, 14};
        int[] sizesE = {43, 6};
        int[] sizesF = {0, 4, 37, 18};
        int[] sizesG = {108, 255};
        byte[][] frameRects = {{36, 51, 43, 75, 0, 0}, {36, 6, 43, 45, -24, 28}, {0, 22, 36, 104, -26, -35},
                {0, 0, 17, 22, -24, -49}, {17, 0, 17, 22, -24, -49}};
        // 15400 * 3 / 5 = 9240.
        gaugeDepthScale = PITCH_SIZE[1] * 3 / 5;
    }

    private void setDifficultyEasy() {
        opponentSlideOdds = 60;
        ownSlideOdds = 45;
        pressedPassOdds = 45;
        openPassOdds = 45;
        pressuredMissChance = 30;
        foulChance = 40;
        maxWindowWidth = 600;
        fixedWindowWidth = 300;
        offsideAwareness = 50;
        waitChance = 20;
        aiAccuracy = 50;
        yellowCardChance = 30;
        redCardChance = 10;
        keeperWeight = 7;
    }

    private void setDifficultyMedium() {
        opponentSlideOdds = 45;
        ownSlideOdds = 45;
        pressedPassOdds = 30;
        openPassOdds = 38;
        pressuredMissChance = 15;
        foulChance = 55;
        maxWindowWidth = 500;
        fixedWindowWidth = 250;
        offsideAwareness = 65;
        waitChance = 25;
        aiAccuracy = 65;
        yellowCardChance = 35;
        redCardChance = 10;
        keeperWeight = 5;
    }

    private void setDifficultyHard() {
        opponentSlideOdds = 30;
        ownSlideOdds = 45;
        pressedPassOdds = 15;
        openPassOdds = 30;
        pressuredMissChance = 10;
        foulChance = 70;
        maxWindowWidth = 400;
        fixedWindowWidth = 200;
        offsideAwareness = 80;
        waitChance = 30;
        aiAccuracy = 80;
        yellowCardChance = 40;
        redCardChance = 10;
        keeperWeight = 4;
    }

    /**
     * Slot 3 picks one of three presets. Any other value leaves the fields as they were, which is
     * 0 on a fresh instance.
     */
    private void applyDifficulty() {
        int mode = ((CupScreen) super.canvas).getSlot((byte) 3);
        level = mode;
        switch (mode) {
            case 0:
                setDifficultyEasy();
                break;
            case 1:
                setDifficultyMedium();
                break;
            case 2:
                setDifficultyHard();
                break;
        }
    }

    /**
     * Slot 5 maps 0, 1 and 2 to a bonus of 0, +1000 and -1000. Any other value keeps the previous
     * bonus.
     */
    private void applySpeedBonus() {
        switch (((CupScreen) super.canvas).getSlot((byte) 5)) {
            case 0:
                lineShift = 0;
                break;
            case 1:
                lineShift = 1000;
                break;
            case 2:
                lineShift = -1000;
                break;
        }
    }

    public final void onLoad() {
        // loadProgress is set to 10, 20, 30, 40 and then 100 as setup passes each checkpoint. An
        // exception ends the block and is passed on, leaving loadProgress at the last checkpoint reached;
        // only 100 means every step finished.
        try {
            bannerKind = ((CupScreen) super.canvas).matchPeriod;
            ((CupScreen) super.canvas).setTickRate((byte) 20);
            if (bannerKind == 0) {
                ((CupScreen) super.canvas).resetMatchScore();
                ((CupScreen) super.canvas).pendingCount = 0;
            }
            font = ((CupScreen) super.canvas).font;
            loadProgress = 10;
            applyDifficulty();
            applySpeedBonus();
            int[] combatants = ((CupScreen) super.canvas).currentFixture();
            // Takes the lineup entry that is not 0, or entry 1 when entry 0 is 0. Side 0 always
            // builds groups for id 0 and side 1 for this id.
            int p2 = combatants[0] == 0 ? combatants[1] : combatants[0];
            int[][][] await = new int[][][]{
                    ((CupScreen) super.canvas).getPlayers(0),
                    ((CupScreen) super.canvas).getPlayers(p2)
            };
            int i = 0;
            int family = 0;
            for (int shape = 0; shape < 2; shape++) {
                int pathIndex = 0;
                // Walks formation tiers from the last index down to 0, and each tier adds as many
                // players as its code value. i keeps counting across both sides, while pathIndex
                // restarts per side and indexes that side's groups.
                for (int cachedTile = CupScreen.formationCodes[((CupScreen) super.canvas).formations[shape]].length - 1; cachedTile >= 0; cachedTile--) {
                    for (int limit = 0; limit < CupScreen.formationCodes[((CupScreen) super.canvas).formations[shape]][cachedTile]; limit++) {
                        players[i] = createPlayer((byte) cachedTile,
                                limit,
                                CupScreen.formationCodes[((CupScreen) super.canvas).formations[shape]][cachedTile],
                                shape == 0 ? (byte) 1 : (byte) 0,
                                await[shape][pathIndex],
                                pathIndex,
                                ((CupScreen) super.canvas).formations[shape]);
                        pathIndex++;
                        // orderSlot starts as the unit's global slot index and family records the
                        // side. Side 0 players start inactive.
                        players[i].orderSlot = i;
                        players[i].teamIndex = (byte) family;

                        if (family == 0) {
                            players[i].active = false;
                        }

                        // order starts as the identity permutation and is then rearranged by
                        // sortByOrder.
                        order[i] = i;
                        i += 1;
                    }
                }
                family += 1;
            }
            sortByOrder();
            loadProgress = 20;
            int side = 0;
            for (side = 0; side < 2; side++) {
                // Entry 10 of each side's groups feeds the opponent, so buildGroups must return at
                // least 11 entries. Its first value also completes the localisation key "PN" plus
                // that value.
                keepers[side] = new OpponentAi(this,
                        keeperStarts[side],
                        side == 0 ? (byte) 1 : (byte) 0,
                        side,
                        await[side][10],
                        ((CupScreen) super.canvas).localize(new StringBuffer().append("PN").append(await[side][10][0]).toString()));
            }
            menu = SkillPanel.getInstance(font, super.canvas.getWidth());
            loadProgress = 30;
            sprites[0] = ((CupScreen) super.canvas).loadImageFrames("004", ".png", 4, 4);

            sprites[2] = ((CupScreen) super.canvas).loadImageNamed("057", ".png");
            sprites[3] = ((CupScreen) super.canvas).loadImageFrames("152", ".png", 4, 4);
            sprites[4] = ((CupScreen) super.canvas).loadImageFrames("054", ".png", 3, 1);
            sprites[5] = ((CupScreen) super.canvas).loadImageFrames("055", ".png", 6, 5);
            sprites[6] = ((CupScreen) super.canvas).loadImageNamed("155", ".png");
            // Places the sprite at rect's first two values, 183, 31.
            sprites[6].setPosition(rect[0], rect[1]);
            sprites[1] = ((CupScreen) super.canvas).loadImageNamed("150", ".png");
            sprites[7] = ((CupScreen) super.canvas).loadImageFrames("156", ".png", 20, 1);


            ballMover = new Mover2();
            ball = new ChaseController(ballStartPos, ballMover);
            selectedIndex = -1;
            // Moves the ball to the pitch centre, 5100, 0, 7700, with height 0 rather than the
            // 90 in ballStartPos.
            ball.setPosition(new int[]{PITCH_SIZE[0] / 2, 0, PITCH_SIZE[1] / 2});
            loadProgress = 40;
            pitchView = new Space(this, ((CupScreen) super.canvas).getSlot((byte) 2));
            int[] mapping = ((CupScreen) super.canvas).getLineup();
            // The lineup indexes players directly. Pool 2 sends the player off, pool 1 gives a yellow card,
            // and any other value leaves the player as created.
            for (side = 0; side < mapping.length; side++) {
                if (CupScreen.getPool(mapping[side]) == 2) {
                    sendOff(side);
                } else if (CupScreen.getPool(mapping[side]) == 1) {
                    players[side].addYellowCard();
                }
            }

            int[] queue = CupScreen.getQueue();
            // Queue entries map onto unit slots from 9 upward, so queue entry 0 is players[9].
            for (int y = 0; y < queue.length; y++) {
                if (queue[y] == 2) {
                    sendOff(9 + y);
                } else if (queue[y] == 1) {
                    players[9 + y].addYellowCard();
                }
            }

            director = new MatchDirector(this, ((CupScreen) super.canvas).getSlot((byte) 1));
            director.begin();
            labels = font.wrap(((CupScreen) super.canvas).localize("EP"), super.canvas.getWidth());
            loadProgress = 100;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        // These steps run after the try block once it has completed.
        alignPlayersToBall();
        arrowSprite = ((CupScreen) super.canvas).loadImageFrames("310", ".png", 3, 2);
        gaugeSprite = ((CupScreen) super.canvas).loadImageFrames("157", ".png", 1, 4);
        gaugeMarker = ((CupScreen) super.canvas).loadImageNamed("041", ".png");
        pitchView.offset = new int[]{0, -100, 0};
        updateCameraTarget();
        iconSet = ((CupScreen) super.canvas).loadImageFrames("042", ".png", 3, 1);
        arrow = ((CupScreen) super.canvas).loadImageFrames("043", ".png", 5, 1);
        introText = ((CupScreen) super.canvas).localize("IG0");

        previousLineup = new int[((CupScreen) super.canvas).getLineup().length];
        currentLayout = new int[previousLineup.length];
        substitutionTitle = ((CupScreen) super.canvas).localize("EXP");
    }

    public final void setFrame(int value) {
        loadProgress = value;
    }

    /**
     * Tears down what onLoad built and nulls each field as it goes, so it can run only once per
     * onLoad.
     */
    public final void onUnload() {


        ((CupScreen) super.canvas).setTickRate((byte) 20);

        selection = null;
        CupScreen.clearArray(textRows);
        textRows = null;
        CupScreen.clearArray(textLines);
        textLines = null;

        playersOn.removeAllElements();
        playersOn = null;

        playersOff.removeAllElements();
        playersOff = null;


        // Stops playback only when sound is enabled, but the player is closed in every case.
        if (((CupScreen) super.canvas).soundEnabled) {
            soundPlayer.stop();
        }

        soundPlayer.release();
        soundPlayer = null;

        CupScreen.clearArray(labels2);
        labels2 = null;

        int i;
        // The array fields are final, so only their rows can be dropped.
        for (i = 0; i < kickoffPoints.length; i++) {
            kickoffPoints[i] = null;
        }

        // These two slots are cleared before disposeAll runs, so it does not dispose them.
        sprites[4] = null;
        sprites[5] = null;
        CupScreen.disposeAll(sprites);
        sprites = null;
        // Releases all 20 slots with no null check, so onLoad must have filled every entry of
        // players before this runs.
        for (i = 0; i < 20; i++) {
            players[i].release();
            players[i] = null;
        }
        players = null;

        for (i = 0; i < 2; i++) {
            keepers[i].release();
            keepers[i] = null;
        }
        keepers = null;

        ball.release();
        ball = null;

        menu.clear();
        menu = null;

        for (i = 0; i < keeperStarts.length; i++) {
            keeperStarts[i] = null;
        }

        pitchView.release();
        pitchView = null;

        ballMover.reset();
        ballMover = null;


        order = null;

        for (i = 0; i < pathOrder.length; i++) {
            pathOrder[i] = null;
        }

        director.release();
        director = null;

        for (i = 0; i < labels.length; i++) {
            labels[i] = null;
        }
        labels = null;

        lineDepths = null;
        font = null;

        fadeCurrent = null;
        fadeTarget = null;

        arrowSprite.release();
        arrowSprite = null;

        pursuers = null;

        throwInSpot = null;

        bannerSprites = null;
        bannerTexts = null;
        effectList = null;
        fadeSpeed = null;
        enemyPair = null;
        gaugeSprite = null;
        gaugeMarker = null;

        CupScreen.disposeAll(iconSet);
        iconSet = null;

        CupScreen.disposeAll(arrow);
        arrow = null;

        introText = null;

        releaseStrings();
        // Requested only after every reference above has been dropped.
        System.gc();

        // The period is reset only for banner kinds 6 to 9.
        if (bannerKind == 6 || bannerKind == 7 || bannerKind == 8 || bannerKind == 9) {
            ((CupScreen) super.canvas).resetPeriod();
        }

        Pooled.clearAll();
    }

    public final void releaseStrings() {
        CupScreen.disposeAll(bannerSprites);
        bannerSprites = null;
        CupScreen.clearArray(bannerTexts);
        bannerTexts = null;
    }

    /**
     * Resets every unit except excludeIndex to state 0; an index outside the array resets all of
     * them. Every slot must be non-null.
     */
    public final void deselectOthers(int excludeIndex) {
        for (int i = 0; i < players.length; i++) {
            if (i == excludeIndex) {
                continue;
            }
            players[i].setState((byte) 0);
        }
    }

    public final int[] getLineup() {
        return ((CupScreen) super.canvas).currentFixture();
    }

    /**
     * advanceState is skipped when shotKind is already 3.
     */
    public final void startFreeKickShot() {
        director.setState((byte) 20);
        gaugePhase = 0;
        if (shotKind != 3) {
            advanceState();
        }
    }

    /**
     * MatchDirector calls this on every step change, forward or back: the banners the last step
     * loaded are released and the next step is drawn again from its first frame.
     */
    public final void refreshScene() {
        releaseStrings();
        resetStepTimer();
    }

    /**
     * The unit of side 0 that selectNearestOwnPlayer would pick; selectedIndex is left as it was.
     */
    public final int nearestPlayer() {
        int previous = selectedIndex;
        selectNearestOwnPlayer();
        int nearest = selectedIndex;
        selectedIndex = previous;
        return nearest;
    }

    public final void setControlledPlayer(int index) {
        selectedIndex = index;
    }

    /**
     * The next onFrame picks the nearest unit again and returns it to state 0, as after a
     * reselect.
     */
    public final void refreshControls() {
        reselectPending = true;
    }

    /**
     * Starts the move of the target unit: with the gauge for start direction 0,
     * directly walking to the ball for start direction 1.
     */
    public final void startPenalty() {
        // State 6 is moved to 21 before the move starts.
        if (director.state == 6) {
            director.setState((byte) 21);
        }
        if(this.getTargetPlayer().teamIndex == 0){
            this.gaugePhase = 0;
            // advanceState turns phase 0 into phase 1, so the gauge starts sweeping on the next
            // tick.
            this.advanceState();
        }else if(this.getTargetPlayer().teamIndex == 1){
            this.gaugePhase = 2;
            this.advanceState();
            this.offsetX = CupScreen.randomInt(100);
            this.offsetY =CupScreen.randomInt(100);
            // Set after advanceState, which has just switched to phase 3, so tick walks with
            // moveToWithin and a tolerance of 8 instead of moveTo.
            this.gaugePhase = 30;
        }
        
    }

    private void syncPlayer() {
        if(this.ball.phase == 5){
            this.ball.phase = 0;
            this.ball.canFlee = true;
            this.phase2 = 0;
            this.shotTargetIndex = -1;
        }
        this.resetPursuers();
    }

    /**
     * Places the ball and the players for a new round depending on the director state.
     */
    public final void resumePlay(){
        this.focus = -1;
        // frameCount is reset again at the end of resumePlay, so the 200-frame gauge limit counts
        // from the finished setup.
        Arena.frameCount = 0;
        this.resetCounters();
        int i;
        for(i = 0; i < this.keepers.length; i++){
            this.keepers[i].resetMove();
        }
        int targetIndex = this.getTargetIndex();
        this.syncPlayer();
        if(director.state != 6 && director.state != 42 && director.state != 43){
            if(director.state == 7){
                this.ball.setPosition(new int[]{this.ball.position[0], 0, this.ball.position[2]});
               
                // The x offset scales from -500 at the left edge to +500 at the right edge. For
                // example, ball x 2550 gives -250. The z offset is 500 toward the target's side.
                int[] offset = {500 * (this.ball.position[0] - PITCH_SIZE[0]/2) / (PITCH_SIZE[0]/2) , this.getTargetPlayer().side == 1 ? 500:-500};
                this.getTargetPlayer().setPosition(new int[]{ this.ball.position[0] + offset[0] , 0, this.ball.position[2] + offset[1] });
                

                // push the other players out of the square around the ball
                for(int i2 = 0; i2 < this.players.length; i2++){
                    
               
                    if(i2 != targetIndex){
                        if(this.players[i2].currentPos[0] >= this.ball.position[0] - 1275 && this.players[i2].currentPos[0] <= this.ball.position[0] + 1275){
                            if(this.players[i2].currentPos[2] >= this.ball.position[2] - 1275 && this.players[i2].currentPos[2] <= this.ball.position[2] + 1275){
                                if(this.players[i2].currentPos[0] - (this.ball.position[0]) != 0){
                                    // Pushes the unit a further 1275 away from the ball on x. A
                                    // unit exactly at the ball's x goes +1275. For example, unit
                                    // 5000 with ball 5200 becomes 3725.
                                    this.players[i2].setCoord(0,  this.players[i2].currentPos[0] + (this.players[i2].currentPos[0] - (this.ball.position[0])) * 1275 / Math.abs(this.players[i2].currentPos[0] - (this.ball.position[0])));
                                }else{
                                    this.players[i2].setCoord(0, this.players[i2].currentPos[0] + 1275);
                                }
                                // This clamp reads currentPos right after setCoord, so setCoord
                                // must update currentPos for the pushed value to be bounded to 0
                                // to pitch size minus reachSize.
                                if(this.players[i2].currentPos[0] < 0){
                                    this.players[i2].setCoord(0, 0);
                                }else if(this.players[i2].currentPos[0] > PITCH_SIZE[0] - this.players[i2].reachSize[0]){
                                    this.players[i2].setCoord(0,PITCH_SIZE[0] - this.players[i2].reachSize[0]);
                                }
                                if(this.players[i2].currentPos[2] - (this.ball.position[2]) != 0){
                                    this.players[i2].setCoord(2, this.players[i2].currentPos[2] + (this.players[i2].currentPos[2] - (this.ball.position[2])) * 1275 / Math.abs(this.players[i2].currentPos[2] - (this.ball.position[2])));
                                }else{
                                    this.players[i2].setCoord(2, this.players[i2].currentPos[2] + 1275);
                                }
                                if(this.players[i2].currentPos[2] < 0){
                                    this.players[i2].setCoord(2, 0);
                                }else if(this.players[i2].currentPos[2] > PITCH_SIZE[1] - this.players[i2].reachSize[1]){
                                    this.players[i2].setCoord(2,PITCH_SIZE[1] - this.players[i2].reachSize[1]);
                                }
                            }
                        }
                    }
                    
                    // Every unit, the target included, is reset to state 0.
                    this.players[i2].setState((byte)0);
                }
                // The last row of wallSizes is the fallback count. The earlier rows are tried in
                // order and the first matching threshold wins, so their order matters. Facing 1
                // mirrors the threshold from the far edge, and any other facing always uses the
                // fallback.
                int wallSize = this.wallSizes[ this.wallSizes.length-1][1];
                for(int i3 = 0; i3 < this.wallSizes.length-1; i3++){
                    if(this.players[targetIndex].facing == 0){
                        if(this.ball.position[2] > this.wallSizes[i3][0]){
                            wallSize = this.wallSizes[i3][1];
                            break;
                        }
                    }else if(this.players[targetIndex].facing == 1){
                        if(this.ball.position[2] < PITCH_SIZE[1]  - this.wallSizes[i3][0]){
                            wallSize = this.wallSizes[i3][1];
                            break;
                        }
                    }
                }
                
                // line up that many players of the other side in front of the ball
                if(wallSize > 0){
                    int counter = wallSize;
                    int sign = this.players[targetIndex].side == 1 ? -1 : 1;
                  
                    // Units are spaced wallSpacing apart, ending at the ball. With the ball at x
                    // 5100, 3 players, wallSpacing 400 and the target at the centre, x values are 5100,
                    // 4700, 4300.
                    int[] initpos = new int[]{
                        this.ball.position[0] - (wallSize - 1) * this.wallSpacing - this.offsetVector[0] * (this.players[targetIndex].currentPos[0] - PITCH_SIZE[0]/2) / (PITCH_SIZE[0]/2),
                        this.ball.position[2] + sign * (1275 -  this.offsetVector[1] * Math.abs(this.players[targetIndex].currentPos[0] - PITCH_SIZE[0]/2) / (PITCH_SIZE[0]/2)) 
                    };

                    
                    for(int i4 = 0; i4 < this.order.length; i4++){
                        int cur = this.order[i4];
                        // Side 1 walks order from the back, so the other end of the order fills
                        // the line first.
                        if(this.players[targetIndex].side ==  1){
                            cur = this.order[this.order.length  - 1 - i4];
                        }
                        // Only players whose teamIndex differs from the target's are lined up.
                        // If fewer qualify than wallSize, fewer are placed.
                        if(this.players[cur].teamIndex != this.players[targetIndex].teamIndex){
                            this.players[cur].setCoord(0,initpos[0] + (counter - 1) * this.wallSpacing);
                            // The z step grows with i4, the position in order, not with the number
                            // of players already placed.
                            this.players[cur].setCoord(2,initpos[1] + (this.players[targetIndex].side == 1 ? 1 : -1) * this.offsetVector[1] * Math.abs(this.players[targetIndex].currentPos[0] - PITCH_SIZE[0]/2) / (PITCH_SIZE[0]/2) * i4 /wallSize);
                            
                            
                            counter--;   
                        }
                        if(counter <= 0){
                            break;
                        }
                    }
                    
                }
                
                    this.shotKind = this.chooseShotKind(this.getTargetIndex());
                    // Our free kick passes to activeSlot: the nearest teammate is chosen here, as
                    // tick's phase 0 chooses one for the corner, since near the area the gauge
                    // starts in phase 1.
                    this.receiverRank = 0;
                    this.activeSlot = this.computeDistance(this.getTargetPlayer().teamIndex,this.getTargetPlayer().currentPos,0,this.receiverRank);
                
                    
                
            }else if(director.state == 26){
                this.ball.ownerTeam = this.moveDirection;
               
                // The ball goes to a pitch corner: x 0 or 10200 by facingLeft, z 0 or 15400 by
                // moveDirection.
                this.ball.setPosition(new int[] { this.facingLeft? 0 : PITCH_SIZE[0] - 0, 0, this.moveDirection == 0 ? 0 : PITCH_SIZE[1] - 0 });
                this.advanceLines(this.moveDirection,this.ball.position[2]);
                this.setSelection(this.moveDirection == 0 ? 10 : 0,this.computeDistance(this.moveDirection,this.ball.position,0,0));
                

                this.moveIssued = false;
                director.setState((byte) 28);
                gaugePhase = 20;
                // The goal lies 500 beyond the ball on the facing side.
                this.getTargetPlayer().setGoalPos(new int[]{this.ball.position[0]+(this.facingLeft ? -1 : 1) * 500, 0, this.ball.position[2]});
                receiverRank = -1;
                this.players[this.computeDistance(this.moveDirection,this.getKeeper(this.moveDirection == 0 ? 1 : 0).currentPos,0,0)].setCoord(2, MatchDirector.PENALTY_SPOTS[this.moveDirection == 0 ? 1 : 0][2] );
                
                 
            }
       }else{
           
            this.getTargetPlayer().setPosition(MatchDirector.PENALTY_RUN_UP_SPOTS[this.getSelectedPlayer().teamIndex]);
            this.getTargetPlayer().setDirection(this.getTargetPlayer().side == 1 ? (byte)0 : (byte) 1);
            this.ball.setPosition(MatchDirector.PENALTY_SPOTS[this.getSelectedPlayer().teamIndex]);
            
            // move the other players out of this area to the nearer side
            int[] area = new int[4];
            // The cleared area is x 2300 to 7900, at z 0 (side 1) or from 13020, and 2975 deep.
            // Units inside it move just outside on the side of the pitch centre they are on, and
            // their z is kept.
            area[0] = (PITCH_SIZE[0] - areaSize[0]) / 2;
            area[1] = this.players[targetIndex].side == 1 ? 0 : PITCH_SIZE[1] - areaSize[1];
            area[2] = areaSize[0];
            area[3] = areaSize[1] * 5/4;
            for(int i5 = 0; i5 < this.players.length; i5++){
               
                if(i5 != targetIndex){
                    if(this.players[i5].currentPos[0] >= area[0] && this.players[i5].currentPos[0] <= area[0] + area[2]){
                        if(this.players[i5].currentPos[2] >= area[1] && this.players[i5].currentPos[2] <= area[1]+area[3]){
                            if(this.players[i5].currentPos[0] <= PITCH_SIZE[0]/2){
                                this.players[i5].setCoord(0,area[0] - this.players[i5].reachSize[0]);
                            }else{
                                this.players[i5].setCoord(0,area[0] + area[2] + this.players[i5].reachSize[0]);
                            }
                        }
                    }
                }
            }
            
            
            
            
            
            // facing receives the target's index, cast to byte.
            this.ball.ownerIndex = (byte)targetIndex;
            this.ball.ownerTeam = this.players[targetIndex].teamIndex;
            // receiverRank 2 makes a gauge timeout go straight to the walk.
            receiverRank = 2;
            
            
        }
        for(i = 0; i < this.keepers.length; i++){
            this.keepers[i].clearKeys();
        }
        this.deselectOthers(-1);
        this.alignPlayersToBall();
        this.sortByOrder();
        this.ball.state = 0;
        Arena.frameCount = 0;
        yellowCardShown = false;
        redCardShown = false;
    }

  
    public final void clearRedCardGiven() {
       this.redCardGiven = false;
    }

    
    public final void alignPlayersToBall(){
        for(int i = 0; i < this.players.length; i++){
            this.players[i].alignTo(this.ball.position);
        }
    }

    /**
     * Runs one frame of the current move phase.
     */
    public final void tick() {
        Player cur;
        if(director.state == 38){
            cur = this.players[this.selectedIndex];
        }else{
            cur = this.getTargetPlayer();
        }


        // the gauge runs out after 200 frames
        if((this.gaugePhase == 0||this.gaugePhase == 1||this.gaugePhase == 2) && Arena.frameCount > 200 && !this.noGaugeTimeout){
            
            if(this.receiverRank == 2){
                if(this.offsetX != 0){
                    this.offsetX = 0;
                }
                if(this.offsetY != 0){
                    this.offsetY = CupScreen.randomInt(100);
                }
                this.gaugePhase = 2;
                this.advanceState();
            }else{
                 this.gaugePhase = 10;
                 this.advanceState();
                
            } 
        }
        

        if(this.gaugePhase == 0) {
            // activeSlot is chosen once per move, guarded by receiverRank -1.
            if(this.receiverRank == -1){
                this.receiverRank = 0;
                this.ball.ownerTeam = this.getTargetPlayer().teamIndex;
                this.activeSlot = this.computeDistance(this.ball.ownerTeam,this.getTargetPlayer().currentPos,0,this.receiverRank);
            }
            
            
        } else if(this.gaugePhase == 1) {
            // The sweep wraps instead of bouncing. gaugeLimits[0] must not be zero. With a value
            // of 100 and a speed of 8 it runs 0, 8, ..., 96, then 4. Values up to 100 keep offsetX
            // * 10 on the 0-1000 scale.
            this.offsetX = (this.offsetX + this.gaugeSpeed) % this.gaugeLimits[0];
        } else if(this.gaugePhase == 2) {
            // Bounces between 0 and gaugeLimits[0], clamping at each end and reversing gaugeSpeed.
            // Paint uses offsetY as a percentage of the gauge width.
            this.offsetY += this.gaugeSpeed;
            if(this.offsetY > this.gaugeLimits[0]) {
                this.offsetY = this.gaugeLimits[0];
                this.gaugeSpeed = -this.gaugeSpeed;
            } else if(this.offsetY <= 0) {
                this.offsetY = 0;
                this.gaugeSpeed = -this.gaugeSpeed;
            }
        } else if(this.gaugePhase == 3 || this.gaugePhase == 11 || this.gaugePhase == 20) {
            
            if(cur.moveTo(this.ball.position)) {
                this.advanceState();
            }
            
        } else if( this.gaugePhase == 30 ){
            if(cur.moveToWithin(ball.position,8)){
                this.advanceState();
            }

        }else if(this.gaugePhase == 21) {
            // 722500 is 850 squared, so the target counts as in range within 850 pitch units of
            // the ball.
            if(this.ball.distanceSquared(this.players[this.activeSlot].currentPos,this.ball.position) < 722500){
                this.players[this.activeSlot].setState((byte)28);
                int damage = this.offsetX * 10;
                // windowStart is only recalculated in drawProgress, so this check uses the window from
                // the last painted gauge. In state 28 that window is centred on 500, for example
                // fixedWindowWidth 300 gives 350 to 650.
                if(damage >= this.windowStart && damage <= this.windowStart + this.fixedWindowWidth){
                    this.shotMissed = false;
                }else{
                    this.shotMissed = true;
                }
                // With offsetY between 0 and 100 this gives frames 0 to 2. For example, 70 / 34 =
                // 2.
                this.shotTargetIndex = this.offsetY / 34;

            }
        }
    }

    /**
     * Advances the current move to its next phase.
     */
    public final void advanceState() {
       
        Player cur;
        if(this.director.state == 38){
            cur = this.players[this.selectedIndex];
        }else{
            cur = this.getTargetPlayer();
        }
        if(this.gaugePhase == 0){
           
            // Starts the sweep at 0 with the bounce marker centred and a speed of 8.
            this.offsetX = 0;
            this.offsetY = (gaugeLimits[0]) / 2;
            this.gaugePhase = 1;
            this.gaugeSpeed = 8;
        } else if(this.gaugePhase == 1){
            
            // Phase 2 only moves offsetY, so offsetX stays frozen at the swept value. The speed is
            // reset to +8.
            this.gaugePhase = 2;
            this.gaugeSpeed = 8;

        } else if(this.gaugePhase == 2){
            
            cur.setGoalPos(this.ball.position);
            cur.setState((byte)1);
            this.gaugePhase = 3;
            

        } else if(this.gaugePhase == 3 || this.gaugePhase == 30){
            
            // In state 28 the slot is taken from the opposite queue, and a move is committed only
            // when both indices are valid.
            if(this.director.state == 28){
                cur.setState((byte)27);
                this.activeSlot = this.computeDistance(this.moveDirection,this.getKeeper(moveDirection == 0 ? 1 : 0).currentPos,0,0);
                if(this.activeSlot != -1 && this.getTargetIndex() != -1){
                    this.passBall(this.getTargetIndex(),this.activeSlot,true,false);
                    this.restartTaker = this.getTargetIndex();
                    this.dragging = true;
                    this.escapeMode = false;
                    this.chasing = true;
                } 
                // Returning here skips the gaugePhase = -1 at the end of this branch, so tick
                // keeps waiting in phase 21 until the target comes into range.
                this.gaugePhase = 21;
                return;
            }else{
                
                // gauge position on the 0-1000 scale
                int scaledX  = this.offsetX * 10;
               
                // With windowWidth 200, windowStart is 400. A scaledX of 400 or less takes the default
                // action, 401-500 is the first half of the window, 501-600 is the second half and
                // anything above 600 is a miss.
                if(this.getTargetPlayer().teamIndex == 0 && scaledX <= this.windowStart){
                    cur.setDirection((byte)0);
                    this.beginDefaultAction(true,cur.direction);
                    if(this.director.state == 42 || this.director.state == 43){
                       
                    }else if( this.director.state != 38){
                        this.director.setState((byte)11);
                    }else{
                        this.setLabels((String)null, (String)null);
                    }
                }else{
                    this.shotTargetIndex = -1;
                    if(this.getTargetPlayer().teamIndex == 0 && (scaledX > this.windowStart && scaledX <= this.windowStart+ this.windowWidth/2)){
                        if(this.director.state == 20 || this.director.state == 38){
                            this.freeKickShot = true;
                        }
                        this.shotTargetIndex = Math.max(0, this.offsetY / 34) + 3;
                    }else if(this.getTargetPlayer().teamIndex == 0 && (scaledX > this.windowStart + this.windowWidth/2 && scaledX <= this.windowStart + this.windowWidth)){
                        if(this.director.state == 20 || this.director.state == 38){
                            this.freeKickShot = true;
                            this.shotMissed = false;
                        }
                        this.shotTargetIndex = Math.max(0, this.offsetY / 34);
                        this.shotMissed = false;
                    }else if(this.getTargetPlayer().teamIndex == 0 &&(scaledX > this.windowStart + this.windowWidth)){
                        this.shotMissed = true;
                        this.freeKickShot = true;
                    }
                    cur.setState((byte)3);
                }
            }
            this.gaugePhase = -1;
        } else if(this.gaugePhase == 10){
            cur.setGoalPos(this.ball.position);
            this.gaugePhase = 11;
        } else if(this.gaugePhase == 11) {
            if(this.activeSlot != -1 && this.getTargetIndex() != -1){
                boolean special = false;
                if(this.director.state == 28){
                    this.restartTaker = this.getTargetIndex();
                    this.dragging = true;
                    this.escapeMode = false;
                    this.chasing = true;
                    special = true;
                }
                this.director.setState((byte)11);
                this.passBall(this.getTargetIndex(),this.activeSlot,special,false);
                // While the ball is aimed, a slot in 0 to 10 becomes selectedIndex, which acts
                // in state 38.
                if(this.ball.aimed && this.activeSlot <= 10 &&  this.activeSlot >= 0){
                    this.selectedIndex = this.activeSlot;
                    this.players[this.activeSlot].setState((byte)0);
                }
            }else{
                this.director.setState((byte)11);
            }
            this.gaugePhase = -1;
        } else if(this.gaugePhase == 20) {
            if(this.getTargetPlayer().teamIndex == 0){
                this.gaugePhase = 0;
                this.getTargetPlayer().setGoalPos(this.ball.position);
            }else{
                this.receiverRank = 2;
                if(this.receiverRank == 2){
                    this.activeSlot = this.computeDistance(this.moveDirection,this.getKeeper(moveDirection == 0 ? 1 : 0).currentPos,0,0);
                }else{
                    this.activeSlot = this.computeDistance(this.ball.ownerTeam,this.getTargetPlayer().currentPos,0,this.receiverRank);
                }
                this.gaugePhase = 11;
                if(this.director.state == 28){
                    this.getTargetPlayer().setGoalPos(new int[] { this.ball.position[0] + (this.facingLeft ? -1 : 1) *  this.getTargetPlayer().reachSize[0], this.ball.position[1],this.ball.position[2]});
                }else{
                    this.getTargetPlayer().setGoalPos(this.ball.position);
                    
                }
                
                
            }
            
        }
    }

    
    
    /**
     * Draws the blinking arrows on both sides of the gauge and of the pitchView bounds.
     */
    private void drawControls(Graphics graphics) {
        
        this.iconSet.setPosition(this.gaugeSprite.x - this.iconSet.width, this.gaugeSprite.y  + (this.gaugeSprite.height - this.iconSet.height) / 2);
        this.iconSet.setFrame(1);
        this.iconSet.draw(graphics);
        // The arrows blink: shown for 5 frames, hidden for 5.
        if(Arena.frameCount % 10 / 5 == 0){
            this.arrow.setPosition(this.iconSet.x, this.iconSet.y);
            this.arrow.setFrame(3);
            this.arrow.draw(graphics);
        }

        this.iconSet.setPosition(this.gaugeSprite.x + this.gaugeSprite.width  , this.gaugeSprite.y + (this.gaugeSprite.height - this.iconSet.height) / 2);
        this.iconSet.setFrame(1);
        this.iconSet.draw(graphics);
        if(Arena.frameCount % 10 / 5  == 0){
            this.arrow.setPosition(this.iconSet.x , this.iconSet.y);
            this.arrow.setFrame(4);
            this.arrow.draw(graphics);
        }
        int[] rect = this.pitchView.getBounds(true);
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
        if(this.gaugePhase != 1 && this.gaugePhase != 2 || this.getTargetIndex() > 9 || this.getTargetIndex() < 0 || this.director.currentActionCode() == 50 || this.director.currentActionCode() == 52){
            if(this.gaugePhase ==  30){
                // keepers has two entries and is indexed by teamIndex, so teamIndex must
                // be 0 or 1 here.
                short moveFlags = this.keepers[this.getSelectedPlayer().teamIndex].heldDirections;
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
                this.iconSet.setFrame(Arena.frameCount % (this.iconSet.getFrameCount() * 4) / 4);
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
            this.gaugeSprite.setPosition(  this.canvas.getWidth()  - this.gaugeSprite.width - 17, this.canvas.getHeight() - this.sprites[2].height - this.gaugeSprite.height - 17);
            this.drawProgress(graphics,offsetX);
           
            // drawProgress leaves the clip narrowed to the gauge, so it is reset before the marker
            // and arrows are drawn.
            graphics.setClip(0,0,this.canvas.getWidth(),this.canvas.getHeight());
            if(this.gaugePhase >= 2){
               
                // The marker is centred at offsetY percent of the gauge width.
                this.gaugeMarker.setPosition(this.gaugeSprite.x + this.gaugeSprite.width * this.offsetY / 100 - this.gaugeMarker.width/2, this.gaugeSprite.y + (this.gaugeSprite.height - this.gaugeMarker.height) / 2  );
                this.gaugeMarker.draw(graphics);

                this.drawControls(graphics);
                
                
            }
        }


        if(this.director.state == 20 || this.director.state == 28){
            if(this.getTargetPlayer().teamIndex == 0){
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
     * highlighted. Also sets windowStart to the start of that window.
     */
    public final void drawProgress(Graphics graphics,int progress) {
        int offsetX = 0;
        int offsetY = 0;
        int offsetWidth;
        if(this.director.state == 28){
            // Side effect: sets windowStart so the window is centred on 500. For example, fixedWindowWidth 300
            // gives windowStart 350, and with a 200 px gauge the window starts 70 px in and is 60 px
            // wide.
            windowStart = 500 - this.fixedWindowWidth/2;
            offsetX = this.gaugeSprite.width * windowStart / 1000;
            offsetWidth = this.gaugeSprite.width  * this.fixedWindowWidth / 1000;
        }else{
            windowStart = 500 - this.windowWidth/2;
            offsetX = this.gaugeSprite.width * windowStart / 1000;
            offsetWidth = this.gaugeSprite.width  * this.windowWidth / 1000;
        }


        this.gaugeSprite.setFrame(0);
        this.gaugeSprite.draw(graphics);
        // The layers are the base, then the window in frame 1, then the fill up to progress
        // percent in frame 2. clipRect intersects with the fill clip, so frame 3 covers only the
        // filled part of the window.
        graphics.setClip(this.gaugeSprite.x + offsetX,this.gaugeSprite.y,offsetWidth,this.gaugeSprite.height);
        this.gaugeSprite.setFrame(1);
        this.gaugeSprite.draw(graphics);

        graphics.setClip(this.gaugeSprite.x,this.gaugeSprite.y,this.gaugeSprite.width * progress/100,this.gaugeSprite.height);
        this.gaugeSprite.setFrame(2);
        this.gaugeSprite.draw(graphics);

        graphics.clipRect(this.gaugeSprite.x + offsetX,this.gaugeSprite.y,offsetWidth,this.gaugeSprite.height);
        this.gaugeSprite.setFrame(3);
        this.gaugeSprite.draw(graphics);


        
    }

    
    public final void drawProgressFill(Graphics graphics,int progress) {
        
        this.gaugeSprite.setFrame(0);
        this.gaugeSprite.draw(graphics);

        graphics.setClip(this.gaugeSprite.x,this.gaugeSprite.y,this.gaugeSprite.width * progress/100,this.gaugeSprite.height);
        this.gaugeSprite.setFrame(2);
        this.gaugeSprite.draw(graphics);


        
    }
    
    /**
     * Draws the bar that fills over `duration` milliseconds from startTime.
     */
    public final void drawTimedBar(Graphics graphics,int duration,int index) {
        
        if(timing && this.duration > 0L) {
            // Elapsed time is capped at duration, so the percentage stops at 100. For example, 250
            // ms of 1000 gives 25. Computed in long before the cast.
            int energyOffset = (int)((long)100 *  Math.min(this.duration,System.currentTimeMillis() - this.startTime)/(long)this.duration);
           
            this.gaugeSprite.setPosition(  this.canvas.getWidth()  - this.gaugeSprite.width - 17, this.canvas.getHeight() - this.sprites[2].height  - this.gaugeSprite.height - 17);
           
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
                // Within the pitch the largest result is 10200² + 15400² = 341,200,000, which fits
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

    // Moves every unit forward or back by a number of lines derived from the distance.
    private void advanceLines(byte side, int distance) {
        int steps;
        // One step per sixth of the pitch depth (15400 / 6 = 2566), clamped to 1..4; a distance of
        // 7700 gives 3 steps.
        if ((steps = distance / (PITCH_SIZE[1] / 6)) > 4) {
            steps = 4;
        } else if (steps < 1) {
            steps = 1;
        }
        int offset = 0;
        // Reads all 20 slots, so every entry in players must be set.
        for (int index = 0; index < 20; index++) {
            if (this.players[index].position == 0) {
                if (side == 0 && this.players[index].teamIndex == 0
                        || side == 1 && this.players[index].teamIndex == 0) {
                    offset = steps + 1;
                } else {
                    offset = steps - 1;
                }
            } else if (this.players[index].position == 1) {
                offset = steps;
            } else if (this.players[index].position == 2) {
                if (side == 0 && this.players[index].teamIndex == 0
                        || side == 1 && this.players[index].teamIndex == 0) {
                    offset = steps - 1;
                } else {
                    offset = steps + 1;
                }
            }
            this.players[index].advanceLine(offset);
        }
        this.keepers[0].resetState();
        this.keepers[1].resetState();
        // Sorting happens before resetPursuers so the board is rebuilt in the new order.
        this.sortByOrder();
        this.resetPursuers();
    }

    /**
     * Both passes use strict <, so ties go to the lowest index. If every unit in the range is
     * sent off, restartTaker and activeSlot keep their earlier values.
     */
    public final void selectNearestPlayers(int from, int to, int[] target) {
        int best = Integer.MAX_VALUE;
        for (int index = from; index <= to; index++) {
            int distance;
            if (!this.players[index].sentOff && (
                    distance = this.ball.distanceSquared(this.players[index].currentPos,
                            target)) < best) {
                best = distance;
                this.restartTaker = index;
            }
        }
        int secondBest = Integer.MAX_VALUE;
        // The chosen unit is moved before the second pass, so the nearest other unit is measured
        // from its new position.
        if (this.hasStarted) {
            this.players[this.restartTaker].setPosition(this.throwInSpot);
        } else {
            this.players[this.restartTaker].setPosition(target);
        }
        for (int index = from; index <= to; index++) {
            int distance;
            if (!this.players[index].sentOff && index != this.restartTaker
                    && (distance = this.ball.distanceSquared(this.players[index].currentPos,
                            this.players[this.restartTaker].currentPos)) < secondBest) {
                secondBest = distance;
                this.activeSlot = index;
            }
        }
    }

    private void updateSelectedAction() {
        if (this.direction == 3) {
            this.players[this.restartTaker].setState((byte) 24);
        } else {
            this.players[this.restartTaker].setState((byte) 25);
        }
        this.lastUnitState = this.players[this.restartTaker].getState();
    }

    public final void startThrowIn() {
        this.ball.state = 0;
        // A ball facing 0..9 gives menu state 1, which goes straight to takeThrowIn; a
        // higher facing waits in director state 35.
        this.menuState = this.ball.ownerIndex <= 9 ? (byte) 1 : (byte) 0;
        // Units move before computeDistance runs, so the target is chosen from the updated positions.
        this.advanceLines(this.menuState,
                this.ball.position[2]);
        this.ball.setPosition(this.throwInSpot);
        this.restartTaker = this.computeDistance(this.menuState,
                this.ball.position, 0, 0);
        this.players[this.restartTaker].setPosition(this.throwInSpot);
        this.ball.ownerIndex = (byte) this.restartTaker;
        this.ball.ownerTeam = this.players[this.restartTaker].teamIndex;
        this.chasing = true;
        this.hasStarted = false;
        this.dragging = true;
        this.escapeMode = false;
        this.resetPursuers();
        // nextThrowInReceiver toggles this before use, so the first pick uses receiver rank 0.
        this.receiverRank = 1;
        this.nextThrowInReceiver();
        this.idleFrames = 0;
        this.updateSelectedAction();
        if (this.menuState == 0) {
            this.director.setState((byte) 35);
        } else {
            this.takeThrowIn();
        }
    }

    private void nextThrowInReceiver() {
        // Alternates between 0 and 1 on each call.
        this.receiverRank = (this.receiverRank + 1) % 2;
        this.activeSlot = this.computeDistance(this.menuState,
                this.ball.position, 100, this.receiverRank);
        this.focus = this.activeSlot;
    }

    private void takeThrowIn() {
        this.commandCount = 1;
        if (this.menuState == 1) {
            this.faceTarget(this.activeSlot, this.ball.position,
                    this.players[this.activeSlot].currentPos[0], true);
            this.ball.applyStep(this.players[this.activeSlot].reachSize,
                    this.direction);
            // State 25 from updateSelectedAction becomes 20; any other state becomes 23.
            if (this.players[this.restartTaker].getState() == 25) {
                this.players[this.restartTaker].setState((byte) 20);
            } else {
                this.players[this.restartTaker].setState((byte) 23);
            }
            this.director.setState((byte) 27);
        } else {
            this.deselectOthers(-1);
            this.selectedIndex = this.restartTaker;
            for (int index = 0; index < 20; index++) {
                if (index != this.restartTaker && index != this.activeSlot) {
                    this.players[index].setState((byte) 0);
                }
            }
            this.ball.applyStep(this.players[this.restartTaker].reachSize,
                    this.direction);
            this.director.setState((byte) 27);
        }
    }

    // Commands up to 9 hand the play to players 10..19, the others to players 0..9.
    public final void startOffsideFreeKick(int command) {
        this.ball.state = 0;
        int from;
        int to;
        int mode;
        if (command <= 9) {
            from = 10;
            to = 19;
            mode = 1;
        } else {
            from = 0;
            to = 9;
            mode = 0;
        }
        int[] target = new int[3];
        // The position is copied before offsidePlayer is cleared to -1, since it can no longer be
        // used as an index after that.
        System.arraycopy(this.players[this.offsidePlayer].currentPos, 0,
                target, 0, target.length);
        this.advanceLines((byte) mode, target[2]);
        this.offsidePlayer = -1;
        this.selectNearestPlayers(from, to, target);
        this.ball.ownerIndex = (byte) this.restartTaker;
        this.ball.ownerTeam = this.players[this.restartTaker].teamIndex;
        this.ball.state = 6;
        this.ball.setPosition(this.players[this.restartTaker].currentPos);
        this.resetPursuers();
        // Commands up to 9 go to a unit in 0..9 here, and the move starts at once; the others take
        // the free kick as a shot instead.
        if (command <= 9) {
            this.players[this.restartTaker].setState((byte) 9);
            this
                    .faceTarget(this.activeSlot,
                            this.ball.position,
                            this.players[this.activeSlot].currentPos[0], true);
            boolean hit = this.checkHit(this.restartTaker,
                    this.players[this.activeSlot].getState(), this.activeSlot,
                    false);
            this.ball
                    .startMoveToTarget(this.players[this.activeSlot],
                            this.activeSlot,
                            this.players[this.activeSlot].getState() == 10, hit);
            this.players[this.restartTaker].animStep = this.players[this.restartTaker].animStep + 1;
            this.ball.setHeld(false);
            this.ball.state = 7;
            this.director.setState((byte) 11);
        } else {
            this.deselectOthers(-1);
            this.selectedIndex = this.restartTaker;
            this.setSelection(command, this.restartTaker);
            this.startFreeKickShot();
        }
        // The kick is played here or from the gauge, which kicks through the selection, so the
        // taker is released for later pickups and chases, as the thrower is once back on the pitch.
        this.restartTaker = -1;
        frameCount = 0;
        this.moved = false;
    }

    private boolean checkHit(int unitIndex, byte action, int target,
                               boolean fromKeeper) {
        // The unit fails when chance >= roll, so a larger stat lowers the odds of returning true.
        int roll = CupScreen.randomInt(100);
        if (action == 10) {
            if (!fromKeeper) {
                // For action 10 the chance is 50 + stat / 2; a stat of 40 gives 70, so only rolls
                // above 70 return true.
                if (50
                        + this.players[unitIndex].getStat(10) / 2 >=
                        roll) {
                    return false;
                }
                if (this.players[target].teamIndex == 0) {
                    this.selectedIndex = target;
                }
                return true;
            }
            // Action 10 with fromKeeper never returns true.
            return false;
        }
        int chance;
        if (!fromKeeper) {
            // A stat of 80 gives a chance of 60.
            chance = this.players[unitIndex].getStat(10) * 3 / 4;
        } else {
            // Here unitIndex indexes the two-entry keepers array, so it must be 0 or 1.
            chance = this.keepers[unitIndex].getStat(10) * 3 / 4;
        }
        if (chance >= roll) {
            return false;
        }
        if (this.players[target].teamIndex == 0) {
            this.selectedIndex = target;
        }
        return true;
    }

    public final void setSelection(int first, int second) {
        this.selection[0] = first;
        this.selection[1] = second;
    }

    public final int getSelectedIndex() {
        return this.selection[0];
    }

    public final Player getSelectedPlayer() {
        return this.players[this.getSelectedIndex()];
    }

    public final int getTargetIndex() {
        return this.selection[1];
    }

    public final Player getTargetPlayer() {
        return this.players[this.getTargetIndex()];
    }

    public final byte restartType() {
        int target = this.getTargetIndex();
        this.deselectOthers(-1);
        this.ball.state = 0;
        // Bar zone: x from (10200 - 5600) / 2 = 2300 to 7900, and depth at most 2380 for side 1 or
        // at least 13020 for side 0. It sits inside the danger zone, so it must be tested first.
        if (this.players[target].currentPos[0] >=
                (PITCH_SIZE[0] - areaSize[0]) / 2 &&
                this.players[target].currentPos[0] <=
                PITCH_SIZE[0] -
                        (PITCH_SIZE[0] - areaSize[0]) / 2 &&
                ((this.players[target].currentPos[2] <=
                        areaSize[1] && this.players[target].side == 1)
                        || (this.players[target].currentPos[2] >=
                        PITCH_SIZE[1] -
                                areaSize[1] && this.players[target].side == 0))) {
            this.ball.state = 6;
            this.chosenAction = 6;
        } else if (this.players[target].currentPos[0] >=
                (PITCH_SIZE[0] - this.dangerZone[0]) / 2 &&
                this.players[target].currentPos[0] <=
                PITCH_SIZE[0] -
                        (PITCH_SIZE[0] - this.dangerZone[0]) / 2 &&
                ((this.players[target].currentPos[2] <=
                        this.dangerZone[1] &&
                        this.players[target].side == 1)
                        || (this.players[target].currentPos[2] >=
                        PITCH_SIZE[1] -
                                this.dangerZone[1] &&
                        this.players[target].side == 0))) {
            this.ball.state = 6;
            this.chosenAction = 7;
        } else {
            this.chosenAction = 11;
        }
        return this.chosenAction;
    }

    public final void applySubstitutions() {
        this.playersOn.removeAllElements();
        this.playersOff.removeAllElements();
        Vector pairs = new Vector();
        // Ids index this 25-entry table, so every layout entry must lie in 0..24.
        byte[] counts = new byte[25];
        for (int i = 0; i < this.currentLayout.length; i++) {
            counts[this.currentLayout[i]]++;
        }
        // A layout that uses an id twice is left unapplied.
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 1) {
                return;
            }
        }
        // Both arrays are read at indexes 0..10, so each needs at least 11 entries; previousLineup
        // holds the layout applied last time.
        for (int i = 0; i < 11; i++) {
            int unmatched = 0;
            for (int j = 0; j < 11; j++) {
                if (this.currentLayout[i] == this.previousLineup[j] && i != j) {
                    int found = 0;
                    for (int k = 0; k < pairs.size(); k++) {
                        if (((int[]) pairs.elementAt(k))[1] ==
                                this.currentLayout[i]) {
                            found = 1;
                            break;
                        }
                    }
                    // A pair whose second id equals this layout id is already recorded, so the
                    // same exchange is not queued twice.
                    if (found == 0) {
                        pairs.addElement(
                                new int[]{this.currentLayout[i], this.previousLineup[i]});
                    }
                    break;
                }
                if (this.currentLayout[i] != this.previousLineup[j]) {
                    unmatched++;
                }
            }
            // All 11 entries differed, so this id is new to the layout and goes to playersOn.
            if (unmatched == 11) {
                this.playersOn.addElement(new Integer(this.currentLayout[i]));
            }
            int missing = 0;
            for (int k = 0; k < 11; k++) {
                if (this.previousLineup[i] == this.currentLayout[k] && i != k) {
                    break;
                }
                if (this.previousLineup[i] != this.currentLayout[k]) {
                    missing++;
                }
            }
            // This id from the last layout is absent from the new one and goes to playersOff;
            // entries at the same position in the two queues are handled together below.
            if (missing == 11) {
                this.playersOff.addElement(new Integer(this.previousLineup[i]));
            }
        }
        for (int i = 0; i < pairs.size(); i++) {
            int[] pair;
            // Id 10 stands for keepers[0] rather than a unit, so a pair with one side equal to 10
            // attaches the other unit instead of swapping.
            if ((pair = (int[]) pairs.elementAt(i))[0] == 10 && pair[1] != 10) {
                this.keepers[0].swapWith(this.players[pair[1]]);
            } else if (pair[0] != 10 && pair[1] == 10) {
                this.keepers[0].swapWith(this.players[pair[0]]);
            } else {
                this.players[pair[0]].swapWith(this.players[pair[1]]);
                // Both positions are copied before either setPosition, so the second move still
                // sees the first unit's old position.
                int[] pos1 = new int[3];
                int[] pos2 = new int[3];
                System.arraycopy(this.players[pair[0]].currentPos, 0, pos1, 0, pos1.length);
                System.arraycopy(this.players[pair[1]].currentPos, 0, pos2, 0, pos2.length);
                this.players[pair[0]].setPosition(pos2);
                this.players[pair[1]].setPosition(pos1);
            }
        }
        // At most 3 slots, minus one for each flag already set; with 2 flags set only the first
        // queued change is applied.
        int slots = 3;
        for (int i = 0; i < CupScreen.usedFlags.length; i++) {
            if (CupScreen.usedFlags[i]) {
                slots--;
            }
        }
        for (int i = 0; i < Math.min(slots, this.playersOn.size()); i++) {
            this.showingSubstitutions = true;
            // Relies on playersOff having at least as many entries as the count used here, since its
            // element i is read alongside playersOn's.
            int[] ids = new int[]{(int) ((Integer) this.playersOn.elementAt(i)),
                    (int) ((Integer) this.playersOff.elementAt(i))};
            CupScreen.usedFlags[ids[1]] = true;
            int[] stats = ((CupScreen) super.canvas).applyUpgrades(
                    ((CupScreen) super.canvas).playerInfo[ids[0]],
                    ((CupScreen) super.canvas).playerUpgrades[ids[0]]);
            if (ids[1] == 10) {
                this.keepers[0].setStats(stats,
                        ((CupScreen) super.canvas).playerNames[ids[0]]);
            } else {
                this.players[ids[1]].setStats(stats,
                        ((CupScreen) super.canvas).playerNames[ids[0]]);
            }
        }
        // Stores the new layout as the baseline for the next call.
        System.arraycopy(this.currentLayout, 0, this.previousLineup, 0,
                this.previousLineup.length);
        pairs.removeAllElements();
        this.helpShown = true;
    }

    private void startCounterAttack(boolean flag) {
        this.ballMover.speed = 1;
        this
                .faceTarget(this.activeSlot,
                        this.ball.position,
                        this.players[this.activeSlot].currentPos[0], true);
        this.ball.moveTo(this.players[this.activeSlot].currentPos,
                this.activeSlot);
        this.players[this.restartTaker].animStep = this.players[this.restartTaker].animStep + 1;
        this.ball.setHeld(false);
        this.ball.state = 7;
        if (this.players[this.activeSlot].teamIndex == 0) {
            this.selectedIndex = this.activeSlot;
        }
        this.director.setState((byte) 11);
        this.playSound((byte) 8, false);
    }

    private void markAttacked() {
        if (this.director.state == 7 || this.director.state == 6 ||
                this.director.state == 42 || this.director.state == 43) {
            this.commandCount = 2;
        }
    }

    private byte chooseShotKind(int unitIndex) {
        int unusedCount = 0;
        int threshold = 500;
        // A chained play doubles the distance treated as close enough for actions 5 and 6.
        if (this.chainActive) {
            threshold = 1000;
        }
        // Side 1 works from the low end of the depth axis and the other side from the high end.
        // 4620 and 10780 are 3/10 and 7/10 of 15400.
        if (this.players[unitIndex].side == 1) {
            if (this.ball.position[2] < this.nearGoalAreaLine(this.players[unitIndex].direction) +
                    1000 && this.ball.ownerTeam == 0
                    && this.players[unitIndex].targetPos[0] <= PITCH_SIZE[0] / 2) {
                this.markAttacked();
                if (this.ball.position[2] <= threshold) {
                    shotOutcome = 3;
                    return 6;
                }
                return 1;
            } else if (this.ball.position[2] < this.nearGoalAreaLine(this.players[unitIndex].direction) +
                    1000 && this.ball.ownerTeam == 0
                    && this.players[unitIndex].targetPos[0] > PITCH_SIZE[0] / 2) {
                this.markAttacked();
                if (this.ball.position[2] <= threshold) {
                    shotOutcome = 3;
                    return 5;
                }
                return 2;
            } else if (this.ball.position[2] <= PITCH_SIZE[1] * 3 / 10) {
                this.markAttacked();
                return 0;
            } else {
                // Only director states 6, 7, 42 and 43 have their command count changed, as in
                // markAttacked.
                if (this.director.state == 7 || this.director.state == 6 ||
                        this.director.state == 42 || this.director.state == 43) {
                    this.commandCount = -1;
                }
                return 3;
            }
        } else if (this.ball.position[2] >=
                this.farGoalAreaLine(this.players[unitIndex].direction) - 1000
                && this.ball.ownerTeam == 1
                && this.players[unitIndex].targetPos[0] <= PITCH_SIZE[0] / 2) {
            this.markAttacked();
            // With threshold 500 this means depth 14900 or more.
            if (this.ball.position[2] >= PITCH_SIZE[1] - threshold) {
                shotOutcome = 3;
                return 6;
            }
            return 1;
        } else if (this.ball.position[2] >=
                this.farGoalAreaLine(this.players[unitIndex].direction) - 1000
                && this.ball.ownerTeam == 1
                && this.players[unitIndex].targetPos[0] >= PITCH_SIZE[0] / 2) {
            this.markAttacked();
            if (this.ball.position[2] >= PITCH_SIZE[1] - threshold) {
                shotOutcome = 3;
                return 5;
            }
            return 2;
        } else if (this.ball.position[2] >= PITCH_SIZE[1] * 7 / 10) {
            this.markAttacked();
            return 0;
        } else {
            if (this.director.state == 7 || this.director.state == 6 ||
                    this.director.state == 42 || this.director.state == 43) {
                this.commandCount = -1;
            }
            return 3;
        }
    }

    public final byte pickShotTarget(int unitIndex) {
        // When flipped the target is in 0..2, otherwise in 3..5. Shot kinds 5 and 6 use targets 9
        // and 8 and set shotMissed; any other value leaves shotTargetIndex as it was.
        if (this.shotKind == 0) {
            if (this.players[unitIndex].direction != 0 &&
                    this.players[unitIndex].direction != 1) {
                if (this.players[unitIndex].direction == 2) {
                    if (this.flipped) {
                        this.shotTargetIndex = 2;
                    } else {
                        this.shotTargetIndex = 5;
                    }
                } else if (this.flipped) {
                    this.shotTargetIndex = 0;
                } else {
                    this.shotTargetIndex = 3;
                }
            } else {
                // Directions 0 and 1 are reset to 0 and get a random frame.
                this.players[unitIndex].setDirection((byte) 0);
                if (this.flipped) {
                    this.shotTargetIndex = CupScreen.randomInt(3);
                } else {
                    this.shotTargetIndex = CupScreen.randomInt(3) + 3;
                }
            }
        } else if (this.shotKind == 1) {
            if (this.flipped) {
                this.shotTargetIndex = 0;
            } else {
                this.shotTargetIndex = 3;
            }
        } else if (this.shotKind == 2) {
            if (this.flipped) {
                this.shotTargetIndex = 2;
            } else {
                this.shotTargetIndex = 5;
            }
        } else if (this.shotKind == 6) {
            this.shotTargetIndex = 8;
            this.shotMissed = true;
        } else if (this.shotKind == 5) {
            this.shotTargetIndex = 9;
            this.shotMissed = true;
        }
        return this.shotKind;
    }

    public final void playSound(byte sound, boolean loop) {
        this.playSoundAt(sound, loop, 1);
    }

    public final void playSoundAt(byte sound, boolean loop, int times) {
        if (((CupScreen) super.canvas).soundEnabled) {
            // The file is stopped and started again only when a different sound is asked for; a
            // repeat request only resets the play count.
            if (this.currentSound != sound) {
                this.soundPlayer.stop(soundFiles[this.currentSound]);
                this.soundPlayer.load(soundFiles[sound], null, loop);
                this.currentSound = sound;
            }
            if (loop) {
                // A looping sound is given a count of -1 rather than times.
                this.soundPlayer.play(soundFiles[this.currentSound], -1);
            } else {
                this.soundPlayer.play(soundFiles[this.currentSound], times);
            }
        }
    }

    // Sends the unit to a point past the other unit, mirrored from its own position.
    private void startSlide(Player unit, Player other) {
        int[] pos = new int[3];
        System.arraycopy(other.currentPos, 0, pos, 0,
                pos.length);
        // The goal lies past the other unit by half the gap. A unit at x 1000 with the other at
        // 3000 gets a goal of 4000; the height is taken from the other unit.
        pos[0] += (other.currentPos[0] -
                unit.currentPos[0]) / 2;
        pos[2] += (other.currentPos[2] -
                unit.currentPos[2]) / 2;
        unit.setGoalPos(pos);
        this.playSound((byte) 5, false);
    }

    private void updateWindowWidth() {
        // The divisor is 15400 * 2 / 5 = 6160. A depth of 3080 gives half of maxWindowWidth, and
        // depths past 6160 give a negative offset.
        this.windowWidth = this.maxWindowWidth - this.players[this.selectedIndex].currentPos[2] *
                this.maxWindowWidth / (PITCH_SIZE[1] * 2 / 5);
    }

    public final void onSuspend() {
        super.onSuspend();
        // The timer is paused only once, even when onSuspend runs again.
        if (!this.director.paused) {
            this.director.pauseTimer();
        }
    }

    public final void onResume() {
        // Input state 1 always takes command -7; the others are skipped while a command is
        // pending.
        if (this.director.state == 1) {
            this.onCommand(-7, CupScreen.skipText);
        } else if (!this.commandPending) {
            if (this.director.state == 37 || this.director.state == 38 ||
                    this.director.state == 39 || this.director.state == 40) {
                this.onCommand(-6, CupScreen.infoText);
            } else {
                this.onCommand(-6, CupScreen.menuText);
            }
        }
    }

    public final void sendOff(int index)
    {
        // On team 0 the selection is recomputed first, while the eliminated unit is still unlocked
        // and in place.
        if(players[index].teamIndex == 0)
        {
        	selectedIndex = computeDistance(players[index].teamIndex, players[index].currentPos, 100, 0);
        }
        
        // Indices 0–9 form one side and 10–19 the other. The fourth elimination on either side
        // ends the game; later ones leave gameOver true.
        if(index <= 9)
        {
    		sentOffFirstSide++;
    		if(sentOffFirstSide == 4)
            {
            	gameOver = true;
            }
    	}else{
    		sentOffSecondSide++;
    		if(sentOffSecondSide == 4)
            {
            	gameOver = true;
            }
    	}
    		
        players[index].sentOff = true;
        // Coordinate 2 becomes 30800, twice PITCH_SIZE[1], so the sent-off unit sits well outside
        // the pitch.
        players[index].setCoord(2, PITCH_SIZE[1] * 2);
        // Only players of the first side (0–9) are marked used in the cup rankings, via the ranking
        // at the same index.
        if(index <= 9)
            CupScreen.setUsed(((CupScreen) super.canvas).getLineup()[index], true);
    }
    
    private void beginAction(boolean side, byte action, int delay, boolean reverse)
    {
        // Ball state 2 acts with lastKicker, any other state with the selected unit.
        if(ball.state == 2)
            actingIndex = lastKicker;
        else
            actingIndex = selectedIndex;
        moving = false;
        players[actingIndex].setState((byte)9);
        ball.startMove(players[actingIndex].currentPos, action, side, reverse);
        ball.setHeld(false);
        // State 7 is what the press and release handlers test (ball.state != 7) to refuse a new
        // timed action while this one runs.
        ball.state = 7;
        players[actingIndex].animStep = players[actingIndex].animStep + 1;
        playSound((byte)3, false);
    }
    
    private void beginDefaultAction(boolean side, byte action)
    {
        beginAction(side, action, 150, false);
    }
    
    public final void onEvent(Message message)
    {
    }
    
    public final void onRelease(int[] keys)
    {
        if(director.state != 37)
        {
            if(director.state == 39)
            {
                if(keys[0] == -5 && !passDrillDone)
                {
                    if(director.currentActionCode() == 62)
                    {
                        // 350 ms separates a tap from a hold. Code 62 commits on a tap and starts
                        // a default action on a hold; code 64 below does the reverse.
                        if(System.currentTimeMillis() - startTime <= 350L)
                        {
                            passBall(0, 1, true, true);
                        } else
                        {
                            ballMover.speed = 1;
                            beginDefaultAction(false, players[selectedIndex].direction);
                        }
                        // Once set, passDrillDone makes the guard above reject further fire releases in
                        // this state while it stays set.
                        passDrillDone = true;
                    } else
                    if(director.currentActionCode() == 64)
                    {
                        if(System.currentTimeMillis() - startTime > 350L)
                        {
                            passBall(0, 1, true, false);
                        } else
                        {
                            beginDefaultAction(true, players[selectedIndex].direction);
                        }
                        passDrillDone = true;
                    }
                    frameCount = 0;
                    clearTimers();
                } else
                if(keys[0] == -1 || keys[0] == -2)
                    menu.handleInput(keys);
            }
        } else
        if(keys[0] == -5)
        {
            if(timing)
            {
                // The elapsed time is shifted down by 40 ms before it is compared, so a release
                // 640 ms after the press counts as 600. With windowStart 600 and windowWidth 300,
                // 600–750 lands in this first branch (flipped false), 751–900 in the next (flipped
                // true), under 600 counts as early and over 900 disqualifies. windowWidth / 2 is
                // integer division, so an odd offset rounds the midpoint down.
                long skillTiming = (System.currentTimeMillis() - startTime) + -40L;
                // released within the first half of the timing window
                if(windowStart <= skillTiming && skillTiming <= windowStart + windowWidth / 2)
                {
                    flipped = false;
                    pickShotTarget(selectedIndex);
                    players[selectedIndex].setState((byte)3);
                    shotDrillFailed = false;
                    shotMissed = false;
                } else
                // released within the second half of the timing window
                if(skillTiming > windowStart + windowWidth / 2 && skillTiming <= windowStart + windowWidth)
                {
                    flipped = true;
                    pickShotTarget(selectedIndex);
                    players[selectedIndex].setState((byte)3);
                    shotDrillFailed = false;
                    shotMissed = false;
                } else
                if(windowStart > skillTiming)
                {
                	// released too early
                    beginDefaultAction(true, (byte)0);
                    players[selectedIndex].setState((byte)0);
                    players[selectedIndex].steerTo(ball.position);
                    shotDrillFailed = true;
                    frameCount = 0;
                } else
                {
                    shotMissed = true;
                    flipped = true;
                    pickShotTarget(selectedIndex);
                    players[selectedIndex].setState((byte)3);
                    shotDrillFailed = true;
                }
                clearTimers();
            }
        } else
        if(keys[0] == -1 || keys[0] == -2)
            menu.handleInput(keys);
        if(director.state == 11)
        {
            if(selectedIndex == -1)
            {
                clearTimers();
            } else
            {
                // && binds before ||, so director.state != 27 only guards state 14; states 0, 1 and
                // 13 pass on their own. Inside this branch director.state is 11, so that check always
                // holds.
                if(players[selectedIndex].getState() == 0 || players[selectedIndex].getState() == 1 || players[selectedIndex].getState() == 13 || players[selectedIndex].getState() == 14 && director.state != 27)
                {
                    for(int j = 0; j < keys.length; j++)
                        switch(keys[j])
                        {
                        case -5: 
                            if(moving && ball.ownerTeam == 0 && timing && ball.state != 7)
                            {
                                long skillTiming = (System.currentTimeMillis() - startTime) + -40L;
                                blockedByUnit = true;
                                // Shot kind 3 never opens a timing window and falls to the
                                // tap/hold rule below. A release before the windowStart also falls
                                // there instead of counting as early.
                                if(shotKind != 3 && windowStart <= skillTiming)
                                {
                                	if(windowStart <= skillTiming && skillTiming <= windowStart + windowWidth / 2)
                                    {
                                        flipped = false;
                                        pickShotTarget(selectedIndex);
                                        players[selectedIndex].setState((byte)3);
                                    } else 
                                    if(skillTiming > windowStart + windowWidth / 2 && skillTiming <= windowStart + windowWidth)
                                    {
                                        flipped = true;
                                        pickShotTarget(selectedIndex);
                                        players[selectedIndex].setState((byte)3);
                                    } else
                                    {
                                    	// released too late
                                        shotMissed = true;
                                        flipped = true;
                                        pickShotTarget(selectedIndex);
                                        players[selectedIndex].setState((byte)3);
                                    }
                                } else
                                {
                                    // A release within 350 ms is a tap. With confirmed set it
                                    // commits to activeSlot, and if the ball is aimed the
                                    // selection moves to that unit with state reset to 0.
                                    if(System.currentTimeMillis() - startTime <= 350L)
                                    {
                                        if(confirmed)
                                        {
                                            passBall(ball.ownerIndex, activeSlot, false, false);
                                            if(ball.aimed)
                                            {
                                                selectedIndex = activeSlot;
                                                players[activeSlot].setState((byte)0);
                                            }
                                        } else
                                            beginDefaultAction(true, players[selectedIndex].direction);
                                        confirmed = false;
                                    } else
                                    if(blockedLeft)
                                    {
                                        passBall(ball.ownerIndex, activeSlot, false, false);
                                        if(ball.aimed)
                                        {
                                            selectedIndex = activeSlot;
                                            players[activeSlot].setState((byte)0);
                                        }
                                    } else
                                        beginDefaultAction(false, players[selectedIndex].direction);
                                    blockedLeft = false;
                                }
                                // Clearing windowStartSet lets the next press recompute the windowStart from
                                // the unit's current coordinate.
                                windowStartSet = false;
                            }
                            clearTimers();
                            break;

                        default:
                            break;
                        }

                    if(players[selectedIndex].hasNoKeys())
                        players[selectedIndex].slowed = true;
                } else
                if(players[selectedIndex].getState() == 21)
                {
                }
            }
        } else
        if(director.state == 14 && userKeeperHasBall)
        {
            if(keys[0] == -5 && keeperPressHeld)
            {
                // A tap within 350 ms throws (keeper state 12 and a keeper pass); a longer hold
                // kicks long with state 11. Both count as an action and use up userKeeperHasBall.
                if(System.currentTimeMillis() - startTime <= 350L)
                {
                    actionCount++;
                    keepers[0].setState((byte)12);
                    userKeeperHasBall = false;
                    keeperThrows = true;
                    keeperPass(0, activeSlot);
                } else
                {
                    actionCount++;
                    keepers[0].setState((byte)11);
                    userKeeperHasBall = false;
                    keeperThrows = false;
                }
                keeperPressHeld = false;
                clearTimers();
            }
        } else
        if(director.state == 32 || director.state == 33)
            menu.disableArrow(keys[0]);
        for(int i = 0; i < keys.length; i++)
        {
            switch(keys[i])
            {
            case 49: // '1'
            case 51: // '3'
            case 55: // '7'
            case 57: // '9'
            case -4: // '\uFFFC'
            case -3: // '\uFFFD'
            case -2: // '\uFFFE'
            case -1: // '\uFFFF'
                // Releasing a direction key clears its bit on every unit. j runs 0..7, so
                // Player.directionCodes needs at least 8 entries, and all 20 unit slots must be
                // filled or the inner loop throws.
                for(int j = 0; j <= 7; j++)
                {
                    if(keys[i] != Player.directionCodes[j])
                        continue;
                    for(int m = 0; m < players.length; m++)
                        players[m].setKeyBit((byte)j, 0, false);

                    break;
                }

                break;
            }
        }
    }
    
    public final void onPress(int[] keys)
    {
        if(!paused)
        {
            if(director.state == 37)
            {
                if((director.currentActionCode() == 41 || director.currentActionCode() == 43) && keys[0] == -5)
                {
                    if(!drillPressSpent)
                    {
                        // Shot kind 3 starts no timer, yet drillPressSpent is still set, so the press
                        // is consumed.
                        shotKind = chooseShotKind(selectedIndex);
                        if(shotKind != 3)
                        {
                            startTime = System.currentTimeMillis();
                            duration = 1000L;
                            timing = true;
                            if(!windowStartSet)
                            {
                                // Budget in ms is coordinate 2 × 1000 / gaugeDepthScale, multiplied
                                // before dividing so only the final result is truncated; e.g. 600
                                // × 1000 / 1200 = 500. gaugeDepthScale must be nonzero, and a coordinate
                                // above 2,147,483 overflows the int product. windowStartSet keeps the
                                // first value until a release clears it.
                                windowStart = (players[selectedIndex].currentPos[2] * 1000) / gaugeDepthScale;
                                windowStartSet = true;
                                // A fixed window here; the field press path below sizes it from
                                // the depth (updateWindowWidth).
                                windowWidth = 300;
                            }
                        }
                        drillPressSpent = true;
                        frameCount = 0;
                        setLabels((String)null, (String)null);
                    }
                }
            } else
            if(director.state == 39)
            {
                if((director.currentActionCode() == 62 || director.currentActionCode() == 64) && keys[0] == -5)
                {
                    if(!drillPressSpent)
                    {
                        startTime = System.currentTimeMillis();
                        duration = 700L;
                        timing = true;
                        drillPressSpent = true;
                    }
                }
            } else
            if(director.state == 38)
            {
                if(director.currentActionCode() == 51 && keys[0] == -5)
                {
                    if(!drillPressSpent)
                    {
                        // Two presses are needed: the first moves gaugePhase 1→2 and sets
                        // gaugeSpeed to 8 without consuming the item, and the second sends the
                        // unit to the ball and sets drillPressSpent.
                        if(gaugePhase == 1)
                        {
                            gaugePhase = 2;
                            gaugeSpeed = 8;
                        } else
                        if(gaugePhase == 2)
                        {
                            players[selectedIndex].setGoalPos(ball.position);
                            players[selectedIndex].setState((byte)1);
                            gaugePhase = 3;
                            drillPressSpent = true;
                        }
                        frameCount = 0;
                        setLabels((String)null, (String)null);
                    }
                }
            } else
            if(director.state == 40 && (director.currentActionCode() == 72 || director.currentActionCode() == 74) && keys[0] == -5 && !drillPressSpent)
            {
                int distance;
                // Squared distances avoid a square root: 122500 is 350² and 302500 is 550².
                // Exactly 122500 takes the near branch, and anything past 550 does nothing but
                // still sets drillPressSpent, so the press is spent.
                if((distance = ball.distanceSquared(players[selectedIndex].currentPos, players[ball.ownerIndex].currentPos)) <= 122500)
                {
                    players[selectedIndex].setState((byte)22);
                    winUserTackle(selectedIndex);
                    ball.setPosition(players[selectedIndex].currentPos);
                } else
                if(distance >= 122500 && distance <= 302500)
                {
                    startSlide(players[selectedIndex], players[ball.ownerIndex]);
                    if(!blockedByUnit && ball.state != 7)
                    {
                        players[selectedIndex].setState((byte)22);
                        // players[10] is the first slot of the second side.
                        winTackle(players[selectedIndex], players[10], order[players[selectedIndex].orderSlot]);
                    }
                    vibrate2();
                    players[selectedIndex].setState((byte)29);
                }
                drillPressSpent = true;
                frameCount = 0;
            }
            if(fadeDone)
            {
                if(director.state == 11 && selectedIndex != -1)
                {
                    for(int i = 0; i < keys.length; i++)
                        if(keys[i] == 42)
                        {
                            // Key 42 ('*') queues a move when the ball is in state 6 with move
                            // mode 1, or an attack in state 7 or 0 with a nonzero move mode.
                            if(ball.ownerTeam == 1 && ball.state == 6)
                            {
                                queuedUnitIndex = selectedIndex;
                                moveQueued = true;
                            } else
                            if(ball.ownerTeam != 0 && (ball.state == 7 || ball.state == 0))
                            {
                                queuedUnitIndex = selectedIndex;
                                attackQueued2 = true;
                            }
                            break;
                        }

                    if(ball.state == 6 && ball.ownerTeam == 1 && players[selectedIndex].getState() != 29)
                    {
                        for(int l = 0; l < keys.length; l++)
                            if(keys[l] == -5)
                            {
                                int distance = 0;
                                if((distance = ball.distanceSquared(players[selectedIndex].currentPos, players[ball.ownerIndex].currentPos)) <= 122500)
                                {
                                    players[selectedIndex].setState((byte)22);
                                    tackleWon = tryTackle(players[selectedIndex], players[ball.ownerIndex], order[players[selectedIndex].orderSlot], selectedIndex, false);
                                } else
                                if(distance >= 122500 && distance <= 302500)
                                {
                                    vibrate2();
                                    startSlide(players[selectedIndex], players[ball.ownerIndex]);
                                    if(!blockedByUnit)
                                        tackleWon = tryTackle(players[selectedIndex], players[ball.ownerIndex], order[players[selectedIndex].orderSlot], selectedIndex, true);
                                    players[selectedIndex].setState((byte)29);
                                }
                                break;
                            }

                    }
                    // As above, && binds first: animStep == 0 and director.state == 11 only constrain
                    // state 14, while states 0, 1 and 13 always enter.
                    if(players[selectedIndex].getState() == 0 || players[selectedIndex].getState() == 1 || players[selectedIndex].getState() == 13 || players[selectedIndex].getState() == 14 && players[selectedIndex].animStep == 0 && director.state == 11)
                    {
                        for(int i1 = 0; i1 < keys.length; i1++)
                        {
                            switch(keys[i1])
                            {
                            case 49: // '1'
                            case 51: // '3'
                            case 55: // '7'
                            case 57: // '9'
                            case -4: // '\uFFFC'
                            case -3: // '\uFFFD'
                            case -2: // '\uFFFE'
                            case -1: // '\uFFFF'
                                for(int n = 0; n <= 7; n++)
                                {
                                    if(keys[i1] != Player.directionCodes[n])
                                        continue;
                                    players[selectedIndex].setState((byte)1);
                                    players[selectedIndex].slowed = false;
                                    break;
                                }

                                break;
                            }
                        }

                        if(moving && ball.ownerTeam == 0 && !timing && ball.state != 7)
                        {
                            for(int j1 = 0; j1 < keys.length; j1++)
                            {
                                if(keys[j1] != -5)
                                    continue;
                                // startTime is taken before chooseShotKind so the window measures
                                // from the key press.
                                startTime = System.currentTimeMillis();
                                shotKind = chooseShotKind(selectedIndex);
                                if(shotKind != 3)
                                {
                                    duration = 1000L;
                                    if(!windowStartSet)
                                    {
                                        windowStart = (players[selectedIndex].currentPos[2] * 1000) / gaugeDepthScale;
                                        windowStartSet = true;
                                        // The timing window is sized only when the windowStart is
                                        // first computed, not on every press.
                                        updateWindowWidth();
                                    }
                                } else
                                {
                                    duration = 700L;
                                }
                                timing = true;
                                break;
                            }
                        }
                    }
                } else
                if(director.state != 21 && director.state != 42 && director.state != 43)
                {
                    if(director.state != 20 && director.state != 28)
                    {
                        if(director.state == 14 && userKeeperHasBall)
                        {
                            if(keys[0] == -5)
                            {
                                startTime = System.currentTimeMillis();
                                timing = true;
                                duration = 700L;
                                keeperPressHeld = true;
                            } else
                            if(keys[0] == 42)
                            {
                            	nextReceiver();
                            }
                        } else
                        if(director.state == 35)
                        {
                            if(menuState == 0)
                                if(keys[0] == -5)
                                {
                                	nextThrowInReceiver();
                                    players[restartTaker].setState(lastUnitState);
                                    commandCount++;
                                    // After restoring the saved state, 25 becomes 20 and 24
                                    // becomes 23, and the result is saved for the next command.
                                    if(players[restartTaker].getState() == 25)
                                        players[restartTaker].setState((byte)20);
                                    else
                                    if(players[restartTaker].getState() == 24)
                                        players[restartTaker].setState((byte)23);
                                    lastUnitState = players[restartTaker].getState();
                                } else
                                if(keys[0] == 42)
                                	takeThrowIn();

                        } else
                        if(director.state == 1)
                        {
                            if((director.currentActionCode() == 0 || director.currentActionCode() == 16) && abilityArgs != null && (keys[0] == -1 || keys[0] == -2))
                                menu.handleKey((CupScreen)super.canvas, keys[0], abilityArgs, true);
                        }
                    } else
                    if(getTargetPlayer().teamIndex == 0 && gaugePhase != 20 && gaugePhase != 3 && gaugePhase != 11)
                        if(keys[0] == -5)
                        {
                            if(receiverRank == 2)
                                advanceState();
                            else
                            {
                                gaugePhase = 10;
                                advanceState();
                            }
                        } else
                        if(keys[0] == 42 && gaugePhase != 2)
                        {
                            // Shot kind 3 cycles receiverRank over 0–1 and others over 0–2;
                            // reaching 2 advances the state at once instead of picking a target
                            // slot.
                            if(shotKind == 3)
                                receiverRank = (receiverRank + 1) % 2;
                            else
                                receiverRank = (receiverRank + 1) % 3;
                            gaugePhase = 0;
                            if(receiverRank == 2)
                                advanceState();
                            else
                                activeSlot = computeDistance(getTargetPlayer().teamIndex, getTargetPlayer().currentPos, 100, receiverRank);
                        }
                } else
                // In 42/43 the kicker is unset (-1) until the first handleChoice frame.
                if(getTargetIndex() != -1 && getTargetPlayer().teamIndex == 0)
                {
                    if(keys[0] == -5)
                        advanceState();
                } else
                if(getTargetIndex() != -1 && getTargetPlayer().teamIndex == 1 && gaugePhase == 30)
                    for(int k1 = 0; k1 < keys.length; k1++)
                    {
                        // All four button bits of the active team are cleared once per key batch
                        // before any key sets them. Fire picks bit 0 or 1 with even odds, and the
                        // two direction keys also set bit 2 or 3.
                        if(k1 == 0)
                            for(int l1 = 0; l1 <= 3; l1++)
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)l1, 0, false);

                        switch(keys[k1])
                        {
                        case -5:
                            if(CupScreen.randomInt(2) == 0)
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)0, 0, true);
                            else
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)1, 0, true);
                            break;

                        case -4: // '\uFFFC'
                            keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)2, 0, true);
                            if(CupScreen.randomInt(2) == 0)
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)0, 0, true);
                            else
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)1, 0, true);
                            break;

                        case -3: // '\uFFFD'
                            keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)3, 0, true);
                            if(CupScreen.randomInt(2) == 0)
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)0, 0, true);
                            else
                                keepers[getSelectedPlayer().teamIndex].setKeyBit((byte)1, 0, true);
                            break;
                        }
                    }

            }
            if(director.state != 11 && forwardInput)
                menu.handleInput(keys);
        } else
        if(director.state == 32)
        {
            menu.enableArrow(keys[0]);
            // The lineup is copied so handleKey works on a separate array. Its result is written
            // back only for the four keys listed.
            int playerNames[] = new int[((CupScreen)super.canvas).getLineup().length];
            System.arraycopy(((CupScreen)super.canvas).getLineup(), 0, playerNames, 0, playerNames.length);
            if(keys[0] == -1 || keys[0] == -2 || keys[0] == -5 || keys[0] == 42)
            {
                currentLayout = menu.handleKey((CupScreen)super.canvas, keys[0], playerNames, true);
                ((CupScreen)super.canvas).setLineup(currentLayout);
            }
        } else
        if(director.state == 33)
        {
            menu.enableArrow(keys[0]);
            menu.pressKey((CupScreen)super.canvas, keys[0]);
        } else
        if(!forced && !commandPending)
        {
            // navigate returns the row under the ball, and rowTypes chooses what fire does
            // there: 0 resumes, 1 opens the ranking page, 2 and 3 toggle by slot value, 4 opens a
            // confirmation.
            int pageIndex = menu.navigate(keys[0]);
            lastKeyAction = director.state;
            if(menu.rowTypes[pageIndex] == 0)
            {
                if(keys[0] == -5)
                {
                    if(!director.paused)
                        director.resumeTimer();
                    paused = false;
                    director.setState(lastKeyAction);
                    syncTurns();
                    setLabels(CupScreen.menuText, pendingText);
                    frameCount = 0;
                }
            } else
            if(menu.rowTypes[pageIndex] == 1)
            {
                if(keys[0] == -5)
                {
                    if(director.state != 32)
                        director.setState((byte)32);
                    if(helpShown)
                    {
                        previousLineup = menu.loadPage((CupScreen)super.canvas, ((CupScreen)super.canvas).getLineupNames(), ((CupScreen)super.canvas).getLineup(), menu.panelTop, 0, true, true);
                        helpShown = false;
                    } else
                    {
                        menu.loadPage((CupScreen)super.canvas, ((CupScreen)super.canvas).getLineupNames(), ((CupScreen)super.canvas).getLineup(), menu.panelTop, 0, true, true);
                    }
                    setLabels(CupScreen.menuText, null);
                }
            } else
            if(menu.rowTypes[pageIndex] == 2)
            {
                if(menu.getSlotsTable()[pageIndex][0] == 0)
                    ((CupScreen)super.canvas).setSound(true);
                else
                if(menu.getSlotsTable()[pageIndex][0] == 1)
                    ((CupScreen)super.canvas).setSound(false);
            } else
            if(menu.rowTypes[pageIndex] == 3)
            {
                if(menu.getSlotsTable()[pageIndex][0] == 0)
                    ((CupScreen)super.canvas).vibrationEnabled = true;
                else
                if(menu.getSlotsTable()[pageIndex][0] == 1)
                    ((CupScreen)super.canvas).vibrationEnabled = false;
            } else
            if(menu.rowTypes[pageIndex] == 4 && keys[0] == -5)
            {
                commandPending = true;
                setLabels(CupScreen.yesText, CupScreen.noText);
            }
        }
        for(int i2 = 0; i2 < keys.length; i2++)
        {
            switch(keys[i2])
            {
            case 49: // '1'
            case 51: // '3'
            case 55: // '7'
            case 57: // '9'
            case -4: // '\uFFFC'
            case -3: // '\uFFFD'
            case -2: // '\uFFFE'
            case -1: // '\uFFFF'
                for(int k2 = 0; k2 <= 7; k2++)
                {
                    if(keys[i2] != Player.directionCodes[k2])
                        continue;
                    // The same loop on press sets the bit on all 20 players from the canvas key
                    // states, so every slot must be non-null here too.
                    for(int i3 = 0; i3 < players.length; i3++)
                        players[i3].setKeyBit((byte)k2, ((GameCanvas)super.canvas).getKeyStates(), true);

                    break;
                }

                break;
            }
        }

        // Only while paused with debugMode set, '1' and '3' add an entry labelled "CHEAT" for
        // side 0 or 1.
        if(paused && debugMode) //CHEATS
            if(keys[0] == 49)
                ((CupScreen)super.canvas).addEvent(0, 0, director.timeLabel, "CHEAT");
            else
            if(keys[0] == 51)
                ((CupScreen)super.canvas).addEvent(1, 10, director.timeLabel, "CHEAT");
    }

    /**
     * Commands are matched by their label text from CupScreen. Type -6 is handled first. Input
     * states 32 and 33 toggle between the ranking page and the stat page, and every other state
     * handles the remaining labels.
     */
    public final void onCommand(int type, String command) {
        if (type == -6) {
            if (CupScreen.infoText.equals(command)) {
                this.paused = true;
                this.forced = true;
                this.director.refreshIfVisible();
                return;
            }
            if (this.director.state != 32 && this.director.state != 33) {
                if (CupScreen.menuText.equals(command)) {
                    // The current text is saved before the tab menu takes over the screen.
                    this.pendingText = super.rightLabel;
                    if (!this.director.paused) {
                        this.director.pauseTimer();
                    }
                    this.paused = true;
                    this.menu.buildTabMenu((CupScreen) super.canvas, this.director.state == 11);
                    this.menu.setClipRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                    this.setLabels(CupScreen.menuText, null);
                    this.director.pauseTimer();
                    return;
                }
                if (this.commandPending && CupScreen.yesText.equals(command)) {
                    // The flag is cleared first so a repeated command cannot send twice. The
                    // cleanup runs before the message, and goTo runs even for a mode outside 0..2,
                    // which sends nothing.
                    this.commandPending = false;
                    ((CupScreen) super.canvas).resetPeriod();
                    CupScreen.clearUsed();
                    CupScreen.clearPool();
                    CupScreen.clearQueue();
                    switch(CupScreen.getCurrentMode()) {
                        case 0: {
                            super.canvas.postMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), null));
                            break;
                        }
                        case 1: {
                            super.canvas.postMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), null));
                            break;
                        }
                        case 2: {
                            super.canvas.postMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), null));
                            break;
                        }
                    }
                    super.canvas.removeActor(super.name);
                    return;
                }
            } else if (CupScreen.menuText.equals(command)) {
                this.paused = true;
                this.director.setState((byte)11);
                this.menu.buildTabMenu((CupScreen) super.canvas, this.director.state == 11);
                this.setLabels(CupScreen.menuText, null);
                return;
            }
        } else if (this.director.state == 32) {
            if (CupScreen.okText.equals(command)) {
                this.director.setState((byte)33);
                this.setLabels(CupScreen.menuText, CupScreen.backText);
                this.menu.buildTacticMenu((CupScreen) super.canvas);
                return;
            }
        } else if (this.director.state == 33) {
            if (CupScreen.backText.equals(command)) {
                this.director.setState((byte)32);
                this.menu.loadPage((CupScreen) super.canvas, null, ((CupScreen) super.canvas).getLineup(), this.menu.panelTop, 0, true, true);
                this.setLabels(CupScreen.menuText, CupScreen.okText);
                return;
            }
        } else {
            if (CupScreen.skipText.equals(command)) {
                this.handleState();
                this.timer = 100000;
                this.forwardInput = false;
                return;
            }
            if (this.commandPending && CupScreen.noText.equals(command)) {
                this.commandPending = false;
                if (this.director.state != 38 && this.director.state != 39 && this.director.state != 37 && this.director.state != 40) {
                    this.menu.buildTabMenu((CupScreen) super.canvas, this.director.state == 11);
                    this.setLabels(CupScreen.menuText, null);
                    return;
                }
                this.paused = false;
                this.setLabels(CupScreen.infoText, CupScreen.quitText);
                return;
            }
            if (this.director.state == 37 || this.director.state == 38 || this.director.state == 39 || this.director.state == 40) {
                // This is a two-step confirm. Quit pauses and arms commandPending;
                // yesText then confirms, or noText backs out.
                if (CupScreen.quitText.equals(command)) {
                    this.paused = true;
                    this.setLabels(CupScreen.yesText, CupScreen.noText);
                    this.commandPending = true;
                    return;
                }
                if (this.commandPending && CupScreen.yesText.equals(command)) {
                    this.commandPending = false;
                    ((CupScreen) super.canvas).resetPeriod();
                    super.canvas.postMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), null));
                    super.canvas.removeActor(super.name);
                }
            }
        }
    }

    /**
     * Codes not listed leave the labels and the pause state untouched.
     */
    private void handleState() {
        switch(this.director.currentActionCode()) {
            case 40:
            case 42:
            case 50:
            case 61:
            case 63:
            case 71:
            case 73: {
                this.setLabels(CupScreen.infoText, CupScreen.quitText);
                this.paused = false;
                this.forced = false;
                return;
            }
            case 44:
            case 52:
            case 65:
            case 75: {
                this.sendInitialMessage();
                break;
            }
        }
    }

    /**
     * Chooses shotOutcome and starts the ball move toward the matching target. A shotTargetIndex of -1
     * means no frame is chosen yet, and it is filled in before the targets use it.
     */
    public final void shoot(int unitIndex) {
        this.lastKicker = unitIndex;
        this.deselectOthers(this.lastKicker);
        if (this.players[unitIndex].autoShot) {
            // shotMissed is set when pressuredMissChance is at least the random draw.
            if (this.pressuredMissChance >= CupScreen.randomInt(100)) {
                this.shotMissed = true;
            } else {
                this.shotMissed = false;
            }
            this.shotTargetIndex = -1;
            this.players[unitIndex].clearAutoShot();
        }
        if (this.director.state == 37) {
            if (this.shotMissed) {
                shotOutcome = 3;
                this.shotMissed = false;
            } else {
                shotOutcome = 4;
                if (this.director.currentActionCode() == 43) {
                    this.shotTargetIndex = 0;
                } else {
                    this.shotTargetIndex = 1;
                }
            }
        } else if (this.director.state == 38) {
            this.setLabels((String)null, (String)null);
            if (this.shotMissed) {
                shotOutcome = 3;
                this.freeKickDrillFailed = true;
                this.shotMissed = false;
            } else {
                shotOutcome = 4;
            }
        } else if (this.director.state != 21 && this.director.state != 42 && this.director.state != 43) {
            this.rollShotOutcome(unitIndex);
        } else if (this.getSelectedPlayer().teamIndex == 1) {
            if (!this.shotMissed) {
                if (this.waitChance >= CupScreen.randomInt(100)) {
                    shotOutcome = 0;
                } else {
                    shotOutcome = 4;
                }
            } else {
                shotOutcome = 3;
            }
        } else if (this.shotTargetIndex == this.keepers[0].diveFromKeys()) {
            shotOutcome = 0;
        } else if (CupScreen.randomInt(100) < 50) {
            shotOutcome = 3;
        } else {
            shotOutcome = 4;
        }
        if (this.shotTargetIndex == -1) {
            if (this.director.state == 20) {
                this.shotTargetIndex = CupScreen.randomInt(6);
            } else {
                this.shotKind = this.chooseShotKind(this.lastKicker);
                this.flipped = CupScreen.randomInt(2) != 0;
                this.pickShotTarget(unitIndex);
            }
        }
        // Frames 1 and 4 always allow fleeing. Other frames clear canFlee on a coin flip and
        // otherwise keep its previous value.
        if (shotOutcome == 0) {
            if (this.shotTargetIndex != 1 && this.shotTargetIndex != 4) {
                if (CupScreen.randomInt(2) == 0) {
                    this.ball.canFlee = false;
                }
            } else {
                this.ball.canFlee = true;
            }
        }
        // Units 0..9 map to currentIndex 0 and players 10..19 to 1. Only the first group triggers
        // vibrate2 below.
        if (this.lastKicker <= 9) {
            this.currentIndex = 0;
        } else {
            this.currentIndex = 1;
        }
        if (this.director.state == 28) {
            this.ball.attackingTeam = this.players[this.lastKicker].teamIndex;
            this.players[this.lastKicker].setState((byte)0);
        } else {
            this.players[this.lastKicker].setState((byte)4);
            this.ball.attackingTeam = this.players[this.lastKicker].teamIndex;
        }
        this.ball.ownerIndex = -1;
        this.ball.ownerTeam = -1;
        this.turnPending = false;
        if (this.freeKickShot) {
            if (shotOutcome == 3) {
                // The queued fallback picks missTargets entry 6 or 7 at random instead of the entry
                // for shotTargetIndex.
                this.ballMover.startMove(this.ball.position, missTargets[this.players[this.lastKicker].side == 1 ? 1 : 0][CupScreen.randomInt(2) + 6], 350, false, true);
                this.ball.state = 2;
                this.ball.phase = 4;
            } else if (shotOutcome == 0 || shotOutcome == 4) {
                if (shotOutcome == 0) {
                    this.ball.phase = 2;
                } else {
                    this.ball.phase = 3;
                }
                // Clamped to 0..5 because it indexes shotTargets here. The arc height is 120 for
                // frames 0 and 3, 60 for frames 2 and 5, and a coin flip between the two for
                // frames 1 and 4.
                this.shotTargetIndex = Math.min(5, Math.max(0, this.shotTargetIndex));
                if (this.shotTargetIndex != 0 && this.shotTargetIndex != 3) {
                    if (this.shotTargetIndex != 2 && this.shotTargetIndex != 5) {
                        // The third argument is the x plus z distance to the shot target divided
                        // by 5. A unit at x 5000, z 3000 heading for x 4000, z 5000 gets (1000 +
                        // 2000) / 5 = 600.
                        this.ballMover.startMove(this.ball.position, shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex], (Math.abs(this.players[unitIndex].currentPos[0] - shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex][0]) + Math.abs(this.players[unitIndex].currentPos[2] - shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex][2])) / 5, CupScreen.randomInt(2) == 0 ? 60 : 120, false, this.ball.aimed, 250);
                    } else {
                        this.ballMover.startMove(this.ball.position, shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex], (Math.abs(this.players[unitIndex].currentPos[0] - shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex][0]) + Math.abs(this.players[unitIndex].currentPos[2] - shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex][2])) / 5, 60, false, this.ball.aimed, 250);
                    }
                } else {
                    this.ballMover.startMove(this.ball.position, shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex], (Math.abs(this.players[unitIndex].currentPos[0] - shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex][0]) + Math.abs(this.players[unitIndex].currentPos[2] - shotTargets[this.players[unitIndex].side == 1 ? 1 : 0][this.shotTargetIndex][2])) / 5, 120, false, this.ball.aimed, 250);
                }
                this.ball.state = 1;
            }
        } else if (shotOutcome == 0) {
            // This works on a copy so the 250 offset never alters the shared shotTargets table.
            // Side 1 moves the target 250 further along z and the other side moves it 250 back.
            int[] newPos = new int[3];
            System.arraycopy(shotTargets[this.players[this.lastKicker].side == 1 ? 1 : 0][this.shotTargetIndex], 0, newPos, 0, newPos.length);
            if (this.players[this.lastKicker].side == 1) {
                newPos[2] = newPos[2] + 250;
            } else {
                newPos[2] = newPos[2] - 250;
            }
            this.ballMover.startMove(this.ball.position, newPos, 350, false, true);
            this.ball.state = 2;
            this.ball.phase = 2;
        } else if (shotOutcome == 4) {
            // Unlike the queued branch, shotTargetIndex is not clamped here, so it must already be a
            // valid index into shotTargets and missTargets.
            this.ballMover.startMove(this.ball.position, shotTargets[this.players[this.lastKicker].side == 1 ? 1 : 0][this.shotTargetIndex], 350, false, true);
            this.ball.state = 2;
            this.ball.phase = 3;
        } else if (shotOutcome == 3) {
            this.ballMover.startMove(this.ball.position, missTargets[this.players[this.lastKicker].side == 1 ? 1 : 0][this.shotTargetIndex], 350, false, true);
            this.ball.state = 2;
            this.ball.phase = 4;
        }
        if (shotOutcome != 4) {
            this.needsFlush = true;
        }
        if (this.lastKicker <= 9) {
            this.vibrate2();
        }
        // A free-kick shot is consumed once here, and shotMissed never carries over to the next
        // move.
        this.chainActive = true;
        this.shotMissed = false;
        this.freeKickShot = false;
        this.playSound((byte)3, false);
        this.clearTimers();
        // Input states 37..40, 42 and 43 keep their own state; every other one returns to 11.
        if (this.director.state != 37 && this.director.state != 38 && this.director.state != 39 && this.director.state != 40 && this.director.state != 42 && this.director.state != 43) {
            this.director.setState((byte)11);
        }
    }

    /**
     * Marks state 17 only in strict mode when pos is more than 2300 from the unit on x or z. Every
     * other case gets state 10.
     */
    private void faceTarget(int unitIndex, int[] pos, int limit, boolean strict) {
        if (strict && (Math.abs(pos[2] - this.players[unitIndex].currentPos[2]) > 2300 || Math.abs(pos[0] - this.players[unitIndex].currentPos[0]) > 2300)) {
            this.players[unitIndex].setState((byte)17);
            return;
        }
        this.players[unitIndex].setState((byte)10);
    }

    /**
     * Side edges of the central band are (10200 - 2600) / 2 = 3800 and (10200 + 2600) / 2 = 6400,
     * so the band is 2600 wide around x 5100.
     */
    private int goalAreaLeft() {
        return (PITCH_SIZE[0] - GOAL_AREA_SIZE[0]) / 2;
    }

    private int goalAreaRight() {
        return (PITCH_SIZE[0] + GOAL_AREA_SIZE[0]) / 2;
    }

    /**
     * Succeeds only if the pitchView reports the index as pressed and the last intercept attempt
     * set tackleWon. Success also clears the hold timers.
     */
    private boolean tryEngage(int index) {
        if (this.pitchView.isActionTick(index) && this.tackleWon) {
            this.clearTimers();
            return true;
        }
        return false;
    }

    /**
     * Order matters here. The facing unit is marked and counted before winBall, and the
     * selected unit enters state 22 afterwards. tackledPlayer is always cleared to -1 at the end.
     */
    private void winUserTackle(int unitIndex) {
        this.players[this.ball.ownerIndex].setState((byte)26);
        this.players[this.ball.ownerIndex].animStep = this.players[this.ball.ownerIndex].animStep + 1;
        this.winBall(this.players[this.selectedIndex], this.players[this.ball.ownerIndex], this.order[this.players[this.selectedIndex].orderSlot]);
        this.players[this.selectedIndex].setState((byte)22);
        // 62500 is 250 squared.
        if (this.tackledPlayer != unitIndex && this.tackledPlayer != -1 && !this.players[this.tackledPlayer].sentOff && this.ball.distanceSquared(this.players[this.tackledPlayer].currentPos, this.players[this.selectedIndex].currentPos) < 62500) {
            this.separatePlayers(this.tackledPlayer, unitIndex);
        }
        this.tackledPlayer = -1;
    }

    private void updatePlayer(int unit, int target) {
        if (!this.players[unit].sentOff) {
            // Locked players are skipped entirely. While turnPending is set, AI, steering and
            // placement are skipped, but the step update and the state bookkeeping below still
            // run.
            if (!this.turnPending) {
                if (unit == this.selectedIndex) {
                    this.players[this.selectedIndex].canMove = true;
                    if ((this.players[this.selectedIndex].getState() == 16 || this.players[this.selectedIndex].getState() == 15) && this.hasMoves) {
                        this.players[this.selectedIndex].setState((byte)0);
                    }
                    if (this.players[this.selectedIndex].slowed) {
                        this.players[this.selectedIndex].coastToStop(this.ball.ownerTeam, true);
                    } else {
                        // The target z comes from lineDepths entry 0 for players with the same
                        // teamIndex as unit 0, and from entry 1 otherwise.
                        this.players[this.selectedIndex].applyKeys(new int[]{0, this.lineDepths[this.players[unit].teamIndex == this.players[0].teamIndex ? 0 : 1]}, this.ball.ownerTeam);
                    }
                    if (unit == this.ball.ownerIndex && this.players[unit].getState() != 29 && this.players[unit].getState() != 22) {
                        this.players[unit].update(true);
                    }
                    // Carrier crossed the line it is heading for while inside the side edges
                    if (unit == this.ball.ownerIndex && this.ball.state == 6 && (this.players[this.selectedIndex].currentPos[2] < this.nearGoalAreaLine(this.players[this.selectedIndex].direction) && this.ball.ownerTeam == 0 || this.players[this.selectedIndex].currentPos[2] > this.farGoalAreaLine(this.players[this.selectedIndex].direction) && this.ball.ownerTeam == 1) && this.players[this.selectedIndex].currentPos[0] >= this.goalAreaLeft() && this.players[this.selectedIndex].currentPos[0] <= this.goalAreaRight() && this.players[this.selectedIndex].getState() != 3) {
                        this.shotMissed = false;
                        this.shotTargetIndex = -1;
                        this.players[this.selectedIndex].setState((byte)3);
                        this.chainActive = false;
                        this.clearTimers();
                    }
                    if (unit != this.ball.ownerIndex && this.ball.ownerTeam == 1 && this.ball.state == 6 && !this.blockedByUnit && this.players[this.selectedIndex].getState() != 26 && this.ball.distanceSquared(this.players[unit].currentPos, this.players[this.ball.ownerIndex].currentPos) <= 62500) {
                        this.winUserTackle(unit);
                    }
                    // A timed hold that runs past 1000 ms forces state 3 with shotMissed and
                    // flipped set. The timing branch fires only when duration is exactly 700.
                    if (this.windowStartSet && System.currentTimeMillis() - this.startTime > 1000L) {
                        this.shotMissed = true;
                        this.flipped = true;
                        this.players[this.selectedIndex].setState((byte)3);
                        this.clearTimers();
                    } else if (this.timing && this.duration == 700L && System.currentTimeMillis() - this.startTime > 700L) {
                        this.clearTimers();
                        this.beginDefaultAction(false, this.players[this.selectedIndex].direction);
                    }
                } else {
                    // While dragging, the unit counts eight updates and then switches to
                    // escapeMode, leaving chase and drag and heading for the ball.
                    if (this.dragging && unit == this.restartTaker) {
                        this.players[this.restartTaker].animStep = this.players[this.restartTaker].animStep + 1;
                        if (this.players[this.restartTaker].animStep >= 8) {
                            this.escapeMode = true;
                            this.players[this.restartTaker].animStep = 0;
                            this.chasing = false;
                            this.dragging = false;
                            this.players[this.restartTaker].setState((byte)1);
                            this.players[this.restartTaker].setGoalPos(this.ball.position);
                        }
                    }
                    if (unit == this.ball.ownerIndex && this.ball.ownerTeam == 1) {
                        // Scans only players 0..9 in index order and takes the first unlocked one
                        // within 500, whose square is 250000. It does not look for the closest
                        // one.
                        for (int other = 0; other < 10; other++) {
                            if (!this.players[other].sentOff && this.nearestDistance(this.players[unit].currentPos, this.players[other].currentPos, 1, new int[]{1, 2}, true) <= 250000) {
                                this.players[unit].setPath(this.players[other].currentPos, this.players[other].reachSize);
                                break;
                            }
                        }
                    }

                    switch(this.players[unit].getState()) {
                        case 0: case 1: case 2: {
                            boolean pursuing = false;
                            if (this.pursuers[0] == unit || this.pursuers[1] == unit) {
                                pursuing = true;
                            }
                            // lastPiece becomes this unit only when think returns true. A
                            // lastPiece of -1 is passed as the one-element array {-1} in place of
                            // a position.
                            this.lastPiece = this.players[unit].think(unit == this.ball.ownerIndex, this.ball.ownerTeam, this.ball.position, target, new int[]{0, this.lineDepths[this.players[unit].teamIndex == this.players[0].teamIndex ? 0 : 1]}, this.lastPiece == -1 ? new int[]{-1} : this.players[this.lastPiece].currentPos, this.ball.state == 6, pursuing) ? unit : this.lastPiece;
                            break;
                        }
                        // These states return to 0 only when hasMoves is set. Input state 14 goes
                        // back to 11; any other director state is kept.
                        case 5: case 6: case 7: case 9: case 15: case 16: {
                            if (this.hasMoves) {
                                this.moving = false;
                                this.players[unit].setState((byte)0);
                                this.players[unit].animStep = 0;
                                this.director.setState((byte)(this.director.state == 14 ? 11 : this.director.state));
                            }
                            break;
                        }
                    }

                }
                this.players[unit].steerTo(this.ball.position);
                // moveTo is issued only while the counter is 0, which is the case right after
                // escapeMode began.
                if (this.escapeMode && this.restartTaker != -1 && this.restartTaker == unit) {
                    if (this.players[unit].animStep == 0) {
                        this.players[unit].moveTo(this.ball.position);
                    }
                    this.applyPlayerMove(this.players[unit], this.players[unit].moving, this.escapeMode, unit);
                } else {
                    // Once the ball is in state 6, the markers 17 and 10 set by faceTarget are
                    // cleared back to 0.
                    if (this.ball.state == 6) {
                        if (this.players[unit].getState() == 17 || this.players[unit].getState() == 10) {
                            this.players[unit].setState((byte)0);
                        }
                        this.moving = true;
                    }

                    if (this.players[unit].getState() == 1 || this.players[unit].getState() == 0 || this.players[unit].getState() == 13 || this.players[unit].getState() == 14) {
                        if (this.ball.ownerIndex != -1 && this.ball.state == 6 && !this.blockedByUnit && this.players[unit].teamIndex != this.players[this.ball.ownerIndex].teamIndex && this.selectedIndex != unit) {
                            int chance;
                            // Units with teamIndex 0 use ownSlideOdds and all others use
                            // opponentSlideOdds. The attempt triggers only on a draw of 0 from
                            // randomInt(chance).
                            if (this.players[unit].teamIndex == 0) {
                                chance = this.ownSlideOdds;
                            } else {
                                chance = this.opponentSlideOdds;
                            }
                            int dist;

                            // The distance is computed only when the random draw hits, so dist is
                            // read only after the assignment. The window keeps interceptors more
                            // than 350 and at most 550 from the facing unit; 122500 and 302500 are
                            // the squares of those.
                            if (CupScreen.randomInt(chance) == 0 &&
                                (dist = this.ball.distanceSquared(this.players[unit].currentPos, this.players[this.ball.ownerIndex].currentPos)) > 122500 && dist <= 302500) {
                                this.startSlide(this.players[unit], this.players[this.ball.ownerIndex]);
                                this.tryEvade(this.players[unit], this.players[this.ball.ownerIndex].orderSlot, 2, unit);
                                this.tackleWon = this.tryTackle(this.players[unit], this.players[this.ball.ownerIndex], this.order[this.players[unit].orderSlot], unit, true);
                                this.players[unit].setState((byte)29);
                                if (this.tackleWon) {
                                    this.lastIndex = unit;
                                }
                            }
                        }
                        this.applyPlayerMove(this.players[unit], this.players[unit].moving, this.escapeMode, unit);
                    } else {
                        this.players[unit].applyLocks(false, false, false);
                    }
                }
            }
            if (this.ball.ownerIndex == unit && this.ball.ownerIndex != -1) {
                this.players[unit].updateStep(true);
            } else {
                this.players[unit].updateStep(false);
            }
            // States 26, 19 and 4 last eight updates, then fall back to state 0 with the counter
            // reset.
            if (this.players[unit].getState() == 26 || this.players[unit].getState() == 19 || this.players[unit].getState() == 4) {
                this.players[unit].animStep = this.players[unit].animStep + 1;
                if (this.players[unit].animStep >= 8) {
                    this.players[unit].setState((byte)0);
                    this.players[unit].animStep = 0;
                }
            }
            this.updatePlayerStates(unit);
            this.players[unit].clearFlags();
        }
    }

    /**
     * Every one of the 20 slots must hold a Player, since each one is dereferenced.
     */
    public final void resetCounters() {
        for (int index = 0; index < 20; index++) {
            this.players[index].animStep = 0;
        }
    }

    private void updatePlayerStates(int unitIndex) {
        // combo is one field shared by all players, so presses on different players in state 22 add to
        // the same count. The second press returns this unit to state 0.
        if (this.players[unitIndex].getState() == 22) {
            if (this.pitchView.isActionTick(unitIndex)) {
                ++this.combo;
                if (this.combo >= 2) {
                    this.combo = 0;
                    this.players[unitIndex].setState((byte)0);
                }
            }
        }
        if (this.players[unitIndex].getState() == 29) {
            // Arrival needs an exact match on all three coordinates. Until then the unit keeps
            // moving toward the ball.
            if (this.players[unitIndex].currentPos[0] == this.players[unitIndex].goalPos[0] && this.players[unitIndex].currentPos[1] == this.players[unitIndex].goalPos[1] && this.players[unitIndex].currentPos[2] == this.players[unitIndex].goalPos[2]) {
                if (this.foulCommitted) {
                    this.foulWhistlePending = true;
                    this.foulCommitted = false;
                }
                this.players[unitIndex].setState((byte)0);
                // When not returning, tackledPlayer is taken from ball.ownerIndex only so the
                // separation check can run; it is cleared to -1 either way.
                if (this.isReturning) {
                    if (this.ball.ownerIndex == unitIndex && this.players[unitIndex].teamIndex == 1 && this.tackledPlayer != -1) {
                        this.players[unitIndex].setPath(this.players[this.tackledPlayer].currentPos, this.players[this.tackledPlayer].reachSize);
                    }
                } else {
                    this.tackledPlayer = this.ball.ownerIndex;
                }

                if (this.tackledPlayer != unitIndex && this.tackledPlayer != -1 && !this.players[this.tackledPlayer].sentOff && this.ball.distanceSquared(this.players[this.tackledPlayer].currentPos, this.players[unitIndex].currentPos) < 62500) {
                    this.separatePlayers(this.tackledPlayer, unitIndex);
                }

                this.tackledPlayer = -1;
                this.isReturning = false;
                // Action code 74 also snaps the ball onto the unit that arrived.
                if (this.director.currentActionCode() == 74) {
                    this.ball.setPosition(this.players[unitIndex].currentPos);
                }
                return;

            }
            this.players[unitIndex].moveTo(this.ball.position);
        }
    }

    public final void clearTimers() {
        this.timing = false;
        this.duration = 0L;
        this.windowStartSet = false;
    }

    /**
     * Moves first to exactly 250 from second on both x and z and keeps it on the same side; ties
     * go positive. With second at x 1000, z 2000 and first at x 1100, z 1900, first ends at x
     * 1250, z 1750. That is about 354 apart, so the squared distance of 125000 stays above the
     * 62500 trigger.
     */
    private void separatePlayers(int first, int second) {
        if (this.players[first].currentPos[0] >= this.players[second].currentPos[0]) {
            this.players[first].setCoord(0, this.players[second].currentPos[0] + 250);
        } else {
            this.players[first].setCoord(0, this.players[second].currentPos[0] - 250);
        }
        if (this.players[first].currentPos[2] >= this.players[second].currentPos[2]) {
            this.players[first].setCoord(2, this.players[second].currentPos[2] + 250);
            return;
        }
        this.players[first].setCoord(2, this.players[second].currentPos[2] - 250);
    }

    /**
     * The comparison is strict, so z exactly 0 still counts as on the pitch. A hit also clears
     * ball.pulled.
     */
    private boolean hitTopEdge(int[] position) {
        if (position[2] < 0) {
            this.ball.pulled = false;
            return true;
        }
        return false;
    }

    /**
     * The comparison is strict, so z exactly PITCH_SIZE[1] still counts as on the pitch. A hit
     * also clears ball.pulled.
     */
    private boolean hitBottomEdge(int[] position) {
        if (position[2] > PITCH_SIZE[1]) {
            this.ball.pulled = false;
            return true;
        }
        return false;
    }

    // Sets a target just beyond the side line the position crossed
    private boolean crossedSideLine(int[] position) {
        // Only positions strictly inside the z range qualify; anything at or past either z line
        // returns false. Left exits aim at x -50 with direction 3. Right exits, with x above
        // 10200, aim at x 10250 with direction 2.
        if (position[2] < PITCH_SIZE[1] && position[2] > 0) {
            if (position[0] < 0) {
                this.throwInSpot[0] = -50;
                this.throwInSpot[1] = 0;
                this.throwInSpot[2] = position[2];
                this.direction = 3;
                if (position[2] >= PITCH_SIZE[1]) {
                    this.throwInSpot[2] = PITCH_SIZE[1] - 2000;
                } else if (position[2] <= 0) {
                    this.throwInSpot[2] = PITCH_SIZE[1] + 2000;
                }
                return true;
            }
            if (position[0] > PITCH_SIZE[0] + 0) {
                this.throwInSpot[0] = PITCH_SIZE[0] + 50;
                this.throwInSpot[1] = 0;
                this.throwInSpot[2] = position[2];
                this.direction = 2;
                if (position[2] >= PITCH_SIZE[1]) {
                    this.throwInSpot[2] = PITCH_SIZE[1] - 2000;
                } else if (position[2] <= 0) {
                    this.throwInSpot[2] = PITCH_SIZE[1] + 2000;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * -1 never matches a unit index, so no unit counts as pursuing after this.
     */
    private void resetPursuers() {
        this.pursuers[0] = -1;
        this.pursuers[1] = -1;
    }

	private void resolveTurn() {
	      this.ball.resetNetHits();
	      this.ball.resetCounters();
	      this.ball.canFlee = true;
	      this.clearTimers();

	      for(int i = 0; i < 2; ++i) {
	         this.keepers[i].setState((byte)0);
	         this.keepers[i].resetMove();
	      }

	      this.deselectOthers(-1);
	      // The midline is 7700. Index 0 past it, or index 1 short of it, is recorded under the
	      // facing unit's label and ends in state 36. A depth exactly on the line counts as
	      // neither.
	      if(this.currentIndex == 0 && this.ball.position[2] > PITCH_SIZE[1] / 2) {
	         ((CupScreen)this.canvas).addEvent(this.ball.attackingTeam, this.currentIndex, this.director.timeLabel, this.players[this.ball.ownerIndex].label);
	         this.director.setState((byte)36);
	         return;
	      }

	      if(this.currentIndex == 1 && this.ball.position[2] < PITCH_SIZE[1] / 2) {
	         ((CupScreen)this.canvas).addEvent(this.ball.attackingTeam, this.currentIndex, this.director.timeLabel, this.players[this.ball.ownerIndex].label);
	         this.director.setState((byte)36);
	         return;
	      }

	      if(this.currentIndex == 0) {
	         ((CupScreen)this.canvas).addEvent(this.ball.attackingTeam, this.currentIndex, this.director.timeLabel, this.players[this.lastKicker].label);
	         this.director.setState((byte)8);
	         // Only index 0 adds to pendingCount, and only in mode 1.
	         if(CupScreen.getCurrentMode() == 1) {
	            ((CupScreen)this.canvas).pendingCount += 10;
	         }
	      } else {
	         ((CupScreen)this.canvas).addEvent(this.ball.attackingTeam, this.currentIndex, this.director.timeLabel, this.players[this.lastKicker].label);
	         this.director.setState((byte)9);
	      }
	   }

	   public final void sendInitialMessage() {
	      this.canvas.postMessage(new Message(2, CupScreen.menuCommand, "g".getBytes(), null));
	      this.canvas.removeActor(this.name);
	   }

	   private void updateTurn() {
	      this.ball.update(this.players);
	      
	      // States 37 and 38 bypass normal play. Ball state 8 ends the phase at once, while
	      // state 7 ends it only after frameCount reaches 25.
	      if (this.director.state == 37) {
	    	  if (this.ball.state == 8) {
		    	  // With shotDrillFailed set, the step forward and label are skipped because
		    	  // startDrill shows the notice label and clears the flag.
		    	  if (this.shotDrillFailed)
		    	  {
		    		  this.startDrill((byte)37);
		    	  }
		    	  else
		    	  {
		    		  this.director.stepForward();
		    		  this.setLabels((String) null, CupScreen.skipText);
		    		  this.startDrill((byte)37);
		    	  }
	    	  }
	    	  
	    	  if (this.ball.state == 7) {
	    		  
	    		  if (frameCount >= 25 ) {
	    			  this.startDrill((byte)37);
	    			 }
	    	  }
	      }
	      
	      
	      else if (this.director.state == 38) { 
	    	  if (this.ball.state == 8) {
	    		  
	    		  // With freeKickDrillFailed set, startDrill shows the notice label and clears the
	    		  // lock, so the step forward is skipped.
	    		  if (this.freeKickDrillFailed)
	    		  {
	    			  this.startDrill((byte)38);
	    			  return;
	    		  }
	    		  
	    		  this.director.stepForward();
	    		  this.setLabels((String) null, CupScreen.skipText);
	    		  this.startDrill((byte)38);
	    	  }
		   	    else if (this.ball.state == 7) {
		    		  
		    		  if (frameCount >= 25 ) {
		    			  // Setting the lock before the call is what makes startDrill show
		    			  // the notice label on this path.
		    			  this.freeKickDrillFailed = true;
		    			  this.startDrill((byte)38);
		    		  }
		    	  }
	      }
	      else {
	      if(this.ball.netHit) {
	         this.playSound((byte)1, false);
	         this.ball.clearNetHit();
	         this.pitchView.reset();
	      }
	      
	      // This one-time start needs nothing begun, no chase, no prior move, and crossedSideLine
	      // accepting the ball position.
	      if(!hasStarted && !chasing && this.crossedSideLine(this.ball.position) && !this.moved) {
	         hasStarted = true;
	         this.clearTimers();
	         this.ball.state = 0;

	         for(int i = 0; i < 20; ++i) {
	            this.players[i].setState((byte)0);
	         }

	         // The second argument is 10 or 0, the first slot of a group. Here it is the facing
	         // unit's opposite group, while the top edge below passes its own group.
	         this.setSelection(this.ball.ownerIndex, this.ball.ownerIndex <= 9?10:0);
	         this.director.setState((byte)23);
	         this.ball.pulled = false;
	      }

	      if(this.ball.phase == 5) {
	         if(this.phase2 == 0) {
	            // In phase 5 the keeper opposite attackingTeam is held for 30 frames, then returned to
	            // state 0.
	            this.keepers[this.ball.attackingTeam == 0?1:0].resetMove();
	            this.ball.canFlee = false;
	            ++this.phase2;
	         } else if(this.phase2 < 30) {
	            ++this.phase2;
	         } else {
	            this.phase2 = 0;
	            this.keepers[this.ball.attackingTeam == 0?1:0].setState((byte)0);
	         }
	      }
	      if(this.ball.state != 8 && !this.pendingMove) {
	         if(this.ball.state == 7 || this.ball.state == 6) {
	            // The top edge gives attackingTeam 0 and default index 0, and the bottom edge gives 1
	            // and 1. Outside bounds a move is issued, and x at or left of 5100 picks option 3.
	            // Top with teamIndex 0, or bottom with a nonzero one, defers through
	            // pendingMove instead.
	            if(this.hitTopEdge(this.ball.position) && !this.moveIssued && !this.moved) {
	               this.clearTimers();
	               this.shotTargetIndex = -1;
	               this.ball.state = 0;
	               if(this.ball.isNearGoalMouth()) {
	                  this.ball.attackingTeam = 0;
	                  if(this.ball.ownerIndex != -1) {
	                     this.currentIndex = this.players[this.ball.ownerIndex].teamIndex;
	                  } else {
	                     this.currentIndex = 0;
	                  }

	                  if(this.ball.ownerIndex != -1) {
	                     this.lastKicker = this.ball.ownerIndex;
	                  }
	                  this.resolveTurn();
	                  return;
	               }

	               if(this.director.state != 42 && this.director.state != 43) {
	                  this.setSelection(this.ball.ownerIndex, this.ball.ownerIndex <= 9?0:10);
	                  this.ball.setHeld(true);
	                  this.ball.pulled = false;
	                  this.ball.aimed = false;
	                  if(this.ball.phase == 5) {
	                     if(this.ball.position[0] <= PITCH_SIZE[0] / 2) {
	                        this.setMoveOption((byte)0, (byte)3);
	                     } else {
	                        this.setMoveOption((byte)0, (byte)2);
	                     }

	                     this.director.setState((byte)26);
	                     this.moveIssued = true;
	                  } else if(this.players[this.ball.ownerIndex].teamIndex == 0) {
	                     this.pendingMove = true;
	                  } else if(this.ball.position[0] <= PITCH_SIZE[0] / 2) {
	                     this.setMoveOption((byte)0, (byte)3);
	                     this.director.setState((byte)26);
	                     this.moveIssued = true;
	                  } else {
	                     this.setMoveOption((byte)0, (byte)2);
	                     this.director.setState((byte)26);
	                     this.moveIssued = true;
	                  }
	               }
	            } else if(this.hitBottomEdge(this.ball.position) && !this.moveIssued && !this.moved) {
	               this.clearTimers();
	               this.shotTargetIndex = -1;
	               this.ball.state = 0;
	               if(this.ball.isNearGoalMouth()) {
	                  this.ball.attackingTeam = 1;
	                  if(this.ball.ownerIndex != -1) {
	                     this.currentIndex = this.players[this.ball.ownerIndex].teamIndex;
	                  } else {
	                     this.currentIndex = 1;
	                  }

	                  if(this.ball.ownerIndex != -1) {
	                     this.lastKicker = this.ball.ownerIndex;
	                  }
	                  this.resolveTurn();
	                  return;
	               }

	               if(this.director.state != 42 && this.director.state != 43) {
	                  this.setSelection(this.ball.ownerIndex, this.ball.ownerIndex <= 9?10:0);
	                  if(this.ball.phase == 5) {
	                     if(this.ball.position[0] <= PITCH_SIZE[0] / 2) {
	                        this.setMoveOption((byte)1, (byte)3);
	                     } else {
	                        this.setMoveOption((byte)1, (byte)2);
	                     }

	                     this.director.setState((byte)26);
	                     this.moveIssued = true;
	                  } else if(this.players[this.ball.ownerIndex].teamIndex == 0) {
	                     if(this.ball.position[0] <= PITCH_SIZE[0] / 2) {
	                        this.setMoveOption((byte)1, (byte)3);
	                        this.director.setState((byte)26);
	                        this.moveIssued = true;
	                     } else {
	                        this.setMoveOption((byte)1, (byte)2);
	                        this.director.setState((byte)26);
	                        this.moveIssued = true;
	                     }
	                  } else {
	                     this.pendingMove = true;
	                  }
	               }
	            }
	         }

	      } else if(this.ball.outOfPlay && shotOutcome != 0 && shotOutcome != 4) {
	         for(int i = 0; i < 20; ++i) {
	            this.players[i].resetState();
	         }

	         this.phase2 = 0;
	         this.sortByOrder();
	         this.ball.outOfPlay = false;
	         this.skipNextPath = true;
	         // phase2 ends at 6, the value the phase 1/2/4 branch waits for. skipNextPath makes
	         // that next placement keep the keeper's x.
	         this.phase2 = 6;
	         this.timing = false;
	         this.duration = 0L;

	      } else if(this.pendingMove) {
	         this.pendingMove = false;
	         this.ball.state = 8;
	         this.ball.outOfPlay = true;
	         this.ball.phase = 4;
	         this.ball.attackingTeam = this.players[this.ball.ownerIndex].teamIndex;
	         shotOutcome = 5;
	      } else {
	         switch(this.ball.phase) {
	         case 1:
	         case 2:
	         case 4:
	            if(this.phase2 == 6) {
	               this.clearTimers();
	               this.ball.pulled = false;
	               ++this.phase2;
	               int[] target;
	               // keepers[attackingTeam == 0 ? 1 : 0] is always the keeper opposite attackingTeam. The
	               // ball goes 100 beyond it in depth, +100 for attackingTeam 0 and -100 for 1.
	               // aiState 1 or 2 also raises it to height 200.
	               if(this.keepers[this.ball.attackingTeam == 0?1:0].aiState == 1 || this.keepers[this.ball.attackingTeam == 0?1:0].aiState == 2) {
	                  this.keepers[this.ball.attackingTeam == 0?1:0].setState((byte)7);
	                  target = new int[3];
	                  System.arraycopy(this.keepers[this.ball.attackingTeam == 0?1:0].currentPos, 0, target, 0, target.length);
	                  target[1] = 200;
	                  if(this.ball.attackingTeam == 0) {
	                     target[2] += 100;
	                  } else {
	                     target[2] -= 100;
	                  }

	                  this.ball.setPosition(target);
	               } else {
	                  target = new int[3];
	                  System.arraycopy(this.keepers[this.ball.attackingTeam == 0?1:0].currentPos, 0, target, 0, target.length);
	                  target[1] = 0;
	                  if(this.ball.attackingTeam == 0) {
	                     target[2] += 100;
	                  } else {
	                     target[2] -= 100;
	                  }

	                  if(!this.skipNextPath) {
	                     // For any aiState other than 10, 5 and 6 the ball goes 100 left of the
	                     // keeper, otherwise 100 right.
	                     if(this.keepers[this.ball.attackingTeam == 0?1:0].aiState != 10 && this.keepers[this.ball.attackingTeam == 0?1:0].aiState != 5 && this.keepers[this.ball.attackingTeam == 0?1:0].aiState != 6) {
	                        target[0] = this.keepers[this.ball.attackingTeam == 0?1:0].currentPos[0] - 100;
	                     } else {
	                        target[0] = this.keepers[this.ball.attackingTeam == 0?1:0].currentPos[0] + 100;
	                     }
	                  } else {
	                     this.skipNextPath = false;
	                  }

	                  this.ball.setPosition(target);
	               }

	               // Banner kinds 4 and 5 skip state 44, so the wait below runs and ends in 42 or
	               // 43.
	               if(this.bannerKind != 4 && this.bannerKind != 5) {
	                  this.director.setState((byte)44);
	                  this.keepers[this.ball.attackingTeam == 0?1:0].setState((byte)0);
	               }

	               return;
	            }

	            if(this.director.state != 44) {
	               // phase2 is 7 after the placement, so this waits pauseDuration - 7 frames.
	               // pauseDuration then returns to 30.
	               if(this.phase2 < this.pauseDuration) {
	                  ++this.phase2;
	                  return;
	               }

	               if(this.bannerKind == 4) {
	                  this.director.setState((byte)42);
	                  this.incrementTurns();
	               } else if(this.bannerKind == 5) {
	                  this.director.setState((byte)43);
	                  this.incrementTurns();
	               } else {
	                  this.director.setState((byte)14);
	               }

	               this.windowStartSet = false;
	               this.phase2 = 0;
	               this.pauseDuration = 30;
	               if(this.ball.attackingTeam == 1) {
	                  this.userKeeperHasBall = true;
	                  this.ball.phase = 0;
	                  this.keepers[0].setState((byte)0);
	                  this.receiverRank = -1;
	                  this.nextReceiver();
	                  this.ball.ownerTeam = 0;
	               } else {
	                  this.userKeeperHasBall = false;
	                  this.keepers[1].setState((byte)11);
	                  this.ball.phase = 0;
	               }

	               return;
	            }

	            // While state 44 holds, the ball is pinned to height 0 every frame.
	            this.ball.setPosition(new int[]{this.ball.position[0], 0, this.ball.position[2]});
	            break;
	         case 3:
	            this.resolveTurn();
	            this.ball.phase = 0;
	         }
	      }
	      }
	}

	   public final void startDrill(byte kind) {
	      // selectedIndex is reset first, so every kind below acts on unit 0. Unit 1 is reset too.
	      this.selectedIndex = 0;
	      this.parkOtherPlayers();
	      this.players[this.selectedIndex].setState((byte)0);
	      this.players[1].setState((byte)0);
	      this.ball.state = 0;
	      this.drillPressSpent = false;
	      if(kind == 37) {
	    	  
	    	  if (this.shotDrillFailed) {
	    		  this.setLabels(CupScreen.infoText, CupScreen.quitText); 
	    	  }
	    	  this.players[this.selectedIndex].setPosition(this.shotDrillStart);
	    	  this.shotDrillFailed = false;
	    	  if (this.director.currentActionCode() == 42 || this.director.currentActionCode() == 43)
	    		  this.players[this.selectedIndex].setDirection((byte)3);
	    	  else
	    		  this.players[this.selectedIndex].setDirection((byte)0);
	    	  this.ball.resetCounters();
	    	  
	      } else if (kind == 38) {
	    	  
	    	  // Units 10, 11 and 12 line up at depth 2200 (PITCH_SIZE[1] / 7), at x 5100 and one
	    	  // reach width to either side.
	    	  int[][] formation = new int[][]{{PITCH_SIZE[0] / 2, 0, PITCH_SIZE[1] / 7},
	    			  					{PITCH_SIZE[0] / 2 - this.players[10].reachSize[0], 0, PITCH_SIZE[1] / 7},
	    			  					{PITCH_SIZE[0] / 2 + this.players[10].reachSize[0], 0, PITCH_SIZE[1] / 7}};
	    	  
	    	  if (this.freeKickDrillFailed) {this.setLabels(CupScreen.infoText, CupScreen.quitText); 
	    	  }
	    	  windowWidth = 300;
 	    	  this.receiverRank = 2;
	    	  this.offsetX = 0;
	    	  this.offsetY = gaugeLimits[0]/2;
	    	  this.gaugePhase = 1;
	    	  this.gaugeSpeed = 8;
	    	  this.setSelection(10, this.selectedIndex);
	    	  this.freeKickDrillFailed = false;
	    	  this.noGaugeTimeout = true;
	    	  this.players[this.selectedIndex].setPosition(this.freeKickDrillStart);
	    	  this.players[this.selectedIndex].setState((byte)0);
	    	  this.players[this.selectedIndex].setDirection((byte)0);
	    	  this.ball.resetCounters();
	    	  
	    	  for(int i = 10; i < 13; ++i) {
		            this.players[i].setPosition(formation[i - 10]);
		            this.players[i].setState((byte)0);
		            this.players[i].setDirection((byte)1);
	    	  }
		      
		      // This uses integer math: depth 2200 with gaugeDepthScale 4400 gives a windowStart of 500.
		      // gaugeDepthScale must not be zero.
		      this.windowStart = this.players[this.selectedIndex].currentPos[2] * 1000/this.gaugeDepthScale;
	    	   	  
	      } else if(kind == 39) {
	    	 
	    	  this.activeSlot = 1;
	    	  if (this.director.currentActionCode() == 60 || this.director.currentActionCode() == 62) {
	    		  this.players[this.selectedIndex].setPosition(this.passDrillStart);
	    		  this.players[1].setPosition(this.passDrillMateNear);
	    	  }
	    	  else if (this.director.currentActionCode() == 63|| this.director.currentActionCode() == 64) {
	    		  this.players[this.selectedIndex].setPosition(this.passDrillStart);
	    		  this.players[1].setPosition(this.passDrillMateFar);
	    	  }
		      if (this.director.currentActionCode() == 62|| this.director.currentActionCode() == 64) this.setLabels(CupScreen.infoText, CupScreen.quitText);
	    	 
	 	      this.passDrillDone = false;
	      } else if(kind == 40) {
	    	  if (this.director.currentActionCode() == 72 || this.director.currentActionCode() == 70) {
	    	      this.players[10].setPosition(this.tackleDrillOpponentNear);
	    	  }
	    	  else if (this.director.currentActionCode() == 74|| this.director.currentActionCode() == 73) {
	    		  this.players[10].setPosition(this.tackleDrillOpponentFar);
	    	  }
	    	  this.players[10].setDirection((byte)1);
	    	  this.players[this.selectedIndex].setPosition(this.tackleDrillStart);
	    	  this.players[this.selectedIndex].setDirection((byte)0);
		      this.drillPressSpent = false;

	      }

	      // the unit the ball is placed on
	      int index;
	      // Codes 70, 72, 73 and 74 put the ball on unit 10, which kind 40 positions only for
	      // those codes.
	      if(kind == 40) {
	         if(this.director.currentActionCode() != 74 && this.director.currentActionCode() != 73 && this.director.currentActionCode() != 72 && this.director.currentActionCode() != 70) {
	            index = this.selectedIndex;
	         } else {
	            index = 10;
	         }
	      } else {
	         index = this.selectedIndex;
	      }

	      int[] coords = new int[3];
	      this.ball.ownerIndex = (byte)index;
	      this.ball.ownerTeam = this.players[index].teamIndex;
	      System.arraycopy(this.players[index].currentPos, 0, coords, 0, coords.length);
	      // The ball sits 80 behind the unit, back in depth for direction 0 and back in x for
	      // direction 3. For other directions it sits on the unit.
	      if(this.players[index].direction == 0) {
	         coords[2] -= 80;
	      } else if(this.players[index].direction == 3) {
	         coords[0] -= 80;
	      }

	      this.ball.setPosition(coords);
	   }

	   private void setMoveOption(byte dir, byte option) {
	      this.moveDirection = dir;
	      // Option 3 means facingLeft. Input state 26 and moveIssued are set here as well.
	      this.facingLeft = option == 3;
	      this.director.setState((byte)26);
	      this.moveIssued = true;
	   }

	   public final void updateTeamLines() {
	      byte side = this.ball.ownerTeam;
	      int otherSide = side == 0?1:0;
	      // These heights are recomputed only every 10th frame.
	      if(frameCount % 10 == 0) {
	         if(side == -1) {
	            // With no side, both entries follow the ball depth minus 2566 (PITCH_SIZE[1] /
	            // 6), so depth 5000 gives 2434. Below 2566 they pin to 1283, and above 10266 they
	            // pin to 6416.
	            if(this.ball.position[2] >= PITCH_SIZE[1] / 6 && this.ball.position[2] <= PITCH_SIZE[1] * 2 / 3) {
	               this.lineDepths[0] = this.lineDepths[1] = this.ball.position[2] - PITCH_SIZE[1] / 6;
	               return;
	            }

	            if(this.ball.position[2] < PITCH_SIZE[1] / 6) {
	               this.lineDepths[0] = this.lineDepths[1] = PITCH_SIZE[1] / 12;
	               return;
	            }

	            if(this.ball.position[2] > PITCH_SIZE[1] * 2 / 3) {
	               this.lineDepths[0] = this.lineDepths[1] = PITCH_SIZE[1] * 5 / 12;
	               return;
	            }
	         } else if(this.ball.ownerIndex > -1) {
	            int baseHeight = this.players[this.ball.ownerIndex].currentPos[2] - this.players[this.ball.ownerIndex].homeBox[1] - this.players[this.ball.ownerIndex].zoneSize[1] / 2;
	            if(side == 1) {
	               this.lineDepths[side] = baseHeight + 1500;
	            } else if(this.lineShift != 1000) {
	               this.lineDepths[side] = baseHeight + this.lineShift;
	            } else {
	               this.lineDepths[side] = baseHeight;
	            }

	            if(otherSide == 1) {
	               // For side 0, entry 1 trails the depth by 7700 once the depth passes 8983. It
	               // is 0 at or below 1283, and 1283 otherwise.
	               if(PITCH_SIZE[1] * 7 / 12 < this.ball.position[2]) {
	                  this.lineDepths[otherSide] = this.ball.position[2] - PITCH_SIZE[1] / 2;
	               } else if(this.ball.position[2] <= PITCH_SIZE[1] / 12) {
	                  this.lineDepths[otherSide] = 0;
	               } else {
	                  this.lineDepths[otherSide] = PITCH_SIZE[1] / 12;
	               }
	            } else if(otherSide == 0) {
	               // Entry 0 only follows the ball while it sits above the depth and the depth
	               // is under 6416. With lineShift 1000 it grows in steps of 1000 while under
	               // 4133, otherwise it snaps to the depth. A depth of 14116 or more gives 7700,
	               // and anything else gives 5133.
	               if(this.lineDepths[otherSide] > this.ball.position[2] && this.ball.position[2] < PITCH_SIZE[1] * 5 / 12) {
	                  if(this.lineShift == 1000) {
	                     if(this.lineDepths[otherSide] < PITCH_SIZE[1] / 3 - this.lineShift) {
	                        this.lineDepths[otherSide] += this.lineShift;
	                     } else {
	                        this.lineDepths[otherSide] = this.ball.position[2];
	                     }
	                  } else {
	                     this.lineDepths[otherSide] = this.ball.position[2];
	                  }
	               } else if(this.ball.position[2] >= PITCH_SIZE[1] * 11 / 12) {
	                  this.lineDepths[otherSide] = PITCH_SIZE[1] / 2;
	               } else {
	                  this.lineDepths[otherSide] = PITCH_SIZE[1] / 3;
	               }
	            }

	            // Only the active side is clamped, to 1283..6417. The other entry keeps whatever
	            // the branches above gave it.
	            this.lineDepths[side] = Math.max(PITCH_SIZE[1] / 12, this.lineDepths[side]);
	            this.lineDepths[side] = Math.min(PITCH_SIZE[1] / 2 - PITCH_SIZE[1] / 12, this.lineDepths[side]);
	         }
	      }

	   }

	   private void bookPlayer(int index) {
	      if(!gameOver) {
	         // yellowCardChance is rolled first, and redCardChance is rolled only if that fails. Nothing
	         // happens once gameOver is set.
	         if(this.yellowCardChance >= CupScreen.randomInt(100)) {
	            if(this.players[index].addYellowCard()) {
	               this.redCardShown = true;
	               this.redCardGiven = true;
	            } else {
	               this.yellowCardShown = true;
	            }
	         } else if(this.redCardChance >= CupScreen.randomInt(100)) {
	            this.players[index].redCard = true;
	            this.redCardGiven = true;
	            this.redCardShown = true;
	         }

	         if(index <= 9) {
	            // Pool slots are stat 0 mod 100 minus 1, so 1203 gives 2. Queue slots are index -
	            // 9, that is 1..10.
	            CupScreen.setPool(this.players[index].getStat(0) % 100 - 1, this.players[index].getCardCount());
	            return;
	         }

	         CupScreen.setQueue(index - 9, this.players[index].getCardCount());
	      }
	   }

	   private boolean findTarget(boolean far, int[] coords, boolean nearest) {
	      // The default search range is 2300.
	      return this.findTargetInRange(far, coords, nearest, 2300);
	   }

	   private boolean findTargetInRange(boolean far, int[] coords, boolean nearest, int threshold) {
	      int bestDist = -1;
	      boolean found = false;
	      if(this.ball.ownerIndex != -1) {
	         int score;
	         if(far) {
	            score = Integer.MAX_VALUE;
	         } else {
	            score = 0;
	         }

	         for(int i = 0; i < 10; ++i) {
	            if(this.ball.ownerIndex != i && !this.players[i].sentOff) {
	               int dist = this.nearestDistance(this.players[this.ball.ownerIndex].currentPos, this.players[i].currentPos, this.players[this.ball.ownerIndex].direction, coords, far);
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
	   private void winTackle(Player attacker, Player target, int damage) {
	      this.winBall(attacker, target, damage);
	      target.setState((byte)26);
	      ++target.animStep;
	   }

	   private boolean tryTackle(Player attacker, Player target, int damage, int targetIndex, boolean forced) {
	      int variance = CupScreen.randomInt(100);
	      int bypass = 0;
	      int tolerance = 350;
	      int chance;
	      if(forced) {
	         // Only the target's stat is halved before the subtraction, and the result is
	         // truncated. Attacker 60 against target 50 gives 20 + 35 * 0.7 = 44.5, so chance is
	         // 44, or 64 when forced. A hit needs chance strictly above the roll.
	         chance = (int)(40.0D + (double)(attacker.getStat(10) - target.getStat(10) / 2) * 0.7D);
	         bypass = this.foulChance;
	         tolerance = 275;
	      } else {
	         chance = (int)(20.0D + (double)(attacker.getStat(10) - target.getStat(10) / 2) * 0.7D);
	      }

	      // The attacker must be within tolerance (350, or 275 when forced) on the target's facing
	      // side. The pairs 0/1 and 2/3 hit outright, and otherwise the roll decides. Out of
	      // range, only a forced tackle with nonzero foulChance fouls.
	      if(target.direction == 0) {
	         if(attacker.currentPos[2] <= target.currentPos[2] + tolerance) {
	            if(attacker.direction == 1) {
	               this.winTackle(attacker, target, damage);
	               return true;
	            }

	            if(chance > variance) {
	               this.winTackle(attacker, target, damage);
	               return true;
	            }

	            if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	               this.foulCommitted = true;
	            }
	         } else if(bypass != 0) {
	            this.bookPlayer(targetIndex);
	            this.foulCommitted = true;
	         }
	      } else if(target.direction == 1) {
	         if(attacker.currentPos[2] >= target.currentPos[2] - tolerance) {
	            if(attacker.direction == 0) {
	               this.winTackle(attacker, target, damage);
	               return true;
	            }

	            if(chance > variance) {
	               this.winTackle(attacker, target, damage);
	               return true;
	            }

	            if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	               this.foulCommitted = true;
	            }
	         } else if(bypass != 0) {
	            this.bookPlayer(targetIndex);
	            this.foulCommitted = true;
	         }
	      } else if(target.direction == 2) {
	         if(attacker.currentPos[0] >= target.currentPos[0] - tolerance) {
	            if(attacker.direction == 3) {
	               this.winTackle(attacker, target, damage);
	               return true;
	            }

	            if(chance > variance) {
	               this.winTackle(attacker, target, damage);
	               return true;
	            }

	            if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	               this.foulCommitted = true;
	            }
	         } else if(bypass != 0) {
	            this.bookPlayer(targetIndex);
	            this.foulCommitted = true;
	         }
	      } else if(attacker.currentPos[0] <= target.currentPos[0] + tolerance) {
	         if(attacker.direction == 2) {
	            this.winTackle(attacker, target, damage);
	            return true;
	         }

	         if(chance > variance) {
	            this.winTackle(attacker, target, damage);
	            return true;
	         }

	         if(bypass != 0 && bypass >= CupScreen.randomInt(100)) {
	            this.foulCommitted = true;
	         }
	      } else if(bypass != 0) {
	         this.bookPlayer(targetIndex);
	         this.foulCommitted = true;
	      }

	      // This method sets foulCommitted but never clears it, so a true left from an earlier call
	      // also takes this branch. The call still returns false.
	      if(this.foulCommitted) {
	         target.setState((byte)26);
	         ++target.animStep;
	         this.setSelection(targetIndex, (int)this.ball.ownerIndex);
	      }

	      return false;
	   }

	   private int computeDistance(int targetIndex, int[] from, int limit, int best) {
	      // limit is squared here, so values over 46340 overflow int.
	      return this.findNearest(targetIndex, from, limit * limit, best);
	   }

    // Each extra depth level skips the nearest match found so far.
    private int findNearest(int team, int[] pos, int minDist, int depth)
    {
        // The start value is the squared pitch length, 15400 * 15400 = 237160000, which still fits
        // in an int. A unit at that distance or beyond is never picked.
        int bestDist = PITCH_SIZE[1] * PITCH_SIZE[1];
        int bestIndex = -1;
        int count = 0;
        
        for (int idx = 0; idx < players.length; idx++)
        {
            if (players[idx].sentOff || players[idx].teamIndex != team)
            {
                continue;
            }
            
            int dist = ball.distanceSquared(players[idx].currentPos, pos);
            if (dist < bestDist && dist > minDist)
            {
                bestDist = dist;
                bestIndex = idx;
            }
        }
        
        // Depth 0 returns the nearest unit strictly farther than minDist. Each recursion passes in
        // the distance just found, so depth 1 yields the second nearest. Units at exactly the same
        // distance are skipped together, and once nothing farther is left the result is -1.
        if (depth <= 0)
        {
            return bestIndex;
        }
        return findNearest(team, pos, bestDist, depth - 1);
    }
    
    private void selectNearestOwnPlayer()
    {
        int bestDist = Integer.MAX_VALUE;
        // Distances are measured from the origin unless the ball is in state 6 or 7.
        int[] from = {0, 0, 0};
        
        if (ball.state == 7 || ball.state == 6)
        {
            from = ball.position;
        }
        
        for (int idx = 0; idx < 10; idx++)
        {
            if (players[idx].sentOff || skipIndex == idx)
            {
                continue;
            }
            
            int dist = ball.distanceSquared(from, players[idx].currentPos);
            // If every unit from 0 to 9 is sent off or equals skipIndex, selectedIndex keeps its
            // previous value.
            if (dist - bestDist < 0)
            {
                bestDist = dist;
                selectedIndex = idx;
            }
        }
    }
    
    private boolean shouldRetreat()
    {
        if (frameCount % 10 != 0 || selectedIndex == -1 || ball.state != 6)
        {
            return false;
        }
        
        int yDiff = players[ball.ownerIndex].currentPos[2] - players[selectedIndex].currentPos[2];
        int xDiff = Math.abs(players[ball.ownerIndex].currentPos[0] - players[selectedIndex].currentPos[0]);
        
        // True when the faced unit is 750 or more ahead of the selected piece in z, or, with
        // ownerTeam 1, 750 or more apart in x. Checked only on every tenth frame while the ball
        // is in state 6.
        return !(yDiff < 750 && (xDiff < 750 || ball.ownerTeam != 1));
    }
    
    private void vibrate2()
    {
        if (((CupScreen)canvas).vibrationEnabled)
        {
            Display.getDisplay(((GameScreen)canvas).midlet).vibrate(500);
        }
    }
    
    private void parkOtherPlayers()
    {
        // Units 1 to 19 get z values from 21000 to 39000 in steps of 1000, because the add comes
        // before each call. Unit 0 is not touched.
        int[] offsets = new int[]{0, 5000, 20000};
        for (int idx = 1; idx < 20; idx++)
        {
            offsets[2] += 1000;
            players[idx].setPosition(offsets);
        }
    }
    
    public final void onFrame()
    {
        hasMoves = ball.isHeld();
        
        // While paused or in director state 41 only frameCount advances, so frame-modulo checks such
        // as shouldRetreat still see time pass.
        if (paused)
        {
            frameCount++;
            return;
        }
        if (director.state == 41)
        {
            frameCount++;
            return;
        }
        
        if (showingSubstitutions)
        {
            // The overlay lasts 62 calls: displayTimer runs from 1 to 61, then the next call
            // clears showingSubstitutions and sets fadeDone. Nothing else in the frame runs meanwhile
            // except the frameCount increment.
            if (displayTimer == 0)
            {
                displayTimer++;
                fadeDone = false;
            }
            else if (displayTimer <= 60)
                displayTimer++;
            else
            {
                showingSubstitutions = false;
                displayTimer = 0;
                fadeDone = true;
            }
        }
        else
        {
            if (director.state == 38)
            {
                tick();
            }
            
            if (director.state == 1)
                setLabels(null, rightLabel);
            else if (director.state == 11)
                setLabels(CupScreen.menuText, null);
            else if (!(director.state == 38 || director.state == 39 || director.state == 37 || director.state == 40))
                setLabels(CupScreen.menuText, rightLabel);
            
            if (director.state == 14)
            {
                // With userKeeperHasBall, key -5 is pressed and released automatically after 101
                // frames. Otherwise, after a two-frame wait, the opponent at index 1 (if
                // ball.attackingTeam is 0, else index 0) decides keeperThrows: state 12 sets it and any
                // other state clears it. Both paths make the keeper pass, reset both AIs and free the
                // ball.
                if (userKeeperHasBall)
                {
                    elapsed++;
                    if (elapsed > 100)
                    {
                        elapsed = 0;
                        onPress(new int[]{-5});
                        onRelease(new int[]{-5});
                    }
                }
                else if (elapsed < 2)
                    elapsed++;
                else if (keepers[ball.attackingTeam == 0 ? 1 : 0].aiState == 12)
                {
                    elapsed = 0;
                    keeperThrows = true;
                    keeperPass(ball.attackingTeam == 0 ? 1 : 0, -1);
                    playSound((byte) 3, false);
                    ball.setHeld(false);
                    keepers[0].resetMove();
                    keepers[1].resetMove();
                    shotTargetIndex = -1;
                }
                else if (elapsed < 2)
                    elapsed++;
                else
                {
                    elapsed = 0;
                    keeperThrows = false;
                    keeperPass(ball.attackingTeam == 0 ? 1 : 0, -1);
                    keepers[0].resetMove();
                    keepers[1].resetMove();
                    playSound((byte) 3, false);
                    ball.setHeld(false);
                    shotTargetIndex = -1;
                }
            }
            
            if (director.state == 11)
            {
                if (ball.state == 6)
                    ball.ownerTeam = players[ball.ownerIndex].teamIndex;
                
                if (actingIndex != -1)
                {
                    if (players[actingIndex].getState() != 26 &&
                        players[actingIndex].getState() != 22 && players[actingIndex].getState() != 29 &&
                        players[actingIndex].getState() != 3 &&
                        players[actingIndex].getState() != 4 && players[actingIndex].getState() != 19)
                    {
                        
                        // animStep counts from 1 up to 9, one step per frame. At 0, or once past
                        // 8, the acting unit returns to state 0 and actingIndex is released. While
                        // the unit is in one of the states listed above, the count does not move.
                        if (players[actingIndex].animStep != 0 && players[actingIndex].animStep <= 8)
                            players[actingIndex].animStep++;
                        else
                        {
                            players[actingIndex].animStep = 0;
                            players[actingIndex].setState((byte) 0);
                            actingIndex = -1;
                        }
                    }
                }
                
                if (ball.ownerTeam == 0 && ball.state == 6)
                {
                    // After 350 ms of timing, the search switches to findTarget(false, {1, 2});
                    // before that, confirmed comes from findTarget(true, {3, 1}). ready ends true
                    // only when neither search reports a result.
                    if (timing && (System.currentTimeMillis() - startTime) >= 350)
                    {
                        blockedLeft = findTarget(false, new int[]{1, 2}, false);
                        confirmed = false;
                    }
                    else
                        confirmed = findTarget(true, new int[]{3, 1}, false);
                    
                    if (blockedLeft || confirmed)
                        ready = false;
                    else
                        ready = true;
                }
                else if (ball.ownerTeam == -1 && ball.state == 7)
                {
                    ready = true;
                    tackleWon = false;
                    lastIndex = -1;
                }
                else if (!ready)
                    ready = true;
                
                if (ball.state == 2)
                {
                    // reach / 2 equals reachSize[0]. Another unit collides when the ball lies
                    // within that distance of it in x and z and no higher than four fifths of its
                    // reachSize[1]. Only the first colliding unit is handled.
                    int reach = players[0].reachSize[0] * 2;
                    for (int other = 0; other < 20; other = (other) + 1)
                    {
                        if (other != lastKicker && players[other].getState() != 3 && players[other].getState() != 4 &&
                            players[other].getState() != 19 && players[other].getState() != 28 &&
                            Math.abs(ball.position[0] - players[other].currentPos[0]) <= reach / 2 &&
                            ball.position[1] <= players[other].reachSize[1] * 4 / 5 &&
                            Math.abs(ball.position[2] - players[other].currentPos[2]) <= reach / 2)
                        {
                            keepers[0].resetMove();
                            keepers[1].resetMove();
                            clearTimers();
                            if (players[lastKicker].side == 1)
                            {
                                beginAction(true, (byte) 1, 350, true);
                                players[lastKicker].setState((byte) 0);
                            }
                            else
                            {
                                beginAction(true, (byte) 0, 350, true);
                                players[lastKicker].setState((byte) 0);
                            }
                            lastKicker = actingIndex;
                            break;
                        }
                    }
                }
                
                if (ball.isHeld())
                {
                    syncPlayer();
                    resetPursuers();
                }
                
                if (ball.state == 7)
                {
                    int bestDist = Integer.MAX_VALUE;
                    for (int idx = 0; idx < 20; idx++)
                    {
                        // Resetting bestDist at index 10 splits the search in two. pursuers[0]
                        // gets the nearest of players 0 to 9, and pursuers[1] the nearest of players
                        // 10 to 19 other than actingIndex and lastKicker.
                        if (idx == 10) bestDist = Integer.MAX_VALUE;
                        
                        if (players[idx].sentOff)
                            continue;
                        
                        int dist = ball.distanceSquared(players[idx].currentPos, ball.position);
                        if (idx == restartTaker)
                            continue;
                        
                        if (dist - bestDist < 0)
                        {
                            if (idx < 10)
                                pursuers[0] = idx;
                            else
                            {
                                if (idx != actingIndex && idx != lastKicker)
                                {
                                    pursuers[1] = idx;
                                    players[pursuers[1]].animStep = 0;
                                }
                            }
                            bestDist = dist;
                        }
                        
                        // 22500 is 150 squared. A unit picks up the ball only within 150 units,
                        // and only while the ball height is at most 50 and the unit is not in
                        // state 9, 10 or 17.
                        if (dist <= 22500 && players[idx].getState() != 9 &&
                            players[idx].getState() != 10 && players[idx].getState() != 17 && ball.position[1] <= 50)
                        {
                            dragCount++;
                            // Once dragCount passes 2 the unit's animStep is zeroed, so the pickup
                            // below happens on this pass.
                            if (dragCount > 2)
                                players[idx].animStep = 0;
                            if (players[idx].animStep == 0)
                            {
                                int k = 0;
                                while (k < 20)
                                {
                                    players[k].setZoneSize(players[k].savedPos);
                                    if (players[k].getState() == 26)
                                        players[k].setState((byte) 0);
                                    k++;
                                }
                                dragCount = 0;
                                ball.ownerIndex = (byte) idx;
                                ball.ownerTeam = players[idx].teamIndex;
                                ball.state = 6;
                                if (actingIndex != -1)
                                    players[actingIndex].setState((byte) 0);
                                else
                                {
                                    int target;
                                    if ((target = computeDistance(0, ball.position, 0, 0)) != -1)
                                        selectedIndex = target;
                                }
                                ball.aimed = false;
                                ball.pulled = false;
                                ballMover.speed = 1;
                                ball.setHeld(true);
                                resetPursuers();
                                break;
                            }
                        }
                    }
                }
                
                if (reselectPending)
                {
                    selectNearestOwnPlayer();
                    int state = players[selectedIndex].getState();
                    if (state != 26 && state != 30 && state != 31)
                        players[selectedIndex].setState((byte) 0);
                    reselectPending = false;
                }
                
                if (moveQueued || shouldRetreat())
                {
                    if (!findTargetInRange(true, new int[]{5, 1}, true, 3000))
                    {
                        // Fall back to closest piece if no good target found
                        selectNearestOwnPlayer();
                    }
                    
                    int near;
                    if (skipIndex == selectedIndex && skipIndex != -1 && (near = computeDistance(0, players[skipIndex].currentPos, 100, 0)) != -1)
                        selectedIndex = near;
                    
                    int state = players[selectedIndex].getState();
                    if (state != 26 && state != 30 && state != 31)
                        players[selectedIndex].setState((byte) 0);
                    moveQueued = false;
                }
                
                for (int idx = 0; idx < 20; idx++)
                {
                    int state = players[idx].getState();
                    if (state == 29 || state == 22 || state == 26 ||
                        state == 3 || state == 4 || state == 19)
                    {
                        blockedByUnit = true;
                        anyDanger = true;
                        break;
                    }
                    // anyDanger is cleared for every unit not in a blocking state and set only
                    // just before the break. It ends true exactly when some unit is in state 29,
                    // 22, 26, 3, 4 or 19.
                    anyDanger = false;
                }
                
                if (!anyDanger)
                    blockedByUnit = false;
                
                if (ball.state == 0 || ball.state == 6 || ball.state == 7)
                {
                    // The pitch length is split into rows of 15400 / 6 = 2566. For example, z 7700
                    // falls in row 3, and z 15400 itself gives row 6.
                    int row = ball.position[2] / (PITCH_SIZE[1] / 6);
                    
                    if (lastPiece != -1 && ball.ownerIndex != -1)
                        players[lastPiece].carrierDirection = players[ball.ownerIndex].direction;
                    
                    if (ball.state == 6 && ball.ownerTeam != -1)
                    {
                        if (lastIndex != -1)
                        {
                            moving = false;
                            if (tryEngage(lastIndex))
                                lastIndex = -1;
                        }
                        tackleWon = false;
                    }
                    
                    for (int slot = 0; slot < 20; slot++)
                    {
                        if (!enemyPhase)
                            updatePlayer(slot, row);
                        else
                        {
                            // The camera follows enemyPair[0] until its x drops to -1020 + 510 =
                            // -510 or less, then switches to enemyPair[1].
                            if (players[enemyPair[0]].currentPos[0] <= -PITCH_SIZE[0] / 10 + PITCH_SIZE[0] / 20)
                                camera().setTarget(players[enemyPair[1]].currentPos, true);
                            else
                                camera().setTarget(players[enemyPair[0]].currentPos, true);
                            
                            if (enemyPair[0] == slot)
                                players[enemyPair[0]].stepDirection(ball.position);
                            else if (enemyPair[1] == slot)
                                players[enemyPair[1]].stepDirection(ball.position);
                            
                            // Once the second enemy reaches x 1020 the phase ends inside this
                            // loop, so the remaining slots of the same frame already go through
                            // updatePlayer.
                            if (players[enemyPair[1]].currentPos[0] >= PITCH_SIZE[0] / 10)
                            {
                                for (int u = 0; u < 20; u++)
                                    players[u].resetState();
                                sortByOrder();
                                resetPursuers();
                                enemyPhase = false;
                                director.setState((byte) 11);
                            }
                        }
                        
                        // A free ball (moveMode -1, state 0) is taken by the first unit whose
                        // stepSize box overlaps it. Later slots in this loop then see state 6.
                        if (ball.ownerTeam == -1 && ball.state == 0 &&
                            overlaps(new int[]{players[slot].stepSize, players[slot].stepSize}, ball.size, players[slot].currentPos, ball.position))
                        {
                            ball.ownerIndex = (byte) slot;
                            ball.ownerTeam = players[slot].teamIndex;
                            ball.state = 6;
                        }
                        else if (slot == ball.ownerIndex)
                            ball.updateAnimation(players[slot].currentPos, players[slot].direction, players[slot].getState());
                    }
                    
                    if (ball.state == 6)
                    {
                        ball.ownerTeam = players[ball.ownerIndex].teamIndex;
                        if (ball.ownerTeam == 1)
                        {
                            int state = players[ball.ownerIndex].getState();
                            if (state == 0 || state == 1)
                                tryAiPass();
                        }
                    }
                }
                
                for (int side = 0; side < 2; side = (side) + 1)
                    keepers[side].think(ball.aimed);
                
                if (ball.isHeld())
                    keepers[ball.attackingTeam == 0 ? 1 : 0].distributing = false;
                
                whistleFoul();
                updateTeamLines();
            }
            else if (director.state == 13)
            {
                // The first frame plays sound 6. On reaching 20, the faced unit goes to state 9,
                // ball.targetIndex to state 10, and director returns to state 11.
                if (dragIndex == 0)
                {
                    playSound((byte) 6, false);
                    dragIndex++;
                }
                else if (dragIndex >= 20)
                {
                    shotTargetIndex = -1;
                    players[ball.ownerIndex].setState((byte) 9);
                    ball.state = 7;
                    players[ball.targetIndex].setState((byte) 10);
                    director.setState((byte) 11);
                    dragIndex = 0;
                    playSound((byte) 3, false);
                }
                else
                    dragIndex++;
            }
            else if (director.state == 21 || director.state == 42 || director.state == 43)
            {
                if (director.state == 42 || director.state == 43)
                {
                    switch (director.currentActionCode())
                    {
                        case 33:
                            if (((CupScreen)canvas).currentFixture()[0] == 0)
                                handleChoice((byte) 0);
                            else
                                handleChoice((byte) 1);
                            break;
                            
                        case 34:
                            if (((CupScreen)canvas).currentFixture()[1] == 0)
                                handleChoice((byte) 0);
                            else
                                handleChoice((byte) 1);
                            break;
                            
                        case 35:
                            checkWinner();
                            break;
                    }
                }
                tick();
            }
            else if (director.state == 20 || director.state == 28)
            {
                if (getTargetPlayer().teamIndex == 0)
                {
                    if (bonusMode == 2)
                        focus = 20 + (getTargetPlayer().teamIndex + 1) % 2;
                    else
                        focus = activeSlot;
                    ready = false;
                    tick();
                }
                else if (director.state == 28)
                    tick();
                else
                {
                    gaugePhase = -1;
                    getTargetPlayer().setGoalPos(ball.position);
                    if (getTargetPlayer().moveTo(ball.position))
                    {
                        if (shotKind == 3)
                            passBall(getTargetIndex(),
                                    computeDistance(getTargetPlayer().teamIndex,
                                            getTargetPlayer().currentPos, 0, 0), false, false);
                        else
                        {
                            // A higher aiAccuracy makes shotMissed false more often. At shotKind 3
                            // the move is committed at once instead.
                            if (aiAccuracy >= CupScreen.randomInt(100))
                                shotMissed = false;
                            else
                                shotMissed = true;
                            freeKickShot = true;
                            getTargetPlayer().setState((byte) 3);
                        }
                        director.setState((byte) 11);
                    }
                }
            }
            else if (director.state == 27)
            {
                // commandCount stays 0 until it is set elsewhere. From 1 it counts up one per
                // frame and fires the counter attack on reaching 3.
                if (commandCount == 3)
                {
                    startCounterAttack(false);
                    commandCount = 0;
                }
                else if (commandCount != 0)
                    commandCount++;
            }
            else if (director.state == 35)
            {
                idleFrames++;
                // idleFrames is not reset here, so once it reaches 200 takeThrowIn runs on
                // every frame in state 35.
                if (idleFrames >= 200)
                {
                    takeThrowIn();
                }
            }
            else if (director.state == 39)
            {
                // The skill waits until frameCount passes 60 unless unit 1 is already in state 15
                // or 16.
                if ((director.currentActionCode() == 62 || director.currentActionCode() == 64) && passDrillDone &&
                    (frameCount > 60 || players[1].getState() == 15 || players[1].getState() == 16))
                {
                    if (!ball.aimed)
                    {
                        setLabels(null, CupScreen.skipText);
                        director.stepForward();
                    }
                    startDrill((byte) 39);
                }
            }
            else if (director.state == 40)
            {
                if ((director.currentActionCode() == 72 || director.currentActionCode() == 74) && drillPressSpent)
                {
                    if (frameCount >= 25)
                    {
                        director.stepForward();
                        setLabels(null, CupScreen.skipText);
                        startDrill((byte) 40);
                    }
                    updatePlayerStates(selectedIndex);
                }
            }
            
            updateTurn();
            
            if (offsidePlayer != -1 && ball.isHeld())
            {
                ball.state = 0;
                ballMover.speed = 0;
                deselectOthers(-1);
            }
            
            // A unit in state 3 is kicking: the gauge released in the timing window (onRelease), a
            // set-piece kick (tick), a run-up reaching the ball, or a carrier entering the area.
            // The shot leaves here, on the next frame, and shoot moves the kicker on to state 4.
            for (int idx = 0; idx < 20; idx++)
            {
                if (players[idx].getState() == 3)
                    shoot(idx);
            }
            
            pitchView.advance();
            
            if (director.state == 29)
                stepAnimation();
            
            director.update();
            updateCameraTarget();
            updateArrowDirections();
            
            if ((director.state == 30 || director.state == 28 ||
                 director.state == 20 || director.state == 24 || director.state == 27 ||
                 director.state == 21 || director.state == 14) && !helpShown)
            {
                applySubstitutions();
            }
        }
        
        frameCount++;
    }
    
    private void whistleFoul()
    {
        if (foulWhistlePending)
        {
            foulWhistlePending = false;
            foulCommitted = false;
            clearTimers();
            ball.state = 0;
            // windowStart scales the target's z by 1000 / gaugeDepthScale. For example, z 7700 with gaugeDepthScale
            // 1200 gives 6416. gaugeDepthScale must not be 0.
            windowStart = getTargetPlayer().currentPos[2] * 1000 / gaugeDepthScale;
            updateWindowWidth();
            deselectOthers(-1);
            director.setState((byte) 4);
            playSound((byte) 6, false);
        }
    }
    
    private boolean isPathClear(int[] pos)
    {
        for (int idx = 0; idx < 10; idx++)
        {
            if (players[idx].sentOff)
            {
                continue;
            }
            
            // 250000 is 500 squared. Only players 0 to 9 count as blockers.
            if (ball.distanceSquared(pos, players[idx].currentPos) <= 250000)
                return false;
        }
        return true;
    }
    
    private boolean findForwardTarget(int start)
    {
        for (int idx = start; idx < 20; idx++)
        {
            if (players[idx].sentOff)
                continue;
            
            if (players[ball.ownerIndex].currentPos[2] - players[idx].currentPos[2] < 0)
            {
                // 20250000 is 4500 squared. Only players with a larger z than the faced unit count
                // as forward.
                if (ball.distanceSquared(players[ball.ownerIndex].currentPos, players[idx].currentPos) < 20250000 &&
                    isPathClear(players[idx].currentPos))
                {
                    boolean placed = false;
                    // With a chance set by offsideAwareness, the unit is first offered to checkOffside. If
                    // it is placed, the search continues with later players.
                    if (offsideAwareness >= CupScreen.randomInt(100))
                        placed = checkOffside(players[idx], idx, true);
                    if (!placed)
                    {
                        candidateIndex = idx;
                        return true;
                    }
                }
                // Any forward unit that fails the checks sets candidateIndex to -1. After a false
                // return it is therefore -1 only if some forward unit was seen; otherwise it keeps
                // the value tryTackle set before the search.
                candidateIndex = -1;
            }
        }
        return false;
    }
    
    private boolean findBackupTarget()
    {
        for (int idx = 10; idx < 20; idx++)
        {
            if (players[idx].sentOff)
                continue;
            
            // 5290000 is 2300 squared. Backups are players 10 to 19 level with or behind the faced
            // unit.
            if (players[ball.ownerIndex].currentPos[2] - players[idx].currentPos[2] >= 0 &&
                ball.distanceSquared(players[ball.ownerIndex].currentPos, players[idx].currentPos) < 5290000 &&
                isPathClear(players[idx].currentPos))
            {
                candidateIndex = idx;
                return true;
            }
        }
        return false;
    }
    
    private void tryAiPass()
    {
        // With a clear path, a move happens only when randomInt(openPassOdds) returns 0 and a forward
        // target exists. When crowded, the roll uses pressedPassOdds, and a backup target is tried only
        // if no forward target was found.
        if (isPathClear(players[ball.ownerIndex].currentPos))
        {
            if (CupScreen.randomInt(openPassOdds) == 0 && findForwardTarget(10))
            {
                passBall(ball.ownerIndex, candidateIndex, false, false);
                players[ball.ownerIndex].clearPath();
            }
        }
        else if (CupScreen.randomInt(pressedPassOdds) == 0)
        {
            candidateIndex = 0;
            if (findForwardTarget(10))
            {
                passBall(ball.ownerIndex, candidateIndex, false, false);
                players[ball.ownerIndex].clearPath();
            }
            else if (candidateIndex != -1)
            {
                if (findBackupTarget())
                {
                    passBall(ball.ownerIndex, candidateIndex, false, false);
                    players[ball.ownerIndex].clearPath();
                }
            }
        }
    }

  /**
   * Picks the camera target from the director state and the ball state. lastTarget remembers the
   * last choice so the mover is only re-targeted when that choice changes.
   */
  private void updateCameraTarget() {
    if (director.state == 20 || director.state == 21 || director.state == 28 || director.state == 38 || director.state == 42 || director.state == 43) {
      lastTarget = -1;
      if ((gaugePhase != 20 && gaugePhase != 11 && gaugePhase != 3 && gaugePhase != 21) && gaugePhase != -1) {
        if (gaugePhase == 30) {
          pitchView.mover.setTarget(keepers[getSelectedPlayer().teamIndex].currentPos, true);
        }
        else if (focus != -1) {
          int[] targetpos = null;
          // Focus values below 20 are unit indices; 20 and above pick keeper focus - 20.
          if (focus < 20) targetpos = players[focus].currentPos;
          else targetpos = keepers[focus - 20].currentPos;
          pitchView.mover.setTarget(targetpos, false);
        }
        else pitchView.mover.setTarget(ball.position, true);
      }
      else pitchView.mover.setTarget(ball.position, true);
      return;
    }
    if (director.state == 35 || (director.state == 14 && userKeeperHasBall)) {
      // Focus must be a unit index (0 to 19) here.
      pitchView.mover.setTarget(players[focus].currentPos, false);
      return;
    }
    if (director.state == 31) {
      pitchView.mover.setTarget(players[0].currentPos, true);
      return;
    }
    switch (ball.state) {
    case 0:
    case 1:
    case 2:
    case 7:
      lastTarget = -1;
      pitchView.mover.setTarget(ball.position, true);
      break;
    // -2 marks these ball states, so moveMode is reset only once on entry.
    case 4:
    case 5:
      if (lastTarget != -2) {
        lastTarget = -2;
        pitchView.mover.moveMode = 0;
      }
      break;
    case 6:
      if (lastTarget != ball.ownerIndex) {
        lastTarget = ball.ownerIndex;
        if (players[ball.ownerIndex].teamIndex == 0) selectedIndex = ball.ownerIndex;
        pitchView.mover.setTarget(players[ball.ownerIndex].currentPos, false);
      }
      break;
    }
  }


  public final int placeKickoff(byte stage) {
    byte[] kickoffPair = new byte[2]; // the two unit indices picked for this round
    if (stage == 0) {
      kickoffPair[1] = 0;
    }
    else {
      kickoffPair[1] = 10;
    }
    // i = 1 takes the first unlocked unit from the start index. Its j + 1 then becomes the start
    // for i = 0, which takes the next unlocked unit after it.
    for (int i = 1; i >= 0; i--) { // pick the next unlocked players
      for (int j = kickoffPair[i]; j < Math.min(stage == 0 ? 10 : 20, kickoffPair[i] + 10); j++) {
        if (!players[j].sentOff) {
          kickoffPair[0] = (byte) (j + 1);
          kickoffPair[i] = (byte) j;
          break;
        }
      }
    }
    for (int i = 0; i < players.length; i++) {
      players[i].resetState();
    }
    resetPursuers();
    sortByOrder();
    // Stage 0 places both players at depth 7800 and stage 1 at depth 7700. The height (coordinate 1)
    // is kept as it is.
    if (stage == 0) {
      players[kickoffPair[0]].setCoord(0, kickoffPoints[0][0]);
      players[kickoffPair[0]].setCoord(1, players[kickoffPair[0]].currentPos[1]);
      players[kickoffPair[0]].setCoord(2, kickoffPoints[1][1]);
      players[kickoffPair[1]].setCoord(0, kickoffPoints[0][1]);
      players[kickoffPair[1]].setCoord(1, players[kickoffPair[1]].currentPos[1]);
      players[kickoffPair[1]].setCoord(2, kickoffPoints[1][1]);
    }
    else {
      players[kickoffPair[0]].setCoord(0, kickoffPoints[0][0]);
      players[kickoffPair[0]].setCoord(1, players[kickoffPair[0]].currentPos[1]);
      players[kickoffPair[0]].setCoord(2, kickoffPoints[1][0]);
      players[kickoffPair[1]].setCoord(0, kickoffPoints[0][1]);
      players[kickoffPair[1]].setCoord(1, players[kickoffPair[1]].currentPos[1]);
      players[kickoffPair[1]].setCoord(2, kickoffPoints[1][0]);
    }
    for (int i = 0; i < 2; i++) {
      keepers[i].setState((byte) 0);
      keepers[i].setPosition(keeperStarts[i]);
    }
    // The returned unit gets state 10, and setKickoffSide then has it followed. The ball itself
    // starts on the other picked unit.
    players[kickoffPair[1]].setState((byte) 10);
    ball.state = 6;
    ball.updateAnimation(players[kickoffPair[0]].currentPos, players[kickoffPair[0]].direction, players[kickoffPair[0]].getState());
    ball.ownerIndex = kickoffPair[0];
    ball.ownerTeam = stage;
    windowStartSet = false;
    return kickoffPair[1];
  }


  public final void passTo(int index) {
    ball.startMoveToTarget(players[index], index, players[index].getState() == 10, false);
    moving = false;
    moving = false;
  }


  public final void setKickoffSide(byte stage) {
    passTo(placeKickoff(stage));
    alignPlayersToBall();
  }


  public final void resetPlayers() {
    for (int i = 0; i < 20; i++) {
      players[i].resetState();
    }
    sortByOrder();
    resetPursuers();
  }


  /**
   * Bubble sort of order by depth (coordinate 2), ascending. Each swap also rewrites orderSlot, so
   * players[order[k]].orderSlot == k keeps holding. The scans and sortStep read a unit's slot through
   * orderSlot, so this must run after any bulk position change.
   */
  public final void sortByOrder() {
    for (int i = 1; i < order.length; i++) {
      for (int j = 0; j < order.length - i; j++) {
        if (players[order[j]].currentPos[2] > players[order[j + 1]].currentPos[2]) {
          players[order[j]].orderSlot = j + 1;
          players[order[j + 1]].orderSlot = j;
          int temp = order[j + 1];
          order[j + 1] = order[j];
          order[j] = temp;
        }
      }
    }
  }


  private void keeperPass(int side, int target) {
    // Candidates are searched from index 0 or 10 up to the end of players and filtered by
    // teamIndex.
    int side2 = side == 0 ? 0 : 10;
    if (target == -1) {
      Vector possible = new Vector();
      // look for all players from this side & select a random one
      for (int i = side2; i < players.length; i++) {
        if (players[i].teamIndex == side) {
          if (keepers[side].aiState == 12) {
            if (players[i].position == 0) possible.addElement(new Integer(i));
          }
          else if (keepers[side].aiState == 11) {
            if ((players[i].position == 2 || players[i].position == 1) && !players[i].sentOff) possible.addElement(new Integer(i));
          }
        }
      }
      // At least one candidate must exist for the random pick.
      target = ((Integer) possible.elementAt(CupScreen.randomInt(possible.size()))).intValue();
      possible.removeAllElements();
    }
    // The keeper opposite the ball's attackingTeam side is marked distributing and used for the distance check.
    keepers[ball.attackingTeam == 0 ? 1 : 0].distributing = true;
    ball.state = 7;
    ball.ownerTeam = players[target].teamIndex;
    if (keeperThrows) faceTarget(target, ball.position, keepers[ball.attackingTeam == 0 ? 1 : 0].currentPos[0], false);
    else faceTarget(target, ball.position, keepers[ball.attackingTeam == 0 ? 1 : 0].currentPos[0], true);
    boolean other = checkHit(ball.attackingTeam == 0 ? 1 : 0, players[target].getState(), target, true);
    ball.startMoveToTarget(players[target], target, players[target].getState() == 10, other);
    director.setState((byte) 11);
    playSound((byte) 3, false);
  }


  private void nextReceiver() {
    // receiverRank cycles 0, 1, 2.
    receiverRank = (receiverRank + 1) % 3;
    activeSlot = computeDistance(0, ball.position, 0, receiverRank);
    focus = activeSlot;
  }


  private void avoidCollision(Player u1, int secondIndex, int direction, int secondUnit) {
    if (order[u1.orderSlot] == ball.ownerIndex || order[secondIndex] == ball.ownerIndex || order[u1.orderSlot] == order[secondIndex]) {
      if (ball.ownerIndex != order[secondIndex] || ball.ownerTeam != u1.teamIndex || order[u1.orderSlot] == order[secondIndex]) return;
      // The key pressed is 2 when u1 lies at larger x than the other unit and 3 otherwise, which
      // steers u1 away along x.
      u1.setPush(u1.facing, u1.currentPos[0] > players[order[secondIndex]].currentPos[0] ? (byte) 2 : (byte) 3);
    }
    else {
      if (ball.ownerTeam == u1.teamIndex) {
        u1.setPush(u1.facing, u1.currentPos[0] > players[order[secondIndex]].currentPos[0] ? (byte) 2 : (byte) 3);
      }
      else {
        u1.setPush(u1.side, u1.currentPos[0] > players[order[secondIndex]].currentPos[0] ? (byte) 2 : (byte) 3);
      }
    }
  }


  private boolean tryEvade(Player u1, int secondIndex, int direction, int secondUnit) {
    if (ball.ownerIndex != -1) {
      // a routed unit that already overlaps the selected one is not steered away
      if (!overlaps(u1.bodySize, players[ball.ownerIndex].bodySize, u1.currentPos, players[ball.ownerIndex].currentPos) || !u1.routing) {
        avoidCollision(u1, secondIndex, direction, secondUnit);
      }
    }
    else avoidCollision(u1, secondIndex, direction, secondUnit);
    u1.setFlag(direction, true);
    // A push is tried only against the ball's unit and only while the ball is ready.
    if (ball.ready && order[secondIndex] == ball.ownerIndex && (ball.ownerTeam != 1 || selectedIndex != secondUnit)) tryStandingTackle(u1, players[order[secondIndex]], order[u1.orderSlot], secondUnit);
    // This always reports true, so the caller counts any overlap as blocked.
    return true;
  }


  private boolean scanAhead(boolean currentResult, Player u1, int secondUnit) {
    int j = u1.orderSlot + 1;
    // The test position keeps the current x and takes the target depth, so only the depth part of
    // the move is checked.
    int[] nextPos = new int[]{u1.currentPos[0], u1.currentPos[1], u1.targetPos[2]};
    // Order is sorted by depth. Once the depth gap reaches the sum of both half-depths, no later
    // unit can overlap, so the scan stops there. Units that cannot act are skipped without ending
    // the scan, and only the first overlapping unit is handled.
    for (; j < order.length; j++) {
      if (players[order[j]].canAct()) {
        if (players[order[j]].currentPos[2] - u1.targetPos[2] < u1.bodySize[1] + players[order[j]].bodySize[1]) {
          if (overlaps(u1.bodySize, players[order[j]].bodySize, nextPos, players[order[j]].currentPos)) {
            // The || short-circuits, so tryEvade is skipped once the result is already true.
            currentResult = currentResult || tryEvade(u1, j, 1, secondUnit);
            break;
          }
        }
        else break;
      }
    }
    return currentResult;
  }


  private boolean scanBehind(boolean currentResult, Player u1, int secondUnit) {
    int j = u1.orderSlot - 1;
    int[] nextPos = new int[]{u1.currentPos[0], u1.currentPos[1], u1.targetPos[2]};
    for (; j >= 0; j--) {
      if (players[order[j]].canAct()) {
        if (u1.targetPos[2] - players[order[j]].currentPos[2] < u1.bodySize[1] + players[order[j]].bodySize[1]) {
          if (overlaps(u1.bodySize, players[order[j]].bodySize, nextPos, players[order[j]].currentPos)) {
            currentResult = currentResult || tryEvade(u1, j, 0, secondUnit);
            break;
          }
        }
        else break;
      }
    }
    return currentResult;
  }


  private boolean checkBothSides(Player u1, int secondUnit) {
    boolean maybeResult = false;
    int j = u1.orderSlot - 1;
    int[] nextPos = new int[3];
    // The target x is always tested. The target depth is used only when neither action flag 0 nor
    // 1 is set; otherwise the depth stays current.
    if (!u1.actionFlags[0] && !u1.actionFlags[1]) {
      nextPos[0] = u1.targetPos[0];
      nextPos[1] = u1.currentPos[1];
      nextPos[2] = u1.targetPos[2];
    }
    else {
      nextPos[0] = u1.targetPos[0];
      nextPos[1] = u1.currentPos[1];
      nextPos[2] = u1.currentPos[2];
    }
    // test behind
    if (u1.direction != 1) {
      for (; j >= 0; j--) {
        if (players[order[j]].canAct()) {
          if (u1.targetPos[2] - players[order[j]].currentPos[2] < u1.bodySize[1] + players[order[j]].bodySize[1]) {
            if (overlaps(u1.bodySize, players[order[j]].bodySize, nextPos, players[order[j]].currentPos)) {
              maybeResult = tryEvade(u1, j, 2, secondUnit);
              break;
            }
          }
          else break;
        }
      }
    }
    if (u1.direction != 0 && !maybeResult) {
      j = u1.orderSlot + 1;
      // test ahead
      for (; j < order.length; j++) {
        if (players[order[j]].canAct()) {
          if (players[order[j]].currentPos[2] - u1.targetPos[2] < u1.bodySize[1] + players[order[j]].bodySize[1]) {
            if (overlaps(u1.bodySize, players[order[j]].bodySize, nextPos, players[order[j]].currentPos)) {
              return maybeResult || tryEvade(u1, j, 2, secondUnit);
            }
          }
          else return maybeResult;
        }
      }
    }
    return maybeResult;
  }


  /**
   * Advances the end-of-round animation by one step; after 20 steps the director state is switched
   * according to the banner kind.
   */
  public final void stepAnimation() {
    // The first call sets the goals and then also runs the first step. The 19 calls that move end
    // at 20, and the 20th call switches the director state.
    if (animationStep == 0) {
      for (int i = 0; i < 20; i++) {
        players[i].setGoalPos(players[i].homePos);
        players[i].setState((byte) 1);
      }
      animationStep++;
    }
    if (animationStep < 20) {
      for (int i = 0; i < 20; i++) {
        players[i].moveToWithin(ball.position, 50);
      }
      animationStep++;
    }
    else {
      animationStep = 0;
      if (bannerKind == 4) {
        director.setState((byte) 42);
        incrementTurns();
      }
      else if (bannerKind == 5) {
        director.setState((byte) 43);
        incrementTurns();
      }
      else director.setState((byte) 30);
    }
  }


  private void applyPlayerMove(Player unit, boolean haveTargetPos, boolean doExit, int unitIndex) {
    if (haveTargetPos) {
      // test collision with the neighbouring players
      boolean blocked = false;
      if (unit.canAct()) {
        if (unit.direction == 0) {
          blocked = scanBehind(false, unit, unitIndex);
        }
        else if (unit.direction == 1) {
          blocked = scanAhead(false, unit, unitIndex);
        }
        blocked = blocked || checkBothSides(unit, unitIndex);
      }
      if (blocked && order[unit.orderSlot] == lastPiece && ball.ready && ball.ownerIndex != -1) {
        unit.setRoute(players[ball.ownerIndex].currentPos, players[ball.ownerIndex].direction, players[ball.ownerIndex].bodySize);
      }
      // keep the target position inside the pitch
      boolean[] ok = {true, true, true};
      // This is the unit's own targetPos array, so clamping writes straight into the unit.
      int[] newtarget = unit.targetPos;
      // A unit on its way out is left unclamped. Once its target is back inside (x between 150 and
      // 10050, depth between 0 and 15400), the escape and chase flags are cleared.
      if (unitIndex == restartTaker && doExit) {
        if (newtarget[0] > 150 && newtarget[0] < PITCH_SIZE[0] - 150 && newtarget[2] > 0 && newtarget[2] < PITCH_SIZE[1]) {
          dragging = false;
          escapeMode = false;
          chasing = false;
          restartTaker = -1;
        }
      }
      else if (!enemyPhase && (ball.ownerIndex != selectedIndex || ball.ownerIndex == -1)) {
        if (newtarget[2] < minDepth(unit.direction)) {
          ok[2] = false;
          unit.resetPath();
          newtarget[2] = minDepth(unit.direction);
        }
        else if (newtarget[2] > maxDepth(unit.direction)) {
          ok[2] = false;
          unit.resetPath();
          newtarget[2] = maxDepth(unit.direction);
        }
        if (newtarget[0] < -ChaseController.offsetTable[unit.direction][0]) {
          ok[0] = false;
          unit.resetPath();
          newtarget[0] = -ChaseController.offsetTable[unit.direction][0];
        }
        else if (newtarget[0] > PITCH_SIZE[0] - ChaseController.offsetTable[unit.direction][0]) {
          ok[0] = false;
          unit.resetPath();
          newtarget[0] = PITCH_SIZE[0] - ChaseController.offsetTable[unit.direction][0];
        }
      }
      if (blocked) {
        if (!unit.actionFlags[0] && !unit.actionFlags[1]) {
          if (!unit.actionFlags[2]) {
            unit.applyLocks(false, false, true);
            sortStep(unit.orderSlot, unit.direction);
          }
          else {
            unit.applyLocks(false, false, false);
          }
        }
        else {
          if (unit.actionFlags[2]) {
            unit.applyLocks(false, false, false);
          }
          else {
            unit.applyLocks(true, false, false);
          }
        }
      }
      else {
        if (!ok[0] || !ok[1] || !ok[2]) {
          unit.applyLocks(ok[0], ok[1], ok[2]);
          sortStep(unit.orderSlot, unit.direction);
        }
        else {
          // A committed or partly locked move may change depth, so sortStep restores the order
          // invariant afterwards.
          unit.commitPos();
          sortStep(unit.orderSlot, unit.direction);
        }
      }
    }
    else {
      if (ball.state == 6 && ball.ownerIndex != -1 && ball.ownerIndex != unitIndex) {
        if (overlaps(unit.bodySize, players[ball.ownerIndex].bodySize, unit.currentPos, players[ball.ownerIndex].currentPos)) {
          if (players[ball.ownerIndex].canAct()) {
            if (tryEvade(unit, players[ball.ownerIndex].orderSlot, 2, unitIndex) && ball.ready) {
              unit.setRoute(players[ball.ownerIndex].currentPos, players[ball.ownerIndex].direction, players[ball.ownerIndex].bodySize);
            }
          }
        }
      }
      unit.applyLocks(false, false, false);
    }
  }


  private int nearGoalAreaLine(byte side) {
    // Worked values: 844 here, and 15400 - 844 = 14556 below. Neither depends on side.
    return GOAL_AREA_SIZE[1];
  }


  private int farGoalAreaLine(byte side) {
    return PITCH_SIZE[1] - GOAL_AREA_SIZE[1];
  }


  /**
   * Returns the lowest allowed depth for the given direction.
   */
  private int minDepth(byte side) {
    // The allowed depth range for a direction is [-offset, PITCH_SIZE[1] - offset], taking the
    // offset from offsetTable.
    return -ChaseController.offsetTable[side][2];
  }


  private int maxDepth(byte side) {
    return PITCH_SIZE[1] - ChaseController.offsetTable[side][2];
  }


  private void winBall(Player u1, Player u2, int distance) {
    tackleWon = true;
    isReturning = true;
    clearTimers();
    if (u2.teamIndex == 0) {
      selectedIndex = -1;
      moveQueued = true;
    }
    // remember the previous holder
    tackledPlayer = ball.ownerIndex;
    ball.ownerIndex = (byte) order[u1.orderSlot];
    ball.ownerTeam = u1.teamIndex;
    u1.setPath(u2.currentPos, u2.reachSize);
    u2.pauseTimer = 0;
    u2.setState((byte) 0);
    u2.clearPath();
    foulCommitted = false;
    foulWhistlePending = false;
    lastPiece = distance;
    moving = false;
    moving = false;
    ball.ready = false;
    sortByOrder();
    // The selection pair is cleared together, with -1 meaning none.
    if (selection[0] != -1) {
      players[selection[0]].setState((byte) 0);
      players[selection[1]].setState((byte) 0);
      selection[0] = -1;
      selection[1] = -1;
    }
  }


  private void tryStandingTackle(Player u1, Player u2, int firstUnit, int secondUnit) {
    if (u1.teamIndex == u2.teamIndex) return;
    // States 5 to 12 of u2 cannot be pushed.
    if (u2.getState() >= 5 && u2.getState() <= 12) return;
    // u1 must be on the side u2 is heading to
    if (!((u2.direction == 1 && u1.currentPos[2] > u2.currentPos[2]) || (u2.direction == 0 && u1.currentPos[2] < u2.currentPos[2])
        || (u2.direction == 2 && u1.currentPos[0] > u2.currentPos[0]) || (u2.direction == 3 && u1.currentPos[0] < u2.currentPos[0]))) return;
    int dist2 = ball.distanceSquared(u1.currentPos, u2.currentPos);
    // within a distance of 350
    if (secondUnit != selectedIndex && !blockedByUnit && ball.state != 7 && dist2 <= 122500) {
      tackleWon = tryTackle(u1, u2, firstUnit, secondUnit, false);
      u1.setState((byte) 22);
      lastIndex = secondUnit;
    }
  }


  /**
   * Box test on x (index 0) and depth (index 2). Size index 0 is the half-width and index 1 the
   * half-depth. Touching edges count as overlap because of <=.
   */
  private boolean overlaps(int[] u1Size, int[] u2Size, int[] u1Pos, int[] u2Pos) {
    if (Math.abs(u1Pos[0] - u2Pos[0]) <= u1Size[0] + u2Size[0] && Math.abs(u1Pos[2] - u2Pos[2]) <= u1Size[1] + u2Size[1]) return true;
    return false;
  }


  /**
   * Moves one unit through order until its depth fits among its neighbours, and keeps orderSlot
   * equal to the slot as it goes. Mode 0 only moves towards the front and mode 1 only towards the
   * end. Any other mode, such as a sideways direction 2 or 3, leaves order untouched.
   */
  private void sortStep(int index, byte mode) {
    boolean shouldMove = false;
    int currentlevel = index;
    if (mode == 0) { // move the unit towards the front of the order
      do {
        shouldMove = false;
        if (currentlevel > 0) {
          if (players[order[currentlevel]].currentPos[2] < players[order[currentlevel - 1]].currentPos[2]) {
            players[order[currentlevel]].orderSlot = currentlevel - 1;
            players[order[currentlevel - 1]].orderSlot = currentlevel;
            int temp = order[currentlevel - 1];
            order[currentlevel - 1] = order[currentlevel];
            order[currentlevel] = temp;
            currentlevel--;
            shouldMove = true; // stay in loop
          }
        }
      } while (shouldMove);
    }
    else if (mode == 1) { // move the unit towards the end of the order
      do {
        shouldMove = false;
        if (currentlevel < order.length - 1) {
          if (players[order[currentlevel]].currentPos[2] > players[order[currentlevel + 1]].currentPos[2]) {
            players[order[currentlevel]].orderSlot = currentlevel + 1;
            players[order[currentlevel + 1]].orderSlot = currentlevel;
            int temp = order[currentlevel + 1];
            order[currentlevel + 1] = order[currentlevel];
            order[currentlevel] = temp;
            currentlevel++;
            shouldMove = true; // stay in loop
          }
        }
      } while (shouldMove);
    }
  }


  public final OpponentAi getKeeper(int side) {
    return keepers[side];
  }


  public final Mover camera() {
    return pitchView.mover;
  }


  public final void resetStepTimer() {
    timer = 0;
  }

  /**
   * This computes the edge arrows for up to two tracked objects. Indices 0..19 address players, and
   * 20..21 address keepers[index - 20].
   */
  public final void updateArrowDirections() {
    int idx;
    int[][] positions = new int[2][];
    int counter = 0;
    int slot = this.activeSlot;
    // States 20 and 28 track the target unit only when its teamIndex is 0. States 21, 42 and
    // 43 fall back to keeper 0 (index 20) when it is not.
    if(this.director.state != 20 && this.director.state != 28) {
      if(this.director.state == 21 || this.director.state == 42 || this.director.state == 43) {
        if(this.getTargetPlayer().teamIndex == 0) {
          idx = this.getTargetIndex();
        } else {
          idx = 20;
        }
      } else if(this.director.state == 14 && this.userKeeperHasBall) {
        idx = 20;
      } else {
        idx = this.selectedIndex;
      }
    } else if(this.getTargetPlayer().teamIndex == 0) {
      idx = this.getTargetIndex();
    } else {
      idx = -1;
    }
    // An index of -1, or anything outside 0..21, leaves positions[0] null. That clears
    // pitchView.leftPositions and sets the direction to -1.
    if(idx >= 0 && idx <= 19) {
      positions[0] = this.players[idx].currentPos;
    } else if(idx >= 20 && idx <= 21) {
      positions[0] = this.keepers[idx - 20].currentPos;
    }
    this.pitchView.leftPositions = positions[0];
    // In these states the second arrow follows focus instead of activeSlot.
    if(this.director.state == 20 || this.director.state == 28 || this.director.state == 35 || this.director.state == 14) {
      slot = this.focus;
    }
    // A second position exists only in ball mode 0. In any other mode positions[1] stays null
    // and the second arrow is hidden.
    if(this.ball.ownerTeam == 0) {
      if(slot >= 0 && slot <= 19) {
        positions[1] = this.players[slot].currentPos;
      } else if(slot >= 20 && slot <= 21) {
        positions[1] = this.keepers[slot - 20].currentPos;
      }
    }
    this.pitchView.rightPositions = positions[1];
    int[] goal = this.camera().trackedPoint;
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
   * Arrows are drawn only in director state 11, and a side is skipped while its pitchView side is
   * on screen. Frames run side * 3 + 0 for bottom, + 1 for top and + 2 for both side edges, with the
   * right edge flipped.
   */
  public final void drawArrows(Graphics g) {
    if(this.director.state == 11) {
      for(int side = 0; side < this.arrowDirections.length; ++side) {
        if((side != 0 || !this.pitchView.leftOnScreen) && (side != 1 || !this.pitchView.rightOnScreen)) {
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
    int[] lineup = ((CupScreen)super.canvas).currentFixture();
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
          this.director.stepForward();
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
            if(choice == 0) {
              this.font.drawString(g, this.bannerTexts[4], (super.canvas.getWidth() - this.font.getTextWidth(this.bannerTexts[4])) / 2, (super.canvas.getHeight() - this.font.getLineHeight()) / 2);
            } else if(choice == 1) {
              // The score spans the gap between the two portraits, which each sit 38 pixels in
              // from their edge.
              this.drawScore(g, 38 + this.sprites[0].width, super.canvas.getHeight() / 2, super.canvas.getWidth() - 2 * (38 + this.sprites[0].width));
            }
          }
        }
        this.font.drawString(g, label, this.textLayout[0] + (this.textLayout[2] - this.font.getTextWidth(label)) / 2, (super.canvas.getHeight() - this.effectList[0].getHeight()) / 2 + this.textLayout[1] + (this.textLayout[3] - this.font.getLineHeight()) / 2);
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
      this.setLabels(CupScreen.menuText, CupScreen.skipText);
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
              indices[index] = ((CupScreen)super.canvas).getLineup()[index];
            } else {
              // Groups other than 0 number their entries 11 apart. Group 1 starts at 25 and group
              // 2 at 36. Group 0 uses the ranking order instead.
              indices[index] = index + 25 + (group - 1) * 11;
            }
          }
          this.abilityArgs = this.menu.loadPage((CupScreen)super.canvas, texts, indices, this.menu.panelTop, group, true, true);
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
        this.director.stepForward();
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
      this.setLabels(CupScreen.menuText, CupScreen.skipText);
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
        this.director.stepForward();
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
        this.bannerSprites = new Sprite[]{((CupScreen)super.canvas).loadImageFrames(this.bannerKeys[((CupScreen)super.canvas).getSlot((byte)2)], ".png", 1, 1), ((CupScreen)super.canvas).loadImageFrames("908", ".png", 1, 2)};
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
          this.director.stepForward();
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
      this.setLabels(CupScreen.menuText, CupScreen.skipText);
      if(this.timer == 0) {
        int offset = 0;
        // Results 4, 5, 9 and any value above 14 set no page. They still play the effect at its
        // default sequence.
        switch(result) {
        case 0:
          int diff;
          // A positive diff means counts[1] leads, zero means a tie, and a negative diff picks a
          // random page.
          if((diff = ((CupScreen)super.canvas).matchScore[1] - ((CupScreen)super.canvas).matchScore[0]) > 0) {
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
          if(this.getSelectedPlayer().teamIndex == 0) {
            this.setPage((byte)1, (byte)106);
          } else {
            this.setPage((byte)1, (byte)107);
          }
          break;
        case 2:
          if(this.getTargetPlayer().teamIndex == 0) {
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
          if(((CupScreen)super.canvas).matchScore[0] == ((CupScreen)super.canvas).matchScore[1]) {
            this.setPage((byte)0, (byte)9);
          } else {
            this.setPage((byte)0, (byte)4);
          }
          break;
        case 12:
          int roll = CupScreen.randomInt(100);
          if(((CupScreen)super.canvas).matchPeriod != 4 && ((CupScreen)super.canvas).matchPeriod != 5) {
            if(this.players[this.lastKicker].teamIndex == 0) {
              // needsFlush is cleared whatever the roll, so page 110 can appear at most once each
              // time the flag is set.
              if(this.needsFlush) {
                if(roll < 50) {
                  this.setPage((byte)1, (byte)110);
                }
                this.needsFlush = false;
              }
            } else if(shotOutcome == 0 && this.ball.aimed && roll < 30) {
              this.setPage((byte)1, (byte)111);
            }
          }
          // Timer 100000 is the forced-finish value. After the increment below, this call releases
          // everything and steps forward without painting.
          if(this.ball.phase == 2) {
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
        this.director.stepForward();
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

    public final void drawSubstitutions(final Graphics g) {
        final int left = super.canvas.getWidth() / 36;
        final int boxWidth = super.canvas.getWidth() * 2 / 3;
        // The marker sits two marker widths inside the right edge of the box.
        final int markerX = left + boxWidth - this.menu.arrowSprite.width * 2;
        final int rowY = super.canvas.getHeight() / 11 + 20 + 10 + 15 - this.font.getLineHeight() + 2;
        this.menu.drawButton(g, left, super.canvas.getHeight() / 12, 8, (byte) 1, 0);
        g.setColor(0xffffff);
        this.font.drawString(g, this.substitutionTitle,
                (this.menu.getSlots(8) - this.font.getTextWidth(this.substitutionTitle)) / 2,
                super.canvas.getHeight() / 12 + super.canvas.getHeight() / 24 + 5 - this.font.getLineHeight());
        ((CupScreen) super.canvas).drawFrame(g, left, super.canvas.getHeight() / 6 + 10, left + boxWidth,
                super.canvas.getHeight() / 6 + 10 + 40, (byte) 0);
        ((CupScreen) super.canvas).drawFrame(g, left, super.canvas.getHeight() / 6 + 20 + 40, left + boxWidth,
                super.canvas.getHeight() / 6 + 20 + 80, (byte) 0);
        g.setColor(0xffffff);
        // playersOff must hold at least as many entries as playersOn, up to three, or
        // elementAt throws.
        for (int i = 0; i < this.playersOn.size(); i++) {
            // at most three rows fit into each box
            if (i < 3) {
                final int[] entries = { ((Integer) this.playersOn.elementAt(i)).intValue(),
                        ((Integer) this.playersOff.elementAt(i)).intValue() };
                final CupScreen app = (CupScreen) super.canvas;
                final String top = new StringBuffer().append("").append(app.playerNames[entries[0]]).append("  ")
                        .append(app.playerNumbers[entries[0]]).toString();
                final String bottom = new StringBuffer().append("").append(app.playerNames[entries[1]]).append("  ")
                        .append(app.playerNumbers[entries[1]]).toString();
                // Rows are 15 pixels apart, and the bottom list is drawn 50 pixels below the top
                // one, inside the second frame.
                this.font.drawString(g, top, (left + boxWidth - this.font.getTextWidth(top)) / 2, rowY + i * 15);
                // The marker's frame, mirroring and position are shared state, so each is set
                // again before every draw. Top rows use it unmirrored and bottom rows mirrored.
                this.menu.arrowSprite.setFrame(5);
                this.menu.arrowSprite.setMirrored(false);
                this.menu.arrowSprite.setPosition(markerX + this.menu.arrowSprite.height, rowY + i * 15 + 3);
                this.menu.arrowSprite.draw(g);
                this.font.drawString(g, bottom, (left + boxWidth - this.font.getTextWidth(bottom)) / 2,
                        rowY + i * 15 + 40 + 10);
                this.menu.arrowSprite.setMirrored(true);
                this.menu.arrowSprite.setPosition(markerX + this.menu.arrowSprite.height, rowY + i * 15 + 40 + 10 + 3);
                this.menu.arrowSprite.draw(g);
            }
        }
    }

    public final void paint(Graphics g) {
        this.pitchView.draw(g);
        drawArrows(g);
        this.director.render(g);
        drawHud(g);
        // The substitutions show only while displayTimer is at most 60.
        if (this.showingSubstitutions && this.displayTimer <= 60) {
            drawSubstitutions(g);
        }
        paint(g, super.canvas.getWidth() / 2, super.canvas.getHeight() - 180);
        drawTimedBar(g, super.canvas.getWidth() / 2, super.canvas.getHeight() - 20);
        if (this.director.state == 32) {
            this.menu.drawPanel((CupScreen) super.canvas, g, 0, true, true, true);
        } else if (this.director.state == 33) {
            this.menu.drawPanel((CupScreen) super.canvas, g, 0, false, true, true);
        } else if (this.director.state == 14 && this.userKeeperHasBall || this.director.state == 35 && this.menuState == 0) {
            drawMessage(g);
        }
        // Tabs are hidden in states 32 and 37 to 40, as well as when commandPending is set.
        if (this.paused && !this.commandPending && this.director.state != 32 && this.director.state != 38 && this.director.state != 39 && this.director.state != 37 && this.director.state != 40) {
            this.menu.drawTabs((CupScreen) super.canvas, g, true, 0);
        }
        drawTextLines(g);
        ((CupScreen) super.canvas).drawLabels(g, super.leftLabel, super.rightLabel);
        if (debugMode) {
            // A green 5-pixel square in the top-right corner shows while debugMode is set.
            g.setColor(65280);
            g.fillRect(super.canvas.getWidth() - 5, 0, 5, 5);
        }
    }

    /**
     * @return Returns the shotOutcome.
     */
    public final int getShotOutcome() {
        return shotOutcome;
    }

    private void rollShotOutcome(int i1) {
        // A forced outcome skips the roll and always yields mode 3.
        if (!this.shotMissed) {
            int i2;
            // Units 10 to 19 weight the opponent's stat 9 by keeperWeight; players 0 to 9 always
            // use 7/10.
            if (i1 > 9) {
                // The opponent is on the other side: teamIndex 0 reads keepers[1], any
                // other value reads keepers[0].
                i2 = 20 + this.players[i1].getStat(8) - this.keepers[this.players[i1].teamIndex == 0 ? 1 : 0].getStat(9) * this.keeperWeight / 10;
            } else {
                // The product is taken before the subtraction. Stat 8 of 30 against stat 9 of 40
                // gives 20 + 30 - 28 = 22.
                i2 = 20 + this.players[i1].getStat(8) - this.keepers[this.players[i1].teamIndex == 0 ? 1 : 0].getStat(9) * 7 / 10;
            }
            // A larger value makes mode 4 likelier. The result goes into the static shotOutcome,
            // which is shared by every Arena.
            if (i2 >= CupScreen.randomInt(100)) {
                shotOutcome = 4;
            } else {
                shotOutcome = 0;
            }
        } else {
            shotOutcome = 3;
        }
    }

    private Player createPlayer(final byte opening, final int slot, final int slotCount, final byte side, final int[] profile, final int formationSlot, final int formation) {
        // Units are spread evenly along the width, so slot 2 of 5 starts at 10200*2/5 = 4080.
        final int[] position = { PITCH_SIZE[0] * slot / slotCount, 0 };
        // Index 2 starts at half the depth, 7700, and the opening below moves it toward the unit's
        // own side.
        final int[] searchPos = { 0, 0, PITCH_SIZE[1] / 2 };
        // Each unit's area is 4/3 of its slot wide and a quarter of the depth deep. With 5 slots
        // that is 10200/5*4/3 = 2720 by 15400*3/12 = 3850.
        final int[] length = { PITCH_SIZE[0] / slotCount * 4 / 3, PITCH_SIZE[1] * 3 / 12 };
        // The formation entry is a percentage of the width, so 50 gives 5100.
        searchPos[0] = PITCH_SIZE[0] * ( CupScreen.formationPositions[formation][formationSlot][0] ) / 100;
        switch (opening) {
        case 0:
            if (side == 0) {
                position[1] = 0;
                // Dividing before multiplying gives 1283*5 = 6415, one less than 15400*5/12. Side
                // 0 therefore ends at 1285 and side 1 at 14115.
                searchPos[2] -= PITCH_SIZE[1] / 12 * 5;
            } else {
                position[1] = PITCH_SIZE[1] / 3;
                searchPos[2] += PITCH_SIZE[1] / 12 * 5;
            }
            break;
        case 1:
            // Both sides share one start row here, 15400/6 = 2566. Only index 2 differs, at 3850
            // or 11550.
            position[1] = PITCH_SIZE[1] * 1 / 6;
            if (side == 0) {
                searchPos[2] -= PITCH_SIZE[1] * 1 / 4;
            } else {
                searchPos[2] += PITCH_SIZE[1] * 1 / 4;
            }
            break;
        case 2:
            if (side == 0) {
                // Opening 2 swaps the start rows of opening 0: side 0 starts at 5133 and side 1 at
                // 0. Index 2 stays only 1400 off the middle.
                position[1] = PITCH_SIZE[1] * 1 / 3;
                searchPos[2] -= PITCH_SIZE[1] / 11;
            } else {
                position[1] = 0;
                searchPos[2] += PITCH_SIZE[1] / 11;
            }
            break;
        default:
            // Any other opening keeps row 0 and the middle, 7700.
            break;
        }
        return new Player(searchPos, opening, side, length, position, profile,
                ( (CupScreen) super.canvas ).localize( new StringBuffer().append( "PN" ).append( profile[0] ).toString() ), new boolean[] { true, true });
    }

    ////////////////////////////////////////////
    //
    // Page management
    //
    ////////////////////////////////////////////
    public final void setPage(final byte pageIndex, byte kind) {
        this.forwardInput = true;
        int x1_val = 0;
        // In director states 37 to 40 the labels are left as they are, here and in releasePage.
        if( this.director.state != 38
                && this.director.state != 39
                && this.director.state != 37
                && this.director.state != 40 )
            setLabels( CupScreen.menuText, CupScreen.skipText );
        this.pageIndex = pageIndex;
        // Only pages 0 and 1 fill this array, and page 1 needs at least two entries.
        this.pageSprites = new Sprite[pageImageNames[pageIndex].length];
        if( pageIndex == 1 ) {
            // Page 1 borrows sprites 4 and 5 instead of loading them, which is why releasePage keeps
            // them.
            this.pageSprites[1] = this.sprites[4];
            this.pageSprites[0] = this.sprites[5];
            this.pageSprites[1].setFrame(0);
            // Only players 0 to 9 are searched, from a random start that wraps round. If all are
            // sent off, the frame is left unchanged.
            final int initVal = CupScreen.randomInt(10);
            // show the first unlocked unit, starting from a random one
            for( int i = 0; i < 10; i++ ) {
                if( !this.players[( i + initVal ) % 10].sentOff ) {
                    // Stat 0 modulo 100, less one, picks the frame, so 107 gives frame 6.
                    this.pageSprites[0].setFrame(this.players[( i + initVal ) % 10].getStat(0) % 100 - 1);
                    break;
                }
            }
            // The width of the leading sprite sets the left margin of the text boxes.
            x1_val = this.pageSprites[1].width;
        } else if( pageIndex == 0 ) {
            for( int i = 0; i < this.pageSprites.length; i++ )
                this.pageSprites[i] = ( (CupScreen) super.canvas ).loadImageFrames( pageImageNames[pageIndex][i],
                        ".png", pageImageOffsets[pageIndex][i][0], pageImageOffsets[pageIndex][i][1] );
            x1_val = this.pageSprites[0].width;
        }
        this.pageLayout = this.defenseData[pageIndex];
        this.pageBackground = ( (CupScreen) super.canvas ).loadImageNamed("056", ".png");
        this.scrollPos = 0;
        // The page slides up by 41 pixels plus the label strip height.
        this.scrollTarget = 41 + ((CupScreen) super.canvas).getFontHeight();
        // Boxes are x, y, width, height, and the second box sits right after the first,
        // CupScreen.panelRect[2] wide. On a 240-wide screen with x1_val 50 and panelRect[2]
        // 3, the first box runs from 55 for 177 and the second from 232 for 3.
        final int[] x1 = { x1_val + 5, super.canvas.getHeight() - this.scrollTarget + 5, super.canvas.getWidth()
                - x1_val - 10 - CupScreen.panelRect[2], 31 };
        final int[] x2 = new int[] { x1[0] + x1[2], x1[1], CupScreen.panelRect[2], x1[3] };
        String key = null;
        // Kinds below 100 read "DL" text and the rest read "PC" text. The cases below fill its (1)
        // to (4) tags.
        if( kind < 100 )
            key = ( (CupScreen) super.canvas ).localize( new StringBuffer().append( "DL" ).append( kind ).toString() );
        else
            key = ( (CupScreen) super.canvas ).localize( new StringBuffer().append( "PC" ).append( kind ).toString() );
        int lineup = 0;
        switch( kind ) {
        case 1:
            // lineup first picks index 0 or 1 for tactics, then is replaced by formations at that
            // index to pick the formation row. The (3) tag must be filled before that
            // reassignment.
            lineup = ( (CupScreen) super.canvas ).currentFixture()[0]
                    == 0 ? 0 : 1;
            key = super.canvas.replaceAll( key, "(1)",
                    ( (CupScreen) super.canvas ).localize(
                            new StringBuffer().append( "T" ).append( ( (CupScreen) super.canvas ).currentFixture()[0] ).toString() ) );
            key = super.canvas.replaceAll( key, "(3)",
                    ( (CupScreen) super.canvas ).localize(
                            new StringBuffer().append( "M" ).append(
                                    ( (CupScreen) super.canvas ).tactics[lineup]
                                            + 37 ).toString() ).toLowerCase() );
            lineup = ( (CupScreen) super.canvas ).formations[lineup];
            key = super.canvas.replaceAll(
                    key,
                    "(2)",
                    new StringBuffer().append( CupScreen.formationCodes[lineup][0] ).append( ":" ).append( CupScreen.formationCodes[lineup][1] ).append( ":" ).append( CupScreen.formationCodes[lineup][2] ).toString() );
            break;
        case 2:
            lineup = ( (CupScreen) super.canvas ).currentFixture()[1]
                    == 0 ? 0 : 1;
            key = super.canvas.replaceAll( key, "(1)",
                    ( (CupScreen) super.canvas ).localize(
                            new StringBuffer().append( "T" ).append( ( (CupScreen) super.canvas ).currentFixture()[1] ).toString() ) );
            key = super.canvas.replaceAll( key, "(3)",
                    ( (CupScreen) super.canvas ).localize(
                            new StringBuffer().append( "M" ).append(
                                    ( (CupScreen) super.canvas ).tactics[lineup]
                                            + 37 ).toString() ).toLowerCase() );
            lineup = ( (CupScreen) super.canvas ).formations[lineup];
            key = super.canvas.replaceAll(
                    key,
                    "(2)",
                    new StringBuffer().append( CupScreen.formationCodes[lineup][0] ).append( ":" ).append( CupScreen.formationCodes[lineup][1] ).append( ":" ).append( CupScreen.formationCodes[lineup][2] ).toString() );
            break;
        case 4:
            // A tie takes the else branch, naming the side of players[10] first.
            if( ( (CupScreen) super.canvas ).matchScore[0] > ( (CupScreen) super.canvas ).matchScore[1] ) {
                key = super.canvas.replaceAll( key, "(1)", teamName( this.players[0] ) );
                key = super.canvas.replaceAll( key, "(2)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[0] ) );
                key = super.canvas.replaceAll( key, "(3)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[1] ) );
            } else {
                key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
                key = super.canvas.replaceAll( key, "(2)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[1] ) );
                key = super.canvas.replaceAll( key, "(3)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[0] ) );
            }
            break;
        case 7:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[0] ) );
            key = super.canvas.replaceAll( key, "(2)", teamName( this.players[10] ) );
            key = super.canvas.replaceAll( key, "(3)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[0] ) );
            key = super.canvas.replaceAll( key, "(4)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[1] ) );
            break;
        case 8:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
            key = super.canvas.replaceAll( key, "(2)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[1] ) );
            key = super.canvas.replaceAll( key, "(3)", String.valueOf( ( (CupScreen) super.canvas ).matchScore[0] ) );
            key = super.canvas.replaceAll( key, "(4)", teamName( this.players[0] ) );
            break;
        case 10:
            key = super.canvas.replaceAll(key, "(1)", getSelectedPlayer().label);
            key = super.canvas.replaceAll(key, "(2)", getTargetPlayer().label);
            break;
        case 14:
            key = super.canvas.replaceAll(key, "(1)", teamName(getTargetPlayer()));
            break;
        case 15:
            key = super.canvas.replaceAll(key, "(1)", teamName(getTargetPlayer()));
            break;
        case 16:
        case 17:
            key = super.canvas.replaceAll(key, "(1)", this.players[this.lastKicker].label);
            break;
        case 21:
            key = super.canvas.replaceAll(key, "(1)", teamName(getSelectedPlayer()));
            break;
        case 22:
            key = super.canvas.replaceAll(key, "(1)", teamName(getTargetPlayer()));
            break;
        case 24:
            key = super.canvas.replaceAll(key, "(1)", teamName(getTargetPlayer()));
            break;
        case 33:
            key = super.canvas.replaceAll( key, "(1)",
                    ( (CupScreen) super.canvas ).localize(
                            new StringBuffer().append( "T" ).append( ( (CupScreen) super.canvas ).currentFixture()[0] ).toString() ) );
            break;
        case 34:
            key = super.canvas.replaceAll(key, "(1)", teamName(this.players[this.currentIndex]));
            break;
        case 80:
            key = super.canvas.replaceAll( key, "(1)", getSelectedPlayer().label );
            break;
        case 81:
            key = super.canvas.replaceAll( key, "(1)", getSelectedPlayer().label );
            break;
        case 100:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
            break;
        case 101:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
            break;
        case 102:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
            break;
        case 105:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
            break;
        case 109:
            key = super.canvas.replaceAll( key, "(1)", this.players[this.lastKicker].label );
            break;
        case 116:
            key = super.canvas.replaceAll( key, "(1)", teamName( this.players[10] ) );
            break;
        case 117:
            final byte[] b = ( (CupScreen) super.canvas ).getEventTeams();
            final String[] names = ( (CupScreen) super.canvas ).getEventNames();
            // use the name of the last entry whose flag is 0
            for( int i = b.length - 1; i >= 0; i-- ) {
                if( b[i] == 0 ) {
                    key = super.canvas.replaceAll( key, "(1)", names[i] );
                    break;
                }
            }
            break;
        default:
            break;
        }
        // set up page
        this.menu.setItems( key, x1, x2, false );
        // The page text is set before the mode changes.
        playSound( (byte) 4, false );
    }

    /**
     * Side 0 always reads "T0". The other side reads lineup entry 1 when entry 0 is 0, and entry 0
     * otherwise.
     */
    private String teamName(final Player unit) {
        String str;
        if( unit.teamIndex == 0 )
            str = ( (CupScreen) super.canvas ).localize( "T0" );
        else if( ( (CupScreen) super.canvas ).currentFixture()[0] == 0 )
            str = ( (CupScreen) super.canvas ).localize(
                    new StringBuffer().append( "T" ).append( ( (CupScreen) super.canvas ).currentFixture()[1] ).toString() );
        else
            str = ( (CupScreen) super.canvas ).localize(
                    new StringBuffer().append( "T" ).append( ( (CupScreen) super.canvas ).currentFixture()[0] ).toString() );
        return str;
    }

    public final void releasePage() {
        if( this.pageSprites != null && this.pageSprites != null ) {
            // the shared sprites of page 1 are not disposed
            if( this.pageSprites[0] != this.sprites[5] )
                CupScreen.disposeAll( this.pageSprites );
            this.pageSprites = null;
        }
        if( this.pageBackground != null ) {
            this.pageBackground.release();
            this.pageBackground = null;
        }
        this.forwardInput = false;
        if( this.director.state != 38
                && this.director.state != 39
                && this.director.state != 37
                && this.director.state != 40 )
            setLabels( CupScreen.menuText, null );
    }

    public final void updateScroll() {
        // Moves 15 pixels per call toward the target and never overshoots: from 0 to 57 it goes
        // 15, 30, 45, 57.
        if( this.scrollPos > this.scrollTarget )
            this.scrollPos = Math.max( this.scrollTarget, this.scrollPos - 0x0000000f );
        else
            this.scrollPos = Math.min( this.scrollTarget, this.scrollPos + 0x0000000f );
    }

    ////////////////////////////////////////////
    //
    // Paint
    //
    ////////////////////////////////////////////
    public final void drawPage(final Graphics g) {
        if( this.forwardInput ) {
            // The background is tiled across the full width, with its top scrollPos pixels above
            // the bottom edge.
            for( int i = 0; i < super.canvas.getWidth(); i += this.pageBackground.width ) {
                this.pageBackground.setPosition( i, super.canvas.getHeight() - this.scrollPos );
                this.pageBackground.draw(g);
            }
            // The text panel is drawn only once the slide has finished, and never when the target
            // is 0.
            if( this.scrollPos == this.scrollTarget && this.scrollPos > 0 )
                this.menu.drawTextBox(g, true);
            if( this.pageIndex == 0 )
                this.pageSprites[0].setFrame( frameCount % ( this.pageSprites[0].getFrameCount() * 6 ) / 6 );
            for( int i = 0; i < this.pageSprites.length; i++ ) {
                // Sprites slide in from the left by the width of sprite 0, scaled by the remaining
                // distance. They sit a full width off at scrollPos 0 and are in place once
                // scrollPos reaches the target.
                this.pageSprites[i].setPosition( -this.pageSprites[0].width * Math.abs( this.scrollPos
                        - this.scrollTarget ) / this.scrollTarget + this.pageLayout[i][0],
                        super.canvas.getHeight() - this.pageSprites[this.pageSprites.length - 1].height - ( (CupScreen) super.canvas ).getFontHeight() + this.pageLayout[i][1] );
                this.pageSprites[i].draw(g);
            }
        }
    }

    ////////////////////////////////////////////
    //
    // Tools
    //
    ////////////////////////////////////////////
    public final int getAnimTick() {
        return frameCount;
    }

    ////////////////////////////////////////////
    //
    // Minimap
    //
    ////////////////////////////////////////////
    public final void drawMinimap(final Graphics g, int x, int y, int w, int h) {
        // The map area is inset by 2 pixels on every side.
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;
        this.sprites[6].draw(g);
        // draws players
        for( int i = 0; i < this.order.length; i++ ) {
            // Units are drawn in the sequence given by order. Locked players are skipped, and so is
            // the selected one, which is drawn later and larger.
            if( this.order[i] != this.selectedIndex && !this.players[this.order[i]].sentOff ) {
                g.setColor( this.MINIMAP_COLORS[this.players[this.order[i]].teamIndex] );
                // Multiplying before dividing keeps precision: on a 100-pixel-wide map, a unit at
                // 5100 lands 50 pixels in. A square of side MINIMAP_DOT_SIZES[0] is centred on that
                // point.
                g.fillRect( x + this.players[this.order[i]].currentPos[0] * w
                        / PITCH_SIZE[0] - this.MINIMAP_DOT_SIZES[0] / 2, y
                        + this.players[this.order[i]].currentPos[2] * h / PITCH_SIZE[1] - this.MINIMAP_DOT_SIZES[0] / 2, this.MINIMAP_DOT_SIZES[0],
                        this.MINIMAP_DOT_SIZES[0] );
            }
        }
        // draws one marker per side
        for( int i = 0; i < 2; i++ ) {
            g.setColor( this.MINIMAP_COLORS[i] );
            g.fillRect( x + this.getKeeper(i).currentPos[0] * w / PITCH_SIZE[0]
                    - this.MINIMAP_DOT_SIZES[0] / 2, y
                    + this.getKeeper(i).currentPos[2] * h / PITCH_SIZE[1] - this.MINIMAP_DOT_SIZES[0] / 2,
                    this.MINIMAP_DOT_SIZES[0], this.MINIMAP_DOT_SIZES[0] );
        }
        // in state 6 the ball is drawn below the current unit
        if( this.ball.state == 6 ) {
            g.setColor( this.MINIMAP_COLORS[2] );
            g.fillRect( x + this.ball.position[0] * w / PITCH_SIZE[0] - this.MINIMAP_DOT_SIZES[0]
                    / 2, y + this.ball.position[2] * h / PITCH_SIZE[1] - this.MINIMAP_DOT_SIZES[0]
                    / 2, this.MINIMAP_DOT_SIZES[0], this.MINIMAP_DOT_SIZES[0] );
        }
        // draws current unit
        if( this.selectedIndex != -1 ) {
            g.setColor( this.MINIMAP_COLORS[this.players[this.selectedIndex].teamIndex] );
            g.fillRect( x + this.players[this.selectedIndex].currentPos[0] * w
                    / PITCH_SIZE[0] - this.MINIMAP_DOT_SIZES[1] / 2, y
                    + this.players[this.selectedIndex].currentPos[2] * h / PITCH_SIZE[1] - this.MINIMAP_DOT_SIZES[1] / 2, this.MINIMAP_DOT_SIZES[1],
                    this.MINIMAP_DOT_SIZES[1] );
            // MINIMAP_COLORS holds the side colours at 0 and 1, the ball colour at 2 and the
            // selected unit's outline colours at 3 and 4.
            g.setColor( this.MINIMAP_COLORS[3 + this.players[this.selectedIndex].teamIndex] );
            g.drawRect( x + this.players[this.selectedIndex].currentPos[0] * w
                    / PITCH_SIZE[0] - this.MINIMAP_DOT_SIZES[1] / 2, y
                    + this.players[this.selectedIndex].currentPos[2] * h / PITCH_SIZE[1] - this.MINIMAP_DOT_SIZES[1] / 2, this.MINIMAP_DOT_SIZES[1],
                    this.MINIMAP_DOT_SIZES[1] );
        }
        // otherwise the ball is drawn on top
        if( this.ball.state != 6 ) {
            g.setColor( this.MINIMAP_COLORS[2] );
            g.fillRect( x + this.ball.position[0] * w / PITCH_SIZE[0] - this.MINIMAP_DOT_SIZES[0]
                    / 2, y + this.ball.position[2] * h / PITCH_SIZE[1] - this.MINIMAP_DOT_SIZES[0]
                    / 2, this.MINIMAP_DOT_SIZES[0], this.MINIMAP_DOT_SIZES[0] );
        }
        // draws the visible area
        final int wm = super.canvas.getWidth() * Space.size[0] * w / PITCH_SIZE[0];
        final int hm = super.canvas.getHeight() * Space.size[2] * h / PITCH_SIZE[1];
        final int xm = x + w * this.pitchView
                .getOffset(0) * Space.size[0] / PITCH_SIZE[0];
        final int ym = y + h * this.pitchView
                .getOffset(1) * Space.size[2] / PITCH_SIZE[1];
        g.setColor( 16711680 );
        g.drawRect( xm, ym, wm, hm );
    }

    ////////////////////////////////////////////
    //
    // Fade
    //
    ////////////////////////////////////////////
    public final void drawFade(final Graphics g, final boolean in) {
        try {
            if( !this.paused ) {
                // Setup runs only on the first step after a finish. fadeCurrent[1] is not reset,
                // so a fade starts from wherever the last one ended.
                if( this.timer == 0 ) {
                    // The band moves a thirteenth of the height per step. On 320 pixels that is
                    // 24, so a full sweep takes 14 steps, the last clamped to 320.
                    this.fadeSpeed[1] = super.canvas.getHeight() / 13;
                    // Fading in grows the black band until it covers the screen; fading out
                    // shrinks it to nothing.
                    if( in )
                        this.fadeTarget[1] = super.canvas.getHeight();
                    else {
                        if( this.director.state == 1 )
                            this.camera().snapTo(MatchDirector.centreSpot);
                        this.fadeTarget[1] = 0;
                    }
                    this.fadeTarget[0] = super.canvas.getWidth();
                    this.fadeCurrent[0] = this.fadeTarget[0];
                }
                this.timer++;
                if( this.fadeCurrent[1] != this.fadeTarget[1] ) {
                    if( this.fadeCurrent[1] < this.fadeTarget[1] )
                        this.fadeCurrent[1] = Math.min( this.fadeCurrent[1] + this.fadeSpeed[1], this.fadeTarget[1] );
                    else
                        this.fadeCurrent[1] = Math.max( this.fadeCurrent[1] - this.fadeSpeed[1], this.fadeTarget[1] );
                }
            }
            g.setColor(0);
            // The band is centred vertically, so it opens and closes from the middle.
            g.fillRect( 0, ( super.canvas.getHeight() - this.fadeCurrent[1] ) / 2, super.canvas.getWidth(),
                    this.fadeCurrent[1] );
            // Reaching the target advances the director state once and sets timer back to 0, so
            // the next call sets up again. While paused, the band is drawn but neither moves nor
            // advances.
            if( !this.paused && this.fadeCurrent[1] == this.fadeTarget[1] ) {
                this.director.stepForward();
                this.timer = 0;
            }
        } catch( final Exception e ) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString( new StringBuffer().append( "error : drawFadeInOut " ).append( in ).toString(), 0, 39, 20 );
        }
    }

    /**
     * Shows the localized score list in the menu box for {@code limit} frames,
     * then advances the director state.
     */
    public final void drawIntro(Graphics graphics, int limit) {
        if (!paused) {
            if (timer == 0) {
                String[] names = ((CupScreen) super.canvas).getEventNames();
                String[] values = ((CupScreen) super.canvas).getEventLabels();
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
                setLabels(CupScreen.menuText, CupScreen.skipText);
            }
            timer++;
            // Reaching 100000 ends the intro regardless of limit.
            if (timer >= 100000 || timer >= 1000 + limit) {
                menu.clear();
                setLabels(CupScreen.menuText, null);
                forwardInput = false;
                director.stepForward();
                timer = 0;
                return;
            }
        }
        ((CupScreen) super.canvas).drawCenteredBand(graphics, textSize[1] + 2 * font.getLineHeight());
        menu.drawTextBox(graphics, true);
    }

    /**
     * Places the twenty players in two rows of ten with random jitter and sets
     * their goal positions in a line across the pitch.
     */
    public final void lineUpPlayers() {
        // The slot picks the first index of walkOutStarts; each row then reads its {x, y, depth} start.
        byte slot = ((CupScreen) super.canvas).getSlot((byte) 2);
        int count = 0;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 10; col++) {
                int jitterA = CupScreen.randomInt(200) - 100;
                // Units are spaced by stride along the width, shifted by a random jitter of
                // randomInt(200) - 100.
                this.players[row * 10 + col].setCoord(0, walkOutStarts[slot][row][0] - stride * col + jitterA);
                this.players[row * 10 + col].setCoord(1, walkOutStarts[slot][row][1]);
                int jitterB = CupScreen.randomInt(200) - 100;
                // Must come before setGoalPos, which reads this jittered depth back.
                this.players[row * 10 + col].setCoord(2, walkOutStarts[slot][row][2] + jitterB);
                this.players[row * 10 + col]
                        .setGoalPos(new int[]{(PITCH_SIZE[0] - 10 * stride) / 2 + (10 - col - 1) * stride, 0, this.players[row * 10 + col].currentPos[2]});
                this.players[row * 10 + col].setState((byte) 1);
            }
        }
        sortByOrder();
    }

    /**
     * Moves all players onto their line positions, then back to their home
     * positions, then stops the music and advances the director state.
     */
    public final void animateMove(Graphics graphics) {
        if (!paused) {
            setLabels(CupScreen.menuText, CupScreen.skipText);
            byte slot = ((CupScreen) super.canvas).getSlot((byte) 2);
            int count = 0;
            int limit;
            // Slot 0 allows 60 frames of the homeward walk, other slots 20.
            if (slot == 0) {
                limit = 60;
            } else {
                limit = 20;
            }
            // Timer 0 lays out the players. From 1000 they walk to the line, and from 2000 they walk
            // home.
            if (timer == 0) {
                lineUpPlayers();
                timer = 1000;
            } else if (timer >= 1000 && timer < 2000) {
                int idx = 0;
                boolean all = true;
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 10; col++) {
                        boolean arrived = this.players[row * 10 + col].moveTowardsTarget(ball.position, 50, 50);
                        // One unit still walking keeps the whole group in this phase.
                        all &= arrived;
                        if (arrived) {
                            this.players[row * 10 + col].setState((byte) 0);
                        }
                    }
                }
                // Goals switch to the home positions only once every unit has reached the line.
                if (all) {
                    timer = 2000;
                    for (int row = 0; row < 2; row++) {
                        for (int col = 0; col < 10; col++) {
                            this.players[row * 10 + col].setGoalPos(this.players[row * 10 + col].homePos);
                        }
                    }
                }
            } else if (timer >= 2000) {
                for (int idx = 0; idx < 2; idx++) {
                    for (int col = 0; col < 10; col++) {
                        this.players[idx * 10 + col].moveToWithin(ball.position, 50);
                    }
                }
                // Ends after the frame limit even if players have not reached home.
                if (timer >= 100000 || timer > 2000 + limit) {
                    // Slot 10 is the only .mid file in the list.
                    soundPlayer.stop(soundFiles[10]);
                    director.stepForward();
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
    public final void drawAction(Graphics graphics, byte state, int limit) {
        switch (state) {
            case 0:
                drawLoadingSequence(graphics, ((CupScreen) super.canvas).currentFixture()[0], (byte) 0, 200, ((CupScreen) super.canvas).tactics[0], true);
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
                // yellowCardShown takes precedence over redCardShown.
                if (yellowCardShown) {
                    drawResultBanner(graphics, (byte) 13, 200);
                    return;
                }
                if (redCardShown) {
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
                drawLoadingSequence(graphics, ((CupScreen) super.canvas).currentFixture()[1], (byte) 1, 200, ((CupScreen) super.canvas).tactics[1], false);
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
                // Clears to black, resets the players and advances within a single frame.
                graphics.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                resetPlayers();
                director.stepForward();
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
                setLabels(null, CupScreen.skipText);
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

    /** Counts one more turn and passes the count to the director state. */
    public final void incrementTurns() {
        turns++;
        // stepIndex mirrors turns after every change.
        director.stepIndex = turns;
    }

    /** Passes the current turn count to the director state. */
    public final void syncTurns() {
        director.stepIndex = turns;
    }

    /** Resets the turn count and passes it to the director state. */
    public final void resetTurns() {
        turns = 0;
        director.stepIndex = turns;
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
                    setSelection(10, director.stepIndex / 2);
                } else {
                    setSelection(0, 10 + director.stepIndex / 2);
                }
                resumePlay();
                startPenalty();
                selectedIndex = getTargetIndex();
                updateWindowWidth();
                receiverRank = 2;
                timer = 1000;
                // frameCount is static and shared with the HUD blink; resetting it here restarts
                // that blink too.
                frameCount = 0;
            }
            timer++;
            for (int idx = 0; idx < 2; idx++) {
                keepers[idx].think(ball.aimed);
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
            int[] counts = ((CupScreen) super.canvas).matchScore;
            // Only state 42 handles a tie by cycling the period and moving to state 43. A tie
            // elsewhere just resets the turn count.
            if (director.state == 42) {
                if (counts[0] > counts[1]) {
                    director.setState((byte) 10);
                    ((CupScreen) super.canvas).resetPeriod();
                    return;
                }
                if (counts[0] < counts[1]) {
                    director.setState((byte) 19);
                    ((CupScreen) super.canvas).resetPeriod();
                    return;
                }
                ((CupScreen) super.canvas).nextPeriod();
                bannerKind = ((CupScreen) super.canvas).matchPeriod;
                director.setState((byte) 43);
                resetTurns();
                return;
            }
            if (counts[0] > counts[1]) {
                director.setState((byte) 10);
                ((CupScreen) super.canvas).resetPeriod();
                return;
            }
            if (counts[0] < counts[1]) {
                director.setState((byte) 19);
                ((CupScreen) super.canvas).resetPeriod();
                return;
            }
            resetTurns();
        }
    }

    /**
     * Shows message page {@code code} of set {@code step} for up to
     * {@code limit} frames, then advances the director state. Code 112 picks the
     * page from the score.
     */
    public final void runStep(Graphics graphics, byte step, byte code, int limit) {
        // The forced flag lets a step keep running while paused.
        if (!paused || forced) {
            // States 37 to 40 leave the command labels as they are.
            if (director.state != 38 && director.state != 39 && director.state != 37 && director.state != 40) {
                setLabels(CupScreen.menuText, CupScreen.skipText);
            }
            if (timer == 0) {
                if (code != 112) {
                    setPage(step, code);
                } else if (director.isPastThreshold()) {
                    if (director.consumeTrigger()) {
                        // The sign flip here matches the swap in drawScore, so diff follows the
                        // displayed order. Above 0 gives page 114, 0 gives 113, below 0 gives 112.
                        int diff = ((CupScreen) super.canvas).matchScore[1] - ((CupScreen) super.canvas).matchScore[0];
                        if (((CupScreen) super.canvas).currentFixture()[0] != 0) {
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
                releasePage();
                timer = 0;
                director.stepForward();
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
        sprites[1].draw(graphics);
        sprites[3].setFrame(((CupScreen) super.canvas).currentFixture()[0]);
        sprites[3].setPosition(anchor[0], anchor[1]);
        sprites[3].draw(graphics);
        sprites[3].setFrame(((CupScreen) super.canvas).currentFixture()[1]);
        // The second badge is right-aligned in a 75-pixel strip. The score fills the gap between
        // the badges; with 16-pixel badges it is 43 pixels wide, starting 16 pixels in.
        sprites[3].setPosition(anchor[0] + 75 - sprites[3].width, anchor[1]);
        sprites[3].draw(graphics);
        drawScore(graphics, anchor[0] + sprites[3].width, anchor[1] + sprites[3].height / 2, 75 - 2 * sprites[3].width);
        String label = director.timeLabel;
        // Blinks between the two texts. addedTimeText shows in frames 0-19 of every 40 and timeLabel
        // in frames 20-39.
        if (director.isPeriodOver() && frameCount % 40 / 20 == 0) {
            label = director.addedTimeText;
        }
        drawDigits(graphics, label, (super.canvas.getWidth() - 38) / 2 + 0, 4 + sprites[7].height / 2, 38, 0);
        // Right-aligned on the full frame width per character, although the -2 gap makes the
        // digits overlap.
        drawDigits(graphics, CupScreen.iconStrings[bannerKind], super.canvas.getWidth() - rightMargin - sprites[7].width * CupScreen.iconStrings[bannerKind].length(), 4 + sprites[7].height / 2, 0,
                -2);
        if (director.state == 11) {
            drawMinimap(graphics, rect[0], rect[1], rect[2], rect[3]);
        }
        font.setStyle(0);
        if (!paused) {
            Player target = null;
            if (director.state == 11) {
                if (selectedIndex != -1) {
                    target = players[selectedIndex];
                }
            } else if (director.state == 14) {
                if (userKeeperHasBall) {
                    target = keepers[0];
                }
            } else if (director.state != 20 && director.state != 28) {
                if ((director.state == 21 || director.state == 42 || director.state == 43) && getTargetPlayer().teamIndex == 1) {
                    target = keepers[0];
                }
            } else if (focus >= 0 && focus <= 9) {
                target = players[focus];
            }
            if (target != null) {
                if (!forwardInput) {
                    // Uses the last two digits of stat 0 as a 1-based slot. A stat of 307 gives
                    // index 6. A value ending in 00 gives -1, so stat 0 must end in 1 or more.
                    int slotIndex = target.getStat(0) % 100 - 1;
                    sprites[4].setFrame(CupScreen.positionTypes[slotIndex]);
                    sprites[4].setPosition(0, super.canvas.getHeight() - ((CupScreen) super.canvas).getFontHeight() - 2 - sprites[4].height);
                    sprites[5].setFrame(slotIndex);
                    sprites[5].setPosition(sprites[4].x + defenseData[1][1][0], sprites[4].y + defenseData[1][1][1]);
                    // Sprite 5 is painted before sprite 4, so sprite 4 is drawn over it.
                    sprites[5].draw(graphics);
                    sprites[4].draw(graphics);
                }
                String info = new StringBuffer().append(target.getStat(2)).append(" ").append(target.label).toString();
                // The text width plus, on each side, one end-cap sprite and 6 pixels of padding.
                int width = font.getTextWidth(info) + 2 * (sprites[2].width + 6);
                for (int idx = 0; idx < 2; idx++) {
                    sprites[2].setPosition(super.canvas.getWidth() - (idx == 0 ? width : sprites[2].width), super.canvas.getHeight() - sprites[2].height);
                    sprites[2].draw(graphics);
                }
                // Dark green background (0x24530A) behind the unit info line.
                graphics.setColor(2380554);
                graphics.fillRect(super.canvas.getWidth() - width + sprites[2].width, super.canvas.getHeight() - font.getLineHeight(),
                        width - 2 * sprites[2].width, font.getLineHeight());
                font.drawString(graphics, info, super.canvas.getWidth() - width + sprites[2].width + 6, super.canvas.getHeight() - font.getLineHeight());
                // A yellow marker (0xFFFF00) shows for one card and a red one (0xFF0000) for more
                // than one.
                if (target.getCardCount() == 1) {
                    graphics.setColor(16776960);
                    graphics.fillRect(super.canvas.getWidth() - markerSize[0], super.canvas.getHeight() - sprites[2].height - markerSize[1], markerSize[0],
                            markerSize[1]);
                    return;
                }
                if (target.getCardCount() > 1) {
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
                    sprites[7].draw(graphics);
                } else {
                    // This spreads the characters evenly over width. With width 38, frame width 6
                    // and five characters, spacing is 1 and the x offsets run from 1 to 30. Empty
                    // text never reaches this division.
                    int spacing = (width - sprites[7].width * text.length()) / (text.length() + 1);
                    sprites[7].setFrame(text.charAt(k) - 48);
                    sprites[7].setPosition(x + spacing + (width - spacing) * k / text.length(), y - sprites[7].height / 2);
                    sprites[7].draw(graphics);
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
        if (((CupScreen) super.canvas).currentFixture()[0] == 0) {
            text = new StringBuffer().append(((CupScreen) super.canvas).matchScore[0]).append(":").append(((CupScreen) super.canvas).matchScore[1]).toString();
        } else {
            text = new StringBuffer().append(((CupScreen) super.canvas).matchScore[1]).append(":").append(((CupScreen) super.canvas).matchScore[0]).toString();
        }
        drawDigits(graphics, text, x, y, width, 0);
    }

    /**
     * Looks through the order list between the ball's unit and the target for
     * players of the other side, and starts the offside state when the target
     * qualifies.
     *
     * @return true when {@code check} is set and a unit of the other side lies
     *         between them
     */
    private boolean checkOffside(Player unit, int target, boolean check) {
        sortByOrder();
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
                if (order[idx] == ball.ownerIndex) {
                    first = idx;
                }
            }
            // For side 1 the target must sit earlier in the list than the ball's unit. No unit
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
                    this.offsidePlayer = target;
                    setSelection(target, 16);
                    shotKind = 3;
                    receiverRank = -1;
                    // Scales depth to 0-1000 of gaugeDepthScale. For example, depth 7700 with gaugeDepthScale
                    // 15400 gives 500.
                    windowStart = players[target].currentPos[2] * 1000 / gaugeDepthScale;
                    deselectOthers(-1);
                    moved = true;
                    director.setState((byte) 22);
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
                if (order[idx] == ball.ownerIndex) {
                    first = idx;
                }
            }
            // For side 0 the test is mirrored. The target must come after the ball's unit, no
            // unit of 0-9 may follow the target, and at least one must lie between them.
            if (first < last) {
                int flag = 0;
                if (last + 1 < order.length) {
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
                    this.offsidePlayer = target;
                    setSelection(target, 5);
                    shotKind = 3;
                    receiverRank = -1;
                    windowStart = players[target].currentPos[2] * 1000 / gaugeDepthScale;
                    deselectOthers(-1);
                    moved = true;
                    director.setState((byte) 22);
                    playSound((byte) 6, false);
                }
            }
        }
        return false;
    }

    /**
     * Starts the move of {@code actor} toward {@code target}: faces the actor,
     * sends the ball to the target and checks the order list.
     */
    private void passBall(int actor, int target, boolean moveFlag, boolean attackFlag) {
        moving = false;
        this.actingIndex = actor;
        ball.ownerIndex = (byte) this.actingIndex;
        players[this.actingIndex].setState((byte) 9);
        // The actor faces direction 1 when the target lies deeper than itself, and 0 otherwise.
        if (players[target].currentPos[2] > players[this.actingIndex].currentPos[2]) {
            players[this.actingIndex].setDirection((byte) 1);
        } else {
            players[this.actingIndex].setDirection((byte) 0);
        }
        // The ball is placed on the target before its move starts.
        faceTarget(target, ball.position, players[target].currentPos[0], true);
        ball.ownerTeam = players[target].teamIndex;
        if (moveFlag) {
            ball.startMoveToTarget(players[target], target, attackFlag, false);
        } else {
            // Without moveFlag, the attack flag is taken from the target being in state 10 and the
            // reach check.
            boolean reachable = checkHit(this.actingIndex, players[target].getState(), target, false);
            ball.startMoveToTarget(players[target], target, players[target].getState() == 10, reachable);
        }
        ball.setHeld(false);
        ball.state = 7;
        players[this.actingIndex].animStep = players[this.actingIndex].animStep + 1;
        // With check false, the return value is not needed. This may still switch to state 22 when
        // the target qualifies.
        checkOffside(players[target], target, false);
        playSound((byte) 3, false);
    }
}
