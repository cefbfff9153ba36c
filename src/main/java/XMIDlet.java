import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: on the first start it runs the game (MainMenu) on its own thread.
 */
public class XMIDlet extends MIDlet {
   private static XMIDlet instance;
   private boolean started = false;

   public XMIDlet() {
      // The static helpers rely on the host having built this MIDlet first.
      instance = this;
   }

   public static XMIDlet getInstance() {
      return instance;
   }

   protected void startApp() {
      // A resume after pauseApp calls startApp again; the game thread is already running then.
      if (!this.started) {
         this.started = true;
         new Thread(new MainMenu()).start();
      }

   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      MathUtil.stopMusic();
   }

   /**
    * Ends the MIDlet.
    */
   public static void quit() {
      // notifyDestroyed does not call destroyApp, so the music is stopped here first.
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }

   /**
    * Hands the URL to the phone. True when the phone takes it over, that is when the game has to
    * close for it (platformRequest says so); false when the phone handles it beside the game or
    * refuses it. The flag is not read.
    */
   public static boolean openUrl(String url, boolean b) {
      if (url == null) {
         return false;
      }

      try {
         // An address the phone cannot handle throws, and the call then reports false.
         return instance.platformRequest(url);
      } catch (Exception e) {
         MathUtil.printError("XMIDlet.openUrl: " + url, e);
         return false;
      }
   }

   public static String getProperty(String name) {
      return instance.getAppProperty(name);
   }
}
