/*
 * The pause menu, the attribute screen and hiding the canvas are checked, each test starting from
 * play(), which answers the opening screens with keys until state 4. The tests act through Harness
 * key presses, pointer taps and frames. They read statics of GameCanvas, Shop, Player and
 * ActorTypes. rightmostLit measures how wide drawn content is by scanning the last frame's pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UiTest {
  /** A new game from the main menu (past its prompts), run until the map is in play. */
  private static GameCanvas play() throws InterruptedException {
    GameCanvas canvas = Harness.start();
    for (int i = 0; i < 400 && GameCanvas.screenState != 4; i++) {
      // In state 2 with a selection other than 0 and no no-save prompt, key -3 steps back.
      // Otherwise -5 answers states 22 and 2, and any other state just runs a frame, for at most
      // 400 rounds.
      if (GameCanvas.screenState == 2 && GameCanvas.menuIndex != 0 && !GameCanvas.noSaveShown) {
        Harness.press(-3);
      } else if (GameCanvas.screenState == 22 || GameCanvas.screenState == 2) {
        Harness.press(-5);
      } else {
        Harness.frame();
      }
    }
    assertEquals(4, GameCanvas.screenState);
    return canvas;
  }

  @Test
  public void pauseMenuResumesAndReturnsToMainMenuAfterConfirming() throws InterruptedException {
    play();
    Harness.press(-6);
    assertEquals(7, GameCanvas.screenState);
    // The first tap on the row "继续游戏" selects it (unless it is selected), the second confirms.
    Harness.canvas.pointerPressed(100, 110);
    Harness.canvas.pointerPressed(100, 110);
    Harness.frame();
    Harness.canvas.pointerReleased(100, 110);
    assertEquals(4, GameCanvas.screenState);
    Harness.press(-6);
    // From the pause menu, -2 then -5 opens state 9, and -7 returns to 7.
    Harness.press(-2);
    Harness.press(-5);
    assertEquals("help", 9, GameCanvas.screenState);
    Harness.press(-7);
    assertEquals("back from help", 7, GameCanvas.screenState);
    for (int i = 0; i < 2; i++) {
      // Two more -2 reach a row where the first -5 stays on 7 with actorData still set. A second
      // -5 goes to 2 and leaves actorData null.
      Harness.press(-2);
    }
    Harness.press(-5);
    assertEquals("asks first", 7, GameCanvas.screenState);
    assertTrue(ActorTypes.actorData != null);
    Harness.press(-5);
    assertEquals(2, GameCanvas.screenState);
    assertNull(ActorTypes.actorData);
  }

  @Test
  public void attributeMenuShowsCoinsAndItemsAndPagesThroughThem() throws InterruptedException {
    play();
    Item item = Item.create((short) 2, Tables.table[1][3]);
    GameCanvas.player.itemsByKey.put(item.key() + "", item);
    Player.bonusCount = 7;
    Harness.press(-7);
    assertEquals(20, GameCanvas.screenState);
    // A count of 7 gives a baseline, and 7777777 has more digits, so its rightmost lit pixel in
    // rows 292 to 311 must lie further right.
    int narrow = rightmostLit(292, 312);
    Player.bonusCount = 7777777;
    Harness.frame();
    assertTrue("the coin count is drawn", rightmostLit(292, 312) > narrow);
    Harness.press(-4);
    assertEquals(1, Shop.page);
    // Wrapping the list and the name in '|' makes the search match a whole entry, not part of a
    // longer name.
    assertTrue(item.getName().length() > 0 && ("|" + Shop.list + "|").indexOf("|" + item.getName() + "|") >= 0);
    // From page 1, two presses of -3 go to page 0 and then page 3.
    Harness.press(-3);
    Harness.press(-3);
    assertEquals("pages wrap round", 3, Shop.page);
    Harness.canvas.pointerPressed(150, 40);
    assertEquals("a tapped tab opens its page", 2, Shop.page);
    Harness.canvas.pointerPressed(210, 300);
    Harness.frame();
    Harness.canvas.pointerReleased(210, 300);
    assertEquals(4, GameCanvas.screenState);
  }

  @Test
  public void hidingOpensPauseMenuInPlayElsewhereSuspendsUntil5() throws InterruptedException {
    GameCanvas canvas = play();
    // In state 4, hiding opens 7 without suspending. After a restart and one frame, hiding
    // suspends instead, and -2 leaves it suspended with (0,0) black and lit pixels past x 120 in
    // rows 160 to 175. Only '5' resumes, to state 0.
    canvas.hideNotify();
    assertEquals(7, GameCanvas.screenState);
    assertFalse(GameCanvas.suspended);
    canvas = Harness.start();
    Harness.frame();
    canvas.hideNotify();
    assertTrue(GameCanvas.suspended);
    Harness.press(-2);
    assertTrue("the prompt on black", Harness.pixel(0, 0) == 0 && rightmostLit(160, 176) > 120);
    assertTrue("other keys do not resume", GameCanvas.suspended);
    Harness.press('5');
    assertFalse(GameCanvas.suspended);
    assertEquals(0, GameCanvas.screenState);
  }

  /** The rightmost x with a lit pixel in the rows top..bottom of the last frame. */
  private static int rightmostLit(int top, int bottom) {
    // Columns are scanned from 239 down to 0, each over rows top to bottom - 1. The first column
    // with a non-zero pixel is returned, or -1 if every pixel is 0.
    for (int x = 239; x >= 0; x--) {
      for (int y = top; y < bottom; y++) {
        if (Harness.pixel(x, y) != 0) {
          return x;
        }
      }
    }
    return -1;
  }
}
