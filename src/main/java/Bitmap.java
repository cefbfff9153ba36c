import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An lcdui Image loaded from a PNG resource, stitched from several, or created blank.
 */
public class Bitmap {
   public Image image;

   public Bitmap(Image image) {
      this.image = image;
   }

   public static Bitmap load(String name) {
      return load(name, false);
   }

   /**
    * Loads the PNG resource; a missing one gives null, with an error printed unless optional
    * (the splash logos are optional: a null Bitmap draws nothing).
    */
   public static Bitmap load(String name, boolean optional) {
      try {
         return new Bitmap(Image.createImage(name));
      } catch (IOException e) {
         if (!optional) {
            MathUtil.printError("Bitmap.load: cannot load " + name, e);
         }

         return null;
      }
   }

   // Loads the resource name + frame + ".png", e.g. ("/ui", 57) loads "/ui57.png".
   public static Bitmap loadFrame(String name, int frame) {
      return load(name + frame + ".png");
   }

   // Stitches frames index..index+count-1 (loadFrame) into a sheet, columns a row, cells cells.
   public static Bitmap loadGrid(String name, int index, int count, int columns, int cells) {
      Bitmap first = loadFrame(name, index);
      // Without the first frame there is no cell size to build the sheet from.
      if (first == null) {
         return null;
      }

      int cellWidth = first.getWidth();
      int cellHeight = first.getHeight();
      // The sheet is as wide as one row and has enough rows for all cells. With 5 cells and 4
      // columns, perRow is 4 and the sheet has two rows of cells.
      int perRow = Math.min(columns, cells);
      int width = perRow * cellWidth;
      int height = (cells + perRow - 1) / perRow * cellHeight;
      int[] argb = new int[width * height];

      for(int i = 0; i < count; ++i) {
         Bitmap frame = i == 0 ? first : loadFrame(name, index + i);
         // A frame that fails to load leaves its cell all zero, which is transparent once alpha is
         // processed.
         if (frame != null) {
            // Each frame is copied at the first frame's size, so every frame must be at least that
            // large. With perRow 4, 16x16 cells and width 64, frame 5 starts at 1 * 16 * 64 + 1 *
            // 16 = 1040.
            frame.image.getRGB(argb, i / perRow * cellHeight * width + i % perRow * cellWidth, width, 0, 0, cellWidth, cellHeight);
         }
      }

      // True keeps the alpha of the copied pixels, so empty cells and margins stay transparent.
      return new Bitmap(Image.createRGBImage(argb, width, height, true));
   }

   // Composes frames 0..xs.length-1 (loadFrame) into one image, frame i's top left at (xs[i], ys[i]).
   public static Bitmap loadSprite(String name, int[] xs, int[] ys) {
      Bitmap[] frames = new Bitmap[xs.length];
      int width = 0;
      int height = 0;

      int i;
      for(i = 0; i < frames.length; ++i) {
         frames[i] = loadFrame(name, i);
         if (frames[i] != null) {
            // The image grows to cover each loaded frame at its offset. Frames that are missing do
            // not count.
            width = Math.max(width, xs[i] + frames[i].getWidth());
            height = Math.max(height, ys[i] + frames[i].getHeight());
         }
      }

      // No frame loaded, so there is nothing to compose.
      if (width == 0 || height == 0) {
         return null;
      }

      int[] argb = new int[width * height];
      for(i = 0; i < frames.length; ++i) {
         if (frames[i] != null) {
            // Later frames are written over earlier ones where they overlap.
            frames[i].image.getRGB(argb, ys[i] * width + xs[i], width, 0, 0, frames[i].getWidth(), frames[i].getHeight());
         }
      }

      return new Bitmap(Image.createRGBImage(argb, width, height, true));
   }

   /**
    * A blank mutable image to draw on.
    */
   public static Bitmap create(int w, int h) {
      return new Bitmap(Image.createImage(w, h));
   }

   public Graphics2 getGraphics() {
      return new Graphics2(this.image.getGraphics());
   }

   public int getWidth() {
      return this.image.getWidth();
   }

   public int getHeight() {
      return this.image.getHeight();
   }

   /**
    * Drops the image so it can be collected; the bitmap must not be drawn after this.
    */
   public void release() {
      this.image = null;
   }
}
