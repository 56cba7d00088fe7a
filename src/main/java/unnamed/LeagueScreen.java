/*
 * Runs a family of menu, table and bracket screens of a league and cup game as one actor, chosen
 * by the string state code in screenState. onLoad loads sprites and localized strings for the
 * state group named by the incoming message, then calls showState, which builds rows, cursors and
 * soft-key labels for one state. onPress and onCommand react to keys and soft keys, mostly by
 * sending a menu-command message that names the next state. onEvent turns such a message back into
 * changeState, which flushes pending saves, calls leaveState and then showState. paint dispatches
 * on the same codes to draw helpers, and input is ignored until both panelReady flags report that
 * the slide animation is done.
 */
package unnamed;

import app.LauncherMidlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas passed in must be a CupScreen, since the constructor and most methods cast to it or
 * use the cupScreen alias. Only one screen is live at a time. Fields such as selectedIndex,
 * itemCount, cursorPositions and visibleRows are shared by the states and rewritten by showState,
 * so a draw or key handler may only read the fields its own state has set up.
 */
public final class LeagueScreen extends Actor {

    /**
     * Shared list geometry. [0] is the extra gap between start-list rows and [1] is the top y of
     * the start and season lists. [2] is the top y of the match-setup and options lists, and [3]
     * is the row step of those two lists, added after each row in drawListMenu.
     */
    private static final int[] layoutOffsets = {6, 108, 125, 48};
    public Sprite background;
    /**
     * Holds one slot per item and is left empty here. showState allocates it and hands it to
     * panel.drawRowsStrip together with rowLabels and cursorPositions.
     */
    private int[][][] rowCoords;
    /**
     * Indexed [panel][row][choice]. Only panel 0 is used, because every state that sets panelCount
     * sets it to 1. A row with one entry is a plain button; a row with several entries is a choice
     * that left and right cycle through.
     */
    private String[][][] rowLabels;
    private String newCupTitle;
    private String newLeagueTitle;
    private String soundQuestion;
    private String versionText;
    private String[] seasonEndTexts;
    private String[] pageTitles;
    private String[] achievementDescs;
    private String[] achievementTitles;
    private String notEarnedText;
    private String[] playerBios;
    private String cupWonText;
    private String cupOutText;
    private String resetQuestion;
    private String trialText;
    private String[] groupNames;
    private String[] buttonLabels;
    private String[] soundChoices;
    private String[] vibrationChoices;
    private String[] extraLabels;
    private String[] lengthLabels;
    private String[] difficultyLabels;
    private String[] venueLabels;
    private String[] onOffLabels;
    private String[] drillLabels;
    private String[] teamFullNames;
    private String[] teamShortNames;
    private String[] opponentNames;
    private String[] startLabels;
    private String[] seasonLabels;
    private String[] overwriteLabels;
    private String[] optionNames;
    private String[] matchSettingLabels;
    /**
     * Public and filled from the RT keys. State 12 looks names up here by the indices in
     * indexTable[1], while rewardNames serves the indices in indexTable[0].
     */
    public String[] achievementNames;
    public String[] rewardNames;
    private boolean trialShown = false;
    /**
     * Maps each main-menu position to an action code for the switch in onPress state a. It also
     * serves as the badge index that drawPageTitle passes to drawBackdrop for that position. The
     * constructor picks an 11-entry list containing 15 when Bootstrap.isUnlocked() is false, and a
     * 10-entry list without 15 otherwise. showState a sets itemCount to the same 11 or 10.
     */
    private byte[] menuActions;
    /**
     * 0 for the main menu, 1 after entering the league screens and 2 after entering the cup
     * screens. drawSeasonList and drawStartList pick the backdrop badge from it, and the Back key
     * of state t picks its target from it.
     */
    private byte tableMode;
    /**
     * cursorPositions[row] holds {current choice, number of choices}. onPress cycles element 0
     * within the range set by element 1, and the confirm handlers store element 0 into the game's
     * slots.
     */
    private int[][] cursorPositions;
    private int panelCount;
    private int itemCount;
    /**
     * Current row, page or item of whichever state is shown. In states 7, v and w it steps by 4
     * and marks a group's first table row, so selectedIndex / 4 is the group and selectedIndex % 4
     * is 0.
     */
    private int selectedIndex;
    /**
     * Current state code. It is compared with equals everywhere except the identity check at the
     * top of changeState.
     */
    private String screenState;
    /**
     * Next state code, read from a state-12 message. The OK soft key of state 12 sends it on.
     */
    private String pendingCode = null;
    /**
     * [0], m, is the state used when no message is given. [1], l, is sent when the intro ends or
     * is skipped. onUnload treats the last entry, c, as the sign that the intro group is being
     * unloaded.
     */
    private final String[] stateCodes = {"m", "l", "c"};
    private SkillPanel panel;
    private SoundPlayer soundPlayer;
    private SpriteFont fontMetrics;
    private Sprite introSprite, promptSprite;
    /**
     * Two int lists that readStateCode reads for state 12: reward indices and achievement indices.
     * A -1 entry is shown as summaryLabels[2] instead of a name.
     */
    private int[][] indexTable = null;
    public String[] summaryLabels = null;
    /**
     * Final y of each start-list row. drawScrollList fills it once the first row has slid into
     * place.
     */
    private int[] rowY;
    /**
     * Horizontal distance the first start-list row moves per frame. showState sets it to one tile
     * width.
     */
    private int slideStep;
    /**
     * Vertical distance each following start-list row drops per frame, one third of a tile height.
     */
    private int rowPad;
    /**
     * Index of the next start-list row still dropping into place. It starts at 1 because row 0
     * arrives by sliding in from the side.
     */
    private int visibleCount;
    /**
     * Set once every start-list row has reached its place. drawScrollList copies it into
     * panelReady[0], so keys are ignored until then.
     */
    private boolean allVisible = false;
    /**
     * Replaced each frame by the array that panel.animateSlide returns. onPress, onCommand and the
     * soft-key labels in paint all wait until both entries are true.
     */
    private boolean[] panelReady = {true, true};
    /**
     * Frames since the last key press or state change. onFrame counts them outside the m and c
     * states, and frameIndex derives the arrow pulse from them.
     */
    private int idleTicks = 0;
    /**
     * Second page of a table or fixture list. A soft key toggles it in states t, 7, u, v and w,
     * and showState clears it.
     */
    private boolean altView = false;
    /**
     * x, y, width and height of the group title bar that drawCupView paints over the group table.
     */
    public final int[] highlightRect = {57, 96, 126, 20};
    /**
     * y positions: [0] is the top of the achievement cards and [1] is the y of their side arrows.
     */
    private final int[] cardRows = {117, 146, 165};
    /**
     * x, y, width and height of the achievement description box.
     */
    private final int[] descRect = {28, 203, 187, 65};
    /**
     * x, y, width and height of the text box used by the single-text states 0, x, z, d, 12 and 13.
     */
    private final int[] textRect = {19, 106, 207, 140};
    /**
     * Bracket box metrics: [0] left x of the left-half boxes, [1] box width, [2] box height, [3]
     * vertical gap between boxes, [4] x offset of the right-half boxes from their origin.
     */
    private final int[] pairMetrics = {18, 49, 33, 10, 0};
    /**
     * A 3-pixel-wide strip just right of the current text box, passed with it to panel.setItems.
     * For textRect {19, 106, 207, 140} the strip is {226, 106, 3, 140}.
     */
    private int[] sliceRect;
    /**
     * [0] is the y of logoSprite, [1] the left x of the drill rows and [2] the top y of the first
     * drill row.
     */
    private final int[] rowOffsets = {114, 27, 120};
    /**
     * Top-left corner of the portrait frame on the player-bio screen.
     */
    private final int[] spriteOffset = {25, 115};
    /**
     * x, y, width and height of the player-bio text box. showState e builds the strip beside it
     * from these values.
     */
    private final int[] framePos = {82, 115, 140, 156};
    /**
     * Passed to getStandings. When it is true, or when the cup is in its group stage, drawCupView
     * draws the group table instead of the bracket.
     */
    private boolean fullView = false;
    /**
     * Lineup array kept between the lineup screen and startMatch, which hands it to setLineup.
     */
    private int[] rankings;
    /**
     * Number of table rows on screen at once. For a scrolling table, itemCount is the row count
     * minus this value plus one.
     */
    private int visibleRows;
    /**
     * Row copy of the standings that drawTable paints. Column 0 is a team index, used both for the
     * icon frame and for teamShortNames.
     */
    public int[][] tableRows;
    private Sprite panelSprite, tileSprite, iconSprite, teamBoxSprite, menuSprite, baseSprite,
            logoSprite, cardSprite, cardMarkSprite, teamIconSprite, notEarnedSprite, frameSprite;
    public Sprite faceSprite;
    public Sprite pointSprite;
    private Pooled pooled;
    private final byte[] menuSpritePos = {0, 100};
    /**
     * Set when the lineup screen r is entered to start a match rather than only to edit. While it
     * is set, r and the tactics screen q show Back instead of Menu.
     */
    private boolean returnPending = false;
    private Sprite logoBig;
    /**
     * Intro phase boundaries in units of two frames, compared with introTicks / 2 in paint. From
     * 46 on the screen stays black, and at 50 state l is requested.
     */
    private int[] timeline = {4, 7, 13, 40, 46, 50};
    /**
     * Three indices into frameLayout, drawn in order on each intro frame. paint changes [1] and
     * [2] as the phases advance.
     */
    private int[] spotlightIdx = {0, 0, 0};
    /**
     * Regions of logoBig, each {source x, source y, width, height, x offset, y offset}. Row 0 is
     * the full 56x56 logo. Rows 1 to 6 are narrow cuts from y 56 of the image, each placed at its
     * own x offset. Row 7 is a 76x10 strip drawn 62 pixels below the logo and 6 pixels to its
     * left.
     */
    private int[][] frameLayout = {{0, 0, 56, 56, 0, 0}, {0, 56, 12, 56, 0, 0}, {12, 56, 12, 56, 12, 0}, {24, 56, 20, 56, 16, 0},
            {44, 56, 12, 56, 32, 0}, {56, 56, 12, 56, 36, 0}, {68, 56, 12, 56, 44, 0}, {0, 112, 76, 10, -6, 62}};
    private int introTicks;
    private int[] scrollPos = {-4, 156};
    /**
     * Vertical offset of the state-c screen, which onFrame moves by 2 pixels per frame.
     */
    private int scrollOffset;
    /**
     * Frames counted once the state-c offset has settled. paint shows the prompt while blinkTicks
     * % 10 < 5.
     */
    private int blinkTicks;
    /**
     * Set by any key in state c. onFrame then moves scrollOffset back to 0 and leaves for the next
     * screen.
     */
    private boolean scrolling;
    /**
     * Static, so a save requested just before this actor removes itself is kept. The next
     * changeState on any LeagueScreen that moves to a different state calls saveProgress and
     * clears the flag.
     */
    private static boolean pendingSave = false;
    /**
     * Same scheme for saveLeague. It is set when a league is started, or when the league list is
     * left through the Menu soft key.
     */
    private static boolean pendingLeagueSave = false;
    /**
     * Same scheme for saveCup, set at the matching points of the cup screens.
     */
    private static boolean pendingCupSave = false;
    /**
     * Outline for the selected drill row. For each of the four rows there are three points,
     * relative to the row's right end and vertical centre, and drawDrillRows joins them with two
     * black lines.
     */
    private final byte[][][] frameBorders = {{{-8, 0}, {4, 0}, {29, 17}}, {{-8, 0}, {4, 0}, {29, 24}}, {{-8, 0}, {4, 0}, {29, 26}},
            {{-8, 0}, {4, 0}, {29, -27}}};
    /**
     * True on canvases 319 pixels tall or less. The table screens then place the table one text
     * line higher and make it 8 pixels shorter.
     */
    private final boolean compact;
    /**
     * The canvas cast to CupScreen: the game object that most methods read and write.
     */
    private CupScreen cupScreen;

    /**
     * The canvas must be a CupScreen, or the casts below throw. readStateCode runs before the
     * panel, font and sound fields are set; it only touches the message and indexTable.
     */
    public LeagueScreen(GameScreen canvas, Message message) {
        super("c", null, null, canvas);
        menuActions = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 15, 17, 8};

        screenState = readStateCode(message);

        // Panel and font come from the CupScreen, so every screen of this actor shares them with
        // the canvas.
        this.panel = ((CupScreen) canvas).textPanel;
        this.soundPlayer = new SoundPlayer();
        this.fontMetrics = ((CupScreen) canvas).font;
        this.cupScreen = (CupScreen) canvas;

        if (canvas.getHeight() <= 319) {
            compact = true;
        } else {
            compact = false;
        }

