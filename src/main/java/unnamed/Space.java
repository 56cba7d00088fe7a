package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The match's view of the pitch. World points are {x, height, z}: the screen x follows x, the
 * screen y follows z downward, and height lifts a point up. The art for pitch and players is
 * missing, so everything is drawn in plain shapes.
 */
public final class Space {

    /**
     * World units per pitch pixel for x, height and z.
     */
    public static final int[] size = {10, 10, 10};
    private static final int GRASS = 0x2E8B2E;
    private static final int LINE = 0xFFFFFF;
    private static final int NET = 0xB0B0B0;
    private static final int SHADOW = 0x1E5A1E;
    /**
     * Radius of the centre circle in world units.
     */
    private static final int CENTRE_RADIUS = 1500;
    /**
     * Ticks in one cycle of a unit's action; see isActionTick.
     */
    private static final int ACTION_TICKS = 8;
    /**
     * Ticks the nets shake after reset.
     */
    private static final int SHAKE_TICKS = 10;
    /**
     * The colours of Arena's edge arrows, left then right.
     */
    private static final int[] MARKER_COLORS = {0xFF6121, 0x29ECFF};

    private Arena game;
    /**
     * The user's side (settings slot 2): it swaps the two kits.
     */
    private int side;
    /**
     * The pitch in pitch pixels, {x, z}.
     */
    public int[] bounds = {Arena.PITCH_SIZE[0] / size[0], Arena.PITCH_SIZE[1] / size[2]};
    /**
     * The camera, centred on the screen.
     */
    public Mover mover;
    /**
     * Added to a marked point before its marker is drawn.
     */
    public int[] offset;
    public int[] leftPositions;
    public int[] rightPositions;
    /**
     * True while that side's marker is on screen, so Arena draws no edge arrow for it.
     */
    public boolean leftOnScreen;
    public boolean rightOnScreen;
    private byte[] playerStates = new byte[20];
    private int[] stateTicks = new int[20];
    private int shake;
    private int viewX;
    private int viewY;

    public Space(Arena game, int side) {
        this.game = game;
        this.side = side;
        mover = new Mover(this, Sprite.screenWidth / 2, Sprite.screenHeight / 2);
    }

    /**
     * A new {x, height, z} in pitch pixels; the camera keeps and changes what it gets.
     */
    public final int[] project(int[] world) {
        // Integer division truncates toward zero: x 15 gives 1 and x -15 gives -1, not -2.
        return new int[]{world[0] / size[0], world[1] / size[1], world[2] / size[2]};
    }

    /**
     * The top-left of the view in pitch pixels: axis 0 is x, axis 1 is z.
     */
    public final int getOffset(int axis) {
        return mover.getScreenCoord(axis);
    }

    private int screenX(int x) {
        // Uses the view taken at the start of draw or getBounds. For example, x 2500 with viewX
        // 100 gives 150.
        return x / size[0] - viewX;
    }

    private int screenY(int height, int z) {
        // Height is subtracted because screen y grows downward. For example, z 3000, height 200
        // and viewY 100 give 300 - 20 - 100 = 180.
        return z / size[2] - height / size[1] - viewY;
    }

    /**
     * Pitch, lines and goals, the units back to front in the order of game.order, the keepers,
     * the ball over its shadow, and the markers.
     */
    public final void draw(Graphics g) {
        // The view is read once per frame, so every shape below uses the same camera position.
        viewX = getOffset(0);
        viewY = getOffset(1);
        g.setColor(GRASS);
        // Fills only the clip, the part being repainted.
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(LINE);
        g.drawRect(screenX(0), screenY(0, 0), bounds[0], bounds[1]);
        g.drawLine(screenX(0), screenY(0, Arena.PITCH_SIZE[1] / 2), screenX(Arena.PITCH_SIZE[0]), screenY(0, Arena.PITCH_SIZE[1] / 2));
        // drawArc takes the bounding box, so its corner is the centre minus the radius. A radius
        // of 1500 at size 10 gives a 300-pixel box.
        g.drawArc(screenX(Arena.PITCH_SIZE[0] / 2 - CENTRE_RADIUS), screenY(0, Arena.PITCH_SIZE[1] / 2 - CENTRE_RADIUS),
                2 * CENTRE_RADIUS / size[0], 2 * CENTRE_RADIUS / size[2], 0, 360);
        for (int end = 0; end < 2; end++) {
            drawArea(g, Arena.areaSize, end);
            drawArea(g, Arena.GOAL_AREA_SIZE, end);
            drawGoal(g, end);
        }
        // Later units cover earlier ones. Sent-off units are skipped.
        for (int i = 0; i < game.order.length; i++) {
            Player unit = game.players[game.order[i]];
            if (!unit.sentOff) {
                // An odd side swaps the two kits: team 0 then wears kit 1.
                drawPlayer(g, unit, Player.kitColors[(unit.teamIndex + side) % 2][1]);
            }
        }
        for (int team = 0; team < 2; team++) {
            // Keepers take kit colour 2 and are drawn after the units, so they cover them.
            drawPlayer(g, game.getKeeper(team), Player.kitColors[(team + side) % 2][2]);
        }
        int[] ball = game.ball.position;
        int radius = game.ball.size[0] / size[0];
        g.setColor(SHADOW);
        // The shadow stays at height 0 and is half as tall as wide, so it stays on the ground
        // while the ball rises.
        g.fillArc(screenX(ball[0]) - radius, screenY(0, ball[2]) - radius / 2, 2 * radius, radius, 0, 360);
        g.setColor(LINE);
        // Drawn after the shadow so it covers it. The box's bottom rests at the ball's height.
        g.fillArc(screenX(ball[0]) - radius, screenY(ball[1], ball[2]) - 2 * radius, 2 * radius, 2 * radius, 0, 360);
        // Markers come last, over everything. Their result tells Arena whether to draw an edge
        // arrow.
        leftOnScreen = drawMarker(g, leftPositions, MARKER_COLORS[0]);
        rightOnScreen = drawMarker(g, rightPositions, MARKER_COLORS[1]);
    }

