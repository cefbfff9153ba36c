/*
 * Loads a tiled map background from a packed resource stream and draws it, either layer by layer
 * or through a wrap-around cache bitmap that is redrawn only where the view scrolls in new rows
 * and columns. loadBackground reads a file index, skips to the level's entry, then reads the
 * header and each Layer in turn from the same stream. prepare must run after cacheEnabled is set
 * and before render, since it sizes and clears the buffer. setView moves the view and may flag a
 * full redraw. renderView then fills the newly uncovered cells and copies the visible part of the
 * buffer to the screen in up to four pieces.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Background {
	/**
	 * Layer type codes compared with Layer.type. Pattern layers are drawn from one image placed at
	 * the layer's x, y; overlay layers are drawn cell by cell from their data grid; the gate layer
	 * is also kept as collisionLayer.
	 */
	private final static byte LAYER_PATTERN = 0;
	private final static byte LAYER_OVERLAY = 2;
	private final static byte LAYER_GATE = 3;

	/**
	 * Cell word layout for overlay layers: -1 marks an empty cell, bit 0x4000 flips, bit 0x2000
	 * reflects, and the low 12 bits give the tile index in the layer image. Example: 0x4005 draws
	 * tile 5 flipped.
	 */
	private final static byte FLAG_CELL_NONE = -1;
	private final static int FLAG_CELL_MASK_FLIP = 0x4000;
	private final static int FLAG_CELL_MASK_REFLECT = 0x2000;
	private final static int FLAG_CELL_MASK_INDEX = 0xfff;

	/**
	 * The resource number is levelID / fileID and the entry inside it is levelID % fileID - 1.
	 * Example: levelID 7, fileID 3 gives resource "/b2", entry 0. When levelID % fileID is 0, no
	 * entry matches and location stays 0.
	 */
	public final static Background loadBackground(int levelID, int screenWidth, int screenHeight,
			int fileID) {

		DataInputStream dis = null;

		try {

			GameEngine.addLoadingProgress(60);

			Background background = new Background(screenWidth, screenHeight);

			GameEngine.addLoadingProgress(65);

			// 打开背景文件

			dis = MathUtil.openStream("/b" + (levelID / fileID));

			GameEngine.addLoadingProgress(70);

			// 读取并定位地图文件偏移量

			int count = dis.readUnsignedShort();
			int location = 0;

			for (int i = 0; i < count; ++i) {

				int offset = dis.readInt();

				if (i == levelID % fileID - 1) {

					location = offset;
				}
			}

			// The offset table has already been read in full, so each offset is counted from the
			// byte after the table.
			dis.skipBytes(location);

			// 读取背景信息

			background.version = dis.readByte();
			background.backColor = dis.readInt();
			background.tileWidth = dis.readUnsignedByte();
			background.tileHeight = dis.readUnsignedByte();
			background.columns = dis.readUnsignedByte();
			background.rows = dis.readUnsignedByte();
			background.layerCount = dis.readShort();

			GameEngine.addLoadingProgress(75);

			// 读取图层信息并加入背景

			background.layers = new Layer[background.layerCount];

			// Layers are read one after another from the same stream, so their order in the file
			// must match. If several gate layers exist, the last one read becomes collisionLayer.
			for (int i = 0; i < background.layerCount; ++i) {

				background.layers[i] = new Layer(background);

				background.layers[i].load(dis);

				// 如果为闸门层，记录到背景中

				if (background.layers[i].type == Background.LAYER_GATE) {

					background.collisionLayer = background.layers[i];
				}
			}

			dis.close();

			return background;

		} catch (IOException e) {

			// After a read error, the method logs the level and returns null, so callers must
			// check the result.
			MathUtil.printError("Background.loadBackground() throw exception. level = " + levelID, e);

			try {
				dis.close();
			} catch (IOException ex) {
			}
		}

		return null;
	}

	/** 帧计数。 */
	public int frame = 0;

	/** 版本号。 */
	public byte version = 0;
	/** 背景色。 */
	public int backColor = 0;
	/** 瓦片宽（像素）。 */
	public int tileWidth = 0;
	/** 瓦片高（像素）。 */
	public int tileHeight = 0;
	/** 层容量－M，行数。 */
	public int rows = 0;
	/** 层容量－N，列数。 */
	public int columns = 0;

	/** 图层数量。 */
	public int layerCount = 0;
	/** 闸门层。 */
	public Layer collisionLayer = null;
	/** 图层。 */
	public Layer[] layers = null;

	/**
	 * World pixel position of the view's top-left corner and its size in pixels; the size comes
	 * from the screen at construction.
	 */
	public int viewX = 0;
	public int viewY = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;

	/** 是否需要重绘全部缓冲 */
	public boolean dirty = true;
	/**
	 * When false, prepare creates no buffer and render returns at once, so only renderLayer and
	 * renderOverlay draw anything.
	 */
	public boolean cacheEnabled = false;

	private int bufferWidth = 0;
	private int bufferHeight = 0;

	/**
	 * Wrap-around cache: world pixel (x, y) is kept at (x % bufferWidth, y % bufferHeight).
	 * painter draws into it.
	 */
	private Bitmap buffer = null;
	private Graphics2 painter = null;

	/** 上次头列之头 */
	private int lastCol0 = 0;
	/** 上次头行之头 */
	private int lastRow0 = 0;
	/** 上次尾列之头 */
	private int lastCol1 = 0;
	/** 上次尾行之头 */
	private int lastRow1 = 0;

	/**
	 * Private; instances are only built by loadBackground.
	 */
	private Background(int screenWidth, int screenHeight) {

		viewWidth = screenWidth;
		viewHeight = screenHeight;
	}

	public void prepare() {
		if (cacheEnabled) {

			dirty = true;

			// The view size is rounded up to whole tiles, plus one spare tile. Example: view 240,
			// tile 16: (240 + 32 - 1) / 16 * 16 = 256, i.e. 16 columns.
			bufferWidth = (viewWidth + (tileWidth << 1) - 1) / tileWidth * tileWidth;
			bufferHeight = (viewHeight + (tileHeight << 1) - 1) / tileHeight * tileHeight;

			// 创建缓冲区

			buffer = Bitmap.create(bufferWidth, bufferHeight);
			painter = buffer.getGraphics();

			painter.fillRect(0, 0, bufferWidth, bufferHeight, backColor);
		}

		for (int i = 0; i < layerCount; ++i) {
			layers[i].prepare();
		}
	}

	public void tick() {
		for (int i = 0; i < layerCount; ++i) {
			layers[i].tick();
		}

		++frame;
	}

	/**
	 * A move of at most one tile on each axis is left to renderView's strip updates; a longer move
	 * marks the whole cache for redraw.
	 */
	public void setView(int x, int y) {
		if (Math.abs(x - viewX) > tileWidth) {
			dirty = true;
		}

		if (Math.abs(y - viewY) > tileHeight) {
			dirty = true;
		}

		// 移动视角

		viewX = x;
		viewY = y;
	}

	public void renderLayer(Graphics2 painter, int layerID) {
		if (layerID < 0 || layerID >= layerCount) {
			return;
		}

		// 背景呈现

		layers[layerID].render(painter, viewX, viewY);
	}

	/**
	 * Draws only the pattern layers whose data[1] is non-zero, which are the ones renderCells
	 * leaves out of the cache.
	 */
	public void renderOverlay(Graphics2 painter) {
		// 在后面的遮挡层中呈现

		for (int i = 0; i < layers.length; ++i) {
			if (layers[i].type == Background.LAYER_PATTERN && layers[i].data[1] != 0) {
				layers[i].renderOverlay(painter, viewX, viewY);
			}
		}
	}

	/**
	 * The layer bounds are put in ascending order. A start past the last layer, or a disabled
	 * cache, draws nothing, and the end is clamped. Example: render(p, 5, 1) with 3 layers draws
	 * layers 1 to 2.
	 */
	public void render(Graphics2 painter, int layer0, int layer1) {
		if (layer1 < layer0) {

			int temp = layer0;

			layer0 = layer1;
			layer1 = temp;
		}

		if (layer0 >= layerCount || !cacheEnabled) {
			return;
		}

		if (layer1 >= layerCount) {
			layer1 = layerCount - 1;
		}

		renderView(painter, layer0, layer1, viewX, viewY);
	}

	private void renderView(Graphics2 painter, int layer0, int layer1, int viewX, int viewY) {

		// 计算视角覆盖的行列范围

		int col0 = viewX / tileWidth;
		int row0 = viewY / tileHeight;
		// The end column and row include the partly visible tile. Example: viewX 40, width 240,
		// tile 16 gives columns 2 to 17, i.e. 16 columns, filling a 256-pixel buffer.
		int col1 = (viewX + viewWidth) / tileWidth;
		int row1 = (viewY + viewHeight) / tileHeight;

		if (dirty) {
			dirty = false;

			// 重绘全部格子

			renderCells(layer0, layer1, col0, row0, col1, row1);

			lastCol0 = col0;
			lastRow0 = row0;
			lastCol1 = col1;
			lastRow1 = row1;

		} else {
			// Only the columns that entered the view are drawn into the slots that the columns
			// leaving it used. Example: columns 2..17 becoming 3..18 draws column 18 into column
			// 2's slot.
			if (lastCol0 != col0 || lastCol1 != col1) {
				int start = 0;
				int stop = 0;

				// 更新两边

				if (lastCol0 >= col0 && lastCol1 >= col1) {

					start = col0;
					stop = lastCol0 - 1;

				} else {

					start = lastCol1 + 1;
					stop = col1;
				}

				renderCells(layer0, layer1, start, row0, stop, row1);

				lastCol0 = col0;
				lastCol1 = col1;
			}

			// The same strip update for rows, spanning the new column range so that corner cells
			// are covered.
			if (lastRow0 != row0 || lastRow1 != row1) {
				int start = 0;
				int stop = 0;

				// 更新上下

				if (lastRow0 >= row0 && lastRow1 >= row1) {

					start = row0;
					stop = lastRow0 - 1;

				} else {

					start = lastRow1 + 1;
					stop = row1;
				}

				renderCells(layer0, layer1, col0, start, col1, stop);

				lastRow0 = row0;
				lastRow1 = row1;
			}
		}

		// 计算渲染边界

		int topLeftX1 = viewX % bufferWidth;
		int topLeftY1 = viewY % bufferHeight;
		int bottomRightX1 = (viewX + viewWidth) % bufferWidth;
		int bottomRightY1 = (viewY + viewHeight) % bufferHeight;

		// 检查视区是否跨越缓冲区边界

		if (bottomRightX1 > topLeftX1) {

			if (bottomRightY1 > topLeftY1) {

				drawBuffer(painter, topLeftX1, topLeftY1, viewWidth, viewHeight, 0, 0);

			} else {

				drawBuffer(painter, topLeftX1, topLeftY1, viewWidth, viewHeight - bottomRightY1, 0, 0);
				drawBuffer(painter, topLeftX1, 0, viewWidth, bottomRightY1, 0, viewHeight
						- bottomRightY1);

			}
		} else if (bottomRightY1 > topLeftY1) {

			drawBuffer(painter, topLeftX1, topLeftY1, viewWidth - bottomRightX1, viewHeight, 0, 0);
			drawBuffer(painter, 0, topLeftY1, bottomRightX1, viewHeight,
					viewWidth - bottomRightX1, 0);

		} else {

			drawBuffer(painter, topLeftX1, topLeftY1, viewWidth - bottomRightX1, viewHeight
					- bottomRightY1, 0, 0);

			drawBuffer(painter, topLeftX1, 0, viewWidth - bottomRightX1, bottomRightY1, 0,
					viewHeight - bottomRightY1);

			drawBuffer(painter, 0, topLeftY1, bottomRightX1, viewHeight - bottomRightY1, viewWidth
					- bottomRightX1, 0);

			drawBuffer(painter, 0, 0, bottomRightX1, bottomRightY1,
					viewWidth - bottomRightX1, viewHeight - bottomRightY1);

		}
	}

	private void drawBuffer(Graphics2 painter, int x0, int y0, int w, int h, int x, int y) {
		// 根据视角呈现，锚点为左上角

		painter.drawRegion(buffer, x0, y0, w, h,
				false, false, x, y, 20);
	}

	/**
	 * Fills the inclusive column and row range of the cache from layers layer0 to layer1, with
	 * each position wrapped by the buffer size.
	 */
	private void renderCells(int layer0, int layer1, int col0, int row0, int col1, int row1) {
		int l;
		int c;
		int r;

		// 计算在背景中的左上角

		int startX = col0 * tileWidth % bufferWidth;
		int bx;
		int by;

		// Each cell drawn again starts from the back colour, so an empty cell or one beyond the
		// map does not keep the tile of the cell that used its place in the buffer before.
		for (r = row0; r <= row1; ++r) {
			for (c = col0; c <= col1; ++c) {
				painter.fillRect(c * tileWidth % bufferWidth, r * tileHeight % bufferHeight, tileWidth, tileHeight, backColor);
			}
		}

		for (l = layer0; l <= layer1; ++l) {

			// 基本图层处理

			if (layers[l].type == Background.LAYER_PATTERN && layers[l].data[1] == 0) {

				int rx = col0 * tileWidth;
				int ry = row0 * tileHeight;

				int rw = (col1 - col0) * tileWidth + tileWidth;
				int rh = (row1 - row0) * tileHeight + tileHeight;

				// 计算在背景中的左上角

				int bx0 = startX;
				int by0 = row0 * tileHeight % bufferHeight;

				int bx1 = bx0;
				int by1 = by0;

				// 如果与图像的边框重叠，渲染图层

				if (MathUtil.intersects(layers[l].x, layers[l].y, layers[l].x
						+ layers[l].image.getWidth(), layers[l].y + layers[l].image.getHeight(), rx, ry, rx
						+ rw, ry + rh)) {

					layers[l].renderArea(painter, bx0, by0, rx, ry, rw, rh);

					// 是否延伸超出缓冲区边框

					boolean horizontal = layers[l].x - rx + bx0 + layers[l].image.getWidth() > bufferWidth;
					boolean vertical = layers[l].y - ry + by0 + layers[l].image.getHeight() > bufferHeight;

					// 缓冲区反射

					if (horizontal) {

						bx1 = bx0 - bufferWidth;

						layers[l].renderArea(painter, bx1, by1, rx, ry, rw, rh);
					}

					if (vertical) {

						by1 = by0 - bufferHeight;

						layers[l].renderArea(painter, bx0, by1, rx, ry, rw, rh);
					}

					if (horizontal && vertical) {

						bx1 = bx0 - bufferWidth;
						by1 = by0 - bufferHeight;

						layers[l].renderArea(painter, bx1, by1, rx, ry, rw, rh);
					}
				}
			}

			// MAP图层处理

			if (layers[l].type == Background.LAYER_OVERLAY) {

				for (r = row0; r <= row1; ++r) {
					// Rows and columns beyond the map size are skipped but still follow the view,
					// so they show the back colour filled above.
					if (r < rows) {

						bx = startX;
						by = r * tileHeight % bufferHeight;

						if (by >= bufferHeight) {
							by -= bufferHeight;
						}

						for (c = col0; c <= col1; ++c) {
							if (c < columns) {

								// Cells are stored row by row, so cell (r, c) is at r * columns +
								// c.
								short cell = layers[l].data[r * columns + c];

								if (cell != Background.FLAG_CELL_NONE) {

									// 判断是否需要逆转和反射

									boolean flip = (cell & Background.FLAG_CELL_MASK_FLIP) != 0;

									boolean reflect = (cell & Background.FLAG_CELL_MASK_REFLECT) != 0;

									cell = (short) (cell & Background.FLAG_CELL_MASK_INDEX);

									// 切割

									int columnID = cell
											% (layers[l].image.getWidth() / tileWidth);

									int rowID = cell / (layers[l].image.getWidth() / tileWidth);

									// 拷贝到当前位置

									painter.drawRegion(layers[l].image, columnID * tileWidth, rowID
											* tileHeight, tileWidth, tileHeight, flip, reflect, bx, by,
											20);
								}

								// 下一格

								bx += tileWidth;

								if (bx >= bufferWidth) {
									bx -= bufferWidth;
								}
							}
						}
					}
				}
			}
		}
	}
}
