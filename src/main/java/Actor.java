/*
 * Actor models each unit of a level, whose type id picks its sprite, strength, weapon and the
 * category list it joins. Each frame tick moves the unit: the player by keys, shots along a
 * Trajectory, effects by their age, clouds by lane and wind, and other units by their motion,
 * which also fire at the player. tick sets finished when the unit is done or leaves the view.
 * Collisions go through intersects, then onHit, whose damage spawns explosions, adds score and
 * tells the unit's script by event. Shots and effects come from a shared static pool through spawn
 * and go back through deactivate, with reset clearing each reused actor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A unit of a level, made by its type name: the player's gunship, the enemy
 * units, their shots, the bonuses, clouds, smoke and explosions. Its category
 * is the level's actor list it goes in: 0 decorations, 2 ground and sea
 * units, 6 clouds, 7 enemy shots, 8 aircraft, 9 explosions and smoke,
 * 10 bonuses, 11 the player's shots.
 */
public final class Actor extends Handler
{
    /** The type names; a name's index is its type id. 0 is a decoration named by its sprite. */
    private static final String[] NAMES =
    {
        "", "cloud1", "cloud2", "smoke", "explosion", "hero", "bullet1", "bullet2", "bullet3", "rocket", "lightning",
        "spark", "jeep", "launcher", "turrel1", "turrel2", "turrel3", "turrel4", "turrel5", "distort_cannon",
        "lightning_cannon", "boat1", "boat2", "cruiser1", "cruiser2", "barge1", "barge2", "bunker", "radar", "bridge",
        "barrack", "landing", "trunk", "cistern", "antar_base", "antar_shelter", "helicopter1", "helicopter2", "jet",
        "ufo_small", "ufo_big", "bonus_life", "bonus_points", "bonus_repair", "bonus_machinegun", "bonus_cannon",
        "bonus_rocket", "bonus_energy", "bonus_rockets_ammo", "bonus_energy_ammo"
    };

    /**
     * These ids equal indexes in NAMES, and initType's category chain relies on their order:
     * ranges below SMOKE, below BULLET1, below SPARK and below HELICOPTER1.
     */
    private static final int SMOKE = 3;
    private static final int EXPLOSION = 4;
    private static final int HERO = 5;
    private static final int BULLET1 = 6;
    private static final int BULLET2 = 7;
    private static final int BULLET3 = 8;
    private static final int ROCKET = 9;
    private static final int LIGHTNING = 10;
    private static final int SPARK = 11;
    private static final int TURREL1 = 14;
    private static final int TURREL2 = 15;
    private static final int RADAR = 28;
    private static final int HELICOPTER1 = 36;
    private static final int HELICOPTER2 = 37;
    private static final int JET = 38;
    private static final int UFO_SMALL = 39;
    private static final int UFO_BIG = 40;
    private static final int BONUS_LIFE = 41;
    private static final int BONUS_POINTS = 42;
    private static final int BONUS_REPAIR = 43;
    private static final int BONUS_MACHINEGUN = 44;
    private static final int BONUS_CANNON = 45;
    private static final int BONUS_ROCKET = 46;
    private static final int BONUS_ENERGY = 47;
    private static final int BONUS_ROCKETS_AMMO = 48;
    private static final int BONUS_ENERGY_AMMO = 49;

