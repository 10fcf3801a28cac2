/*
 * Runs a six-page interactive sound installation in which touch zones trigger and fade Beads
 * audio. OSC messages on port 12000 fill shared per-page arrays and one sensor value per page.
 * draw() turns the sensor values (when listenHallEffect is true) or keys 1 to 6 into a requested
 * state from 10 to 60. It builds that page on the first frame in that state and calls the page's
 * draw() on every later frame. To leave a page, end() calls the page's end(), which fades the
 * shared Player's master to 0. Only after that fade's callback sets masterZero is the page
 * dropped, the Player reset and the state switched.
 */
import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.Bead;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Panner;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.ugens.SamplePlayer;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.data.IntList;
import processing.sound.SoundFile;

/**
 * PApplet subclass whose fields are shared by every inner page class: the OSC arrays written by
 * oscEvent, the page state fields and the one Player that all pages play through.
 */
public class Ka_pi_zero_DemoAgilack extends PApplet {

	// OSC values definition
	OscP5 oscP5;
	NetAddress myRemoteLocation;

	// AudioContext
	AudioContext ac;
	/**
	 * Created once in setup and reused by every page; reset() runs between pages, so each page
	 * constructor starts its own loops and its own fade-in.
	 */
	Player player;

	boolean ledOn = false;
	long lastOSCEvent; // timestamp for last received osc event

	/**
	 * Set to 3 in setup; each is then overwritten by argument 0 of its /pageN message and copied
	 * into hallArray.
	 */
	int hallPage1, hallPage2, hallPage3, hallPage4, hallPage5, hallPage6;
	/**
	 * One sensor value per page, at index page number minus 1; it starts at 0 by Java default, not
	 * 3. With listenHallEffect on, draw selects a page only when the six values sum to exactly 1
	 * and that page's slot holds the 1.
	 */
	int[] hallArray = new int[6];
	/**
	 * Values 1 to 16 of /page1, one per Page1 square; a square counts as touched when its value is
	 * above 0.
	 */
	int[] page1OSC = new int[16];
	/**
	 * Raw values 1 to 4 of /page2; Page2's squares read page2OSC_computed instead.
	 */
	int[] page2OSC = new int[4];
	/**
	 * Minimum of raw pairs (0,1) and (2,3), so a window counts only when both values of its pair
	 * are above 0; e.g. raw [1,0,1,1] gives [0,1].
	 */
	int[] page2OSC_computed = new int[2];
	int[] page3OSC = new int[4];
	/**
	 * Maximum of raw pairs (1,2) and (0,3), so either value of a pair touches its pad; e.g. raw
	 * [0,1,0,0] gives [1,0], the left pad.
	 */
	int[] page3OSC_computed = new int[2];
	/**
	 * Values for Page4's three squares; square ids 1, 2 and 3 read indexes 2, 1 and 0.
	 */
	int[] page4OSC = new int[3];
	/**
	 * Values for Page5's three squares; square ids 1, 2 and 3 read indexes 0, 1 and 2.
	 */
	int[] page5OSC = new int[3];
	/**
	 * Values 1 to 13 of /page6: the first 7 are copied to Page6_rows and the last 6 to Page6_cols.
	 */
	int[] page6OSC = new int[13];
	/**
	 * One value per grid cell, 6 columns by 7 rows. Cell (column i, row j) sits at index i + j*6
	 * and holds min(column i, row j), so it counts only when both its row and its column read
	 * above 0.
	 */
	int[] page6OSC_computed = new int[6 * 7];
	int[] Page6_rows = new int[7];
	int[] Page6_cols = new int[6];

	PFont f;

	// state management
	int state = 0;
	/**
	 * state is the page drawn now (0 is home, 10 to 60 are pages 1 to 6). lastState is the page
	 * being left, recorded when a change is requested. end() acts only while lastState differs
	 * from nextState.
	 */
	int lastState = 0;
	/**
	 * Requested state, set by keyPressed or by the sensor logic in draw; end() copies it into
	 * state.
	 */
	int nextState = 0;
	/**
	 * Last state derived from the sensors, so a change records lastState once, not on every frame.
	 */
	int lastHallState = 0;

	/**
	 * Each page field stays null until its state is first drawn and is set back to null after its
	 * fade-out ends, so coming back to a page builds it anew and reloads its samples.
	 */
	Page1 page1;
	Page2 page2;
	Page3 page3;
	Page4 page4;
	Page5 page5;
	Page6 page6;

	int lastPageChange;
	int recordStart;

	/**
	 * When true, draw derives nextState from hallArray and keyPressed ignores keys; when false,
	 * only keys change the page.
	 */
	boolean listenHallEffect = false;

	/**
	 * Processing calls settings() before setup(); starting the audio context here means it already
	 * runs when setup builds the Player, whose constructor connects its chain to ac.out.
	 */
	public void settings() {
		size(800, 800);
		ac = AudioContext.getDefaultContext();
		// play the Audio Context
		ac.start();
	}

	public void setup() {
		// OscP5 listens on UDP port 12000 and delivers each incoming message to oscEvent below.
		oscP5 = new OscP5(this, 12000);
		hallPage1 = 3;
		hallPage2 = 3;
		hallPage3 = 3;
		hallPage4 = 3;
		hallPage5 = 3;
		hallPage6 = 3;
		// The font file is looked up in the sketch's data folder and is set once for every later
		// text() call.
		f = createFont("SourceCodePro-Regular.ttf", 12);
		textFont(f);

		// Built after ac is started in settings, since its constructor creates unit generators on
		// ac.
		player = new Player();

		background(255, 248, 196);
	}

	public void draw() {
		
		// Cleared to dark grey every frame, which replaces the light background drawn in setup.
		background(50);
		if (listenHallEffect == true) {

			// Sum of the six sensor values; only a sum of exactly 1 selects a page.
			int numHallEffects = 0;

			for (int i = 0; i < 6; i++) {
				numHallEffects += hallArray[i];
			}

			if (numHallEffects == 1) {
				for (int i = 0; i < 6; i++) {
					if (hallArray[i] == 1) {
						// Sensor slot i selects state (i+1)*10; e.g. hallArray[2] == 1 requests
						// 30, which is Page3.
						nextState = (i + 1) * 10;
					}
					// Checked on each pass of the loop, but lastState is recorded only once per
					// change, because lastHallState is updated right after.
					if (lastHallState != nextState) {
						lastState = state;
						lastHallState = nextState;
					}

				}
			} else {
				// No sensor, or several sensors at once, requests the home state 0.
				nextState = 0;
				if (lastHallState != nextState) {
					lastState = state;
					lastHallState = nextState;
				}
			}
		}

			// On the first frame in a page state the page is only constructed, which loads its
			// samples and starts its loops and fade-in; its draw() runs from the next frame on.
			switch (state) {
			case 0:
				fill(255);
				text("Kapi Capitaine _ demo Agilack", 50, 50);
				text("touches 1 à 6 pour changer de page", 50, 75);
				break;

			case 10:
				if (page1 == null)
					page1 = new Page1();

				else {
					page1.draw();
				}
				break;
			case 20:
				if (page2 == null)
					page2 = new Page2();
				else
					page2.draw();
				break;
			case 30:
				if (page3 == null)
					page3 = new Page3();
				else
					page3.draw();
				break;
			case 40:
				if (page4 == null)
					page4 = new Page4();
				else
					page4.draw();
				break;
			case 50:
				if (page5 == null)
					page5 = new Page5();
				else
					page5.draw();
				break;
			case 60:
				if (page6 == null)
					page6 = new Page6();
				else
					page6.draw();
				break;
			}
		// Runs after drawing, so a requested change is applied at most once per frame and the new
		// page shows on the next frame.
		end();
	}

	/**
	 * From home it switches at once. From a page it calls that page's end() on every frame until
	 * the fade-out callback sets masterZero, and the old page keeps drawing meanwhile. Then the
	 * page is dropped, the Player is reset and state takes nextState. Later calls find that page
	 * null and do nothing.
	 */
	public void end() {

		// lastState 0 means no page is playing, so there is no fade to wait for.
		if (lastState == 0)
			state = nextState;
		else if (lastState != nextState) {
			switch (lastState) {

			case 10:
				if (page1 != null) {
					page1.end();
					// masterZero is set true only by a fade-out callback, so the page and its
					// sounds are released only after the audio has reached 0.
					if (player.masterZero == true) {
						page1 = null;
						player.reset();
						state = nextState;
					}
				}
				break;
			case 20:
				if (page2 != null) {
					page2.end();
					if (player.masterZero == true) {
						page2 = null;
						player.reset();
						state = nextState;
					}
				}
				break;
			case 30:
				if (page3 != null) {
					page3.end();
					if (player.masterZero == true) {
						page3 = null;
						player.reset();
						state = nextState;
					}
				}
				break;
			case 40:
				if (page4 != null) {
					page4.end();
					if (player.masterZero == true) {
						page4 = null;
						player.reset();
						state = nextState;
					}
				}
				break;
			case 50:
				if (page5 != null) {
					page5.end();
					if (player.masterZero == true) {
						page5 = null;
						player.reset();
						state = nextState;
					}
				}
				break;
			case 60:
				if (page6 != null) {
					page6.end();
					if (player.masterZero == true) {
						page6 = null;
						player.reset();
						state = nextState;
					}
				}
				break;

			}
		}
	}

