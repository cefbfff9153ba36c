/*
 * Stand-in for the phone's SMS/billing service. An SMS sent through it is what pays for a
 * purchase, so it refuses every message (unpaid) until a test sets Connector.paid; nothing in the
 * game may set it. The messages that did leave are kept in Connector.sent.
 */
package javay.microedition.io;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connector {
   public static boolean paid = false;

   /**
    * The payload text of every message sent, in order.
    */
   public static Vector sent = new Vector();

   public static Connection open(String url) throws IOException {
      if (!url.startsWith("sms://")) {
         throw new ConnectionNotFoundException(url);
      }

      return new SmsConnection(url);
   }

   static class SmsConnection implements MessageConnection {
      private String address;
      private boolean closed;

      SmsConnection(String address) {
         this.address = address;
      }

      public Message newMessage(String type) {
         return newMessage(type, address);
      }

      public Message newMessage(String type, String address) {
         if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
         }

         SmsMessage message = new SmsMessage();
         message.setAddress(address);
         return message;
      }

      public int numberOfSegments(Message message) {
         String text = ((TextMessage)message).getPayloadText();
         // Any nonempty text counts as one segment in this stub, whereas the messaging API counts
         // the segments a long text would need.
         return text == null || text.length() == 0 ? 0 : 1;
      }

      public void send(Message message) throws IOException {
         if (closed) {
            throw new IOException("closed");
         }

         if (!paid) {
            throw new IOException("unpaid");
         }

         ((SmsMessage)message).timestamp = new Date();
         sent.addElement(((TextMessage)message).getPayloadText());
      }

      public Message receive() throws IOException {
         throw new IOException("the billing service sends no messages");
      }

      public void setMessageListener(MessageListener listener) throws IOException {
         throw new IOException("the billing service sends no messages");
      }

      public void close() {
         closed = true;
      }
   }

   static class SmsMessage implements TextMessage {
      private String address;
      private String text;
      Date timestamp;

      public String getAddress() {
         return address;
      }

      public void setAddress(String address) {
         this.address = address;
      }

      public Date getTimestamp() {
         return timestamp;
      }

      public String getPayloadText() {
         return text;
      }

      public void setPayloadText(String text) {
         this.text = text;
      }
   }
}
