package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * The game's full-screen canvas. Until the game loop runs it repaints the
 * loading one step at a time; the game's paint and key handling are given
 * by the MIDlet that creates it.
 */
public abstract class FullCn extends Canvas
{
    /** Loading steps done so far. */
    public int steps = 0;

    private boolean held = false;

    protected FullCn()
    {
        setFullScreenMode(true);
    }

    /** Keeps the loading steps from being painted one by one. */
    public final void hold()
    {
        held = true;
    }

    /** Starts the loading from its first step. */
    public final void begin()
    {
        steps = 0;
        step();
    }

    /** Counts one loading step and paints it at once. */
    public final void step()
    {
        steps++;
        if (!held)
        {
            repaint();
            serviceRepaints();
        }
    }
}
