import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shop (left soft key): without the gold, or above the top level, nothing changes. */
public class ShopTest {
   @Test
   public void tooLittleGoldOrTheTopLevelChangesNothing() {
      GameHarness.newGame();
      Hero.gold = 40;
      // weapons[4] is the top level, so its upgrade has no next level to buy.
      Hero.weapon = Dialog.weapons[4];
      StatusTest.open(GameHarness.SOFT_LEFT);
      // 小血瓶 costs 50
      StatusTest.key(GameHarness.FIRE);
      StatusTest.waitForBox();
      // With 40 gold, buying shows a box and changes neither gold nor potions.
      assertEquals(40, Hero.gold);
      assertEquals(0, Hero.potions[0]);
      StatusTest.key(GameHarness.FIRE);
      StatusTest.waitForMenu();
      // the weapon at level 5 has no next level
      for (int i = 0; i < 5; ++i) {
         StatusTest.key(GameHarness.DOWN);
      }
      StatusTest.key(GameHarness.FIRE);
      StatusTest.waitForBox();
      // It is the same object, so the weapon was not replaced.
      assertSame(Dialog.weapons[4], Hero.weapon);
      StatusTest.key(GameHarness.FIRE);
      // the armour's level 2 costs 200
      StatusTest.key(GameHarness.DOWN);
      StatusTest.key(GameHarness.FIRE);
      StatusTest.waitForBox();
      assertEquals(1, Hero.armor.level);
      assertEquals(40, Hero.gold);
      StatusTest.key(GameHarness.FIRE);
      StatusTest.waitForMenu();
      StatusTest.key(GameHarness.SOFT_RIGHT);
      // The right soft key leaves the shop, so (229, 10) no longer shows the panel.
      assertTrue("the game again", GameHarness.pixel(229, 10) != StatusTest.PANEL);
   }
}
