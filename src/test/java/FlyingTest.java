/*
 * Sends the game straight to level 3 with GameEngine.setStage and holds RIGHT until the hero meets
 * the drifting sprite, entity 1 of type 19, and loses a life. It then paces the hero between x 60
 * and 300 until the message box appears. After FIRE, it expects a fresh GameScreen of the same
 * level with three lives and the hero near the left edge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The flying stretch (level 3): each drifting sprite 20 met costs a life; at none it starts again. */
public class FlyingTest {
   @Test
   public void livesAreCountedAndTheLevelStartsAgainAtNone() {
      GameHarness.newGame();
      GameEngine.setStage(3, 0, -1, 0, false);
      final GameScreen screen = GameHarness.waitForLevel(3);
      final Character flyer = screen.entities[1];
      assertEquals(19, flyer.typeId);
      assertEquals(3, Character.livesLeft);
      Display.getInstance().keyPressed(GameHarness.RIGHT);
      GameHarness.waitUntil("a life lost", new GameHarness.Condition() {
         public boolean holds() {
            return Character.livesLeft < 3;
         }
      });
      // This is read right after the first life is lost, so the sprite's position is compared at
      // that moment.
      assertEquals("it flies above the hero", GameHarness.hero().posY - 90, flyer.posY);
      GameHarness.waitUntil("no lives", new GameHarness.Condition() {
         public boolean holds() {
            // The condition is polled every 2 ms, so it also steers the hero: it swaps the held
            // key at each turning point.
            if (GameHarness.hero().posX > 300) {
               Display.getInstance().keyReleased(GameHarness.RIGHT);
               Display.getInstance().keyPressed(GameHarness.LEFT);
            } else if (GameHarness.hero().posX < 60) {
               Display.getInstance().keyReleased(GameHarness.LEFT);
               Display.getInstance().keyPressed(GameHarness.RIGHT);
            }
            return GameHarness.boxShown();
         }
      });
      Display.getInstance().keyReleased(GameHarness.LEFT);
      Display.getInstance().keyReleased(GameHarness.RIGHT);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitUntil("the level again", new GameHarness.Condition() {
         public boolean holds() {
            // The old screen is excluded because the level number stays 3 the whole time, so only
            // a new scene object shows the restart.
            return GameEngine.currentScene != null && GameEngine.currentScene != screen && GameEngine.currentScene.entity != null;
         }
      });
      assertEquals(3, GameEngine.currentLevel);
      assertEquals(3, Character.livesLeft);
      assertTrue(GameHarness.hero().posX < 60);
   }
}
