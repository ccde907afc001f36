/*
 * Runs the menu as a small set of screens: setScreen picks a screen, clears its cursor and scroll
 * and queues its music, updateScreen turns key presses into moves and choices each frame, and
 * paint draws the current screen. A press is a key held now that was not held at the last seeKeys,
 * so a held key acts once. Screens with a list get their choices by string id from choices(), and
 * choose() maps an id to an action such as starting a level, opening help or scores, or quitting.
 * Name entry types a name on an on-screen keyboard, puts the score in the ten-place table and then
 * shows the scores.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu's screens: 0 the main menu, 1 help, 2 high scores, 3 name entry,
 * 9 pause, 12 mission failed, 13 level complete, 15 game over, 16 victory,
 * 20 the level's briefing, 24 and 25 the protection screens. Up and down
 * move, fire or the left soft key choose, the right soft key goes back.
 */
public final class MenuController
{
    private static final int HELP = 1;
    private static final int SCORES = 2;
    private static final int NAME = 3;

    /**
     * Read by updateScreen and paint; change it through setScreen so the cursor, scroll and key
     * edges are reset with it.
     */
    public static int screenId = 0;

    /** Set when the screen changed: its text is laid out again. */
    public static boolean needsRedraw = true;

    /** The high-score table. */
    static String[] names = new String[10];
    /**
     * Kept highest first by addScore; names[i] belongs to scores[i].
     */
    static int[] scores = new int[10];

    /**
     * Index into the current screen's choices() list.
     */
    private static int cursor;
    /**
     * Scroll position in pixels of help and scores; paint stores back what drawScrollList returns.
     */
    private static int offset;
    /**
     * Wrapped text of the current screen, kept until needsRedraw clears it.
     */
    private static String[] lines;
    /**
     * Name typed so far, never longer than 10 characters.
     */
    private static String typed = "";
    private static int keyRow;
    private static int keyCol;
    /**
     * Set when the scores are shown after name entry, so leaving them reloads the menu's resources
     * first.
     */
    private static boolean afterGame;
    private static boolean upWas, downWas, leftWas, rightWas, fireWas, leftSoftWas, rightSoftWas;

    public static void initialize()
    {
        for (int i = 0; i < names.length; i++)
        {
            // Every slot starts with default name 57 and a score of 0.
            names[i] = Settings.getString(57);
        }
        setScreen(0);
    }

    public static int getScreen()
    {
        return screenId;
    }

    /** Takes the keys held now as seen: only a key pressed after this is a press. */
    private static void seeKeys()
    {
        upWas = KeyState.upHeld;
        downWas = KeyState.downHeld;
        leftWas = KeyState.leftHeld;
        rightWas = KeyState.rightHeld;
        fireWas = KeyState.fireHeld;
        leftSoftWas = KeyState.leftSoftHeld;
        rightSoftWas = KeyState.rightSoftHeld;
    }

    /** Opens a screen; a key already held is not a press on it. */
    public static void setScreen(int screen)
    {
        // The key that chose this screen is still held; without this it would act again on the new
        // screen.
        seeKeys();
        screenId = screen;
        cursor = 0;
        offset = 0;
        needsRedraw = true;
        switch (screen)
        {
            case 0:
                // Loop count -1 plays the menu music until stopped; the other screens play their
                // sound once.
                GameLoader.queueSound(2, -1);
                break;
            case NAME:
                typed = "";
                keyRow = 0;
                keyCol = 0;
                break;
            case 12:
            case 15:
                GameLoader.queueSound(0, 1);
                break;
            case 13:
                GameLoader.queueSound(1, 1);
                break;
            case 16:
                GameLoader.queueSound(3, 1);
                break;
        }
    }

    /** The string ids of the screen's choices; null when it has none. */
    private static int[] choices(int screen)
    {
        switch (screen)
        {
            case 0:
                return new int[] { 0, 1, 2, 3 };
            case 9:
                return new int[] { 8, 9 };
            case 12:
                return new int[] { 11, 9 };
            case 13:
                return new int[] { 13 };
            default:
                return null;
        }
    }

