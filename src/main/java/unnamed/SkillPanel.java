/*
 * Keeps one shared panel object, from getInstance, that draws and drives several screens through
 * the MIDP lcdui Graphics API and a sprite font. A text-box part holds wrapped lines, two-column
 * rows or a table of line columns; drawTextBox paints whichever one the state field selects, and
 * handleInput scrolls it. The player panel is set up by loadPage, painted by drawPanel on one of
 * three pages chosen by mode, and driven by handleKey. handleKey moves the row cursor, swaps
 * players in the caller's id array and edits stat values against the game budget. Tab menus are
 * built by buildTabMenu or buildTacticMenu, laid out by drawRowsStrip and drawn by drawTabs, with
 * the static selectedTab and tabSlots shared by navigate, pressKey, selectItem and the static
 * cycleIndex; setters release a replaced sprite, and clear and clearArrays release the arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor is private and getInstance caches the object, so every screen uses the same
 * fields, and each set-up call overwrites what the previous screen left in them.
 */
public final class SkillPanel
{
  /**
   * Read by the initializer of cursorColor below. Field initializers run in textual order, so
   * cursorColor starts at 0 until setCursorColor changes it.
   */
  private int defaultCursorColor = 0;
  /**
   * The four state codes are instance fields that the constructor fills with -1, 0, 1 and 2, so
   * every state comparison reads them at run time.
   */
  private byte STATE_NONE; //State when object is released
  private byte STATE_LIST; //State when object is set with Strings
  private byte STATE_CHOICE; //State when object is set with two-column rows
  private byte STATE_TABLE; //State when object is set with tables
  /**
   * Wrapped text lines from setItems, drawn one per row in the list state.
   */
  private String[] lines;
  /**
   * Choice-state rows: rows[i][0] is drawn at the left edge of bounds and rows[i][1] is
   * right-aligned to its right edge.
   */
  private String[][] rows;
  /**
   * tableCells[column][line]: each column is a run of lines drawn one after another. handleInput
   * moves the highlight between columns and keeps the drawn total within tableVisibleLines.
   */
  private String[][] tableCells;
  private int itemCount; //Number of list elements, considering that multiple strings can be new elements
  private int tableLineCount; //Number of original scroll elements
  private int visibleRows; //Maximum number of items to be displayed
  /**
   * Line budget for the table. handleInput drops whole columns while the rest still fill it, then
   * trims the remainder through edgeFlag and edgeOffset.
   */
  private int tableVisibleLines;
  private int scrollOffset; //Index of first item to be displayed
  private int firstColumn; //Index of first table column shown
  private int[] bounds; //Position and dimensions of the scroller
  /**
   * Area {x, y, width, ...} for table lines. Lines go down from y in steps of lineHeight + lineGap
   * and, when centred, sit in the middle of the width.
   */
  private int[] tableBounds;
  /**
   * Sum of the cell counts of columns firstColumn through lastColumn, updated as handleInput adds
   * or drops columns.
   */
  private int shownLineCount;
  /**
   * Number of lines in the columns before firstColumn. drawTextBox passes it to the arrows as the
   * scroll position.
   */
  private int tableOffset;
  /**
   * Index of the last table column drawn. handleInput keeps firstColumn <= currentColumn <=
   * lastColumn.
   */
  private int lastColumn;
  /**
   * Column whose lines get the cursor rectangle behind them.
   */
  private int currentColumn;
  /**
   * -1 cuts edgeOffset lines from the end of lastColumn, and -2 cuts them from the start of
   * firstColumn. Any other value draws both columns whole.
   */
  private int edgeFlag;
  /**
   * Lines cut at the edge chosen by edgeFlag: shownLineCount minus the line budget, so the drawn
   * total matches the budget.
   */
  private int edgeOffset;
  private int[] scrollBounds; //Slot where scroll bar must be drawn
  private int[] cursorSize; //Dimensions of the highlight drawn behind the current table column
  private int cursorColor = defaultCursorColor;
  private int lineGap = 2; //Number of pixels between each line while drawing the scroller
  /**
   * Set by setItems. It centres list lines on panelWidth, and table cells and the cursor within
   * tableBounds.
   */
  private boolean centered;
  /**
   * Cached by getInstance. The font and width of the first call are kept for all later calls.
   */
  private static SkillPanel instance;
  private SpriteFont font;
  /**
   * Compared with the STATE_ fields by drawTextBox, handleInput and setLineGap. setItems sets the
   * list state and clear sets STATE_NONE.
   */
  private byte state;
  /**
   * Width used to centre list lines when centered is set.
   */
  private int panelWidth;
  /**
   * {width, height} of the triangle scroll arrows drawn by drawArrowPair.
   */
  private int[] arrowSize = new int[] {10, 6};
  /**
   * Stripe colours, outermost first. drawFrameLines draws one line per entry, drawPanelFrame uses
   * the first three for its corner diagonals, and animateSlide uses the first for its opening
   * line.
   */
  public static final int[] frameColors = {
    0xFCA9C3, 0xD92555, 0xD92555, 0x550212
  };

  /**
   * Per-call step {horizontal, vertical} of animateSlide in pixels. Every call resets it to 40 and
   * 20.
   */
  public int[] animStep = new int[2];
  /**
   * Progress of animateSlide as {line length, band height}, moved toward targetPos in place.
   */
  public int[] currentPos;
  /**
   * Goal of animateSlide as {line length, band height}. Once a nonzero horizontal goal is reached,
   * it is replaced by the width x.
   */
  public int[] targetPos;
  /**
   * Last clip {x, y, width, height} stored by setClipRect. drawText and drawPanel restore the
   * Graphics clip to it, and the seven-argument drawText also limits text vertically to it.
   */
  public int[] clipRect;

  /**
   * Pitch rectangle {x, y, width, height}: row 0 on the player panel, row 1 on the tactic menu.
   */
  public static final int[][] pitchBounds = new int[][] {
    {
      140, 123, 77, 100
    },
    {
      20, 130, 90, 120
    }
  };

  /**
   * Arrow sheet. drawPageArrows, drawSideArrowsAt and drawPitch choose its frames by direction,
   * held and enabled state.
   */
  public Sprite arrowSprite;
  /**
   * Marker drawn at each formation position on the pitch.
   */
  public Sprite pointSprite;
  /**
   * Drawn centred on the pitch, under the white markings.
   */
  public Sprite badgeSprite;
  /**
   * Frames 6, 7 and 8 are the left cap, middle and right cap of the title, formation and tactic
   * bars. Its width and height also size the text areas built in loadPage and buildTacticMenu.
   */
  private Sprite barSprite;
  /**
   * Frame picked by teamIndex, drawn before the team name in the title bar.
   */
  private Sprite crestSprite;
  /**
   * Frame behind the face in the narrow layout. Its size also bounds the clip used for the face
   * and flag.
   */
  private Sprite portraitSprite;
  private Sprite footerSprite;
  /**
   * Button pieces for tab menus. Its width and height set the 10-slot row width, the band height
   * and the row spacing.
   */
  private Sprite slotSprite;
  /**
   * faceSprite and flagSprite are loaded by loadPage when hasIcons is set and released by clear.
   * drawPanel picks their frames by player id and position type.
   */
  private Sprite faceSprite;
  private Sprite flagSprite;
  private int[][][] coords; //coords[group][row] = {clip x, y, text x, text y, centred text x}
  /**
   * labels[group][row][...]. On the player panel, group 0 is the header, group 1 the seven
   * formation names, and group 2 one {number, name, position} row per player. Tab menus use group
   * 0 with one choice array per tab.
   */
  private String[][][] labels;
  /**
   * Three localized tactic names, which are also the only choice array of the tactic tab.
   */
  private String[] tacticNames;
  /**
   * Hint drawn just above the tactic bar and centred on it.
   */
  private String tacticHint;
  private byte mode; //Page of the player panel being shown
  /**
   * Stored by loadPage. drawPanel passes panelTop - 40 to the in-match drawBox call.
   */
  public int panelTop;
  private int rowHeight; //Height of a row
  /**
   * Player rows that fit in panelBounds: 3 in the narrow layout, 4 in the wide one.
   */
  private int visibleRowCount;
  /**
   * Width of the left column of each player row, which holds the number or position: the width of
   * "MM" plus 4 px.
   */
  private int columnWidth;
  /**
   * Number of tabs in the current menu. The player panel uses 2: tab 0 is the formation bar and
   * tab 1 the player list.
   */
  private int tabCount;
  /**
   * Static so the static cycleIndex can update it. On the player panel, 0 means the formation bar
   * has focus and 1 means the player list does.
   */
  private static int selectedTab;
  /**
   * Row index marked by the first select press, or -1 when no swap is pending.
   */
  private int swapIndex;
  /**
   * Number of label groups in labels: loadPage uses 3 and the menus use 1.
   */
  private int groupCount;
  private static int[][] tabSlots; //tabSlots[i][0] is the current selection of a menu item;
    //tabSlots[i][1] is the amount of items in that menu
  public int firstVisible;
  public int lastVisible;
  /**
   * Values 0 to 4 pick the stat to change; 5 and 6 are the save and cancel entries on the edit
   * page.
   */
  private int editIndex;
  /**
   * values[i][0] is stat i as base plus upgrade, changed by left and right while editing.
   */
  private int[][] values;
  /**
   * Stat values at the last syncValues. Left never lowers a value below these.
   */
  private int[] originalValues;
  /**
   * True where the player already had an upgrade on that stat at sync time. drawPanel draws those
   * numbers highlighted.
   */
  private boolean[] modified;
  /**
   * Net budget change since sync: +1 for each point lowered and -1 for each point raised. Cancel
   * passes it to spendBudget.
   */
  private int undoCount;
  /**
   * Set by the first select on the edit page. While it is set, up and down move editIndex instead
   * of the row cursor, and paging is blocked.
   */
  public boolean editing;
  /**
   * rowStartY and rowSpacing come from drawRowsStrip. updateRowY lays rows out again from them
   * when selectItem scrolls.
   */
  private int rowStartY;
  private int rowSpacing;
  /**
   * Held-key flags set by enableArrow and cleared by disableArrow. They pick the pressed frames of
   * the arrows.
   */
  public boolean upHeld;
  public boolean downHeld;
  private boolean leftHeld;
  private boolean rightHeld;
  /**
   * Index into CupScreen.teamNames and the crest frame. 0 picks the narrow layout with the
   * portrait and reads the formation from game slot 4; other values read formations[1].
   */
  private int teamIndex;
  /**
   * Added to every y on the player panel. loadPage sets it to -40 plus the box margin, or to 0.
   */
  private int yOffset;
  /**
   * Copy of boundsNarrow or boundsWide as {x, y, width, height} for the player list, so the layout
   * arrays themselves stay unchanged.
   */
  private int[] panelBounds;
  /**
   * Top-left of the save and cancel labels on the edit page.
   */
  private final int[] listPos = new int[] {
    140, 120
  };
  /**
   * Top-left of the first stat name on the edit page; each later stat is one line lower.
   */
  private final int[] valuePos = new int[] {
    140, 167
  };
  /**
   * Top-left of the title bar that holds the crest and the team name.
   */
  private final int[] titlePos = new int[] {
    16, 92
  };
  /**
   * Top-left of portraitSprite in the narrow layout.
   */
  private final int[] portraitPos = new int[] {
    18, 123
  };
  /**
   * Player list area when teamIndex is 0. It starts at y 169 instead of 123 and is 65 px high,
   * which leaves room for the portrait above it.
   */
  private final int[] boundsNarrow = new int[] {
    18, 169, 109, 65
  };
  private final int[] boundsWide = new int[] {
    18, 123, 109, 106
  };
  /**
   * Header frame {x, y, width, height}. The edit page also uses its y for the budget line.
   */
  private final int[] headerBounds = new int[] {
    16, 257, 210, 24
  };
  /**
   * The first pair places the formation bar on the player panel; the second pair places the tactic
   * bar and hint on the tactic menu.
   */
  private final int[] statBounds = new int[] {
    144, 230, 134, 183, 24
  };
  /**
   * Screen point that the radar vertices in radarPoints are relative to, before yOffset is added.
   */
  private final int[] radarCenter = new int[] {
    177, 189
  };
  private final int[][] radarPoints = new int[][] { //Used by drawing player radar in skill panel
    {
      0, -23
    },
    {
      20, -7
    },
    {
      12, 16
    },
    {
      -12, 16
    },
    {
      -20, -7
    }
  };
  /**
   * footerSize[0] is the width of the footer bar.
   */
  private final int[] footerSize = new int[] {
    240, 13
  };
  /**
   * Size of the rectangle drawn over the portrait corner for players in pool 1 or 2.
   */
  private final int[] flagSize = new int[] {
    20, 28
  };
  /**
   * Page indicators built by loadPage and drawn centred at the bottom of the screen.
   */
  private String[] pageLabels;
  /**
   * [0] is the budget caption; [1] and [2] are the save and cancel entries listed on the edit
   * page.
   */
  private String[] statLabels;
  /**
   * Five localized stat names, used as radar vertex labels on page 1 and as rows on the edit page.
   */
  private String[] statNames;
  /**
   * Set true by loadPage. It gates loading and releasing of the face and flag sprites and,
   * together with teamIndex 0, selects the narrow layout.
   */
  private boolean hasIcons;
  /**
   * Player ids in current row order. handleKey stores the caller's array here, and swaps reorder
   * it.
   */
  private int[] itemIds;
  /**
   * Kind of each tab from buildTabMenu: 0 first entry, 1 squad, 2 sound, 3 vibration, 4 last.
   * drawTabs gives side arrows only to kinds 2 and 3.
   */
  public byte[] rowTypes;

