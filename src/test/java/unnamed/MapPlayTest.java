/*
 * A new game started from an empty save store is checked on map 0. The checks cover the player's
 * start position, which actor ids hold an active slot as the view moves, an action's key event,
 * falling and landing, a finished actor, and a trip through map 1 and back. newGame clears the
 * store, presses through the opening keys and waits for state 4. The tests then move actors or the
 * player, step frames through Harness and read GameCanvas statics. actor(id) turns a record id
 * into the live Actor through actorSlot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Map play: a new game loads map 0 and plays it; actors come and go with the view. */
public class MapPlayTest {
  /** From a fresh start with no save: sound prompt off, new game, frames until play. */
  static void newGame() throws Exception {
    Harness.device();
    // Every record of the save store is deleted, so the start finds no save. The enumeration has
    // keepUpdated false, so deleting records while walking it does not disturb it.
    RecordStore store = RecordStore.openRecordStore("SHADOW_WALKER2_GAME", true);
    for (RecordEnumeration r = store.enumerateRecords(null, null, false); r.hasNextElement();) {
      store.deleteRecord(r.nextRecordId());
    }
    store.closeRecordStore();
    Harness.start();
    Harness.frames(20);
    Harness.press(-7);
    Harness.press(-5);
    // The state must read 3 right after the two presses. The loop then gives it up to 500 frames,
    // with a 1 ms sleep each, to reach 4.
    assertEquals(3, GameCanvas.screenState);
    for (int i = 0; i < 500 && GameCanvas.screenState == 3; i++) {
      Harness.frame();
      Thread.sleep(1);
    }
    assertEquals(4, GameCanvas.screenState);
    Player player = GameCanvas.player;
    // Math.max only raises the value: 0 becomes 1, while 5 stays 5.
    player.vars[1] = (short) Math.max(1, player.vars[1]);
    player.vars[3] = (short) Math.max(1, player.vars[3]);
  }

  /**
   * A negative slot means the id is not present, and indexing actors with it throws, so call this
   * only for an id known to hold a slot.
   */
  static Actor actor(int id) {
    return GameCanvas.actors[GameCanvas.actorSlot[id]];
  }

  @Test
  public void newGamePlaysMapZeroWithTheActorsInView() throws Exception {
    newGame();
    Harness.frames(5);
    assertEquals(0, GameCanvas.currentMap);
    // Positions are fixed point with 8 fraction bits: 336 << 8 = 86016, and >> 8 reads it back as
    // 336 pixels.
    assertEquals(100, GameCanvas.player.x >> 8);
    assertEquals(336, GameCanvas.player.y >> 8);
    assertTrue(GameCanvas.actorSlot[1] >= 0);
    assertTrue(GameCanvas.actorSlot[2] >= 0);
    assertTrue(GameCanvas.actorSlot[4] < 0);
    // The ground's colour at the bottom of the screen: the tile map is drawn.
    assertEquals(0x806040, Harness.pixel(120, 300));
  }

  @Test
  public void farFromTheStartTheViewsActorsChange() throws Exception {
    newGame();
    // 1200 << 8 = 307200 puts the player at pixel x 1200. After 3 frames the camera sits at (1040,
    // 64), id 1 has left, id 4 has entered and id 2 remains.
    GameCanvas.player.x = 1200 << 8;
    Harness.frames(3);
    assertEquals(1040, Camera.x);
    assertEquals(64, Camera.y);
    assertTrue(GameCanvas.actorSlot[1] < 0);
    assertTrue(GameCanvas.actorSlot[4] >= 0);
    assertTrue(GameCanvas.actorSlot[2] >= 0);
  }

  @Test
  public void anActionEndsWithItsEvent() throws Exception {
    newGame();
    Actor special = actor(2);
    // After action 2 starts, key 4 of the actor's own keys reads unpressed for 3 frames and
    // pressed on the fourth, with phase 2.
    special.setAction(2);
    Harness.frames(3);
    assertFalse(special.keys.pressed(4));
    Harness.frame();
    assertTrue(special.keys.pressed(4));
    assertEquals(2, special.phase);
  }

  @Test
  public void anActorFallsAndLandsOnTheGround() throws Exception {
    newGame();
    Actor walker = actor(1);
    // Subtracting 64 << 8 raises the walker 64 pixels. It is airborne after 3 frames and grounded
    // again at y 336 within 20 more.
    walker.y -= 64 << 8;
    Harness.frames(3);
    assertFalse(walker.grounded);
    Harness.frames(20);
    assertTrue(walker.grounded);
    assertEquals(336, walker.y >> 8);
  }

  @Test
  public void aFinishedActorStaysOutThoughInView() throws Exception {
    newGame();
    // A finished actor keeps a negative slot even though its place is still on screen.
    actor(1).finish(false);
    Harness.frames(3);
    assertTrue(GameCanvas.actorSlot[1] < 0);
  }

  @Test
  public void aKeptActorComesBackThroughDoorsWhereItWas() throws Exception {
    newGame();
    actor(2).x = 280 << 8;
    // This sends the player to map 1 at x 60. Actor 2, moved to x 280 just before, must be there
    // again once map 0 is reentered.
    GameCanvas.saveActorStates(1, 60, 288, 1, false);
    for (int map = 1; map >= 0; map--) {
      // For map 1 and then map 0, this waits up to 500 frames for play on that map and runs one
      // frame more. On map 1 it checks the player's x and sends the player back to map 0 at (100,
      // 336).
      for (int i = 0; i < 500 && (GameCanvas.screenState != 4 || GameCanvas.currentMap != map); i++) {
        Harness.frame();
        Thread.sleep(1);
      }
      Harness.frame();
      if (map == 1) {
        assertEquals(60, GameCanvas.player.x >> 8);
        GameCanvas.saveActorStates(0, 100, 336, 1, false);
      }
    }
    assertEquals(280, actor(2).x >> 8);
  }
}
