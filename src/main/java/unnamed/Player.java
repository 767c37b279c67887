package unnamed;

import java.util.Hashtable;

/**
 * The player's actor: keypad control, combat, items, coins and death.
 */
public class Player extends Actor {
  public static int bonusCount;
  public static boolean finished;

  public Hashtable<String, Item> itemsByKey = new Hashtable<String, Item>();
  public Hashtable keyItems = new Hashtable();
  public Item[] equipped = new Item[0];
  public int knockTimer;
  public int walkTime;

  public void load(Player saved) {
  }

  public void setAction(int action, int frame, boolean restart) {
    setAction(action);
  }

  public void setPosition(int x, int y) {
  }

  public void face(int dir) {
  }

  public int facingFor(int entry) {
    return 1;
  }

  public void walk() {
  }

  public void setStatus(int mask) {
  }

  public void onPointer(int x, int y) {
  }

  public void knockback(int force) {
  }

  public void attach(Actor actor) {
  }

  public void addCoins(int amount) {
  }

  public boolean addItem(Item item) {
    return false;
  }

  public boolean consumeItem(Item item) {
    return false;
  }

  public void showMessage(int value, String text, byte kind) {
  }
}
