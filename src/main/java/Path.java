/**
 * A line of points through the level. seek(distance) finds the point that
 * far along it (point) and the point the line heads for there (nextPoint),
 * both in fixed point.
 */
public final class Path
{
    /**
     * Rows of x, y, z in whole pixels; only the first count rows are filled, and addPoint past n
     * throws.
     */
    private int[][] points;
    private int count = 0;

    /** Length of the line, in pixels. */
    public int length = 0;

    public int[] point = new int[3];
    public int[] nextPoint = new int[3];

    public Path(int n)
    {
        points = new int[n][];
    }

    public final void addPoint(int x, int y, int z)
    {
        points[count] = new int[] { x, y, z };
        count++;
        if (count > 1)
        {
            // Adds the segment just closed, so length stays the sum of all segments.
            length += segment(count - 2);
        }
    }

    /** Finds the point the given fixed-point distance along; past the end, the end. */
    public final void seek(int distance)
    {
        int d = FixedMath.shiftDown(distance);
        int i = 0;
        // Never walks past the last segment, so a distance past the end is clamped there below.
        while (i < count - 2 && d > segment(i))
        {
            d -= segment(i);
            i++;
        }
        int[] a = points[i];
        // With one point, a and b are that point and len is 0, so point and nextPoint both sit on
        // it.
        int[] b = points[count > 1 ? i + 1 : i];
        int len = segment(i);
        if (d > len)
        {
            d = len;
        }
        for (int k = 0; k < 3; k++)
        {
            point[k] = FixedMath.shiftUp(a[k]) + (len == 0 ? 0 : FixedMath.shiftUp(b[k] - a[k]) / len * d);
            nextPoint[k] = FixedMath.shiftUp(b[k]);
        }
    }

    private int segment(int i)
    {
        if (i + 1 >= count)
        {
            return 0;
        }
        int dx = points[i + 1][0] - points[i][0];
        int dy = points[i + 1][1] - points[i][1];
        // Only x and y count, truncated to whole pixels; z is moved in the same proportion.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
