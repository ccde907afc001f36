/*
 * Drives the menu screens through Phone.press, which sets one KeyState flag, updates the menu,
 * clears the flag and updates again. Each test checks the screen and the GameLoader.state that a
 * choice leads to. Phone.start runs the game only once, so before each test the state is set back
 * to 6 and the screen to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    @Before
    public void mainMenu() throws Exception
    {
        Phone.start();
        GameLoader.state = 6;
        MenuController.setScreen(0);
    }

    @Test
    public void newGameEntersTheFirstLevel() throws Exception
    {
        // Fire on screen 0 takes its first choice: level "ostrova" loads and the state becomes 3.
        Phone.press("fireHeld");
        assertEquals(3, GameLoader.state);
        assertEquals("ostrova", LevelScene.levelName);

        // Its first frame shows the briefing, fire starts the play
        GameLoader.update();
        assertEquals(20, MenuController.getScreen());
        Phone.press("fireHeld");
        assertEquals(3, GameLoader.state);
    }

    @Test
    public void eachScreensChoiceLeadsWhereItSays() throws Exception
    {
        // Fire on the main menu starts play, as in the test above.
        Phone.press("fireHeld");
        // The key that pauses, still held, is no choice on the pause screen
        KeyState.rightSoftHeld = true;
        GameLoader.update();
        GameLoader.update();
        KeyState.rightSoftHeld = false;
        // The screen is checked only after the release frame, so if the held key had counted as a
        // choice, the screen would be something other than 9.
        GameLoader.update();
        assertEquals(9, MenuController.getScreen());
        assertEquals(6, GameLoader.state);
        Phone.press("fireHeld");
        assertEquals("resume", 3, GameLoader.state);

        GameLoader.state = 6;
        MenuController.setScreen(9);
        // Down then fire picks the second item on screen 9, which returns to main menu screen 0
        // with the state still 6.
        Phone.press("downHeld");
        Phone.press("fireHeld");
        assertEquals("main menu", 0, MenuController.getScreen());
        assertEquals(6, GameLoader.state);

        // Fire on screen 12 takes its first item, retry, and play resumes at state 3.
        MenuController.setScreen(12);
        Phone.press("fireHeld");
        assertEquals("retry", 3, GameLoader.state);

        GameLoader.state = 6;
        // Game.advanceLevel runs first, so the choice on screen 13 loads "winter" rather than
        // "ostrova".
        Game.advanceLevel();
        MenuController.setScreen(13);
        Phone.press("fireHeld");
        assertEquals("next level", "winter", LevelScene.levelName);

        GameLoader.state = 6;
        // Fire on screen 16 leads to screen 3, the screen where
        // aTypedNameGoesToTheHighScoresAndTheServer types a name.
        MenuController.setScreen(16);
        Phone.press("fireHeld");
        assertEquals("name entry", 3, MenuController.getScreen());
    }

    @Test
    public void fireHeldAsALevelEndsIsNoChoiceOnItsOutcome() throws Exception
    {
        Phone.playLevel(new Object[0][]);
        // the cheat code completes the level at its next frame
        KeyState.resetCheat();
        // Each of the five code characters is pressed and released through setKeyState on
        // Main.canvas. The resetCheat call just before clears any partial input.
        for (int i = 0; i < 5; i++)
        {
            KeyState.setKeyState("31337".charAt(i), true, Main.canvas);
            KeyState.setKeyState("31337".charAt(i), false, Main.canvas);
        }
        // Fire is held across both frames, so it is still down when screen 13 appears. A choice
        // would have moved the state away from 6 or the screen away from 13.
        KeyState.fireHeld = true;
        GameLoader.update();
        GameLoader.update();
        // Keys and the cheat input are cleared before the asserts, so a failing assert still
        // leaves them released for later tests.
        KeyState.resetKeys();
        KeyState.resetCheat();
        assertEquals(6, GameLoader.state);
        assertEquals(13, MenuController.getScreen());
    }

    @Test
    public void theMainMenuIsPaintedWithoutItsBackgroundImage() throws Exception
    {
        // Releases the menu background, paints the menu into an off-screen image of screen size,
        // and reloads the background in finally so other tests keep it. The test passes as long as
        // paint throws nothing.
        Resource background = GameSprites.resources.get(ImageKey.BACK_MENU);
        background.release();
        try
        {
            MenuController.paint(javax.microedition.lcdui.Image.createImage(Screen.width, Screen.height).getGraphics());
        }
        finally
        {
            background.load();
        }
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception
    {
        // Down then fire on the main menu opens help, screen 1.
        Phone.press("downHeld");
        Phone.press("fireHeld");
        assertEquals(1, MenuController.getScreen());
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(Screen.width, Screen.height);
        MenuController.paint(screen.getGraphics());
        Phone.press("downHeld");
        MenuController.paint(screen.getGraphics());
        // Pixels are read after scrolling down, then again after scrolling up. The two arrays must
        // differ, which shows that the up press changed what help draws.
        int[] moved = new int[Screen.width * Screen.height];
        screen.getRGB(moved, 0, Screen.width, 0, 0, Screen.width, Screen.height);
        Phone.press("upHeld");
        MenuController.paint(screen.getGraphics());
        int[] back = new int[moved.length];
        screen.getRGB(back, 0, Screen.width, 0, 0, Screen.width, Screen.height);
        assertTrue(!java.util.Arrays.equals(moved, back));
        // The right soft key leaves help for screen 0.
        Phone.press("rightSoftHeld");
        assertEquals(0, MenuController.getScreen());
    }

    @Test
    public void aTypedNameGoesToTheHighScoresAndTheServer() throws Exception
    {
        // Points scoreUrl at a local ScoreServer on a free port. The table's old value is kept and
        // put back in finally.
        String url = "http://localhost:" + ScoreServer.start(0) + "/scores?v=1";
        Object shipped = Settings.table.put("scoreUrl", url);
        try
        {
            // With score 4321 on screen 3, fire, right and fire type the two letters found below
            // as "AB".
            Game.score = 4321;
            MenuController.setScreen(3);
            Phone.press("fireHeld");
            Phone.press("rightHeld");
            Phone.press("fireHeld");
            // OK is the fifth key of the last row
            Phone.press("upHeld");
            // After up, three steps right and then fire press OK, which moves the screen to 2.
            for (int i = 0; i < 3; i++)
            {
                Phone.press("rightHeld");
            }
            Phone.press("fireHeld");
            assertEquals(2, MenuController.getScreen());
            // If "AB" is missing, indexOf gives -1 and the array access throws instead of failing
            // the assert.
            assertEquals(4321, MenuController.scores[Arrays.asList(MenuController.names).indexOf("AB")]);

            // Posts an empty ten-row table, whose rows all have score 0. ScoreServer merges only
            // positive scores, so the list it sends back holds just what the name entry already
            // sent.
            String[] served = new String[10];
            Arrays.fill(served, Settings.getString(57));
            int[] scores = new int[10];
            assertTrue(HttpSender.postRecords(url, served, scores));
            assertEquals(4321, scores[Arrays.asList(served).indexOf("AB")]);
        }
        finally
        {
            // Stops the server and restores the old scoreUrl even if an assert failed.
            ScoreServer.stop();
            Settings.table.put("scoreUrl", shipped);
        }
        // The right soft key leaves the high scores, screen 2, for screen 0.
        Phone.press("rightSoftHeld");
        assertEquals(0, MenuController.getScreen());
    }
}
