import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;

import org.junit.Test;

/**
 * A queued sound is played at the next GameLoader.update(). The test JVM plays to
 * ALSA's null device (src/test/resources/asound.conf, set in pom.xml): a real,
 * silent audio line, which the test finds open and running on the default mixer.
 */
public class SoundPlayerTest
{
    @Test
    public void theQueuedMainThemeStartsAtUpdate() throws Exception
    {
        Phone.start();
        GameLoader.queueSound(2, -1);
        GameLoader.update();
        try
        {
            boolean running = false;
            // Polls up to 20 × 50 ms, about one second, for the first source line to be running.
            for (int i = 0; i < 20 && !running; i++)
            {
                Thread.sleep(50);
                Line[] lines = AudioSystem.getMixer(null).getSourceLines();
                running = lines.length > 0 && ((DataLine) lines[0]).isRunning();
            }
            assertTrue(running);
        }
        finally
        {
            // Stops the theme even when the assert fails, so its line does not keep playing into
            // later tests.
            GameLoader.sound.stop();
        }
    }
}
