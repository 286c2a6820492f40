/*
 * Parses and evaluates script lines, using a command name table for dispatch, comma-separated
 * argument access, integer variables and simple conditions. It also saves and restores the script
 * state as bytes. The private constructor fills the name table, so getInstance must run before
 * indexOfCommand, which otherwise finds nothing and returns -1. Variables sit in one static table
 * that getIntArgument, evaluateComparison, saveState and restoreState all share.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Hashtable;
import java.util.Vector;

public final class ScriptEngine {
	

	
	private ScriptEngine() {
		// A name's position is its command number, the value indexOfCommand returns. Inserting or
		// reordering names renumbers every later command.
		commands.addElement("loadstart");//0
		commands.addElement("loadfinish");//1
		commands.addElement("loadmap");//2
		commands.addElement("roleposition");//3
		commands.addElement("$");//4
		commands.addElement("if");//5
		commands.addElement("endif");//6
		commands.addElement("say");//7
		commands.addElement("talk");//8
		commands.addElement("showMessage");//9
		commands.addElement("fightBoss");//10
		commands.addElement("screenMove");//11
		commands.addElement("addNpc");//12
		commands.addElement("delNpc");//13
		commands.addElement("npcInfo");//14
		commands.addElement("npcMove");//15
		commands.addElement("npcFace");//16
		commands.addElement("screenBack");//17
		commands.addElement("addEvent");//18
		commands.addElement("setTask");//19
		commands.addElement("setRoleList");//20
		commands.addElement("showRole");//21
		commands.addElement("sleep");//22
		commands.addElement("addArm");//23
		commands.addElement("addSkill");//24
		commands.addElement("removeSkill");//25
		commands.addElement("removeArm");//26
		commands.addElement("setNpcAction");//27
		commands.addElement("call");//28
		commands.addElement("return");//29
		commands.addElement("screenTxt");//30
		commands.addElement("changeMusic");//31
		commands.addElement("addBoss");//32
		commands.addElement("addBox");//33
		commands.addElement("addEnemy");//34
		commands.addElement("setMapEnemyPath");//35
		commands.addElement("setMapEnemyID");//36
		commands.addElement("shop");//37
		commands.addElement("lockkey");//38
		commands.addElement("changeStart");//39
		commands.addElement("changeEnd");//40
		commands.addElement("setFitback");//41
		commands.addElement("leaveRoleList");//42
		commands.addElement("showBigMap");//43
		commands.addElement("showWapInfo");//44
		commands.addElement("setGameMain");//45
	}
	
	public static ScriptEngine getInstance() {
		if (instance == null) {
			instance = new ScriptEngine();
		}
		return instance;
	}
	
	/**
	 * Matches by prefix in table order, so the first name the line starts with wins. A name that
	 * is a prefix of a later name would hide that later name.
	 */
	public static int indexOfCommand(final String line) {
		for (int i = 0, cnt = commands.size(); i < cnt; i++) {
			if (line.startsWith((String) commands.elementAt(i))) {
				return i;
			}
		}
		return -1;
	}
	
	public static String getCommandBody(final String cmd, final int index) {
		// Drops the command name, the character after it and the last character. Example:
		// "say(hello)" with index 7 gives substring(4, 9), which is "hello".
		return cmd.substring(((String) commands.elementAt(index)).length() + 1, cmd.length() - 1);
	}
	
	public final String getArgument(final String args, final int number) {
		try {
			String text = args.trim();
			if (text.length() <= 0) {
				return null;
			}
			// The added comma ends the last argument, and arguments are numbered from 1. Example:
			// "3, x" becomes "3, x," and argument 2 is " x", left untrimmed.
			text = text + ",";
			return getToken(text, number, ",");
		} catch (Exception e) {}
		return null;
	}
	
	public final boolean getBooleanArgument(final String args, final int number) {
		try {
			// Only "true", in any letter case, gives true. A missing argument throws inside the
			// try and gives false.
			if (getArgument(args, number).toLowerCase().compareTo("true") == 0) {
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
	public final int getIntArgument(final String args, final int number) {
		String arg = "";
		try {
			arg = getArgument(args, number);
			// A missing argument gives -1 and a known variable name gives its value. Any other
			// text is parsed as a number, and text that isn't a number gives 0.
			if (arg == null) {
				return -1;
			}
			arg = arg.trim();
			return hasVariable(arg) >= 0 ? getVariable(arg) : parseInt(arg);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static void setVariable(final String name, final int value) {
		variables.put(name, value + "");
	}
	
	/**
	 * Returns the number-th piece, counting from 1. Example: for "a,b," and number 2, the second
	 * pass starts at 2 and ends at 3, giving "b". Asking for number 3 starts at 4, the length of
	 * the text, and gives null.
	 */
	public static String getToken(final String text, final int number, final String separator) {
		if (number <= 0) {
			return null;
		}
		int startIndex = 0;
		int endIndex = 0;
		for (int i = 0; i < number; i++) {
			if (i == 0) {
				startIndex = endIndex;
			} else {
				startIndex = endIndex + separator.length();
			}
			if (startIndex >= text.length()) {
				return null;
			}
			endIndex = text.indexOf(separator, startIndex);
		}
		if (endIndex == -1) {
			return text.substring(startIndex);
		}
		return text.substring(startIndex, endIndex);
	}
	
	public static int parseInt(final String text) {
		try {
			return Integer.valueOf(text);
		} catch (Exception nfe) {
			return 0;
		}
	}
	
	public static int hasVariable(final String name) {
		if (variables.containsKey(name)) {
			return 1;
		}
		return -1;
	}
	
	public static int getVariable(final String name) {
		final String val = (String) variables.get(name);
		if ((val == null) || (val.equals(""))) {
			return 0;
		}
		return Integer.parseInt(val);
	}
	
	/**
	 * Splits at most once, at the first "&&" or "||" found past position 0. When both occur, left
	 * and right come from the "||" position, while the "&&" branch is the one that combines them.
	 */
	public final boolean evaluateCondition(String condition) {
		String left = "";
		String right = "";
		final int andPos = condition.indexOf("&&");
		final int orPos = condition.indexOf("||");
		if (andPos > 0) {
			left = condition.substring(0, andPos).trim();
			right = condition.substring(andPos + 2, condition.length()).trim();
		}
		if (orPos > 0) {
			left = condition.substring(0, orPos).trim();
			right = condition.substring(orPos + 2, condition.length()).trim();
		}
		if (andPos > 0) {
			if (evaluateComparison(left) && evaluateComparison(right)) {
				return true;
			}
		} else if (orPos > 0) {
			if (evaluateComparison(left) || evaluateComparison(right)) {
				return true;
			}
		} else {
			return evaluateComparison(condition);
		}
		return false;
	}
	
	private boolean evaluateComparison(final String condition) {
		int pos = -1;
		int op = 0;
		// Each operator is one character: < = > ! (not equal) ] (at least) [ (at most). They are
		// tried in this order, and the first one present anywhere in the string decides. Example:
		// "gold]50" splits at ].
		final String[] operators = {"<", "=", ">", "!", "]", "["};
		for (int i = 0; i < operators.length; i++) {
			if ((pos = condition.indexOf(operators[i])) >= 0) {
				op = i;
				break;
			}
		}
		if (pos < 0) {
			return false;
		}
		final String left = condition.substring(0, pos).trim();
		// The left side is always read as a variable, and a missing name counts as 0. In "gold]50"
		// this is gold's value, and the 50 on the right comes from the number parse below.
		int leftValue = getVariable(left);
		final String right = condition.substring(pos + 1, condition.length()).trim();
		int rightValue = getVariable(right);
		// 右侧不是非零变量时按数字解析
		if ((getVariable(right) == 0)) {
			rightValue = parseInt(condition.substring(pos + 1, condition.length()).trim());
		}
		switch (op) {
			case 0:
				return leftValue < rightValue;
			case 1:
				return leftValue == rightValue;
			case 2:
				return leftValue > rightValue;
			case 3:
				return leftValue != rightValue;
			case 4:
				return leftValue >= rightValue;
			case 5:
				return leftValue <= rightValue;
			default:
				return true;
		}
	}
	
	/**
	 * Writes, in order: the message count and messages, script name, map file, object file, music
	 * path, the variable count and name/value pairs, the program counter, startValue and endValue.
	 * restoreState reads the same order, so the two must change together. Returns null if any
	 * write fails.
	 */
	public static byte[] saveState() {
		byte[] data = null;
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream dos = new java.io.DataOutputStream(bytes);
			String key;
			Dialog.getInstance();
			Vector messages = Dialog.getMessages();
			dos.writeInt(messages.size());
			for (int i = 0; i < messages.size(); i++) {
				dos.writeUTF((String) messages.elementAt(i));
			}
			dos.writeUTF(ScriptRunner.scriptName); 
			dos.writeUTF(ScriptRunner.mapFile);
			dos.writeUTF(ScriptRunner.objectFile);
			dos.writeUTF(SoundManager.getInstance().getMidiPath());
			
			dos.writeInt(variables.size());
			java.util.Enumeration keys = ScriptEngine.variables.keys();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				// Values go through getVariable, so an empty value is saved as 0.
				int value = getVariable(key);
				dos.writeUTF(key);
				dos.writeInt(value);
			}
			//脚本当前的指针
			dos.writeInt(ScriptRunner.pc);
			dos.writeInt(ZhouYuMID.startValue);
			dos.writeInt(ZhouYuMID.endValue);
			data = bytes.toByteArray();
			bytes.close();
			dos.close();
		} catch (Exception e) {
			System.err.println("获取脚本变量hashtabel列表信息出错" + e.toString());
		}
		return data;
	}
	
	/**
	 * Messages are replaced first, and variables are cleared only after the four strings are read.
	 * Data that ends early therefore leaves a mix of new and old state. Null data fails before
	 * anything changes.
	 */
	public static void restoreState(byte[] data) {
		try {
			java.io.ByteArrayInputStream bytes = new java.io.ByteArrayInputStream(
					data);
			java.io.DataInputStream dis = new java.io.DataInputStream(bytes);
			String key;
			int value;
			
			Dialog.getInstance();
			Dialog.clearMessages();
			int i, cnt = dis.readInt();
			for (i = 0; i < cnt; i++) {
				String message = dis.readUTF();
				Dialog.getInstance();
				Dialog.addMessage(message);
			}
	
			ScriptRunner.scriptName = dis.readUTF();
			ScriptRunner.mapFile = dis.readUTF();
			ScriptRunner.objectFile = dis.readUTF();
			SoundManager.getInstance().setMidiPath(dis.readUTF());
			cnt = dis.readInt();
			variables.clear();
			for (i = 0; i < cnt; i++) {
				key = dis.readUTF();
				value = dis.readInt();
				variables.put(key, value + "");
			}
			ScriptRunner.pc = dis.readInt();
			ZhouYuMID.startValue = dis.readInt();
			ZhouYuMID.endValue = dis.readInt();
			bytes.close();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("恢复脚本信息错误" + e.toString());
		}
	}
	
	/**
	 * Maps each variable name to its value, stored as a decimal string.
	 */
	public static Hashtable variables = new Hashtable();
	private static Vector commands = new Vector();
	private static ScriptEngine instance = null;
}
