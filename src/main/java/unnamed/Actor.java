package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor in the pool: position and speed (8.8 fixed point), flags, the animation
 * player, the map record it came from, and tile physics. The position is the anchor of the
 * animation frames: the middle of the feet.
 */
public class Actor {
  public static short[] box = new short[4];
  public static short[] box2 = new short[4];
  public static short[] tmpBox = new short[4];
  public static int stateCount;
  public static short tuning;
  /** Gravity and the fastest fall, 8.8 per frame; a fall stays under one 16-pixel tile. */
  static final int GRAVITY = 0x100, MAX_FALL = 0xf00;
  /**
   * Scratch boxes for isNear, outOfView and grabTest. Each call overwrites both, so a result does
   * not outlive its call.
   */
  private static short[] nearA = new short[4];
  private static short[] nearB = new short[4];
  /** The template record of the actor spawn is creating. */
  private static int spawning;

  public int x;
  public int y;
  public int vx;
  public int vy;
  public int ax;
  public int ay;
  public int flags;
  public int stateBits;
  public int actorId = -1;
  public int typeIndex;
  public int listSlot = -1;
  public int mapIndex = -1;
  public int subIndex;
  public int drawOrder;
  public int action;
  public int phase;
  public int timer;
  public int lock;
  public int lifetime;
  public int idleTicks;
  public int moveTimer;
  public int moveCount;
  public int mapId;
  public int spawnKind;
  public int push;
  public int grabMask;
  public short dir;
  public short mode;
  public boolean canFreeze;
  public boolean canSlow;
  public boolean dirty;
  public boolean hitFlag;
  public boolean arrived;
  public boolean animDone;
  public boolean grounded;
  public boolean stuck;
  public boolean wall;
  public boolean ceiling;
  public boolean ledge;
  public boolean headBlocked;
  public boolean sideBlocked;
  public boolean[] pinned = new boolean[1];
  public int[] params = new int[24];
  public int[] offsets = new int[3];
  public short[] vars = new short[40];
  public Actor grabbed;
  public AnimSprite keys;
  public AnimSprite sprite;
  private int slowTicks;

  public Actor() {
  }

  /**
   * Builds the actor from its record (a spawned one, id -1, from its template record). Fails,
   * leaving the slot free, unless forced for a spawn or a record with flag 2.
   */
  public boolean init(int slot, int id, boolean force) {
    // A spawned actor (id -1) reads the template record that spawn sets just before, so spawning
    // must not change until init has run.
    int record = id >= 0 ? id : spawning;
    int at = ActorTypes.actorOffsets[record];
    short[] data = ActorTypes.actorData;
    // Unforced, only a live map record is built. Spawns are refused, and so are records that
    // finish has marked with flag 2.
    if (!force && (id < 0 || (data[at + 2] & 2) != 0)) {
      return false;
    }
    listSlot = slot;
    actorId = id;
    // Kept so readParam reads the template of a spawned actor, whose actorId stays -1.
    spawnKind = record;
    typeIndex = data[at];
    flags = data[at + 2];
    // The first-frame bit, as in resetFlags; the other state bits start clear.
    stateBits = 0x80000;
    mode = data[at + 7];
    // Record fields 8 and 9 are in pixels, and the shift makes them 8.8, so 100 becomes 25600.
    x = data[at + 8] << 8;
    y = data[at + 9] << 8;
    clearVelocity();
    resetPhysics();
    resetStats();
    mapId = GameCanvas.currentMap;
    drawOrder = ActorTypes.drawOrders[typeIndex];
    // keys must exist before setDir and reset below, which both write to it.
    keys = new AnimSprite(ActorTypes.animations[ActorTypes.animSets[typeIndex]], 0, 0, 0);
    setDir(data[at + 3]);
    reset();
    return true;
  }

  /**
   * Rebuilds the actor on init: it starts on action 0, with its health (vars 0/1) and damage
   * (vars 4) from its record's fields 5 and 4.
   */
  public void reset() {
    setAction(0);
    vars[0] = vars[1] = readParam(0x4005);
    vars[4] = readParam(0x4004);
  }

  /** The per-frame behaviour: the base advances the animation; false would stop subclasses. */
  public boolean update() {
    keys.update();
    animDone = keys.pressed(4);
    return true;
  }

