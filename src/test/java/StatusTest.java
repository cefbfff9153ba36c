import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The status menu (right soft key): over the scene, potions used from it, back to the game. */
public class StatusTest {
   static final int PANEL = 0xe6b865;

   /** A menu panel (Dialog's, at 8, 8) is up and no message box (at 4, 4 or 5, 5) over it. */
   static boolean menuShown() {
      return GameHarness.pixel(229, 10) == PANEL && GameHarness.pixel(7, 7) != PANEL;
   }

   static void waitForMenu() {
      GameHarness.waitUntil("a menu", new GameHarness.Condition() {
         public boolean holds() {
            return menuShown();
         }
      });
   }

   /** Opens the shop or the status menu: the hero reads the key only when not busy striking. */
   static void open(int softKey) {
      // Stops pressing once the menu is up, since a further press can close it again (the right
      // soft key does); ten presses bound the tries.
      for (int i = 0; i < 10 && !menuShown(); ++i) {
         key(softKey);
      }
      waitForMenu();
   }

   static void waitForBox() {
      GameHarness.waitUntil("a message box", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.pixel(7, 7) == PANEL;
         }
      });
   }

   /** Presses the key and gives the menus three frames to answer it. */
   static void key(int code) {
      GameHarness.press(code);
      GameHarness.waitFrames(3);
   }

   @Test
   public void potionsRestoreLifeAndRageAndBackResumes() {
      GameHarness.newGame();
      // Sampled before the menu opens; the menu must leave this point of the scene unchanged.
      int scene = GameHarness.pixel(236, 200);
      Hero.hp = 10;
      Hero.potions[0] = 1;
      Hero.potions[3] = 1;
      open(GameHarness.SOFT_RIGHT);
      assertEquals("drawn over the scene", scene, GameHarness.pixel(236, 200));
      // use a potion: the list holds 小血瓶 and 大药剂; the second restores rage only
      key(GameHarness.FIRE);
      key(GameHarness.DOWN);
      key(GameHarness.FIRE);
      assertEquals(0, Hero.potions[3]);
      assertEquals(100, Hero.rage);
      assertEquals(10, Hero.hp);
      key(GameHarness.FIRE);
      key(GameHarness.FIRE);
      assertEquals(0, Hero.potions[0]);
      // One use of potion 0 takes hp from 10 to 60, while the rage potion left it at 10.
      assertEquals(60, Hero.hp);
      // none left: it says so
      key(GameHarness.FIRE);
      waitForBox();
      // Dismisses the box, after which the menu shows again without it.
      key(GameHarness.FIRE);
      waitForMenu();
      key(GameHarness.SOFT_RIGHT);
      assertTrue("the game again", GameHarness.pixel(229, 10) != PANEL);
      assertEquals(1, Hero.level);
   }
}
