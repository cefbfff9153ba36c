/*
 * Holds one item's stats and loads the game's item tables from a data stream into `Dialog`'s
 * static arrays. `loadItems` picks the table by type. Each equipment loader reads from the start
 * of the stream: it reads the short header, skips the records of the tables stored before its own,
 * reads 30 records of 13 ints, and closes the stream. Potions use a separate record layout. The
 * lookup methods search the loaded arrays: `findPotionById` and `findItemById` return fresh
 * copies, while `findItemByIdAndLevel` returns the table entry itself.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Item {
   public int id;
   public int attack;
   public int level;
   public int count;
   public int value;
   public int maxHealth;
   public int currentId;
   public int flag;
   public int hitRate;
   public int evasion;
   public int critRate;
   public int strength;
   public int agility;
   public int intellect;
   public int vitality;
   public int speed;
   public int durability;
   public int defense;
   public String name;
   public String description;
   /**
    * The 90 equipment records take names in runs of five, so index i / 5 (with armor offset by 30
    * and accessories by 60) picks among these 18.
    */
   private static String[] equipNames = new String[]{"青铜剑", "熟铁剑", "十字剑", "磨岩剑", "龙鳞剑", "圣光剑", "软皮甲", "硬铁甲", "骑士甲", "亮银甲", "合金甲", "乌金甲", "锋利环", "防御环", "吸金环", "亲密环", "暴击环", "闪避环"};
   private static String[] potionNames = new String[]{"小血瓶", "大血瓶", "小药剂", "大药剂", "生命剂"};

   public Item() {
   }

   /**
    * The parameter order matches the int order of an equipment record; note that `speed` comes
    * before `intellect`. `currentId` starts equal to `id` and `flag` starts at 1.
    */
   public Item(int id, int attack, int level, int hitRate, int evasion, int critRate, int strength, int agility, int speed, int intellect, int vitality, int count, int value, String name) {
      this.id = id;
      this.attack = attack;
      this.level = level;
      this.hitRate = hitRate;
      this.evasion = evasion;
      this.critRate = critRate;
      this.strength = strength;
      this.agility = agility;
      this.intellect = intellect;
      this.speed = speed;
      this.vitality = vitality;
      this.count = count;
      this.value = value;
      this.name = name;
      this.currentId = this.id;
      this.flag = 1;
   }

   /**
    * Copies the equipment stats and name only; `durability`, `defense`, `maxHealth` and
    * `description` stay 0 or null. `currentId` is taken from `other.id`, not from
    * `other.currentId`, and `flag` restarts at 1.
    */
   public Item(Item other) {
      this.id = other.id;
      this.attack = other.attack;
      this.level = other.level;
      this.hitRate = other.hitRate;
      this.evasion = other.evasion;
      this.critRate = other.critRate;
      this.strength = other.strength;
      this.agility = other.agility;
      this.speed = other.speed;
      this.intellect = other.intellect;
      this.vitality = other.vitality;
      this.count = other.count;
      this.value = other.value;
      this.name = other.name;
      this.currentId = other.id;
      this.flag = 1;
   }

   /**
    * Potion form: sets durability, defense, maxHealth and description instead of combat stats;
    * `currentId` and `flag` start as in the equipment form.
    */
   public Item(int id, int durability, int defense, int maxHealth, int count, int value, String description, String name) {
      this.id = id;
      this.durability = durability;
      this.defense = defense;
      this.maxHealth = maxHealth;
      this.count = count;
      this.value = value;
      this.description = description;
      this.name = name;
      this.currentId = this.id;
      this.flag = 1;
   }

   /**
    * Types 0 to 3 select weapons, armors, accessories or potions; each case replaces the target
    * array before filling it, and any other type does nothing.
    */
   public static void loadItems(int type, DataInputStream stream) {
      switch(type) {
      case 0:
         Dialog.weapons = new Item[30];
         loadWeapons(stream);
         break;
      case 1:
         Dialog.armors = new Item[30];
         loadArmors(stream);
         break;
      case 2:
         Dialog.accessories = new Item[30];
         loadAccessories(stream);
         break;
      case 3:
         Dialog.potions = new Item[5];
         loadPotions(stream);
      }

   }

   private static void loadWeapons(DataInputStream stream) {
      try {
         stream.readShort();

         for(int i = 0; i < Dialog.weapons.length; ++i) {
            int itemId = stream.readInt();
            // Weapon i is named `equipNames[i / 5]`, so weapons 0 to 4 share the first name and
            // weapon 7 takes the second.
            Dialog.weapons[i] = new Item(itemId, stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), equipNames[i / 5]);
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   private static void loadArmors(DataInputStream stream) {
      try {
         stream.readShort();

         // Skip the 30 weapon records that precede the armor records.
         int i;
         for(i = 0; i < 30; ++i) {
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
         }

         for(i = 0; i < Dialog.armors.length; ++i) {
            int itemId = stream.readInt();
            // Armor 7 takes `equipNames[(7 + 30) / 5]`, the eighth name.
            Dialog.armors[i] = new Item(itemId, stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), equipNames[(i + 30) / 5]);
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   private static void loadAccessories(DataInputStream stream) {
      try {
         stream.readShort();

         // Skip the 60 weapon and armor records that precede the accessory records.
         int i;
         for(i = 0; i < 60; ++i) {
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
         }

         for(i = 0; i < Dialog.accessories.length; ++i) {
            int itemId = stream.readInt();
            // The last accessory, i = 29, takes `equipNames[89 / 5]`, the eighteenth and final
            // name.
            Dialog.accessories[i] = new Item(itemId, stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), equipNames[(i + 60) / 5]);
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * A potion record is a byte id, two ints, a short, two more ints and a UTF string; the byte id
    * also indexes `potionNames`, so ids must lie from 0 to 4.
    */
   private static void loadPotions(DataInputStream stream) {
      try {
         stream.readShort();

         for(int i = 0; i < Dialog.potions.length; ++i) {
            byte potionId = stream.readByte();
            Dialog.potions[i] = new Item(potionId, stream.readInt(), stream.readInt(), stream.readShort(), stream.readInt(), stream.readInt(), stream.readUTF(), potionNames[potionId]);
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns a new item built from the first potion with a matching id, so changing its `count`
    * leaves the table unchanged; it returns null when no id matches.
    */
   public static Item findPotionById(int id) {
      Item result = null;

      for(int i = 0; i < Dialog.potions.length; ++i) {
         if (Dialog.potions[i].id == id) {
            result = new Item(Dialog.potions[i].id, Dialog.potions[i].durability, Dialog.potions[i].defense, Dialog.potions[i].maxHealth, Dialog.potions[i].count, Dialog.potions[i].value, Dialog.potions[i].description, Dialog.potions[i].name);
            break;
         }
      }

      return result;
   }

   /**
    * Returns a copy of the first matching entry, so callers may change it freely; the copy carries
    * only the equipment fields. The result is null for an unknown id or a type other than 0 to 2.
    */
   public static Item findItemById(int type, int id) {
      Item result = null;
      int i;
      switch(type) {
      case 0:
         for(i = 0; i < Dialog.weapons.length; ++i) {
            if (Dialog.weapons[i].id == id) {
               result = new Item(Dialog.weapons[i].id, Dialog.weapons[i].attack, Dialog.weapons[i].level, Dialog.weapons[i].hitRate, Dialog.weapons[i].evasion, Dialog.weapons[i].critRate, Dialog.weapons[i].strength, Dialog.weapons[i].agility, Dialog.weapons[i].speed, Dialog.weapons[i].intellect, Dialog.weapons[i].vitality, Dialog.weapons[i].count, Dialog.weapons[i].value, Dialog.weapons[i].name);
               break;
            }
         }
         break;
      case 1:
         for(i = 0; i < Dialog.armors.length; ++i) {
            if (Dialog.armors[i].id == id) {
               result = new Item(Dialog.armors[i].id, Dialog.armors[i].attack, Dialog.armors[i].level, Dialog.armors[i].hitRate, Dialog.armors[i].evasion, Dialog.armors[i].critRate, Dialog.armors[i].strength, Dialog.armors[i].agility, Dialog.armors[i].speed, Dialog.armors[i].intellect, Dialog.armors[i].vitality, Dialog.armors[i].count, Dialog.armors[i].value, Dialog.armors[i].name);
               break;
            }
         }
         break;
      case 2:
         for(i = 0; i < Dialog.accessories.length; ++i) {
            if (Dialog.accessories[i].id == id) {
               result = new Item(Dialog.accessories[i].id, Dialog.accessories[i].attack, Dialog.accessories[i].level, Dialog.accessories[i].hitRate, Dialog.accessories[i].evasion, Dialog.accessories[i].critRate, Dialog.accessories[i].strength, Dialog.accessories[i].agility, Dialog.accessories[i].speed, Dialog.accessories[i].intellect, Dialog.accessories[i].vitality, Dialog.accessories[i].count, Dialog.accessories[i].value, Dialog.accessories[i].name);
               break;
            }
         }
      }

      return result;
   }

   /**
    * Unlike `findItemById`, returns the shared array entry itself, so changes to the result also
    * change `Dialog`'s table; an entry must match both id and level.
    */
   public static Item findItemByIdAndLevel(int type, int id, int level) {
      Item result = null;
      int i;
      switch(type) {
      case 0:
         for(i = 0; i < Dialog.weapons.length; ++i) {
            if (Dialog.weapons[i].id == id && Dialog.weapons[i].level == level) {
               result = Dialog.weapons[i];
               break;
            }
         }
         break;
      case 1:
         for(i = 0; i < Dialog.armors.length; ++i) {
            if (Dialog.armors[i].id == id && Dialog.armors[i].level == level) {
               result = Dialog.armors[i];
               break;
            }
         }
         break;
      case 2:
         for(i = 0; i < Dialog.accessories.length; ++i) {
            if (Dialog.accessories[i].id == id && Dialog.accessories[i].level == level) {
               result = Dialog.accessories[i];
               break;
            }
         }
      }

      return result;
   }
}
