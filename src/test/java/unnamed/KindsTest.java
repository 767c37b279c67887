package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Map 0's actors of every kind, met by the player in play (record ids of scene.bin's map 0). */
public class KindsTest {
  /**
   * Record ids of map 0's actors, which the tests use as actor ids.
   */
  static final int EFFECT = 5, RIDER = 6, COINS = 7, GIVE = 8, TAKE = 9, BREAKABLE = 10,
      MARKER = 11, ENEMY = 12, BOSS = 14, TRAP = 15, DIVER = 16, FROG = 17;

  /** Puts the player on the ground at x (pixels); two frames bring the view and its actors. */
  static Player at(int x) {
    Player player = GameCanvas.player;
    // Positions are 8-bit fixed point. A y of 336 pixels is where these tests put the player on
    // the ground.
    player.x = x << 8;
    player.y = 336 << 8;
    Harness.frames(2);
    return player;
  }

  static boolean active(int id) {
    // A slot of -1 or below means the record has no live actor.
    return GameCanvas.actorSlot[id] >= 0;
  }

  /** Takes the other AI kinds (and the trap) in view out, so that only the given actors act. */
  static void alone(int id) {
    // next is read before finish, since finish may take k out of the active list.
    for (int k = GameCanvas.activeHead, next; k >= 0; k = next) {
      next = GameCanvas.nextActor[k];
      Actor o = GameCanvas.actors[k];
      // The trap is kept only when it is the actor asked for.
      if (o.actorId != id && (o instanceof AiActor || o.actorId == TRAP)) {
        o.finish(false);
      }
    }
  }

  /** A new game with the player at x and only the actor id of the AI kinds in play. */
  static Actor meet(int x, int id) throws Exception {
    MapPlayTest.newGame();
    at(x);
    alone(id);
    return MapPlayTest.actor(id);
  }

  /** Runs frames until the actor shows the phase (at most n frames). */
  static void until(Actor actor, int phase, int n) {
    for (int i = 0; i < n && actor.phase != phase; i++) {
      Harness.frame();
    }
    assertEquals(phase, actor.phase);
  }

  /** The player, once no longer stunned, attacks the actor with 5 from 16 pixels behind it. */
  static void strike(Actor actor) {
    Player player = GameCanvas.player;
    int health = actor.vars[0];
    // At most 60 tries. The loop stops as soon as the actor's health changes.
    for (int i = 0; i < 60 && actor.vars[0] == health; i++) {
      // The player attacks only once knockTimer is 8 or less and it is out of phase 6.
      if (player.knockTimer <= 8 && player.phase != 6) {
        // 16 pixels behind the actor's facing: an actor facing 1 gets the player 4096 fixed-point
        // units to its left.
        player.x = actor.x - actor.facing() * (16 << 8);
        player.face(actor.facing());
        Harness.press(-5);
      } else {
        Harness.frame();
      }
    }
    // One more frame lets the hit's effects land before the caller checks.
    Harness.frame();
  }

  /** Within n frames the actor's attack hurts the player, standing still, by its damage. */
  static void hurt(Actor actor, int n) {
    Player player = GameCanvas.player;
    int health = player.vars[0];
    for (int i = 0; i < n && player.vars[0] == health; i++) {
      Harness.frame();
    }
    // vars[4] holds the actor's attack damage.
    assertEquals(health - actor.vars[4], player.vars[0]);
  }

