/**
 * The game's resources: ImageKey's images and data, and the 3D models and
 * textures of the menu backdrop and the level overlay.
 */
public final class ResourceManager extends ImageKey
{
    /**
     * Each constant is an index into the resources array that ImageKey holds. The static block
     * gives each one its value.
     */
    public static final int ICON_BASE;
    public static final int ICON_GROUND;
    public static final int ICON_HULL;
    public static final int ICON_LIGHT;
    public static final int ICON_HEAVY;
    public static final int ICON_FIRE;
    public static final int ICON_SHIELD;
    public static final int ICON_REPAIR;
    public static final int ICON_AMMO;
    public static final int HUD_TEXTURE;
    public static final int RADAR_BASE;
    public static final int RADAR_SWEEP;
    public static final int RADAR_BLIP;
    public static final int RADAR_RING;
    public static final int RADAR_CORE;
    public static final int RADAR_EDGE;
    public static final int SHIELD_BASE;
    public static final int SHIELD_GLOW;
    public static final int PANEL_TEXTURE;

    /**
     * Each id takes the next value of the shared counter count, going on from whatever count holds
     * when this class is set up. The order here fixes the values. Each model range must stay
     * consecutive, because addModels walks first..last.
     */
    static
    {
        ICON_BASE = count++;
        ICON_GROUND = count++;
        ICON_HULL = count++;
        ICON_LIGHT = count++;
        ICON_HEAVY = count++;
        ICON_FIRE = count++;
        ICON_SHIELD = count++;
        ICON_REPAIR = count++;
        ICON_AMMO = count++;
        HUD_TEXTURE = count++;
        RADAR_BASE = count++;
        RADAR_SWEEP = count++;
        RADAR_BLIP = count++;
        RADAR_RING = count++;
        RADAR_CORE = count++;
        RADAR_EDGE = count++;
        SHIELD_BASE = count++;
        SHIELD_GLOW = count++;
        PANEL_TEXTURE = count++;
    }

    protected void loadImages()
    {
        // ImageKey's own entries are filled first, then this class's ids.
        super.loadImages();
        // The ranges cover 9, 6 and 2 ids, so ICON_AMMO becomes object 9 of icons.m3g, RADAR_EDGE
        // object 6 and SHIELD_GLOW object 2.
        addModels("/models/icons.m3g", ICON_BASE, ICON_AMMO);
        addModels("/models/radar.m3g", RADAR_BASE, RADAR_EDGE);
        addModels("/models/su30.m3g", SHIELD_BASE, SHIELD_GLOW);
        // These two textures lie outside the model ranges, so each is set on its own.
        resources[HUD_TEXTURE] = Resource.ofImage("/images/hud3d.png");
        resources[PANEL_TEXTURE] = Resource.ofImage("/images/clouds.png");
    }

    /** Makes the ids first..last the objects 1, 2, ... of a model file. */
    private void addModels(String path, int first, int last)
    {
        // One world resource is made per file and shared by every id in the range. The index is
        // 1-based: RADAR_SWEEP, one after RADAR_BASE, gets object 2.
        Resource world = LoadedObject.ofResource(path);
        for (int id = first; id <= last; id++)
        {
            resources[id] = LoadedObject.fromWorldObject(world, id - first + 1);
        }
    }
}
