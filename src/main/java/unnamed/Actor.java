package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor in the pool: position and speed (8.8 fixed point), flags, the animation
 * player, the map record it came from, and tile physics.
 */
public class Actor {
  public static short[] box = new short[4];
  public static short[] box2 = new short[4];
  public static short[] tmpBox = new short[4];
  public static int stateCount;
  public static short tuning;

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

  public Actor() {
  }

  public boolean init(int slot, int id, boolean force) {
    return true;
  }

  public void reset() {
  }

  public boolean update() {
    return true;
  }

  public void step() {
  }

  public void stepWalk() {
  }

  public void stepRun() {
  }

  public void preUpdate() {
  }

  public void afterUpdate() {
  }

  public void postUpdate() {
  }

  public void refresh() {
  }

  public void enter() {
  }

  public void leave() {
  }

  public boolean canRemove() {
    return true;
  }

  public void render(Graphics graphics) {
  }

  public boolean onEvent(int event) {
    action = event;
    return true;
  }

  public boolean setState(int state, boolean start) {
    return onEvent(state);
  }

  public void setAction(int action) {
    phase = action;
  }

  public void setFrame(int set) {
  }

  public void setDir(int dir) {
    this.dir = (short) dir;
  }

  public void applyMode(int mode) {
  }

  public void selectOption(int option) {
  }

  public boolean hasFlags(int mask) {
    return false;
  }

  public void setFlags(int mask) {
  }

  public void clearFlags(int mask) {
  }

  public boolean testFlag(int bit) {
    return (flags & bit) != 0;
  }

  public void resetFlags() {
    flags = 0;
  }

  public short readParam(int id) {
    return 0;
  }

  public static void setVar(int actorId, short field, int value) {
  }

  public static byte[][] getSaveLayout() {
    return new byte[][] {{2, 3, 7, 8, 9}, null};
  }

  public static boolean isSolid(int tile) {
    return tile != 0;
  }

  public void getBox(int which, short[] out) {
  }

  public short[] boxOf(int id, short[] out) {
    return GameCanvas.readActorBox(id, out);
  }

  public boolean atFrameEnd() {
    return false;
  }

  public int facing() {
    return 1;
  }

  public void turnAround() {
  }

  public boolean touches(Actor other) {
    return false;
  }

  public boolean isNear(Actor other) {
    return false;
  }

  public boolean inRange(int range, boolean front) {
    return false;
  }

  public boolean chance(int range, boolean front) {
    return inRange(range, front);
  }

  public boolean inReach(int marginX, int marginY) {
    return false;
  }

  public int speedScale() {
    return 1;
  }

  public int fakeTimestep() {
    return 1;
  }

  public void applyPhysics() {
  }

  public void stepMove() {
  }

  public void advanceMove() {
  }

  public void snapToFloor() {
  }

  public void alignTo(int mode) {
  }

  public void resetPhysics() {
  }

  public void clearVelocity() {
    vx = vy = ax = ay = 0;
  }

  public void resetStats() {
  }

  public void follow(Actor target) {
  }

  public boolean absorb(int damage) {
    return false;
  }

  public boolean tryPush(Actor other, int force) {
    return false;
  }

  public boolean tryPlace(int target, boolean force) {
    return false;
  }

  public void clearCarry(int side) {
  }

  public int grabTest(Actor other, int mask) {
    return 0;
  }

  public void resolveContact() {
  }

  public Actor spawn(int kind, int x, int y, boolean flipped) {
    return null;
  }

  public Actor findActor(int id, boolean activate) {
    return null;
  }

  public void finish(boolean quiet) {
  }

  public void release(boolean quiet) {
  }
}
