/*
 * Stand-in for the phone's SMS service. MicroEmulator opens a "sms://" URL through the class
 * org.microemu.cldc.sms.Connection; this one "sends" a text message by printing its address and
 * text on standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Opening gives a connection whose newMessage ignores its type argument and always returns a text
 * message addressed to the opened name, unlike the Wireless Messaging API, which returns a binary
 * message for the binary type and throws on unknown types.
 */
public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new SmsConnection(name);
    }

    static class SmsConnection implements MessageConnection {

        private final String name;
        private boolean closed = false;

        SmsConnection(String name) {
            this.name = name;
        }

        public Message newMessage(String type) {
            TextSms message = new TextSms();
            message.setAddress(name);
            return message;
        }

        public void send(Message message) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : "";
            System.out.println("SMS to " + message.getAddress() + ": " + text);
        }

        public void close() {
            closed = true;
        }
    }

    static class TextSms implements TextMessage {

        private String address;
        private String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
