/*
 * Maps frame names to rectangles inside one sheet image, read from an atlas text file of name, x,
 * y, width and height entries. It hands out Sprite objects for those rectangles, and names missing
 * from the atlas are loaded as standalone images from /res/. getFrame picks a drawRegion transform
 * from suffixes in the name. draw works out where the sprite's rectangle lies on the sheet for
 * that transform before calling drawRegion.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {
    /**
     * Frame name to an int[4] of x, y, width and height on the sheet.
     */
    private Hashtable regions = new Hashtable(200);
    private javax.microedition.lcdui.Image image;
    public int width;
    public int height;

    /**
     * Reads every entry, closes the stream, reports loading progress and only then takes the
     * image. A later entry with the same name replaces the earlier one. Any failure, such as a
     * non-numeric field, is thrown on as the original throwable.
     */
    public SpriteSheet(javax.microedition.lcdui.Image image, InputStream atlasFile) {
        try {
            regions.clear();
            DataInputStream in = new DataInputStream(atlasFile);
            String[] delims = {
                " ", "\t", "\n", "\r", ";"
            };
            Tokenizer.setDelimiters(delims);
            Tokenizer.setWhitespace(Tokenizer.getDelimiters());
            Tokenizer.setStream(in);
            String[] parts;
            // Each entry: name, x, y, width, height
            while ((parts = Tokenizer.readTokens(5)) != null) {
                int[] rect = new int[4];
                rect[0] = Integer.parseInt(parts[1]);
                rect[1] = Integer.parseInt(parts[2]);
                rect[2] = Integer.parseInt(parts[3]);
                rect[3] = Integer.parseInt(parts[4]);
                regions.put(parts[0], rect);
            }
            in.close();
            Main.advanceLoading();
            this.image = image;
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Leaves the region table empty and the image unset, so getFrame loads every name from /res/.
     */
    public SpriteSheet() {
    }

    /**
     * A standalone image is drawn as it is, with no transform.
     */
    public final void draw(Graphics g, int x, int y, Sprite sprite) {
        if (sprite.image != null) {
            g.drawImage(sprite.image, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // The transform numbers are the MIDP Sprite constants that drawRegion takes: 1 mirror with
        // a half turn, 2 mirror, 3 half turn, 5 quarter turn clockwise, 6 three-quarter turn.
        int srcX = sprite.offsetX;
        int srcY = sprite.offsetY;
        int srcW = sprite.width;
        int srcH = sprite.height;

        // Moves the source region so that it matches the transformed sheet
        switch (sprite.transform) {
            case 3:
                srcX = width - sprite.offsetX - srcW;
                // falls through: a half turn mirrors both axes
            case 1:
                srcY = height - sprite.offsetY - srcH;
                break;
            case 2:
                // A mirror reflects x across the sheet: sheet width 256, offsetX 10 and width 20
                // give srcX 226.
                srcX = width - sprite.offsetX - srcW;
                break;
            // Quarter turns swap the source width and height and read the stored offsets with x
            // and y exchanged.
            case 5:
                srcX = sprite.offsetY;
                srcY = height - sprite.offsetX - srcW;
                srcW = sprite.height;
                srcH = sprite.width;
                break;
            case 6:
                srcX = width - sprite.offsetY - srcH;
                srcY = sprite.offsetX;
                srcW = sprite.height;
                srcH = sprite.width;
                break;
            default:
                break;
        }
        g.drawRegion(image, srcX, srcY, srcW, srcH, sprite.transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Later suffix checks override earlier ones, and "_mrpi" also contains "_rpi", so "gun_mrpi"
     * first gets 3 and then 1. A name absent from the atlas is loaded as /res/ plus the name and
     * returned before setTransform is called. If that load fails too, the sprite is returned with
     * no image and no region.
     */
    public final Sprite getFrame(String frameName) {
        int transform = 0;
        int len = frameName.length();
        if (frameName.indexOf("_up") != -1) {
            transform = 6;
        }
        if (frameName.indexOf("_dn") != -1) {
            transform = 5;
        }
        if (frameName.indexOf("_mr") != -1) {
            transform = 2;
        }
        if (frameName.indexOf("_rpi") != -1) {
            transform = 3;
        }
        if (frameName.indexOf("_mrpi") != -1) {
            transform = 1;
        }
        Sprite result = new Sprite(this);
        int[] regionData = (int[]) regions.get(frameName);

        if (regionData == null) {
            try {
                result.image = javax.microedition.lcdui.Image.createImage("/res/" + frameName);
                result.width = result.image.getWidth();
                result.height = result.image.getHeight();
                return result;
            } catch (java.lang.Exception e) {
            }
        } else {
            result.offsetX = regionData[0];
            result.offsetY = regionData[1];
            result.width = regionData[2];
            result.height = regionData[3];
        }
        result.setTransform(transform);
        return result;
    }

    /**
     * Same lookup as getFrame, but the caller supplies the transform instead of name suffixes.
     */
    public final Sprite getFrameAligned(String frameName, int transform) {
        Sprite result = new Sprite(this);
        int[] regionData = (int[]) regions.get(frameName);

        if (regionData == null) {
            try {
                result.image = javax.microedition.lcdui.Image.createImage("/res/" + frameName);
                result.width = result.image.getWidth();
                result.height = result.image.getHeight();
                return result;
            } catch (java.lang.Exception e) {
            }
        } else {
            result.offsetX = regionData[0];
            result.offsetY = regionData[1];
            result.width = regionData[2];
            result.height = regionData[3];
        }
        result.setTransform(transform);
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns; its RuntimeException return type lets callers write throw rethrow(t), so
        // the compiler sees that path end there.
        throw (T) thrown;
    }
}
