// Stand-in for the oscP5 library's message: wraps a message that JavaOSC received and parsed.
package oscP5;

import com.illposed.osc.OSCMessage;

public class OscMessage {

	final OSCMessage message;

	OscMessage(OSCMessage message) {
		this.message = message;
	}

	public boolean checkAddrPattern(String pattern) {
		return message.getAddress().equals(pattern);
	}

	/**
	 * oscP5 returns an OscArgument here; this stub returns a Number.
	 */
	public Number get(int index) {
		return (Number) message.getArguments().get(index);
	}
}
