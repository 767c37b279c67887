package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music tracks from the sound file, played through MMAPI. Each track is a content type and its
 * bytes. A phone with no audio device plays nothing and the game goes on.
 */
public class Sound {
  public static boolean musicOn;
  private static String[] types;
  private static byte[][] tracks;
  private static Player player;
  // The track last asked for, played or not
  private static int current;

  /** Reads count tracks: each a UTF content type, an int length and that many bytes. */
  public static void load(String path, byte count) {
    // The arrays are made before reading, so a failed read leaves the later entries null. Playing
    // one of those then fails inside play's catch.
    types = new String[count];
    tracks = new byte[count][];
    try {
      DataInputStream in = ActorTypes.open(path);
      for (int i = 0; i < count; i++) {
        types[i] = in.readUTF();
        tracks[i] = new byte[in.readInt()];
        in.readFully(tracks[i]);
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Plays a track loops times (-1 = for ever) when music is on, after stopping the one playing. */
  public static void play(int track, int loops) {
    // current is set even with music off, so trackId still reports what was asked for.
    current = track;
    if (!musicOn) {
      return;
    }

    // Stopping first keeps at most one Player alive.
    stop();
    try {
      player = Manager.createPlayer(new ByteArrayInputStream(tracks[track]), types[track]);
      player.setLoopCount(loops);
      player.start();
    } catch (Exception e) {
      // Any failure just leaves the game silent.
      player = null;
    }
  }

  public static void stop() {
    if (player != null) {
      try {
        player.stop();
      } catch (Exception e) {
      }
      // close runs even when stop threw.
      player.close();
      player = null;
    }
  }

  public static int trackId() {
    return current;
  }
}
