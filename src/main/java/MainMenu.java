/*
 * Runs the game's front end and save system: logo screens, a music prompt, the looping main menu,
 * and two save slots kept in MIDP record stores. The menu hands off to play by calling newGame or
 * continueGame and then GameEngine.setState(1). continueGame reads the chosen slot through
 * loadRecord and readState, which leave stage, mode and difficulty in GameEngine's pending fields
 * for createScene to apply once to the next GameScreen. saveGame writes the same layout through
 * writeState, and only when that succeeds does saveTimestamp store a short summary in a separate
 * per-slot store, which loadSaves reads at construction and confirmLoad displays. The static
 * slotIndex picks which pair of stores every save and load touches.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

public class MainMenu extends GameEngine {
   /**
    * Chosen save slot: 0 selects the stores ending in _1 and any other value the _2 stores.
    * confirmLoad sets it, and newGame puts it back to 0 before returning.
    */
   public static int slotIndex = 0;
   /**
    * Level that resetLevel gives GameEngine.currentLevel when a new game begins.
    */
   public static int defaultLevel = 50;
   /**
    * Per-game flag bytes, zeroed by newGame and written and read whole, all 51 of them, by
    * writeState and readState.
    */
   public static byte[] saveFlags = new byte[51];
   public static PopupManager driver;
   /**
    * Summary of slot 0's last save (time and currentLevel), filled by loadSaves and saveTimestamp;
    * a year1 of 0 marks the slot as empty for confirmLoad.
    */
   static int year1;
   static int month1;
   static int day1;
   static int hour1;
   static int minute1;
   static int level1;
   /**
    * Same summary for slot 1.
    */
   static int year2;
   static int month2;
   static int day2;
   static int hour2;
   static int minute2;
   static int level2;

   /**
    * loadSaves runs here so the slot summaries are ready before confirmLoad first draws them.
    */
   public MainMenu() {
      super(80);
      this.initDriver();
      this.loadSaves();
      Dialog.initialize();
   }

   public static void resetLevel() {
      GameEngine.currentLevel = defaultLevel;
   }

   /**
    * Picks the touch driver when MathUtils.isSupported is true and the key driver otherwise, then
    * initialises whichever was chosen.
    */
   private void initDriver() {
      if(MathUtils.isSupported) {
         driver = new TouchDriver();
      } else {
         driver = new KeyDriver();
      }

      driver.init();
   }

   /**
    * Values left in GameEngine.stageId, mode and difficulty (by readState after a load) are
    * applied to the new scene's entity and each reset to -1, so they affect only the first scene
    * built after a load; -1 means nothing is pending. autoPlay is copied only together with a
    * difficulty.
    */
   protected Scene createScene(int level, int width, int height) {
      Scene scene = new GameScreen(level, width, height);
      // A scene without an entity leaves the pending values untouched for a later scene.
      if(scene.entity != null) {
         if(GameEngine.stageId != -1) {
            scene.entity.stageId = GameEngine.stageId;
            GameEngine.stageId = -1;
         }

         if(GameEngine.mode != -1) {
            scene.entity.mode = GameEngine.mode;
            GameEngine.mode = -1;
         }

         if(GameEngine.difficulty != -1) {
            scene.entity.applyDifficulty(GameEngine.difficulty, true);
            scene.entity.autoPlay = GameEngine.autoPlay;
            GameEngine.difficulty = -1;
         }
      }

      return scene;
   }

   /**
    * Reads levelTable directly; an index outside the table throws ArrayIndexOutOfBoundsException.
    */
   public static int getStat(int index) {
      return GameEngine.levelTable[index];
   }

   /**
    * Start-up order: logo frames, menu preload, then the blocking music question.
    */
   protected void init() {
      showLogo();
      this.renderMenu();
      askMusicOn();
   }

   protected void shutdown() {
      XMIDlet.quit();
   }

   protected void render() {
   }

   public void renderMenu() {
      Dialog.preload();
   }

   /**
    * Each logo stays for its entry in durations, counted in beginFrame/endFrame frames, so the
    * three arrays must have equal length. The two studio images then show together for 20 frames,
    * the second drawn at the horizontal centre, 5 pixels above the bottom edge.
    */
   public static void showLogo() {
      String[] logoPaths = new String[]{"/logo1.png"};
      int[] backgrounds = new int[]{16749568};
      int[] durations = new int[]{20};
      if(logoPaths != null) {
         for(int i = 0; i < logoPaths.length; ++i) {
            int frames = durations[i];
            Bitmap logo = Bitmap.load(logoPaths[i], true);

            while(frames-- > 0) {
               Graphics2 g = GameEngine.beginFrame();
               g.clear(backgrounds[i]);
               g.drawCentered(logo);
               GameEngine.endFrame();
            }
         }
      }

      String[] studioPaths = new String[]{"/x6_logo.png", "/x6_2009.png"};
      Bitmap logo1 = Bitmap.load(studioPaths[0], true);
      Bitmap logo2 = Bitmap.load(studioPaths[1], true);
      int frames = 20;

      while(frames-- > 0) {
         Graphics2 g = GameEngine.beginFrame();
         g.clear(0);
         g.drawCentered(logo1);
         g.drawImage(logo2, DisplayManager.getWidth() >> 1, DisplayManager.getHeight() - 5, 33);
         GameEngine.endFrame();
      }

   }

   /**
    * Blocks, redrawing every frame, until confirm or back is pressed: confirm turns music on, back
    * turns it off.
    */
   public static void askMusicOn() {

      boolean flag = true;
      while(flag) {
         Graphics2 g = GameEngine.beginFrame();
         g.clear(0);
         g.drawPrompt("是否开启音乐？", 16777215);
         g.drawSoftKeys("是", "否");
         if(DisplayManager.isConfirmPressed()) {
            MathUtil.musicOn = true;
            flag = false;
         } else if(DisplayManager.isBackPressed()) {
            MathUtil.musicOn = false;
            flag = false;
         }

         GameEngine.endFrame();
      }
   }

   /**
    * Clears any pending load values first, so a scene built from the menu starts plain.
    */
   public void update() {
      GameEngine.stageId = -1;
      GameEngine.mode = -1;
      GameEngine.difficulty = -1;
      GameEngine.autoPlay = false;
      GameEngine.setState(1);
      MathUtil.playMusic(0, true);

      byte frameCount = 10;
      Bitmap background = Bitmap.load("/ui78.png");
      Bitmap menuItems = Bitmap.load("/ui57.png");
      Bitmap arrow = Bitmap.load("/ui85.png");
      int menuX = 84;
      int menuY = 300;
      boolean running = true;

      // intro transition of the menu
      while(running) {
         Graphics2 g = GameEngine.beginFrame();
         g.drawImage(background, 0, 0, 0);
         g.drawFrame(menuItems, 1, frameCount, 0, 0, false, false, menuX, menuY, 20);
         g.drawFlipped(arrow, false, false, menuX - 2, menuY, 10);
         g.drawFlipped(arrow, true, false, menuX + menuItems.getWidth(), menuY, 6);
         if(g.transitionDone(false, 0)) {
            running = false;
         }

         GameEngine.endFrame();
      }

      // menuOrder maps the cursor position both to the frame drawn from the menu strip and to the
      // action case below, so its order is the on-screen order; position 5 runs case 7 and
      // position 6 runs case 5.
      int selected = 0;
      running = true;
      int[] menuOrder = new int[]{0, 1, 2, 3, 4,7,5};

      while(running) {
         Graphics2 g = GameEngine.beginFrame();
         g.drawImage(background, 0, 0, 0);
         // The returned cursor position indexes menuOrder, which has 7 entries.
         selected = Dialog.scrollMenu(selected, menuOrder.length, true);
         g.drawFrame(menuItems, 1, frameCount, 0, menuOrder[selected], false, false, menuX, menuY, 20);
         // Arrow wobble: when the tick count modulo 8 is 0 to 3 the offset is 1, and for 4 to 7 it
         // is -1, so with menuX 84 the left arrow alternates between x 81 and 83.
         int offset = GameEngine.getTickCount() % 8 > 3?-1:1;
         g.drawFlipped(arrow, false, false, menuX - 2 - offset, menuY, 10);
         g.drawFlipped(arrow, true, false, menuX + menuItems.getWidth() + offset, menuY, 6);
         if(DisplayManager.isConfirmPressed()) {
            switch(menuOrder[selected]) {
            case 0:
               // Leaves the menu only when newGame could open the slot store; the level is reset
               // and pending values are cleared so the first scene starts fresh.
               if(newGame()) {
                  resetLevel();
                  GameEngine.stageId = -1;
                  GameEngine.mode = -1;
                  GameEngine.difficulty = -1;
                  GameEngine.autoPlay = false;
                  GameEngine.setState(1);
                  running = false;
               }
               break;
            case 1:
               // The menu stays open if the player backs out of the slot choice or continueGame
               // reports that nothing was loaded.
               if(confirmLoad()) {
                  boolean loaded = continueGame();
                  running = !loaded;
                  if(loaded) {
                     GameEngine.setState(1);
                  }
               }
               break;
            case 2:
               Dialog.showText("游戏帮助", "【操作说明】|方向键（上、下、左、右）|或数字键（2、4、6、8）：|控制菜单指令或角色移动。|方向键（中）或数字（5）键：|确定/对话/攻击。|左软键：|确定/游戏中调出随身商店。|右软键：|返回/游戏中调出角色属性菜单。|1、3、7、9技能键。|【客服】电话：|010-55501234-100|Email:|service@game.example|");
               break;
            case 3:
               Dialog.showText("游戏关于", "骑士信条-灵魂审判书|版本：1.0.0|示例工作室 |【客服】电话：|010-55501234-100|Email:|service@game.example|");
               break;
            case 4:
               // Choice index 0 turns music on and restarts track 0 looping; any other result
               // turns it off and stops playback.
               if(Dialog.choose("游戏设置", new String[]{"音乐开启", "音乐关闭"}, false) == 0) {
                  MathUtil.musicOn = true;
                  MathUtil.playMusic(0, true);
               } else {
                  MathUtil.musicOn = false;
                  MathUtil.stopMusic();
               }
               break;
            case 5:
               running = false;
               GameEngine.stop();
               break;
            case 6:
               DisplayManager.clearKeys();
               if(XMIDlet.openUrl("http://wap.game.example", false)) {
                  running = false;
               }

               DisplayManager.clearKeys();
               break;
            case 7:
               DisplayManager.clearKeys();
               // The address comes from the application property GameCenterUrl; keys are cleared
               // before and after the call so a press made around it does not trigger the menu
               // again.
               if(XMIDlet.openUrl(XMIDlet.getProperty("GameCenterUrl"), false)) {
                  running = false;
               }
               DisplayManager.clearKeys();
            }
         }

         GameEngine.endFrame();
      }

   }

   /**
    * Shows both slot summaries, lets the player move slotIndex between 0 and 1, and returns true
    * on confirm and false on back; slotIndex keeps the last choice either way.
    */
   public static boolean confirmLoad() {
      boolean running = true;
      boolean result = false;
      String slot1Text=null;
      String slot2Text=null;

      String slot1=null;
      String slot2=null;

      // The time text has no zero padding, so minute 5 shows as ":5". level1 indexes
      // GameScreen.stageNames to give the stage name.
      if (year1 != 0) {
         slot1Text = year1+"."+month1+"."+day1+" "+hour1+":"+minute1;
         slot1 = GameScreen.stageNames[level1];
      } else {
         slot1 = "无存档";
      }
      if (year2 != 0) {
         slot2Text = year2+"."+month2+"."+day2+" "+hour2+":"+minute2;
         slot2 = GameScreen.stageNames[level2];
      }else {
         slot2 = "无存档";
      }
      int[] slot1Colors = new int[]{16777215, 0};
      int[] slot2Colors = new int[]{16777215, 0};
      while(running) {
         Graphics2 g = GameEngine.beginFrame();
         g.setColor(0);
         g.fillRect(0, 0, DisplayManager.getWidth(), DisplayManager.getHeight());
         // scrollChoice returns the new slot position among the 2 choices, starting from the last
         // one chosen.
         slotIndex = Dialog.scrollChoice(slotIndex, 2, false);
         // highlight the selected slot
         if (0 == slotIndex) {
            slot1Colors[0] = 0xf40202;
            slot2Colors[0] = 0xffffff;
         } else {
            slot2Colors[0] = 0xf40202;
            slot1Colors[0] = 0xffffff;
         }
         // Two panels, each eight wide characters across and centred horizontally, one above and
         // one below the vertical middle; the text lines that follow are placed inside them.
         g.drawPanel(DisplayManager.getWidth() / 2 - GameFont.getInstance().charWidth('宽') * 4, DisplayManager.getHeight() / 2 - GameFont.getInstance().getHeight() * 2 - 8, (GameFont.getInstance().charWidth('宽') * 8), GameFont.getInstance().getHeight() * 2 + 13, 2, 0xe6b865);
         g.drawPanel(DisplayManager.getWidth() / 2 - GameFont.getInstance().charWidth('宽') * 4, DisplayManager.getHeight() / 2 + GameFont.getInstance().getHeight() - 3, (GameFont.getInstance().charWidth('宽') * 8), GameFont.getInstance().getHeight() * 2 + 13, 2, 0xe6b865);
         if (slot1Text != null) {
            g.drawTextColors(slot1Text, DisplayManager.getWidth() / 2 - GameFont.getInstance().charWidth('2') * 6 , DisplayManager.getHeight() / 2 - GameFont.getInstance().getHeight() * 2-5, 20, slot1Colors);
         }
         // Centres the stage name by moving left half its length in wide-character widths; for
         // example, 6 characters shift it left by 3 widths.
         g.drawTextColors(slot1, DisplayManager.getWidth() / 2 - GameFont.getInstance().charWidth('宽')*(slot1.length()/2), DisplayManager.getHeight() / 2 - GameFont.getInstance().getHeight(), 20, slot1Colors);
         if (slot2Text != null) {
            g.drawTextColors(slot2Text, DisplayManager.getWidth() / 2 - GameFont.getInstance().charWidth('2') * 6 , DisplayManager.getHeight() / 2 + GameFont.getInstance().getHeight(), 20, slot2Colors);
         }
         g.drawTextColors(slot2, DisplayManager.getWidth() / 2 - GameFont.getInstance().charWidth('宽')*(slot2.length()/2), DisplayManager.getHeight() / 2 + GameFont.getInstance().getHeight()*2+5, 20, slot2Colors);
         g.drawText("确定", 3, DisplayManager.getHeight(), 36, 16777215);
         g.drawText("取消", DisplayManager.getWidth(), DisplayManager.getHeight(), 40, 16777215);
         if(DisplayManager.isConfirmPressed()) {
            running = false;
            result = true;
         } else if(DisplayManager.isBackPressed()) {
            running = false;
            result = false;
         }
         GameEngine.endFrame();
      }
      return result;
   }

   // draws the loading progress bar
   protected void drawLoadingProgress(int progress) {
      // The bar sits at 9/10 of the screen height, and its width scales with progress out of 100,
      // capped at the full width: a width of 240 and progress of 30 give 72 pixels.
      Graphics2 g = DisplayManager.getGraphics();
      g.clear(0);
      int barY = DisplayManager.getHeight() * 9 / 10;
      int total = 100;
      g.setColor(0xdddddd);
      g.drawString(progress + "apo642 BT", DisplayManager.getWidth() >> 1, barY - 5, 33);
      int barWidth = progress >= total?DisplayManager.getWidth():DisplayManager.getWidth() * progress / total;
      g.setColor(0x777777);
      // Grey lines one pixel above and below frame a dark track, which the white line then fills
      // up to barWidth.
      g.drawLine(0, barY - 1, DisplayManager.getWidth(), barY - 1);
      g.drawLine(0, barY + 1, DisplayManager.getWidth(), barY + 1);
      g.setColor(0x333333);
      g.drawLine(0, barY, DisplayManager.getWidth(), barY);
      g.setColor(16777215);
      g.drawLine(0, barY, barWidth, barY);
      g.drawTextBox(GameEngine.tipTexts[GameEngine.tipIndex], 0, 0, DisplayManager.getWidth(), DisplayManager.getHeight(), -1);
      DisplayManager.flush();
      // Holds the frame for 50 ms, then clears the screen for the next step.
      MathUtil.sleep(50L);
      DisplayManager.getGraphics().clear(0);
   }

   /**
    * Prepares fresh game state, then opens the current slot's record store, creating it if needed.
    * started becomes true as soon as the store opens, so an exception before that leaves it false;
    * the exception is swallowed.
    */
   public static boolean newGame() {
      boolean started = false;
      GameEngine.loadLevelTable();

      int count=0;
      while(count < saveFlags.length) {
         saveFlags[count] = 0;
         ++count;
      }

      Dialog.reset();
      Hero.reset();
      Hero.freshStart = true;
      GameScreen.sharedCounter = 0;

      try {
         RecordStore store=null;

         store = slotIndex == 0 ? RecordStore.openRecordStore("p66_record_1", true)
                 : RecordStore.openRecordStore("p66_record_2", true);
         started = true;
         // A second record, if present, is read as extra data through loadRecord.
         if(store.getNumRecords() > 1) {
            loadRecord(2, store);
         }

         store.closeRecordStore();
      } catch (Exception ex) {
      }
      // Resets the slot choice on every call, whether it succeeded or failed; continueGame saves
      // and restores slotIndex around its own call.
      slotIndex=0;
      return started;

   }

   /**
    * recordId 1 stores the full game state from writeState and 2 stores the writeExtra output. RMS
    * hands out record ids in order starting at 1, so record 1 is added or overwritten, and record
    * 2 needs a record 1 in front of it. Any exception prints, closes the store and skips
    * saveTimestamp.
    */
   public static void saveGame(int recordId) {
      RecordStore store = null;
      ByteArrayOutputStream bytes = null;
      DataOutputStream out = null;

      try {
         store = slotIndex == 0?RecordStore.openRecordStore("p66_record_1", true):RecordStore.openRecordStore("p66_record_2", true);
         bytes = new ByteArrayOutputStream();
         out = new DataOutputStream(bytes);

         switch(recordId) {
         case 1:
            writeState(out);
            break;
         case 2:
            writeExtra(out);
         }

         out.flush();
         byte[] data = bytes.toByteArray();
         if(recordId == 1) {
            if(store.getNumRecords() < 1) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } else if(recordId == 2) {
            if(store.getNumRecords() < 1) {
               // record 2 needs a record 1 in front of it
               store.addRecord(new byte[1], 0, 1);
               store.addRecord(data, 0, data.length);
            } else if(store.getNumRecords() < 2) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(2, data, 0, data.length);
            }
         }

         store.closeRecordStore();
         out.close();
         bytes.close();
         store = null;
         bytes = null;
         out = null;
      } catch (Exception ex) {
         ex.printStackTrace();
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
         // a failed save keeps the slot's summary of the save that still stands
         return;
      }
      // Reached only after the record was written without an exception.
      saveTimestamp();
   }

   /**
    * Writes six shorts (year, month, day, hour, minute and currentLevel) as record 1 of the slot's
    * name store, and copies them into the matching static fields so confirmLoad shows them without
    * reading the store again.
    */
   private static void saveTimestamp() {
      RecordStore recordStore=null;
      DataOutputStream out=null;
      ByteArrayOutputStream bs =null;

      try {
         if (slotIndex == 0) {
            recordStore = RecordStore.openRecordStore("p66_name_1", true);
         } else {
            recordStore = RecordStore.openRecordStore("p66_name_2", true);
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
      bs = new ByteArrayOutputStream();
      out = new DataOutputStream(bs);
      Date d=new Date(System.currentTimeMillis());
      Calendar cld=Calendar.getInstance();
      cld.setTime(d);
      try {
         if (slotIndex == 0) {
            year1= cld.get(Calendar.YEAR);
            // Calendar months count from 0, so one is added: January becomes 1.
            month1 = cld.get(Calendar.MONTH)+1;
            day1 = cld.get(Calendar.DAY_OF_MONTH);
            hour1 = cld.get(Calendar.HOUR_OF_DAY);
            minute1 = cld.get(Calendar.MINUTE);
            level1 = GameEngine.currentLevel;
         }else {
            year2= cld.get(Calendar.YEAR);
            month2 = cld.get(Calendar.MONTH)+1;
            day2 = cld.get(Calendar.DAY_OF_MONTH);
            hour2 = cld.get(Calendar.HOUR_OF_DAY);
            minute2 = cld.get(Calendar.MINUTE);
            level2 = GameEngine.currentLevel;
         }
         // Field order must match what loadSaves reads back.
         out.writeShort(cld.get(Calendar.YEAR));
         out.writeShort(cld.get(Calendar.MONTH)+1);
         out.writeShort(cld.get(Calendar.DAY_OF_MONTH));
         out.writeShort(cld.get(Calendar.HOUR_OF_DAY));
         out.writeShort(cld.get(Calendar.MINUTE));

         out.writeShort(GameEngine.currentLevel);
         out.flush();
         byte[] data = bs.toByteArray();

         if (recordStore.getNumRecords() < 1) {
            recordStore.addRecord(data, 0, data.length);
         } else {
            recordStore.setRecord(1, data, 0, data.length);
         }
         recordStore.closeRecordStore();
         out.close();
         bs.close();
         out=null;
         bs=null;
         recordStore=null;
      }catch(Exception ex){
         ex.printStackTrace();
         try {
            recordStore.closeRecordStore();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Reads each slot's summary in the order saveTimestamp wrote it; an empty store sets every
    * field to 0, which confirmLoad treats as no save. The two slots sit in separate try blocks, so
    * a failure on one still lets the other load.
    */
   private static void loadSaves() {
      try{

         RecordStore recordStore = RecordStore.openRecordStore("p66_name_1", true);
         if(recordStore.getNumRecords() > 0) {
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream bais=new ByteArrayInputStream(data);
            DataInputStream in=new DataInputStream(bais);
            year1=in.readShort();
            month1=in.readShort();
            day1=in.readShort();
            hour1=in.readShort();
            minute1=in.readShort();
            level1=in.readShort();

            in.close();
            bais.close();
         } else {
            year1 = 0;
            month1 = 0;
            day1 = 0;
            hour1 = 0;
            minute1 = 0;
            level1 = 0;
         }
         recordStore.closeRecordStore();
      } catch(Exception ex) {
         ex.printStackTrace();
      }

      try{

         RecordStore recordStore = RecordStore.openRecordStore("p66_name_2", true);
         if(recordStore.getNumRecords() > 0) {
            byte[] data = recordStore.getRecord(1);
            ByteArrayInputStream bais=new ByteArrayInputStream(data);
            DataInputStream in=new DataInputStream(bais);
            year2=in.readShort();
            month2=in.readShort();
            day2=in.readShort();
            hour2=in.readShort();
            minute2=in.readShort();
            level2=in.readShort();
            in.close();
            bais.close();
         }else {
            year2 = 0;
            month2 = 0;
            day2 = 0;
            hour2 = 0;
            minute2 = 0;
            level2 = 0;
         }
         recordStore.closeRecordStore();
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Layout that readState reads back in the same order: every levelTable int; three shorts from
    * the current entity (stage id, mode, anim), or -1 each when there is none; the 51 flag bytes;
    * currentLevel as one byte; Hero.isAlive; then Hero's and Dialog's own data.
    */
   private static void writeState(DataOutputStream out) throws IOException {
      int i = 0;

      while(i < GameEngine.levelTable.length) {
         out.writeInt(GameEngine.levelTable[i]);
         ++i;
      }

      if(GameEngine.currentScene.entity != null) {
         out.writeShort(GameEngine.currentScene.entity.stageId);
         out.writeShort(GameEngine.currentScene.entity.mode);
         out.writeShort(GameEngine.currentScene.entity.anim);
      } else {
         out.writeShort(-1);
         out.writeShort(-1);
         out.writeShort(-1);
      }

      i = 0;

      while(i < saveFlags.length) {
         out.writeByte(saveFlags[i]);
         ++i;
      }

      out.writeByte(GameEngine.currentLevel);
      out.writeBoolean(Hero.isAlive);
      Hero.saveState(out);
      Dialog.save(out);
   }

   private static void writeExtra(DataOutputStream out) {
   }

   /**
    * Loads the chosen slot, where record 1 is the main state and record 2, when present, the extra
    * data. An empty store starts a new game instead, unless Hero.hasFocus is set, in which case
    * nothing loads. Returns true when a save was loaded or a new game began; on an exception it
    * prints, closes the store and returns whatever loaded held at that point.
    */
   public static boolean continueGame() {
      boolean loaded = false;
      RecordStore store = null;

      try {
         if(slotIndex == 0) {
            store = RecordStore.openRecordStore("p66_record_1", true);
         }else {
            store = RecordStore.openRecordStore("p66_record_2", true);
         }

         if(store.getNumRecords() > 0) {
            loadRecord(1, store);
            if(store.getNumRecords() > 1) {
               loadRecord(2, store);
            }

            loaded = true;
         } else if(!Hero.hasFocus) {
            Dialog.showMessage(null, "无存档|新游戏开始", 5, 5, false);
            // the new game keeps the slot the player chose, so its saves do not overwrite the other
            int slot = slotIndex;
            if(newGame()) {
               resetLevel();
            }
            slotIndex = slot;

            loaded = true;
         } else {
            loaded = false;
         }

         store.closeRecordStore();
      } catch (Exception ex) {
         ex.printStackTrace();
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }

      return loaded;
   }

   /**
    * Reads one record by id and routes it to readState or readExtra, closing the streams once
    * parsing ends.
    */
   private static void loadRecord(int recordId, RecordStore store) throws Exception {
      byte[] data = store.getRecord(recordId);
      // a one-byte record is only a placeholder
      if(data.length == 1) {
         newGame();
         return;
      }

      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytes);
      switch(recordId) {
      case 1:
         readState(in);
         break;
      case 2:
         readExtra(in);
      }

      in.close();
      bytes.close();

   }

   /**
    * Reads fields in the exact order writeState writes them; the three shorts go into
    * GameEngine.stageId, mode and difficulty, which createScene later applies and clears. setStage
    * runs last, once every field is in place.
    */
   private static void readState(DataInputStream in) throws IOException {
      int i = 0;

      while(i < GameEngine.levelTable.length) {
         GameEngine.levelTable[i] = in.readInt();
         ++i;
      }

      GameEngine.stageId = in.readShort();
      GameEngine.mode = in.readShort();
      GameEngine.difficulty = in.readShort();
      i = 0;

      while(i < saveFlags.length) {
         saveFlags[i] = in.readByte();
         ++i;
      }

      GameEngine.currentLevel = in.readByte();
      Hero.isAlive = in.readBoolean();
      Hero.loadState(in);
      Dialog.load(in);
      GameEngine.setStage(GameEngine.currentLevel, GameEngine.stageId, GameEngine.mode, GameEngine.difficulty, false);
   }

   /**
    * Writes levelTable directly, with the same bounds rule as getStat.
    */
   public static void setStat(int index, int value) {
      GameEngine.levelTable[index] = value;
   }

   private static void readExtra(DataInputStream in) {
   }
}
