import java.io.DataInputStream;
import java.io.IOException;

/**
 * A level: its Background ("/b" files), and its entities, texts, spawn points and events from
 * "/l" + level: byte difficulty, short activeMapId, byte tutorial, short text count and the
 * texts (UTF), short spawn count and x, y shorts, short entity count and per entity short
 * typeId, int flags, short x, short y, byte layer, byte plane, byte state, byte param count and
 * the params (shorts), then short event count and per event byte type, short typeId, short index
 * and short state (-1 matches any), short text.
 */
public class GameScreen extends Scene {
   public static String[] stageNames = new String[51];
   public static int sharedCounter;
   public static boolean showHud = true;
   public static int progressUnit = 1;
   /** The levels of the rest of the story, which purchase 1 opens. */
   public static int[] paidLevels = new int[]{2, 42, 47};

   static {
      for (int i = 0; i < stageNames.length; ++i) {
         stageNames[i] = "第" + i + "区";
      }
      stageNames[1] = "城外荒野";
      stageNames[2] = "古堡深处";
      stageNames[50] = "起始之村";
   }

   public Background tileMap;
   public Character controlled;
   public Character focus;
   /** Every entity of the level, pooled effects included; the array is always full. */
   public Character[] entities = new Character[0];
   /** Switch targets, by entity index. */
   public Character[] linkedObjects = entities;
   public Animation[] spriteCache = new Animation[80];
   public int activeMapId = -1;
   public boolean tutorialMode;
   public boolean sparkleOn;
   /** Damage numbers: value, x, y on screen, frames left, type. */
   public int[][] particles = new int[8][5];
   public int eventState;
   public int otherSpriteId;
   public int otherIndex;
   public int otherState;
   public String[] texts = new String[0];
   public short[][] spawns = new short[0][];
   short[][] events = new short[0][];
   boolean[] fired = new boolean[0];
   String topMessage;
   int topTimer;
   int progress;
   int barHp;
   int barMax;
   int barTimer;
   public int width;
   public int height;

   public GameScreen(int level, int width, int height) {
      this.width = width;
      this.height = height;
      mapId = level;
      // The tip is chosen before loading, so it can show while the loading progress goes 10, 80,
      // 90 and then 100.
      GameEngine.tipIndex = MathUtils.randomUpTo(GameEngine.tipTexts.length - 1);
      GameEngine.addLoadingProgress(10);
      Character.chestCount = 0;
      showHud = true;
      tileMap = Background.loadBackground(level, width, height, 10);
      tileMap.cacheEnabled = true;
      tileMap.prepare();
      GameEngine.addLoadingProgress(80);
      try {
         loadLevel(MathUtil.openStream("/l" + level));
      } catch (IOException e) {
         MathUtil.printError("GameScreen: level " + level, e);
      }
      GameEngine.addLoadingProgress(100);
   }

