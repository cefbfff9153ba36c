import javax.microedition.lcdui.Canvas;

/**
 * Starts the game in MicroEmulator without a window (org.microemu.app.Headless, the MIDlet on
 * the system class loader, record stores in memory) and plays it through the canvas's keys.
 */
public class GameHarness {
   /**
    * These are soft key codes as the canvas receives them. The game keys are number-pad codes.
    */
   public static final int SOFT_LEFT = -6;
   public static final int SOFT_RIGHT = -7;
   public static final int FIRE = Canvas.KEY_NUM5;
   public static final int UP = Canvas.KEY_NUM2;
   public static final int DOWN = Canvas.KEY_NUM8;
   public static final int LEFT = Canvas.KEY_NUM4;
   public static final int RIGHT = Canvas.KEY_NUM6;

   /**
    * This is polled by waitUntil on the test thread until it holds or the wait times out.
    */
   public abstract static class Condition {
      public abstract boolean holds();
   }

   /**
    * Only the first call starts the emulator. Later calls in the same JVM only wait for the
    * canvas.
    */
   private static boolean started;

   /** Starts the MIDlet once per test JVM and waits for its canvas. */
   public static void start() {
      if (!started) {
         started = true;
         // The 240x320 screen matches every pixel position the tests read. Record stores in memory
         // mean each JVM starts with no saves.
         org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory", "--propertiesjad", "game.jad", "XMIDlet"});
      }
      waitUntil("the canvas", new Condition() {
         public boolean holds() {
            return Display.getInstance() != null;
         }
      });
   }

   /** Starts the game and answers the music prompt (no music): the main menu is up. */
   public static void startToMenu() {
      start();
      waitUntil("the music prompt", new Condition() {
         public boolean holds() {
            // The prompt is treated as up once 40 ticks have passed. The frame time is shortened
            // only after that.
            return GameEngine.getTickCount() >= 40;
         }
      });
      GameEngine.setFrameMillis(20);
      // The right soft key answers the prompt with no music. StartTest uses the left soft key for
      // music on.
      press(SOFT_RIGHT);
      // past the menu's intro
      waitForMenu();
      waitFrames(10);
   }

   /** From the menu, a new game: waits until level 50 is being played. */
   public static GameScreen newGame() {
      startToMenu();
      press(FIRE);
      return waitForLevel(50);
   }

   /** Waits until the level is being played, with its hero. */
   public static GameScreen waitForLevel(final int level) {
      waitUntil("level " + level, new Condition() {
         public boolean holds() {
            // The level number alone is not enough: the scene and its hero must exist too.
            return GameEngine.currentScene != null && GameEngine.currentLevel == level && GameEngine.currentScene.entity != null;
         }
      });
      waitFrames(2);
      return (GameScreen)GameEngine.currentScene;
   }

   /** The main menu's background is on the screen. */
   public static void waitForMenu() {
      final int background = imagePixel("/ui78.png", 1, 1);
      waitUntil("the menu", new Condition() {
         public boolean holds() {
            // The second pixel keeps the wait going while the spot of the selected entry still
            // shows only background, as it does during the intro.
            return pixel(2, 2) == background && pixel(86, 308) != background;
         }
      });
   }

   /** Moves the menu's selection down to the entry that shows frame `entry` of ui57.png. */
   public static void selectEntry(int entry) {
      waitForMenu();
      // Each entry is a 16-pixel frame of ui57.png, and y entry*16+8 is its middle row. For
      // example, entry 5 is at y 88.
      final int color = imagePixel("/ui57.png", 2, entry * 16 + 8);
      // Eight tries cover all seven entries, since DOWN wraps from the last entry to the first.
      for (int i = 0; i < 8; ++i) {
         waitFrames(2);
         waitForMenu();
         if (pixel(86, 308) == color) {
            return;
         }
         press(DOWN);
      }
      throw new AssertionError("no menu entry " + entry);
   }

   /** The hero of the level being played. */
   public static Hero hero() {
      return (Hero)GameEngine.currentScene.entity;
   }

   /** Sets the hero down at x, y between two frames. */
   public static void place(int x, int y) {
      Hero hero = hero();
      waitFrames(1);
      // prev is set to the same spot, so the next frame sees no movement from the old place.
      hero.posX = hero.prevX = x;
      hero.posY = hero.prevY = y;
      waitFrames(1);
   }

   /** A message box (Dialog.show) is on the screen. */
   public static boolean boxShown() {
      return pixel(229, 10) == 0xe6b865 || pixel(229, 35) == 0xe6b865;
   }

   /** An SMS offer (the driver's black page) is on the screen. */
   public static void waitForOffer() {
      waitUntil("an offer", new Condition() {
         public boolean holds() {
            // All three points black tells an offer apart from a message box, which shows its
            // panel colour at (229, 10).
            return pixel(2, 2) == 0 && pixel(120, 2) == 0 && pixel(229, 10) == 0;
         }
      });
   }

   public static void waitForBox() {
      waitUntil("a message box", new Condition() {
         public boolean holds() {
            return boxShown();
         }
      });
   }

   public static void press(int keyCode) {
      // No frame passes between press and release. Use hold() where the key must stay down across
      // frames.
      Display.getInstance().keyPressed(keyCode);
      Display.getInstance().keyReleased(keyCode);
   }

   /** Holds a key down for n frames. */
   public static void hold(int keyCode, int frames) {
      Display.getInstance().keyPressed(keyCode);
      waitFrames(frames);
      Display.getInstance().keyReleased(keyCode);
      waitFrames(1);
   }

   public static void waitFrames(int n) {
      // This counts game ticks, not time, so it holds at any frame rate.
      final int end = GameEngine.getTickCount() + n;
      waitUntil(n + " frames", new Condition() {
         public boolean holds() {
            return GameEngine.getTickCount() >= end;
         }
      });
   }

   public static void waitUntil(String what, Condition c) {
      // Each wait gets 20 s. A condition that never holds fails the test with what it waited for.
      long end = System.currentTimeMillis() + 20000;
      while (!c.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         try {
            Thread.sleep(2);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
   }

   /** The colour of a pixel of the screen's back buffer. */
   public static int pixel(int x, int y) {
      int[] rgb = new int[1];
      Display.getInstance().getBuffer().getRGB(rgb, 0, 1, x, y, 1, 1);
      // Alpha is dropped so results compare with 0xRRGGBB constants.
      return rgb[0] & 0xffffff;
   }

   /** The colour of a pixel of an image resource. */
   public static int imagePixel(String name, int x, int y) {
      int[] rgb = new int[1];
      // Reading the image keeps the checks in step with the resource's actual colours.
      Bitmap.load(name).image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