  public void step() {
    update();
  }

  /** The extra step of an actor that moves while time is frozen. */
  public void stepFrozen() {
    refresh();
  }

  /** While time is slow, the actor steps every other frame. */
  public void stepSlow() {
    // Steps on the 2nd, 4th and 6th call. The count runs on across slow spells, so a spell's first
    // step may come at once.
    if ((++slowTicks & 1) == 0) {
      step();
    }
  }

  /** After the step: the hit lock counts down. */
  public void preUpdate() {
    if (lock > 0) {
      --lock;
    }
  }

  /** After the step: a limited lifetime runs out and ends the actor. */
  public void afterUpdate() {
    // A lifetime of 0 means no limit; a lifetime of 3 ends the actor on the third call.
    if (lifetime > 0 && --lifetime == 0) {
      finish(false);
    }
  }

  /** The camera centres on this actor (the player, or Camera.focus). */
  public void postUpdate() {
    Camera.setTarget(x >> 8, y >> 8);
  }

  /** The upkeep of an actor a map script steps. */
  public void refresh() {
    preUpdate();
    afterUpdate();
  }

  public void enter() {
    ++Debug.activeCount;
    if (Debug.enabled) {
      Debug.log(" ++ _active_actors_count " + Debug.activeCount);
    }
  }

  /** Out of play: the camera stops following it. */
  public void leave() {
    if (Camera.focus == this) {
      Camera.focus = null;
    }
  }

  public boolean canRemove() {
    return true;
  }

  public void render(Graphics graphics) {
    keys.x = (x >> 8) - Camera.x;
    keys.y = (y >> 8) - Camera.y;
    keys.draw(graphics);
  }

  /**
   * Enters state event; its timer starts over (updateEnemy's states end after their frame counts).
   */
  public boolean onEvent(int event) {
    action = event;
    timer = 0;
    return true;
  }

  public boolean setState(int state, boolean start) {
    return onEvent(state);
  }

  /** Starts action n of the actor's animation set; its end shows as keys.pressed(4). */
  public void setAction(int action) {
    phase = action;
    animDone = false;
    keys.setFrame(action);
  }

  /** Chooses the actor's animation set, restarting the current action in it. */
  public void setFrame(int set) {
    keys.sheet = ActorTypes.animations[set];
    keys.setFrame(phase);
  }

  /** -1 faces left, anything else right. */
  public void setDir(int dir) {
    this.dir = (short) dir;
    keys.direction = facing();
  }

  /** The stored mode is the action the actor shows. */
  public void applyMode(int mode) {
    setAction(mode);
  }

  /** A dialog sign makes the speaking actor play the action. */
  public void selectOption(int option) {
    setAction(option);
  }

  /** mask 0x80000000|bits tests flags, 0x40000000|bits stateBits; true if all bits are set. */
  public boolean hasFlags(int mask) {
    // The top two bits choose the word and are stripped, so 0x40100000 tests stateBits 0x100000.
    // An empty bit set always tests true.
    int bits = mask & 0x3fffffff;
    return (((mask & 0x40000000) != 0 ? stateBits : flags) & bits) == bits;
  }

  public void setFlags(int mask) {
    changeFlags(mask, true);
  }

  public void clearFlags(int mask) {
    changeFlags(mask, false);
  }

  /** The flags of a map actor are kept in its record (field 2) as well. */
  private void changeFlags(int mask, boolean on) {
    int bits = mask & 0x3fffffff;
    if ((mask & 0x40000000) != 0) {
      stateBits = on ? stateBits | bits : stateBits & ~bits;
    } else {
      flags = on ? flags | bits : flags & ~bits;
      // A spawned actor (id -1) keeps its flags only in this field.
      if (actorId >= 0 && ActorTypes.actorData != null) {
        // The record field is a short, so only the low 16 flag bits are kept there.
        setVar(actorId, (short) 2, flags);
      }
    }
  }

  public boolean testFlag(int bit) {
    return (flags & bit) != 0;
  }

  /** The runtime state bits start over: only the first-frame bit is set. */
  public void resetFlags() {
    stateBits = 0x80000;
  }