  /**
   * Private, so instances come only from getInstance. The state codes are assigned here, and
   * itemIds and rowTypes start empty.
   */
  private SkillPanel(SpriteFont font, int panelWidth)
  {
    STATE_NONE = -1;
    STATE_LIST = 0;
    STATE_CHOICE = 1;
    STATE_TABLE = 2;
    itemIds = null;
    rowTypes = null;
    this.font = font;
    this.panelWidth = panelWidth;
  }

  /**
   * Draws a scroll bar in destArea {x, y, w, h}. count is the item count, shown the visible count, first the
   * first visible index. The colour in use before the call is put back at the end.
   */
  public final void drawScrollBar(Graphics g, int[] destArea, int count, int shown, int first)
  {
    // if necessary, draw it
    if (shown < count) {
      int oldColor = g.getColor();

      // box
      g.setColor(0x000000);
      g.fillRect(destArea[0], destArea[1], destArea[2], destArea[3]);

      // fill
      g.setColor(0xCCCCCC);
      // Grey track, one pixel inside the black box on every side.
      g.fillRect(destArea[0] + 1, destArea[1] + 1, destArea[2] - 2, destArea[3] - 2);

      // scroll
      g.setColor(0x43B6);
      // Thumb top is (track height * hidden rows / total) * offset / hidden rows. Example: height
      // 60, count=10, shown=4, first=3 gives 60*6/10=36, then 36*3/6=18, so the thumb starts 18 px below the
      // top. Thumb height is 60*4/10-2=22.
      g.fillRect(destArea[0] + 1, destArea[1] + 1 + ((destArea[3] * (count - shown) / count) * first) / (count - shown), destArea[2] - 2, ((destArea[3] * shown) / count) - 2);
      g.setColor(oldColor);
    }
  }

  private void drawScrollArrows(Graphics g, int[] destArea, int count, int shown, int first)
  { //Draw the arrows that go beside scrollbars
    // Always passes true, so the pair is centred under destArea.
    drawArrowPair(g, destArea, count, shown, first, true);
    return;
  }

  /**
   * Draws the up and down arrows under destArea when count exceeds shown. centrePair centres the pair
   * horizontally; otherwise it is pushed to the right edge. The up arrow sits one arrow width left
   * of the down arrow.
   */
  private void drawArrowPair(Graphics g, int[] destArea, int count, int shown, int first, boolean centrePair)
  {

    // x of the down arrow. The up arrow goes one arrow width to its left.
    int dx1;
    if(shown >= count)
      {
        return;
      }
    else
      {
        if(centrePair)
          {
            // Centred case: with area x 10, width 60 and arrow width 10, dx1 is 35, so the down
            // arrow sits at 35 and the up arrow at 25.
            dx1 = destArea[0] + (destArea[2] - arrowSize[0]) / 2;
          }
        else
          {
            // Right-aligned case: the down arrow's right edge meets the area's right edge, giving
            // 10 + 60 - 10 = 60 with the same numbers.
            dx1 = (destArea[0] + destArea[2]) - arrowSize[0];
          }
        // Arrows hang just below the bottom edge of destArea.
        int y = destArea[1] + destArea[3];
        int x1 = dx1;
        // Up shows only when scrolled past the start. Down shows only while first is below the last
        // valid offset count - shown.
        if(first > 0) //Up arrow
          {
            int x = x1 - arrowSize[0];
            // Each arrow is a dark triangle with a white triangle inset by one pixel on top, which
            // leaves a one-pixel outline. The up arrow's tip points up.
            g.setColor(0x030100);
            g.fillTriangle(x + arrowSize[0] / 2, y, x + arrowSize[0], y + arrowSize[1], x, y + arrowSize[1]);
            g.setColor(0xffffff);
            g.fillTriangle(x + arrowSize[0] / 2, y + 1, (x + arrowSize[0]) - 1, (y + arrowSize[1]) - 1, x + 1, (y + arrowSize[1]) - 1);
          }
        // With count=10, shown=4 the last offset is 6, so the down arrow goes away once first reaches 6.
        if(first < count - shown) //Down arrow
          {
            int x = x1;
            g.setColor(0x030100);
            // Down arrow: the flat edge is at y and the tip is arrowSize[1] below it.
            g.fillTriangle(x, y, x + arrowSize[0], y, x + arrowSize[0] / 2, y + arrowSize[1]);
            g.setColor(0xffffff);
            g.fillTriangle(x + 1, y + 1, (x + arrowSize[0]) - 1, y + 1, x + arrowSize[0] / 2, (y + arrowSize[1]) - 1);
          }
      }
  }

  /**
   * Draws the content for the current state. withScroll adds the scroll bar (list) or arrows (choice,
   * table). In STATE_NONE nothing is drawn.
   */
  public final void drawTextBox(Graphics g, boolean withScroll)
  {

    // Each state branch draws and returns, so only one branch runs per call. An unknown state
    // reaches the final return without drawing.
    if(state != STATE_LIST)
      {
      }
    else
      {
        // Stops one past the last visible row. setItems and setLineGap cap visibleRows at
        // itemCount.
        int k1 = scrollOffset + visibleRows;
        for(int i1 = scrollOffset; i1 < k1; i1++)
          {
            // A null line keeps its slot, so the lines after it do not move up.
            if(lines[i1] != null)
              {
                if(centered)
                  {
                    // Row y is bounds[1] plus row * (lineHeight + lineGap); with line height 12
                    // and gap 2, the third visible row is 28 px down. Centred x is panelWidth / 2
                    // minus half the text width.
                    font.drawString(g, lines[i1], panelWidth / 2 - font.getTextWidth(lines[i1]) / 2, bounds[1] + (i1 - scrollOffset) * (font.getLineHeight() + lineGap));
                  }
                else
                  {
                    font.drawString(g, lines[i1], bounds[0], bounds[1] + (i1 - scrollOffset) * (font.getLineHeight() + lineGap));
                  }
              }
          }

        if(withScroll)
          {
            // The bar's thumb size and position come from itemCount, visibleRows and scrollOffset.
            drawScrollBar(g, scrollBounds, itemCount, visibleRows, scrollOffset);
          }
        return;
      }
    if(state != STATE_CHOICE)
      {
      }
    else
      {
        int k1 = scrollOffset + visibleRows;
        // With no rows, only the arrows can be drawn.
        if(rows != null)
          {
            for(int l1 = scrollOffset; l1 < k1; l1++)
              {
                font.drawString(g, rows[l1][0], bounds[0], bounds[1] + (l1 - scrollOffset) * (font.getLineHeight() + lineGap));
                // The right column is right-aligned: its x is the area's right edge minus the text
                // width.
                font.drawString(g, rows[l1][1], (bounds[0] + bounds[2]) - font.getTextWidth(rows[l1][1]), bounds[1] + (l1 - scrollOffset) * (font.getLineHeight() + lineGap));
              }

          }
        if(withScroll)
          {
            drawScrollArrows(g, bounds, itemCount, visibleRows, scrollOffset);
          }
        return;
      }
    if(state != STATE_TABLE)
      {
        return;
      }
    else
      {
        // i2 counts lines drawn across all columns and gives each line its row, so columns stack
        // with no gap between them.
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        // Colour in use before the call, restored after each cursor rectangle.
        int j2 = g.getColor();
        for(int k2 = firstColumn; k2 <= lastColumn; k2++)
          {
            int l2 = 0;
            int i3 = 0;
            // Picks this column's cell range. With edgeFlag -2, the first column skips its first
            // edgeOffset cells; with -1, the last column stops edgeOffset cells early. For
            // example, a last column of 4 cells with edgeOffset 3 draws only its first cell.
            if(k2 == firstColumn && edgeFlag == -2)
              {
                l2 = edgeOffset;
                i3 = tableCells[k2].length;
              }
            else if(k2 == lastColumn && edgeFlag == -1)
              {
                l2 = 0;
                i3 = tableCells[k2].length - edgeOffset;
              }
            else
              {
                l2 = 0;
                i3 = tableCells[k2].length;
              }
            for(int j3 = l2; j3 < i3; j3++)
              {
                // The cursor rectangle is drawn before the text, so the text stays on top.
                if(k2 == currentColumn)
                  {
                    g.setColor(cursorColor);
                    if(centered)
                      {
                        g.fillRect(tableBounds[0] + (tableBounds[2] - cursorSize[0]) / 2, tableBounds[1] + (i2 * (font.getLineHeight() + lineGap)) - (cursorSize[1] - font.getLineHeight()) / 2 - 1, cursorSize[0], cursorSize[1]);
                      }
                    else
                      {
                        // Uncentred text: the cursor is pushed left by half the difference between
                        // its width and the area width.
                        g.fillRect(tableBounds[0] - Math.abs(cursorSize[0] - tableBounds[2]) / 2, tableBounds[1] + (i2 * (font.getLineHeight() + lineGap)) - (cursorSize[1] - font.getLineHeight()) / 2 - 1, cursorSize[0], cursorSize[1]);
                      }
                    g.setColor(j2);
                  }
                if(centered)
                  {
                    font.drawString(g, tableCells[k2][j3], tableBounds[0] + tableBounds[2] / 2 - font.getTextWidth(tableCells[k2][j3]) / 2, tableBounds[1] + (i2 * (font.getLineHeight() + lineGap)));
                  }
                else
                  {
                    font.drawString(g, tableCells[k2][j3], tableBounds[0], tableBounds[1] + (i2 * (font.getLineHeight() + lineGap)));
                  }
                i2++;
              }
          }

        if(withScroll)
          {
            // The arrow position is tableOffset plus any cells hidden at the top by edgeFlag -2.
            // Total is tableLineCount and visible count is tableVisibleLines.
            drawScrollArrows(g, tableBounds, tableLineCount, tableVisibleLines, tableOffset + (edgeFlag != -2 ? 0 : edgeOffset));
          }
        return;
      }
  }

  /**
   * keys[0] of -1 moves back and -2 moves forward. In list and choice states this scrolls one row
   * between 0 and itemCount - visibleRows. In the table it moves the current column.
   */
  public final void handleInput(int[] keys)
  {
    // List and choice share one scroll path, and the table branch moves the column cursor. Other
    // states ignore the key.
    if(state != STATE_LIST && state != STATE_CHOICE)
      {
        if(state != STATE_TABLE)
          {
          }
        else
          {
            if(keys[0] == -1)
              {
                // Moves the cursor back within the drawn columns; no scrolling is needed until it
                // lands on firstColumn.
                if(currentColumn > firstColumn)
                  {
                    currentColumn--;
                    if(currentColumn == firstColumn)
                      {
                        // When the cursor reaches the first shown column, whole trailing columns
                        // are dropped while the line total (shownLineCount) stays at or above
                        // tableVisibleLines. The overflow left is then trimmed by edgeFlag -1.
                        for(; shownLineCount > tableVisibleLines && shownLineCount - tableCells[lastColumn].length >= tableVisibleLines; lastColumn--)
                          {
                            shownLineCount -= tableCells[lastColumn].length;
                          }

                        edgeFlag = -1;
                        // edgeOffset is how many lines still exceed the tableVisibleLines budget. drawTextBox
                        // cuts them from the end of the last column.
                        edgeOffset = shownLineCount - tableVisibleLines;
                      }
                  }
                else if(currentColumn == firstColumn && firstColumn > 0)
                  {
                    // Cursor already on firstColumn: the previous column becomes first and
                    // current. Example with budget 6 and column sizes 3, 2, 4, showing columns 1
                    // and 2 (6 lines): shownLineCount becomes 9 and tableOffset drops by 3. Column
                    // 2 stays, since 9 - 4 is below 6, and edgeOffset 3 hides its last three
                    // cells.
                    firstColumn--;
                    currentColumn--;
                    shownLineCount += tableCells[firstColumn].length;
                    for(tableOffset -= tableCells[firstColumn].length; shownLineCount > tableVisibleLines && shownLineCount - tableCells[lastColumn].length >= tableVisibleLines; lastColumn--)
                      {
                        shownLineCount -= tableCells[lastColumn].length;
                      }

                    edgeFlag = -1;
                    edgeOffset = shownLineCount - tableVisibleLines;
                  }
              }
            else if(keys[0] == -2)
              {
                // Forward mirrors the backward case, trimming leading columns instead of trailing
                // ones.
                if(currentColumn < lastColumn)
                  {
                    currentColumn++;
                    if(currentColumn == lastColumn)
                      {
                        // Cursor reached lastColumn: leading columns are dropped while the rest
                        // still fill the budget. Their cell counts move into tableOffset so the
                        // arrows keep the right position.
                        for(; shownLineCount > tableVisibleLines && shownLineCount - tableCells[firstColumn].length >= tableVisibleLines; firstColumn++)
                          {
                            shownLineCount -= tableCells[firstColumn].length;
                            tableOffset += tableCells[firstColumn].length;
                          }

                        // The overflow that remains is cut from the start of firstColumn.
                        edgeFlag = -2;
                        edgeOffset = shownLineCount - tableVisibleLines;
                      }
                  }
                else if(currentColumn == lastColumn && lastColumn < tableCells.length - 1)
                  {
                    // Cursor already on lastColumn and more columns exist: the next column becomes
                    // last and current.
                    lastColumn++;
                    currentColumn++;
                    for(shownLineCount += tableCells[lastColumn].length; shownLineCount > tableVisibleLines && shownLineCount - tableCells[firstColumn].length >= tableVisibleLines; firstColumn++)
                      {
                        shownLineCount -= tableCells[firstColumn].length;
                        tableOffset += tableCells[firstColumn].length;
                      }

                    edgeFlag = -2;
                    edgeOffset = shownLineCount - tableVisibleLines;
                  }
              }
            return;
          }
      }
    else
      {
        if(keys[0] == -1)
          {
            // Back stops at the first row.
            if(scrollOffset > 0)
              {
                scrollOffset--;
              }
          }
        else
          {
            if(keys[0] != -2)
              {
                return;
              }
            // Forward stops once the last row is visible: with itemCount 10 and visibleRows 4, the
            // offset goes no higher than 6.
            if(scrollOffset < itemCount - visibleRows)
              {
                scrollOffset++;
              }
          }
        return;
      }
  }

