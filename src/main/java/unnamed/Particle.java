/*
 * One spark of the title screen's intro: it starts at a random point low on the screen, rises a
 * few pixels each frame and is finished when its life runs out or it leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particle {
	/** Shared by every particle; the title screen drops it when the intro ends. */
	public static Image particleImage = null;
	private int x = Draw.randomInt(240);
	private int y = 160 + Draw.randomInt(160);
	private int speed = 1 + Draw.randomInt(4);
	private int life = 20 + Draw.randomInt(40);

	/** Draws the particle and moves it on; returns true once it is finished. */
	public final boolean update(Graphics g) {
		if (particleImage == null) {
			particleImage = Draw.loadImage("/ui/particle.png");
		}
		g.drawImage(particleImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
		y -= speed;
		life--;
		return life <= 0 || y < 0;
	}
}
