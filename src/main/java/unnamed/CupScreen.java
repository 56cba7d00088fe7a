/*
 * Acts as the game's central screen and data hub. It loads the resource pack, sprite font, images
 * and localized strings, and draws shared chrome such as backgrounds, bands, framed boxes and
 * soft-key tabs. It keeps separate settings and lineups for friendly (mode 0), league (mode 1) and
 * cup (mode 2) play. It builds league and cup fixtures, simulates the matches the user does not
 * play, and ranks teams. It persists progress under the record keys LEAGUE, EUROCUP and GR.
 * Incoming "cup" and "match" messages swap in the menu or match actors, and finishMatch advances
 * the competition when a match ends and returns the next message.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CupScreen extends GameScreen {
	/**
	 * Built in loadAssets. It supplies the line height used by the panel, the tabs and
	 * menuMetrics.
	 */
	public SpriteFont font;
	/**
	 * Shared text panel sized to the screen width; loadAssets sets its cursor colors from
	 * panelColors and its cursor sprite from logoImage.
	 */
	public SkillPanel textPanel;
	/**
	 * Record cache 0, which backs every save and load in this class as well as the BPIC selection
	 * value.
	 */
	public RecordStoreCache store;
	/**
	 * Replaced with a fresh LeagueScreen each time a "cup" message arrives.
	 */
	public LeagueScreen leagueScreen;
	/**
	 * Stored first in the GR progress record and restored by loadProgress.
	 */
	public boolean vibrationEnabled;
	public boolean soundEnabled;
	/**
	 * Set when the LEAGUE record cannot be read or when progress is reset, and cleared by
	 * startLeague.
	 */
	public boolean leagueInvalid;
	/**
	 * Set when the EUROCUP record cannot be read, on a progress reset, and by finishMatch once the
	 * user is knocked out or the final has been played.
	 */
	public boolean cupOver;
	/**
	 * These texts are filled from localization keys in loadAssets, so they stay null until it has
	 * run.
	 */
	public static String menuText;
	public static String okText;
	public static String backText;
	public static String yesText;
	public static String noText;
	public static String viewText;
	public static String skipText;
	public static String quitText;
	public static String infoText;
	public static int[] panelRect;
	public static int[] panelColors;
	/**
	 * The second entry is overwritten with the font's line height in loadAssets; the first keeps
	 * its static value.
	 */
	public static int[] menuMetrics;
	public int lineGap = 1;
	public final int[] slotOrder = {7, 1, 6, 5, 3};
	/**
	 * The option ids for which hasOption reports true.
	 */
	public final byte[] optionIds = {0, 1, 2};
	/**
	 * Counts league titles. Reaching three unlocks achievement 10.
	 */
	public int leagueWins = 0;
	/**
	 * Counts cup titles. Reaching three unlocks achievement 11.
	 */
	public int cupWins = 0;
	/**
	 * Counts wins toward the next bonus. evaluateRewards adds 3 to the budget and resets this to 0
	 * when it reaches three.
	 */
	public int winStreak = 0;
	/**
	 * Set when the user finishes the cup group with three wins, and checked for achievement 9 when
	 * the cup is won.
	 */
	public boolean groupAllWon = false;
	/**
	 * Achievement flags. 0 to 2 are league titles and 3 to 5 cup titles, chosen by settings slot
	 * 3. 6 is a ten-goal match, 7 a title with no losses, 8 a title with no losses or draws, 9 a
	 * cup after a perfect group, 10 and 11 the third league and cup titles.
	 */
	public boolean[] achievements = new boolean[12];
	/**
	 * Eight team ids, with slot 0 always the user's team 0. leagueSchedule indexes these slots.
	 */
	public int[] leagueTeams = null;
	/**
	 * Sixteen team ids in four groups of four consecutive entries, with the user's team 0 first in
	 * group 0.
	 */
	public int[] cupTeams = null;
	/**
	 * Rows of home team, away team, home goals and away goals. A goal value of 999 marks a match
	 * not yet played.
	 */
	public int[][] leagueMatches = null;
	/**
	 * Rows of home, away, home goals, away goals, home penalties and away penalties, with 999
	 * meaning not played. The group stage has 24 rows; setupKnockout replaces them with 7.
	 */
	public int[][] cupMatches = null;
	/**
	 * 0 when the user won group 0 and 1 when it came second. It selects the row of knockoutPath.
	 */
	public int bracketSide = 0;
	/**
	 * For each group round, the two match offsets within a group's six matches. With group matches
	 * ordered t0-t1, t2-t0, t0-t3, t1-t2, t1-t3, t2-t3, pair {1, 4} gives t2-t0 and t1-t3, so
	 * every team plays once per round and the first offset is the user's match.
	 */
	public final int[][] groupPairings = {
			{0, 5},
			{1, 4},
			{2, 3},
	};
	/**
	 * The match index the user plays in knockout rounds 3, 4 and 5 on each bracket side:
	 * quarter-final 0 or 1, semi-final 4, final 6.
	 */
	public final int[][] knockoutPath = {{0, 4, 6}, {1, 4, 6}};
	/**
	 * Index of the user's current league match, or -1 once the user's last league match has been
	 * played.
	 */
	public int leagueMatchIndex = 0;
	public int cupMatchIndex = 0;
	public boolean groupStage = true;
	/**
	 * Rounds 0 to 2 are the cup group rounds and 3 to 5 the knockout rounds; 6 means the final has
	 * been played.
	 */
	public int round = 0;
	public int groupCount = 0;
	public static String matchCommand;
	public static String nameEntryCommand;
	public static String menuCommand;
	/**
	 * The two font colors passed to both the system font and the sprite font. fontColorCount tells
	 * the sprite font how many color variants to build.
	 */
	public static final int[] fontColors;
	public static int fontColorCount;
	/**
	 * One entry per glyph in the font sheet: x, y and width. Each x is the previous x plus its
	 * width, and rows start every 14 pixels, which matches the height of 14 passed to
	 * setSpriteFont.
	 */
	public final int[][] glyphRects = {
			{0, 0, 3},
			{3, 0, 6},
			{9, 0, 10},
			{19, 0, 7},
			{26, 0, 11},
			{37, 0, 11},
			{48, 0, 3},
			{51, 0, 5},
			{56, 0, 5},
			{61, 0, 7},
			{68, 0, 9},
			{77, 0, 4},
			{81, 0, 5},
			{86, 0, 3},
			{89, 0, 6},
			{0, 14, 7},
			{7, 14, 6},
			{13, 14, 7},
			{20, 14, 7},
			{27, 14, 9},
			{36, 14, 7},
			{43, 14, 7},
			{50, 14, 7},
			{57, 14, 7},
			{64, 14, 7},
			{71, 14, 3},
			{74, 14, 3},
			{77, 14, 9},
			{86, 14, 7},
			{93, 14, 9},
			{102, 14, 8},
			{0, 28, 13},
			{13, 28, 8},
			{21, 28, 7},
			{28, 28, 7},
			{35, 28, 7},
			{42, 28, 6},
			{48, 28, 6},
			{54, 28, 7},
			{61, 28, 7},
			{68, 28, 3},
			{71, 28, 7},
			{78, 28, 8},
			{86, 28, 6},
			{92, 28, 10},
			{102, 28, 7},
			{109, 28, 7},
			{0, 42, 7},
			{7, 42, 7},
			{14, 42, 7},
			{21, 42, 7},
			{28, 42, 7},
			{35, 42, 7},
			{42, 42, 8},
			{50, 42, 12},
			{62, 42, 8},
			{70, 42, 6},
			{76, 42, 8},
			{84, 42, 4},
			{88, 42, 6},
			{94, 42, 4},
			{98, 42, 8},
			{106, 42, 9},
			{0, 56, 7},
			{7, 56, 7},
			{14, 56, 7},
			{21, 56, 7},
			{28, 56, 7},
			{35, 56, 7},
			{42, 56, 5},
			{47, 56, 7},
			{54, 56, 7},
			{61, 56, 3},
			{64, 56, 5},
			{69, 56, 6},
			{75, 56, 3},
			{78, 56, 11},
			{89, 56, 7},
			{96, 56, 7},
			{0, 70, 7},
			{7, 70, 7},
			{14, 70, 5},
			{19, 70, 6},
			{25, 70, 5},
			{30, 70, 7},
			{37, 70, 8},
			{45, 70, 12},
			{57, 70, 8},
			{65, 70, 7},
			{72, 70, 8},
			{80, 70, 5},
			{85, 70, 3},
			{88, 70, 5},
			{93, 70, 8},
			{0, 84, 8},
			{8, 84, 7},
			{15, 84, 7},
			{22, 84, 7},
			{29, 84, 7},
			{36, 84, 7},
			{43, 84, 7},
			{50, 84, 8},
			{58, 84, 7},
			{65, 84, 6},
			{71, 84, 7},
			{78, 84, 4},
			{82, 84, 4},
			{86, 84, 7},
			{93, 84, 7},
			{100, 84, 7},
			{0, 98, 7},
			{7, 98, 7},
			{14, 98, 7},
			{21, 98, 8},
			{29, 98, 3},
			{32, 98, 5},
			{37, 98, 8},
			{45, 98, 7},
			{52, 98, 8},
			{60, 98, 7},
			{67, 98, 7},
			{74, 98, 7},
			{81, 98, 6},
			{87, 98, 7},
			{94, 98, 6},
			{100, 98, 7},
			{107, 98, 6},
			{0, 112, 7},
			{7, 112, 6},
			{13, 112, 7},
			{20, 112, 4},
			{24, 112, 4},
			{28, 112, 4},
			{32, 112, 4},
			{36, 112, 7},
			{43, 112, 7},
			{50, 112, 7},
			{57, 112, 7},
			{64, 112, 7},
			{71, 112, 7},
			{78, 112, 7},
			{85, 112, 7},
			{92, 112, 7},
			{99, 112, 7},
			{106, 84, 4},
			{110, 84, 4},
			{102, 56, 7},
			{110, 56, 6},
			{101, 70, 11},
	};
	public ResourcePack resources;
	/**
	 * Unicode characters handed to setReplacements together with the glyph count.
	 * applyReplacements then rewrites localized text for the sprite font.
	 */
	public String[] specialChars = {"\u00c4", "\u00e4", "\u00dc", "\u00fc", "\u00d6", "\u00f6", "\u00df", "\u00c1", "\u00e1",
			"\u00c9", "\u00e9", "\u00cd", "\u00ed", "\u00d3", "\u00f3", "\u00da", "\u00fa", "\u00d1", "\u00f1",
			"\u00bf", "\u00a1", "\u00b0", "\u00c0", "\u00e0", "\u00c2", "\u00e2", "\u00c7", "\u00e7", "\u00c9",
			"\u00e9", "\u00c8", "\u00e8", "\u00ca", "\u00ea", "\u00cb", "\u00eb", "\u00ce", "\u00ee", "\u00cf",
			"\u00ef", "\u00d4", "\u00f4", "\u00db", "\u00fb", "\u00d9", "\u00f9", "\u00dc", "\u00fc", "\u0178",
			"\u00ff", "\u00cc", "\u00ec", "\u00d2", "\u00f2", "\u00a9"};
	/**
	 * Current match period. nextPeriod steps it through a cycle, and setPeriod can also place it
	 * anywhere from 6 to 9.
	 */
	public byte matchPeriod = 0;
	public static String[] iconStrings;
	public static byte gameMode;
	public static final byte[] shortPeriodCycle;
	public static final byte[] longPeriodCycle;
	/**
	 * Goals per side for the match in progress. addEvent increments the entry and resetMatchScore
	 * clears it.
	 */
	public int[] matchScore = {0, 0};
	/**
	 * Filled once by buildCrcTable and used by recolorPalette to re-sign palette chunks.
	 */
	public long[] crcTable = new long[256];
	/**
	 * Pairs of league slots, each pair listed twice. buildLeagueSchedule drops the repeats, which
	 * leaves rounds of four matches with the user's slot 0 first in each round. For example, the
	 * first eight entries reduce to 0-5, 1-6, 2-7 and 4-3.
	 */
	public int[][] leagueSchedule = {{0, 5}, {1, 6}, {2, 7}, {4, 3}, {4, 3}, {0, 5}, {1, 6}, {2, 7}, {0, 7}, {3, 1}, {2, 4},
			{3, 1}, {2, 4}, {6, 5}, {6, 5}, {0, 7}, {4, 0}, {2, 1}, {2, 1}, {3, 5}, {4, 0}, {3, 5}, {6, 7}, {6, 7},
			{0, 3}, {1, 4}, {6, 2}, {0, 3}, {1, 4}, {7, 5}, {6, 2}, {7, 5}, {2, 0}, {1, 5}, {2, 0}, {7, 3}, {4, 6},
			{1, 5}, {4, 6}, {7, 3}, {6, 0}, {7, 1}, {2, 3}, {2, 3}, {5, 4}, {5, 4}, {6, 0}, {7, 1}, {0, 1}, {0, 1},
			{5, 2}, {6, 3}, {7, 4}, {5, 2}, {6, 3}, {7, 4}, {5, 0}, {6, 1}, {7, 2}, {3, 4}, {3, 4}, {5, 0}, {6, 1},
			{7, 2}, {7, 0}, {1, 3}, {4, 2}, {1, 3}, {4, 2}, {5, 6}, {5, 6}, {7, 0}, {0, 4}, {1, 2}, {1, 2}, {5, 3},
			{0, 4}, {5, 3}, {7, 6}, {7, 6}, {3, 0}, {4, 1}, {2, 6}, {3, 0}, {4, 1}, {5, 7}, {2, 6}, {5, 7}, {0, 2},
			{5, 1}, {0, 2}, {3, 7}, {6, 4}, {5, 1}, {6, 4}, {3, 7}, {0, 6}, {1, 7}, {3, 2}, {3, 2}, {4, 5}, {4, 5},
			{0, 6}, {1, 7}, {1, 0}, {1, 0}, {2, 5}, {3, 6}, {4, 7}, {2, 5}, {3, 6}, {4, 7}};
	/**
	 * Seeded from the clock, so draws and simulated scores differ from run to run.
	 */
	public static Random random;
	/**
	 * Number of valid entries in the three event arrays. Slots past it may hold stale data from
	 * earlier matches.
	 */
	public int eventCount;
	public String[] eventNames = new String[10];
	public String[] eventLabels = new String[10];
	public byte[] eventTeams = new byte[10];
	/**
	 * Home and away team ids for a friendly, set by setFriendlyOpponent and returned by
	 * currentFixture in mode 0.
	 */
	public int[] friendlyFixture = new int[2];
	public int[][] teamKits = new int[2][2];
	/**
	 * formations and tactics are indexed by side, 0 or 1.
	 */
	public int[] formations = new int[2];
	public int[] tactics = new int[2];
	public Sprite headerImage;
	public Sprite footerImage;
	public Sprite splashImage;
	public Sprite arrowImage;
	public Sprite tileImage;
	public Sprite tabImage;
	public static Sprite frameSprite;
	public static Sprite innerFrameSprite;
	public Sprite logoImage;
	/**
	 * Box insets: [0] left inset, [1] top inset for styles 0 and 2 and the bottom inset for all
	 * styles, [2] top inset for style 1, [3] top of the inner frame in style 2.
	 */
	public final int[] boxMargins = {12, 4, 33, 109};
	/**
	 * Eleven coordinate pairs for each formation, in the same order as formationCodes.
	 */
	public static final byte[][][] formationPositions;
	/**
	 * Three counts per formation that formatFormation joins with dashes; each set adds up to ten.
	 */
	public static final int[][] formationCodes;
	/**
	 * Loaded from keys T0 to T15 and indexed by team id.
	 */
	public static String[] teamNames;
	public int pendingCount = 0;
	/**
	 * Six setting slots per mode, read and written through getSlot and setSlot. Slot 2 chooses
	 * home or away for friendlies, and slot 3 drives the achievement choice and the opponent
	 * upgrades in getPlayers.
	 */
	public byte[] friendlySettings;
	public byte[] leagueSettings;
	public byte[] cupSettings;
	/**
	 * Counts loading ticks so paintLoading can blink the arrow.
	 */
	private int frameCount = 0;
	public static boolean showSplash;
	/**
	 * Each lineup is a permutation of player rows 0 to 24. Its first eleven entries form the side
	 * returned by getPlayers(0).
	 */
	public int[] friendlyLineup;
	public int[] leagueLineup;
	public int[] cupLineup;
	/**
	 * Set to 3 by a progress reset, raised by rewards and persisted in GR.
	 */
	public int budget;
	/**
	 * Five upgrade values per playerInfo row, added to skill columns 8 to 12 by applyUpgrades. The
	 * row count always follows playerInfo.length.
	 */
	public int[][] playerUpgrades;
	/**
	 * Names and shirt numbers for the first 25 playerInfo rows, which are the rows the lineups
	 * index.
	 */
	public final String[] playerNames;
	public final byte[] playerNumbers;
	/**
	 * Shared per-match player state, sized for the 25 squad rows. It is cleared when a match ends
	 * in finishMatch, and usedFlags is also replaced when nextPeriod wraps.
	 */
	public static boolean[] usedFlags;
	private static int[] playerPool;
	private static int[] queue;
	public static final byte[] positionTypes;
	/**
	 * Sixteen rows of seven values per team id. Column 5 is the strength used by simulateMatch.
	 */
	public final int[][] teamStats;
	/**
	 * Player rows. Column 1 is a group number from 1 to 16, with 1 for the first 25 rows, and
	 * getPlayers(n) returns group n+1. Column 2 is the shirt number, column 0 equals group times
	 * 100 plus column 2, and columns 8 to 12 hold the five skills that applyUpgrades rescales.
	 */
	public final int[][] playerInfo;
	public static String trialTextB;
	public static String trialTextA;
	/**
	 * Persisted under BPIC, and set to 5 when the store holds no value.
	 */
	private int savedSelection;

	static {
		int[] titleRect = {20, 80, 200, 160};
		int[] listRect = {20, 205, 200, 90};
		int[] scrollRect = {220, 205, 3, 90};
		panelRect = new int[] {220, 110, 3, 150};
		panelColors = new int[] {16754587, 0};
		menuMetrics = new int[] {170, 10};
		matchCommand = "match";
		nameEntryCommand = "nn";
		menuCommand = "cup";
		// fontColorCount is derived here, so it always equals the length of fontColors.
		fontColors = new int[] {16711422, 1638144};
		fontColorCount = fontColors.length;
		iconStrings = new String[] {"1=>", "2;<", "1=> ?@", "2;< ?@", "AB", "AB", "", "", "", ""};
		gameMode = 0;
		shortPeriodCycle = new byte[] {0, 1};
		longPeriodCycle = new byte[] {0, 1, 2, 3, 4, 5};
		// Random is created once for the whole class, and randomInt relies on it.
		random = new Random(System.currentTimeMillis());
		formationPositions = new byte[][][] {{{51, 25}, {20, 51}, {41, 51}, {61, 51}, {81, 51}, {16, 76}, {33, 76}, {51, 76}, {68, 76},
				{83, 76}, {50, 100}},
				{{33, 25}, {67, 25}, {25, 51}, {51, 51}, {76, 51}, {16, 76}, {33, 76}, {51, 76}, {68, 76}, {83, 76},
				{50, 100}},
				{{50, 25}, {16, 51}, {33, 51}, {51, 51}, {68, 51}, {83, 51}, {20, 76}, {41, 76}, {61, 76}, {81, 76},
				{50, 100}},
				{{33, 25}, {67, 25}, {20, 51}, {41, 51}, {61, 51}, {81, 51}, {20, 76}, {41, 76}, {61, 76}, {81, 76},
				{50, 100}},
				{{25, 25}, {51, 25}, {76, 25}, {25, 50}, {51, 50}, {76, 50}, {10, 75}, {35, 75}, {63, 75}, {86, 75},
				{50, 100}},
				{{33, 25}, {67, 25}, {16, 51}, {33, 51}, {51, 51}, {68, 51}, {83, 51}, {25, 75}, {51, 75}, {76, 75},
				{50, 100}},
				{{25, 25}, {51, 25}, {76, 25}, {20, 51}, {41, 51}, {61, 51}, {81, 51}, {25, 75}, {51, 75}, {76, 75},
				{50, 100}}};
		formationCodes = new int[][] {{5, 4, 1}, {5, 3, 2}, {4, 5, 1}, {4, 4, 2}, {4, 3, 3}, {3, 5, 2}, {3, 4, 3}};
		// RGB color values
		int[] teamColors = {3394815, 599129, 16763904, 13209, 16777215, 15477547, 26300, 16777215, 8324, 15663104, 16777215,
				1536581, 10749967, 13545029, 12979248, 16777215};
		int[] lineCounts = {2, 4, 4, 3, 3, 3, 2, 2};
		showSplash = false;
		// These sizes must match the 25 squad rows and the ten queue slots used by the static
		// helpers below.
		usedFlags = new boolean[25];
		playerPool = new int[25];
		queue = new int[10];
		positionTypes = new byte[] {0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 1, 2, 0, 2, 0, 2, 0, 2, 1, 2, 0, 2, 0, 2, 1};
		trialTextB = "";
		trialTextA = "";
	}

	/**
	 * Converts a tick rate into a frame delay in milliseconds: 20 gives 50 ms. The rate must be
	 * nonzero, or the integer division throws.
	 */
	public final void setTickRate(byte rate) {
		this.setFrameDelay(1000 / rate);
	}

	public CupScreen(AppMidlet appMidlet) {
		super(0, appMidlet);
		int[][] menuRects = {{100, 50, 100, 100}, {50, 50, 150, 100}, {150, 50, 50, 100}};
		// teamStats and playerInfo are assigned before loadAssets because loadProgress sizes
		// playerUpgrades from playerInfo.length.
		teamStats = new int[][] {{0, 1, 1, 0, 3, 0, 0}, {2, 3, 3, 2, 3, 10, 0}, {0, 1, 8, 8, 3, 5, 0}, {1, 7, 7, 1, 4, 9, 2},
				{1, 1, 4, 4, 3, 4, 2}, {4, 1, 0, 3, 6, 8, 2}, {5, 1, 8, 5, 6, 7, 2}, {0, 1, 1, 5, 3, 10, 2},
				{0, 1, 1, 0, 3, 4, 1}, {0, 5, 4, 5, 4, 6, 1}, {6, 1, 1, 6, 3, 10, 1}, {7, 1, 1, 7, 4, 7, 1},
				{1, 0, 3, 0, 4, 6, 0}, {0, 0, 9, 0, 3, 8, 0}, {3, 0, 1, 0, 3, 9, 0}, {1, 5, 3, 2, 4, 5, 0}};
		playerInfo = new int[][] {{101, 1, 9, 0, 0, 0, 2, 2, 5, 0, 1, 3, 3}, {102, 1, 10, 0, 0, 1, 1, 1, 3, 1, 2, 3, 3},
				{103, 1, 7, 0, 0, 2, 1, 1, 3, 2, 2, 1, 2}, {104, 1, 17, 0, 0, 0, 1, 1, 2, 3, 2, 2, 1},
				{105, 1, 44, 0, 1, 2, 1, 1, 2, 4, 3, 1, 1}, {106, 1, 31, 0, 0, 2, 1, 1, 1, 3, 4, 3, 1},
				{107, 1, 21, 0, 0, 2, 0, 0, 1, 4, 4, 2, 0}, {108, 1, 5, 0, 1, 0, 0, 0, 1, 3, 3, 2, 4},
				{109, 1, 28, 0, 0, 2, 0, 0, 0, 4, 4, 1, 1}, {110, 1, 4, 1, 0, 0, 0, 0, 0, 5, 2, 1, 0},
				{111, 1, 22, 0, 0, 0, 3, 3, 0, 4, 2, 0, 2}, {112, 1, 11, 0, 0, 1, 2, 2, 4, 0, 2, 3, 2},
				{113, 1, 18, 0, 0, 0, 2, 2, 3, 1, 3, 3, 1}, {114, 1, 25, 0, 0, 2, 2, 2, 3, 2, 2, 2, 1},
				{115, 1, 33, 0, 1, 1, 2, 2, 2, 3, 4, 5, 1}, {116, 1, 8, 0, 0, 0, 1, 1, 3, 2, 3, 2, 1},
				{117, 1, 16, 0, 0, 2, 1, 1, 2, 4, 2, 2, 1}, {118, 1, 19, 0, 0, 1, 1, 1, 2, 3, 2, 1, 1},
				{119, 1, 35, 0, 0, 1, 3, 3, 0, 4, 2, 2, 1}, {120, 1, 23, 0, 0, 0, 1, 1, 1, 3, 2, 2, 0},
				{121, 1, 6, 0, 1, 0, 0, 0, 1, 3, 1, 1, 1}, {122, 1, 13, 0, 0, 1, 0, 0, 1, 2, 3, 1, 0},
				{123, 1, 15, 1, 0, 1, 0, 0, 1, 3, 2, 1, 0}, {124, 1, 30, 0, 0, 1, 0, 0, 1, 2, 2, 2, 1},
				{125, 1, 1, 0, 0, 1, 3, 3, 0, 4, 3, 2, 1}, {201, 2, 1, 0, 0, 1, 3, 3, 0, 3, 3, 1, 0},
				{202, 2, 2, 0, 0, 1, 0, 0, 0, 3, 2, 0, 0}, {203, 2, 3, 0, 1, 2, 0, 0, 0, 2, 2, 1, 0},
				{204, 2, 4, 0, 0, 2, 0, 0, 0, 3, 1, 0, 0}, {205, 2, 5, 0, 0, 1, 0, 0, 0, 2, 2, 1, 0},
				{206, 2, 6, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0}, {207, 2, 7, 0, 0, 2, 1, 1, 0, 1, 2, 1, 1},
				{208, 2, 8, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1}, {209, 2, 9, 0, 1, 1, 1, 1, 1, 1, 2, 1, 0},
				{210, 2, 10, 1, 0, 0, 2, 2, 0, 0, 0, 3, 1}, {211, 2, 11, 0, 0, 2, 2, 2, 0, 0, 1, 2, 1},
				{301, 3, 1, 0, 0, 1, 3, 3, 0, 3, 0, 0, 0}, {302, 3, 2, 1, 1, 0, 0, 0, 0, 2, 2, 1, 0},
				{303, 3, 3, 0, 0, 0, 0, 0, 0, 2, 1, 0, 0}, {304, 3, 4, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{305, 3, 5, 0, 0, 0, 0, 0, 0, 3, 2, 1, 0}, {306, 3, 6, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1},
				{307, 3, 7, 1, 0, 0, 1, 1, 0, 0, 2, 1, 0}, {308, 3, 8, 0, 0, 0, 1, 1, 1, 1, 2, 0, 1},
				{309, 3, 9, 0, 0, 0, 1, 1, 1, 1, 2, 1, 0}, {310, 3, 10, 0, 1, 1, 2, 2, 0, 0, 1, 2, 1},
				{311, 3, 11, 1, 0, 0, 2, 2, 0, 0, 1, 1, 2}, {401, 4, 1, 0, 0, 2, 3, 3, 0, 1, 0, 0, 0},
				{402, 4, 2, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {403, 4, 3, 0, 0, 2, 0, 0, 0, 3, 2, 0, 0},
				{404, 4, 4, 0, 1, 1, 0, 0, 0, 2, 2, 1, 0}, {405, 4, 5, 0, 0, 2, 0, 0, 0, 3, 1, 1, 0},
				{406, 4, 6, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {407, 4, 7, 1, 1, 0, 1, 1, 1, 1, 2, 1, 1},
				{408, 4, 8, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {409, 4, 9, 0, 0, 2, 1, 1, 1, 1, 2, 1, 1},
				{410, 4, 10, 0, 1, 1, 2, 2, 0, 0, 1, 3, 2}, {411, 4, 11, 0, 0, 1, 2, 2, 0, 1, 1, 3, 2},
				{501, 5, 1, 0, 0, 1, 3, 3, 0, 3, 0, 0, 0}, {502, 5, 2, 0, 0, 0, 0, 0, 0, 3, 2, 1, 0},
				{503, 5, 3, 1, 0, 0, 0, 0, 0, 3, 2, 1, 0}, {504, 5, 4, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{505, 5, 5, 1, 1, 0, 0, 0, 0, 3, 2, 1, 0}, {506, 5, 6, 0, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{507, 5, 7, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {508, 5, 8, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1},
				{509, 5, 9, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {510, 5, 10, 0, 0, 0, 2, 2, 0, 0, 1, 3, 2},
				{511, 5, 11, 0, 0, 2, 2, 2, 0, 0, 1, 3, 2}, {601, 6, 1, 0, 0, 2, 3, 3, 0, 3, 0, 0, 0},
				{602, 6, 2, 0, 1, 1, 0, 0, 0, 3, 2, 1, 0}, {603, 6, 3, 0, 0, 2, 0, 0, 1, 3, 2, 1, 0},
				{604, 6, 4, 0, 0, 2, 0, 0, 0, 3, 2, 2, 0}, {605, 6, 5, 0, 1, 1, 0, 0, 0, 3, 2, 1, 0},
				{606, 6, 6, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2}, {607, 6, 7, 0, 0, 2, 1, 1, 3, 1, 2, 2, 2},
				{608, 6, 8, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2}, {609, 6, 9, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{610, 6, 10, 0, 0, 2, 2, 2, 0, 0, 1, 3, 4}, {611, 6, 11, 0, 0, 2, 2, 2, 0, 0, 1, 3, 5},
				{701, 7, 1, 1, 0, 0, 3, 3, 0, 3, 0, 0, 0}, {702, 7, 2, 0, 1, 0, 0, 0, 0, 3, 2, 1, 0},
				{703, 7, 3, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {704, 7, 4, 0, 1, 0, 0, 0, 0, 3, 2, 1, 0},
				{705, 7, 5, 1, 0, 0, 0, 0, 0, 3, 3, 1, 0}, {706, 7, 6, 0, 0, 1, 1, 1, 2, 1, 2, 2, 1},
				{707, 7, 7, 1, 0, 0, 1, 1, 1, 1, 2, 3, 2}, {708, 7, 8, 0, 1, 0, 1, 1, 2, 1, 2, 2, 1},
				{709, 7, 9, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {710, 7, 10, 0, 1, 1, 2, 2, 0, 0, 1, 3, 2},
				{711, 7, 11, 0, 0, 0, 2, 2, 0, 0, 1, 3, 2}, {801, 8, 1, 0, 0, 1, 3, 3, 0, 5, 0, 0, 0},
				{802, 8, 2, 0, 0, 2, 0, 0, 0, 4, 2, 2, 0}, {803, 8, 3, 0, 0, 1, 0, 0, 1, 4, 2, 3, 1},
				{804, 8, 4, 0, 1, 2, 0, 0, 0, 3, 3, 2, 0}, {805, 8, 5, 0, 0, 1, 0, 0, 0, 4, 2, 1, 0},
				{806, 8, 6, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {807, 8, 7, 0, 1, 1, 1, 1, 1, 1, 2, 1, 1},
				{808, 8, 8, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {809, 8, 9, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1},
				{810, 8, 10, 1, 0, 0, 2, 2, 0, 0, 1, 3, 2}, {811, 8, 11, 0, 0, 1, 2, 2, 0, 0, 1, 3, 2},
				{901, 9, 1, 0, 0, 0, 3, 3, 0, 4, 0, 0, 0}, {902, 9, 2, 0, 0, 2, 0, 0, 0, 3, 2, 1, 0},
				{903, 9, 3, 0, 0, 1, 0, 0, 1, 4, 2, 1, 1}, {904, 9, 4, 0, 0, 2, 0, 0, 0, 3, 2, 1, 0},
				{905, 9, 5, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0}, {906, 9, 6, 0, 1, 0, 1, 1, 1, 1, 2, 1, 1},
				{907, 9, 7, 0, 0, 2, 1, 1, 1, 1, 2, 1, 1}, {908, 9, 8, 1, 0, 0, 1, 1, 1, 4, 2, 1, 1},
				{909, 9, 9, 0, 1, 2, 1, 1, 1, 1, 2, 1, 1}, {910, 9, 10, 0, 0, 1, 2, 2, 0, 2, 1, 3, 2},
				{911, 9, 11, 0, 0, 1, 2, 2, 1, 0, 2, 4, 2}, {1001, 10, 1, 0, 0, 0, 3, 3, 0, 3, 0, 0, 0},
				{1002, 10, 2, 1, 0, 0, 0, 0, 0, 4, 2, 1, 0}, {1003, 10, 3, 0, 0, 1, 0, 0, 0, 4, 2, 1, 1},
				{1004, 10, 4, 1, 0, 0, 0, 0, 0, 3, 3, 1, 0}, {1005, 10, 5, 0, 0, 1, 0, 0, 0, 3, 2, 2, 0},
				{1006, 10, 6, 1, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {1007, 10, 7, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2},
				{1008, 10, 8, 0, 0, 0, 1, 1, 1, 1, 2, 1, 1}, {1009, 10, 9, 1, 0, 0, 1, 1, 1, 1, 2, 1, 2},
				{1010, 10, 10, 0, 1, 1, 2, 2, 3, 2, 4, 5, 3}, {1011, 10, 11, 1, 1, 0, 2, 2, 0, 0, 1, 4, 2},
				{1101, 11, 1, 0, 0, 1, 3, 3, 0, 5, 0, 0, 0}, {1102, 11, 2, 0, 0, 0, 0, 0, 1, 4, 2, 1, 1},
				{1103, 11, 3, 0, 1, 1, 0, 0, 0, 4, 3, 1, 2}, {1104, 11, 4, 0, 0, 0, 0, 0, 1, 3, 2, 2, 0},
				{1105, 11, 5, 0, 0, 1, 0, 0, 0, 4, 3, 1, 0}, {1106, 11, 6, 0, 1, 1, 1, 1, 1, 1, 2, 2, 1},
				{1107, 11, 7, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {1108, 11, 8, 0, 0, 0, 1, 1, 2, 1, 2, 1, 1},
				{1109, 11, 9, 0, 0, 1, 1, 1, 1, 1, 2, 1, 1}, {1110, 11, 10, 0, 1, 0, 2, 2, 0, 0, 1, 3, 2},
				{1111, 11, 11, 0, 0, 0, 2, 2, 0, 0, 1, 3, 2}, {1201, 12, 1, 0, 0, 1, 3, 3, 0, 3, 0, 0, 0},
				{1202, 12, 2, 1, 0, 0, 0, 0, 1, 3, 2, 1, 0}, {1203, 12, 3, 0, 1, 0, 0, 0, 0, 4, 2, 1, 0},
				{1204, 12, 4, 0, 0, 0, 0, 0, 1, 3, 2, 1, 0}, {1205, 12, 5, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{1206, 12, 6, 1, 1, 0, 1, 1, 1, 1, 2, 1, 2}, {1207, 12, 7, 0, 0, 0, 1, 1, 2, 1, 2, 2, 1},
				{1208, 12, 8, 0, 1, 1, 1, 1, 1, 1, 2, 1, 1}, {1209, 12, 9, 0, 0, 0, 1, 1, 1, 2, 2, 1, 1},
				{1210, 12, 10, 0, 0, 0, 2, 2, 0, 0, 1, 4, 3}, {1211, 12, 11, 0, 0, 0, 2, 2, 0, 0, 2, 5, 2},
				{1301, 13, 1, 0, 0, 2, 3, 3, 0, 3, 0, 0, 2}, {1302, 13, 2, 0, 0, 1, 0, 0, 0, 3, 2, 1, 0},
				{1303, 13, 3, 0, 0, 1, 0, 0, 1, 4, 2, 2, 0}, {1304, 13, 4, 0, 0, 2, 0, 0, 0, 3, 2, 1, 1},
				{1305, 13, 5, 1, 0, 0, 0, 0, 0, 4, 2, 2, 0}, {1306, 13, 6, 0, 0, 1, 1, 1, 1, 2, 2, 1, 2},
				{1307, 13, 7, 0, 0, 2, 1, 1, 1, 1, 2, 2, 3}, {1308, 13, 8, 1, 0, 0, 1, 1, 2, 1, 2, 1, 1},
				{1309, 13, 9, 0, 0, 2, 1, 1, 1, 2, 2, 1, 2}, {1310, 13, 10, 0, 0, 1, 2, 2, 0, 0, 1, 3, 2},
				{1311, 13, 11, 0, 0, 2, 2, 2, 0, 0, 3, 4, 2}, {1401, 14, 1, 0, 0, 2, 3, 3, 0, 4, 0, 0, 0},
				{1402, 14, 2, 0, 0, 1, 0, 0, 0, 3, 3, 1, 1}, {1403, 14, 3, 0, 1, 2, 0, 0, 1, 3, 2, 2, 0},
				{1404, 14, 4, 0, 0, 1, 0, 0, 0, 4, 2, 1, 1}, {1405, 14, 5, 0, 0, 1, 0, 0, 1, 3, 2, 1, 0},
				{1406, 14, 6, 0, 0, 2, 1, 1, 1, 2, 2, 2, 2}, {1407, 14, 7, 0, 1, 1, 1, 1, 3, 1, 4, 2, 1},
				{1408, 14, 8, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2}, {1409, 14, 9, 1, 0, 0, 1, 1, 1, 2, 2, 1, 1},
				{1410, 14, 10, 0, 0, 2, 2, 2, 0, 1, 2, 4, 2}, {1411, 14, 11, 0, 0, 1, 2, 2, 1, 2, 1, 3, 3},
				{1501, 15, 1, 1, 0, 0, 3, 3, 0, 4, 0, 0, 0}, {1502, 15, 2, 0, 0, 1, 0, 0, 1, 3, 2, 2, 1},
				{1503, 15, 3, 0, 0, 2, 0, 0, 1, 4, 3, 1, 1}, {1504, 15, 4, 0, 0, 1, 0, 0, 0, 3, 2, 2, 0},
				{1505, 15, 5, 0, 0, 0, 0, 0, 1, 3, 3, 1, 0}, {1506, 15, 6, 1, 0, 0, 1, 1, 2, 1, 3, 1, 2},
				{1507, 15, 7, 0, 0, 1, 1, 1, 1, 2, 2, 2, 1}, {1508, 15, 8, 0, 0, 0, 1, 1, 1, 2, 3, 1, 2},
				{1509, 15, 9, 0, 1, 0, 1, 1, 1, 1, 2, 1, 1}, {1510, 15, 10, 0, 0, 1, 2, 2, 1, 1, 3, 3, 3},
				{1511, 15, 11, 0, 0, 0, 2, 2, 0, 1, 4, 4, 2}, {1601, 16, 1, 0, 0, 1, 3, 3, 0, 4, 0, 0, 0},
				{1602, 16, 2, 0, 0, 0, 0, 0, 1, 3, 2, 2, 0}, {1603, 16, 3, 1, 0, 2, 0, 0, 0, 3, 2, 1, 0},
				{1604, 16, 4, 0, 0, 1, 0, 0, 1, 4, 2, 2, 1}, {1605, 16, 5, 0, 0, 1, 0, 0, 1, 3, 2, 1, 0},
				{1606, 16, 6, 0, 0, 0, 1, 1, 2, 1, 3, 1, 1}, {1607, 16, 7, 0, 1, 1, 1, 1, 1, 2, 2, 1, 1},
				{1608, 16, 8, 1, 0, 0, 1, 1, 2, 1, 2, 3, 1}, {1609, 16, 9, 0, 0, 0, 1, 1, 2, 2, 4, 1, 1},
				{1610, 16, 10, 0, 1, 0, 2, 2, 2, 0, 1, 3, 2}, {1611, 16, 11, 0, 0, 0, 2, 2, 1, 1, 3, 5, 3}};
		// init must run before loadAssets, because a failed progress load calls resetProgress,
		// which calls init again and then saves.
		savedSelection = 0;
		init();
		loadAssets();
		// Names are read only after loadAssets has opened the resource pack, because localize
		// reads from it.
		playerNames = new String[25];
		playerNumbers = new byte[25];
		for (int i = 0; i < playerNames.length; i++) {
			// Keys PN101 to PN125. A key with no resource comes back unchanged as the name.
			playerNames[i] = localize(new StringBuffer().append("PN").append(101 + i).toString());
			playerNumbers[i] = (byte) playerInfo[i][2];
		}
		// Starts with a menu screen built without a message; later "cup" messages replace it.
		leagueScreen = new LeagueScreen(this, null);
		this.addActor(leagueScreen, false);
	}

	public final int getWidth() {
		return super.getWidth();
	}

	public final int getHeight() {
		return super.getHeight();
	}

	public final int width() {
		return getWidth();
	}

	public final int height() {
		return getHeight();
	}

	public final void paintActors(Graphics graphics, Vector actors) {
		super.paintActors(graphics, actors);
	}

	public final void setPeriod(byte period) {
		// Only periods 6 to 9 are accepted; other values leave matchPeriod unchanged.
		if (period >= 6 && period <= 9) {
			this.matchPeriod = period;
		}
	}

	/**
	 * Knockout matches use the six-step cycle and all other matches the two-step one.
	 */
	public final byte nextPeriod() {
		byte[] cycle;
		if (isCupKnockout()) {
			cycle = CupScreen.longPeriodCycle;
		} else {
			cycle = shortPeriodCycle;
		}
		// Example with the short cycle: period 0 moves to index 1 and returns 1; period 1 gives
		// index 2, which is past the end, so the period returns to 0.
		int index = 0;
		for (int i = 0; i < cycle.length; i++) {
			if (cycle[i] == matchPeriod) {
				index = i + 1;
				break;
			}
		}
		// A period that is not in the cycle moves to index 0; wrapping to index 0 also clears the
		// record of used players.
		if (index > cycle.length - 1) {
			index = 0;
		}
		matchPeriod = cycle[index];
		// Returning to the first period starts a new match, so a fresh usedFlags array replaces
		// the old one.
		if (index == 0) {
			usedFlags = null;
			usedFlags = new boolean[25];
		}
		return matchPeriod;
	}

	public final void resetPeriod() {
		matchPeriod = 0;
	}

	/**
	 * Builds new zeroed settings for all three modes, except friendly slot 3, which starts at 1.
	 * It also runs during a progress reset, which discards any loaded settings.
	 */
	public final void init() {
		friendlySettings = new byte[6];
		for (int i = 0; i < friendlySettings.length; i++) {
			if (i == 3) {
				friendlySettings[i] = 1;
			} else {
				friendlySettings[i] = 0;
			}
		}
		leagueSettings = new byte[6];
		for (int i = 0; i < leagueSettings.length; i++) {
			leagueSettings[i] = 0;
		}
		cupSettings = new byte[6];
		for (int i = 0; i < cupSettings.length; i++) {
			cupSettings[i] = 0;
		}
		setSettings((byte) 0, friendlySettings);
		setSettings((byte) 1, leagueSettings);
		setSettings((byte) 2, cupSettings);
	}

	public final void setCurrentMode(byte mode) {
		CupScreen.gameMode = mode;
	}

	public static final byte getCurrentMode() {
		return gameMode;
	}

	/**
	 * Reads a slot of the current mode's settings. An unknown mode yields 0, and a slot outside 0
	 * to 5 throws.
	 */
	public final byte getSlot(byte slot) {
		switch (gameMode) {
			case 0:
				return friendlySettings[slot];
			case 1:
				return leagueSettings[slot];
			case 2:
				return cupSettings[slot];
			default:
				return 0;
		}
	}

	/**
	 * Writes to the current mode's settings only; an unknown mode ignores the write.
	 */
	public final void setSlot(byte slot, byte value) {
		switch (gameMode) {
			case 0:
				friendlySettings[slot] = value;
				return;
			case 1:
				leagueSettings[slot] = value;
				return;
			case 2:
				cupSettings[slot] = value;
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the given array itself, so later changes made through the caller's reference change
	 * the live settings.
	 */
	public final void setSettings(byte mode, byte[] settings) {
		switch (mode) {
			case 0:
				this.friendlySettings = settings;
				return;
			case 1:
				leagueSettings = settings;
				return;
			case 2:
				cupSettings = settings;
				break;
			default:
				break;
		}
	}

	/**
	 * Index 3 gives "4-4-2".
	 */
	public final String formatFormation(int index) {
		return new StringBuffer()
				.append(formationCodes[index][0])
				.append("-")
				.append(formationCodes[index][1])
				.append("-")
				.append(formationCodes[index][2])
				.toString();
	}

	/**
	 * Only the counters are reset. The event arrays keep their size and old contents, which the
	 * getters hide by copying only eventCount entries.
	 */
	public final void resetMatchScore() {
		matchScore[0] = 0;
		matchScore[1] = 0;
		eventCount = 0;
	}

	/**
	 * Team must be 0 or 1 because it indexes matchScore. Each event also records its team, label
	 * and name at the next free slot.
	 */
	public final void addEvent(int team, int value, String label, String name) {
		matchScore[team]++;
		eventNames[eventCount] = name;
		eventLabels[eventCount] = label;
		eventTeams[eventCount] = (byte) team;
		eventCount++;
		// grow the event lists in steps of ten
		if (eventCount >= eventNames.length) {
			String[] names = new String[eventNames.length + 10];
			System.arraycopy(eventNames, 0, names, 0, eventNames.length);
			eventNames = null;
			eventNames = names;
			String[] labels = new String[eventLabels.length + 10];
			System.arraycopy(eventLabels, 0, labels, 0, eventLabels.length);
			eventLabels = null;
			eventLabels = labels;
			byte[] teams = new byte[eventTeams.length + 10];
			System.arraycopy(eventTeams, 0, teams, 0, eventTeams.length);
			eventTeams = null;
			eventTeams = teams;
		}
	}

	/**
	 * The three getters return new arrays trimmed to eventCount, so callers cannot change the
	 * stored events.
	 */
	public final byte[] getEventTeams() {
		byte[] teams = new byte[eventCount];
		System.arraycopy(eventTeams, 0, teams, 0, teams.length);
		return teams;
	}

	public final String[] getEventNames() {
		String[] names = new String[eventCount];
		System.arraycopy(eventNames, 0, names, 0, names.length);
		return names;
	}

	public final String[] getEventLabels() {
		String[] labels = new String[eventCount];
		System.arraycopy(eventLabels, 0, labels, 0, labels.length);
		return labels;
	}

	/**
	 * Returns a value from 0 to bound minus 1, because the remainder keeps the sign of nextInt and
	 * abs removes it. bound must be positive.
	 */
	public static final int randomInt(int bound) {
		return Math.abs(random.nextInt() % bound);
	}

	/**
	 * Only type 2 messages are re-posted. Other types are not forwarded by this method.
	 */
	public final void onMessage(Message message) {
		if (message.type == 2) {
			this.postMessage(message);
		}
	}

	/**
	 * Dispatches on the command: "cup" replaces the menu screen, "match" adds either the arena or
	 * the stadium scene depending on whether the intro has been shown, and "nn" opens the result
	 * scene with an int read from the message.
	 */
	public final void onUnhandledMessage(Message message) {
		if (message.msgCommand.equals(menuCommand)) {
			leagueScreen = null;
			leagueScreen = new LeagueScreen(this, message);
			this.addActor(leagueScreen, false);
			return;
		}
		if (message.msgCommand.equals(matchCommand)) {
			if (StadiumScene.isIntroShown()) {
				this.addActor(new Arena("m", this), false);
				return;
			}
			this.addActor(new StadiumScene(this, message), false);
			return;
		}
		if (message.msgCommand.equals(nameEntryCommand)) {
			new ResultScene(this, super.midlet, message.readInt());
		}
	}

	/**
	 * Sets up shared resources in a fixed order. The pack comes first because every later step
	 * reads from it, and the replacements come before any localize call. The font is configured
	 * before the panel and before menuMetrics, and the store is opened before loadProgress. A
	 * failure in the sprite-font setup is swallowed, so the system font set just before stays in
	 * use.
	 */
	public final void loadAssets() {
		resources = new ResourcePack("/zz.dat");
		this.setReplacements(specialChars, glyphRects.length);
		font = SpriteFont.create(3);
		font.setFontAndColors(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), fontColors);
		try {
			font.setSpriteFont(null, true, resources.get("a.png"), glyphRects, 14, fontColorCount);
		} catch (Exception e) {
		}
		font.setStyle(1);
		font.setBackground(0);
		font.setGaugeColor(0);
		menuMetrics[1] = font.getLineHeight();
		textPanel = SkillPanel.getInstance(font, getWidth());
		textPanel.setCursorColor(panelColors[0], panelColors[1], 65280);
		textPanel.setLineGap(lineGap);
		// Progress, league and cup state are loaded here, during construction, before any screen
		// reads them.
		store = RecordStoreCache.getInstance((byte) 0);
		loadProgress();
		Sprite.setScreenSize(getWidth(), getHeight());
		buildCrcTable();
		localize("C0");
		okText = localize("S0");
		backText = localize("S1");
		menuText = localize("S2");
		yesText = localize("S3");
		CupScreen.noText = localize("S4");
		viewText = localize("S5");
		localize("S6");
		skipText = localize("S7");
		quitText = localize("M62");
		CupScreen.infoText = localize("S8");
		headerImage = loadImageNamed("021", ".png");
		footerImage = loadImageNamed("020", ".jpg");
		splashImage = loadImageFrames("018", ".png", 2, 1);
		arrowImage = loadImageNamed("022", ".png");
		tileImage = loadImageFrames("019", ".png", 1, 2);
		tabImage = loadImageFrames("117", ".png", 1, 1);
		frameSprite = loadImageFrames("122", ".png", 2, 2);
		innerFrameSprite = loadImageFrames("128", ".png", 3, 3);
		logoImage = loadImageFrames("116", ".png", 3, 3);
		textPanel.setCursorSprite(logoImage);
		teamNames = new String[16];
		for (int i = 0; i < teamNames.length; i++) {
			teamNames[i] = localize(new StringBuffer().append("T").append(i).toString());
		}
		friendlyLineup = new int[25];
		for (int i = 0; i < friendlyLineup.length; i++) {
			friendlyLineup[i] = i;
		}
		trialTextB = localize("TRIAL03");
		trialTextA = localize("TRIAL02");
		// The saved selection is read before Bootstrap.start and read again afterwards.
		savedSelection = loadSavedSelection();
		Bootstrap.start(super.midlet, this);
		savedSelection = loadSavedSelection();
	}

	public final void putRecord(String key, byte[] data) {
		store.putBytes(key, data);
	}

	public final void commitRecords() {
		store.commit();
	}

	public final void setSound(boolean enabled) {
		this.soundEnabled = enabled;
		SoundPlayer.setEnabled(enabled);
	}

	public final boolean hasOption(byte option) {
		for (int i = 0; i < optionIds.length; i++) {
			if (optionIds[i] == option) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Either label may be null to skip that side. Each text is centered within its tab: for a
	 * 60-pixel tab and 40-pixel text, the left label starts at x 10 and the right one at the width
	 * minus 50.
	 */
	public final void drawLabels(Graphics graphics, String left, String right) {
		if (left != null) {
			tabImage.setMirrored(true);
			tabImage.setPosition(0, getHeight() - font.getLineHeight());
			tabImage.draw(graphics);
			font.drawString(graphics, left, (tabImage.width - font.getTextWidth(left)) / 2, getHeight() - font.getLineHeight() + 1);
		}
		if (right != null) {
			tabImage.setMirrored(false);
			tabImage.setPosition(getWidth() - tabImage.width, getHeight() - font.getLineHeight());
			tabImage.draw(graphics);
			font.drawString(graphics, right, getWidth() - font.getTextWidth(right) - (tabImage.width - font.getTextWidth(right)) / 2, getHeight() - font.getLineHeight() + 1);
		}
	}

	public final int getFontHeight() {
		return font.getLineHeight();
	}

	public final void updateLoading() {
		frameCount++;
	}

	/**
	 * Paints the grey base and the header. When footerImage is null, a light fill covers
	 * everything below the header instead.
	 */
	public final void drawBackground(Graphics g, boolean unused) {
		g.setColor(12632256);
		g.fillRect(0, 0, getWidth(), getHeight());
		headerImage.setPosition(0, 0);
		headerImage.draw(g);
		if (footerImage != null) {
			footerImage.setPosition(0, getHeight() - footerImage.height);
			footerImage.draw(g);
			return;
		}
		g.setColor(15790320);
		g.fillRect(0, headerImage.height, getWidth(), getHeight() - headerImage.height);
	}

	/**
	 * For a 320-pixel screen and a 100-pixel band, the band starts at y 110.
	 */
	public final void drawCenteredBand(Graphics g, int bandHeight) {
		drawBand(g, (getHeight() - bandHeight) / 2, bandHeight);
	}

	/**
	 * Frame 0 of the tile strip is drawn 3 pixels above the band and frame 1 3 pixels below it,
	 * since top - h - 3 + (h + band + 6) equals top + band + 3. The band itself is then filled and
	 * edged with frame lines.
	 */
	public final void drawBand(Graphics g, int top, int bandHeight) {
		for (int row = 0; row < 2; row++) {
			tileImage.setFrame(row);
			for (int x = 0; x < getWidth(); x += tileImage.width) {
				tileImage.setPosition(x, top - tileImage.height - 3 + row * (tileImage.height + bandHeight + 6));
				tileImage.draw(g);
			}
		}
		g.setColor(10616873);
		g.fillRect(0, top, getWidth(), bandHeight);
		SkillPanel.drawFrameLines(g, 0, top, getWidth(), 0, (byte) -1);
		SkillPanel.drawFrameLines(g, 0, top + bandHeight, getWidth(), 0, (byte) 1);
	}

	/**
	 * Draws the splash with a progress fill when showSplash is set, and plain black otherwise.
	 * progress is a percentage from 0 to 100.
	 */
	public final void paintLoading(Graphics g, int progress) {
		if (showSplash) {
			drawBackground(g, false);
			drawCenteredBand(g, splashImage.height + arrowImage.height + 24);
			splashImage.setPosition((getWidth() - splashImage.width) / 2, (getHeight() - splashImage.height - arrowImage.height - 8) / 2);
			splashImage.setFrame(1);
			splashImage.draw(g);
			// reveal the second frame from the bottom as progress grows
			g.setClip(splashImage.x, splashImage.y + splashImage.height * (100 - progress) / 100, splashImage.width, splashImage.height * progress / 100);
			splashImage.setFrame(0);
			splashImage.draw(g);
			g.setClip(0, 0, width(), height());
			// With frameCount rising once per updateLoading, the arrow shows for ticks 0 to 5 of
			// every 12 and hides for ticks 6 to 11.
			if (frameCount % 12 / 6 == 0) {
				arrowImage.setPosition((getWidth() - arrowImage.width) / 2, splashImage.y + splashImage.height + 8);
				arrowImage.draw(g);
				return;
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Each row adds 30 pixels of height. Style 0 or 2 starts the frame at the small top inset and
	 * style 1 at the larger one, and style 2 also draws an inner frame starting boxMargins[3]
	 * below y.
	 */
	public final void drawBox(Graphics g, int rows, int x, int y, byte style) {
		int top = 0;
		int leftOffset = 0;
		switch (style) {
			case 0:
				top = boxMargins[1];
				break;
			case 1:
				top = boxMargins[2];
				break;
			case 2:
				top = boxMargins[1];
				break;
			default:
				break;
		}
		drawFrame(g, x + boxMargins[0], y + top, getWidth() - boxMargins[0] - frameSprite.width, y + 30 * rows - boxMargins[1] - frameSprite.height, (byte) 0);
		if (style == 2) {
			int innerLeft = 0;
			int innerTop = boxMargins[3];
			drawFrame(g, x + boxMargins[0] + 3, y + innerTop, getWidth() - boxMargins[0] - 6 - innerFrameSprite.height, y + 30 * rows - boxMargins[1] - innerFrameSprite.height - 3,
					(byte) 1);
		}
	}

	/**
	 * Draws the four corners from the sprite first: frames 0 to 3 of the two-by-two sheet for
	 * style 0, and the corner frames 0, 2, 6 and 8 of the three-by-three sheet for style 1. It
	 * then fills the side strips and the centre and draws one edge line per side. Only styles 0
	 * and 1 select a sprite.
	 */
	public final void drawFrame(Graphics g, int left, int top, int right, int bottom, byte style) {
		Sprite corner = null;
		if (style == 0) {
			corner = frameSprite;
		} else if (style == 1) {
			corner = innerFrameSprite;
		}
		corner.setPosition(left, top);
		corner.setFrame(0);
		corner.setFrame(0);
		corner.draw(g);
		corner.setPosition(right, top);
		if (style == 0) {
			corner.setFrame(1);
		} else if (style == 1) {
			corner.setFrame(2);
		}
		corner.draw(g);
		corner.setPosition(left, bottom);
		if (style == 0) {
			corner.setFrame(2);
		} else if (style == 1) {
			corner.setFrame(6);
		}
		corner.draw(g);
		corner.setPosition(right, bottom);
		if (style == 0) {
			corner.setFrame(3);
		} else if (style == 1) {
			corner.setFrame(8);
		}
		corner.draw(g);
		if (style == 0) {
			g.setColor(10616873);
		} else if (style == 1) {
			g.setColor(8324619);
		}
		// Sides and centre are filled after the corners, sized by the corner sprite, so the right
		// and bottom positions passed in are the top-left corners of the far corner tiles.
		g.fillRect(left, top + corner.height, corner.width, bottom - top - corner.height);
		g.fillRect(right, top + corner.height, corner.width, bottom - top - corner.height);
		g.fillRect(left + corner.width, top, right - left - corner.width, bottom - top + corner.height);
		if (style == 0) {
			g.setColor(5637385);
		} else if (style == 1) {
			g.setColor(4588036);
		}
		g.drawLine(left, top + corner.height, left, bottom);
		if (style == 0) {
			g.setColor(4457225);
		}
		g.drawLine(left + corner.width, top, right, top);
		if (style == 0) {
			g.setColor(9975354);
		} else if (style == 1) {
			g.setColor(10039861);
		}
		g.drawLine(right + corner.width - 1, top + corner.height, right + corner.width - 1, bottom);
		if (style == 0) {
			g.setColor(11626090);
		} else if (style == 1) {
			g.setColor(11626090);
		}
		g.drawLine(left + corner.width, bottom + corner.height - 1, right, bottom + corner.height - 1);
	}

	public final void drawRowAt(Graphics g, int x, int y, int rows, byte style) {
		drawBox(g, rows, x, y, style);
	}

	/**
	 * Looks up key plus "#" in the pack, decodes it as UTF-8 and applies the glyph replacements.
	 * When the entry is absent or cannot be decoded, the key itself is returned, so missing texts
	 * show their keys.
	 */
	public final String localize(String key) {
		String text = "";
		String encoding = "UTF-8";
		byte[] data;
		if ((data = resources.get(new StringBuffer().append(key).append("#").toString())) == null) {
			return key;
		}
		try {
			text = new String(data, encoding);
		} catch (Exception e) {
		}
		if (text != "") {
			return this.applyReplacements(text);
		}
		return key;
	}

	/**
	 * The image loaders all build the resource name by appending the extension, ".png" by default.
	 * Frame counts are given as columns and rows.
	 */
	public final Sprite loadImageFrames(String name, int columns, int rows) {
		return Sprite.create(resources.get(new StringBuffer().append(name).append(".png").toString()), columns, rows);
	}

	public final Sprite loadImageSimple(String name) {
		return Sprite.create(resources.get(new StringBuffer().append(name).append(".png").toString()));
	}

	public final Sprite loadImageFrames(String name, String extension, int columns, int rows) {
		return Sprite.create(resources.get(new StringBuffer().append(name).append(extension).toString()), columns, rows);
	}

	public final Sprite loadImageNamed(String name, String extension) {
		return Sprite.create(resources.get(new StringBuffer().append(name).append(extension).toString()));
	}

	/**
	 * Throws if the resource is missing, since its length is read before the image is created.
	 */
	public final Image loadRawImage(String name, String extension) {
		byte[] data;
		return Image.createImage(data = resources.get(new StringBuffer().append(name).append(extension).toString()), 0, data.length);
	}

	// CRC-32 lookup table used to re-sign modified PNG chunks
	public final void buildCrcTable() {
		// Each entry starts as its byte value and is shifted right eight times, XORing in the
		// reflected polynomial whenever the low bit is set. This is the standard CRC-32 table.
		for (int i = 0; i < 256; i++) {
			crcTable[i] = i;
			for (int bit = 0; bit < 8; bit++) {
				if ((crcTable[i] & 1L) == 1L) {
					crcTable[i] = 0xedb88320L ^ crcTable[i] >> 1;
				} else {
					crcTable[i] >>= 1;
				}
			}
		}
	}

	/**
	 * Recolors the palette bytes in place before the sprite is built, so the image decodes with
	 * the new colors.
	 */
	public final Sprite loadRecoloredImage(String name, String extension, int columns, int rows, byte[] keys, int[][] colors, int[][] thresholds) {
		return Sprite.create(recolorPalette(resources.get(new StringBuffer().append(name).append(extension).toString()), crcTable, keys, colors, thresholds), columns, rows);
	}

	/**
	 * Big-endian: {0x01, 0x02} gives 258. Arrays longer than four bytes shift the earliest bytes
	 * out of range.
	 */
	public final int bytesToInt(byte[] data) {
		int value = 0;
		for (int i = 0; i < data.length; i++) {
			value |= (data[i] & 0xff) << (data.length - 1 - i) * 8;
		}
		return value;
	}

	/**
	 * Changes and returns the same array. Only the first PLTE chunk is processed; the loop breaks
	 * after re-signing it.
	 */
	public final byte[] recolorPalette(byte[] png, long[] table, byte[] keys, int[][] colors, int[][] thresholds) {
		int pos = 0;
		while (pos < png.length - 4) {
			// look for the PLTE chunk
			if (png[pos] != 80 || png[pos + 1] != 76 || png[pos + 2] != 84 || png[pos + 3] != 69) {
				pos++;
				continue;
			}
			// The chunk length is taken from the two bytes just before the type, meaning the low
			// half of the big-endian length field, which is enough for any palette size.
			int length = bytesToInt(new byte[] {png[pos - 2], png[pos - 1]});
			int colorR = 0;
			int colorG = 0;
			int colorB = 0;
			for (int entry = 0; entry < length / 3; entry++) {
				int key = 0;
				while (key < keys.length) {
					// An entry matches a key when its red byte equals the key and its green and
					// blue bytes are equal. Green then gives the shade level.
					if (png[pos + 4 + entry * 3 + 0] != keys[key] || png[pos + 4 + entry * 3 + 1] != png[pos + 4 + entry * 3 + 2]) {
						key++;
						continue;
					}
					int low = 0;
					int high = 0;
					// Green 128 gives level 50. With thresholds {0, 40, 80}, level 50 exceeds 0
					// and 40 but not 80, so low is 1 and high is 2.
					int level = toUnsigned(png[pos + 4 + entry * 3 + 1]) * 100 / 255;
					for (int step = 0; step < thresholds[key].length; step++) {
						if (level > thresholds[key][step]) {
							low = step;
							high = Math.min(thresholds[key].length - 1, step + 1);
						}
					}
					for (int channel = 0; channel < 3; channel++) {
						int from = colors[key][low] >> (2 - channel) * 8 & 0xff;
						int to = colors[key][high] >> (2 - channel) * 8 & 0xff;
						if (thresholds[key][high] == thresholds[key][low]) {
							png[pos + 4 + entry * 3 + channel] = (byte) from;
						} else {
							// For that example, each channel becomes the smaller of the two
							// bracket colors plus a quarter of their difference, because (50 - 40)
							// / (80 - 40) is one quarter. Equal thresholds take the low color
							// instead.
							png[pos + 4 + entry * 3 + channel] = (byte) (Math.min(from, to)
									+ Math.abs(from - to) * (level - thresholds[key][low]) / (thresholds[key][high] - thresholds[key][low]));
						}
					}
					break;
				}
			}
			// recompute the chunk CRC
			long crc = 4294967295L;
			// The CRC covers the four type bytes and the palette data, and is written big-endian
			// right after the data. Without this step the edited chunk would fail its checksum.
			for (int n = 0; n < length + 4; n++) {
				crc = table[(int) ((crc ^ png[pos + n]) & 0xffL)] ^ crc >> 8;
			}
			long checksum = crc ^ 0xffffffffL;
			for (int n = 0; n < 4; n++) {
				png[pos + 4 + length + n] = (byte) (int) (checksum >> (3 - n) * 8 & 0xffL);
			}
			break;
		}
		return png;
	}

	public final int toUnsigned(byte value) {
		return value & 0xff;
	}

	/**
	 * Nulls the elements of an Object array, recursing into nested arrays, and stops at the first
	 * null element. A primitive array fails the cast and is left untouched, so an int[][] loses
	 * its rows but each int[] keeps its values.
	 */
	public static final void clearArray(Object value) {
		if (value == null) {
			return;
		}
		if (value.getClass().isArray()) {
			try {
				Object[] items = (Object[]) value;
				for (int i = 0; i < items.length; i++) {
					if (!(items[i] instanceof Object)) {
						return;
					}
					if (items[i].getClass().isArray()) {
						clearArray(items[i]);
					}
					items[i] = null;
				}
				return;
			} catch (ClassCastException e) {
				return;
			}
		}
	}

	/**
	 * Releases every Sprite in a possibly nested array. A non-array that is not a Sprite, or a
	 * primitive array, fails the cast and prints a trace instead.
	 */
	public static final void disposeAll(Object value) {
		if (value == null) {
			return;
		}
		try {
			if (value.getClass().isArray()) {
				Object[] items = (Object[]) value;
				for (int i = 0; i < items.length; i++) {
					disposeAll(items[i]);
				}
				return;
			}
			((Sprite) value).release();
			return;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Releases every Pooled object in a possibly nested array and clears the pooled layers after
	 * each one.
	 */
	public static final void releasePooled(Object value) {
		if (value == null) {
			return;
		}
		try {
			if (value.getClass().isArray()) {
				Object[] items = (Object[]) value;
				for (int i = 0; i < items.length; i++) {
					releasePooled(items[i]);
				}
				return;
			}
			((Pooled) value).release();
			Pooled.clearLayers();
			return;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * (0x01, 0xF4) gives 500.
	 */
	public static final int toUnsignedShort(byte high, byte low) {
		return (high & 0xff) << 8 | low & 0xff;
	}

	// reads a four-level table of 16-bit values, each level prefixed by its length
	public static final int[][][][] parseShortTable(byte[] data) {
		int[][][][] table = null;
		if (data != null && data.length > 0) {
			int pos = 0;
			// Each count is an unsigned 16-bit prefix, read as 2 bytes, that sizes the next level.
			// Null or empty data returns null.
			table = new int[toUnsignedShort(data[0], data[1])][][][];
			pos += 2;
			for (int i = 0; i < table.length; i++) {
				table[i] = new int[toUnsignedShort(data[pos], data[pos + 1])][][];
				pos += 2;
				for (int j = 0; j < table[i].length; j++) {
					table[i][j] = new int[toUnsignedShort(data[pos], data[pos + 1])][];
					pos += 2;
					for (int k = 0; k < table[i][j].length; k++) {
						table[i][j][k] = new int[toUnsignedShort(data[pos], data[pos + 1])];
						pos += 2;
						for (int n = 0; n < table[i][j][k].length; n++) {
							// Leaf values are sign-extended by the short cast on the high byte, so
							// the bytes FF FF give -1 while counts stay unsigned.
							table[i][j][k][n] = (short) ((data[pos] & 0xff) << 8) | (short) (data[pos + 1] & 0xff);
							pos += 2;
						}
					}
				}
			}
		}
		return table;
	}

	/**
	 * Resource names of this kind are wrapped as "_" + name + "#".
	 */
	public final byte[] loadPrefixedResource(String name) {
		return resources.get(new StringBuffer().append("_").append(name).append("#").toString());
	}

	public final void setFriendlyOpponent(int team) {
		// Setting 2 decides whether the user's team 0 plays at home (0) or away.
		if (getSlot((byte) 2) == 0) {
			friendlyFixture[0] = 0;
			friendlyFixture[1] = team;
			return;
		}
		friendlyFixture[0] = team;
		friendlyFixture[1] = 0;
	}

	public final boolean isLeagueFinished() {
		if (leagueMatchIndex == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the live fixture row, so writes through it change the schedule. In league mode the
	 * index must not be -1.
	 */
	public final int[] currentFixture() {
		if (gameMode == 1) {
			return leagueMatches[leagueMatchIndex];
		}
		if (gameMode == 2) {
			return cupMatches[cupMatchIndex];
		}
		return friendlyFixture;
	}

	public final void setFormation(int formation, int side) {
		formations[side] = formation;
	}

	public final void setTactic(int tactic, int side) {
		tactics[side] = tactic;
	}

	/**
	 * Scores are written into the live schedule row; finishMatch and buildTable read them back
	 * from there.
	 */
	public final void setLeagueScore(int home, int away) {
		leagueMatches[leagueMatchIndex][2] = home;
		leagueMatches[leagueMatchIndex][3] = away;
	}

	public final void setLeagueScoreAt(int match, int home, int away) {
		leagueMatches[match][2] = home;
		leagueMatches[match][3] = away;
	}

	/**
	 * Columns 4 and 5 receive the penalties; simulateMatch returns 999 there when no shootout took
	 * place.
	 */
	public final void setCupScore(int home, int away, int penaltiesHome, int penaltiesAway) {
		cupMatches[cupMatchIndex][2] = home;
		cupMatches[cupMatchIndex][3] = away;
		cupMatches[cupMatchIndex][4] = penaltiesHome;
		cupMatches[cupMatchIndex][5] = penaltiesAway;
	}

	/**
	 * Errors such as an index outside cupMatches are printed and ignored, so the score is simply
	 * not stored.
	 */
	public final void setCupScoreAt(int match, int home, int away, int penaltiesHome, int penaltiesAway) {
		try {
			cupMatches[match][2] = home;
			cupMatches[match][3] = away;
			cupMatches[match][4] = penaltiesHome;
			cupMatches[match][5] = penaltiesAway;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void advanceKnockoutMatch() {
		// round 3..5 maps to knockout match 0 or 1, then 4, then 6 along the user's side.
		cupMatchIndex = knockoutPath[bracketSide][round - 3];
	}

	/**
	 * In group rounds 0, 1 and 2 the user's match is group 0's first pairing: match 0, 1 or 2.
	 */
	public final void selectCupMatch() {
		if (round > 2) {
			advanceKnockoutMatch();
			return;
		}
		cupMatchIndex = groupPairings[round][0];
	}

	/**
	 * Picks the first unplayed match involving team 0. If none is found, the index stays at 0
	 * after a finished league, or at its current value otherwise.
	 */
	public final void selectLeagueMatch() {
		if (leagueMatchIndex == -1) {
			leagueMatchIndex = 0;
		}
		for (int i = 0; i < leagueMatches.length; i++) {
			if ((leagueMatches[i][0] == 0 || leagueMatches[i][1] == 0) && leagueMatches[i][2] == 999) {
				leagueMatchIndex = i;
				return;
			}
		}
	}

	/**
	 * Returns home goals, away goals, home penalties and away penalties. Penalties are 999 unless
	 * a shootout was allowed and needed.
	 */
	public final int[] simulateMatch(int home, int away, boolean noPenalties) {
		int[] strength;
		// Chances are the gap in column-5 strength plus 0 or 1. For strengths 10 and 7 that gives
		// 3 or 4.
		int chances = Math.abs((strength = new int[] {teamStats[home][5], teamStats[away][5]})[0] - strength[1]) + randomInt(2);
		int homeExtra = 0;
		int awayExtra = 0;
		int homeGoals = 0;
		int awayGoals = 0;
		int homeChances;
		int awayChances;
		// Equal strengths ignore that count and always give three home chances and two away
		// chances.
		if (strength[0] == strength[1]) {
			homeChances = 3;
			awayChances = 2;
		} else if (strength[0] > strength[1]) {
			if (strength[0] - strength[1] <= 3) {
				// With 3 chances and home ahead by 3, home gets 3 * 6 / 10 = 1 chance and away the
				// other 2.
				homeChances = chances * 6 / 10;
				awayChances = chances - homeChances;
			} else {
				homeChances = chances * 8 / 10;
				awayChances = chances - homeChances;
			}
		} else if (strength[1] - strength[0] <= 3) {
			homeChances = chances * 5 / 10;
			awayChances = chances - homeChances;
		} else {
			homeChances = chances * 7 / 10;
			awayChances = chances - homeChances;
		}
		// Every chance is a coin flip for a goal.
		for (int i = 0; i < homeChances; i++) {
			if (randomInt(2) == 1) {
				homeGoals++;
			}
		}
		for (int i = 0; i < awayChances; i++) {
			if (randomInt(2) == 1) {
				awayGoals++;
			}
		}
		int homePenalties = 999;
		int awayPenalties = 999;
		// Shootouts run only when allowed and the score is level. Each side scores 0 to 5, and a
		// tie gives one side an extra goal, so compareFixture always finds a winner.
		if (!noPenalties && homeGoals == awayGoals) {
			homePenalties = randomInt(6);
			awayPenalties = randomInt(6);
			if (homePenalties == awayPenalties) {
				if (randomInt(2) == 0) {
					homePenalties++;
				} else {
					awayPenalties++;
				}
			}
		}
		return new int[] {homeGoals, awayGoals, homePenalties, awayPenalties};
	}

	/**
	 * Updates streaks, budget and achievements for the match just reported. It returns two arrays,
	 * the reward codes (0 clean sheet, 1 third win, 2 league title, 3 league runner-up, 4 cup win,
	 * 5 lost final) and the unlocked achievement ids. An empty list becomes {-1}.
	 */
	public final int[][] evaluateRewards(int goalsFor, int goalsAgainst) {
		Vector rewards = new Vector();
		Vector unlocked = new Vector();
		if (goalsFor >= 10) {
			achievements[6] = true;
			unlocked.addElement(new Integer(6));
		}
		if (goalsFor > goalsAgainst) {
			winStreak++;
			if (winStreak == 3) {
				addBudget(3);
				winStreak = 0;
				rewards.addElement(new Integer(1));
			}
			if (goalsAgainst == 0) {
				addBudget(1);
				rewards.addElement(new Integer(0));
			}
		}
		switch (gameMode) {
			case 1:
				{
					int[][] userMatches = getTeamMatches(0);
					int[][] table = buildTable(leagueTeams);
					// The user's fourteenth league match having a score means the season is over,
					// so the final table decides the title.
					if (userMatches[userMatches.length - 1][2] != 999) {
						if (table[0][0] == 0) {
							switch (leagueSettings[3]) {
								case 0:
									achievements[0] = true;
									unlocked.addElement(new Integer(0));
									break;
								case 1:
									achievements[1] = true;
									unlocked.addElement(new Integer(1));
									break;
								case 2:
									achievements[2] = true;
									unlocked.addElement(new Integer(2));
									break;
								default:
									break;
							}
							if (table[0][4] == 0) {
								achievements[7] = true;
								unlocked.addElement(new Integer(7));
								// Table column 4 counts losses and column 3 draws, so achievement
								// 8 needs a title with every match won.
								if (table[0][3] == 0) {
									achievements[8] = true;
									unlocked.addElement(new Integer(8));
								}
							}
							leagueWins++;
							if (leagueWins == 3) {
								achievements[10] = true;
								unlocked.addElement(new Integer(10));
							}
							addBudget(10);
							rewards.addElement(new Integer(2));
						} else if (table[1][0] == 0) {
							addBudget(5);
							rewards.addElement(new Integer(3));
						}
						int homePlace = 0;
						int awayPlace = 0;
					}
					break;
				}
			case 2:
				// finishMatch advances round to 6 after the final before this runs, so the check
				// sees the finished final; a winner is not eliminated by its last match.
				if (round == 6) {
					if (!isEliminated(0)) {
						switch (cupSettings[3]) {
							case 0:
								achievements[3] = true;
								unlocked.addElement(new Integer(3));
								break;
							case 1:
								achievements[4] = true;
								unlocked.addElement(new Integer(4));
								break;
							case 2:
								achievements[5] = true;
								unlocked.addElement(new Integer(5));
								break;
							default:
								break;
						}
						cupWins++;
						if (cupWins == 3) {
							achievements[11] = true;
							unlocked.addElement(new Integer(11));
						}
						if (groupAllWon) {
							achievements[9] = true;
							unlocked.addElement(new Integer(9));
						}
						addBudget(10);
						rewards.addElement(new Integer(4));
						break;
					}
					addBudget(5);
					rewards.addElement(new Integer(5));
				}
				break;
			default:
				break;
		}
		int[][] result = new int[2][];
		if (rewards.size() != 0) {
			result[0] = new int[rewards.size()];
			for (int i = 0; i < result[0].length; i++) {
				result[0][i] = ((Integer) rewards.elementAt(i)).intValue();
			}
			rewards.removeAllElements();
		} else {
			result[0] = new int[] {-1};
		}
		if (unlocked.size() != 0) {
			result[1] = new int[unlocked.size()];
			for (int i = 0; i < result[1].length; i++) {
				result[1][i] = ((Integer) unlocked.elementAt(i)).intValue();
			}
			unlocked.removeAllElements();
		} else {
			result[1] = new int[] {-1};
		}
		return result;
	}

	/**
	 * Called when a match period ends. Before the last period it only asks for the next match
	 * view. At the end of a league or cup match it clears the shared player state, simulates the
	 * other fixtures of the round, advances the competition and saves it, then reports the result
	 * with a status code.
	 */
	public final Message finishMatch(int goalsFor, int goalsAgainst) {
		if (gameMode != 2 && gameMode != 1) {
			// matchPeriod 0 is the last of the cycle, so the result is reported; other periods request
			// the next match view.
			if (matchPeriod == 0) {
				clearUsed();
				clearPool();
				return new Message(2, menuCommand, Message.pack(buildResult(goalsFor, goalsAgainst, "a".getBytes())), null);
			}
			return new Message(2, matchCommand, null, null);
		}
		if (matchPeriod == 0) {
			byte[] status = null;
			clearUsed();
			clearPool();
			clearQueue();
			if (gameMode == 1) {
				// play the other matches of this round
				for (int match = leagueMatchIndex + 1; match < leagueMatchIndex + 4; match++) {
					int[] score = simulateMatch(leagueMatches[match][0], leagueMatches[match][1], true);
					setLeagueScoreAt(match, score[0], score[1]);
				}
				int[][] userMatches = getTeamMatches(0);
				int[][] played = userMatches;
				// Status "0" ends the season and "n" moves to the next league round.
				if (userMatches[userMatches.length - 1][2] != 999) {
					leagueMatchIndex = -1;
					status = "0".getBytes();
				} else {
					status = "n".getBytes();
				}
				saveLeague();
			} else if (gameMode == 2) {
				if (groupStage) {
					// Group 0 holds the user, whose match in this round is
					// groupPairings[round][0]; only its partner match is simulated there, while
					// every other group plays both pairings, offset by six matches per group.
					for (int group = 0; group < groupCount; group++) {
						if (group == 0) {
							int[] score = simulateMatch(cupMatches[groupPairings[round][1]][0], cupMatches[groupPairings[round][1]][1], true);
							setCupScoreAt(groupPairings[round][1], score[0], score[1], score[2], score[3]);
						} else {
							int[] score = simulateMatch(cupMatches[groupPairings[round][1] + group * 6][0], cupMatches[groupPairings[round][1] + group * 6][1], true);
							setCupScoreAt(groupPairings[round][1] + group * 6, score[0], score[1], score[2], score[3]);
							int[] otherScore = simulateMatch(cupMatches[groupPairings[round][0] + group * 6][0], cupMatches[groupPairings[round][0] + group * 6][1], true);
							setCupScoreAt(groupPairings[round][0] + group * 6, otherScore[0], otherScore[1], otherScore[2], otherScore[3]);
						}
					}
					round++;
					// After the third group round, the user stays in when ranked first or second
					// in group 0 (status "w"). Otherwise status "v" ends the cup. Column 2 of the
					// table counts wins, so 3 means a perfect group.
					if (round == 3) {
						int[] firstGroup = new int[4];
						System.arraycopy(cupTeams, 0, firstGroup, 0, 4);
						int groupPlace = 0;
						int[][] table = buildTable(firstGroup);
						int placeCount = 0;
						if (table[0][0] != 0 && table[1][0] != 0) {
							status = "v".getBytes();
							cupOver = true;
						} else {
							if (table[0][0] == 0 && table[0][2] == 3) {
								groupAllWon = true;
							} else if (table[1][0] == 0 && table[1][2] == 3) {
								groupAllWon = true;
							}
							status = "w".getBytes();
							groupStage = false;
						}
					} else {
						status = "2".getBytes();
					}
				} else {
					// In the quarter-finals the other quarter-final on the user's side and both
					// matches on the far side are simulated; in the semi-finals only match 5 is.
					// Knockout simulations allow shootouts so every match has a winner.
					switch (round) {
						case 3:
							if (knockoutPath[bracketSide][round - 3] == 0) {
								int[] score = simulateMatch(cupMatches[1][0], cupMatches[1][1], false);
								setCupScoreAt(1, score[0], score[1], score[2], score[3]);
							} else {
								int[] score = simulateMatch(cupMatches[0][0], cupMatches[0][1], false);
								setCupScoreAt(0, score[0], score[1], score[2], score[3]);
							}
							for (int match = 2; match < 4; match++) {
								int[] score = simulateMatch(cupMatches[match][0], cupMatches[match][1], false);
								setCupScoreAt(match, score[0], score[1], score[2], score[3]);
							}
							break;
						case 4:
							for (int match = 5; match < 6; match++) {
								int[] score = simulateMatch(cupMatches[match][0], cupMatches[match][1], false);
								setCupScoreAt(match, score[0], score[1], score[2], score[3]);
							}
							break;
						default:
							break;
					}
					round++;
					if (round == 4) {
						if (isEliminated(0)) {
							status = "v".getBytes();
							cupOver = true;
						} else {
							// Each winner is the side that is not eliminated. If the home team of
							// match 0 lost, its away team becomes the home team of semi-final 4.
							cupMatches[4][0] = isEliminated(cupMatches[0][0]) ? cupMatches[0][1] : cupMatches[0][0];
							cupMatches[4][1] = isEliminated(cupMatches[1][0]) ? cupMatches[1][1] : cupMatches[1][0];
							cupMatches[5][0] = isEliminated(cupMatches[2][0]) ? cupMatches[2][1] : cupMatches[2][0];
							cupMatches[5][1] = isEliminated(cupMatches[3][0]) ? cupMatches[3][1] : cupMatches[3][0];
							status = "2".getBytes();
						}
					} else if (round == 5) {
						if (isEliminated(0)) {
							status = "v".getBytes();
							cupOver = true;
						} else {
							cupMatches[6][0] = isEliminated(cupMatches[4][0]) ? cupMatches[4][1] : cupMatches[4][0];
							cupMatches[6][1] = isEliminated(cupMatches[5][0]) ? cupMatches[5][1] : cupMatches[5][0];
							status = "2".getBytes();
						}
					} else if (round == 6) {
						if (isEliminated(0)) {
							status = "v".getBytes();
						} else {
							status = "x".getBytes();
						}
						cupOver = true;
					}
				}
				// At round 3 the bracket is not yet built; setupKnockout saves the cup after
				// creating the knockout matches. A cup lost in the group is saved here, as over.
				if (round != 3 || cupOver) {
					saveCup();
				}
			}
			return new Message(2, menuCommand, Message.pack(buildResult(goalsFor, goalsAgainst, status)), null);
		}
		return new Message(2, matchCommand, null, null);
	}

	/**
	 * A goalsFor of -1 gives a null result. Without rewards the result is just the status.
	 * Otherwise progress is saved and the parts are "12", the status, then each list prefixed by
	 * its length. For example, one clean-sheet reward and no achievements gives "12", status, "1",
	 * "0", "1", "-1".
	 */
	private byte[][] buildResult(int goalsFor, int goalsAgainst, byte[] status) {
		byte[][] parts = null;
		if (goalsFor != -1) {
			int[][] rewards;
			if ((rewards = evaluateRewards(goalsFor, goalsAgainst))[0][0] == -1 && rewards[1][0] == -1) {
				(parts = new byte[1][])[0] = status;
			} else {
				saveProgress();
				parts = new byte[3 + rewards[0].length + 1 + rewards[1].length][];
				int index = 0;
				parts[index++] = "12".getBytes();
				parts[index++] = status;
				parts[index++] = String.valueOf(rewards[0].length).getBytes();
				for (int i = 0; i < rewards[0].length; i++) {
					parts[index++] = String.valueOf(rewards[0][i]).getBytes();
				}
				parts[index++] = String.valueOf(rewards[1].length).getBytes();
				for (int i = 0; i < rewards[1].length; i++) {
					parts[index++] = String.valueOf(rewards[1][i]).getBytes();
				}
			}
		}
		return parts;
	}

	/**
	 * Writes the cup state as a flat list of numbers whose order must match loadCup exactly. Each
	 * array is prefixed by its length, and the match count is written as rows times 6, so every
	 * row must have six columns.
	 */
	public final void saveCup() {
		byte[][] parts = new byte[6 + cupTeams.length + 1 + cupMatches.length * 6 + 1 + 1 + 1 + cupSettings.length + 1 + cupLineup.length][];
		int index = 0;
		parts[index++] = Message.encode(groupStage);
		parts[index++] = Message.encode(groupAllWon);
		parts[index++] = String.valueOf(round).getBytes();
		parts[index++] = String.valueOf(groupCount).getBytes();
		parts[index++] = Message.encode(cupOver);
		parts[index++] = String.valueOf(cupTeams.length).getBytes();
		for (int i = 0; i < cupTeams.length; i++) {
			parts[index++] = String.valueOf(cupTeams[i]).getBytes();
		}
		parts[index++] = String.valueOf(cupMatches.length * 6).getBytes();
		for (int i = 0; i < cupMatches.length; i++) {
			for (int j = 0; j < cupMatches[i].length; j++) {
				parts[index++] = String.valueOf(cupMatches[i][j]).getBytes();
			}
		}
		parts[index++] = String.valueOf(cupMatchIndex).getBytes();
		parts[index++] = String.valueOf(bracketSide).getBytes();
		parts[index++] = String.valueOf(cupSettings.length).getBytes();
		for (int i = 0; i < cupSettings.length; i++) {
			parts[index++] = String.valueOf(cupSettings[i]).getBytes();
		}
		parts[index++] = String.valueOf(cupLineup.length).getBytes();
		for (int i = 0; i < cupLineup.length; i++) {
			parts[index++] = String.valueOf(cupLineup[i]).getBytes();
		}
		putRecord("EUROCUP", Message.pack(parts));
		commitRecords();
	}

	/**
	 * Writes the league state in the order loadLeague reads it. The match count is stored as rows
	 * times 4.
	 */
	public final void saveLeague() {
		byte[][] parts = new byte[2 + leagueTeams.length + 1 + leagueMatches.length * 4 + 1 + leagueLineup.length + 1 + leagueSettings.length][];
		int index = 0;
		parts[index++] = String.valueOf(leagueMatchIndex).getBytes();
		parts[index++] = String.valueOf(leagueTeams.length).getBytes();
		for (int i = 0; i < leagueTeams.length; i++) {
			parts[index++] = String.valueOf(leagueTeams[i]).getBytes();
		}
		parts[index++] = String.valueOf(leagueMatches.length * 4).getBytes();
		for (int i = 0; i < leagueMatches.length; i++) {
			for (int j = 0; j < leagueMatches[i].length; j++) {
				parts[index++] = String.valueOf(leagueMatches[i][j]).getBytes();
			}
		}
		parts[index++] = String.valueOf(leagueLineup.length).getBytes();
		for (int i = 0; i < leagueLineup.length; i++) {
			parts[index++] = String.valueOf(leagueLineup[i]).getBytes();
		}
		parts[index++] = String.valueOf(leagueSettings.length).getBytes();
		for (int i = 0; i < leagueSettings.length; i++) {
			parts[index++] = String.valueOf(leagueSettings[i]).getBytes();
		}
		putRecord("LEAGUE", Message.pack(parts));
		commitRecords();
	}

	/**
	 * Any read failure, including a missing record, marks the league invalid. Fields read before
	 * the failure keep their new values.
	 */
	public final void loadLeague() {
		try {
			Message record = new Message(2, "", store.getBytes("LEAGUE", false), null);
			leagueMatchIndex = record.readInt();
			clearArray(leagueTeams);
			int teamCount = record.readInt();
			leagueTeams = new int[teamCount];
			for (int i = 0; i < teamCount; i++) {
				leagueTeams[i] = record.readInt();
			}
			clearArray(leagueMatches);
			int matchCount = record.readInt() / 4;
			leagueMatches = new int[matchCount][4];
			for (int i = 0; i < matchCount; i++) {
				for (int j = 0; j < 4; j++) {
					leagueMatches[i][j] = record.readInt();
				}
			}
			clearArray(leagueLineup);
			int lineupCount = record.readInt();
			leagueLineup = new int[lineupCount];
			for (int i = 0; i < lineupCount; i++) {
				leagueLineup[i] = record.readInt();
			}
			clearArray(leagueSettings);
			int settingCount = record.readInt();
			leagueSettings = new byte[settingCount];
			for (int i = 0; i < settingCount; i++) {
				leagueSettings[i] = (byte) record.readInt();
			}
			return;
		} catch (Exception e) {
			leagueInvalid = true;
			return;
		}
	}

	/**
	 * Any read failure marks the cup as over. Fields read before the failure keep their new
	 * values.
	 */
	public final void loadCup() {
		try {
			Message record = new Message(2, "", store.getBytes("EUROCUP", false), null);
			groupStage = record.readBoolean();
			groupAllWon = record.readBoolean();
			round = record.readInt();
			groupCount = record.readInt();
			cupOver = record.readBoolean();
			clearArray(cupTeams);
			int teamCount = record.readInt();
			cupTeams = new int[teamCount];
			for (int i = 0; i < teamCount; i++) {
				cupTeams[i] = record.readInt();
			}
			clearArray(cupMatches);
			int matchCount = record.readInt() / 6;
			cupMatches = new int[matchCount][6];
			for (int i = 0; i < matchCount; i++) {
				for (int j = 0; j < 6; j++) {
					cupMatches[i][j] = record.readInt();
				}
			}
			cupMatchIndex = record.readInt();
			bracketSide = record.readInt();
			clearArray(cupSettings);
			int settingCount = record.readInt();
			cupSettings = new byte[settingCount];
			for (int i = 0; i < settingCount; i++) {
				cupSettings[i] = (byte) record.readInt();
			}
			clearArray(cupLineup);
			int lineupCount = record.readInt();
			cupLineup = new int[lineupCount];
			for (int i = 0; i < lineupCount; i++) {
				cupLineup[i] = record.readInt();
			}
			return;
		} catch (Exception e) {
			cupOver = true;
			return;
		}
	}

	/**
	 * Writes progress in the order loadProgress reads it. The upgrade count is stored as rows
	 * times 5, and budget and win streak come last.
	 */
	public final void saveProgress() {
		byte[][] parts = new byte[5 + achievements.length + 1 + playerUpgrades.length * 5 + 1 + 1][];
		int index = 0;
		parts[index++] = Message.encode(vibrationEnabled);
		parts[index++] = String.valueOf(leagueWins).getBytes();
		parts[index++] = String.valueOf(cupWins).getBytes();
		parts[index++] = Message.encode(groupAllWon);
		parts[index++] = String.valueOf(achievements.length).getBytes();
		for (int i = 0; i < achievements.length; i++) {
			parts[index++] = Message.encode(achievements[i]);
		}
		parts[index++] = String.valueOf(playerUpgrades.length * 5).getBytes();
		for (int i = 0; i < playerUpgrades.length; i++) {
			for (int j = 0; j < 5; j++) {
				parts[index++] = String.valueOf(playerUpgrades[i][j]).getBytes();
			}
		}
		parts[index++] = String.valueOf(budget).getBytes();
		parts[index] = String.valueOf(winStreak).getBytes();
		putRecord("GR", Message.pack(parts));
		commitRecords();
	}

	/**
	 * League and cup are loaded first and handle their own failures. A missing or short GR record
	 * triggers a full reset, which writes a fresh one.
	 */
	public final void loadProgress() {
		try {
			loadLeague();
			loadCup();
			Message record = new Message(2, "", store.getBytes("GR", false), null);
			vibrationEnabled = record.readBoolean();
			leagueWins = record.readInt();
			cupWins = record.readInt();
			groupAllWon = record.readBoolean();
			int achievementCount = record.readInt();
			for (int i = 0; i < achievementCount; i++) {
				achievements[i] = record.readBoolean();
			}
			clearArray(playerUpgrades);
			int rows = record.readInt() / 5;
			// The table is always sized from playerInfo, so a stored record with fewer rows leaves
			// the remaining rows at zero.
			playerUpgrades = new int[playerInfo.length][5];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < 5; j++) {
					playerUpgrades[i][j] = record.readInt();
				}
			}
			budget = record.readInt();
			winStreak = record.readInt();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			resetProgress(true);
			return;
		}
	}

	/**
	 * With false this only rewrites the current progress. With true it first restores defaults:
	 * budget 3, no achievements, no upgrades, league and cup unusable, and fresh settings.
	 */
	public final void resetProgress(boolean reset) {
		if (reset) {
			soundEnabled = false;
			vibrationEnabled = false;
			leagueWins = 0;
			cupWins = 0;
			budget = 3;
			winStreak = 0;
			for (int i = 0; i < achievements.length; i++) {
				achievements[i] = false;
			}
			playerUpgrades = new int[playerInfo.length][5];
			for (int i = 0; i < playerUpgrades.length; i++) {
				for (int j = 0; j < playerUpgrades[i].length; j++) {
					playerUpgrades[i][j] = 0;
				}
			}
			cupOver = true;
			leagueInvalid = true;
			init();
		}
		saveProgress();
	}

	public final void addBudget(int amount) {
		budget += amount;
	}

	public final void spendBudget(int amount) {
		budget -= amount;
	}

	/**
	 * Starts a new league with the identity lineup, then draws opponents and builds the 56
	 * fixtures. The user's team 0 always sits in slot 0.
	 */
	public final void startLeague() {
		leagueLineup = new int[25];
		for (int i = 0; i < leagueLineup.length; i++) {
			leagueLineup[i] = i;
		}
		leagueInvalid = false;
		leagueTeams = new int[8];
		for (int i = 0; i < leagueTeams.length; i++) {
			leagueTeams[i] = -1;
		}
		leagueTeams[0] = 0;
		// draw five distinct random opponents
		for (int slot = 1; slot < 6; slot++) {
			// Slots 1 to 5 take distinct ids from 1 to 7; a repeated draw retries the same slot.
			int team = randomInt(7) + 1;
			int unique = 1;
			for (int other = 1; other < 6; other++) {
				if (leagueTeams[other] == team) {
					unique = 0;
					break;
				}
			}
			if (unique == 1) {
				leagueTeams[slot] = team;
			} else {
				slot--;
			}
		}
		int next = 6;
		// The two ids not drawn fill slots 6 and 7 in ascending order. If 3, 1, 6, 2 and 7 were
		// drawn, slots 6 and 7 get 4 and 5.
		for (int team = 1; team < 8; team++) {
			int unique = 1;
			for (int other = 1; other < 6; other++) {
				if (leagueTeams[other] == team) {
					unique = 0;
					break;
				}
			}
			if (unique == 1) {
				leagueTeams[next] = team;
				if (++next >= 8) {
					break;
				}
			}
		}
		buildLeagueSchedule();
		leagueMatchIndex = 0;
	}

	public final boolean isCupKnockout() {
		if (getCurrentMode() == 2 && !groupStage) {
			return true;
		}
		return false;
	}

	/**
	 * True only for the cup final, round 5.
	 */
	public final boolean isCupFinal() {
		if (isLateStage() && getCurrentMode() == 2 && round == 5) {
			return true;
		}
		return false;
	}

	public final boolean isLateStage() {
		if (getCurrentMode() == 1 && isLeagueLate() || getCurrentMode() == 2 && !groupStage) {
			return true;
		}
		return false;
	}

	/**
	 * From index 40 on, that is from the eleventh four-match round, the league counts as late.
	 */
	public final boolean isLeagueLate() {
		if (leagueMatchIndex != -1 && leagueMatchIndex >= 40) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing outside round 3. Quarter-finals pair the group winners and runners-up
	 * crosswise: first of group 0 against second of group 2, second of group 0 against first of
	 * group 2, and the same for groups 1 and 3. Matches 4 to 6 hold 0-0 placeholders until
	 * finishMatch fills in the winners.
	 */
	public final void setupKnockout() {
		if (round == 3) {
			int[][][] tables = new int[groupCount][][];
			for (int group = 0; group < groupCount; group++) {
				int[] groupTeams = new int[4];
				System.arraycopy(cupTeams, group * 4, groupTeams, 0, 4);
				tables[group] = buildTable(groupTeams);
			}
			cupMatches = new int[7][];
			cupMatches[0] = new int[] {tables[0][0][0], tables[2][1][0], 999, 999, 999, 999};
			cupMatches[1] = new int[] {tables[0][1][0], tables[2][0][0], 999, 999, 999, 999};
			cupMatches[2] = new int[] {tables[1][0][0], tables[3][1][0], 999, 999, 999, 999};
			cupMatches[3] = new int[] {tables[1][1][0], tables[3][0][0], 999, 999, 999, 999};
			cupMatches[4] = new int[] {0, 0, 999, 999, 999, 999};
			cupMatches[5] = new int[] {0, 0, 999, 999, 999, 999};
			cupMatches[6] = new int[] {0, 0, 999, 999, 999, 999};
			if (tables[0][0][0] == 0) {
				bracketSide = 0;
			} else {
				bracketSide = 1;
			}
			cupMatchIndex = knockoutPath[bracketSide][0];
			saveCup();
		}
	}

	/**
	 * Starts a new cup: team 0 in slot 0, 13 distinct random ids from 1 to 15 in slots 1 to 13,
	 * and the two unused ids in slots 14 and 15. Consecutive blocks of four form the groups.
	 */
	public final void startCup() {
		cupLineup = new int[25];
		for (int i = 0; i < cupLineup.length; i++) {
			cupLineup[i] = i;
		}
		groupStage = true;
		groupAllWon = false;
		round = 0;
		bracketSide = 0;
		groupCount = 4;
		cupMatches = new int[groupCount * 6][];
		cupOver = false;
		cupTeams = new int[16];
		cupTeams[0] = 0;
		for (int slot = 1; slot < 14; slot++) {
			int team = randomInt(15) + 1;
			int unique = 1;
			for (int other = 1; other < 14; other++) {
				if (cupTeams[other] == team) {
					unique = 0;
					break;
				}
			}
			if (unique == 1) {
				cupTeams[slot] = team;
			} else {
				slot--;
			}
		}
		int next = 14;
		for (int team = 1; team < 16; team++) {
			int unique = 1;
			for (int other = 1; other < 16; other++) {
				if (cupTeams[other] == team) {
					unique = 0;
					break;
				}
			}
			if (unique == 1) {
				cupTeams[next++] = team;
				if (next >= 16) {
					break;
				}
			}
		}
		// every team meets the later teams of its group of four
		int match = 0;
		for (int i = 0; i < cupTeams.length; i++) {
			int opponents = 0;
			switch (i % 4) {
				case 0:
					opponents = 3;
					break;
				case 1:
					opponents = 2;
					break;
				case 2:
					opponents = 1;
					break;
				case 3:
					opponents = 0;
					break;
				default:
					break;
			}
			if (opponents != 0) {
				// Each group yields t0-t1, t0-t2, t0-t3, t1-t2, t1-t3 and t2-t3, giving 24 rows
				// for the four groups.
				for (int j = i + 1; j < i + opponents + 1 && j < cupTeams.length; j++) {
					cupMatches[match++] = new int[] {cupTeams[i], cupTeams[j], 999, 999, 999, 999};
				}
			}
		}
		// Only match 1 is reversed, so the user plays t2-t0 away in the second group round,
		// between two home matches.
		int swap = cupMatches[1][0];
		cupMatches[1][0] = cupMatches[1][1];
		cupMatches[1][1] = swap;
	}

	public final int getTeam(int slot) {
		if (gameMode == 2) {
			return cupTeams[slot];
		}
		return leagueTeams[slot];
	}

	/**
	 * Maps schedule slots to team ids and appends each pair that is not yet present. The duplicate
	 * check can stop at the first empty row because rows are filled in order.
	 */
	public final void buildLeagueSchedule() {
		leagueMatches = new int[56][4];
		for (int i = 0; i < leagueMatches.length; i++) {
			leagueMatches[i][0] = -1;
			leagueMatches[i][1] = -1;
			leagueMatches[i][2] = 999;
			leagueMatches[i][3] = 999;
		}
		for (int i = 0; i < leagueSchedule.length; i++) {
			int home = getTeam(leagueSchedule[i][0]);
			int away = getTeam(leagueSchedule[i][1]);
			int exists = 0;
			for (int match = 0; match < leagueMatches.length; match++) {
				if (home == leagueMatches[match][0] && away == leagueMatches[match][1]) {
					exists = 1;
					break;
				}
				if (leagueMatches[match][0] == -1) {
					break;
				}
			}
			if (exists == 0) {
				for (int match = 0; match < leagueMatches.length; match++) {
					if (leagueMatches[match][0] == -1) {
						leagueMatches[match][0] = home;
						leagueMatches[match][1] = away;
						break;
					}
				}
			}
		}
	}

	/**
	 * Collects up to 14 league matches, 3 cup group matches, or from round 4 on the one unplayed
	 * cup match for the team. When fewer are found, the array keeps null entries at the end.
	 */
	public final int[][] getTeamMatches(int team) {
		int[][] source = null;
		int[][] found = null;
		switch (gameMode) {
			case 1:
				found = new int[14][];
				source = leagueMatches;
				break;
			case 2:
				if (round <= 3) {
					found = new int[3][];
				} else {
					found = new int[1][];
				}
				source = cupMatches;
				break;
			default:
				break;
		}
		int count = 0;
		for (int i = 0; i < source.length; i++) {
			if (source[i][0] == team || source[i][1] == team) {
				if (gameMode == 2 && round > 3) {
					if (source[i][2] == 999) {
						found[count] = source[i];
						count++;
						if (count >= found.length) {
							return found;
						}
					}
				} else {
					found[count] = source[i];
					count++;
					if (count >= found.length) {
						return found;
					}
				}
			}
		}
		return found;
	}

	// 0 when the team lost the match, 1 when it won, -1 when it did not play it
	public final int compareFixture(int match, int team) {
		// Rows with equal sides, such as the 0-0 knockout placeholders, and unplayed rows count as
		// not played. A level score is settled by penalties: an away team level at 1-1 that wins
		// the shootout 4-3 returns 1.
		if (cupMatches[match][0] != cupMatches[match][1] && (cupMatches[match][0] == team || cupMatches[match][1] == team) && cupMatches[match][2] != 999) {
			int isHome = cupMatches[match][0] == team ? 1 : 0;
			if (cupMatches[match][2] == cupMatches[match][3]) {
				if (isHome != 0) {
					if (cupMatches[match][4] < cupMatches[match][5]) {
						return 0;
					}
					return 1;
				}
				if (cupMatches[match][4] < cupMatches[match][5]) {
					return 1;
				}
				return 0;
			}
			if (isHome != 0) {
				if (cupMatches[match][2] < cupMatches[match][3]) {
					return 0;
				}
				return 1;
			}
			if (cupMatches[match][2] < cupMatches[match][3]) {
				return 1;
			}
			return 0;
		}
		return -1;
	}

	/**
	 * The latest played cup match of the team decides the result. A team with no played match is
	 * not eliminated.
	 */
	public final boolean isEliminated(int team) {
		int match = cupMatches.length - 1;
		while (match >= 0) {
			switch (compareFixture(match, team)) {
				case 0:
					return true;
				case 1:
					return false;
				default:
					match--;
					continue;
			}
		}
		return false;
	}

	/**
	 * Returns the team's goals in its latest played cup match, or -1 if it has played none.
	 */
	public final int getLastGoals(int team) {
		int match = cupMatches.length - 1;
		while (match >= 0) {
			if (cupMatches[match][0] != team && cupMatches[match][1] != team || cupMatches[match][1] == cupMatches[match][0] || cupMatches[match][2] == 999) {
				match--;
				continue;
			}
			if (cupMatches[match][0] == team) {
				return cupMatches[match][2];
			}
			return cupMatches[match][3];
		}
		return -1;
	}

	// rows: team, played, won, drawn, lost, points, goal difference
	public final int[][] buildTable(int[] teams) {
		// Rows are inserted in order of points, then goal difference, then matches played, all
		// descending. A row that ties on every key goes after the existing equal rows, so input
		// order breaks full ties.
		int[] sortKeys = {5, 6, 1};
		boolean[] descending = {true, true, true};
		Vector rows = new Vector();
		for (int t = 0; t < teams.length; t++) {
			int[] row;
			(row = new int[7])[0] = teams[t];
			int[][] matches = getTeamMatches(teams[t]);
			for (int m = 0; m < matches.length; m++) {
				if (matches[m][2] != 999) {
					row[1]++;
					if (matches[m][0] == teams[t]) {
						// Goal difference is taken from the home side's view and negated for the
						// away side; a 1-3 away win adds 2.
						row[6] += matches[m][2] - matches[m][3];
					} else {
						row[6] -= matches[m][2] - matches[m][3];
					}
					if (matches[m][2] == matches[m][3]) {
						row[3]++;
						row[5]++;
					} else if (matches[m][0] == teams[t] && matches[m][2] - matches[m][3] > 0
							|| matches[m][1] == teams[t] && matches[m][2] - matches[m][3] < 0) {
						row[2]++;
						row[5] += 3;
					} else {
						row[4]++;
					}
				}
			}
			int inserted = 0;
			int position = 0;
			for (int r = 0; r < rows.size(); r++) {
				int[] other = (int[]) rows.elementAt(r);
				for (int k = 0; k < sortKeys.length; k++) {
					int diff;
					if ((diff = (row[sortKeys[k]] - other[sortKeys[k]]) * (descending[k] ? 1 : -1)) > 0) {
						rows.insertElementAt(row, r);
						inserted = 1;
						break;
					}
					if (diff != 0) {
						break;
					}
				}
				if (inserted != 0) {
					break;
				}
			}
			if (inserted == 0) {
				rows.addElement(row);
			}
		}
		int[][] table = new int[rows.size()][];
		rows.copyInto(table);
		rows.removeAllElements();
		return table;
	}

	/**
	 * In the cup, grouped mode gives 16 table rows with group g in rows 4g to 4g+3, while
	 * ungrouped mode returns the live match rows. League mode gives the league table. Friendly
	 * mode or any error gives null.
	 */
	public final int[][] getStandings(boolean grouped) {
		try {
			if (gameMode == 2) {
				if (grouped) {
					int row = 0;
					int column = 0;
					int[][] table = new int[16][];
					for (int i = 0; i < table.length; i++) {
						table[i] = new int[7];
					}
					for (int group = 0; group < groupCount; group++) {
						int[] groupTeams = new int[4];
						System.arraycopy(cupTeams, group * 4, groupTeams, 0, 4);
						int offset = 0;
						System.arraycopy(buildTable(groupTeams), 0, table, group * 4, 4);
						int copied = 0;
					}
					return table;
				}
				return cupMatches;
			}
			if (gameMode == 1) {
				return buildTable(leagueTeams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static final void clearUsed() {
		for (int i = 0; i < usedFlags.length; i++) {
			usedFlags[i] = false;
		}
	}

	public static final void setUsed(int index, boolean used) {
		usedFlags[index] = used;
	}

	public static final void clearPool() {
		for (int i = 0; i < playerPool.length; i++) {
			playerPool[i] = 0;
		}
	}

	public static final void setPool(int index, int value) {
		playerPool[index] = value;
	}

	public static final int getPool(int index) {
		return playerPool[index];
	}

	public static final void setQueue(int index, int value) {
		queue[index] = value;
	}

	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static final int[] getQueue() {
		return queue;
	}

	public static final void clearQueue() {
		for (int i = 0; i < queue.length; i++) {
			queue[i] = 0;
		}
	}

	public final int[] getLineup() {
		switch (gameMode) {
			case 0:
				return friendlyLineup;
			case 1:
				return leagueLineup;
			case 2:
				return cupLineup;
			default:
				return null;
		}
	}

	public final void setLineup(int[] lineup) {
		switch (gameMode) {
			case 0:
				this.friendlyLineup = lineup;
				return;
			case 1:
				leagueLineup = lineup;
				return;
			case 2:
				cupLineup = lineup;
				break;
			default:
				break;
		}
	}

	/**
	 * Position 0 returns the user's starting eleven, lineup entries 0 to 10, with upgrades
	 * applied. Any other value returns the rows of group position + 1.
	 */
	public final int[][] getPlayers(int position) {
		if (position == 0) {
			int[] lineup = getLineup();
			return new int[][] {applyUpgrades(playerInfo[lineup[0]], playerUpgrades[lineup[0]]), applyUpgrades(playerInfo[lineup[1]], playerUpgrades[lineup[1]]), applyUpgrades(playerInfo[lineup[2]], playerUpgrades[lineup[2]]),
					applyUpgrades(playerInfo[lineup[3]], playerUpgrades[lineup[3]]), applyUpgrades(playerInfo[lineup[4]], playerUpgrades[lineup[4]]), applyUpgrades(playerInfo[lineup[5]], playerUpgrades[lineup[5]]),
					applyUpgrades(playerInfo[lineup[6]], playerUpgrades[lineup[6]]), applyUpgrades(playerInfo[lineup[7]], playerUpgrades[lineup[7]]), applyUpgrades(playerInfo[lineup[8]], playerUpgrades[lineup[8]]),
					applyUpgrades(playerInfo[lineup[9]], playerUpgrades[lineup[9]]), applyUpgrades(playerInfo[lineup[10]], playerUpgrades[lineup[10]])};
		}
		int total = 0;
		// When settings slot 3 is nonzero, the group's upgrades are overwritten, and this change
		// is kept. The user's 25 rows give a total that is halved for slot value 1, then shared
		// across 11 players and 5 skills: 110 points at value 1 give 55, 5 per player and 1 per
		// skill.
		if (getSlot((byte) 3) != 0) {
			for (int player = 0; player < 25; player++) {
				for (int skill = 0; skill < 5; skill++) {
					total += playerUpgrades[player][skill];
				}
			}
			if (getSlot((byte) 3) == 1) {
				total /= 2;
			}
			int perPlayer = total / 11;
			for (int row = 0; row < playerInfo.length; row++) {
				if (playerInfo[row][1] == position + 1) {
					int perSkill = perPlayer / 5;
					for (int skill = 0; skill < 5; skill++) {
						playerUpgrades[row][skill] = perSkill;
					}
				}
			}
		}
		Vector players = new Vector();
		for (int row = 0; row < playerInfo.length; row++) {
			if (playerInfo[row][1] == position + 1) {
				players.addElement(applyUpgrades(playerInfo[row], playerUpgrades[row]));
			}
		}
		int[][] result = new int[players.size()][];
		players.copyInto(result);
		players.removeAllElements();
		return result;
	}

	/**
	 * Names follow the current lineup order, and every entry must be below 25.
	 */
	public final String[] getLineupNames() {
		int[] lineup;
		String[] names = new String[(lineup = getLineup()).length];
		for (int i = 0; i < lineup.length; i++) {
			names[i] = playerNames[lineup[i]];
		}
		return names;
	}

	/**
	 * Works on a copy: column 4 is zeroed and each skill s from 0 to 7 in columns 8 to 12 becomes
	 * 100 - (7 - s - u) * 5. A skill of 3 with upgrade 1 gives 85, and 0 with no upgrade gives 65.
	 */
	public final int[] applyUpgrades(int[] stats, int[] upgrades) {
		int[] result = new int[stats.length];
		System.arraycopy(stats, 0, result, 0, stats.length);
		result[4] = 0;
		for (int i = 8; i <= 12; i++) {
			result[i] = 100 - (7 - result[i] - upgrades[i - 8]) * 5;
		}
		return result;
	}

	public final int loadSavedSelection() {
		int value;
		// Integer.MIN_VALUE from the store means no value is stored, so the default 5 is written.
		if ((value = store.getInt("BPIC")) != Integer.MIN_VALUE) {
			savedSelection = value;
		} else {
			setSavedSelection(5);
		}
		return savedSelection;
	}

	/**
	 * Saves and commits at once, so the choice survives even without a later progress save.
	 */
	public final void setSavedSelection(int selection) {
		this.savedSelection = selection;
		store.putInt("BPIC", this.savedSelection);
		store.commit();
	}
}
