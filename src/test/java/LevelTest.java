import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 50 as a new game plays it: the map, walking, walls, corners, events, switches, exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
   /**
    * The tests run in name order (a_ to i_), and each one starts from where the previous one left
    * the hero.
    */
   @BeforeClass
   public static void newGame() {
      GameHarness.startToMenu();
      GameHarness.press(GameHarness.FIRE);
      // the loading bar: the white part of the line at nine tenths of the height
      GameHarness.waitUntil("the loading bar", new GameHarness.Condition() {
         public boolean holds() {
            // 288 is 320 * 9 / 10. The pixel just above it is the bar's grey edge.
            return GameHarness.pixel(1, 288) == 0xffffff && GameHarness.pixel(1, 287) == 0x777777;
         }
      });
      GameHarness.waitForLevel(50);
   }

   @Test
   public void a_heroWalksFourWaysAndStopsAtWalls() {
      Hero hero = GameHarness.hero();
      int x = hero.posX;
      int y = hero.posY;
      // Only the direction of each move is checked here, not its distance.
      GameHarness.hold(GameHarness.RIGHT, 3);
      assertTrue(hero.posX > x);
      GameHarness.hold(GameHarness.DOWN, 3);
      assertTrue(hero.posY > y);
      x = hero.posX;
      GameHarness.hold(GameHarness.LEFT, 2);
      assertTrue(hero.posX < x);
      // the top wall is row 0: the hero's box (14 high) stops below it
      GameHarness.hold(GameHarness.UP, 40);
      // Row 0 ends at y 16, and the 14-high box adds 14, which gives 30.
      assertEquals(30, hero.posY);
      GameHarness.hold(GameHarness.LEFT, 40);
      // Column 0 ends at x 16, and half the box's width (bounds -7..7) adds 7, which gives 23.
      assertEquals(23, hero.posX);
   }

   @Test
   public void b_heroSlidesPastACornerAndTheViewFollows() {
      Hero hero = GameHarness.hero();
      GameScreen screen = (GameScreen)GameEngine.currentScene;
      // an empty cell in column 16, which takes the place in the view's buffer of column 0, a wall
      short[] tiles = screen.tileMap.layers[0].data;
      // The map is 30 cells wide, so row 10, column 16 is index 316. The tile is kept so it can be
      // put back.
      short tile = tiles[10 * 30 + 16];
      tiles[10 * 30 + 16] = -1;
      // half a row above the block of rows 6-7, columns 8-9, whose corners are slide cells
      GameHarness.place(100, 102);
      GameHarness.hold(GameHarness.RIGHT, 30);
      assertTrue("passed the block: " + hero.posX, hero.posX > 170);
      assertTrue(hero.posY < 96);
      // The view keeps the hero 120 pixels from its left edge, half of the 240-wide screen.
      assertEquals(hero.posX - 120, screen.cameraX);
      GameHarness.hold(GameHarness.RIGHT, 60);
      // The map is 30 columns * 16 = 480 wide, so the view stops at 240.
      assertEquals("the view stops at the map's edge", 480 - 240, screen.cameraX);
      // On screen that is x 256-240+8 = 24, y 168, the middle of the cell.
      assertEquals("the empty cell shows the back colour", screen.tileMap.backColor, GameHarness.pixel(16 * 16 - 240 + 8, 10 * 16 + 8));
      // The tile is put back so later tests see the map as loaded.
      tiles[10 * 30 + 16] = tile;
   }

   @Test
   public void c_touchingTheVillagerShowsItsText() {
      GameScreen screen = (GameScreen)GameEngine.currentScene;
      GameHarness.place(170, 60);
      GameHarness.hold(GameHarness.RIGHT, 10);
      GameHarness.waitForBox();
      // Event 0 is flagged once its text has shown.
      assertTrue(screen.fired[0]);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFrames(3);
      assertFalse(GameHarness.boxShown());
   }

   @Test
   public void d_theSwitchOpensItsGate() {
      GameScreen screen = (GameScreen)GameEngine.currentScene;
      Layer gates = screen.tileMap.collisionLayer;
      assertEquals(0, gates.cells[14 * 30 + 14]);
      GameHarness.place(150, 205);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFrames(3);
      assertEquals(1, screen.entities[2].anim);
      assertEquals(1, screen.entities[3].anim);
      assertEquals(1, gates.cells[14 * 30 + 14]);
      assertEquals(1, gates.cells[14 * 30 + 15]);
      // through the opened gate
      GameHarness.place(240, 220);
      // Getting below y 250 shows the gate no longer blocks the way.
      GameHarness.hold(GameHarness.DOWN, 10);
      assertTrue(GameHarness.hero().posY > 250);
   }

   @Test
   public void e_aGatedExitShowsItsTextOutsideItsRange() {
      GameHarness.place(396, 40);
      // Walking into this exit shows its text, and the level stays 50.
      GameHarness.hold(GameHarness.RIGHT, 10);
      GameHarness.waitForBox();
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFrames(3);
      assertEquals(50, GameEngine.currentLevel);
   }

   @Test
   public void f_anExitLeadsToItsLevelAndSpawn() {
      GameHarness.place(100, 300);
      // DOWN stays held until the stage changes.
      Display.getInstance().keyPressed(GameHarness.DOWN);
      GameHarness.waitUntil("the stage change", new GameHarness.Condition() {
         public boolean holds() {
            return GameEngine.currentLevel == 1;
         }
      });
      Display.getInstance().keyReleased(GameHarness.DOWN);
      GameHarness.waitForLevel(1);
      Hero hero = GameHarness.hero();
      assertEquals(240, hero.posX);
      // a key still held when the new level starts may carry the hero one step on
      assertTrue("at the spawn: " + hero.posY, hero.posY >= 40 && hero.posY <= 44);
      assertEquals("arrives in the state the exit names", 1, hero.anim);
   }

   /** Moves an entity of the scene by vx, vy a frame for 8 frames, as the scene does; where it ends. */
   private static int[] slide(int x, int y, int vx, int vy) {
      // This is a fresh entity of the scene with the hero's box: 14 high and 7 pixels each side of
      // posX.
      Character c = new Character((GameScreen)GameEngine.currentScene);
      c.bounds = new short[]{-7, -14, 7, 0};
      c.posX = x;
      c.posY = y;
      // prev is set before each move, so the collision step gets both the old spot and the new
      // one.
      for (int i = 0; i < 8; ++i) {
         c.prevX = c.posX;
         c.prevY = c.posY;
         c.velX = vx;
         c.velY = vy;
         c.posX += vx;
         c.posY += vy;
         c.resolveTileCollision();
      }
      return new int[]{c.posX, c.posY};
   }

   @Test
   public void g_aDiagonalMoveAlongAWallSlidesOnAlongIt() {
      // level 1's map: the left wall is column 0, the right wall column 29, the bottom wall row 19
      assertArrayEquals("down and left", new int[]{23, 116}, slide(24, 100, -2, 2));
      assertArrayEquals("down and right", new int[]{456, 116}, slide(455, 100, 2, 2));
      assertArrayEquals("up and left", new int[]{23, 84}, slide(24, 100, -2, -2));
      assertArrayEquals("down and right onto the bottom wall", new int[]{116, 303}, slide(100, 298, 2, 2));
   }

   @Test
   public void h_anEntityHeadsForThePointItTurnsTo() {
      Character c = new Character((GameScreen)GameEngine.currentScene);
      c.setSpeed(4);
      // right, down and right, left, up and left: the speed split by the sine tables
      int[][] ways = {{60, 0, 4, 0}, {60, 60, 2, 2}, {-60, 0, -4, 0}, {-60, -60, -3, -3}};
      for (int i = 0; i < ways.length; ++i) {
         c.angleTo(c.posX + ways[i][0], c.posY + ways[i][1]);
         c.updateVelocity();
         assertArrayEquals(new int[]{ways[i][2], ways[i][3]}, new int[]{c.velX, c.velY});
      }
   }

   @Test
   public void i_theImageCacheKeepsSheetsOfOtherNamesApart() {
      int[] none = new int[0];
      // Only the names differ, so two distinct sheets show the cache tells names apart.
      assertNotSame(GameEngine.loadSprite("/p", 0, 1, none, none), GameEngine.loadSprite("/t", 0, 1, none, none));
   }
}
