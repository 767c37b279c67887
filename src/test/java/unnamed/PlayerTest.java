/*
 * The player is driven from a fresh main menu through walking, jumping and landing, an attack,
 * death, saving and continuing, and continue with no save. toMenu clears the save store and two
 * prompt flags. menu starts the canvas, waits for state 22 and uses key -6 to reach state 2.
 * choose picks a menu item and waits for state 4, and newGame chains these with item 0. The tests
 * then hold or press keys, step frames through Harness and read the player's fields and GameCanvas
 * statics.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

public class PlayerTest {
  /** Starts the game on the main menu with no save record. */
  private static void toMenu() throws Exception {
    Harness.device();
    GameCanvas.noSaveShown = false;
    GameCanvas.deleteConfirmShown = false;
    // SaveManager leaves the store open at times: it is closed as often as it is open, then deleted.
    RecordStore store = RecordStore.openRecordStore("SHADOW_WALKER2_GAME", true);
    try {
      while (true) {
        // Each successful close takes back one open. When none is left the next close throws
        // RecordStoreNotOpenException, and only then can the store be deleted. With one open left
        // earlier plus this one, two closes pass and the third throws.
        store.closeRecordStore();
      }
    } catch (RecordStoreNotOpenException e) {
      RecordStore.deleteRecordStore("SHADOW_WALKER2_GAME");
    }
    menu();
  }

  private static void menu() throws Exception {
    Harness.start();
    // This waits at most 60 frames for state 22, and the assertion after key -6 fails if the state
    // never came.
    for (int i = 0; i < 60 && GameCanvas.screenState != 22; i++) {
      Harness.frame();
    }
    Harness.press(-6);
    assertEquals(2, GameCanvas.screenState);
  }

  private static Player newGame() throws Exception {
    toMenu();
    choose(0);
    return GameCanvas.player;
  }

  /** Picks a main menu item and waits until the map is in play. */
  private static void choose(int item) throws Exception {
    // Key -4 steps menuIndex until it equals item, so an index never reached keeps this loop going
    // forever.
    while (GameCanvas.menuIndex != item) {
      Harness.press(-4);
    }
    Harness.press(-5);
    // This runs up to 400 frames, with a 2 ms sleep each, while the state stays 3.
    for (int i = 0; i < 400 && GameCanvas.screenState == 3; i++) {
      Thread.sleep(2);
      Harness.frame();
    }
    assertEquals(4, GameCanvas.screenState);
  }

  /** Holds a key for some frames. */
  private static void hold(int keyCode, int frames) {
    Harness.canvas.keyPressed(keyCode);
    Harness.frames(frames);
    Harness.canvas.keyReleased(keyCode);
  }

  private static void settle() {
    // This runs at most 60 frames, and the assertion fails if the player is still airborne.
    for (int i = 0; i < 60 && !GameCanvas.player.grounded; i++) {
      Harness.frame();
    }
    assertTrue(GameCanvas.player.grounded);
  }

  @Test
  public void keysWalkJumpAndLand() throws Exception {
    Player player = newGame();
    // The walker near the start is taken out, so that no hit gets in the way.
    for (int k = GameCanvas.activeHead, next; k >= 0; k = next) {
      // next is read before finish, so the walk does not rely on nextActor[k] once k is finished.
      next = GameCanvas.nextActor[k];
      if (GameCanvas.actors[k] instanceof AiActor) {
        GameCanvas.actors[k].finish(false);
      }
    }
    settle();
    int x = player.x;
    int y = player.y;
    // Five frames holding -4 move the player to a larger x. A press of -1 then lifts it to a
    // smaller y and phase 2 within two frames.
    hold(-4, 5);
    assertTrue(player.x > x);
    Harness.press(-1);
    Harness.frames(2);
    assertTrue(player.y < y);
    assertEquals(2, player.phase);
    // A second -1 while airborne lifts the player above the height it had at that press. Once
    // grounded and one frame on, y equals the start and phase is 0.
    Harness.press(-1);
    int top = player.y;
    Harness.frames(3);
    assertTrue(player.y < top);
    settle();
    Harness.frame();
    assertEquals(y, player.y);
    assertEquals(0, player.phase);
  }

  @Test
  public void attackHurtsAnEnemy() throws Exception {
    Player player = newGame();
    Actor enemy = null;
    for (int k = GameCanvas.activeHead; k >= 0; k = GameCanvas.nextActor[k]) {
      Actor o = GameCanvas.actors[k];
      // This keeps the last active AiActor in list order whose type has bit 1 set in props and
      // whose vars[0] is above zero. If none matches, enemy stays null and the next line throws.
      if (o instanceof AiActor && (ActorTypes.props[o.typeIndex] & 1) != 0 && o.vars[0] > 0) {
        enemy = o;
      }
    }
    int health = enemy.vars[0];
    // 16 << 8 puts the player 16 pixels left of the enemy at the same height, facing 1. The hit
    // must lower vars[0] within 10 frames.
    player.x = enemy.x - (16 << 8);
    player.y = enemy.y;
    player.face(1);
    Harness.press(-5);
    for (int i = 0; i < 10 && enemy.vars[0] == health; i++) {
      Harness.frame();
    }
    assertTrue(enemy.vars[0] < health);
  }

  @Test
  public void deathShowsTheDeathScreenThenTheMenu() throws Exception {
    Player player = newGame();
    // Absorbing exactly vars[0] returns true. Play then has 60 frames to leave state 4 for 23, and
    // the key '3' (code 51) goes to 2.
    assertTrue(player.absorb(player.vars[0]));
    for (int i = 0; i < 60 && GameCanvas.screenState == 4; i++) {
      Harness.frame();
    }
    assertEquals(23, GameCanvas.screenState);
    Harness.press('3');
    assertEquals(2, GameCanvas.screenState);
  }

  @Test
  public void continueRestoresTheSavedGame() throws Exception {
    Player player = newGame();
    settle();
    hold(-4, 6);
    settle();
    // These values must come back after continuing. bonusCount is zeroed before the menu, so
    // reading 7 afterwards comes from the save.
    player.vars[0] = 60;
    player.addCoins(7);
    player.addItem(Item.create((short) 0, (short) 1));
    player.addItem(Item.create((short) 0, (short) 2));
    assertTrue(SaveManager.saveRecord("SHADOW_WALKER2_GAME", 1));
    // A record name with nothing to write saves nothing, and says so.
    assertFalse(SaveManager.saveRecord("SHADOW_WALKER2_OTHER", 1));
    int x = player.x;
    int y = player.y;
    Player.bonusCount = 0;
    menu();
    choose(1);
    player = GameCanvas.player;
    assertEquals(0, GameCanvas.currentMap);
    assertEquals(x, player.x);
    assertEquals(y, player.y);
    assertEquals(60, player.vars[0]);
    assertEquals(7, Player.bonusCount);
    // The two items, both created with type 0, come back as one entry in itemsByKey and one in
    // keyItems.
    assertEquals(1, player.itemsByKey.size());
    assertEquals(1, player.keyItems.size());
  }

  @Test
  public void continueWithoutASaveShowsThePrompt() throws Exception {
    toMenu();
    // One press of -4 moves the selection from item 0 to item 1, the one choose(1) continues with.
    // With no save, -5 sets noSaveShown and the state stays 2.
    Harness.press(-4);
    Harness.press(-5);
    assertTrue(GameCanvas.noSaveShown);
    assertEquals(2, GameCanvas.screenState);
  }
}
