/*
 * Loads a level from a binary stream, builds a vertically scrolling tile map with scripted actors,
 * and then advances, collides and draws that scene once per frame. Call order matters: loadLevel
 * fills the tile table, the map and the pending actor array; startLevel then builds the lists,
 * camera, lighting and buffers from that data; update and render run each frame; unloadLevel drops
 * all of it. Pending actors are sorted by bottom edge and handed one by one to per-category
 * EntityLists as the camera climbs toward map row 0. A queued two-line message box or a sliding
 * HUD is drawn over the scene.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene {

  static boolean initialized = false;
  
  public static String levelName;

  /**
   * Tile names in stream order; a tile id in tileMap is an index into this array and into
   * tileImages.
   */
  private static String[] tileNames;

  /**
   * 1 for tiles whose name ends in "_w", else 0; render only draws dust over tiles marked 1.
   */
  private static byte[] tileSolid;

  /**
   * Tile ids indexed as [row][column], read row by row from the stream.
   */
  private static byte[][] tileMap;

  /**
   * cameraX and cameraY are added to world coordinates to get screen coordinates, so cameraY runs
   * from -(mapHeightPx - viewHeight) at the bottom of the map up to 0 at the top.
   */
  public static int tileWidth, tileHeight, mapWidthPx, mapHeightPx,
          cameraX, cameraY, viewWidth, viewHeight, shakeFrames;

  public static int levelNumber;

  /**
   * spawnWidth bounds the x range of dust particles; maxObjects is the destroy target read from
   * the objectsToDestroy variable once the scripts have started.
   */
  private static int spawnWidth, maxObjects;

  public static int objectsDestroyed;

  public static byte[] pixelBuffer;

  /**
   * Actors not yet active, sorted by startLevel with the lowest bottom edge first; each slot is
   * set to null once its actor moves into actorLists.
   */
  private static Actor[] actors;

  /**
   * Index of the first actor in actors that has not been activated.
   */
  private static int nextActorIndex = 0;

  /**
   * Active actors grouped by the index that Actor.getCategory returns; this index also decides
   * draw order and which groups collide.
   */
  public static EntityList[] actorLists;

  public static Actor player;

  /**
   * Damage shown as an extra lingering length on the health bar and as panel wobble; update lowers
   * it by 2 each tick.
   */
  public static int recentDamage;

  private static Sprite[] tileImages;

  /**
   * Horizontal strips, each one tile high and as wide as the map, rotated as a ring so only the
   * newly exposed row of tiles is redrawn.
   */
  private static Image[] backBuffers;

  /**
   * World-space offset used to draw the top strip in backBuffers; update raises it one strip
   * height at a time until it reaches cameraY.
   */
  private static int bufferY;

  public static int elapsedTicks;

  /**
   * Variables shared by every actor script; scripts signal failure or a camera stop by changing a
   * variable's type away from TYPE_FLAG.
   */
  public static Event missionVars;

  public static boolean missionFailed, levelFinished;

  private static TextBuffer messageBox;

  private static boolean messageActive;

  private static int messageTimer;

  /**
   * Fifty dust particles in world coordinates; dustLife counts down to a respawn.
   */
  private static int[] dustX = new int[50], dustY = new int[50];

  private static byte[] dustLife = new byte[50];

  /**
   * Needs levelName and tileNames to be set. It builds a sprite sheet from the level's PNG and its
   * TXT frame list, then resolves one frame per tile name. The tile size comes from the first
   * tile's frame.
   */
  private static void loadTiles() {
    SpriteSheet spriteSheet = null;
    try {
      Resource pngResource = Resource.ofImage("/images/" + levelName + ".png");
      Resource txtResource = Resource.ofResource("/images/" + levelName
              + ".txt");
      pngResource.load();
      txtResource.load();
      spriteSheet = new SpriteSheet((Image) pngResource.get(),
              (InputStream) txtResource.get());
      pngResource.release();
      txtResource.release();
    } catch (Exception e) {
    }
    tileImages = new Sprite[tileNames.length];
    for (int i = 0; i < tileNames.length; i++) {
      tileImages[i] = spriteSheet.getFrame(tileNames[i]);
    }
    tileWidth = tileImages[0].width;
    tileHeight = tileImages[0].height;
  }

  /**
   * The stream holds, in this order: int spawn width, int level number, UTF level name, int tile
   * count and that many UTF tile names, int map height, int map width, one byte per cell, then the
   * actors. Tiles load before the map and actors because actor coordinates are scaled by the tile
   * size.
   */
  public static void loadLevel(InputStream stream) throws IOException {
    // Created before any actor is read, so every script compiled below can add this same instance
    // to its variables.
    missionVars = new Event();
    missionVars.add(new Event(Event.TYPE_FLAG, "isMissionFailed", null));
    missionVars
            .add(new Event(Event.TYPE_COUNTER, "objectsToDestroy", new Integer(0)));
    missionVars.add(new Event(Event.TYPE_FLAG, "stopCamera", null));
    DataInputStream in = new DataInputStream(stream);

    spawnWidth = in.readInt();

    levelNumber = in.readInt();

    levelName = in.readUTF();
    levelName = levelName.trim();

    int numTiles = in.readInt();
    tileNames = new String[numTiles];
    tileSolid = new byte[numTiles];
    for (int i = 0; i < numTiles; i++) {
      tileNames[i] = in.readUTF();
      tileNames[i] = tileNames[i].trim();
      tileSolid[i] = 0;
      if(tileNames[i].endsWith("_w"))
      {
        tileSolid[i] = 1;
      }
    }
    // Sets tileWidth and tileHeight, which the actor coordinate scaling further down needs.
    loadTiles();

    int mapHeight = in.readInt();
    int mapWidth = in.readInt();
    tileMap = new byte[mapHeight][mapWidth];
    for (int y = 0; y < mapHeight; y++) {
      for (int x = 0; x < mapWidth; x++) {
        // read returns -1 at end of stream instead of throwing, and that value is stored as tile
        // id -1.
        int b = in.read();
        tileMap[y][x] = (byte) b;
      }
    }

    int numActors = in.readInt();
    actors = new Actor[numActors];
    for (int i = 0; i < numActors; i++) {
      int actorX = 0;
      int actorY = 0;
      // Each actor record holds a UTF type name, int x and y, a script line count stored in one
      // byte, the script lines, a cycled flag, an int point count and that many x,y pairs.
      String typeName = in.readUTF().trim();
      actorX = in.readInt();
      actorY = in.readInt();

      Actor actor = new Actor(typeName);
      // Stored coordinates use 32 units per tile; with tileWidth 16, a stored x of 64 becomes
      // pixel 32.
      actor.spawnX = actorX * tileWidth / 32;
      actor.spawnY = actorY * tileHeight / 32;
      if(actor.typeId == 1 || actor.typeId == 2)
      {
        // Random lane from 0 to FixedMath.one in fixed point; a random byte of 0x80 gives 128/255,
        // just over half of one.
        actor.lane = (Main.random.nextInt() & 0xFF) * FixedMath.one / 0xFF;
      }
      if(actor.typeId == 3)
      {
        // Same scheme as above, but the lane stays between 0 and 0.2 in fixed point.
        actor.lane = (Main.random.nextInt() & 0xFF) * FixedMath.parseFixed("0.2") / 0xFF;
      }

      // Lines are joined with no separator before compiling, so each line must stand on its own as
      // script text.
      int scriptLines = in.read();
      actor.script = null;
      if (scriptLines > 0) {
        String firstStr = "";
        for (int j = 0; j < scriptLines; j++) {
          String scriptLine = in.readUTF().trim();
          firstStr = firstStr + scriptLine;
        }
        Event event = Script.compile(firstStr);
        actor.script = new Script(null);
        // Mission variables go into the script's variables before the functions are bound and the
        // compiled event is set.
        actor.script.vars.add(missionVars);
        actor.bindScriptFunctions();
        actor.script.setEvent(event);
      }
      // The script lines have already been read, so the stream stays aligned even when scripts are
      // disabled.
      if(!Game.scriptsEnabled)
      {
        actor.script = null;
      }

      // Read even when the actor has no path points, to keep the record layout fixed.
      boolean cycled = in.readBoolean();

      int numPoints = in.readInt();
      if (numPoints > 0) {
        Path path = new Path(numPoints);
        for (int j = 0; j < numPoints; j++) {
          int x = in.readInt();
          int y = in.readInt();
          path.addPoint(x * tileWidth / 32, y * tileHeight / 32, 0);
        }
        actor.setMotion(path, cycled);
      }

      actors[i] = actor;
    }

  }

  /**
   * Needs loadLevel to have run first. It resets per-level state, places the camera over the
   * bottom of the map with the player at bottom centre, sorts and starts the actors, and sets up
   * the 3D overlay's camera and light.
   */
  public static void startLevel() {
    pixelBuffer = new byte[Actor.typeCount];
    missionFailed = false;
    levelFinished = false;
    mapWidthPx = tileWidth * tileMap[0].length;
    mapHeightPx = tileHeight * tileMap.length;
    shakeFrames = 0;
    recentDamage = 0;
    viewWidth = Screen.width;
    viewHeight = Screen.height;
    // Shows the bottom of the map: with mapHeightPx 1000 and viewHeight 320, cameraY is -680, so
    // world row y=680 lands at screen y=0.
    cameraX = (mapWidthPx - viewWidth) / 2;
    cameraY = -mapHeightPx + viewHeight;
    player = new Actor(5);
    player.spawnX = mapWidthPx / 2;
    player.spawnY = mapHeightPx;
    // Every lifetime starts at zero, so this call places all particles. The random lifetimes of 0
    // to 10 set below then stagger their later respawns.
    updateDust();
    for (int i = 0; i < dustLife.length; i++) {
      dustLife[i] = (byte) (10 * (Main.random.nextInt() & 0xFF) / 0xFF);
    }

    // One list per actor category, with its capacity.
    actorLists = new EntityList[12];
    actorLists[0] = new EntityList(60);
    actorLists[1] = new EntityList(60);
    actorLists[2] = new EntityList(30);
    actorLists[3] = new EntityList(5);
    actorLists[4] = new EntityList(5);
    actorLists[5] = new EntityList(40);
    actorLists[6] = new EntityList(30);
    actorLists[8] = new EntityList(30);
    actorLists[7] = new EntityList(10);
    actorLists[10] = new EntityList(30);
    actorLists[11] = new EntityList(60);
    actorLists[9] = new EntityList(200);
    nextActorIndex = 0;
    elapsedTicks = 0;
    // Type 0 actors with a name take their sprite and size from the effects atlas; if the lookup
    // fails, the actor keeps its previous sprite and size.
    for (int i = 0; i < actors.length; i++) {
      if (actors[i].typeId == 0 && actors[i].name != null)
        try {
          actors[i].sprite = GameSprites.atlasEffects
                  .getFrame(actors[i].name);
          actors[i].width = actors[i].sprite.width;
          actors[i].height = actors[i].sprite.height;
        } catch (Exception e) {
        }
    }
    for (int i = 0; i < actors.length; i++) {
      actors[i].initType();
    }

    // Exchange sort by bottom edge (spawnY + height), largest first, matching the bottom-up
    // scroll. Bottoms 100, 300, 200 end up as 300, 200, 100. The sort runs after the loop above
    // because it uses the height that loop sets.
    for (int i = 0; i < actors.length - 1; i++) {
      for (int j = i + 1; j < actors.length; j++) {
        if (actors[i].spawnY + actors[i].height <= actors[j].spawnY
                + actors[j].height) {
          Actor a = actors[i];
          actors[i] = actors[j];
          actors[j] = a;
        }
      }
    }

    // Each script is dispatched once with code 0 and a single empty event before play, which is
    // where it can set mission variables such as objectsToDestroy.
    for (int i = 0; i < actors.length; i++) {
      if (actors[i].script != null) {
        Event[] events = new Event[] { new Event() };
        actors[i].script.dispatch(0, events);
      }
    }

    maxObjects = 0;
    objectsDestroyed = 0;
    // Read only after the scripts have run, so a value a script sets is used; the cast expects an
    // Integer value.
    Event event = missionVars.find("objectsToDestroy");
    maxObjects = ((Integer) (event.value)).intValue();

    messageBox = new TextBuffer(2, viewWidth - 1,
            BitmapFont.getStaticHeight() << 1);

    if (Game.backBuffersEnabled) {
      int backBuffersWidth = mapWidthPx;
      int backBufferHeight = tileHeight;
      // Enough strips to cover the view plus a partial strip at each edge: viewHeight 320 with
      // tileHeight 16 gives 22.
      int slices = viewHeight / (backBufferHeight) + 2;
      backBuffers = new Image[slices];
      for (int i = 0; i < slices; i++) {
        backBuffers[i] = Image.createImage(backBuffersWidth, backBufferHeight);
      }
      // Starts one view height below the camera, so the first update redraws strips until bufferY
      // reaches cameraY; with cameraY -680 that is 20 strips.
      bufferY = cameraY - viewHeight;
    }

    float aspectRatio = (float) viewWidth / viewHeight;
    float fieldOfView = (float) Math.PI / 2.0f;
    // Multiplication binds tighter than the shift, so this is viewHeight * 512 / tileHeight /
    // tan(45°); viewHeight 320 and tileHeight 16 give 10240.
    float zFar = (float) ((viewHeight * 16 << 5) / tileHeight / Math
            .tan(fieldOfView / 2.0f));

    GameSprites.overlay.getCamera().setPerspective(fieldOfView, aspectRatio,
            1.0f, zFar);
    if (Game.ambientLight) {
      GameSprites.overlay.getLight(0).parse("setMode(AMBIENT)");
    } else {
      GameSprites.overlay.getLight(0).parse("setMode(DIRECTIONAL)");
    }
    GameSprites.overlay.getLight(0).parse("setIntencity(1.0)");
    GameSprites.overlay.getLight(0).parse("setAmbientIntencity(0.3)");
    // The light target is reset, then turned 45° about x and -45° about z.
    GameSprites.overlay.getLight(0).getTarget().reset();
    GameSprites.overlay.getLight(0).getTarget().rotate(1.0f, 0.0f, 0.0f,
            (float) (Math.PI / 4.0));
    GameSprites.overlay.getLight(0).getTarget().rotate(0.0f, 0.0f, 1.0f,
            -(float) (Math.PI / 4.0));

    Actor.clearPool();
  }

  /**
   * Drops every level reference and resets the cheat and Main; loadLevel and startLevel must run
   * again before update or render.
   */
  public static void unloadLevel() {
    tileNames = null;
    tileMap = null;
    actors = null;
    actorLists = null;
    nextActorIndex = 0;
    player = null;
    tileImages = null;
    backBuffers = null;
    missionVars = null;
    KeyState.resetCheat();
    missionFailed = false;
    levelFinished = false;
    messageBox = null;
    messageActive = false;
    messageTimer = 0;

    Actor.clearPool();

    Main.reset();
  }

  /**
   * Draw order builds up the layers: tiles, dust, flat lists 0 to 2, the 3D overlay pass, further
   * flat lists, the player, health bars and highlights, list 6, and finally either the message box
   * or the HUD. Lists 2 and 3 are drawn both flat and through the overlay.
   */
  public static void render(Graphics g) {
    g.setClip(0, 0, viewWidth, viewHeight);
    int color;

    if (Game.backBuffersEnabled) {
      for (int i = 0, y = cameraY - bufferY; i < backBuffers.length; i++) {
        int h = backBuffers[i].getHeight();
        g.drawImage(backBuffers[i], cameraX, y + i * h, 0);
      }
    } else {
      drawTiles(g, cameraX, cameraY, viewHeight);
    }

    updateDust();
    for (int i = 0; i < dustLife.length; i++) {
      // Dust width follows a triangle over the particle's life, t = 5 - |5 - life|, scaled by 7/5.
      // Life 3 gives 3, then 21/5 = 4 pixels, centred on dustX.
      int t = 5 - dustLife[i];
      if (t < 0)
        t = -t;
      t = 5 - t;
      color = 0x00B0FFFF;
      t = (t * 7) / 5;
      int x = dustX[i] - t / 2;
      int y = dustY[i];
      g.setColor(color);
      // The tile under the particle is looked up in world coordinates, since dustX and dustY
      // exclude the camera.
      int tx = dustX[i] / tileWidth;
      int ty = y / tileHeight;
      if (ty >= 0 && ty < tileMap.length && tx >= 0 && tx < tileMap[0].length
              && tileSolid[tileMap[ty][tx]] == 1) {
        g.fillRect(x + cameraX, y + cameraY, t, 1);
      }
    }

    paintActors(g, actorLists[0]);
    paintActors(g, actorLists[1]);
    paintActors(g, actorLists[2]);
    GameSprites.overlay.beginFrame(g);
    renderActorsTo(GameSprites.overlay, actorLists[2]);
    renderActorsTo(GameSprites.overlay, actorLists[3]);
    renderActorsTo(GameSprites.overlay, actorLists[4]);

    if(Game.extraOverlay)
    {
      renderActorsTo(GameSprites.overlay, actorLists[9]);
    }

    GameSprites.overlay.endFrame();
    paintActors(g, actorLists[3]);
    paintActors(g, actorLists[5]);
    paintActors(g, actorLists[8]);
    paintActors(g, actorLists[9]);
    paintActors(g, actorLists[7]);
    paintActors(g, actorLists[10]);
    paintActors(g, actorLists[11]);
    player.paint(g);

    paintActorOverlays(g, actorLists[2]);
    paintActorOverlays(g, actorLists[3]);
    paintActorOverlays(g, actorLists[8]);
    paintActors(g, actorLists[6]);

    // While text is still being typed the box stays active; once it is finished, it stays up for
    // another 51 frames.
    if (!messageBox.isFinished()) {
      messageActive = true;
      messageTimer = 0;
    }
    if (messageActive) {
      if (messageBox.isFinished()) {
        messageTimer++;
      }
      if (messageTimer > 50) {
        messageActive = false;
      }
      int textHeight = BitmapFont.getStaticHeight();
      int boxHeight = textHeight << 1;
      g.setColor(0x000000);
      // Black lines on every other row over the box height give a scanline band behind the text.
      for (int i = 0; i < boxHeight / 2; i++) {
        g.drawLine(0, (i << 1), viewWidth, (i << 1));
      }
      int anchorX = 0;
      int anchorY = 0;
      int minX = 1;
      TextBuffer t = messageBox;
      // States 0 and 1 show earlier lines above the one being typed, which shows only up to
      // position. A cursor block is drawn when ticks % 4 is 2 or 3.
      if (t.state == 0 || t.state == 1) {
        for (int i = 0; i < t.parts.length; i++) {
          if (t.parts[i] == null) {
            continue;
          }
          BitmapFont.drawStaticString(g, t.parts[i], minX, anchorY
                  + t.height - t.parts.length * t.lineHeight + i
                  * t.lineHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        String string = t.buffer.substring(0, t.position);
        BitmapFont.drawStaticString(g, string, minX, anchorY + t.height,
                Graphics.LEFT | Graphics.BOTTOM);
        if (t.ticks % 4 > 1) {
          int charWidth = BitmapFont.measureWidth("$");
          int charHeight = BitmapFont.getStaticHeight();
          int stringWidth = BitmapFont.measureWidth(string + " ");
          g.setColor(0xffffff);
          g.fillRect(anchorX + stringWidth + minX, anchorY + t.height
                  - t.lineHeight, charWidth, charHeight);
        }
      }

      // State 2 scrolls all lines up by ticks * lineHeight / scrollTicks, which reaches one full
      // line when ticks equals scrollTicks.
      if (t.state == 2) {
        for (int i = 0; i < t.parts.length; i++) {
          if (t.parts[i] == null) {
            continue;
          }
          BitmapFont.drawStaticString(g, t.parts[i], minX, anchorY
                  + t.height - t.parts.length * t.lineHeight + i
                  * t.lineHeight - t.ticks * t.lineHeight / t.scrollTicks,
                  Graphics.LEFT | Graphics.BOTTOM);
        }
        BitmapFont.drawStaticString(g, t.buffer, minX, anchorY
                + t.height - t.lineHeight - t.ticks * t.lineHeight
                / t.scrollTicks, 0);
      }
      g.setClip(0, 0, viewWidth, viewHeight);
      g.setColor(0xff8000);
      g.drawRect(0, 0, viewWidth - 1, boxHeight - 1);
    } else if (player.frame > 0 && GameLoader.state == 3) {
      
      final Image leftPanel = (Image)GameSprites.resources.get(ImageKey.HUD1).get();
      final Image rightPanel = (Image)GameSprites.resources.get(ImageKey.HUD2).get();
      final Image leftStrip = (Image)GameSprites.resources.get(ImageKey.HUD3).get();
      final Image bar = (Image)GameSprites.resources.get(ImageKey.LIFEBAR).get();
      final Image icon = (Image)GameSprites.resources.get(ImageKey.LIFE).get();
      // The HUD slides down as player.frame grows and is clamped at 0. With panel heights 30 and
      // 20, frame 10 gives statusY -20.
      int statusY = player.frame * 3 - leftPanel.getHeight() - leftStrip.getHeight();
      if (statusY > 0) statusY = 0;
      // The bar is clipped to the share of health plus recentDamage. With bar width 60, health 40,
      // recentDamage 10 and typeSize 100, 30 pixels show.
      g.setClip(9, 9 + statusY, bar.getWidth()
              * (player.health + recentDamage)
              / Actor.typeSize[5], bar.getHeight());
      g.drawImage(bar, 9, 9 + statusY, 0);
      g.setClip(0, 0, viewWidth, viewHeight);

      // Panel 1.
      if (recentDamage == 0) {
        g.drawImage(leftPanel, 0, statusY, 0);
      } else {
        drawWobbleImage(g, leftPanel, 0, statusY);
      }

      // Message for level with counter.
      if (maxObjects > 0) {
        int offsetX = leftStrip.getWidth() / 2 - 5;
        int offsetY = leftStrip.getHeight() / 2;
        BitmapFont.drawStaticString(g, "" + objectsDestroyed + "/"
                + maxObjects, offsetX, offsetY + leftPanel.getHeight() +
                 statusY, Graphics.HCENTER
                | Graphics.BASELINE);

        // Panel 2.
        int offsetY1 = leftPanel.getHeight();
        if (recentDamage == 0) {
          g.drawImage(leftStrip, 0, statusY + offsetY1, 0);
        } else {
          drawWobbleImage(g, leftStrip, 0, statusY + offsetY1);
        }

      }
      
      {
        // Score panel.
        int scoreX = viewWidth - rightPanel.getWidth();
        BitmapFont.drawStaticString(g, "" + Game.score, scoreX
                + rightPanel.getWidth() / 2, rightPanel.getHeight()/2 + statusY,
                Graphics.HCENTER | Graphics.BASELINE);
        if (recentDamage == 0) {
          g.drawImage(rightPanel, scoreX, statusY, 0);
        } else {
          drawWobbleImage(g, rightPanel, scoreX, statusY);
        }
        int offsetY1 = rightPanel.getHeight();
        g.drawImage(icon, scoreX, offsetY1 + statusY, Graphics.TOP
                | Graphics.LEFT);
        BitmapFont.drawStaticString(g, "" + Game.lives, scoreX + icon.getWidth(),
                offsetY1 + icon.getHeight() / 2 + statusY, Graphics.LEFT | Graphics.BASELINE);
      }
      {
        // Selected weapon ammo.
        if (Game.weaponSlot == 0 && Game.rocketCount > 0) {
          Actor.drawBox(
                  g, GameSprites.sprites[GameSprites.BONUS_ROCKET][0],
                  viewWidth / 2,
                  GameSprites.sprites[GameSprites.BONUS_ROCKET][0].height / 2 + statusY, 0xFF,
                  0xFFFF);
          BitmapFont.drawStaticString(
                  g,
                  "" + Game.rocketAmmo,
                  viewWidth / 2,
                  GameSprites.sprites[GameSprites.BONUS_ROCKET][0].height + statusY,
                  Graphics.HCENTER);
        }
        if (Game.weaponSlot == 1 && Game.energyCount > 0) {
          Actor.drawBox(g, GameSprites.sprites[GameSprites.BONUS_ENERGY][0],
                  viewWidth / 2,
                  GameSprites.sprites[GameSprites.BONUS_ENERGY][0].height / 2 + statusY, 0xFF,
                  0xFFFF);
          BitmapFont.drawStaticString(
                  g,
                  "" + Game.energyAmmo,
                  viewWidth / 2,
                  GameSprites.sprites[GameSprites.BONUS_ENERGY][0].height + statusY,
                  Graphics.HCENTER);
        }
      }
      
      // vertical level progress bar
      MenuRenderer.drawProgressBar(g, viewWidth - 4, (viewHeight / 2 - 24), 48, 
              ((-48) * cameraY) / (mapHeightPx - viewHeight),
              48);
    }
  }

  /**
   * Draws the rows visible in a band of height h at vertical offset offY, across every column.
   * With offY -680, h 320 and tileHeight 16, rows 42 up to but not including 63 are drawn. Ids
   * with no image are logged instead of drawn.
   */
  private static void drawTiles(Graphics g, int offX, int offY, int h) {
    int mapTop = -offY / tileHeight;
    int mapBottom = (-offY + h) / tileHeight + 1;

    if (mapTop < 0) {
      mapTop = 0;
    }
    if (mapBottom < 0) {
      mapBottom = 0;
    }
    if (mapBottom > tileMap.length) {
      mapBottom = tileMap.length;
    }

    if (tileImages != null) {
      for (int ty = mapTop; ty < mapBottom; ty++) {
        for (int tx = 0; tx < tileMap[0].length; tx++) {
          byte tileId = tileMap[ty][tx];
          if (tileId >= 0 && tileId < tileImages.length) {
            if (tileImages[tileId] != null) {
              int tileX = tx * tileWidth + offX;
              int tileY = ty * tileHeight + offY;
              tileImages[tileId].paint(g, tileX, tileY);
            } else {
              System.out.println("not found tile [" + ty + "," + tx + "]:"
                      + tileId);
            }
          } else {
            System.out.println("tile out of bounds [" + ty + "," + tx + "]:"
                    + tileId);
          }
        }
      }
    }
  }

  /**
   * A particle whose life runs out respawns at a random x in 0..spawnWidth and a random y inside
   * the current view, converted to world coordinates by subtracting cameraY, with a life of 10
   * ticks.
   */
  private static void updateDust() {
    for (int i = 0; i < dustLife.length; i++) {
      dustLife[i]--;
      if (dustLife[i] <= 0) {
        dustX[i] = spawnWidth * (Main.random.nextInt() & 0xFF) / 0xFF;
        dustY[i] = viewHeight * (Main.random.nextInt() & 0xFF) / 0xFF
                - cameraY;
        dustLife[i] = 10;
      }
    }
  }

  /**
   * Paints from the last item to the first, so items[0] ends up on top. An exception from one
   * actor is printed and the loop goes on to the rest.
   */
  private static void paintActors(Graphics g, EntityList actorList) {
    Actor a;
    for (int i = 0; i < actorList.count; i++) {
      a = actorList.items[actorList.count - 1 - i];
      try {
        if (a != null) {
          a.paint(g);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Flag bit 1 draws a health bar and bit 2 a highlight; draw order and exception handling match
   * paintActors.
   */
  private static void paintActorOverlays(Graphics g, EntityList actorList) {
    Actor a;
    for (int i = 0; i < actorList.count; i++) {
      a = actorList.items[actorList.count - 1 - i];
      try {
        if (a != null) {
          if ((a.flags & 1) != 0) {
            a.paintHealthBar(g);
          }
          if ((a.flags & 2) != 0) {
            a.paintHighlight(g);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unlike paintActors, this goes in list order and catches nothing.
   */
  private static void renderActorsTo(SceneRenderer renderer,
          EntityList actorList) {
    Actor a;
    for (int i = 0; i < actorList.count; i++) {
      a = actorList.items[i];
      if (a != null) {
        a.paintWorld(renderer);
      }
    }
  }

  /**
   * Draws the image in 2-pixel columns, each shifted by a random walk of -1, 0 or +1 per column
   * that is clamped to ±(wobble + 1). The clip is saved in locals and in ClipState and restored at
   * the end. recentDamage 10 with maxHealth 100 gives wobble 0, so shifts stay within ±1.
   */
  private static void drawWobbleImage(Graphics g, Image image, int x, int y) {
    int lastY = 0;
    int startX = g.getClipX();
    int startY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    ClipState.clipX = startX;
    ClipState.clipY = startY;
    ClipState.clipWidth = clipWidth;
    ClipState.clipHeight = clipHeight;
    
    int wobble = (recentDamage * 2) / player.maxHealth;
    for (int i = 0; i < image.getWidth() / 2; i++) {
      lastY += Main.random.nextInt() % 2;
      if (lastY > wobble + 1) {
        lastY = wobble + 1;
      }
      if (lastY < -(wobble + 1)) {
        lastY = -(wobble + 1);
      }
      int startXx = x + i * 2;
      g.setClip(startXx, 0, 2, g.getClipHeight());
      g.drawImage(image, x, y + lastY, 0);
    }
    
    g.setClip(startX, startY, clipWidth, clipHeight);
  }

  /**
   * One game tick. It scrolls the strip ring, moves the player and camera, activates actors that
   * have come into view, ticks every list, runs collisions and shake, advances the message box,
   * reads mission variables, and removes finished actors.
   */
  public static void update() {
    boolean finished;
    if (Game.backBuffersEnabled) {
      do {
        int n = backBuffers.length;
        finished = true;
        // The camera has moved up past the top strip, so the bottom strip is reused at the top and
        // redrawn with the next row. The loop repeats until it catches up, covering scrolls of
        // more than one row per tick.
        if (bufferY < cameraY) {
          Image image = backBuffers[n - 1];
          for (int i = n - 1; i >= 1; i--) {
            backBuffers[i] = backBuffers[i - 1];
          }
          backBuffers[0] = image;
          bufferY += backBuffers[0].getHeight();
          Graphics g = backBuffers[0].getGraphics();
          drawTiles(g, 0, bufferY, backBuffers[0].getHeight());
          finished = false;
        }
      } while (!finished);
    }
    player.tick(1);
    if (player != null) {
      // Keeps the player's spawnY at the bottom edge of the view.
      cameraY = -player.spawnY + viewHeight;
      int playerWidth = GameSprites.sprites[GameSprites.HERO][2].width;
      // Maps the player's centre linearly onto the camera range. With map 480, view 240, player
      // width 32 and centre 240, cameraX is -(224 * 240 / 448) = -120. Maps narrower than the view
      // are centred.
      cameraX = -(player.getCenterX() - playerWidth / 2)
              * (mapWidthPx - viewWidth) / (mapWidthPx - playerWidth);
      if (viewWidth > mapWidthPx) {
        cameraX = (viewWidth - mapWidthPx) / 2;
      } else {
        if (cameraX > 0) {
          cameraX = 0;
        }
        if (-cameraX > mapWidthPx - viewWidth) {
          cameraX = -(mapWidthPx - viewWidth);
        }
      }
    }
    if (cameraY > 0) {
      cameraY = 0;
    }
    // Activates actors whose bottom edge is below the top of the screen. Because of the sort, the
    // loop stops at the first actor that is not yet visible. An actor whose category list is null
    // is dropped, but the index still advances.
    while (nextActorIndex < actors.length
            && (actors[nextActorIndex].spawnY + actors[nextActorIndex].height + cameraY) > 0) {
      final Actor actor = actors[nextActorIndex];
      actors[nextActorIndex] = null;
      actor.onActivate();
      int category;
      category = actor.getCategory();
      final EntityList actorList;
      if ((actorList = actorLists[category]) != null) {
        actorList.add(actor);
        actorList.commit();
      }
      nextActorIndex++;
    }
    for (int i = 0; i < actorLists.length; i++) {
      // An exception ends ticking for the rest of that list only; the other lists still tick.
      try {
        if (actorLists[i] != null) {
          EntityList actorList = actorLists[i];
          for (int j = 0; j < actorList.count; j++) {
            if (actorList.items[j] != null) {
              actorList.items[j].tick(1);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    EntityList.collideAll(actorLists[11],
            actorLists[8]);
    EntityList.collideAll(actorLists[11],
            actorLists[2]);
    EntityList.collideAll(actorLists[11],
            actorLists[3]);
    EntityList.collide(player, actorLists[7]);
    EntityList.collide(player, actorLists[8]);
    EntityList.collide(player, actorLists[10]);
    // The shake shrinks as the count falls. At 16 frames the y offset of (17 >> 3) = 2 is applied
    // on a random half of ticks, and the x offset of 2 on even counts. It is added after the
    // clamp, so cameraY can exceed 0 for that tick.
    if (shakeFrames > 0) {
      int offsetX = 0, offsetY = 0;
      if ((Main.random.nextInt() & 1) == 0) {
        offsetY = (shakeFrames + 1) >> 3;
      }
      if ((shakeFrames & 1) == 0) {
        offsetX = (shakeFrames) >> 3;
      }
      cameraX += offsetX;
      cameraY += offsetY;
      shakeFrames--;
    }
    // An odd value reaches -1 for one tick before the else branch sets it to 0.
    if (recentDamage > 0) {
      recentDamage -= 2;
    } else {
      recentDamage = 0;
    }
    Actor.updateWind();
    Drifter.incrementCounter();

    TextBuffer t = messageBox;
    // State 0 with text pending starts a scroll (state 2). After scrollTicks the lines move up,
    // the next queued line becomes buffer, and typing (state 1) shows one more character every
    // speed ticks until the line ends, which returns to state 0.
    if (t.state == 0 && !t.isFinished()) {
      t.ticks = 0;
      t.state = 2;
    }
    if (t.state == 2 && t.ticks > t.scrollTicks) {
      t.ticks = 0;
      t.state = 1;
      t.position = 0;
      for (int i = 0; i < t.parts.length - 1; i++) {
        t.parts[i] = t.parts[i + 1];
      }
      t.parts[t.parts.length - 1] = t.buffer;
      t.buffer = (String) t.queue.elementAt(0);
      t.queue.removeElementAt(0);

    }
    if (t.state == 1 && (t.ticks % t.speed) == 0) {
      if (t.buffer == null || t.position >= t.buffer.length()) {
        t.ticks = 0;
        t.state = 0;
      } else {
        t.position++;
      }
    }
    t.ticks++;

    Event event = missionVars.find("isMissionFailed");
    // A missing variable, or one still of type TYPE_FLAG, means not failed; a script signals
    // failure by changing the type.
    if (event == null || event.type == Event.TYPE_FLAG) {
      missionFailed = false;
    } else {
      missionFailed = true;
    }
    event = missionVars.find("stopCamera");
    // Time stops counting once a script changes stopCamera's type.
    if (event == null || event.type == Event.TYPE_FLAG) {
      elapsedTicks++;
    }
    for (int i = 0; i < actorLists.length; i++) {
      if (actorLists[i] != null) {
        EntityList actorList = actorLists[i];
        for (int j = 0; j < actorList.count; j++) {
          // Finished actors are deactivated and nulled, then each list is compacted in place,
          // keeping the order of the rest.
          if (actorList.items[j] != null && actorList.items[j].isFinished()) {
            actorList.items[j].deactivate();
            actorList.items[j] = null;
          }
        }
        int count = 0;
        actorList.commit();
        for (int j = 0; j < actorList.count; j++) {
          if (actorList.items[j] != null) {
            actorList.items[count++] = actorList.items[j];
          }
        }
        actorList.count = count;
      }
    }
    for (int i = 0; i < actorLists.length; i++) {
      if (actorLists[i] != null) {
        actorLists[i].commit();
      }
    }
  }

  /**
   * Wraps at '|' and at the box width, queues each line, then queues an empty line after the
   * message.
   */
  public static void showMessage(String message) {
    String[] strings = BitmapFont.wrapText(message, '|', viewWidth - 1);
    for (int i = 0; i < strings.length; i++) {
      messageBox.append(strings[i]);
    }
    messageBox.append("");
  }

  /**
   * Returns 2 when lives are gone and player.frame is not negative, and 1 when the camera has
   * reached the top and the player's bottom is more than 32 pixels above it; that case sets
   * missionFailed if the destroy target was not met. The cheat forces 1 with the target met.
   * Otherwise it returns 0.
   */
  public static int checkOutcome() {
    if (Game.lives < 1 && player.frame >= 0) {
      return 2;
    }
    if (cameraY >= 0 && player.getBottom() < -32) {
      if (maxObjects > 0 && objectsDestroyed < maxObjects) {
        missionFailed = true;
      }
      return 1;
    }

    {
      if (KeyState.isCheatEnabled()) {
        objectsDestroyed = maxObjects;
        missionFailed = false;
        return 1;
      }
    }

    return 0;
  }
}