  /**
   * The arguments matter only on the first call; later calls return the cached panel unchanged.
   */
  public static final SkillPanel getInstance(SpriteFont tilesFont, int n)
  {
    if(instance == null)
      {
        instance = new SkillPanel(tilesFont, n);
      }
    return instance;
  }

  /**
   * Stores k as the colour of the table cursor rectangle.
   */
  public final void setCursorColor(int i, int j, int k)
  {
    cursorColor = k;
  }

  /**
   * Changes the row spacing and recomputes how many rows fit. For example, bounds height 60 with
   * line height 12 and gap 3 gives 60 / 15 = 4 rows, capped at itemCount.
   */
  public final void setLineGap(int i)
  {
    lineGap = i;
    if(bounds != null)
      {
        visibleRows = Math.min(bounds[3] / (font.getLineHeight() + i), itemCount);
        // For a table, trailing columns are trimmed again against the new row count, and the
        // overflow is cut from the end of lastColumn.
        if(state == STATE_TABLE)
          {
            for(; shownLineCount > visibleRows && shownLineCount - tableCells[lastColumn].length >= visibleRows; lastColumn--)
              {
                shownLineCount -= tableCells[lastColumn].length;
              }

            edgeFlag = -1;
            edgeOffset = shownLineCount - visibleRows;
          }
      }
  }

  /**
   * Fills the list state from one string: wraps it, resets scrolling and works out the visible row
   * count. The area arrays are kept by reference.
   */
  public final void setItems(String items, int[] destArea, int[] scrollArea, boolean flag)
  {
    bounds = destArea;
    scrollBounds = scrollArea;
    centered = flag;
    scrollOffset = 0;
    if(destArea != null)
      {
        // The wrap width leaves 30 px of the area free; a 200 px area gives 170 px lines.
        lines = font.wrap(items, destArea[2] - 30);
      }
    itemCount = lines.length;
    // Example: area height 70 with line height 12 and gap 2 fits 70 / 14 = 5 rows.
    visibleRows = Math.min(destArea[3] / (font.getLineHeight() + lineGap), itemCount);
    state = STATE_LIST;
  }

  /**
   * Drops content and layout arrays and returns to STATE_NONE. The face and flag sprites are
   * released only when hasIcons is set, because loadPage loads them only then.
   */
  public final void clear()
  {
    // Table columns are nulled one by one before the outer array is dropped.
    if(tableCells != null)
      {
        for(int i = 0; i < tableCells.length; i++)
          {
            tableCells[i] = null;
          }

        tableCells = null;
      }
    lines = null;
    bounds = null;
    tableBounds = null;
    scrollBounds = null;
    cursorSize = null;
    state = STATE_NONE;

    if(hasIcons)
      {
        if(faceSprite != null)
          {
            faceSprite.release();
            faceSprite = null;
          }
        if(flagSprite != null)
          {
            flagSprite.release();
            flagSprite = null;
          }
      }
    // The clearArray helper empties each array before its reference is dropped. tabSlots is static
    // and is dropped here too.
    CupScreen.clearArray(tacticNames);
    CupScreen.clearArray(tabSlots);
    tabSlots = null;
    CupScreen.clearArray(itemIds);
    itemIds = null;
    CupScreen.clearArray(pageLabels);
    pageLabels = null;
    CupScreen.clearArray(statNames);
    statNames = null;
    panelBounds = null;
    tacticHint = null;
  }

  /**
   * Advances the open or close animation by one frame and draws it. It returns {horizontal phase
   * done, band fills height y}, where x and y are the width and height of the area.
   */
  public final boolean[] animateSlide(Graphics g, int x, int y)
  { //Slides the panel open horizontally first, then vertically

    animStep[0] = 40;
    animStep[1] = 20;
    // The horizontal phase runs while the line length differs from its goal. When closing (goal
    // height 0), it waits until the band has collapsed to 0, so closing shrinks vertically first.
    if(currentPos[0] != targetPos[0] && (targetPos[1] != 0 || currentPos[1] == 0))
      {
        if(currentPos[0] < targetPos[0])
          {
            currentPos[0] = Math.min(currentPos[0] + animStep[0], targetPos[0]);
          }
        else
          {
            currentPos[0] = Math.max(currentPos[0] - animStep[0], targetPos[0]);
          }
        // A reached nonzero goal is replaced by x, so the line keeps growing on later calls until
        // it spans the whole width.
        if(targetPos[0] == currentPos[0] && targetPos[0] != 0)
          {
            targetPos[0] = x;
          }
      }
    else if(currentPos[1] != targetPos[1])
      {
        // Vertical phase: the band height moves 20 px per call toward targetPos[1].
        if(currentPos[1] < targetPos[1])
          {
            currentPos[1] = Math.min(currentPos[1] + animStep[1], targetPos[1]);
          }
        else
          {
            currentPos[1] = Math.max(currentPos[1] - animStep[1], targetPos[1]);
          }
      }
    g.setColor(frameColors[0]);
    // Until the line spans x, it is drawn across the middle row y / 2. It runs from the left edge
    // while shrinking and from the right edge while growing.
    if(currentPos[0] < x)
      {
        if(currentPos[0] > targetPos[0])
          {
            g.drawLine(0, y / 2, currentPos[0], y / 2);
          }
        else
          {
            g.drawLine(x - currentPos[0], y / 2, x, y / 2);
          }
        return (new boolean[] {false, false});
      }
    else
      {
        // Band of height currentPos[1], centred on y / 2. For example, y 320 and height 100 give
        // rows 110 to 210, a 101 px clip. The clip is also stored in clipRect so text drawing
        // restores to it.
        int ai[] = new int[2];
        ai[0] = (y - currentPos[1]) / 2;
        ai[1] = (y + currentPos[1]) / 2;
        g.setClip(0, ai[0], x, (ai[1] - ai[0]) + 1);
        setClipRect(0, ai[0], x, (ai[1] - ai[0]) + 1);
        // The band counts as fully open once it covers all y rows.
        if((ai[1] - ai[0]) + 1 >= y)
          {
            return (new boolean[] {
                true, true
              });
          }
        else
          {
            return (new boolean[] {
                true, false
              });
          }
      }
  }

  /**
   * Replaces the stored clip that drawText and drawPanel restore the Graphics clip from.
   */
  public final void setClipRect(int dx1, int dy1, int dx2, int dy2)
  {
    CupScreen.clearArray(clipRect);
    clipRect = (new int[] {
        dx1, dy1, dx2, dy2
      });
  }

  /**
   * Draws one-pixel parallel lines beside an edge, one per frameColors entry, with frameColors[0]
   * outermost. Modes -1 and 1 draw horizontal lines above and below y; -2 and 2 draw vertical
   * lines left and right of x. width or height sets the line length.
   */
  public static final void drawFrameLines(Graphics g, int x, int y, int width, int height, byte mode)
  {

    // Positive modes step back one pixel first, so with four colours the lines cover edge through
    // edge + 3. Negative modes cover edge - 4 through edge - 1.
    if(mode == 2)
      {
        x--;
      }
    else if(mode == 1)
      {
        y--;
      }
    for(int i = 0; i < frameColors.length; i++)
      {
        g.setColor(frameColors[i]);
        if(mode / 2 == 0)
          {
            // Line i is offset (4 - i) * mode from the adjusted y, so i = 0 gets the largest
            // offset and is always farthest from the panel.
            g.drawLine(x, y - (i - frameColors.length) * mode, x + width, y - (i - frameColors.length) * mode);
          }
        else
          {
            // Vertical lines use the same scheme with half the mode, so mode 2 steps right and -2
            // steps left.
            g.drawLine(x - (i - frameColors.length) * mode / 2, y, x - (i - frameColors.length) * mode / 2, y + height);
          }
      }
  }

  /**
   * The panel takes over the sprite and releases the one it held before; the other sprite setters
   * below follow the same pattern.
   */
  public final void setSlotSprite(Sprite slotSprite)
  {
    if(this.slotSprite != null)
      {
        this.slotSprite.release();
        this.slotSprite = null;
      }
    this.slotSprite = slotSprite;
  }

  public final void setFooterSprite(Sprite footerSprite)
  {
    if(this.footerSprite != null)
      {
        this.footerSprite.release();
        this.footerSprite = null;
      }
    this.footerSprite = footerSprite;
  }

  public final void setPortraitSprite(Sprite portraitSprite)
  {
    if(this.portraitSprite != null)
      {
        this.portraitSprite.release();
        this.portraitSprite = null;
      }
    this.portraitSprite = portraitSprite;
  }

  public final void setCursorSprite(Sprite cursorSprite)
  {
    if(arrowSprite != null)
      {
        arrowSprite.release();
        arrowSprite = null;
      }
    arrowSprite = cursorSprite;
  }

  public final void setCrestSprite(Sprite crestSprite)
  {
    if(this.crestSprite != null)
      {
        this.crestSprite.release();
        this.crestSprite = null;
      }
    this.crestSprite = crestSprite;
  }

  public final void setBarSprite(Sprite barSprite)
  {
    if(this.barSprite != null)
      {
        this.barSprite.release();
        this.barSprite = null;
      }
    this.barSprite = barSprite;
  }

  public final void setPointSprite(Sprite s)
  {
    if(pointSprite != null)
      {
        pointSprite.release();
        pointSprite = null;
      }
    pointSprite = s;
  }

  public final void setBadgeSprite(Sprite s)
  {
    if(badgeSprite != null)
      {
        badgeSprite.release();
        badgeSprite = null;
      }
    badgeSprite = s;
  }

  /**
   * Draws a pitch in the given rect with 11 formation points, then the badge and markings. Entry cursorSlot
   * gets arrow frame 3 and entry swapSlot gets frame 0; -1 marks none. The flag is unused here.
   */
  public final void drawPitch(Graphics g, CupScreen m, int dx1, int dy1, int dWidth, int dHeight, int formation, int cursorSlot, int swapSlot, boolean flag)
  {

    // A black outline one pixel outside the pitch, then the grass.
    g.setColor(0);
    g.drawRect(dx1 - 1, dy1 - 1, dWidth + 2, dHeight + 2);
    g.setColor(0x58A90F);
    g.fillRect(dx1, dy1, dWidth, dHeight);
    g.setColor(0x3A9804);
    // Twelve equal stripes with every odd one darker: six dark bands, each dHeight / 12 high.
    for(int k1 = 0; k1 < 12; k1++)
      {
        if(k1 % 2 == 1)
          {
            g.fillRect(dx1, dy1 + k1 * dHeight / 12, dWidth, dHeight / 12);
          }
      }

    // The badge is centred and drawn before the white markings, so they stay on top.
    badgeSprite.setPosition(dx1 + (dWidth - badgeSprite.width) / 2, dy1 + (dHeight - badgeSprite.height) / 2);
    badgeSprite.draw(g);

    g.setColor(0xffffff);
    g.drawRect(dx1, dy1, dWidth, dHeight); //Outer border
    g.drawLine(dx1, dy1 + dHeight / 2, dx1 + dWidth, dy1 + dHeight / 2); //Middle line

    g.drawRect(dx1 + (dWidth * 3) / 8, dy1, dWidth / 4, dHeight / 20); // top penalty
    g.drawRect(dx1 + (dWidth * 3) / 8, dy1 + dHeight - dHeight / 20, dWidth / 4, dHeight / 20); // bottom penalty

    g.drawRect(dx1 + (dWidth * 9) / 40, dy1, (dWidth * 11) / 20, (dHeight * 3) / 20); // top goal line
    g.drawRect(dx1 + (dWidth * 9) / 40, dy1 + dHeight - (dHeight * 3) / 20, (dWidth * 11) / 20, (dHeight * 3) / 20); // bottom goal line

    g.drawArc(dx1 + dWidth / 2 - dWidth / 8, dy1 + (dHeight * 1) / 60, dWidth / 8 * 2, dHeight / 12 * 2, 217, 106); // Top penalty area arc
    g.drawArc(dx1 + dWidth / 2 - dWidth / 8, dy1 + (dHeight * 49) / 60, dWidth / 8 * 2, dHeight / 12 * 2, 37, 106); // Bottom penalty area arc

    g.drawArc(dx1 + dWidth / 2 - dWidth / 8, dy1 + dHeight / 2 - dHeight / 12, dWidth / 8 * 2, dHeight / 12 * 2, 0, 360); // middle circle
    // formationPositions[formation][slot] holds percentages of width and height. For example, 50
    // on a 77 px pitch puts the point's centre 38 px in.
    for(int l1 = 0; l1 < 11; l1++)
      {
        pointSprite.setPosition(dx1 + dWidth * CupScreen.formationPositions[formation][l1][0] / 100 - pointSprite.width / 2, dy1 + dHeight * CupScreen.formationPositions[formation][l1][1] / 100 - pointSprite.height / 2);
        // The arrow is drawn 3 px above the point. cursorSlot wins when both indices name the same
        // slot.
        if(l1 == cursorSlot)
          {
            arrowSprite.setFrame(3);
            arrowSprite.setPosition(pointSprite.x + (arrowSprite.width - pointSprite.width) / 2, pointSprite.y - arrowSprite.height - 3);
            arrowSprite.draw(g);
          }
        else if(l1 == swapSlot)
          {
            arrowSprite.setFrame(0);
            arrowSprite.setPosition(pointSprite.x + (arrowSprite.width - pointSprite.width) / 2, pointSprite.y - arrowSprite.height - 3);
            arrowSprite.draw(g);
          }
        // The point is skipped when the lineup player in this slot is in pool 2; its arrow is
        // still drawn.
        if(CupScreen.getPool(m.getLineup()[l1]) != 2)
          {
            pointSprite.draw(g);
          }
      }

  }

