import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.hellomoto.fullscreen.FullCn;

/**
 * The MIDlet: shows the game canvas, loads the game and runs its loop.
 */
public final class Main extends MIDlet implements Runnable
{
    public static Random random = new Random();

    /** Frames run since the start. */
    public static int frameCounter = 0;

    /** Length of one frame, in ms. */
    public static long baseTime = 50;

    public static Main midlet;

    /** The game canvas; it paints the loading steps until the loop runs. */
    public static FullCn canvas;

    private static GameLoader game;

    static Thread loop;

    protected void startApp()
    {
        // startApp runs again after every pause. Only the first call builds the canvas and starts
        // loading.
        if (midlet == null)
        {
            midlet = this;
            canvas = new FullCn()
            {
                protected void paint(Graphics g)
                {
                    if (game != null)
                    {
                        game.draw(g);
                    }
                    // Until the game runs (state 3), a loading bar is drawn over the screen.
                    if (GameLoader.state < 3)
                    {
                        // Loading bar, a few pixels a step
                        g.setColor(0x00FF00);
                        // Three pixels per loading step, never wider than the screen.
                        g.fillRect(0, Screen.height - 3, Math.min(steps * 3, Screen.width), 3);
                    }
                }

                protected void keyPressed(int keyCode)
                {
                    KeyState.setKeyState(keyCode, true, this);
                }

                protected void keyReleased(int keyCode)
                {
                    KeyState.setKeyState(keyCode, false, this);
                }

                protected void sizeChanged(int w, int h)
                {
                    Screen.width = w;
                    Screen.height = h;
                }
            };
            Screen.width = canvas.getWidth();
            Screen.height = canvas.getHeight();
            // Loading runs on its own thread so startApp can return and the canvas can paint the
            // bar meanwhile.
            new Thread()
            {
                public void run()
                {
                    game = new GameLoader();
                    game.init();
                    startGame();
                }
            }.start();
        }
        // The canvas is shown again on every start, including after a pause.
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
        GameLoader.pauseLevel();
    }

    protected void destroyApp(boolean unconditional)
    {
        // run checks this field every frame, so clearing it ends the loop.
        loop = null;
        GameLoader.release();
    }

    /** Starts the game loop, once. */
    static void startGame()
    {
        // A second call while the loop exists does nothing.
        if (loop == null)
        {
            loop = new Thread(midlet);
            loop.start();
        }
    }

    /** The game loop: update, paint, wait for the rest of the frame. */
    public void run()
    {
        // Runs only while this thread is the current loop. A new or cleared loop ends it.
        while (loop == Thread.currentThread())
        {
            long start = System.currentTimeMillis();
            GameLoader.update();
            frameCounter++;
            canvas.repaint();
            canvas.serviceRepaints();
            long rest = baseTime - (System.currentTimeMillis() - start);
            try
            {
                // Sleeps for the rest of the 50 ms frame, and at least 1 ms when a frame runs
                // over.
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** Clears what a level leaves behind: held keys and garbage. */
    static void reset()
    {
        KeyState.resetKeys();
        System.gc();
    }

    /** Opens a file of the game's jar. */
    static InputStream openStream(String path)
    {
        return Main.class.getResourceAsStream(path);
    }

    /** Counts one loading step. */
    static void advanceLoading()
    {
        canvas.step();
    }
}