	// keys 1 to 6 select the page when the hall effect sensors are not used
	public void keyPressed() {
		if (listenHallEffect == false) {
			// Recorded even for keys other than 1 to 6; those leave nextState unchanged.
			lastState = state;
			// parseInt of a char gives its character code, and subtracting 48 (the code of '0')
			// gives the digit; e.g. '3' is 51, which gives 3 and selects 30.
			switch (parseInt(key) - 48) {
			case 1:
				nextState = 10;
				break;
			case 2:
				nextState = 20;
				break;
			case 3:
				nextState = 30;
				break;
			case 4:
				nextState = 40;
				break;
			case 5:
				nextState = 50;
				break;
			case 6:
				nextState = 60;
				break;
			}
		}
	}

	/**
	 * A square hit zone drawn with its id. It counts as touched when the mouse is strictly inside
	 * it, or when its slot in the shared int array is above lim (0 on every page). The array is
	 * held by reference, so later OSC writes are seen.
	 */
	class Square {
		float square_x, square_y, square_width;
		boolean mouseOver;
		int id;
		int[] OSCArray;
		int indexArray;
		int lim;
		int thePage;

		Square(float _x, float _y, float _width, int _id, int[] _OSCArray, int _indexArray,
				int _lim, int _thePage) {
			square_x = _x;
			square_y = _y;
			square_width = _width;
			id = _id;
			OSCArray = _OSCArray;
			indexArray = _indexArray;
			lim = _lim;
			thePage = _thePage;
			// textAlign is sketch-wide state, so every later text call, including the home screen,
			// stays centred.
			textAlign(CENTER);
		}

		public void draw() {

			// Drawn dark when touched. The mouse part comes from mouseOver, which pages set by
			// calling checkMouseOver after draw, so it lags one frame; the OSC part is read live.
			if (!mouseOver && OSCArray[indexArray] <= lim)
				fill(220);
			else
				fill(125);
			stroke(255);
			strokeWeight(1);
			rect(square_x, square_y, square_width, square_width);
			fill(0);
			text(id, square_x + square_width / 2, square_y + square_width / 2);
		}

		/**
		 * Returns the id (1 or more) when touched and 0 otherwise, and keeps the result in
		 * mouseOver for the next draw.
		 */
		public int checkMouseOver() {

			// && binds tighter than ||, so the square is touched when the mouse is inside it, or,
			// whatever the mouse does, when the OSC value is above lim. Points on the edges count
			// as outside.
			if ((mouseX > square_x && mouseX < square_x + square_width)
					&& (mouseY > square_y && mouseY < square_y + square_width)
					|| OSCArray[indexArray] > lim) {

				mouseOver = true;
				return id;

			} else {
				mouseOver = false;
				return 0;
			}
		}
	}

	/**
	 * Fifteen squares in a circle around a central sun. A change in which circle squares are
	 * touched counts as movement and fades two ambient loops up; 1 s without a change fades them
	 * down. Each new touch of the sun plays a sun or bird sound.
	 */
	class Page1 {

		Square[] squares;

		int numsounds_sun, numsounds_birds;

		String[] filepathLoops;
		String[] filepathSun;
		String[] filepathBirds;

		Sample[] samplesLoop;
		Sample[] samplesSun;
		Sample[] samplesBirds;

		IntList birds_Order;

		int indexSun = 0;
		int indexBirds = 0;
		float nextTimer = 0;
		float lastUpdate = 0;

		/**
		 * Sum of the ids of the circle squares touched this frame; comparing it with
		 * lastScoreTouched detects movement.
		 */
		int scoreTouched;
		int lastScoreTouched;
		int lastMove = 0;
		/**
		 * Milliseconds without a change in scoreTouched before the loops fade down.
		 */
		int delta = 1000;
		boolean fadeIn = false;

		boolean moving = false;
		/**
		 * Whether the sun was touched last frame, so a held touch plays only one sound.
		 */
		boolean sunPressed = false;
		int numSoundsPlaying = 0;

		boolean ended = false;

		Page1() {

			numsounds_sun = 3;
			numsounds_birds = 10;
			squares = new Square[16];
			filepathLoops = new String[2];
			filepathSun = new String[numsounds_sun];
			filepathBirds = new String[numsounds_birds];
			samplesLoop = new Sample[2];
			samplesSun = new Sample[numsounds_sun];
			samplesBirds = new Sample[numsounds_birds];

			println("INIT");

			// width / 3 is integer division (800 / 3 = 266) before the result is widened to float.
			float r = width / 3;
			int numDots = 15;
			// Angle step for 15 squares, 24 degrees each.
			float theta = TWO_PI / numDots;
			int widthDots = 120;

			for (int i = 0; i < numDots; i++) {
				float myTheta = i * theta;
				float x = r * cos(myTheta) + width / 2;
				float y = r * sin(myTheta) + height / 2;
				// Centres each 120 px square on its circle point; e.g. i = 0 gives centre (666,
				// 400) and top-left (606, 340). Ids run 1 to 15 and read page1OSC[0] to [14].
				squares[i] = new Square(x - widthDots / 2, y - widthDots / 2, widthDots, i + 1,
						page1OSC, i, 0, 1);
			}

			// Sun square: id 16, reads page1OSC[15], 80 px, centred at (400, 400).
			squares[15] = new Square(width / 2 - 40, height / 2 - 40, 80, 16, page1OSC, 15, 0, 1);

			// liste soundfiles
			filepathLoops[0] = sketchPath() + "/data/P1/Planche01_Boucle Riviere.wav";
			filepathLoops[1] = sketchPath() + "/data/P1/PLANCHE01_Boucle Gigales.wav";
			filepathSun[0] = sketchPath() + "/data/P1/SOLEIL/SOLEIL1(4824).wav";
			filepathSun[1] = sketchPath() + "/data/P1/SOLEIL/SOLEIL2(4824).wav";
			filepathSun[2] = sketchPath() + "/data/P1/SOLEIL/SOLEIL3(4824).wav";
			filepathBirds[0] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Merle01.wav";
			filepathBirds[1] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Merle02.wav";
			filepathBirds[2] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Merle03.wav";
			filepathBirds[3] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Merle04.wav";
			filepathBirds[4] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Mouette01.wav";
			filepathBirds[5] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Mouette02.wav";
			filepathBirds[6] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Mouette03.wav";
			filepathBirds[7] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Rossignol02.wav";
			filepathBirds[8] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Rossignol03.wav";
			filepathBirds[9] = sketchPath() + "/data/P1/SOLEIL/PLANCHE01_Rossignol04.wav";

			// All samples load while the page is built, so draw loads no files.
			for (int i = 0; i < filepathLoops.length; i++) {
				samplesLoop[i] = SampleManager.sample(filepathLoops[i]);
			}

			for (int i = 0; i < filepathSun.length; i++) {
				samplesSun[i] = SampleManager.sample(filepathSun[i]);
			}

			for (int i = 0; i < filepathBirds.length; i++) {
				samplesBirds[i] = SampleManager.sample(filepathBirds[i]);
			}

			// Shuffled order of the ten bird sounds. playSunSound walks it and wraps to the start
			// without reshuffling, so the same order repeats.
			birds_Order = new IntList();
			for (int i = 0; i < numsounds_birds; i++) {
				birds_Order.append(i);
			}

			birds_Order.shuffle();
			// start sounds and place them on the player
			player.masterFadeIn(1.f, 500, true);
			// The fade-in above takes the master from 0 to 1 over 500 ms, and its callback clears
			// masterZero. The loops start here at volume 0.
			startSoundFiles();
		}

		public void draw() {
			scoreTouched = 0;
			// Stops before index 15 so the sun adds nothing to the movement sum; e.g. squares 2
			// and 5 touched give 7.
			for (int i = 0; i < squares.length - 1; i++) {
				squares[i].draw();

				if (squares[i].checkMouseOver() != 0) {
					scoreTouched += squares[i].checkMouseOver();
				}
			}

			// draw Soleil

			squares[15].draw();

			// Edge detection: a sound plays when the sun becomes touched, and sunPressed stays
			// true until the touch is released.
			if (squares[15].checkMouseOver() == 16 && !sunPressed) {
				sunPressed = true;
				playSunSound();
				println("Sun pressed");
			} else if (squares[15].checkMouseOver() == 0 && sunPressed) {
				sunPressed = false;
			}

			// Movement means the sum changed while something is touched; letting go of every
			// square gives 0, which does not count.
			if (lastScoreTouched != scoreTouched && scoreTouched > 0) {
				println("moved");
				fadeIn = true;
				lastMove = millis();
				moving = true;
				if (millis() > nextTimer) {
					lastUpdate = millis();
				}
			}
			// Once 1000 ms pass with no movement, the loops get a target of 0.
			if (millis() - lastMove > delta && moving == true) {
				println("stopped");
				fadeIn = false;
				moving = false;
				if (millis() > nextTimer) {
					lastUpdate = millis();
				}
			}

			lastScoreTouched = scoreTouched;

			// Called every frame, but loopFade drops calls for a slot whose last fade is still
			// running. The loops therefore move in single fades of 800 to 1099 ms, each aiming at
			// the current target.
			if (fadeIn == true) {
				player.loopFade(0, 1.f, (int) random(800, 1100));
				player.loopFade(1, 1.f, (int) random(800, 1100));
			} else {
				player.loopFade(0, 0, (int) random(800, 1100));
				player.loopFade(1, 0, (int) random(800, 1100));

			}

		}

