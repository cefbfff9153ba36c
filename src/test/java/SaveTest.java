import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game in slot 2: a chest opened in level 1, a potion bought, the weapon raised, saved from
 * the status menu; a new game saved in slot 1; continue gives each slot back as it was saved.
 */
public class SaveTest {
   static void place(int x, int y) {
      Hero hero = (Hero)GameEngine.currentScene.entity;
      GameHarness.waitFrames(1);
      hero.posX = hero.prevX = x;
      hero.posY = hero.prevY = y;
      GameHarness.waitFrames(1);
   }

   static void waitForLevel(final int level) {
      GameHarness.waitUntil("level " + level, new GameHarness.Condition() {
         public boolean holds() {
            return GameEngine.currentLevel == level && GameEngine.currentScene != null && GameEngine.currentScene.entity != null;
         }
      });
      GameHarness.waitFrames(2);
   }

   /** Continue, then slot 1 or 2 in the chooser. */
   static void continueSlot(int slot) {
      GameHarness.selectEntry(1);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitUntil("the slot chooser", new GameHarness.Condition() {
         public boolean holds() {
            // StatusTest.PANEL at the middle marks the slot chooser.
            return GameHarness.pixel(2, 2) == 0 && GameHarness.pixel(120, 130) == StatusTest.PANEL;
         }
      });
      // With two slots, UP lands on slot 1 and DOWN on slot 2 from either one.
      StatusTest.key(slot == 1 ? GameHarness.UP : GameHarness.DOWN);
      GameHarness.press(GameHarness.FIRE);
   }

   /** Status menu, save, and the slot's summary is shown. */
   static void save() {
      StatusTest.open(GameHarness.SOFT_RIGHT);
      StatusTest.key(GameHarness.DOWN);
      StatusTest.key(GameHarness.FIRE);
      StatusTest.waitForBox();
   }

   /** Closes the summary and the status menu, then leaves the level. */
   static void leave() {
      StatusTest.key(GameHarness.FIRE);
      StatusTest.key(GameHarness.SOFT_RIGHT);
      toMenu();
   }

   /** Out of the level to the main menu as the hero's death does, and past the menu's intro. */
   static void toMenu() {
      GameEngine.setState(0);
      GameEngine.currentScene.exitRequested = true;
      GameHarness.waitForMenu();
      GameHarness.waitFrames(10);
   }

   @Test
   public void eachSlotContinuesAsItWasSaved() {
      GameHarness.startToMenu();
      continueSlot(2);
      // Slot 2 is empty, so its message comes first and FIRE starts a new game in it.
      StatusTest.waitForBox();
      GameHarness.press(GameHarness.FIRE);
      waitForLevel(50);
      // slotIndex 1 is slot 2.
      assertEquals("the chosen slot", 1, MainMenu.slotIndex);
      // This is enough for the shop: 1000 - 50 - 200 = 750 gold left.
      Hero.gold = 1000;
      place(100, 300);
      GameHarness.hold(GameHarness.DOWN, 10);
      waitForLevel(1);
      // the second chest, below the hero, gives two 小血瓶
      place(420, 262);
      GameHarness.press(GameHarness.FIRE);
      StatusTest.waitForBox();
      StatusTest.key(GameHarness.FIRE);
      assertEquals(2, MainMenu.saveFlags[1]);
      // the shop: 小血瓶 for 50, the weapon's level 2 for 200
      int attack = Hero.heroAttack;
      StatusTest.open(GameHarness.SOFT_LEFT);
      // FIRE buys a 小血瓶 (entry 0), taking the two from the chest to 3. Five DOWNs reach the
      // weapon's level.
      StatusTest.key(GameHarness.FIRE);
      for (int i = 0; i < 5; ++i) {
         StatusTest.key(GameHarness.DOWN);
      }
      StatusTest.key(GameHarness.FIRE);
      StatusTest.key(GameHarness.SOFT_RIGHT);
      assertEquals(750, Hero.gold);
      assertEquals(3, Hero.potions[0]);
      assertEquals(2, Hero.weapon.level);
      assertEquals(attack + 2, Hero.heroAttack);
      save();
      assertTrue(MainMenu.year2 > 0);
      assertEquals(1, MainMenu.level2);
      Hero hero = (Hero)GameEngine.currentScene.entity;
      // This snapshot is taken right after the save. loaded lists the same values in the same
      // order.
      int[] saved = new int[]{Hero.level, Hero.exp, Hero.gold, Hero.hp, Hero.rage, Hero.maxHp, Hero.heroAttack, Hero.defense, Hero.weapon.level, Hero.potions[0], hero.anim};
      leave();

      // a new game goes to slot 1
      GameHarness.selectEntry(0);
      GameHarness.press(GameHarness.FIRE);
      waitForLevel(50);
      assertEquals(0, Hero.gold);
      save();
      // level1 records 50 for slot 1, just as level2 recorded 1 for slot 2.
      assertEquals(50, MainMenu.level1);
      leave();

      continueSlot(2);
      waitForLevel(1);
      hero = (Hero)GameEngine.currentScene.entity;
      // Continue puts the hero at the spawn it entered by, (240, 40), not where it stood when
      // saving.
      assertEquals("the spawn it came in by", 0, hero.stageId);
      assertEquals(240, hero.posX);
      assertEquals(40, hero.posY);
      int[] loaded = new int[]{Hero.level, Hero.exp, Hero.gold, Hero.hp, Hero.rage, Hero.maxHp, Hero.heroAttack, Hero.defense, Hero.weapon.level, Hero.potions[0], hero.anim};
      for (int i = 0; i < saved.length; ++i) {
         assertEquals("number " + i, saved[i], loaded[i]);
      }
      // Entity 5 is the chest opened before the save.
      assertFalse("the opened chest stays open", ((GameScreen)GameEngine.currentScene).entities[5].active);
      toMenu();

      continueSlot(1);
      waitForLevel(50);
      assertEquals(0, Hero.gold);
      assertEquals(1, Hero.weapon.level);
      assertEquals(0, Hero.potions[0]);
      // Slot 1 comes back without slot 2's gold, weapon or potions.
      assertTrue(Hero.isAlive);
   }
}
