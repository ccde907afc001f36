import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import com.hellomoto.fullscreen.FullCn;

/**
 * SoundPlayer plays the game's music and sound effects, one at a time.
 * Sound id i is the jar file paths[i] plus ".wav" (type 0) or ".mid" (type 1).
 * A sound that can't be played (no audio device) is skipped with one line
 * on the console and the game goes on.
 */
public final class SoundPlayer implements PlayerListener
{
    private static final String[] EXTENSIONS = { ".wav", ".mid" };
    private static final String[] TYPES      = { "audio/x-wav", "audio/midi" };

    private String[] paths;
    private int      type;

    /** The player of the current sound, null once it has stopped or ended. */
    private Player  player;
    private boolean started;
    /** Passes of the current sound still to end; below 0 while it loops forever. */
    private int     loops;

    /**
     * Counts one loading step per sound.
     *
     * @param midlet  the game (not needed to play)
     * @param loader  the loading screen, may be null
     * @param paths   sound files by id, without extension
     * @param type    0 = wav, 1 = midi
     * @param preload not used: a player is made at each play
     */
    public SoundPlayer(MIDlet midlet, FullCn loader, String[] paths, int type, boolean preload)
    {
        this.paths = paths;
        // Any type but 1 counts as wav, keeping EXTENSIONS and TYPES indexes in range.
        this.type = (type == 1) ? 1 : 0;
        // Only advances the loader, one step per sound; nothing is read here.
        for (int i = 0; i < paths.length; i++)
        {
            if (loader != null) { loader.step(); }
        }
    }

    private Player create(int id) throws Exception
    {
        String name = paths[id] + EXTENSIONS[type];
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) { throw new IOException(name); }
        try
        {
            Player p = Manager.createPlayer(in, TYPES[type]);
            p.addPlayerListener(this);
            p.realize();
            return p;
        }
        catch (Exception e)
        {
            // The stream is closed only when making or realizing the player fails.
            in.close();
            throw e;
        }
    }

    private void fail(int id, Exception e)
    {
        System.out.println("SoundPlayer: " + paths[id] + EXTENSIONS[type] + " not played (" + e.getClass().getName() + ")");
    }

    /**
     * Stops the current sound and plays sound {@code id} with a new player
     * from its file (a stopped player is closed, not played again).
     *
     * @param loop MMAPI loop count: -1 forever, 1 once
     */
    public void play(int id, int loop)
    {
        // Closes any current sound first, so only one player is ever open.
        stop();
        Player p = null;
        try
        {
            p = create(id);
            // Set before start, so events from this player match player in playerUpdate.
            player = p;
            // Kept for playerUpdate: 3 closes at the third end; -1 counts down past 0 and never
            // closes.
            loops = loop;
            // 1 is the default; MicroEmulator's setLoopCount(1) would play it twice
            if (loop != 1) { p.setLoopCount(loop); }
            p.start();
            started = true;
        }
        catch (Exception e)
        {
            player = null;
            // p is null when create threw, leaving nothing to close.
            if (p != null) { p.close(); }
            fail(id, e);
        }
    }

    /** Stops and closes the current sound. */
    public void stop()
    {
        Player p = player;
        // Cleared before close, so late events from p are handled as from an old player.
        player = null;
        started = false;
        if (p != null) { p.close(); }
    }

    /** Tells whether the current sound has started and not stopped or ended. */
    public boolean isPlaying()
    {
        return started;
    }

    /** Closes the current player. */
    public void release()
    {
        stop();
    }

    public void playerUpdate(Player p, String event, Object data)
    {
        // MMAPI tells the end of each pass of a looping sound
        if (END_OF_MEDIA.equals(event) && (p != player || --loops == 0) || ERROR.equals(event))
        {
            if (p == player)
            {
                player = null;
                started = false;
            }
            p.close();
        }
    }
}
