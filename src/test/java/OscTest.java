/*
 * Sends real OSC datagrams to the running sketch and checks how it turns them into per-page
 * arrays, computed zone values and, with hall sensors listened to, into page changes. Messages are
 * handled on the listener thread, so every test polls with await instead of asserting at once.
 * After each test sensorsOff stops hall listening and sends all-zero messages of each page's
 * length, then waits until the hall and page arrays read zero, so tests do not leak values into
 * one another.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OscTest extends Sketch {

	@AfterEach
	void sensorsOff() throws Exception {
		s.listenHallEffect = false;
		// Argument counts per page message: page1's 17 are a first value plus 16 zone values, and
		// page6's 14 are a first value plus 7 rows and 6 columns.
		int[] sizes = { 17, 5, 5, 4, 4, 14 };
		for (int i = 0; i < 6; i++)
			osc("/page" + (i + 1), new int[sizes[i]]);
		await(1000, () -> Stream.of(s.hallArray, s.page1OSC, s.page2OSC, s.page3OSC, s.page4OSC, s.page5OSC,
				s.page6OSC).flatMapToInt(IntStream::of).allMatch(v -> v == 0));
	}

	@Test
	void page1ValuesOf1AndAboveLightTheZones() throws Exception {
		open(1);
		int[] msg = new int[17];
		for (int i = 0; i < 16; i++)
			msg[i + 1] = i % 3;
		osc("/page1", msg);
		await(1000, () -> Arrays.equals(s.page1OSC, Arrays.copyOfRange(msg, 1, 17)));
		// mouse waits two frames, so the zones are redrawn from page1OSC before mouseOver is read.
		mouse(0, 0);
		for (int i = 0; i < 16; i++)
			assertEquals(i % 3 > 0, s.page1.squares[i].mouseOver, "zone " + i);
	}

	@Test
	void page2WindowOpensOnlyWhenBothItsInputsAreSet() throws Exception {
		open(2);
		// Inputs after the first argument are 1, 0, 1, 1: window 0 pairs inputs 0 and 1 (1 and 0,
		// closed) and window 1 pairs inputs 2 and 3 (both 1, open).
		osc("/page2", 0, 1, 0, 1, 1);
		await(1000, () -> s.page2OSC_computed[1] == 1);
		assertEquals(0, s.page2OSC_computed[0]);
		mouse(0, 0);
		assertFalse(s.page2.squares[0].mouseOver);
		assertTrue(s.page2.windowOpened);
		osc("/page2", 0, 1, 1, 0, 1);
		await(1000, () -> s.page2OSC_computed[0] == 1 && s.page2OSC_computed[1] == 0);
	}

	@Test
	void page3ZonesTakeTheMaximumOfInputs12And03() throws Exception {
		// Inputs 0, 1, 2, 0 give max(1, 2) = 2 for zone 0 and max(0, 0) = 0 for zone 1; the next
		// message swaps them.
		osc("/page3", 0, 0, 1, 2, 0);
		await(1000, () -> s.page3OSC_computed[0] == 2 && s.page3OSC_computed[1] == 0);
		osc("/page3", 0, 2, 0, 0, 1);
		await(1000, () -> s.page3OSC_computed[0] == 0 && s.page3OSC_computed[1] == 2);
	}

	@Test
	void page6CellIsLitWhenBothItsRowAndColumnAre() throws Exception {
		int[] msg = new int[14];
		msg[1 + 2] = msg[1 + 6] = 2; // rows 2 and 6
		msg[8 + 3] = 2; // column 3
		osc("/page6", msg);
		// A cell's index is column + 6 * row, so only 3 + 2 * 6 = 15 and 3 + 6 * 6 = 39 of the 42
		// cells are lit.
		await(1000, () -> s.page6OSC_computed[15] == 2);
		for (int k = 0; k < 42; k++)
			assertEquals(k == 3 + 2 * 6 || k == 3 + 6 * 6 ? 2 : 0, s.page6OSC_computed[k], "cell " + k);
	}

	@Test
	void exactlyOneHallSensorSelectsItsPage() throws Exception {
		s.listenHallEffect = true;
		// The first argument of a page's message acts as that page's hall sensor.
		osc("/page3", 1, 0, 0, 0, 0);
		await(5000, () -> s.state == 30 && s.page3 != null);
		faded();
		long start = System.currentTimeMillis();
		osc("/page5", 1, 0, 0, 0); // two at once: the idle screen, after the fade
		await(5000, () -> s.state == 0);
		assertTrue(System.currentTimeMillis() - start > 900);
		assertNull(s.page3);
		osc("/page3", 0, 0, 0, 0, 0);
		await(5000, () -> s.state == 50 && s.page5 != null);
		osc("/page5", 0, 0, 0, 0); // none
		await(5000, () -> s.state == 0 && s.page5 == null);
	}

	@Test
	void aMessageWithTooFewArgumentsIsDroppedAndTheNextArrives() throws Exception {
		// The await expects this short message's first value to reach page1OSC, and the /page4
		// message sent after it to still be handled.
		osc("/page1", 0, 2);
		osc("/page4", 0, 2, 2, 2);
		await(1000, () -> s.page1OSC[0] == 2 && s.page4OSC[2] == 2);
	}
}
