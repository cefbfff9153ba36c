import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu ends the loop and destroys the MIDlet. */
public class ExitTest {
   @Test
   public void exitDestroysTheMidlet() {
      GameHarness.startToMenu();
      GameHarness.selectEntry(5);
      GameHarness.press(GameHarness.FIRE);
      // This holds once the emulator's current MIDlet is no longer this game's instance.
      GameHarness.waitUntil("the MIDlet destroyed", new GameHarness.Condition() {
         public boolean holds() {
            return MIDletBridge.getCurrentMIDlet() != XMIDlet.getInstance();
         }
      });
   }
}
