/*
 * Provides the abstract core of the game loop, shared through static state and a single registered
 * instance. The constructor registers the instance, then `run` initialises the display and calls
 * the subclass's `init`. It then loops on `state`, calling `update` in state 0 or building and
 * playing a level scene in state 1, until `stop` clears `running`. Drawing code brackets each
 * frame with `beginFrame` and `endFrame`, which render through the instance, present and hold the
 * frame to `frameMillis`. Images are cached in `imageCache` under string keys that the matching
 * release methods rebuild in the same form.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class GameEngine implements Runnable {
   /**
    * Set by the constructor; `finishFrame` and `addLoadingProgress` call through it, so a subclass
    * must be constructed before any frame is finished.
    */
   protected static GameEngine instance;
   /**
    * Cleared only by `stop`; the run loop tests it once per pass, so the pass in progress
    * completes before `shutdown` runs.
    */
   private static boolean running = true;
   private static int tickCount;
   /**
    * 0 makes the run loop call `update`, 1 makes it play a level; any other value leaves the loop
    * spinning without calling either.
    */
   private static int state = 0;
   public static boolean paused;
   private static long frameStartTime = 0L;
   public static int currentLevel = 0;
   protected static int stageId = -1;
   protected static int mode = -1;
   protected static int difficulty = -1;
   public static boolean autoPlay = false;
   public static int tipIndex;
   /**
    * Filled from the start by `loadLevelTable`; entries beyond the count read from the resource
    * stay 0.
    */
   public static int[] levelTable = new int[150];
   public static final String[] tipTexts = new String[]{"随身商店出售物品", "迷失方向可查询地图", "建议关闭音乐游戏", "亲密度影响队友辅助攻击机率", "金币可提升装备和技能等级", "寻找隐藏宝箱可获得更多金币"};
   public static int frameMillis = 80;
   /**
    * Frames per second as an integer: 1000 / 80 = 12.5, stored as 12; `setFrameMillis` keeps it in
    * step with `frameMillis`.
    */
   public static int frameDelay = 1000 / frameMillis;
   public static Scene currentScene;
   public static Hashtable imageCache = new Hashtable();

   /**
    * Timing is set and the level table read before the instance is published, so statics are ready
    * once `getInstance` returns it.
    */
   public GameEngine(int millis) {
      setFrameMillis(millis);
      loadLevelTable();
      instance = this;
   }

   /**
    * Reads a short count followed by that many shorts into `levelTable`; on an `IOException` the
    * trace is printed and the entries already read are kept.
    */
   protected static void loadLevelTable() {
      try {
         DataInputStream stream = MathUtil.openResource("/e");
         short count = stream.readShort();

         for(int i = 0; i < count; ++i) {
            levelTable[i] = stream.readShort();
         }
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static GameEngine getInstance() {
      return instance;
   }

   /** The lcdui Graphics of the screen's back buffer. */
   public javax.microedition.lcdui.Graphics getGraphics() {
      return Display.getInstance().getGraphics();
   }

   /**
    * A value of 0 throws `ArithmeticException` in the division, after `frameMillis` has already
    * been changed.
    */
   public static void setFrameMillis(int millis) {
      frameMillis = millis;
      frameDelay = 1000 / frameMillis;
   }

   protected abstract void init();

   protected abstract void update();

   protected abstract void shutdown();

   public static void setState(int newState) {
      state = newState;
   }

   public void run() {
      Display.initialize();
      this.init();

      while(running) {
         switch(state) {
         case 0:
            this.update();
            break;
         // `state` is not reset here, so after a scene's `play` returns the next pass starts a
         // fresh scene for `currentLevel` unless `setState` was called meanwhile.
         case 1:
            this.playLevel();
         }
      }

      this.shutdown();
   }

   /**
    * The scene reference is cleared afterwards so that `stop` and `setStage` do not flag a scene
    * that has already finished.
    */
   public void playLevel() {
      Display.setLayer(0);
      currentScene = this.createScene(currentLevel, Display.getWidth(), Display.getHeight());
      currentScene.play();
      currentScene = null;
   }

   /**
    * Flags the running scene to leave its play loop, so the run loop can reach its `running` test
    * and then call `shutdown`.
    */
   public static void stop() {
      if (currentScene != null) {
         currentScene.exitRequested = true;
         currentScene.active = false;
      }

      running = false;
   }

   // Busy-waits, yielding the thread, until the given time has passed.
   public static void waitMillis(long millis) {
      for(long end = millis + System.currentTimeMillis(); end > System.currentTimeMillis(); Thread.yield()) {
         ;
      }

   }

   public static void markFrameStart() {
      frameStartTime = System.currentTimeMillis();
   }

   /**
    * With `frameMillis` 80 and 30 ms spent since `markFrameStart`, this waits 50 ms; a frame that
    * already took 80 ms or more gets no wait.
    */
   public static void limitFrameRate() {
      long elapsed = System.currentTimeMillis() - frameStartTime;
      if (elapsed < frameMillis) {
         waitMillis(frameMillis - elapsed);
      }

   }

   /**
    * Must be paired with `endFrame` or `endFrameSync`, which measure the frame from the time
    * marked here.
    */
   public static Graphics2 beginFrame() {
      if (Display.debug) {
         ++Display.drawCount;
      }

      markFrameStart();
      return fetchFrame();
   }

   public static void endFrame() {
      finishFrame(false);
      limitFrameRate();
   }

   /**
    * Only a null or blank message does anything: exactly one `beginFrame`/`endFrame` pair, since
    * `pending` drops on the first frame; any other message returns at once.
    */
   public static void waitForResource(String message, int x, int y, boolean wait) {
      if (isBlank(message)) {
         int frames = 0;

         for(boolean pending = true; pending; endFrame()) {
            beginFrame();
            ++frames;
            if (frames == 1) {
               pending = false;
            }
         }

      }
   }

   /**
    * True for null and for strings of only whitespace, such as "  ".
    */
   public static boolean isBlank(String text) {
      if (text == null) {
         return true;
      } else {
         return "".equals(text.trim());
      }
   }

   /**
    * Presents without calling `render`, so only what was already drawn into the back buffer is
    * shown.
    */
   public static void endFrameSync() {
      finishFrame(true);
      limitFrameRate();
   }

   public static Graphics2 fetchFrame() {
      Display.flush();
      return Display.getGraphics();
   }

   /**
    * The tick counter advances once per finished frame; when the display reports pending frames,
    * it is polled every 100 ms until it is no longer busy.
    */
   public static void finishFrame(boolean skipRender) {
      if (!skipRender) {
         instance.render();
      }

      Display.present();
      Display.processEvents();
      ++tickCount;
      if (Display.hasPendingFrames()) {
         while(Display.isBusy()) {
            MathUtil.sleep(100L);
         }
      }

   }

   protected abstract void render();

   public static int getTickCount() {
      return tickCount;
   }

   public static int getStageId() {
      return stageId;
   }

   public static int getMode() {
      return mode;
   }

   public static int getDifficulty() {
      return difficulty;
   }

   public static boolean isAutoPlay() {
      return autoPlay;
   }

   /**
    * Stops any running scene and stores the parameters that the next `createScene` call sees
    * through `currentLevel` and the getters; it also clears `Scene.pending` and resets the layer.
    */
   public static void setStage(int level, int stage, int newMode, int newDifficulty, boolean auto) {
      if (currentScene != null) {
         currentScene.exitRequested = true;
         currentScene.active = false;
      }

      currentLevel = level;
      stageId = stage;
      mode = newMode;
      difficulty = newDifficulty;
      autoPlay = auto;
      Scene.pending = false;
      Display.setLayer(0);
   }

   protected abstract Scene createScene(int level, int width, int height);

   protected abstract void drawLoadingProgress(int percent);

   /**
    * The loading bar: the steps of a level load reach drawLoadingProgress. Progress after stop is
    * dropped, so the bar is never drawn during or after shutdown.
    */
   public static void addLoadingProgress(int percent) {
      if (!running) {
         return;
      }
      instance.drawLoadingProgress(percent);
   }

   /**
    * Each caller gets the same `Bitmap` for a name until `releaseImage(name)` removes it.
    */
   public static Bitmap loadImage(String name) {
      if (imageCache.containsKey(name)) {
         return (Bitmap)imageCache.get(name);
      } else {
         Bitmap image = Bitmap.load(name);
         imageCache.put(name, image);
         return image;
      }
   }

   public static Bitmap loadImageFrame(String name, int frame) {
      // A separator keeps "a1" with frame 2 apart from "a" with frame 12 and from an image "a12".
      String key = name + ':' + frame;
      if (imageCache.containsKey(key)) {
         return (Bitmap)imageCache.get(key);
      } else {
         Bitmap image = Bitmap.loadFrame(name, frame);
         imageCache.put(key, image);
         return image;
      }
   }

   /**
    * The cache key is the name and the numbers, each number behind a separator. A negative index
    * selects coordinate-based loading, otherwise a grid of 10 columns.
    */
   public static Bitmap loadSprite(String name, int index, int count, int[] xs, int[] ys) {
      // For name "h", index 2, count 3, xs {4,5} and ys {6}, the key is "h:2,3,4,5;6";
      // `releaseSprite` must build exactly this string.
      StringBuffer keyBuffer = new StringBuffer(name);
      keyBuffer.append(':').append(index);
      keyBuffer.append(',').append(count);

      int i;
      for(i = 0; i < xs.length; ++i) {
         keyBuffer.append(',').append(xs[i]);
      }

      for(i = 0; i < ys.length; ++i) {
         keyBuffer.append(';').append(ys[i]);
      }

      String key = keyBuffer.toString();
      if (imageCache.containsKey(key)) {
         return (Bitmap)imageCache.get(key);
      } else {
         Bitmap image;
         if (index >= 0) {
            image = Bitmap.loadGrid(name, index, count, 10, count);
         } else {
            image = Bitmap.loadSprite(name, xs, ys);
         }

         imageCache.put(key, image);
         return image;
      }
   }

   /**
    * Releases the cached bitmap if present; for an unknown key the removal does nothing, but a
    * garbage collection is still requested.
    */
   public static void releaseImage(String key) {
      if (key == null) {
         return;
      }

      if (imageCache.containsKey(key)) {
         Bitmap image = (Bitmap)imageCache.get(key);
         image.release();
      }

      imageCache.remove(key);
      System.gc();
   }

   public static void releaseImageFrame(String name, int frame) {
      releaseImage(name + ':' + frame);
   }

   /**
    * Rebuilds the key in the same form as `loadSprite` so that it finds and frees the same cache
    * entry.
    */
   public static void releaseSprite(String name, int index, int count, int[] xs, int[] ys) {
      StringBuffer keyBuffer = new StringBuffer(name);
      keyBuffer.append(':').append(index);
      keyBuffer.append(',').append(count);

      int i;
      for(i = 0; i < xs.length; ++i) {
         keyBuffer.append(',').append(xs[i]);
      }

      for(i = 0; i < ys.length; ++i) {
         keyBuffer.append(';').append(ys[i]);
      }

      releaseImage(keyBuffer.toString());
   }
}
