/*
 * Loads the menu image and its atlas data through ImageKey and builds a SpriteSheet. Checks that
 * frame "menu_l" matches the rectangle read straight from /images/menu.dat, and that two turned
 * variants map that rectangle correctly.
 */
import static org.junit.Assert.assertArrayEquals;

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
        // The empty loop repeats loadNext until it returns true.
        while (!keys.loadNext())
        {
        }
        SpriteSheet sheet = new SpriteSheet((Image) keys.getData(ImageKey.MENU), (InputStream) keys.getData(ImageKey.MENU_DATA));
        // The atlas text is split on whitespace and semicolons. After the frame name come x, y,
        // width and height.
        Scanner atlas = new Scanner(Main.openStream("/images/menu.dat")).useDelimiter("[\\s;]+");
        while (!atlas.next().equals("menu_l"))
        {
        }
        int x = atlas.nextInt(), y = atlas.nextInt(), w = atlas.nextInt(), h = atlas.nextInt();

        Sprite frame = sheet.getFrame("menu_l");
        assertArrayEquals(new int[] { x, y, w, h }, new int[] { frame.offsetX, frame.offsetY, frame.width, frame.height });
        // Alignment 2 mirrors across the sheet's width: x becomes width - x - w. For a sheet 100
        // wide with x 10 and w 20, that gives 70.
        Sprite mirrored = sheet.getFrameAligned("menu_l", 2);
        assertArrayEquals(new int[] { sheet.width - x - w, y, w, h },
                new int[] { mirrored.offsetX, mirrored.offsetY, mirrored.width, mirrored.height });
        // Alignment 5 swaps the axes: x becomes height - y - h, y becomes the old x, and width and
        // height trade places.
        Sprite turned = sheet.getFrameAligned("menu_l", 5);
        assertArrayEquals(new int[] { sheet.height - y - h, x, h, w },
                new int[] { turned.offsetX, turned.offsetY, turned.width, turned.height });
    }
}