  /**
   * Draws a red backing with a raised top edge, cut top corners and striped lines on all four
   * sides around the panel rectangle.
   */
  public static final void drawPanelFrame(Graphics g, int panelX, int panelY, int panelW, int panelH)
  { //Frame drawn around coloured panels

    int ai[] = new int[2];
    // Border thickness left after the colour stripes: 6 - 4 = 2 px on each side.
    ai[0] = 6 - frameColors.length;
    ai[1] = 6 - frameColors.length;
    g.setColor(0xA20029);
    // The backing rectangle reaches ai + 1 past the panel on the left, right and bottom.
    g.fillRect(panelX - ai[0] - 1, panelY - 1, panelW + 2 * ai[0] + 2, panelH + 2 * ai[1] + 2);
    g.fillRect(panelX, panelY - ai[1], panelW, 6);
    // Triangles fill the top corners diagonally, from the panel edge up to the raised top.
    g.fillTriangle(panelX - ai[0] - 1, panelY - 1, panelX, panelY - 1, panelX, (panelY - 2) - ai[1]);
    g.fillTriangle(panelX + panelW, panelY - 1, panelX + panelW + ai[0], panelY - 1, panelX + panelW, (panelY - 2) - ai[1]);
    g.setColor(frameColors[0]);
    // Three diagonals one pixel apart shade each top corner, starting with frameColors[0] on the
    // outside.
    g.drawLine(panelX - 6, panelY, panelX, panelY - 6);
    g.drawLine(panelX + panelW + 6 - 1, panelY, (panelX + panelW) - 1, panelY - 6);
    g.setColor(frameColors[1]);
    g.drawLine(panelX - 6 + 1, panelY, panelX, panelY - 6 + 1);
    g.drawLine(panelX + panelW + 6 - 2, panelY, (panelX + panelW) - 1, panelY - 6 + 1);
    g.setColor(frameColors[2]);
    g.drawLine(panelX - 6 + 2, panelY, panelX, panelY - 6 + 2);
    g.drawLine(panelX + panelW + 6 - 3, panelY, (panelX + panelW) - 1, panelY - 6 + 2);

    // Top, bottom, left and right stripes, using the mode codes of drawFrameLines.
    drawFrameLines(g, panelX, panelY - ai[1], panelW - 2, 0, (byte)-1);
    drawFrameLines(g, panelX - 6, panelY + panelH + ai[1], panelW + 12, 0, (byte)1);
    drawFrameLines(g, panelX - ai[0], panelY, 0, panelH + 6, (byte)-2);
    drawFrameLines(g, panelX + panelW + ai[0], panelY, 0, panelH + 6, (byte)2);
  }

  /**
   * Sets up the player panel: header, formation labels, player rows, tabs and editable stats. playerNames
   * and playerIds must be the same length and non-null; otherwise coords stays unset and the later writes
   * fail. Returns playerIds, which it also keeps as itemIds.
   */
  public final int[] loadPage(CupScreen m, String playerNames[], int[] playerIds, int top, int team, boolean flag,
                              boolean twoPages)
  {
    // Always opens on page 0 with the player list focused and no swap pending.
    mode = 0;
    swapIndex = -1;
    tabCount = 2;
    selectedTab = 1;
    groupCount = 3;
    panelTop = top;
    teamIndex = team;
    // Drops the previous layout copy and makes a fresh one, so the template arrays are never
    // written.
    CupScreen.clearArray(panelBounds);
    panelBounds = new int[boundsNarrow.length];
    // hasIcons is forced true, so teamIndex alone decides between the narrow and wide layouts.
    hasIcons = true;
    if(hasIcons && teamIndex == 0)
      {
        System.arraycopy(boundsNarrow, 0, panelBounds, 0, panelBounds.length);
      }
    else
      {
        System.arraycopy(boundsWide, 0, panelBounds, 0, panelBounds.length);
      }
    if(flag)
      {
        // Raises the panel by 40 px less the box top margin when flag is set.
        yOffset = -40 + m.boxMargins[1];
      }
    else
      {
        yOffset = 0;
      }
    if(playerNames != null && playerIds != null)
      {
        coords = new int[groupCount][][];
        labels = new String[groupCount][][];
        // Group 0 is the single header label; group 1 holds the seven formation names, indexed by
        // tabSlots[0][0].
        labels[0] = new String[][] {
            {
              m.localize("M49")
            }
        };

        labels[1] = new String[][] {
            {
              m.formatFormation(0)
            }, {
              m.formatFormation(1)
            }, {
              m.formatFormation(2)
            }, {
              m.formatFormation(3)
            }, {
              m.formatFormation(4)
            }, {
              m.formatFormation(5)
            }, {
              m.formatFormation(6)
            }
          };

        labels[2] = new String[playerNames.length][];
        for(int i = 0; i < playerNames.length; i++)
          {
            // Each row reads its number from playerInfo[id][2] and its position label from
            // playerInfo[id][6].
            labels[2][i] = (new String[] {
                Integer.toString(m.playerInfo[playerIds[i]][2]), playerNames[i], Player.positionLabel((byte)m.playerInfo[playerIds[i]][6])
              });
          }

      }
    // The number column fits two wide characters plus 4 px of padding.
    columnWidth = font.getTextWidth("MM") + 4;
    if(hasIcons && teamIndex == 0)
      {
        visibleRowCount = 3;
      }
    else
      {
        visibleRowCount = 4;
      }
    // Example: the narrow height 65 over 3 rows gives 21 px per row; the wide 106 over 4 gives 26
    // px.
    rowHeight = panelBounds[3] / visibleRowCount;
    statNames = new String[5];
    for(int i = 0; i < statNames.length; i++)
      {
        // Keys AB0 to AB4 give the five stat names.
        statNames[i] = m.localize((new StringBuffer()).append("AB").append(i).toString());
      }

    coords[0] = new int[labels[0].length][];
    coords[1] = new int[labels[1].length][];
    coords[2] = new int[labels[2].length][];

    // Header coords: the clip x is 4 px inside the header, the text y is centred in its height,
    // scrolling starts at the header's middle, and the last value is the centred x for text that
    // fits.
    coords[0][0] = (new int[] {
        headerBounds[0] + 4, headerBounds[1] + ((headerBounds[3] - font.getLineHeight()) / 2) + yOffset, headerBounds[0] + headerBounds[2] / 2, headerBounds[1] + ((headerBounds[3] - font.getLineHeight()) / 2) + yOffset, headerBounds[0] + (headerBounds[2] - font.getTextWidth(labels[0][0][0])) / 2
      });

    for(int i = 0; i < labels[1].length; i++)
      {
        // Formation labels are centred on a bar five barSprite widths wide. The same x serves as
        // clip, scroll start and centred position.
        coords[1][i] = (new int[] {
            statBounds[0] + (barSprite.width * 5 - font.getTextWidth(labels[1][i][0])) / 2, statBounds[1] + ((barSprite.height - font.getLineHeight()) / 2) + yOffset, statBounds[0] + (barSprite.width * 5 - font.getTextWidth(labels[1][i][0])) / 2, statBounds[1] + ((barSprite.height - font.getLineHeight()) / 2) + yOffset, statBounds[0] + (barSprite.width * 5 - font.getTextWidth(labels[1][i][0])) / 2
          });
      }

    // Every player row gets a y position, starting at the top of the list.
    setRows(0, labels[2].length);

    firstVisible = 0;
    // The first window shows rows 0 to visibleRowCount - 1.
    lastVisible = visibleRowCount;
    tabSlots = new int[tabCount][];
    // The formation choice comes from game slot 4 for team 0 and from formations[1] otherwise. The
    // list cursor starts at row 0.
    if(0 == teamIndex)
      {
        tabSlots[0] = (new int[] {
            m.getSlot((byte)4), labels[1].length
          });
      }
    else
      {
        tabSlots[0] = (new int[] {
            m.formations[1], labels[1].length
          });
      }
    tabSlots[1] = (new int[] {
        0, labels[2].length
      });
    editIndex = 0;
    // Five stats with one value each. syncValues below replaces them with base plus upgrade for
    // the player at the cursor.
    values = new int[5][1];
    originalValues = new int[values.length];
    modified = new boolean[values.length];
    for(int i = 0; i < values.length; i++)
      {
        values[i][0] = m.playerUpgrades[playerIds[0]][i];
      }

    editing = false;
    CupScreen.clearArray(statLabels);
    statLabels = new String[3];
    statLabels[0] = m.localize("M65");
    statLabels[1] = m.localize("S6");
    statLabels[2] = m.localize("M64");
    CupScreen.clearArray(pageLabels);
    if(!twoPages)
      {
        pageLabels = new String[3];
        // Three page indicators, or two when twoPages is set; handleKey cycles mode over the same
        // count.
        pageLabels[0] = (new StringBuffer()).append(m.localize("M69")).append(" ").append("1/3").toString();
        pageLabels[1] = (new StringBuffer()).append(m.localize("M69")).append(" ").append("2/3").toString();
        pageLabels[2] = (new StringBuffer()).append(m.localize("M69")).append(" ").append("3/3").toString();
      }
    else
      {
        pageLabels = new String[2];
        pageLabels[0] = (new StringBuffer()).append(m.localize("M69")).append(" ").append("1/2").toString();
        pageLabels[1] = (new StringBuffer()).append(m.localize("M69")).append(" ").append("2/2").toString();
      }
    if(hasIcons)
      {
        // drawPanel picks face frames by player id and flag frames by position type.
        faceSprite = m.loadImageFrames("055", ".png", 6, 5);
        flagSprite = m.loadImageFrames("054", ".png", 3, 1);
      }
    syncValues(m);
    // The caller's array is kept, not copied, so swaps in handleKey reorder it.
    itemIds = playerIds;
    return playerIds;
  }

  /**
   * Reloads the five stats of the player at the list cursor as base playerInfo[id][8 + i] plus
   * upgrade. Base 5 with upgrade 2 gives 7 and marks the stat modified. It also restarts
   * undoCount.
   */
  public final void syncValues(CupScreen m)
  {
    undoCount = 0;
    for(int i = 0; i < values.length; i++)
      {
        int j = m.playerInfo[m.getLineup()[tabSlots[1][0]]][8 + i];
        int k = m.playerUpgrades[m.getLineup()[tabSlots[1][0]]][i];
        values[i][0] = j + k;
        originalValues[i] = values[i][0];
        modified[i] = k > 0;
      }

  }

  /**
   * Writes each value back as an upgrade over the base; value 7 on base 5 stores 2. The player is
   * found the same way as in syncValues, through the lineup entry at the list cursor.
   */
  public final void saveValues(CupScreen m)
  {
    for(int i = 0; i < values.length; i++)
      {
        int j = m.playerInfo[m.getLineup()[tabSlots[1][0]]][8 + i];
        m.playerUpgrades[m.getLineup()[tabSlots[1][0]]][i] = (values[i][0] - j);
      }

  }

  /**
   * Turns the panel into a single tab of three tactics whose choice starts from game slot 5.
   * drawPanel with isMenu false then draws it over the tactic bar.
   */
  public final void buildTacticMenu(CupScreen m)
  {
    tabCount = 1;
    selectedTab = 0;
    groupCount = 1;
    tacticNames = new String[] {
        m.localize("M37"), m.localize("M38"), m.localize("M39")
      };
    tabSlots = new int[tabCount][];
    tabSlots[0] = (new int[] {
        m.getSlot((byte)5), 3
      });
    tacticHint = m.localize("MT13");
    coords = new int[groupCount][][];
    labels = new String[groupCount][][];
    labels[0] = (new String[][] {
        tacticNames
      });

    coords[0] = new int[tacticNames.length][];
    int dx1 = statBounds[2];
    // The text row is centred vertically in the bar height at the tactic bar position.
    int dy1 = statBounds[3] + yOffset;
    for(int i = 0; i < tacticNames.length; i++)
      {
        coords[0][i] = (new int[] {
            dx1 + (barSprite.width * 5 - font.getTextWidth(tacticNames[i])) / 2, dy1 + ((barSprite.height - font.getLineHeight()) / 2), dx1 + (barSprite.width * 5 - font.getTextWidth(tacticNames[i])) / 2, dy1 + ((barSprite.height - font.getLineHeight()) / 2), dx1 + (barSprite.width * 5 - font.getTextWidth(tacticNames[i])) / 2
          });
      }

  }

