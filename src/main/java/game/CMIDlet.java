package game;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The program's start. The splash canvas comes first; when its time is over it calls
 * onSplashFinished and startGame, which opens the game canvas.
 */
public class CMIDlet extends MIDlet {
  public static CMIDlet instance;
  private GameCanvas splash;

  public CMIDlet() {
    instance = this;
  }

  protected void startApp() {
    // startApp runs again after each pause; while splash is set, a resume does not start a second
    // splash canvas.
    if (splash == null) {
      splash = new GameCanvas(this);
      splash.restartThread();
    }
  }

  public void onSplashFinished() {
    splash = null;
  }

  public void startGame() {
    new GameCanvas();
    javax.microedition.lcdui.Display.getDisplay(this).setCurrent(GameCanvas.instance);
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }
}