		/**
		 * Fades the master to 0 over 1 s; the callback sets masterZero, which the applet's end()
		 * waits for.
		 */
		public void end() {
			player.masterFadeOut(0, 1000, true);
		}

		/**
		 * Loop slots 0 and 1 start at once but silent; only draw's fades make them heard.
		 */
		public void startSoundFiles() {

			// play loops

			player.playLoop(samplesLoop[0], 0);
			player.playLoop(samplesLoop[1], 1);

			player.loopVolSet(0, 0);
			player.loopVolSet(1, 0);

		}

		public void playSunSound() {
			// only when fewer than two events are playing

			if (player.howManyEventsArePlayed() < 2) {

				// indexSun counts the sounds played here. At counts 1, 3 and 6 the three sun
				// sounds play once each, and every other count plays the next bird. E.g. counts 0
				// to 7 give bird, sun 1, bird, sun 2, bird, bird, sun 3, bird.
				switch (indexSun) {

				case 1:
					println("sun 1");
					player.playSample(samplesSun[0], 0);
					indexSun++;
					break;
				case 3:
					player.playSample(samplesSun[1], 0);
					indexSun++;
					break;
				case 6:
					player.playSample(samplesSun[2], 0);
					indexSun++;
					break;
				default:
					player.playSample(samplesBirds[birds_Order.get(indexBirds)], 0);
					indexBirds++;
					if (indexBirds == numsounds_birds) {
						indexBirds = 0;
					}
					indexSun++;

				}
			}
		}

	}

	/**
	 * Two windows over four ambient loops. Opening either window fades the master up over 2 s and
	 * schedules dog and train sounds; closing both fades it down. The four loop volumes keep
	 * drifting to random levels whether the windows are open or not.
	 */
	class Page2 {

		Square[] squares;

		SoundFile Ocean1, Ocean2, Kids, Birds;

		int timeFadeInOut = 2000;

		/**
		 * Mutable holder for one loop's next re-randomise time in millis(), so updateVolLoop can
		 * write it back.
		 */
		timerStorage timerOcean1 = new timerStorage();
		timerStorage timerOcean2 = new timerStorage();
		timerStorage timerKids = new timerStorage();
		timerStorage timerBirds = new timerStorage();

		int numsounds_loops;
		int numsounds_Dogs;
		int numsounds_Train;

		String[] filepathLoops;
		String[] filepathDogs;
		String[] filepathTrain;

		Sample[] samplesLoop;
		Sample[] samplesDogs;
		Sample[] samplesTrain;

		IntList dog_Order, train_Order;

		int indexChien = 0;
		int indexTrain = 0;

		/**
		 * Times in millis() after which the next dog or train may play.
		 */
		int nextChienTimer;
		int nextTrainTimer;

		/**
		 * Open state this frame and at the last edge; comparing them fires each fade once per
		 * opening or closing.
		 */
		boolean windowOpened = false;
		boolean lastWindowState = false;

		/**
		 * firstdog makes the first dog come 3 s after the first opening; later openings wait 15 to
		 * 20 s.
		 */
		boolean fadeIn, fadeOut, firstdog;

		Page2() {

			firstdog = true;
			numsounds_loops = 4;
			numsounds_Dogs = 3;
			numsounds_Train = 2;

			squares = new Square[2];
			filepathLoops = new String[numsounds_loops];
			filepathDogs = new String[numsounds_Dogs];
			filepathTrain = new String[numsounds_Train];
			samplesLoop = new Sample[numsounds_loops];
			samplesDogs = new Sample[numsounds_Dogs];
			samplesTrain = new Sample[numsounds_Train];

			// create the squares

			squares[0] = new Square(width / 2 - 80, height / 2 - 100, 70, 1, page2OSC_computed, 0,
					0, 2);
			// Two 70 px windows side by side, ids 1 and 2, reading the min pairs from /page2.
			squares[1] = new Square(width / 2 + 10, height / 2 - 100, 70, 2, page2OSC_computed, 1,
					0, 2);

			// liste soundfiles
			filepathLoops[0] = sketchPath() + "/data/P2/PLANCHE02_BoucleOcean.wav";
			filepathLoops[1] = sketchPath() + "/data/P2/PLANCHE02_BoucleOcean2.wav";
			filepathLoops[2] = sketchPath() + "/data/P2/PLANCHE02_boucleoiseauxdemer.wav";
			filepathLoops[3] = sketchPath() + "/data/P2/PLANCHE02_ambianceenfants.wav";

			filepathDogs[0] = sketchPath() + "/data/P2/PLANCHE02_chien1.wav";
			filepathDogs[1] = sketchPath() + "/data/P2/PLANCHE02_chien2.wav";
			filepathDogs[2] = sketchPath() + "/data/P2/PLANCHE02_chien3.wav";

			filepathTrain[0] = sketchPath() + "/data/P2/PLANCHE02_Train.wav";
			filepathTrain[1] = sketchPath() + "/data/P2/PLANCHE02_Train2.wav";

			// All four loops start now at volume 0 and keep running for the page's lifetime.
			initAndStartLoops();

			// Replaced at the first opening; dogs and trains play only while a window is open.
			nextChienTimer = millis() + 3000;
			nextTrainTimer = millis() + (int) (random(20000, 35000));

			dog_Order = new IntList();
			for (int i = 0; i < numsounds_Dogs; i++) {
				dog_Order.append(i);
			}
			dog_Order.shuffle();

			train_Order = new IntList();
			for (int i = 0; i < numsounds_Train; i++) {
				train_Order.append(i);
			}
			train_Order.shuffle();

			// No fade-in starts here, so the master stays at 0 from reset and the page is silent
			// until a window opens. masterZero is cleared directly because no fade-in callback
			// will clear it.
			player.masterZero = false;

		}

		public void draw() {
			int score = 0;
			for (int i = 0; i < squares.length; i++) {
				squares[i].draw();
				if (squares[i].checkMouseOver() > 0) {
					score++;
				}
			}

			// Either touched window counts as open.
			if (score > 0) {
				windowOpened = true;
			} else
				windowOpened = false;

			if (windowOpened == true) {
				if (lastWindowState == false) {
					println("Fade in");
					// No callback, so masterZero stays false and window fades never trigger the
					// page switch in end().
					player.masterFadeIn(1.f, timeFadeInOut, false);
					fadeIn = true;
					if (firstdog == true) {
						nextChienTimer = millis() + 3000;
						firstdog = false;
					} else
						nextChienTimer = millis() + (int) (random(15000, 20000));

					nextTrainTimer = millis() + (int) (random(20000, 35000));
					lastWindowState = windowOpened;
				}

			} else if (windowOpened == false && lastWindowState == true) {
				// Falling edge: both windows closed; a 2 s fade to 0, also without a callback.
				println("Fade out");
				fadeOut = true;
				player.masterFadeOut(0.f, timeFadeInOut, false);
				lastWindowState = windowOpened;
			}

			// chiens

			if (windowOpened == true) {
				// Next dog in 2 to 25 s. The order is reshuffled after its last entry and the
				// index then wraps; e.g. indexChien 2 becomes 3, the order is reshuffled, and 3 %
				// 3 gives 0.
				if (millis() > nextChienTimer) {
					nextChienTimer = millis() + (int) (random(2000, 25000));
					// Dog and train samples are fetched by path when played rather than loaded in
					// the constructor.
					Sample dogSample = SampleManager.sample(filepathDogs[dog_Order.get(indexChien)]);
					player.playSample(dogSample, 0.f);
					println("Play Chien ", dog_Order.get(indexChien)); 
					indexChien++;
					if (indexChien == numsounds_Dogs)
						dog_Order.shuffle();
					indexChien = indexChien % numsounds_Dogs;

				}

				if (millis() > nextTrainTimer) {
					// Next train in 40 to 60 s, using the same shuffle-and-wrap scheme over two
					// sounds.
					nextTrainTimer = millis() + (int) (random(40000, 60000));
					Sample trainSample = SampleManager.sample(filepathTrain[train_Order.get(indexTrain)]);
					player.playSample(trainSample, 0.f);
					println("Play Train ", train_Order.get(indexTrain)); 
					indexTrain++;
					if (indexTrain == numsounds_Train)
						train_Order.shuffle();
					indexTrain = indexTrain % numsounds_Train;
				}
			}

			// ocean1
			if (millis() > timerOcean1.delay) {
				// Each loop gets a new random target when its own timer passes: slot 0 gets 0.2 to
				// 0.65, slot 1 gets 0.4 to 0.8, slot 2 gets 0.75 to 1, slot 3 gets 0.2 to 0.5.
				updateVolLoop(0, 0.2f, 0.65f, timerOcean1);
			}
			if (millis() > timerOcean2.delay) {
				updateVolLoop(1, 0.4f, 0.8f, timerOcean2);
			}
			if (millis() > timerKids.delay) {
				updateVolLoop(2, 0.75f, 1.f, timerKids);
			}
			if (millis() > timerBirds.delay) {
				updateVolLoop(3, 0.2f, 0.5f, timerBirds);
			}

		}

