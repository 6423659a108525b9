import javax.microedition.lcdui.Image;

/**
 * Builds images from the image blocks and reads the header of a frame's region records.
 */
public final class ImageDecoder {

    /**
     * Transform 0 returns the decoded image itself. Any other value makes a transformed copy
     * through Assets.transformOf. The last argument is not read.
     */
    public static final Image decode(byte[] data, int offset, int length, int transform, int unused) {
        Image image = Image.createImage(data, offset, length);
        if (transform == 0)
            return image;
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Assets.transformOf(transform));
    }

    /** The number of regions of a frame: the first byte of its 32-bit header. */
    public static final int frameCount(byte[] frame) {
        // Reads 8 bits from bit offset 0.
        return BitReader.read(8, frame, 0);
    }
}
