import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Resources, errors, small integer maths, text splitting and the music.
 */
public class MathUtil {
   public static boolean musicOn = false;
   private static Player player;

   /**
    * A stream on the jar resource; a missing resource prints an error and gives an empty stream,
    * so the first read throws EOFException.
    */
   public static DataInputStream openStream(String name) {
      // A name starting with "/" is looked up from the jar root.
      InputStream in = XMIDlet.class.getResourceAsStream(name);
      if (in == null) {
         printError("MathUtil.openStream: missing resource " + name, null);
         in = new ByteArrayInputStream(new byte[0]);
      }

      return new DataInputStream(in);
   }

   public static DataInputStream openResource(String name) {
      return openStream(name);
   }

   public static void printError(String message, Exception e) {
      System.out.println(message);
      if (e != null) {
         e.printStackTrace();
      }

   }

   public static void sleep(long millis) {
      try {
         // An interrupt is ignored, so the sleep may end early.
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }

   }

   public static int clamp(int v, int min, int max) {
      return v < min ? min : (v > max ? max : v);
   }

   /**
    * A random number from min to max, both included.
    */
   public static int random(int min, int max) {
      return MathUtils.randomBetween(min, max);
   }

   /**
    * The sine of deg degrees (any int) scaled by 4096.
    */
   public static int sin(int deg) {
      // Java's % keeps the sign, so -30 % 360 is -30 and becomes 330.
      int d = deg % 360;
      if (d < 0) {
         d += 360;
      }

      int s;
      if (d < 90) {
         s = MathUtils.sinTable[d];
      } else if (d < 180) {
         s = MathUtils.cosTable[d - 90];
      } else if (d < 270) {
         s = -MathUtils.sinTable[d - 180];
      } else {
         s = -MathUtils.cosTable[d - 270];
      }

      // The tables are scaled by 1024; shifting by 2 gives 4096, e.g. sin(30) = 512 << 2 = 2048.
      return s << 2;
   }

   /**
    * The cosine of deg degrees (any int) scaled by 4096.
    */
   public static int cos(int deg) {
      // Reducing before adding 90 keeps a deg near Integer.MAX_VALUE from overflowing; sin itself
      // brings the sum back into 0..359.
      return sin(deg % 360 + 90);
   }

   /**
    * Whether two rectangles, each given by its corners (x1, y1) and (x2, y2), overlap; touching
    * edges do not count.
    */
   public static boolean intersects(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
      return ax1 < bx2 && bx1 < ax2 && ay1 < by2 && by1 < ay2;
   }

   public static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
      return intersects(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);
   }

   public static boolean matches(int a, int b) {
      return a == b;
   }

   public static String[] split(String s, char delimiter, int offset) {
      return split(s, delimiter, offset, false);
   }

   /**
    * Splits s from index offset on at each delimiter; skipEmpty drops the empty parts.
    */
   public static String[] split(String s, char delimiter, int offset, boolean skipEmpty) {
      Vector parts = new Vector();
      int start = offset;

      // i runs up to s.length() itself so the last part is emitted. E.g. "a,,b" gives "a", "",
      // "b", or "a", "b" with skipEmpty; a trailing delimiter adds an empty last part.
      for(int i = offset; i <= s.length(); ++i) {
         if (i == s.length() || s.charAt(i) == delimiter) {
            if (i > start || !skipEmpty) {
               parts.addElement(s.substring(start, i));
            }

            start = i + 1;
         }
      }

      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /**
    * Plays the resource "/music" + id + ".mid" when musicOn, replacing the tune playing; loop
    * repeats it without end. A failing media system is reported and the game goes on silent.
    */
   public static void playMusic(int id, boolean loop) {
      // With music off the call returns before stopMusic, so a tune already playing keeps playing.
      if (!musicOn) {
         return;
      }

      // Only one player is kept; the previous one is closed first.
      stopMusic();

      try {
         player = Manager.createPlayer(XMIDlet.class.getResourceAsStream("/music" + id + ".mid"), "audio/midi");
         if (loop) {
            // A loop count of -1 repeats without end.
            player.setLoopCount(-1);
         }

         player.start();
      } catch (Throwable t) {
         System.out.println("MathUtil.playMusic: no music " + id + ": " + t);
         player = null;
      }

   }

   public static void stopMusic() {
      if (player == null) {
         return;
      }

      try {
         player.stop();
         player.close();
      } catch (Throwable t) {
         System.out.println("MathUtil.stopMusic: " + t);
      }

      // Cleared even when stop or close failed, so a broken player is never reused.
      player = null;
   }
}