		/**
		 * Fades one loop slot to a random volume over 5 to 7 s.
		 */
		public void updateVolLoop(int loop, float minVol, float maxVol, timerStorage timer) {
			float theVol = random(minVol, maxVol);
			int newTimer = (int) (random(5000, 7000));
			player.loopFade(loop, theVol, newTimer);
			// Sets the next change 200 ms after the fade ends, by which time loopFade accepts a
			// new segment; e.g. a 6000 ms fade at time t sets the delay to t + 6200.
			timer.delay = millis() + newTimer + 200;
			println(theVol, newTimer, timer, millis());
		}

		public void initAndStartLoops() {

			for (int i = 0; i < filepathLoops.length; i++) {
				samplesLoop[i] = SampleManager.sample(filepathLoops[i]);
				player.playLoop(samplesLoop[i], i);
				player.loopVolSet(i, 0);

			}

			// Due now, so the first draw re-randomises all four loops.
			timerOcean1.delay = millis();
			timerOcean2.delay = millis();
			timerKids.delay = millis();
			timerBirds.delay = millis();

		}

		public void end() {

			player.masterFadeOut(0.f, 1000, true);

		}

		class timerStorage {
			int delay;
		}

	}

	/**
	 * Two jump pads. Each new press plays a sound panned to the pad's side. From the 20th press a
	 * song starts once, and each press raises the master to full, after which it sinks to 25% and
	 * then to 0 unless another press comes.
	 */
	class Page3 {
	
		Square[] squares;
		int numsounds_shortSounds;
		int numsounds_longSounds;

		String[] pathShortSounds;
		String[] pathLongSounds;
		
		int indexShort;

		Sample[] samplesShortSounds;
		Sample[] samplesLongSounds;
		String pathSong;
		Sample songSample;
		Sample sampleSong;
		
		
		boolean songStarted = false;
		/**
		 * Base interval in ms for the decay: the 25% step waits more than delta, the step to 0
		 * more than delta*2.
		 */
		int delta = 2000;
		
		IntList sounds_Order;

		/**
		 * Presses so far; it picks between short sounds, long sounds and the song.
		 */
		int nberJumps = 0;

		boolean pressed = false;
		boolean lastPressed = false;
		/**
		 * -1 for pad 1 and 1 for pad 2. It pans the whole mix, because the Player's panner comes
		 * after the master gain.
		 */
		int panning = 0;

		boolean halfway = false;
		boolean ended = false;
		/**
		 * Reference time for the decay, set 3 s ahead of the press so the first step waits longer.
		 */
		long timerSong;

		Page3() {
			numsounds_shortSounds = 12;
			numsounds_longSounds = 12;

			indexShort = 0;
			
			squares = new Square[2];
			pathShortSounds = new String[numsounds_shortSounds];
			pathLongSounds = new String[numsounds_longSounds];

			samplesShortSounds = new Sample[numsounds_shortSounds];
			samplesLongSounds = new Sample[numsounds_longSounds];

			// create the squares

			squares[0] = new Square(width / 2 - 150, height / 2 - 80, 140, 1, page3OSC_computed, 0,
					0, 3);
			// 140 px pads reading the max pairs from /page3: id 1 on the left, id 2 on the right.
			squares[1] = new Square(width / 2 + 10, height / 2 - 80, 140, 2, page3OSC_computed, 1,
					0, 3);

			// liste short soundfiles
			pathShortSounds[0] = sketchPath() + "/data/P3/COURT/CLAVEMONO-01.wav";
			pathShortSounds[1] = sketchPath() + "/data/P3/COURT/CLOCHE1MONO-01.wav";
			pathShortSounds[2] = sketchPath() + "/data/P3/COURT/CLOCHE2MONO.wav";
			pathShortSounds[3] = sketchPath() + "/data/P3/COURT/CONGASMONO-01.wav";
			pathShortSounds[4] = sketchPath() + "/data/P3/COURT/CRESSELLEMONO-01.wav";
			pathShortSounds[5] = sketchPath() + "/data/P3/COURT/GUITARE.wav";
			pathShortSounds[6] = sketchPath() + "/data/P3/COURT/SIFFLET.wav";
			pathShortSounds[7] = sketchPath() + "/data/P3/COURT/SNAP.wav";
			pathShortSounds[8] = sketchPath() + "/data/P3/COURT/STOMP.wav";
			pathShortSounds[9] = sketchPath() + "/data/P3/COURT/TAMBOURINMONO-01.wav";
			pathShortSounds[10] = sketchPath() + "/data/P3/COURT/TRIANGLEMONO-01.wav";
			pathShortSounds[11] = sketchPath() + "/data/P3/COURT/TRIANGLEMONO2.wav";

			// liste long soundfiles
			pathLongSounds[0] = sketchPath() + "/data/P3/LONG/BASSE1MONO-01.wav";
			pathLongSounds[1] = sketchPath() + "/data/P3/LONG/BASSE2MONO.wav";
			pathLongSounds[2] = sketchPath() + "/data/P3/LONG/CLAVE2MONO-01.wav";
			pathLongSounds[3] = sketchPath() + "/data/P3/LONG/CLAVIER.wav";
			pathLongSounds[4] = sketchPath() + "/data/P3/LONG/CLAVIERPERCU.wav";
			pathLongSounds[5] = sketchPath() + "/data/P3/LONG/GUITARE2.wav";
			pathLongSounds[6] = sketchPath() + "/data/P3/LONG/PATTERN1.wav";
			pathLongSounds[7] = sketchPath() + "/data/P3/LONG/PATTERN1B.wav";
			pathLongSounds[8] = sketchPath() + "/data/P3/LONG/PATTERNC.wav";
			pathLongSounds[9] = sketchPath() + "/data/P3/LONG/PATTERND.wav";
			pathLongSounds[10] = sketchPath() + "/data/P3/LONG/SIFFLETPERCU.wav";
			pathLongSounds[11] = sketchPath() + "/data/P3/LONG/PATTERNE.wav";

			for (int i = 0; i < samplesShortSounds.length; i++) {
				samplesShortSounds[i] = SampleManager.sample(pathShortSounds[i]);
			}

			for (int i = 0; i < samplesLongSounds.length; i++) {
				samplesLongSounds[i] = SampleManager.sample(pathLongSounds[i]);
			}
			
			// pre setup the song
			
			pathSong = sketchPath() + "/data/P3/KAPI.wav";
			songSample = SampleManager.sample(pathSong);
			
			// create intList & shuffle 
			
			sounds_Order = new IntList();
			for (int i = 0; i < numsounds_shortSounds; i++) {
				sounds_Order.append(i);
			}
			
			// One shuffled order of indexes 0 to 11 serves both the short and the long list.
			// indexShort wraps at 10, so each round uses only the first 10 entries.
			sounds_Order.shuffle();
			
			player.masterFadeIn(1.f, 500, true);
			
		

		}

		public void draw() {
			int score = 0;
			for (int i = 0; i < squares.length; i++) {
				squares[i].draw();
				if (squares[i].checkMouseOver() != 0) {
					// score takes the id of the last touched pad, not a sum, so when both pads are
					// touched pad 2 wins and the pan goes right.
					score = squares[i].checkMouseOver();
				}
			}

			if (score > 0) {
				pressed = true;

				if (score == 1) {
					panning = -1;
				} else if (score == 2) {
					panning = 1;
				}
			} else {
				pressed = false;
				if (lastPressed == true) {
					lastPressed = false;
				}
			}

			// Rising edge: one action per press.
			if (pressed == true && lastPressed == false) {
				print("Jump! n°" + nberJumps + " ");
				
				print(" panning " + panning + " ");

				// Counted before the tests, so the first press is jump 1.
				nberJumps++;
				halfway = false;

				// burst of sound

				if (nberJumps < 20) {
					
					Sample mySample;
					
					// Presses 1 to 9 use the short sounds and presses 10 to 19 the long ones, both
					// picked through the same order.
					if(nberJumps < 10 ){
						mySample = samplesShortSounds[sounds_Order.get(indexShort)];
					} else {
						mySample = samplesLongSounds[sounds_Order.get(indexShort)];
					}
					
					indexShort++;
					// After 10 sounds the index returns to 0 and the order is reshuffled; e.g. the
					// 10th sound uses position 9, then resets.
					if(indexShort == 10){
						indexShort = 0;
						sounds_Order.shuffle();
						println("Shuffle");
					}
					player.playSample(mySample, panning);
				}
				// play the main song and start counting for the decrescendo
				else {
					// masterFadeOut only adds a segment, so with 1.0 it raises the master to full
					// over 1 s, without a callback.
					player.masterFadeOut(1.f,1000,false);
					halfway = false;
					timerSong = millis()+3000;
					// The song starts only once; later presses only restore the volume and restart
					// the decay.
					if(songStarted == false){
						player.playSample(songSample, panning);
						songStarted = true;
					}
					
				}

				lastPressed = true;

			}

			if(songStarted == true){
				// Runs every frame and keeps the pan on the side of the last pressed pad,
				// replacing the pan that playSample set.
				player.setPanner(panning);

				// fade out to 25%, then to 0%
				if (millis()-timerSong > delta*2 && halfway == true) {
					println("2");
					player.masterFadeOut(0.f,1000, false);
					timerSong = millis()+2000;
				}

				else if (millis()-timerSong > delta && halfway == false) {
					println("1");
					player.masterFadeOut(0.25f,1000,false);
					timerSong = millis()+2000;
					halfway = true;
				}
				

			}

		}

