/*
 * Plays small levels built by Phone.playLevel frame by frame through GameLoader.update, and checks
 * how each level ends or what a unit, shot or bonus does. Each test builds a fresh level, but the
 * KeyState flags are static, so releaseKeys runs after every test to keep one test's held fire
 * from reaching the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class LevelTest
{
    @After
    public void releaseKeys()
    {
        KeyState.resetKeys();
    }

    @Test
    public void reachingTheTopCompletesTheLevelAndTheLastWinsTheGame() throws Exception
    {
        Phone.playLevel(new Object[0][]);
        // An empty level must end within 2000 frames on screen 13, with Game.level moved to 1. If
        // it were still playing, playToTheEnd would return -1 and the check would fail.
        assertEquals(13, Phone.playToTheEnd(2000));
        assertEquals(1, Game.level);

        Phone.playLevel(new Object[0][]);
        // With all but one level marked done, this becomes the last level, so the same empty level
        // now ends on screen 16.
        Game.levelsCompleted = Game.levelCount - 1;
        assertEquals(16, Phone.playToTheEnd(2000));
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception
    {
        // Eight jets in column 6 at rows 20, 18, ... down to 6 (20 - 2 * i). Phone.playLevel
        // scales each by 32, so the first jet sits at (192, 640).
        Object[][] jets = new Object[8][];
        for (int i = 0; i < jets.length; i++)
        {
            jets[i] = new Object[] { "jet", new Integer(6), new Integer(20 - 2 * i), null };
        }
        Phone.playLevel(jets);
        Game.lives = 1;
        // With one life left, the loss ends on screen 15 and leaves lives at 0.
        assertEquals(15, Phone.playToTheEnd(2000));
        assertEquals(0, Game.lives);
    }

    @Test
    public void aShotDestroysAnEnemyAndCountsTheTarget() throws Exception
    {
        Phone.playLevel(new Object[][] { { "bunker", new Integer(6), new Integer(18), "on(0);countTarget();" } });
        KeyState.fireHeld = true;
        // Fire stays held. The loop stops at the first destroyed object or after 400 frames, so a
        // miss fails at the assert instead of hanging.
        for (int i = 0; i < 400 && LevelScene.objectsDestroyed == 0; i++)
        {
            GameLoader.update();
        }
        assertEquals(1, LevelScene.objectsDestroyed);
        assertTrue(Game.score > 0);
        // a big unit shakes the screen as it blows up
        assertTrue(LevelScene.shakeFrames > 0);
    }

    @Test
    public void aUnitOnACycledPathGoesRoundAgain() throws Exception
    {
        // Two path points, (2, 20) and (6, 20), which become (64, 640) and (192, 640) in pixels,
        // with the path flag written true.
        Phone.playLevel(new Object[][] { { "boat1", new Integer(2), new Integer(20), null, new int[] { 2, 20, 6, 20 } } });
        int last = 0;
        boolean round = false;
        for (int i = 0; i < 200 && !round; i++)
        {
            GameLoader.update();
            EntityList units = LevelScene.actorLists[2];
            for (int j = 0; j < units.count; j++)
            {
                // The boat moves between x 64 and 192. A drop of more than 32 pixels between two
                // frames is taken as its return to the start of the path.
                round = units.items[j].getCenterX() < last - 32;
                last = units.items[j].getCenterX();
            }
        }
        assertTrue(round);
    }

    @Test
    public void aBonusGivesWhatItNames() throws Exception
    {
        Phone.playLevel(new Object[][] { { "bonus_rocket", new Integer(6), new Integer(24), null } });
        // No key is held here; the loop ends once the rocket count rises, or after 400 frames.
        for (int i = 0; i < 400 && Game.rocketCount == 0; i++)
        {
            GameLoader.update();
        }
        assertEquals(1, Game.rocketCount);
        assertEquals(10, Game.rocketAmmo);
    }
}
