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
      Vector lines = layout(texts, font, width - MARGIN * 2);
      int top = (height - lines.size() * font.getHeight()) >> 1;
      int answer = 0;

      DisplayManager.clearKeys();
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
    * Splits each text at '|' and wraps the pieces to width.
    */
   private static Vector layout(String[] texts, Font font, int width) {
      Vector lines = new Vector();
      for (int t = 0; t < texts.length; ++t) {
         String[] pieces = GameConfig.split(texts[t], '|');
         for (int p = 0; p < pieces.length; ++p) {
            StringBuffer line = new StringBuffer();
            int lineWidth = 0;
            for (int i = 0; i < pieces[p].length(); ++i) {
               char c = pieces[p].charAt(i);
               int charWidth = font.charWidth(c);
               if (lineWidth + charWidth > width && line.length() > 0) {
                  lines.addElement(line.toString());
                  line.setLength(0);
                  lineWidth = 0;
               }

               line.append(c);
               lineWidth += charWidth;
            }

            lines.addElement(line.toString());
         }
      }

      return lines;
   }
}