		public void end() {

			player.masterFadeOut(0.f, 1000, true);

		}

	}

	/**
	 * Three stepping stones in mud. Each new press plays the next mud splotch. A frog may also
	 * play after more than six splotches, and the first press 30 s after the page was built plays
	 * one if none has played yet.
	 */
	class Page4 {

		Square[] squares;

		SoundFile[] splotchs;
		SoundFile[] frog;

		int numsounds_splotchs = 9;
		int numsounds_frog = 3;

		IntList splotchs_Order;
		IntList frog_Order;

		int indexSplotchs = 0;
		int indexFrog = 0;

		boolean isPressed = false;
		boolean lastPressed = false;

		String[] filepathSplotchs = new String[numsounds_splotchs];
		String[] filepathFrogs = new String[numsounds_frog];
		Sample[] samplesSplotchs = new Sample[numsounds_splotchs];
		Sample[] samplesFrogs = new Sample[numsounds_frog];

		boolean firstFrog = false;
		/**
		 * Milliseconds after construction before the guaranteed first frog.
		 */
		long timerFrog = 30000;
		long start;

		/**
		 * random(20) above 15 is about a one-in-four chance. It is tried only when more than
		 * minSplotchs splotches have played since the last dice frog.
		 */
		int chanceFrog = 20;
		int divFrog = 15;
		int splotchsFrog = 0;
		int minSplotchs = 6;
		boolean ended = false;

		Page4() {

			squares = new Square[3];

			// create the squares

			squares[0] = new Square(width / 2 - 150, height / 2 + 50, 150, 1, page4OSC, 2, 0, 4);
			// Stones shrink towards the top (150, 75, 35 px); ids 1, 2 and 3 read page4OSC indexes
			// 2, 1 and 0.
			squares[1] = new Square(width / 2 - 50, height / 2 - 100, 75, 2, page4OSC, 1, 0, 4);
			squares[2] = new Square(width / 2 + 20, height / 2 - 200, 35, 3, page4OSC, 0, 0, 4);

			// liste soundfiles
			filepathSplotchs[0] = sketchPath() + "/data/P4/PLANCEH04_Boue3.wav";
			filepathSplotchs[1] = sketchPath() + "/data/P4/PLANCHE04_boue1.wav";
			filepathSplotchs[2] = sketchPath() + "/data/P4/PLANCHE04_boue5.wav";
			filepathSplotchs[3] = sketchPath() + "/data/P4/PLANCHE04_boue7.wav";
			filepathSplotchs[4] = sketchPath() + "/data/P4/PLANCHE04_boue8.wav";
			filepathSplotchs[5] = sketchPath() + "/data/P4/PLANCHE04_boue9.wav";
			filepathSplotchs[6] = sketchPath() + "/data/P4/PLANCHE04_Boue2.wav";
			filepathSplotchs[7] = sketchPath() + "/data/P4/PLANCHE04_Boue4.wav";
			filepathSplotchs[8] = sketchPath() + "/data/P4/PLANCHE04_boue10.wav";

			filepathFrogs[0] = sketchPath() + "/data/P4/PLANCHE04_grenouille1.wav";
			filepathFrogs[1] = sketchPath() + "/data/P4/PLANCHE04_grenouille2.wav";
			filepathFrogs[2] = sketchPath() + "/data/P4/PLANCHE04_grenouille plonge.wav";

			for (int i = 0; i < numsounds_splotchs; i++) {
				samplesSplotchs[i] = SampleManager.sample(filepathSplotchs[i]);
			}

			for (int i = 0; i < numsounds_frog; i++) {
				samplesFrogs[i] = SampleManager.sample(filepathFrogs[i]);
			}

			splotchs_Order = new IntList();
			for (int i = 0; i < numsounds_splotchs; i++) {
				splotchs_Order.append(i);
			}

			splotchs_Order.shuffle();

			frog_Order = new IntList();
			for (int i = 0; i < numsounds_frog; i++) {
				frog_Order.append(i);
			}

			frog_Order.shuffle();

			start = millis();

			player.masterFadeIn(1.f, 500, true);

		}

		public void draw() {

			int score = 0;
			for (int i = 0; i < squares.length; i++) {
				squares[i].draw();
				if (squares[i].checkMouseOver() != 0) {
					score++;
				}
			}

			if (score > 0) {
				isPressed = true;
			} else {
				isPressed = false;
				if (lastPressed == true) {
					lastPressed = false;
				}
			}

			// Rising edge: one splotch per press, whichever stone is touched.
			if (isPressed == true && lastPressed == false) {

				// Advanced before playing, so the first round plays positions 1 to 8, and position
				// 0 plays only after the reshuffle.
				indexSplotchs++;
				if (indexSplotchs == numsounds_splotchs) {
					indexSplotchs = 0;
					splotchs_Order.shuffle();
				}

				float dice = random(chanceFrog);

				// Dice frog; it resets the splotch count so the next chance needs more than six
				// new splotches.
				if (dice > divFrog && splotchsFrog > minSplotchs) {
					playFrog(frog_Order.get(indexFrog));
					firstFrog = true;
					println("Frog n° " + frog_Order.get(indexFrog));
					indexFrog++;
					splotchsFrog = 0;
				}

				// Guaranteed frog on the first press at least 30 s after construction, if the dice
				// has not played one; it leaves splotchsFrog as it is.
				if (millis() > start + timerFrog && firstFrog == false) {
					println("first Frog");
					playFrog(frog_Order.get(indexFrog));
					firstFrog = true;
					indexFrog++;
				}

				// Shared wrap for both frog branches: after the third frog the order is
				// reshuffled.
				if (indexFrog == numsounds_frog) {
					indexFrog = 0;
					frog_Order.shuffle();
				}

				playSplotch(splotchs_Order.get(indexSplotchs));
				splotchsFrog++;
				lastPressed = true;
				println("Splotch n° " + splotchs_Order.get(indexSplotchs));
			}

		}

		public void end() {

			player.masterFadeOut(0.f, 1000, true);

		}

		public void playFrog(int index) {
			player.playSample(samplesFrogs[index], 0.f);
		}

		public void playSplotch(int index) {
			player.playSample(samplesSplotchs[index], 0.f);
		}

	}

	/**
	 * Three footstep zones over two ambient loops and an ocean loop at 25%. Zones 1 and 2 fade
	 * loop slots 0 and 1 out at the start of a run; zone 3 fades them in and can add a seagull
	 * call. Pressing one zone resets the other two counters, so changing zones starts a new run.
	 */
	class Page5 {

		Square[] squares;

		int num_Steps = 12;
		int num_Mouettes = 4;

		String[] pathStepsZone1;
		String[] pathStepsZone2;
		String[] pathStepsZone3;

		String[] pathMouettes;

		Sample[] samplesStepsZone1;
		Sample[] samplesStepsZone2;
		Sample[] samplesStepsZone3;

		Sample[] samplesMouettes;

		String pathBoucleChien, pathBoucleMouettes, pathOcean;
		Sample sampleBoucleChien, sampleBoucleMouettes, sampleOcean;

		/**
		 * Press counters for each zone since that zone's run began.
		 */
		int indexButton1, indexButton2, indexButton3 = 0;

		/**
		 * Shuffled positions 0 to 5, shared by all three zones and reshuffled whenever a counter
		 * is at a multiple of 6.
		 */
		IntList steps_Order;
		IntList seagull_Order;

		boolean Button1Pressed, Button2Pressed, Button3Pressed = false;
		/**
		 * Touch state from the last frame for each zone, so a held touch plays only one step.
		 */
		boolean lastButton1Pressed, lastButton2Pressed, lastButton3Pressed = false;

