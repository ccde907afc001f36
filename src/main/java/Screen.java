/**
 * The size of the phone's screen, as the game canvas reports it.
 */
public final class Screen
{
    public static int width = 176;
    public static int height = 220;

    /** True when the settings ask for the loading log (CLLG). */
    public static boolean logEnabled = false;
}