    /** Sprite slot of each type in GameSprites.sprites. */
    private static final int[] SPRITES =
    {
        0, GameSprites.CLOUD1, GameSprites.CLOUD2, GameSprites.SMOKE, GameSprites.EXPLOSION, GameSprites.HERO,
        GameSprites.BULLET1, GameSprites.BULLET2, GameSprites.BULLET3, GameSprites.ROCKET, GameSprites.LIGHTNING,
        GameSprites.SPARK, GameSprites.JEEP, GameSprites.LAUNCHER, GameSprites.TURREL1, GameSprites.TURREL2,
        GameSprites.TURREL3, GameSprites.TURREL4, GameSprites.TURREL5, GameSprites.DISTORT_CANNON,
        GameSprites.LIGHTNING_CANNON, GameSprites.BOAT1, GameSprites.BOAT2, GameSprites.CRUISER1, GameSprites.CRUISER2,
        GameSprites.BARGE1, GameSprites.BARGE2, GameSprites.BUNKER, GameSprites.RADAR, GameSprites.BRIDGE,
        GameSprites.BARRACK, GameSprites.LANDING, GameSprites.TRUNK, GameSprites.CISTERN, GameSprites.ANTAR_BASE,
        GameSprites.ANTAR_SHELTER, GameSprites.HELICOPTER1, GameSprites.HELICOPTER2, GameSprites.JET,
        GameSprites.UFO_SMALL, GameSprites.UFO_BIG, GameSprites.BONUS_LIFE, GameSprites.BONUS_POINTS,
        GameSprites.BONUS_REPAIR, GameSprites.BONUS_MACHINEGUN, GameSprites.BONUS_CANNON, GameSprites.BONUS_ROCKET,
        GameSprites.BONUS_ENERGY, GameSprites.BONUS_ROCKETS_AMMO, GameSprites.BONUS_ENERGY_AMMO
    };

