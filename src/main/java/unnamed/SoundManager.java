/*
 * Background music: plays the MIDI resource a script named with changeMusic, looping, while the
 * player has sound switched on. The on/off choice is kept in a save as "1" or "0".
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
	private static SoundManager instance = null;
	private boolean musicOn = true;
	private String midiPath = "";
	private Player player = null;

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public final void setEnabled(boolean on) {
		musicOn = on;
		playMusic(true);
	}

	public final boolean isMusicOn() {
		return musicOn;
	}

	public final String getMidiPath() {
		return midiPath;
	}

	public final void setMidiPath(String path) {
		midiPath = path;
	}

	/** Stops what plays, then starts the current MIDI if sound is on; loop repeats it forever. */
	public final void playMusic(boolean loop) {
		try {
			if (player != null) {
				player.close();
				player = null;
			}
			if (!musicOn || midiPath.equals("")) {
				return;
			}
			InputStream in = getClass().getResourceAsStream(midiPath);
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		} catch (Exception e) {
			System.err.println("播放音乐出错" + e.toString());
		}
	}

	public final String saveSettings() {
		return musicOn ? "1" : "0";
	}

	public final void loadSettings(String settings) {
		musicOn = settings.equals("1");
	}
}
