import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menus, texts and message boxes, plus the item tables. Every loop runs on the game thread, one
 * GameEngine frame per pass, and ends only on a key, so tests drive it with key presses.
 */
public class Dialog {
   private static final int MARGIN = 4;
   private static final int TEXT_COLOR = 0xffffff;
   private static final int SELECTED_COLOR = 0xf40202;
   private static final int PANEL_COLOR = 0xe6b865;
   private static final int[] BOX_TEXT_COLORS = new int[]{0xffffff, 0};

   /**
    * Bought by SMS (purchase 2): GameConfig.loadGameState sets it from the stored purchases, so it
    * is not part of a saved game.
    */
   public static boolean featureUnlocked;
   public static Item[] weapons;
   public static Item[] armors;
   public static Item[] accessories;
   public static Item[] potions;
   private static StringBuffer buffer = new StringBuffer();

   /**
    * Item reads each table from the start of its file and closes the stream, so each table gets
    * a newly opened one.
    */
   public static void initialize() {
      Item.loadItems(0, MathUtil.openStream("/item.bin"));
      Item.loadItems(1, MathUtil.openStream("/item.bin"));
      Item.loadItems(2, MathUtil.openStream("/item.bin"));
      Item.loadItems(3, MathUtil.openStream("/potion.bin"));
   }

   /**
    * Dialog draws with the font and panels only, so there is no image to load ahead of the menu.
    */
   public static void preload() {
   }

   /**
    * Dialog keeps nothing that belongs to one game (the hero keeps gold, items and potions), so a
    * new game has nothing to clear here, and save and load write and read nothing.
    */
   public static void reset() {
   }

   public static void save(DataOutputStream out) {
   }

   public static void load(DataInputStream in) {
   }

   /**
    * The shop (left soft key in the game): first the potions, then the worn weapon, armour and
    * accessory raised to their next level, each for gold. Further offers go after these entries,
    * in shopEntries and buy.
    */
   public static void openShop(GameScreen screen) {
      int selected = 0;
      DisplayManager.clearKeys();
      while (selected >= 0) {
         selected = menu(screen, "随身商店", new String[]{"金钱 " + Hero.gold}, shopEntries(), selected);
         if (selected >= 0) {
            buy(screen, selected);
         }
      }
   }

   private static String[] shopEntries() {
      // The six extra entries are three upgrades and three SMS offers. buy relies on this order.
      String[] entries = new String[potions.length + 6];
      for (int i = 0; i < potions.length; ++i) {
         entries[i] = potions[i].name + " " + potions[i].value + "金 持有" + Hero.potions[potions[i].id];
      }

      for (int type = 0; type < 3; ++type) {
         Item next = nextLevel(type);
         // A missing worn item also reads as top level, because nextLevel gives null for it.
         entries[potions.length + type] = next == null ? "强化 " + wornName(type) + " (已满级)" : "强化 " + next.name + " Lv" + next.level + " " + next.value + "金";
      }

      // the SMS offers 2, 3 and 4
      entries[potions.length + 3] = "怒气无限" + (MainMenu.driver.purchaseStates[2] != 0 ? " (已开通)" : "");
      entries[potions.length + 4] = "获得" + MathUtils.limit + "金币";
      entries[potions.length + 5] = "提升" + MathUtils.step + "级";

      return entries;
   }

   /** Pays for the shop's entry and gives it; without the gold nothing changes. */
   private static void buy(GameScreen screen, int entry) {
      if (entry < potions.length) {
         // The price and id are taken from the potion table entry.
         Item potion = Item.findPotionById(potions[entry].id);
         if (pay(screen, potion.value)) {
            Hero.addPotion(potion.id, 1);
         }
      } else if (entry >= potions.length + 3) {
         // Entries potions.length + 3 to + 5 map to purchase ids 2, 3 and 4. With 5 potions, entry
         // 8 buys id 2.
         int id = entry - potions.length - 1;
         // Unlimited rage is bought once. When it is already owned, the purchase is not started
         // again.
         if (id == 2 && MainMenu.driver.purchaseStates[2] != 0) {
            show(screen, "已开通", MARGIN, MARGIN, false);
         } else if (MainMenu.driver.buy(id)) {
            updateHero(screen);
         }
      } else {
         // Entries potions.length to + 2 are weapon, armour and accessory, in the order worn uses.
         int type = entry - potions.length;
         Item next = nextLevel(type);
         if (next == null) {
            show(screen, "已是最高等级", MARGIN, MARGIN, false);
         } else if (pay(screen, next.value)) {
            if (type == 0) {
               Hero.weapon = next;
            } else if (type == 1) {
               Hero.armor = next;
            } else {
               Hero.accessory = next;
            }
            // The stats are recomputed only after a successful payment, because the changed
            // equipment alters them.
            updateHero(screen);
         }
      }
   }

