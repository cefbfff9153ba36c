import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing on an lcdui Graphics: text in the GameFont, panels, and Bitmaps whole, in regions, as
 * sheet cells and flipped. Anchors are lcdui anchors; 0 means TOP | LEFT. A null Bitmap draws
 * nothing.
 */
public class Graphics2 {
   private static final int TRANSITION_STEPS = 8;
   /**
    * Static, so the intro's step count is shared by every Graphics2.
    */
   private static int transitionStep = 0;
   public Graphics g;

   public Graphics2(Graphics g) {
      this.g = g;
   }

   /**
    * Fills the current clip, which is the whole surface unless setClip narrowed it.
    */
   public void clear(int color) {
      this.g.setColor(color);
      this.g.fillRect(this.g.getClipX(), this.g.getClipY(), this.g.getClipWidth(), this.g.getClipHeight());
   }

   public void setColor(int color) {
      this.g.setColor(color);
   }

   public void fillRect(int x, int y, int w, int h) {
      this.g.fillRect(x, y, w, h);
   }

   public void fillRect(int x, int y, int w, int h, int color) {
      this.g.setColor(color);
      this.g.fillRect(x, y, w, h);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.g.drawLine(x1, y1, x2, y2);
   }

   public void setClip(int x, int y, int w, int h) {
      this.g.setClip(x, y, w, h);
   }

   /**
    * Draws in the current colour.
    */
   public void drawString(String s, int x, int y, int anchor) {
      this.g.setFont(GameFont.getInstance().font);
      this.g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
   }

   public void drawText(String s, int x, int y, int anchor, int color) {
      this.g.setColor(color);
      this.drawString(s, x, y, anchor);
   }

   /**
    * colors[1] is drawn one pixel left, right, above and below as the outline, then colors[0]
    * on top.
    */
   public void drawTextColors(String s, int x, int y, int anchor, int[] colors) {
      this.g.setColor(colors[1]);
      this.drawString(s, x - 1, y, anchor);
      this.drawString(s, x + 1, y, anchor);
      this.drawString(s, x, y - 1, anchor);
      this.drawString(s, x, y + 1, anchor);
      this.drawText(s, x, y, anchor, colors[0]);
   }

   /**
    * Draws the text from the top left of the box, starting a new line at '|' and wherever the
    * next character would pass the box width; lines below the box are not drawn. Color -1 is
    * white.
    */
   public void drawTextBox(String s, int x, int y, int w, int h, int color) {
      GameFont font = GameFont.getInstance();
      this.g.setFont(font.font);
      this.g.setColor(color == -1 ? 0xffffff : color);
      int lineY = y;
      int start = 0;
      int width = 0;

      // A line is drawn only if its whole height fits inside the box.
      for(int i = 0; i <= s.length() && lineY + font.getHeight() <= y + h; ++i) {
         // the end of the text closes the last line like a '|'
         char c = i < s.length() ? s.charAt(i) : '|';
         if (c == '|') {
            this.g.drawSubstring(s, start, i - start, x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += font.getHeight();
            // After a '|', the bar itself is skipped. After a wrap, the character that did not fit
            // starts the next line and its width.
            start = i + 1;
            width = 0;
         } else if (width + font.charWidth(c) > w && i > start) {
            this.g.drawSubstring(s, start, i - start, x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += font.getHeight();
            start = i;
            width = font.charWidth(c);
         } else {
            width += font.charWidth(c);
         }
      }

   }

   /**
    * One line centred on the screen.
    */
   public void drawPrompt(String s, int color) {
      this.drawText(s, Display.getWidth() / 2, (Display.getHeight() - GameFont.getInstance().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, color);
   }

   /**
    * The soft key labels in white at the bottom corners of the screen; a null label is not
    * drawn.
    */
   public void drawSoftKeys(String left, String right) {
      if (left != null) {
         this.drawText(left, 3, Display.getHeight(), Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
      }

      if (right != null) {
         this.drawText(right, Display.getWidth() - 3, Display.getHeight(), Graphics.BOTTOM | Graphics.RIGHT, 0xffffff);
      }

   }

   /**
    * Fills the panel with color inside a border pixels wide frame, lighter at the top and left,
    * darker at the bottom and right.
    */
   public void drawPanel(int x, int y, int w, int h, int border, int color) {
      // Masking with 0xfefefe drops each channel's low bit so the shift cannot carry into the next
      // channel. For example, 0x204060 gives 0x102030 dark and 0x90a0b0 light.
      this.fillRect(x, y, w, h, ((color & 0xfefefe) >> 1) + 0x808080);
      // Shifted by border toward the bottom right, the dark fill leaves the light strip showing
      // only at the top and left.
      this.fillRect(x + border, y + border, w - border, h - border, (color & 0xfefefe) >> 1);
      this.fillRect(x + border, y + border, w - 2 * border, h - 2 * border, color);
   }

   public void drawImage(Bitmap bitmap, int x, int y, int anchor) {
      if (bitmap != null) {
         this.g.drawImage(bitmap.image, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }

   }

   /**
    * Draws the bitmap centred on the screen.
    */
   public void drawCentered(Bitmap bitmap) {
      this.drawImage(bitmap, Display.getWidth() / 2, Display.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
   }

   public void drawFlipped(Bitmap bitmap, boolean flipH, boolean flipV, int x, int y, int anchor) {
      if (bitmap != null) {
         this.drawRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flipH, flipV, x, y, anchor);
      }

   }

   /**
    * Draws the w x h region at (sx, sy) of the bitmap, mirrored left-right by flipH and
    * upside down by flipV.
    */
   public void drawRegion(Bitmap bitmap, int sx, int sy, int w, int h, boolean flipH, boolean flipV, int x, int y, int anchor) {
      if (bitmap == null) {
         return;
      }

      int transform = Sprite.TRANS_NONE;
      if (flipH && flipV) {
         // Flipping both ways is a half turn, and flipV alone is a mirror plus a half turn.
         transform = Sprite.TRANS_ROT180;
      } else if (flipH) {
         transform = Sprite.TRANS_MIRROR;
      } else if (flipV) {
         transform = Sprite.TRANS_MIRROR_ROT180;
      }

      this.g.drawRegion(bitmap.image, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
   }

   /**
    * Draws cell (col, row) of the bitmap cut into columns x rows equal cells.
    */
   public void drawFrame(Bitmap bitmap, int columns, int rows, int col, int row, boolean flipH, boolean flipV, int x, int y, int anchor) {
      if (bitmap != null) {
         // Integer division means leftover pixels at the right and bottom are never part of any
         // cell.
         int w = bitmap.getWidth() / columns;
         int h = bitmap.getHeight() / rows;
         this.drawRegion(bitmap, col * w, row * h, w, h, flipH, flipV, x, y, anchor);
      }

   }

   /**
    * One step of the menu's intro: black curtains over the top and bottom of the screen that
    * open a little on each call. Returns true on the call that opens them fully (the 8th), and
    * the next call starts over. The arguments are not read; the menu passes false, 0.
    */
   public boolean transitionDone(boolean b, int n) {
      ++transitionStep;
      // Each curtain is height * (8 - step) / 16. At height 320 that is 140 after the first call
      // and 0 after the eighth.
      int curtain = Display.getHeight() * (TRANSITION_STEPS - transitionStep) / TRANSITION_STEPS / 2;
      this.fillRect(0, 0, Display.getWidth(), curtain, 0);
      this.fillRect(0, Display.getHeight() - curtain, Display.getWidth(), curtain, 0);
      if (transitionStep < TRANSITION_STEPS) {
         return false;
      }

      transitionStep = 0;
      return true;
   }
}