        if (!Bootstrap.isUnlocked()) {
            menuActions = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 15, 17, 8};
            return;
        }
        menuActions = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 17, 8};
    }

    /**
     * Returns the message's first string as the state code, or m when message is null. For 12 it
     * also reads the next state code and two count-prefixed int lists into indexTable. For
     * example, the values 2, 3, -1, 1, 5 after the codes yield {{3, -1}, {5}}. Any exception while
     * reading is swallowed, which leaves pendingCode or indexTable only partly filled.
     */
    public final String readStateCode(Message message) {
        String stateCode = stateCodes[0];
        if (message != null) {
            // Reading starts from the beginning of the message, so the result does not depend on
            // earlier reads of the same message.
            message.rewind();
            if ((stateCode = message.readString()).equals("12")) {
                // Releases the previous table before reading a new one, so a repeated 12 message
                // replaces the lists rather than adding to them.
                releaseArrayOf(this.indexTable);
                this.pendingCode = null;
                try {
                    this.pendingCode = message.readString();
                    indexTable = new int[2][];
                    indexTable[0] = new int[message.readInt()];
                    for (int i = 0; i < indexTable[0].length; i++) {
                        indexTable[0][i] = message.readInt();
                    }
                    indexTable[1] = new int[message.readInt()];
                    for (int i = 0; i < indexTable[1].length; i++) {
                        indexTable[1][i] = message.readInt();
                    }
                } catch (Exception e) {}
            }
        }
        return stateCode;
    }

    /**
     * The first choice is onOffLabels[0] when sound is on and onOffLabels[1] when it is off. Since
     * the cursor starts at 0, the row opens on the current setting. onPress state i then toggles
     * the setting on every left or right press instead of reading the cursor.
     */
    private void buildSoundChoices() {
        if (cupScreen.soundEnabled) {
            soundChoices = new String[]{onOffLabels[0], onOffLabels[1]};
            return;
        }
        soundChoices = new String[]{onOffLabels[1], onOffLabels[0]};
    }

    /**
     * Same ordering rule as buildSoundChoices, keyed on the vibration setting.
     */
    private void buildVibrationChoices() {
        if (cupScreen.vibrationEnabled) {
            vibrationChoices = new String[]{onOffLabels[0], onOffLabels[1]};
            return;
        }
        vibrationChoices = new String[]{onOffLabels[1], onOffLabels[0]};
    }

    /**
     * Loads the assets for the state in screenState, then calls showState. State m loads the intro
     * images. Every state other than c, m and l loads the shared UI set, plus the main-menu set
     * for a and g and the season set for the list and result states. States c and l load only the
     * tile sprite and button labels here, so their images and question text come from this actor
     * having been loaded in m. loadProgress reaches 100 only if nothing throws; an exception is
     * printed and ends the load.
     */
    public final void onLoad() {
        try {
            // Drops and recreates CupScreen's 25-entry usedFlags array on every load.
            CupScreen.usedFlags = null;
            CupScreen.usedFlags = new boolean[25];

            this.panel.setClipRect(0, 0, canvas.getWidth(), canvas.getHeight());
            // Tile sprite of 6 by 2 frames, used for every row and tab. The panel draws its rows
            // with it, and showState measures row heights from it.
            this.tileSprite = cupScreen.loadImageFrames("123", ".png", 6, 2);
            this.panel.setSlotSprite(tileSprite);
            this.buttonLabels = new String[2];
            this.buttonLabels[0] = CupScreen.yesText;
            this.buttonLabels[1] = CupScreen.noText;
            // Intro group: two full-screen images, the logo strip sheet and the sound question.
            if (this.screenState.equals(this.stateCodes[0])) {
                this.loadProgress = 20;
                this.introSprite = cupScreen.loadImageNamed("001", ".jpg");
                this.promptSprite = cupScreen.loadImageNamed("002", ".jpg");
                // Centres the prompt horizontally and places its top 50 pixels above the bottom
                // edge.
                this.promptSprite.setPosition((this.cupScreen.getWidth() - this.promptSprite.width) / 2, canvas.getHeight() - 50);
                this.loadProgress = 40;
                this.logoBig = cupScreen.loadImageNamed("logo", ".png");
                scrollPos[0] += canvas.getWidth();
                soundQuestion = cupScreen.localize("M44");
            } else if (!this.screenState.equals("c") && !this.screenState.equals("m") && !this.screenState.equals("l")) {
                this.baseSprite = this.tileSprite;
                this.cardSprite = cupScreen.loadImageFrames("007", ".png", 6, 2);
                this.cardMarkSprite = cupScreen.loadImageNamed("006", ".png");
                this.iconSprite = cupScreen.logoImage;
                this.loadProgress = 20;
                this.teamIconSprite = cupScreen.loadImageFrames("152", ".png", 4, 4);
                this.panelSprite = cupScreen.loadImageFrames("115", ".png", 1, 1);
                this.faceSprite = cupScreen.loadImageFrames("055", ".png", 6, 5);
                this.pointSprite = cupScreen.loadImageFrames("054", ".png", 3, 1);

                // Registers cupScreen as the static loader before the Pooled badge sequence is
                // constructed. drawBadge later selects sequences on that object.
                Pooled.setLoader(cupScreen);
                this.pooled = new Pooled("011", (byte) 0, (byte) 0, false);

                this.loadProgress = 30;
                this.panel.setFooterSprite(cupScreen.loadImageFrames("126", ".png", 1, 1));
                this.panel.setCursorSprite(cupScreen.loadImageFrames("127", ".png", 1, 1));
                this.panel.setPortraitSprite(cupScreen.loadImageFrames("128", ".png", 3, 1));
                this.panel.setCrestSprite(cupScreen.loadImageFrames("130", ".png", 4, 4));
                this.panel.setBadgeSprite(cupScreen.loadImageFrames("129", ".png", 1, 1));
                this.panel.setPointSprite(cupScreen.loadImageFrames("129", ".png", 1, 1));
                this.panel.setBarSprite(this.baseSprite);
                this.loadProgress = 40;
                this.teamFullNames = new String[16];
                for (int i = 0; i < this.teamFullNames.length; i++) {
                    this.teamFullNames[i] = cupScreen.localize("T" + i);
                }
                this.teamShortNames = new String[16];
                for (int i = 0; i < this.teamShortNames.length; i++) {
                    this.teamShortNames[i] = cupScreen.localize("TS" + i);
                }
                this.loadProgress = 50;
                this.opponentNames = new String[15];
                // Reads keys T1 to T15, skipping T0. opponentNames[i] is therefore team i + 1. The -1
                // at the slot-0 cursor in showState "p" and the +1 when it is saved depend on this
                // shift.
                for (int i = 1; i <= this.opponentNames.length; i++) {
                    this.opponentNames[i - 1] = cupScreen.localize("T" + i);
                }
                this.summaryLabels = new String[3];
                for (int i = 0; i < this.summaryLabels.length; i++) {
                    this.summaryLabels[i] = cupScreen.localize("M" + (66 + i));
                }

                this.loadProgress = 60;
                this.rewardNames = new String[6];
                for (int i = 0; i < this.rewardNames.length; i++) {
                    this.rewardNames[i] = cupScreen.localize("SK" + i);
                }
                this.achievementNames = new String[12];
                for (int i = 0; i < this.achievementNames.length; i++) {
                    this.achievementNames[i] = cupScreen.localize("RT" + i);
                }
                this.pageTitles = new String[2];
                this.pageTitles[0] = cupScreen.localize("M69") + " " + "1/2";
                this.pageTitles[1] = cupScreen.localize("M69") + " " + "2/2";
                this.loadProgress = 70;
                // Main-menu and drill group: the menu art, player bios, achievement texts, and the
                // option and setup labels. onUnload releases this group when the actor ends in a,
                // g or the other states listed there.
                if (this.screenState.equals("a") || this.screenState.equals("g")) {
                    this.background = cupScreen.loadImageNamed("d", ".png");
                    this.menuSprite = cupScreen.loadImageNamed("119", ".png");
                    this.menuSprite.setPosition(menuSpritePos[0], menuSpritePos[1]);
                    this.frameSprite = cupScreen.loadImageFrames("132", ".png", 1, 1);
                    this.playerBios = new String[25];
                    for (int i = 0; i < this.playerBios.length; i++) {
                        this.playerBios[i] = cupScreen.localize("PB" + (101 + i));
                    }
                    this.loadProgress = 75;
                    this.notEarnedSprite = cupScreen.loadImageNamed("131", ".png");
                    this.achievementTitles = new String[12];
                    this.achievementDescs = new String[12];
                    for (int i = 0; i < this.achievementDescs.length; i++) {
                        this.achievementTitles[i] = cupScreen.localize("RT" + i) + " :";
                        this.achievementDescs[i] = "\n" + cupScreen.localize("RD" + i);
                    }
                    this.notEarnedText = cupScreen.localize("RD");
                    // Appends the MIDlet-Version application property to the localized prefix. The
                    // version screen d shows this text.
                    versionText = cupScreen.localize("AC") + ((MIDlet) this.canvas.midlet).getAppProperty("MIDlet-Version");
                    this.logoSprite = cupScreen.loadImageFrames("124", ".png", 1, 1);
                    this.logoSprite.setPosition(cupScreen.getWidth() - this.logoSprite.width, rowOffsets[0]);
                    this.drillLabels = new String[4];
                    for (int i = 0; i < this.drillLabels.length; i++) {
                        this.drillLabels[i] = cupScreen.localize("M" + (4 + i));
                    }
                    this.loadProgress = 80;
                    this.resetQuestion = cupScreen.localize("M63");
                    this.onOffLabels = new String[2];
                    for (int i = 0; i < this.onOffLabels.length; i++) {
                        this.onOffLabels[i] = cupScreen.localize("M" + (12 + i));
                    }
                    this.extraLabels = new String[]{cupScreen.localize("M43")};
                    this.loadProgress = 85;
                    this.difficultyLabels = new String[3];
                    for (int i = 0; i < this.difficultyLabels.length; i++) {
                        this.difficultyLabels[i] = cupScreen.localize("M" + (14 + i));
                    }
                    this.matchSettingLabels = new String[4];
                    for (int i = 0; i < this.matchSettingLabels.length; i++) {
                        this.matchSettingLabels[i] = cupScreen.localize("M" + (18 + i));
                    }
                    this.venueLabels = new String[2];
                    this.venueLabels[0] = cupScreen.localize("M47");
                    this.venueLabels[1] = cupScreen.localize("M48");
                    // Builds three match-length labels from one template by replacing (1) with 3,
                    // 6 and 9. The cursor index 0 to 2 is what gets stored in slot 1.
                    String s = cupScreen.localize("M17");
                    this.lengthLabels = new String[]{cupScreen.replaceAll(s, "(1)", "3"), cupScreen.replaceAll(s, "(1)", "6"), cupScreen.replaceAll(s, "(1)", "9")};
                    this.loadProgress = 90;
                    // Index 0 is the dialog title that drawMenu prints. Indices 1 and 2 are the
                    // yes and no rows, matching selectedIndex 0 and 1 in states j and s.
                    this.overwriteLabels = new String[3];
                    this.overwriteLabels[0] = cupScreen.localize("M25");
                    this.overwriteLabels[1] = CupScreen.yesText;
                    this.overwriteLabels[2] = CupScreen.noText;
                    // Index 0 is the first row of states o and 1 and index 1 is the second. Index
                    // 1 alone is shown when there is no league or cup to continue.
                    this.startLabels = new String[]{cupScreen.localize("M22"), cupScreen.localize("M0"), cupScreen.localize("M24")};
                    newLeagueTitle = cupScreen.localize("M56");
                    newCupTitle = cupScreen.localize("M57");
                    this.loadProgress = 95;
                }
                // States that show the season list, groups or help pages need these texts.
                // onUnload releases the same group.
                if (this.screenState.equals("n") || this.screenState.equals("2") || this.screenState.equals("0") || this.screenState.equals("x") || this.screenState.equals("z") || this.screenState.equals("w") || this.screenState.equals("v") || this.screenState.equals("10")) {
                    // Indices 0 to 3 form the four rows of states n and 2. Index 3 is also the
                    // header of the fixtures screen.
                    this.seasonLabels = new String[]{cupScreen.localize("M27"), cupScreen.localize("M29"), cupScreen.localize("M26"), cupScreen.localize("M28"), cupScreen.localize("M23"), cupScreen.localize("M24")};
                    this.loadProgress = 75;
                    this.groupNames = new String[4];
                    for (int i = 0; i < this.groupNames.length; i++) {
                        this.groupNames[i] = cupScreen.localize("M55");
                        // Group names get the suffix A to D. drawCupView picks one with
                        // selectedIndex / 4, so there must be four.
                        switch (i) {
                            case 0:
                                this.groupNames[i] += " A";
                                break;
                            case 1:
                                this.groupNames[i] += " B";
                                break;
                            case 2:
                                this.groupNames[i] += " C";
                                break;
                            case 3:
                                this.groupNames[i] += " D";
                                break;
                            default:
                                break;
                        }
                    }
                    this.loadProgress = 90;
                    // [0] is the season-end text of state 0. [1] replaces the first row of state n
                    // once the league is finished.
                    this.seasonEndTexts = new String[2];
                    this.seasonEndTexts[0] = cupScreen.localize("M58");
                    this.seasonEndTexts[1] = cupScreen.localize("M61");
                    this.cupWonText = cupScreen.localize("M60");
                    this.cupOutText = cupScreen.localize("M59");
                    this.teamBoxSprite = cupScreen.loadImageFrames("133", ".png", 1, 2);
                    this.loadProgress = 95;
                }
                // Starts the looping tune once per load when sound is on. State i starts or stops
                // it later as the setting changes.
                if (cupScreen.soundEnabled) {
                    soundPlayer.load("a.mid", null, true);
                    soundPlayer.play("a.mid", -1);
                }
            }
            // Runs for every load group, including m and c, after that group's assets exist.
            showState(this.screenState);

            this.loadProgress = 100;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up one state. Every call restarts the panel's slide animation by putting its target at
     * the screen size and its current position at 0,0. It also resets the idle timer and returns
     * to the first table page. Each branch then sets itemCount, selectedIndex, the soft-key labels
     * and, for list states, the row data passed to panel.drawRowsStrip. States with no branch keep
     * whatever values the previous state left.
     */
    private void showState(String stateCode) {
        resetIdleTimer();
        this.panel.targetPos = new int[]{this.cupScreen.getWidth(), this.cupScreen.getHeight()};
        this.panel.currentPos = new int[]{0, 0};
        this.altView = false;
        // Two-row dialogs, with the cursor starting on the second row. In h and k the two rows are
        // instead choice rows for match length and difficulty, whose cursors are stored on
        // confirm.
        if (stateCode.equals("l") || stateCode.equals("j") || stateCode.equals("s") || stateCode.equals("h") || stateCode.equals("k") || stateCode.equals("11")) {
            this.selectedIndex = 1;
            this.itemCount = 2;
            this.panelCount = 1;
            this.rowCoords = new int[this.itemCount][][];
            this.rowLabels = new String[this.panelCount][][];
            if (stateCode.equals("h") || stateCode.equals("k")) {
                this.rowLabels[0] = new String[][]{this.lengthLabels, this.difficultyLabels};
            } else {
                this.rowLabels[0] = new String[][]{{this.buttonLabels[0]}, {this.buttonLabels[1]}};
            }
            this.cursorPositions = new int[this.itemCount][];
            for (int r = 0; r < this.cursorPositions.length; r++) {
                // Each row starts on choice 0, with as many choices as it has labels.
                this.cursorPositions[r] = new int[]{0, this.rowLabels[0][r].length};
            }
            int top;
            // Centres the text line inside a tile when the tile is taller than a line; otherwise
            // aligns the line to the tile's bottom less 2 pixels. With a 320-pixel screen,
            // 30-pixel tiles and 12-pixel lines: (320 - 120) / 2 + 40 + 9 = 149, the first row of
            // the four-tile band that drawMenu paints.
            if (this.tileSprite.height >= this.fontMetrics.getLineHeight()) {
                top = (this.cupScreen.getHeight() - this.tileSprite.height * 4) / 2 + this.tileSprite.height * 4 / 3 + (this.tileSprite.height - this.fontMetrics.getLineHeight()) / 2;
            } else {
                top = (this.cupScreen.getHeight() - this.tileSprite.height * 4) / 2 + this.tileSprite.height * 4 / 3 + this.tileSprite.height - this.fontMetrics.getLineHeight() - 2;
            }
            // The strip is 6 tiles wide and centred, then moved in by half a tile; rows are 4/3 of
            // a tile apart, as in drawMenu. On a 240-pixel screen with 20-pixel tiles, x is (240 -
            // 120) / 2 + 10 = 70.
            this.panel.drawRowsStrip(this.selectedIndex, this.itemCount, this.itemCount, this.panelCount, this.cursorPositions, this.rowCoords, this.rowLabels, (this.cupScreen.getWidth() - this.tileSprite.width * 6) / 2 + this.tileSprite.width / 2, top, this.tileSprite.height * 4 / 3, 6, true);
        } else if (stateCode.equals("c")) {
            return;
        } else if (stateCode.equals("12") || stateCode.equals("0") || stateCode.equals("x") || stateCode.equals("z") || stateCode.equals("d") || stateCode.equals("13")) {
            // Text-box states. Each one sets the body text, its text box, the strip beside it, and
            // at most two soft keys.
            this.sliceRect = new int[]{textRect[0] + textRect[2], textRect[1], 3, textRect[3]};
            if (stateCode.equals("0")) {
                setLabels(CupScreen.okText, null);
                this.panel.setItems(this.seasonEndTexts[0], textRect, this.sliceRect, false);
            } else if (stateCode.equals("x")) {
                setLabels(CupScreen.okText, null);
                this.panel.setItems(this.cupWonText, textRect, this.sliceRect, false);
            } else if (stateCode.equals("z")) {
                setLabels(CupScreen.okText, null);
                this.panel.setItems(cupOutText, textRect, this.sliceRect, false);
            } else if (stateCode.equals("d")) {
                this.panel.setItems(versionText, textRect, this.sliceRect, false);
                setLabels(null, CupScreen.backText);
            } else if (stateCode.equals("12")) {
                // Builds the summary line by line: a header, one line per reward index, a second
                // header, then one line per achievement index, with -1 shown as summaryLabels[2].
                // It depends on readStateCode having read indexTable for this message.
                String summary = this.summaryLabels[0] + "\n";
                for (int i = 0; i < this.indexTable[0].length; i++) {
                    if (this.indexTable[0][i] == -1) {
                        summary = summary + this.summaryLabels[2] + "\n";
                    } else {
                        summary = summary + this.rewardNames[this.indexTable[0][i]] + "\n";
                    }
                }
                summary = summary + this.summaryLabels[1] + "\n";
                for (int i = 0; i < this.indexTable[1].length; i++) {
                    if (this.indexTable[1][i] == -1) {
                        summary = summary + this.summaryLabels[2] + "\n";
                    } else {
                        summary = summary + this.achievementNames[this.indexTable[1][i]] + "\n";
                    }
                }
                this.panel.setItems(summary, textRect, this.sliceRect, false);
                setLabels(CupScreen.okText, null);
            } else if (stateCode.equals("13")) {
                // The text and labels depend on loadSavedSelection: at 0 or below only the left
                // key is offered, otherwise both keys are. In both cases (x) in the text is
                // replaced by the current value. onCommand repeats the label choice after
                // Bootstrap.refresh but does not rebuild the text.
                if (this.cupScreen.loadSavedSelection() <= 0) {
                    this.trialText = this.cupScreen.localize("TRIAL04");
                    setLabels(CupScreen.trialTextA, null);
                } else {
                    this.trialText = this.cupScreen.localize("hkbpi_try");
                    if (trialShown) {
                        setLabels(CupScreen.trialTextA, CupScreen.trialTextB);
                        trialShown = false;
                    } else {
                        setLabels(CupScreen.trialTextA, CupScreen.trialTextB);
                    }
                }
                this.trialText = ((GameScreen) this.cupScreen).replaceAll(this.trialText, "(x)", String.valueOf(this.cupScreen.loadSavedSelection()));
                this.panel.setItems(this.trialText, textRect, this.sliceRect, false);
            }
        } else if (stateCode.equals("a")) {
            // Main menu: one item per menuActions entry and no soft keys. paint also clears the
            // soft keys on every frame.
            tableMode = 0;
            if (!Bootstrap.isUnlocked()) {
                this.itemCount = 11;
            } else {
                this.itemCount = 10;
            }
            this.selectedIndex = 0;
            setLabels(null, null);
        } else if (stateCode.equals("o") || stateCode.equals("1") || stateCode.equals("n") || stateCode.equals("2")) {
            // Start and season lists. States o and n belong to the league, 1 and 2 to the cup. The
            // mode is written to CupScreen so that later screens such as r, t and startMatch know
            // which competition they serve.
            int lastItemCount = 0;
            if (stateCode.equals("o") || stateCode.equals("n") || stateCode.equals("1") || stateCode.equals("2")) {
                if (stateCode.equals("o") || stateCode.equals("n")) {
                    tableMode = 1;
                    this.cupScreen.setCurrentMode((byte) 1);
                } else {
                    tableMode = 2;
                    this.cupScreen.setCurrentMode((byte) 2);
                }
                setLabels(null, CupScreen.backText);
                this.panelCount = 1;
                this.selectedIndex = 0;
                // rows slide in from the left edge
                this.tileSprite.setPosition(-this.tileSprite.width, 0);
                // The first row advances this far each frame in drawScrollList; the remaining rows
                // then drop by rowPad.
                this.slideStep = this.tileSprite.width;
                this.rowPad = this.tileSprite.height / 3;
                this.visibleCount = 1;
                this.allVisible = false;

                if (stateCode.equals("o") || stateCode.equals("1")) {
                    // With no league to continue, only one row is shown. On confirm, onPress goes
                    // straight to the new-league setup h, whatever the row.
                    if (stateCode.equals("o") && this.cupScreen.leagueInvalid) {
                        this.itemCount = 1;
                        this.rowCoords = new int[this.itemCount][][];
                        this.rowLabels = new String[this.panelCount][][];
                        this.rowLabels[0] = new String[][]{{this.startLabels[1]}};
                    } else if (stateCode.equals("1") && this.cupScreen.cupOver) {
                        this.itemCount = 1;
                        this.rowCoords = new int[this.itemCount][][];
                        this.rowLabels = new String[this.panelCount][][];
                        this.rowLabels[0] = new String[][]{{this.startLabels[1]}};
                    } else {
                        this.itemCount = 2;
                        this.rowCoords = new int[this.itemCount][][];
                        this.rowLabels = new String[this.panelCount][][];
                        this.rowLabels[0] = new String[][]{{this.startLabels[0]}, {this.startLabels[1]}};
                    }
                    lastItemCount = this.itemCount;
                    setLabels(null, CupScreen.backText);
                } else if (stateCode.equals("n") || stateCode.equals("2")) {
                    this.itemCount = 4;
                    lastItemCount = 4;
                    this.rowCoords = new int[this.itemCount][][];
                    this.rowLabels = new String[this.panelCount][][];
                    // Once the league is finished, the first entry is replaced by the new-season label.
                    // onPress "n" checks the same isLeagueFinished test to decide what that entry
                    // does.
                    if (stateCode.equals("n") && this.cupScreen.isLeagueFinished()) {
                        this.rowLabels[0] = new String[][]{{this.seasonEndTexts[1]}, {this.seasonLabels[1]}, {this.seasonLabels[2]}, {this.seasonLabels[3]}};
                    } else {
                        this.rowLabels[0] = new String[][]{{this.seasonLabels[0]}, {this.seasonLabels[1]}, {this.seasonLabels[2]}, {this.seasonLabels[3]}};
                    }
                    // Season lists use the Menu soft key, which returns to the main menu and
                    // schedules a save.
                    setLabels(CupScreen.menuText, null);
                }
                this.cursorPositions = new int[this.itemCount][];
                for (int r = 0; r < this.cursorPositions.length; r++) {
                    this.cursorPositions[r] = new int[]{0, this.rowLabels[0][r].length};
                }
                int top;
                if (this.tileSprite.height >= this.fontMetrics.getLineHeight()) {
                    // Same line-alignment rule as above, measured from the fixed list top
                    // layoutOffsets[1].
                    top = layoutOffsets[1] + (this.tileSprite.height - this.fontMetrics.getLineHeight()) / 2;
                } else {
                    top = layoutOffsets[1] + this.tileSprite.height - this.fontMetrics.getLineHeight() - 2;
                }
                // The strip is 11 tiles wide and centred. Rows are one tile height plus
                // layoutOffsets[0] apart, the same spacing that drawScrollList uses for rowY.
                this.panel.drawRowsStrip(this.selectedIndex, this.itemCount, lastItemCount, this.panelCount, this.cursorPositions, this.rowCoords, this.rowLabels, (this.cupScreen.getWidth() - this.tileSprite.width * 11) / 2 + this.tileSprite.width / 2, top, this.tileSprite.height + layoutOffsets[0], 11, true);
            }
        } else if (screenState.equals("p")) {
            // Quick-match setup: mode 0 and four choice rows for opponent, length, venue and
            // difficulty. Each row starts on the value stored in slots 0 to 3.
            this.cupScreen.setCurrentMode((byte) 0);
            this.itemCount = 4;
            this.selectedIndex = 0;
            this.panelCount = 1;
            setLabels(CupScreen.okText, CupScreen.backText);
            this.rowCoords = new int[this.itemCount][][];
            this.rowLabels = new String[this.panelCount][][];
            this.rowLabels[0] = new String[][]{this.opponentNames, this.lengthLabels, this.venueLabels, this.difficultyLabels};
            this.cursorPositions = new int[this.itemCount][];
            for (int r = 0; r < this.cursorPositions.length; r++) {
                // Slot 0 is stored one-based, to match the shifted opponentNames. A stored 0 is used
                // as cursor 0 unchanged, so both 0 and 1 map to the first label.
                if (r == 0) {
                    if (this.cupScreen.getSlot((byte) r) != 0) {
                        this.cursorPositions[r] = new int[]{this.cupScreen.getSlot((byte) r) - 1, this.rowLabels[0][r].length};
                    } else {
                        this.cursorPositions[r] = new int[]{this.cupScreen.getSlot((byte) r), this.rowLabels[0][r].length};
                    }
                } else {
                    this.cursorPositions[r] = new int[]{this.cupScreen.getSlot((byte) r), this.rowLabels[0][r].length};
                }
            }
            int top;
            if (this.tileSprite.height >= this.fontMetrics.getLineHeight()) {
                top = layoutOffsets[2] + (this.tileSprite.height - this.fontMetrics.getLineHeight()) / 2;
            } else {
                top = layoutOffsets[2] + this.tileSprite.height - this.fontMetrics.getLineHeight() - 2;
            }
            // 10 tiles wide, with rows layoutOffsets[3] apart, the same step that drawListMenu
            // paints with.
            this.panel.drawRowsStrip(this.selectedIndex, this.itemCount, 3, this.panelCount, this.cursorPositions, this.rowCoords, this.rowLabels, (this.cupScreen.getWidth() - this.tileSprite.width * 10) / 2 + this.tileSprite.width / 2, top, layoutOffsets[3], 10, true);
        } else if (stateCode.equals("g")) {
            // Drill menu: four single-label rows, each starting a match with a different period on
            // confirm.
            this.selectedIndex = 0;
            this.itemCount = 4;
            this.panelCount = 1;
            this.rowCoords = new int[this.itemCount][][];
            this.rowLabels = new String[this.panelCount][][];
            this.rowLabels[0] = new String[][]{{this.drillLabels[0]}, {this.drillLabels[1]}, {this.drillLabels[2]}, {this.drillLabels[3]}};
            this.cursorPositions = new int[this.itemCount][];
            for (int r = 0; r < this.cursorPositions.length; r++) {
                this.cursorPositions[r] = new int[]{0, this.rowLabels[0][r].length};
            }
            int top;
            if (this.tileSprite.height >= this.fontMetrics.getLineHeight()) {
                top = rowOffsets[2] + (this.tileSprite.height - this.fontMetrics.getLineHeight()) / 2;
            } else {
                top = rowOffsets[2] + this.tileSprite.height - this.fontMetrics.getLineHeight() - 2;
            }
            // Rows start at rowOffsets[1] plus half a tile and sit 5/4 of a tile apart, the same
            // grid that drawDrillRows paints.
            this.panel.drawRowsStrip(this.selectedIndex, this.itemCount, 4, this.panelCount, this.cursorPositions, this.rowCoords, this.rowLabels, rowOffsets[1] + this.tileSprite.width / 2, top, this.tileSprite.height * 5 / 4, 6, true);
            setLabels(null, CupScreen.backText);
        } else if (stateCode.equals("e")) {
            setLabels(null, CupScreen.backText);
            this.selectedIndex = 0;
            // One page per bio, 25 in all, matching the length of playerBios.
            this.itemCount = 25;
            // With framePos {82, 115, 140, 156} the strip is {222, 115, 3, 151}, 5 pixels shorter
            // than the box.
            this.sliceRect = new int[]{this.framePos[0] + this.framePos[2], this.framePos[1], 3, this.framePos[3] - 5};
            this.panel.setItems(this.playerBios[this.selectedIndex], this.framePos, this.sliceRect, false);
        } else if (stateCode.equals("i")) {
            // One option row per entry in optionIds. Each row's choices depend on the option id,
            // 0 to 2.
            this.itemCount = this.cupScreen.optionIds.length;
            this.selectedIndex = 0;
            this.panelCount = 1;
            setLabels(null, CupScreen.backText);
            this.rowCoords = new int[this.itemCount][][];
            this.rowLabels = new String[this.panelCount][][];
            buildSoundChoices();
            buildVibrationChoices();
            this.optionNames = new String[this.itemCount];
            this.rowLabels[0] = new String[this.itemCount][];
            for (int r = 0; r < this.rowLabels[0].length; r++) {
                if (this.cupScreen.optionIds[r] == 0) {
                    this.rowLabels[0][r] = soundChoices;
                    this.optionNames[r] = this.cupScreen.localize("M8");
                } else if (this.cupScreen.optionIds[r] == 1) {
                    this.rowLabels[0][r] = vibrationChoices;
                    this.optionNames[r] = this.cupScreen.localize("M10");
                } else if (this.cupScreen.optionIds[r] == 2) {
                    this.rowLabels[0][r] = this.extraLabels;
                    this.optionNames[r] = this.cupScreen.localize("M11");
                }
            }
            this.cursorPositions = new int[this.itemCount][];
            for (int r = 0; r < this.cursorPositions.length; r++) {
                this.cursorPositions[r] = new int[]{0, this.rowLabels[0][r].length};
            }
            int top;
            if (this.tileSprite.height >= this.fontMetrics.getLineHeight()) {
                top = layoutOffsets[2] + (this.tileSprite.height - this.fontMetrics.getLineHeight()) / 2;
            } else {
                top = layoutOffsets[2] + this.tileSprite.height - this.fontMetrics.getLineHeight() - 2;
            }
            // 8 tiles wide, on the same top and row step as the match-setup list.
            this.panel.drawRowsStrip(this.selectedIndex, this.itemCount, this.itemCount, this.panelCount, this.cursorPositions, this.rowCoords, this.rowLabels, (this.cupScreen.getWidth() - this.tileSprite.width * 8) / 2 + this.tileSprite.width / 2, top, layoutOffsets[3], 8, true);
        } else if (stateCode.equals("r")) {
            // Loads the lineup page at y = 47 plus the panel sprite height. The returned array
            // becomes rankings, which every key in onPress r replaces.
            this.rankings = this.panel.loadPage(this.cupScreen, this.cupScreen.getLineupNames(), this.cupScreen.getLineup(), 58 + this.panelSprite.height - 1 - 10, 0, false, false);
            // OK leads on to the tactics screen. The right key is Back when a match is pending and
            // Menu otherwise; onCommand handles both by returning to the current mode's setup
            // screen.
            if (this.returnPending) {
                setLabels(CupScreen.okText, CupScreen.backText);
            } else {
                setLabels(CupScreen.okText, CupScreen.menuText);
            }
        } else if (stateCode.equals("q")) {
            this.panel.buildTacticMenu(this.cupScreen);
            if (this.returnPending) {
                setLabels(CupScreen.okText, CupScreen.backText);
            } else {
                setLabels(CupScreen.menuText, CupScreen.backText);
            }
        } else if (stateCode.equals("t")) {
            setLabels(CupScreen.okText, CupScreen.backText);
            this.selectedIndex = 0;
            // Fixtures list. In league mode 8 rows are visible and itemCount is the number of
            // scroll positions: with 15 matches it is 15 - 8 + 1 = 8, so selectedIndex runs from 0
            // to 7. In the cup group stage 3 rows are visible, and in the knockout stage a single
            // row is.
            if (CupScreen.getCurrentMode() == 1) {
                this.visibleRows = 8;
                this.itemCount = this.cupScreen.getTeamMatches(0).length - this.visibleRows + 1;
            } else if (CupScreen.getCurrentMode() == 2) {
                if (this.cupScreen.groupStage) {
                    this.visibleRows = 3;
                    this.itemCount = this.cupScreen.getTeamMatches(0).length - this.visibleRows + 1;
                } else {
                    this.itemCount = 1;
                    this.visibleRows = 1;
                }
            }
        } else if (stateCode.equals("7") || stateCode.equals("w") || stateCode.equals("v") || stateCode.equals("10")) {
            // Cup views. State 7 is the group or bracket view reached from the cup list. States w
            // and v show results with a View key. State 10 first sets up the knockout round.
            if (stateCode.equals("7")) {
                if (this.cupScreen.groupStage) {
                    setLabels(CupScreen.okText, CupScreen.backText);
                    this.fullView = true;
                } else {
                    setLabels(null, CupScreen.backText);
                    this.fullView = false;
                }
            } else if (stateCode.equals("w")) {
                this.fullView = true;
                setLabels(CupScreen.okText, CupScreen.viewText);
            } else if (stateCode.equals("v")) {
                setLabels(CupScreen.okText, CupScreen.viewText);
                if (this.cupScreen.groupStage) {
                    this.fullView = true;
                } else {
                    this.fullView = false;
                }
            } else if (stateCode.equals("10")) {
                this.fullView = false;
                setLabels(CupScreen.okText, null);
                this.cupScreen.setupKnockout();
            }
            // Releases the previous copy, then copies the standings row by row into a fresh array.
            // fetchedTable[0] supplies the column count, so at least one row is needed.
            int[][] fetchedTable = this.cupScreen.getStandings(this.fullView);
            releaseArrayOf(tableRows);
            tableRows = new int[fetchedTable.length][fetchedTable[0].length];
            for (int r = 0; r < tableRows.length; r++) {
                System.arraycopy(fetchedTable[r], 0, tableRows[r], 0, fetchedTable[r].length);
            }
            // Four visible rows out of 16: four groups of four, paged by 4 in onPress, so
            // selectedIndex takes the values 0, 4, 8 and 12.
            this.visibleRows = 4;
            this.itemCount = 16;
            this.selectedIndex = 0;
        } else if (stateCode.equals("f")) {
            // Achievements: 12 cards, starting on the first. An unearned card shows notEarnedText
            // before its description instead of its title.
            this.selectedIndex = 0;
            this.itemCount = 12;
            setLabels(null, CupScreen.backText);
            // With descRect {28, 203, 187, 65} the strip is {215, 203, 3, 65}.
            this.sliceRect = new int[]{descRect[0] + descRect[2], descRect[1], 3, descRect[3]};
            if (!this.cupScreen.achievements[this.selectedIndex]) {
                this.panel.setItems(this.notEarnedText + this.achievementDescs[this.selectedIndex], descRect, this.sliceRect, false);
            } else {
                this.panel.setItems(this.achievementTitles[this.selectedIndex] + this.achievementDescs[this.selectedIndex], descRect, this.sliceRect, false);
            }
        } else if (stateCode.equals("u")) {
            // League table with all 8 rows visible at once, so itemCount is 8 - 8 + 1 = 1 and
            // there is nothing to scroll. The array from getStandings is used as it is, unlike the
            // copy made for the cup views.
            setLabels(CupScreen.okText, CupScreen.backText);
            this.visibleRows = 8;
            this.itemCount = 8 - this.visibleRows + 1;
            this.selectedIndex = 0;
            this.tableRows = this.cupScreen.getStandings(false);
        }
    }

    /**
     * Per-frame tick. In m it only advances introTicks for the intro timeline, wrapping at 1000.
     * In c it moves the offset one way or the other, and in every other state it counts idle
     * frames.
     */
    public final void onFrame() {
        if (this.screenState.equals("m")) {
            this.introTicks = (this.introTicks + 1) % 1000;
        } else if (this.screenState.equals("c")) {
            if (!this.scrolling) {
                // Before any key, the offset falls 2 pixels per frame until it reaches -(line
                // height + 6), after which blinkTicks starts counting. With a 12-pixel line it
                // stops at -18 after 9 frames.
                if (this.scrollOffset > (-this.fontMetrics.getLineHeight() - 6)) {
                    this.scrollOffset -= 2;
                } else {
                    this.blinkTicks++;
                }
            } else {
                // After a key, the offset climbs back 2 pixels per frame. Once it reaches 0, the
                // actor asks for the main menu when unlocked, or for state 13 otherwise, and
                // removes itself.
                if (this.scrollOffset < 0) {
                    this.scrollOffset += 2;
                } else {
                    if (Bootstrap.isUnlocked()) {
                        this.canvas.onMessage(Message.of(CupScreen.menuCommand, new byte[][]{"a".getBytes()}));
                        this.canvas.removeActor(this.name);
                    } else {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "13".getBytes(), new String[]{this.name}));
                        this.canvas.removeActor(this.name);
                    }
                }
            }
        } else {
            this.idleTicks++;
        }
    }

    /**
     * Prepares the match and hands control to the match command. In league or cup mode it first
     * selects the current fixture and derives the opponent and side; in mode 0 it uses whatever
     * slot 0 already holds. Formations and tactics for both sides, the opponent, lineup and kits
     * are then set from the slots and the opponent's teamStats row. Finally it sends the match
     * message, removes this actor and clears CupScreen's shared used, pool and queue state.
     */
    private void startMatch() {
        if (CupScreen.getCurrentMode() == 1) {
            this.cupScreen.selectLeagueMatch();
            int aRow = this.cupScreen.currentFixture()[0];
            // currentFixture()[0] holds this side's row. The opponent is the other of the first two
            // entries, and slot 2 records which of the two rows is this side.
            this.cupScreen.setSlot((byte) 0, (byte) this.cupScreen.currentFixture()[aRow == 0 ? 1 : 0]);
            this.cupScreen.setSlot((byte) 2, aRow == 0 ? (byte) 0 : (byte) 1);
        } else if (CupScreen.getCurrentMode() == 2) {
            this.cupScreen.selectCupMatch();
            int aRow = this.cupScreen.currentFixture()[0];
            this.cupScreen.setSlot((byte) 0, (byte) this.cupScreen.currentFixture()[aRow == 0 ? 1 : 0]);
            this.cupScreen.setSlot((byte) 2, aRow == 0 ? (byte) 0 : (byte) 1);
        }
        // Side 0 uses the formation stored in slot 4 and the tactic stored in slot 5.
        this.cupScreen.setFormation(this.cupScreen.getSlot((byte) 4), 0);
        // Column 4 and column 6 of the opponent's teamStats row give formation and tactic 1. Slot 0
        // must already hold the opponent index.
        this.cupScreen.setFormation(this.cupScreen.teamStats[this.cupScreen.getSlot((byte) 0)][4], 1);
        this.cupScreen.setTactic(this.cupScreen.getSlot((byte) 5), 0);
        this.cupScreen.setTactic(this.cupScreen.teamStats[this.cupScreen.getSlot((byte) 0)][6], 1);
        this.cupScreen.setFriendlyOpponent(this.cupScreen.getSlot((byte) 0));
        this.cupScreen.setLineup(this.rankings);
        // Kit pairs: side 0 takes columns 0 and 1 of teamStats row 0, and the opponent takes
        // columns 2 and 3 of its own row.
        this.cupScreen.teamKits = new int[][]{{this.cupScreen.teamStats[0][0], this.cupScreen.teamStats[0][1]}, {this.cupScreen.teamStats[this.cupScreen.getSlot((byte) 0)][2], this.cupScreen.teamStats[this.cupScreen.getSlot((byte) 0)][3]}};
        this.canvas.onMessage(new Message(2, CupScreen.matchCommand, null, null));
        this.canvas.removeActor(this.name);
        CupScreen.clearUsed();
        CupScreen.clearPool();
        CupScreen.clearQueue();
    }

    /**
     * Key handler. Nothing happens while the slide animation runs. Otherwise the panel is told
     * which arrow is held, the branch for screenState acts on keyCodes[0] only, and the idle timer
     * restarts so the arrow pulse begins again from frame 0.
     */
    public final void onPress(int[] keyCodes) {
        if (this.panelReady[0] && this.panelReady[1]) {
            this.panel.enableArrow(keyCodes[0]);
            // In the intro, key -5 skips straight to state l. This test stands apart from the
            // chain below, which has no m branch.
            if (this.screenState.equals("m") && keyCodes[0] == -5) {
                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, this.stateCodes[1].getBytes(), new String[]{this.name}));
            }
            if (this.screenState.equals("13")) {
                if (keyCodes[0] == -1) {
                    this.panel.handleInput(keyCodes);
                } else if (keyCodes[0] == -2) {
                    this.panel.handleInput(keyCodes);
                }
            } else if (this.screenState.equals("c")) {
                this.scrolling = true;
            } else if (this.screenState.equals("l")) {
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    // Two-row sound question: -1 and -2 move the cursor with wrap-around. On -5
                    // the first row turns sound on and the second turns it off, then the state
                    // moves to c.
                    this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], true, this.selectedIndex, this.itemCount, false);
                } else if (keyCodes[0] == -5) {
                    this.cupScreen.setSound(this.selectedIndex == 0);
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "c".getBytes(), new String[]{this.name}));
                }
            } else if (this.screenState.equals("j") || this.screenState.equals("s")) {
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    // Overwrite question. Row 0 goes on to the setup of a new league (h, from j)
                    // or a new cup (k, from s); row 1 returns to the main menu.
                    switch (this.selectedIndex) {
                        case 0:
                            if (this.screenState.equals("j")) {
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "h".getBytes(), new String[]{this.name}));
                            } else {
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "k".getBytes(), new String[]{this.name}));
                            }
                            break;
                        case 1:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), new String[]{this.name}));
                            break;
                        default:
                            break;
                    }
                }
            } else if (this.screenState.equals("h") || this.screenState.equals("k")) {
                if (keyCodes[0] == -3 || keyCodes[0] == -4) {
                    // Left and right cycle the selected row's choice with wrap-around.
                    this.cursorPositions[this.selectedIndex][0] = SkillPanel.cycleIndex(keyCodes[0], false, this.cursorPositions[this.selectedIndex][0], this.cursorPositions[this.selectedIndex][1], true);
                } else if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    // Stores the length choice in slot 1 and the difficulty choice in slot 3. It
                    // then starts the competition, schedules its save and opens its season list.
                    // The message carries no actor name, and this actor then removes itself.
                    this.cupScreen.setSlot((byte) 1, (byte) this.cursorPositions[0][0]);
                    this.cupScreen.setSlot((byte) 3, (byte) this.cursorPositions[1][0]);
                    if (this.screenState.equals("h")) {
                        this.cupScreen.startLeague();
                        pendingLeagueSave = true;
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), null));
                        this.canvas.removeActor(this.name);
                    } else {
                        this.cupScreen.startCup();
                        pendingCupSave = true;
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), null));
                        this.canvas.removeActor(this.name);
                    }
                }
            } else if (this.screenState.equals("a")) {
                //  48 is the '0' key.
                if (keyCodes[0] == 48) {
                    cupScreen.hideNotify();
                }
                // Left and right move through the menu with wrap-around; -5 runs the menuActions
                // entry at the cursor.
                if (keyCodes[0] == -3 || keyCodes[0] == -4) {
                    this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], false, this.selectedIndex, this.itemCount, false);
                } else if (keyCodes[0] == -5) {
                    switch (this.menuActions[this.selectedIndex]) {
                        case 0:
                            // Action 0 opens quick-match setup p and sets trialShown, which state
                            // 13 later reads and clears.
                            this.trialShown = true;
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "p".getBytes(), new String[]{this.name}));
                            break;
                        case 1:
                            // The league and cup entries react only when unlocked; in the locked
                            // menu they do nothing on confirm.
                            if (Bootstrap.isUnlocked()) {
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "o".getBytes(), new String[]{this.name}));
                            }
                            break;
                        case 2:
                            if (Bootstrap.isUnlocked()) {
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "1".getBytes(), new String[]{this.name}));
                            }
                            break;
                        case 3:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "f".getBytes(), new String[]{this.name}));
                            break;
                        case 4:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "e".getBytes(), new String[]{this.name}));
                            break;
                        case 5:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "g".getBytes(), new String[]{this.name}));
                            break;
                        case 6:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "i".getBytes(), new String[]{this.name}));
                            break;
                        case 7:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "d".getBytes(), new String[]{this.name}));
                            break;
                        case 8:
                            ((LauncherMidlet) this.canvas.midlet).quit();
                            break;
                        case 15:
                            // Action 15 appears only in the locked menu list and opens state 13.
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "13".getBytes(), new String[]{this.name}));
                            break;
                        case 17:
                            Bootstrap.checkpoint();
                            break;
                        default:
                            break;
                    }
                }
            } else if (this.screenState.equals("p")) {
                if (keyCodes[0] == -3 || keyCodes[0] == -4) {
                    this.cursorPositions[this.selectedIndex][0] = SkillPanel.cycleIndex(keyCodes[0], false, this.cursorPositions[this.selectedIndex][0], this.cursorPositions[this.selectedIndex][1], true);
                } else if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    // Confirm acts like whichever soft key currently shows okText. Right is
                    // checked first.
                    if (super.rightLabel.equals(CupScreen.okText)) {
                        this.onCommand(-7, CupScreen.okText);
                    } else if (super.leftLabel.equals(CupScreen.okText)) {
                        this.onCommand(-6, CupScreen.okText);
                    }
                }
            } else if (this.screenState.equals("d")) {
                this.panel.handleInput(keyCodes);
            } else if (this.screenState.equals("o")) {
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    if (this.cupScreen.leagueInvalid) {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "h".getBytes(), new String[]{this.name}));
                    } else {
                        // Row 0 continues into the season list n, whose labels come from the
                        // season group of onLoad; the message has no actor name and this actor
                        // removes itself. Row 1 asks the overwrite question j first.
                        switch (this.selectedIndex) {
                            case 0:
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), null));
                                this.canvas.removeActor(this.name);
                                break;
                            case 1:
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "j".getBytes(), new String[]{this.name}));
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (this.screenState.equals("n")) {
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    // returnPending is cleared first, so only the continue path leaves it set.
                    this.returnPending = false;
                    switch (this.selectedIndex) {
                        case 0:
                            // When the league is finished, the first row starts a new league and
                            // redisplays n; otherwise it opens the lineup screen with a match
                            // pending.
                            if (this.cupScreen.isLeagueFinished()) {
                                this.cupScreen.startLeague();
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                            } else {
                                this.returnPending = true;
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "r".getBytes(), new String[]{this.name}));
                            }
                            break;
                        // Row 1 opens the lineup for editing only, row 2 the league table u and
                        // row 3 the fixtures t.
                        case 1:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "r".getBytes(), new String[]{this.name}));
                            break;
                        case 2:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "u".getBytes(), new String[]{this.name}));
                            break;
                        case 3:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "t".getBytes(), new String[]{this.name}));
                            break;
                        default:
                            break;
                    }
                }
            } else if (this.screenState.equals("1")) {
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    if (this.cupScreen.cupOver) {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "k".getBytes(), new String[]{this.name}));
                    } else {
                        switch (this.selectedIndex) {
                            case 0:
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), null));
                                this.canvas.removeActor(this.name);
                                break;
                            case 1:
                                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "s".getBytes(), new String[]{this.name}));
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (this.screenState.equals("2")) {
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    this.returnPending = false;
                    // Cup list. Rows 0 and 1 both open the lineup, but only row 0 marks a match as
                    // pending. Row 2 opens the cup view 7 and row 3 the fixtures.
                    switch (this.selectedIndex) {
                        case 0:
                            this.returnPending = true;
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "r".getBytes(), new String[]{this.name}));
                            break;
                        case 1:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "r".getBytes(), new String[]{this.name}));
                            break;
                        case 2:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "7".getBytes(), new String[]{this.name}));
                            break;
                        case 3:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "t".getBytes(), new String[]{this.name}));
                            break;
                        default:
                            break;
                    }
                }
            } else if (this.screenState.equals("g")) {
                // Up and down always move the selection. Confirm picks period 6 + row, so the
                // rows map to modes 6 to 9.
                this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                if (keyCodes[0] == -5) {
                    ((CupScreen) this.canvas).setPeriod((byte) (6 + this.selectedIndex));
                    this.cupScreen.setCurrentMode((byte) 0);
                    // The drill uses the current lineup, so rankings is reloaded before startMatch
                    // reads it.
                    this.rankings = this.cupScreen.getLineup();
                    this.startMatch();
                }
            } else if (this.screenState.equals("i")) {
                // Left and right both move the cursor and flip the setting itself; with two
                // choices, the label under the cursor and the setting stay in step. Sound also
                // starts or stops the tune. Option 2 has a single choice, so its cursor stays at 0
                // and nothing else changes.
                if (keyCodes[0] == -3 || keyCodes[0] == -4) {
                    this.cursorPositions[this.selectedIndex][0] = SkillPanel.cycleIndex(keyCodes[0], false, this.cursorPositions[this.selectedIndex][0], this.cursorPositions[this.selectedIndex][1], true);
                    if (this.cupScreen.optionIds[this.selectedIndex] == 0) {
                        this.cupScreen.setSound(!this.cupScreen.soundEnabled);
                        if (this.cupScreen.soundEnabled) {
                            this.soundPlayer.load("a.mid", null, true);
                            this.soundPlayer.play("a.mid", -1);
                        } else {
                            this.soundPlayer.stop();
                        }
                    } else if (this.cupScreen.optionIds[this.selectedIndex] == 1) {
                        this.cupScreen.vibrationEnabled = !this.cupScreen.vibrationEnabled;
                    }
                } else if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = this.panel.selectItem(keyCodes[0]);
                } else if (keyCodes[0] == -5) {
                    // Confirm matters only on option 2, which opens the reset question 11.
                    if (this.cupScreen.optionIds[this.selectedIndex] == 2) {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "11".getBytes(), new String[]{this.name}));
                    }
                }
            } else if (this.screenState.equals("r")) {
                // Arrow highlighting is enabled again before the panel handles the key, and
                // handleKey returns the lineup array that replaces rankings. -5 acts as OK only
                // while tab 0 is selected.
                this.panel.enableArrow(keyCodes[0]);
                this.rankings = this.panel.handleKey(this.cupScreen, keyCodes[0], this.rankings, false);
                if (this.panel.getSelectedTab() == 0 && keyCodes[0] == -5) {
                    if (super.rightLabel.equals(CupScreen.okText)) {
                        this.onCommand(-7, CupScreen.okText);
                    } else if (super.leftLabel.equals(CupScreen.okText)) {
                        this.onCommand(-6, CupScreen.okText);
                    }
                }
            } else if (this.screenState.equals("q")) {
                // The tactics panel gets every key; -5 then also acts as whichever soft key shows
                // OK, with right checked first.
                this.panel.enableArrow(keyCodes[0]);
                this.panel.pressKey((CupScreen) this.canvas, keyCodes[0]);
                if (keyCodes[0] == -5) {
                    if (super.rightLabel.equals(CupScreen.okText)) {
                        this.onCommand(-7, CupScreen.okText);
                    } else if (super.leftLabel.equals(CupScreen.okText)) {
                        this.onCommand(-6, CupScreen.okText);
                    }
                }
            } else if (this.screenState.equals("t")) {
                // Scrolls only in league mode; in cup mode the key is ignored.
                if (CupScreen.getCurrentMode() == 1) {
                    this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], true, this.selectedIndex, this.itemCount, false);
                }
            } else if (this.screenState.equals("f")) {
                // Left and right change the card through cycleIndex with wrap-around and reload
                // its text; up and down scroll the text in the panel.
                this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], false, this.selectedIndex, this.itemCount, false);
                if (keyCodes[0] == -3 || keyCodes[0] == -4) {
                    if (!this.cupScreen.achievements[this.selectedIndex]) {
                        this.panel.setItems(this.notEarnedText + this.achievementDescs[this.selectedIndex], descRect, this.sliceRect, false);
                    } else {
                        this.panel.setItems(this.achievementTitles[this.selectedIndex] + this.achievementDescs[this.selectedIndex], descRect, this.sliceRect, false);
                    }
                } else if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.panel.handleInput(keyCodes);
                }
            } else if (this.screenState.equals("u")) {
                this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], true, this.selectedIndex, this.itemCount, false);
            } else if (this.screenState.equals("7")) {
                // Only the group stage pages. Right adds 4 and wraps from 12 to 0; left subtracts
                // 4 and wraps from 0 to itemCount - 4 = 12.
                if (this.cupScreen.groupStage) {
                    if (keyCodes[0] == -4) {
                        this.selectedIndex += 4;
                        if (this.selectedIndex >= this.itemCount) {
                            this.selectedIndex = 0;
                        }
                    } else if (keyCodes[0] == -3) {
                        this.selectedIndex -= 4;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.itemCount - 4;
                        }
                    }
                }
            } else if (this.screenState.equals("e")) {
                // Left and right change the bio and reload its text; every key is then also passed
                // to the panel for scrolling.
                this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], false, this.selectedIndex, this.itemCount, false);
                if (keyCodes[0] == -3 || keyCodes[0] == -4) {
                    this.panel.setItems(this.playerBios[this.selectedIndex], this.framePos, this.sliceRect, false);
                }
                this.panel.handleInput(keyCodes);
            } else if (this.screenState.equals("11")) {
                // Reset question. Row 0 clears all progress and stops the tune; both rows then
                // return to the options screen.
                if (keyCodes[0] == -1 || keyCodes[0] == -2) {
                    this.selectedIndex = SkillPanel.cycleIndex(keyCodes[0], true, this.selectedIndex, this.itemCount, false);
                } else if (keyCodes[0] == -5) {
                    if (this.selectedIndex == 0) {
                        this.cupScreen.resetProgress(true);
                        this.soundPlayer.stop();
                    }
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "i".getBytes(), new String[]{this.name}));
                }
            } else if (this.screenState.equals("v") || this.screenState.equals("w")) {
                if (keyCodes[0] == -4) {
                    this.selectedIndex += 4;
                    if (this.selectedIndex >= this.itemCount) {
                        this.selectedIndex = 0;
                    }
                } else if (keyCodes[0] == -3) {
                    this.selectedIndex -= 4;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 4;
                    }
                } else if (keyCodes[0] == -5) {
                    if (super.rightLabel.equals(CupScreen.okText)) {
                        this.onCommand(-7, CupScreen.okText);
                    } else if (super.leftLabel.equals(CupScreen.okText)) {
                        this.onCommand(-6, CupScreen.okText);
                    }
                }
            } else if (this.screenState.equals("0") || this.screenState.equals("z") || this.screenState.equals("12") || this.screenState.equals("10") || this.screenState.equals("x")) {
                // Text screens: keys scroll the text, and -5 acts as whichever soft key shows OK,
                // with right checked first.
                this.panel.handleInput(keyCodes);
                if (keyCodes[0] == -5) {
                    if (super.rightLabel.equals(CupScreen.okText)) {
                        this.onCommand(-7, CupScreen.okText);
                    } else if (super.leftLabel.equals(CupScreen.okText)) {
                        this.onCommand(-6, CupScreen.okText);
                    }
                }
            }
            this.resetIdleTimer();
        }
    }

    private void resetIdleTimer() {
        this.idleTicks = 0;
    }

    /**
     * Releases the arrow highlight for every key in the release set, whereas onPress reacts only
     * to the first key.
     */
    public final void onRelease(int[] keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            this.panel.disableArrow(keyCodes[i]);
        }
    }

    /**
     * Soft-key handler. It matches on the label text rather than the key code, so an action
     * follows its label to whichever side setLabels put it on. Like onPress, it does nothing while
     * the panel is sliding.
     */
    public final void onCommand(int keyCode, String label) {
        if (this.panelReady[0] && this.panelReady[1]) {
            if (this.screenState.equals("i")) {
                if (CupScreen.backText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), new String[]{this.name}));
                    // Leaving the options screen schedules saveProgress, which runs at the next
                    // state change.
                    pendingSave = true;
                }
            } else if (this.screenState.equals("d") || this.screenState.equals("e") || this.screenState.equals("g") || this.screenState.equals("o") || this.screenState.equals("1") || this.screenState.equals("f")) {
                if (CupScreen.backText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), new String[]{this.name}));
                }
            } else if (this.screenState.equals("p")) {
                if (CupScreen.backText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), new String[]{this.name}));
                } else if (CupScreen.okText.equals(label)) {
                    // The cursor is zero-based but slot 0 is stored one-based. See opponentNames.
                    this.cupScreen.setSlot((byte) 0, (byte) (this.cursorPositions[0][0] + 1));
                    this.cupScreen.setSlot((byte) 1, (byte) this.cursorPositions[1][0]);
                    this.cupScreen.setSlot((byte) 2, (byte) this.cursorPositions[2][0]);
                    this.cupScreen.setSlot((byte) 3, (byte) this.cursorPositions[3][0]);
                    // Entering the lineup with a match pending changes its right key to Back.
                    this.returnPending = true;
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "r".getBytes(), new String[]{this.name}));
                }
            } else if (this.screenState.equals("0")) {
                if (CupScreen.okText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                }
            } else if (this.screenState.equals("z")) {
                if (CupScreen.okText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), null));
                    this.canvas.removeActor(this.name);
                }
            } else if (this.screenState.equals("12")) {
                if (CupScreen.okText.equals(label)) {
                    // Sends the state code carried by the 12 message, then removes this actor.
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, pendingCode.getBytes(), null));
                    this.canvas.removeActor(this.name);
                }
            } else if (this.screenState.equals("v")) {
                if (CupScreen.okText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "z".getBytes(), new String[]{this.name}));
                } else if (CupScreen.viewText.equals(label)) {
                    // View switches the results table between its two column pages.
                    this.altView = !this.altView;
                }
            } else if (this.screenState.equals("w")) {
                if (CupScreen.okText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "10".getBytes(), new String[]{this.name}));
                } else if (CupScreen.viewText.equals(label)) {
                    this.altView = !this.altView;
                }
            } else if (this.screenState.equals("10")) {
                // Any soft key here returns to the cup list.
                this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), new String[]{this.name}));
            } else if (this.screenState.equals("x")) {
                if (CupScreen.okText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), null));
                    this.canvas.removeActor(this.name);
                }
            } else if (this.screenState.equals("n") || this.screenState.equals("2")) {
                // Menu goes to the main menu and removes this actor. The static save flag then
                // makes the next changeState save the league or the cup.
                if (CupScreen.menuText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), null));
                    this.canvas.removeActor(this.name);
                    if (this.screenState.equals("n")) {
                        pendingLeagueSave = true;
                    } else {
                        pendingCupSave = true;
                    }
                }
            } else if (this.screenState.equals("r")) {
                // Soft keys are ignored while the panel is editing. OK moves on to tactics. Menu
                // and Back both return to the current mode's setup screen (p, n or 2) and schedule
                // saveProgress.
                if (CupScreen.okText.equals(label) && !this.panel.editing) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "q".getBytes(), new String[]{this.name}));
                } else if (CupScreen.menuText.equals(label) && !this.panel.editing) {
                    switch (CupScreen.getCurrentMode()) {
                        case 0:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "p".getBytes(), new String[]{this.name}));
                            break;
                        case 1:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                            break;
                        case 2:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), new String[]{this.name}));
                            break;
                        default:
                            break;
                    }
                    pendingSave = true;
                } else if (CupScreen.backText.equals(label) && !this.panel.editing) {
                    switch (CupScreen.getCurrentMode()) {
                        case 0:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "p".getBytes(), new String[]{this.name}));
                            break;
                        case 1:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                            break;
                        case 2:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), new String[]{this.name}));
                            break;
                        default:
                            break;
                    }
                    pendingSave = true;
                }
            } else if (this.screenState.equals("q")) {
                if (CupScreen.backText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "r".getBytes(), new String[]{this.name}));
                } else if (CupScreen.menuText.equals(label)) {
                    switch (CupScreen.getCurrentMode()) {
                        case 0:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "p".getBytes(), new String[]{this.name}));
                            break;
                        case 1:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                            break;
                        case 2:
                            this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), new String[]{this.name}));
                            break;
                        default:
                            break;
                    }
                } else if (CupScreen.okText.equals(label)) {
                    // Lowers by one the counter that state 13 shows as (x), before the match
                    // starts.
                    this.cupScreen.setSavedSelection(this.cupScreen.loadSavedSelection() - 1);
                    this.startMatch();
                    StadiumScene.clearIntroShown();
                }
            } else if (this.screenState.equals("t")) {
                if (CupScreen.backText.equals(label)) {
                    // Back returns to the list of the competition this screen was opened from;
                    // with tableMode 0 nothing happens.
                    if (this.tableMode == 1) {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                    } else if (this.tableMode == 2) {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), new String[]{this.name}));
                    }
                } else if (CupScreen.okText.equals(label)) {
                    // OK switches the rows between team names and scores.
                    this.altView = !this.altView;
                }
            } else if (this.screenState.equals("7")) {
                if (CupScreen.backText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "2".getBytes(), new String[]{this.name}));
                } else if (CupScreen.okText.equals(label)) {
                    this.altView = !this.altView;
                }
            } else if (this.screenState.equals("u")) {
                if (CupScreen.backText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "n".getBytes(), new String[]{this.name}));
                } else if (CupScreen.okText.equals(label)) {
                    this.altView = !this.altView;
                }
            } else if (this.screenState.equals("13")) {
                // Back or trialTextB returns to the main menu and removes this actor.
                if (CupScreen.backText.equals(label) || CupScreen.trialTextB.equals(label)) {
                    this.canvas.onMessage(Message.of(CupScreen.menuCommand, new byte[][]{"a".getBytes()}));
                    this.canvas.removeActor(this.name);
                } else if (CupScreen.trialTextB.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), new String[]{this.name}));
                } else if (CupScreen.menuText.equals(label)) {
                    this.canvas.onMessage(new Message(2, CupScreen.menuCommand, "a".getBytes(), new String[]{this.name}));
                } else if (CupScreen.trialTextA.equals(label)) {
                    // Refreshes Bootstrap and recomputes the soft keys with the same rule as
                    // showState 13; the text itself is not rebuilt.
                    Bootstrap.refresh();
                    if (this.cupScreen.loadSavedSelection() <= 0) {
                        this.trialText = this.cupScreen.localize("TRIAL04");
                        setLabels(CupScreen.trialTextA, null);
                    } else {
                        this.trialText = this.cupScreen.localize("hkbpi_try");
                        if (trialShown) {
                            setLabels(CupScreen.trialTextA, CupScreen.trialTextB);
                            trialShown = false;
                        } else {
                            setLabels(CupScreen.trialTextA, CupScreen.trialTextB);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the current state. showSplash is set on every frame, then the state's draw helper
     * runs. Soft-key labels are drawn only once the panel has finished sliding in.
     */
    public final void paint(Graphics graphics) {
        CupScreen.showSplash = true;

        if (this.screenState.equals("m")) {
            if (this.frameLayout != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
                // Intro timeline in steps of two frames. Below timeline[0], black bars close in
                // over the logo. Up to timeline[1], strip row 7 is uncovered. Up to timeline[2],
                // spotlightIdx[1] steps through slices 1 to 6. Up to timeline[3], the plain logo
                // holds. Up to timeline[4], the strip and bars close again. After that only black
                // is drawn, and from timeline[5] state l is requested.
                if (this.introTicks / 2 >= this.timeline[4]) {
                    if (this.introTicks / 2 >= this.timeline[5]) {
                        this.canvas.onMessage(new Message(2, CupScreen.menuCommand, this.stateCodes[1].getBytes(), new String[]{this.name}));
                    }
                } else {
                    // Centres the logo and the strip below it as one block, 56 pixels wide and 62
                    // + 10 tall. On a 240 by 320 screen this is (92, 124).
                    int[] pos = new int[]{(super.canvas.getWidth() - this.frameLayout[0][2]) / 2,
                            (super.canvas.getHeight() - this.frameLayout[7][5] - this.frameLayout[7][3]) / 2};
                    for (int i = 0; i < this.spotlightIdx.length; i++) {
                        this.logoBig.setPosition(pos[0] + this.frameLayout[this.spotlightIdx[i]][4],
                                pos[1] + this.frameLayout[this.spotlightIdx[i]][5]);
                        this.logoBig.drawRegion(graphics, this.frameLayout[this.spotlightIdx[i]][0], this.frameLayout[this.spotlightIdx[i]][1],
                                this.frameLayout[this.spotlightIdx[i]][2], this.frameLayout[this.spotlightIdx[i]][3]);
                    }
                    int bars = 0;
                    if (this.introTicks / 2 < this.timeline[0]) {
                        // The bars shrink from half the logo height: with a 56-pixel logo they are
                        // 28 at introTicks 0, 14 at 4 and 3 at 7.
                        bars = this.frameLayout[0][3] / 2 * (this.timeline[0] * 2 - this.introTicks) / (this.timeline[0] * 2);
                    } else if (this.introTicks / 2 < this.timeline[1]) {
                        this.spotlightIdx[2] = 7;
                        int cut = this.frameLayout[7][3] * (this.introTicks - this.timeline[0]) / ((this.timeline[1] - this.timeline[0]) * 2);
                        graphics.setColor(0);
                        graphics.fillRect(0, pos[1] + this.frameLayout[7][5] + cut, super.canvas.getWidth(), this.frameLayout[7][3] - cut);
                        bars = 0;
                    } else if (this.introTicks / 2 < this.timeline[2]) {
                        // introTicks / 2 of 7 to 12 selects slices 1 to 6.
                        this.spotlightIdx[1] = 1 + this.introTicks / 2 - this.timeline[1];
                    } else if (this.introTicks / 2 < this.timeline[3]) {
                        this.spotlightIdx[1] = 0;
                    } else if (this.introTicks / 2 < this.timeline[4]) {
                        // Reverse of the reveal. For introTicks 80 to 91 the cover grows from 0 to
                        // 10 pixels and each bar from 0 to 25 (28 * 11 / 12).
                        int cut = this.frameLayout[7][3] * (this.timeline[4] * 2 - this.introTicks) / ((this.timeline[4] - this.timeline[3]) * 2);
                        graphics.setColor(0);
                        graphics.fillRect(0, pos[1] + this.frameLayout[7][5] + cut, super.canvas.getWidth(), this.frameLayout[7][3] - cut);
                        bars = this.frameLayout[0][3] / 2 * (this.introTicks - this.timeline[3] * 2) / ((this.timeline[4] - this.timeline[3]) * 2);
                    }
                    // Bars are drawn inward from the logo's top and bottom edges.
                    if (bars > 0) {
                        graphics.setColor(0);
                        graphics.fillRect(0, pos[1], super.canvas.getWidth(), bars);
                        graphics.fillRect(0, pos[1] + this.frameLayout[0][3] - bars, super.canvas.getWidth(), bars);
                    }
                }
            }
        } else if (this.screenState.equals("l")) {
            this.drawMenu(graphics, new String[]{this.soundQuestion, this.buttonLabels[0], this.buttonLabels[1]}, 6, false, 0);
        } else if (this.screenState.equals("c")) {
            this.introSprite.draw(graphics);
            // The prompt shows for 5 frames of every 10. blinkTicks stays 0 until the offset
            // settles, so the prompt is shown steadily before that.
            if (this.blinkTicks % 10 < 5) {
                this.promptSprite.draw(graphics);
            }
        } else if (this.screenState.equals("a")) {
            this.drawPageTitle(graphics, this.frameIndex());
            // The main menu has no soft keys; they are cleared on every frame.
            setLabels(null, null);
        } else if (this.screenState.equals("d")) {
            this.drawCard(graphics, this.frameIndex(), (byte) 7);
        } else if (this.screenState.equals("p")) {
            this.drawMatchSetup(graphics, this.frameIndex(), 10, this.panel.firstVisible, this.panel.lastVisible);
        } else if (this.screenState.equals("g")) {
            this.drawDrillRows(graphics, 6);
        } else if (this.screenState.equals("e")) {
            this.drawPlayerBio(graphics, this.frameIndex());
        } else if (this.screenState.equals("i")) {
            this.drawOptionMenu(graphics, this.frameIndex(), 8, 0, this.itemCount);
        } else if (this.screenState.equals("o") || this.screenState.equals("1")) {
            this.drawStartList(graphics, 11);
        } else if (this.screenState.equals("n") || this.screenState.equals("2")) {
            this.drawSeasonList(graphics, 11);
        } else if (this.screenState.equals("r")) {
            this.drawList(graphics, this.frameIndex(), true);
        } else if (this.screenState.equals("q")) {
            this.drawList(graphics, this.frameIndex(), false);
        } else if (this.screenState.equals("t")) {
            this.drawFixtures(graphics);
        } else if (this.screenState.equals("7")) {
            this.drawCupView(graphics, this.frameIndex(), this.cupScreen.groupStage);
        } else if (this.screenState.equals("f")) {
            this.drawAchievements(graphics, this.frameIndex());
        } else if (this.screenState.equals("j") || this.screenState.equals("s")) {
            this.drawMenu(graphics, this.overwriteLabels, 6, false, 0);
        } else if (this.screenState.equals("h") || this.screenState.equals("k")) {
            String[] sl;
            if (this.screenState.equals("h")) {
                sl = new String[]{this.newLeagueTitle, this.buttonLabels[0], this.buttonLabels[1]};
            } else {
                sl = new String[]{this.newCupTitle, this.buttonLabels[0], this.buttonLabels[1]};
            }
            this.drawMenu(graphics, sl, 6, true, frameIndex());
        } else if (this.screenState.equals("u")) {
            this.drawTableView(graphics);
        } else if (this.screenState.equals("0")) {
            this.drawCard(graphics, this.frameIndex(), (byte) 7);
        } else if (this.screenState.equals("v") || this.screenState.equals("w")) {
            this.drawCupView(graphics, this.frameIndex(), this.cupScreen.groupStage);
        } else if (this.screenState.equals("x")) {
            this.drawCard(graphics, this.frameIndex(), (byte) 2);
        } else if (this.screenState.equals("z")) {
            this.drawCard(graphics, this.frameIndex(), (byte) 2);
        } else if (this.screenState.equals("10")) {
            this.drawCupView(graphics, this.frameIndex(), false);
        } else if (this.screenState.equals("11")) {
            this.drawMenu(graphics, new String[]{this.resetQuestion, this.buttonLabels[0], this.buttonLabels[1]}, 6, false, 0);
        } else if (this.screenState.equals("12")) {
            this.drawCard(graphics, this.frameIndex(), (byte) -1);
        } else if (this.screenState.equals("13")) {
            this.drawCard(graphics, this.frameIndex(), (byte) 15);
        } else if (this.screenState.equals("14")) {
            this.drawCard(graphics, this.frameIndex(), (byte) 15);
        }
        if (this.panelReady[0] && this.panelReady[1]) {
            this.cupScreen.drawLabels(graphics, super.leftLabel, super.rightLabel);
        }
        // Debug marker in the top-right corner of the screen.
        if (Arena.debugMode) {
            graphics.setColor(65280);
            graphics.fillRect(super.canvas.getWidth() - 5, 0, 5, 5);
        }
    }

    // Alternates between 0 and 1 every five idle ticks, used to pulse the arrows.
    private int frameIndex() {
        // idleTicks 0 to 4 give 0, 5 to 9 give 1, and 10 gives 0 again.
        return this.idleTicks / 5 % 2;
    }

    /**
     * Draws one half of the knockout bracket: four team boxes, their join lines, and the line to
     * the final. leftHalf selects the left half, which draws boxes at a fixed x and uses fixture
     * rows 0, 1 and 4. The right half uses rows 2, 3 and 5.
     */
    private void drawBracket(Graphics graphics, int[][] fixtures, int originX, int lineY, int stepX, int rowSep, int boxTop, boolean leftHalf) {
        int sourceRow = 0;
        // Once set, this stays true for the remaining boxes of this half, because nothing resets
        // it inside the loop.
        boolean played = false;
        // Three x positions, each stepping stepX further from the boxes toward the centre: where
        // pairs join, where the half's semi-final joins, and where the line to the final ends. The
        // right half mirrors them by subtracting.
        int winX = leftHalf ? originX + stepX : originX - stepX;
        int finalX = leftHalf ? originX + stepX * 2 : originX - stepX * 2;
        int winLineX = leftHalf ? originX + stepX * 3 : originX - stepX * 3;
        // Boxes 0 and 1 show fixture row 0 (left half) or 2 (right half); boxes 2 and 3 show row 1
        // or 3. Even boxes take team column 0 and score column 2, odd boxes team column 1 and
        // score column 3.
        for (int r = 0; r < 4; r++) {
            int cellY;
            if (r != 0 && r != 1) {
                cellY = leftHalf ? 1 : 3;
            } else {
                cellY = leftHalf ? 0 : 2;
            }
            // Picks the fixture whose score decides the line colour. In rounds 3 and 4 it is the
            // box's own first-round fixture; in round 5 it is the half's semi-final row, 4 or 5.
            // In other rounds it stays as the previous box left it, starting at 0.
            switch (this.cupScreen.round) {
                case 3:
                case 4:
                    if (r != 0 && r != 1) {
                        sourceRow = leftHalf ? 1 : 3;
                        break;
                    }
                    sourceRow = leftHalf ? 0 : 2;
                    break;
                case 5:
                    sourceRow = leftHalf ? 4 : 5;
                    break;
                default:
                    break;
            }
            int col;
            int scoreCol;
            if (r != 0 && r != 2) {
                col = 1;
                scoreCol = 3;
            } else {
                col = 0;
                scoreCol = 2;
            }
            // once a score is known on this side the lines switch to result colours
            if (fixtures[sourceRow][scoreCol] != 999) {
                played = true;
            }
            boolean eliminated = this.cupScreen.isEliminated(fixtures[cellY][col]);
            // Score display: none before round 4, every box in round 4, only boxes where
            // compareFixture is not 0 in round 5, and after that only the two teams in fixture row
            // 6.
            boolean showScore;
            if (this.cupScreen.round < 4) {
                showScore = false;
            } else if (this.cupScreen.round == 4) {
                showScore = true;
            } else if (this.cupScreen.round == 5) {
                int compOutcome;
                if (r != 0 && r != 1) {
                    compOutcome = this.cupScreen.compareFixture(leftHalf ? 1 : 3, fixtures[cellY][col]);
                } else {
                    compOutcome = this.cupScreen.compareFixture(leftHalf ? 0 : 2, fixtures[cellY][col]);
                }
                if (compOutcome != 0) {
                    showScore = true;
                } else {
                    showScore = false;
                }
            } else if (fixtures[cellY][col] != fixtures[6][0] && fixtures[cellY][col] != fixtures[6][1]) {
                showScore = false;
            } else {
                showScore = true;
            }
            // Boxes are rowSep apart from boxTop. Left boxes sit at the fixed margin
            // pairMetrics[0], right boxes at originX.
            if (leftHalf) {
                this.drawTeamBox(graphics, pairMetrics[0], boxTop + r * (pairMetrics[3] + pairMetrics[2]), pairMetrics[1], pairMetrics[2], showScore, fixtures[cellY][col], this.cupScreen.getLastGoals(fixtures[cellY][col]), eliminated, true);
            } else {
                this.drawTeamBox(graphics, originX + pairMetrics[4], boxTop + r * (pairMetrics[3] + pairMetrics[2]), pairMetrics[1], pairMetrics[2], showScore, fixtures[cellY][col], this.cupScreen.getLastGoals(fixtures[cellY][col]), eliminated, false);
            }
            // Line colour: one colour when compareFixture returns 0 and another otherwise once
            // played, and a third before any score is known.
            boolean isWinner = this.cupScreen.compareFixture(cellY, fixtures[cellY][col]) == 0;
            if (played) {
                if (isWinner) {
                    graphics.setColor(5132391);
                } else {
                    graphics.setColor(13562);
                }
            } else {
                graphics.setColor(16758982);
            }
            // Each box gets a horizontal line to winX. The first box of a pair then runs down by
            // half a row and the second runs up, so they meet midway. With rowSep 43 the meeting
            // point for boxes 0 and 1 is lineY + 21.
            graphics.drawLine(originX, lineY + r * rowSep, winX, lineY + r * rowSep);
            if (r != 0 && r != 2) {
                graphics.drawLine(winX, lineY + (r - 1) * rowSep + rowSep / 2, winX, lineY + r * rowSep);
            } else {
                graphics.drawLine(winX, lineY + r * rowSep, winX, lineY + r * rowSep + rowSep / 2);
            }
            // From each pair's meeting point a line continues to finalX, coloured by whether the
            // round is past 3.
            if (r == 0 || r == 2) {
                if (this.cupScreen.round > 3) {
                    graphics.setColor(13562);
                } else {
                    graphics.setColor(16758982);
                }
                graphics.drawLine(winX, lineY + rowSep / 2 + r * rowSep, finalX, lineY + rowSep / 2 + r * rowSep);
            }
        }
        // After round 4, the two halves of the semi-final join are coloured by the compareFixture
        // result for row 4 or 5. A line then runs on to winLineX at the half's centre, lineY + 1.5
        // rows.
        if (this.cupScreen.round > 4) {
            boolean cWI;
            if (leftHalf) {
                cWI = this.cupScreen.compareFixture(4, fixtures[4][0]) == 0;
            } else {
                cWI = this.cupScreen.compareFixture(5, fixtures[5][0]) == 0;
            }
            if (cWI) {
                graphics.setColor(5132391);
                graphics.drawLine(finalX, lineY + rowSep / 2, finalX, lineY + rowSep * 3 / 2);
                graphics.setColor(13562);
                graphics.drawLine(finalX, lineY + rowSep * 3 / 2, finalX, lineY + rowSep * 5 / 2);
            } else {
                graphics.setColor(13562);
                graphics.drawLine(finalX, lineY + rowSep / 2, finalX, lineY + rowSep * 3 / 2);
                graphics.setColor(5132391);
                graphics.drawLine(finalX, lineY + rowSep * 3 / 2, finalX, lineY + rowSep * 5 / 2);
            }
            graphics.setColor(13562);
            graphics.drawLine(finalX, lineY + rowSep * 3 / 2, winLineX, lineY + rowSep * 3 / 2);
            return;
        }
        // Before that, the join and the line to the final use the unplayed colour.
        graphics.setColor(16758982);
        graphics.drawLine(finalX, lineY + rowSep / 2, finalX, lineY + rowSep * 5 / 2);
        graphics.drawLine(finalX, lineY + rowSep * 3 / 2, winLineX, lineY + rowSep * 3 / 2);
    }

    /**
     * Draws the group-stage or full view as a group header, side arrows and the standings of the
     * selected group; otherwise draws the knockout bracket around a central card. Only the
     * background and slide are drawn until the slide finishes.
     */
    private void drawCupView(Graphics graphics, int frame, boolean groupStage) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, 11);
            if (this.fullView || groupStage) {
                this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 1);
                graphics.setColor(10616873);
                graphics.fillRect(this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
                graphics.setColor(12440055);
                graphics.drawLine(this.highlightRect[0] + 1, this.highlightRect[1] + this.highlightRect[3] - 1, this.highlightRect[0] + this.highlightRect[2] - 1, this.highlightRect[1] + this.highlightRect[3] - 1);
                graphics.drawLine(this.highlightRect[0] + this.highlightRect[2], this.highlightRect[1], this.highlightRect[0] + this.highlightRect[2], this.highlightRect[1] + this.highlightRect[3] - 1);
                // Arrows pulse outward by a quarter of an icon width when frame is 1; with
                // 12-pixel icons that is 0 or 3 pixels.
                int scroll = frame * this.iconSprite.width / 4;
                this.panel.drawSideArrowsAt(graphics, this.highlightRect[1] + (this.highlightRect[3] - this.iconSprite.height) / 2, this.highlightRect[0] + this.iconSprite.width / 2 - scroll, this.cupScreen.getWidth() - this.highlightRect[0] - this.iconSprite.width * 3 / 2 + scroll, true);
                this.fontMetrics.drawString(graphics, this.groupNames[this.selectedIndex / 4], (this.cupScreen.getWidth() - this.fontMetrics.getTextWidth(this.groupNames[this.selectedIndex / 4])) / 2, this.highlightRect[1] + (this.highlightRect[3] - this.fontMetrics.getLineHeight()) / 2);
                int tableY;
                // The table starts one line below the panel on compact screens and two lines below
                // otherwise. Its bottom sits 210 pixels below the panel's bottom, less the margin,
                // and compact screens take off 8 pixels more.
                if (compact) {
                    tableY = this.panelSprite.y + this.panelSprite.height - 1 + this.fontMetrics.getLineHeight() + this.cupScreen.boxMargins[2];
                } else {
                    tableY = this.panelSprite.y + this.panelSprite.height - 1 + this.fontMetrics.getLineHeight() * 2 + this.cupScreen.boxMargins[2];
                }
                int tableX = this.cupScreen.boxMargins[0];
                int tableW = this.cupScreen.getWidth() - this.cupScreen.boxMargins[0] * 2 + 1;
                int tableH = this.panelSprite.y + this.panelSprite.height - 1 + 210 - tableY - this.cupScreen.boxMargins[1] + 1;
                if (compact) {
                    tableH = tableH - 8;
                }
                // Row height divides the table evenly by visibleRows; with tableH 160 and 4 rows,
                // each row is 40 pixels.
                drawTable(graphics, tableX, tableY, tableW, tableH, tableH / this.visibleRows, tableW / 6, tableRows, 4, 0, (byte) 2);
                return;
            }
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 0);
            // The card is centred horizontally, and vertically within a band 30 * slotOrder[0]
            // pixels tall that starts at the y drawRowAt was given.
            int cardTop = this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1] + (30 * this.cupScreen.slotOrder[0] - this.cardSprite.height) / 2;
            int columnX = (this.cupScreen.getWidth() - this.cardSprite.width) / 2;
            this.cardSprite.setFrame(3);
            this.cardSprite.setPosition(columnX, cardTop);
            this.cardSprite.draw(graphics);
            graphics.setColor(13108016);
            // Centres the four boxes and their three gaps on the card's middle. That block is 4 *
            // 33 + 3 * 10 = 162 pixels, so boxTop is the card centre less 81.
            int boxTop = cardTop + this.cardSprite.height / 2 - this.pairMetrics[3] * 3 / 2 - this.pairMetrics[2] * 2;
            // Right edge of the left boxes, 18 + 49 = 67; the left half's lines start there.
            int leftRowOffset = this.pairMetrics[0] + this.pairMetrics[1];
            int lineY = boxTop + this.pairMetrics[2] / 2;
            // The space between the boxes and the card is split into three equal stage steps.
            int gap = (this.cardSprite.x - leftRowOffset) / 3;
            int rowStep = this.pairMetrics[3] + this.pairMetrics[2];
            this.drawBracket(graphics, this.cupScreen.cupMatches, leftRowOffset, lineY, gap, rowStep, boxTop, true);
            // Left edge of the right boxes: the screen width less 67. pairMetrics[4] is 0, so the
            // right boxes start exactly there.
            int rightRowOffset = this.cupScreen.getWidth() - this.pairMetrics[0] - this.pairMetrics[1];
            this.drawBracket(graphics, this.cupScreen.cupMatches, rightRowOffset, lineY, gap, rowStep, boxTop, false);
        }
    }

    /**
     * Draws one bracket box: a frame chosen by elimination, the team icon and short name on the
     * first line, and the score or '-' centred on the second. team indexes both the icon frames
     * and teamShortNames. The line gap is set to 1 for the box and put back to 0 afterwards.
     */
    private void drawTeamBox(Graphics graphics, int startX, int startY, int labelW, int labelH, boolean showScore, int team, int score, boolean eliminated, boolean leftHalf) {
        this.fontMetrics.setLineGap(1);
        // Centres the icon, a 2-pixel gap and a three-M-wide name inside the box, then moves 3
        // pixels right. Using the MMM width keeps every box aligned whatever the name.
        int labelX = startX + (labelW - (this.teamIconSprite.width + 2 + this.fontMetrics.getTextWidth("MMM"))) / 2 + 2 + 1;
        int labelY = startY + 4;
        this.teamBoxSprite.setPosition(startX, startY);
        this.teamBoxSprite.setFrame(eliminated ? 1 : 0);
        this.teamBoxSprite.draw(graphics);
        this.teamIconSprite.setPosition(labelX, labelY);
        this.teamIconSprite.setFrame(team);
        this.teamIconSprite.draw(graphics);
        this.fontMetrics.drawString(graphics, this.teamShortNames[team], labelX + 2 + this.teamIconSprite.width, startY + 2);
        if (showScore) {
            this.fontMetrics.drawString(graphics, Integer.toString(score), startX + (labelW - this.fontMetrics.getTextWidth(Integer.toString(score))) / 2, startY + 2 + this.fontMetrics.getLineHeight());
        } else {
            this.fontMetrics.drawString(graphics, "-", startX + (labelW - this.fontMetrics.getTextWidth("-")) / 2, startY + 2 + this.fontMetrics.getLineHeight());
        }
        this.fontMetrics.setLineGap(0);
    }

    /**
     * Draws the table frame and, for layouts 0 and 2, the standings. It paints the footer and page
     * title, alternating row bands, a three-line separator at each row top and the column
     * separators. Layout 1 draws only the divider after the first column and leaves the cells to
     * drawFixtures. Data rows are read from tableData starting at selectedIndex.
     */
    private void drawTable(Graphics graphics, int startX, int startY, int totalW, int totalH, int rowHeight, int subColW, int[][] tableData, int totalRows, int firstRow, byte layout) {
        this.panel.drawFooterBar(this.cupScreen, graphics);
        if (!this.altView) {
            this.fontMetrics.drawString(graphics, this.pageTitles[0], (this.cupScreen.getWidth() - this.fontMetrics.getTextWidth(this.pageTitles[0])) / 2, this.cupScreen.getHeight() - this.fontMetrics.getLineHeight());
        } else {
            this.fontMetrics.drawString(graphics, this.pageTitles[1], (this.cupScreen.getWidth() - this.fontMetrics.getTextWidth(this.pageTitles[1])) / 2, this.cupScreen.getHeight() - this.fontMetrics.getLineHeight());
        }
        this.fontMetrics.setLineGap(1);
        // Bands cover visibleRows - 1 rows, while separators are drawn at all visibleRows row
        // tops.
        for (int r = 0; r < this.visibleRows - 1; r++) {
            if (r % 2 == 0) {
                graphics.setColor(13108016);
            } else {
                graphics.setColor(10616873);
            }
            graphics.fillRect(startX + 1, startY + r * rowHeight, totalW - 2, rowHeight);
        }
        for (int r = 0; r < this.visibleRows; r++) {
            graphics.setColor(10616873);
            graphics.drawLine(startX + 1, startY + r * rowHeight, startX + totalW - 2, startY + r * rowHeight);
            graphics.setColor(12871294);
            graphics.drawLine(startX + 1, startY + 1 + r * rowHeight, startX + totalW - 2, startY + 1 + r * rowHeight);
            graphics.setColor(7871028);
            graphics.drawLine(startX + 1, startY + 2 + r * rowHeight, startX + totalW - 2, startY + 2 + r * rowHeight);
        }
        switch (layout) {
            case 0:
            case 2: {
                // Column widths: position fits two digits plus 4, team fits the icon plus three Ms
                // plus 9, and the rest is split into three stat columns. For totalW 230, posW 16
                // and teamW 45, each stat column is (230 - 45 - 16) / 3 = 56.
                int posW = this.fontMetrics.getTextWidth("44") + 4;
                int teamW = this.teamIconSprite.width + this.fontMetrics.getTextWidth("MMM") + 9;
                int statW = (totalW - teamW - posW) / 3;
                String[] colHeaders;
                int[] statCols;
                // The two pages show stat columns 1, 5, 6 and 2, 3, 4 of each row, under the
                // headers listed.
                if (!this.altView) {
                    colHeaders = new String[]{" Pos", "Team", "PM", "Pts", "GD"};
                    statCols = new int[]{1, 5, 6};
                } else {
                    colHeaders = new String[]{" Pos", "Team", "W", "D", "L"};
                    statCols = new int[]{2, 3, 4};
                }
                this.fontMetrics.drawString(graphics, colHeaders[0], startX + 2 + (posW - this.fontMetrics.getTextWidth(colHeaders[0])) / 2, startY - this.fontMetrics.getLineHeight());
                graphics.setColor(7871028);
                graphics.drawLine(startX + posW, startY + 2, startX + posW, startY + totalH - 2);
                graphics.setColor(12871294);
                graphics.drawLine(startX + posW + 1, startY + 2, startX + posW + 1, startY + totalH - 2);
                this.fontMetrics.drawString(graphics, colHeaders[1], startX + posW + (teamW - this.fontMetrics.getTextWidth(colHeaders[1])) / 2, startY - this.fontMetrics.getLineHeight());
                graphics.setColor(7871028);
                graphics.drawLine(startX + posW + teamW, startY + 2, startX + posW + teamW, startY + totalH - 2);
                graphics.setColor(12871294);
                graphics.drawLine(startX + posW + teamW + 1, startY + 2, startX + posW + teamW + 1, startY + totalH - 2);
                for (int c = 2; c < colHeaders.length; c++) {
                    this.fontMetrics.drawString(graphics, colHeaders[c], startX + 2 + statW * (c - 2) + posW + teamW + (statW - this.fontMetrics.getTextWidth(colHeaders[c])) / 2, startY - this.fontMetrics.getLineHeight());
                    if (c != colHeaders.length - 1) {
                        graphics.setColor(7871028);
                        graphics.drawLine(startX + statW * (c - 1) + teamW + posW, startY + 2, startX + statW * (c - 1) + teamW + posW, startY + totalH - 2);
                        graphics.setColor(12871294);
                        graphics.drawLine(startX + statW * (c - 1) + teamW + posW + 1, startY + 2, startX + statW * (c - 1) + teamW + posW + 1, startY + totalH - 2);
                    }
                }
                for (int r = 0; r < this.visibleRows; r++) {
                    if (r + this.selectedIndex < tableData.length) {
                        String teamShort = this.teamShortNames[tableData[r + this.selectedIndex][0]];
                        int position;
                        // League positions follow the scroll. In the cup each group restarts at 1,
                        // because selectedIndex is a multiple of 4. For selectedIndex 8 and r 2,
                        // the row is tableData[10] and shows position 3.
                        if (CupScreen.getCurrentMode() == 1) {
                            position = r + 1 + this.selectedIndex;
                        } else {
                            position = r + this.selectedIndex % 4 + 1;
                        }
                        this.fontMetrics.drawString(graphics, Integer.toString(position), startX + (posW - this.fontMetrics.getTextWidth(Integer.toString(position))) / 2, startY + (rowHeight - this.fontMetrics.getLineHeight()) / 2 + r * rowHeight + 3);
                        this.teamIconSprite.setFrame(tableData[r + this.selectedIndex][0]);
                        this.teamIconSprite.setPosition(startX + posW + 4, startY + (rowHeight - this.teamIconSprite.height) / 2 + r * rowHeight + 3);
                        this.teamIconSprite.draw(graphics);
                        this.fontMetrics.drawString(graphics, teamShort, this.teamIconSprite.x + 3 + this.teamIconSprite.width, startY + (rowHeight - this.fontMetrics.getLineHeight()) / 2 + r * rowHeight + 3);
                        for (int z = 0; z < 3; z++) {
                            this.fontMetrics.drawString(graphics, Integer.toString(tableData[r + this.selectedIndex][statCols[z]]),
                                    startX + posW + teamW + 2 + z * statW
                                    + (statW - this.fontMetrics.getTextWidth(Integer.toString(tableData[r + this.selectedIndex][statCols[z]]))) / 2,
                                    startY + (rowHeight - this.fontMetrics.getLineHeight()) / 2 + r * rowHeight + 3);
                        }
                    }
                }
                break;
            }
            case 1: {
                graphics.setColor(7871028);
                graphics.drawLine(startX + subColW, startY + 2, startX + subColW, startY + totalH - 1);
                graphics.setColor(12871294);
                graphics.drawLine(startX + subColW + 1, startY + 2, startX + subColW + 1, startY + totalH - 1);
                break;
            }
            default:
                break;
        }
        // A scroll bar is drawn only for layout 0, in cup mode, up to round 3.
        if (layout != 2 && layout != 1 && CupScreen.getCurrentMode() == 2 && this.cupScreen.round <= 3) {
            this.panel.drawScrollBar(graphics, new int[]{startX + totalW, startY, 4, totalH - CupScreen.frameSprite.height}, tableData.length, totalRows, firstRow);
        }
        this.fontMetrics.setLineGap(0);
    }

    /**
     * Lists fixtures over a layout-1 table: each line shows the fixture number, the two teams or
     * the score, and both team icons. Lines start at selectedIndex, and a score of 999 is shown as
     * '-'.
     */
    private void drawFixtures(Graphics graphics) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, 10);
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 0);

            this.fontMetrics.drawString(graphics, this.seasonLabels[3], (this.cupScreen.getWidth() - this.fontMetrics.getTextWidth(this.seasonLabels[3])) / 2, this.panelSprite.y + this.panelSprite.height + 3 + this.cupScreen.boxMargins[1]);
            int tableY;
            if (compact) {
                tableY = this.panelSprite.y + this.panelSprite.height + 3 + this.fontMetrics.getLineHeight() + this.cupScreen.boxMargins[1];
            } else {
                tableY = this.panelSprite.y + this.panelSprite.height - 1 + this.fontMetrics.getLineHeight() * 2 + this.cupScreen.boxMargins[1];
            }

            int tableX = this.cupScreen.boxMargins[0];
            int tableW = this.cupScreen.getWidth() - this.cupScreen.boxMargins[0] * 2 + 1;
            int tableH = this.panelSprite.y + this.panelSprite.height - 1 + 210 - tableY - this.cupScreen.boxMargins[1] + 1;
            if (compact) {
                tableH = tableH - 8;
            }
            int rowH = tableH / this.visibleRows;
            int colW = tableW / 6;
            int[][] tableData = this.cupScreen.getTeamMatches(0);
            this.drawTable(graphics, tableX, tableY, tableW, tableH, rowH, colW, tableData, this.visibleRows, this.selectedIndex, (byte) 1);
            this.fontMetrics.setLineGap(1);
            for (int r = 0; r < this.visibleRows; r++) {
                if (r + this.selectedIndex < tableData.length) {
                    // Icons are placed around the width of the fixed 'MMM vs MMM' string rather
                    // than the actual line, so they stay in fixed columns while names and scores
                    // change width.
                    String pairTemplate = "MMM vs MMM";
                    String line;
                    if (!this.altView) {
                        line = this.teamShortNames[tableData[r + this.selectedIndex][0]] + " " + "vs" + " " + this.teamShortNames[tableData[r + this.selectedIndex][1]];
                    } else {
                        String leftScore = tableData[r + this.selectedIndex][2] == 999 ? "-" : Integer.toString(tableData[r + this.selectedIndex][2]);
                        String rightScore = tableData[r + this.selectedIndex][3] == 999 ? "-" : Integer.toString(tableData[r + this.selectedIndex][3]);
                        line = leftScore + " : " + rightScore;
                    }
                    // Fixture numbers count from 1 and follow the scroll, so with selectedIndex 3
                    // the first line is fixture 4.
                    this.fontMetrics.drawString(graphics, Integer.toString(r + 1 + this.selectedIndex), tableX + (colW - this.fontMetrics.getTextWidth(Integer.toString(r + 1 + this.selectedIndex))) / 2, tableY + (rowH - this.fontMetrics.getLineHeight()) / 2 + r * rowH + 3);
                    this.fontMetrics.drawString(graphics, line, tableX + colW + (tableW - colW - this.fontMetrics.getTextWidth(line)) / 2, tableY + (rowH - this.fontMetrics.getLineHeight()) / 2 + r * rowH + 3);
                    this.teamIconSprite.setFrame(tableData[r + this.selectedIndex][0]);
                    this.teamIconSprite.setPosition(tableX + colW + (tableW - colW - this.fontMetrics.getTextWidth(pairTemplate)) / 2 - this.teamIconSprite.width * 2, tableY + (rowH - this.teamIconSprite.height) / 2 + r * rowH + 3);
                    this.teamIconSprite.draw(graphics);
                    this.teamIconSprite.setFrame(tableData[r + this.selectedIndex][1]);
                    this.teamIconSprite.setPosition(tableX + colW + (tableW - colW - this.fontMetrics.getTextWidth(pairTemplate)) / 2 + this.fontMetrics.getTextWidth(pairTemplate) + this.teamIconSprite.width, tableY + (rowH - this.teamIconSprite.height) / 2 + r * rowH + 3);
                    this.teamIconSprite.draw(graphics);
                }
            }
        }
        this.fontMetrics.setLineGap(0);
    }

    /**
     * League table for state u: the same table frame as the group view, layout 0, with rows from
     * tableRows.
     */
    private void drawTableView(Graphics graphics) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, 11);
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 0);

            int tableY;
            if (this.compact) {
                tableY = this.panelSprite.y + this.panelSprite.height - 1 + this.fontMetrics.getLineHeight() + this.cupScreen.boxMargins[1];
            } else {
                tableY = this.panelSprite.y + this.panelSprite.height - 1 + this.fontMetrics.getLineHeight() * 2 + this.cupScreen.boxMargins[1];
            }

            int tableX = this.cupScreen.boxMargins[0];
            int tableW = this.cupScreen.getWidth() - this.cupScreen.boxMargins[0] * 2 + 1;
            int tableH = this.panelSprite.y + this.panelSprite.height - 1 + 210 - tableY - this.cupScreen.boxMargins[1] + 1;
            if (compact) {
                tableH = tableH - 8;
            }
            drawTable(graphics, tableX, tableY, tableW, tableH, tableH / this.visibleRows, 0, this.tableRows, this.visibleRows, this.selectedIndex, (byte) 0);
        }
    }

    /**
     * Shared by the lineup screen (isMenu true) and the tactics screen; the panel draws the
     * content once the slide has finished.
     */
    private void drawList(Graphics graphics, int frame, boolean isMenu) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, 12);
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 0);
            this.panel.drawPanel(this.cupScreen, graphics, frame, isMenu, false, true);
        }
    }

    /**
     * Draws the portrait frame, with the face and position icon clipped to its inside, the arrows
     * under it and the bio text. Afterwards the clip is set to the panel's clip rectangle, or to
     * the whole screen if the panel has none.
     */
    private void drawPlayerBio(Graphics graphics, int frame) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, 4);
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 0);

            this.frameSprite.setPosition(spriteOffset[0], spriteOffset[1]);
            this.frameSprite.draw(graphics);
            // Clips 3 pixels in from each side, so the face stays inside the frame border.
            graphics.setClip(spriteOffset[0] + 3, spriteOffset[1], this.frameSprite.width - 6, this.frameSprite.height);
            this.faceSprite.setFrame(this.selectedIndex);
            // CupScreen.positionTypes maps each bio to a frame of pointSprite.
            this.pointSprite.setFrame(CupScreen.positionTypes[this.selectedIndex]);
            this.faceSprite.setPosition(spriteOffset[0] + 3, spriteOffset[1] + 1);
            this.pointSprite.setPosition(spriteOffset[0] + 3, spriteOffset[1] + 1);
            this.faceSprite.draw(graphics);
            this.pointSprite.draw(graphics);
            int centredImageWidth = this.iconSprite.width * 2 + 4;
            if (this.panel.clipRect != null) {
                graphics.setClip(this.panel.clipRect[0], this.panel.clipRect[1], this.panel.clipRect[2], this.panel.clipRect[3]);
            } else {
                graphics.setClip(0, 0, this.cupScreen.width(), this.cupScreen.height());
            }
            int scroll = frame * this.iconSprite.width / 6;
            this.panel.drawSideArrowsAt(graphics, spriteOffset[1] + this.frameSprite.height + 4, spriteOffset[0] + (this.frameSprite.width - centredImageWidth) / 2 - scroll, spriteOffset[0] + (this.frameSprite.width - centredImageWidth) / 2 + this.iconSprite.width + 4 + scroll, true);
            this.panel.drawTextBox(graphics, true);
        }
    }

    /**
     * Four drill rows, 5/4 of a tile apart, starting from rowOffsets[2]. The selected row gets the
     * black frameBorders outline, drawn before its tab. index is the tile count per row.
     */
    private void drawDrillRows(Graphics graphics, int index) {
        this.cupScreen.drawBackground(graphics, false);
        drawBackdrop(graphics, 5);
        int offsetY = rowOffsets[2];
        for (int r = 0; r < 4; r++) {
            if (r == this.selectedIndex) {
                graphics.setColor(0);
                for (int p = 0; p < this.frameBorders[r].length - 1; p++) {
                    graphics.drawLine(rowOffsets[1] + this.tileSprite.width * index + this.frameBorders[r][p][0], offsetY + this.tileSprite.height / 2 + this.frameBorders[r][p][1], rowOffsets[1] + this.tileSprite.width * index + this.frameBorders[r][p + 1][0], offsetY + this.tileSprite.height / 2 + this.frameBorders[r][p + 1][1]);
                }
            }
            this.panel.drawTab(graphics, rowOffsets[1], offsetY, index, r, (byte) 0);
            this.panel.drawRow(this.cupScreen, graphics, r, index - 1);
            offsetY += this.tileSprite.height * 5 / 4;
        }
        this.logoSprite.draw(graphics);
    }

    /**
     * Shared list painter for match setup (style 0) and options (style 6). It draws the backdrop,
     * a title above each row's tab, the row's current choice, pulsing side arrows on the selected
     * row, and page arrows when rows first to last do not cover all items. For options, the
     * drawRowAt call depends on the option count: slotOrder[4] for one option, [3] for two, [2]
     * for three.
     */
    private void drawListMenu(Graphics graphics, int frame, int columns, String[] labels, int style, int first, int last) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            if (style == 0) {
                this.drawBackdrop(graphics, 0);
                this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 0);
            } else if (style == 6) {
                this.drawBackdrop(graphics, 6);
                switch (this.cupScreen.optionIds.length) {
                    case 1:
                        this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[4], (byte) 0);
                        break;
                    case 2:
                        this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[3], (byte) 0);
                        break;
                    case 3:
                        this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[2], (byte) 0);
                        break;
                    default:
                        break;
                }
            }
            int rowTop = layoutOffsets[2];
            for (int r = first; r < last; r++) {
                this.panel.drawTab(graphics, (this.cupScreen.getWidth() - this.tileSprite.width * columns) / 2, rowTop, columns, r, (byte) 1);
                this.fontMetrics.drawString(graphics, labels[r], (this.cupScreen.getWidth() - this.fontMetrics.getTextWidth(labels[r])) / 2, rowTop - this.fontMetrics.getLineHeight() - 1);
                this.panel.drawRow(this.cupScreen, graphics, r, columns - 1);
                // Only the selected row pulses, by a third of an icon width when frame is 1.
                int scroll = (r == this.selectedIndex ? 1 : 0) * frame * this.iconSprite.width / 3;
                if (r == this.selectedIndex) {
                    // the third options row gets no arrows
                    if (style == 6) {
                        if (r != 2) {
                            this.panel.drawSideArrowsAt(graphics, rowTop + (this.tileSprite.height - this.iconSprite.height) / 2,
                                    (this.cupScreen.getWidth() - this.tileSprite.width * columns) / 2 - this.iconSprite.width * 3 / 2 - scroll,
                                    (this.cupScreen.getWidth() + this.tileSprite.width * columns) / 2 + this.iconSprite.width / 2 + scroll, true);
                        }
                    } else {
                        this.panel.drawSideArrowsAt(graphics, rowTop + (this.tileSprite.height - this.iconSprite.height) / 2,
                                (this.cupScreen.getWidth() - this.tileSprite.width * columns) / 2 - this.iconSprite.width * 3 / 2 - scroll,
                                (this.cupScreen.getWidth() + this.tileSprite.width * columns) / 2 + this.iconSprite.width / 2 + scroll, true);
                    }
                }
                rowTop += layoutOffsets[3];
            }
            // Draws an up arrow when rows above are hidden and a down arrow when rows below are
            // hidden; both use the panel's held-key state.
            if (first > 0) {
                this.panel.drawPageArrows(graphics, (this.cupScreen.getWidth() - this.iconSprite.width) / 2, layoutOffsets[2] - this.fontMetrics.getLineHeight() * 5 / 4 - layoutOffsets[0], frame, true,
                        this.panel.upHeld, true);
            }
            if (last < this.itemCount) {
                this.panel.drawPageArrows(graphics, (this.cupScreen.getWidth() - this.iconSprite.width) / 2, rowTop - this.fontMetrics.getLineHeight() * 5 / 4 + layoutOffsets[0], frame, false,
                        this.panel.downHeld, true);
            }
        }
    }

    private void drawMatchSetup(Graphics graphics, int frame, int columns, int first, int last) {
        this.drawListMenu(graphics, frame, columns, this.matchSettingLabels, 0, first, last);
    }

    private void drawOptionMenu(Graphics graphics, int frame, int columns, int first, int last) {
        this.drawListMenu(graphics, frame, columns, this.optionNames, 6, first, last);
    }

    /**
     * Paints the panel sprite twice across the top at y 45 and, unless flag is -1, the badge
     * sequence flag centred on it. When Bootstrap.isUnlocked() is false, flags 1 and 2 also draw
     * background at the badge's position, once or twice side by side.
     */
    private void drawBackdrop(Graphics graphics, int flag) {
        for (int r = 0; r < 2; r++) {
            // The panel sprite is drawn twice side by side, mirrored on the second pass.
            this.panelSprite.setMirrored(r == 1);
            this.panelSprite.setPosition(r * this.panelSprite.width, 45);
            this.panelSprite.draw(graphics);
        }
        if (flag != -1) {
            this.drawBadge(graphics, flag, this.panelSprite.y + this.panelSprite.height / 2);
            if (!Bootstrap.isUnlocked()) {
                if (flag == 1) {
                    this.background.setPosition(this.pooled.getPos()[0], this.pooled.getPos()[1]);
                    this.background.draw(graphics);
                    return;
                }
                if (flag == 2) {
                    this.background.setPosition(this.pooled.getPos()[0], this.pooled.getPos()[1]);
                    this.background.draw(graphics);
                    this.background.setPosition(this.pooled.getPos()[0] + this.background.width, this.pooled.getPos()[1]);
                    this.background.draw(graphics);
                }
            }
        }
    }

    /**
     * Animates the start and season lists in, then draws them. First the row 0 tab slides in from
     * the left, slideStep per frame. When it arrives, the final y of each row is stored. Each next
     * row then drops from the previous one, rowPad per frame, until it reaches its y. Once all
     * rows are placed, the panel's visible rows are drawn with their text. A single row counts as
     * shown as soon as it has slid in. panelReady[0] follows allVisible, so keys wait until the
     * end.
     */
    private void drawScrollList(Graphics graphics, int xPos, int yPos, int colCount, int rowCount) {
        if (!this.allVisible && this.tileSprite.x < xPos) {
            if (this.tileSprite.x + this.slideStep < xPos) {
                this.panel.drawTab(graphics, this.tileSprite.x + this.slideStep, yPos, colCount, 0, (byte) 0);
                this.tileSprite.setPosition(this.tileSprite.x - this.tileSprite.width * (colCount - 1), yPos);
            } else {
                this.panel.drawTab(graphics, xPos, yPos, colCount, 0, (byte) 0);
                this.rowY = new int[rowCount];
                for (int r = 0; r < rowCount; r++) {
                    // For yPos 108, 30-pixel tiles and a 6-pixel gap, the rows land at 108, 144,
                    // 180 and 216.
                    this.rowY[r] = yPos + r * (this.tileSprite.height + layoutOffsets[0]);
                }
            }
        } else if (rowCount > 1) {
            if (!this.allVisible) {
                // The tile sprite's y holds the dropping row's current position.
                if (this.tileSprite.y + this.rowPad < this.rowY[this.visibleCount]) {
                    int nextY = this.tileSprite.y + this.rowPad;
                    this.panel.drawTab(graphics, xPos, nextY, colCount, this.visibleCount, (byte) 0);
                    for (int r = this.visibleCount - 1; r >= 0; r--) {
                        this.panel.drawTab(graphics, xPos, this.rowY[r], colCount, r, (byte) 0);
                    }
                    this.tileSprite.setPosition(xPos, nextY);
                } else {
                    for (int r = 0; r <= this.visibleCount; r++) {
                        this.panel.drawTab(graphics, xPos, this.rowY[r], colCount, r, (byte) 0);
                    }
                    this.tileSprite.setPosition(xPos, this.rowY[this.visibleCount]);
                    this.visibleCount++;
                    if (this.visibleCount == this.rowY.length) {
                        this.allVisible = true;
                    }
                }
            } else if (this.allVisible) {
                for (int r = this.panel.firstVisible; r < this.panel.lastVisible; r++) {
                    this.panel.drawTab(graphics, xPos, this.rowY[r - this.panel.firstVisible], colCount, r, (byte) 0);
                    this.panel.drawRow(this.cupScreen, graphics, r, colCount - 1);
                }
            }
        } else {
            this.allVisible = true;
            this.panel.drawTab(graphics, xPos, yPos, colCount, 0, (byte) 0);
            this.panel.drawRow(this.cupScreen, graphics, 0, colCount - 1);
        }
        this.panelReady[0] = this.allVisible;
    }

    /**
     * Draws three achievement cards: the previous card, the selected one in the middle and the
     * next, wrapping at both ends. With 12 cards and selectedIndex 0 they are 11, 0 and 1.
     * Unearned cards get an overlay. The middle card gets a mark below it when earned, plus a
     * double outline.
     */
    private void drawAchievements(Graphics graphics, int frame) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, 3);
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0], (byte) 2);

            int[] cards = new int[3];
            int posX1 = (this.cupScreen.getWidth() - this.cardSprite.width) / 2 - this.cardSprite.width * 2;
            int posX2 = (this.cupScreen.getWidth() - this.cardSprite.width) / 2 + this.cardSprite.width * 2;
            if (this.selectedIndex > 0) {
                cards[0] = this.selectedIndex - 1;
            } else {
                cards[0] = this.itemCount - 1;
            }
            cards[1] = this.selectedIndex;
            if (this.selectedIndex == this.itemCount - 1) {
                cards[2] = 0;
            } else {
                cards[2] = this.selectedIndex + 1;
            }
            for (int p = 0; p < 3; p++) {
                this.cardSprite.setFrame(cards[p]);
                switch (p) {
                    case 0:
                        this.cardSprite.setPosition(posX1, cardRows[0]);
                        break;
                    case 1:
                        this.cardSprite.setPosition((this.cupScreen.getWidth() - this.cardSprite.width) / 2, cardRows[0]);
                        break;
                    case 2:
                        this.cardSprite.setPosition(posX2, cardRows[0]);
                        break;
                    default:
                        break;
                }
                // The mark is drawn before the card, which is then painted over it.
                if (p == 1 && this.cupScreen.achievements[cards[p]]) {
                    this.cardMarkSprite.setPosition(this.cardSprite.x + (this.cardSprite.width - this.cardMarkSprite.width) / 2, this.cardSprite.y + this.cardSprite.height - this.cardMarkSprite.height);
                    this.cardMarkSprite.draw(graphics);
                }
                this.cardSprite.draw(graphics);
                if (!this.cupScreen.achievements[cards[p]]) {
                    this.notEarnedSprite.setPosition(this.cardSprite.x + (this.cardSprite.width - this.notEarnedSprite.width) / 2, this.cardSprite.y + (this.cardSprite.height - this.notEarnedSprite.height) / 2);
                    this.notEarnedSprite.draw(graphics);
                }
                if (p == 1) {
                    graphics.setColor(5701653);
                    graphics.drawRect(this.cardSprite.x - 6, this.cardSprite.y - 6, this.cardSprite.width + 12, this.cardSprite.height + this.cardMarkSprite.height / 2 + 12);
                    graphics.setColor(16625345);
                    graphics.drawRect(this.cardSprite.x - 3, this.cardSprite.y - 3, this.cardSprite.width + 6, this.cardSprite.height + this.cardMarkSprite.height / 2 + 6);
                }
            }
            int scroll = frame * this.iconSprite.width / 4;
            this.panel.drawSideArrowsAt(graphics, cardRows[1], this.cupScreen.boxMargins[0] + this.iconSprite.width / 2 - scroll, this.cupScreen.getWidth() - this.cupScreen.boxMargins[0] - this.iconSprite.width * 3 / 2 + scroll, true);
            this.panel.drawTextBox(graphics, true);
        }
    }

    /**
     * Draws the background, the backdrop with badge flag, the row at slotOrder[0] - 1 and the
     * panel's text box. The text-only states use it.
     */
    private void drawCard(Graphics graphics, int offsetId, byte flag) {
        this.cupScreen.drawBackground(graphics, false);
        this.panelReady = this.panel.animateSlide(graphics, this.cupScreen.getWidth(), this.cupScreen.getHeight());
        if (this.panelReady[0]) {
            this.drawBackdrop(graphics, flag);
            this.cupScreen.drawRowAt(graphics, 0, this.panelSprite.y + this.panelSprite.height - this.cupScreen.slotOrder[1], this.cupScreen.slotOrder[0] - 1, (byte) 0);

            this.panel.drawTextBox(graphics, true);
        }
    }

    /**
     * Main menu: the badge follows the action code of the selected entry, so each menu entry shows
     * its own badge. The side arrows pulse by half an icon width.
     */
    private void drawPageTitle(Graphics graphics, int frame) {
        this.cupScreen.drawBackground(graphics, true);
        this.drawBackdrop(graphics, this.menuActions[this.selectedIndex]);
        this.menuSprite.draw(graphics);
        int scroll = frame * this.iconSprite.width / 2;
        this.panel.drawSideArrowsAt(graphics, this.panelSprite.y + (this.panelSprite.height - this.iconSprite.height) / 2, 40 - scroll, this.cupScreen.getWidth() - 40 - this.iconSprite.width + scroll, true);
    }

    /**
     * Centres the badge horizontally and on centreY, 2 pixels lower.
     */
    private void drawBadge(Graphics graphics, int index, int centreY) {
        this.pooled.setSequence((byte) index, (byte) 0, (byte) 0);
        this.pooled.x = (this.cupScreen.getWidth() - this.pooled.getWidth()) / 2;
        this.pooled.y = centreY - this.pooled.getHeight() / 2 + 2;
        this.pooled.paint(graphics);
    }

    /**
     * Draws the background and the league or cup backdrop, then the animated 11-tile list sized to
     * the panel's visible range.
     */
    private void drawSeasonList(Graphics graphics, int columns) {
        this.cupScreen.drawBackground(graphics, false);
        if (this.tableMode == 1) {
            this.drawBackdrop(graphics, 1);
        } else if (this.tableMode == 2) {
            this.drawBackdrop(graphics, 2);
        }
        this.drawScrollList(graphics, (this.cupScreen.getWidth() - this.tileSprite.width * columns) / 2, layoutOffsets[1], columns, this.panel.lastVisible - this.panel.firstVisible);
    }

    /**
     * Same drawing as drawSeasonList, used by states o and 1.
     */
    private void drawStartList(Graphics graphics, int columns) {
        this.cupScreen.drawBackground(graphics, false);
        if (this.tableMode == 1) {
            this.drawBackdrop(graphics, 1);
        } else if (this.tableMode == 2) {
            this.drawBackdrop(graphics, 2);
        }
        this.drawScrollList(graphics, (this.cupScreen.getWidth() - this.tileSprite.width * columns) / 2, layoutOffsets[1], columns, this.panel.lastVisible - this.panel.firstVisible);
    }

    /**
     * Moves to another state within this actor, returning at once when given the same String
     * object. Pending saves are flushed first, in the order progress, cup, league, whichever state
     * requested them. leaveState then clears the labels and showState sets up the new state.
     */
    public final void changeState(String stateCode) {
        if (this.screenState == stateCode) {
            return;
        }
        if (pendingSave) {
            cupScreen.saveProgress();
            pendingSave = false;
        }
        if (pendingCupSave) {
            cupScreen.saveCup();
            pendingCupSave = false;
        }
        if (pendingLeagueSave) {
            cupScreen.saveLeague();
            pendingLeagueSave = false;
        }

        this.leaveState(this.screenState);
        this.screenState = stateCode;
        this.showState(stateCode);
    }

    /**
     * Pauses the tune along with the actor; onResume resumes only the tune.
     */
    public final void onSuspend() {
        super.onSuspend();
        this.soundPlayer.pause();
    }

    public final void onResume() {
        this.soundPlayer.resume();
    }

    /**
     * A message aimed at this actor switches state without loading assets, so it has to name a
     * state whose assets this actor already holds.
     */
    public final void onEvent(Message message) {
        this.changeState(this.readStateCode(message));
    }

    /**
     * Releases resources by group. When the actor ends in c, the intro images and tables are
     * released. Otherwise the current state decides whether the main-menu group, the season group
     * or the state-12 table goes, followed by everything shared: badge, cards, icons, name lists,
     * table data and panel arrays. In both cases the panel is cleared and the sound player
     * released.
     */
    public final void onUnload() {
        setLabels(null, null);
        if (this.screenState.equals(this.stateCodes[this.stateCodes.length - 1])) {
            this.leaveState(this.screenState);
            if (this.introSprite != null) {
                this.introSprite.release();
                this.introSprite = null;
            }
            if (this.logoBig != null) {
                this.logoBig.release();
                this.logoBig = null;
            }
            this.timeline = null;
            this.spotlightIdx = null;
            for (int i = 0; i < frameLayout.length; i++) {
                this.frameLayout[i] = null;
            }
            this.frameLayout = null;
            this.scrollPos = null;
            this.releaseValue(this.soundQuestion);
        } else {
            if (CupScreen.getCurrentMode() == 0 && this.screenState.equals("q") || this.screenState.equals("a") || this.screenState.equals("o") || this.screenState.equals("1") || this.screenState.equals("h") || this.screenState.equals("k") || this.screenState.equals("g")) {
                this.releaseSprite(this.menuSprite);
                this.releaseSprite(this.frameSprite);
                this.releaseValue(this.playerBios);
                this.releaseSprite(this.notEarnedSprite);
                this.releaseSprite(this.logoSprite);
                this.releaseValue(this.achievementTitles);
                this.releaseValue(this.achievementDescs);
                this.releaseValue(this.drillLabels);
                this.releaseValue(this.onOffLabels);
                this.releaseValue(this.extraLabels);
                this.releaseValue(this.soundChoices);
                this.releaseValue(this.vibrationChoices);
                this.releaseValue(this.optionNames);
                this.releaseValue(this.difficultyLabels);
                this.releaseValue(this.matchSettingLabels);
                this.releaseValue(this.venueLabels);
                this.releaseValue(this.lengthLabels);
                this.releaseValue(this.overwriteLabels);
                this.releaseValue(this.startLabels);
                this.notEarnedText = null;
                this.versionText = null;
                this.newLeagueTitle = null;
                this.resetQuestion = null;
                this.newCupTitle = null;
            } else if (CupScreen.getCurrentMode() != 0 && this.screenState.equals("q") || this.screenState.equals("n") || this.screenState.equals("2") || this.screenState.equals("0") || this.screenState.equals("x") || this.screenState.equals("z") || this.screenState.equals("w") || this.screenState.equals("v") || this.screenState.equals("10")) {
                this.releaseSprite(this.teamBoxSprite);
                this.releaseValue(this.seasonLabels);
                this.releaseValue(this.groupNames);
                this.releaseValue(this.seasonEndTexts);
                this.cupWonText = null;
                this.cupOutText = null;
            } else if (this.screenState.equals("12")) {
                this.releaseValue(this.indexTable);
            }
            this.pooled.release();
            Pooled.clearLayers();
            this.pooled = null;
            this.releaseSprite(this.cardSprite);
            this.releaseSprite(this.cardMarkSprite);
            this.releaseSprite(this.teamIconSprite);
            this.releaseSprite(this.panelSprite);
            this.releaseValue(this.teamFullNames);
            this.releaseValue(this.teamShortNames);
            this.releaseValue(this.opponentNames);
            this.releaseValue(this.summaryLabels);
            this.releaseValue(this.rewardNames);
            this.releaseValue(this.achievementNames);
            this.releaseValue(this.pageTitles);
            this.rowY = null;
            this.releaseValue(this.panelReady);
            this.releaseValue(this.sliceRect);
            this.releaseArrayOf(this.tableRows);
            this.releaseValue(this.rowCoords);
            this.releaseValue(this.rowLabels);
            this.releaseSprite(this.faceSprite);
            this.releaseSprite(this.pointSprite);
            panel.clearArrays();
        }
        panel.clear();
        this.soundPlayer.release();
        this.soundPlayer = null;
    }

    /**
     * Clears both soft keys; state l also drops its question text.
     */
    private void leaveState(String stateCode) {
        setLabels(null, null);
        if (stateCode.equals("l")) {
            this.soundQuestion = null;
        }
    }

    /**
     * Dialog painter: a band four tiles tall, centred on screen, with the title in its first third
     * and one tab per remaining entry, 4/3 of a tile apart. On a 320-pixel screen with 30-pixel
     * tiles and 12-pixel lines, the band starts at 100, the title at 119 and the rows at 140 and
     * 180. Side arrows appear on the selected row only when isFull is set.
     */
    private void drawMenu(Graphics graphics, String[] entries, int widthTiles, boolean isFull, int expand) {
        this.cupScreen.drawBackground(graphics, false);
        int totalHeight = this.tileSprite.height * 4;
        this.cupScreen.drawCenteredBand(graphics, totalHeight);
        int top = (this.cupScreen.getHeight() - totalHeight) / 2 + this.tileSprite.height / 3 + (this.tileSprite.height - this.fontMetrics.getLineHeight()) / 2;
        this.fontMetrics.drawString(graphics, entries[0], (this.cupScreen.getWidth() - this.fontMetrics.getTextWidth(entries[0])) / 2, top);
        top = (this.cupScreen.getHeight() - totalHeight) / 2 + this.tileSprite.height * 4 / 3;
        for (int r = 1; r < entries.length; r++) {
            this.panel.drawTab(graphics, (this.cupScreen.getWidth() - this.tileSprite.width * widthTiles) / 2, top, widthTiles, r - 1, (byte) 1);
            this.panel.drawRow(this.cupScreen, graphics, r - 1, widthTiles - 1);
            if (isFull && this.selectedIndex == r - 1) {
                int scroll = expand * this.iconSprite.width / 4;
                this.panel.drawSideArrowsAt(graphics, top + (this.tileSprite.height - this.iconSprite.height) / 2, (this.cupScreen.getWidth() - this.tileSprite.width * widthTiles) / 2 - this.iconSprite.width * 3 / 2 - scroll, (this.cupScreen.getWidth() + this.tileSprite.width * widthTiles) / 2 + this.iconSprite.width / 2 + scroll, true);
            }
            top += this.tileSprite.height * 4 / 3;
        }
    }

    /**
     * Skips null sprites, because onUnload may release sprites that this actor's load group never
     * created.
     */
    private void releaseSprite(Sprite image) {
        if (image != null) {
            image.release();
        }
    }

    private void releaseValue(Object obj) {
        releaseArrayOf(obj);
    }
}
