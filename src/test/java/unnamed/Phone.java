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
		pressUntil("a new game", FIRE, 3, new Condition() {
			public boolean holds() {
				return MainMenuScreen.state != 3;
			}
		});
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

	/**
	 * A short press: down for three frames, and on until the game's loop has taken it (a slow frame
	 * on a busy machine would lose it), then up. On the walking screen a direction or number key
	 * is held, not taken, so it goes up after the three frames.
	 */
	static void press(int keyCode) {
		DisplayHolder.instance.keyPressed(keyCode);
		sleep(180);
		boolean held = GameScreen.screenState == 1 && keyCode != FIRE && keyCode != SOFT_LEFT && keyCode != SOFT_RIGHT;
		long end = System.currentTimeMillis() + 3000;
		while (!held && ((Integer) field(DisplayHolder.instance, "pendingAction")).intValue() != 0 && System.currentTimeMillis() < end) {
			sleep(20);
		}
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

	/** From the walking map: the system menu (state 18) with its cursor on item, 0 奇珍异宝 .. 5 回主菜单. */
	static void systemMenu(int item) {
		press(SOFT_RIGHT);
		awaitScreen(18);
		for (int i = 0; i < 6; i++) {
			press(UP);
		}
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
	}

	/** From the walking map: 保存游戏 in the first slot, then back on the map. */
	static void saveGame() {
		systemMenu(1);
		press(FIRE);
		awaitScreen(20);
		press(FIRE);
		awaitScreen(18);
		press(ZERO); // drops the "saved" notice, which takes the next key
		press(SOFT_RIGHT);
		awaitScreen(1);
	}

	/** What a save holds, as one text: map, hero, gold, sound, party, skills, bag, tasks, chest, encounters, story. */
	static String gameState() {
		StringBuffer b = new StringBuffer();
		b.append(ScriptRunner.mapFile).append(' ').append(ZhouYuMID.hero.x).append(',').append(ZhouYuMID.hero.y);
		b.append(" gold ").append(ZhouYuMID.hero.stats.gold).append(" sound ").append(SoundManager.getInstance().isMusicOn()).append(" party");
		java.util.Vector party;
		try {
			Field f = GameScreen.class.getDeclaredField("party");
			f.setAccessible(true);
			party = (java.util.Vector) f.get(GameScreen.instance);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < party.size(); i++) {
			Hero h = (Hero) party.elementAt(i);
			b.append(' ').append(h.index).append(h.fighting ? "+" : "-").append(h.stats.level).append('/')
					.append(h.stats.health).append('/').append(h.stats.attack);
			java.util.Vector skills = SkillManager.findByOwner(h.index);
			for (int k = 0; k < skills.size(); k++) {
				b.append(" skill").append(((ItemEntry) skills.elementAt(k)).index).append('/').append(((ItemEntry) skills.elementAt(k)).level);
			}
		}
		b.append(" bag");
		for (int i = 0; i < Battle.getItems().size(); i++) {
			SkillView item = (SkillView) Battle.getItems().elementAt(i);
			b.append(' ').append(item.category).append('/').append(item.index).append('x').append(item.count);
		}
		java.util.Vector tasks = EntryStore.getInstance().getTasks(0);
		for (int i = 0; i < tasks.size(); i++) {
			StoreRecord t = (StoreRecord) tasks.elementAt(i);
			b.append(" task ").append(t.name).append(':').append(t.text).append(':').append(t.status);
		}
		b.append(" chest ").append(GameScreen.findEntry("宝箱1").facing).append(" enemies ").append(GameScreen.mapEnemyIds)
				.append(GameScreen.mapEnemyLevels).append(GameScreen.battleBackdrops);
		b.append(" story ").append(ScriptRunner.scriptName).append(':').append(ScriptRunner.pc).append(' ')
				.append(new java.util.TreeMap(ScriptEngine.variables));
		return b.toString();
	}

	/**
	 * From a new game to 黄巾军 on the world map, the field. Its question answered yes leads to the
	 * scripted boss battle (ends on its screen, state 17); answered no, the world map shows again
	 * and is left to roam the field (ends on the walking screen).
	 */
	static void toField(boolean fightBoss) {
		newGame();
		playStoryUntil(35);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		if (fightBoss) {
			playStoryUntil(17);
			return;
		}
		long end = System.currentTimeMillis() + 30000;
		while (GameScreen.screenState != 35) {
			assertTrue("the field script never showed the world map", System.currentTimeMillis() < end);
			if (GameScreen.screenState == 2) {
				// no to a question, then on through a dialog (which ignores the soft key)
				press(SOFT_RIGHT);
				press(FIRE);
			} else {
				sleep(60);
			}
		}
		press(SOFT_RIGHT);
		awaitScreen(1);
	}

	/** Walks toward the named map actor (a wandering encounter marker) until a battle shows. */
	static void walkInto(String name) {
		for (int i = 0; i < 80 && GameScreen.screenState == 1; i++) {
			Actor a = GameScreen.findEntry(name);
			int dx = a.x - ZhouYuMID.hero.x;
			int dy = a.y - ZhouYuMID.hero.y;
			press(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
		}
		awaitScreen(17);
	}

	/** On the walking screen: the role menu's party page takes 孙策, second in the list, along. */
	static void takeSunCeAlong() {
		press(SOFT_LEFT);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		awaitScreen(25);
		press(DOWN);
		press(FIRE);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		awaitScreen(1);
	}

	/** A private field of target (a Class for a static one), as the battle tests read it. */
	static Object field(Object target, String name) {
		try {
			Class c = target instanceof Class ? (Class) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The battle's phase: 3 choose a hero, 7 cross menu, 2 target, 4 action, 5 skills, ... */
	static int battlePhase() {
		return ((Integer) field(BattleScreen.class, "phase")).intValue();
	}

	/** Waits until a hero may act again: phase 3 outside the enemies' turn. */
	static void awaitHeroTurn() {
		await("a hero's turn", new Condition() {
			public boolean holds() {
				return battlePhase() == 3 && !((Boolean) field(GameScreen.instance.scene, "enemyTurn")).booleanValue();
			}
		});
	}

	/**
	 * On a hero's turn: the cross menu's entry (0 普通攻击, 1 逃跑, 2 药材, 3 技能攻击, 4 商店)
	 * chosen and confirmed. Presses repeat where a notice swallowed one.
	 */
	static void chooseAction(final int entry) {
		awaitHeroTurn();
		pressUntil("the cross menu", FIRE, 5, new Condition() {
			public boolean holds() {
				return battlePhase() == 7;
			}
		});
		pressUntil("the entry", entry == 1 || entry == 3 ? RIGHT : DOWN, 8, new Condition() {
			public boolean holds() {
				return ((Integer) field(GameScreen.instance.scene, "menuEntry")).intValue() == entry;
			}
		});
		pressUntil("the choice", FIRE, 5, new Condition() {
			public boolean holds() {
				return battlePhase() != 7 || GameScreen.screenState != 17;
			}
		});
	}

	/** A new game played to the town map: the first script through, the world map left (state 1). */
	static void toTown() {
		newGame();
		playStoryUntil(35);
		keys(SOFT_RIGHT);
		await("the town map with the story ended", new Condition() {
			public boolean holds() {
				return GameScreen.screenState == 1 && ScriptRunner.state == 0;
			}
		});
	}

	/** Presses each key once, in order. */
	static void keys(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			press(keyCodes[i]);
		}
	}

	/** The timed notice showing now, its lines joined ("" for none); then closes it with '1', a key no screen reads. */
	static String notice() {
		java.util.Vector lines = (java.util.Vector) field(GameScreen.instance, "noticeLines");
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
