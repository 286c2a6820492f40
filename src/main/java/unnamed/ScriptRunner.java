/*
 * Runs the story scripts. A script is a UTF-8 text resource with one command of ScriptEngine's
 * table per line, written name(arg,arg,...); blank lines and lines starting with // are skipped.
 * The map screen's tick calls advance() while state is 1, and advance runs lines until one hands
 * control to the player (a dialog, a move, a battle, a shop ...): that command sets state to 2 and
 * the screen that ends it sets state back to 1.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ScriptRunner {
	/** 1 while the script runs; 2 while the player or a screen has control; 0 when it ended. */
	public static int state = 0;
	/** The script being run and the index of its next line. */
	public static String scriptName = "";
	public static int pc = 0;
	/** The map file and object table the script loaded last. */
	public static String mapFile = "";
	public static String objectFile = "";
	private static Vector lines = new Vector();
	/** Callers' script names and return lines, for call and return. */
	private static Vector callStack = new Vector();

	public static void loadScript(String path) {
		lines = new Vector();
		try {
			InputStream in = ScriptRunner.class.getResourceAsStream(path);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				data.write(b);
			}
			in.close();
			String text = new String(data.toByteArray(), "UTF-8");
			int start = 0;
			for (int i = 0; i <= text.length(); i++) {
				if (i == text.length() || text.charAt(i) == '\n') {
					lines.addElement(text.substring(start, i).trim());
					start = i + 1;
				}
			}
		} catch (Exception e) {
			System.err.println("读取脚本出错" + path + " " + e.toString());
		}
		scriptName = path;
		pc = 0;
		state = 1;
	}

	/** Reloads the named script and keeps pc, as a save left them. */
	public static void restore(String name) {
		int at = pc;
		loadScript(name);
		pc = at;
	}

	/** A hint found on the map, shown as a notice. */
	public static void showHint(String text) {
		GameScreen.instance.showTimedNotice(text, 2000);
	}

	/**
	 * Runs lines until a command hands control away or the script ends. Between loadstart and
	 * loadfinish it runs one line a frame, so the loading screen counts them, and after them it
	 * waits until that screen has closed.
	 */
	public static void advance() {
		while (state == 1) {
			if (Loader.state != 1 && GameScreen.screenState == 21) {
				return;
			}
			if (pc >= lines.size()) {
				state = 0;
				return;
			}
			String line = (String) lines.elementAt(pc++);
			if (line.length() > 0 && !line.startsWith("//")) {
				execute(line);
			}
			if (Loader.state == 1) {
				Loader.loadedBytes++;
				return;
			}
		}
	}

	private static void execute(String line) {
		ScriptEngine engine = ScriptEngine.getInstance();
		GameScreen screen = GameScreen.instance;
		int command = ScriptEngine.indexOfCommand(line);
		String body = line.indexOf('(') > 0 ? ScriptEngine.getCommandBody(line, command) : "";
		switch (command) {
			case 0: // loadstart: the loading screen counts the lines up to loadfinish
				Loader.state = 1;
				Loader.loadedBytes = 0;
				Loader.totalBytes = 1;
				for (int i = pc; i < lines.size() && !((String) lines.elementAt(i)).startsWith("loadfinish"); i++) {
					Loader.totalBytes++;
				}
				screen.startLoading();
				break;
			case 1: // loadfinish
				Loader.state = 0;
				break;
			case 2: // loadmap(file,objects)
				mapFile = engine.getArgument(body, 1);
				objectFile = engine.getArgument(body, 2);
				GameScreen.loadMap(mapFile, objectFile);
				break;
			case 3: // roleposition(x,y,facing)
				screen.placeActor(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2), engine.getIntArgument(body, 3));
				break;
			case 4: // $(name,value)
				ScriptEngine.setVariable(engine.getArgument(body, 1), engine.getIntArgument(body, 2));
				break;
			case 5: // if(condition) ... endif
				if (!engine.evaluateCondition(body)) {
					for (int depth = 1; depth > 0 && pc < lines.size(); pc++) {
						String skipped = (String) lines.elementAt(pc);
						if (skipped.startsWith("endif")) {
							depth--;
						} else if (skipped.startsWith("if")) {
							depth++;
						}
					}
				}
				break;
			case 6: // endif
				break;
			case 7: // say(speaker,text)
			case 8: { // talk(speaker,line,line,...)
				Vector said = new Vector();
				for (int i = 2; engine.getArgument(body, i) != null; i++) {
					said.addElement(engine.getArgument(body, i));
				}
				screen.showDialog(said, 5, 230, GameData.dialogHeight, 2, 0, engine.getArgument(body, 1), null);
				GameScreen.screenState = 2;
				state = 2;
				break;
			}
			case 9: // showMessage(text,ms): a timed bubble, or with ms 0 a yes/no question that sets "choose"
				if (engine.getIntArgument(body, 2) > 0) {
					screen.showTimedBubble(engine.getArgument(body, 1), engine.getIntArgument(body, 2));
				} else {
					screen.showBubble(engine.getArgument(body, 1), 1);
				}
				state = 2;
				break;
			case 10: // fightBoss(id,level,id,level,id,level): a story battle, which cannot be fled
				screen.startBattle(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2),
						engine.getIntArgument(body, 3), engine.getIntArgument(body, 4),
						engine.getIntArgument(body, 5), engine.getIntArgument(body, 6));
				state = 2;
				break;
			case 11: // screenMove(direction,distance,step)
				GameScreen.cameraDirection = engine.getIntArgument(body, 1);
				GameScreen.cameraDistance = engine.getIntArgument(body, 2);
				GameScreen.cameraStep = engine.getIntArgument(body, 3);
				state = 2;
				break;
			case 12: // addNpc(name,facing,ani,x,y,boundWidth,boundHeight,line,line,caption)
				GameScreen.addEntry(engine.getArgument(body, 1), engine.getIntArgument(body, 2), engine.getArgument(body, 3),
						engine.getIntArgument(body, 4), engine.getIntArgument(body, 5), engine.getIntArgument(body, 6),
						engine.getIntArgument(body, 7), engine.getArgument(body, 8), engine.getArgument(body, 9),
						engine.getArgument(body, 10));
				break;
			case 13: // delNpc(name)
				GameScreen.removeEntry(engine.getArgument(body, 1));
				break;
			case 14: { // npcInfo(name,line,line,...): what the entity says when spoken to
				Actor npc = GameScreen.findEntry(engine.getArgument(body, 1));
				npc.texts.removeAllElements();
				for (int i = 2; engine.getArgument(body, i) != null; i++) {
					npc.texts.addElement(engine.getArgument(body, i));
				}
				break;
			}
			case 15: // npcMove(name,direction,distance,step)
				GameScreen.movingNpc = GameScreen.findEntry(engine.getArgument(body, 1));
				GameScreen.npcMoveDirection = engine.getIntArgument(body, 2);
				GameScreen.npcMoveDistance = engine.getIntArgument(body, 3);
				GameScreen.npcMoveStep = engine.getIntArgument(body, 4);
				state = 2;
				break;
			case 16: // npcFace(name,facing)
				GameScreen.findEntry(engine.getArgument(body, 1)).facing = engine.getIntArgument(body, 2);
				break;
			case 17: // screenBack: the camera returns to the hero
				GameScreen.centerCamera();
				break;
			case 18: // addEvent(kind,x,y,facing,index,ani): an entity with no name
				GameScreen.addEffect(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2), engine.getIntArgument(body, 3),
						engine.getIntArgument(body, 4), engine.getIntArgument(body, 5), engine.getArgument(body, 6));
				break;
			case 19: // setTask(category,name,index,text)
				EntryStore.getInstance().saveEntry(engine.getIntArgument(body, 1), engine.getArgument(body, 2),
						engine.getIntArgument(body, 3), engine.getArgument(body, 4));
				break;
			case 20: // setRoleList(hero,locked)
				screen.setPartyHero(engine.getIntArgument(body, 1), engine.getBooleanArgument(body, 2));
				break;
			case 21: // showRole(hero): the hero's name in a timed bubble
				screen.showTimedBubble(GameData.heroNames[engine.getIntArgument(body, 1)], 2000);
				state = 2;
				break;
			case 22: // sleep(frames)
				screen.sleepFrames = engine.getIntArgument(body, 1);
				return;
			case 23: // addArm(category,index,count)
				Battle.getInstance().addItem(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2), engine.getIntArgument(body, 3));
				break;
			case 24: // addSkill(hero,skill)
				SkillManager.getInstance().addSkill(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2));
				break;
			case 25: // removeSkill(hero,skill)
				SkillManager.getInstance().removeSkill(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2));
				break;
			case 26: // removeArm(category,index,count)
				Battle.getInstance().removeItem(engine.getIntArgument(body, 1), engine.getIntArgument(body, 2), engine.getIntArgument(body, 3));
				break;
			case 27: // setNpcAction(name,mark): the mark shown over it, -1 for none
				GameScreen.findEntry(engine.getArgument(body, 1)).effectId = engine.getIntArgument(body, 2);
				break;
			case 28: // call(script)
				callStack.addElement(scriptName);
				callStack.addElement(new Integer(pc));
				loadScript(engine.getArgument(body, 1));
				break;
			case 29: // return
				if (callStack.size() > 1) {
					pc = ((Integer) callStack.lastElement()).intValue();
					callStack.removeElementAt(callStack.size() - 1);
					String caller = (String) callStack.lastElement();
					callStack.removeElementAt(callStack.size() - 1);
					restore(caller);
				} else {
					state = 0;
				}
				break;
			case 30: // screenTxt(card,text): the chapter card
				screen.showFlash(engine.getIntArgument(body, 1), engine.getArgument(body, 2));
				state = 2;
				break;
			case 31: // changeMusic(midi)
				SoundManager.getInstance().setMidiPath(engine.getArgument(body, 1));
				SoundManager.getInstance().playMusic(true);
				break;
			case 32: // addBoss(name,facing,x,y,boundWidth,boundHeight,ani,caption): a marker that does not wander
			case 34: // addEnemy(name,facing,x,y,boundWidth,boundHeight,ani,caption)
				GameScreen.addGhostFire(engine.getArgument(body, 1), engine.getIntArgument(body, 2), engine.getIntArgument(body, 3),
						engine.getIntArgument(body, 4), command == 32 ? 0 : engine.getIntArgument(body, 5),
						command == 32 ? 0 : engine.getIntArgument(body, 6), engine.getArgument(body, 7), engine.getArgument(body, 8));
				break;
			case 33: // addBox(name,x,y,facing,loot enemy id)
				GameScreen.addTreasureBox(engine.getArgument(body, 1), engine.getIntArgument(body, 2), engine.getIntArgument(body, 3),
						engine.getIntArgument(body, 4), engine.getIntArgument(body, 5));
				break;
			case 35: // setMapEnemyPath(backdrop,...): battle backdrops of this map
				GameScreen.battleBackdrops.removeAllElements();
				for (int i = 1; engine.getArgument(body, i) != null; i++) {
					GameScreen.battleBackdrops.addElement(engine.getArgument(body, i));
				}
				break;
			case 36: // setMapEnemyID(id,variant,id,variant,...): the enemies met on this map
				GameScreen.mapEnemyIds.removeAllElements();
				GameScreen.mapEnemyLevels.removeAllElements();
				for (int i = 1; engine.getArgument(body, i) != null; i += 2) {
					GameScreen.mapEnemyIds.addElement(new Integer(engine.getIntArgument(body, i)));
					GameScreen.mapEnemyLevels.addElement(new Integer(engine.getIntArgument(body, i + 1)));
				}
				break;
			case 37: // shop(category,index,category,index,...): the goods of an NPC shop
				GameScreen.shopGoods.removeAllElements();
				for (int i = 1; engine.getArgument(body, i) != null; i += 2) {
					GameScreen.shopGoods.addElement(new SkillView(engine.getIntArgument(body, i + 1), engine.getIntArgument(body, i)));
				}
				screen.openShop();
				state = 2;
				break;
			case 38: // lockkey(true|false): while locked only the screens' own keys pass
				GameScreen.busy = engine.getBooleanArgument(body, 1);
				break;
			case 39: // changeStart(value)
				ZhouYuMID.startValue = engine.getIntArgument(body, 1);
				break;
			case 40: // changeEnd(value)
				ZhouYuMID.endValue = engine.getIntArgument(body, 1);
				break;
			case 41: // setFitback(name,value): a script variable
				ScriptEngine.setVariable(engine.getArgument(body, 1), engine.getIntArgument(body, 2));
				break;
			case 42: // leaveRoleList(hero)
				screen.removeFromParty(engine.getIntArgument(body, 1));
				break;
			case 43: // showBigMap(city,script,city,script,...): the cities open to travel
				for (int i = 1; engine.getArgument(body, i) != null; i += 2) {
					screen.openCity(engine.getArgument(body, i), engine.getArgument(body, i + 1));
				}
				GameScreen.screenState = 35;
				state = 2;
				break;
			case 44: // showWapInfo(url): the paid activation pages
				screen.startLoad(engine.getArgument(body, 1));
				break;
			case 45: // setGameMain: back to the title
				state = 0;
				ZhouYuMID.canvas.setScene(new MenuScreen(screen));
				GameScreen.instance = null;
				break;
			default:
				System.err.println("未知脚本命令" + line);
				break;
		}
	}
}
