import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest
{
    @Test
    public void anAtlasGivesAFrameAndItsTurnedVariants() throws Exception
    {
        Phone.start();
        ImageKey keys = new ImageKey();
        keys.setSubset(new int[] { ImageKey.MENU });
        while (!keys.loadNext())
        {
        }
        SpriteSheet sheet = new SpriteSheet((Image) keys.getData(ImageKey.MENU), (InputStream) keys.getData(ImageKey.MENU_DATA));
        Scanner atlas = new Scanner(Main.openStream("/images/menu.dat")).useDelimiter("[\\s;]+");
        while (!atlas.next().equals("menu_l"))
        {
        }
        int x = atlas.nextInt(), y = atlas.nextInt(), w = atlas.nextInt(), h = atlas.nextInt();

        Sprite frame = sheet.getFrame("menu_l");
        assertArrayEquals(new int[] { x, y, w, h }, new int[] { frame.offsetX, frame.offsetY, frame.width, frame.height });
        Sprite mirrored = sheet.getFrameAligned("menu_l", 2);
        assertArrayEquals(new int[] { sheet.width - x - w, y, w, h },
                new int[] { mirrored.offsetX, mirrored.offsetY, mirrored.width, mirrored.height });
        Sprite turned = sheet.getFrameAligned("menu_l", 5);
        assertArrayEquals(new int[] { sheet.height - y - h, x, h, w },
                new int[] { turned.offsetX, turned.offsetY, turned.width, turned.height });
    }

    @Test
    public void theLogoPlaysThroughShapeReader() throws Exception
    {
        Phone.start();
        Image sheet = Image.createImage("/images/logo.png");
        DataInputStream in = new DataInputStream(Main.openStream("/images/logo.ani"));
        Sprite[] pieces = new Sprite[in.readShort()];
        for (int i = 0; i < pieces.length; i++)
        {
            pieces[i] = new Sprite(in.readShort(), in.readShort(), in.readUnsignedByte(), in.readUnsignedByte(), sheet);
        }
        in.readShort();
        ShapeReader logo = new ShapeReader();
        logo.readShape(in, pieces);
        assertTrue(logo.polygons.length > 1 && logo.width > 0 && logo.height > 0);

        // A part flagged in the top bit is drawn mirrored
        short[] last = logo.polygons[logo.polygons.length - 1];
        int part = 2;
        while ((last[part] & 0x8000) == 0)
        {
            part += 3;
        }
        Sprite piece = pieces[last[part] & 0x7fff];
        int[] plain = draw(piece, 0);
        int[] flipped = draw(piece, 1);
        assertFalse(java.util.Arrays.equals(plain, flipped));
        for (int i = 0; i < plain.length; i++)
        {
            assertEquals(plain[i], flipped[i / piece.width * piece.width + piece.width - 1 - i % piece.width]);
        }
    }

    private static int[] draw(Sprite sprite, int flip)
    {
        Image image = Image.createImage(sprite.width, sprite.height);
        sprite.draw(image.getGraphics(), 0, 0, flip);
        int[] pixels = new int[sprite.width * sprite.height];
        image.getRGB(pixels, 0, sprite.width, 0, 0, sprite.width, sprite.height);
        return pixels;
    }
}
