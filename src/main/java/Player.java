/**
 * The hero's bonuses from what it wears (Hero.updateStats sets them).
 */
public class Player {
   /** Extra gold from defeated enemies, in percent. */
   public static int goldBonus;
   /** Chance of a critical hit, in percent. */
   public static int critBonus = 5;
}
