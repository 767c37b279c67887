/*
 * Runs the whole game as a screen state machine driven by a thread that repaints about every 80
 * ms; paint calls the update for the current screenState and then that screen's draw, but only if
 * the update did not switch screens. setScreen tears down the outgoing screen, then sets up the
 * incoming one, so every transition goes through it. A level is entered through the loading
 * screen: a separate thread runs the load stages to 100 while paint fills a progress bar, and
 * updateLoading then places the player according to mode (new game, saved game or map transition).
 * Actors live in a fixed pool of 80 slots linked into active and free lists, and updateActors
 * activates or drops them each frame by overlap with the camera view. A second constructor first
 * decrypts a bundled resource, shows the splash image it contains for a fixed time and then hands
 * control to the MIDlet.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
  /**
   * The player actor; resetActorPool keeps this one object across maps and always puts it in actor
   * slot 0.
   */
  public static Player player;
  /**
   * Screen id dispatched by paint, for example 2 main menu, 3 loading, 4 play, 7 pause, 15 dialog,
   * 16 stage script, 17 camera pan, 18 choice, 20 sub screen.
   */
  public static int screenState;
  /**
   * Screen that was current before the last setScreen call; Back handlers pass it to setScreen to
   * return there.
   */
  public static int lastScreenState;
  /**
   * Graphics of the frame being painted, kept so setup code such as initChoice can read font
   * metrics outside paint.
   */
  public static Graphics screenGraphics;
  public static DirectGraphics directGraphics;
  public static boolean ready;
  /**
   * Frames spent on the current screen; setScreen resets it to 0, the logo uses it as a timer and
   * the about screen as a scroll offset.
   */
  public static int frameCounter;
  public static ActorTypes resources;
  public static TileMap sceneMap;
  public static GameCanvas instance;
  private static Image logoImage;
  public static Image loadingImage;
  public static Image loadingBar;
  public static Image loadingText;
  public static AnimSprite menuPopup;
  /**
   * Y position of the selected main menu item and of its arrow row.
   */
  public static int textY;
  public static String[] menuItems;
  public static final String[] pauseMenuItems;
  /**
   * Selected row, shared by the main menu, pause menu and options screen; each screen's setup
   * resets it.
   */
  public static int menuIndex;
  public static boolean noSaveShown;
  public static String noSaveText;
  public static boolean deleteConfirmShown;
  public static String deleteSaveText;
  /**
   * Advanced by the loader thread from 0 to 100, one step per tickStage call.
   */
  private static int loadStage;
  /**
   * Fake progress shown on the loading screen; grows by one per painted frame, independent of
   * loadStage.
   */
  private static int loadPercent;
  /**
   * Camera pan speed in 8.8 fixed point: 1280 is 5 pixels per frame.
   */
  public static int zoom;
  /**
   * Per-frame pan deltas in 8.8 fixed point, derived by computeCamera from zoom and the pan
   * direction.
   */
  public static int stepX;
  public static int stepY;
  public static int targetX;
  public static int targetY;
  /**
   * Current pan position of the screen centre in 8.8 fixed point.
   */
  public static int cameraX;
  public static int cameraY;
  /**
   * Frames left in the current camera pan; at zero stepCamera hands over to the script screen.
   */
  public static int stepsLeft;
  /**
   * How updateLoading places the player: 0 new game, 1 saved game, 2 transition from another map.
   */
  public static byte mode;
  private static int playerActorId;
  /**
   * Top-left corner and size of the loading image, centred on the 240 by 320 screen.
   */
  public static int loadX;
  public static int loadY;
  public static int loadWidth;
  public static int loadHeight;
  public static String[] helpLines;
  private static int helpPageCount;
  public static int helpPage;
  public static boolean confirmExit;
  public static Image soundImage;
  /**
   * Dialog layout: 0, 2 and 3 use a window at the bottom, 1 a window in the middle; 2 also presses
   * confirm by itself after 18 idle frames.
   */
  public static short textMode;
  public static short dialogActorId;
  public static short dialogStyle;
  public static short dialogPortrait;
  public static short dialogIndex;
  public static Actor dialogActor;
  private static String dialogText;
  private static short[] dialogSigns;
  private static int textColor;
  private static int savedColor;
  /**
   * First character of the page being shown; textEnd is one past the last and is cut short by the
   * text drawing when the page fills its lines.
   */
  private static int textStart;
  private static int textEnd;
  private static int[] dialogBox;
  private static int[] choiceBox;
  /**
   * Frames without confirm in text mode 2, used to advance the page automatically.
   */
  private static int idleFrames;
  public static int textState;
  private static int choiceSel;
  private static String[] choiceTexts;
  private static String choiceTitle;
  public static byte choiceId;
  private static short[] choiceSigns;
  /**
   * Visible choice rows (2 or 3); choiceCount is the total and choiceScroll the first visible row.
   */
  private static byte choiceWindow;
  private static byte choiceCount;
  private static byte choiceScroll;
  public static AnimSprite dialogPopup;
  /**
   * Set when the canvas is hidden outside the play, pause and sub screens; paint then only shows a
   * resume prompt until confirm is released.
   */
  public static boolean suspended;
  /**
   * While true every key event is dropped before mapping.
   */
  public static boolean locked;
  /**
   * The main loop runs while true; clearing it makes run exit the application.
   */
  public static boolean running;
  private static int[] animData;
  private static int[] animSeq;
  public static int previousMap;
  public static int currentMap;
  /**
   * Doubly linked lists over actor slots: activeHead starts the active list, freeHead the free
   * list, -1 ends both.
   */
  public static int[] nextActor;
  public static int[] prevActor;
  public static int activeHead;
  public static int freeHead;
  /**
   * Next slot in the draw order list that drawActors rebuilds each frame.
   */
  public static int[] sortNext;
  /**
   * Shared walk cursor: loops over actors read the next slot before stepping the current one, so
   * an actor can leave the active list during its own step without breaking the walk.
   */
  public static int drawNext;
  /**
   * Slot of each actor record, or -1 while that actor is not active.
   */
  public static short[] actorSlot;
  /**
   * Per actor record, the bit mask of map cells its box covers, built by computeActorMask on map
   * entry.
   */
  public static long[] actorMask;
  public static Actor[] actors;
  /**
   * Class id used when an actor is spawned with a negative id; spawnActorOfType resets it to -1
   * once used.
   */
  public static int pendingClass;
  /**
   * Frames left for the screen flash; drawSceneLayers fills the screen with flashColor whenever
   * the decremented value is divisible by flashPeriod.
   */
  public static int flashTimer;
  public static int flashPeriod;
  public static int flashColor;
  /**
   * Map name banner state: showTitle turns it on, titleY is the slide offset, titlePhase 0 slides
   * in, 1 waits titleWait frames, 2 slides out.
   */
  public static boolean showTitle;
  public static int titleY;
  public static int titlePhase;
  public static int titleWait;
  public static String[] mapNames;
  public static boolean needRedraw;
  /**
   * Index into the per-group ActorTypes tables for the running actor script, or -1 when none runs.
   */
  public static int activeMapIndex;
  /**
   * Step and frame counters of the running actor script; -1 means none has started.
   */
  public static int mapStep;
  public static int mapFrame;
  public static int followSlot;
  public static Actor followActor;
  private static int entryX;
  private static int entryY;
  private static int entryFacing;
  private static boolean entryFlag;
  /**
   * Saved actor values per map; keys are packStateKey results as decimal strings, values the short
   * arrays built by saveActorScripts.
   */
  public static Hashtable savedStates;
  public static Image[] hudImages;
  public static Image[] borderImages;
  public static Image[] numberImages;
  /**
   * Touch rectangles as left, top, right, bottom and a value; for the options zones the value is
   * the menu row the zone selects.
   */
  public static final short[][] hotZones;
  /**
   * Touch rectangles for the four pause menu rows, in the same layout as hotZones.
   */
  private static final short[][] menuZones;
  /**
   * Twenty strings filled by loadStringTable and then run through decodeString one per splash
   * frame.
   */
  private static String[] decodedStrings;
  /**
   * Holds the packed resource read at class load; loadStringTable replaces it with the decrypted
   * bytes and then drops it.
   */
  private static byte[] encryptedData;
  /**
   * Counts splash paints; each of the first 20 decodes one decodedStrings entry.
   */
  private int titleCharIndex = 0;
  /**
   * Splash timing: each shown frame adds frameDelay to elapsedTime until it reaches totalTime.
   */
  private int frameDelay;
  private long totalTime;
  private static long elapsedTime;
  private static MIDlet midlet;
  private Image splashImage;
  /**
   * First byte that decryptData requires of packed data.
   */
  private byte magicByte = 2;
  /**
   * RC4 permutation and its two indices, carried between rc4Crypt calls so the key stream
   * continues.
   */
  private final byte[] rc4State = new byte[256];
  private int rc4I;
  private int rc4J;
  /**
   * Digest chaining values, bit count of completed blocks, partial block buffer and message
   * schedule; shaInit allocates the arrays and shaFinish drops them.
   */
  private int shaH0;
  private int shaH1;
  private int shaH2;
  private int shaH3;
  private int shaH4;
  private long shaCount;
  private int shaBufLen;
  private byte[] shaBuf;
  private int[] shaW;
  /**
   * 0 while the splash runs; advanceStage makes it 1 and the first hideNotify after that makes it
   * 2; several helpers return nothing while it is below 1.
   */
  private static int initStage;
  /**
   * checkSeed19, checkSeed16 and checkSeed13 are compared by the checkSeedMatch methods against
   * hashes of decodedStrings entries.
   */
  private static int checkSeed0 = 456141970;
  private static long checkSeed1 = -108680866;
  private static int checkSeed2 = 3173050;
  private static long checkSeed3 = 1294978629;
  private static int checkSeed4 = 3172254;
  private static long checkSeed5 = 19526;
  private static int checkSeed6 = -126577053;
  private static long checkSeed7 = 19526;
  private static int checkSeed8 = -719476307;
  private static long checkSeed9 = 1031547196;
  private static int checkSeed10 = -575189877;
  private static long checkSeed11 = 1779230842;
  private static int checkSeed12 = 466668252;
  private static long checkSeed13 = 831618647;
  private static int checkSeed14 = 423502028;
  private static long checkSeed15 = 154875313;
  private static int checkSeed16 = -1867857405;
  private static long checkSeed17 = 163930757;
  private static int checkSeed18 = -575189877;
  private static long checkSeed19 = -1867857405;

  static {
    // Arrays for the splash data must exist before the resource is read at the end of this block.
    decodedStrings = new String[20];
    encryptedData = new byte[1925];
    initStage = 0;
    ready = false;
    Bootstrap.init();
    // ActorTypes is loaded here, before any instance exists; the constructor then calls its other
    // loaders on this object.
    resources = ActorTypes.load();
    textY = 184;
    menuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e", "\u8bbe\u7f6e", "\u9000\u51fa"};
    pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u8bbe\u7f6e", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    noSaveText = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
    deleteSaveText = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
    zoom = 1280;
    playerActorId = 0;
    helpPage = 0;
    int[] colors = {255, 255, 65280, 16711680, 16777215};
    Font[] fonts = {Fonts.smallFont, Fonts.mediumFont, Fonts.largeFont};
    int[] faceIndices = {0, 1, 2};
    int[] styleIndices = {0, 1, 2};
    int[] sizeIndices = {0, 1, 2};
    suspended = false;
    running = true;
    // -1 means no map was loaded yet, so advanceLoadStage releases no previous map's animations on
    // the first load.
    previousMap = -1;
    currentMap = 0;
    // Every actor table is sized to the 80 slot pool that resetActorLists links.
    actors = new Actor[80];
    nextActor = new int[80];
    prevActor = new int[80];
    sortNext = new int[80];
    TileMap.init();
    pendingClass = -1;
    flashPeriod = 2;
    flashColor = 16777215;
    mapNames = new String[]{"\u5f71  \u4e4b  \u9601", "\u8482 \u6cd5 \u5c3c \u6559 \u5802",
        "\u57c3 \u7ef4 \u5c14 \u68ee \u6797", "\u8fbe  \u514b  \u53f7", "\u95ea \u7535 \u5e73 \u539f",
        "\u9f99 \u4e4b \u5ce1 \u8c37", "\u5e7d  \u7075  \u53f7", "\u5f71  \u4e4b  \u9601"};
    needRedraw = true;
    savedStates = new Hashtable();
    int[] touchArea = {29, 213, 176, 76};
    hotZones = new short[][]{{0, 295, 40, 320, 0}, {200, 295, 240, 320, 0}, {54, 184, 75, 205, 0}, {0, 303, 24, 320, 0}, {162, 182, 185, 205, 0}, {100, 106, 139, 123, 0}, {98, 130, 142, 143, 1}, {85, 296, 120, 311, 0}, {123, 297, 150, 314, 1}, {11, 94, 42, 210, 0}, {196, 94, 230, 210, 0}};
    menuZones = new short[][]{{80, 105, 150, 125, 0}, {80, 125, 150, 145, 1}, {80, 145, 150, 165, 2}, {80, 165, 150, 185, 3}};

    // A missing or short resource is ignored here; decryptData later rejects the buffer and
    // loadStringTable then destroys the MIDlet.
    try {
      InputStream stream = "".getClass().getResourceAsStream("/_bb");
      stream.read(encryptedData);
      stream.close();
    } catch (Exception e) {
    }
  }

  /**
   * Loads type tables, animation sets, levels and UI resources in that order, enters the logo
   * screen with music off and starts the game thread; run enters the main loop only if initStage
   * is already at least 1, which the splash sets before handing over.
   */
  public GameCanvas() {
    resources.loadTypes();
    // Screen 0 is set before Stage and the remaining loaders run, so the logo is current as soon
    // as painting starts.
    setScreen(0);
    Stage.init();
    resources.loadAnimSets();
    resources.loadLevels();
    new UiResources();
    Tables.init();
    Sound.musicOn = false;
    Sound.load("/bin/s.bin", (byte)4);
    instance = this;
    this.restartThread();
  }

  /**
   * Every screen change goes through here: the first switch frees what the outgoing screen held,
   * the second prepares the incoming one, and TileMap is told to redraw. Setting the same screen
   * again runs both its teardown and its setup.
   */
  public static final void setScreen(int screen) {
    lastScreenState = screenState;
    frameCounter = 0;
    // Teardown is chosen by the screen being left, which lastScreenState now holds.
    switch (lastScreenState) {
      case 0:
        clearLogo();
        break;
      case 2:
        clearMenuImage();
        break;
      case 3:
        releaseLoadingImages();
        break;
      case 7:
        resetConfirmFlag();
        break;
      // Leaving the about screen drops helpLines, so initHelp builds the help text again instead
      // of reusing the about lines.
      case 10:
        clearHelp();
        break;
      case 15:
        clearTextDialog();
        break;
      case 16:
        resetStage();
        break;
      case 18:
        resetStageChoice();
        break;
      case 20:
        runGc();
        break;
      default:
        break;
    }

    screenState = screen;
    // Screens without a case here, such as 4 after a pause or 16, keep whatever state they already
    // had.
    switch (screen) {
      case 0:
        loadLogo();
        break;
      case 2:
        loadMainMenu();
        break;
      case 3:
        initLoading();
        break;
      case 4:
        initPlay();
        break;
      case 7:
        resetConfirm();
        break;
      case 9:
        initHelp();
        break;
      case 10:
        initAbout();
        break;
      case 15:
        initTextDialog();
        break;
      case 17:
        computeCamera();
        break;
      case 18:
        initChoice();
        break;
      case 20:
        stopMusic();
        break;
      case 21:
        initOptions();
        break;
      default:
        break;
    }

    TileMap.needsRedraw = true;
  }

  private static void loadLogo() {
    logoImage = Rand.loadImage("logo");
  }

  private static void clearLogo() {
    logoImage = null;
  }

  /**
   * 20 frames at about 80 ms each keep the logo up for roughly 1.6 seconds before the sound
   * prompt.
   */
  private static void tickLogo() {
    ++frameCounter;
    if (frameCounter >= 20) {
      setScreen(22);
    }

  }

  private static void drawLogo(Graphics graphics) {
    clearScreen(graphics, 16777215);
    if (logoImage != null) {
      graphics.drawImage(logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }

  }

  /**
   * Reuses logoImage for the menu background; the default row is 1, which updateSoundPrompt
   * changes to 0 when no save exists.
   */
  private static void loadMainMenu() {
    logoImage = Rand.loadImage("mainMenu");
    menuIndex = 1;
    Sound.play(MusicIds.trackFor(-1), -1);
  }

  private static void clearMenuImage() {
    logoImage = null;
  }

  private static void updateMainMenu() {
    navigateMenu(menuItems.length);
    handleMenuKeys(menuIndex);
  }

  /**
   * Only the selected item is drawn, between the arrow row; the item text and prompts are skipped
   * while menuPopup is in state 0.
   */
  private static void drawMainMenu(Graphics graphics) {
    clearScreen(graphics, 0);
    if (logoImage != null) {
      graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      Rand.drawText(graphics, Fonts.softKeyLabels[0], 0, 320, Graphics.BOTTOM | Graphics.LEFT, 16764672, 9262607);
      Rand.drawText(graphics, " <<                         >> ", 120, textY, Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
    }

    if (menuPopup != null && menuPopup.state == 0) {
      return;
    }

    Font font = graphics.getFont();
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    Rand.drawText(graphics, menuItems[menuIndex], 120, textY, Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
    graphics.setFont(font);
    if (noSaveShown) {
      Rand.drawPrompt(graphics, noSaveText, null, null, 240895, 0);
      Rand.drawText(graphics, Fonts.softKeyLabels[0], 0, 320, Graphics.BOTTOM | Graphics.LEFT, 16764023, -1);
    }

    if (deleteConfirmShown) {
      Rand.drawPrompt(graphics, deleteSaveText, "\u786e\u5b9a", "\u53d6\u6d88", 240895, 0);
    }

  }

  /**
   * Moves menuIndex with wrap-around: the main menu uses key bits 4 and 8, other screens 1 and 2.
   * Returns true for a move to the previous row and while a main menu prompt is open, which also
   * blocks navigation; a move to the next row returns false. Example with 6 items: index 0 and key
   * 4 gives 5, index 5 and key 8 gives 0.
   */
  public static final boolean navigateMenu(int count) {
    if (screenState == 2) {
      if (noSaveShown) {
        return true;
      }

      if (deleteConfirmShown) {
        return true;
      }

      if (Keys.isPressed(4)) {
        if (menuIndex == 0) {
          menuIndex = count - 1;
        } else {
          --menuIndex;
        }

        return true;
      }

      if (Keys.isPressed(8)) {
        if (menuIndex == count - 1) {
          menuIndex = 0;
        } else {
          ++menuIndex;
        }
      }
    } else {
      if (Keys.isPressed(1)) {
        if (menuIndex == 0) {
          menuIndex = count - 1;
        } else {
          --menuIndex;
        }

        return true;
      }

      if (Keys.isPressed(2)) {
        if (menuIndex == count - 1) {
          menuIndex = 0;
        } else {
          ++menuIndex;
        }
      }
    }

    return false;
  }

  /**
   * Confirm (20480) and Back (8192) first serve an open prompt; only with no prompt does confirm
   * act on the selected row.
   */
  public static final void handleMenuKeys(int selected) {
    if (noSaveShown) {
      if (Keys.isPressed(20480)) {
        noSaveShown = false;
      }

    } else if (deleteConfirmShown) {
      if (Keys.isPressed(20480)) {
        // Confirming the delete prompt starts a new game exactly as row 0 does when there is no
        // save.
        resetMapData();
        mode = 0;
        enterScene(0);
        deleteConfirmShown = false;
      } else if (Keys.isPressed(8192)) {
        deleteConfirmShown = false;
      }

    } else {
      if (Keys.isPressed(20480)) {
        switch (selected) {
          case 0:
            if (SaveManager.hasSavedGame()) {
              deleteConfirmShown = true;
              return;
            }

            resetMapData();
            mode = 0;
            enterScene(0);
            return;
          case 1:
            // On success mode 1 makes updateLoading restore the player from SaveManager data in
            // currentMap.
            if (SaveManager.loadRecord("SHADOW_WALKER2_GAME", 1)) {
              mode = 1;
              enterScene(currentMap);
              return;
            }

            noSaveShown = true;
            return;
          case 2:
            setScreen(9);
            return;
          case 3:
            setScreen(10);
            return;
          case 4:
            setScreen(21);
            return;
          case 5:
            setScreen(8);
            break;
          default:
            break;
        }
      }

    }
  }

  /**
   * Confirm ends the main loop, and run then exits the application; the map is unloaded first only
   * when the previous screen was the pause menu. Back returns to the previous screen.
   */
  private static void updateExitConfirm() {
    if (Keys.isPressed(20480)) {
      if (lastScreenState == 7) {
        unloadMap(true);
      }

      running = false;
    } else if (Keys.isPressed(8192)) {
      setScreen(lastScreenState);
    }

  }

  private static void drawExitConfirm(Graphics graphics) {
    clearScreen(graphics, 0);
    Rand.drawText(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 240895, -1);
    drawBars(graphics, 25);
    drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de", 240895, 0);
  }

  /**
   * Resets the clip to the full screen first, so earlier clipping cannot hide the labels; a null
   * label is skipped.
   */
  public static final void drawSoftKeys(Graphics graphics, String left, String right, int color, int outline) {
    graphics.setClip(0, 0, 240, 320);
    if (left != null) {
      Rand.drawText(graphics, left, 0, 320 - Fonts.lineHeight, Graphics.TOP | Graphics.LEFT, color, outline);
    }

    if (right != null) {
      Rand.drawText(graphics, right, 240, 320 - Fonts.lineHeight, Graphics.TOP | Graphics.RIGHT, color, outline);
    }

  }

  /**
   * Fills a full-width band and restores the full-screen clip.
   */
  public static final void fillRectBand(Graphics graphics, int color, int y, int height) {
    graphics.setClip(0, y, 240, height);
    graphics.setColor(color);
    graphics.fillRect(0, y, 240, height);
    graphics.setClip(0, 0, 240, 320);
  }

  /**
   * Draws black bands of the given height at top and bottom, each edged by three lines of
   * different shades towards the screen centre.
   */
  public static final void drawBars(Graphics graphics, int height) {
    fillRectBand(graphics, 0, 0, height);
    graphics.setColor(11387335);
    graphics.drawLine(0, height + 2, 240, height + 2);
    graphics.setColor(12897486);
    graphics.drawLine(0, height + 1, 240, height + 1);
    graphics.setColor(14279397);
    graphics.drawLine(0, height, 240, height);
    fillRectBand(graphics, 0, 320 - height, height);
    graphics.setColor(11387335);
    graphics.drawLine(0, 320 - height, 240, 320 - height);
    graphics.setColor(12897486);
    graphics.drawLine(0, 320 - height - 1, 240, 320 - height - 1);
    graphics.setColor(14279397);
    graphics.drawLine(0, 320 - height - 2, 240, 320 - height - 2);
  }

  // Runs the level loading stages on a background thread until they reach 100.
  private static void startLoadingThread() {
    (new Thread() {
      // advanceLoadStage does work only at a few stage values, so this makes 100 calls in all; an
      // exception stops the thread below 100 and tickLoading then never reaches updateLoading.
      public final void run() {
        try {
          while(GameCanvas.getLoadStage() < 100) {
            GameCanvas.tickStage();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }).start();
  }

  /**
   * Starts a camera pan from the screen centre to targetX/targetY, all in 8.8 fixed point.
   * Example: zoom 1280 moves 5 pixels a frame, so a target 100 pixels away gives stepsLeft 20.
   */
  private static void computeCamera() {
    // Adds half the 240 by 320 screen so the pan works on the view centre rather than its corner.
    cameraX = Camera.x + 120 << 8;
    cameraY = Camera.y + 160 << 8;
    int angle = Rand.angleTo(targetX - cameraX, targetY - cameraY);
    stepX = Rand.cosStep(zoom, angle);
    stepY = Rand.sinStep(zoom, angle);
    if (zoom <= 0) {
      zoom = 1280;
    }

    stepsLeft = Rand.dist(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (zoom >> 8);
  }

  /**
   * One pan frame; the camera is set to the integer part of the 8.8 position before the view
   * refreshes.
   */
  private void stepCamera() {
    if (stepsLeft == 0) {
      setScreen(16);
    } else {
      --stepsLeft;
      cameraX += stepX;
      cameraY += stepY;
      Camera.setTarget(cameraX >> 8, cameraY >> 8);
      refreshView();
    }
  }

  private void drawSceneFrame(Graphics graphics) {
    drawGameWorld(graphics);
  }

  /**
   * Rebuilds all actor state for the freshly loaded map: fresh pool and lists, every record
   * inactive with its cell mask, then the player in slot 0, camera placed and the actors in view
   * activated. actorSlot and actorMask must already be allocated for ActorTypes.actorCount
   * records.
   */
  public static final void enterMap() {
    resetActorPool();
    resetActorLists();

    for(int i = 0; i < ActorTypes.actorCount; ++i) {
      actorSlot[i] = -1;
      readActorBox(i, Actor.tmpBox);
      actorMask[i] = computeActorMask(Actor.tmpBox);
    }

    Actor.stateCount = 0;
    Camera.moved = false;
    Screens.reset();
    // freeHead is 0 after resetActorLists and slot 0 holds the player, so the player takes slot 0.
    activateActor(playerActorId, true);
    player.enter();
    Stage.ready = false;
    player.postUpdate();
    Camera.moveToTarget(false);
    Stage.slowTime = 0;
    Stage.freezeTime = 0;
    needRedraw = true;
    Screens.scrollX = 0;
    Screens.barHeight = 0;
    Keys.clear();
    // The map is built around the camera before the first updateActors, which needs sceneMap for
    // the view.
    sceneMap.update(Camera.x, Camera.y, needRedraw);
    System.gc();
    Shop.player = player;
    updateActors();
  }

  /**
   * Runs once when loading finishes. The banner restarts, and the player is placed by mode: 0 at
   * the map start with an immediate save, 1 from SaveManager data plus the saved actor states, 2
   * at the entry point stored by saveActorStates.
   */
  public static final void updateLoading() {
    startTitleBanner();
    switch(mode) {
      case 0:
        enterMap();
        player.update();
        Camera.setTarget(player.x >> 8, player.y >> 8);
        Camera.clamp();
        player.postUpdate();
        Camera.moveToTarget(false);
        // Entering the map can already have switched to a dialog, script or choice screen; play is
        // set only if none did.
        if (screenState != 15 && screenState != 16 && screenState != 18) {
          setScreen(4);
        }

        SaveManager.saveRecord("SHADOW_WALKER2_GAME", 1);
        break;
      case 1:
        enterMap();
        player.load(SaveManager.gameData);
        player.setState(SaveManager.playerState, false);
        player.x = SaveManager.gameData.x;
        player.y = SaveManager.gameData.y;
        player.postUpdate();
        Camera.moveToTarget(false);
        Camera.setTarget(player.x >> 8, player.y >> 8);
        Camera.moved = false;
        Camera.clamp();
        player.postUpdate();
        Camera.moveToTarget(false);
        restoreSavedStates(currentMap);
        if (screenState != 15 && screenState != 16 && screenState != 18) {
          setScreen(4);
        }
        break;
      case 2:
        enterMap();
        player.setState(player.vars[37], false);
        player.setPosition(entryX, entryY);
        player.face(player.facingFor(entryFacing));
        player.setAction(0, -1, true);
        updateActors();
        restoreSavedStates(currentMap);
        player.postUpdate();
        Camera.moveToTarget(false);
        // A transition with entryFlag set continues on the script screen instead of play.
        if (entryFlag) {
          setScreen(16);
          break;
        }

        setScreen(4);
        break;
      default:
        break;
    }

    // Stage flags whose state is 2 are cleared on every map entry.
    for(int i = 0; i < Stage.flags.length; ++i) {
      if (Stage.states[i] == 2) {
        Stage.flags[i] = 0;
      }
    }

    Keys.clear();
    Camera.moveToTarget(false);
    Sound.play(MusicIds.trackFor(currentMap), -1);
  }

  /**
   * Sound stops, HUD images are loaded if still missing, counters reset and the loader thread
   * starts; the image is centred, for example 200 by 40 gives loadX 20 and loadY 140.
   */
  private static void initLoading() {
    Sound.stop();
    loadSprites();
    loadStage = 0;
    loadPercent = 0;
    loadingImage = Rand.loadImage("loading");
    loadWidth = loadingImage.getWidth();
    loadHeight = loadingImage.getHeight();
    loadX = (240 - loadWidth) / 2;
    loadY = (320 - loadHeight) / 2;
    startLoadingThread();
  }

  private static void releaseLoadingImages() {
    Screens.dispose();
    loadingImage = null;
    loadingBar = null;
    loadingText = null;
    System.gc();
  }

  /**
   * The bar needs at least 100 frames, about 8 seconds, even when loading is faster; only when
   * both counters reach 100 does updateLoading run, and it leaves this screen.
   */
  private static void tickLoading() {
    ++loadPercent;
    loadPercent = Math.min(100, loadPercent);
    if (loadPercent >= 100 && loadStage >= 100) {
      loadPercent = 0;
      updateLoading();
    }

  }

  /**
   * Images freed elsewhere are reloaded here, and a frame that reloads one skips drawing it.
   */
  private static void drawLoading(Graphics graphics) {
    clearScreen(graphics, 0);
    if (loadingImage == null) {
      loadingImage = Rand.loadImage("loading");
    } else {
      graphics.drawImage(loadingImage, loadX, loadY, 0);
    }

    if (loadingBar == null) {
      loadingBar = Rand.loadImage("loading2");
    } else {
      // The bar is revealed by a clip loadPercent percent wide; for example a 180 pixel bar at 50
      // shows 90 pixels.
      graphics.setClip((240 - loadingBar.getWidth()) / 2, 0, loadPercent * loadingBar.getWidth() / 100, 320);
      graphics.drawImage(loadingBar, loadX, loadY, 0);
    }

    graphics.setClip(0, 0, 240, 320);
    if (loadingText == null) {
      loadingText = Rand.loadImage("loading3");
    } else {
      graphics.drawImage(loadingText, 120, 290, Graphics.VCENTER | Graphics.HCENTER);
    }

    Rand.drawText(graphics, (new StringBuffer()).append(loadPercent).append("%").toString(), 120, 298, Graphics.BOTTOM | Graphics.HCENTER, 16764672, 9262607);
  }

  private static void drawLoadingFrame(Graphics graphics) {
    drawLoading(graphics);
  }

  /**
   * Help lines are split to 210 pixels in the small font and kept until the about screen replaces
   * or clears them; the page always restarts at 0.
   */
  public static final void initHelp() {
    if (helpLines == null) {
      helpLines = Rand.splitText("\u6309\u952e\u64cd\u4f5c|\u65b9\u5411\u952e\u4e0a(\u62162\u952e):\u8df3\u8dc3 \u7a7a\u4e2d\u65f6\u518d\u6b21\u6309\u4e0a\u952e\uff1a\u4e8c\u6bb5\u8df3 \u65b9\u5411\u952e\u4e0b(\u62168\u952e)\uff1a\u8e72\u4e0b \u8e72\u4e0b\u65f6\u6309\u5de6\u53f3\u952e\uff1a\u6ed1\u94f2 \u65b9\u5411\u952e\u5de6\u6216\u53f3(\u6216 4,6\u952e)\uff1a\u5411\u5de6\u6216\u5411\u53f3\u79fb\u52a8  \u65b9\u5411\u952e\u4e2d(\u62165\u952e):\u653b\u51fb \u7279\u6b8a\u952e1\u62163\uff1a\u659c\u65b9\u5411\u8df3\u8dc3 \u7279\u6b8a\u952e7\uff1a\u6280\u80fd1 \u7279\u6b8a\u952e9\uff1a\u6280\u80fd2  \u83dc\u5355\u4e2d\u5de6\u8f6f\u952e\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355,\u53f3\u8f6f\u952e\u8c03\u51fa\u5c5e\u6027\u83dc\u5355\u3002",
          Fonts.smallFont, 210);
    }

    helpPage = 0;
  }

  /**
   * helpPageCount comes from the last drawHelpPage call, so paging uses the count of the previous
   * frame.
   */
  public static final void updateHelp() {
    if (Keys.isPressed(8192)) {
      setScreen(lastScreenState);
    }

    if (Keys.isPressed(8)) {
      if (helpPage < helpPageCount - 1) {
        ++helpPage;
      }
    } else if (Keys.isPressed(4) && helpPage > 0) {
      --helpPage;
    }

  }

  public static final void drawHelp(Graphics graphics) {
    clearScreen(graphics, 0);
    drawHelpPage(graphics);
    drawSoftKeys(graphics, "", Fonts.softKeyLabels[1], 16764672, 0);
  }

  private static void drawHelpPage(Graphics graphics) {
    // Ten lines per page: 23 lines give (23 - 1) / 10 + 1 = 3 pages.
    helpPageCount = (helpLines.length - 1) / 10 + 1;
    if (helpPage >= helpPageCount || helpPage < 0) {
      // A page out of range is wrapped back into it rather than clamped.
      helpPage = (helpPage + helpPageCount) % helpPageCount;
    }

    int first = helpPage * 10;

    for(int line = 0; line < 10 && first + line < helpLines.length; ++line) {
      Rand.drawText(graphics, helpLines[first + line], 120, 60 + (Fonts.lineHeight + 3) * line, Graphics.BOTTOM | Graphics.HCENTER, 16764672, -1);
    }

    if (helpPage != 0) {
      Rand.drawText(graphics, "<<", 105, 295, Graphics.TOP | Graphics.HCENTER, 16764672, -1);
    }

    if (helpPage != helpPageCount - 1) {
      Rand.drawText(graphics, ">>", 135, 295, Graphics.TOP | Graphics.HCENTER, 16764672, -1);
    }

  }

  /**
   * Overwrites helpLines with the about text split to 230 pixels; leaving this screen clears it
   * again.
   */
  public static final void initAbout() {
    helpLines = Rand.splitText("\u5173\u4e8e||\u793a\u4f8b\u5de5\u4f5c\u5ba4|000-00000000|www.game.example|service@game.example", Fonts.smallFont, 230);
  }

  public static final void clearHelp() {
    helpLines = null;
  }

  /**
   * frameCounter grows by 2 per frame and drawCredits draws at 320 - frameCounter * 2, so the text
   * scrolls up 4 pixels a frame.
   */
  public static final void updateCredits() {
    frameCounter += 2;
    if (Keys.isPressed(8192)) {
      setScreen(lastScreenState);
    }

  }

  public static final void drawCredits(Graphics graphics) {
    clearScreen(graphics, 0);
    if (helpLines != null) {
      Rand.drawLines(helpLines, 120, 320 - frameCounter * 2, 16764672, -1, 33);
    }

    // Restarts the scroll once the text has moved 320 pixels plus 25 per line; with 6 lines that
    // is when frameCounter reaches 235.
    if (frameCounter * 2 - 320 >= helpLines.length * 25) {
      frameCounter = 0;
    }

    drawSoftKeys(graphics, "", Fonts.softKeyLabels[1], 16764672, 0);
  }

  /**
   * Clears the pause menu's exit prompt when the pause screen is entered; resetConfirmFlag does
   * the same on leaving it.
   */
  public static final void resetConfirm() {
    confirmExit = false;
  }

  public static final void resetConfirmFlag() {
    confirmExit = false;
  }

  /**
   * With the exit prompt open, confirm unloads the whole map and returns to the main menu and Back
   * only closes the prompt; otherwise rows resume play, open help, open options or open the
   * prompt, and Back resumes with the map music.
   */
  public static final void updatePauseMenu() {
    if (confirmExit) {
      if (Keys.isPressed(20480)) {
        unloadMap(true);
        setScreen(2);
      } else if (Keys.isPressed(8192)) {
        confirmExit = false;
      }

    } else {
      navigateMenu(pauseMenuItems.length);
      if (Keys.isPressed(20480)) {
        switch (menuIndex) {
          case 0:
            setScreen(4);
            Sound.play(MusicIds.trackFor(currentMap), -1);
            break;
          case 1:
            setScreen(9);
            break;
          case 2:
            setScreen(21);
            break;
          case 3:
            confirmExit = true;
            break;
          default:
            break;
        }

      } else {
        if (Keys.isPressed(8192)) {
          setScreen(4);
          Sound.play(MusicIds.trackFor(currentMap), -1);
        }

      }
    }
  }

  /**
   * Draws the frozen scene, darkens it with a translucent fill, lists every row and then draws the
   * selected row again in highlight colours.
   */
  public static final void drawPauseMenu(Graphics graphics) {
    drawSceneLayers(graphics);
    graphics.setClip(0, 0, 240, 320);
    Rand.fillTranslucent(graphics, 0, 0, 240, 320, 1614823488);

    for(int i = 0; i < pauseMenuItems.length; ++i) {
      Rand.drawText(graphics, pauseMenuItems[i], 120, 106 + (Fonts.lineHeight + 5) * i, Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
    }

    Rand.drawText(graphics, pauseMenuItems[menuIndex], 120, 106 + (Fonts.lineHeight + 5) * menuIndex, Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
    Rand.drawText(graphics, Fonts.softKeyLabels[0], 0, 320, Graphics.BOTTOM | Graphics.LEFT, 16764672, 9262607);
    Rand.drawText(graphics, Fonts.softKeyLabels[1], 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16764672, 9262607);
    if (confirmExit) {
      Rand.drawPrompt(graphics, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417", "\u786e\u5b9a", "\u53d6\u6d88", 240895, 0);
    }

  }

  /**
   * Any key on this screen returns to the main menu.
   */
  private static void updateDeath() {
    if (Keys.anyKey()) {
      setScreen(2);
    }

  }

  private static void drawDeath(Graphics graphics) {
    clearScreen(graphics, 0);
    Rand.drawText(graphics, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 16764672, 9262607);
    Rand.drawText(graphics, "\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 190, Graphics.BOTTOM | Graphics.HCENTER, 16764672, 9262607);
  }

  /**
   * The selected row reflects the current setting: 0 when music is on, which also plays track 2
   * once as a preview.
   */
  private static void initOptions() {
    Sound.stop();
    if (Sound.musicOn) {
      menuIndex = 0;
      Sound.play(2, 1);
    } else {
      menuIndex = 1;
    }

  }

  /**
   * Confirm stores the choice and returns, Back returns without changing it, and moving between
   * rows previews the sound: row 0 forces musicOn just long enough to play track 2, then restores
   * it.
   */
  private static void updateOptions() {
    navigateMenu(SoundMenu.items.length);
    if (Keys.isPressed(20480)) {
      if (menuIndex == 0) {
        Sound.musicOn = true;
      } else {
        Sound.musicOn = false;
        Sound.stop();
      }

      setScreen(lastScreenState);
    } else if (Keys.isPressed(8192)) {
      setScreen(lastScreenState);
    } else if (Keys.isPressed(1) || Keys.isPressed(2)) {
      if (menuIndex == 0) {
        boolean wasOn = Sound.musicOn;
        Sound.musicOn = true;
        Sound.play(2, 1);
        Sound.musicOn = wasOn;
      } else {
        Sound.stop();
      }
    }

  }

  private static void drawOptions(Graphics graphics) {
    clearScreen(graphics, 0);

    for(int i = 0; i < SoundMenu.items.length; ++i) {
      Rand.drawText(graphics, SoundMenu.items[i], 120, 106 + (Fonts.lineHeight + 5) * i, Graphics.TOP | Graphics.HCENTER, 16764672, -1);
    }

    Rand.drawText(graphics, SoundMenu.items[menuIndex], 120, 106 + (Fonts.lineHeight + 5) * menuIndex, Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
    drawSoftKeys(graphics, "\u786e\u5b9a", "\u53d6\u6d88", 16764672, -1);
  }

  /**
   * Both answers go to the main menu, confirm with music on and Back with music off; without a
   * save the selected row moves to 0.
   */
  private static void updateSoundPrompt() {
    if (Keys.isPressed(20480)) {
      soundImage = null;
      Sound.musicOn = true;
      setScreen(2);
      if (!SaveManager.hasSavedGame()) {
        menuIndex = 0;
      }
    } else if (Keys.isPressed(8192)) {
      soundImage = null;
      Sound.musicOn = false;
      setScreen(2);
      if (!SaveManager.hasSavedGame()) {
        menuIndex = 0;
      }
    }

  }

  private static void drawSoundPrompt(Graphics graphics) {
    clearScreen(graphics, 0);
    if (soundImage == null) {
      soundImage = Rand.loadImage("needSound");
    }

    graphics.drawImage(soundImage, 0, 0, 0);
  }

  private static void initPlay() {
    AnimLoader.updateEffects(ActorTypes.animPool);
  }

  /**
   * inMapScript is taken before refreshView, because refreshView can end the script and reset
   * activeMapIndex.
   */
  private static void updateScene() {
    boolean inMapScript = activeMapIndex >= 0;
    refreshView();
    // When the player is finished the map is fully unloaded and screen 23 is shown with keys
    // cleared.
    if (Player.finished) {
      unloadMap(true);
      setScreen(23);
      Keys.clear();
    }

    skipMapTransition(inMapScript);
  }

  /**
   * Pause and the sub screen open only while player.vars[0], the first HUD bar, is above zero.
   */
  private static void updatePlay() {
    if (Keys.isPressed(4096) && player.vars[0] > 0) {
      setScreen(7);
      Sound.stop();
    } else if (Keys.isPressed(8192) && player.vars[0] > 0) {
      setScreen(20);
      Shop.setPage(0);
      Shop.page = 0;
      Keys.clear();
    }

    updateScene();
  }

  private static void drawPlay(Graphics graphics) {
    drawGameWorld(graphics);
    graphics.drawImage(hudImages[4], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
    graphics.drawImage(hudImages[5], 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Order matters: clear, let Screens update, draw map, actors and HUD, then popups and letterbox
   * bars on top.
   */
  public static final void drawGameWorld(Graphics graphics) {
    clearScreen(graphics, 0);
    Screens.update();
    drawSceneLayers(graphics);
    Screens.drawPopups(graphics);
    Screens.drawLetterbox(graphics);
  }

  /**
   * Screen 19 advances the actor script directly; activeMapIndex must be valid here because
   * advanceMapStep starts the script from it.
   */
  private void updateWorldView() {
    updateActors();
    advanceMapStep();
    sceneMap.update(Camera.x, Camera.y, needRedraw);
    needRedraw = false;
  }

  private void drawWorldView(Graphics graphics) {
    drawGameWorld(graphics);
  }

  /**
   * Loads the title, signs and option texts of choiceId, shows 3 rows when there are 3 or more
   * options and 2 otherwise, and builds the title box at the bottom and the option box in the
   * middle.
   */
  private static void initChoice() {
    choiceTitle = ActorTypes.titles[choiceId];
    choiceSigns = ActorTypes.choiceSigns[choiceId];
    choiceTexts = ActorTypes.choiceTexts[choiceId];
    textStart = 0;
    textEnd = choiceTitle.length();
    if (choiceTexts.length >= 3) {
      setChoiceWindow((byte)3, (byte)choiceTexts.length);
    } else {
      setChoiceWindow((byte)2, (byte)choiceTexts.length);
    }

    Screens.textWindow = Screens.newPopup(10, 230, 220, 80, 6, Screens.palette, 3);
    dialogBox = new int[]{0, 10, 230, 220, 80};
    // The option box is three lines plus 8 pixels high, at least 64; with a 16 pixel font that is
    // 64 and boxY is 160 - 32 = 128.
    int boxHeight = Math.max(screenGraphics.getFont().getHeight() * 3 + 8, 64);
    int boxY = 160 - boxHeight / 2;
    Screens.optionsWindow = Screens.newPopup(50, boxY, 140, boxHeight, 6, Screens.palette, 3);
    choiceBox = new int[]{0, 50, boxY, 140, boxHeight};
    Keys.clear();
  }

  private static void resetStageChoice() {
    Keys.clear();
    Screens.hide(Screens.textWindow);
    Screens.hide(Screens.optionsWindow);
  }

  /**
   * Any new window starts with the first option selected and no scroll.
   */
  private static void setChoiceWindow(byte window, byte count) {
    choiceWindow = window;
    choiceCount = count;
    choiceSel = 0;
    choiceScroll = 0;
  }

  /**
   * Actors keep stepping while the choice is open; input is read only once Screens reports the
   * windows ready.
   */
  private static void updateChoice() {
    tickActors();
    if (Screens.ready) {
      if (Keys.isPressed(1)) {
        --choiceSel;
        if (choiceSel < choiceScroll) {
          --choiceScroll;
        }

        // Moving up past the first option wraps to the last and scrolls to the end; with 5 options
        // and 3 rows choiceScroll becomes 2.
        if (choiceSel == -1) {
          choiceSel = choiceTexts.length - 1;
          choiceScroll = (byte)(choiceCount - choiceWindow);
        }

        Keys.clear();
      } else if (Keys.isPressed(2)) {
        ++choiceSel;
        // Scrolls down only when the selection has passed the visible rows and more options lie
        // below the window.
        if (choiceSel >= choiceWindow && choiceSel <= choiceCount && choiceScroll + choiceWindow < choiceCount) {
          ++choiceScroll;
        }

        // Moving down past the last option wraps to the first and resets the scroll.
        if (choiceSel == choiceTexts.length) {
          choiceSel = 0;
          choiceScroll = 0;
        }

        Keys.clear();
      }

      // Key 8 pages the title: past its end textEnd already equals the length, so it starts over
      // at 0.
      if (Keys.isPressed(8)) {
        if (textEnd == choiceTitle.length()) {
          textStart = 0;
          textEnd = choiceTitle.length();
        } else {
          textStart = textEnd;
          textEnd = choiceTitle.length();
        }

        Keys.clear();
      }

      // Confirm stores the chosen option in ActorTypes.choiceSelections for the script, which
      // resumes on screen 16.
      if (Keys.isPressed(16384)) {
        ActorTypes.choiceSelections[choiceId] = choiceSel;
        setScreen(16);
        Keys.clear();
      }

    }
  }

  private static void drawChoice(Graphics graphics) {
    drawGameWorld(graphics);
    if (Screens.ready) {
      drawTextWithSigns(graphics, choiceTitle, choiceSigns, 4, dialogBox, 65535);
      drawChoiceItems(graphics, choiceBox, 16777215, 0);
    }

  }

  /**
   * Draws the visible rows from choiceScroll, one line height apart, with the selected row in the
   * highlight colour.
   */
  private static void drawChoiceItems(Graphics graphics, int[] box, int color, int outline) {
    int x = box[1];
    int y = box[2] + 3;
    int width = box[3];
    int lineHeight = Fonts.lineHeight;

    for(int item = choiceScroll; item < choiceWindow + choiceScroll; ++item) {
      if (choiceSel == item) {
        Rand.drawTextBox(graphics, choiceTexts[item], x, y + lineHeight * (item - choiceScroll), width, Fonts.lineHeight, 65535, outline);
      } else {
        Rand.drawTextBox(graphics, choiceTexts[item], x, y + lineHeight * (item - choiceScroll), width, Fonts.lineHeight, color, outline);
      }
    }

  }

  // Signs are triples (char index, type, value): 0 = line break, 2 = style change, 3 = default style.
  private static void drawTextWithSigns(Graphics graphics, String text, short[] signs, int maxLines, int[] box, int outline) {
    // Only the first match counts: the inner scan stops at the first sign whose index equals the
    // current character.
    int x = box[1];
    int y = box[2] + 3;
    int lines = 0;
    graphics.setColor(textColor);
    graphics.setFont(Fonts.smallFont);

    for(int index = textStart; index < textEnd; ++index) {
      boolean lineBreak = false;
      int offset = 0;

      for(int sign = 0; sign < signs.length / 3; ++sign) {
        if (index == signs[offset + 0]) {
          switch(signs[offset + 1]) {
            case 0:
              lineBreak = true;
              break;
            case 1:
              break;
            case 2:
              short style = signs[offset + 2];
              graphics.setColor(colorFor(style));
              graphics.setFont(fontFor(style));
              break;
            case 3:
              graphics.setColor(colorFor(0));
              graphics.setFont(fontFor(0));
              break;
            default:
              System.out.println((new StringBuffer()).append("matchDialogSign():no match the dialog text sign = ").append(signs[sign + 1]).toString());
              break;
          }
          break;
        }

        offset += 3;
      }

      char ch = text.charAt(index);
      // Wraps before a character that would cross the box's right edge; when maxLines lines are
      // used, textEnd is set to this index and the loop ends, so the next page starts at that
      // character.
      if (lineBreak || x + graphics.getFont().charWidth(ch) > box[1] + box[3]) {
        ++lines;
        x = box[1];
        y += Fonts.lineHeight;
        if (lines >= maxLines) {
          textEnd = index;
          continue;
        }
      }

      // The outline is four copies offset by one pixel drawn in the outline colour; the current
      // colour is kept so the text itself keeps its style.
      savedColor = graphics.getColor();
      if (outline >= 0) {
        graphics.setColor(outline);
        graphics.drawChar(ch, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawChar(ch, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawChar(ch, x, y - 1, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(savedColor);
      graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
      x += graphics.getFont().charWidth(ch);
      // Reaching the last character marks the page as the final one.
      if (index == text.length() - 1) {
        textEnd = text.length();
      }
    }

  }

  /**
   * Creates the portrait sprite at the bottom, at x 30 or 200 for dialogStyle 1, only when a
   * portrait is requested, a portrait set exists and no popup is alive; clearTextDialog releases
   * it.
   */
  public static final void createPopup(int portrait) {
    if (portrait != -1 && ActorTypes.portraitSet >= 0) {
      short index = ActorTypes.portraitSet;
      int x = 30;
      if (dialogStyle == 1) {
        x = 200;
      }

      if (dialogPopup == null) {
        dialogPopup = new AnimSprite(ActorTypes.animations[index], x, 242, portrait);
      }
    }

  }

  /**
   * Fetches the speaker, the text and its signs by dialogIndex, creates the portrait, shows the
   * whole text as the first page in white and creates the window for the textMode.
   */
  private static void initTextDialog() {
    dialogActor = Stage.findActor(dialogActorId);
    dialogText = Stage.textLines[dialogIndex];
    dialogSigns = Stage.textSigns[dialogIndex];
    createPopup(dialogPortrait);
    textStart = 0;
    textEnd = dialogText.length();
    textColor = 16777215;
    switch (textMode) {
      // dialogBox keeps the window in the slots 1 to 4 as x, y, width and height, matching the
      // popup just created.
      case 0:
      case 2:
      case 3:
        Screens.textWindow = Screens.newPopup(10, 242, 220, 64, 6, Screens.palette, 3);
        dialogBox = new int[]{0, 10, 242, 220, 64};
        return;
      case 1:
        Screens.textWindow = Screens.newPopup(20, 120, 200, 80, 6, Screens.palette, 3);
        dialogBox = new int[]{0, 20, 120, 200, 80};
        break;
      default:
        break;
    }
  }

  /**
   * Drops the dialog data and releases the portrait sprite when a dialog screen is left.
   */
  private static void clearTextDialog() {
    if (dialogActor != null) {
      dialogActor = null;
    }

    dialogText = null;
    dialogSigns = null;
    dialogBox = null;
    if (dialogPopup != null) {
      dialogPopup.release();
      dialogPopup = null;
    }
  }

  /**
   * Steps every active actor once; drawNext is read first so an actor may leave the list during
   * its step.
   */
  public static final void tickActors() {
    for(int index = activeHead; index >= 0; index = drawNext) {
      drawNext = nextActor[index];
      actors[index].step();
    }
  }

  /**
   * Actors keep stepping during the dialog; paging waits until the window is ready.
   */
  private static void updateTextDialog() {
    tickActors();
    if (Screens.ready) {
      switch(textMode) {
        case 2:
          if (Keys.isPressed(16384)) {
            idleFrames = 0;
            break;
          }

          ++idleFrames;
          // In auto mode confirm is set after 18 idle frames, about 1.4 seconds.
          if (idleFrames > 18) {
            idleFrames = 0;
            Keys.state |= 16384;
          }
          break;
        default:
          break;
      }

      if (Keys.isPressed(16384)) {
        // On the last page confirm closes the window and resumes the script; otherwise the next
        // page starts where the last one stopped, in the colour in use at that point.
        if (textEnd == dialogText.length()) {
          Screens.destroy(Screens.textWindow);
          setScreen(16);
        } else {
          textStart = textEnd;
          textEnd = dialogText.length();
          textColor = savedColor;
        }

        Keys.clear();
      }
    }
  }

  /**
   * Style 1 flips the portrait before drawing; mode 1 has no portrait and a white outline; mode 2
   * draws nothing beyond the world.
   */
  private static void drawTextDialog(Graphics graphics) {
    drawGameWorld(graphics);
    switch(textMode) {
      case 0:
      case 3:
        if (dialogStyle == 0) {
          if (Screens.ready) {
            if (dialogPopup != null) {
              drawPopupOnly(graphics, dialogPopup);
            }

            drawDialogText(graphics, 2, -1, dialogBox, 10441728);
            return;
          }
          break;
        }

        if (Screens.ready) {
          if (dialogPopup != null) {
            dialogPopup.direction = -1;
            drawPopupOnly(graphics, dialogPopup);
          }

          drawDialogText(graphics, 2, -1, dialogBox, 10441728);
          return;
        }
        break;
      case 1:
        if (Screens.ready) {
          drawDialogText(graphics, 2, -1, dialogBox, 16777215);
        }
        break;
      case 2:
        return;
      default:
        break;
    }

  }

  /**
   * Works like drawTextWithSigns with a 4 pixel inset, plus sign type 1, which calls selectOption
   * on the speaker with the value minus 1 each time that character is drawn. A highlightLine above
   * 0 fills that line red first.
   */
  public static final void drawDialogText(Graphics graphics, int maxLines, int highlightLine, int[] box, int outline) {
    int x = box[1] + 4;
    int y = box[2] + 4;
    int lines = 0;
    if (highlightLine > 0) {
      graphics.setColor(16711680);
      graphics.fillRect(x, y + highlightLine * Fonts.lineHeight, box[3], Fonts.lineHeight);
    }

    graphics.setColor(textColor);
    graphics.setFont(Fonts.smallFont);

    for(int index = textStart; index < textEnd; ++index) {
      boolean lineBreak = false;
      int offset = 0;

      for(int sign = 0; sign < dialogSigns.length / 3; ++sign) {
        if (index == dialogSigns[offset + 0]) {
          switch(dialogSigns[offset + 1]) {
            case 0:
              lineBreak = true;
              break;
            case 1:
              if (dialogActor != null) {
                dialogActor.selectOption(dialogSigns[offset + 2] - 1);
              }
              break;
            case 2:
              short style = dialogSigns[offset + 2];
              graphics.setColor(colorFor(style));
              graphics.setFont(fontFor(style));
              break;
            case 3:
              graphics.setColor(colorFor(0));
              graphics.setFont(fontFor(0));
              break;
            default:
              System.out.println((new StringBuffer()).append("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[sign + 1]).toString());
              break;
          }
          break;
        }

        offset += 3;
      }

      char ch = dialogText.charAt(index);
      if (lineBreak || x + graphics.getFont().charWidth(ch) > box[1] + box[3]) {
        ++lines;
        x = box[1] + 4;
        y += Fonts.lineHeight;
        if (lines >= maxLines) {
          textEnd = index;
          continue;
        }
      }

      savedColor = graphics.getColor();
      if (outline >= 0) {
        graphics.setColor(outline);
        graphics.drawChar(ch, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawChar(ch, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawChar(ch, x, y - 1, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(savedColor);
      graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
      x += graphics.getFont().charWidth(ch);
      if (index == dialogText.length() - 1) {
        textEnd = dialogText.length();
      }
    }

    // The last colour is kept so the next page starts in it.
    savedColor = graphics.getColor();
  }

  /**
   * Font by column 1 of the style row: 0 small, 1 medium, 2 large, anything else small.
   */
  public static final Font fontFor(int style) {
    switch(ActorTypes.signStyles[style][1]) {
      case 0:
        return Fonts.smallFont;
      case 1:
        return Fonts.mediumFont;
      case 2:
        return Fonts.largeFont;
      default:
        return Fonts.smallFont;
    }
  }

  /**
   * Colour by column 0 of the style row: 0 is white, other values index Fonts.signColors.
   */
  public static final int colorFor(int style) {
    short color;
    switch(color = ActorTypes.signStyles[style][0]) {
      case 0:
        return 16777215;
      default:
        return Fonts.signColors[color];
    }
  }

  /**
   * Index 0 gives 20; other values come from Fonts.altColors.
   */
  public static final int sizeFor(int index) {
    switch(index) {
      case 0:
        return 20;
      default:
        return Fonts.altColors[index];
    }
  }

  /**
   * Advances and draws the popup, returning true once it reports pressed(4); null returns false.
   */
  public static final boolean drawPopupAndWait(Graphics graphics, AnimSprite popup) {
    if (popup == null) {
      return false;
    } else {
      popup.update();
      popup.draw(graphics, null);
      if (popup.pressed(4)) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Updates shared animation effects, then draws the popup before advancing it.
   */
  public static final void drawPopupOnly(Graphics graphics, AnimSprite popup) {
    AnimLoader.updateEffects(ActorTypes.animPool);
    if (popup != null) {
      popup.draw(graphics);
      popup.update();
    }

  }

  /**
   * Leaving the script screen marks Stage as not ready and clears keys.
   */
  private static void resetStage() {
    Stage.ready = false;
    Keys.clear();
  }

  private static void runStageScript() {
    Stage.runScript();
  }

  private static void drawWorldOnly(Graphics graphics) {
    drawGameWorld(graphics);
  }

  /**
   * The same paint serves the splash and the game; initStage tells which one runs.
   */
  public final void paint(Graphics graphics) {
    if (initStage < 1) {
      // Each splash paint decodes one of the 20 entries, so all are decoded after 20 frames.
      if (titleCharIndex < 20) {
        decodedStrings[titleCharIndex] = decodeString(decodedStrings[titleCharIndex]);
        ++titleCharIndex;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(16777215);
      if (splashImage != null) {
        // Anchor 3 centres the splash image on the canvas.
        graphics.drawImage(splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
      }

    } else if (running) {
      if (suspended) {
        clearScreen(graphics, 0);
        graphics.setColor(16777215);
        graphics.drawString("\u63095\u952e\u7ee7\u7eed", 120, 160, Graphics.TOP | Graphics.HCENTER);
      } else {
        screenGraphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        Screens.displayable = Screens.findDisplayable();
        graphics.setFont(Fonts.smallFont);
        // Each case draws only if its update kept the screen, so a screen set during the update is
        // first drawn on the next frame after its setup.
        switch(screenState) {
          case 0:
            tickLogo();
            if (screenState == 0) {
              drawLogo(graphics);
            }
            return;
          case 2:
            updateMainMenu();
            if (screenState == 2) {
              drawMainMenu(graphics);
            }
            return;
          case 3:
            tickLoading();
            if (screenState == 3) {
              drawLoadingFrame(graphics);
            }
            return;
          case 4:
            updatePlay();
            if (screenState == 4) {
              drawPlay(graphics);
            }
            return;
          case 7:
            updatePauseMenu();
            if (screenState == 7) {
              drawPauseMenu(graphics);
            }
            return;
          case 8:
            updateExitConfirm();
            if (screenState == 8) {
              drawExitConfirm(graphics);
            }
            return;
          case 9:
            updateHelp();
            if (screenState == 9) {
              drawHelp(graphics);
            }
            return;
          case 10:
            updateCredits();
            if (screenState == 10) {
              drawCredits(graphics);
            }
            return;
          case 15:
            updateTextDialog();
            if (screenState == 15) {
              drawTextDialog(graphics);
            }
            return;
          case 16:
            runStageScript();
            if (screenState == 16) {
              drawWorldOnly(graphics);
            }
            return;
          case 17:
            stepCamera();
            if (screenState == 17) {
              drawSceneFrame(graphics);
            }
            return;
          case 18:
            updateChoice();
            if (screenState == 18) {
              drawChoice(graphics);
            }
            return;
          case 19:
            updateWorldView();
            if (screenState == 19) {
              drawWorldView(graphics);
            }
            return;
          case 20:
            updateSubScreen();
            if (screenState == 20) {
              drawSubScreen(graphics);
            }
            return;
          case 21:
            updateOptions();
            if (screenState == 21) {
              drawOptions(graphics);
            }
            return;
          case 22:
            updateSoundPrompt();
            if (screenState == 22) {
              drawSoundPrompt(graphics);
            }
            return;
          case 23:
            updateDeath();
            if (screenState == 23) {
              drawDeath(graphics);
            }
            return;
          case 26:
          default:
            return;
        }
      }
    }
  }

  /**
   * The key is mapped before the suspended check, yet it is dropped while suspended.
   */
  public final void keyPressed(int keyCode) {
    if (locked) {
      return;
    }

    int key = Keys.mapKey(keyCode);
    if (suspended) {
      return;
    }

    pressKey(key);
  }

  /**
   * Keys.state holds one bit per held key; presses OR bits in and releases clear them.
   */
  public static final void pressKey(int key) {
    Keys.state |= key;
    if (Debug.verbose) {
      System.out.print("press -----> ");
    }

    Keys.setKeys(Keys.state);
  }

  public final void keyReleased(int keyCode) {
    if (locked) {
      return;
    }

    int key = Keys.mapKey(keyCode);
    // While suspended only releasing confirm (16384) resumes, and showNotify restarts the music.
    if (suspended) {
      if (key == 16384) {
        suspended = false;
        showNotify();
      }

    } else {
      releaseKey(key);
    }
  }

  public static final void releaseKey(int key) {
    Keys.state &= ~key;
    if (Debug.verbose) {
      System.out.print("release <----- ");
    }

    Keys.setKeys(Keys.state);
  }

  /**
   * The first thread runs the splash; the game thread started by the other constructor runs the
   * frame loop.
   */
  public final void run() {
    if (initStage < 1) {
      // Splash phase: shows the splash image for totalTime, then hands over to the game.
      while(elapsedTime < totalTime) {
        // Time advances only while the canvas is shown, and each shown frame counts as frameDelay
        // ms whatever it really took: 2048 / 64 gives 32 frames.
        if (this.isShown()) {
          long start = System.currentTimeMillis();
          this.tickEmpty();
          this.repaint();
          this.serviceRepaints();
          int spent = (int)(System.currentTimeMillis() - start);
          if (spent < this.frameDelay) {
            try {
              Thread.sleep((long)(this.frameDelay - spent));
            } catch (Exception e) {
            }

            elapsedTime += (long)this.frameDelay;
          } else {
            elapsedTime += (long)this.frameDelay;
          }
        }
      }

      // initStage becomes 1 before the MIDlet is told, so the game thread it starts enters the
      // frame loop.
      this.advanceStage();

      try {
        this.shutdown();
      } catch (Exception e) {
      }

    } else {
      while(running) {
        // Each frame polls keys, paints synchronously and then yields until 80 ms have passed
        // since it began.
        long nextFrame = System.currentTimeMillis() + 80L;
        Keys.poll();
        this.repaint();
        this.serviceRepaints();

        while(nextFrame > System.currentTimeMillis()) {
          Thread.yield();
        }
      }

      if (!running) {
        exitApp();
      }
    }
  }

  public static final void exitApp() {
    CMIDlet.instance.destroyApp(true);
  }

  /**
   * Maps a UI cell's icon id to the animation action that draws it.
   */
  public static final int mapIcon(short icon) {
    // The icons follow the four UI animations (frame, tab, cursor, arrow) of the uires set; a
    // negative id stays negative: no icon.
    return icon < 0 ? icon : icon + 4;
  }

  /**
   * Also resets the clip to the full screen, which later drawing relies on after clipped draws.
   */
  public static final void clearScreen(Graphics graphics, int color) {
    graphics.setColor(color);
    graphics.setClip(0, 0, 240, 320);
    graphics.fillRect(0, 0, 240, 320);
  }

  /**
   * Runs one loading step and returns the new stage; only stages 1, 15, 25, 59 and 80 do work, all
   * others just count up.
   */
  private static int advanceLoadStage() {
    if (loadStage == 1) {
      if (loadStage == 1) {
        // Frees the old map's tables but not all animations; only the animation sets listed for
        // previousMap are released.
        unloadMap(false);
        if (previousMap != -1) {
          animSeq = AnimLoader.loadSeq(previousMap);
          AnimLoader.releaseSets(animSeq, ActorTypes.animations, ActorTypes.animPool);
        }

        System.gc();
      }
    } else if (loadStage == 15) {
      long freeMemory = Runtime.getRuntime().freeMemory();
      MapLoader loader = MapLoader.get();
      loader.load(currentMap, "/bin/map.bin");
      sceneMap = new TileMap(loader);
      // Memory use is printed in units of 1023 bytes.
      System.out.println((new StringBuffer()).append("Map Mem  :").append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
      Stage.setLevel(currentMap);
    } else if (loadStage == 25) {
      animData = AnimLoader.loadMapAnim(currentMap);
    } else if (loadStage == 59) {
      long freeMemory = Runtime.getRuntime().freeMemory();
      AnimLoader.loadFile("/bin/animation.bin", animData, ActorTypes.animations, ActorTypes.animPool);
      AnimLoader.updateEffects(ActorTypes.animPool);
      loadStage = 59;
      System.out.println((new StringBuffer()).append("Animation Mem  :").append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
    } else if (loadStage == 80) {
      long freeMemory = Runtime.getRuntime().freeMemory();
      resources.loadScene(currentMap);
      TileMap.load(currentMap);
      System.out.println((new StringBuffer()).append("Scenes+Script Mem  :").append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
    }

    ++loadStage;
    return loadStage;
  }

  public static final boolean hasFlag(byte flag) {
    return (ActorTypes.flags & flag) != 0;
  }

  /**
   * Clears all per-map tables. When unloadAll is true, the animations and the loader cache are
   * released as well. activeMapIndex, mapStep and followSlot go back to -1 (no script running).
   */
  public static final void unloadMap(boolean unloadAll) {
    ActorTypes.actorData = null;
    ActorTypes.actorOffsets = null;
    actorSlot = null;
    actorMask = null;
    if (sceneMap != null) {
      // The flag is passed on, so tile data is released with the same scope as the animations.
      sceneMap.tiles.release(unloadAll);
    }

    unloadAnimations(unloadAll);
    ActorTypes.stepCounts = null;
    ActorTypes.actorCounts = null;
    ActorTypes.actorSlots = null;
    ActorTypes.cellData = null;
    activeMapIndex = -1;
    mapStep = -1;
    followSlot = -1;
    Stage.mapCells = null;
    Stage.mapFlags = null;
    Stage.textLines = null;
    // The sub screen's cache is released with every unload.
    if (Shop.cache != null) {
      Shop.cache.release();
      Shop.cache = null;
    }

    System.gc();
  }

  /**
   * Only a full unload releases every animation, the animation pool and the loader cache;
   * otherwise nothing happens here.
   */
  public static final void unloadAnimations(boolean unloadAll) {
    if (unloadAll) {
      for(int i = 0; i < ActorTypes.animCount; ++i) {
        if (ActorTypes.animations[i] != null) {
          ActorTypes.animations[i].release();
          ActorTypes.animations[i] = null;
          System.out.println((new StringBuffer()).append("DEBUG >>\u3000realse animation[").append(i).append("].").toString());
        }
      }

      for(int i = 0; i < ActorTypes.animPool.length; ++i) {
        if (ActorTypes.animPool[i] != null) {
          ActorTypes.animPool[i].release();
          ActorTypes.animPool[i] = null;
        }
      }

      MapLoader.cache = null;
    }

  }

  /**
   * Field 0 of an actor record is its type; negative ids give -1.
   */
  public static final short getActorType(int actorId) {
    if (actorId < 0) {
      return -1;
    } else {
      return ActorTypes.actorData[0 + ActorTypes.actorOffsets[actorId]];
    }
  }

  /**
   * Stores the class of the record's type for the next spawn with a negative actor id.
   */
  public static final void setActorType(int actorId) {
    pendingClass = ActorTypes.classIds[getActorType(actorId)];
  }

  /**
   * Takes the head of the free list, creates the object for the class and lets it init; only on
   * success is the slot moved to the head of the active list and recorded in actorSlot. If init
   * fails the slot stays free and null is returned.
   */
  public static final Actor activateActor(int actorId, boolean force) {
    Debug.check(freeHead >= 0, "No available actor shells!");
    Debug.check(actorId < 0 || actorSlot[actorId] < 0, (new StringBuffer()).append("actor #").append(actorId).append(" has been already activated.").toString());
    short slot = (short)freeHead;
    spawnActorOfType(actorId, slot, force);
    if (slot < 0) {
      return null;
    } else {
      if (actors[slot].init(slot, actorId, force)) {
        if (actorId >= 0) {
          actorSlot[actorId] = slot;
        }

        freeHead = nextActor[slot];
        if (freeHead >= 0) {
          prevActor[freeHead] = -1;
        }

        nextActor[slot] = activeHead;
        if (activeHead >= 0) {
          prevActor[activeHead] = slot;
        }

        activeHead = slot;
        Debug.validate();
        return actors[slot];
      } else {
        return null;
      }
    }
  }

  /**
   * Puts an object of the right subclass into the slot. A record with bit 2 in field 2 is skipped
   * unless forced, and so is a negative id; then the slot keeps its previous object, which
   * activateActor still inits.
   */
  public static final void spawnActorOfType(int actorId, int slot, boolean force) {
    if (actorId < 0 && !force) {
      return;
    }

    int classId;
    if (actorId >= 0) {
      if ((ActorTypes.actorData[2 + ActorTypes.actorOffsets[actorId]] & 2) != 0 && !force) {
        return;
      }

      short type = ActorTypes.actorData[0 + ActorTypes.actorOffsets[actorId]];
      classId = ActorTypes.classIds[type];
    } else {
      classId = pendingClass;
    }

    if (classId < 0) {
      Debug.log("ClassID \u4e0d\u5b58\u5728 ");
      return;
    }

    switch(classId) {
      case 3:
      case 7:
      case 8:
      case 9:
      case 108:
      case 109:
      case 201:
      case 1000:
        actors[slot] = new ActionSprite();
        break;
      case 73:
      case 81:
      case 100:
      case 102:
      case 112:
      case 115:
      case 500:
        actors[slot] = new AiActor();
        break;
      case 99:
        actors[slot] = new SpecialActor();
        break;
      default:
        // The default keeps the player object where it already sits, so it survives being
        // respawned in slot 0.
        if (actors[slot] != player) {
          actors[slot] = new Actor();
        }
        break;
    }

    actors[slot].listSlot = -1;
    if (pendingClass >= 0) {
      pendingClass = -1;
    }
  }

  /**
   * Returns the actor after moving its slot from the active list to the head of the free list, or
   * null when canRemove refuses and nothing changes.
   */
  public static final Actor deactivateActor(int slot) {
    int actorId;
    Debug.check((actorId = actors[slot].actorId) < 0 || actorSlot[actorId] >= 0, (new StringBuffer()).append("actor ").append(actorId).append(" has not been activated yet.").toString());
    if (actors[slot].canRemove()) {
      if (actorId >= 0) {
        actorSlot[actorId] = -1;
      }

      if (prevActor[slot] >= 0) {
        nextActor[prevActor[slot]] = nextActor[slot];
      } else {
        activeHead = nextActor[slot];
      }

      if (nextActor[slot] >= 0) {
        prevActor[nextActor[slot]] = prevActor[slot];
      }

      prevActor[slot] = -1;
      nextActor[slot] = freeHead;
      if (freeHead >= 0) {
        prevActor[freeHead] = slot;
      }

      freeHead = slot;
      --Debug.activeCount;
      if (Debug.enabled) {
        Debug.log((new StringBuffer()).append(" -- _active_actors_count ").append(Debug.activeCount).toString());
      }

      return actors[slot];
    } else {
      return null;
    }
  }

  /**
   * Activates the actor with force and calls enter if it is not active yet, so the result always
   * comes from actorSlot.
   */
  public static final Actor getActor(int actorId) {
    if (actorSlot[actorId] < 0) {
      activateActor(actorId, true).enter();
    }

    return actors[actorSlot[actorId]];
  }

  /**
   * Layer order: map, optional flash, actors, HUD, then the map name banner.
   */
  public static final void drawSceneLayers(Graphics graphics) {
    sceneMap.draw(graphics, Camera.x, Camera.y);
    // The timer drops every frame; with flashTimer 6 and period 2 the screen flashes when it
    // reaches 4, 2 and 0.
    if (flashTimer-- > 0 && flashTimer % flashPeriod == 0) {
      clearScreen(graphics, flashColor);
    }

    drawActors(graphics);
    drawHud(graphics);
    drawTitleBanner(graphics, currentMap);
  }

  /**
   * Restarts the map name banner; updateLoading calls this on each map entry.
   */
  public static final void startTitleBanner() {
    showTitle = true;
    titleY = 0;
    titlePhase = 0;
    titleWait = 0;
  }

  // Map name banner: slides in, waits, then slides out.
  public static final void drawTitleBanner(Graphics graphics, int map) {
    if (showTitle) {
      graphics.setColor(16777215);
      Font font = graphics.getFont();
      graphics.setFont(Fonts.titleFont);
      graphics.setClip(0, 106, 240, font.getHeight() + 3);
      // Phase 0 moves 1 pixel a frame for a font height plus 3, phase 1 waits 17 frames, phase 2
      // moves 3 pixels a frame until twice that height.
      if (titlePhase == 0) {
        ++titleY;
        if (titleY >= font.getHeight() + 3) {
          titlePhase = 1;
        }
      } else if (titlePhase == 1) {
        if (titleWait++ > 15) {
          titlePhase = 2;
          titleWait = 0;
        }
      } else if (titlePhase == 2) {
        titleY += 3;
        if (titleY > 2 * (font.getHeight() + 3)) {
          showTitle = false;
        }
      }

      Rand.drawText(graphics, mapNames[map], 120, 106 + font.getHeight() + 3 - titleY, Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
      graphics.setFont(font);
    }
  }

  // Sorts visible actors by draw order into a linked list, then renders them.
  public static final void drawActors(Graphics graphics) {
    int head = -1;

    for(int index = activeHead; index >= 0; index = nextActor[index]) {
      int order;
      // Only actors with a non-negative drawOrder and the flag bits of -2147483640 are drawn.
      if ((order = actors[index].drawOrder) >= 0 && actors[index].hasFlags(-2147483640)) {
        int cursor = head;
        int previous = -1;

        // New entries go before the first one with an equal or higher drawOrder, so the list is
        // ascending.
        for(; cursor >= 0 && actors[cursor].drawOrder < order; cursor = sortNext[cursor]) {
          previous = cursor;
        }

        if (previous < 0) {
          head = index;
        } else {
          sortNext[previous] = index;
        }

        sortNext[index] = cursor;
      }
    }

    drawNext = head;
    while(drawNext >= 0) {
      actors[drawNext].render(graphics);
      drawNext = sortNext[drawNext];
    }
  }

  /**
   * With an actor script running the script advances; during a camera pan the camera moves with
   * false; otherwise it moves with true unless time is frozen.
   */
  public static final void refreshView() {
    updateActors();
    if (activeMapIndex >= 0) {
      advanceMapStep();
    } else if (screenState == 17) {
      Camera.moveToTarget(false);
    } else {
      Camera.moveToTarget(Stage.freezeTime <= 0);
    }

    sceneMap.update(Camera.x, Camera.y, needRedraw);
    needRedraw = false;
  }

  /**
   * Every slot gets a fresh Actor after its sprite is released; the player object is created once
   * and put back into slot 0 without a sprite.
   */
  private static void resetActorPool() {
    for(int i = 0; i < actors.length; ++i) {
      if (actors[i] != null && actors[i].sprite != null) {
        actors[i].sprite.release();
        actors[i].sprite = null;
      }
      actors[i] = new Actor();
    }

    if (player == null) {
      player = new Player();
    }

    player.sprite = null;
    actors[0] = player;
  }

  /**
   * Links every slot into the free list 0, 1, ... 79 and leaves the active list empty.
   */
  private static void resetActorLists() {
    if (Debug.enabled) {
      Debug.activeCount = 0;
    }

    for(int i = 0; i < 80; ++i) {
      nextActor[i] = i + 1;
      prevActor[i] = i - 1;
      actors[i].listSlot = -1;
    }

    prevActor[0] = -1;
    nextActor[79] = -1;
    activeHead = -1;
    freeHead = 0;
  }

  private static void updateActors() {
    // Activate actors that are always active or inside the view, deactivate the rest.
    for(int i = ActorTypes.actorCount - 1; i >= 0; --i) {
      short flags = ActorTypes.actorData[2 + ActorTypes.actorOffsets[i]];
      boolean alwaysActive = (flags & 4) == 4;
      boolean visible = Rand.overlap(Camera.view, readActorBox(i, Actor.tmpBox));
      boolean active = alwaysActive || visible;
      short slot = actorSlot[i];
      if (active) {
        Actor actor;
        if (slot < 0 && (actor = activateActor(i, false)) != null) {
          actor.enter();
        }
      } else {
        Actor actor;
        if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
          actor.leave();
        }

        // A record leaving the view with bits 2 and 64 has bit 2 cleared, so spawnActorOfType no
        // longer skips it; flags 66 become 64.
        if ((flags & 66) == 66) {
          Actor.setVar(i, (short)2, flags & ~2);
        }
      }
    }

    // An actor with a mapIndex belongs to the running script and is stepped by it.
    boolean scripted = mapStep >= 0 && activeMapIndex >= 0;

    for(int index = activeHead; index >= 0; index = drawNext) {
      drawNext = nextActor[index];
      Actor actor = actors[index];
      if (scripted && actor.mapIndex >= 0) {
        actor.step();
        actor.refresh();
      } else if (Stage.freezeTime > 0 && actor.canFreeze && screenState != 19) {
        actor.step();
        actor.stepFrozen();
        // When the freeze tick ends and the focus reports done, the script screen takes over and
        // the rest of the actors wait for the next frame.
        if (!Stage.tickFreeze() && Stage.focus != null && Stage.focus.done) {
          setScreen(16);
          return;
        }
      } else if (Stage.slowTime > 0 && actor.canSlow && screenState != 19) {
        actor.stepSlow();
        if (!Stage.tickSlow() && Stage.focus != null && Stage.focus.done) {
          setScreen(16);
          return;
        }
      } else {
        // While AiActor.paused is set, AiActor instances skip their step but still get the updates
        // below.
        if (!AiActor.paused || !(actor instanceof AiActor)) {
          if (actor == player) {
            --player.walkTime;
          }

          actor.step();
        }

        // During a camera pan the player gets no pre or after update, so it stays where the pan
        // started.
        if (screenState == 17) {
          if (actor != player) {
            actor.preUpdate();
            actor.afterUpdate();
          }
        } else {
          // While time is slowed or frozen the loop stops at the player, and on the script screen
          // it stops after the first actor reaching this point.
          if ((Stage.slowTime > 0 || Stage.freezeTime > 0) && actor == player) {
            return;
          }

          actor.preUpdate();
          actor.afterUpdate();
          if (screenState == 16) {
            return;
          }

          // The camera focus, or failing that the player, gets postUpdate so the camera can follow
          // it.
          if (Camera.focus != null) {
            Camera.focus.postUpdate();
          } else if (player == actor) {
            player.postUpdate();
          }
        }
      }
    }

  }

  // Builds a bit mask of the map cells covered by the box (in 256-unit cells).
  public static final long computeActorMask(short[] box) {
    // Cells are 256 units and the mask row is as wide as the map; for a map 1024 wide, columns is
    // 4 and a box from x 300 to 600 in the top row sets bits 1 and 2 (mask 6). The map must have
    // at most 64 cells to fit the long.
    long mask = 0L;
    int maxColumn = sceneMap.tiles.width - 1 >> 8;
    int maxRow = sceneMap.tiles.height - 1 >> 8;
    int right = box[2] >> 8;
    if (right > maxColumn) {
      right = maxColumn;
    }

    int bottom = box[3] >> 8;
    if (bottom > maxRow) {
      bottom = maxRow;
    }

    int top = box[1] >> 8;
    if (top < 0) {
      top = 0;
    }

    int left = box[0] >> 8;
    if (left < 0) {
      left = 0;
    }

    int columns = maxColumn + 1;
    long rowBit = 1L << top * columns;

    for(; top <= bottom; ++top) {
      for(int column = left; column <= right; ++column) {
        mask |= rowBit << column;
      }

      rowBit <<= columns;
    }

    return mask;
  }

  /**
   * Copies the four box values at offset 10 of the record, in the order left, top, right, bottom,
   * and returns the given array so it can be used inline.
   */
  public static final short[] readActorBox(int actorId, short[] box) {
    System.arraycopy(ActorTypes.actorData, ActorTypes.actorOffsets[actorId] + 10, box, 0, 4);
    return box;
  }

  /**
   * Returns the first group whose slot list holds the actor, or -1.
   */
  public static final int findActorGroup(int actorId) {
    for(int group = 0; group < ActorTypes.areaCount; ++group) {
      for(int i = 0; i < ActorTypes.actorCounts[group]; ++i) {
        if (ActorTypes.actorSlots[group][i] == actorId) {
          return group;
        }
      }
    }

    return -1;
  }

  /**
   * Starts the script of activeMapIndex: clears every active actor's mapIndex, then activates each
   * group member on demand and numbers it by its place in the group. followActor must be set.
   */
  public static final void enterActorMap() {
    for(int index = activeHead; index >= 0; index = nextActor[index]) {
      actors[index].mapIndex = -1;
    }

    mapStep = 0;
    mapFrame = 0;

    for(int i = 0; i < ActorTypes.actorCounts[activeMapIndex]; ++i) {
      Actor actor;
      (actor = getActor(ActorTypes.actorSlots[activeMapIndex][i])).mapIndex = i;
      actor.subIndex = 0;
      actor.refresh();
    }

    // Parameter 16399 of followActor decides the camera mode; 0 and 1 also set Screens mode 0.
    if (followActor.readParam(16399) == 0 || followActor.readParam(16399) == 1) {
      Screens.setMode(0);
    }

  }

  /**
   * Ends the script: counters go back to -1, the follow actor's slot is released, Screens goes
   * back to mode 3 and a player taking part leaves the script with only the flag bits of
   * 0x300000ff kept. followSlot must still be valid here.
   */
  public static final void exitMap() {
    activeMapIndex = -1;
    mapStep = -1;
    mapFrame = -1;
    short slot;
    if ((slot = actorSlot[followSlot]) >= 0) {
      actors[slot].release(false);
    }

    followSlot = -1;
    followActor = null;
    Screens.setMode(3);
    if (player.mapIndex >= 0) {
      player.leaveScript();
      player.setAction(0, -1, true);
      player.flags &= 0x300000ff;
      player.setStatus(1077936128);
    }

  }

  /**
   * Runs refreshView without painting until the script has ended.
   */
  public static final void finishMapTransition() {
    while(activeMapIndex >= 0 && mapStep >= 0) {
      refreshView();
    }

  }

  /**
   * Only a script whose followActor has parameter 16399 at 0 can be skipped, with key 4096.
   */
  public static final void skipMapTransition(boolean inMapScript) {
    if (followActor != null && followActor.readParam(16399) == 0 && inMapScript && Keys.isPressed(4096)) {
      finishMapTransition();
    }

  }

  /**
   * A negative mapStep means the script has not started yet, so this call only sets it up. In fast
   * mode one step takes 3 frames; otherwise each frame is one step. The script ends after
   * stepCounts steps.
   */
  public static final void advanceMapStep() {
    if (mapStep < 0) {
      enterActorMap();
      return;
    }

    if (Screens.fast) {
      ++mapFrame;
      if (mapFrame % 3 == 0) {
        ++mapStep;
      }
    } else {
      mapFrame += 3;
      ++mapStep;
    }

    // Reaching the step count ends the script; on screen 19 that also returns to the previous
    // screen.
    if (mapStep >= ActorTypes.stepCounts[activeMapIndex]) {
      exitMap();
      if (screenState == 19) {
        setScreen(lastScreenState);
      }
    } else if (followActor.readParam(16399) != 2 && followActor.readParam(16399) != 1) {
      // With parameter 0 the camera follows followActor, moving with true while its subIndex is 0
      // and with false after that.
      Camera.targetX = followActor.x >> 8;
      Camera.targetY = followActor.y >> 8;
      if (followActor.subIndex == 0) {
        Camera.moveToTarget(true);
        return;
      }

      Camera.moveToTarget(false);
    } else {
      Camera.moveToTarget(true);
      if (followActor.readParam(16399) == 1) {
        player.postUpdate();
      }
    }
  }

  /**
   * Stores the entry point, snapshots actors of the current map and loads the target map with mode
   * 2; the snapshot must come first because loading stage 1 frees the current map's tables.
   */
  public static final void saveActorStates(int map, int x, int y, int facing, boolean flag) {
    entryX = x;
    entryY = y;
    entryFacing = facing;
    entryFlag = flag;
    saveActorPool();
    saveActorScripts(currentMap);
    mode = 2;
    enterScene(map);
  }

  /**
   * previousMap is recorded so loading can release that map's animations.
   */
  public static final void enterScene(int map) {
    previousMap = currentMap;
    currentMap = map;
    setScreen(3);
  }

  /**
   * Copies flags, pixel position, mode and direction of each active actor with the flag bits of
   * -2147483628 into var fields 2, 8, 9, 7 and 3 of its record.
   */
  private static final void saveActorPool() {
    for(int index = activeHead; index >= 0; index = nextActor[index]) {
      Actor actor;
      if ((actor = actors[index]) != null && actor.hasFlags(-2147483628)) {
        Actor.setVar(actor.actorId, (short)2, actor.flags);
        Actor.setVar(actor.actorId, (short)8, actor.x >> 8);
        Actor.setVar(actor.actorId, (short)9, actor.y >> 8);
        Actor.setVar(actor.actorId, (short)7, actor.mode);
        Actor.setVar(actor.actorId, (short)3, actor.dir);
      }
    }

  }

  public static final void saveActorScripts(int map) {
    for(int i = ActorTypes.actorCount - 1; i >= 0; --i) {
      short flags = ActorTypes.actorData[2 + ActorTypes.actorOffsets[i]];
      byte[][] layout;
      // Only actors with both flag bits 4 and 16 are saved. The layout must have two rows: base
      // data fields and actor vars. The vars come from the live actor of the record.
      if ((flags & 4) == 4 && (flags & 16) == 16 && (layout = Actor.getSaveLayout()) != null) {
        if (layout.length != 2) {
          System.out.println("ERROR: , \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4");
        } else {
          // values holds the base fields first and then the vars; with 3 base fields and 2 vars it
          // has 5 entries, and if the actor is inactive the var part stays 0.
          int baseCount = layout[0] == null ? 0 : layout[0].length;
          short[] values = new short[baseCount + (layout[1] == null ? 0 : layout[1].length)];
          int pos = 0;
          if (layout[0] != null) {
            for(int j = 0; j < baseCount; ++j) {
              values[pos++] = ActorTypes.actorData[(layout[0][j] & 255) + ActorTypes.actorOffsets[i]];
            }
          }

          if (layout[1] != null && actorSlot[i] >= 0) {
            for(int j = 0; j < layout[1].length; ++j) {
              values[pos++] = actors[actorSlot[i]].vars[layout[1][j]];
            }
          }

          // Each record has one entry per map; a later save replaces it.
          putSavedState(0, map, i, values);
        }
      }
    }

  }

  // Key layout: kind in bits 30-31, map in bits 24-29, actor id in bits 0-23.
  public static final int packStateKey(int kind, int map, int actorId) {
    // Example: kind 0, map 5, actor 12 gives 5 << 24 | 12 = 83886092. The map keeps 6 bits and the
    // actor 24, so maps 64 apart share keys, and kinds 2 and 3 give negative keys.
    return (kind & 3) << 30 | (map & 63) << 24 | actorId & 16777215;
  }

  public static final void putSavedState(int kind, int map, int actorId, short[] values) {
    savedStates.put(String.valueOf(packStateKey(kind, map, actorId)), values);
  }

  /**
   * Restores the saved records of one map: base fields go to the record and, for fields 2, 8, 9, 7
   * and 3, also to the live actor, with positions scaled by 256; then the vars go to the actor.
   * Only kind 0 is handled.
   */
  private static final void restoreSavedStates(int map) {
    Enumeration keys = savedStates.keys();

    while(keys.hasMoreElements()) {
      String key;
      int packed;
      if (map == ((packed = Integer.parseInt(key = (String)keys.nextElement())) >> 24 & 63)) {
        int kind = packed >> 30 & 3;
        int actorId = packed & 16777215;
        short[] values = (short[])savedStates.get(key);
        switch(kind) {
          case 0: {
            // An inactive actor stops the whole restore, and any keys not yet visited are skipped.
            if (actorSlot[actorId] < 0) {
              System.out.println((new StringBuffer()).append("\u6c38\u4e45\u6027\u5bf9\u8c61\u6ca1\u6709\u5168\u5c40\u6fc0\u6d3b\uff0cactorId = ").append(actorId).toString());
              return;
            }

            Actor actor;
            byte[][] layout;
            if ((actor = actors[actorSlot[actorId]]) != null && actor.hasFlags(-2147483628) && (layout = Actor.getSaveLayout()) != null) {
              int pos = 0;
              if (layout[0] != null) {
                for(int j = 0; j < layout[0].length; ++j) {
                  short value = values[pos++];
                  Actor.setVar(actor.actorId, layout[0][j], value);
                  if (layout[0][j] == 2) {
                    actor.flags = value;
                  } else if (layout[0][j] == 8) {
                    actor.x = value << 8;
                  } else if (layout[0][j] == 9) {
                    actor.y = value << 8;
                  } else if (layout[0][j] == 7) {
                    actor.mode = value;
                    actor.applyMode(actor.mode);
                  } else if (layout[0][j] == 3) {
                    actor.dir = value;
                    actor.setDir(actor.dir);
                  }
                }
              }

              // An actor whose restored flags include the bits of -2147483520 is released, and its
              // vars are not restored.
              if (actor.hasFlags(-2147483520)) {
                actor.release(false);
                continue;
              }

              if (layout[1] != null) {
                for(int j = 0; j < layout[1].length; ++j) {
                  actor.vars[layout[1][j]] = values[pos++];
                }
              }

              System.out.println((new StringBuffer()).append("\u66f4\u6539\u5bf9\u8c61\uff0cactorID = ").append(actor.actorId).toString());
            }
            continue;
          }
          default:
            continue;
        }
      }
    }

  }

  /**
   * Loads HUD, border and number images only where missing, so they survive across maps.
   */
  public static final void loadSprites() {
    if (hudImages == null) {
      hudImages = new Image[6];
    }

    if (hudImages[0] == null) {
      hudImages[0] = Rand.loadImage("001");
    }

    if (hudImages[1] == null) {
      hudImages[1] = Rand.loadImage("002");
    }

    if (hudImages[2] == null) {
      hudImages[2] = Rand.loadImage("003");
    }

    if (hudImages[3] == null) {
      hudImages[3] = Rand.loadImage("ui");
    }

    if (hudImages[4] == null) {
      hudImages[4] = Rand.loadImage("sys");
    }

    if (hudImages[5] == null) {
      hudImages[5] = Rand.loadImage("menu");
    }

    if (borderImages == null) {
      borderImages = new Image[4];
    }

    if (borderImages[0] == null) {
      borderImages[0] = Rand.loadImage("border");
      int width = borderImages[0].getWidth();
      int height = borderImages[0].getHeight();
      // Border copies use the MIDP transforms 1, 2 and 3, mirror and rotate 180, mirror, and
      // rotate 180, for the other corners.
      borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
      borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
      borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 3);
    }

    if (numberImages == null) {
      numberImages = new Image[2];
    }

    if (numberImages[0] == null) {
      numberImages[0] = Rand.loadImage("num1");
    }

    if (numberImages[1] == null) {
      numberImages[1] = Rand.loadImage("num2");
    }

  }

  /**
   * Bars are clipped to a share of their width: with vars[0] 30 of vars[1] 60 the first shows 46
   * of 92 pixels; the third shows vars[35] pixels, at most 63.
   */
  public static final void drawHud(Graphics graphics) {
    graphics.drawImage(hudImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(53, 13, 92 * player.vars[0] / player.vars[1], 8);
    graphics.drawImage(hudImages[0], 53, 13, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(57, 23, 75 * player.vars[2] / player.vars[3], 8);
    graphics.drawImage(hudImages[1], 57, 23, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(56, 33, Math.min(63, player.vars[35]), 8);
    graphics.drawImage(hudImages[2], 56, 33, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 0, 240, 320);
  }

  /**
   * A new game clears all stage flags and counters and the saved actor states, and resets the two
   * skill slots.
   */
  public static final void resetMapData() {
    for(int i = 0; i < Stage.flags.length; ++i) {
      Stage.flags[i] = 0;
    }

    for(int i = 0; i < Stage.counters.length; ++i) {
      Stage.counters[i] = 0;
    }

    savedStates.clear();
    // The two skill slots get items from table entries [1][3] and [1][5].
    SaveManager.skillSlots[0] = Item.create((short)2, Tables.table[1][3]);
    SaveManager.skillSlots[1] = Item.create((short)2, Tables.table[1][5]);
  }

  private static void runGc() {
    System.gc();
  }

  private static void updateSubScreen() {
    Shop.update();
  }

  private static void drawSubScreen(Graphics graphics) {
    Shop.draw(graphics);
  }

  private static void stopMusic() {
    Sound.stop();
  }

  /**
   * Restarts the current track except on the pause, loading, sub and options screens; nothing
   * happens while suspended, and keyReleased clears that flag before calling this.
   */
  public final void showNotify() {
    if (suspended) {
      return;
    }

    if (screenState != 7 && screenState != 3 && screenState != 20 && screenState != 21) {
      Sound.play(Sound.trackId(), -1);
    }

    Keys.clear();
  }

  /**
   * The first hide after the splash only moves initStage from 1 to 2. After that, music stops,
   * play turns into the pause screen, and other screens except pause and the sub screen are
   * suspended.
   */
  public final void hideNotify() {
    if (initStage == 1) {
      ++initStage;
      return;
    }

    if (Sound.musicOn) {
      Sound.stop();
    }

    if (screenState != 7 && screenState != 20) {
      if (screenState == 4) {
        setScreen(7);
      } else {
        suspended = true;
      }
    }
  }

  /**
   * The sub screen takes touches itself, play and the script, dialog and choice screens pass them
   * to the player, and every other screen turns them into key presses.
   */
  public final void pointerPressed(int x, int y) {
    if (screenState == 20) {
      Shop.hit(x, y);
    } else if (screenState != 4 && screenState != 16 && screenState != 15 && screenState != 18) {
      handleTouch(x, y);
    } else {
      player.onPointer(x, y);
    }
  }

  /**
   * Releasing the touch clears all keys, which ends any key press a touch started.
   */
  public final void pointerReleased(int x, int y) {
    Keys.clear();
  }

  /**
   * Passes the first four values as the rectangle; the fifth is ignored here.
   */
  public static final boolean hitTestZone(int x, int y, short[] zone) {
    return Rand.isInside(x, y, new short[]{zone[0], zone[1], zone[2], zone[3]});
  }

  // Translates touches into the matching key presses for the current screen.
  public static final void handleTouch(int x, int y) {
    if (noSaveShown) {
      // Touches are fed through keyPressed with raw codes, so Keys.mapKey and the locked and
      // suspended checks still apply.
      instance.keyPressed(5);
    } else if (deleteConfirmShown) {
      // Zones 9 and 10 are the confirm and cancel halves of the open prompt.
      if (hitTestZone(x, y, hotZones[9])) {
        instance.keyPressed(6);
      } else if (hitTestZone(x, y, hotZones[10])) {
        instance.keyPressed(7);
      }

    } else if (confirmExit) {
      if (hitTestZone(x, y, hotZones[9])) {
        instance.keyPressed(6);
      } else if (hitTestZone(x, y, hotZones[10])) {
        instance.keyPressed(7);
      }

    } else {
      if (screenState == 22 || screenState == 10 || screenState == 9 || screenState == 21 || screenState == 8) {
        if (hitTestZone(x, y, hotZones[0])) {
          instance.keyPressed(6);
        } else if (hitTestZone(x, y, hotZones[1])) {
          instance.keyPressed(7);
        }
      }

      if (screenState == 2) {
        if (hitTestZone(x, y, hotZones[2])) {
          instance.keyPressed(3);
        } else if (hitTestZone(x, y, hotZones[3])) {
          instance.keyPressed(5);
        } else if (hitTestZone(x, y, hotZones[4])) {
          instance.keyPressed(4);
        }
      }

      if (screenState == 21) {
        // On options the first tap on a row selects it and a second tap on the same row confirms.
        if (hitTestZone(x, y, hotZones[5])) {
          if (menuIndex == hotZones[5][4]) {
            instance.keyPressed(5);
          } else {
            menuIndex = hotZones[5][4];
          }
        } else if (hitTestZone(x, y, hotZones[6])) {
          if (menuIndex == hotZones[6][4]) {
            instance.keyPressed(5);
          } else {
            menuIndex = hotZones[6][4];
          }
        }
      }

      if (screenState == 9) {
        if (hitTestZone(x, y, hotZones[7])) {
          instance.keyPressed(3);
        } else if (hitTestZone(x, y, hotZones[8])) {
          instance.keyPressed(4);
        }
      }

      if (screenState == 7) {
        if (hitTestZone(x, y, hotZones[0])) {
          instance.keyPressed(5);
          return;
        }

        if (hitTestZone(x, y, hotZones[1])) {
          instance.keyPressed(7);
          return;
        }

        int hit;
        // On pause a tap on a row selects it and a second tap on the selected row confirms.
        if ((hit = Shop.hitIndex(x, y, menuZones)) >= 0) {
          if (menuIndex == hit) {
            instance.keyPressed(5);
            return;
          }

          menuIndex = hit;
        }
      }

    }
  }

  public static final int getLoadStage() {
    return loadStage;
  }

  public static final int tickStage() {
    return advanceLoadStage();
  }

  // RC4 key schedule.
  private void initDecoder(byte[] key) {
    // The key repeats as needed: byte i of the mix uses key[i % key.length].
    for(int i = 0; i < 256; ++i) {
      this.rc4State[i] = (byte)i;
    }

    int j = 0;

    for(int i = 0; i < 256; ++i) {
      j = j + this.rc4State[i] + key[i % key.length] & 255;
      byte swap = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = swap;
    }

    this.rc4I = 0;
    this.rc4J = 0;
  }

  /**
   * Starting at 147, each byte from last to first gives hash = hash * 147 XOR byte; one byte 65
   * gives 21609 XOR 65 = 21544. Bytes come from the platform's default encoding and are signed.
   */
  private static final int hashString(String text) {
    byte[] bytes = text.getBytes();
    int hash = 147;

    try {
      int length = bytes.length;

      while(length > 0) {
        --length;
        hash = hash * 147 ^ bytes[length];
      }

      return hash;
    } catch (Exception e) {
      return hash;
    }
  }

  /**
   * Returns 0 while the splash runs.
   */
  public static long currentTimeIfStarted() {
    if (initStage >= 1) {
      return System.currentTimeMillis();
    } else {
      return 0L;
    }
  }

  /**
   * Returns null while the splash runs; without a class the name is made absolute so it resolves
   * from the jar root.
   */
  public static InputStream getResourceStream(Class type, String name) {
    if (initStage >= 1) {
      if (type != null) {
        return type.getResourceAsStream(name);
      } else {
        if (!name.startsWith("/")) {
          name = (new StringBuffer()).append("/").append(name).toString();
        }

        return "".getClass().getResourceAsStream(name);
      }
    } else {
      return null;
    }
  }

  /**
   * The character at position i becomes (c - 1) XOR i; the length does not change.
   */
  private String decodeString(String text) {
    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    int mask = (char)0;

    for(int i = 0; i < chars.length; ++i) {
      chars[i] = (char)(chars[i] - 1 ^ mask++);
    }

    return new String(chars);
  }

  // RC4 stream cipher.
  private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
    // Indices are restored from and saved to the fields, so consecutive calls continue one key
    // stream.
    int i = this.rc4I;
    int j = this.rc4J;

    for(int n = 0; n < length; ++n) {
      i = i + 1 & 255;
      j = j + this.rc4State[i] & 255;
      byte swap = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = swap;
      output[outputOffset + n] = (byte)(input[inputOffset + n] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
    }

    this.rc4I = i;
    this.rc4J = j;
  }

  // SHA-1 style digest state.
  private final void shaInit() {
    // Standard SHA-1 initial chaining values; shaH4 is cleared and then given its starting value.
    this.shaH0 = 1732584193;
    this.shaH1 = -271733879;
    this.shaH2 = -1732584194;
    this.shaH3 = 271733878;
    this.shaH4 = 0;
    this.shaCount = 0L;
    this.shaBufLen = 0;
    this.shaH4 = -1009589776;
    this.shaBuf = new byte[64];
    this.shaW = new int[80];
  }

  /**
   * Writes the value big-endian, high byte first.
   */
  private static void writeInt(byte[] buffer, int offset, int value) {
    buffer[offset] = (byte)(value >>> 24);
    buffer[offset + 1] = (byte)(value >>> 16);
    buffer[offset + 2] = (byte)(value >>> 8);
    buffer[offset + 3] = (byte)value;
  }

  /**
   * Processes one 64-byte block: 16 big-endian words expanded to 80, then four groups of 20 rounds
   * with their own function and constant, added into the chaining values. Each block adds 512 to
   * shaCount.
   */
  private void shaTransform(byte[] block, int offset) {
    int[] words = this.shaW;
    int i = 0;

    while(i < 16) {
      words[i] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
      ++i;
      offset += 4;
    }

    for(int k = 16; k < 80; ++k) {
      int mixed = words[k - 3] ^ words[k - 8] ^ words[k - 14] ^ words[k - 16];
      words[k] = mixed << 1 | mixed >>> 31;
    }

    int a = this.shaH0;
    int b = this.shaH1;
    int c = this.shaH2;
    int d = this.shaH3;
    int e = this.shaH4;
    int round;

    for(round = 0; round < 20; ++round) {
      int next = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = next;
    }

    for(; round < 40; ++round) {
      int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = next;
    }

    for(; round < 60; ++round) {
      int next = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = next;
    }

    for(; round < 80; ++round) {
      int next = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = next;
    }

    this.shaH0 += a;
    this.shaH1 += b;
    this.shaH2 += c;
    this.shaH3 += d;
    this.shaH4 += e;
    this.shaCount += 512L;
  }

  /**
   * Pads with 0x80, zeros up to byte 56 and the 64-bit bit length; a buffer already past 55 bytes
   * takes an extra block. 23 buffered bytes give 184 bits in one block. Later calls only write the
   * same values again.
   */
  private final void shaFinish(byte[] output, int offset) {
    byte[] buffer = this.shaBuf;
    if (buffer != null) {
      int length = this.shaBufLen;
      long bits = this.shaCount + (long)(length << 3);
      buffer[length++] = Byte.MIN_VALUE;
      if (length > 56) {
        while(length < 64) {
          buffer[length++] = 0;
        }

        this.shaTransform(buffer, 0);
        length = 0;
      }

      while(length < 56) {
        buffer[length++] = 0;
      }

      writeInt(buffer, 56, (int)(bits >> 32));
      writeInt(buffer, 60, (int)bits);
      this.shaTransform(buffer, 0);
      this.shaBuf = null;
      this.shaW = null;
    }

    writeInt(output, offset, this.shaH0);
    writeInt(output, offset + 4, this.shaH1);
    writeInt(output, offset + 8, this.shaH2);
    writeInt(output, offset + 12, this.shaH3);
    writeInt(output, offset + 16, this.shaH4);
  }

  private final byte[] shaDigest() {
    byte[] digest = new byte[20];
    this.shaFinish(digest, 0);
    return digest;
  }

  /**
   * Fills the partial buffer first, hashes whole blocks straight from the input and keeps the
   * rest; input smaller than the free space just appends.
   */
  private final void shaUpdate(byte[] input, int offset, int length) {
    if (this.shaBufLen > 0) {
      int free = 64 - this.shaBufLen;
      if (length >= free) {
        System.arraycopy(input, offset, this.shaBuf, this.shaBufLen, free);
        this.shaTransform(this.shaBuf, 0);
        this.shaBufLen = 0;
        offset += free;
        length -= free;
      }
    }

    for(; length >= 64; length -= 64) {
      this.shaTransform(input, offset);
      offset += 64;
    }

    System.arraycopy(input, offset, this.shaBuf, this.shaBufLen, length);
    this.shaBufLen += length;
  }

  public static Displayable getCurrentDisplayable() {
    // Returns null while nothing is shown or the splash still runs.
    return Display.getDisplay(midlet).getCurrent() == null ? null : (initStage < 1 ? null : Display.getDisplay(midlet).getCurrent());
  }

  private void advanceStage() {
    ++initStage;
  }

  /**
   * Reads four bytes big-endian.
   */
  private static int readInt(byte[] buffer, int offset) {
    return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
  }

  // Verifies the digest of the packed data and returns its decrypted payload.
  private byte[] decryptData(byte[] key, byte[] packed) {
    int length = packed.length;
    // Layout: byte 0 must equal magicByte; bytes 1 to 7 and the key are hashed into the RC4 key;
    // the rest is decrypted, and its last 20 bytes must equal the digest of the first 8 packed
    // bytes and the rest of the plain data. At least 36 bytes are needed: 8 header, 8 size and
    // marker, 20 digest.
    if (length >= 36 && packed[0] == this.magicByte) {
      this.shaInit();
      this.shaUpdate(packed, 1, 7);
      this.shaUpdate(key, 0, key.length);
      this.initDecoder(this.shaDigest());
      byte[] plain = new byte[length - 8];
      this.rc4Crypt(packed, 8, plain, 0, length - 8);
      this.shaInit();
      this.shaUpdate(packed, 0, 8);
      this.shaUpdate(plain, 0, length - 28);
      byte[] digest = this.shaDigest();

      for(int i = 0; i < 20; ++i) {
        if (digest[i] != plain[length - 28 + i]) {
          throw new IllegalArgumentException();
        }
      }

      // Plain bytes 0 to 3 give the result size and 4 to 7 must be -1; the payload copied is
      // length - 36 bytes, for 1925 packed bytes 1889.
      int size = readInt(plain, 0);
      int marker = readInt(plain, 4);
      byte[] result = new byte[size];
      if (marker == -1) {
        System.arraycopy(plain, 8, result, 0, length - 36);
        return result;
      } else {
        throw new IllegalArgumentException();
      }
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * The 16-byte key is the first 8 bytes of each of two decoded strings; any failure returns null.
   */
  private byte[] loadEncryptedData() {
    try {
      byte[] key = new byte[16];
      System.arraycopy(decodeString("4582g861").getBytes(), 0, key, 0, 8);
      System.arraycopy(decodeString("1d;4f5f6").getBytes(), 0, key, 8, 8);
      return this.decryptData(key, encryptedData);
    } catch (Exception e) {
      return null;
    }
  }

  // The decrypted data holds 20 integers followed by the splash image from byte 80.
  private void loadStringTable() {
    try {
      encryptedData = this.loadEncryptedData();
      int offset = 0;

      for(int i = 0; i < decodedStrings.length; ++i) {
        // Each entry is the decimal text of one big-endian int; paint later runs decodeString over
        // it.
        decodedStrings[i] = (new StringBuffer()).append("").append((encryptedData[offset] & 255) << 24 | (encryptedData[offset + 1] & 255) << 16 | (encryptedData[offset + 2] & 255) << 8 | encryptedData[offset + 3] & 255).toString();
        offset += 4;
      }

      this.splashImage = Image.createImage(encryptedData, 80, encryptedData.length - 80);
      encryptedData = null;
      // Without a usable splash image the MIDlet is destroyed.
      if (this.splashImage == null) {
        midlet.notifyDestroyed();
      }
    } catch (Exception e) {
      encryptedData = null;
      midlet.notifyDestroyed();
    }

  }

  /**
   * Draws black copies one pixel up, left, right and down, then the white text on top.
   */
  private static final void drawOutlinedText(Graphics graphics, String text, int x, int y) {
    graphics.setColor(0);
    graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
    graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
    graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
    graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(16777215);
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Called once the splash time is up: the MIDlet is told the splash finished and then starts the
   * game.
   */
  public void shutdown() throws Exception {
    ((CMIDlet)midlet).onSplashFinished();
    ((CMIDlet)midlet).startGame();
  }

  private void tickEmpty() {
  }

  /**
   * Sets up the splash: 64 ms frames for 2048 ms, the decrypted table and splash image, full
   * screen, and this canvas made current.
   */
  public GameCanvas(MIDlet owner) {
    this.frameDelay = 64;
    this.totalTime = 2048L;
    elapsedTime = 0L;
    midlet = owner;
    loadStringTable();
    this.setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
  }

  /**
   * Each call starts a new thread on run.
   */
  public void restartThread() {
    (new Thread(this)).start();
  }

  /**
   * Returns true when the stored seed differs from the string's hash minus elapsedTime; after a
   * full splash elapsedTime is 32 * 64 = 2048.
   */
  public static boolean checkSeedMatch0() {
    return checkSeed19 != (long)hashString(decodedStrings[19]) - elapsedTime;
  }

  /**
   * Same check as checkSeedMatch0 for entry 16 and checkSeed16.
   */
  public static boolean checkSeedMatch1() {
    return checkSeed16 != (long)hashString(decodedStrings[16]) - elapsedTime;
  }

  /**
   * Same check as checkSeedMatch0 for entry 13 and checkSeed13.
   */
  public static boolean checkSeedMatch2() {
    return checkSeed13 != (long)hashString(decodedStrings[13]) - elapsedTime;
  }
}
