package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Arena extends SceneBase {

    public static final int[] TRACK_WORLD_SIZE = { 10200, 15400 };
    public static final int[] TRACK_SIZE = { 2600, 844 };
    public static final int[] TRACK_WORLD_OFFSET = { 5600, 2380 };
    /**
     * 10200*15/20 = 7650 and 15400*6/20 = 4620.
     */
    private final int[] trackInnerSize = { TRACK_WORLD_SIZE[0] * 15 / 20, TRACK_WORLD_SIZE[1] * 6 / 20 };
    public static final int[] DAMAGE_VALUES = { 1200, 500, 180 };
    private Space space;
    public Mover2 camera;
    public Player[] units = new Player[20];
    private OpponentAi[] opponents = new OpponentAi[2];
    public ChaseController cursor;
    /**
     * Holds 20 indices into units, and the minimap reads every one.
     */
    public int[] order = new int[20];
    public InputState input;
    private SkillPanel menu;
    private int fadeStep;
    private boolean frozen;
    private boolean tabsHidden;
    private int selectedIndex;
    private SpriteFont font;
    private int[] fadeCurrent;
    private int[] fadeTarget;
    private int[] fadeSpeed;
    /**
     * Stays -1 until the first roll. It is static, so it is shared by all instances.
     */
    public static int actionMode = -1;
    private final int[] LABEL_COLORS;
    private final byte[] DISTANCE_MTRX;
    private Sprite[] sprites;
    private int currentIndex;
    public static int animTick = 0;
    private boolean messageVisible;
    private boolean pending;
    private boolean waiting;
    private byte matchPhase;
    private int currentUnit;
    public Vector topRanking;
    public Vector bottomRanking;
    private boolean rankingVisible;
    private int rankingTimer;
    private boolean forcedOutcome;
    private int defenseFactor;
    public static boolean debugIndicator = false;
    public String rankingTitle;
    private int savedIndex;
    private final String[][] pageImageNames;
    private final byte[][][] pageImageOffsets;
    private final byte[][][] pageLayouts;
    private Sprite[] pageSprites;
    private Sprite pageBackground;
    private byte[][] pageLayout;
    private byte pageIndex;
    private int scrollPos;
    private int scrollTarget;
    private boolean pageVisible;

    public final void drawRankings(final Graphics g) {
        final int left = super.screen.getWidth() / 36;
        final int boxWidth = super.screen.getWidth() * 2 / 3;
        // The marker sits two marker widths inside the right edge of the box.
        final int markerX = left + boxWidth - this.menu.marker.width * 2;
        final int rowY = super.screen.getHeight() / 11 + 20 + 10 + 15 - this.font.getHeight() + 2;
        this.menu.drawItem(g, left, super.screen.getHeight() / 12, 8, (byte) 1, 0);
        g.setColor(0xffffff);
        this.font.drawString(g, this.rankingTitle,
                (this.menu.getItemWidth(8) - this.font.stringWidth(this.rankingTitle)) / 2,
                super.screen.getHeight() / 12 + super.screen.getHeight() / 24 + 5 - this.font.getHeight());
        ((GameContext) super.screen).drawFrame(g, left, super.screen.getHeight() / 6 + 10, left + boxWidth,
                super.screen.getHeight() / 6 + 10 + 40, (byte) 0);
        ((GameContext) super.screen).drawFrame(g, left, super.screen.getHeight() / 6 + 20 + 40, left + boxWidth,
                super.screen.getHeight() / 6 + 20 + 80, (byte) 0);
        g.setColor(0xffffff);
        // bottomRanking must hold at least as many entries as topRanking, up to three, or
        // elementAt throws.
        for (int i = 0; i < this.topRanking.size(); i++) {
            // at most three rows fit into each box
            if (i < 3) {
                final int[] entries = { ((Integer) this.topRanking.elementAt(i)).intValue(),
                        ((Integer) this.bottomRanking.elementAt(i)).intValue() };
                final GameContext app = (GameContext) super.screen;
                final String top = new StringBuffer().append("").append(app.entryNames[entries[0]]).append("  ")
                        .append(app.entryValues[entries[0]]).toString();
                final String bottom = new StringBuffer().append("").append(app.entryNames[entries[1]]).append("  ")
                        .append(app.entryValues[entries[1]]).toString();
                // Rows are 15 pixels apart, and the bottom list is drawn 50 pixels below the top
                // one, inside the second frame.
                this.font.drawString(g, top, (left + boxWidth - this.font.stringWidth(top)) / 2, rowY + i * 15);
                // The marker's frame, mirroring and position are shared state, so each is set
                // again before every draw. Top rows use it unmirrored and bottom rows mirrored.
                this.menu.marker.setFrameIndex(5);
                this.menu.marker.setMirrored(false);
                this.menu.marker.setPosition(markerX + this.menu.marker.height, rowY + i * 15 + 3);
                this.menu.marker.draw(g);
                this.font.drawString(g, bottom, (left + boxWidth - this.font.stringWidth(bottom)) / 2,
                        rowY + i * 15 + 40 + 10);
                this.menu.marker.setMirrored(true);
                this.menu.marker.setPosition(markerX + this.menu.marker.height, rowY + i * 15 + 40 + 10 + 3);
                this.menu.marker.draw(g);
            }
        }
    }

    public final void paint(Graphics g) {
        this.space.draw(g);
        drawArrows(g);
        this.input.render(g);
        drawHud(g);
        // The rankings show only while rankingTimer is at most 60.
        if (this.rankingVisible && this.rankingTimer <= 60) {
            drawRankings(g);
        }
        paint(g, super.screen.getWidth() / 2, super.screen.getHeight() - 180);
        drawTimedBar(g, super.screen.getWidth() / 2, super.screen.getHeight() - 20);
        if (this.input.state == 32) {
            this.menu.paintPanel((GameContext) super.screen, g, 0, true, true, true);
        } else if (this.input.state == 33) {
            this.menu.paintPanel((GameContext) super.screen, g, 0, false, true, true);
        } else if (this.input.state == 14 && this.messageVisible || this.input.state == 35 && this.matchPhase == 0) {
            drawMessage(g);
        }
        // Tabs are hidden in states 32 and 37 to 40, as well as when tabsHidden is set.
        if (this.frozen && !this.tabsHidden && this.input.state != 32 && this.input.state != 38 && this.input.state != 39 && this.input.state != 37 && this.input.state != 40) {
            this.menu.drawTabs((GameContext) super.screen, g, true, 0);
        }
        drawTextLines(g);
        ((GameContext) super.screen).drawLabels(g, super.labelX, super.labelY);
        if (debugIndicator) {
            // A green 5-pixel square in the top-right corner shows while debugIndicator is set.
            g.setColor(65280);
            g.fillRect(super.screen.getWidth() - 5, 0, 5, 5);
        }
    }

    /**
     * @return Returns the actionMode.
     */
    public final int getOutcome() {
        return actionMode;
    }

    private void rollOutcome(int i1) {
        // A forced outcome skips the roll and always yields mode 3.
        if (!this.forcedOutcome) {
            int i2;
            // Units 10 to 19 weight the opponent's stat 9 by defenseFactor; units 0 to 9 always
            // use 7/10.
            if (i1 > 9) {
                // The opponent is on the other side: startDirection 0 reads opponents[1], any
                // other value reads opponents[0].
                i2 = 20 + this.units[i1].getStat(8) - this.opponents[this.units[i1].startDirection == 0 ? 1 : 0].getStat(9) * this.defenseFactor / 10;
            } else {
                // The product is taken before the subtraction. Stat 8 of 30 against stat 9 of 40
                // gives 20 + 30 - 28 = 22.
                i2 = 20 + this.units[i1].getStat(8) - this.opponents[this.units[i1].startDirection == 0 ? 1 : 0].getStat(9) * 7 / 10;
            }
            // A larger value makes mode 4 likelier. The result goes into the static actionMode,
            // which is shared by every Arena.
            if (i2 >= GameContext.randomInt(100)) {
                actionMode = 4;
            } else {
                actionMode = 0;
            }
        } else {
            actionMode = 3;
        }
    }

    private Player createItem(final byte opening, final int slot, final int slotCount, final byte side, final int[] profile, final int formationSlot, final int formation) {
        // Units are spread evenly along the width, so slot 2 of 5 starts at 10200*2/5 = 4080.
        final int[] position = { TRACK_WORLD_SIZE[0] * slot / slotCount, 0 };
        // Index 2 starts at half the depth, 7700, and the opening below moves it toward the unit's
        // own side.
        final int[] searchPos = { 0, 0, TRACK_WORLD_SIZE[1] / 2 };
        // Each unit's area is 4/3 of its slot wide and a quarter of the depth deep. With 5 slots
        // that is 10200/5*4/3 = 2720 by 15400*3/12 = 3850.
        final int[] length = { TRACK_WORLD_SIZE[0] / slotCount * 4 / 3, TRACK_WORLD_SIZE[1] * 3 / 12 };
        // The formation entry is a percentage of the width, so 50 gives 5100.
        searchPos[0] = TRACK_WORLD_SIZE[0] * ( GameContext.formations[formation][formationSlot][0] ) / 100;
        switch (opening) {
        case 0:
            if (side == 0) {
                position[1] = 0;
                // Dividing before multiplying gives 1283*5 = 6415, one less than 15400*5/12. Side
                // 0 therefore ends at 1285 and side 1 at 14115.
                searchPos[2] -= TRACK_WORLD_SIZE[1] / 12 * 5;
            } else {
                position[1] = TRACK_WORLD_SIZE[1] / 3;
                searchPos[2] += TRACK_WORLD_SIZE[1] / 12 * 5;
            }
            break;
        case 1:
            // Both sides share one start row here, 15400/6 = 2566. Only index 2 differs, at 3850
            // or 11550.
            position[1] = TRACK_WORLD_SIZE[1] * 1 / 6;
            if (side == 0) {
                searchPos[2] -= TRACK_WORLD_SIZE[1] * 1 / 4;
            } else {
                searchPos[2] += TRACK_WORLD_SIZE[1] * 1 / 4;
            }
            break;
        case 2:
            if (side == 0) {
                // Opening 2 swaps the start rows of opening 0: side 0 starts at 5133 and side 1 at
                // 0. Index 2 stays only 1400 off the middle.
                position[1] = TRACK_WORLD_SIZE[1] * 1 / 3;
                searchPos[2] -= TRACK_WORLD_SIZE[1] / 11;
            } else {
                position[1] = 0;
                searchPos[2] += TRACK_WORLD_SIZE[1] / 11;
            }
            break;
        default:
            // Any other opening keeps row 0 and the middle, 7700.
            break;
        }
        return new Player(searchPos, opening, side, length, position, profile,
                ( (GameContext) super.screen ).localize( new StringBuffer().append( "PN" ).append( profile[0] ).toString() ), new boolean[] { true, true });
    }

    ////////////////////////////////////////////
    //
    // Page management
    //
    ////////////////////////////////////////////
    public final void setPage(final byte pageIndex, byte kind) {
        this.pageVisible = true;
        int x1_val = 0;
        // In input states 37 to 40 the labels are left as they are, here and in release2.
        if( this.input.state != 38
                && this.input.state != 39
                && this.input.state != 37
                && this.input.state != 40 )
            setLabels( GameContext.titleText, GameContext.labelText );
        this.pageIndex = pageIndex;
        // Only pages 0 and 1 fill this array, and page 1 needs at least two entries.
        this.pageSprites = new Sprite[pageImageNames[pageIndex].length];
        if( pageIndex == 1 ) {
            // Page 1 borrows sprites 4 and 5 instead of loading them, which is why release2 keeps
            // them.
            this.pageSprites[1] = this.sprites[4];
            this.pageSprites[0] = this.sprites[5];
            this.pageSprites[1].setFrameIndex(0);
            // Only units 0 to 9 are searched, from a random start that wraps round. If all are
            // locked, the frame is left unchanged.
            final int initVal = GameContext.randomInt(10);
            // show the first unlocked unit, starting from a random one
            for( int i = 0; i < 10; i++ ) {
                if( !this.units[( i + initVal ) % 10].locked ) {
                    // Stat 0 modulo 100, less one, picks the frame, so 107 gives frame 6.
                    this.pageSprites[0].setFrameIndex(this.units[( i + initVal ) % 10].getStat(0) % 100 - 1);
                    break;
                }
            }
            // The width of the leading sprite sets the left margin of the text boxes.
            x1_val = this.pageSprites[1].width;
        } else if( pageIndex == 0 ) {
            for( int i = 0; i < this.pageSprites.length; i++ )
                this.pageSprites[i] = ( (GameContext) super.screen ).loadImageOffset( pageImageNames[pageIndex][i],
                        ".png", pageImageOffsets[pageIndex][i][0], pageImageOffsets[pageIndex][i][1] );
            x1_val = this.pageSprites[0].width;
        }
        this.pageLayout = this.pageLayouts[pageIndex];
        this.pageBackground = ( (GameContext) super.screen ).loadImageNamed("056", ".png");
        this.scrollPos = 0;
        // The page slides up by 41 pixels plus the label strip height.
        this.scrollTarget = 41 + ((GameContext) super.screen).getLabelHeight();
        // Boxes are x, y, width, height, and the second box sits right after the first,
        // GameContext.labelColor[2] wide. On a 240-wide screen with x1_val 50 and labelColor[2]
        // 40, the first box runs from 55 for 140 and the second from 195 for 40.
        final int[] x1 = { x1_val + 5, super.screen.getHeight() - this.scrollTarget + 5, super.screen.getWidth()
                - x1_val - 10 - GameContext.labelColor[2], 31 };
        final int[] x2 = new int[] { x1[0] + x1[2], x1[1], GameContext.labelColor[2], x1[3] };
        String key = null;
        // Kinds below 100 read "DL" text and the rest read "PC" text. The cases below fill its (1)
        // to (4) tags.
        if( kind < 100 )
            key = ( (GameContext) super.screen ).localize( new StringBuffer().append( "DL" ).append( kind ).toString() );
        else
            key = ( (GameContext) super.screen ).localize( new StringBuffer().append( "PC" ).append( kind ).toString() );
        int lineup = 0;
        switch( kind ) {
        case 1:
            // lineup first picks index 0 or 1 for offsetY, then is replaced by offsetX at that
            // index to pick the formation row. The (3) tag must be filled before that
            // reassignment.
            lineup = ( (GameContext) super.screen ).getLineup()[0]
                    == 0 ? 0 : 1;
            key = super.screen.replaceTag( key, "(1)",
                    ( (GameContext) super.screen ).localize(
                            new StringBuffer().append( "T" ).append( ( (GameContext) super.screen ).getLineup()[0] ).toString() ) );
            key = super.screen.replaceTag( key, "(3)",
                    ( (GameContext) super.screen ).localize(
                            new StringBuffer().append( "M" ).append(
                                    ( (GameContext) super.screen ).offsetY[lineup]
                                            + 37 ).toString() ).toLowerCase() );
            lineup = ( (GameContext) super.screen ).offsetX[lineup];
            key = super.screen.replaceTag(
                    key,
                    "(2)",
                    new StringBuffer().append( GameContext.formationCodes[lineup][0] ).append( ":" ).append( GameContext.formationCodes[lineup][1] ).append( ":" ).append( GameContext.formationCodes[lineup][2] ).toString() );
            break;
        case 2:
            lineup = ( (GameContext) super.screen ).getLineup()[1]
                    == 0 ? 0 : 1;
            key = super.screen.replaceTag( key, "(1)",
                    ( (GameContext) super.screen ).localize(
                            new StringBuffer().append( "T" ).append( ( (GameContext) super.screen ).getLineup()[1] ).toString() ) );
            key = super.screen.replaceTag( key, "(3)",
                    ( (GameContext) super.screen ).localize(
                            new StringBuffer().append( "M" ).append(
                                    ( (GameContext) super.screen ).offsetY[lineup]
                                            + 37 ).toString() ).toLowerCase() );
            lineup = ( (GameContext) super.screen ).offsetX[lineup];
            key = super.screen.replaceTag(
                    key,
                    "(2)",
                    new StringBuffer().append( GameContext.formationCodes[lineup][0] ).append( ":" ).append( GameContext.formationCodes[lineup][1] ).append( ":" ).append( GameContext.formationCodes[lineup][2] ).toString() );
            break;
        case 4:
            // A tie takes the else branch, naming the side of units[10] first.
            if( ( (GameContext) super.screen ).counts[0] > ( (GameContext) super.screen ).counts[1] ) {
                key = super.screen.replaceTag( key, "(1)", describeItem( this.units[0] ) );
                key = super.screen.replaceTag( key, "(2)", String.valueOf( ( (GameContext) super.screen ).counts[0] ) );
                key = super.screen.replaceTag( key, "(3)", String.valueOf( ( (GameContext) super.screen ).counts[1] ) );
            } else {
                key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
                key = super.screen.replaceTag( key, "(2)", String.valueOf( ( (GameContext) super.screen ).counts[1] ) );
                key = super.screen.replaceTag( key, "(3)", String.valueOf( ( (GameContext) super.screen ).counts[0] ) );
            }
            break;
        case 7:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[0] ) );
            key = super.screen.replaceTag( key, "(2)", describeItem( this.units[10] ) );
            key = super.screen.replaceTag( key, "(3)", String.valueOf( ( (GameContext) super.screen ).counts[0] ) );
            key = super.screen.replaceTag( key, "(4)", String.valueOf( ( (GameContext) super.screen ).counts[1] ) );
            break;
        case 8:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
            key = super.screen.replaceTag( key, "(2)", String.valueOf( ( (GameContext) super.screen ).counts[1] ) );
            key = super.screen.replaceTag( key, "(3)", String.valueOf( ( (GameContext) super.screen ).counts[0] ) );
            key = super.screen.replaceTag( key, "(4)", describeItem( this.units[0] ) );
            break;
        case 10:
            key = super.screen.replaceTag(key, "(1)", getSelectedUnit().label);
            key = super.screen.replaceTag(key, "(2)", getTargetUnit().label);
            break;
        case 14:
            key = super.screen.replaceTag(key, "(1)", describeItem(getTargetUnit()));
            break;
        case 15:
            key = super.screen.replaceTag(key, "(1)", describeItem(getTargetUnit()));
            break;
        case 16:
        case 17:
            key = super.screen.replaceTag(key, "(1)", this.units[this.currentUnit].label);
            break;
        case 21:
            key = super.screen.replaceTag(key, "(1)", describeItem(getSelectedUnit()));
            break;
        case 22:
            key = super.screen.replaceTag(key, "(1)", describeItem(getTargetUnit()));
            break;
        case 24:
            key = super.screen.replaceTag(key, "(1)", describeItem(getTargetUnit()));
            break;
        case 33:
            key = super.screen.replaceTag( key, "(1)",
                    ( (GameContext) super.screen ).localize(
                            new StringBuffer().append( "T" ).append( ( (GameContext) super.screen ).getLineup()[0] ).toString() ) );
            break;
        case 34:
            key = super.screen.replaceTag(key, "(1)", describeItem(this.units[this.currentIndex]));
            break;
        case 80:
            key = super.screen.replaceTag( key, "(1)", getSelectedUnit().label );
            break;
        case 81:
            key = super.screen.replaceTag( key, "(1)", getSelectedUnit().label );
            break;
        case 100:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
            break;
        case 101:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
            break;
        case 102:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
            break;
        case 105:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
            break;
        case 109:
            key = super.screen.replaceTag( key, "(1)", this.units[this.currentUnit].label );
            break;
        case 116:
            key = super.screen.replaceTag( key, "(1)", describeItem( this.units[10] ) );
            break;
        case 117:
            final byte[] b = ( (GameContext) super.screen ).copyBytes();
            final String[] names = ( (GameContext) super.screen ).copyStrings1();
            // use the name of the last entry whose flag is 0
            for( int i = b.length - 1; i >= 0; i-- ) {
                if( b[i] == 0 ) {
                    key = super.screen.replaceTag( key, "(1)", names[i] );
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
        setMode( (byte) 4, false );
    }

    /**
     * Side 0 always reads "T0". The other side reads lineup entry 1 when entry 0 is 0, and entry 0
     * otherwise.
     */
    private String describeItem(final Player unit) {
        String str;
        if( unit.startDirection == 0 )
            str = ( (GameContext) super.screen ).localize( "T0" );
        else if( ( (GameContext) super.screen ).getLineup()[0] == 0 )
            str = ( (GameContext) super.screen ).localize(
                    new StringBuffer().append( "T" ).append( ( (GameContext) super.screen ).getLineup()[1] ).toString() );
        else
            str = ( (GameContext) super.screen ).localize(
                    new StringBuffer().append( "T" ).append( ( (GameContext) super.screen ).getLineup()[0] ).toString() );
        return str;
    }

    public final void release2() {
        if( this.pageSprites != null && this.pageSprites != null ) {
            // the shared sprites of page 1 are not disposed
            if( this.pageSprites[0] != this.sprites[5] )
                GameContext.disposeAll( this.pageSprites );
            this.pageSprites = null;
        }
        if( this.pageBackground != null ) {
            this.pageBackground.release();
            this.pageBackground = null;
        }
        this.pageVisible = false;
        if( this.input.state != 38
                && this.input.state != 39
                && this.input.state != 37
                && this.input.state != 40 )
            setLabels( GameContext.titleText, null );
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
        if( this.pageVisible ) {
            // The background is tiled across the full width, with its top scrollPos pixels above
            // the bottom edge.
            for( int i = 0; i < super.screen.getWidth(); i += this.pageBackground.width ) {
                this.pageBackground.setPosition( i, super.screen.getHeight() - this.scrollPos );
                this.pageBackground.draw(g);
            }
            // The text panel is drawn only once the slide has finished, and never when the target
            // is 0.
            if( this.scrollPos == this.scrollTarget && this.scrollPos > 0 )
                this.menu.paint(g, true);
            if( this.pageIndex == 0 )
                this.pageSprites[0].setFrameIndex( animTick % ( this.pageSprites[0].getFrameCount() * 6 ) / 6 );
            for( int i = 0; i < this.pageSprites.length; i++ ) {
                // Sprites slide in from the left by the width of sprite 0, scaled by the remaining
                // distance. They sit a full width off at scrollPos 0 and are in place once
                // scrollPos reaches the target.
                this.pageSprites[i].setPosition( -this.pageSprites[0].width * Math.abs( this.scrollPos
                        - this.scrollTarget ) / this.scrollTarget + this.pageLayout[i][0],
                        super.screen.getHeight() - this.pageSprites[this.pageSprites.length - 1].height - ( (GameContext) super.screen ).getLabelHeight() + this.pageLayout[i][1] );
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
        return animTick;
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
        // draws units
        for( int i = 0; i < this.order.length; i++ ) {
            // Units are drawn in the sequence given by order. Locked units are skipped, and so is
            // the selected one, which is drawn later and larger.
            if( this.order[i] != this.selectedIndex && !this.units[this.order[i]].locked ) {
                g.setColor( this.LABEL_COLORS[this.units[this.order[i]].startDirection] );
                // Multiplying before dividing keeps precision: on a 100-pixel-wide map, a unit at
                // 5100 lands 50 pixels in. A square of side DISTANCE_MTRX[0] is centred on that
                // point.
                g.fillRect( x + this.units[this.order[i]].currentPos[0] * w
                        / TRACK_WORLD_SIZE[0] - this.DISTANCE_MTRX[0] / 2, y
                        + this.units[this.order[i]].currentPos[2] * h / TRACK_WORLD_SIZE[1] - this.DISTANCE_MTRX[0] / 2, this.DISTANCE_MTRX[0],
                        this.DISTANCE_MTRX[0] );
            }
        }
        // draws one marker per side
        for( int i = 0; i < 2; i++ ) {
            g.setColor( this.LABEL_COLORS[i] );
            g.fillRect( x + this.getQueue(i).currentPos[0] * w / TRACK_WORLD_SIZE[0]
                    - this.DISTANCE_MTRX[0] / 2, y
                    + this.getQueue(i).currentPos[2] * h / TRACK_WORLD_SIZE[1] - this.DISTANCE_MTRX[0] / 2,
                    this.DISTANCE_MTRX[0], this.DISTANCE_MTRX[0] );
        }
        // in state 6 the cursor is drawn below the current unit
        if( this.cursor.state == 6 ) {
            g.setColor( this.LABEL_COLORS[2] );
            g.fillRect( x + this.cursor.position[0] * w / TRACK_WORLD_SIZE[0] - this.DISTANCE_MTRX[0]
                    / 2, y + this.cursor.position[2] * h / TRACK_WORLD_SIZE[1] - this.DISTANCE_MTRX[0]
                    / 2, this.DISTANCE_MTRX[0], this.DISTANCE_MTRX[0] );
        }
        // draws current unit
        if( this.selectedIndex != -1 ) {
            g.setColor( this.LABEL_COLORS[this.units[this.selectedIndex].startDirection] );
            g.fillRect( x + this.units[this.selectedIndex].currentPos[0] * w
                    / TRACK_WORLD_SIZE[0] - this.DISTANCE_MTRX[1] / 2, y
                    + this.units[this.selectedIndex].currentPos[2] * h / TRACK_WORLD_SIZE[1] - this.DISTANCE_MTRX[1] / 2, this.DISTANCE_MTRX[1],
                    this.DISTANCE_MTRX[1] );
            // LABEL_COLORS holds the side colours at 0 and 1, the cursor colour at 2 and the
            // selected unit's outline colours at 3 and 4.
            g.setColor( this.LABEL_COLORS[3 + this.units[this.selectedIndex].startDirection] );
            g.drawRect( x + this.units[this.selectedIndex].currentPos[0] * w
                    / TRACK_WORLD_SIZE[0] - this.DISTANCE_MTRX[1] / 2, y
                    + this.units[this.selectedIndex].currentPos[2] * h / TRACK_WORLD_SIZE[1] - this.DISTANCE_MTRX[1] / 2, this.DISTANCE_MTRX[1],
                    this.DISTANCE_MTRX[1] );
        }
        // otherwise the cursor is drawn on top
        if( this.cursor.state != 6 ) {
            g.setColor( this.LABEL_COLORS[2] );
            g.fillRect( x + this.cursor.position[0] * w / TRACK_WORLD_SIZE[0] - this.DISTANCE_MTRX[0]
                    / 2, y + this.cursor.position[2] * h / TRACK_WORLD_SIZE[1] - this.DISTANCE_MTRX[0]
                    / 2, this.DISTANCE_MTRX[0], this.DISTANCE_MTRX[0] );
        }
        // draws the visible area
        final int wm = super.screen.getWidth() * Space.size[0] * w / TRACK_WORLD_SIZE[0];
        final int hm = super.screen.getHeight() * Space.size[2] * h / TRACK_WORLD_SIZE[1];
        final int xm = x + w * this.space
                .getOffset(0) * Space.size[0] / TRACK_WORLD_SIZE[0];
        final int ym = y + h * this.space
                .getOffset(1) * Space.size[2] / TRACK_WORLD_SIZE[1];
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
            if( !this.frozen ) {
                // Setup runs only on the first step after a finish. fadeCurrent[1] is not reset,
                // so a fade starts from wherever the last one ended.
                if( this.fadeStep == 0 ) {
                    // The band moves a thirteenth of the height per step. On 320 pixels that is
                    // 24, so a full sweep takes 14 steps, the last clamped to 320.
                    this.fadeSpeed[1] = super.screen.getHeight() / 13;
                    // Fading in grows the black band until it covers the screen; fading out
                    // shrinks it to nothing.
                    if( in )
                        this.fadeTarget[1] = super.screen.getHeight();
                    else {
                        if( this.input.state == 1 )
                            this.getRenderer().snapTo(InputState.PRI_SKILL);
                        this.fadeTarget[1] = 0;
                    }
                    this.fadeTarget[0] = super.screen.getWidth();
                    this.fadeCurrent[0] = this.fadeTarget[0];
                }
                this.fadeStep++;
                if( this.fadeCurrent[1] != this.fadeTarget[1] ) {
                    if( this.fadeCurrent[1] < this.fadeTarget[1] )
                        this.fadeCurrent[1] = Math.min( this.fadeCurrent[1] + this.fadeSpeed[1], this.fadeTarget[1] );
                    else
                        this.fadeCurrent[1] = Math.max( this.fadeCurrent[1] - this.fadeSpeed[1], this.fadeTarget[1] );
                }
            }
            g.setColor(0);
            // The band is centred vertically, so it opens and closes from the middle.
            g.fillRect( 0, ( super.screen.getHeight() - this.fadeCurrent[1] ) / 2, super.screen.getWidth(),
                    this.fadeCurrent[1] );
            // Reaching the target advances the input state once and sets fadeStep back to 0, so
            // the next call sets up again. While frozen, the band is drawn but neither moves nor
            // advances.
            if( !this.frozen && this.fadeCurrent[1] == this.fadeTarget[1] ) {
                this.input.stepForward();
                this.fadeStep = 0;
            }
        } catch( final Exception e ) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString( new StringBuffer().append( "error : drawFadeInOut " ).append( in ).toString(), 0, 39, 20 );
        }
    }
}
