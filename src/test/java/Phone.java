import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.microemu.app.Headless;

/**
 * Starts the game once, as the phone does, in MicroEmulator's headless
 * runner, then stops its loop so that a test drives it frame by frame.
 */
final class Phone
{
    /**
     * Both flags are static, so the game starts only once per JVM and every later call returns the
     * first result.
     */
    private static boolean started;
    private static boolean reachedMenu;

    /** Starts the game; true when the start reached the menu with the loop running. */
    static synchronized boolean start() throws Exception
    {
        if (!started)
        {
            started = true;
            new Thread()
            {
                public void run()
                {
                    // The headless runner gets its own thread, so this one can keep polling the
                    // game state while it starts.
                    Headless.main(new String[] { "--usesystemclassloader", "Main" });
                }
            }.start();
            // Waits at most 300 × 100 ms, about 30 seconds, for state 6 and a loop thread.
            for (int i = 0; i < 300 && (GameLoader.state != 6 || Main.loop == null); i++)
            {
                Thread.sleep(100);
            }
            reachedMenu = GameLoader.state == 6 && Main.loop != null;
            Thread.sleep(500);
            Thread loop = Main.loop;
            // join waits until the loop thread has ended, so from then on only a test's own calls
            // update the game.
            Main.loop = null;
            loop.join();
        }
        return reachedMenu;
    }

    /** A key pressed and released, with a menu update for each. */
    static void press(String key) throws Exception
    {
        KeyState.class.getField(key).setBoolean(null, true);
        MenuController.updateScreen();
        KeyState.class.getField(key).setBoolean(null, false);
        MenuController.updateScreen();
    }

    /**
     * Loads and starts a small level of 12 by 30 island tiles, 16 pixels each,
     * with the given units, each {type, column, row, script line or null}
     * and, for a unit that goes round a path, its points {column, row, ...}.
     */
    static void playLevel(Object[][] units) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(192);
        out.writeInt(1);
        out.writeUTF("ostrova");
        out.writeInt(1);
        out.writeUTF("ground");
        out.writeInt(30);
        out.writeInt(12);
        // One byte per tile, 30 × 12 = 360 bytes, all 0.
        out.write(new byte[30 * 12]);
        out.writeInt(units.length);
        for (int i = 0; i < units.length; i++)
        {
            out.writeUTF((String) units[i][0]);
            // Columns and rows are written times 32, as are path points: column 1, row 10 gives 32
            // and 320.
            out.writeInt(((Integer) units[i][1]).intValue() * 32);
            out.writeInt(((Integer) units[i][2]).intValue() * 32);
            // A byte 1 means a script line follows; 0 means none.
            out.write(units[i][3] == null ? 0 : 1);
            if (units[i][3] != null)
            {
                out.writeUTF((String) units[i][3]);
            }
            // A unit with only four entries gets no path: a false flag and a count of 0. The count
            // is in points, so {1, 2, 3, 4} gives 2.
            int[] path = units[i].length > 4 ? (int[]) units[i][4] : new int[0];
            out.writeBoolean(path.length > 0);
            out.writeInt(path.length / 2);
            for (int j = 0; j < path.length; j++)
            {
                out.writeInt(path[j] * 32);
            }
        }
        // Starts the game first if no test has, so that no loop thread updates it while the level
        // is replaced.
        start();
        Game.init();
        // State 6 while the old level is unloaded and the new one loaded; state 3 afterwards is
        // the one playToTheEnd keeps running.
        GameLoader.state = 6;
        LevelScene.unloadLevel();
        Startup.run();
        LevelScene.loadLevel(new ByteArrayInputStream(bytes.toByteArray()));
        LevelScene.startLevel();
        GameLoader.state = 3;
    }

    /** Runs the level until it ends, for at most the given frames; returns the menu screen it ends on. */
    static int playToTheEnd(int frames)
    {
        for (int i = 0; i < frames && GameLoader.state == 3; i++)
        {
            GameLoader.update();
        }
        // -1 means the frames ran out with the level still playing.
        return GameLoader.state == 3 ? -1 : MenuController.getScreen();
    }
}
