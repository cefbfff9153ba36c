/*
 * Tests level 1 of a new game, in name order, with each test first entering level 1 again through
 * setStage. Gold, rage, level and saveFlags carry over from test to test. Entities are taken by
 * index: 1 and 2 are melee enemies of one group, 3 is the archer, and 4 and 5 come after them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 from a new game: melee enemies, an archer and chests fight through Enemy's code. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
   /**
    * Set by enterLevel1, and set again in e_ after the level is entered a second time.
    */
   static GameScreen screen;

   @BeforeClass
   public static void toLevel1() {
      GameHarness.newGame();
   }

   @Before
   public void enterLevel1() {
      GameEngine.setStage(1, 0, -1, 1, false);
      screen = GameHarness.waitForLevel(1);
   }

   /**
    * Casts without a check, so the entity at index must be an Enemy.
    */
   static Enemy enemy(int index) {
      return (Enemy)screen.entities[index];
   }

   /** How many entities of the sprite are on the scene. */
   static int active(int typeId) {
      // Only active entities count; the tests use it for sprite 73, the arrows, and sprite 76, the
      // coins.
      int n = 0;
      for (int i = 0; i < screen.entityCount; ++i) {
         if (screen.entities[i].typeId == typeId && screen.entities[i].active) {
            ++n;
         }
      }
      return n;
   }

   /** Sets the hero down below the enemy, facing it, and strikes. */
   static void strike(Enemy e, int below) {
      // below is the hero's vertical offset under the enemy: 18 for melee enemies and 14 for the
      // chest.
      GameHarness.place(e.posX, e.posY + below);
      GameHarness.hold(GameHarness.UP, 1);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFrames(2);
   }

   /** Strikes with fire until the enemy is down. */
   static void strikeUntilDown(final Enemy e) {
      // At most 60 rounds of 5 frames each, so 300 frames, before the assertion fails.
      for (int i = 0; i < 60 && !e.dead; ++i) {
         strike(e, 18);
         GameHarness.waitFrames(3);
      }
      assertTrue("defeated", e.dead);
   }

   @Test
   public void a_touchingOneWakesItsGroup() {
      Enemy a = enemy(1);
      Enemy b = enemy(2);
      assertEquals(1, a.params[1]);
      GameHarness.place(a.posX, a.posY);
      GameHarness.waitFrames(2);
      assertEquals(0, a.params[1]);
      assertEquals(0, b.params[1]);
      assertEquals("the archer is of another group", 2, enemy(3).params[0]);
   }

   @Test
   public void b_meleeEnemyTakesHitsDiesGivesExperienceAndComesBack() {
      Enemy e = enemy(1);
      // Exp and level count as one number, with a level weighted as 1000, so a gain that also
      // raises the level still shows up.
      int exp = Hero.exp + Hero.level * 1000;
      // Up to 5 strikes, stopping at the first one that lowers hp.
      for (int i = 0; i < 5 && e.hp == e.maxHp; ++i) {
         strike(e, 18);
      }
      assertTrue("hurt", e.hp < e.maxHp);
      assertTrue("its number is shown", screen.particles[0][3] > 0 || screen.particles[1][3] > 0);
      assertTrue("its bar is shown", screen.barTimer > 0);
      strikeUntilDown(e);
      GameHarness.place(240, 40);
      GameHarness.waitUntil("the death animation ends", new GameHarness.Condition() {
         public boolean holds() {
            return !e.active;
         }
      });
      assertTrue("experience", Hero.exp + Hero.level * 1000 > exp);
      // Gives the enemy 300 frames to come back.
      GameHarness.waitFrames(300);
      assertTrue("back after its time", e.active && !e.dead);
      assertTrue("one death leaves at most one coin", active(76) <= 1);
      assertEquals(e.homeX, e.posX);
      assertEquals(e.maxHp, e.hp);
   }

   @Test
   public void c_theArcherShootsArrowsThatHurt() {
      final Enemy archer = enemy(3);
      final int hp = Hero.hp;
      GameHarness.place(archer.posX - 40, archer.posY);
      GameHarness.waitUntil("an arrow", new GameHarness.Condition() {
         public boolean holds() {
            return active(73) > 0;
         }
      });
      GameHarness.waitUntil("the hero hurt", new GameHarness.Condition() {
         public boolean holds() {
            return Hero.hp < hp;
         }
      });
   }

   @Test
   public void d_skillKeysUseRageAndReachTheirStates() {
      Enemy e = enemy(2);
      Hero.rage = 100;
      GameHarness.place(e.posX, e.posY + 14);
      GameHarness.press(java.lang.Character.valueOf('1').charValue());
      GameHarness.waitFrames(2);
      // Key 1 costs 20 rage: 100 drops to 80.
      assertEquals(80, Hero.rage);
      assertTrue(e.isShielded() || e.isChained());
      GameHarness.waitFrames(12);
      assertTrue("the chain", e.isChained());
      GameHarness.waitFrames(25);
      assertFalse(e.isChained());
      Hero.rage = 30;
      // With 30 rage, the sweep leaves 0, so the second press of 3 finds no rage and is refused.
      GameHarness.press('3');
      GameHarness.waitFrames(2);
      assertTrue("the sweep", e.isSweeping());
      assertEquals(0, Hero.rage);
      GameHarness.press('3');
      GameHarness.waitFrames(2);
      assertEquals("no rage, no skill", 0, Hero.rage);
      GameHarness.waitFrames(40);
      assertFalse(e.isSweeping());
      Hero.rage = 100;
      GameHarness.press('9');
      GameHarness.waitFrames(2);
      assertTrue("felled at a blow", e.dead);
   }

   @Test
   public void e_aChestOpensOnceAndStaysOpen() {
      Enemy chest = enemy(4);
      int gold = Hero.gold;
      strike(chest, 14);
      GameHarness.waitForBox();
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFrames(10);
      // This chest gives exactly 100 gold.
      assertEquals(gold + 100, Hero.gold);
      // Bit 0 of saveFlags[1] marks the chest as opened, and it is still set when level 1 is
      // entered again below.
      assertTrue((MainMenu.saveFlags[1] & 1) != 0);
      assertFalse(chest.active);
      GameEngine.setStage(1, 0, -1, 1, false);
      screen = GameHarness.waitForLevel(1);
      assertFalse("gone when entered again", enemy(4).active);
      assertTrue(enemy(5).active);
   }

   @Test
   public void f_theHeroDiesWhenItsLifeIsGone() {
      Enemy archer = enemy(3);
      // With 1 hp, the first arrow that hits ends the hero's life.
      Hero.hp = 1;
      GameHarness.place(archer.posX - 40, archer.posY);
      GameHarness.waitForOffer();
      assertFalse(Hero.isAlive);
      int level = Hero.level;
      // the offer of purchase 5: unpaid, it ends in the failure text and gives nothing
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitFrames(3);
      GameHarness.waitForOffer();
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitForBox();
      // An unchanged level shows that purchase 5 gave nothing.
      assertEquals(level, Hero.level);
      assertFalse(Hero.isAlive);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitForMenu();
   }
}
