import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's hero. Its numbers belong to the game, not to one level, so they are static and
 * a new hero is made for every level; the saved game holds them (saveState, loadState).
 */
public class Hero extends Character {
   public static boolean freshStart;
   public static boolean isAlive = true;
   public static boolean hasFocus;
   public static int jumpSpeed = 12;

   public static int level;
   public static int exp;
   public static int gold;
   public static int hp;
   public static int maxHp;
   public static int rage;
   public static int maxRage = 100;
   public static int heroAttack;
   public static int defense;
   public static Item weapon;
   public static Item armor;
   public static Item accessory;
   /** Potions carried, by potion id. */
   public static int[] potions = new int[5];

   public boolean wasAttacking;
   public int speedScalePct = 100;
   /** The entity minions home in on. */
   public Character bulletSprite = this;
   int attackTimer;
   int stunTimer;

   public Hero(GameScreen screen) {
      super(screen);
      moveSpeed = 4;
      updateStats();
   }

   /** A new game: level 1, no gold, the first item of each kind, full life. */
   public static void reset() {
      level = 1;
      exp = 0;
      gold = 0;
      rage = 0;
      isAlive = true;
      potions = new int[5];
      // If an item list is not loaded, that slot stays empty.
      weapon = Dialog.weapons == null ? null : Dialog.weapons[0];
      armor = Dialog.armors == null ? null : Dialog.armors[0];
      accessory = Dialog.accessories == null ? null : Dialog.accessories[0];
      computeStats();
      // Set after computeStats so the hero starts at the new maximum.
      hp = maxHp;
   }

   /** Experience needed to leave the current level. */
   public static int nextLevelExp() {
      // For example, level 3 needs 150.
      return level * 50;
   }

   /** Numbers from the level and what the hero wears: every worn item adds its own. */
   static void computeStats() {
      if (level < 1) {
         level = 1;
      }
      // Before items, level 5 gives 180 life, 22 attack and 11 defense.
      maxHp = 100 + (level - 1) * 20;
      heroAttack = 10 + (level - 1) * 3;
      defense = 3 + (level - 1) * 2;
      // The bonuses restart on every call so worn items are counted once, not again on each
      // recompute.
      Player.critBonus = 5;
      Player.goldBonus = 0;
      int scale = 100;
      Item[] worn = new Item[]{weapon, armor, accessory};
      for (int i = 0; i < worn.length; ++i) {
         if (worn[i] != null) {
            heroAttack += worn[i].attack;
            defense += worn[i].vitality;
            maxHp += worn[i].strength;
            Player.critBonus += worn[i].critRate;
            Player.goldBonus += worn[i].intellect;
            scale += worn[i].agility;
         }
      }
      speedScale = scale;
   }

   static int speedScale = 100;

   public void updateStats() {
      computeStats();
      attack = heroAttack;
      speedScalePct = speedScale;
   }

   public void addGold(int amount) {
      gold += amount;
   }

   public static void addPotion(int kind, int amount) {
      if (kind >= 0 && kind < potions.length) {
         potions[kind] += amount;
      }
   }

   /** Purchase 1 doubles the experience; enough of it raises the level and the numbers. */
   public void gainExp(int amount) {
      exp += MathUtils.score > 0 ? amount * 2 : amount;
      // One gain can raise several levels, and the rest carries over. At level 1, gaining 130
      // gives level 2 with 80 experience.
      while (exp >= nextLevelExp()) {
         exp -= nextLevelExp();
         ++level;
         updateStats();
         hp = maxHp;
         screen.showTopMessage("等级提升" + level);
      }
   }

