/*
 * Checks the four allowance keys of Settings. After a start, each reads a positive value and the
 * title check passes. With the keys removed, levels are replayed frame by frame until screen 24
 * appears within a bounded number of frames, and one frame with keyA and s70 set then shows screen
 * 25.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest
{
    @Test
    public void nothingTheGameStartsWithPassesACheck() throws Exception
    {
        Phone.start();
        char[][] counted = { Settings.keyA, Settings.keyB, Settings.keyD, Settings.keyE };
        for (int i = 0; i < counted.length; i++)
        {
            // Settings.zero() is the default when a key is absent.
            assertTrue(Settings.getInt(new String(counted[i]), Settings.zero()) > 0);
        }
        assertTrue(Settings.checkProperty(Main.midlet, Settings.table, new String(Settings.titleA), Screen.width / 3) > 0);
    }

    @Test
    public void anAllowanceRunningOutEndsTheLevel() throws Exception
    {
        Phone.start();
        char[][] counted = { Settings.keyA, Settings.keyB, Settings.keyD, Settings.keyE };
        for (int i = 0; i < counted.length; i++)
        {
            // as at a new start: no check passed, each allowance at its default
            Settings.table.remove(new String(counted[i]));
        }
        // level after level, frame by frame
        int frames = 0;
        // Runs while a level is playing or until the menu shows screen 24, loading a new level
        // whenever one ends. The frame count may not exceed Settings.zero() divided by
        // Main.baseTime, plus one.
        while (GameLoader.state == 3 || MenuController.getScreen() != 24)
        {
            if (GameLoader.state != 3)
            {
                Phone.playLevel(new Object[0][]);
            }
            GameLoader.update();
            assertTrue(++frames <= Settings.zero() / Main.baseTime + 1);
        }
        assertEquals(6, GameLoader.state);

        Phone.playLevel(new Object[0][]);
        // With keyA set to "1" and s70 to "BUY" for one frame, the level ends on screen 25
        // instead.
        Settings.table.put(new String(Settings.keyA), "1");
        Settings.table.put("s70", "BUY");
        GameLoader.update();
        Settings.table.remove("s70");
        assertEquals(25, MenuController.getScreen());
    }
}
