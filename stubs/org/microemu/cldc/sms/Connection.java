package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's message service: MicroEmulator loads this class for Connector.open("sms://...").
 * It sends nothing anywhere; send writes one line "SMS to NUMBER: TEXT" on standard output, where a user
 * or a test can read it.
 */
public class Connection implements ConnectionImplementation, MessageConnection {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection conn = new Connection();
        conn.number = name.substring(name.indexOf("://") + 3);
        return conn;
    }

    public Message newMessage(final String type) {
        // Only "text" is accepted; WMA also defines "binary" messages.
        if (!"text".equals(type))
            throw new IllegalArgumentException(type);
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (number == null || number.length() == 0)
            throw new IOException("no number");
        System.out.println("SMS to " + number + ": " + ((Text) msg).text);
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
