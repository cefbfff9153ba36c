/*
 * Draws an offer on the whole screen and waits for the player's answer on the soft keys. prompt
 * wraps the texts once, through layout and Dialog.wrap, to the screen width less a margin on each
 * side. It then redraws every frame: a black screen, the lines centred in white, and the labels in
 * the bottom corners. It polls DisplayManager until confirm or back is pressed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the offers on the game's screen and answers them with the soft keys, all through
 * GameConfig.
 */
public class KeyDriver extends PopupManager {
   private static final int MARGIN = 4;

   protected boolean prompt(String[] texts, String left, String right) {
      int width = GameConfig.getViewWidth();
      int height = GameConfig.getViewHeight();
      Font font = GameConfig.getGraphics().getFont();
      Vector lines = layout(texts, width - MARGIN * 2);
      // Centres the block of lines vertically: with a height of 320 and 5 lines of 16 pixels, top
      // is (320 - 80) / 2 = 120.
      int top = (height - lines.size() * font.getHeight()) >> 1;
      int answer = 0;

      DisplayManager.clearKeys();
      // 0 means no answer yet, 1 is confirm and 2 is back.
      while (answer == 0) {
         GameEngine.markFrameStart();
         Graphics g = GameConfig.getGraphics();
         g.setColor(0);
         g.fillRect(0, 0, width, height);
         g.setColor(0xffffff);
         for (int i = 0; i < lines.size(); ++i) {
            g.drawString((String)lines.elementAt(i), width >> 1, top + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
         }

         g.drawString(left, MARGIN, height - MARGIN, Graphics.BOTTOM | Graphics.LEFT);
         if (right != null) {
            g.drawString(right, width - MARGIN, height - MARGIN, Graphics.BOTTOM | Graphics.RIGHT);
         }

         // Confirm is checked first, so it wins when both keys count in the same frame.
         if (DisplayManager.isConfirmPressed()) {
            answer = 1;
         } else if (DisplayManager.isBackPressed()) {
            answer = 2;
         }

         GameConfig.repaintScreen();
      }

      return answer == 1;
   }

   /**
    * Each text broken at '|' and wrapped to width, as Dialog breaks its texts.
    */
   private static Vector layout(String[] texts, int width) {
      // All texts are wrapped into one list of lines, in order.
      Vector lines = new Vector();
      for (int t = 0; t < texts.length; ++t) {
         Vector wrapped = Dialog.wrap(texts[t], width);
         for (int i = 0; i < wrapped.size(); ++i) {
            lines.addElement(wrapped.elementAt(i));
         }
      }

      return lines;
   }
}
