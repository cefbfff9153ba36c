import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: a full-screen canvas with a back buffer, the keys as bit masks, and the
 * screen state. Not javax.microedition.lcdui.Display, which is named in full here.
 */
public class Display {
   /**
    * Each key is its own bit, so a set of keys fits in one int and is tested with a mask.
    */
   public static final int UP = 1;
   public static final int RIGHT = 4;
   public static final int DOWN = 16;
   public static final int LEFT = 64;
   public static final int FIRE = 256;
   public static final int SOFT_LEFT = 512;
   public static final int SOFT_RIGHT = 1024;
   public static final int KEY1 = 2048;
   public static final int KEY3 = 4096;
   public static final int KEY7 = 8192;
   public static final int KEY9 = 16384;
   public static final int KEY0 = 32768;
   public static final int STAR = 65536;
   public static final int POUND = 131072;
   public static boolean debug = false;
   public static int drawCount;
   public static int flags;
   public static int layer;
   private static Screen screen;
   private static Graphics2 graphics;
   /**
    * This is set on the UI thread by showNotify and hideNotify, and read on the game thread.
    */
   private static volatile boolean hidden = false;
   private static boolean running = true;
   private static int shakeStrength;
   private static int shakeFrames;
   /**
    * present writes this on the game thread while paint reads it on the UI thread.
    */
   private static volatile int shakeOffset;
   // pressed and held are this frame's sets; queued collects presses until the next
   // processEvents, down follows the keys as they go down and up.
   private static int pressed;
   private static int held;
   private static int queued;
   private static int down;

   /**
    * The canvas: draws the back buffer and records the keys.
    */
   public static class Screen extends Canvas {
      private Image buffer;
      private Graphics bufferGraphics;

      public Screen() {
         this.setFullScreenMode(true);
         // The buffer is sized after full-screen mode is set. getWidth and getHeight report this
         // buffer, not the canvas.
         this.buffer = Image.createImage(this.getWidth(), this.getHeight());
         this.bufferGraphics = this.buffer.getGraphics();
      }

      public Graphics getGraphics() {
         return this.bufferGraphics;
      }

      public Image getBuffer() {
         return this.buffer;
      }

      protected void paint(Graphics g) {
         int offset = shakeOffset;
         // While shaking, the canvas is cleared first so the strip the shifted buffer leaves
         // uncovered is black.
         if (offset != 0) {
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
         }

         g.drawImage(this.buffer, offset, offset, Graphics.TOP | Graphics.LEFT);
      }

      public void keyPressed(int keyCode) {
         int mask = this.toMask(keyCode);
         // This is the same lock as the static synchronized methods, because key events arrive on
         // the UI thread.
         synchronized(Display.class) {
            down |= mask;
            queued |= mask;
         }
      }

      public void keyReleased(int keyCode) {
         int mask = this.toMask(keyCode);
         synchronized(Display.class) {
            down &= ~mask;
         }
      }

      protected void showNotify() {
         hidden = false;
      }

      protected void hideNotify() {
         hidden = true;
      }

      private int toMask(int keyCode) {
         switch(keyCode) {
         case Canvas.KEY_NUM2:
            return Display.UP;
         case Canvas.KEY_NUM4:
            return Display.LEFT;
         case Canvas.KEY_NUM6:
            return Display.RIGHT;
         case Canvas.KEY_NUM8:
            return Display.DOWN;
         case Canvas.KEY_NUM5:
            return Display.FIRE;
         case Canvas.KEY_NUM1:
            return Display.KEY1;
         case Canvas.KEY_NUM3:
            return Display.KEY3;
         case Canvas.KEY_NUM7:
            return Display.KEY7;
         case Canvas.KEY_NUM9:
            return Display.KEY9;
         case Canvas.KEY_NUM0:
            return Display.KEY0;
         case Canvas.KEY_STAR:
            return Display.STAR;
         case Canvas.KEY_POUND:
            return Display.POUND;
         // Soft keys have no Canvas constant; -6 and -7 are the codes many devices use for left
         // and right.
         case -6:
            return Display.SOFT_LEFT;
         case -7:
            return Display.SOFT_RIGHT;
         }

         int action;
         try {
            action = this.getGameAction(keyCode);
         } catch (IllegalArgumentException e) {
            // not a key code of this device
            return 0;
         }

         switch(action) {
         case Canvas.UP:
            return Display.UP;
         case Canvas.DOWN:
            return Display.DOWN;
         case Canvas.LEFT:
            return Display.LEFT;
         case Canvas.RIGHT:
            return Display.RIGHT;
         case Canvas.FIRE:
            return Display.FIRE;
         }

         return 0;
      }
   }

