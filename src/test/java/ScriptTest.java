/*
 * Checks that each on(n) block of a compiled script runs its calls when event n is dispatched and
 * changes the shared variables it names. Two played levels show that a counted target left
 * standing, or a failMission call, ends on screen 12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptTest
{
    @Test
    public void aCompiledScriptChangesTheVariablesItNames()
    {
        Event vars = new Event();
        vars.add(new Event(Event.TYPE_COUNTER, "objectsToDestroy", new Integer(0)));
        vars.add(new Event(Event.TYPE_FLAG, "isMissionFailed", null));
        vars.add(new Event(Event.TYPE_FLAG, "stopCamera", null));
        Actor unit = new Actor("radar");
        unit.script = new Script(null);
        unit.script.vars.add(vars);
        unit.bindScriptFunctions();
        // Event 0 counts a target and holds the camera; event 1 fails the mission.
        unit.script.setEvent(Script.compile("on(0);countTarget();holdCamera();\non(1); failMission();"));

        unit.script.dispatch(0, new Event[] { new Event() });
        assertEquals(new Integer(1), vars.find("objectsToDestroy").value);
        assertEquals(Event.TYPE_SET, vars.find("stopCamera").type);
        // Event 0 leaves isMissionFailed as a flag; only event 1 sets it.
        assertEquals(Event.TYPE_FLAG, vars.find("isMissionFailed").type);

        unit.script.dispatch(1, new Event[] { new Event() });
        assertEquals(Event.TYPE_SET, vars.find("isMissionFailed").type);
    }

    @Test
    public void aTargetLeftAtTheTopOrAFailedFlagFailsTheMission() throws Exception
    {
        // A bunker at column 1, row 10 that counts as a target is never shot, and the level ends
        // on screen 12.
        Phone.playLevel(new Object[][] { { "bunker", new Integer(1), new Integer(10), "on(0);countTarget();" } });
        assertEquals(12, Phone.playToTheEnd(2000));

        // A trunk at row 26 calls failMission on event 3, which also ends on screen 12.
        Phone.playLevel(new Object[][] { { "trunk", new Integer(1), new Integer(26), "on(3);failMission();" } });
        assertEquals(12, Phone.playToTheEnd(2000));
    }
}