  /** Id 0x4000|n reads field n of the actor's record (a spawned actor's template). */
  public short readParam(int id) {
    // 0x4005 reads field 5; the top bits of id are ignored.
    return ActorTypes.actorData[ActorTypes.actorOffsets[spawnKind] + (id & 0x3fff)];
  }

  public static void setVar(int actorId, short field, int value) {
    ActorTypes.actorData[ActorTypes.actorOffsets[actorId] + field] = (short) value;
  }

  public static byte[][] getSaveLayout() {
    return new byte[][] {{2, 3, 7, 8, 9}, null};
  }

  /** Something to stand on: solid (1) or ledge (2). */
  public static boolean isSolid(int tile) {
    return tile != 0;
  }

  /**
   * Box 1 (body) or 2 (spawn point, also the attack box) of the current frame in map pixels. A
   * frame without a spawn box gives an empty box far off the map.
   */
  public void getBox(int which, short[] out) {
    // A frame holds its body box at 1..4 and its second box at 5..8, as left, top, right and
    // bottom offsets from the anchor.
    int base = which == 1 ? 1 : 5;
    for (int k = 0; k < 4; k++) {
      out[k] = (short) (edge(k, base) + ((k & 1) == 0 ? x >> 8 : y >> 8));
    }
    // Only the second box can be empty: its left equals its right and its top equals its bottom.
    if (which != 1 && edge(0, base) == edge(2, base) && edge(1, base) == edge(3, base)) {
      // All four sides are set to the lowest short value, so the box lies off the map.
      out[0] = out[1] = out[2] = out[3] = -32768;
    }
  }

  /** Edge k (left, top, right, bottom) of a box of the current frame, facing applied. */
  private int edge(int k, int base) {
    short[] data = keys.sheet.actions[keys.frame];
    int at = keys.index * SpriteSheet.FRAME + base;
    // Facing left swaps the left and right edges and negates them, so -5..7 becomes -7..5. Tops
    // and bottoms stay.
    return facing() < 0 && (k & 1) == 0 ? -data[at + 2 - k] : data[at + k];
  }

  public short[] boxOf(int id, short[] out) {
    return GameCanvas.readActorBox(id, out);
  }

  /** True on the frame the animation has moved on to its next frame. */
  public boolean atFrameEnd() {
    return keys.changed;
  }

  public int facing() {
    return dir < 0 ? -1 : 1;
  }

  public void turnAround() {
    setDir(-facing());
  }

  /** Faces the other actor. */
  public boolean faces(Actor other) {
    // x is 8.8 on both sides; the same x counts as facing.
    return (other.x - x) * facing() >= 0;
  }

  /** The two bodies overlap. */
  public boolean isNear(Actor other) {
    getBox(1, nearA);
    other.getBox(1, nearB);
    return Rand.overlap(nearA, nearB);
  }

  /** The player is within range pixels across (and, with front, ahead). */
  public boolean inRange(int range, boolean front) {
    Player player = GameCanvas.player;
    // range is in pixels and x in 8.8, so a range of 40 allows 10240.
    return Math.abs(player.x - x) <= range << 8 && (!front || faces(player));
  }

  public boolean chance(int range, boolean front) {
    return inRange(range, front);
  }

  /** The body is out of the view by more than the margins. */
  public boolean outOfView(int marginX, int marginY) {
    getBox(1, nearA);
    nearB[0] = (short) (Camera.view[0] - marginX);
    nearB[1] = (short) (Camera.view[1] - marginY);
    nearB[2] = (short) (Camera.view[2] + marginX);
    nearB[3] = (short) (Camera.view[3] + marginY);
    return !Rand.overlap(nearB, nearA);
  }

  /** The current frame's step forward, pixels per frame. */
  public int speedScale() {
    return keys.sheet.actions[keys.frame][keys.index * SpriteSheet.FRAME + 9];
  }

  public int timeStep() {
    return 1;
  }

