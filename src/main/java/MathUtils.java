import java.util.Random;

/**
 * Random numbers, angles and distances, the sine tables, and the purchase values.
 */
public class MathUtils {
   // sinTable[i] and cosTable[i] are the sine and cosine of i degrees scaled by 1024, i 0..89.
   public static int[] sinTable = new int[90];
   public static int[] cosTable = new int[90];
   public static boolean isSupported = false;
   /** The gold that comes with purchases 2 and 4. */
   public static int timeout = 5000;
   public static int limit;
   public static int step;
   public static int score;
   public static int lives;
   private static Random random = new Random();

   static {
      for(int i = 0; i < 90; ++i) {
         // Rounded to the nearest unit, e.g. sinTable[30] = 512 and cosTable[0] = 1024.
         sinTable[i] = (int)Math.floor(1024.0 * Math.sin(Math.toRadians((double)i)) + 0.5);
         cosTable[i] = (int)Math.floor(1024.0 * Math.cos(Math.toRadians((double)i)) + 0.5);
      }

   }

   /**
    * A random number from a to b, both included.
    */
   public static int randomBetween(int a, int b) {
      // b must not be below a: b - a + 1 has to be positive for nextInt. randomBetween(3, 3) is
      // always 3.
      return a + random.nextInt(b - a + 1);
   }

   /**
    * A random number from 0 to n, both included.
    */
   public static int randomUpTo(int n) {
      return randomBetween(0, n);
   }

   public static int distance(Entity a, Entity b) {
      int dx = b.posX - a.posX;
      int dy = b.posY - a.posY;
      // Right while dx * dx + dy * dy fits in an int, i.e. for distances up to about 46340.
      return (int)Math.sqrt((double)(dx * dx + dy * dy));
   }

   /**
    * The direction from (x1, y1) to (x2, y2) in degrees 0..359, clockwise from straight up: 0 up,
    * 90 right, 180 down, 270 left (y grows downward). Same points give 0.
    */
   public static int angleBetween(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int ax = Math.abs(dx);
      int ay = Math.abs(dy);
      // the angle from the vertical: the first a with tan(a) >= ax / ay
      int a = 0;
      // Compares tangents by cross-multiplying, with no division. E.g. ax equal to ay stops at 45.
      // When dy is 0, cosTable[89] is still positive, so a runs to 90.
      while(a < 90 && sinTable[a] * ay < cosTable[a] * ax) {
         ++a;
      }

      if (dx >= 0) {
         return dy <= 0 ? a : 180 - a;
      } else {
         return dy <= 0 ? 360 - a : 180 + a;
      }
   }

   public static boolean inRange(int v, int lo, int hi) {
      return v >= lo && v <= hi;
   }
}