    public static void updateScreen()
    {
        boolean up = KeyState.upHeld && !upWas;
        boolean down = KeyState.downHeld && !downWas;
        boolean left = KeyState.leftHeld && !leftWas;
        boolean right = KeyState.rightHeld && !rightWas;
        boolean choose = (KeyState.fireHeld && !fireWas) || (KeyState.leftSoftHeld && !leftSoftWas);
        boolean back = KeyState.rightSoftHeld && !rightSoftWas;
        // Records the keys after the edges are taken, so the next frame sees only new presses.
        seeKeys();

        int[] list = choices(screenId);
        if (list != null)
        {
            // The cursor stops at both ends rather than wrapping.
            if (up && cursor > 0)
            {
                cursor--;
            }
            if (down && cursor < list.length - 1)
            {
                cursor++;
            }
            if (choose)
            {
                choose(list[cursor]);
            }
            else if (back && screenId == 9)
            {
                // On the pause screen the right soft key does what choice 8 does.
                choose(8);
            }
            // Screens with a list handle nothing else.
            return;
        }
        switch (screenId)
        {
            case HELP:
            case SCORES:
                // Up adds one font line height to the offset and down takes one away.
                offset += (up ? 1 : down ? -1 : 0) * BitmapFont.getStaticHeight();
                if (choose || back)
                {
                    if (afterGame)
                    {
                        afterGame = false;
                        // Reloads every resource and the menu layout before the main menu opens.
                        Startup.run();
                    }
                    setScreen(0);
                }
                break;
            case NAME:
                typeKey(up, down, left, right, choose);
                break;
            case 15:
            case 16:
                if (choose)
                {
                    // Game over and victory both lead to name entry.
                    setScreen(NAME);
                }
                break;
            case 20:
                if (choose)
                {
                    KeyState.resetKeys();
                    // The same state startLevel and choice 8 set.
                    GameLoader.state = 3;
                }
                break;
            case 24:
            case 25:
                if (choose || back)
                {
                    // The protection screens leave only through choice 3, which ends the MIDlet.
                    choose(3);
                }
                break;
        }
    }

    /** Carries out the choice named by the given string id. */
    private static void choose(int item)
    {
        switch (item)
        {
            case 0:
                // Only a new game calls Game.init; choices 11 and 13 start the level without it.
                Game.init();
                startLevel();
                break;
            case 1:
                setScreen(HELP);
                break;
            case 2:
                setScreen(SCORES);
                break;
            case 3:
                // destroyApp runs the MIDlet's own shutdown; notifyDestroyed then tells the
                // platform it has ended.
                Main.midlet.destroyApp(true);
                Main.midlet.notifyDestroyed();
                break;
            case 8:
                KeyState.resetKeys();
                GameLoader.state = 3;
                break;
            case 9:
                LevelScene.unloadLevel();
                setScreen(0);
                break;
            case 11:
            case 13:
                startLevel();
                break;
        }
    }

    /** Loads the in-game resources and the current level, and starts it. */
    private static void startLevel()
    {
        GameLoader.stopSound();
        LevelScene.unloadLevel();
        Startup.load(GameSprites.coreIds);
        Startup.load(GameSprites.pendingIds);
        // Sprites are built after both id sets are loaded.
        GameSprites.loadSprites();
        try
        {
            // Levels are numbered from 1: Game.level 0 opens /levels/1.lvl.
            LevelScene.loadLevel(Main.openStream("/levels/" + (Game.level + 1) + ".lvl"));
            LevelScene.startLevel();
            // Set only after loading and starting succeed; any exception returns to the main menu
            // instead.
            LevelScene.initialized = true;
            GameLoader.state = 3;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            setScreen(0);
        }
    }

    /** Moves over the on-screen keyboard and types its keys: space, OK and delete end its last row. */
    private static void typeKey(boolean up, boolean down, boolean left, boolean right, boolean choose)
    {
        int rows = MenuRenderer.keyRows.length;
        // Adding rows before taking one away keeps the sum from going negative, so it wraps: with
        // 5 rows, up on row 0 gives (0 + 5 - 1) % 5 = 4.
        keyRow = (keyRow + rows + (down ? 1 : 0) - (up ? 1 : 0)) % rows;
        keyCol = (keyCol + 6 + (right ? 1 : 0) - (left ? 1 : 0)) % 6;
        if (!choose)
        {
            return;
        }
        // Every key outside the last row, and the first three of the last row, types its
        // character; columns 3, 4 and 5 of the last row are space, OK and delete.
        if (keyRow < rows - 1 || keyCol < 3)
        {
            // Presses past 10 characters are ignored.
            typed = typed.length() < 10 ? typed + MenuRenderer.keyRows[keyRow].charAt(keyCol) : typed;
        }
        else if (keyCol == 3)
        {
            typed = typed.length() < 10 ? typed + " " : typed;
        }
        else if (keyCol == 5)
        {
            typed = typed.length() > 0 ? typed.substring(0, typed.length() - 1) : typed;
        }
        else
        {
            // A blank or all-space name falls back to default name 57.
            addScore(typed.trim().length() > 0 ? typed.trim() : Settings.getString(57), Game.score);
            HttpSender.postRecords((String) Settings.table.get("scoreUrl"), names, scores);
            afterGame = true;
            setScreen(SCORES);
        }
    }

