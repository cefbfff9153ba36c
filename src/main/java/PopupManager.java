import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The SMS offers (popup ids 1..5): their price and texts, and which have been bought. The bought
 * states live in the first record of the record store GameConfig names. A driver subclass draws
 * the texts and reads the keys.
 */
public abstract class PopupManager {
   /**
    * Indexed by popup id 1..5; index 0 is unused, but all six entries are stored.
    */
   public int[] costs = new int[6];
   public int[] purchaseStates = new int[6];
   private String[][] offerTexts = new String[6][];
   private String[][] doneTexts = new String[6][];

   /**
    * Reads the stored purchases, registers the offers and applies the purchases to the game.
    */
   public void init() {
      try {
         RecordStore store = RecordStore.openRecordStore(GameConfig.getRecordStoreName(), true);
         if (store.getNumRecords() > 0) {
            // Record 1 holds the six states as ints (24 bytes).
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < purchaseStates.length; ++i) {
               purchaseStates[i] = in.readInt();
            }

            in.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // the stored purchases and the reward amounts first: the offer texts name the amounts
      GameConfig.loadGameState();
      GameConfig.init();
   }

   /**
    * a, b, mode and s are not kept.
    */
   public void addPopup(int id, int price, String[] offer, String[] done, int a, int b, int mode, String s) {
      costs[id] = price;
      offerTexts[id] = offer;
      doneTexts[id] = done;
   }

   /**
    * Offers popup id. Confirm sends its SMS order: when it went out the purchase is stored and
    * applied and true is returned (the caller gives the reward); otherwise the failure is shown
    * and false returned. Back closes the offer, returning false.
    */
   public boolean show(int id) {
      String[] labels = GameConfig.getButtonLabels();
      if (!prompt(offerTexts[id], labels[0], labels[1])) {
         return false;
      }

      // The purchase is stored only once the order has gone out.
      if (!SmsSender.sendOrder(GameConfig.getMidlet(), id)) {
         // With no right label this prompt is only dismissed; either key returns.
         prompt(new String[]{"购买失败"}, labels[0], null);
         return false;
      }

      purchaseStates[id] = 1;
      // Saved before it is applied, so the purchase survives a later failure.
      saveStates();
      // Applies the stored purchases again so 1 and 2 take effect at once.
      GameConfig.loadGameState();
      prompt(doneTexts[id], labels[0], null);
      return true;
   }

   /**
    * Offers popup id and, when it is bought, gives what its text promises: 1 and 2 are kept in
    * the stored purchases (GameConfig.loadGameState applies them), 3 gold, 4 levels and gold, 5
    * the fallen hero back on its feet two levels up.
    */
   public boolean buy(int id) {
      if (!show(id)) {
         return false;
      }
      // E.g. purchase 4 gives MathUtils.timeout gold and MathUtils.step levels.
      if (id == 2 || id == 4) {
         Hero.gold += MathUtils.timeout;
      }
      if (id == 3) {
         Hero.gold += MathUtils.limit;
      }
      if (id == 4 || id == 5) {
         Hero.level += id == 4 ? MathUtils.step : 2;
         // Stats are recomputed before the refill so hp reaches the new level's maximum.
         Hero.computeStats();
         Hero.hp = Hero.maxHp;
         Hero.isAlive = true;
      }
      return true;
   }

   private void saveStates() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         for (int i = 0; i < purchaseStates.length; ++i) {
            out.writeInt(purchaseStates[i]);
         }

         out.close();
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(GameConfig.getRecordStoreName(), true);
         // The first save adds the record, which is id 1 in a new store; later saves overwrite it
         // in place.
         if (store.getNumRecords() < 1) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Shows the texts (each split at '|') with the soft key labels (right may be null) until
    * confirm (true) or back (false).
    */
   protected abstract boolean prompt(String[] texts, String left, String right);
}
