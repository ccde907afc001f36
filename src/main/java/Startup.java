/**
 * Loads the game's resources, a loading step a resource, and builds the
 * sprites and the menu's layout from them.
 */
public final class Startup
{
    /**
     * Loads every resource the menu may show, then its sprites and layout.
     * A level loads the core and the effects again, and frees them at the end.
     */
    public static void run()
    {
        GameSprites.pendingIds = GameSprites.effectIds;
        load(null);
        GameSprites.loadSprites();
        MenuRenderer.initLayout();
    }

    /** Loads the resources of the given ids; all of them when null. */
    static void load(int[] ids)
    {
        GameSprites.resources.setSubset(ids);
        while (!GameSprites.resources.loadNext())
        {
            Main.advanceLoading();
        }
    }
}