   private void loadLevel(DataInputStream in) throws IOException {
      difficulty = in.readByte();
      activeMapId = in.readShort();
      tutorialMode = in.readByte() != 0;
      texts = new String[in.readShort()];
      for (int i = 0; i < texts.length; ++i) {
         texts[i] = in.readUTF();
      }
      spawns = new short[in.readShort()][];
      for (int i = 0; i < spawns.length; ++i) {
         spawns[i] = new short[]{in.readShort(), in.readShort()};
      }
      Character[] list = new Character[in.readShort()];
      for (int i = 0; i < list.length; ++i) {
         short type = in.readShort();
         int flags = in.readInt();
         Character c;
         // Flag 0x20 is tested before type 76, so a hero-flagged coin type still becomes a Hero.
         // Any of flags 0x11800 makes an Enemy.
         if ((flags & 0x20) != 0) {
            c = new Hero(this);
         } else if (type == 76) {
            c = new Coin(this);
         } else if ((flags & 0x11800) != 0) {
            c = new Enemy(this);
         } else {
            c = new Character(this);
         }
         c.flags = flags;
         // Java evaluates arguments left to right, so the first short read is x and the second is
         // y, as the file stores them.
         c.setPosition(in.readShort(), in.readShort());
         c.layer = in.readByte();
         c.plane = in.readByte();
         c.anim = in.readByte();
         c.params = new short[in.readByte()];
         for (int j = 0; j < c.params.length; ++j) {
            c.params[j] = in.readShort();
         }
         c.loadFrame(type, 0);
         // The box runs 7 pixels either side of posX and 14 up from posY, so posY is where the
         // entity stands.
         c.bounds = new short[]{-7, -14, 7, 0};
         c.index = i;
         c.visible = true;
         list[i] = c;
      }
      events = new short[in.readShort()][];
      fired = new boolean[events.length];
      for (int i = 0; i < events.length; ++i) {
         // The layout is {type, typeId, index, state, text}, which are the positions that
         // fireEvent tests and reads.
         events[i] = new short[]{in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort()};
      }
      in.close();
      // The array is in place before any enter(), so every entity can already see the whole list.
      setEntities(list);
      GameEngine.addLoadingProgress(90);
      // the hero enters first: the others take it from the controlled entity
      for (int i = 0; i < list.length; ++i) {
         if (list[i] instanceof Hero) {
            list[i].enter();
            // With several heroes, the last one in the list is kept as the entity.
            entity = list[i];
         }
      }
      for (int i = 0; i < list.length; ++i) {
         if (!(list[i] instanceof Hero)) {
            list[i].enter();
         }
      }
   }

   static boolean isPaid(int level) {
      for (int i = 0; i < paidLevels.length; ++i) {
         if (paidLevels[i] == level) {
            return true;
         }
      }
      return false;
   }

   void setEntities(Character[] list) {
      entities = list;
      linkedObjects = list;
      entityCount = list.length;
   }

   public void play() {
      // the hero arrives at the spawn point that the stage change named
      if (entity != null && entity.stageId >= 0 && entity.stageId < spawns.length) {
         ((Character)entity).setPosition(spawns[entity.stageId][0], spawns[entity.stageId][1]);
      }
      followFocus();
      super.play();
   }

   protected void update() {
      // Once a step ends the scene, the entities after it do not step this frame.
      for (int i = 0; i < entityCount && active; ++i) {
         Character c = entities[i];
         // a defeated enemy waits out its respawn off the scene; alive again, it is back
         if (c instanceof Enemy && !(c instanceof Unit) && (c.flags & 0x1000) == 0) {
            if (!((Enemy)c).dead) {
               c.active = true;
               c.visible = true;
            } else if (!c.active) {
               c.step();
               continue;
            }
         }
         if (!c.active) {
            continue;
         }
         // The position is saved before the step, so Hero.stopMoving can put the hero back on this
         // frame's start.
         c.prevX = c.posX;
         c.prevY = c.posY;
         c.step();
         // buy(1) is only tried when the step has just ended the scene, the level it leads to is
         // paid, this map is not, and purchase 1 is not stored.
         if (!active && isPaid(GameEngine.currentLevel) && !isPaid(mapId) && MainMenu.driver.purchaseStates[1] == 0 && !MainMenu.driver.buy(1)) {
            // the way on leads on only once the rest of the story is bought: the hero stays
            active = true;
            exitRequested = false;
            GameEngine.currentLevel = mapId;
            GameEngine.stageId = -1;
            GameEngine.mode = -1;
            GameEngine.difficulty = -1;
            controlled.stopMoving();
         }
         // Velocity is added only after the step, and tile collision then corrects the moved
         // position.
         c.posX += c.velX;
         c.posY += c.velY;
         if ((c.flags & 0x820) != 0 && !(c instanceof Unit)) {
            c.resolveTileCollision();
         }
         if ((c.flags & 0x4000) != 0) {
            closeGate(c);
         }
      }
      followFocus();
      // A damage number rises one pixel for each frame it lives: 12 frames, 12 pixels.
      for (int i = 0; i < particles.length; ++i) {
         if (particles[i][3] > 0) {
            --particles[i][3];
            --particles[i][2];
         }
      }
      if (topTimer > 0) {
         --topTimer;
      }
      if (barTimer > 0) {
         --barTimer;
      }
      tileMap.tick();
   }

