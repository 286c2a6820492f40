/*
 * Full-screen MIDP canvas that runs the game loop. A thread started by the constructor reads the
 * key captured by keyPressed and turns it into an action. It passes that action to the current
 * Scene, repaints synchronously and sleeps out the rest of each frame. The key callbacks and the
 * loop share pendingAction and keyDown, so a press lasts until the loop or keyReleased clears it.
 * When the canvas is hidden, a resume prompt replaces the scene until any key arrives.
 */
package unnamed;

import com.override.j2me.crack.HookersCarrier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DisplayHolder extends Canvas implements Runnable {
	/**
	 * Frame period in milliseconds; run() sleeps only for the part of it that the frame's work did
	 * not use.
	 */
	private static final int frameDelay = Config.frameMillis;

	/**
	 * While true, the scene gets no keys or updates and paintImpl draws the resume prompt; the
	 * next nonzero action clears it.
	 */
	private boolean waitingForKey = false;
	public static DisplayHolder instance = null;
	private Scene scene = new MainMenuScreen();
	/**
	 * Recomputed from pendingAction on every tick of run().
	 */
	private int action = 0; //动作
	private boolean keyDown = false; //按键
	private int pendingAction; //按下按键对应的动作

	public DisplayHolder() {
		super.setFullScreenMode(true);
		new Thread(this).start();
		instance = this;
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
		setWaitingForKey(true);
	}

	public final void setScene(Scene scene) {
		this.scene = scene;
	}

	public final void run() {
		// Any exception in the loop, including an interrupted sleep, falls to the empty handler
		// and ends the thread for good.
		try {
			while (true) {
				long startTime = System.currentTimeMillis();
				DisplayHolder holder = this;
				//数字键2、4、6、8、5映射为方向键和确认键的动作
				if (holder.pendingAction == 2) {
					// Key code 50 sits at index 2 of keyCodes, so keyPressed stores 2 and this
					// branch turns it into action 13; codes without a branch pass through
					// unchanged.
					holder.action = 13;
				} else if (holder.pendingAction == 4) {
					holder.action = 11;
				} else if (holder.pendingAction == 6) {
					holder.action = 12;
				} else if (holder.pendingAction == 8) {
					holder.action = 14;
				} else if (holder.pendingAction == 5) {
					holder.action = 15;
				} else {
					holder.action = holder.pendingAction;
				}
				if (!holder.waitingForKey) {
					holder.scene.handleKey(holder.action);
					// In GameScreen state 1, ordinary actions stay pending while the key is
					// held, so they repeat every frame, but actions 15, 16 and 17 fire once per
					// press; every other GameScreen state and both title screens take each press
					// once.
					if (holder.scene instanceof GameScreen) {
						if (GameScreen.screenState != 1) {
							holder.keyDown = false;
							holder.pendingAction = 0;
						} else if (holder.action == 16 || holder.action == 17 || holder.action == 15) {
							holder.keyDown = false;
							holder.pendingAction = 0;
						}
					} else if (holder.scene instanceof MainMenuScreen || holder.scene instanceof MenuScreen) {
						holder.keyDown = false;
						holder.pendingAction = 0;
					}
				} else if (holder.action > 0) {
					// The key that dismisses the prompt is used up here and never reaches the
					// scene; the flag is already cleared, so the update below still runs this same
					// tick.
					holder.waitingForKey = false;
					holder.keyDown = false;
					holder.pendingAction = 0;
				}
				if (!waitingForKey) {
					scene.updateEvents();
					scene.moveEntities();
				}
				// serviceRepaints blocks until paint has finished, so drawing never overlaps the
				// next tick's scene update.
				this.repaint();
				this.serviceRepaints();
				// Catches keys released between ticks and scenes with no rule above: pendingAction
				// survives only while a key is down.
				if (!keyDown) {
					pendingAction = 0;
				}
				// State 15 plays a timed animation where column 6 of each frame row is that
				// frame's extra delay in ms; after the last frame the scene moves to state 3 and
				// drops its cache.
				if (scene instanceof MainMenuScreen && MainMenuScreen.state == 15) {
					Thread.sleep(((MainMenuScreen) scene).animTable[((MainMenuScreen) scene).animIndex][6]);
					((MainMenuScreen) scene).animIndex++;
					if (((MainMenuScreen) scene).animIndex >= ((MainMenuScreen) scene).animTable.length) {
						MainMenuScreen.state = 3;
						((MainMenuScreen) scene).animTicks = 0;
						((MainMenuScreen) scene).frameImages = null;
						System.gc();
					}
				}
				long elapsed;
				// A slow frame starts the next one at once instead of sleeping.
				if ((elapsed = System.currentTimeMillis() - startTime) < (long) DisplayHolder.frameDelay) {
					Thread.sleep((long) DisplayHolder.frameDelay - elapsed);
				}
			}
		} catch (Exception e) {
		}
	}

	protected final void paintImpl(Graphics graphics) {
		if (!this.waitingForKey) {
			this.scene.paint(graphics);
		} else {
			// The prompt is drawn into Draw's off-screen canvas and then copied to the real
			// Graphics.
			Draw.fillScreen(0);
			Draw.canvasGraphics.setColor(16777215);
			Draw.drawTextAnchored("任意键返回游戏！", 120, 160, Graphics.HCENTER | Graphics.TOP);
			Draw.drawCanvasTo(graphics);
		}
	}

	/**
	 * Parallel to actionCodes: a key code found at position i maps to actionCodes[i], which here
	 * is just i.
	 */
	private static int[] keyCodes = new int[]{0, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, -3, -4, -1, -2, -5, -6, -7, 42, 35};
	private static int[] actionCodes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

	public final void keyPressed(int keyCode) {
		this.keyDown = true;
		// Linear search; an unknown key code yields 0, which the loop treats as no action, while
		// keyDown still stays true.
		int i = 0;
		int mapped;
		while (true) {
			if (i >= keyCodes.length) {
				mapped = 0;
				break;
			}
			if (keyCodes[i] == keyCode) {
				mapped = actionCodes[i];
				break;
			}
			++i;
		}
		this.pendingAction = mapped;
	}

	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Release ends every pending action; since keyRepeated is empty, holding a key relies on
	 * pendingAction staying set between ticks.
	 */
	public final void keyReleased(int keyCode) {
		this.keyDown = false;
		this.pendingAction = 0;
	}

	public final void setWaitingForKey(boolean waiting) {
		this.waitingForKey = true;
		this.repaint();
		this.serviceRepaints();
	}

	protected final void paint(Graphics graphics) {
		HookersCarrier.init("/hkqd.46");
		// The real drawing happens in paintImpl on the Graphics returned by beginHook_Paint, and
		// endHook_Paint is called after it.
		this.paintImpl(HookersCarrier.beginHook_Paint(this, graphics));
		HookersCarrier.endHook_Paint();
	}

	static {
		int[] actionKeyA = {0, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 2, 5, 1, 6, 20, 21, 22, 42, 35};
		int[] actionKeyB = {0, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, -3, -4, -1, -2, -5, -21, -22, 42, 35};
		int[] actionKeyC = {0, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, -2, -5, -1, -6, -20, -22, -21, 42, 35};
		int[] actionKeyD = {0, 114, 116, 121, 102, 103, 104, 118, 98, 110, 109, -3, -4, -1, -2, -5, -6, -7, 117, 106};
	}
}
