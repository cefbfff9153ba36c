import java.io.DataInputStream;
import java.io.IOException;

/**
 * A sprite's animations: a sheet of equal cells ("/s" + id + ".png", cells side by side) and for
 * each animation the cells it shows, one per frame. The data is entry id of the pack "/a" + file,
 * laid out like a background pack: a short count, count int offsets counted from the end of that
 * table, then each entry: short cell width, short cell height, byte animation count, and per
 * animation a byte frame count and that many cell bytes.
 */
public class Animation {
   /**
    * Cell width and height come from the pack entry; draw cuts cell n at x = n * cellWidth from
    * the one-row sheet.
    */
   public int id;
   public int cellWidth;
   public int cellHeight;
   public byte[][] frames;
   public Bitmap image;

   public static Animation load(int id, int file) throws IOException {
      DataInputStream in = MathUtil.openStream("/a" + file);
      int count = in.readUnsignedShort();
      int location = 0;
      // Every offset is read, even after the one wanted, so the stream stands at the end of the
      // table, which is where the offsets count from.
      for (int i = 0; i < count; ++i) {
         int offset = in.readInt();
         if (i == id) {
            location = offset;
         }
      }
      // The range is checked only after the whole table is read, so the error reports the pack's
      // real count.
      if (id >= count) {
         in.close();
         throw new IOException("no sprite " + id + " in /a" + file);
      }
      in.skipBytes(location);
      Animation a = new Animation();
      a.id = id;
      a.cellWidth = in.readShort();
      a.cellHeight = in.readShort();
      a.frames = new byte[in.readByte()][];
      for (int i = 0; i < a.frames.length; ++i) {
         a.frames[i] = new byte[in.readByte()];
         in.readFully(a.frames[i]);
      }
      in.close();
      return a;
   }

   public void prepare() {
      image = GameEngine.loadImage("/s" + id + ".png");
   }

   public void dispose() {
      GameEngine.releaseImage("/s" + id + ".png");
      image = null;
   }

   public int frameCount(int anim) {
      // An animation outside the table counts as one frame, so nextFrame finishes it after a
      // single step.
      return anim >= 0 && anim < frames.length ? frames[anim].length : 1;
   }

   public void draw(Graphics2 g, int anim, int frame, int x, int y, boolean flip) {
      if (image == null || anim < 0 || anim >= frames.length || frames[anim].length == 0) {
         return;
      }
      // The frame wraps round the animation's length: frame 5 of a 3-frame animation shows cell
      // index 2.
      int cell = frames[anim][frame % frames[anim].length];
      // Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER, so the cell's bottom centre lands on (x,
      // y). Cell 3 of 16-pixel cells starts at x 48.
      g.drawRegion(image, cell * cellWidth, 0, cellWidth, cellHeight, flip, false, x, y, 33);
   }
}