   public void step() {
      // A hero that is not the controlled one steps as a plain Character.
      if (this != screen.controlled) {
         super.step();
         return;
      }
      // A stun becomes 8 frames without movement.
      if (stunned) {
         stunned = false;
         stunTimer = 8;
      }
      if (stunTimer > 0) {
         --stunTimer;
         stopMoving();
         return;
      }
      if (attackTimer > 0) {
         if (--attackTimer == 0) {
            wasAttacking = false;
         }
         stopMoving();
         return;
      }
      super.step();
      // Anim 0 is facing up, 1 down and 2 sideways, the same codes strike reads. Standing still
      // keeps the last one.
      int walk = velY < 0 ? 0 : velY > 0 ? 1 : velX != 0 ? 2 : anim;
      if (velX != 0) {
         setFlipped(velX < 0);
      }
      if (walk != anim) {
         onFrame(walk, true);
      }
      // Only one action per frame. Fire wins over skills, skills over the soft keys.
      if (Display.isPressed(Display.FIRE)) {
         strike();
      } else if (Display.isPressed(Display.KEY1 | Display.KEY3 | Display.KEY7 | Display.KEY9)) {
         useSkill();
      } else if (Display.isPressed(Display.SOFT_LEFT)) {
         Dialog.openShop(screen);
      } else if (Display.isPressed(Display.SOFT_RIGHT)) {
         Dialog.openStatus(screen);
      }
   }

   /** The enemy (not a unit) that is there and alive for the hero to strike, or null. */
   static Enemy foe(Character c) {
      if (!c.active || !(c instanceof Enemy) || c instanceof Unit || (c.flags & 0x800) == 0 || ((Enemy)c).dead) {
         return null;
      }
      return (Enemy)c;
   }

   /** The hero stands still for the frames of the attack; exits do not take it meanwhile. */
   void beginAttack(int frames) {
      attackTimer = frames;
      wasAttacking = true;
      stopMoving();
   }

   /** The enemy shows the hit and takes the damage (scale in percent, finish kills at once). */
   void hit(Enemy e, boolean finish, int scale) {
      e.setEnabled(true);
      e.hitting = true;
      e.takeDamage(finish, this, attack, scale);
   }

   /** Hits what stands in the box in front of the hero: enemies take damage, chests open. */
   void strike() {
      beginAttack(4);
      int x = posX;
      int y = posY - 7;
      // The 24 by 24 box sits 16 pixels from the hero's middle (posY - 7) in the facing direction.
      if (anim % 3 == 0) {
         y -= 16;
      } else if (anim % 3 == 1) {
         y += 16;
      } else {
         x += facingLeft ? -16 : 16;
      }
      for (int i = 0; i < screen.entityCount; ++i) {
         Enemy e = foe(screen.entities[i]);
         if (e == null || !MathUtil.rectsOverlap(x - 12, y - 12, x + 12, y + 12, e.posX + e.bounds[0], e.posY + e.bounds[1], e.posX + e.bounds[2], e.posY + e.bounds[3])) {
            continue;
         }
         if ((e.flags & 0x1000) != 0) {
            openChest(e);
         } else {
            hit(e, false, 100);
            rage = Math.min(maxRage, rage + 4);
         }
      }
   }

   /** Rage each skill key costs: 1, 3, 7, 9. */
   static final int[] SKILL_RAGE = new int[]{20, 30, 40, 100};

   /**
    * The skill keys, for rage (none once purchase 2 is stored): 1 breaks the guard of the enemies
    * around (the shielded hit that ends in the chain), 3 sweeps them (held for a burst), 7 strikes
    * at two and a half times the damage, 9 fells them at a blow.
    */
   void useSkill() {
      // If several skill keys are held, 1, then 3, then 7 wins, and 9 is used otherwise.
      int key = Display.isPressed(Display.KEY1) ? 0 : Display.isPressed(Display.KEY3) ? 1 : Display.isPressed(Display.KEY7) ? 2 : 3;
      if (MathUtils.lives == 0) {
         // Rage is taken before any target is sought, so a skill that hits nothing still costs it.
         if (rage < SKILL_RAGE[key]) {
            screen.showTopMessage("怒气不足");
            return;
         }
         rage -= SKILL_RAGE[key];
      }
      beginAttack(6);
      for (int i = 0; i < screen.entityCount; ++i) {
         Enemy e = foe(screen.entities[i]);
         // Chests are skipped, and only enemies within 48 pixels on both axes are affected.
         if (e == null || (e.flags & 0x1000) != 0 || Math.abs(e.posX - posX) > 48 || Math.abs(e.posY - posY) > 48) {
            continue;
         }
         if (key == 0) {
            e.setShielded(true);
         } else if (key == 1) {
            e.burstCount = e.maxBurst;
            e.setSweeping(true);
         }
         hit(e, key == 3, key == 2 ? 250 : 100);
      }
   }

