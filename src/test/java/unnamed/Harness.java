package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CMIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: brings up MicroEmulator's headless device the way org.microemu.app.Headless does,
 * without a MIDlet, then starts the game canvas behind the splash check and drives its frames.
 */
public final class Harness {
  private static boolean deviceUp;
  public static GameCanvas canvas;
  public static Image screen;
  public static Graphics g;

  private Harness() {
  }

  /** Brings up the headless device once per test JVM. */
  public static synchronized void device() {
    if (deviceUp) {
      return;
    }
    // The headless set-up: no window, J2SE input, display and fonts.
    EmulatorContext context = new EmulatorContext() {
      private final DisplayComponent displayComponent = new NoUiDisplayComponent();
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() {
        return displayComponent;
      }

      public InputMethod getDeviceInputMethod() {
        return inputMethod;
      }

      public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
      }

      public FontManager getDeviceFontManager() {
        return fontManager;
      }

      public InputStream getResourceAsStream(String name) {
        // A leading slash is added because Class.getResourceAsStream treats names without one as
        // relative to this package.
        return Harness.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
      }

      public boolean platformRequest(String url) {
        return false;
      }
    };
    Common common = new Common(context);
    List<String> params = new ArrayList<String>();
    // Record stores are kept in memory, so nothing from a test run is written to disk.
    params.add("--rms");
    params.add("memory");
    common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    // This MIDlet's destroyApp is the one exitApp calls. See start for why it sets running.
    new CMIDlet() {
      public void destroyApp(boolean unconditional) {
        GameCanvas.running = true;
      }
    };
    deviceUp = true;
  }

  /**
   * Starts the game canvas behind the splash check: its thread runs the splash branch once and
   * ends, then the test drives the frames. On later starts the thread would run the real 80 ms
   * loop beside the test: running is cleared first so that it ends at once, and the MIDlet
   * stand-in's destroyApp (which exitApp calls) sets running again.
   */
  public static GameCanvas start() throws InterruptedException {
    device();
    // Zero until a game canvas has started, so only the first start in a JVM is treated as first.
    boolean first = GameCanvas.currentTimeIfStarted() == 0;
    if (!first) {
      GameCanvas.running = false;
    }
    canvas = new GameCanvas();
    // Waits at most 500 × 10 ms = 5 s for the canvas to start and running to be set.
    for (int i = 0; i < 500 && (GameCanvas.currentTimeIfStarted() == 0 || !GameCanvas.running); i++) {
      Thread.sleep(10);
    }
    if (first) {
      // The splash canvas is hidden when CMIDlet.startGame shows the game canvas.
      canvas.hideNotify();
    }
    // Keys still held from an earlier test would otherwise leak into this one.
    Keys.clear();
    // The game's rolls start from one seed, so that every run of a test plays the same game.
    try {
      // The field name must match Rand's, or every test fails here with IllegalStateException.
      Field random = Rand.class.getDeclaredField("random");
      random.setAccessible(true);
      random.set(null, new Random(1));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // Frames are painted into this off-screen 240x320 image, which pixel reads back.
    screen = Image.createImage(240, 320);
    g = screen.getGraphics();
    return canvas;
  }

  /**
   * Runs one frame: the loop's key poll, then paint. On the loading screen the loader thread is
   * first given the time to end its stages, so that a test's frames do not race it.
   */
  public static void frame() {
    // Screen 3 is loading. The wait ends at stage 100 or after 5 s at most.
    for (int i = 0; i < 500 && GameCanvas.screenState == 3 && GameCanvas.getLoadStage() < 100; i++) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    Keys.poll();
    canvas.paint(g);
  }

  public static void frames(int count) {
    for (int i = 0; i < count; i++) {
      frame();
    }
  }

  /** Presses a MIDP key code for one frame, then releases it. */
  public static void press(int keyCode) {
    canvas.keyPressed(keyCode);
    frame();
    // The release comes after the frame, so the frame polls the key while it is still down.
    canvas.keyReleased(keyCode);
  }

  /** Colour of one pixel of the last frame. */
  public static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is masked off so colours compare as 0xRRGGBB.
    return rgb[0] & 0xffffff;
  }
}
