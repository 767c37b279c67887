package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The player's actor: keypad control, combat, items, coins and death. Its actions in the
 * animation set of record 0: 0 stand, 1 walk, 2 jump, 3 fall, 4 crouch, 5 slide, 6 attack,
 * 7 hurt, 8 die, 9 skill 1, 10 skill 2 (5, 6, 8, 9 and 10 end; the others may loop). Record 0's
 * params 0 and 1 are the template actor ids of the two skills' projectiles (class 500).
 */
public class Player extends Actor {
  /** Speeds in 8.8 per frame: walk, slide, jump and skill shot (Actor.applyPhysics adds gravity). */
  static final int WALK = 0x300, SLIDE = 0x700, JUMP = -0xa00, SHOT = 0x800;

  /** The coins. */
  public static int bonusCount;
  /** Set once the die action has ended; GameCanvas then shows the death screen. */
  public static boolean finished;

  /**
   * Ordinary items, keyed by the item id as text, each held once with its count in extra[0].
   */
  public Hashtable<String, Item> itemsByKey = new Hashtable<String, Item>();
  /**
   * Story items, keyed the same way and never counted.
   */
  public Hashtable keyItems = new Hashtable();
  public Item[] equipped = new Item[2];
  /** Counts down after a hit: the player is stunned above 8 and cannot be hurt above 0. */
  public int knockTimer;
  public int walkTime;
  private int jumps;
  private String message;
  private int messageTime;
  private byte messageKind;
  /** The slots the current attack has already struck. */
  private boolean[] struck;

  /**
   * A new game (mode 0), or a player never set up, starts from Tables row 1. The story arrays of
   * SaveData and Stage are joined here; after a load (mode 1) the loaded ones are kept.
   */
  public void enter() {
    super.enter();
    finished = false;
    knockTimer = 0;
    // vars[1] is the health maximum, so 0 there means the player was never set up.
    if (GameCanvas.mode == 0 || vars[1] == 0) {
      short[] start = Tables.table[1];
      // vars[0]/[1] are health and its maximum (0 health means dying), vars[2]/[3] the bar the
      // skills spend and its maximum, and vars[4] the attack damage.
      vars[0] = vars[1] = start[0];
      vars[2] = vars[3] = start[1];
      vars[4] = start[2];
      vars[35] = start[4];
      bonusCount = 0;
      itemsByKey.clear();
      keyItems.clear();
      equipped[0] = Item.create((short) 3, (short) 0);
      equipped[1] = Item.create((short) 3, (short) 1);
    }
    // The order matters: the loaded arrays first replace Stage's, and then SaveData is pointed at
    // Stage's, so both name the same arrays.
    if (GameCanvas.mode == 1) {
      Stage.flags = SaveData.flags;
      Stage.counters = SaveData.stats;
    }
    SaveData.flags = Stage.flags;
    SaveData.stats = Stage.counters;
    // The skill projectile templates are read again on every entry.
    params[0] = readParam(0x400f);
    params[1] = readParam(0x4010);
  }

  /** Keeps its vars across maps (enter and load set them): it only starts on action 0. */
  public void reset() {
    setAction(0);
  }

  /** Takes over what SaveManager read; GameCanvas sets the position itself. */
  public void load(Player saved) {
    // These are the saved object's own tables and arrays, not copies.
    itemsByKey = saved.itemsByKey;
    keyItems = saved.keyItems;
    vars = saved.vars;
    equipped = saved.equipped;
  }

  public boolean update() {
    if (!super.update()) {
      return false;
    }
    // After a map script, keys count again only once all have been let go.
    if (hasFlags(0x40400000) && Keys.state == 0) {
      clearFlags(0x40400000);
    }
    if (messageTime > 0) {
      --messageTime;
    }
    // A map script moves the player itself.
    if (mapIndex >= 0) {
      return true;
    }
    if (knockTimer > 0) {
      --knockTimer;
    }
    if (vars[0] <= 0) {
      // Losing a quarter a frame, 0x300 becomes 0x240.
      vx -= vx >> 2;
      setAction(8, -1, false);
      finished = keys.pressed(4);
    } else if (knockTimer > 8) {
      vx -= vx >> 2;
      setAction(7, -1, false);
    } else if (phase == 5 || phase == 6 || phase == 9 || phase == 10) {
      if (phase == 6) {
        strike();
      }
      // A slide loses an eighth a frame (0x700 becomes 0x620), and attacks and skills stop on the
      // ground but keep their speed in the air.
      vx = phase == 5 ? vx - (vx >> 3) : grounded ? 0 : vx;
      if (keys.pressed(4)) {
        setAction(0);
      }
    } else {
      // With keys off during a map script, control still sets the pose from the velocity.
      control(!hasFlags(0x40400000));
    }
    if (vars[0] > 0) {
      hurtBy();
    }
    applyPhysics();
    // Walking off a ledge counts as the first jump, so only one jump is left in the air.
    if (grounded) {
      jumps = 0;
    } else if (jumps == 0) {
      jumps = 1;
    }
    if (vars[0] > 0) {
      // Positions are 8.8, and Stage.check takes whole pixels.
      Stage.check(x >> 8, y >> 8);
    }
    return true;
  }