   /** A gate (flag 0x4000) blocks the gate-layer cells under it while its state is 0. */
   void closeGate(Character gate) {
      Layer cells = tileMap.collisionLayer;
      // The row range stops at bounds[3] - 1, so a gate whose bottom lies on a tile edge leaves
      // the row below alone. With tiles 16 high, posY 32 and bounds -14..0, only row 1 is set.
      for (int r = (gate.posY + gate.bounds[1]) / tileMap.tileHeight; r <= (gate.posY + gate.bounds[3] - 1) / tileMap.tileHeight; ++r) {
         for (int c = (gate.posX + gate.bounds[0]) / tileMap.tileWidth; c <= (gate.posX + gate.bounds[2]) / tileMap.tileWidth; ++c) {
            // Clamping keeps the writes inside the grid, so a gate past the map edge writes the
            // edge cells.
            cells.cells[MathUtil.clamp(r, 0, tileMap.rows - 1) * tileMap.columns + MathUtil.clamp(c, 0, tileMap.columns - 1)] = (byte)(gate.anim == 0 ? 0 : 1);
         }
      }
   }

   void followFocus() {
      if (focus != null) {
         // If the map is narrower than the screen, the upper limit is 0. For example, with width
         // 240 and a map 320 wide, cameraX stays within 0..80.
         cameraX = MathUtil.clamp(focus.posX - width / 2, 0, Math.max(0, tileMap.columns * tileMap.tileWidth - width));
         cameraY = MathUtil.clamp(focus.posY - height / 2, 0, Math.max(0, tileMap.rows * tileMap.tileHeight - height));
      }
   }

   protected void render(Graphics2 g) {
      paint(g, true);
   }

   public void draw(Graphics2 g) {
      paint(g, false);
   }

   private void paint(Graphics2 g, boolean live) {
      g.clear(tileMap.backColor);
      tileMap.setView(cameraX, cameraY);
      tileMap.render(g, 0, tileMap.layerCount - 1);
      // back layers first, and within a layer from the top of the screen down
      Character[] order = new Character[entityCount];
      System.arraycopy(entities, 0, order, 0, entityCount);
      // An insertion sort is stable, so entities with the same layer and y keep their list order.
      // It is rebuilt on every paint because positions change.
      for (int i = 1; i < order.length; ++i) {
         Character c = order[i];
         int j = i - 1;
         while (j >= 0 && (order[j].layer > c.layer || order[j].layer == c.layer && order[j].posY > c.posY)) {
            order[j + 1] = order[j];
            --j;
         }
         order[j + 1] = c;
      }
      for (int i = 0; i < order.length; ++i) {
         Character c = order[i];
         if (!c.active) {
            continue;
         }
         // When not live, renderAndTick is used. When live, an invisible entity still advances its
         // frame so its animation keeps time.
         if (!live) {
            c.renderAndTick(g, cameraX, cameraY);
         } else if (c.visible) {
            c.render(g, cameraX, cameraY);
         } else {
            c.nextFrame();
         }
      }
      tileMap.renderOverlay(g);
      drawHud(g);
   }

