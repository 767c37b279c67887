/*
 * Drives the front end through Harness, checking GameCanvas.screenState, menuIndex, helpPage,
 * Sound.musicOn and pixels of the last painted frame. The helpers build on one another: saved
 * resets the record store, prompt then starts the game and runs past the logo, menu answers the
 * prompt, and open moves along the menu. saved must run before Harness.start, because whether a
 * record exists decides which main menu item is selected first. Tests that turn music on stop it
 * at their end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The front end: logo, sound prompt, main menu, help, about, settings, exit, touch. */
public class FrontEndTest {
  private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

  /** Leaves the game record store with one record or none. */
  private static void saved(boolean exists) throws Exception {
    // The headless device must be up before a record store can be opened.
    Harness.device();
    RecordStore store = RecordStore.openRecordStore("SHADOW_WALKER2_GAME", true);
    RecordEnumeration records = store.enumerateRecords(null, null, false);
    while (records.hasNextElement()) {
      // Every record is deleted first, so a record from an earlier test never counts as a save.
      store.deleteRecord(records.nextRecordId());
    }
    if (exists) {
      // Only the record's existence is checked by these tests; its single byte is never read here.
      store.addRecord(new byte[1], 0, 1);
    }
    store.closeRecordStore();
  }

  /** A fresh start, past the logo, on the sound prompt. */
  private static void prompt(boolean save) throws Exception {
    saved(save);
    Harness.start();
    // The logo takes exactly 20 frames, as logoShowsTwentyFramesThenTheSoundPrompt checks frame by
    // frame.
    Harness.frames(20);
    assertEquals(22, GameCanvas.screenState);
  }

  /** On the main menu with music off and no save, so on item 0. */
  private static void menu() throws Exception {
    prompt(false);
    Harness.press(SOFT2);
    assertEquals(2, GameCanvas.screenState);
  }

  /** From the main menu's item 0, moves right to the item and opens it with the key. */
  private static void open(int item, int key) throws Exception {
    menu();
    for (int i = 0; i < item; i++) {
      // Each RIGHT moves menuIndex by one; the menu has items 0 to 5 and wraps.
      Harness.press(RIGHT);
    }
    Harness.press(key);
  }

  /** Help text of three pages (ten lines a page): initHelp keeps lines already there. */
  private static void threePagesOfHelp() {
    // At ten lines a page, 25 lines give pages 0, 1 and 2.
    GameCanvas.helpLines = new String[25];
    for (int i = 0; i < 25; i++) {
      GameCanvas.helpLines[i] = "" + i;
    }
  }

  private static void tap(int x, int y) {
    // The pointer is held for one frame, as Harness.press does with a key.
    Harness.canvas.pointerPressed(x, y);
    Harness.frame();
    Harness.canvas.pointerReleased(x, y);
  }

