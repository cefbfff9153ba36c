import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javay.microedition.io.Connector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SMS offers met in play, through the driver, GameConfig, SmsSender and the stand-in: unpaid
 * each ends in the failure text with nothing given; paid (a test's own switch) gives its reward.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
   @BeforeClass
   public static void start() {
      GameHarness.newGame();
   }

   /** Answers the offer with confirm, and the text after it too. */
   static void confirmOffer() {
      GameHarness.waitForOffer();
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitFrames(3);
      GameHarness.waitForOffer();
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitFrames(3);
   }

   static void walkIntoTheWayOn() {
      GameEngine.setStage(1, 0, -1, 1, false);
      GameHarness.waitForLevel(1);
      GameHarness.place(240, 290);
      GameHarness.hold(GameHarness.DOWN, 6);
   }

   @Test
   public void a_theWayToTheRestOfTheStoryStaysShutWithoutPurchase1() {
      walkIntoTheWayOn();
      confirmOffer();
      GameHarness.waitFrames(3);
      assertEquals(1, GameEngine.currentLevel);
      assertEquals(0, MainMenu.driver.purchaseStates[1]);
      assertEquals(0, Connector.sent.size());
      assertTrue("the hero stands before it", GameHarness.hero().posY < 300);
   }

   @Test
   public void b_purchase1OpensTheStoryAndDoublesExperienceForGood() {
      Connector.paid = true;
      walkIntoTheWayOn();
      confirmOffer();
      GameHarness.waitForLevel(2);
      assertEquals(1, Connector.sent.size());
      assertEquals(1, MathUtils.score);
      int exp = Hero.exp;
      GameHarness.hero().gainExp(5);
      assertEquals(exp + 10, Hero.exp);
      // the game starts again: the driver reads the stored purchases
      MathUtils.score = 0;
      MainMenu.driver = new KeyDriver();
      MainMenu.driver.init();
      assertEquals(1, MainMenu.driver.purchaseStates[1]);
      assertEquals(1, MathUtils.score);
      Connector.paid = false;
   }

   @Test
   public void c_purchase5RaisesTheFallenHero() {
      GameEngine.setStage(1, 0, -1, 1, false);
      GameScreen screen = GameHarness.waitForLevel(1);
      Connector.paid = true;
      int level = Hero.level;
      Hero.hp = 1;
      Enemy archer = (Enemy)screen.entities[3];
      GameHarness.place(archer.posX - 40, archer.posY);
      confirmOffer();
      GameHarness.waitFrames(2);
      assertTrue(Hero.isAlive);
      assertEquals(level + 2, Hero.level);
      assertEquals(1, GameEngine.currentLevel);
      assertTrue(GameEngine.currentScene == screen);
      Connector.paid = false;
   }
}
