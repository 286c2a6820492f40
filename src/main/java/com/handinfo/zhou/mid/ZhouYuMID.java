/*
 * The game's MIDlet: startApp creates the game's Canvas, DisplayHolder, whose constructor starts
 * the game loop on the title screen, and makes it current. Its statics let the screens reach the
 * MIDlet and the canvas from anywhere.
 */
package com.handinfo.zhou.mid;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DataStore;
import unnamed.DisplayHolder;
import unnamed.Hero;

public class ZhouYuMID extends MIDlet {
	public static ZhouYuMID instance = null;
	public static ZhouYuMID midlet = null;
	/** The canvas that runs the current Scene; DisplayHolder.setScene switches it. */
	public static DisplayHolder canvas = null;
	/** Appended to the activation request's URL. */
	public static String urlSuffix = "";
	/** The hero the player walks the map with; its stats hold the party's gold. */
	public static Hero hero = null;
	/** The map the game is on. */
	public static DataStore map = null;
	/** Set by the script commands changeStart and changeEnd; kept with the script state in a save. */
	public static int startValue = 0;
	public static int endValue = 0;

	public ZhouYuMID() {
		instance = this;
		midlet = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new DisplayHolder();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** Frees what the last screen left behind before the next one loads. */
	public void release() {
		System.gc();
	}

	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public static void quit() {
		exitGame();
	}
}
