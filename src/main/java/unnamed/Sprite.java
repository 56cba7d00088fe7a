package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into a grid of equal frames, drawn with its top-left corner at x, y.
 */
public final class Sprite {

    /**
     * The value of javax.microedition.lcdui.game.Sprite.TRANS_MIRROR.
     */
    private static final int TRANS_MIRROR = 2;
    /**
     * Set once by setScreenSize; a frame lying wholly outside the screen is not drawn.
     */
    static int screenWidth;
    static int screenHeight;

    private Image image;
    private int columns;
    private int frameCount;
    private int frame;
    private boolean mirrored;
    public int x;
    public int y;
    /**
     * Size of one frame.
     */
    public int width;
    public int height;

    private Sprite(Image image, int columns, int rows) {
        this.image = image;
        this.columns = columns;
        this.frameCount = columns * rows;
        // Integer division drops spare pixels. For example, 100 pixels in 3 columns gives frames
        // 33 wide, and the last pixel belongs to no frame.
        this.width = image.getWidth() / columns;
        this.height = image.getHeight() / rows;
    }

    /**
     * PNG or JPEG bytes. Null data throws, as the image cannot be made.
     */
    public static final Sprite create(byte[] data, int columns, int rows) {
        return new Sprite(Image.createImage(data, 0, data.length), columns, rows);
    }

    public static final Sprite create(byte[] data) {
        return create(data, 1, 1);
    }

    public static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A frame outside 0..getFrameCount()-1 is ignored, so the current frame stays.
     */
    public final void setFrame(int frame) {
        // Out-of-range values are dropped, so the source rectangle in draw always lies inside the
        // grid.
        if (frame >= 0 && frame < frameCount) {
            this.frame = frame;
        }
    }

    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * Frames are numbered row by row. The caller's clip still applies.
     */
    public final void draw(Graphics g) {
        // Until setScreenSize runs both sizes are 0, so a sprite at x or y 0 or beyond is skipped.
        if (image == null || x >= screenWidth || y >= screenHeight || x + width <= 0 || y + height <= 0) {
            return;
        }
        // Frame 5 in 3 columns is column 2, row 1: source x 2 * width, source y height.
        g.drawRegion(image, frame % columns * width, frame / columns * height, width, height,
                mirrored ? TRANS_MIRROR : 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a rectangle of the whole image, not of the frame, at x, y.
     */
    public final void drawRegion(Graphics g, int sx, int sy, int w, int h) {
        // Neither the region nor the screen is checked here; the region has to lie inside the
        // image.
        g.drawRegion(image, sx, sy, w, h, mirrored ? TRANS_MIRROR : 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Mirrors later draws left to right.
     */
    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * The sprite draws nothing afterwards.
     */
    public final void release() {
        image = null;
    }
}
