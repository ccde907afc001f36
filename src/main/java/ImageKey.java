/**
 * ImageKey creates and holds the game's image and data Resources by index.
 */
public class ImageKey
{
    protected static int count;

    public static final int TITLE;
    public static final int MENU;
    public static final int MENU_DATA;
    public static final int SPRITES;
    public static final int SPRITES_DATA;
    public static final int BUILDINGS;
    public static final int BUILDINGS_DATA;
    public static final int BUILDINGS2D;
    public static final int BUILDINGS2D_DATA;
    public static final int HUD1;
    public static final int HUD2;
    public static final int HUD3;
    public static final int LIFE;
    public static final int LIFEBAR;
    public static final int BACK_MENU;
    public static final int GAMEOVER;
    public static final int VICTORY;
    public static final int SCROLL_UP;
    public static final int SCROLL_DOWN;
    public static final int SCROLL_CENTER;

    /**
     * The static block runs before any instance exists, so this array has 21 slots: index 0, which
     * is never filled, plus 20 IDs.
     */
    protected Resource[] resources = new Resource[count];
    private int[] subset;
    private int cursor;
    
    static
    {
        count = 0;
        // Index 0 is left unused
        count++;
        // IDs are assigned in the order of these lines. Inserting a line shifts every ID after it.
        TITLE                      = count++;
        MENU                       = count++;
        MENU_DATA                  = count++;
        SPRITES                    = count++;
        SPRITES_DATA               = count++;
        BUILDINGS                  = count++;
        BUILDINGS_DATA             = count++;
        BUILDINGS2D                = count++;
        BUILDINGS2D_DATA           = count++;
        HUD1                       = count++;
        HUD2                       = count++;
        HUD3                       = count++;
        LIFE                       = count++;
        LIFEBAR                    = count++;
        BACK_MENU                  = count++;
        GAMEOVER                   = count++;
        VICTORY                    = count++;
        SCROLL_UP                  = count++;
        SCROLL_DOWN                = count++;
        SCROLL_CENTER              = count++;
    }
    
    public ImageKey()
    {
        // This runs from the constructor, so a subclass override runs before the subclass's own
        // field initializers.
        loadImages();
    }
    
    /**
     * Creates the Resource entries for all images and data files.
     */
    protected void loadImages()
    {
        // These calls only create the entries. loadNext() later calls load() on each one.
        resources[TITLE]                       = Resource.ofImage("/images/title.png");
        resources[MENU]                        = Resource.ofImage("/images/menu.png");
        resources[MENU_DATA]                   = Resource.ofResource("/images/menu.dat");
        resources[SPRITES]                     = Resource.ofImage("/images/sprites.png");
        resources[SPRITES_DATA]                = Resource.ofResource("/images/sprites.dat");
        resources[BUILDINGS]                   = Resource.ofImage("/images/buildings.png");
        resources[BUILDINGS_DATA]              = Resource.ofResource("/images/buildings.dat");
        resources[BUILDINGS2D]                 = Resource.ofImage("/images/buildings2D.png");
        resources[BUILDINGS2D_DATA]            = Resource.ofResource("/images/buildings2D.dat");
        resources[GAMEOVER]                    = Resource.ofImage("/images/gameover.png");
        resources[VICTORY]                     = Resource.ofImage("/images/victory.png");
        resources[SCROLL_UP]                   = Resource.ofImage("/images/scroll_u.png");
        resources[SCROLL_DOWN]                 = Resource.ofImage("/images/scroll_d.png");
        resources[SCROLL_CENTER]               = Resource.ofImage("/images/scroll_c.png");
        resources[HUD1]                        = Resource.ofImage("/images/hud1.png");
        resources[HUD2]                        = Resource.ofImage("/images/hud2.png");
        resources[HUD3]                        = Resource.ofImage("/images/hud3.png");
        resources[LIFE]                        = Resource.ofImage("/images/life.png");
        resources[LIFEBAR]                     = Resource.ofImage("/images/lifebar.png");
        resources[BACK_MENU]                   = Resource.ofImage("/images/back_menu.png");
    }
    
    /**
     * Returns the Resource defined by a certain ID
     * @param id the ID according to which to identify the Resource
     * @return the Resource identified by id
     */
    public final Resource get(int id)
    {
        // An id outside 0..count-1 throws ArrayIndexOutOfBoundsException.
        return resources[id];
    }
    
    /**
     * Returns the data held by the Resource specified by id.
     * @param id the ID of the Resource
     * @return the data held by the Resource
     */
    public final Object getData(int id)
    {
        // Index 0 holds no Resource, so calling this with 0 throws NullPointerException.
        return resources[id].get();
    }
    
    /**
     * This method can be used to reduce the number of resources that will be loaded
     * by calling loadNext() until it returns true.
     * @param ids the set of resource ID:s to load
     */
    public final void setSubset(int[] ids)
    {
        // The caller's array is kept, not copied, so later changes to it affect loading. The
        // cursor restarts at the first entry.
        this.subset = ids;
        this.cursor = 0;
    }
    
    /** 
     * Loads the next Resource in the list.
     * @return boolean: True when all resources are loaded, false otherwise
     */
    public final boolean loadNext()
    {
        if (this.subset == null)
        {
            // Each call loads a single slot, so the caller can draw progress between calls. A
            // failed or empty slot still counts as a step.
            if (this.cursor < this.resources.length)
            {
                try
                {
                    if (this.resources[this.cursor] != null)
                    {
                        this.resources[cursor].load();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                cursor++;
                return false;
            }
        }
        else
        {
            if (this.cursor < this.subset.length)
            {
                int resourceID = this.subset[this.cursor];
                try
                {
                    if (this.resources[resourceID] != null)
                    {
                        this.resources[resourceID].load();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                cursor++;
                return false;
            }
        }
        // This returns true once every slot has been visited, and keeps returning true until
        // setSubset() resets the cursor.
        return true;
    }
    
    /**
     * Calls release() on all Resources in the Resource list.
     */
    public final void releaseAll()
    {
        if (this.subset != null)
        {
            for (int i = 0; i < this.subset.length; i++)
            {
                int resourceID = this.subset[i];
                this.resources[resourceID].release();
            }
        }
        else
        {
            for (int i = 0; i < this.resources.length; i++)
            {
                if (this.resources[i] != null)
                {
                    this.resources[i].release();
                }
            }
        }
    }
    
    /**
     * Returns the number of resources.
     * @return the number of resources
     */
    public final int size()
    {
        // Without a subset the count includes the unused index 0, so it is 21.
        return this.subset == null ? this.resources.length : this.subset.length;
    }
}
