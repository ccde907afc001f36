/**
 * The game being played, and the switches that the settings set.
 */
public final class Game
{
    // Switches of the settings
    /** The menu's 3D background and its models (is3dBG). */
    public static boolean animateBackground = true;
    /** The map is drawn through buffers of tile rows (isTileBBuff). */
    public static boolean backBuffersEnabled = false;
    /** The 3D overlay is lit by an ambient light (isLighting). */
    public static boolean ambientLight = false;
    /** Explosions are rendered into the 3D overlay too (isEnchance3D). */
    public static boolean extraOverlay = false;
    public static boolean aniLogo = true;
    public static boolean animateBorders = true;
    public static boolean hudEnabled = true;
    public static boolean scriptsEnabled = true;
    /** False when the menu backdrop's model file is missing. */
    public static boolean modelAvailable = true;
    /**
     * Number of levels in the game.
     */
    public static int levelCount = 2;
    /** Height of the view, in pixels. */
    public static int viewHeight;

    // The game being played
    /** Index of the current level. */
    public static int level;
    /** Levels completed. */
    public static int levelsCompleted;
    public static int lives;
    /** The score. */
    public static int score;
    /** The gun: 0 machine gun, 1 cannon; and its number of barrels. */
    public static int gunType;
    /**
     * Barrels of the gun, 1 to 3. Actor.takeBonus never raises it past 3.
     */
    public static int gunLevel;
    /** The special weapon in use: 0 rockets, 1 energy gun. */
    public static int weaponSlot;
    /** Rocket launchers and their rockets. */
    public static int rocketCount;
    /**
     * Each launcher fires one rocket per volley. A bonus adds 10 rockets.
     */
    public static int rocketAmmo;
    /** Energy guns and their charges. */
    public static int energyCount;
    /**
     * A volley costs one charge whatever the number of guns.
     */
    public static int energyAmmo;

    /** Starts a new game at the first level. */
    public static void init()
    {
        level = 0;
        levelsCompleted = 0;
        // A new game has 3 lives, a machine gun with one barrel and no special weapon.
        lives = 3;
        score = 0;
        gunType = 0;
        gunLevel = 1;
        weaponSlot = 0;
        rocketCount = 0;
        rocketAmmo = 0;
        energyCount = 0;
        energyAmmo = 0;
    }

    /** Moves on to the next level. */
    public static void advanceLevel()
    {
        // Only the index moves. levelsCompleted is left as it is.
        level++;
    }

    public static void setViewHeight(int height)
    {
        viewHeight = height;
    }
}