   private void drawHud(Graphics2 g) {
      for (int i = 0; i < particles.length; ++i) {
         if (particles[i][3] > 0) {
            int[] p = particles[i];
            // Anchor 33 is HCENTER | BOTTOM. Type 3 shows a fixed word instead of the value.
            int color = p[4] == 2 ? 0xffff00 : p[4] == 3 ? 0x80c0ff : 0xffffff;
            g.drawText(p[4] == 3 ? "闪避" : String.valueOf(p[0]), p[1], p[2], 33, color);
         }
      }
      if (!showHud) {
         return;
      }
      Hero.drawStatus(g);
      if (progressUnit > 0 && MainMenu.getStat(2) > 0 && progress > 0) {
         g.fillRect(40, 20, width - 80, 4, 0x400000);
         // Math.min caps the fill at full. With width 240 the bar is 160 wide, so progress 3 of a
         // unit of 4 fills 120 pixels.
         g.fillRect(40, 20, (width - 80) * Math.min(progress, progressUnit) / progressUnit, 4, 0xff0000);
      }
      if (barTimer > 0 && barMax > 0) {
         g.fillRect(width - 62, height - 30, 50, 3, 0x400000);
         // A negative hp draws an empty bar, and barMax > 0 keeps the division defined.
         g.fillRect(width - 62, height - 30, 50 * Math.max(0, barHp) / barMax, 3, 0xff8000);
      }
      if (topTimer > 0 && topMessage != null) {
         g.drawText(topMessage, width / 2, 30, 17, 0xffff00);
      }
   }

   /**
    * Runs what the level's data gives for this event of the entity in eventSpriteId,
    * eventIndex, eventState: once per visit, it shows the event's text.
    */
   public void fireEvent(int type) {
      for (int i = 0; i < events.length; ++i) {
         short[] e = events[i];
         // fired keeps each event from showing again during this visit. An index or state of -1 in
         // the data matches anything.
         if (!fired[i] && e[0] == type && e[1] == eventSpriteId && (e[2] == -1 || e[2] == eventIndex) && (e[3] == -1 || e[3] == eventState)) {
            fired[i] = true;
            if (controlled != null) {
               controlled.stopMoving();
            }
            Dialog.show(this, texts[e[4]], 5, 5, true);
         }
      }
   }

   public void postEvent(int spriteId, int index, int state, int type) {
      eventSpriteId = spriteId;
      eventIndex = index;
      eventState = state;
      fireEvent(type);
   }

   public Animation loadSprite(int n, int filePathId) throws IOException {
      return Animation.load(n, filePathId);
   }

   /** A free entity of that sprite from the pool; the pool grows when none is free. */
   public Character findSprite(int spriteId) {
      for (int i = 0; i < entityCount; ++i) {
         Character c = entities[i];
         // Only units and coins are reused. An entity from the level file is never handed out
         // here.
         if (!c.active && c.typeId == spriteId && (c instanceof Unit || c instanceof Coin)) {
            c.active = true;
            c.visible = true;
            return c;
         }
      }
      Character c = spriteId == 76 ? (Character)new Coin(this) : new Unit(this);
      c.loadFrame(spriteId, 0);
      c.bounds = new short[]{-6, -12, 6, 0};
      // The index is the entity's slot in the array. Each growth copies the whole array, and
      // setEntities points linkedObjects at the new array too.
      c.index = entityCount;
      c.visible = true;
      Character[] list = new Character[entityCount + 1];
      System.arraycopy(entities, 0, list, 0, entityCount);
      list[entityCount] = c;
      setEntities(list);
      return c;
   }

   public void placeSprite(Entity e, int state, int x, int y) {
      ((Character)e).setPosition(x, y);
      e.update(state, true);
      e.active = true;
      e.visible = true;
   }

   public void showTopMessage(String text) {
      topMessage = text;
      topTimer = 30;
   }

   public void setProgress(int value) {
      progress = value;
   }

   public void setBarRatio(int hp, int maxHp) {
      barHp = hp;
      barMax = maxHp;
      barTimer = 30;
   }

   public void addParticle(int value, int x, int y, int type) {
      for (int i = 0; i < particles.length; ++i) {
         // A slot is free when its frames left are 0. When all 8 slots are busy, the number is
         // dropped.
         if (particles[i][3] == 0) {
            particles[i][0] = value;
            particles[i][1] = x;
            particles[i][2] = y;
            particles[i][3] = 12;
            particles[i][4] = type;
            return;
         }
      }
   }
}
