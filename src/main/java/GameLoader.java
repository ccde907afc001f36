import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * GameLoader is the root controller of the game's lifecycle.
 * It initializes resources, shows the logo, and drives the current state.
 * At the end of initialization it sets the final state value of 6 (MENU).
 */
public final class GameLoader
{
    private static final String[] SOUND_PATHS =
    {
        "/snd/music/game_over",
        "/snd/music/level_complete",
        "/snd/music/main_theme",
        "/snd/music/win_game",
        "/snd/sound/big_bomb",
        "/snd/sound/bonus",
        "/snd/sound/copter",
        "/snd/sound/damage",
        "/snd/sound/gun",
        "/snd/sound/laser",
        "/snd/sound/rocket",
        "/snd/sound/small_bomb"
    };
    public static SoundPlayer sound;

    // ------------------------------------------------------------------ State
    /** Lifecycle state: 0=loading resources, 1=intro, 2=splash, 3=in-game, 6=menu. */
    public static int state = 0;

    private static long startTime;
    private static Image splash;

    // ------------------------------------------------------------------ Animated splash (logo.ani)
    private Sprite[]      logoSprites;
    private ShapeReader[] shapes;

    // ------------------------------------------------------------------ Check counters, counted down every frame
    private static int[] watermarks = { 64474, 53452, 183318, 93657 };

    // ------------------------------------------------------------------ Sound control flags
    private static boolean playRequested = false;
    private static boolean stopRequested = false;
    private static int  pendingSound = 0;
    private static int  pendingLoop  = 1;
    /**
     * This remembers the loop value of the previous queueSound call, so the next call can queue a
     * stop.
     */
    private static int  lastLoop     = 1;

    private static Vector messages = new Vector();
    private static Font   font     = null;

    /** Table keys whose stored values are checked while in game. */
    static String[] soundKeys = null;

    // ------------------------------------------------------------------ Constructor

    public GameLoader()
    {
        state = 0;
    }

    // ================================================================== Sprite loading

    /**
     * Loads a sprite sheet image (.png) and the matching animation data (.ani),
     * then builds the {@link ShapeReader} array used by the animated splash screen.
     *
     * <p>Binary file format (.ani):</p>
     * <ol>
     *   <li>short – number of {@link Sprite} frame descriptors</li>
     *   <li>For each frame: short x, short y,
     *       unsigned byte width, unsigned byte height</li>
     *   <li>short – number of {@link ShapeReader} definitions</li>
     *   <li>For each shape: the data read by {@link ShapeReader#readShape}</li>
     * </ol>
     *
     * @param imagePath path to the PNG spritesheet
     * @param dataPath  path to the binary .ani descriptor
     * @return {@code true} on success, {@code false} on any error
     */
    private boolean loadSprites(String imagePath, String dataPath)
    {
        // Load the sprite sheet image
        Image atlas = null;
        try
        {
            atlas = Image.createImage(imagePath);
        }
        catch (Exception e)
        {
            // If the image fails to load, the data file is never opened.
            return false;
        }

        try
        {
            // Open the animation data descriptor
            DataInputStream desc = new DataInputStream(Main.openStream(dataPath));

            // 1. Read frame table
            short frameCount = desc.readShort();
            // frameCount is a signed short. A negative count throws when the array is created, and
            // loadSprites then returns false.
            logoSprites = new Sprite[frameCount];
            for (int i = 0; i < frameCount; i++)
            {
                short x = desc.readShort();
                short y = desc.readShort();
                int w = desc.readUnsignedByte();
                int h = desc.readUnsignedByte();
                logoSprites[i] = new Sprite(x, y, w, h, atlas);
            }

            // 2. Read shape definitions
            short shapeCount = desc.readShort();
            shapes = new ShapeReader[shapeCount];
            for (int s = 0; s < shapeCount; s++)
            {
                shapes[s] = new ShapeReader();
                shapes[s].readShape(desc, logoSprites);
            }

            // The stream is closed only when the whole file parses.
            desc.close();
        }
        catch (Exception e2)
        {
            return false;
        }
        return true;
    }