		boolean ended = false;
		Page5() {

			squares = new Square[3];
			pathStepsZone1 = new String[num_Steps];
			pathStepsZone2 = new String[num_Steps];
			// Zone 3 has only six steps, half of the other zones.
			pathStepsZone3 = new String[num_Steps / 2];
			pathMouettes = new String[num_Mouettes];
			samplesStepsZone1 = new Sample[num_Steps];
			samplesStepsZone2 = new Sample[num_Steps];
			samplesStepsZone3 = new Sample[num_Steps / 2];
			samplesMouettes = new Sample[num_Mouettes];

			// create the squares

			squares[0] = new Square(width / 2 - 100, height / 2 + 100, 200, 1, page5OSC, 0, 0, 5);
			// Ids 1, 2 and 3 read page5OSC indexes 0, 1 and 2; sizes 200, 140 and 60 px from
			// bottom to top.
			squares[1] = new Square(width / 2 - 70, height / 2 - 90, 140, 2, page5OSC, 1, 0, 5);
			squares[2] = new Square(width / 2 - 30, height / 2 - 200, 60, 3, page5OSC, 2, 0, 5);

			// liste steps Zone 1
			pathStepsZone1[0] = sketchPath() + "/data/P5/1A.wav";
			pathStepsZone1[1] = sketchPath() + "/data/P5/1B.wav";
			pathStepsZone1[2] = sketchPath() + "/data/P5/1C.wav";
			pathStepsZone1[3] = sketchPath() + "/data/P5/1D.wav";
			pathStepsZone1[4] = sketchPath() + "/data/P5/1E.wav";
			pathStepsZone1[5] = sketchPath() + "/data/P5/1F.wav";
			pathStepsZone1[6] = sketchPath() + "/data/P5/2A.wav";
			pathStepsZone1[7] = sketchPath() + "/data/P5/2B.wav";
			pathStepsZone1[8] = sketchPath() + "/data/P5/2C.wav";
			pathStepsZone1[9] = sketchPath() + "/data/P5/2D.wav";
			pathStepsZone1[10] = sketchPath() + "/data/P5/2E.wav";
			pathStepsZone1[11] = sketchPath() + "/data/P5/2F.wav";
			// liste steps Zone 2
			pathStepsZone2[0] = sketchPath() + "/data/P5/3A.wav";
			pathStepsZone2[1] = sketchPath() + "/data/P5/3B.wav";
			pathStepsZone2[2] = sketchPath() + "/data/P5/3C.wav";
			pathStepsZone2[3] = sketchPath() + "/data/P5/3D.wav";
			pathStepsZone2[4] = sketchPath() + "/data/P5/3E.wav";
			pathStepsZone2[5] = sketchPath() + "/data/P5/3F.wav";
			pathStepsZone2[6] = sketchPath() + "/data/P5/4A.wav";
			pathStepsZone2[7] = sketchPath() + "/data/P5/4B.wav";
			pathStepsZone2[8] = sketchPath() + "/data/P5/4C.wav";
			pathStepsZone2[9] = sketchPath() + "/data/P5/4D.wav";
			pathStepsZone2[10] = sketchPath() + "/data/P5/4E.wav";
			pathStepsZone2[11] = sketchPath() + "/data/P5/4F.wav";
			// liste steps Zone 3
			pathStepsZone3[0] = sketchPath() + "/data/P5/5A.wav";

			pathStepsZone3[1] = sketchPath() + "/data/P5/5B.wav";
			pathStepsZone3[2] = sketchPath() + "/data/P5/5C.wav";
			pathStepsZone3[3] = sketchPath() + "/data/P5/5D.wav";
			pathStepsZone3[4] = sketchPath() + "/data/P5/5E.wav";
			pathStepsZone3[5] = sketchPath() + "/data/P5/5F.wav";

			pathMouettes[0] = sketchPath() + "/data/P5/Mouette1.wav";
			pathMouettes[1] = sketchPath() + "/data/P5/Mouette2.wav";
			pathMouettes[2] = sketchPath() + "/data/P5/Mouette3.wav";
			pathMouettes[3] = sketchPath() + "/data/P5/Mouette4.wav";
			pathBoucleChien = sketchPath() + "/data/P5/Chien.wav";
			pathBoucleMouettes = sketchPath() + "/data/P5/BoucleMouettes.wav";
			pathOcean = sketchPath() + "/data/P5/BoucleOcean.wav";

			for (int i = 0; i < num_Steps; i++) {
				samplesStepsZone1[i] = SampleManager.sample(pathStepsZone1[i]);
			}

			for (int i = 0; i < num_Steps; i++) {
				samplesStepsZone2[i] = SampleManager.sample(pathStepsZone2[i]);
			}

			for (int i = 0; i < num_Steps / 2; i++) {
				samplesStepsZone3[i] = SampleManager.sample(pathStepsZone3[i]);
			}

			for (int i = 0; i < num_Steps / 2; i++) {
				samplesStepsZone3[i] = SampleManager.sample(pathStepsZone3[i]);
			}

			for (int i = 0; i < num_Mouettes; i++) {
				samplesMouettes[i] = SampleManager.sample(pathMouettes[i]);
			}

			sampleBoucleChien = SampleManager.sample(pathBoucleChien);
			sampleBoucleMouettes = SampleManager.sample(pathBoucleMouettes);
			sampleOcean = SampleManager.sample(pathOcean);

			steps_Order = new IntList();

			for (int i = 0; i < 6; i++) {
				steps_Order.append(i);
			}

			steps_Order.shuffle();

			seagull_Order = new IntList();

			for (int i = 0; i < num_Mouettes; i++) {
				seagull_Order.append(i);
			}

			seagull_Order.shuffle();

			// The loops start before the master fade-in, so they come in with it.
			startSoundFiles();

			player.masterFadeIn(1.f, 1000, true);
		}

		public void draw() {
			Button1Pressed = false;
			Button2Pressed = false;
			Button3Pressed = false;

			for (int i = 0; i < squares.length; i++) {
				squares[i].draw();
			}

			if (squares[0].checkMouseOver() == 1) {

				if (lastButton1Pressed == false) {
					// Pressing zone 1 ends any run on zones 2 and 3.
					indexButton2 = 0;
					indexButton3 = 0;
					Button1Pressed = true;
					// Reshuffles at the start of each group of six presses.
					if (indexButton1 % 6 == 0)
						steps_Order.shuffle();

					int sampleToPlay = steps_Order.get(indexButton1 % 6);

					// The first six presses of a run use steps 0 to 5 and all later presses steps
					// 6 to 11; e.g. counter 8 takes position 2 of the order, plus 6.
					if (indexButton1 < 6) {
						player.playSample(samplesStepsZone1[sampleToPlay], 0.f);
					} else {
						player.playSample(samplesStepsZone1[sampleToPlay + 6], 0.f);
					}

					// Only the first press of a run fades loop slots 0 and 1 to 0; loopFade drops
					// the call if a fade is still running.
					if (indexButton1 == 0) {
						player.loopFade(0, 0, 1000);
						player.loopFade(1, 0, 1000);
					}
					indexButton1++;
					lastButton1Pressed = true;
				}

			} else {
				Button1Pressed = false;
				lastButton1Pressed = false;
			}

			if (squares[1].checkMouseOver() == 2) {

				if (lastButton2Pressed == false) {
					// Pressing zone 2 ends any run on zones 1 and 3.
					indexButton1 = 0;
					indexButton3 = 0;
					Button2Pressed = true;
					if (indexButton2 % 6 == 0)
						steps_Order.shuffle();

					int sampleToPlay = steps_Order.get(indexButton2 % 6);

					if (indexButton2 < 6) {
						player.playSample(samplesStepsZone2[sampleToPlay], 0.f);
					} else {
						player.playSample(samplesStepsZone2[sampleToPlay + 6], 0.f);
					}

					if (indexButton2 == 0) {
						player.loopFade(0, 0, 1000);
						player.loopFade(1, 0, 1000);
					}

					indexButton2++;
					lastButton2Pressed = true;
				}

			} else {
				Button2Pressed = false;
				lastButton2Pressed = false;
			}

			if (squares[2].checkMouseOver() == 3) {

				if (lastButton3Pressed == false) {
					// Pressing zone 3 ends any run on zones 1 and 2.
					indexButton1 = 0;
					indexButton2 = 0;
					Button3Pressed = true;

					if (indexButton3 % 6 == 0)
						steps_Order.shuffle();

					int sampleToPlay = steps_Order.get(indexButton3 % 6);

					// Zone 3 always draws from its six steps, with no second half.
					player.playSample(samplesStepsZone3[sampleToPlay], 0.f);

					if (indexButton3 == 0) {
						// The first press of a zone-3 run brings loop slots 0 and 1 back up to
						// full over 1 s.
						player.loopFade(0, 1, 1000);
						player.loopFade(1, 1, 1000);
					}

					// On every sixth press, at counter 3 mod 6, a seagull plays with a chance of
					// about one half; the four seagulls take turns in a shuffled order.
					if (indexButton3 % 6 == 3) {
						if (random(10) > 5) {
							player.playSample(samplesMouettes[seagull_Order.get(indexButton3 / 6 % num_Mouettes)], 0.f);
							println("Moouettes");
						}
						// Reshuffles after the last seagull of a round; e.g. indexButton3 = 21
						// gives 21 / 6 = 3, and 3 % 4 = 3.
						if (indexButton3 / 6 % num_Mouettes == num_Mouettes - 1)
							seagull_Order.shuffle();
					}

					indexButton3++;
					lastButton3Pressed = true;
				}

			} else {
				Button3Pressed = false;
				lastButton3Pressed = false;
			}

		}

		public void end() {

			player.masterFadeOut(0.f, 1000, true);

		}
		/**
		 * Slots 0 and 1 start silent; slot 2 fades from 1, where reset left it, down to 0.25 over
		 * 1 s.
		 */
		public void startSoundFiles() {

			player.playLoop(sampleBoucleChien, 0);
			player.playLoop(sampleBoucleMouettes, 1);
			player.playLoop(sampleOcean, 2);

			player.loopVolSet(0, 0);
			player.loopVolSet(1, 0);
			player.loopFade(2, .25f, 1000);

		}

	}

	/**
	 * A 6 by 7 grid. A change in the touched cells counts as movement and fades the boat loop up;
	 * 2 s without a change fades it down. While movement lasts, shuffled event sounds play one
	 * after another, and the seventh turn plays a song once instead.
	 */
	class Page6 {

