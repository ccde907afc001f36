public final class Trajectory extends Animated
{
    /** Velocity vector [dx, dy, dz] added each step. */
    public int[] velocity  = { 0, 0, 0 };

    /** Current position vector [x, y, z] in fixed-point units. */
    public int[] position = { 0, 0, 0 };

    /** Accumulated result position after applying velocity each step. */
    public int[] result  = { 0, 0, 0 };

    /** Friction coefficient (0 = none, higher = more drag). */
    public int friction = 0;

    /**
     * No-arg "clear all" constructor.
     */
    public Trajectory() { }

    /**
     * Creates a trajectory whose position is copied from the given vector.
     * @param source       source to get position from
     */
    public Trajectory(int[] source)
    {
        FixedMath.copy(this.position, source);
    }

    /**
     * Sets the position from three int components directly.
     * @param x  x component
     * @param y  y component
     * @param z  z component
     */
    public final void setPosition(int x, int y, int z)
    {
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
    }

    /**
     * Sets the velocity from three int components. The z component is ignored.
     * @param x  x component
     * @param y  y component
     * @param z  z component
     */
    public final void setVelocity(
        int x,
        int y,
        int z)
    {
        this.velocity[0] = x;
        this.velocity[1] = y;
        // The z velocity is always zero, whatever argument is passed.
        this.velocity[2] = 0;
    }

    /**
     * Resets all state to zero — called to re-initialize for a new animation.
     */
    public final void reset()
    {
        // friction is not cleared, so it carries over into the next animation.
        this.result[0] = 0;
        this.result[1] = 0;
        this.result[2] = 0;

        this.position[0] = 0;
        this.position[1] = 0;
        this.position[2] = 0;

        this.velocity[0] = 0;
        this.velocity[1] = 0;
        this.velocity[2] = 0;
    }

    public final int resultX()
    {
        return this.result[0];
    }

    public final int resultY()
    {
        return this.result[1];
    }

    public final int resultZ()
    {
        return this.result[2];
    }

    public final int intX()
    {
        // shiftDown drops the fraction bits of the fixed-point position.
        return FixedMath.shiftDown(this.position[0]);
    }

    public final int intY()
    {
        return FixedMath.shiftDown(this.position[1]);
    }

    /**
     * Applies velocity to position, applies friction, accumulates result.
     * @param deltaTime    unused
     */
    public final void step(int deltaTime)
    {
        // The order is velocity first, then friction on the position itself, then accumulation.
        // result ends up as the running sum of the positions after each step.
        FixedMath.add(this.position, this.velocity);

        if (this.friction != 0)
        {
            // Friction scales the position, not the velocity, and has no effect when it is 0.
            FixedMath.scale(this.position, FixedMath.one - this.friction);
        }

        FixedMath.add(this.result, this.position);
    }
}