  /**
   * Builds the vertical tab list. It always has the first and last entries; the squad, sound and vibration
   * entries are optional, in that order. rowTypes records the kind of each tab so drawTabs can
   * find those with arrows.
   */
  public final void buildTabMenu(CupScreen m, boolean withSquad)
  {
    // Game options 0 and 1 decide whether the sound and vibration rows appear.
    boolean hasSoundRow = m.hasOption((byte)0);
    boolean hasVibrationRow = m.hasOption((byte)1);
    String soundChoices[] = null;
    String vibrationChoices[] = null;
    tabCount = 2;
    selectedTab = 0;
    groupCount = 1;
    if(withSquad)
      {
        tabCount++;
      }
    // Vibration strings are built before the sound ones, but the rows are placed sound first. Each
    // row holds two choices: its label followed by M12 or M13.
    if(hasVibrationRow)
      {
        tabCount++;
        vibrationChoices = (new String[] {
            (new StringBuffer()).append(m.localize("M10")).append(" ").append(m.localize("M12")).toString(), (new StringBuffer()).append(m.localize("M10")).append(" ").append(m.localize("M13")).toString()
          });

      }
    if(hasSoundRow)
      {
        tabCount++;
        soundChoices = (new String[] {
            (new StringBuffer()).append(m.localize("M8")).append(" ").append(m.localize("M12")).toString(), (new StringBuffer()).append(m.localize("M8")).append(" ").append(m.localize("M13")).toString()
          });
      }

    coords = new int[tabCount][][];
    labels = new String[groupCount][][];
    int index = 0;
    labels[0] = new String[tabCount][];
    tabSlots = new int[tabCount][];
    rowTypes = new byte[tabCount];

    rowTypes[index] = 0;
    labels[0][index] = (new String[] {
        m.localize("M52")
      });
    tabSlots[0] = (new int[] {
        0, labels[0][index].length
      });
    index++;

    if(withSquad)
      {
        rowTypes[index] = 1;
        labels[0][index] = (new String[] {
            m.localize("M29")
          });
        tabSlots[index] = (new int[] {
            0, labels[0][index].length
          });
        index++;
      }

    if(hasSoundRow)
      {
        rowTypes[index] = 2;
        labels[0][index] = soundChoices;
        // Choice 0 when sound is on and 1 when it is off; vibration below follows the same rule.
        if(m.soundEnabled)
          {
            tabSlots[index] = (new int[] {
                0, labels[0][index].length
              });
          }
        else
          {
            tabSlots[index] = (new int[] {
                1, labels[0][index].length
              });
          }
        index++;
      }

    if(hasVibrationRow)
      {
        rowTypes[index] = 3;
        labels[0][index] = vibrationChoices;
        if(m.vibrationEnabled)
          {
            tabSlots[index] = (new int[] {
                0, labels[0][index].length
              });
          }
        else
          {
            tabSlots[index] = (new int[] {
                1, labels[0][index].length
              });
          }
        index++;
      }
    rowTypes[index] = 4;
    labels[0][index] = (new String[] {
        m.localize("M62")
      });
    tabSlots[index] = (new int[] {
        0, labels[0][index].length
      });

    int k = 0;
    // Band height in slot heights is tabCount + 2: 2 tabs give 4 and 5 tabs give 7. drawTabs uses
    // the same table.
    switch(tabCount)
      {
      case 2:
        k = 4;
        break;

      case 3:
        k = 5;
        break;

      case 4:
        k = 6;
        break;

      case 5:
        k = 7;
        break;

      default:
        k = 0;
        break;
      }
    int dy1;
    if(slotSprite.height >= font.getLineHeight())
      {
        dy1 = (m.getHeight() - slotSprite.height * k) / 2 + slotSprite.height / 2 + (slotSprite.height - font.getLineHeight()) / 2;
      }
    else
      {
        dy1 = (m.getHeight() - slotSprite.height * k) / 2 + slotSprite.height / 2 + slotSprite.height - font.getLineHeight() - 2;
      }
    // Row x is the left edge of a 10-slot row centred on screen, plus half a slot. Rows step by
    // 4/3 of a slot height, as in drawTabs. clean is false, so the arrays just built are kept.
    drawRowsStrip(selectedTab, tabCount, tabCount, groupCount, tabSlots, coords, labels, (m.getWidth() - slotSprite.width * 10) / 2 + slotSprite.width / 2, dy1, (slotSprite.height * 4) / 3, 10, false);

  }

  public final void setSelectedTab(int n)
  {
    selectedTab = n;
  }

  /**
   * Gives player rows first to last - 1 consecutive y positions starting at the top of the panel. Whatever
   * first is, the first row starts at the top, which lets scrolling re-base the visible window.
   */
  public final void setRows(int first, int last)
  {
    int row = 0;
    int j1 = panelBounds[1] + 1 + (rowHeight - font.getLineHeight()) / 2 + yOffset;
    for(row = first; row < last; row++)
      {
        // Clip x, start x and centred x all sit just right of the number column, so names are
        // left-aligned.
        coords[2][row] = (new int[] {
            panelBounds[0] + 3 + columnWidth, j1, panelBounds[0] + 3 + columnWidth, j1, panelBounds[0] + 3 + columnWidth
          });

        j1 += rowHeight;
      }
  }

  /**
   * Lays out tab rows firstRow to lastRow - 1 again from rowStartY, rowSpacing apart, setting both
   * the clip y and the text y of every choice. Rows outside the range keep their old y.
   */
  public final void updateRowY(int firstRow, int lastRow)
  {
    int y = rowStartY;
    for(int row = firstRow; row < lastRow; row++)
      {
        for(int col = 0; col < coords[row].length; col++)
          {
            coords[row][col][1] = y;
            coords[row][col][3] = y;
          }

        y += rowSpacing;
      }

  }

