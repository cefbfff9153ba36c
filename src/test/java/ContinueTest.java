/*
 * Drives the main menu's Continue entry into the slot chooser and moves the selection down and
 * back up, checking MainMenu.slotIndex. It then confirms an empty slot, which leaves a message up
 * with no scene until FIRE starts a new game at level 50.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Continue with an empty slot: both slots show 无存档, then 无存档|新游戏开始 and a new game. */
public class ContinueTest {
   @Test
   public void continueWithEmptySlotStartsANewGame() {
      GameHarness.startToMenu();
      GameHarness.selectEntry(1);
      GameHarness.press(GameHarness.FIRE);
      // The chooser shows a black top-left pixel and, at its centre, the same colour that boxShown
      // looks for.
      GameHarness.waitUntil("the slot chooser", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.pixel(2, 2) == 0 && GameHarness.pixel(120, 130) == 0xe6b865;
         }
      });
      GameHarness.press(GameHarness.DOWN);
      GameHarness.waitFrames(3);
      assertEquals(1, MainMenu.slotIndex);
      GameHarness.press(GameHarness.UP);
      GameHarness.waitFrames(3);
      assertEquals(0, MainMenu.slotIndex);
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitFrames(5);
      // After the left soft key, no scene exists yet.
      assertEquals("the message waits", null, GameEngine.currentScene);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitUntil("level 50", new GameHarness.Condition() {
         public boolean holds() {
            return GameEngine.currentScene != null && GameEngine.currentLevel == 50;
         }
      });
   }
}