    // ================================================================== Initialization

    /**
     * Performs full game initialization: loads resources, configures screen settings,
     * plays the intro animation, runs the splash, and transitions to the menu (state 6).
     */
    public final void init()
    {
        Settings.loadTable("/translate.dat", true, 0);

        KeyState.leftSoftKey        = Settings.getInt("LSK1", -6);
        KeyState.leftSoftKeyAlt     = Settings.getInt("LSK2",  0);
        KeyState.rightSoftKey       = Settings.getInt("RSK1", -7);
        KeyState.rightSoftKeyAlt    = Settings.getInt("RSK2",  0);
        KeyState.fireKey        = Settings.getInt("KEY_MIDDLE_SOFT", 0);

        if (Settings.getBool("CL", false))
        {
            Main.canvas.hold();
            Screen.logEnabled = Settings.getBool("CLLG", false);
        }
        // begin() runs after the optional hold(), and before the checks below that read
        // Screen.width.
        Main.canvas.begin();

        // Each check result is stored in its own watermarks slot. Screen.width / 3 is passed as
        // the decode parameter.
        watermarks[0] = Settings.checkProperty(Main.midlet, Settings.table, new String(Settings.titleA), Screen.width / 3);
        watermarks[1] = checkSignature(Main.midlet, Settings.table, new String(Settings.titleB), Screen.width / 3);
        watermarks[2] = ClipState.checkAppProperty(Main.midlet, Settings.table, new String(Settings.titleC), Screen.width / 3);
        watermarks[3] = Sprite.verifyProperty(Main.midlet, Settings.table, new String(Settings.titleD), Screen.width / 3);

        Game.animateBackground = Settings.getBool("is3dBG",     Game.animateBackground);
        Game.backBuffersEnabled = Settings.getBool("isTileBBuff", Game.backBuffersEnabled);
        Game.ambientLight    = Settings.getBool("isLighting",   Game.ambientLight);
        Game.extraOverlay    = Settings.getBool("isEnchance3D", Game.extraOverlay);
        Game.aniLogo             = Settings.getBool("aniLogo",        Game.aniLogo);
        Game.levelCount     = Settings.getInt("levelCount",            Game.levelCount);

        // ---- Begin timed loading section ----
        startTime = System.currentTimeMillis();

        if ((splash = Resource.loadImage("/images/prov.png")) != null)
        {
            // The provider image stays up for at least 1500 ms. For example, a load that took 400
            // ms is followed by a 1100 ms sleep.
            startTime = System.currentTimeMillis() - startTime;
            if (startTime < 1500L)
            {
                try { Thread.sleep(1500L - startTime); } catch (InterruptedException ignored) {}
            }
            startTime = System.currentTimeMillis();
        }

        Game.setViewHeight(Screen.height);
        startTime = System.currentTimeMillis() - startTime;
        // ---- End timed loading section ----

        state = 1;
        if (Game.aniLogo)
        {
            if (loadSprites("/images/logo.png", "/images/logo.ani"))
            {
                // Play the animated logo one shape-frame at a time
                for (int i = 0; i < shapes[0].polygons.length; i++)
                {
                    Main.canvas.step();
                    try { Thread.sleep(100L); } catch (InterruptedException ignored) {}
                }
                // Clearing shapes makes draw() stop painting logo frames.
                logoSprites = null;
                shapes  = null;
                Main.startGame();
            }
            else
            {
                // If the logo fails to load, the static image below is used instead.
                Game.aniLogo = false;
            }
        }

        if (!Game.aniLogo)
        {
            try { splash = Image.createImage("/images/herocraft.png"); } catch (Exception ignored) {}
            Main.canvas.step();
            // The image is dropped right after one step so that gc() below can reclaim it.
            splash = null;
        }
        System.gc();

        if (startTime < 1500L)
        {
            try { Thread.sleep(1500L - startTime); } catch (InterruptedException ignored) {}
        }
        else
        {
            try { Thread.sleep(100L); } catch (InterruptedException ignored) {}
        }

        // The sound player is created only after the intro, so sound must not be used before this
        // point.
        sound = new SoundPlayer(Main.midlet, Main.canvas, SOUND_PATHS, Settings.getInt("SMTYPE", 0), false);
        GameSprites.font = new BitmapFont("/fonts/");

        MenuController.initialize();
        Startup.run();
        try { Game.init(); } catch (Exception ignored) {}

        // The state becomes MENU even when Game.init() threw, because that exception is swallowed.
        state = 6;

        // The return value is discarded.
        Settings.getInt("resizeLockW", -1);
    }