  /**
   * Gravity, then the move by vx plus the frame's step ahead and by vy against the collision
   * tiles, then the contact flags.
   */
  public void applyPhysics() {
    ceiling = false;
    vy = Math.min(vy + GRAVITY, MAX_FALL);
    // The frame's step in pixels times facing, then shifted to 8.8: a step of 2 facing left adds
    // -512. Across comes before down, so the fall is tested at the new x.
    moveX(vx + (speedScale() * facing() << 8));
    moveY(vy);
    int px = x >> 8;
    int py = y >> 8;
    // Tested only while not rising: the pixel under the feet holds a solid tile or a ledge top.
    grounded = vy >= 0 && hits(px, py + 1, true);
    // wall looks one pixel ahead; sideBlocked looks either side.
    wall = hits(px + facing(), py, false);
    sideBlocked = wall || hits(px - facing(), py, false);
    headBlocked = hits(px, py - 1, false);
    // The column just past the leading edge. Facing right it is the body's right edge; facing left
    // it is one left of the left edge. The edges are already mirrored.
    int front = px + (facing() > 0 ? edge(2, 1) : edge(0, 1) - 1);
    // A ledge is ground with no tile at all ahead in the feet's row.
    ledge = grounded && GameCanvas.sceneMap.collision.tileAt(front >> 4, py >> 4) == 0;
  }

  /** The frame's step ahead, without gravity. */
  public void stepMove() {
    moveX(speedScale() * facing() << 8);
  }

  /** Falls and moves as physics does; arrived once on the ground. */
  public void advanceMove() {
    ++moveTimer;
    applyPhysics();
    arrived = grounded;
  }

  /** Moves by offsets[2] pixels, then drops the feet onto the floor below. */
  public void snapToFloor() {
    moveX(offsets[2] << 8);
    offsets[2] = 0;
    // Drops one pixel at a time until a solid tile or a ledge top is under the feet.
    while (!hits(x >> 8, (y >> 8) + 1, true)) {
      y += 256;
    }
    grounded = true;
  }

  /** Moves pixel by pixel while the body stays clear; stuck if a solid tile stops it. */
  private void moveX(int dx) {
    int target = x + dx;
    int step = dx > 0 ? 256 : -256;
    stuck = false;
    // Whole pixels are compared. The 8.8 fraction of target is taken only when the move ends
    // unblocked.
    while (x >> 8 != target >> 8) {
      // Addition binds before the shift, so the next pixel is tested.
      if (hits(x + step >> 8, y >> 8, false)) {
        stuck = true;
        return;
      }
      x += step;
    }
    x = target;
  }

  /** Like moveX; downwards a ledge top stops the feet too. */
  private void moveY(int dy) {
    int target = y + dy;
    int step = dy > 0 ? 256 : -256;
    while (y >> 8 != target >> 8) {
      // Only a downward move can land on a ledge top; rising passes through it.
      if (hits(x >> 8, y + step >> 8, dy > 0)) {
        // A block in either direction ends the vertical speed; ceiling is set only when rising.
        ceiling = dy < 0;
        vy = 0;
        return;
      }
      y += step;
    }
    y = target;
  }

  /** The body at this pixel position meets a solid tile, or (down) has its feet on a ledge top. */
  private boolean hits(int px, int py, boolean down) {
    TileMap map = GameCanvas.sceneMap.collision;
    // The bottom edge is exclusive, so bottom is the lowest pixel row of the body.
    int bottom = py + edge(3, 1) - 1;
    // Covers every 16-pixel tile column the body touches; the right edge is exclusive.
    for (int col = px + edge(0, 1) >> 4; col <= px + edge(2, 1) - 1 >> 4; col++) {
      for (int row = py + edge(1, 1) >> 4; row <= bottom >> 4; row++) {
        if (map.tileAt(col, row) == 1) {
          return true;
        }
      }
      // A ledge stops the feet only when the lowest body row is a tile's top row. Bottom 160 stops
      // on row 10; bottom 161 passes.
      if (down && (bottom & 15) == 0 && map.tileAt(col, bottom >> 4) == 2) {
        return true;
      }
    }
    return false;
  }

  /** The animation turns to side (0: the actor's facing). */
  public void alignTo(int side) {
    keys.direction = side == 0 ? facing() : side;
  }

  public void resetPhysics() {
    grounded = stuck = wall = ceiling = ledge = headBlocked = sideBlocked = false;
  }

