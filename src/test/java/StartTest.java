/*
 * Checks that Phone.start reaches the menu with the game loop running.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletStartsWithoutAWindowAndReachesTheMenu() throws Exception
    {
        assertTrue(Phone.start());
    }
}
