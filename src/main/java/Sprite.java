/*
 * Draws either a sprite from Assets, whole or as one frame, or a plain Image, optionally through a
 * private ARGB pixel copy that carries an alpha value. The constructors and setFrame methods turn
 * a coded index into spriteIndex and frameIndex and size bounds to match. setAlpha and buildPixels
 * create and rewrite the pixel copy. paint picks one of four drawing paths: the whole image, the
 * pixel copy in one call, the pixel copy block by block, or image regions read from the frame's
 * bit-packed block list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Drawable {

    /**
     * -1 means no Assets sprite; the image field is drawn instead.
     */
    public short spriteIndex = -1;
    /**
     * -1 selects the whole sprite; any other value selects one frame of it.
     */
    public short frameIndex;
    /**
     * -1 means no alpha is applied and pixels is normally null; 0 makes paint draw nothing.
     */
    public byte alpha;
    public int[] pixels;
    public byte transform;
    public Image image;

    public Sprite() {
        super(new Rect(0, 0, 0, 0));
        spriteIndex = -1;
        frameIndex = -1;
        depth = 0;
        kind = 3;
    }

    public Sprite(short x, short y, int codedIdx, byte z) {
        // Bounds start at the full sprite size and are shrunk to the frame size when a frame is
        // selected.
        super(new Rect(x, y, x + Assets.width(Assets.index(codedIdx)), y + Assets.height(Assets.index(codedIdx))));
        depth = z;
        spriteIndex = (short) Assets.index(codedIdx);
        // A count of 0 means no frame (-1); otherwise the frame is count minus one, so a count of
        // 3 gives frame 2.
        frameIndex = (short) Assets.countOf(codedIdx);
        if (frameIndex == 0) {
            frameIndex = -1;
        } else {
            frameIndex--;
            bounds.setSize(Assets.frameWidth(spriteIndex, frameIndex), Assets.frameHeight(spriteIndex, frameIndex));
        }
        alpha = -1;
        transform = 0;
        kind = 3;
    }

    public Sprite(short x, short y, int codedIdx, byte alpha, byte z) {
        super(new Rect(x, y, x + Assets.width(Assets.index(codedIdx)), y + Assets.height(Assets.index(codedIdx))));
        depth = z;
        spriteIndex = (short) Assets.index(codedIdx);
        frameIndex = (short) Assets.countOf(codedIdx);
        if (frameIndex == 0) {
            frameIndex = -1;
        } else {
            frameIndex--;
            bounds.setSize(Assets.frameWidth(spriteIndex, frameIndex), Assets.frameHeight(spriteIndex, frameIndex));
        }
        // buildPixels resets alpha to -1, so setAlpha then sees a change and applies the requested
        // value. A requested value of -1 returns at once and leaves the plain copy in place.
        buildPixels();
        setAlpha(alpha);
        kind = 3;
    }

    public Sprite(short x, short y, Image img, byte alpha, byte z) {
        super(new Rect(x, y, x + img.getWidth(), y + img.getHeight()));
        depth = z;
        this.spriteIndex = -1;
        frameIndex = -1;
        image = img;
        buildPixels();
        setAlpha(alpha);
        kind = 3;
    }

    public final void setFrame(short x, short y, int codedIdx, byte z) {
        depth = z;
        clipped = false;
        clipArea = null;
        kind = 3;
        // The current pixels are reused only for the same sprite and frame with no alpha. Any
        // other case discards the buffers, rebuilds bounds and drops alpha back to -1.
        if (!(Assets.index(codedIdx) == spriteIndex &&
                Assets.countOf(codedIdx) - 1 == frameIndex &&
                alpha == -1)) {
            pixels = null;
            image = null;
            bounds = new Rect(x, y, x + Assets.width(Assets.index(codedIdx)), y + Assets.height(Assets.index(codedIdx)));
            spriteIndex = (short) Assets.index(codedIdx);
            frameIndex = (short) Assets.countOf(codedIdx);
            if (frameIndex == 0) {
                frameIndex = -1;
            } else {
                frameIndex--;
                bounds.setSize(Assets.frameWidth(spriteIndex, frameIndex), Assets.frameHeight(spriteIndex, frameIndex));
            }
            alpha = -1;
            transform = 0;
        }
        // Whether the frame was reused or rebuilt, only a change of position moves the bounds.
        if (bounds.left != x || bounds.top != y) {
            bounds.moveTo(x, y);
        }
    }

    public final void setFrameWithAlpha(short x, short y, int codedIdx, byte alpha, byte z) {
        clipped = false;
        clipArea = null;
        depth = z;
        kind = 3;
        // The frame is rebuilt when the sprite, the frame or the alpha differs, so a new alpha
        // alone forces a fresh pixel copy.
        if (!(Assets.index(codedIdx) == spriteIndex &&
                Assets.countOf(codedIdx) - 1 == frameIndex &&
                this.alpha == alpha)) {
            pixels = null;
            image = null;
            bounds = new Rect(x, y, x + Assets.width(Assets.index(codedIdx)), y + Assets.height(Assets.index(codedIdx)));
            spriteIndex = (short) Assets.index(codedIdx);
            frameIndex = (short) Assets.countOf(codedIdx);
            if (frameIndex == 0) {
                frameIndex = -1;
            } else {
                frameIndex--;
                bounds.setSize(Assets.frameWidth(spriteIndex, frameIndex), Assets.frameHeight(spriteIndex, frameIndex));
            }
            buildPixels();
            setAlpha(alpha);
        }
        if (bounds.left != x || bounds.top != y) {
            bounds.moveTo(x, y);
        }
    }

    public final void setAlpha(byte alpha) {
        if (this.alpha == alpha) return;
        // The pixel copy is built lazily, on the first alpha other than -1.
        if (pixels == null && alpha != -1) buildPixels();
        this.alpha = alpha;
        // Going back to -1 drops the buffer so drawing falls back to the image path.
        if (this.alpha == -1) {
            pixels = null;
            dirty = true;
            requestRedraw((byte) 40);
            return;
        }
        if (pixels != null) {
            for (int i = 0; i < pixels.length; ++i) {
                // Pixels whose RGB is 0xFF00FF get an alpha byte of 0, so drawRGB with
                // processAlpha true leaves them fully transparent.
                if ((pixels[i] & 0xFFFFFF) == 0xFF00FF) {
                    pixels[i] = 0xFF00FF;
                } else {
                    // For example, alpha (byte)0x80 and pixel 0x123456 give 0x80123456.
                    pixels[i] = ((alpha & 0xFF) << 24) | (pixels[i] & 0xFFFFFF);
                }
            }
        }
        dirty = true;
        requestRedraw((byte) 40);
    }

    /**
     * Copies frame pixels if present, else the sprite's default pixels, else reads them from
     * image. Rewriting alpha therefore never touches the arrays held in Assets. If neither Assets
     * array exists, pixels is left unchanged. Resets alpha and transform, so callers must apply
     * alpha afterwards.
     */
    private final void buildPixels() {
        if (spriteIndex > -1) {
            if (frameIndex > -1 && Assets.framePixels[spriteIndex][frameIndex] != null) {
                pixels = new int[Assets.framePixels[spriteIndex][frameIndex].length];
                System.arraycopy(Assets.framePixels[spriteIndex][frameIndex], 0, pixels, 0, pixels.length);
            } else if (Assets.defaultPixels[spriteIndex] != null) {
                pixels = new int[Assets.defaultPixels[spriteIndex].length];
                System.arraycopy(Assets.defaultPixels[spriteIndex], 0, pixels, 0, pixels.length);
            }
        } else if (image != null) {
            pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        }
        alpha = -1;
        transform = 0;
    }

    public final void markDirty(byte flags) {
        dirty = true;
    }

    public final void setIndex(int spriteIdx, int frameIdx, boolean recentre) {
        setIndexAndMove(spriteIdx, frameIdx, false, recentre);
    }

    public final void setIndexAndMove(int spriteIdx, int frameIdx, boolean preserveAlpha, boolean recentre) {
        // Same sprite and frame: nothing changes, not even the alpha.
        if (spriteIndex == spriteIdx && frameIndex == frameIdx) return;
        // The old bounds are copied before resizing so they can be passed to adjust when recentre
        // is set.
        Rect oldBounds = new Rect(bounds);
        spriteIndex = (short) spriteIdx;
        frameIndex = (short) frameIdx;
        pixels = null;
        image = null;
        if (preserveAlpha) {
            // Saved first because buildPixels resets alpha to -1.
            byte savedAlpha = alpha;
            buildPixels();
            setAlpha(savedAlpha);
        } else {
            alpha = -1;
        }
        transform = 0;
        dirty = true;
        requestRedraw((byte) 40);
        if (frameIndex != -1) {
            bounds.setSize(Assets.frameWidth(spriteIndex, frameIndex), Assets.frameHeight(spriteIndex, frameIndex));
        } else {
            bounds.setSize(Assets.width(spriteIndex), Assets.height(spriteIndex));
        }
        if (recentre) bounds.adjust(oldBounds, false);
    }

    public final void setCodedIndex(int codedIdx, boolean recentre) {
        setCodedIndexAndMove(codedIdx, false, recentre);
    }

    public final void setCodedIndexAndMove(int codedIdx, boolean preserveAlpha, boolean recentre) {
        short spriteIdx = (short) Assets.index(codedIdx);
        short frameIdx = (short) Assets.countOf(codedIdx);
        // Uses the same mapping as the constructors: a count of 0 becomes -1, and n becomes frame
        // n - 1.
        frameIdx = (frameIdx == 0) ? -1 : (short) (frameIdx - 1);
        setIndexAndMove(spriteIdx, frameIdx, preserveAlpha, recentre);
    }

    public final void setClip(Rect clipRect) {
        clipped = true;
        // The rect is copied, and paint intersects it with the bounds on every draw.
        clipArea = new Rect(clipRect);
        dirty = true;
        requestRedraw((byte) 40);
    }

    public final void setTransform(int transform) {
        if (this.transform == transform) return;
        this.transform = (byte) transform;
        // Decodes block 2 of this sprite again with the new transform. If alpha is set, the pixels
        // are rebuilt from the transformed image. alpha is first set to -1 so setAlpha does not
        // return early.
        byte[] imgData = Assets.readBlock((byte) 2, spriteIndex);
        image = ImageDecoder.decode(imgData, 0, imgData.length, transform, 0);
        requestRedraw((byte) 40);
        if (alpha != -1) {
            byte savedAlpha = alpha;
            alpha = -1;
            pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            setAlpha(savedAlpha);
        }
    }

    private final void drawPixels(Graphics g, int x, int y, int drawTransform) {
        // An empty clip skips all work.
        if (g.getClipWidth() == 0 || g.getClipHeight() == 0) return;

        int width = (image != null) ? image.getWidth() : Assets.width(spriteIndex);
        int height = (image != null) ? image.getHeight() : Assets.height(spriteIndex);

        // Without a pixel copy, the whole image is drawn with the given transform.
        if (pixels == null) {
            g.drawRegion(image != null ? image : Assets.getImage(spriteIndex),
                    0, 0, width, height, drawTransform, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        if (spriteIndex < 0) {
            width = image.getWidth();
            height = image.getHeight();
        }

        // drawRGB is clamped to the display's right and bottom edges. With x 10 pixels from the
        // right edge and a width of 40, only 10 columns are sent.
        int clipW = (x + width > Display.WIDTH) ? Display.WIDTH - x : width;
        int clipH = (y + height > Display.HEIGHT) ? Display.HEIGHT - y : height;
        g.drawRGB(pixels, 0, width, x, y, clipW, clipH, true);
    }

    public final void paint(Graphics g, Rect clipRect) {
        byte[] buf;
        int pos;

        // alpha 0 is fully transparent, so there is nothing to draw.
        if (!visible || alpha == 0) return;

        int offsetX = bounds.left, offsetY = bounds.top;
        int offsetW = bounds.width(), offsetH = bounds.height();
        // The clip is the bounds, narrowed by the caller's clip rect and then by this sprite's own
        // clip area if one is set.
        g.setClip(offsetX, offsetY, offsetW, offsetH);
        if (clipRect != null) {
            g.clipRect(clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
        }
        if (clipped) {
            g.clipRect(clipArea.left, clipArea.top, clipArea.width(), clipArea.height());
        }

        if (frameIndex == -1) {
            drawPixels(g, offsetX, offsetY, 0);
            return;
        }

        if (pixels != null) {
            // Here the buffer already has the frame's own layout, so it is drawn at bounds in one
            // call.
            if (spriteIndex < 0 || frameIndex < 0 || Assets.framePixels[spriteIndex][frameIndex] != null) {
                g.drawRGB(pixels, 0, bounds.width(), bounds.left, bounds.top, bounds.width(), bounds.height(), true);
                return;
            }

            // Otherwise the buffer is the whole sprite sheet, and each block is copied out of it.
            // The offset x + y * pitch points at the block's top-left pixel in the sheet.
            buf = Assets.frameData[spriteIndex][frameIndex];
            int numBlocks = ImageDecoder.frameCount(buf);
            int pitch = Assets.width(spriteIndex);

            // The block records start after a 32-bit header. Each record is 64 bits: six 10-bit
            // fields and a 4-bit transform code.
            pos = 32;
            for (int i = 0; i < numBlocks; i++) {
                int x = BitReader.read(10, buf, pos); pos += 10;
                int y = BitReader.read(10, buf, pos); pos += 10;
                int right = BitReader.read(10, buf, pos); pos += 10;
                int bottom = BitReader.read(10, buf, pos); pos += 10;
                int localX = BitReader.read(10, buf, pos); pos += 10;
                int localY = BitReader.read(10, buf, pos); pos += 14; // also skips the 4-bit transform field
                try {
                    // right and bottom are inclusive, so x 4 with right 19 gives a block 16 pixels
                    // wide.
                    g.drawRGB(pixels, x + (y * pitch), pitch,
                            bounds.left + localX, bounds.top + localY,
                            (right - x) + 1, (bottom - y) + 1, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // no pixel buffer: draw the frame's regions straight from the image
        buf = Assets.frameData[spriteIndex][frameIndex];
        // The first byte of the frame data holds the number of blocks.
        byte blockCount = buf[0];
        pos = 32;
        for (int i = 0; i < blockCount; i++) {
            int x = BitReader.read(10, buf, pos); pos += 10;
            int y = BitReader.read(10, buf, pos); pos += 10;
            int right = BitReader.read(10, buf, pos); pos += 10;
            int bottom = BitReader.read(10, buf, pos); pos += 10;
            int localX = BitReader.read(10, buf, pos); pos += 10;
            int localY = BitReader.read(10, buf, pos); pos += 10;
            int transCode = BitReader.read(4, buf, pos); pos += 4;
            // The 4-bit code is turned into a drawRegion transform by Assets.transformOf.
            int drawTrans = Assets.transformOf(transCode);
            try {
                g.drawRegion(image != null ? image : Assets.getImage(spriteIndex),
                        x, y, (right - x) + 1, (bottom - y) + 1,
                        drawTrans,
                        bounds.left + localX, bounds.top + localY, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Afterwards paint draws from the Assets image. Calling setAlpha with the current value
     * returns early, so it will not rebuild the pixel copy.
     */
    public final void releasePixels() {
        pixels = null;
        image = null;
    }
}
