/**
 * A scene: play() runs it frame by frame until it is no longer active or an exit is asked for
 * (GameEngine.stop and setStage do both).
 */
public abstract class Scene {
   public static boolean pending;
   public boolean active = true;
   public boolean exitRequested;
   /** The hero, to whom createScene hands the staged spawn, mode and state. */
   public Entity entity;
   public int eventSpriteId;
   public int eventIndex;
   public int entityCount;
   public int mapId;
   public int difficulty;
   public int cameraX;
   public int cameraY;

   public void play() {
      // Both flags are read only between frames; a frame already begun runs to endFrame.
      while (active && !exitRequested) {
         Graphics2 g = GameEngine.beginFrame();
         // update comes before render so each frame shows this turn's result.
         update();
         render(g);
         GameEngine.endFrame();
      }
   }

   /** The entities' turn and the camera. */
   protected abstract void update();

   /** Draws the scene and advances its animations one frame. */
   protected abstract void render(Graphics2 g);

   /** Draws the scene as it stands, without advancing it (behind a dialog). */
   public abstract void draw(Graphics2 g);
}
