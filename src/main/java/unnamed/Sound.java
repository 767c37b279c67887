package unnamed;

/**
 * Music tracks from the sound file, played through MMAPI.
 */
public class Sound {
  public static boolean musicOn;

  public static void load(String path, byte count) {
  }

  public static void play(int track, int loops) {
  }

  public static void stop() {
  }

  public static int trackId() {
    return 0;
  }
}
