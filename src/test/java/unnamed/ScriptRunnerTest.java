/*
 * Loads one script into ScriptRunner, advances it once and checks the variables ScriptEngine holds
 * afterwards, then that the runner still names that script and is back in state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The story scripts' control flow: variables, if blocks (nested ones skipped whole), call and return. */
public class ScriptRunnerTest {
	@Test
	public void ifSkipsItsWholeBlockAndCallReturnsAfterTheCall() {
		// Variables left by earlier tests would change these results.
		ScriptEngine.variables.clear();
		ScriptRunner.loadScript("/script/rules.txt");
		ScriptRunner.advance();
		assertEquals(1, ScriptEngine.getVariable("a"));
		assertEquals(2, ScriptEngine.getVariable("b"));
		assertEquals(0, ScriptEngine.getVariable("c"));
		assertEquals(7, ScriptEngine.getVariable("g"));
		assertEquals(0, ScriptEngine.getVariable("d"));
		assertEquals(6, ScriptEngine.getVariable("f"));
		assertEquals(6, ScriptEngine.getVariable("e"));
		assertEquals("/script/rules.txt", ScriptRunner.scriptName);
		assertEquals(0, ScriptRunner.state);
	}
}
