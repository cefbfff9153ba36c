/*
 * Follows start-up through screen pixels: the first logo's background at the top left, then a
 * studio logo pixel at the centre on black, then the tick count past the music prompt. Choosing
 * music with the left soft key must set MathUtil.musicOn, and then the menu background appears.
 * Finally it walks the menu with DOWN, matching the selected entry's graphic against frames of
 * ui57.png, and expects no scene to be loaded.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: logos, the music prompt, then the main menu and its order of entries. */
public class StartTest {
   @Test
   public void startShowsLogosPromptAndMenu() {
      GameHarness.start();
      GameHarness.waitUntil("the orange logo background", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.pixel(2, 2) == 16749568;
         }
      });
      final int logo = GameHarness.imagePixel("/x6_logo.png", 1, 1);
      GameHarness.waitUntil("the studio logo on black", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.pixel(2, 2) == 0 && GameHarness.pixel(120, 160) == logo;
         }
      });
      GameHarness.waitUntil("the music prompt", new GameHarness.Condition() {
         public boolean holds() {
            return GameEngine.getTickCount() > 41;
         }
      });
      // Frames are shortened to 20 ms only after the prompt tick has passed.
      GameEngine.setFrameMillis(20);
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitUntil("music on", new GameHarness.Condition() {
         public boolean holds() {
            return MathUtil.musicOn;
         }
      });
      final int background = GameHarness.imagePixel("/ui78.png", 1, 1);
      GameHarness.waitUntil("the menu", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.pixel(2, 2) == background;
         }
      });
      // past the menu's intro
      GameHarness.waitFrames(10);
      // Seven entries are expected, shown by frames 0 to 4, then 7, then 5. The eighth check
      // expects DOWN on the last entry to wrap to the first.
      int[] order = new int[]{0, 1, 2, 3, 4, 7, 5, 0};
      for (int i = 0; i < order.length; ++i) {
         // Each frame of ui57.png is 16 rows high. The pixel at row 8 of frame n identifies it and
         // is compared with the screen at 86, 308.
         final int entry = GameHarness.imagePixel("/ui57.png", 2, order[i] * 16 + 8);
         GameHarness.waitUntil("menu entry " + order[i], new GameHarness.Condition() {
            public boolean holds() {
               return GameHarness.pixel(86, 308) == entry;
            }
         });
         GameHarness.press(GameHarness.DOWN);
      }
      assertTrue(GameEngine.currentScene == null);
   }
}
