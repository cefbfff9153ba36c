/*
 * Plays the SMS purchase offers on one new game, started once for the class, in fixed name order.
 * Offers are reached by walking down through a way in level 1, by buying shop entries 8 to 10, or
 * by the hero falling beside an archer. confirmOffer answers the offer page and the text after it
 * with the left soft key. Connector.paid decides whether sending succeeds, and Connector.sent
 * records each send. Tests a and b expect an empty sent list, so they rely on running before the
 * paid tests, and each paid test sets paid back to false.
 */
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
      // Each call reloads level 1, so the hero starts from its spawn before being placed at y 290
      // and walking down into the way.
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
      // Unpaid, the way stays shut and the hero is stopped before y 300.
      assertTrue("the hero stands before it", GameHarness.hero().posY < 300);
   }

   @Test
   public void d_purchase1OpensTheStoryAndDoublesExperienceForGood() {
      Connector.paid = true;
      int sent = Connector.sent.size();
      walkIntoTheWayOn();
      confirmOffer();
      GameHarness.waitForLevel(2);
      assertEquals(sent + 1, Connector.sent.size());
      // With purchase 1 made, experience gained is doubled: gaining 5 adds 10.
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

   /** Chooses shop entry 8 + n (offer 2 + n) and answers the offer with confirm. */
   static void buyInShop(int n) {
      GameEngine.setStage(1, 0, -1, 1, false);
      GameHarness.waitForLevel(1);
      StatusTest.open(GameHarness.SOFT_LEFT);
      // Moving DOWN 8 + n times from the first entry reaches entries 8, 9 and 10 for n = 0, 1 and
      // 2.
      for (int i = 0; i < 8 + n; ++i) {
         StatusTest.key(GameHarness.DOWN);
      }
      StatusTest.key(GameHarness.FIRE);
      confirmOffer();
      StatusTest.waitForMenu();
      StatusTest.key(GameHarness.SOFT_RIGHT);
   }

   @Test
   public void b_offers2to4InTheShopUnpaidGiveNothing() {
      int gold = Hero.gold;
      int level = Hero.level;
      for (int n = 0; n < 3; ++n) {
         buyInShop(n);
         assertEquals(gold, Hero.gold);
         assertEquals(level, Hero.level);
      }
      assertEquals(0, MathUtils.lives);
      assertEquals(0, Connector.sent.size());
   }

   @Test
   public void c_offers2to4Paid() {
      Connector.paid = true;
      int gold = Hero.gold;
      int level = Hero.level;
      buyInShop(1);
      // Entry 9 adds MathUtils.limit gold. Entry 10 then adds MathUtils.step levels, fills hp, and
      // adds MathUtils.timeout gold on top.
      assertEquals(gold + MathUtils.limit, Hero.gold);
      buyInShop(2);
      assertEquals(level + MathUtils.step, Hero.level);
      assertEquals(Hero.maxHp, Hero.hp);
      assertEquals(gold + MathUtils.limit + MathUtils.timeout, Hero.gold);
      buyInShop(0);
      assertEquals("skills cost no rage", 1, MathUtils.lives);
      assertTrue(Dialog.featureUnlocked);
      Hero.rage = 0;
      // The '7' key uses a skill. With rage at 0 and the feature unlocked, rage stays 0.
      GameHarness.press('7');
      GameHarness.waitFrames(2);
      assertEquals("no rage-short message", 0, Hero.rage);
      // the game starts again: the driver reads the stored purchases
      Dialog.featureUnlocked = false;
      MainMenu.driver = new KeyDriver();
      MainMenu.driver.init();
      assertTrue(Dialog.featureUnlocked);
      assertEquals(1, MathUtils.lives);
      Connector.paid = false;
   }

   @Test
   public void e_purchase5RaisesTheFallenHero() {
      GameEngine.setStage(1, 0, -1, 1, false);
      GameScreen screen = GameHarness.waitForLevel(1);
      Connector.paid = true;
      int level = Hero.level;
      Hero.hp = 1;
      // Placed 40 left of the archer (entity 3) with 1 hp, the hero falls and offer 5 appears.
      // Paid, the hero rises on the same screen two levels higher.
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
