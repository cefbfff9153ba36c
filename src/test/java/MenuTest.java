/*
 * Starts the game once for the class and registers a MicroEmulator message listener that records
 * the text the host shows. Each menu entry is opened through open, which selects the entry and
 * waits for a black top-left pixel. Help (2) and about (3) must draw white text and stay open on
 * FIRE until the right soft key is pressed. Settings (4) toggles MathUtil.musicOn. Entry 7 must
 * hand a URL to the host while the menu stays up with no scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu's entries that stay on the menu: help, about, settings and the game centre. */
public class MenuTest {
   static String hostMessage;

   @BeforeClass
   public static void startGame() {
      // The listener is registered before start-up so no host message is missed; hostMessage stays
      // null until one arrives.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable t) {
            hostMessage = text;
         }
      });
      GameHarness.startToMenu();
   }

   /** Opens the entry and waits until its black page is up. */
   private static void open(int entry) {
      GameHarness.selectEntry(entry);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitUntil("the page", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.pixel(2, 2) == 0;
         }
      });
   }

   @Test
   public void helpAndAboutShowTheirTextAndGoBack() {
      int[] entries = new int[]{2, 3};
      for (int i = 0; i < entries.length; ++i) {
         open(entries[i]);
         GameHarness.waitFrames(3);
         boolean text = false;
         // Scans rows 20 to 119 at three columns for any white pixel and stops at the first one
         // found.
         for (int y = 20; y < 120 && !text; ++y) {
            text = GameHarness.pixel(10, y) == 0xffffff || GameHarness.pixel(12, y) == 0xffffff || GameHarness.pixel(14, y) == 0xffffff;
         }
         assertTrue("text drawn", text);
         GameHarness.press(GameHarness.FIRE);
         GameHarness.waitFrames(3);
         assertEquals("confirm does not close it", 0, GameHarness.pixel(2, 2));
         GameHarness.press(GameHarness.SOFT_RIGHT);
         GameHarness.waitForMenu();
      }
   }

   @Test
   public void settingsTurnTheMusicOnAndOff() {
      open(4);
      // FIRE on the first settings choice turns music on. Later, DOWN followed by the left soft
      // key picks the second choice, and music goes off.
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitForMenu();
      assertTrue(MathUtil.musicOn);
      open(4);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.waitFrames(2);
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitForMenu();
      assertFalse(MathUtil.musicOn);
   }

   @Test
   public void gameCentreHandsTheUrlToThePhone() {
      GameHarness.selectEntry(7);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitUntil("the host's message", new GameHarness.Condition() {
         public boolean holds() {
            return hostMessage != null;
         }
      });
      assertTrue(hostMessage, hostMessage.endsWith("http://127.0.0.1:8080/gamecenter"));
      // the emulator opens it beside the game, so the menu stays
      GameHarness.waitFrames(3);
      GameHarness.waitForMenu();
      // A null scene shows the game never left the menu for a level.
      assertNull(GameEngine.currentScene);
   }
}