  /** Something gold (the coins' message colour, 0xffcc00, smoothed) is drawn in the rows. */
  static boolean gold(int top, int bottom) {
    for (int y = top; y < bottom; y++) {
      for (int x = 0; x < 240; x++) {
        int c = Harness.pixel(x, y);
        // Loose bounds let smoothed edges of 0xffcc00 still count: red over 0xf0, green over 0xc0,
        // blue under 0x20.
        if (c >> 16 > 0xf0 && (c >> 8 & 255) > 0xc0 && (c & 255) < 0x20) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void coinsAndItemsGoToThePlayer() throws Exception {
    MapPlayTest.newGame();
    Player player = at(320);
    Harness.frame();
    // The coins are worth 50, and they go once they are taken.
    assertEquals(50, Player.bonusCount);
    assertFalse(active(COINS));
    // The '金钱+50' message is drawn in gold.
    assertTrue(gold(55, 80));
    at(350);
    Harness.frame();
    // The give actor at 350 adds story item "2", and the take actor at 380 removes it.
    assertTrue(player.keyItems.containsKey("2"));
    at(380);
    Harness.frame();
    assertFalse(player.keyItems.containsKey("2"));
    assertFalse(active(GIVE) || active(TAKE));
  }

  @Test
  public void markerRiderAndEffectGoWithThePlayer() throws Exception {
    MapPlayTest.newGame();
    Player player = GameCanvas.player;
    Actor marker = MapPlayTest.actor(MARKER);
    Harness.frame();
    // The marker sits on the top centre of the player's body, 10 pixels down.
    assertEquals(player.x, marker.x);
    // 22 pixels above the player's anchor, in fixed point.
    assertEquals(player.y - (22 << 8), marker.y);
    Harness.frames(40);
    assertFalse(active(MARKER));
    at(290);
    assertTrue(active(EFFECT));
    Actor rider = MapPlayTest.actor(RIDER);
    Harness.frames(5);
    assertFalse(active(EFFECT));
    assertEquals(player.x, rider.x);
  }

  @Test
  public void cameraZoneHoldsTheViewUntilThePlayerLeaves() throws Exception {
    MapPlayTest.newGame();
    at(520);
    Harness.frames(2);
    assertTrue(Camera.locked);
    assertTrue(Camera.follow);
    // The locked view stays within pixels 440 to 690 around the zone.
    assertTrue(Camera.view[0] >= 440 && Camera.view[2] <= 690);
    at(300);
    Harness.frame();
    assertFalse(Camera.locked);
    assertFalse(Camera.follow);
  }

  @Test
  public void aSkillShotBreaksTheBreakable() throws Exception {
    MapPlayTest.newGame();
    Player player = at(400);
    player.face(1);
    Actor thing = MapPlayTest.actor(BREAKABLE);
    // The key code of the character '7' fires the skill shot.
    Harness.press('7');
    until(thing, 2, 10);
    Harness.frames(5);
    assertFalse(active(BREAKABLE));
  }

  @Test
  public void trapKnocksThePlayerBack() throws Exception {
    meet(1150, TRAP);
    Player player = GameCanvas.player;
    // The knock comes within 10 frames, and it pushes the player left (vx below 0).
    for (int i = 0; i < 10 && player.knockTimer == 0; i++) {
      Harness.frame();
    }
    assertTrue(player.knockTimer > 0);
    assertTrue(player.vx < 0);
    Harness.frames(5);
    assertFalse(active(TRAP));
  }

  @Test
  public void walkerWalksIsHurtAndDies() throws Exception {
    MapPlayTest.newGame();
    Actor walker = MapPlayTest.actor(1);
    int x = walker.x;
    Harness.frames(10);
    assertTrue(walker.x != x);
    strike(walker);
    // Action 5 after the first hit, action 4 after the second, then the actor is gone.
    assertEquals(5, walker.action);
    Harness.frames(10);
    strike(walker);
    assertEquals(4, walker.action);
    Harness.frames(10);
    assertFalse(active(1));
  }

  @Test
  public void enemyAttacksIsHurtDiesAndFreesTheZone() throws Exception {
    Actor enemy = meet(520, ENEMY);
    Player player = GameCanvas.player;
    // The player keeps in its way until its attack hurts by its damage (record field 4).
    int health = player.vars[0];
    for (int i = 0; i < 30 && player.vars[0] == health; i++) {
      // The player is kept 20 pixels in front of the enemy, in its way.
      player.x = enemy.x + enemy.facing() * (20 << 8);
      Harness.frame();
    }
    assertEquals(8, enemy.phase);
    // 5 is the damage in the enemy's record field 4.
    assertEquals(health - 5, player.vars[0]);
    assertTrue(Camera.follow);
    strike(enemy);
    assertEquals(5, enemy.action);
    strike(enemy);
    assertEquals(4, enemy.action);
    Harness.frames(10);
    assertFalse(active(ENEMY));
    // The camera zone held while its linked enemy lived.
    assertFalse(Camera.follow);
    at(300);
  }

  @Test
  public void bossFiresAShotFallsToThreeHitsAndGoes() throws Exception {
    Actor boss = meet(540, BOSS);
    until(boss, 6, 80);
    Harness.frames(8);
    // The newest actor sits at the head of the active list, here the boss's shot, class id 500.
    Actor shot = GameCanvas.actors[GameCanvas.activeHead];
    assertEquals(500, ActorTypes.classIds[shot.typeIndex]);
    // Its health (record field 5, 30) takes three of the player's attacks (10 each).
    for (int i = 0; i < 3; i++) {
      strike(boss);
    }
    assertEquals(0, boss.vars[0]);
    Harness.frames(10);
    assertFalse(active(BOSS));
    at(300);
  }

  @Test
  public void diverComesOverThePlayerAndAttacks() throws Exception {
    Actor diver = meet(1140, DIVER);
    for (int i = 0; i < 100 && diver.phase != 4 && diver.phase != 5; i++) {
      Harness.frame();
    }
    assertTrue(diver.phase == 4 || diver.phase == 5);
    assertTrue(diver.y < GameCanvas.player.y);
    // It is drawn with its own set (record field 24), and its shots reach a player standing still.
    assertEquals(6, diver.params[8]);
    hurt(diver, 300);
  }

  @Test
  public void frogTeleportsBesideThePlayer() throws Exception {
    Actor frog = meet(1130, FROG);
    until(frog, 7, 80);
    // Exactly 40 pixels to one side, 10240 in fixed point.
    assertEquals(40 << 8, Math.abs(frog.x - GameCanvas.player.x));
    // It faces the player and strikes from there.
    hurt(frog, 30);
    assertEquals(3, frog.phase);
    // While the camera follows, a spot right of the player out of view mirrors to its left.
    Camera.follow = true;
    // Repeated four times so several teleports land on the mirrored spot.
    for (int i = 0; i < 4; i++) {
      until(frog, 6, 200);
      at(1245);
      until(frog, 7, 40);
      assertEquals(40 << 8, Math.abs(frog.x - GameCanvas.player.x));
    }
    // Camera.follow is static, so it is reset for the tests that follow.
    Camera.follow = false;
  }
}
