/*
 * Loads a binary animation resource and draws one frame of it at a time. loadMap checks a fixed
 * signature and version and loads the listed images. It then reads three tables: rectangles, cells
 * made of parts, and animations made of frames. draw maps the current animation and frame to a
 * cell, and each part of that cell to an image rectangle. loadMap must succeed before
 * setOffsetAndStep, which reads the frame table, and before draw shows anything.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteMap {

	/**
	 * For each rectangle: x in the low 12 bits, with bit 0x4000 choosing the second image, then y,
	 * width and height.
	 */
	private short[][] frameRects = null;

	private byte[][] cellInfos = null;
	/**
	 * For each cell, its parts as four bytes: rectangle index, x, y and a transform byte.
	 */
	private byte[][][] cellParts = null;

	private byte[][] frameInfos = null;
	/**
	 * For each animation, its frames as two bytes each; the first byte is the cell index that draw
	 * uses.
	 */
	private byte[][][] frameParts = null;

	private boolean hidden = false;
	private boolean running = true;

	private int frameIndex = 0;

	private int lastAnim = 0;
	private int currentAnim = 0;

	private int offsetX = 0;
	private int offsetY = 0;
	private int posX;
	private int posY;

	public SpriteMap(boolean visible) {
		ready = true;
	}

	public final boolean loadMap(String path) {
		try {
			InputStream is = this.getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);

			boolean headerValid = true;
			byte[] magic = { 0x4A, 0x43, 0x41, 0x4E, 0x49 };
			byte[] version = { 0x30, 0x32, 0x30 };
			byte[] fileMagic = new byte[8];
			int i;
			// The first five bytes are compared with magic and the next three with version.
			dis.read(fileMagic);
			/* ---校验文件头 */
			for (i = 0; i < magic.length; i++) {
				if (magic[i] != fileMagic[i]) {
					headerValid = false;
					break;
				}
			}
			if (!headerValid)
				return false;
			for (i = 0; i < version.length; i++) {
				if (version[i] != fileMagic[i + 5]) {
					headerValid = false;
					break;
				}
			}
			if (!headerValid)
				return false;

			// The image count is a signed byte, so a count above 127 fails as a negative array
			// size and loadMap returns false. The table counts below use read(), which gives 0 to
			// 255, and its end-of-stream -1 also fails.
			byte imageCount = dis.readByte();
			images = new Image[imageCount];
			if (forceReload) {
				for (i = 0; i < imageCount; i++) {
					String name = dis.readUTF();
					images[i] = Draw.loadCachedImage("/map" + name);
				}
			} else {
				for (i = 0; i < imageCount; i++) {
					String name = dis.readUTF();
					images[i] = Draw.loadCachedImage("/map" + name);
				}
			}
			forceReload = false;
			frameRects = new short[dis.read()][4];
			for (int n = 0; n < frameRects.length; n++) {
				frameRects[n][0] = dis.readShort();
				frameRects[n][1] = dis.readShort();
				frameRects[n][2] = dis.readShort();
				frameRects[n][3] = dis.readShort();
			}
			cellInfos = new byte[dis.read()][8];
			cellParts = new byte[cellInfos.length][][];
			for (int c = 0; c < cellInfos.length; c++) {
				cellInfos[c][0] = dis.readByte();
				cellInfos[c][1] = dis.readByte();
				cellInfos[c][2] = dis.readByte();
				cellInfos[c][3] = dis.readByte();
				cellInfos[c][4] = dis.readByte();
				cellInfos[c][5] = dis.readByte();
				cellInfos[c][6] = dis.readByte();
				cellInfos[c][7] = dis.readByte();
				cellParts[c] = new byte[dis.read()][4];
				for (int part = 0; part < cellParts[c].length; part++) {
					cellParts[c][part][0] = dis.readByte();
					cellParts[c][part][1] = dis.readByte();
					cellParts[c][part][2] = dis.readByte();
					cellParts[c][part][3] = dis.readByte();
				}
			}
			frameInfos = new byte[dis.read()][4];
			frameParts = new byte[frameInfos.length][][];
			for (int f = 0; f < frameInfos.length; f++) {
				frameInfos[f][0] = dis.readByte();
				frameInfos[f][1] = dis.readByte();
				frameInfos[f][2] = dis.readByte();
				frameInfos[f][3] = dis.readByte();
				frameParts[f] = new byte[dis.read()][2];
				for (int part = 0; part < frameParts[f].length; part++) {
					frameParts[f][part][0] = dis.readByte();
					frameParts[f][part][1] = dis.readByte();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public final void draw(Graphics g) {
		if (images == null || !ready || !running) {
			return;
		}
		// frameIndex must be in range for currentAnim's frame list.
		int cellIndex = frameParts[currentAnim][frameIndex][0];
		for (int p = 0; p < cellParts[cellIndex].length; p++) {
			byte[] part = cellParts[cellIndex][p];
			short[] src = frameRects[part[0]];
			int flip = part[3] & 16;
			int vmir = part[3] & 32;
			// When flag bit 16 is set (bit 32 for top), the offset byte is shifted by 256: 10
			// becomes -246, -10 becomes 246, and 0 becomes 256.
			int imageIndex, left = (flip == 0) ? part[1] : (part[1] > 0) ? part[1] - 256
					: 256 + part[1];
			int top = (vmir == 0) ? part[2] : (part[2] > 0) ? part[2] - 256
					: 256 + part[2];
			left = left + posX - offsetX;
			top = top + posY - offsetY;
			imageIndex = ((src[0] & 16384) == 0) ? 0 : 1;
			int trans = 0;
			// The whole byte chooses the transform: 0 to 7 are the eight Sprite transforms, 36 is
			// a mirror, and any other value draws untransformed.
			switch (part[3]) {
			case 0:
				trans = Sprite.TRANS_NONE;
				break;
			case 1:
				trans = Sprite.TRANS_ROT90;
				break;
			case 2:
				trans = Sprite.TRANS_ROT180;
				break;
			case 3:
				trans = Sprite.TRANS_ROT270;
				break;
			case 4:
				trans = Sprite.TRANS_MIRROR;
				break;
			case 5:
				trans = Sprite.TRANS_MIRROR_ROT90;
				break;
			case 6:
				trans = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 7:
				trans = Sprite.TRANS_MIRROR_ROT270;
				break;
			case 36:
				trans = Sprite.TRANS_MIRROR;
				break;
			}

			// The clip crops the whole-image draw below to this part's rectangle, and it stays set
			// after draw returns.
			g.setClip(left, top, src[2], src[3]);
			if (trans != Sprite.TRANS_NONE) {
				Equipment.drawRegion(g, images[imageIndex], src[0] & 4095, src[1],
						src[2], src[3], trans, left, top, Graphics.TOP
								| Graphics.LEFT);
			} else {
				// Shifting the image back by the rectangle's origin puts that region at left, top.
				g.drawImage(images[imageIndex], left - (src[0] & 4095), top - src[1],
						Graphics.TOP | Graphics.LEFT);

			}

		}
	}

	/**
	 * Stores the view offset that draw subtracts, then advances one frame and wraps to 0. With 3
	 * frames the index goes 0, 1, 2, 0.
	 */
	public final void setOffsetAndStep(int offX, int offY) {
		int nextAnim = currentAnim;
		offsetX = offX;
		offsetY = offY;
		lastAnim = currentAnim;
		currentAnim = nextAnim;
		if (lastAnim != currentAnim) {
			frameIndex = 0;
		}

		int countFrame = frameParts[nextAnim].length;
		frameIndex++;
		if (frameIndex >= countFrame) {
			frameIndex = 0;
		}
	}

	/**
	 * 只设置动作
	 */
	public final void setAnimation(int anim) {
		// frameIndex resets only when anim differs from lastAnim, which only setOffsetAndStep
		// updates. Two calls in a row therefore both compare against that older value.
		currentAnim = anim;
		if (lastAnim != currentAnim) {
			frameIndex = 0;
		}
	}


	private Image[] images = null;
	public static boolean forceReload = false;

	private boolean ready = true;
	private int tick = 0;


	/* ---角色的坐标 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
}