    /**
     * A box of area[0] by area[1] world units, centred on the goal at end 0 (z 0) or end 1.
     */
    private void drawArea(Graphics g, int[] area, int end) {
        // Centred on x. At end 1 the box's top is at PITCH_SIZE[1] - area[1], so its bottom meets
        // the far line.
        g.drawRect(screenX((Arena.PITCH_SIZE[0] - area[0]) / 2), screenY(0, end == 0 ? 0 : Arena.PITCH_SIZE[1] - area[1]),
                area[0] / size[0], area[1] / size[2]);
    }

    /**
     * The net behind the line, shaking after reset, then the posts and bar on the line.
     */
    private void drawGoal(Graphics g, int end) {
        int[] goal = Arena.goalSize;
        int line = end == 0 ? 0 : Arena.PITCH_SIZE[1];
        // The net lies goal[2] beyond the line: before z 0 at end 0, past the far line at end 1.
        int back = end == 0 ? -goal[2] : Arena.PITCH_SIZE[1] + goal[2];
        int x = screenX((Arena.PITCH_SIZE[0] - goal[0]) / 2);
        g.setColor(NET);
        // shake % 2 moves the net one pixel on odd counts, so it jitters until shake reaches 0.
        g.drawRect(x + shake % 2, screenY(goal[1], back), goal[0] / size[0], goal[1] / size[1]);
        g.setColor(LINE);
        g.drawRect(x, screenY(goal[1], line), goal[0] / size[0], goal[1] / size[1]);
    }

    /**
     * A body standing on the player's point, twice as high as it is wide.
     */
    private void drawPlayer(Graphics g, Player player, int color) {
        int width = player.bodySize[0] / size[0];
        int x = screenX(player.currentPos[0]) - width / 2;
        // The bottom of the body is at the point; its top is 2 * width above it.
        int y = screenY(player.currentPos[1], player.currentPos[2]) - 2 * width;
        g.setColor(color);
        g.fillRect(x, y, width, 2 * width);
        // Colour 0 is black, for the outline.
        g.setColor(0);
        g.drawRect(x, y, width, 2 * width);
    }

    /**
     * A ring around the point moved by offset; returns whether it lies on the screen.
     */
    private boolean drawMarker(Graphics g, int[] point, int color) {
        if (point == null) {
            return false;
        }
        // offset must be set before any marker point is, or this throws.
        int x = screenX(point[0] + offset[0]);
        int y = screenY(point[1] + offset[1], point[2] + offset[2]);
        g.setColor(color);
        g.drawArc(x - 8, y - 4, 16, 8, 0, 360);
        // Only the ring's centre decides; a ring half over the edge still counts as on screen.
        return x >= 0 && x < Sprite.screenWidth && y >= 0 && y < Sprite.screenHeight;
    }

    /**
     * One game tick: the camera moves, and each unit counts the ticks it has spent in its
     * current state.
     */
    public final void advance() {
        mover.update();
        // Needs at least 20 units in game.players, one per slot.
        for (int i = 0; i < playerStates.length; i++) {
            if (game.players[i].getState() != playerStates[i]) {
                playerStates[i] = game.players[i].getState();
                // A new state restarts the count at 0, so its first action tick comes 8 ticks
                // later.
                stateTicks[i] = 0;
            } else {
                stateTicks[i]++;
            }
        }
        if (shake > 0) {
            shake--;
        }
    }

    /**
     * True on the tick that ends each cycle of the unit's action in its current state.
     */
    public final boolean isActionTick(int unitIndex) {
        // With 8 ticks a cycle this is true at 8, 16, 24; never at 0, the tick the state began.
        return stateTicks[unitIndex] > 0 && stateTicks[unitIndex] % ACTION_TICKS == 0;
    }

    /**
     * The goal mouth on the screen, {x, y, width, height}: the goal at z 0 when top, else the
     * one at the far end.
     */
    public final int[] getBounds(boolean top) {
        // Sets the view itself, since this may run outside draw.
        viewX = getOffset(0);
        viewY = getOffset(1);
        int[] goal = Arena.goalSize;
        return new int[]{screenX((Arena.PITCH_SIZE[0] - goal[0]) / 2), screenY(goal[1], top ? 0 : Arena.PITCH_SIZE[1]),
                goal[0] / size[0], goal[1] / size[1]};
    }

    /**
     * After a goal: the nets shake.
     */
    public final void reset() {
        // Restarts the count even while the nets still shake.
        shake = SHAKE_TICKS;
    }

    public final void release() {
        mover.clear();
        // draw, advance and getBounds all use mover, so none of them can run after this.
        mover = null;
        game = null;
    }
}
