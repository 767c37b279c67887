package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Map 0's scripts (/bin/script.bin) from their triggers, and the door to map 1 and back. */
public class StageTest {
  /** Puts the player at x (pixels) and runs frames until the screen is no longer 4. */
  private static void enter(int x) {
    // Pixels to fixed point: 710 becomes 710 << 8.
    GameCanvas.player.x = x << 8;
    // The trigger must open its screen within 5 frames.
    for (int i = 0; i < 5 && GameCanvas.screenState == 4; i++) {
      Harness.frame();
    }
  }

  /** A new game, then the player at a trigger's x until its script opens the screen. */
  private static void trigger(int x, int screen) throws Exception {
    MapPlayTest.newGame();
    enter(x);
    until(screen, 3);
  }

  /** Runs frames until the screen is the given one (at most n frames). */
  private static void until(int screen, int n) throws Exception {
    for (int i = 0; i < n && GameCanvas.screenState != screen; i++) {
      Harness.frame();
      Thread.sleep(1);
    }
    assertEquals(screen, GameCanvas.screenState);
  }

  private static void open() {
    // Screens.ready is set once the opening screen is fully shown; 20 frames at most.
    for (int i = 0; i < 20 && !Screens.ready; i++) {
      Harness.frame();
    }
    assertTrue(Screens.ready);
  }

  @Test
  public void triggerOpensDialogAndConfirmClosesIt() throws Exception {
    MapPlayTest.newGame();
    // A killed walker (record 1) stays out: the speaker is the special actor (record 2).
    MapPlayTest.actor(1).finish(false);
    enter(710);
    until(15, 3);
    open();
    assertTrue(GameCanvas.actorSlot[1] < 0);
    // The bottom box's border is drawn once it is open.
    assertEquals(Screens.palette[1], Harness.pixel(120, 243));
    Harness.press(-5);
    // The first line is longer than the box: confirm shows its next page.
    assertEquals(0, GameCanvas.dialogIndex);
    assertEquals(15, GameCanvas.screenState);
    // Each confirm shows one more page or line, up to 40 of them, until play resumes.
    for (int i = 0; i < 40 && GameCanvas.screenState != 4; i++) {
      Harness.press(-5);
    }
    assertEquals(4, GameCanvas.screenState);
    assertEquals(1, Stage.flags[0]);
    // The flag keeps the trigger from starting the script again.
    Harness.frames(3);
    assertEquals(4, GameCanvas.screenState);
  }

  @Test
  public void choiceStoresPickAndSteersScript() throws Exception {
    trigger(770, 18);
    open();
    // Up from the first option wraps to the last.
    Harness.press(-1);
    Harness.press(-5);
    assertEquals(3, ActorTypes.choiceSelections[0]);
    // Any pick but the first goes on to the centred line 4.
    until(15, 3);
    assertEquals(4, GameCanvas.dialogIndex);
    assertEquals(1, GameCanvas.textMode);
  }

  @Test
  public void choiceOfFiveKeepsThePickInView() throws Exception {
    MapPlayTest.newGame();
    // Five options, so the list scrolls inside its window.
    ActorTypes.choiceTexts[0] = new String[] {"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94"};
    enter(770);
    until(18, 3);
    open();
    // Down to the last option, then up to the first: the pick is still in the drawn window.
    for (int i = 0; i < 8; i++) {
      // Four presses down reach option 4; four presses up go back to option 0.
      Harness.press(i < 4 ? -2 : -1);
    }
    int pick = choice("choiceSel");
    int scroll = choice("choiceScroll");
    assertEquals(0, pick);
    // The pick is always within scroll..scroll+window-1.
    assertTrue(scroll <= pick && pick < scroll + choice("choiceWindow"));
  }

  /** Reads one of GameCanvas's private choice fields. */
  private static int choice(String name) throws Exception {
    Field field = GameCanvas.class.getDeclaredField(name);
    // The fields are private and static, so access is forced and get takes null.
    field.setAccessible(true);
    // Going through Number reads the field whatever its integer type.
    return ((Number) field.get(null)).intValue();
  }

  @Test
  public void cameraPanEndsBackInScript() throws Exception {
    trigger(830, 17);
    // The pan takes stepsLeft frames; 2 more are allowed as a margin.
    until(16, GameCanvas.stepsLeft + 2);
    // The camera ends within 8 px of x 1000.
    assertTrue(Math.abs((GameCanvas.cameraX >> 8) - 1000) < 8);
    // The script goes on: a flash, then frozen time in play, slow time, and line 5.
    Harness.frame();
    assertEquals(4, GameCanvas.screenState);
    assertTrue(Stage.freezeTime > 0 && GameCanvas.flashTimer > 0);
    until(15, 60);
    assertEquals(5, GameCanvas.dialogIndex);
    assertEquals(0, Stage.freezeTime);
    assertEquals(0, Stage.slowTime);
  }

  @Test
  public void mapScriptRunsItsStepsAndEnds() throws Exception {
    trigger(890, 19);
    until(4, 40);
    assertEquals(1, Stage.flags[3]);
    // The second map script runs in play; the left soft key skips to its end.
    assertEquals(1, GameCanvas.activeMapIndex);
    // Skipping leaves no map script active, which shows as -1.
    Harness.press(-6);
    assertEquals(-1, GameCanvas.activeMapIndex);
  }

  @Test
  public void doorLeadsToMapOneAndBack() throws Exception {
    MapPlayTest.newGame();
    // The special actor (record 2) is kept across doors: it comes back as it was left.
    MapPlayTest.actor(2).dir = -1;
    enter(1260);
    // A door change can take up to 300 frames.
    until(4, 300);
    assertEquals(1, GameCanvas.currentMap);
    assertEquals(64, GameCanvas.player.x >> 8);
    enter(10);
    until(4, 300);
    assertEquals(0, GameCanvas.currentMap);
    // Coming back puts the player at x 1220, not at 1260 where the door was entered.
    assertEquals(1220, GameCanvas.player.x >> 8);
    assertEquals(-1, MapPlayTest.actor(2).dir);
  }
}