    /** Puts a score in its place in the table. */
    static void addScore(String name, int score)
    {
        // Starts past the end and moves up while the entry above is lower, so a tie goes below the
        // older score: with scores 50, 30, 0 and a new 30, place stops at 2.
        int place = scores.length;
        while (place > 0 && scores[place - 1] < score)
        {
            place--;
        }
        // Shifts entries down from the place, dropping the tenth.
        for (int i = scores.length - 1; i > place; i--)
        {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        // Place 10 means the score beats no entry; the table stays as it was.
        if (place < scores.length)
        {
            names[place] = name;
            scores[place] = score;
        }
    }

    public static void paint(Graphics g)
    {
        if (needsRedraw)
        {
            // The next paint wraps the new screen's text again.
            lines = null;
            needsRedraw = false;
        }
        int top = MenuRenderer.menuHeight;
        int height = Screen.height - top - MenuRenderer.mailMargin;
        int[] list = choices(screenId);
        switch (screenId)
        {
            case 0:
                MenuRenderer.drawBackground(g);
                MenuRenderer.drawDialog(g, null, 4, -1, MenuRenderer.MODE_NONE);
                break;
            case HELP:
                if (lines == null)
                {
                    // String 6 is split at '|' and wrapped to the screen width less 24 pixels.
                    lines = BitmapFont.wrapText(Settings.getString(6), '|', Screen.width - 24);
                }
                MenuRenderer.drawFrameBorder(g, top, height);
                MenuRenderer.drawScreen(g, 1, -1, 5, MenuRenderer.MODE_NONE);
                offset = MenuRenderer.drawScrollList(g, lines, 8, top, Screen.width, height, offset, 12, Graphics.LEFT | Graphics.TOP);
                break;
            case SCORES:
                // Rebuilt on each paint so it shows the table as addScore left it.
                lines = new String[names.length];
                for (int i = 0; i < names.length; i++)
                {
                    lines[i] = (i + 1) + ". " + names[i] + " " + scores[i];
                }
                MenuRenderer.drawFrameBorder(g, top, height);
                MenuRenderer.drawScreen(g, 2, -1, 5, MenuRenderer.MODE_NONE);
                offset = MenuRenderer.drawScrollList(g, lines, 8, top, Screen.width, height, offset, 12, Graphics.LEFT | Graphics.TOP);
                break;
            case NAME:
                MenuRenderer.drawScreen(g, 16, -1, -1, MenuRenderer.MODE_SOLID);
                MenuRenderer.drawKeyboard(g, typed, keyCol, keyRow);
                break;
            case 15:
            case 16:
                // Gives title string 14 for game over and 15 for victory.
                MenuRenderer.drawScreen(g, screenId - 1, 4, -1, MenuRenderer.MODE_SOLID);
                Image picture = (Image) GameSprites.resources.getData(screenId == 15 ? ImageKey.GAMEOVER : ImageKey.VICTORY);
                g.drawImage(picture, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                BitmapFont.drawStaticString(g, "" + Game.score, Screen.width / 2, top, Graphics.HCENTER | Graphics.TOP);
                break;
            case 20:
            case 24:
            case 25:
                if (lines == null)
                {
                    // The briefing is string 40 plus the level; the protection screens show string
                    // 21, and screen 25 adds string 70.
                    String text = screenId == 20 ? Settings.getString(40 + Game.level)
                            : Settings.getString(21) + (screenId == 25 ? "|" + Settings.getString(70) : "");
                    lines = BitmapFont.wrapText(text, '|', Screen.width - 24);
                }
                MenuRenderer.drawScreen(g, screenId == 20 ? 17 : 20, screenId == 20 ? 18 : 3, -1,
                        screenId == 20 ? MenuRenderer.MODE_TITLED : MenuRenderer.MODE_SOLID);
                // Offset 0: these screens don't scroll.
                MenuRenderer.drawScrollList(g, lines, 8, top, Screen.width, height, 0, 12, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                // 9, 12 and 13: a header over the level and a list of choices
                MenuRenderer.drawScreen(g, screenId == 9 ? 7 : screenId == 12 ? 10 : 12, 4, -1, MenuRenderer.MODE_TITLED);
                break;
        }
        if (list != null)
        {
            String[] items = new String[list.length];
            boolean[] shown = new boolean[list.length];
            for (int i = 0; i < list.length; i++)
            {
                items[i] = Settings.getString(list[i]);
                shown[i] = true;
            }
            // The choices are drawn over the screen with the cursor's item marked; all of them are
            // shown.
            MenuRenderer.drawSelectionList(g, items, shown, cursor);
        }
    }
}