   private static boolean pay(GameScreen screen, int price) {
      if (Hero.gold < price) {
         show(screen, "金钱不足", MARGIN, MARGIN, false);
         return false;
      }

      Hero.gold -= price;
      return true;
   }

   /** The hero's item of the type: 0 weapon, 1 armour, 2 accessory. */
   private static Item worn(int type) {
      return type == 0 ? Hero.weapon : type == 1 ? Hero.armor : Hero.accessory;
   }

   /** The worn item of the type raised one level, or null at the top level. */
   private static Item nextLevel(int type) {
      Item worn = worn(type);
      return worn == null ? null : Item.findItemByIdAndLevel(type, worn.id, worn.level + 1);
   }

   private static String wornName(int type) {
      Item item = worn(type);
      return item == null ? "无" : item.name + " Lv" + item.level;
   }

   private static void updateHero(GameScreen screen) {
      // A hero on the screen updates its own stats. Otherwise only the static values are
      // recomputed.
      if (screen.entity instanceof Hero) {
         ((Hero)screen.entity).updateStats();
      } else {
         Hero.computeStats();
      }
   }

   /**
    * The status menu (right soft key in the game): the hero's numbers and what it wears; use a
    * potion, save into the current slot, or go back.
    */
   public static void openStatus(GameScreen screen) {
      int selected = 0;
      DisplayManager.clearKeys();
      // Entry 2 ("back") or the back key (-1) ends the loop.
      while (selected >= 0 && selected < 2) {
         String[] info = new String[]{"等级 " + Hero.level + "  经验 " + Hero.exp + "/" + Hero.nextLevelExp(), "生命 " + Hero.hp + "/" + Hero.maxHp + "  怒气 " + Hero.rage + "/" + Hero.maxRage, "攻击 " + Hero.heroAttack + "  防御 " + Hero.defense + "  金钱 " + Hero.gold, "武器 " + wornName(0), "防具 " + wornName(1), "饰品 " + wornName(2)};
         selected = menu(screen, "角色属性", info, new String[]{"使用药品", "保存游戏", "返回"}, selected);
         if (selected == 0) {
            usePotion(screen);
         } else if (selected == 1) {
            saveToSlot(screen);
         }
      }
   }

   /** Lists the potions carried; the one chosen restores life by durability and rage by defense. */
   private static void usePotion(GameScreen screen) {
      int count = 0;
      // ids and entries are filled together and compacted, so index k of the menu is the k-th
      // potion carried.
      int[] ids = new int[potions.length];
      String[] entries = new String[potions.length];
      for (int i = 0; i < potions.length; ++i) {
         if (Hero.potions[potions[i].id] > 0) {
            ids[count] = potions[i].id;
            entries[count++] = potions[i].name + " x" + Hero.potions[potions[i].id] + " " + potions[i].description;
         }
      }

      if (count == 0) {
         show(screen, "没有药品", MARGIN, MARGIN, false);
         return;
      }

      // The menu gets only the carried entries, and chosen indexes ids directly.
      String[] carried = new String[count];
      System.arraycopy(entries, 0, carried, 0, count);
      int chosen = menu(screen, "使用药品", new String[0], carried, 0);
      if (chosen >= 0) {
         Item potion = Item.findPotionById(ids[chosen]);
         --Hero.potions[potion.id];
         // Restoring is capped at the maximum. With 90 of 100 life, a potion worth 30 gives 100.
         Hero.hp = Math.min(Hero.maxHp, Hero.hp + potion.durability);
         Hero.rage = Math.min(Hero.maxRage, Hero.rage + potion.defense);
      }
   }

   /** Saves the game into the current slot and shows that slot's summary. */
   private static void saveToSlot(GameScreen screen) {
      MainMenu.saveGame(1);
      // The order is year, month, day, hour, minute, stage. Slot 0 reads the fields ending in 1.
      int[] saved = MainMenu.slotIndex == 0 ? new int[]{MainMenu.year1, MainMenu.month1, MainMenu.day1, MainMenu.hour1, MainMenu.minute1, MainMenu.level1} : new int[]{MainMenu.year2, MainMenu.month2, MainMenu.day2, MainMenu.hour2, MainMenu.minute2, MainMenu.level2};
      // '|' breaks the box into three lines: the slot, the saved time and the stage name.
      show(screen, "已保存至存档" + (MainMenu.slotIndex + 1) + "|" + saved[0] + "." + saved[1] + "." + saved[2] + " " + saved[3] + ":" + saved[4] + "|" + GameScreen.stageNames[saved[5]], MARGIN, MARGIN, false);
   }

