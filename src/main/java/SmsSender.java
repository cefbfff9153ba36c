import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javay.microedition.io.Connector;

/**
 * <p>Title: 短信发送类</p>
 * <p>Description: 本类用来生成和发送短信指令</p>
 */

public class SmsSender {

    public static int status = 0;

    /**
     * Stays null until loadConfig runs; the null checks in the public methods use it to trigger
     * loading.
     */
    static SmsConfig config = null;

    /**
     * 主要计费代码
     */
    static String primaryCode;

    /**
     * 主要点播端口 （短信端口）
     */
    static String primaryPort;

    /**
     * 辅助计费代码
     */
    static String secondaryCode;

    /**
     * 辅助点播端口 （短信端口）
     */
    static String secondaryPort;

    static String thirdCode;
    static String thirdPort;

    /**
     * 计费短代
     */
    static String carrierCode;

    /**
     * 省代码
     */
    static String provinceCode;

    /**
     * 游戏代码
     */
    static String gameCode;

    /**
     * 运营商代码
     */
    static String operatorCode;

    /**
     * 品牌代码
     */
    static String brandCode;

    /**
     * 发送短信次数
     */
    static int maxSends = 0;

    public static String lastMessage = "";

    public static int messageCount = 0;

    //发送一条短消息
    public static boolean sendSms(String messageText, String portNumber) {
        boolean sent = false;
        String address = "sms://" + portNumber;
        MessageConnection messageConnection = null;

        try {
            messageConnection = (MessageConnection) Connector.open(address);
            TextMessage txtmsg = (TextMessage) messageConnection.
                    newMessage(MessageConnection.TEXT_MESSAGE);
            txtmsg.setPayloadText(messageText);

            int nums = messageConnection.numberOfSegments(txtmsg);

            if (nums <= 0) {
                sent = false;
            } else {
                messageConnection.send(txtmsg);
                sent = true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                } catch (Exception e) {}
            }
            messageConnection = null;

        }

        return sent;
    }

    // 发送多条短消息
    public static boolean sendSmsRepeated(String messageText, String portNumber,
                                          int repeat) {

        boolean sent = false;
        String address = "sms://" + portNumber;
        MessageConnection messageConnection = null;

        try {
            messageConnection = (MessageConnection) Connector.open(address);
            TextMessage txtmsg = (TextMessage) messageConnection.
                    newMessage(MessageConnection.TEXT_MESSAGE);
            txtmsg.setPayloadText(messageText);

            int nums = messageConnection.numberOfSegments(txtmsg);

            if (nums <= 0) {

                sent = false;
            } else {
                for (int i = 0; i < repeat; ++i) {

                    messageConnection.send(txtmsg);
                }
                sent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                } catch (Exception e) {}
            }
            messageConnection = null;

        }

        return sent;
    }

    /**
     * Each channel lookup is read as a pair: the code at index 0 and the port at index 1.
     */
    private static void loadConfig(MIDlet midlet) {
        config = new SmsConfig(midlet);

        String[]temString = config.getChannel(1);

        primaryCode = temString[0];
        primaryPort = temString[1];

        temString = config.getChannel(2);

        secondaryCode = temString[0];
        secondaryPort = temString[1];

        temString = config.getThirdChannel();
        thirdCode = temString[0];
        thirdPort = temString[1];

        carrierCode = config.getCarrierCode();
        provinceCode = config.getProvinceCode();
        gameCode = config.getGameCode();
        operatorCode = config.getOperatorCode();
        brandCode = config.getBrandCode();

        maxSends = config.getMaxSends();

    }

    /**
     * Loads the config on the first call, then returns the cached send limit.
     */
    public static int getSendLimit(MIDlet midlet) {

        if (null == config) {
            loadConfig(midlet);
        }

        return maxSends;

    }

    //构造计费短信指令,发送出去
    public static boolean sendFeeMessage(MIDlet midlet, int port, int amount,
                                         int offer,
                                         String chan, int auth, int serial) {
        if (null == config) {
            loadConfig(midlet);
        }

        // Offer is padded to three digits: 7 gives "007", 42 gives "042", 123 stays "123". For
        // values below 10 the second branch overwrites the first.
        String strOffer = "" + offer;
        if (offer < 100) {
            strOffer = "0" + offer;
        }
        if (offer < 10) {
            strOffer = "00" + offer;
        }

        String strAuth = "" + auth;
        if (auth < 10) {
            strAuth = "0" + auth;
        }

        // strSerial is taken before the correction, but the pad step rebuilds it. Example: serial
        // 0 is logged, set to 1 and sent as "01".
        String strSerial = "" + serial;
        if (serial < 1) {
            System.out.println("[error] feeSequenceNumber is not right. feeSequenceNumber = " +
                               serial);
            serial = 1;
        }
        if (serial < 10) {
            strSerial = "0" + serial;
        }

        StringBuffer ms = new StringBuffer();

        // Port 1 selects the primary code and port; any other value selects the secondary pair.
        // Fields follow in a fixed order, and chan appears both fourth and last.
        ms.append(port == 1 ? SmsSender.primaryCode : SmsSender.secondaryCode).
                append(' ');
        ms.append(53).append(' ').append(strOffer).append(' ').append(chan).
                append(' ');
        ms.append(SmsSender.carrierCode).append(' ');
        ms.append(SmsSender.provinceCode).append(' ');
        ms.append(SmsSender.gameCode).append(' ');
        ms.append(SmsSender.operatorCode).append(' ');
        ms.append(SmsSender.brandCode).append(' ');
        ms.append(strAuth).append(' ');
        ms.append(strSerial).append(' ');
        ms.append(chan);

        String message = ms.toString();
        String url = (port == 1 ? primaryPort : secondaryPort);

        System.out.println("URL:" + url);

        // amount is the number of times the same message is sent.
        return sendSmsRepeated(message, url, amount);

    }

 public static boolean sendOrder(MIDlet midlet,int index){
if(null == config) {
loadConfig(midlet);
}
// Indexes outside 1 to 5 are rejected without sending. The order from the config supplies the text
// at index 0 and the port at index 1.
if( index>=1 && index <= 5){
String[] tempStr = config.getOrder(index, 53);
return sendSms(tempStr[0], tempStr[1]);
}else{
System.out.println("计费指令错误，小于1or大于5");
return false;
}
 }
}