   /** A chest gives what its params name, once: its bit in the level's save flags says so. */
   void openChest(Enemy chest) {
      chest.setDead(true);
      chest.onFrame(1, true);
      // animTick is the chest's bit in its level's save flags.
      MainMenu.saveFlags[GameEngine.currentLevel] |= (byte)(1 << chest.animTick);
      if (chest.params.length >= 2) {
         chest.handleAction(chest.params[0], chest.params[1]);
      }
   }

   /** The hero stops where it stood before this frame's step. */
   public void stopMoving() {
      super.stopMoving();
      posX = prevX;
      posY = prevY;
   }

   /** Hurt by an enemy or its projectile with the given attack. */
   public void takeHit(Enemy from, int power) {
      if (!isAlive) {
         return;
      }
      // Every hit does at least 1. Power 10 against defense 15 still takes 1.
      int damage = Math.max(1, power - defense);
      hp -= damage;
      // Screen coordinates, because the number is drawn after the camera.
      screen.addParticle(damage, posX - screen.cameraX, posY - screen.cameraY - 20, 0);
      rage = Math.min(maxRage, rage + 2);
      if (hp <= 0) {
         hp = 0;
         die();
      }
   }

   /** Pushed away from the enemy that struck it, and hurt by its attack. */
   public void knockBack(Enemy from) {
      // The push goes along the axis of the larger distance, horizontal on a tie, and then the
      // tiles push the hero back out of walls.
      if (Math.abs(posX - from.posX) >= Math.abs(posY - from.posY)) {
         posX += posX >= from.posX ? 8 : -8;
      } else {
         posY += posY >= from.posY ? 8 : -8;
      }
      resolveTileCollision();
      takeHit(from, from.attack);
   }

   void die() {
      isAlive = false;
      stopMoving();
      // purchase 5 brings the hero back where it fell
      if (MainMenu.driver.buy(5)) {
         updateStats();
         return;
      }
      Dialog.showMessage(null, "你已阵亡", 5, 5, false);
      GameEngine.setState(0);
      screen.active = false;
      screen.exitRequested = true;
   }

   public static void drawStatus(Graphics2 g) {
      g.fillRect(4, 4, 60, 5, 0x400000);
      // maxHp > 0 keeps the division defined before any stats exist.
      g.fillRect(4, 4, maxHp > 0 ? 60 * hp / maxHp : 0, 5, 0xff2020);
      g.fillRect(4, 11, 60, 3, 0x202040);
      g.fillRect(4, 11, 60 * rage / maxRage, 3, 0x40a0ff);
      g.drawText("Lv" + level, 68, 2, 20, 0xffffff);
   }

   public static void saveState(DataOutputStream out) throws IOException {
      // The order and sizes must match loadState exactly: level and rage are shorts, exp, gold and
      // hp are ints.
      out.writeShort(level);
      out.writeInt(exp);
      out.writeInt(gold);
      out.writeInt(hp);
      out.writeShort(rage);
      writeItem(out, weapon);
      writeItem(out, armor);
      writeItem(out, accessory);
      for (int i = 0; i < potions.length; ++i) {
         out.writeShort(potions[i]);
      }
   }

   public static void loadState(DataInputStream in) throws IOException {
      level = in.readShort();
      exp = in.readInt();
      gold = in.readInt();
      hp = in.readInt();
      rage = in.readShort();
      // Item types 0, 1 and 2 are weapon, armor and accessory.
      weapon = readItem(in, 0);
      armor = readItem(in, 1);
      accessory = readItem(in, 2);
      for (int i = 0; i < potions.length; ++i) {
         potions[i] = in.readShort();
      }
      // Only the derived stats are recomputed, so the saved hp is kept.
      computeStats();
   }

   private static void writeItem(DataOutputStream out, Item item) throws IOException {
      // An id of -1 marks an empty slot, and readItem turns any negative id into null.
      out.writeShort(item == null ? -1 : item.id);
      out.writeShort(item == null ? 0 : item.level);
   }

   private static Item readItem(DataInputStream in, int type) throws IOException {
      short id = in.readShort();
      short itemLevel = in.readShort();
      return id < 0 ? null : Item.findItemByIdAndLevel(type, id, itemLevel);
   }
}
