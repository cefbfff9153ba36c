import javax.microedition.lcdui.Font;

/**
 * The font all game text is drawn with: the small plain system font.
 */
public class GameFont {
   private static GameFont instance;
   public Font font;

   private GameFont() {
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   /**
    * The single instance is made on the first call, and every caller then shares its one Font.
    */
   public static GameFont getInstance() {
      if (instance == null) {
         instance = new GameFont();
      }

      return instance;
   }

   public int charWidth(char c) {
      return this.font.charWidth(c);
   }

   public int getHeight() {
      return this.font.getHeight();
   }

   public int stringWidth(String s) {
      return this.font.stringWidth(s);
   }
}
