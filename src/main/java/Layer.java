import java.io.DataInputStream;
import java.io.IOException;

/**
 * One layer of a Background. Its record: byte type, short x, short y, short image, short front,
 * then for a tile map (type 2) columns * rows shorts of cells and for a gate layer (type 3)
 * columns * rows bytes. A picture (type 0) is "/p" + image + ".png" at x, y, drawn in front of
 * the entities when front is not 0; a tile map draws tiles of "/t" + image + ".png".
 */
public class Layer {
   public Background background;
   public byte type;
   public int x;
   public int y;
   public int imageId;
   public short[] data;
   public byte[] cells;
   public Bitmap image;

   public Layer(Background background) {
      this.background = background;
   }

   public void load(DataInputStream in) throws IOException {
      type = in.readByte();
      x = in.readShort();
      y = in.readShort();
      imageId = in.readShort();
      // front is read for every type to stay in step with the record, but only non-map layers keep
      // it (in data[1]).
      short front = in.readShort();
      // The cell count comes from the Background, so its columns and rows must be set before load.
      int size = background.columns * background.rows;
      if (type == 2) {
         data = new short[size];
         for (int i = 0; i < size; ++i) {
            data[i] = in.readShort();
         }
      } else {
         // For pictures and gate layers data is just {image, front}, not a cell grid.
         data = new short[]{(short)imageId, front};
         if (type == 3) {
            cells = new byte[size];
            in.readFully(cells);
         }
      }
   }

   public void prepare() {
      if (type == 0) {
         image = GameEngine.loadImage("/p" + imageId + ".png");
      } else if (type == 2) {
         image = GameEngine.loadImage("/t" + imageId + ".png");
      }
   }

   public void tick() {
   }

   /** Draws the layer straight onto the screen for a view whose top left is viewX, viewY. */
   public void render(Graphics2 g, int viewX, int viewY) {
      if (type == 0) {
         // Anchor 20 is TOP | LEFT in MIDP terms; tile draws use it too.
         g.drawImage(image, x - viewX, y - viewY, 20);
      } else if (type == 2) {
         int tw = background.tileWidth;
         int th = background.tileHeight;
         // Tiles per sheet row; e.g. a 128 px wide sheet of 16 px tiles gives 8, so tile 19 is cut
         // at column 3, row 2.
         int perRow = image.getWidth() / tw;
         // Only the rows and columns in view, clipped to the map. The bounds are inclusive so a
         // partly shown last row is drawn; e.g. viewY 40, th 16, viewHeight 160 gives rows 2 to
         // 12.
         for (int r = Math.max(0, viewY / th); r <= Math.min(background.rows - 1, (viewY + background.viewHeight) / th); ++r) {
            for (int c = Math.max(0, viewX / tw); c <= Math.min(background.columns - 1, (viewX + background.viewWidth) / tw); ++c) {
               short cell = data[r * background.columns + c];
               // -1 marks an empty cell.
               if (cell != -1) {
                  // The low 12 bits pick the tile; bits 0x4000 and 0x2000 go to drawRegion as its
                  // two flip flags.
                  int tile = cell & 0xfff;
                  g.drawRegion(image, tile % perRow * tw, tile / perRow * th, tw, th, (cell & 0x4000) != 0, (cell & 0x2000) != 0, c * tw - viewX, r * th - viewY, 20);
               }
            }
         }
      }
   }

   public void renderOverlay(Graphics2 g, int viewX, int viewY) {
      render(g, viewX, viewY);
   }

   /**
    * Draws the part of a picture that lies in the map area rx, ry, rw, rh into a buffer whose
    * point bx, by stands for the map point rx, ry.
    */
   public void renderArea(Graphics2 g, int bx, int by, int rx, int ry, int rw, int rh) {
      g.setClip(bx, by, rw, rh);
      // E.g. a picture at x 100 with rx 80 and bx 0 lands at buffer x 20.
      g.drawImage(image, bx + x - rx, by + y - ry, 20);
      // Resets to a clip wide enough to cover the buffer, so later draws into it are not cut to
      // this area.
      g.setClip(0, 0, 10000, 10000);
   }
}
