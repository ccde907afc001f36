import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A queued sound is played at the next GameLoader.update(). MicroEmulator plays a
 * wav through a Java Sound Clip (as 16-bit PCM); where there is no such line, as on
 * a headless machine without an audio device, the sound is skipped and the game goes on.
 */
public class SoundPlayerTest
{
    private static final String[] MUSIC =
    {
        "/snd/music/game_over", "/snd/music/level_complete", "/snd/music/main_theme", "/snd/music/win_game"
    };

    private SoundPlayer gameSound;
    private int gameState;

    @Before
    public void setUp()
    {
        gameSound = GameLoader.sound;
        gameState = GameLoader.state;
        GameLoader.state = 0;
        GameLoader.sound = new SoundPlayer(null, null, MUSIC, 0, false);
    }

    /** Gives back what another test's running game had. */
    @After
    public void tearDown()
    {
        GameLoader.sound.release();
        GameLoader.sound = gameSound;
        GameLoader.state = gameState;
    }

    @Test
    public void queuedSoundPlaysAtUpdate() throws Exception
    {
        GameLoader.queueSound(2, 1);
        GameLoader.update();

        assertEquals(2, GameLoader.sound.current);
        boolean line = AudioSystem.isLineSupported(
                new DataLine.Info(Clip.class, new AudioFormat(8000f, 16, 1, true, false)));
        assertEquals(line, GameLoader.sound.isPlaying());
        if (!line)
        {
            // skipped for want of a line only: the shipped file is one Java Sound reads
            assertTrue(AudioSystem.getAudioInputStream(new BufferedInputStream(
                    getClass().getResourceAsStream("/snd/music/main_theme.wav"))).getFrameLength() > 0);
        }
    }
}
