/*
 * Draws menu screens with static methods: tiled borders that scroll, a centred header plate, two
 * message plates along the bottom, a scrolling list of text and icons with a scrollbar, a
 * one-entry selector with blinking markers, and an on-screen keyboard. initLayout must run first,
 * because it fills menuHeight, mailMargin, keyRows and the keyboard geometry from the atlas, the
 * screen size and string 29. Sprite frames are fetched from GameSprites.atlasMain the first time a
 * method needs them and cached in static fields for later calls. All animation phases come from
 * Main.frameCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {
    /**
     * Background modes for the flags argument of drawScreen and drawDialog. Any other value,
     * MODE_NONE included, paints no background and leaves the earlier contents under the borders.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SOLID = 1;
    public static int MODE_TITLED = 2;
    /**
     * Packed RGB ints passed to Graphics.setColor: the solid menu fill, and the bands that
     * drawFrameBorder draws outside its frame.
     */
    private static int COLOR_BACKGROUND = 6252124;
    private static int COLOR_BORDER = 2500397;
    private static boolean initialized = false;
    /**
     * Holds 128 until initLayout replaces it with the screen width minus both side borders.
     */
    public static int contentWidth = 128;
    public static int rowCount;
    public static int menuHeight;
    /**
     * Bottom space taken by the right message plate plus a 12 pixel gap; drawDialog's title and
     * drawKeyboard's input line sit at this height above the bottom.
     */
    public static int mailMargin;
    private static int leftBorderWidth;
    private static int rightBorderWidth;
    /**
     * Six-character rows of key labels, cut from string 29 by initLayout; drawKeyboard depends on
     * it being set.
     */
    public static String[] keyRows;
    /**
     * Cell size and top-left origin of the keyboard grid, computed once in initLayout.
     */
    private static int keyHeight;
    private static int keyWidth;
    private static int keyboardX;
    private static int keyboardY;
    /**
     * Frames cached on first use: each draw method fetches a frame from the atlas only while its
     * field is still null, so each name is looked up once.
     */
    private static Sprite borderLeftSprite;
    private static Sprite borderRightSprite;
    private static Sprite borderTopSprite;
    private static Sprite borderBottomSprite;
    private static Sprite titleSprite;
    private static Sprite menuMedSprite;
    private static Sprite menuRightSprite;
    private static Sprite menuLeftSprite;
    private static Sprite selSprite;
    private static Sprite selDownSprite;
    private static Sprite selektorSprite;
    private static Sprite selektorDownSprite;
    private static Sprite mailMedSprite;
    private static Sprite mailRightSprite;
    private static Sprite mailLeftSprite;
    private static Sprite mailLeft2Sprite;
    private static Sprite mailRight2Sprite;

    public static void initLayout() {
        menuHeight = GameSprites.atlasMain.getFrame("menu_r").height + 5;
        mailMargin = GameSprites.atlasMain.getFrame("mail_right_2").height + 12;
        rightBorderWidth = GameSprites.atlasMain.getFrame("border_vert_l").width;
        // Both border widths come from the left frame, so the two sides are treated as equally
        // wide.
        leftBorderWidth = rightBorderWidth;
        contentWidth = Screen.width - leftBorderWidth - rightBorderWidth;

        String layout = Settings.getString(29);
        // Integer division drops characters beyond a multiple of six: a 38-character layout gives
        // six rows and ignores the last two.
        keyRows = new String[layout.length()/6];
        for (int i = 0;i<keyRows.length;i++) {
            keyRows[i] = layout.substring(i*6,i*6+6);
        }
        rowCount = keyRows.length;

        keyHeight = BitmapFont.getStaticHeight();
        // Every key cell is as wide as "WW" in the bitmap font, whatever character it shows.
        keyWidth = BitmapFont.measureWidth("WW");

        // Centres six columns and places the grid a third of the way down the free height. With a
        // screen 320 high and five rows 12 high, keyboardY is (320 - 60) / 3 = 86.
        keyboardX = (Screen.width - (6 * keyWidth)) / 2;
        keyboardY = (Screen.height - (keyRows.length * keyHeight)) / 3;
    }

    /**
     * Text arguments are Settings string indexes, with -1 meaning none: headerText fills the top
     * plate, mail1 the bottom-left plate and mail2 the bottom-right plate.
     */
    public static void drawScreen(Graphics g, int headerText, int mail1, int mail2, int flags) {
        String header = "";
        String msg1 = "";
        String msg2 = "";
        
        if (headerText != -1) {
            header = Settings.getString(headerText);
        }
        if (mail1 != -1) {
            msg1 = Settings.getString(mail1);
        }
        if (mail2 != -1) {
            msg2 = Settings.getString(mail2);
        }

        if (flags == MODE_SOLID) {
            g.setColor(COLOR_BACKGROUND);
            g.fillRect(0, 0, Screen.width, Screen.height);
            
            if (borderLeftSprite == null) {
                borderLeftSprite = GameSprites.atlasMain.getFrame("border_vert_l");
            }
            if (borderRightSprite == null) {
                borderRightSprite = GameSprites.atlasMain.getFrame("border_vert_r");
            }
        } else if (flags == MODE_TITLED) {
            drawBackground(g);
        }
        if (borderTopSprite == null) {
            borderTopSprite = GameSprites.atlasMain.getFrame("border_goriz_top");
        }
        if (borderBottomSprite == null) {
            borderBottomSprite = GameSprites.atlasMain.getFrame("border_goriz_bottom");
        }

        // The border offset cycles from 0 to one tile width minus one. The top row moves left and
        // the bottom row moves right by the same amount; the offset stays 0 when border animation
        // is off.
        int animTicks = Main.frameCounter % borderTopSprite.width;
        if (Game.animateBorders) {
            animTicks = Main.frameCounter % borderTopSprite.width;
        } else {
            animTicks = 0;
        }

        // Drawing width / tileWidth + 2 tiles leaves no gaps while a strip is shifted by up to one
        // tile. The bottom row starts a tile to the left, at i - 1, because it moves right. With
        // width 240 and 16-pixel tiles, 17 tiles are drawn per row.
        for (int i = 0; i <= Screen.width / borderTopSprite.width + 1; i++) {
            if (borderTopSprite != null) {
                borderTopSprite.paintAligned(g, (i * borderTopSprite.width) - animTicks, 0, 0);
            }
            if (borderBottomSprite != null) {
                borderBottomSprite.paintAligned(g, ((i - 1) * borderBottomSprite.width) + animTicks, Screen.height, Graphics.BOTTOM);
            }
        }

        // The header plate spans the measured text width, centred on the screen. The left cap ends
        // at the left edge of that span, the right cap starts at its right edge, and middle tiles
        // are laid left to right while x is still inside the span.
        if (header != null && !header.equals("")) {
            int headerWidth = BitmapFont.measureWidth(header);
            if (menuLeftSprite == null) {
                menuLeftSprite = GameSprites.atlasMain.getFrame("menu_l");
            }
            if (menuMedSprite == null) {
                menuMedSprite = GameSprites.atlasMain.getFrame("menu_med");
            }
            if (menuRightSprite == null) {
                menuRightSprite = GameSprites.atlasMain.getFrame("menu_r");
            }

            menuLeftSprite.paintAligned(g, (Screen.width - headerWidth) / 2, 0, Graphics.TOP | Graphics.RIGHT);
            menuRightSprite.paintAligned(g, (Screen.width + headerWidth) / 2, 0, Graphics.TOP | Graphics.LEFT);

            for (int x = (Screen.width - headerWidth) / 2; x < (Screen.width + headerWidth) / 2; x += menuMedSprite.width) {
                menuMedSprite.paintAligned(g, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The baseline sits at half the middle tile's height, inside the plate.
            BitmapFont.drawStaticString(g, header, Screen.width / 2, menuMedSprite.height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
        drawMailBar(g, msg1, msg2);
    }

    /**
     * Scrolls the menu background right by one pixel every two frames, wrapping at the image
     * width.
     */
    public static void drawBackground(Graphics g) {
        Image bg = (Image) GameSprites.resources.getData(ImageKey.BACK_MENU);
        int bgX = 0;
        if (Game.animateBackground && bg != null) {
            bgX = (Main.frameCounter / 2) % (bg.getWidth());
        } else {
            bgX = 0;
        }
        if (bg != null) {
            g.drawImage(bg, bgX, Screen.height / 2, Graphics.VCENTER | Graphics.LEFT);
            // While the image is shifted, a second copy one image width to the left fills the gap.
            // With a 240-wide image and frameCounter 100, bgX is 50 and the copies start at 50 and
            // -190.
            if (bgX != 0) {
                g.drawImage(bg, bgX - bg.getWidth(), Screen.height / 2, Graphics.VCENTER | Graphics.LEFT);
            }
        }

        // Backdrop is painted over the image, and only while background animation is on.
        if (Game.animateBackground) {
            Backdrop.draw(g);
        }
    }

    /**
     * Same layout as drawScreen, with three changes: the header is literal text, not an index;
     * MODE_TITLED draws the background image centred and still; and the title frame is added on
     * screen 0.
     */
    public static void drawDialog(Graphics g, String header, int mail1, int mail2, int flags) {
        String msg1 = "";
        String msg2 = "";
        if (mail1 != -1) {
            msg1 = Settings.getString(mail1);
        }
        if (mail2 != -1) {
            msg2 = Settings.getString(mail2);
        }

        if (flags == MODE_SOLID) {
            g.setColor(COLOR_BACKGROUND);
            g.fillRect(0, 0, Screen.width, Screen.height);
            
            if (borderLeftSprite == null) {
                borderLeftSprite = GameSprites.atlasMain.getFrame("border_vert_l");
            }
            if (borderRightSprite == null) {
                borderRightSprite = GameSprites.atlasMain.getFrame("border_vert_r");
            }
            g.setColor(COLOR_BACKGROUND);
        } else if (flags == MODE_TITLED) {
            Image bg = (Image) GameSprites.resources.getData(ImageKey.BACK_MENU);
            if (bg != null) {
                g.drawImage(bg, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (borderTopSprite == null) {
            borderTopSprite = GameSprites.atlasMain.getFrame("border_goriz_top");
        }
        if (borderBottomSprite == null) {
            borderBottomSprite = GameSprites.atlasMain.getFrame("border_goriz_bottom");
        }

        int animTicks = Main.frameCounter % borderTopSprite.width;
        if (Game.animateBorders) {
            animTicks = Main.frameCounter % borderTopSprite.width;
        } else {
            animTicks = 0;
        }

        for (int i = 0; i <= Screen.width / borderTopSprite.width + 1; i++) {
            if (borderTopSprite != null) {
                borderTopSprite.paintAligned(g, (i * borderTopSprite.width) - animTicks, 0, 0);
            }
            if (borderBottomSprite != null) {
                borderBottomSprite.paintAligned(g, ((i - 1) * borderBottomSprite.width) + animTicks, Screen.height, Graphics.BOTTOM);
            }
        }

        if (header != null && !header.equals("")) {
            int headerWidth = BitmapFont.measureWidth(header);
            if (menuLeftSprite == null) {
                menuLeftSprite = GameSprites.atlasMain.getFrame("menu_l");
            }
            if (menuMedSprite == null) {
                menuMedSprite = GameSprites.atlasMain.getFrame("menu_med");
            }
            if (menuRightSprite == null) {
                menuRightSprite = GameSprites.atlasMain.getFrame("menu_r");
            }

            menuLeftSprite.paintAligned(g, (Screen.width - headerWidth) / 2, 0, Graphics.TOP | Graphics.RIGHT);
            menuRightSprite.paintAligned(g, (Screen.width + headerWidth) / 2, 0, Graphics.TOP | Graphics.LEFT);

            for (int x = (Screen.width - headerWidth) / 2; x < (Screen.width + headerWidth) / 2; x += menuMedSprite.width) {
                menuMedSprite.paintAligned(g, x, 0, Graphics.TOP | Graphics.LEFT);
            }
            BitmapFont.drawStaticString(g, header, Screen.width / 2, menuMedSprite.height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
        drawMailBar(g, msg1, msg2);

        // On MenuController screen 0, the title frame is centred with its bottom mailMargin above
        // the screen bottom, clear of the message plates.
        if (MenuController.getScreen() == 0) {
            if (titleSprite == null) {
                titleSprite = GameSprites.atlasMain.getFrame("title");
            }
            titleSprite.paintAligned(g, Screen.width / 2, Screen.height - mailMargin, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * top is the frame's upper edge and bottom is its height, not a coordinate. The whole screen
     * gets the background colour, then the border colour covers everything above top and from top
     * + bottom down. With top 40 and bottom 200, the bands are rows 0 to 39 and 240 to the bottom.
     */
    public static void drawFrameBorder(Graphics g, int top, int bottom) {
        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setColor(COLOR_BORDER);
        g.fillRect(0, 0, Screen.width, top);
        g.setColor(COLOR_BORDER);
        g.fillRect(0, top + bottom, Screen.width, Screen.height - (top + bottom));
        g.setColor(0x000000);
        // The black outline starts one pixel left of the screen and is two pixels wider than it,
        // so only its top and bottom lines show.
        g.drawRect(-1, top - 1, Screen.width + 1, bottom + 1);
    }

    /**
     * offset is the scroll position in pixels, zero or negative, that moves every line up. It is
     * clamped and returned so the caller can keep it for the next frame. The clip in force on
     * entry is saved and restored at the end.
     */
    public static int drawScrollList(Graphics g, String[] lines, int x, int y, int width, int height, int offset, int drawX, int align) {
        if (lines == null) {
            return 0;
        }

        int lineHeight = BitmapFont.getStaticHeight();
        int totalHeight = lines.length * lineHeight;
        int maxOffset = totalHeight - height;
        
        int px = g.getClipX();
        int py = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        if (maxOffset < 0) {
            maxOffset = 0;
        }

        if (offset < -maxOffset) {
            offset = -maxOffset;
        }
        if (offset >= 0) {
            offset = 0;
        }
        
        int drawY = y;
        int drawWidth = width;
        int drawHeight = height;

        for (int i = 0; i < lines.length; i++) {
            // Each line is clipped to rows y to y + height and columns 0 to width, so lines and
            // icons that are partly scrolled out are cut at the window edge.
            g.setClip(0, drawY, drawWidth, drawHeight);
            
            int currentX = drawX;
            int currentY = ((i * lineHeight) + y) + offset;
            
            // Lines starting with '<' are icon tags matched by exact text; an unknown tag draws
            // nothing but still takes up a line.
            if (lines[i].length() > 0 && lines[i].charAt(0) == '<') {
                // Image tags
                if (lines[i].equals("<img_autocannon>")) {
                    Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_CANNON][0],
                            currentX + (GameSprites.sprites[GameSprites.BONUS_CANNON][0].width / 2),
                            currentY, 0xFF0000, 0xFFD000);
                } else if (lines[i].equals("<img_machinegun>")) {
                    Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_MACHINEGUN][0],
                            currentX + (GameSprites.sprites[GameSprites.BONUS_MACHINEGUN][0].width / 2),
                            currentY, 0xFF0000, 0xFFD000);
                } else if (lines[i].equals("<img_rockets>")) {
                    Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_ROCKET][0],
                            currentX + (GameSprites.sprites[GameSprites.BONUS_ROCKET][0].width / 2),
                            currentY, 0xFF, 0xFFFF);
                } else if (lines[i].equals("<img_energy>")) {
                    Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_ENERGY][0],
                            currentX + (GameSprites.sprites[GameSprites.BONUS_ENERGY][0].width / 2),
                            currentY, 0xFF, 0xFFFF);
                } else if (lines[i].equals("<img_life>")) {
                    Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_LIFE][0],
                            currentX + (GameSprites.sprites[GameSprites.BONUS_LIFE][0].width / 2),
                            currentY, 0x8000, 0x80FF80);
                } else if (lines[i].equals("<img_points>")) {
                    Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_POINTS][0],
                            currentX + (GameSprites.sprites[GameSprites.BONUS_POINTS][0].width / 2),
                            currentY, 0x8000, 0x80FF80);
                } else if (lines[i].equals("<img_repair>")) {
                    GameSprites.sprites[GameSprites.BONUS_REPAIR][0].paintAligned(g, currentX, currentY,
                            Graphics.VCENTER | Graphics.LEFT);
                } else if (lines[i].equals("<img_rockets_ammo>")) {
                    GameSprites.sprites[GameSprites.BONUS_ROCKETS_AMMO][0].paintAligned(g, currentX, currentY,
                            Graphics.VCENTER | Graphics.LEFT);
                } else if (lines[i].equals("<img_energy_ammo>")) {
                    GameSprites.sprites[GameSprites.BONUS_ENERGY_AMMO][0].paintAligned(g, currentX, currentY,
                            Graphics.VCENTER | Graphics.LEFT);
                }
            } else {
                int fontHeight = GameSprites.font.getHeight();
                // Text lines wholly outside the window are skipped; icons rely on the clip alone.
                if (currentY < y + height && currentY + fontHeight > y) {
                    BitmapFont.drawStaticString(g, lines[i], currentX, currentY, align);
                }
            }
        }
        
        // The scrollbar appears only when the content is taller than the window. scrollbarY maps
        // offset 0..-maxOffset onto 0..height: with offset -60, height 120 and totalHeight 240 it
        // is 120 * 60 / 120 = 60, the midpoint, and height is passed as the maximum.
        if (totalHeight > height) {
            int scrollbarY = ((-height * offset) / (totalHeight - height));
            drawProgressBar(g, width - 4, y + 4, height - (4 * 2), scrollbarY, height);
        }
        
        g.setClip(px, py, clipWidth, clipHeight);
        return offset;
    }

    /**
     * items and selected are parallel arrays, and selected must be at least as long as items;
     * selected marks which entries are enabled. Only the entry at cursor is drawn, and only if it
     * is enabled. Markers above and below blink when enabled entries exist before or after the
     * cursor.
     */
    public static void drawSelectionList(Graphics g, String[] items, boolean[] selected, int cursor) {
        int visibleRows = 1;
        int selectedCount = 0;
        int startIdx = cursor - (visibleRows / 2);
        
        if (startIdx < 0) {
            startIdx = 0;
        }
        
        if (items == null || items.length <= 0) {
            return;
        }

        for (int i = 0; i < items.length; i++) {
            if (selected[i]) {
                selectedCount++;
            }
        }
        // The count is capped at one, so blockHeight is one row when any entry is enabled and zero
        // otherwise. A zero blockHeight moves the lower marker up onto baseY.
        if (selectedCount > 1) {
            selectedCount = 1;
        }
        
        if (menuMedSprite == null) {
            menuMedSprite = GameSprites.atlasMain.getFrame("menu_med");
        }
        
        int rowHeight = menuMedSprite.height / 2 + 2;
        int blockHeight = selectedCount * rowHeight;
        int baseY = Screen.height * 3 / 4;
        int renderY = 0;
        
        for (int i = startIdx; i < Math.min(startIdx + visibleRows, items.length); i++) {
            if (selected[i]) {
                // Draw the option, highlighted when under the cursor
                int x = Screen.width / 2;
                String text = items[i];
                boolean highlight = (i == cursor);
                int y = baseY + renderY * rowHeight;
                
                if (text != null) {
                    if (highlight) {
                        if (menuMedSprite == null) menuMedSprite = GameSprites.atlasMain.getFrame("menu_med");
                        if (menuRightSprite == null) menuRightSprite = GameSprites.atlasMain.getFrame("menu_r");
                        if (menuLeftSprite == null) menuLeftSprite = GameSprites.atlasMain.getFrame("menu_l");
                        
                        // The highlight plate is a fixed 80 pixels wide, centred on the text:
                        // middle tiles fill from its left edge and the caps sit outside both ends.
                        for (int xBg = 0; xBg < 80 / menuMedSprite.width + 1; xBg++) {
                            menuMedSprite.paintAligned(g, (x - 80 / 2) + xBg * menuMedSprite.width, y - 1, Graphics.VCENTER | Graphics.LEFT);
                        }
                        menuLeftSprite.paintAligned(g, (x - 80 / 2), y, Graphics.VCENTER | Graphics.RIGHT);
                        menuRightSprite.paintAligned(g, (x + 80 / 2), y, Graphics.VCENTER | Graphics.LEFT);
                    }
                    BitmapFont.drawStaticString(g, text, x, y - 2, Graphics.HCENTER | Graphics.BASELINE);
                }
                renderY++;
            }
        }
        
        if (selSprite == null) selSprite = GameSprites.atlasMain.getFrame("sel");
        if (selDownSprite == null) selDownSprite = GameSprites.atlasMain.getFrame("sel_down");
        if (selektorSprite == null) selektorSprite = GameSprites.atlasMain.getFrame("selektor");
        if (selektorDownSprite == null) selektorDownSprite = GameSprites.atlasMain.getFrame("selektor_down");

        int enabledOptions = 0;
        for (int i = cursor + 1; i < selected.length; i++) {
            if (selected[i]) enabledOptions++;
        }
        
        int enabledAbove = 0;
        for (int i = cursor - 1; i >= 0; i--) {
            if (selected[i]) enabledAbove++;
        }
        
        boolean canScrollUp = enabledAbove > 0;
        boolean canScrollDown = 1 <= enabledOptions;
        
        // With visibleRows 1, visibleStart equals cursor, so this loop scans the entries before
        // the cursor, and any enabled one keeps canScrollUp true.
        if (canScrollUp) {
            int visibleStart = cursor - (visibleRows / 2);
            if (visibleStart < 0) visibleStart = 0;
            boolean fullyVisible = true;
            for (int i = 0; i < visibleStart; i++) {
                if (selected[i]) fullyVisible = false;
            }
            if (fullyVisible) canScrollUp = false;
        }
        
        int fadeGray = 16384;
        int downArrowColor = 16384;
        
        if (canScrollUp) {
            // phase folds frameCounter % 16 into a triangle wave from 8 down to 0 and back, so the
            // weight (phase * 255) / 8 passed to ClipState.blend runs from 0 to 255; frame 20
            // gives phase 4 and weight 127. A marker with nothing to scroll to keeps the fixed
            // colour.
            int phase = (Main.frameCounter % 16) - 8;
            if (phase < 0) phase = -phase;
            fadeGray = ClipState.blend(16384, 65280, (phase * 255) / 8);
        }
        g.setColor(fadeGray);
        // The marker square sits just above the drawn row, and the selector frame is painted over
        // it.
        g.fillRect(Screen.width / 2 - 4, baseY - rowHeight - 8, 8, 8);
        selektorSprite.paintAligned(g, Screen.width / 2, baseY - rowHeight, Graphics.HCENTER | Graphics.BOTTOM);

        if (canScrollDown) {
            int phase = (Main.frameCounter % 16) - 8;
            if (phase < 0) phase = -phase;
            downArrowColor = ClipState.blend(16384, 65280, (phase * 255) / 8);
        }
        g.setColor(downArrowColor);
        g.fillRect(Screen.width / 2 - 4, baseY + blockHeight, 8, 8);
        selektorDownSprite.paintAligned(g, Screen.width / 2, baseY + blockHeight, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws msg1 on a plate starting at the left edge and msg2 on a plate ending at the right
     * edge, both along the screen bottom. An empty or null message gets no plate.
     */
    private static void drawMailBar(Graphics g, String msg1, String msg2) {
        int width1 = BitmapFont.measureWidth(msg1);
        int width2 = BitmapFont.measureWidth(msg2);
        
        if (mailMedSprite == null) mailMedSprite = GameSprites.atlasMain.getFrame("mail_med");
        if (mailRightSprite == null) mailRightSprite = GameSprites.atlasMain.getFrame("mail_right");
        if (mailLeftSprite == null) mailLeftSprite = GameSprites.atlasMain.getFrame("mail_left");
        if (mailLeft2Sprite == null) mailLeft2Sprite = GameSprites.atlasMain.getFrame("mail_left_2");
        if (mailRight2Sprite == null) mailRight2Sprite = GameSprites.atlasMain.getFrame("mail_right_2");
        
        int y = Screen.height - mailMedSprite.height;
        
        if (msg1 != null && !msg1.equals("")) {
            // The text width is rounded to the nearest whole number of middle tiles: 50 pixels of
            // text with 16-pixel tiles gives (50 + 8) / 16 = 3 tiles, 48 pixels, and totalWidth1
            // adds both caps.
            int tileCount1 = (width1 + mailMedSprite.width / 2) / mailMedSprite.width;
            int totalWidth1 = mailRightSprite.width + mailLeftSprite.width + tileCount1 * mailMedSprite.width;
            
            // The frame named mail_right is the cap at x 0, and mail_left closes the plate,
            // right-aligned at totalWidth1.
            mailRightSprite.paintAligned(g, 0, y, Graphics.TOP | Graphics.LEFT);
            mailLeftSprite.paintAligned(g, totalWidth1, y, Graphics.TOP | Graphics.RIGHT);
            
            for (int i = 0; i < tileCount1; i++) {
                mailMedSprite.paintAligned(g, mailRightSprite.width + i * mailMedSprite.width, y, Graphics.TOP | Graphics.LEFT);
            }
            
            // Text is centred over the whole plate, caps included, with its baseline half a middle
            // tile's height above the bottom.
            BitmapFont.drawStaticString(g, msg1, totalWidth1 / 2, Screen.height - mailMedSprite.height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
        
        if (msg2 != null && !msg2.equals("")) {
            int tileCount2 = (width2 + mailMedSprite.width / 2) / mailMedSprite.width;
            int totalWidth2 = mailLeft2Sprite.width + mailRight2Sprite.width + tileCount2 * mailMedSprite.width;
            // startX makes the second plate end flush with the right screen edge.
            int startX = Screen.width - totalWidth2;
            
            mailLeft2Sprite.paintAligned(g, startX, y, Graphics.TOP | Graphics.LEFT);
            mailRight2Sprite.paintAligned(g, startX + totalWidth2, y, Graphics.TOP | Graphics.RIGHT);
            
            for (int i = 0; i < tileCount2; i++) {
                mailMedSprite.paintAligned(g, startX + mailLeft2Sprite.width + i * mailMedSprite.width, y, Graphics.TOP | Graphics.LEFT);
            }
            
            BitmapFont.drawStaticString(g, msg2, startX + totalWidth2 / 2, Screen.height - mailMedSprite.height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * cols and row give the cursor cell, which gets a black outline. On the last row the three
     * rightmost cells show a blank, string 24 and "<-"; every other cell shows its own character
     * from keyRows.
     */
    public static void drawKeyboard(Graphics g, String input, int cols, int row) {
        for (int i = 0; i < keyRows.length; i++) {
            for (int j = 0; j < keyRows[i].length(); j++) {
                boolean selected = (cols == j && row == i);
                String keyText;
                
                if (i == keyRows.length - 1) {
                    if (j == keyRows[i].length() - 1) {
                        keyText = "<-";
                    } else if (j == keyRows[i].length() - 2) {
                        keyText = Settings.getString(24);
                    } else if (j == keyRows[i].length() - 3) {
                        keyText = "";
                    } else {
                        keyText = "" + keyRows[i].charAt(j);
                    }
                } else {
                    keyText = "" + keyRows[i].charAt(j);
                }
                
                if (selected) {
                    BitmapFont.drawStaticString(g, keyText, keyboardX + j * keyWidth + keyWidth / 2, keyboardY + i * keyHeight + keyHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
                    g.setColor(0);
                    g.drawRect(keyboardX + j * keyWidth, keyboardY + i * keyHeight, keyWidth, keyHeight);
                } else {
                    BitmapFont.drawStaticString(g, keyText, keyboardX + j * keyWidth + keyWidth / 2, keyboardY + i * keyHeight + keyHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
            }
        }
        
        // The typed text is centred, its bottom mailMargin above the screen bottom.
        BitmapFont.drawStaticString(g, input, Screen.width / 2, Screen.height - mailMargin, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Draws a vertical scrollbar centred on x: arrows at y and at y + innerHeight, and a thumb
     * placed by value / maxValue, so maxValue must be nonzero. Nothing is drawn if any of the
     * three images is missing.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int innerHeight, int value, int maxValue) {
        Image upImg = (Image) GameSprites.resources.getData(ImageKey.SCROLL_UP);
        Image downImg = (Image) GameSprites.resources.getData(ImageKey.SCROLL_DOWN);
        Image thumbImg = (Image) GameSprites.resources.getData(ImageKey.SCROLL_CENTER);
        
        if (upImg == null || downImg == null || thumbImg == null) {
            return;
        }
        
        int upY = y;
        int downY = y + innerHeight;
        
        g.drawImage(upImg, x, upY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(downImg, x, downY, Graphics.HCENTER | Graphics.VCENTER);

        // The thumb travels a track 8 pixels shorter than innerHeight, starting 4 pixels below y.
        // With innerHeight 112, value 60 and maxValue 120, it sits at y + 4 + 104 * 60 / 120 = y +
        // 56.
        int trackHeight = innerHeight - 8;
        // pulse folds frameCounter % 10 into 0..5 and back, so the green square behind the thumb
        // goes from 0 to 255 in steps of 51.
        int pulse = (Main.frameCounter % 10);
        if (pulse > 5) {
            pulse = 10 - pulse;
        }
        g.setColor(0, ((pulse << 1) * 255) / 10, 0);
        g.fillRect(x - 2, y + (innerHeight - trackHeight) / 2 + (trackHeight * value) / maxValue - 2, 4, 4);
        g.drawImage(thumbImg, x, y + (innerHeight - trackHeight) / 2 + (trackHeight * value) / maxValue, Graphics.HCENTER | Graphics.VCENTER);
    }
}