   /**
    * A panel over the scene with a title, the lines of info and the entries below them, the
    * selected one in red. Returns the entry confirmed, or -1 when back is pressed.
    */
   private static int menu(GameScreen screen, String title, String[] info, String[] entries, int selected) {
      int lineHeight = GameFont.getInstance().getHeight();
      int x = MARGIN * 2;
      int width = DisplayManager.getWidth() - x * 2;
      // The height fits the title line, the info lines and the entries, plus three margins.
      int height = (1 + info.length + entries.length) * lineHeight + MARGIN * 3;
      int[] selectedColors = new int[]{SELECTED_COLOR, 0};
      // -2 means still open, because -1 already stands for back.
      int result = -2;

      while (result == -2) {
         // Scrolling happens before drawing, so the highlight shows this frame's move.
         selected = scrollChoice(selected, entries.length, true);
         Graphics2 g = GameEngine.beginFrame();
         screen.draw(g);
         g.drawPanel(x, x, width, height, 2, PANEL_COLOR);
         // The panel's top left is (x, x): its top margin equals its side margin.
         g.drawTextColors(title, x + (width >> 1), x + MARGIN, Graphics.TOP | Graphics.HCENTER, BOX_TEXT_COLORS);
         for (int i = 0; i < info.length; ++i) {
            g.drawTextColors(info[i], x + MARGIN, x + MARGIN + (1 + i) * lineHeight, Graphics.TOP | Graphics.LEFT, BOX_TEXT_COLORS);
         }

         for (int i = 0; i < entries.length; ++i) {
            g.drawTextColors(entries[i], x + MARGIN * 2, x + MARGIN * 2 + (1 + info.length + i) * lineHeight, Graphics.TOP | Graphics.LEFT, i == selected ? selectedColors : BOX_TEXT_COLORS);
         }

         g.drawSoftKeys("确定", "返回");
         // Confirm is tested first and consumes its press, so a frame with both keys confirms.
         if (DisplayManager.isConfirmPressed()) {
            result = selected;
         } else if (DisplayManager.isBackPressed()) {
            result = -1;
         }

         GameEngine.endFrame();
      }

      return result;
   }

   public static StringBuffer getBuffer() {
      // One shared buffer is cleared on each call, so a caller must finish with it before the next
      // call.
      buffer.setLength(0);
      return buffer;
   }

   /**
    * Up moves the selection back one, down forward one; at the ends it wraps round or stays.
    */
   public static int scrollMenu(int selected, int count, boolean wrap) {
      if (Display.isPressed(Display.UP)) {
         --selected;
      } else if (Display.isPressed(Display.DOWN)) {
         ++selected;
      }

      if (selected < 0) {
         selected = wrap ? count - 1 : 0;
      } else if (selected >= count) {
         selected = wrap ? 0 : count - 1;
      }

      return selected;
   }

   public static int scrollChoice(int selected, int count, boolean wrap) {
      return scrollMenu(selected, count, wrap);
   }

   /**
    * A full screen of text under its title, scrolled line by line with up and down, left with the
    * back key.
    */
   public static void showText(String title, String text) {
      int width = DisplayManager.getWidth();
      int height = DisplayManager.getHeight();
      int lineHeight = GameFont.getInstance().getHeight();
      Vector lines = wrap(text, width - MARGIN * 2);
      int top = MARGIN * 2 + lineHeight;
      // A line is left at the bottom for the soft keys. With height 320 and 16-pixel lines, top is
      // 24 and (320 - 16 - 4 - 24) / 16 = 17 lines show.
      int visible = (height - lineHeight - MARGIN - top) / lineHeight;
      int first = 0;
      boolean running = true;

      DisplayManager.clearKeys();
      while (running) {
         Graphics2 g = GameEngine.beginFrame();
         g.clear(0);
         g.drawText(title, width >> 1, MARGIN, Graphics.TOP | Graphics.HCENTER, TEXT_COLOR);
         first = scrollMenu(first, Math.max(lines.size() - visible, 0) + 1, false);
         for (int i = 0; i < visible && first + i < lines.size(); ++i) {
            g.drawText((String)lines.elementAt(first + i), MARGIN, top + i * lineHeight, Graphics.TOP | Graphics.LEFT, TEXT_COLOR);
         }

         g.drawSoftKeys(null, "返回");
         if (DisplayManager.isBackPressed()) {
            running = false;
         }

         GameEngine.endFrame();
      }
   }