  /**
   * Draws the whole player panel, or the small menu when isMenu is false. Sprites, coords and
   * labels must already be set up by loadPage or buildTacticMenu. dx is an animation offset for the
   * arrows.
   */
  public final void drawPanel(CupScreen m, Graphics g, int dx, boolean isMenu, boolean inMatch, boolean isTwoPage)
  {
    int leftOfset, titleX, actualHeight;
    if(inMatch)
      {
        // In a match, a backdrop box is drawn first.
        m.drawBox(g, 7, 0, panelTop - 40, (byte)0);
      }
    int dx0 = titlePos[0];
    int dy0 = titlePos[1] + yOffset;
    // Title bar 15 bar widths long: a left cap, 13 middles and a right cap, each piece placed to
    // the right of the previous sprite position.
    barSprite.setPosition(dx0, dy0);
    barSprite.setFrame(6);
    barSprite.draw(g);

    barSprite.setFrame(7);
    for(int dy1 = 0; dy1 < 13; dy1++)
      {
        barSprite.setPosition(barSprite.x + barSprite.width, dy0);
        barSprite.draw(g);
      }

    barSprite.setFrame(8);
    barSprite.setPosition(barSprite.x + barSprite.width, dy0);
    barSprite.draw(g);

    int titleWidth, arrowShift;
    // The crest, a 5 px gap and the team name are centred on the bar as one block.
    titleWidth = font.getTextWidth(CupScreen.teamNames[teamIndex]) + crestSprite.width + 5;
    titleX = titlePos[0] + (barSprite.width * 15 - titleWidth) / 2;
    // dy1 is the text y without yOffset; yOffset is added when drawing.
    int dy1 = titlePos[1] + (barSprite.height - font.getLineHeight()) / 2;
    crestSprite.setFrame(teamIndex);
    crestSprite.setPosition(titleX, (titlePos[1] + (barSprite.height - crestSprite.height) / 2) + yOffset);
    crestSprite.draw(g);
    font.drawString(g, CupScreen.teamNames[teamIndex], titleX + crestSprite.width + 5, dy1 + yOffset);

    // actualHeight holds the formation index passed to drawPitch; later it is reused for the width
    // of the up/down arrow pair.
    if(0 == teamIndex)
      {
        actualHeight = m.getSlot((byte)4);
      }
    else
      {
        actualHeight = m.formations[1];
      }

    if(isMenu)
      {
        if(hasIcons && teamIndex == 0)
          {
            portraitSprite.setPosition(portraitPos[0], portraitPos[1] + yOffset);
            portraitSprite.draw(g);
            // The current clip is saved so the face clip below can be undone at the end of this
            // block, and so drawText restores to it.
            setClipRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            if(!inMatch)
              {
                // Outside a match, the face is clipped to the portrait. When the current clip
                // starts lower, the clip runs from there to the portrait bottom, and it is left
                // unchanged if that height is negative.
                if(g.getClipY() > portraitPos[1] + yOffset)
                  {
                    dy1 = (portraitPos[1] + portraitSprite.height + yOffset) - g.getClipY();
                    if(dy1 >= 0)
                      {
                        g.setClip(portraitPos[0], g.getClipY(), portraitSprite.width, dy1);
                      }
                  }
                else
                  {
                    g.setClip(portraitPos[0], portraitPos[1] + yOffset, portraitSprite.width, portraitSprite.height);
                  }
              }
            else if(g.getClipY() + g.getClipHeight() > portraitPos[1] + yOffset + portraitSprite.height)
              {
                // In a match, the portrait clip is set only when the current clip reaches below
                // the portrait bottom.
                g.setClip(portraitPos[0], portraitPos[1] + yOffset, portraitSprite.width, portraitSprite.height);
              }
            // Face and flag show only while the player list has focus, for the player at the
            // cursor.
            if(0 != selectedTab)
              {
                faceSprite.setFrame(itemIds[tabSlots[1][0]]);
                faceSprite.setPosition(portraitPos[0] + (portraitSprite.width - faceSprite.width) / 2, 120 + yOffset);
                // The flag frame comes from positionTypes, indexed by the last two digits of
                // playerInfo[id][0] minus one; 312 gives index 11.
                flagSprite.setFrame(CupScreen.positionTypes[m.playerInfo[itemIds[tabSlots[1][0]]][0] % 100 - 1]);
                flagSprite.setPosition(portraitPos[0] + (portraitSprite.width - faceSprite.width) / 2, 120 + yOffset);
                flagSprite.draw(g);
                faceSprite.draw(g);
                // Players in pool 1 or 2 get a yellow or red rectangle over the top-left of the
                // portrait, drawn after the face.
                if(CupScreen.getPool(itemIds[tabSlots[1][0]]) == 1)
                  {
                    g.setColor(0xffff00);
                    g.fillRect(portraitPos[0] + 2, portraitPos[1] + 2 + yOffset, flagSize[0], flagSize[1]);
                  }
                else if(CupScreen.getPool(itemIds[tabSlots[1][0]]) == 2)
                  {
                    g.setColor(0xff0000);
                    g.fillRect(portraitPos[0] + 2, portraitPos[1] + 2 + yOffset, flagSize[0], flagSize[1]);
                  }
              }
            // Puts back the clip saved above.
            g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
          }

        if(isTwoPage)
          {
            drawFooterBar(m, g);
          }

        // The header frame and label are skipped on the edit page.
        if(isTwoPage && mode != 2)
          {
            m.drawFrame(g, headerBounds[0], headerBounds[1] + yOffset, (headerBounds[0] + headerBounds[2]) - CupScreen.innerFrameSprite.width, (headerBounds[1] + headerBounds[3]) - CupScreen.innerFrameSprite.height + yOffset, (byte)1);
            drawText(m, g, coords[0][0], headerBounds[2] - 8, font.getLineHeight(), labels[0][0][0]);
          }
        if(mode == 0)
          {
            // The pitch cursor follows the list cursor and swap mark only while the list has
            // focus.
            if(selectedTab == 1)
              {
                drawPitch(g, m, pitchBounds[0][0], pitchBounds[0][1] + yOffset, pitchBounds[0][2], pitchBounds[0][3], actualHeight, tabSlots[1][0], swapIndex, false);
              }
            else if(selectedTab == 0)
              {
                drawPitch(g, m, pitchBounds[0][0], pitchBounds[0][1] + yOffset, pitchBounds[0][2], pitchBounds[0][3], actualHeight, -1, -1, true);
              }
            // Formation bar made of a left cap, three middles and a right cap, five widths in all,
            // matching the label area set up in loadPage.
            dx0 = statBounds[0];
            dy0 = statBounds[1] + yOffset;
            barSprite.setPosition(dx0, dy0);
            barSprite.setFrame(6);
            barSprite.draw(g);

            barSprite.setFrame(7);
            for(dy1 = 0; dy1 < 3; dy1++)
              {
                barSprite.setPosition(barSprite.x + barSprite.width, dy0);
                barSprite.draw(g);
              }

            barSprite.setFrame(8);
            barSprite.setPosition(barSprite.x + barSprite.width, dy0);
            barSprite.draw(g);

            // The selected formation's label scrolls when it is wider than the bar.
            drawText(m, g, coords[1][tabSlots[0][0]], barSprite.width * 5, barSprite.height, labels[1][tabSlots[0][0]][0]);
            if(isTwoPage)
              {
                font.drawString(g, pageLabels[0], (m.getWidth() - font.getTextWidth(pageLabels[0])) / 2, m.getHeight() - font.getLineHeight());
              }
          }
        else if(mode == 1)
          {
            // The pentagon is filled as three triangles over vertices (0,1,4), (3,1,4) and
            // (3,1,2); spokes from the centre follow.
            g.setColor(0x031054);
            g.fillTriangle(radarCenter[0] + radarPoints[0][0], radarCenter[1] + radarPoints[0][1] + yOffset, radarCenter[0] + radarPoints[1][0], radarCenter[1] + radarPoints[1][1] + yOffset, radarCenter[0] + radarPoints[4][0], radarCenter[1] + radarPoints[4][1] + yOffset);
            g.fillTriangle(radarCenter[0] + radarPoints[3][0], radarCenter[1] + radarPoints[3][1] + yOffset, radarCenter[0] + radarPoints[1][0], radarCenter[1] + radarPoints[1][1] + yOffset, radarCenter[0] + radarPoints[4][0], radarCenter[1] + radarPoints[4][1] + yOffset);
            g.fillTriangle(radarCenter[0] + radarPoints[3][0], radarCenter[1] + radarPoints[3][1] + yOffset, radarCenter[0] + radarPoints[1][0], radarCenter[1] + radarPoints[1][1] + yOffset, radarCenter[0] + radarPoints[2][0], radarCenter[1] + radarPoints[2][1] + yOffset);

            g.setColor(0x4F4E53);
            g.drawLine(radarCenter[0], radarCenter[1] + yOffset, radarCenter[0] + radarPoints[0][0], radarCenter[1] + radarPoints[0][1] + yOffset);
            g.drawLine(radarCenter[0], radarCenter[1] + yOffset, radarCenter[0] + radarPoints[1][0], radarCenter[1] + radarPoints[1][1] + yOffset);
            g.drawLine(radarCenter[0], radarCenter[1] + yOffset, radarCenter[0] + radarPoints[2][0], radarCenter[1] + radarPoints[2][1] + yOffset);
            g.drawLine(radarCenter[0], radarCenter[1] + yOffset, radarCenter[0] + radarPoints[3][0], radarCenter[1] + radarPoints[3][1] + yOffset);
            g.drawLine(radarCenter[0], radarCenter[1] + yOffset, radarCenter[0] + radarPoints[4][0], radarCenter[1] + radarPoints[4][1] + yOffset);

            // Outline of the full-size pentagon.
            drawRadar(g, radarPoints, 0x031054);
            font.setStyle(1);
            // Each stat name sits next to its vertex: above vertex 0, right of vertex 1, below
            // vertices 2 and 3, and left of vertex 4.
            font.drawString(g, statNames[0], radarCenter[0] + radarPoints[0][0] - font.getTextWidth(statNames[0]) / 2, radarCenter[1] + radarPoints[0][1] - font.getLineHeight() + yOffset);
            font.drawString(g, statNames[1], radarCenter[0] + radarPoints[1][0] + 5, radarCenter[1] + radarPoints[1][1] - font.getLineHeight() / 2 + yOffset);
            font.drawString(g, statNames[2], radarCenter[0] + radarPoints[2][0], radarCenter[1] + radarPoints[2][1] + font.getLineHeight() / 4 + yOffset);
            font.drawString(g, statNames[3], radarCenter[0] + radarPoints[3][0] - font.getTextWidth(statNames[3]) + 2, radarCenter[1] + radarPoints[3][1] + font.getLineHeight() / 4 + yOffset);
            font.drawString(g, statNames[4], radarCenter[0] + radarPoints[4][0] - font.getTextWidth(statNames[4]) - 2, (radarCenter[1] + radarPoints[4][1]) - font.getLineHeight() / 2 + yOffset);
            font.setStyle(0);
            if(isTwoPage)
              {
                font.drawString(g, pageLabels[1], (m.getWidth() - font.getTextWidth(pageLabels[1])) / 2, (m.getHeight() - font.getLineHeight()));
              }

          }
        else if(mode == 2)
          {
            g.setColor(0x3755CD);
            // Save and cancel entries. The box marks the entry whose index plus 5 equals editIndex
            // and is sized by the width of statLabels[2].
            for(int k1 = 0; k1 < 2; k1++)
              {
                font.drawString(g, statLabels[k1 + 1], listPos[0], k1 * font.getLineHeight() + listPos[1]);
                if(editing && k1 + 5 == editIndex)
                  {
                    g.drawRect(listPos[0] - 1, k1 * font.getLineHeight() + listPos[1], font.getTextWidth(statLabels[2]) + 1, font.getLineHeight());
                  }
              }

            // Caption, space and number are centred together as one budget line.
            int l1 = font.getTextWidth((new StringBuffer()).append(statLabels[0]).append(" ").toString()) + font.getTextWidth(Integer.toString(m.budget));
            font.drawString(g, statLabels[0], (m.getWidth() - l1) / 2, headerBounds[1]);
            font.drawString(g, Integer.toString(m.budget), (m.getWidth() - l1) / 2 + font.getTextWidth((new StringBuffer()).append(statLabels[0]).append(" ").toString()), headerBounds[1]);
            font.setStyle(1);
            for(int i = 0; i < statNames.length; i++)
              {
                font.drawString(g, statNames[i], valuePos[0], i * font.getLineHeight() + valuePos[1]);
                // Stats that had an upgrade at sync time are drawn highlighted.
                if(modified[i])
                  {
                    font.setHighlight(1);
                  }
                font.drawString(g, Integer.toString(values[i][0]), valuePos[0] + font.getTextWidth("MMM "), i * font.getLineHeight() + valuePos[1]);
                font.setHighlight(0);
                if(editing && i == editIndex)
                  {
                    // The edit box is wide enough for three wide characters, a space and three
                    // digits.
                    g.drawRect(valuePos[0] - 1, i * font.getLineHeight() + valuePos[1], font.getTextWidth("MMM 444"), font.getLineHeight());
                  }
              }

            font.setStyle(0);
            if(isTwoPage)
              {
                font.drawString(g, pageLabels[2], (m.getWidth() - font.getTextWidth(pageLabels[2])) / 2, m.getHeight() - font.getLineHeight());
              }
          }

        // Animation offset of dx sixths of an arrow width, pushing the arrows outward.
        arrowShift = (dx * arrowSprite.width) / 6;
        if(0 == selectedTab)
          {
            if(mode == 0 && !inMatch)
              {
                // Side arrows flank the formation bar a quarter arrow width clear of each end,
                // plus the shift. They appear only on page 0, outside a match, while the bar has
                // focus.
                drawSideArrowsAt(g, statBounds[1] + (barSprite.height - arrowSprite.height) / 2 + yOffset, statBounds[0] - (arrowSprite.width * 5) / 4 - arrowShift, (statBounds[0] + barSprite.width * 5) + (arrowSprite.width * 1) / 4 + arrowShift, true);
              }
          }
        else if(1 == selectedTab)
          {
            // The up/down pair is two arrows and a 5 px gap wide, centred under the list. While
            // editing, the pair moves right by the list width.
            actualHeight = (arrowSprite.width * 2) + 5;
            if(!editing)
              {
                drawPageArrows(g, panelBounds[0] + (panelBounds[2] - actualHeight) / 2, panelBounds[1] + panelBounds[3] + arrowSprite.height / 2 + yOffset, dx, false, downHeld, true);
                drawPageArrows(g, panelBounds[0] + (panelBounds[2] - actualHeight) / 2 + arrowSprite.width + 5, panelBounds[1] + panelBounds[3] + arrowSprite.height / 2 + yOffset, dx, true, upHeld, true);
              }
            else
              {
                drawPageArrows(g, panelBounds[2] + panelBounds[0] + (panelBounds[2] - actualHeight) / 2, panelBounds[1] + panelBounds[3] + arrowSprite.height / 2 + yOffset, dx, false, downHeld, true);

                drawPageArrows(g, panelBounds[2] + panelBounds[0] + (panelBounds[2] - actualHeight) / 2 + arrowSprite.width + 5, panelBounds[1] + panelBounds[3] + arrowSprite.height / 2 + yOffset, dx, true, upHeld, true);
              }
          }

        // List background: a light outer rectangle, then a dark fill inset one pixel.
        g.setColor(0xBDD1F7);
        g.fillRect(panelBounds[0], panelBounds[1] + yOffset, panelBounds[2], panelBounds[3]);

        g.setColor(0x22C4);
        g.fillRect(panelBounds[0] + 1, panelBounds[1] + 1 + yOffset, panelBounds[2] - 2, panelBounds[3] - 2);

        // Rows with index 11 or more are tinted dark red. With window [9, 13) and 4 rows,
        // lastVisible - 11 = 2, so the bottom two rows are tinted; the count is capped at
        // visibleRowCount.
        if((lastVisible - 11) > 0)
          {
            int showingY = 0;
            if((lastVisible - 11) > visibleRowCount)
              {
                showingY = visibleRowCount;
              }
            else
              {
                showingY = lastVisible - 11;
              }
            for(int r = 0; r < showingY; r++)
              {
                g.setColor(0x740B00);
                g.fillRect(panelBounds[0] + 1, panelBounds[1] + 2 + (visibleRowCount - 1 - r) * rowHeight + yOffset, panelBounds[2] - 2, rowHeight - 2);
              }
          }

        int currentY;
        if(1 == selectedTab)
          {
            // Cursor row relative to the window.
            currentY = tabSlots[1][0] - firstVisible;

            if(mode != 2 && swapIndex != -1)
              {
                if((swapIndex < firstVisible) || (swapIndex >= lastVisible))
                  {
                  }
                else
                  {
                    // The swap row is shaded blue only when it lies inside the window.
                    dy1 = swapIndex - firstVisible;
                    g.setColor(0x1156);
                    g.fillRect(panelBounds[0] + 1, panelBounds[1] + 2 + dy1 * rowHeight + yOffset, panelBounds[2] - 2, rowHeight - 2);
                  }

                // Red marks a swap between a type-3 player and any other
                if(((byte)m.playerInfo[swapIndex][6] == 3 && (byte)m.playerInfo[tabSlots[1][0]][6] != 3) ||
                   ((byte)m.playerInfo[swapIndex][6] != 3 && (byte)m.playerInfo[tabSlots[1][0]][6] == 3))
                  {
                    g.setColor(0xFF0000);
                  }
                else
                  {
                    g.setColor(0xB00352);
                  }
                // The cursor row is painted over in red or magenta.
                g.fillRect(panelBounds[0] + 1, panelBounds[1] + 2 + currentY * rowHeight + yOffset, panelBounds[2] - 2, rowHeight - 2);
                // On the radar page both players are plotted: the swap player in white and the
                // cursor player in orange.
                if(mode == 1)
                  {
                    int swapPlot[][] = new int[5][2];
                    int cursorPlot[][] = new int[5][2];
                    for(int i = 0; i < 5; i++)
                      {
                        for(int j = 0; j < 2; j++)
                          {
                            // Each vertex is scaled to (stat - 75) * 2 + 50 percent: 75 gives 50%,
                            // 90 gives 80% and 100 gives 100%. Vertex (0, -23) at 80% becomes (0,
                            // -18).
                            swapPlot[i][j] = (radarPoints[i][j] * ((m.applyUpgrades(
                              m.playerInfo[itemIds[swapIndex]], m.playerUpgrades[itemIds[swapIndex]])[8 + i] - 75) * 2 + 50)) / 100;

                            cursorPlot[i][j] = (radarPoints[i][j] * ((m.applyUpgrades(
                              m.playerInfo[itemIds[tabSlots[1][0]]],
                              m.playerUpgrades[itemIds[tabSlots[1][0]]])[8 + i] - 75) * 2 + 50)) / 100;
                          }

                      }

                    drawRadar(g, swapPlot, 0xffffff);
                    drawRadar(g, cursorPlot, 0xFDB000);
                  }
              }
            else
              {
                // No swap pending: the cursor row is drawn in blue and, on the radar page, its
                // stats in white.
                currentY = tabSlots[1][0] - firstVisible;
                g.setColor(0x1156);
                g.fillRect(panelBounds[0] + 1, panelBounds[1] + 2 + currentY * rowHeight + yOffset, panelBounds[2] - 2, rowHeight - 2);
                if(mode == 1)
                  {
                    int cursorPlot[][] = new int[5][2];
                    for(int k1 = 0; k1 < 5; k1++)
                      {
                        for(int k = 0; k < 2; k++)
                          {
                            cursorPlot[k1][k] = (radarPoints[k1][k] * ((m.applyUpgrades(
                              m.playerInfo[itemIds[tabSlots[1][0]]],
                              m.playerUpgrades[itemIds[tabSlots[1][0]]])[8 + k1] - 75) * 2 + 50)) / 100;
                          }

                      }

                    drawRadar(g, cursorPlot, 0xffffff);
                  }
              }
          }

        // Dark left, bottom and top edges, then a light and dark line pair between each pair of
        // rows.
        g.setColor(0x740B00);
        g.drawLine(panelBounds[0] + 1, panelBounds[1] + 1 + yOffset, panelBounds[0] + 1, (panelBounds[1] + panelBounds[3]) - 2 + yOffset);
        g.drawLine(panelBounds[0] + 1, panelBounds[1] + panelBounds[3] + yOffset, (panelBounds[0] + panelBounds[2]) - 1, panelBounds[1] + panelBounds[3] + yOffset);

        g.drawLine(panelBounds[0] + 1, panelBounds[1] + 1 + yOffset, (panelBounds[0] + panelBounds[2]) - 2, panelBounds[1] + 1 + yOffset);
        for(int r = 1; r < visibleRowCount; r++)
          {

            g.setColor(0xBDD1F7);
            g.drawLine(panelBounds[0] + 1, panelBounds[1] + r * rowHeight + yOffset, (panelBounds[0] + panelBounds[2]) - 2, panelBounds[1] + r * rowHeight + yOffset);

            g.setColor(0x740B00);
            g.drawLine(panelBounds[0] + 1, panelBounds[1] + r * rowHeight + 1 + yOffset, (panelBounds[0] + panelBounds[2]) - 2, panelBounds[1] + r * rowHeight + 1 + yOffset);
          }

        // The left column shows the position label on the radar page and the number elsewhere,
        // centred in columnWidth.
        for(int o = firstVisible; o < lastVisible; o++)
          {
            if(mode == 1)
              {
                font.drawString(g, labels[2][o][2], (panelBounds[0] + 1) + (columnWidth - font.getTextWidth(labels[2][o][2])) / 2, coords[2][o][1]);
              }
            else
              {
                font.drawString(g, labels[2][o][0], (panelBounds[0] + 1) + (columnWidth - font.getTextWidth(labels[2][o][0])) / 2, coords[2][o][1]);
              }
            if(selectedTab == 1)
              {
                // Only the cursor row's name scrolls. Other names go through the aligning drawText
                // and stay still.
                if(o == tabSlots[1][0])
                  {
                    drawText(m, g, coords[2][o], panelBounds[2] - columnWidth - 4, rowHeight, labels[2][o][1]);
                  }
                else
                  {
                    drawText(m, g, coords[2][o], panelBounds[2] - columnWidth - 4, rowHeight, labels[2][o][1], false);
                  }
              }
            else
              {
                drawText(m, g, coords[2][o], panelBounds[2] - columnWidth - 4, rowHeight, labels[2][o][1], false);
              }
          }

      }
    else
      {
        // Tactic menu: the pitch with the current formation and no markers, the hint, the tactic
        // bar, the chosen tactic and the side arrows.
        drawPitch(g, m, pitchBounds[1][0], pitchBounds[1][1] + yOffset, pitchBounds[1][2], pitchBounds[1][3], actualHeight, -1, -1, true);

        // The hint is centred on the five-width bar and overhangs both sides equally when wider.
        if(font.getTextWidth(tacticHint) > barSprite.width * 5)
          {
            leftOfset = (font.getTextWidth(tacticHint) - barSprite.width * 5) / 2;
            font.drawString(g, tacticHint, statBounds[2] - leftOfset, (statBounds[3] - font.getLineHeight()) + yOffset);
          }
        else
          {
            leftOfset = (barSprite.width * 5 - font.getTextWidth(tacticHint)) / 2;
            font.drawString(g, tacticHint, statBounds[2] + leftOfset, (statBounds[3] - font.getLineHeight()) + yOffset);
          }

        dx0 = statBounds[2];
        dy0 = statBounds[3] + yOffset;
        barSprite.setPosition(dx0, dy0);
        barSprite.setFrame(6);
        barSprite.draw(g);

        barSprite.setFrame(7);
        for(dy1 = 0; dy1 < 3; dy1++)
          {
            barSprite.setPosition(barSprite.x + barSprite.width, dy0);
            barSprite.draw(g);
          }

        barSprite.setFrame(8);
        barSprite.setPosition(barSprite.x + barSprite.width, dy0);
        barSprite.draw(g);

        // Name of the current tactic, taken from the single tab's choices.
        drawText(m, g, coords[0][tabSlots[0][0]], barSprite.width * 5, barSprite.height, labels[0][0][tabSlots[0][0]]);

        arrowShift = (dx * arrowSprite.width) / 6;
        drawSideArrowsAt(g, statBounds[3] + (barSprite.height - arrowSprite.height) / 2 + yOffset, statBounds[2] - (arrowSprite.width * 5) / 4 - arrowShift, (statBounds[2] + barSprite.width * 5) + (arrowSprite.width) / 4 + arrowShift, true);
      }
  }

