/*
 * Draws and measures byte-encoded text with one of four system fonts, decoding the bytes to a
 * String first; draw, width and height all pick the font through the same lookup, so measured
 * sizes match what is drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the device font; the font id picks its size and style.
 */
public final class TextRenderer {

    private static final Font[] fonts = {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
    };

    private static Font font(byte id) {
        // Any id outside 0..3 falls back to the small plain font, e.g. id 7 or -1 gives fonts[0].
        return fonts[id < 0 || id >= fonts.length ? 0 : id];
    }

    public static final void draw(byte[] text, int x, int y, Graphics g, byte fontId) {
        g.setFont(font(fontId));
        g.drawString(Decoder.decode(text), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final int width(byte[] text, byte fontId) {
        return font(fontId).stringWidth(Decoder.decode(text));
    }

    public static final int height(byte fontId) {
        return font(fontId).getHeight();
    }
}
