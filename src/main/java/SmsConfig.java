import javax.microedition.midlet.MIDlet;

/**
 * The SMS codes and ports, read from the JAD properties Sms-*.
 */
public class SmsConfig {
   private MIDlet midlet;

   public SmsConfig(MIDlet midlet) {
      this.midlet = midlet;
   }

   /**
    * {code, port} of channel 1 or 2.
    */
   public String[] getChannel(int channel) {
      // getAppProperty gives null for an absent property, so either entry may be null.
      return new String[]{midlet.getAppProperty("Sms-Channel" + channel + "-Code"), midlet.getAppProperty("Sms-Channel" + channel + "-Port")};
   }

   public String[] getThirdChannel() {
      return getChannel(3);
   }

   public String getCarrierCode() {
      return midlet.getAppProperty("Sms-Carrier-Code");
   }

   public String getProvinceCode() {
      return midlet.getAppProperty("Sms-Province-Code");
   }

   public String getGameCode() {
      return midlet.getAppProperty("Sms-Game-Code");
   }

   public String getOperatorCode() {
      return midlet.getAppProperty("Sms-Operator-Code");
   }

   public String getBrandCode() {
      return midlet.getAppProperty("Sms-Brand-Code");
   }

   public int getMaxSends() {
      // Throws NumberFormatException when Sms-Max-Sends is absent or not a number.
      return Integer.parseInt(midlet.getAppProperty("Sms-Max-Sends"));
   }

   /**
    * {text, port} of order index (1..5): the order's code followed by the message type.
    */
   public String[] getOrder(int index, int type) {
      // E.g. code "AB" with type 2 gives "AB 2"; an absent code becomes the text "null".
      return new String[]{midlet.getAppProperty("Sms-Order" + index + "-Code") + " " + type, midlet.getAppProperty("Sms-Order" + index + "-Port")};
   }
}
