import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The bosses, met in their levels (which lie behind purchase 1: the tests begin behind it, at the
 * stage change itself): each moves through its modes, hurts the hero, shows its bar falling as
 * the hero hits it, and dies.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
   @BeforeClass
   public static void start() {
      GameHarness.newGame();
      GameEngine.setFrameMillis(5);
   }

   static Enemy boss(GameScreen screen) {
      for (int i = 0; i < screen.entityCount; ++i) {
         // The first entity with flag bit 0x10000 is taken for the boss.
         if ((screen.entities[i].flags & 0x10000) != 0) {
            return (Enemy)screen.entities[i];
         }
      }
      throw new AssertionError("no boss");
   }

   /** Plays the boss's level: modes at full life and at low life, hurt, the bar, death. */
   static void fight(int level, final int lowMode) {
      GameEngine.setStage(level, 0, -1, 1, false);
      final GameScreen screen = GameHarness.waitForLevel(level);
      final Enemy boss = boss(screen);
      // A large life keeps the hero alive through the fight, and the hurt check compares against
      // it.
      Hero.hp = 1000000;
      Hero.isAlive = true;
      // The bar starts out measured in the boss's own life.
      assertTrue("its bar", GameScreen.progressUnit == boss.maxHp && screen.progress == boss.maxHp);
      boolean[] seen = new boolean[8];
      int count = 0;
      // Up to 400 frames to see two different modes; seen has 8 entries, so modes must stay below
      // 8.
      for (int i = 0; i < 400 && count < 2; ++i) {
         GameHarness.place(boss.posX, boss.posY + 40);
         GameHarness.waitFrames(1);
         // A negative mode is not counted.
         if (Enemy.mode >= 0 && !seen[Enemy.mode]) {
            seen[Enemy.mode] = true;
            ++count;
         }
      }
      assertTrue("modes", count >= 2);
      GameHarness.waitUntil("the hero hurt", new GameHarness.Condition() {
         public boolean holds() {
            GameHarness.place(boss.posX, boss.posY + 10);
            return Hero.hp < 1000000;
         }
      });
      // struck: the bar falls
      boss.hp = boss.maxHp / 5;
      // The final check needs the bar below this lowered life, so it must come from real hits.
      final int before = boss.hp;
      // Full rage makes skill 9 available; it is refilled before every press below.
      Hero.rage = 100;
      GameHarness.waitUntil("the mode of its last share of life", new GameHarness.Condition() {
         public boolean holds() {
            GameHarness.place(boss.posX, boss.posY + 20);
            return Enemy.mode == lowMode;
         }
      });
      for (int i = 0; i < 200 && !boss.dead; ++i) {
         GameHarness.place(boss.posX, boss.posY + 20);
         Hero.rage = 100;
         GameHarness.press('9');
         GameHarness.waitFrames(2);
      }
      assertTrue("dies", boss.dead && boss.hp <= 0);
      assertTrue("the bar fell", screen.progress < before);
   }

   // 42 before 2: Enemy's shared attack table grows to the larger count of a later boss
   @Test
   public void a_boss38OnLevel42() {
      fight(42, 5);
   }

   @Test
   public void b_boss12OnLevel2() {
      fight(2, 4);
   }

   @Test
   public void c_boss13OnLevel47() {
      fight(47, 6);
   }
}
