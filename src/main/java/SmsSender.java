import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    /**
     * Used only in the connection URL, not in the message address.
     */
    private String port = null;
    private String address = null;
    private MessageConnection connection = null; // SMS connection

    public SmsSender(String phoneNum, String port) {

        new Command("Exit", Command.EXIT, 1);
        this.port = port;
        this.address = phoneNum;
        new Thread(this);
    }

    public final void sendText(String message) throws NullPointerException, Exception {

        String addr = null;
        TextMessage txtmessage = null;

        if (message == null) {
            throw new NullPointerException("Illegal Message ");
        }
        try {
            synchronized (this) {
                // Runs on the calling thread and opens a fresh connection for every message.
                run();
                addr = "sms://" + address;
                txtmessage = (TextMessage) connection.newMessage("text");
                txtmessage.setAddress(addr);
                txtmessage.setPayloadText(message);
                connection.send(txtmessage);
                connection.close();
            }
        } catch (Exception err) {
            // Send failures, including a connection that failed to open, close the connection and
            // reach the caller.
            System.out.println("err occcreddd ");
            if (connection != null) {
                connection.close();
            }
            throw err;
        }


    }

    public final void run() {


        System.out.println("run called up");
        synchronized (this) {
            try {
                String addr = "sms://" + address + ":" + this.port;
                connection = null;       //To initialize the class variable
                if (connection == null) {
                    connection = (MessageConnection) Connector.open(addr);
                }
                System.out.println("connecting......................");
            } catch (IOException error) {
                System.out.println("Exception  : Can Not open connection " + error);
            }
        }
    }
}
