package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import com.handinfo.zhou.mid.ZhouYuMID;

/**
 * Plays the game as a phone would: MicroEmulator's headless device starts the MIDlet, and keys go
 * in through the game's canvas, whose own loop runs each frame. Each test class gets a fresh JVM,
 * so the game and its record stores start new there.
 */
final class Phone {
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = 42, ZERO = 48;

	interface Condition {
		boolean holds();
	}

	private static boolean started = false;

	private Phone() {
	}

	/** Starts the MIDlet once, and waits for the title's menu (state 3), sound off. */
	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		// Touching the game's classes needs MicroEmulator's device, which this starts.
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", ZhouYuMID.class.getName()});
		await("the canvas", new Condition() {
			public boolean holds() {
				return DisplayHolder.instance != null && MainMenuScreen.state == 2;
			}
		});
		press(SOFT_RIGHT);
		await("the title menu", new Condition() {
			public boolean holds() {
				return MainMenuScreen.state == 3;
			}
		});
	}

	/** From the title's menu: the first item, a new game, until the story's first card shows. */
	static void newGame() {
		start();
		press(FIRE);
		await("the first chapter card", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 28;
			}
		});
	}

	/**
	 * Plays the story on until the screen shows state target, or the script ended on the walking
	 * screen: chapter cards are skipped, dialogs read on and questions answered yes with FIRE, a
	 * shop is left at once.
	 */
	static void playStoryUntil(int target) {
		long end = System.currentTimeMillis() + 60000;
		while (GameScreen.screenState != target && !(GameScreen.screenState == 1 && ScriptRunner.state == 0)) {
			assertTrue("the story never reached screen state " + target, System.currentTimeMillis() < end);
			switch (GameScreen.screenState) {
				case 2:
					press(FIRE);
					break;
				case 28:
				case 33:
					press(SOFT_RIGHT);
					break;
				default:
					sleep(60);
			}
		}
	}

	/** A short press: down for three frames, then up. */
	static void press(int keyCode) {
		hold(keyCode, 180);
	}

	static void hold(int keyCode, long ms) {
		DisplayHolder.instance.keyPressed(keyCode);
		sleep(ms);
		DisplayHolder.instance.keyReleased(keyCode);
		sleep(120);
	}

	/** Presses key until the condition holds, at most times presses. */
	static void pressUntil(String what, int keyCode, int times, Condition c) {
		for (int i = 0; i < times && !c.holds(); i++) {
			press(keyCode);
		}
		assertTrue("never reached " + what, c.holds());
	}

	static void await(String what, Condition c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(30);
		}
	}

	/** Waits until the story script hands control to the player at screen state. */
	static void awaitScreen(final int screenState) {
		await("screen state " + screenState, new Condition() {
			public boolean holds() {
				return GameScreen.screenState == screenState;
			}
		});
	}

	/** The scene the canvas runs now. */
	static Scene scene() {
		try {
			Field f = DisplayHolder.class.getDeclaredField("scene");
			f.setAccessible(true);
			return (Scene) f.get(DisplayHolder.instance);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new game played to the town map: the first script through, the world map left (state 1). */
	static void toTown() {
		newGame();
		playStoryUntil(35);
		keys(SOFT_RIGHT);
		awaitScreen(1);
	}

	/**
	 * Presses each key once, in order, held six frames: off the walking screen the loop takes a
	 * key once however long it is held, and a longer hold outlasts a slow frame on a busy machine.
	 */
	static void keys(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			hold(keyCodes[i], 360);
		}
	}

	/** A field of the running GameScreen that its screens show but keep to themselves. */
	static Object shown(String field) {
		try {
			Field f = GameScreen.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(GameScreen.instance);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The timed notice showing now, its lines joined ("" for none); then closes it with '1', a key no screen reads. */
	static String notice() {
		java.util.Vector lines = (java.util.Vector) shown("eventQueue");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			text.append(lines.elementAt(i));
		}
		keys(49);
		return text.toString();
	}

	/** Paints the screen once on the display's thread, as the phone does; fails if drawing throws. */
	static void draw() {
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		javax.microedition.lcdui.Display.getDisplay(ZhouYuMID.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					DisplayHolder.instance.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
				} catch (Throwable t) {
					thrown[0] = t;
				}
				done[0] = true;
			}
		});
		await("a paint", new Condition() {
			public boolean holds() {
				return done[0];
			}
		});
		if (thrown[0] != null) {
			throw new AssertionError("drawing screen state " + GameScreen.screenState + " threw " + thrown[0]);
		}
	}
}