  public void clearVelocity() {
    vx = vy = ax = ay = 0;
  }

  public void resetStats() {
    timer = 0;
    lock = 0;
    lifetime = 0;
    hitFlag = false;
    offsets[0] = offsets[1] = offsets[2] = 0;
  }

  /** Moves along with the target. */
  public void follow(Actor target) {
    if (target != null) {
      x += target.vx;
    }
  }

  /** Takes the damage unless locked or dead, and marks the hit (stateBits 0x100000). */
  public boolean absorb(int damage) {
    // While locked, or at zero health, nothing is taken and no hit is marked.
    if (lock > 0 || vars[0] <= 0) {
      return false;
    }
    // Health never goes below 0: 3 taking 5 ends at 0.
    vars[0] = (short) Math.max(0, vars[0] - damage);
    setFlags(0x40100000);
    return true;
  }

  /** Pushes the other actor force pixels ahead, unless pinned; true if it moved. */
  public boolean tryPush(Actor other, int force) {
    // Zero force and pinned actors move nothing.
    if (force == 0 || other.pinned[0]) {
      return false;
    }
    // Moves force pixels the way this actor faces; the other stops at the first solid tile.
    other.moveX(force * facing() << 8);
    return !other.stuck;
  }

  /** Moves onto the actor of record target, if it is active (or force activates it). */
  public boolean tryPlace(int target, boolean force) {
    Actor actor = findActor(target, force);
    if (actor == null) {
      return false;
    }
    x = actor.x;
    y = actor.y;
    return true;
  }

  /** Lets go of what it holds. */
  public void clearCarry(int side) {
    grabbed = null;
    grabMask = 0;
  }

  /** Where the other's body overlaps this one: 1 left, 2 right, 4 above, 8 below; and mask. */
  public int grabTest(Actor other, int mask) {
    getBox(1, nearA);
    other.getBox(1, nearB);
    if (!Rand.overlap(nearA, nearB)) {
      return 0;
    }
    // Each side the other sticks out past sets its bit, so a wider body can set 1 and 2 together.
    return ((nearB[0] < nearA[0] ? 1 : 0) | (nearB[2] > nearA[2] ? 2 : 0)
        | (nearB[1] < nearA[1] ? 4 : 0) | (nearB[3] > nearA[3] ? 8 : 0)) & mask;
  }

  /** A contact undoes this frame's move across. */
  public void resolveContact() {
    x -= vx;
  }

  /**
   * Creates an actor from template record kind at x, y (8.8); null if the pool is full. It reads
   * its params from that record.
   */
  public Actor spawn(int kind, int x, int y, boolean flipped) {
    // A negative freeHead means no free slot; this is checked before spawning is touched.
    if (GameCanvas.freeHead < 0) {
      return null;
    }
    // Must be set before activateActor, whose init reads it for the id -1 record.
    spawning = kind;
    GameCanvas.setActorType(kind);
    Actor actor = GameCanvas.activateActor(-1, true);
    if (actor != null) {
      actor.x = x;
      actor.y = y;
      // Set after init, overriding the direction from the record.
      actor.setDir(flipped ? -1 : 1);
      actor.enter();
    }
    return actor;
  }

  /** The live actor of record id; not active: activated if asked, else null. */
  public Actor findActor(int id, boolean activate) {
    // A negative slot means the record has no active actor.
    short slot = GameCanvas.actorSlot[id];
    if (slot >= 0) {
      return GameCanvas.actors[slot];
    }
    return activate ? GameCanvas.getActor(id) : null;
  }

  /** Takes the actor out for good: its record gets flag 2, so it is not made again unforced. */
  public void finish(boolean quiet) {
    if (actorId >= 0) {
      // 0x80000002 sets flag 2 in flags, and through changeFlags in the record as well.
      setFlags(0x80000002);
    }
    release(quiet);
  }

  /** Takes the actor out of the pool (quiet: without leave()). */
  public void release(boolean quiet) {
    // Setting listSlot to -1 makes a second release do nothing. leave runs only when the pool took
    // the actor out.
    if (listSlot >= 0 && GameCanvas.deactivateActor(listSlot) != null) {
      listSlot = -1;
      if (!quiet) {
        leave();
      }
    }
  }
}