   /**
    * Creates the canvas and shows it on the MIDlet's display.
    */
   public static void initialize() {
      screen = new Screen();
      graphics = new Graphics2(screen.getGraphics());
      javax.microedition.lcdui.Display.getDisplay(XMIDlet.getInstance()).setCurrent(screen);
   }

   public static Screen getInstance() {
      return screen;
   }

   public static int getWidth() {
      return screen.getBuffer().getWidth();
   }

   public static int getHeight() {
      return screen.getBuffer().getHeight();
   }

   /**
    * The back buffer's Graphics2, its clip reset to the whole buffer.
    */
   public static Graphics2 getGraphics() {
      // The clip is reset because earlier drawing may have left a narrower one on the shared
      // Graphics.
      graphics.setClip(0, 0, getWidth(), getHeight());
      return graphics;
   }

   /**
    * Puts the back buffer on the screen and waits until it is painted.
    */
   public static void flush() {
      screen.repaint();
      // serviceRepaints blocks until paint has run, so the next frame is not drawn into the buffer
      // while it is shown.
      screen.serviceRepaints();
   }

   /**
    * Ends a frame: advances the shake, then flushes.
    */
   public static void present() {
      if (shakeFrames > 0) {
         --shakeFrames;
         // With strength 3 and 4 frames, the offsets are -3, 3, -3, 3 and then 0.
         shakeOffset = (shakeFrames & 1) == 0 ? shakeStrength : -shakeStrength;
      } else {
         shakeOffset = 0;
      }

      flush();
   }

   /**
    * The keys pressed since the last call become this frame's pressed set, so a key pressed and
    * released between two frames still counts once; held is the set of keys down now.
    */
   public static synchronized void processEvents() {
      pressed = queued;
      queued = 0;
      held = down;
   }

   public static synchronized boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static synchronized boolean isHeld(int mask) {
      return (held & mask) != 0;
   }

   /**
    * A press answers one question: reading it uses it up, so a menu's confirm does not also
    * answer the dialog that the menu opens in the same frame.
    */
   public static synchronized boolean isConfirmPressed() {
      return take(SOFT_LEFT | FIRE);
   }

   public static synchronized boolean isBackPressed() {
      return take(SOFT_RIGHT);
   }

   /**
    * take is called only from synchronized methods, which hold the lock for it.
    */
   private static boolean take(int mask) {
      boolean result = (pressed & mask) != 0;
      pressed &= ~mask;
      return result;
   }

   /**
    * down is cleared too, so a key held while a dialog opens counts as released until it is
    * pressed again.
    */
   public static synchronized void clearKeys() {
      pressed = 0;
      held = 0;
      queued = 0;
      down = 0;
   }

   public static boolean hasPendingFrames() {
      return hidden;
   }

   public static boolean isBusy() {
      return hidden;
   }

   /**
    * The next frames presents draw the buffer moved by +strength and -strength pixels in turn.
    */
   public static void shake(int strength, int frames) {
      shakeStrength = strength;
      shakeFrames = frames;
   }

   public static void setLayer(int newLayer) {
      layer = newLayer;
   }

   public static boolean isPaused() {
      return hidden;
   }

   public static boolean isReady() {
      return screen != null;
   }

   public static boolean isFlagSet(int flag) {
      return (flags & flag) != 0;
   }

   public static boolean isLoaded() {
      return screen != null;
   }

   public static boolean isGameOver() {
      return !running;
   }

   public static void setRunning(boolean b) {
      running = b;
   }
}
