/**
 * The gold a defeated enemy drops (sprite 76): the hero picks it up by touching it.
 */
public class Coin extends Character {
   public int amount;

   public Coin(GameScreen screen) {
      super(screen);
   }

   public void setAmount(int amount) {
      this.amount = amount;
   }

   public void step() {
      // The coin is removed as soon as it pays, so the gold is added only once.
      if (player != null && collidesWithSolid(player, true)) {
         player.addGold(amount);
         screen.showTopMessage("获得金钱" + amount);
         remove();
      }
   }
}