   /**
    * Returns the index of the option confirmed, or -1 when backCancels is set and back is pressed.
    */
   public static int choose(String title, String[] options, boolean backCancels) {
      int width = DisplayManager.getWidth();
      int height = DisplayManager.getHeight();
      int lineHeight = GameFont.getInstance().getHeight();
      // The options are centred vertically as a block.
      int top = (height - options.length * lineHeight) >> 1;
      int selected = 0;
      int result = -1;
      boolean running = true;

      DisplayManager.clearKeys();
      while (running) {
         Graphics2 g = GameEngine.beginFrame();
         g.clear(0);
         g.drawText(title, width >> 1, MARGIN, Graphics.TOP | Graphics.HCENTER, TEXT_COLOR);
         selected = scrollChoice(selected, options.length, false);
         for (int i = 0; i < options.length; ++i) {
            g.drawText(options[i], width >> 1, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER, i == selected ? SELECTED_COLOR : TEXT_COLOR);
         }

         // A null label leaves the right soft key blank when back cannot cancel.
         g.drawSoftKeys("确定", backCancels ? "返回" : null);
         if (DisplayManager.isConfirmPressed()) {
            result = selected;
            running = false;
         } else if (backCancels && DisplayManager.isBackPressed()) {
            running = false;
         }

         GameEngine.endFrame();
      }

      return result;
   }

   /**
    * A box at (x, y) over whatever the screen shows, as wide as the screen less x on both sides;
    * confirm or back closes it.
    */
   public static void showMessage(String title, String text, int x, int y, boolean unused) {
      showBox(null, title, text, x, y);
   }

   /**
    * The same box over the game scene, which is drawn (without advancing it) under the box.
    */
   public static void show(GameScreen screen, String text, int x, int y, boolean unused) {
      showBox(screen, null, text, x, y);
   }

   /**
    * Tells the gold found; addToHero also gives it to the hero.
    */
   public static void show(int amount, boolean addToHero) {
      if (addToHero) {
         Hero.gold += amount;
      }

      showBox(null, null, "获得金钱" + amount, MARGIN, MARGIN);
   }

   /**
    * Puts amount potions of the given kind in the hero's bag and tells so.
    */
   public static void showItem(int kind, int amount) {
      Hero.addPotion(kind, amount);
      String name = "物品";
      if (potions != null && potions[kind] != null) {
         name = potions[kind].name;
      }

      showBox(null, null, "获得" + name + "x" + amount, MARGIN, MARGIN);
   }

   private static void showBox(GameScreen screen, String title, String text, int x, int y) {
      int width = DisplayManager.getWidth() - x * 2;
      int lineHeight = GameFont.getInstance().getHeight();
      Vector lines = wrap(text, width - MARGIN * 2);
      if (title != null) {
         // The title is not wrapped and always takes the first line.
         lines.insertElementAt(title, 0);
      }

      int height = lines.size() * lineHeight + MARGIN * 2;
      boolean running = true;

      DisplayManager.clearKeys();
      while (running) {
         Graphics2 g = GameEngine.beginFrame();
         if (screen != null) {
            screen.draw(g);
         }

         g.drawPanel(x, y, width, height, 2, PANEL_COLOR);
         for (int i = 0; i < lines.size(); ++i) {
            g.drawTextColors((String)lines.elementAt(i), x + MARGIN, y + MARGIN + i * lineHeight, Graphics.TOP | Graphics.LEFT, BOX_TEXT_COLORS);
         }

         // Either key closes the box, and reading a key consumes its press so it does not reach
         // the next dialog.
         if (DisplayManager.isConfirmPressed() || DisplayManager.isBackPressed()) {
            running = false;
         }

         GameEngine.endFrame();
      }
   }

   /**
    * Breaks the text at '|' and where a line would be wider than width.
    */
   static Vector wrap(String text, int width) {
      Vector lines = new Vector();
      GameFont font = GameFont.getInstance();
      StringBuffer line = new StringBuffer();
      int lineWidth = 0;

      for (int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if (c == '|') {
            // Two '|' in a row give an empty line. A trailing '|' adds no empty line at the end.
            lines.addElement(line.toString());
            line.setLength(0);
            lineWidth = 0;
         } else {
            int charWidth = font.charWidth(c);
            // A line is broken only when it already holds a character, so a character wider than
            // width gets its own line and no line is empty.
            if (lineWidth + charWidth > width && line.length() > 0) {
               lines.addElement(line.toString());
               line.setLength(0);
               lineWidth = 0;
            }

            line.append(c);
            lineWidth += charWidth;
         }
      }

      // The last partial line is kept. Empty text gives no lines.
      if (line.length() > 0) {
         lines.addElement(line.toString());
      }

      return lines;
   }
}