    /** The shot each type fires; 0 for none. */
    private static final int[] WEAPONS =
    {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, BULLET1, ROCKET, BULLET1, BULLET1, BULLET1, BULLET3, BULLET3, BULLET2,
        LIGHTNING, BULLET1, BULLET1, BULLET2, BULLET2, 0, 0, BULLET1, 0, 0, 0, 0, 0, 0, BULLET2, 0, BULLET1, BULLET1,
        ROCKET, BULLET3, BULLET3, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * dispatch matches a call against these by index, so reordering them changes which branch
     * runs.
     */
    private static final String[] FUNCTIONS = { "showMessage", "countTarget", "failMission", "holdCamera" };

    /**
     * Equals NAMES.length, so it counts type 0 as well.
     */
    public static int typeCount = NAMES.length;

    /** Strength of each type: the hits a unit takes, the damage a shot does. */
    public static int[] typeSize =
    {
        0, 1, 1, 1, 1, 20, 1, 2, 2, 4, 3, 1, 2, 3, 5, 5, 4, 4, 4, 8, 8, 3, 4, 15, 20, 8, 10, 10, 6, 12, 8, 8, 4, 4, 15,
        10, 4, 6, 3, 5, 30, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Finished shots and effects wait here; spawn takes the last one added first.
     */
    private static Vector pool = new Vector();

    /** The wind that moves clouds and smoke, in pixels a frame. */
    private static int wind = 0;

    /** Unit vectors of the 24 directions, clockwise from up, in fixed point. */
    private static int[] dirX = new int[24];
    private static int[] dirY = new int[24];

    static
    {
        // Step k is k * 15 degrees; y grows downward, so k = 0 points up (dirY = -1), k = 6 right
        // and k = 12 down.
        for (int k = 0; k < 24; k++)
        {
            dirX[k] = FixedMath.sin(k * FixedMath.pi / 12);
            dirY[k] = -FixedMath.cos(k * FixedMath.pi / 12);
        }
    }

    public String name;
    public int typeId;
    public int spawnX;
    public int spawnY;
    /**
     * For clouds and smoke a fixed-point factor of speed and drift; for the player its height
     * above spawnY, the reference line at the bottom.
     */
    public int lane;
    public Script script;
    public Sprite sprite;
    public int width;
    public int height;
    /** Animation frame; for the player the frames since it came, negative while it is down. */
    public int frame;
    public int health;
    public int maxHealth;
    /** 1 shows the health bar, 2 highlights a mission target. */
    public int flags;

    /**
     * initType sets this from the type, but spawn overrides it, so a bullet is 7 when an enemy
     * fires it and 11 when the player does.
     */
    private int category;
    private int x;
    private int y;
    private int age;
    /**
     * An index into the 24 directions; for the player a tilt frame of 1 to 3.
     */
    private int direction;
    /**
     * reload counts frames down to the next gun shot; special does the same for the player's
     * rockets and energy gun.
     */
    private int reload;
    private int special;
    private boolean finished;
    /**
     * Set by countTarget; destroying the unit then counts toward LevelScene.objectsDestroyed.
     */
    private boolean target;
    private boolean cycled;
    /**
     * The hash key's state on the last frame, so that holding it switches weapons only once.
     */
    private boolean switchHeld;
    private PoseTracker tracker;
    private Animated motion;
    private Trajectory flight;

    /** A unit of the level, by its type name. */
    public Actor(String typeName)
    {
        // Searches down from the last name; a name that matches nothing ends at type 0. initType
        // is not called here, so sprite, size and category keep their defaults until it runs.
        for (typeId = NAMES.length - 1; typeId > 0 && !NAMES[typeId].equals(typeName); typeId--)
        {
        }
        name = typeName;
    }

    /** A unit of the given type, ready to play. */
    public Actor(int type)
    {
        // reset also serves pooled actors that spawn reuses.
        reset(type);
    }

    /**
     * Clears what one life of a unit leaves behind, so that a pooled actor carries nothing into
     * its next use; position, lane and special are not touched.
     */
    private void reset(int type)
    {
        typeId = type;
        name = null;
        script = null;
        frame = 0;
        flags = 0;
        age = 0;
        direction = 0;
        reload = 0;
        finished = false;
        target = false;
        tracker = null;
        motion = null;
        flight = null;
        initType();
    }

    /** Takes the sprite, size, strength and category of the unit's type. */
    public final void initType()
    {
        // Type 0 has no slot in SPRITES, so its sprite and size are left as they were already set.
        if (typeId != 0)
        {
            sprite = GameSprites.sprites[SPRITES[typeId]][0];
            width = sprite.width;
            height = sprite.height;
        }
        // For example, cruiser2 (id 24) starts with 20 hits.
        health = maxHealth = typeSize[typeId];
        // The hero is tested first, because id 5 lies below BULLET1 and would otherwise fall into
        // category 9. Trace: ids 1 and 2 give 6; 3, 4 and 11 give 9; 6 to 10 give 11; 12 to 35
        // give 2; 36 to 40 give 8; 41 up give 10. No type gives 7; only spawn sets it.
        if (typeId == 0 || typeId == HERO)
        {
            category = 0;
        }
        else if (typeId < SMOKE)
        {
            category = 6;
        }
        else if (typeId < BULLET1 || typeId == SPARK)
        {
            category = 9;
        }
        else if (typeId < SPARK)
        {
            category = 11;
        }
        else if (typeId < HELICOPTER1)
        {
            category = 2;
        }
        else
        {
            category = typeId < BONUS_LIFE ? 8 : 10;
        }
    }

    /** Moves the unit along the path from its activation on. */
    public final void setMotion(Path path, boolean cycled)
    {
        tracker = new PoseTracker(path);
        // Types from HELICOPTER1 up (aircraft and bonuses) follow their path twice as fast as
        // ground units.
        tracker.speed = FixedMath.shiftUp(typeId >= HELICOPTER1 ? 2 : 1);
        this.cycled = cycled;
    }

    /** Binds the functions that the unit's script calls. */
    public final void bindScriptFunctions()
    {
        // Each function goes into the script's vars as a TYPE_FUNCTION event with this actor as
        // its handler; script must already be set.
        for (int i = 0; i < FUNCTIONS.length; i++)
        {
            script.vars.add(new Event(Event.TYPE_FUNCTION, FUNCTIONS[i], this));
        }
    }

    /** Runs a function of the unit's script. */
    protected final void dispatch(int event, Event[] item)
    {
        // item[0] carries the called function's name and its string arguments.
        String function = item[0].name;
        String[] args = (String[]) item[0].value;
        if (function.equals(FUNCTIONS[0]))
        {
            LevelScene.showMessage(args[0]);
        }
        else if (function.equals(FUNCTIONS[1]))
        {
            // Raises the mission's objectsToDestroy counter, which must already hold an Integer;
            // the unit is also marked and highlighted through flags bit 2.
            Event count = script.vars.find("objectsToDestroy");
            count.value = new Integer(((Integer) count.value).intValue() + 1);
            target = true;
            flags |= 2;
        }
        else if (function.equals(FUNCTIONS[2]))
        {
            // A flag is raised by switching its type to TYPE_SET.
            script.vars.find("isMissionFailed").type = Event.TYPE_SET;
        }
        else if (function.equals(FUNCTIONS[3]))
        {
            // With no argument, or any argument but "0", the camera stops; holdCamera("0") returns
            // the flag to TYPE_FLAG and releases it.
            boolean stop = args.length == 0 || !args[0].equals("0");
            script.vars.find("stopCamera").type = stop ? Event.TYPE_SET : Event.TYPE_FLAG;
        }
    }

    /** The unit comes into view. */
    public final void onActivate()
    {
        // The unit starts at its spawn point; by default it moves along the tracker that setMotion
        // built, so setMotion comes first for units with a path.
        x = spawnX;
        y = spawnY;
        motion = tracker;
        if (typeId == HELICOPTER1 || typeId == HELICOPTER2)
        {
            // Helicopters hover through a Drifter anchored on the path tracker, and their sound is
            // queued.
            motion = new Drifter();
            motion.anchor = tracker;
            GameLoader.queueSound(6, 1);
        }
        if (typeId == UFO_SMALL || typeId == UFO_BIG)
        {
            // UFOs drop the path and use a Particle moving at speed one.
            Particle wander = new Particle(48, 32);
            wander.speed = FixedMath.one;
            motion = wander;
        }
        // The first shot waits 20 to 51 frames; masking with 31 keeps the random part in 0..31
        // even when nextInt is negative.
        reload = 20 + (Main.random.nextInt() & 31);
        event(3);
    }

    public final int getCategory()
    {
        return category;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    /** Gives shots and effects that are done back to the pool. */
    public final void deactivate()
    {
        // Units of other categories are not pooled.
        if (category == 7 || category == 9 || category == 11)
        {
            pool.addElement(this);
        }
    }

    public static void clearPool()
    {
        pool.removeAllElements();
    }

    public static void updateWind()
    {
        // The wind changes every 64 frames; Java's remainder keeps the sign of a negative number,
        // so it becomes -1, 0 or 1.
        if ((Main.frameCounter & 63) == 0)
        {
            wind = Main.random.nextInt() % 2;
        }
    }

    public final int getCenterX()
    {
        return x + width / 2;
    }

    public final int getBottom()
    {
        return y + height;
    }

    /** One frame of the unit's life. */
    public final void tick(int time)
    {
        // age counts the frames lived; effects time their frames by it and the player sets up on
        // its first tick.
        age++;
        if (typeId == HERO)
        {
            tickPlayer();
            return;
        }
        // Taken before the unit moves, so the edge checks below use last frame's position.
        int screenY = y + LevelScene.cameraY;
        // Shots fly along their trajectory and end on leaving any edge of the view; the return
        // skips the bottom check and the script event.
        if (flight != null)
        {
            flight.step(time);
            x = flight.intX();
            y = flight.intY();
            finished |= screenY < -height || screenY > LevelScene.viewHeight || x + LevelScene.cameraX < -width
                    || x + LevelScene.cameraX > LevelScene.viewWidth;
            return;
        }
        if (category == 9)
        {
            // Explosions and sparks play their frames, smoke also rises in the wind
            int speed = typeId == SMOKE ? 4 : 2;
            // Smoke rises one pixel every second frame and drifts with the wind plus a share of
            // its lane.
            if (typeId == SMOKE && (age & 1) == 0)
            {
                y--;
                x += wind + FixedMath.shiftDown(lane * 4);
            }
            // An effect with 8 frames ends at age 16, or at age 32 if it is smoke.
            finished = age / speed >= GameSprites.sprites[SPRITES[typeId]].length;
            return;
        }
        if (category == 6)
        {
            // Clouds nearer to the gunship pass faster
            y += 1 + FixedMath.shiftDown(lane * 2);
            x += wind;
        }
        else
        {
            move();
            fireAtPlayer();
        }
        // A unit that falls more than 16 pixels below the view ends and tells its script event 2.
        if (screenY > LevelScene.viewHeight + 16)
        {
            finished = true;
            event(2);
        }
    }

    private void move()
    {
        if (motion != null)
        {
            // One time slot a frame; on a cycled path the travelled distance wraps by the path
            // length in fixed point, so a path of length 100 reached at 103 goes on from 3.
            motion.advance(1);
            if (cycled && tracker.distance > FixedMath.shiftUp(tracker.path.length))
            {
                tracker.distance -= FixedMath.shiftUp(tracker.path.length);
            }
            // Motions work in fixed point; the unit's position is in pixels.
            int nx = FixedMath.shiftDown(motion.getX());
            int ny = FixedMath.shiftDown(motion.getY());
            if (motion.anchor == null && motion != tracker)
            {
                // Hovering or wandering around the spawn point
                nx += spawnX;
                ny += spawnY;
            }
            // Path followers face the next point of their path; other units turn toward the player
            // in fireAtPlayer.
            if (motion == tracker)
            {
                turn(motion.getTargetX() - nx, motion.getTargetY() - ny);
            }
            x = nx;
            y = ny;
        }
        else if (typeId == JET)
        {
            // A jet without a motion flies straight down at 2 pixels a frame, facing down.
            y += 2;
            direction = 12;
        }
    }

    /**
     * Picks the direction with the largest dot product, which is the one nearest in angle; a zero
     * vector keeps the old direction. For example, (0, 5) scores highest at k = 12, down.
     */
    private void turn(int dx, int dy)
    {
        if (dx == 0 && dy == 0)
        {
            return;
        }
        int best = Integer.MIN_VALUE;
        for (int k = 0; k < 24; k++)
        {
            int dot = dx * dirX[k] + dy * dirY[k];
            if (dot > best)
            {
                best = dot;
                direction = k;
            }
        }
    }

    private void fireAtPlayer()
    {
        Actor player = LevelScene.player;
        int dx = player.getCenterX() - getCenterX();
        int dy = player.y + player.height / 2 - (y + height / 2);
        int screenY = y + LevelScene.cameraY;
        // A unit with no weapon, off the screen vertically, or facing a downed player holds fire,
        // and its reload does not count down.
        if (WEAPONS[typeId] == 0 || screenY < 0 || screenY > LevelScene.viewHeight || player.frame < 0)
        {
            return;
        }
        // Units that are not steered by a path aim at the player.
        if (motion != tracker || tracker == null)
        {
            turn(dx, dy);
        }
        if (--reload <= 0)
        {
            // The next shot follows in 40 to 71 frames.
            reload = 40 + (Main.random.nextInt() & 31);
            // The vector to the player is normalized and scaled to 3 pixels a frame, with z at
            // zero.
            int[] v = { FixedMath.shiftUp(dx), FixedMath.shiftUp(dy), 0 };
            FixedMath.normalize(v);
            FixedMath.scale(v, FixedMath.shiftUp(3));
            // Enemy shots go to category 7, not the 11 that initType gives them.
            shoot(WEAPONS[typeId], getCenterX(), y + height / 2, v[0], v[1], 7);
        }
    }

    /** Sends a shot from (cx, cy) with the given fixed-point velocity. */
    private static void shoot(int type, int cx, int cy, int vx, int vy, int category)
    {
        Actor shot = spawn(type, cx, cy, category);
        shot.flight = new Trajectory();
        // The trajectory starts at the shot's top-left corner in fixed point, and tick copies its
        // position back each frame.
        shot.flight.setPosition(FixedMath.shiftUp(shot.x), FixedMath.shiftUp(shot.y), 0);
        shot.flight.setVelocity(vx, vy, 0);
        // The shot faces along its velocity.
        shot.turn(vx, vy);
    }

    /** Starts a shot or an effect centred on (cx, cy), from the pool when it has one. */
    private static Actor spawn(int type, int cx, int cy, int category)
    {
        Actor a;
        if (pool.size() > 0)
        {
            // The last pooled actor is reused and reset to the new type, which gives it that
            // type's sprite and size.
            a = (Actor) pool.lastElement();
            pool.removeElementAt(pool.size() - 1);
            a.reset(type);
        }
        else
        {
            a = new Actor(type);
        }
        // Centred on (cx, cy) by the size of the new type.
        a.x = cx - a.width / 2;
        a.y = cy - a.height / 2;
        // The caller's category replaces the one initType chose and picks the list the actor
        // joins.
        a.category = category;
        LevelScene.actorLists[category].add(a);
        return a;
    }

    private void tickPlayer()
    {
        // On the first tick the gunship is centred on spawnX and placed 16 pixels plus its height
        // above the bottom line.
        if (age == 1)
        {
            x = spawnX - width / 2;
            lane = height + 16;
        }
        // The bottom line is mapHeightPx minus elapsedTicks, so the gunship climbs with the
        // scrolling map.
        spawnY = LevelScene.mapHeightPx - LevelScene.elapsedTicks;
        // After a loss frame counts up from -40; health is restored when it reaches 0, and frames
        // 0 to 39 show the shield.
        if (++frame == 0)
        {
            health = maxHealth;
        }
        y = spawnY - lane;
        if (frame < 0)
        {
            return;
        }
        int dx = (KeyState.rightHeld ? 1 : 0) - (KeyState.leftHeld ? 1 : 0);
        int dy = (KeyState.downHeld ? 1 : 0) - (KeyState.upHeld ? 1 : 0);
        // Moves 3 pixels a frame; x stays inside the map, and lane stays between the gunship's
        // height plus 4 and two thirds of the view. Up gives dy = -1, which raises lane.
        x = Math.max(0, Math.min(LevelScene.mapWidthPx - width, x + dx * 3));
        lane = Math.max(height + 4, Math.min(Game.viewHeight * 2 / 3, lane - dy * 3));
        y = spawnY - lane;
        // dx of -1, 0 or 1 gives tilt frames 1, 2 or 3.
        direction = dx + 2;
        if (KeyState.hashHeld && !switchHeld)
        {
            Game.weaponSlot = 1 - Game.weaponSlot;
        }
        switchHeld = KeyState.hashHeld;
        reload--;
        special--;
        if (KeyState.fireHeld && reload <= 0)
        {
            // Barrels sit 8 pixels apart around the centre: with 3 barrels at offsets -8, 0 and 8,
            // with 2 at -4 and 4. A gunType of 0 fires BULLET1 and 1 fires BULLET2.
            for (int i = 0; i < Game.gunLevel; i++)
            {
                shoot(BULLET1 + Game.gunType, getCenterX() + (2 * i + 1 - Game.gunLevel) * 4, y, 0, -FixedMath.shiftUp(6), 11);
            }
            reload = Game.gunType == 0 ? 3 : 6;
            GameLoader.queueSound(8, 1);
        }
        if (KeyState.fireHeld && special <= 0)
        {
            // Each launcher fires one rocket and uses one round; launcher i fires from x plus i
            // widths.
            if (Game.weaponSlot == 0 && Game.rocketCount > 0 && Game.rocketAmmo > 0)
            {
                for (int i = 0; i < Game.rocketCount && Game.rocketAmmo > 0; i++, Game.rocketAmmo--)
                {
                    shoot(ROCKET, x + i * width, y, 0, -FixedMath.shiftUp(5), 11);
                }
                special = 15;
                GameLoader.queueSound(10, 1);
            }
            if (Game.weaponSlot == 1 && Game.energyCount > 0 && Game.energyAmmo > 0)
            {
                // Bolts fan out sideways: with 2 guns, vx is -one and +one. A volley uses one
                // charge, however many guns fire.
                for (int i = 0; i < Game.energyCount; i++)
                {
                    shoot(LIGHTNING, getCenterX(), y, (2 * i + 1 - Game.energyCount) * FixedMath.one, -FixedMath.shiftUp(8), 11);
                }
                Game.energyAmmo--;
                special = 10;
                GameLoader.queueSound(9, 1);
            }
        }
    }

    /** True when the two units overlap and both can still be hit. */
    public final boolean intersects(Actor other)
    {
        // frame < 40 covers a downed player (negative frame) and the shielded frames after each
        // start.
        if (finished || other.finished || (typeId == HERO && frame < 40) || (other.typeId == HERO && other.frame < 40))
        {
            return false;
        }
        // Strict inequalities, so rectangles that only touch at an edge do not overlap.
        return x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
    }

    /** The unit meets another: a shot ends, a bonus is taken, a unit takes damage. */
    public final void onHit(Actor other)
    {
        // Shots end with a spark at their top centre; bonuses simply end.
        if (category == 7 || category == 11)
        {
            finished = true;
            spawn(SPARK, getCenterX(), y, 9);
        }
        else if (category == 10)
        {
            finished = true;
        }
        else if (other.category == 10)
        {
            takeBonus(other.typeId);
        }
        else
        {
            // A shot deals its type's strength (a rocket 4, a bullet2 2); touching any other unit
            // deals 5.
            damage(other.category == 7 || other.category == 11 ? typeSize[other.typeId] : 5);
        }
    }

    private void damage(int hits)
    {
        health -= hits;
        // Bit 1 makes the health bar show from now on.
        flags |= 1;
        if (typeId == HERO)
        {
            LevelScene.recentDamage += hits;
            GameLoader.queueSound(7, 1);
            if (health <= 0)
            {
                explode();
                Game.lives--;
                // The gunship hides and ignores input for 40 frames, then respawns with full
                // health.
                frame = -40;
            }
        }
        else if (health <= 0)
        {
            finished = true;
            explode();
            // For example, a cruiser2 of strength 20 gives 200 points.
            Game.score += typeSize[typeId] * 10;
            if (target)
            {
                LevelScene.objectsDestroyed++;
            }
            event(1);
        }
    }

    private void explode()
    {
        spawn(EXPLOSION, getCenterX(), y + height / 2, 9);
        // Units of strength 8 or more also leave smoke that drifts by their lane and shake the
        // screen for 24 frames.
        if (maxHealth >= 8)
        {
            spawn(SMOKE, getCenterX(), y, 9).lane = lane;
            GameLoader.queueSound(4, 1);
            LevelScene.shakeFrames = 24;
        }
        else
        {
            GameLoader.queueSound(11, 1);
        }
    }

    private void takeBonus(int type)
    {
        GameLoader.queueSound(5, 1);
        switch (type)
        {
            case BONUS_LIFE:
                Game.lives++;
                break;
            case BONUS_POINTS:
                Game.score += 500;
                break;
            case BONUS_REPAIR:
                health = maxHealth;
                break;
            case BONUS_MACHINEGUN:
            case BONUS_CANNON:
                // Taking the gun already in use adds a barrel, up to 3; the other gun replaces it
                // at the same level, so a two-barrel machine gun becomes a two-barrel cannon.
                if (Game.gunType == type - BONUS_MACHINEGUN)
                {
                    Game.gunLevel = Math.min(Game.gunLevel + 1, 3);
                }
                Game.gunType = type - BONUS_MACHINEGUN;
                break;
            case BONUS_ROCKET:
                // At most 2 launchers; taking one also selects rockets.
                Game.rocketCount = Math.min(Game.rocketCount + 1, 2);
                Game.weaponSlot = 0;
                // falls through: a launcher comes with rockets
            case BONUS_ROCKETS_AMMO:
                Game.rocketAmmo += 10;
                break;
            case BONUS_ENERGY:
                Game.energyCount = Math.min(Game.energyCount + 1, 2);
                Game.weaponSlot = 1;
                // falls through: an energy gun comes charged
            case BONUS_ENERGY_AMMO:
                Game.energyAmmo += 10;
                break;
        }
    }

    /** Tells the unit's script of an event: 1 destroyed, 2 left the view, 3 came into view. */
    private void event(int number)
    {
        if (script != null)
        {
            // Nothing happens for a unit without a script; the event carries an empty list.
            script.dispatch(number, new Event[] { new Event() });
        }
    }

    public final void paint(Graphics g)
    {
        // Positions are in map pixels; the camera offset turns them into screen pixels.
        int sx = x + LevelScene.cameraX;
        int sy = y + LevelScene.cameraY;
        Sprite[] frames = typeId == 0 ? null : GameSprites.sprites[SPRITES[typeId]];
        if (typeId == HERO)
        {
            if (frame < 0)
            {
                return;
            }
            // The gunship draws its tilt frame; the shield frame changes every 2 frames.
            frames[direction].paint(g, sx, sy);
            if (frame < 40)
            {
                Sprite[] shield = GameSprites.sprites[GameSprites.SHIELD];
                shield[frame / 2 % shield.length].paintAligned(g, sx + width / 2, sy + height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (category == 10)
        {
            drawBox(g, sprite, sx + width / 2, sy + height / 2, 0xFF0000, 0xFFD000);
        }
        else
        {
            // Type 0 draws its own sprite, as it has no frame set.
            Sprite s = frames == null ? sprite : frames[frameOf(frames.length)];
            s.paintAligned(g, sx + width / 2, sy + height / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (typeId == TURREL1 || typeId == TURREL2)
            {
                // The gun turns on its base
                Sprite[] gun = GameSprites.sprites[SPRITES[typeId] + 1];
                gun[rotationFrame()].paintAligned(g, sx + width / 2, sy + height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (typeId == HELICOPTER1 || typeId == HELICOPTER2)
            {
                Sprite[] blades = GameSprites.sprites[GameSprites.PROPELLER];
                // The blades change frame every frame.
                blades[Main.frameCounter % blades.length].paintAligned(g, sx + width / 2, sy + height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    private int frameOf(int count)
    {
        // 24-frame sets turn to face a direction; 4-frame ships take direction 0 to 2 as 0, 3 to 8
        // as 1, and 21 to 23 wrap back to 0.
        if (count == 24)
        {
            return rotationFrame();
        }
        if (count == 4 && category == 2)
        {
            // Ships: as drawn, a quarter, a half and three quarters turned
            return (direction + 3) / 6 % 4;
        }
        if (category == 9)
        {
            // Effects hold their last frame; other sets cycle one frame every 4 frames.
            return Math.min(age / (typeId == SMOKE ? 4 : 2), count - 1);
        }
        return Main.frameCounter / 4 % count;
    }

    /** Frame of the direction in a set of six frames drawn as stored, then turned by 270, 180 and 90 degrees. */
    private int rotationFrame()
    {
        // Directions 0 to 5 map to themselves; 6 to 11 to 18 to 23; 12 to 17 stay; 18 to 23 to 6
        // to 11. For example, 7 gives 19.
        int quarter = direction / 6;
        return (quarter == 0 ? 0 : 24 - 6 * quarter) + direction % 6;
    }

    public final void paintHealthBar(Graphics g)
    {
        int sx = x + LevelScene.cameraX;
        // A 3-pixel bar 4 pixels above the unit.
        int sy = y + LevelScene.cameraY - 4;
        g.setColor(0x000000);
        g.fillRect(sx, sy, width, 3);
        g.setColor(0x00FF00);
        // Negative health shows as an empty bar; health 3 of 8 on a 16-pixel unit fills 6 pixels.
        g.fillRect(sx, sy, width * Math.max(health, 0) / maxHealth, 3);
    }

    public final void paintHighlight(Graphics g)
    {
        // Bit 4 of the counter blinks the frame: 4 frames on, 4 off.
        if ((Main.frameCounter & 4) != 0)
        {
            g.setColor(0xFFFF00);
            g.drawRect(x + LevelScene.cameraX - 2, y + LevelScene.cameraY - 2, width + 3, height + 3);
        }
    }

    /** Renders the unit's 3D model, where it has one, over the view. */
    public final void paintWorld(SceneRenderer renderer)
    {
        // Only radars and explosions have a model here.
        Controller model = typeId == RADAR ? GameSprites.radarSweep : typeId == EXPLOSION ? GameSprites.iconFire : null;
        if (model != null)
        {
            TransformNode t = model.getTarget();
            t.reset();
            // Moves the model to view-centred coordinates, where y grows upward, half a view
            // height back in z.
            t.translate(getCenterX() + LevelScene.cameraX - LevelScene.viewWidth / 2,
                    LevelScene.viewHeight / 2 - (y + height / 2 + LevelScene.cameraY), -LevelScene.viewHeight / 2);
            // The turn about z grows by 0.1 each frame of age.
            t.rotate(0.0f, 0.0f, 1.0f, age * 0.1f);
            model.render(renderer);
        }
    }

    /** Draws a sprite centred on (x, y) in a box that pulses between two colours. */
    public static void drawBox(Graphics g, Sprite sprite, int x, int y, int color1, int color2)
    {
        // The blend weight climbs from 0 at t = 0 to 255 at t = 8, then falls back; t = 4 and t =
        // 12 both give 127.
        int t = Main.frameCounter % 16;
        g.setColor(ClipState.blend(color1, color2, (t > 8 ? 16 - t : t) * 255 / 8));
        g.drawRect(x - sprite.width / 2 - 2, y - sprite.height / 2 - 2, sprite.width + 3, sprite.height + 3);
        sprite.paintAligned(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