  /**
   * The help text's keys: 2/up jumps (again in the air), 1 and 3 jump to the side, 8/down
   * crouches and slides with left/right, 4/6 walk, 5 attacks, 7 and 9 are the two skills.
   */
  private void control(boolean keysOn) {
    int held = keysOn ? Keys.state : 0;
    int hit = 0;
    // The keys pressed since the last frame, a tap already let go included.
    for (int bit = 1; bit <= 16384 && keysOn; bit <<= 1) {
      hit |= Keys.isPressed(bit) ? bit : 0;
    }
    held |= hit;
    // Right wins when both left and right are held.
    int side = (held & 8) != 0 ? 1 : (held & 4) != 0 ? -1 : 0;
    if ((hit & 16384) != 0) {
      // struck is sized to the actor table and made new for each attack, so each slot is struck at
      // most once per attack.
      struck = new boolean[GameCanvas.actors.length];
      setAction(6);
      return;
    }
    // 192 is 64 | 128, and 64 picks skill 0.
    if ((hit & 192) != 0) {
      useSkill((hit & 64) != 0 ? 0 : 1);
      return;
    }
    // 49 is 1 | 16 | 32: 16 jumps left, 32 jumps right, and jumps < 2 allows one jump in the air.
    if ((hit & 49) != 0 && jumps < 2) {
      ++jumps;
      vy = JUMP;
      side = (hit & 16) != 0 ? -1 : (hit & 32) != 0 ? 1 : side;
      if (side != 0) {
        vx = side * WALK;
        face(side);
      }
      setAction(2);
      return;
    }
    if (grounded && (held & 2) != 0) {
      vx = 0;
      // 12 is 4 | 8, so a fresh left or right press while crouching starts a slide.
      if ((hit & 12) != 0) {
        face(side);
        vx = side * SLIDE;
        setAction(5);
      } else {
        setAction(4, -1, false);
      }
      return;
    }
    if (side != 0) {
      vx = side * WALK;
      face(side);
    } else if (grounded) {
      vx = 0;
    }
    setAction(grounded ? (side != 0 ? 1 : 0) : (vy < 0 ? 2 : 3), -1, false);
  }

  /** The attack box (box 2) hurts each hittable actor it reaches once per attack. */
  private void strike() {
    getBox(2, box);
    for (int k = GameCanvas.activeHead; k >= 0; k = GameCanvas.nextActor[k]) {
      Actor o = GameCanvas.actors[k];
      // Like the player's projectile: live hittable actors, and kind 9 (hit to trigger) waiting.
      boolean waiting = ActorTypes.classIds[o.typeIndex] == 9 && o.phase == 0;
      // Slots are indexed by k, the same index as GameCanvas.actors.
      if (o != this && !struck[k] && ((ActorTypes.props[o.typeIndex] & 1) != 0 && o.hasFlags(0x80000008) || waiting)) {
        o.getBox(1, box2);
        if (Rand.overlap(box, box2)) {
          struck[k] = true;
          if (waiting) {
            o.setFlags(0x40100000);
          } else if (o.absorb(vars[4]) && vars[2] < vars[3]) {
            // Each hit charges the second bar by one.
            ++vars[2];
          }
        }
      }
    }
  }

  /** An enemy's attack box (box 2) on the player's body hurts by the enemy's damage. */
  private void hurtBy() {
    getBox(1, box);
    for (int k = GameCanvas.activeHead; k >= 0; k = GameCanvas.nextActor[k]) {
      Actor o = GameCanvas.actors[k];
      // Class 500, the skill projectiles, never hurts the player here.
      if (o != this && (ActorTypes.props[o.typeIndex] & 1) != 0 && o.vars[0] > 0
          && ActorTypes.classIds[o.typeIndex] != 500 && o.hasFlags(0x80000008)) {
        o.getBox(2, box2);
        // It stops at the first hit taken, since absorb starts knockTimer and refuses further
        // hits.
        if (Rand.overlap(box, box2) && absorb(o.vars[4])) {
          return;
        }
      }
    }
  }

  /** A skill spends its cost from the second bar and fires its projectile ahead. */
  private void useSkill(int n) {
    int id = SaveManager.skillSlots[n].key();
    // table[0] holds the skill's cost. Without enough charge nothing happens and no action starts.
    if (vars[2] < Tables.table[0][id]) {
      return;
    }
    vars[2] -= Tables.table[0][id];
    setAction(9 + n);
    getBox(1, box);
    int side = facing();
    // The shot starts at the front edge of the body box, at mid height, in 8.8.
    Actor shot = spawn(params[n], (side > 0 ? box[2] : box[0]) << 8, (box[1] + box[3]) / 2 << 8, side < 0);
    if (shot != null) {
      // table[2] holds the skill's damage.
      shot.vars[4] = Tables.table[2][id];
      shot.params[AiActor.slotIndex] = 1;
      shot.setAction(0);
      shot.vx = side * SHOT;
    }
  }

