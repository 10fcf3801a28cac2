import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Runs first (pom.xml orders the classes): the sketch is fresh here.
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends Sketch {

	@Test
	@Order(1)
	void opensOnTheIdleScreen() {
		// Three frames: setup is done and draw has run.
		await(10000, () -> s.frameCount > 2);
		assertNotNull(s.f);
		assertNotNull(s.player);
		assertNotNull(s.oscP5);
		assertEquals(0, s.state);
		// the audio flows into the sound card
		double time = s.ac.getTime();
		// The audio clock moves only while the audio context runs.
		await(5000, () -> s.ac.getTime() > time + 500);
		assertEquals(800, s.width);
		// the two lines of text, light on the grey background
		assertEquals(s.color(50), s.get(700, 700));
		await(2000, () -> {
			int light = 0;
			for (int p : s.get(50, 35, 350, 45).pixels)
				light += s.brightness(p) > 200 ? 1 : 0;
			return light > 100;
		});
	}

	@Test
	@Order(2)
	void keysOneToSixSelectThePages() {
		key('1');
		await(500, () -> s.state == 10);
		await(500, () -> s.page1 != null);
		for (int n = 2; n <= 6; n++) {
			int from = n - 1, to = n;
			// Each key waits for the previous page's fade-in, so the fade-out starts from full.
			faded();
			long start = System.currentTimeMillis();
			key((char) ('0' + n));
			// the old page fades out over 1 s, and only then is dropped for the new one
			sleep(500);
			assertEquals(from * 10, s.state);
			assertNotNull(page(from));
			// Page 2 holds the master at 0 while no window is open, so it shows no fade.
			if (from != 2)
				assertTrue(master() > 0.2 && master() < 0.8, "fading: " + master());
			await(3000, () -> s.state == to * 10);
			assertTrue(System.currentTimeMillis() - start > 900);
			assertNull(page(from));
			await(500, () -> page(to) != null);
		}
		// A key other than 1–6 leaves the state and next state alone.
		key('x');
		sleep(300);
		assertEquals(60, s.state);
		assertEquals(60, s.nextState);
		assertNotNull(s.page6);
	}
}