  /** True if anything but the black background was drawn in rows top..bottom-1. */
  private static boolean drawnIn(int top, int bottom) {
    for (int y = top; y < bottom; y++) {
      for (int x = 0; x < 240; x++) {
        // Harness.pixel masks off alpha, so black background reads as 0.
        if (Harness.pixel(x, y) != 0) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void logoShowsTwentyFramesThenTheSoundPrompt() throws Exception {
    Harness.start();
    Harness.frames(19);
    assertEquals(0, GameCanvas.screenState);
    assertEquals(0xffffff, Harness.pixel(0, 0));
    assertEquals(0x404040, Harness.pixel(120, 160));
    Harness.frame();
    assertEquals(22, GameCanvas.screenState);
    Harness.frame();
    // The prompt is painted only on the frame after the screen switches.
    assertEquals(0x103010, Harness.pixel(0, 0));
  }

  @Test
  public void confirmOnThePromptTurnsMusicOnAndOffersANewGameWithoutSave() throws Exception {
    prompt(false);
    Harness.press(FIRE);
    assertEquals(2, GameCanvas.screenState);
    assertTrue(Sound.musicOn);
    assertEquals(0, GameCanvas.menuIndex);
    Sound.stop();
  }

  @Test
  public void backOnThePromptTurnsMusicOffAndOffersContinueWithASave() throws Exception {
    prompt(true);
    Harness.press(SOFT2);
    assertEquals(2, GameCanvas.screenState);
    assertFalse(Sound.musicOn);
    assertEquals(1, GameCanvas.menuIndex);
  }

  @Test
  public void mainMenuWrapsBothWays() throws Exception {
    menu();
    Harness.press(LEFT);
    // LEFT from item 0 wraps to the last item, 5.
    assertEquals(5, GameCanvas.menuIndex);
    Harness.press(RIGHT);
    assertEquals(0, GameCanvas.menuIndex);
  }

  @Test
  public void helpPagesStayInsideAndBackReturns() throws Exception {
    threePagesOfHelp();
    open(2, FIRE);
    assertEquals(9, GameCanvas.screenState);
    Harness.frame();
    Harness.press(RIGHT);
    assertEquals(1, GameCanvas.helpPage);
    Harness.press(RIGHT);
    // Paging past the last page keeps helpPage at 2; likewise the three LEFTs below stop at 0.
    Harness.press(RIGHT);
    assertEquals(2, GameCanvas.helpPage);
    Harness.press(LEFT);
    Harness.press(LEFT);
    Harness.press(LEFT);
    assertEquals(0, GameCanvas.helpPage);
    Harness.press(SOFT2);
    assertEquals(2, GameCanvas.screenState);
  }

  @Test
  public void aboutScrollsItsCreditsUpAndBackReturns() throws Exception {
    open(3, SOFT1);
    assertEquals(10, GameCanvas.screenState);
    Harness.frame();
    // On the first frame the credits are still below rows 250 to 280; ten frames later they have
    // scrolled up into them.
    assertFalse(drawnIn(250, 280));
    Harness.frames(10);
    assertTrue(drawnIn(250, 280));
    Harness.press(SOFT2);
    assertEquals(2, GameCanvas.screenState);
  }

  @Test
  public void settingsApplyOnConfirmAndBackKeepsTheSetting() throws Exception {
    open(4, FIRE);
    assertEquals(21, GameCanvas.screenState);
    // With music off, settings opens on item 1; UP moves to item 0 and FIRE turns music on.
    assertEquals(1, GameCanvas.menuIndex);
    Harness.press(UP);
    Harness.press(FIRE);
    assertEquals(2, GameCanvas.screenState);
    assertTrue(Sound.musicOn);
    // menuIndex is set directly so FIRE reopens settings; DOWN then SOFT2 must leave music as it
    // was.
    GameCanvas.menuIndex = 4;
    Harness.press(FIRE);
    Harness.press(DOWN);
    Harness.press(SOFT2);
    assertEquals(2, GameCanvas.screenState);
    assertTrue(Sound.musicOn);
    Sound.stop();
  }

  @Test
  public void exitAsksThenBackReturnsAndConfirmStopsTheLoop() throws Exception {
    open(5, FIRE);
    assertEquals(8, GameCanvas.screenState);
    Harness.press(SOFT2);
    assertEquals(2, GameCanvas.screenState);
    assertTrue(GameCanvas.running);
    GameCanvas.menuIndex = 5;
    Harness.press(FIRE);
    // The first FIRE reopens the exit prompt and the second confirms it, clearing running.
    Harness.press(FIRE);
    assertFalse(GameCanvas.running);
  }

  @Test
  public void touchZonesPressTheirKeys() throws Exception {
    prompt(false);
    // Each tap stands for a key: this bottom-left one acts as FIRE, (170, 190) as RIGHT, (60, 190)
    // as LEFT, (130, 300) and (100, 300) page help, and (220, 310) goes back.
    tap(20, 310);
    assertEquals(2, GameCanvas.screenState);
    assertTrue(Sound.musicOn);
    tap(170, 190);
    assertEquals(1, GameCanvas.menuIndex);
    tap(60, 190);
    tap(170, 190);
    tap(170, 190);
    threePagesOfHelp();
    tap(10, 310);
    assertEquals(9, GameCanvas.screenState);
    Harness.frame();
    tap(130, 300);
    assertEquals(1, GameCanvas.helpPage);
    tap(100, 300);
    assertEquals(0, GameCanvas.helpPage);
    tap(220, 310);
    assertEquals(2, GameCanvas.screenState);
    Sound.stop();
  }
}