		int rows = 7;
		int cols = 6;
		/**
		 * 800 / 8 gives 100 px cells, a 100 px left margin and, halved below, a 50 px top margin.
		 */
		int square_Width = width / 8;
		int offset = width / 8;

		/**
		 * Indexed [column][row].
		 */
		Square[][] squares = new Square[cols][rows];

		int numsounds_events = 9;
		String filepathBoat;
		String filepathSong;

		String[] filepathEvents = new String[numsounds_events];
		Sample sampleBoat, sampleSong;
		Sample[] samplesEvents = new Sample[numsounds_events];

		IntList events_Order;

		float nextTimer = 0;
		float lastUpdate = 0;

		int scoreTouched;
		int lastScoreTouched;
		int lastMove = 0;
		int delta = 2000;
		int nextEvent = 0;
		int indexEvent = 0;
		boolean songAlreadyPlayed = false;

		boolean moving = false;
		boolean lastStateMoving;

		boolean ended = false;

		Page6() {

			// create the grid

			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < rows; j++) {
					// Cell (i, j) reads page6OSC_computed[i + j*6], the layout oscEvent writes,
					// and its id is one more; e.g. i = 4, j = 2 reads index 16, has id 17 and
					// top-left (500, 250).
					squares[i][j] = new Square(offset + i * square_Width, offset/2 + j * square_Width,
							square_Width, 1 + (i + j * cols), page6OSC_computed, i + j * cols, 0, 6);
				}
			}

			// liste soundfiles

			filepathBoat = sketchPath() + "/data/P6/PLANCHE06_boucleclapotisbateau.wav";
			filepathSong = sketchPath() + "/data/P6/MARINS.wav";
			
			filepathEvents[0] = sketchPath() + "/data/P6/PLANCHE06avion.wav";
			filepathEvents[1] = sketchPath() + "/data/P6/PLANCHE06Baleines.wav";
			filepathEvents[2] = sketchPath() + "/data/P6/PLANCHE06Cormorants.wav";
			filepathEvents[3] = sketchPath() + "/data/P6/PLANCHE06Dauphins.wav";
			filepathEvents[4] = sketchPath() + "/data/P6/PLANCHE06Fousdebassan.wav";
			filepathEvents[5] = sketchPath() + "/data/P6/PLANCHE06Grossevague.wav";
			filepathEvents[6] = sketchPath() + "/data/P6/PLANCHE06Paquebot.wav";
			filepathEvents[7] = sketchPath() + "/data/P6/PLANCHE06Ploufaboiement.wav";
			filepathEvents[8] = sketchPath() + "/data/P6/PLANCHE06ploufgrognement.wav";
			
			sampleBoat = SampleManager.sample(filepathBoat);
			sampleSong = SampleManager.sample(filepathSong);

			for (int i = 0; i < numsounds_events; i++) {
				samplesEvents[i] = SampleManager.sample(filepathEvents[i]);
			}
			
			
			events_Order = new IntList();
			for (int i = 0; i < numsounds_events; i++) {
				events_Order.append(i);
			}

			events_Order.shuffle();
			
			// The first event is due 2 to 5 s after construction but plays only once movement
			// starts.
			nextEvent = millis()+(int)(random(2000,5000));
			// The boat loop runs from the start at volume 0; movement fades it.
			player.playLoop(sampleBoat, 0);
			player.loopVolSet(0, 0);
			
