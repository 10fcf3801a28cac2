// Stand-in for the oscP5 library, which is not served here: listens for OSC on a UDP port
// through JavaOSC and hands each message to the parent's oscEvent(OscMessage).
package oscP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.illposed.osc.messageselector.JavaRegexAddressMessageSelector;
import com.illposed.osc.transport.OSCPortIn;

public class OscP5 {

	public OscP5(Object parent, int port) {
		try {
			Method oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
			OSCPortIn in = new OSCPortIn(port);
			in.getDispatcher().addListener(new JavaRegexAddressMessageSelector(".*"), event -> {
				try {
					oscEvent.invoke(parent, new OscMessage(event.getMessage()));
				} catch (InvocationTargetException e) {
					// a message the sketch can't read is dropped, the listener goes on
					System.err.println("OSC message " + event.getMessage().getAddress() + " dropped: " + e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			in.startListening();
		} catch (Exception e) {
			throw new RuntimeException("OSC listener on port " + port + " failed", e);
		}
	}
}
