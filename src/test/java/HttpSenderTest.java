import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpSender.postRecords against ScoreServer on this machine. MicroEmulator's
 * Connector needs no set-up outside the emulator: with nothing registered its
 * ImplFactory falls back to the default ConnectorImpl, which uses java.net.
 */
public class HttpSenderTest
{
    @BeforeClass
    public static void loadSettings()
    {
        // Loaded so getString(57) gives the empty-row text that names() fills in.
        Settings.loadTable("/translate.dat", true, 0);
    }

    @After
    public void stopServer()
    {
        ScoreServer.stop();
    }

    @Test
    public void postsComeBackAsTheServersMergedList() throws Exception
    {
        // Port 0 lets the server pick a free port, which start returns.
        String url = "http://localhost:" + ScoreServer.start(0) + "/scores?v=1";
        assertTrue(HttpSender.postRecords(url, names("Ann Lee"), scores(300)));

        String[] names = names("Bob");
        int[] scores = scores(500);
        assertTrue(HttpSender.postRecords(url, names, scores));

        // A successful post overwrites the arrays passed in with the server's list, highest score
        // first.
        assertArrayEquals(names("Bob", "Ann Lee"), names);
        assertArrayEquals(scores(500, 300), scores);
    }

    @Test
    public void failedConnectionLeavesTheTableAlone() throws Exception
    {
        int port = ScoreServer.start(0);
        // Nothing listens on the port now, so the connection fails.
        ScoreServer.stop();
        String[] names = names("Ann Lee");
        int[] scores = scores(300);

        assertFalse(HttpSender.postRecords("http://localhost:" + port + "/scores?v=1", names, scores));

        assertArrayEquals(names("Ann Lee"), names);
        assertArrayEquals(scores(300), scores);
    }

    /** A ten-row name table: the given names, then empty rows. */
    private static String[] names(String... first)
    {
        String[] rows = new String[10];
        Arrays.fill(rows, Settings.getString(57));
        System.arraycopy(first, 0, rows, 0, first.length);
        return rows;
    }

    private static int[] scores(int... first)
    {
        // Pads with zeros up to ten rows.
        return Arrays.copyOf(first, 10);
    }
}
