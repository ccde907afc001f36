/*
 * Loads the game's sprite atlases and shared image controllers into static fields, and frees them
 * again. loadSprites turns images and frame-data streams from the shared ResourceManager into four
 * SpriteSheet atlases. It then fills the sprites table, indexed by the slot constants, with frame
 * arrays cut from those atlases, and finally builds icon, HUD and background controllers from
 * single resources. release frees the core and pending resource sets and, when clearRes is on,
 * drops the atlases and table entries so that the next loadSprites call rebuilds them. All state
 * is static, so every caller shares one set of atlases, frames and controllers.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class GameSprites {
  /**
   * Shared resource store; loadSprites reads every image, stream and icon from it, and release
   * frees two id sets through it.
   */
  public static ResourceManager resources = new ResourceManager();
  public static int[] tmpIds = null;
  public static int[] pendingIds;
  public static int[] effectIds =
      {
        ImageKey.SPRITES, ImageKey.BUILDINGS2D, ImageKey.MENU,
        ImageKey.SCROLL_UP, ImageKey.SCROLL_DOWN, ImageKey.SCROLL_CENTER,
        ImageKey.MENU_DATA, ImageKey.BUILDINGS2D_DATA
      };
  public static int[] uiIds = {ImageKey.GAMEOVER, ImageKey.VICTORY};
  public static int[] preloadIds =
      {
        ImageKey.SPRITES, ImageKey.MENU, ImageKey.MENU_DATA,
        ResourceManager.ICON_BASE, ResourceManager.ICON_GROUND, ResourceManager.ICON_HULL,
        ResourceManager.ICON_LIGHT, ResourceManager.ICON_HEAVY, ResourceManager.ICON_FIRE,
        ResourceManager.ICON_SHIELD, ResourceManager.ICON_REPAIR, ResourceManager.ICON_AMMO,
        ResourceManager.HUD_TEXTURE, ResourceManager.RADAR_BASE, ResourceManager.RADAR_SWEEP,
        ResourceManager.RADAR_BLIP, ResourceManager.RADAR_RING, ResourceManager.RADAR_CORE,
        ResourceManager.RADAR_EDGE, ImageKey.SCROLL_UP, ImageKey.SCROLL_DOWN,
        ImageKey.SCROLL_CENTER
      };
  public static int[] spriteIds =
      {
        ImageKey.GAMEOVER, ImageKey.VICTORY, ResourceManager.SHIELD_BASE,
        ResourceManager.SHIELD_GLOW, ResourceManager.PANEL_TEXTURE
      };
  /**
   * Ids that release frees first; besides the HUD images they include the data stream behind the
   * effects atlas (SPRITES_DATA) and both image and data of the turret atlas (BUILDINGS,
   * BUILDINGS_DATA).
   */
  public static int[] coreIds =
      {
        ImageKey.BUILDINGS, ImageKey.HUD1, ImageKey.HUD2,
        ImageKey.HUD3, ImageKey.LIFE, ImageKey.LIFEBAR,
        ImageKey.SPRITES_DATA, ImageKey.BUILDINGS_DATA
      };
  public static BitmapFont font;
  /**
   * Built from MENU and MENU_DATA; release never clears it, so once built it is reused by every
   * later loadSprites call.
   */
  public static SpriteSheet atlasMain;
  public static SpriteSheet atlasEffects;
  private static SpriteSheet atlasTurrets;
  private static SpriteSheet atlasBuildings;
  // Sprite slot indices, numbered consecutively from zero.
  private static int constCounter = 0;
  /**
   * Java runs static initialisers in source order, so constCounter is already zero here and each
   * constant takes the next integer: CLOUD1 is 0, CLOUD2 is 1, EXPLOSION is 2. Adding a slot in
   * the middle shifts every later index.
   */
  public static final int CLOUD1 = constCounter++;
  public static final int CLOUD2 = constCounter++;
  public static final int EXPLOSION = constCounter++;
  public static final int SMOKE = constCounter++;
  public static final int HERO = constCounter++;
  public static final int UFO_BIG = constCounter++;
  public static final int UFO_SMALL = constCounter++;
  public static final int BULLET1 = constCounter++;
  public static final int BULLET2 = constCounter++;
  public static final int BULLET3 = constCounter++;
  public static final int DISTORT_2 = constCounter++;
  public static final int DISTORT_1 = constCounter++;
  public static final int LIGHTNING = constCounter++;
  public static final int DISTORT_2_SCALED = constCounter++;
  public static final int LIGHTNING_SCALED = constCounter++;
  public static final int FLASH = constCounter++;
  public static final int SHOT_FLASH = constCounter++;
  public static final int TAIL = constCounter++;
  public static final int SPARK = constCounter++;
  public static final int ROCKET = constCounter++;
  public static final int JET = constCounter++;
  public static final int JEEP = constCounter++;
  public static final int LAUNCHER = constCounter++;
  public static final int HELICOPTER1 = constCounter++;
  public static final int HELICOPTER2 = constCounter++;
  public static final int PROPELLER = constCounter++;
  public static final int BOAT1 = constCounter++;
  public static final int BOAT2 = constCounter++;
  public static final int CRUISER1 = constCounter++;
  public static final int CRUISER2 = constCounter++;
  public static final int BARGE1 = constCounter++;
  public static final int BARGE2 = constCounter++;
  public static final int TURREL3 = constCounter++;
  public static final int TURREL4 = constCounter++;
  public static final int TURREL5 = constCounter++;
  public static final int SHIELD = constCounter++;
  public static final int WAVE = constCounter++;
  public static final int EL = constCounter++;
  public static final int BONUS_LIFE = constCounter++;
  public static final int BONUS_POINTS = constCounter++;
  public static final int BONUS_REPAIR = constCounter++;
  public static final int BONUS_MACHINEGUN = constCounter++;
  public static final int BONUS_CANNON = constCounter++;
  public static final int BONUS_ROCKET = constCounter++;
  public static final int BONUS_ENERGY = constCounter++;
  public static final int BONUS_ROCKETS_AMMO = constCounter++;
  public static final int BONUS_ENERGY_AMMO = constCounter++;
  public static final int CRATER_PLATFORMS = constCounter++;
  public static final int CRATER_WINTER = constCounter++;
  public static final int CRATER_OSTROVA = constCounter++;
  public static final int TURREL1 = constCounter++;
  public static final int TURREL1_FRAMES = constCounter++;
  public static final int TURREL2 = constCounter++;
  public static final int TURREL2_FRAMES = constCounter++;
  public static final int DISTORT_CANNON = constCounter++;
  public static final int LIGHTNING_CANNON = constCounter++;
  public static final int BUNKER = constCounter++;
  public static final int BRIDGE = constCounter++;
  public static final int LANDING = constCounter++;
  public static final int RADAR = constCounter++;
  public static final int BARRACK = constCounter++;
  public static final int TRUNK = constCounter++;
  public static final int CISTERN = constCounter++;
  public static final int ANTAR_BASE = constCounter++;
  public static final int ANTAR_SHELTER = constCounter++;
  /**
   * Post-increment yields the value before the increase, so this equals the number of slot
   * constants above it and sizes the sprites table so each constant is a valid index; it has to
   * stay after the last constant.
   */
  private static int idCount = constCounter++;
  /**
   * Indexed by the slot constants; each entry holds that object's frames, and entries belonging to
   * an atlas that failed to build stay null.
   */
  public static Sprite[][] sprites;
  public static SceneRenderer overlay;
  public static Controller iconBase;
  public static Controller iconLight;
  public static Controller iconGround;
  public static Controller iconHeavy;
  public static Controller iconFire;
  public static Controller iconShield;
  public static Controller iconRepair;
  public static Controller iconAmmo;
  public static Controller iconHull;
  public static Controller radarBase;
  public static Controller radarSweep;
  public static Controller radarBlip;
  public static Controller radarRing;
  public static Controller radarCore;
  public static Controller radarEdge;
  public static Controller shieldBase;
  public static Controller shieldGlow;
  public static Controller panelImage;
  public static Controller[] barFrames;
  public static Controller hudFrame;
  public static Controller[] hudFrames;
  public static Controller[] indicatorFrames;

  /**
   * Each setSubset call is paired with its own releaseAll, so the core ids and then the pending
   * ids both pass through releaseAll.
   */
  public static void release() {
    resources.setSubset(coreIds);
    resources.releaseAll();
    resources.setSubset(pendingIds);
    resources.releaseAll();
    // Only with clearRes on are three atlases and the table entries dropped; atlasMain and the
    // table array itself stay, and loadSprites rebuilds the dropped parts because it checks each
    // atlas for null and rebuilds the table whenever clearRes is on.
    if (Settings.getBool("clearRes", true)) {
      atlasEffects = null;
      atlasTurrets = null;
      atlasBuildings = null;

      for (int i = 0; i < sprites.length; ++i) {
        sprites[i] = null;
      }
    }

    // Dropped whether or not clearRes is on; loadSprites always creates a new one.
    overlay = null;
  }

  /**
   * Builds what is missing and rebuilds the rest: atlases only when null, the sprites table when
   * it is null or clearRes is on, icons once, and HUD and background controllers on each call when
   * their flags and resources allow.
   */
  public static void loadSprites() {
    Image image;
    InputStream stream;
    // All four atlas blocks follow one pattern: image and data are fetched by key, a null data
    // stream gives an empty SpriteSheet, and any exception prints its trace and leaves the atlas
    // null, so its sprite block below is skipped and the next call tries again.
    if (atlasMain == null) {
      try {
        image = (Image) resources.get(ImageKey.MENU).get();
        if ((stream = (InputStream) resources.get(ImageKey.MENU_DATA).get()) == null) {
          atlasMain = new SpriteSheet();
        } else {
          atlasMain = new SpriteSheet(image, stream);
        }
      } catch (Exception e) {
        e.printStackTrace();
        atlasMain = null;
      }
    }

    if (atlasEffects == null) {
      try {
        image = (Image) resources.get(ImageKey.SPRITES).get();
        if ((stream = (InputStream) resources.get(ImageKey.SPRITES_DATA).get()) == null) {
          atlasEffects = new SpriteSheet();
        } else {
          atlasEffects = new SpriteSheet(image, stream);
        }
      } catch (Exception e) {
        e.printStackTrace();
        atlasEffects = null;
      }
    }

    if (atlasTurrets == null) {
      try {
        image = (Image) resources.get(ImageKey.BUILDINGS).get();
        if ((stream = (InputStream) resources.get(ImageKey.BUILDINGS_DATA).get()) == null) {
          atlasTurrets = new SpriteSheet();
        } else {
          atlasTurrets = new SpriteSheet(image, stream);
        }
      } catch (Exception e) {
        e.printStackTrace();
        atlasTurrets = null;
      }
    }

    if (atlasBuildings == null) {
      try {
        image = (Image) resources.get(ImageKey.BUILDINGS2D).get();
        if ((stream = (InputStream) resources.get(ImageKey.BUILDINGS2D_DATA).get()) == null) {
          atlasBuildings = new SpriteSheet();
        } else {
          atlasBuildings = new SpriteSheet(image, stream);
        }
      } catch (Exception e) {
        e.printStackTrace();
        atlasBuildings = null;
      }
    }

    // Each atlas fills only its own slots; if atlasTurrets is null, TURREL1 through
    // LIGHTNING_CANNON stay null in the new table while the effect and building slots are still
    // filled.
    if (sprites == null || Settings.getBool("clearRes", true)) {
      sprites = new Sprite[idCount][];
      if (atlasEffects != null) {
        int i;
        // Atlas frame names are numbered from 1, so every loop maps name suffix n to array index n
        // - 1: explosion_1 goes to index 0 and explosion_8 to index 7.
        sprites[EXPLOSION] = new Sprite[8];

        for (i = 0; i < sprites[EXPLOSION].length; ++i) {
          sprites[EXPLOSION][i] = atlasEffects.getFrame("explosion_" + (i + 1));
        }

        sprites[SMOKE] = new Sprite[8];

        for (i = 0; i < sprites[SMOKE].length; ++i) {
          sprites[SMOKE][i] = atlasEffects.getFrame("smoke_" + (i + 1));
        }

        sprites[CLOUD1] = new Sprite[1];
        sprites[CLOUD1][0] = atlasEffects.getFrame("cloud1");
        sprites[CLOUD2] = new Sprite[1];
        sprites[CLOUD2][0] = atlasEffects.getFrame("cloud2");
        // The five hero frames run hero_3, hero_2, hero_1, hero_2, hero_3: the first two are
        // fetched with getFrameAligned mode 2 and the last three as stored, so index 2 holds
        // hero_1 and both ends hold hero_3 in its two forms.
        sprites[HERO] = new Sprite[5];
        sprites[HERO][0] = atlasEffects.getFrameAligned("hero_3", 2);
        sprites[HERO][1] = atlasEffects.getFrameAligned("hero_2", 2);
        sprites[HERO][2] = atlasEffects.getFrame("hero_1");
        sprites[HERO][3] = atlasEffects.getFrame("hero_2");
        sprites[HERO][4] = atlasEffects.getFrame("hero_3");
        sprites[UFO_SMALL] = new Sprite[2];
        sprites[UFO_BIG] = new Sprite[2];
        sprites[UFO_SMALL][0] = atlasEffects.getFrame("ufo_small");
        sprites[UFO_SMALL][1] = atlasEffects.getFrame("ufo_small_lights");
        sprites[UFO_BIG][0] = atlasEffects.getFrame("ufo_big");
        sprites[UFO_BIG][1] = atlasEffects.getFrame("ufo_big_lights");
        sprites[BONUS_LIFE] = new Sprite[1];
        sprites[BONUS_LIFE][0] = atlasEffects.getFrame("bonus_life");
        sprites[BONUS_POINTS] = new Sprite[2];
        sprites[BONUS_POINTS][0] = atlasEffects.getFrame("bonus_points");
        sprites[BONUS_POINTS][1] = atlasEffects.getFrame("bonus_points_light");
        sprites[BONUS_REPAIR] = new Sprite[1];
        sprites[BONUS_REPAIR][0] = atlasEffects.getFrame("bonus_repair");
        sprites[BONUS_MACHINEGUN] = new Sprite[1];
        sprites[BONUS_MACHINEGUN][0] = atlasEffects.getFrame("bonus_machinegun");
        sprites[BONUS_CANNON] = new Sprite[1];
        sprites[BONUS_CANNON][0] = atlasEffects.getFrame("bonus_cannon");
        sprites[BONUS_ROCKET] = new Sprite[1];
        sprites[BONUS_ROCKET][0] = atlasEffects.getFrame("bonus_rocket");
        sprites[BONUS_ENERGY] = new Sprite[1];
        sprites[BONUS_ENERGY][0] = atlasEffects.getFrame("bonus_energy");
        sprites[BONUS_ROCKETS_AMMO] = new Sprite[1];
        sprites[BONUS_ROCKETS_AMMO][0] = atlasEffects.getFrame("bonus_rockets_ammo");
        sprites[BONUS_ENERGY_AMMO] = new Sprite[1];
        sprites[BONUS_ENERGY_AMMO][0] = atlasEffects.getFrame("bonus_energy_ammo");
        sprites[BULLET1] = new Sprite[2];

        for (i = 1; i <= sprites[BULLET1].length; ++i) {
          sprites[BULLET1][i - 1] = atlasEffects.getFrame("bullet1_" + i);
        }

        sprites[BULLET2] = new Sprite[2];

        for (i = 1; i <= sprites[BULLET2].length; ++i) {
          sprites[BULLET2][i - 1] = atlasEffects.getFrame("bullet2_" + i);
        }

        sprites[BULLET3] = new Sprite[2];

        for (i = 1; i <= sprites[BULLET3].length; ++i) {
          sprites[BULLET3][i - 1] = atlasEffects.getFrame("bullet3_" + i);
        }

        sprites[FLASH] = new Sprite[5];

        for (i = 1; i <= sprites[FLASH].length; ++i) {
          sprites[FLASH][i - 1] = atlasEffects.getFrame("flash_" + i);
        }

        sprites[TAIL] = new Sprite[3];

        for (i = 1; i <= sprites[TAIL].length; ++i) {
          sprites[TAIL][i - 1] = atlasEffects.getFrame("tail" + i);
        }

        sprites[SHOT_FLASH] = new Sprite[1];

        for (i = 1; i <= sprites[SHOT_FLASH].length; ++i) {
          sprites[SHOT_FLASH][i - 1] = atlasEffects.getFrame("shotFlash");
        }

        sprites[SPARK] = new Sprite[8];

        for (i = 1; i <= sprites[SPARK].length; ++i) {
          sprites[SPARK][i - 1] = atlasEffects.getFrame("spark_" + i);
        }

        sprites[DISTORT_2] = new Sprite[4];

        for (i = 1; i <= sprites[DISTORT_2].length; ++i) {
          sprites[DISTORT_2][i - 1] = atlasEffects.getFrame("distort_2_" + i);
        }

        sprites[DISTORT_1] = new Sprite[2];

        for (i = 1; i <= sprites[DISTORT_1].length; ++i) {
          sprites[DISTORT_1][i - 1] = atlasEffects.getFrame("distort_1_" + i);
        }

        sprites[LIGHTNING] = new Sprite[4];

        for (i = 1; i <= sprites[LIGHTNING].length; ++i) {
          sprites[LIGHTNING][i - 1] = atlasEffects.getFrame("lightning_" + i);
        }

        // The scaled slots reuse the distort_2 and lightning frame names with mode 5, so they
        // share artwork with DISTORT_2 and LIGHTNING and differ only by that getFrameAligned mode.
        sprites[DISTORT_2_SCALED] = new Sprite[4];

        for (i = 1; i <= sprites[DISTORT_2_SCALED].length; ++i) {
          sprites[DISTORT_2_SCALED][i - 1] = atlasEffects.getFrameAligned("distort_2_" + i, 5);
        }

        sprites[LIGHTNING_SCALED] = new Sprite[4];

        for (i = 1; i <= sprites[LIGHTNING_SCALED].length; ++i) {
          sprites[LIGHTNING_SCALED][i - 1] = atlasEffects.getFrameAligned("lightning_" + i, 5);
        }

        sprites[SHIELD] = new Sprite[4];

        for (i = 1; i <= sprites[SHIELD].length; ++i) {
          sprites[SHIELD][i - 1] = atlasEffects.getFrame("shield_" + i);
        }

        sprites[WAVE] = new Sprite[9];

        for (i = 1; i <= sprites[WAVE].length; ++i) {
          sprites[WAVE][i - 1] = atlasEffects.getFrame("wave_" + i);
        }

        sprites[EL] = new Sprite[5];

        for (i = 1; i <= sprites[EL].length; ++i) {
          sprites[EL][i - 1] = atlasEffects.getFrame("el_" + i);
        }

        sprites[PROPELLER] = new Sprite[4];

        for (i = 1; i <= 4; ++i) {
          sprites[PROPELLER][i - 1] = atlasEffects.getFrame("propeller_" + i);
        }

        // Rotation sets hold 24 frames each; buildRotationFrames gives their layout.
        sprites[ROCKET] = buildRotationFrames(atlasEffects, "rocket_", 6);
        sprites[HELICOPTER1] = buildRotationFrames(atlasEffects, "helicopter1_", 6);
        sprites[HELICOPTER2] = buildRotationFrames(atlasEffects, "helicopter2_", 6);
        sprites[BOAT1] = buildRotationFrames(atlasEffects, "boat1_", 6);
        sprites[BOAT2] = buildRotationFrames(atlasEffects, "boat2_", 6);
        // Ships get four variants of one image rather than a rotation set, in getFrameAligned mode
        // order 0, 5, 3, 6; cruiser_2 and both barges repeat this order, so index 2 is always mode
        // 3.
        sprites[CRUISER1] = new Sprite[4];
        sprites[CRUISER1][0] = atlasEffects.getFrameAligned("cruiser_1", 0);
        sprites[CRUISER1][1] = atlasEffects.getFrameAligned("cruiser_1", 5);
        sprites[CRUISER1][2] = atlasEffects.getFrameAligned("cruiser_1", 3);
        sprites[CRUISER1][3] = atlasEffects.getFrameAligned("cruiser_1", 6);
        sprites[CRUISER2] = new Sprite[4];
        sprites[CRUISER2][0] = atlasEffects.getFrameAligned("cruiser_2", 0);
        sprites[CRUISER2][1] = atlasEffects.getFrameAligned("cruiser_2", 5);
        sprites[CRUISER2][2] = atlasEffects.getFrameAligned("cruiser_2", 3);
        sprites[CRUISER2][3] = atlasEffects.getFrameAligned("cruiser_2", 6);
        sprites[BARGE1] = new Sprite[4];
        sprites[BARGE1][0] = atlasEffects.getFrameAligned("barge_1", 0);
        sprites[BARGE1][1] = atlasEffects.getFrameAligned("barge_1", 5);
        sprites[BARGE1][2] = atlasEffects.getFrameAligned("barge_1", 3);
        sprites[BARGE1][3] = atlasEffects.getFrameAligned("barge_1", 6);
        sprites[BARGE2] = new Sprite[4];
        sprites[BARGE2][0] = atlasEffects.getFrameAligned("barge_2", 0);
        sprites[BARGE2][1] = atlasEffects.getFrameAligned("barge_2", 5);
        sprites[BARGE2][2] = atlasEffects.getFrameAligned("barge_2", 3);
        sprites[BARGE2][3] = atlasEffects.getFrameAligned("barge_2", 6);
        sprites[TURREL3] = buildRotationFrames(atlasEffects, "turrel3_", 6);
        sprites[TURREL4] = buildRotationFrames(atlasEffects, "turrel4_", 6);
        sprites[TURREL5] = buildRotationFrames(atlasEffects, "turrel5_", 6);
        sprites[JET] = buildRotationFrames(atlasEffects, "jet_", 6);
        sprites[JEEP] = buildRotationFrames(atlasEffects, "jeep_", 6);
        sprites[LAUNCHER] = buildRotationFrames(atlasEffects, "launcher_", 6);
        sprites[CRATER_PLATFORMS] = new Sprite[]{atlasEffects.getFrame("crater_platforms")};
        sprites[CRATER_WINTER] = new Sprite[]{atlasEffects.getFrame("crater_winter")};
        sprites[CRATER_OSTROVA] = new Sprite[]{atlasEffects.getFrame("crater_ostrova")};
      }

      // TURREL1 and TURREL2 hold a single base frame, while the matching _FRAMES slots hold
      // 24-frame rotation sets from the same atlas.
      if (atlasTurrets != null) {
        sprites[TURREL1] = new Sprite[]{atlasTurrets.getFrame("turrel1")};
        sprites[TURREL1_FRAMES] = buildRotationFrames(atlasTurrets, "turrel1_", 6);
        sprites[TURREL2] = new Sprite[]{atlasTurrets.getFrame("turrel2")};
        sprites[TURREL2_FRAMES] = buildRotationFrames(atlasTurrets, "turrel2_", 6);
        sprites[DISTORT_CANNON] = new Sprite[2];
        sprites[DISTORT_CANNON][0] = atlasTurrets.getFrame("distort_cannon");
        sprites[DISTORT_CANNON][1] = atlasTurrets.getFrame("distort_cannon_lum");
        sprites[LIGHTNING_CANNON] = new Sprite[3];
        sprites[LIGHTNING_CANNON][0] = atlasTurrets.getFrame("lightning_cannon");
        sprites[LIGHTNING_CANNON][1] = atlasTurrets.getFrame("lightning_cannon_lum");
        sprites[LIGHTNING_CANNON][2] = atlasTurrets.getFrame("lightning_cannon_shand");
      }

      if (atlasBuildings != null) {
        sprites[BUNKER] = new Sprite[1];
        sprites[BUNKER][0] = atlasBuildings.getFrame("bunker");
        sprites[RADAR] = new Sprite[1];
        sprites[RADAR][0] = atlasBuildings.getFrame("radar");
        sprites[TRUNK] = new Sprite[1];
        sprites[TRUNK][0] = atlasBuildings.getFrame("trunk");
        sprites[LANDING] = new Sprite[1];
        sprites[LANDING][0] = atlasBuildings.getFrame("landing");
        sprites[CISTERN] = new Sprite[1];
        sprites[CISTERN][0] = atlasBuildings.getFrame("cistern");
        sprites[BRIDGE] = new Sprite[1];
        sprites[BRIDGE][0] = atlasBuildings.getFrame("bridge");
        sprites[BARRACK] = new Sprite[1];
        sprites[BARRACK][0] = atlasBuildings.getFrame("barrack");
        sprites[ANTAR_BASE] = new Sprite[1];
        sprites[ANTAR_BASE][0] = atlasBuildings.getFrame("antar_base");
        sprites[ANTAR_SHELTER] = new Sprite[1];
        sprites[ANTAR_SHELTER][0] = atlasBuildings.getFrame("antar_shelter");
      }
    }

    // Built anew on every call, replacing any earlier instance.
    overlay = new SceneRenderer();
    int i;
    // iconBase stands for all nine icons: they are created together, so once it is set none are
    // rebuilt, and release does not clear them.
    if (iconBase == null) {
      iconBase = new ImageSprite(resources.get(ResourceManager.ICON_BASE));
      iconHull = new ImageSprite(resources.get(ResourceManager.ICON_HULL));
      iconLight = new ImageSprite(resources.get(ResourceManager.ICON_LIGHT));
      iconGround = new ImageSprite(resources.get(ResourceManager.ICON_GROUND));
      iconHeavy = new ImageSprite(resources.get(ResourceManager.ICON_HEAVY));
      iconFire = new ImageSprite(resources.get(ResourceManager.ICON_FIRE));
      iconShield = new ImageSprite(resources.get(ResourceManager.ICON_SHIELD));
      iconRepair = new ImageSprite(resources.get(ResourceManager.ICON_REPAIR));
      iconAmmo = new ImageSprite(resources.get(ResourceManager.ICON_AMMO));
    }

    // The HUD pieces are rebuilt on each call, but only when the HUD is enabled and its texture is
    // loaded; otherwise the radar, frame and bar fields keep whatever they held before, possibly
    // null.
    if (Game.hudEnabled && resources.get(ResourceManager.HUD_TEXTURE).isLoaded()) {
      radarBase = new ImageSprite(resources.get(ResourceManager.RADAR_BASE));
      radarSweep = new ImageSprite(resources.get(ResourceManager.RADAR_SWEEP));
      radarBlip = new ImageSprite(resources.get(ResourceManager.RADAR_BLIP));
      radarRing = new ImageSprite(resources.get(ResourceManager.RADAR_RING));
      radarCore = new ImageSprite(resources.get(ResourceManager.RADAR_CORE));
      radarEdge = new ImageSprite(resources.get(ResourceManager.RADAR_EDGE));
      // The first four setRegion arguments are 0, 48, 32, 80 here and 32, 48, 64, 80 for
      // hudFrames[0] below, so the two differ only by 32 in the first and third.
      Controller frame = hudFrame = new TexturedSprite(resources.get(ResourceManager.HUD_TEXTURE), false);
      ((TexturedSprite) frame).setRegion(0, 48, 32, 80, 128, 128);
      TexturedSprite[] frames = new TexturedSprite[2];
      hudFrames = frames;
      frames[0] = new TexturedSprite(resources.get(ResourceManager.HUD_TEXTURE), false);
      ((TexturedSprite) hudFrames[0]).setRegion(32, 48, 64, 80, 128, 128);
      barFrames = new Controller[4];

      // i << 5 is i times 32, so the four bars step along the first and third region arguments
      // while the second and fourth stay 16 and 48; for i = 2 they are 64, 16, 96, 48.
      for (i = 0; i < 4; ++i) {
        barFrames[i] = new TexturedSprite(resources.get(ResourceManager.HUD_TEXTURE), false);
        barFrames[i].parse("setTextureSize(128,128)");
        ((TexturedSprite) barFrames[i]).setRegion(i << 5, 16, (i << 5) + 32, 48, 128, 128);
      }

      indicatorFrames = new Controller[8];

      // i << 4 is i times 16, giving eight indicators whose second and fourth arguments are 0 and
      // 16; for i = 3 the first and third are 48 and 64, and i = 7 ends at 128, equal to the fifth
      // argument.
      for (i = 0; i < 8; ++i) {
        indicatorFrames[i] = new TexturedSprite(resources.get(ResourceManager.HUD_TEXTURE), false);
        ((TexturedSprite) indicatorFrames[i]).setRegion(i << 4, 0, (i << 4) + 16, 16, 128, 128);
      }
    }

    // Without the shield base, Game.animateBackground is cleared and the method returns, so
    // shieldGlow and panelImage are not built either; the glow and the panel are each optional and
    // skipped on their own when their resource is missing.
    if (Game.animateBackground) {
      if (!resources.get(ResourceManager.SHIELD_BASE).isLoaded()) {
        Game.animateBackground = false;
        return;
      }

      shieldBase = new ImageSprite(resources.get(ResourceManager.SHIELD_BASE));
      if (resources.get(ResourceManager.SHIELD_GLOW).isLoaded()) {
        shieldGlow = new ImageSprite(resources.get(ResourceManager.SHIELD_GLOW));
      }

      // The panel takes the full region 0, 0 to 128, 128 and is then sized to 4096 by 4096.
      if (resources.get(ResourceManager.PANEL_TEXTURE).isLoaded()) {
        Controller panel = panelImage = new TexturedSprite(resources.get(ResourceManager.PANEL_TEXTURE), false);
        ((TexturedSprite) panel).setRegion(0, 0, 128, 128, 128, 128);
        ((TexturedSprite) panelImage).setSize(4096.0F, 4096.0F);
      }
    }
  }

  /**
   * The cast means only controllers created as TexturedSprite, such as hudFrame or the barFrames
   * and indicatorFrames entries, can be passed; any controller that is not a TexturedSprite makes
   * it throw ClassCastException.
   */
  public static void setSpriteOffset(Controller sprite, int x, int y) {
    ((TexturedSprite) sprite).setOffset(x, y);
  }

  // Six frames, each in four variants: as stored and with alignment modes 6, 3 and 5.
  private static Sprite[] buildRotationFrames(SpriteSheet atlas, String prefix, int frameCount) {
    // Index is variant times 6 plus frame number minus 1: stored frames at 0 to 5, mode 6 at 6 to
    // 11, mode 3 at 12 to 17, mode 5 at 18 to 23, so frame 4 in mode 3 lands at 12 + 3 = 15. Every
    // loop fetches the same six names, prefix1 to prefix6.
    Sprite[] frames = new Sprite[24];

    int i;
    for (i = 1; i <= 6; ++i) {
      frames[i - 1] = atlas.getFrame(prefix + i);
    }

    for (i = 1; i <= 6; ++i) {
      frames[i - 1 + 6] = atlas.getFrameAligned(prefix + i, 6);
    }

    for (i = 1; i <= 6; ++i) {
      frames[i - 1 + 12] = atlas.getFrameAligned(prefix + i, 3);
    }

    for (i = 1; i <= 6; ++i) {
      frames[i - 1 + 18] = atlas.getFrameAligned(prefix + i, 5);
    }

    return frames;
  }

}
