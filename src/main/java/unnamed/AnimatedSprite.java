/*
 * Plays a frame sequence on a Sprite and draws it, with an optional label sprite placed under it.
 * nextFrame and prevFrame move frameIndex through frameOrder once every delay + 1 calls. draw maps
 * that index to a sprite frame and places it using the bounds slots. Instances can be linked
 * through next, and the frame, delay, loop and release calls repeat themselves down that chain so
 * stacked layers stay in step. reset and randomizeFrame touch only this instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {

    private Sprite sprite;
    private Sprite label;
    private boolean mirrored;
    private int[] frameOrder;
    /**
     * Slot 0 is x and slot 2 is the base y; draw lifts the sprite by slot 1, while drawLabel
     * ignores slot 1.
     */
    private int[] bounds = new int[3];
    public int frameIndex;
    public byte columns;
    /**
     * columns and alignment together form the key that reset compares. alignment also picks the
     * label's horizontal offset.
     */
    public byte alignment;
    private byte delay;
    /**
     * tick counts calls since the last step. With delay 2, calls see tick 0, 1 and 2, and only the
     * third call steps the frame.
     */
    private byte tick;
    /**
     * 0 wraps from the last frame to the first; any other value holds on the last frame.
     */
    private byte loopMode = 0;
    public AnimatedSprite next = null;
    /**
     * Lets randomizeFrame pick a start frame once after construction or a keyed reset.
     */
    private boolean restart = true;

    public AnimatedSprite(Sprite sprite, int count, byte columns, byte alignment, Sprite label) {
        int i;
        this.sprite = sprite;
        this.label = label;
        this.columns = columns;
        this.alignment = alignment;
        // Identity order: with count 4, frames 0, 1, 2 and 3 play in sequence.
        this.frameOrder = new int[count];
        for (i = 0; i < count; i++) {
            this.frameOrder[i] = i;
        }
    }

    /**
     * The sprite and mirror flag are replaced on every call. The order is rebuilt and rewound only
     * when the columns/alignment key changes, so repeating the same key keeps the animation
     * running.
     */
    public final void reset(byte columns, byte alignment, Sprite sprite, int count, boolean mirror) {
        int i;
        this.sprite = sprite;
        this.mirrored = mirror;
        if (this.columns != columns || this.alignment != alignment) {
            this.columns = columns;
            this.alignment = alignment;
            this.frameOrder = new int[count];
            for (i = 0; i < count; i++) {
                this.frameOrder[i] = i;
            }
            this.tick = 0;
            this.frameIndex = 0;
            this.restart = true;
        }
    }

    public final void randomizeFrame() {
        if (restart) {
            frameIndex = CupScreen.randomInt(frameOrder.length);
            restart = false;
        }
    }

    /**
     * Rewinds only when the order changes (no old order, a different length, or any differing
     * element), so passing an identical order keeps the current frame. The array is copied, so
     * later edits to newOrder have no effect here.
     */
    public final void setFrameOrder(int[] newOrder) {
        int i;
        if (frameOrder != null) {
            if (frameOrder.length == newOrder.length) {
                for (i = 0; i < frameOrder.length; i++) {
                    if (frameOrder[i] != newOrder[i]) {
                        frameIndex = 0;
                        tick = 0;
                        break;
                    }
                }
            } else {
                tick = 0;
                frameIndex = 0;
            }
        } else {
            tick = 0;
            frameIndex = 0;
        }
        frameOrder = new int[newOrder.length];
        System.arraycopy(newOrder, 0, frameOrder, 0, frameOrder.length);
        if (next != null) {
            next.setFrameOrder(newOrder);
        }
    }

    public final int getFrameCount() {
        return this.frameOrder.length;
    }

    /**
     * Wraps from frame 0 to the last frame whatever loopMode is.
     */
    public final void prevFrame() {
        if (tick++ >= delay) {
            if (frameIndex - 1 < 0) {
                frameIndex = frameOrder.length - 1;
            } else {
                frameIndex--;
            }
            tick = 0;
        }
        if (next != null) {
            next.prevFrame();
        }
    }

    public final void nextFrame() {
        if (tick++ >= delay) {
            tick = 0;
            if (frameIndex + 1 > frameOrder.length - 1) {
                if (loopMode == 0) {
                    frameIndex = 0;
                } else {
                    // Holding: with tick set to delay, the next call passes the check again and
                    // lands back here, so the index stays on the last frame.
                    tick = delay;
                }
            } else {
                frameIndex++;
            }
        }
        if (next != null) {
            next.nextFrame();
        }
    }

    public final void setFrameIndex(int index) {
        frameIndex = index;
        if (next != null) {
            next.setFrameIndex(index);
        }
    }

    public final int getHeight() {
        return this.sprite.height;
    }

    public final int getWidth() {
        return this.sprite.width;
    }

    /**
     * The label is drawn first, so the sprite is painted over it.
     */
    public final void draw(Graphics g, boolean drawLabel) {
        if (drawLabel) {
            drawLabel(g);
        }
        if (sprite != null) {
            sprite.setMirrored(mirrored);
            sprite.setPosition(bounds[0], bounds[2] - bounds[1]);
            sprite.setFrame(frameOrder[frameIndex]);
            sprite.draw(g);
        }
    }

    /**
     * Horizontal offset from the sprite's centre, with sprite width 40, label width 20 and x 100:
     * the default gives 110, alignment 2 gives 115, and alignment 3 gives 105. The label's
     * vertical centre sits sprite.height below bounds[2].
     */
    public final void drawLabel(Graphics g) {
        if (label != null) {
            if (alignment == 2) {
                label.setPosition(bounds[0] + sprite.width / 2 - label.width / 4, bounds[2] + sprite.height - label.height / 2);
            } else if (alignment == 3) {
                label.setPosition(bounds[0] + sprite.width / 2 - label.width * 3 / 4, bounds[2] + sprite.height - label.height / 2);
            } else {
                label.setPosition(bounds[0] + sprite.width / 2 - label.width / 2, bounds[2] + sprite.height - label.height / 2);
            }
            label.draw(g);
        }
    }

    public final void setBound(int index, int value) {
        bounds[index] = value;
    }

    public final int getBound(int index) {
        return this.bounds[index];
    }

    /**
     * tick is cleared so the new delay is counted from zero.
     */
    public final void setDelay(byte d) {
        delay = d;
        tick = 0;
        if (next != null) {
            next.setDelay(d);
        }
    }

    public final void setLoopMode(byte mode) {
        loopMode = mode;
        if (next != null) {
            next.setLoopMode(mode);
        }
    }

    /**
     * Nulls this object's references and those of every linked instance, so none of them can draw
     * or animate afterwards.
     */
    public final void release() {
        sprite = null;
        label = null;
        frameOrder = null;
        bounds = null;
        if (next != null) {
            next.release();
        }
    }
}