  /**
   * Joins the five plotted points into a closed pentagon around radarCenter, in the given colour.
   */
  private void drawRadar(Graphics g, int[][] plot, int color)
  {
    g.setColor(color);
    g.drawLine(radarCenter[0] + plot[1][0], radarCenter[1] + plot[1][1] + yOffset, radarCenter[0] + plot[0][0], radarCenter[1] + plot[0][1] + yOffset);
    g.drawLine(radarCenter[0] + plot[2][0], radarCenter[1] + plot[2][1] + yOffset, radarCenter[0] + plot[1][0], radarCenter[1] + plot[1][1] + yOffset);
    g.drawLine(radarCenter[0] + plot[3][0], radarCenter[1] + plot[3][1] + yOffset, radarCenter[0] + plot[2][0], radarCenter[1] + plot[2][1] + yOffset);
    g.drawLine(radarCenter[0] + plot[4][0], radarCenter[1] + plot[4][1] + yOffset, radarCenter[0] + plot[3][0], radarCenter[1] + plot[3][1] + yOffset);
    g.drawLine(radarCenter[0] + plot[0][0], radarCenter[1] + plot[0][1] + yOffset, radarCenter[0] + plot[4][0], radarCenter[1] + plot[4][1] + yOffset);
  }

  /**
   * Frames: up 4 and down 3 when enabled, 7 and 6 when not, and 1 or 0 while held. step moves the
   * arrow by step sixths of its height, up arrows upward and down arrows downward.
   */
  public final void drawPageArrows(Graphics g, int x, int y, int step, boolean up, boolean held, boolean enabled)
  {
    if(up)
      {
        if(enabled)
          {
            arrowSprite.setFrame(held ? 1 : 4);
          }
        else
          {
            arrowSprite.setFrame(held ? 1 : 7);
          }
      }
    else if(enabled)
      {
        arrowSprite.setFrame(held ? 0 : 3);
      }
    else
      {
        arrowSprite.setFrame(held ? 0 : 6);
      }
    if(up)
      {
        arrowSprite.setPosition(x, y - (arrowSprite.height / 6) * step);
      }
    else
      {
        arrowSprite.setPosition(x, y + (arrowSprite.height / 6) * step);
      }
    arrowSprite.draw(g);
  }

  public final void drawSideArrowsAt(Graphics g, int y, int leftX, int rightX, boolean enabled)
  { //Mirrored left arrow and plain right arrow on one line
    // Frame 2 while held, otherwise 5 when enabled or 8 when not.
    arrowSprite.setFrame(leftHeld ? 2 : enabled ? 5 : 8);
    arrowSprite.setMirrored(true);
    arrowSprite.setPosition(leftX, y);
    arrowSprite.draw(g);
    arrowSprite.setFrame(rightHeld ? 2 : enabled ? 5 : 8);
    // Mirroring is switched off again, so later draws of the shared sprite face right.
    arrowSprite.setMirrored(false);
    arrowSprite.setPosition(rightX, y);
    arrowSprite.draw(g);
  }

  /**
   * destArea is {clip x, clip y, scroll x, text y, centred x}. The scroll x is changed in place,
   * so each row keeps its own scroll position between calls.
   */
  public final void drawText(CupScreen m, Graphics g, int[] destArea, int dWidth, int dHeight, String s)
  { //Text wider than the area scrolls one pixel per call
    if(font.getTextWidth(s) > dWidth)
      {
        g.clipRect(destArea[0], destArea[1], dWidth, dHeight);
        font.drawString(g, s, destArea[2], destArea[3]);
        destArea[2]--;
        // Once the text has fully left the clip on the left, it restarts at the right edge. With
        // clip x 20, width 50 and text width 80, scroll x counts down to -60 and then resets to
        // 70.
        if(destArea[2] - destArea[0] == -font.getTextWidth(s))
          {
            destArea[2] = destArea[0] + dWidth;
          }
        // The clip returns to the saved rectangle, or to the whole screen when none is saved.
        if(clipRect != null)
          {
            g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
          }
        else
          {
            g.setClip(0, 0, m.getWidth(), m.getHeight());
          }
      }
    else
      {
        // Text that fits is drawn at the centred x.
        font.drawString(g, s, destArea[4], destArea[3]);
      }
  }

  public final void drawFooterBar(CupScreen m, Graphics g)
  {
    // Red strip one text line high along the bottom of the screen.
    g.setColor(0xA20029);
    g.fillRect(0, m.getHeight() - font.getLineHeight(), footerSize[0], font.getLineHeight());
  }

  /**
   * Draws the tab panel and each tab button in a row of 10 slots. Only the selected choice tab
   * (type 2 or 3) gets side arrows, offset by pulse quarters of an arrow width.
   */
  public final void drawTabs(CupScreen m, Graphics g, boolean showArrows, int pulse)
  {
    // Band height in slot heights is tabCount + 2, the same table buildTabMenu uses to place its
    // first row.
    int arrowShift = 0;
    int bandHeight = 0;
    switch(tabCount)
      {
      case 2:
        bandHeight = slotSprite.height * 4;
        break;

      case 3:
        bandHeight = slotSprite.height * 5;
        break;

      case 4:
        bandHeight = slotSprite.height * 6;
        break;

      case 5:
        bandHeight = slotSprite.height * 7;
        break;
      }
    m.drawCenteredBand(g, bandHeight);
    // First button row: the top of the centred band plus half a slot, so the buttons line up with
    // the text rows from drawRowsStrip.
    int dy1 = (m.getHeight() - bandHeight) / 2 + slotSprite.height / 2;
    for(int i = 0; i < tabCount; i++)
      {
        drawTab(g, (m.getWidth() - slotSprite.width * 10) / 2, dy1, 10, i, (byte)1);
        drawRow(m, g, i, 9);
        if((rowTypes[i] == 2 || rowTypes[i] == 3) &&
           showArrows && selectedTab == i)
          {
            // pulse pushes the arrows outward in quarters of an arrow width.
            arrowShift = (pulse * arrowSprite.width) / 4;
            // Before the shift, each arrow stays half an arrow width clear of the 10-slot row.
            drawSideArrowsAt(g, dy1 + ((slotSprite.height - arrowSprite.height) / 2), (m.getWidth() - slotSprite.width * 10) / 2 - (arrowSprite.width * 3) / 2 - arrowShift, (m.getWidth() + slotSprite.width * 10) / 2 + arrowSprite.width / 2 + arrowShift, true);
          }

        // Rows step by 4/3 of a slot height, matching the offsetY given to drawRowsStrip.
        dy1 += (slotSprite.height * 4) / 3;
      }

  }

  public final void clearArrays()
  {
    // Nulls every nested entry and then the outer arrays of tabSlots, coords and labels. tabSlots
    // is static, so cycleIndex and getSlotsTable see null afterwards.
    if(tabSlots != null)
      {
        for(int i = 0; i < tabSlots.length; i++)
          {
            if(tabSlots[i] != null)
              {
                tabSlots[i] = null;
              }
          }

        tabSlots = null;
      }

    if(coords != null)
      {
        for(int i = 0; i < coords.length; i++)
          {
            if(coords[i] != null)
              {
                for(int j = 0; j < coords[i].length; j++)
                  {
                    if(coords[i][j] != null)
                      {
                        coords[i][j] = null;
                      }
                  }

                coords[i] = null;
              }
          }

        coords = null;
      }

    if(labels != null)
      {
        for(int i = 0; i < labels.length; i++)
          {
            if(labels[i] != null)
              {
                for(int j = 0; j < labels[i].length; j++)
                  {
                    if(labels[i][j] != null)
                      {
                        labels[i][j] = null;
                      }
                  }

                labels[i] = null;
              }
          }

        labels = null;
      }
  }

  /**
   * Installs a menu's arrays and selection, then gives each choice of each tab its coords. All
   * choices of a tab share one row y, and rows step by offsetY from initialY.
   */
  public final void drawRowsStrip(int selected, int count, int groups, int slots, int[][] tabSlots,
                             int[][][] coords, String[][][] labels, int initialX, int initialY,
                             int offsetY, int x0, boolean clean)
  {

    if(clean)
      {
        clearArrays();
      }
    firstVisible = 0;
    // groups becomes the exclusive end of the visible window, and slots becomes groupCount.
    lastVisible  = groups;
    selectedTab   = selected;
    tabCount  = count;
    groupCount     = slots;
    this.coords    = coords;
    this.labels    = labels;
    SkillPanel.tabSlots  = tabSlots;
    // Kept for updateRowY.
    rowStartY = initialY;
    rowSpacing  = offsetY;
    for(int currentY = initialY, i = 0; i < count; i++)
      {
        coords[i] = new int[tabSlots[i][1]][];
        // The fifth value centres the text across x0 slots that start half a slot left of
        // initialX. With initialX 30, slot 20, x0 10 and text width 80 it is 30 - 10 + 60 = 80.
        for(int j = 0; j < tabSlots[i][1]; j++)
          coords[i][j] = new int[] {
              initialX, currentY, initialX, currentY, (initialX - slotSprite.width / 2) + (slotSprite.width * x0 - font.getTextWidth(labels[0][i][j])) / 2
            };

        currentY += offsetY;
      }
  }

  public final void drawTab(Graphics g, int dx1, int dy1, int dWidth, int tab, byte type)
  {
    // Frame offset 0 for the selected tab and 3 for the others.
    int l = 3;
    if(tab == selectedTab)
      {
        l = 0;
      }
    drawButton(g, dx1, dy1, dWidth, type, l);
  }

  public final int getSlots(int i)
  {
    // Width of i + 1 slots; for example, i = 1 gives two slot widths.
    return slotSprite.width * (i + 1);
  }

  public final void drawButton(Graphics g, int dx1, int dy1, int dWidth, byte type, int frame)
  {
    // Type 0 uses frames 0 to 2 and other types use 6 to 8, each plus frame. dWidth counts slots
    // as a left cap, dWidth - 2 middles and a right cap, so 10 gives 1 + 8 + 1.
    slotSprite.setFrame(type == 0 ? 0 + frame : 6 + frame);
    slotSprite.setPosition(dx1, dy1);
    slotSprite.draw(g);

    slotSprite.setFrame(type == 0 ? 1 + frame : 7 + frame);
    for(int j = 0; j < dWidth - 2; j++)
      {
        slotSprite.setPosition(slotSprite.x + slotSprite.width, dy1);
        slotSprite.draw(g);
      }

    slotSprite.setFrame(type == 0 ? 2 + frame : 8 + frame);
    slotSprite.setPosition(slotSprite.x + slotSprite.width, dy1);
    slotSprite.draw(g);
  }

  /**
   * Draws the chosen entry of the tab: it scrolls when tab is selected and is static otherwise. The
   * other entries only get their text x reset so they start fresh when picked.
   */
  public final void drawRow(CupScreen m, Graphics g, int tab, int xSlots)
  {
    if(tab == selectedTab)
      {
        drawText(m, g, coords[tab][tabSlots[tab][0]], slotSprite.width * xSlots, slotSprite.height, labels[0][tab][tabSlots[tab][0]]);
      }
    else
      {
        drawText(m, g, coords[tab][tabSlots[tab][0]], slotSprite.width * xSlots, slotSprite.height, labels[0][tab][tabSlots[tab][0]], true);
      }
    // Unchosen entries get their x reset to the aligned start, so a newly chosen entry begins
    // scrolling from there.
    for(int j = 0; j < tabSlots[tab][1]; j++)
      {
        if(j != tabSlots[tab][0])
          {
            alignText(m, g, coords[tab][j], slotSprite.width * xSlots, labels[0][tab][j]);
          }
      }
  }

