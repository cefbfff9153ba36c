/**
 * A projectile, an effect or a part that an enemy places: arrows, chains, sweeps, warnings,
 * minions, beams, bombs, sparks, shields and shards. One that carries an attack hurts the hero
 * on touch.
 */
public class Unit extends Enemy {
   public int kind;
   public int lifetime;
   public int pierce;

   public Unit(GameScreen screen) {
      super(screen);
   }

   public void setActive(boolean b) {
      active = b;
      visible = b;
   }

   public void setKind(int kind) {
      this.kind = kind;
   }

   /** Frames until it is removed; 0 keeps it. */
   public void setLifetime(int frames) {
      lifetime = frames;
   }

   public void launch(int angle, int speed) {
      setAngleAndSpeed(angle, speed);
      updateVelocity();
   }

   public void setTeam(int team) {
      this.team = team;
   }

   /** How many hits it lands before it is gone. */
   public void setPierce(int hits) {
      pierce = hits;
   }

   public void setFrameIndex(int n) {
      frame = n;
   }

   /** An effect that is shown lasts 20 frames. */
   public void setVisible(boolean b) {
      setActive(b);
      if (b) {
         // Hiding leaves lifetime as it was.
         lifetime = 20;
      }
   }

   /** A unit set down in the scene takes part in it again. */
   public void setPosition(int x, int y) {
      super.setPosition(x, y);
      // Also makes it visible again.
      setActive(true);
   }

   /** For a unit the number it is given is the attack it carries. */
   public void applyPose(int n) {
      attack = n;
   }

   public void step() {
      if (engaged) {
         // An engaged unit chooses its action even on the step it is removed.
         chooseAction();
      }
      // A lifetime of 0 is never counted. The pre-decrement removes a unit set to 20 on its 20th
      // step.
      if (lifetime > 0 && --lifetime == 0) {
         remove();
         return;
      }
      // Only a unit carrying an attack hurts, and only while a player is set.
      if (attack > 0 && player != null && collidesWithSolid(player, true)) {
         player.takeHit(this, attack);
         // E.g. pierce 3 is removed on the third hit; 0 or less is removed on the first.
         if (--pierce <= 0) {
            remove();
         }
      }
   }
}
