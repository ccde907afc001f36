/**
 * Something that moves over time: a position in fixed point, the point it
 * heads for, and an anchor whose position it may follow.
 */
public abstract class Animated
{
    public Animated anchor;

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public int getTargetX()
    {
        return 0;
    }

    public int getTargetY()
    {
        return 0;
    }

    /** Moves on by the given time slot. */
    public void advance(int timeSlot)
    {
    }
}
