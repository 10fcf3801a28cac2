/*
 * Drives each page by moving the mouse over its zones, as a visitor would, and checks which
 * samples the sketch's player starts and how its fades run. moveUntil alternates between two zones
 * to make movement, and press gives a fresh entry into a zone once every event player is free.
 * played() reads event player 0, so the expected sample is worked out from the page's order lists
 * before each press. Time windows around await check the delays the pages keep, such as the dog
 * arriving about three seconds after a window opens.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import net.beadsproject.beads.data.Sample;

class PagesTest extends Sketch {

	// moves between two zones until done
	static void moveUntil(Ka_pi_zero_DemoAgilack.Square a, Ka_pi_zero_DemoAgilack.Square b, BooleanSupplier done) {
		// Each over waits two frames, so the 8 s deadline bounds the number of moves rather than a
		// fixed count.
		long end = System.currentTimeMillis() + 8000;
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			over(i % 2 == 0 ? a : b);
		}
	}

	@Test
	void page1MovementFadesTheLoopsAndTheSunPlaysOneSoundAPress() {
		open(1);
		Ka_pi_zero_DemoAgilack.Page1 p = s.page1;
		moveUntil(p.squares[0], p.squares[1], () -> Math.min(loop(0), loop(1)) > 0.99);
		await(4000, () -> Math.max(loop(0), loop(1)) < 0.01);
		assertFalse(p.moving);

		for (int press = 0; press < 7; press++) {
			int counter = p.indexSun;
			// Press counters 1, 3 and 6 play sun samples 0, 1 and 2; every other counter plays the
			// bird sample at the current position of birds_Order.
			Sample sound = counter == 1 ? p.samplesSun[0] : counter == 3 ? p.samplesSun[1]
					: counter == 6 ? p.samplesSun[2] : p.samplesBirds[p.birds_Order.get(p.indexBirds)];
			press(p.squares[15]);
			await(1000, () -> p.indexSun == counter + 1);
			assertSame(sound, played());
			// Staying over the zone is not a new press, so indexSun must not move.
			over(p.squares[15]); // held
			assertEquals(counter + 1, p.indexSun);
		}
	}

	@Test
	void page2MasterFadesInWhileAWindowIsOpenAndADogComes() {
		open(2);
		Ka_pi_zero_DemoAgilack.Page2 p = s.page2;
		mouse(0, 0);
		assertEquals(0, master());
		long opened = System.currentTimeMillis();
		over(p.squares[0]);
		await(3000, () -> master() > 0.99);
		await(5000, () -> p.indexChien == 1);
		long waited = System.currentTimeMillis() - opened;
		// The dog must come between 2.8 and 4 s after the window opened.
		assertTrue(waited > 2800 && waited < 4000, "dog after " + waited);
		assertEquals(p.filepathDogs[p.dog_Order.get(0)], played().getFileName());
		mouse(0, 0);
		await(3000, () -> master() < 0.01);
	}

	@Test
	void page3JumpsPlayShortThenLongSoundsThenTheSong() {
		open(3);
		Ka_pi_zero_DemoAgilack.Page3 p = s.page3;
		for (int jump = 1; jump <= 20; jump++) {
			// Jumps alternate between zone 1 and zone 0.
			Ka_pi_zero_DemoAgilack.Square zone = p.squares[jump % 2];
			// Jumps 1 to 9 play short sounds and 10 to 19 long ones, both picked through
			// sounds_Order at indexShort; jump 20 starts the song.
			Sample sound = jump < 10 ? p.samplesShortSounds[p.sounds_Order.get(p.indexShort)]
					: jump < 20 ? p.samplesLongSounds[p.sounds_Order.get(p.indexShort)] : p.songSample;
			int n = jump;
			press(zone);
			await(1000, () -> p.nberJumps == n);
			assertSame(sound, played(), "jump " + jump);
			// Zone 1 pans hard left (-1) and zone 0 hard right (1).
			assertEquals(zone.id == 1 ? -1 : 1, s.player.panner.getPos());
		}
		long last = System.currentTimeMillis();
		assertTrue(p.songStarted);
		await(7000, () -> p.halfway);
		long waited = System.currentTimeMillis() - last;
		// halfway must be set 4.7 to 6 s after the last jump, after which the master settles at
		// 0.25.
		assertTrue(waited > 4700 && waited < 6000, "step down after " + waited);
		await(2000, () -> Math.abs(master() - 0.25) < 0.01);
	}

	@Test
	void page4PressPlaysTheNextSplotchOnce() {
		open(4);
		Ka_pi_zero_DemoAgilack.Page4 p = s.page4;
		for (int i = 1; i <= 3; i++) {
			// On a fresh page the i-th press plays the splotch at order position i, the value
			// indexSplotchs reaches after that press.
			Sample sound = p.samplesSplotchs[p.splotchs_Order.get(i)];
			int n = i;
			press(p.squares[i - 1]);
			await(1000, () -> p.indexSplotchs == n);
			assertSame(sound, played());
			over(p.squares[i - 1]); // held
			assertEquals(n, p.indexSplotchs);
		}
	}

	@Test
	void page5Zone3BringsTheLoopsInAndZone1TakesThemOut() {
		open(5);
		Ka_pi_zero_DemoAgilack.Page5 p = s.page5;
		press(p.squares[2]);
		await(1000, () -> p.indexButton3 == 1);
		assertTrue(Arrays.asList(p.samplesStepsZone3).contains(played()));
		// the fade-in ends, so the fade-out is not dropped
		await(2000, () -> s.player.EnvelopeIsAvailable[0] && s.player.EnvelopeIsAvailable[1]);
		assertTrue(Math.min(loop(0), loop(1)) > 0.99);
		press(p.squares[0]);
		await(1000, () -> p.indexButton1 == 1);
		// A zone 1 press resets zone 3's counter and fades both loops out.
		assertEquals(0, p.indexButton3);
		assertTrue(Arrays.asList(p.samplesStepsZone1).subList(0, 6).contains(played()));
		await(2000, () -> Math.max(loop(0), loop(1)) < 0.01);
	}

	@Test
	void page6MovementBringsTheBoatAndEvents() {
		open(6);
		Ka_pi_zero_DemoAgilack.Page6 p = s.page6;
		moveUntil(p.squares[0][0], p.squares[1][0], () -> loop(0) > 0.99 && p.indexEvent == 1);
		assertSame(p.samplesEvents[p.events_Order.get(0)], played());
		long last = System.currentTimeMillis();
		await(3000, () -> !p.moving);
		// Movement must stay set for more than 1.9 s after the last move.
		assertTrue(System.currentTimeMillis() - last > 1900);
		await(2000, () -> loop(0) < 0.01);
	}

	@Test
	void playerDropsASampleWhenThreeAreBusyAndALoopFadeWhileOneRuns() {
		open(4);
		Ka_pi_zero_DemoAgilack.Player pl = s.player;
		Sample[] frogs = s.page4.samplesFrogs;
		for (int i = 0; i < 3; i++)
			pl.playSample(frogs[i], 0);
		// With three event players busy, a fourth sample is not played and the first three keep
		// theirs.
		pl.playSample(s.page4.samplesSplotchs[0], 0); // dropped
		assertEquals(3, pl.howManyEventsArePlayed());
		for (int i = 0; i < 3; i++)
			assertSame(frogs[i], pl.eventPlayers[i].getSample());
		await(1000, () -> pl.howManyEventsArePlayed() == 0);

		pl.loopFade(3, 0, 300);
		// The second fade arrives while the first one runs and is dropped, so loop 3 stays near 0
		// even after a further 400 ms.
		pl.loopFade(3, 1, 300);
		await(1000, () -> loop(3) < 0.01);
		sleep(400);
		assertTrue(loop(3) < 0.01);
	}
}