  /** Takes a hit unless still knocked back: loses health and is pushed away from its facing. */
  public boolean absorb(int damage) {
    if (knockTimer > 0 || vars[0] <= 0) {
      return false;
    }
    // Health is clamped at 0 and kept within a short.
    vars[0] = (short) Math.max(0, vars[0] - damage);
    // The push is 3 px a frame against the facing, so a hit always throws the player backwards.
    knockback(-3 * facing());
    return true;
  }

  /** Pushes the player by force pixels a frame and stuns it for a while. */
  public void knockback(int force) {
    // 16 frames: the player is stunned while the timer is above 8 and cannot be hurt at all until
    // it reaches 0.
    knockTimer = 16;
    vx = force << 8;
  }

  public boolean canRemove() {
    return false;
  }

  public void render(Graphics graphics) {
    super.render(graphics);
    if (messageTime > 0) {
      Rand.drawText(graphics, message, 120, 60, Graphics.TOP | Graphics.HCENTER, messageKind == 1 ? 16764672 : 16777215, 0);
    }
  }

  /** Remembers the state in vars[37] (saved with the game) and starts it as an action. */
  public boolean setState(int state, boolean start) {
    vars[37] = (short) state;
    setAction(state);
    return true;
  }

  /** Starts the action, unless it already runs and restart is false. */
  public void setAction(int action, int frame, boolean restart) {
    // frame is ignored.
    if (restart || phase != action) {
      setAction(action);
    }
  }

  /** Places the player at a map point in pixels. */
  public void setPosition(int x, int y) {
    // Whole pixels become 8.8 fixed point.
    this.x = x << 8;
    this.y = y << 8;
    clearVelocity();
  }

  public void face(int dir) {
    setDir(dir);
  }

  /** A door's entry side: negative faces left, anything else right. */
  public int facingFor(int entry) {
    return entry < 0 ? -1 : 1;
  }

  /** Hands control back to the keys after a map script. */
  public void leaveScript() {
    mapIndex = -1;
    clearVelocity();
  }

  public void setStatus(int mask) {
    setFlags(mask);
  }

  /**
   * Touch in play works the keypad: the screen is read as the 3 x 3 keys 1..9, and its bottom
   * corners are the soft keys. In dialog any touch is the 5 key.
   */
  public void onPointer(int x, int y) {
    // '5' is the default and is what any touch in dialog sends. 6 and 7 are the soft-key codes.
    int code = '5';
    if (GameCanvas.hitTestZone(x, y, GameCanvas.hotZones[0])) {
      code = 6;
    } else if (GameCanvas.hitTestZone(x, y, GameCanvas.hotZones[1])) {
      code = 7;
    } else if (GameCanvas.screenState == 4) {
      // The screen is 240 x 320, so a tap at (200, 300) gives '1' + 2 * 3 + 2 = '9'.
      code = '1' + y * 3 / 320 * 3 + x * 3 / 240;
    }
    GameCanvas.instance.keyPressed(code);
  }

  /** Kind 109 rides along with the player. */
  public void attach(Actor actor) {
    actor.x = x;
    actor.y = y;
    actor.setDir(dir);
  }

  public void addCoins(int amount) {
    bonusCount += amount;
  }

  /** Story items are kept once in keyItems; other items are counted in extra[0]. */
  public boolean addItem(Item item) {
    String key = item.key() + "";
    // table[3][id] == 1 marks a story item, and a second copy is refused with false.
    if (Tables.table[3][item.key()] == 1) {
      if (keyItems.containsKey(key)) {
        return false;
      }
      keyItems.put(key, item);
      return true;
    }
    Item held = itemsByKey.get(key);
    if (held == null) {
      itemsByKey.put(key, item);
    } else {
      // The first Item object is the one kept and counted, and the added one is dropped.
      ++held.extra[0];
    }
    return true;
  }

  /** Gives up one item with the same id; false when the player has none. */
  public boolean consumeItem(Item item) {
    String key = item.key() + "";
    // A story item goes at once.
    if (keyItems.remove(key) != null) {
      return true;
    }
    Item held = itemsByKey.get(key);
    if (held == null) {
      return false;
    }
    // The entry is removed when its count reaches 0.
    if (--held.extra[0] <= 0) {
      itemsByKey.remove(key);
    }
    return true;
  }

  /** Shows a short message in play; kind 1 (coins) is drawn in gold. */
  public void showMessage(int value, String text, byte kind) {
    message = text;
    messageKind = kind;
    // The message is shown for 25 frames.
    messageTime = 25;
  }
}