  public final void alignText(CupScreen m, Graphics g, int coords[], int maxRowWidth, String row)
  {
    if(font.getTextWidth(row) > maxRowWidth) //if the String is wider than allowed space
      {
        // Too wide: the text starts at the clip's left edge, ready to scroll.
        coords[2] = coords[0];
        coords[3] = coords[1];
      }
    else
      {
        // Fits: the text goes to the centred x.
        coords[2] = coords[4];
        coords[3] = coords[1];
      }
  }

  /**
   * Draws the text once at the position alignText gives, without advancing any scroll. With a
   * saved clip, the text is clipped to its own width but to the saved clip's vertical range.
   */
  public final void drawText(CupScreen m, Graphics g, int[] pos, int w, int h, String text,
                             boolean removeOthers)
  {
    if(clipRect != null)
      {
        g.clipRect(pos[0], clipRect[1], w, clipRect[3]);
        alignText(m, g, pos, w, text);
      }
    else
      {
        g.clipRect(pos[0], pos[1], w, h);
        alignText(m, g, pos, w, text);
      }
    font.drawString(g, text, pos[2], pos[3]);
    if(clipRect != null)
      {
        // Restores the saved clip, or the full screen when none is saved.
        g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
      }
    else
      {
        g.setClip(0, 0, m.getWidth(), m.getHeight());
      }
  }

  public final void enableArrow(int key)
  {
    // Key codes -1 to -4 mean up, down, left and right; other codes change nothing here or in
    // disableArrow.
    if(key == -1)
      {
        upHeld = true;
      }
    else if(key == -2)
      {
        downHeld = true;
      }
    else if(key == -3)
      {
        leftHeld = true;
      }
    else if(key == -4)
      {
        rightHeld = true;
      }
  }

  public final void disableArrow(int key)
  {
    if(key == -1)
      {
        upHeld = false;
      }
    else if(key == -2)
      {
        downHeld = false;
      }
    else if(key == -3)
      {
        leftHeld = false;
      }
    else if(key == -4)
      {
        rightHeld = false;
      }
  }

  /**
   * Left and right (-3, -4) cycle the current tab's selection; up and down (-1, -2) cycle the
   * selected tab. Both wrap around.
   */
  public final int navigate(int key)
  {
    // Left and right change the selected tab's choice in tabSlots, and up and down move
    // selectedTab. Other keys change nothing. The selected tab is returned.
    if(key == -3 || key == -4)
      {
        cycleIndex(key, false, tabSlots[selectedTab][0], tabSlots[selectedTab][1], true);
      }
    else if(key == -1 || key == -2)
      {
        cycleIndex(key, true, selectedTab, tabCount, false);
      }
    return selectedTab;
  }

  public final int[][] getSlotsTable()
  {
    // Returns the shared static table itself, so callers see and can change the live selections.
    return tabSlots;
  }

  public final int getSelectedTab()
  {
    return selectedTab;
  }

  /**
   * Left and right cycle the selected tab's choice and store it in game slot 5, the slot
   * buildTacticMenu reads its starting choice from.
   */
  public final void pressKey(CupScreen m, int key)
  {
    if(key == -3 || key == -4)
      {
        tabSlots[selectedTab][0] = cycleIndex(key, false, tabSlots[selectedTab][0], tabSlots[selectedTab][1], true);
        m.setSlot((byte)5, (byte)tabSlots[selectedTab][0]);
      }
  }

  /**
   * Moves selectedTab up or down without wrapping, scrolling the window by one tab at its edges
   * and laying out the visible rows again. With 6 tabs, window [0, 4) and tab 3, down gives window
   * [1, 5), tab 4, and rows 1 to 4 placed from rowStartY.
   */
  public final int selectItem(int key)
  {
    if(key == -2)
      {
        if(selectedTab < lastVisible - 1)
          {
            selectedTab++;
          }
        else if(lastVisible < tabCount)
          {
            if(selectedTab >= lastVisible - 1)
              {
                firstVisible++;
                lastVisible++;
                selectedTab++;
                updateRowY(firstVisible, lastVisible);
              }
          }
      }
    else if(key == -1)
      {
        // Up stops at the first tab.
        if(selectedTab > firstVisible)
          {
            selectedTab--;
          }
        else if(selectedTab <= firstVisible)
          {
            if(firstVisible > 0)
              {
                firstVisible--;
                lastVisible--;
                selectedTab--;
                updateRowY(firstVisible, lastVisible);
              }
          }
      }
    return selectedTab;
  }

  /**
   * Key handler for the player panel. It may reorder playerIds in place and stores it as itemIds.
   * Keys: -1 and -2 up/down, -3 and -4 left/right, 42 next page, -5 select. twoPages limits paging to
   * two pages.
   */
  public final int[] handleKey(CupScreen m, int key, int[] playerIds, boolean twoPages)
  {
    // The caller's array is kept by reference for drawing.
    itemIds = playerIds;
    if(key == -1 || key == -2)
      {
        // The first up or down only moves focus to the list; later ones move the cursor when not
        // editing.
        if(selectedTab != 1)
          {
            selectedTab = 1;
          }
        else if(!editing)
          {
            // Cursor inside the window: step down without scrolling.
            if(key == -2 && tabSlots[1][0] < lastVisible - 1)
              {
                if(tabSlots[1][0] < tabSlots[1][1])
                  {
                    tabSlots[1][0]++;
                  }
              }
            else if(key == -2 && tabSlots[1][0] >= lastVisible - 1)
              {
                // Cursor on the last visible row: scroll by one row. With 4 rows, window [0, 4)
                // and cursor 3, the window becomes [1, 5), the cursor 4, and setRows lays rows 1
                // to 4 from the top.
                if(tabSlots[1][0] < tabSlots[1][1] - 1)
                  {
                    firstVisible = tabSlots[1][0] - visibleRowCount + 2;
                    lastVisible = tabSlots[1][0] + 2;
                    tabSlots[1][0]++;
                    setRows(firstVisible, lastVisible);
                  }
              }
            else if(key == -1 && tabSlots[1][0] <= firstVisible)
              {
                if(tabSlots[1][0] > 0)
                  {
                    // Upward mirror: cursor 1 at window start 1 with 4 rows gives window [0, 4)
                    // and cursor 0.
                    firstVisible = tabSlots[1][0] - 1;
                    lastVisible = tabSlots[1][0] + visibleRowCount - 1;
                    tabSlots[1][0]--;
                    setRows(firstVisible, lastVisible);
                  }
              }
            else if(key == -1 && tabSlots[1][0] > firstVisible)
              {
                if(tabSlots[1][0] > 0)
                  {
                    tabSlots[1][0]--;
                  }
              }
          }
        if(mode == 2)
          {
            if(editing)
              {
                if(key == -1)
                  {
                    // While editing, up and down cycle through the five stats plus save (5) and
                    // cancel (6).
                    editIndex = prevIndex(editIndex, 7);
                  }
                else
                  {
                    editIndex = nextIndex(editIndex, 7);
                  }
              }
            else
              {
                // Outside editing, the values are reloaded for the player now at the cursor.
                syncValues(m);
              }
          }
      }

    else if(key == -3 || key == -4)
      {
        // Outside the edit page, the first left or right moves focus to the formation bar. Later
        // presses on page 0 cycle the formation, save it in game slot 4 and apply it.
        if(mode != 2)
          {
            if(selectedTab != 0)
              {
                selectedTab = 0;
              }
            else if(mode == 0)
              {
                tabSlots[0][0] = cycleIndex(key, false, tabSlots[0][0], tabSlots[0][1], true);
                m.setSlot((byte)4, (byte)tabSlots[0][0]);
                m.setFormation(tabSlots[0][0], 0);
              }
          }
        else
          {
            // Left lowers a stat but never below the value it had when editing began, and refunds
            // one point. Right raises it up to 7 while budget remains.
            if(editing && editIndex >= 0 && editIndex <= 4)
              {
                if(key == -3)
                  {
                    if(values[editIndex][0] > originalValues[editIndex])
                      {
                        values[editIndex][0]--;
                        if(values[editIndex][0] < 0)
                          {
                            values[editIndex][0] = 0;
                          }
                        else
                          {
                            undoCount++;
                            m.addBudget(1);
                          }
                      }
                  }
                else if(m.budget > 0)
                  {
                    values[editIndex][0]++;
                    // Capped at 7: a raise past 7 is undone and costs nothing. For example, 7
                    // becomes 8, is set back to 7, and the budget is unchanged.
                    if(values[editIndex][0] > 7)
                      {
                        values[editIndex][0] = 7;
                      }
                    else
                      {
                        undoCount--;
                        m.spendBudget(1);
                      }
                  }
              }

          }
      }

    else if(key == 42)
      {
        // Paging is blocked while editing or while a swap is pending. mode cycles through 0, 1, 2,
        // or through 0, 1 with twoPages.
        if(!editing && swapIndex == -1)
          {
            if(!twoPages)
              {
                switch(mode)
                  {
                  case 0:
                    mode = 1;
                    break;

                  case 1:
                    mode = 2;
                    break;

                  case 2:
                    mode = 0;
                    break;
                  }
              }
            else
              {
                switch(mode)
                  {
                  case 0:
                    mode = 1;
                    break;

                  case 1:
                    mode = 0;
                    break;
                  }
              }
          }
      }
    else if(key == -5)
      {
        if(selectedTab == 1 && mode != 2)
          {
            int usedCount = 0;
            // The first select marks the cursor row; the second tries to swap the marked row with
            // the cursor row.
            if(swapIndex == -1)
              {
                swapIndex = tabSlots[1][0];
              }
            else
              {
                // Counts the set entries of CupScreen.usedFlags.
                for(int k = 0; k < CupScreen.usedFlags.length; k++)
                  {
                    if(CupScreen.usedFlags[k])
                      {
                        usedCount++;
                      }
                  }
                // If either row index is above 9 and either player's usedFlags entry is set, or
                // three or more are set, the mark is dropped and nothing is swapped.
                if((tabSlots[1][0] > 9 || swapIndex > 9) && (CupScreen.usedFlags[playerIds[tabSlots[1][0]]] || CupScreen.usedFlags[playerIds[swapIndex]] || usedCount >= 3))
                  {
                    swapIndex = -1;
                    return playerIds;
                  }
                // When exactly one of the two has playerInfo[..][6] equal to 3, the call returns
                // and the mark stays set.
                if((byte)m.playerInfo[swapIndex][6] == 3 && (byte)m.playerInfo[tabSlots[1][0]][6] != 3 ||
                   (byte)m.playerInfo[swapIndex][6] != 3 && (byte)m.playerInfo[tabSlots[1][0]][6] == 3)
                  {
                    return playerIds;
                  }
                // Labels and ids swap together so row text and player ids stay matched; coords
                // stay with the row positions.
                String obj[] = labels[2][tabSlots[1][0]];
                labels[2][tabSlots[1][0]] = labels[2][swapIndex];
                labels[2][swapIndex] = obj;

                int x = playerIds[tabSlots[1][0]];
                playerIds[tabSlots[1][0]] = playerIds[swapIndex];
                playerIds[swapIndex] = x;
                swapIndex = -1;
              }
          }
        if(mode == 2)
          {
            // The first select on the edit page starts editing at stat 0 with freshly loaded
            // values.
            if(!editing)
              {
                editIndex = 0;
                editing = true;
                syncValues(m);
              }
            switch(editIndex)
              {
              // Save: upgrades are written, then the values are reloaded.
              case 5:
                editing = false;
                saveValues(m);
                syncValues(m);
                break;

              // Cancel: undoCount goes to spendBudget, then the values are reloaded. After two
              // raises, undoCount is -2.
              case 6:
                editing = false;
                m.spendBudget(undoCount);
                syncValues(m);
                break;
              }
          }
      }
    return playerIds;
  }

  public static final int prevIndex(int i, int j)
  {
    // Wraps below 0 to j - 1: prevIndex(0, 7) is 6.
    if(--i < 0)
      {
        i = j - 1;
      }
    return i;
  }

  public static final int nextIndex(int i, int j)
  {
    // Wraps at j to 0: nextIndex(6, 7) is 0.
    if(++i >= j)
      {
        i = 0;
      }
    return i;
  }

  /**
   * vertical selects up/down keys (-1, -2); otherwise left/right (-3, -4). inTab writes the result
   * into the selected tab's slot; otherwise it becomes selectedTab. Any other key sets selectedTab
   * to current.
   */
  public static final int cycleIndex(int key, boolean vertical, int current, int count, boolean inTab)
  {
    if(vertical)
      {
        if(key == -1)
          {
            if(inTab)
              {
                tabSlots[selectedTab][0] = prevIndex(current, count);
              }
            else
              {
                selectedTab = prevIndex(current, count);
              }
          }
        else if(key == -2)
          {
            if(inTab)
              {
                tabSlots[selectedTab][0] = nextIndex(current, count);
              }
            else
              {
                selectedTab = nextIndex(current, count);
              }
          }
        else
          {
            selectedTab = current;
          }
      }
    else if(key == -3)
      {
        if(inTab)
          {
            tabSlots[selectedTab][0] = prevIndex(current, count);
          }
        else
          {
            selectedTab = prevIndex(current, count);
          }
      }
    else if(key == -4)
      {
        if(inTab)
          {
            tabSlots[selectedTab][0] = nextIndex(current, count);
          }
        else
          {
            selectedTab = nextIndex(current, count);
          }
      }
    else
      {
        selectedTab = current;
      }
    // Returns the value just written: the tab's slot when inTab is set, otherwise selectedTab.
    if(inTab)
      {
        return tabSlots[selectedTab][0];
      }
    else
      {
        return selectedTab;
      }
  }

}