			player.masterFadeIn(1.f, 500, true);
			
		}

		public void draw() {
			scoreTouched = 0;

			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < rows; j++) {
					squares[i][j].draw();
					if (squares[i][j].checkMouseOver() != 0) {
						// Sum of touched ids, as in Page1; movement is a change of this sum while
						// something is touched.
						scoreTouched += squares[i][j].checkMouseOver();
					}
				}
			}

			if (lastScoreTouched != scoreTouched && scoreTouched > 0) {

				lastMove = millis();
				moving = true;
				// Requested on every change; loopFade drops the call while an earlier fade is
				// still running.
				player.loopFade(0,1.f,1000);
			}
			if (millis() - lastMove > delta && moving == true) {
				
				moving = false;
				player.loopFade(0,0.f,1000);
			}

			// Events advance only while moving; a pause holds the schedule, and an overdue event
			// plays as soon as movement resumes.
			if (moving == true && millis() > nextEvent) {

				// The first time the index reaches 6 the song plays and the index stays put, so
				// the next turn plays the event at position 6.
				if(indexEvent == 6 && songAlreadyPlayed == false){
					player.playSample(sampleSong, 0.f);
					// getLength is in milliseconds, so the next event waits for the song to end
					// plus 2 to 3 s.
					nextEvent = (int) random(2000, 3000) + (int)sampleSong.getLength() + millis();
					songAlreadyPlayed = true;
				}
				
				
				else { println("Playing ", events_Order.get(indexEvent)); 
					player.playSample(samplesEvents[events_Order.get(indexEvent)], 0.f);
					// The next event waits for the current sound's length plus 2 to 5 s.
					nextEvent = (int) random(2000, 5000) + (int)samplesEvents[events_Order.get(indexEvent)].getLength() + millis();
					
					// Reshuffles when the last position plays; the modulo below then wraps the
					// index to 0.
					if (indexEvent == numsounds_events - 1) {
		            	events_Order.shuffle();
					}
					
		            indexEvent ++;
		            indexEvent = indexEvent%numsounds_events; 
				}
			}

			lastScoreTouched = scoreTouched;

		}

		public void end() {

			player.masterFadeOut(0.f, 1000, true);

		}

	}

	// Loop players and event players routed through a master gain and a panner
	class Player {

		/**
		 * Four looping slots. Each slot's volume comes from its own envelope through its own gain,
		 * and every gain feeds master.
		 */
		int nbrLoopPlayers = 4;
		SamplePlayer loopPlayers[] = new SamplePlayer[nbrLoopPlayers];
		Envelope loopEnvelopes[] = new Envelope[nbrLoopPlayers];
		Gain loopGains[] = new Gain[nbrLoopPlayers];
		/**
		 * True while no fade is running on that slot; loopFade sets it false and the fade's end
		 * callback sets it true again.
		 */
		boolean EnvelopeIsAvailable[] = new boolean[nbrLoopPlayers];

		/**
		 * Three one-shot slots at a fixed gain of 1, also feeding master.
		 */
		int nbrEventPlayers = 3;
		SamplePlayer eventPlayers[] = new SamplePlayer[nbrEventPlayers];
		Gain eventGains[] = new Gain[nbrEventPlayers];
		/**
		 * Cleared when a slot starts a sample and set again by that slot's end listener.
		 */
		boolean eventPlayerIsAvailable[] = new boolean[nbrEventPlayers];

		/**
		 * master's gain follows masterFade, and panner, placed after master, pans the whole mix.
		 */
		Envelope masterFade;
		Gain master;
		Panner panner;

		/**
		 * Set true when a fade-out with a callback ends and false when a fade-in with a callback
		 * ends; the applet's end() waits for true.
		 */
		boolean masterZero = false;

		Player() {

			masterFade = new Envelope(1.f);
			master = new Gain(ac, 1, masterFade);

			for (int i = 0; i < nbrLoopPlayers; i++) {

				// Each slot starts on blank.wav so the chain exists before a page supplies a real
				// sample.
				Sample blank = SampleManager.sample(sketchPath() + "/data/blank.wav");
				loopPlayers[i] = new SamplePlayer(ac, blank);
				// With kill-on-end off, players stay in the graph after their sample ends and can
				// be reused through setSample.
				loopPlayers[i].setKillOnEnd(false);
				loopPlayers[i].setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
				// Unpaused from the start, so a new sample needs only setSample and start.
				loopPlayers[i].pause(false);
				loopEnvelopes[i] = new Envelope(ac, 1.f);
				EnvelopeIsAvailable[i] = true;

				loopGains[i] = new Gain(ac, 1, loopEnvelopes[i]);
				loopGains[i].addInput(loopPlayers[i]); // gain inside the loop, to handle volume
				master.addInput(loopGains[i]); // connect gain to master
			}

			for (int i = 0; i < nbrEventPlayers; i++) {
				eventPlayerIsAvailable[i] = true;
				Sample blank = SampleManager.sample(sketchPath() + "/data/blank.wav");
				eventPlayers[i] = new SamplePlayer(ac, blank);
				eventPlayers[i].setKillOnEnd(false);
				// Event slots play their sample once and stop.
				eventPlayers[i].setLoopType(SamplePlayer.LoopType.NO_LOOP_FORWARDS);
				eventPlayers[i].pause(false);
				eventGains[i] = new Gain(ac, 1);
				eventGains[i].addInput(eventPlayers[i]);
				master.addInput(eventGains[i]);
			}

			// Chain: players to gains to master to panner to the audio output.
			panner = new Panner(ac);
			panner.addInput(master);
			ac.out.addInput(panner);
			// Silent until a page fades the master in.
			masterFade.setValue(0.f);

		}

		/**
		 * Sets the pan for the whole mix, then puts the sample on the first free event slot,
		 * rewinds it and starts it. When all three slots are busy the sample is not played. Each
		 * slot's end listener frees that slot when its sample finishes.
		 */
		public void playSample(Sample theSample, float thePanSetting) {
			panner.setPos(thePanSetting);
			for (int i = 0; i < nbrEventPlayers; i++) {
				if (eventPlayerIsAvailable[i] == true) {

					println("Set Sample: " + theSample + "to player " + i);
					eventPlayers[i].setSample(theSample);
					eventPlayers[i].setToLoopStart();
					eventPlayers[i].start();
					eventPlayerIsAvailable[i] = false;

					// One listener per slot index, each freeing its own flag.
					switch(i){

					case 0:
						eventPlayers[i].setEndListener(new Bead() {
							public void messageReceived(Bead message) {
								eventPlayerIsAvailable[0] = true;
							}
						});

						break;

					case 1:				
						eventPlayers[i].setEndListener(new Bead() {
							public void messageReceived(Bead message) {
								eventPlayerIsAvailable[1] = true;
							}
						});

						break;
					case 2:
						eventPlayers[i].setEndListener(new Bead() {
							public void messageReceived(Bead message) {
								eventPlayerIsAvailable[2] = true;
							}
						});

						break;

					}

					// Leaves the loop after the first free slot, so one call uses at most one
					// player.
					break;
				}

			}
		}

		/**
		 * Pages pass -1 or 1; reset returns it to 0, the centre.
		 */
		public void setPanner(int pan) {
			panner.setPos(pan);
		}

		// play loop

		public void playLoop(Sample theLoop, int index) {

			// Loops the whole sample and starts it; the volume is left to the caller's loopVolSet
			// or loopFade.
			loopPlayers[index].setSample(theLoop);
			loopPlayers[index].setLoopPointsFraction(0.f, 1.f);
			loopPlayers[index].start();
			println("LOOP, set sample :" + theLoop.getFileName() + " envelope " + loopEnvelopes[index].getValue());

		}

		/**
		 * Adds a fade from the current level to vol over time ms on one loop slot, but only when
		 * no earlier fade is still running there; otherwise the call is dropped. Pages call it
		 * every frame and rely on this to get one fade at a time.
		 */
		public void loopFade(int index, float vol, int time) {

			if (EnvelopeIsAvailable[index] == true) {
				EnvelopeIsAvailable[index] = false;

				switch(index){

				case 0:
					loopEnvelopes[index].addSegment(vol, time, new Bead() {
						public void messageReceived(Bead message) {
							EnvelopeIsAvailable[0] = true;
						}
					});

					break;
				case 1:

					loopEnvelopes[index].addSegment(vol, time, new Bead() {
						public void messageReceived(Bead message) {
							EnvelopeIsAvailable[1] = true;
						}
					});

					break;
				case 2:

					loopEnvelopes[index].addSegment(vol, time, new Bead() {
						public void messageReceived(Bead message) {
							EnvelopeIsAvailable[2] = true;
						}
					});
					break;

				case 3:

					loopEnvelopes[index].addSegment(vol, time, new Bead() {
						public void messageReceived(Bead message) {
							EnvelopeIsAvailable[3] = true;
						}
					});
					break;
				}
			}
		}

		/**
		 * Sets a loop's level at once; vol is an int, so only whole levels such as 0 or 1 can be
		 * given.
		 */
		public void loopVolSet(int index, int vol) {

			loopEnvelopes[index].setValue(vol);

		}

		/**
		 * Number of event slots busy now, from 0 to 3.
		 */
		public int howManyEventsArePlayed() {

			int nbrOfPlayersOn = 0;
			for (int i = 0; i < nbrEventPlayers; i++) {
				if (eventPlayerIsAvailable[i] == false) {
					nbrOfPlayersOn++;
				}
			}
			return nbrOfPlayersOn;
		}

		public void getSamplePlayers() {
			for (int i = 0; i < nbrEventPlayers; i++) {
				print(i + " " + eventPlayerIsAvailable[i] + " ");
			}
			println();
		}

		/**
		 * Adds a master segment to vol over timer ms; vol may be higher than the current level, as
		 * Page3 uses it. With needsABeadMessage, the end of the segment sets masterZero true,
		 * which lets a page switch go ahead.
		 */
		public void masterFadeOut(float vol, int timer, boolean needsABeadMessage) {
			if (needsABeadMessage == true) {
				masterFade.addSegment(vol, timer, new Bead() {
					public void messageReceived(Bead message) {
						masterZero = true;
					}
				});
			} else
				masterFade.addSegment(vol, timer);
		}

		/**
		 * Same segment as masterFadeOut, but its callback sets masterZero false.
		 */
		public void masterFadeIn(float vol, int timer, boolean needsABeadMessage) {
			if (needsABeadMessage == true) {
				masterFade.addSegment(vol, timer, new Bead() {
					public void messageReceived(Bead message) {
						masterZero = false;
					}
				});
			} else
				masterFade.addSegment(vol, timer);
		}

		/**
		 * Clears the loop envelopes and sets their value back to 1, so a new page's loops are
		 * audible unless set to 0. The event players' availability flags are left as they are.
		 * masterZero goes back to false, so the next page fades out before it is dropped.
		 */
		public void reset() {
			for (int i = 0; i < nbrLoopPlayers; i++) {
				// blank.wav replaces the old page's loops so they stop sounding.
				loopPlayers[i].setSample(SampleManager.sample(sketchPath() + "/data/blank.wav"));
				EnvelopeIsAvailable[i] = true;
				loopEnvelopes[i].clear();
				loopEnvelopes[i].setValue(1.f);
			}

			for (int i = 0; i < nbrEventPlayers; i++) {
				// Event slots also drop the old page's samples.
				eventPlayers[i].setSample(SampleManager.sample(sketchPath() + "/data/blank.wav"));
			}

			// The master starts at 0 so the next page's fade-in begins from silence.
			masterFade.setValue(0.f);
			masterZero = false;

			panner.setPos(0.f);
		}

	}

	// OSC
	public void oscEvent(OscMessage theOscMessage) {
		// Each /pageN message carries that page's sensor value as argument 0, followed by its
		// touch values. The matching branch copies them into the shared arrays and returns.
		lastOSCEvent = millis();

		if (theOscMessage.checkAddrPattern("/page1")) {
			hallPage1 = (theOscMessage.get(0).intValue());
			hallArray[0] = hallPage1;
			for (int i = 0; i < page1OSC.length; i++) {
				// get(i + 1) skips the sensor value at argument 0.
				page1OSC[i] = theOscMessage.get(i + 1).intValue();
			}
			return;
		}
		if (theOscMessage.checkAddrPattern("/page2")) {

			for (int i = 0; i < page2OSC.length; i++) {
				page2OSC[i] = theOscMessage.get(i + 1).intValue();
			}

			// A pair counts only when both of its values are above 0.
			page2OSC_computed[0] = min(page2OSC[0], page2OSC[1]);
			page2OSC_computed[1] = min(page2OSC[2], page2OSC[3]);

			hallPage2 = (theOscMessage.get(0).intValue());
			hallArray[1] = hallPage2;

			return;
		}

		if (theOscMessage.checkAddrPattern("/page3")) {
			hallPage3 = (theOscMessage.get(0).intValue());
			hallArray[2] = hallPage3;

			for (int i = 0; i < page3OSC.length; i++) {
				page3OSC[i] = theOscMessage.get(i + 1).intValue();
			}

			// Either value of a pair is enough.
			page3OSC_computed[0] = max(page3OSC[1], page3OSC[2]);
			page3OSC_computed[1] = max(page3OSC[0], page3OSC[3]);

			return;
		}

		if (theOscMessage.checkAddrPattern("/page4")) {
			hallPage4 = (theOscMessage.get(0).intValue());
			hallArray[3] = hallPage4;
			for (int i = 0; i < page4OSC.length; i++) {
				page4OSC[i] = theOscMessage.get(i + 1).intValue();
			}
			return;
		}

		if (theOscMessage.checkAddrPattern("/page5")) {
			hallPage5 = (theOscMessage.get(0).intValue());
			hallArray[4] = hallPage5;
			for (int i = 0; i < page5OSC.length; i++) {
				page5OSC[i] = theOscMessage.get(i + 1).intValue();
			}

			return;
		}

		if (theOscMessage.checkAddrPattern("/page6")) {
			hallPage6 = (theOscMessage.get(0).intValue());
			hallArray[5] = hallPage6;
			for (int i = 0; i < page6OSC.length; i++) {
				page6OSC[i] = theOscMessage.get(i + 1).intValue();

				// Arguments 1 to 7 go to the rows and 8 to 13 to the columns.
				if (i < 7) {
					Page6_rows[i] = page6OSC[i];
				} else
					Page6_cols[i - 7] = page6OSC[i];

			}

			for (int i = 0; i < Page6_cols.length; i++) {
				for (int j = 0; j < Page6_rows.length; j++) {
					// E.g. rows[2] = 1 and cols[4] = 1 set cell 4 + 2*6 = 16, which is Page6's
					// square with id 17.
					page6OSC_computed[i + j * Page6_cols.length] = min(Page6_cols[i], Page6_rows[j]);
				}
			}

			return;
		}

	}

	/**
	 * Starts the sketch by its class name, passing any extra arguments after it.
	 */
	public static void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "Ka_pi_zero_DemoAgilack" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}

}
