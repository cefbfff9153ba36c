/**
 * Base of every object in a scene: position, velocity, collision box, animation and the values
 * that the level data and the save give it. Character and Enemy name the same fields; where they
 * differ (Character.cloneEnemy against Enemy.copy) the pairs are kept only for those copies.
 */
public class Entity {
   // the values both copies carry
   public int tag;
   public boolean invincible;
   public short typeId;
   public Animation sprite;
   public int anim;
   public int frame;
   public int lastAnim;
   public int frameTimer;
   public int frameDelay;
   public boolean stunned;
   public int loopMode;
   public boolean mirror;
   public boolean moving;
   public boolean loop;
   public boolean animDone;
   public int layer;
   public int plane;
   public int priority;
   public int flags;
   public boolean facingLeft;
   public boolean mirrored;
   public boolean collidable;
   public int depth;
   public boolean solid;
   public boolean active = true;
   public int team;
   public boolean roaming;
   public int hitPoints;
   public int zOrder;
   public int damage;
   public int owner;
   public int posX;
   public int posY;
   /** Velocity in pixels per frame; the scene adds it to the position after each step. */
   public int velX;
   public int velY;
   public int moveSpeed;
   /**
    * getHeight reads [1] and [3] as top and bottom.
    */
   public short[] bounds = new short[4];
   public short[] attackBox = new short[4];
   public short[] data = new short[0];
   public short[] params = new short[0];

   public boolean visible;
   public int index;
   public int prevX;
   public int prevY;
   public int attack;
   public int hitRate;
   public int evasion;
   public boolean hitting;
   public int stageId = -1;
   public int mode = -1;
   public boolean autoPlay;
   public int cooldown;

   public Entity() {
   }

   public Entity(GameScreen screen) {
   }

   public void enter() {
   }

   /**
    * Starts animation n from its first frame. A looping one starts over after its last frame; one
    * that does not loop stays on its last frame. Either is done once its last frame has shown.
    */
   public void onFrame(int n, boolean loop) {
      // The previous animation is kept in lastAnim before it is replaced.
      lastAnim = anim;
      anim = n;
      frame = 0;
      animDone = false;
      this.loop = loop;
   }

   public void update(int n, boolean loop) {
      onFrame(n, loop);
   }

   public void applyDifficulty(int n, boolean loop) {
      onFrame(n, loop);
   }

   /** Draws the current frame with the feet at the position, less the view offset. */
   public void renderAndTick(Graphics2 g, int viewX, int viewY) {
      if (visible && sprite != null) {
         // facingLeft mirrors the cell horizontally.
         sprite.draw(g, anim, frame, posX - viewX, posY - viewY, facingLeft);
      }
   }

   /** Advances one frame; after the last one the animation is done. */
   public void nextFrame() {
      // Without a sprite the animation is done at once, so code waiting for animDone does not wait
      // forever.
      if (sprite == null) {
         animDone = true;
         return;
      }
      // The animation is done once its last frame shows. A looping one restarts and keeps animDone
      // true until onFrame or resetBase clears it.
      if (frame + 1 < sprite.frameCount(anim)) {
         ++frame;
      } else {
         animDone = true;
         if (loop) {
            frame = 0;
         }
      }
   }

   public void resetBase() {
      frame = 0;
      animDone = false;
   }

   public void stopMoving() {
      moving = false;
      velX = 0;
      velY = 0;
   }

   public void setFlipped(boolean b) {
      facingLeft = b;
   }

   public int getHeight() {
      return bounds[3] - bounds[1];
   }

   /** Off the scene: not drawn, so a finished animation is not played again until it is set anew. */
   public void remove() {
      active = false;
      visible = false;
      animDone = false;
   }

   public void setVisible(boolean b) {
      visible = b;
   }

   /** True while the entity is more than a screen away from the view: it then stands still. */
   public boolean shouldReset() {
      Scene scene = GameEngine.currentScene;
      // Without a scene, nothing counts as out of range.
      if (scene == null) {
         return false;
      }
      int w = Display.getWidth();
      int h = Display.getHeight();
      // With a 240-pixel screen and cameraX 480, x stays in range from 240 to 960.
      return posX < scene.cameraX - w || posX > scene.cameraX + 2 * w || posY < scene.cameraY - h || posY > scene.cameraY + 2 * h;
   }

   /** A target within a short reach in front of or beside this one; anyPlane ignores the plane. */
   public boolean inAttackRange(Entity target, boolean anyPlane) {
      // The target is refused when it is null, or when it is on another plane and anyPlane is
      // false.
      if (target == null || !anyPlane && plane != target.plane) {
         return false;
      }
      // The reach is inclusive and the same on both sides: 24 pixels across and 16 up or down.
      return Math.abs(target.posX - posX) <= 24 && Math.abs(target.posY - posY) <= 16;
   }

   /** A guarding entity takes no damage. */
   public void setGuarding(boolean b) {
      invincible = b;
   }
}
