import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.transport.OSCPortOut;

import net.beadsproject.beads.data.Sample;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// The real sketch, started once per test JVM and driven as a user drives it.
class Sketch {

	/**
	 * One sketch per JVM, shared by every test class, so state carries over from test to test.
	 */
	static final Ka_pi_zero_DemoAgilack s = new Ka_pi_zero_DemoAgilack();
	static OSCPortOut out;

	static {
		// Starts Processing's animation thread; setup and draw run there, so tests poll fields
		// with await.
		PApplet.runSketch(new String[] { "Ka_pi_zero_DemoAgilack" }, s);
	}

	static void await(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		// Polls every 5 ms and fails once ms have passed.
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Unchecked, so tests and lambdas need not declare it.
			throw new RuntimeException(e);
		}
	}

	static void key(char k) {
		s.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, k, k));
	}

	static void mouse(float x, float y) {
		s.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.MOVE, 0, (int) x, (int) y, 0, 0));
		int frame = s.frameCount;
		// Two frames: the event is handled in some frame, and at least one whole draw follows it.
		await(2000, () -> s.frameCount > frame + 1);
	}

	// a real datagram to the sketch's OSC port
	static void osc(String address, int... args) throws Exception {
		// Created once and reused for every message.
		if (out == null)
			out = new OSCPortOut(InetAddress.getLoopbackAddress(), 12000);
		out.send(new OSCMessage(address, Arrays.stream(args).boxed().toList()));
	}

	static Object page(int n) {
		// Slot 0 is null so the index matches the page number.
		return new Object[] { null, s.page1, s.page2, s.page3, s.page4, s.page5, s.page6 }[n];
	}

	// opens a fresh page n, faded in, with the mouse off its zones, through another page if n is showing
	static void open(int n) {
		mouse(0, 0);
		// State n*10 is page n; for a fresh page n go first to the next one (6 wraps to 1), which
		// ends the recursion after one step.
		if (s.state == n * 10)
			open(n % 6 + 1);
		key((char) ('0' + n));
		await(5000, () -> s.state == n * 10 && page(n) != null);
		faded();
	}

	// the page's fade-in has ended
	static void faded() {
		await(2000, () -> !s.player.masterZero && s.player.masterFade.getCurrentSegment() == null
				&& s.player.masterFade.getSegments().isEmpty());
	}

	static float master() {
		return s.player.masterFade.getCurrentValue();
	}

	static float loop(int i) {
		return s.player.loopEnvelopes[i].getCurrentValue();
	}

	static void over(Ka_pi_zero_DemoAgilack.Square q) {
		// Aims at the centre; zones are square, so the width serves both axes.
		mouse(q.square_x + q.square_width / 2, q.square_y + q.square_width / 2);
	}

	// a new press on a zone, once every event player is free
	static void press(Ka_pi_zero_DemoAgilack.Square q) {
		mouse(0, 0);
		await(2000, () -> s.player.howManyEventsArePlayed() == 0);
		over(q);
	}

	static Sample played() {
		// press() waits until every event player is free, so the new sound starts on player 0.
		return s.player.eventPlayers[0].getSample();
	}
}
