/**
 * The gold a defeated enemy drops (sprite 76): the hero picks it up by touching it.
 */
public class Item2 extends Character {
   public int amount;

   public Item2(GameScreen screen) {
      super(screen);
   }

   public void setAmount(int amount) {
      this.amount = amount;
   }

   public void step() {
      if (player != null && collidesWithSolid(player, true)) {
         player.addGold(amount);
         level3.showTopMessage("获得金钱" + amount);
         remove();
      }
   }
}
