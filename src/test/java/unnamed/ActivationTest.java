/*
 * Tests the activation pages end to end against a local HTTP server from ActivationServer. The
 * test starts a new game, plays the story to screen state 35, opens the pages, turns to the price
 * and sends. It then checks that the answer leaves nothing activated or saved and that back
 * returns to the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import activation.ActivationServer;

/** The paid activation pages: the request reaches the billing stand-in, which answers unpaid. */
public class ActivationTest {
	/**
	 * Reads a private GameScreen field of the current instance by reflection; primitives come back
	 * boxed, so asserts compare Integer or Boolean objects.
	 */
	private static Object field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(GameScreen.instance);
	}

	@Test
	public void sendingTheActivationShowsTheFailureAndBackReturnsToTheText() throws Exception {
		// Port 0 lets the system pick a free port, which the gateway property then carries.
		HttpServer server = ActivationServer.start(0);
		System.setProperty("gateway", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			Phone.newGame();
			Phone.playStoryUntil(35);
			GameScreen.instance.startLoad("http://127.0.0.1:8080/activate");
			Phone.awaitScreen(37);
			Phone.press(Phone.DOWN); // the text pages turn
			Phone.press(Phone.SOFT_LEFT); // the price
			assertEquals(Boolean.TRUE, field("contentLoaded"));
			Phone.press(Phone.SOFT_LEFT); // send
			// Polls rather than checking once, since the answer arrives some frames after sending.
			Phone.await("the stand-in's answer", new Phone.Condition() {
				public boolean holds() {
					try {
						return Integer.valueOf(3).equals(field("currentIndex"));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			assertEquals("1200", field("inputBuffer"));
			assertFalse((Boolean) field("activated"));
			assertNull(RecordIO.loadRecord("jihuo", 1));
			Phone.press(Phone.SOFT_LEFT); // back to the text
			assertEquals(0, field("currentIndex"));
			assertEquals(37, GameScreen.screenState);
		} finally {
			server.stop(0);
		}
	}
}