    /**
     * Releases the sound player resources.
     */
    public static void release()
    {
        if (sound != null) { sound.release(); }
        sound = null;
    }

    // ================================================================== Sound commands

    /**
     * Buffers a play request for the given sound ID.
     * A previous loop value of -1 also requests a stop first.
     */
    static void queueSound(int soundId, int looping)
    {
        // Only the last request made before the next update() is played. Earlier pending ones are
        // overwritten.
        playRequested = true;
        pendingSound  = soundId;
        pendingLoop   = looping;
        // If the previous request used loop -1, a stop is queued as well, and update() runs it
        // before the new play.
        if (lastLoop == -1) { stopRequested = true; }
        lastLoop = looping;
    }

    /** Buffers a stop request for the currently playing sound. */
    static void stopSound()
    {
        stopRequested = true;
    }

    // ================================================================== Drawing

    /**
     * Renders the current state's visual content each frame.
     *
     * @param g the Canvas graphics context
     */
    public final void draw(Graphics g)
    {
        switch (state)
        {
            case 0:
                // Message list on a red background
                g.setColor(0xFF0000);
                font = g.getFont();
                // The red band grows by one font line per message.
                g.fillRect(0, 0, Screen.width, font.getHeight() * messages.size());
                g.setColor(0);
                for (int i = 0; i < messages.size(); i++)
                {
                    g.drawString((String) messages.elementAt(i), 0, font.getHeight() * i, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 1:
                // Intro / animated logo splash
                if (splash == null && shapes == null) { break; }
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Screen.width, Screen.height);

                if (Game.aniLogo)
                {
                    // Draw the current frame of the logo animation
                    if (shapes != null)
                    {
                        ShapeReader shape = shapes[0];
                        int cx = Screen.width >> 1;
                        int cy = Screen.height >> 1;
                        int frame = shape.frame;
                        // A negative frame index is drawn as frame 0.
                        if (frame < 0) { frame = 0; }
                        short[] parts = shape.polygons[frame];
                        int length = parts.length;
                        // A single-entry frame refers to another frame's data
                        if (length == 1)
                        {
                            // An alias is followed once, and the frame it points to supplies the
                            // parts.
                            parts = shape.polygons[parts[0]];
                            length = parts.length;
                        }
                        // The bounds start at the extremes so the first part sets them.
                        shape.minY = Integer.MAX_VALUE;
                        shape.minX = Integer.MAX_VALUE;
                        shape.height = Integer.MIN_VALUE;
                        shape.width = Integer.MIN_VALUE;
                        // Each part: x offset, y offset, sprite index with flip flag in the top bit
                        for (int i = 0; i < length; i += 3)
                        {
                            short dx = parts[i];
                            short dy = parts[i + 1];
                            short spriteRef = parts[i + 2];
                            Sprite sprite = shape.sprites[spriteRef & 0x7fff];
                            // Bit 15 is the flip flag (0 or 1) and the low 15 bits are the sprite
                            // index. For example, 0x8003 draws sprite 3 flipped.
                            sprite.draw(g, cx + dx, cy + dy, (spriteRef & 0x8000) >> 15);
                            if (dx < shape.minX) { shape.minX = dx; }
                            if (dy < shape.minY) { shape.minY = dy; }
                            if (dx + sprite.width > shape.width) { shape.width = dx + sprite.width; }
                            if (dy + sprite.height > shape.height) { shape.height = dy + sprite.height; }
                        }
                        // width and height become the extent of the drawn parts rather than their
                        // maximum edges.
                        shape.width -= shape.minX;
                        shape.height -= shape.minY;
                        frame++;
                        // Past the last frame the index wraps to 0. When looping is false, it
                        // returns to 0 after every draw.
                        if (frame >= shape.polygons.length || !shape.looping) { frame = 0; }
                        shape.frame = frame;
                    }
                }
                else if (splash != null)
                {
                    g.drawImage(splash, Screen.width >> 1, Screen.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;

            case 2:
                // Provider / branding splash
                if (splash != null)
                {
                    g.setColor(Settings.getInt("provColor", 0xFFFFFF));
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    g.drawImage(splash, Screen.width >> 1, Screen.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;

            case 3:
                // In-game frame
                LevelScene.render(g);
                BitmapFont.drawStaticString(g, "II ", Screen.width, Screen.height,
                        Graphics.BOTTOM | Graphics.RIGHT);
                break;

            case 6:
                MenuController.paint(g);
                break;
        }

        // Count down every check value and reset it once it reaches zero
        if (watermarks != null)
        {
            for (int i = 0; i < watermarks.length; i++)
            {
                // Positive values drop by one per frame. A value that reaches zero is reloaded
                // with Settings.zero() >> 1, and a negative value is left as it is.
                if (watermarks[i] > 0) { watermarks[i]--; }
                if (watermarks[i]  == 0) { watermarks[i] = Settings.zero() >> 1; }
            }
        }
    }

    // ================================================================== Update (game loop)

    /**
     * Per-frame game logic: drains the sound queues, dispatches to the appropriate
     * sub-controller for the current state, and advances all timed countdowns.
     */
    public static void update()
    {
        // ---- One-time key array setup (lazy init)
        if (soundKeys == null)
        {
            // These keys are built on the first update, after init() has loaded the settings
            // table.
            soundKeys = new String[]
            {
                new String(Settings.keyA),
                new String(Settings.keyB),
                new String(Settings.keyD),
                new String(Settings.keyE)
            };
        }

        // ---- Drain queued sound requests
        if (stopRequested)
        {
            System.out.println("soundProcess::fNeedStopSound();");
            sound.stop();
            stopRequested = false;
        }
        if (playRequested)
        {
            System.out.println("soundProcess::fNeedPlaySound(" + pendingSound + ", " + pendingLoop + ");");
            // A new play pre-empts whatever is already playing.
            if (sound.isPlaying()) { sound.stop(); }
            sound.play(pendingSound, pendingLoop);
            playRequested = false;
        }

        try
        {
            switch (state)
            {
                // --------------------------------------------------------
                case 3:
                    // Right soft key leaves the level for the menu
                    if (KeyState.rightSoftHeld)
                    {
                        state = 6;
                        MenuController.setScreen(9);
                        stopRequested = true;
                        // Returning here skips the countdown below for this frame.
                        return;
                    }
                    else
                    {
                        LevelScene.update();

                        if (LevelScene.initialized)
                        {
                            MenuController.screenId = 20;
                            state = 6;
                            LevelScene.initialized = false;
                            MenuController.needsRedraw = true;
                        }
                        else if (LevelScene.checkOutcome() == 2)
                        {
                            LevelScene.unloadLevel();
                            GameSprites.release();
                            state = 6;
                            MenuController.setScreen(15);
                        }
                        else if (LevelScene.checkOutcome() == 1)
                        {
                            boolean missionFailed = LevelScene.missionFailed;
                            state = 6;
                            if (missionFailed)
                            {
                                MenuController.setScreen(12);
                            }
                            else if (++Game.levelsCompleted < Game.levelCount)
                            {
                                try { Game.advanceLevel(); }
                                catch (Exception ex) { ex.printStackTrace(); }
                                MenuController.setScreen(13);
                            }
                            else
                            {
                                GameSprites.release();
                                MenuController.setScreen(16);
                            }
                        }
                    }

                    // ---- Tick down the countdown keys
                    for (int i = 0; i < soundKeys.length; i++)
                    {
                        // Each positive entry loses Main.baseTime every in-game frame and is
                        // written back as a decimal string.
                        int val = Settings.getInt(soundKeys[i], Settings.zero());
                        if (val > 0)
                        {
                            int ticked = (int)(val - Main.baseTime);
                            // When an entry goes below zero it is stored as Settings.zero(), and
                            // the game switches to menu screen 25 or 24 depending on whether "s70"
                            // is present.
                            if (ticked < 0)
                            {
                                ticked = Settings.zero();
                                if (Settings.table.get("s70") != null)
                                {
                                    MenuController.setScreen(25);
                                    state = 6;
                                }
                                else
                                {
                                    MenuController.setScreen(24);
                                    state = 6;
                                }
                            }
                            Settings.table.put(soundKeys[i], new StringBuffer().append(ticked).toString());
                        }
                    }
                    break;

                // --------------------------------------------------------
                case 6:
                    // Menu state – no background countdown; delegate to the controller only
                    MenuController.updateScreen();
                    // Returning here keeps the countdown from running while in the menu.
                    return;

                // --------------------------------------------------------
                case 0:
                case 1:
                    // Loading / intro states – nothing to advance
                    return;
            }
        }
        catch (Exception ex)
        {
            ex.toString();
            ex.printStackTrace();
        }
    }

    // ================================================================== Menu / level transitions

    /**
     * While in game, sets the held right soft key flag so the next update
     * leaves the level for the menu.
     */
    public static void pauseLevel()
    {
        if (state == 3)
        {
            // The flag is picked up by the next update(), which leaves the level and goes to menu
            // screen 9.
            KeyState.rightSoftHeld = true;
            MenuController.needsRedraw = true;
        }
    }

    /**
     * Compares the platform (or application) property against the
     * '@'-separated patterns decoded from the table entry for {@code key};
     * on a match the negated value is stored in {@code table}.
     *
     * @param midlet    the MIDlet providing getAppProperty()
     * @param table     the table to update
     * @param key       the table key of the pattern list
     * @param xorMask   the parameter used to decode the pattern list
     * @return          the resulting check value
     */
    private static int checkSignature(
        MIDlet midlet,
        Hashtable table,
        String key,
        int xorMask)
    {
        // A null property or table entry throws inside the try block, and the current result is
        // returned.
        int result = Settings.zero();

        try
        {
            String sysVal = System.getProperty(new String(Settings.keyB));
            String appVal = midlet.getAppProperty(new String(Settings.keyC));
            // The system property takes precedence over the application property.
            String val    = (sysVal == null) ? appVal : sysVal;

            // Read the configured pattern list for this key
            String stored  = (String) Settings.table.get(key);
            String decoded = new String(Settings.decode(stored, xorMask, false));
            String[] patterns = Settings.split(decoded, '@');

            // Check if val starts with any pattern except the last
            boolean match = false;
            // All patterns except the last are matched as prefixes, and every pattern can match
            // exactly. For example, with "A@B@C", "Ax" matches but "Cx" does not.
            for (int j = 0; j < patterns.length - 1; j++)
            {
                if (val.startsWith(patterns[j]))
                {
                    match = true;
                    break;
                }
            }
            if (!match)
            {
                // Fall back to exact match against any pattern
                for (int j = 0; j < patterns.length; j++)
                {
                    if (patterns[j].equals(val))
                    {
                        match = true;
                        break;
                    }
                }
            }

            if (match)
            {
                // match is always true here, so result is negated.
                result = match ? -result : result;
                table.put(new String(Settings.keyB), new StringBuffer().append(result).toString());
            }

            String stored2 = midlet.getAppProperty(new String(Settings.keyH));
            if (val.equals(stored2))
            {
                // If the value equals the application property under keyH, the result goes back to
                // Settings.zero() and the table is not written.
                result = Settings.zero();
            }
            else
            {
                table.put(appVal, new StringBuffer().append(result).toString());
            }
        }
        catch (Exception ignored) { }

        return result;
    }
}
