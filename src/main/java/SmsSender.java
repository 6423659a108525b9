/*
 * Sends a text message on a background thread through the Wireless Messaging API. send stores
 * copies of the text and the number in static fields, then starts a thread on the instance saved
 * by the constructor, so an SmsSender must be created before send is called. run holds
 * GameState.sending true while it works and logs 70 on success or 71 on failure.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
implements Runnable
{
	private static String text = "";
	private static String address = "";
	private static Thread worker = null;
	private static SmsSender instance = null;

	public SmsSender() { instance = this; }

	public static final void send(String msg, String dest)
	{
		text = new String(msg);
		address = new String(dest);
		worker = new Thread(instance);
		worker.start();
	}

	public final void run()
	{
		GameState.sending = true;
		String dest = new StringBuffer().append("sms://").append(address).toString();
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(dest);
			TextMessage msg = (TextMessage) conn.newMessage("text");
			msg.setPayloadText(text);
			conn.send(msg);
			StatusLog.log(70);
		} catch (Exception ex) { StatusLog.log(71); }
		// The connection is closed whether or not the send failed, and sending is cleared after
		// that.
		if (conn != null)
			try { conn.close(); }
			catch (IOException e) { StatusLog.log(71); }
		GameState.sending = false;
	}
}
