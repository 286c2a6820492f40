/*
 * Draws everything onto one shared 240x320 off-screen image and copies it to the device screen in
 * drawCanvasTo, so callers paint through the static helpers and flush once per frame. Most helpers
 * write to canvasGraphics, whose color and clip persist between calls: setClip, clearRect and
 * drawScrollBar change the clip, while resetClip and drawImageCell put a clip back. drawImageCell
 * is the base for digit sprites, image fonts and the tiled panel frames. The class also wraps and
 * splits text using Scene.font, derives level-based stats from GameData.baseStats, caches images
 * by path and keeps one shared random generator.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制与文本处理的工具方法集合。
 */
public final class Draw {
	/** 240x320 的离屏画布。 */
	private static final Image canvasImage = Image.createImage(240, 320);
	/** 离屏画布的 Graphics，由 drawCanvasTo 贴到屏幕上。 */
	public static final Graphics canvasGraphics = canvasImage.getGraphics();
	/** 按路径缓存的图片。 */
	private static Hashtable imageCache = new Hashtable();

	/**
	 * Fills the screen black first so any area the canvas image does not cover shows black, then
	 * copies the whole off-screen canvas at the top-left corner.
	 */
	public static void drawCanvasTo(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setClip(0, 0, 240, 320);
		g.drawImage(canvasImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Null text is skipped without drawing; the color used is whatever canvasGraphics last had.
	 */
	public static void drawText(String text, int x, int y) {
		if (text == null) {
			return;
		}
		canvasGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawTextAnchored(String text, int x, int y, int anchor) {
		if (text == null) {
			return;
		}
		canvasGraphics.drawString(text, x, y, anchor);
	}

	public static void drawImage(Image image, int x, int y) {
		if (image == null) {
			return;
		}
		canvasGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void fillRect(int x, int y, int w, int h) {
		canvasGraphics.fillRect(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h) {
		canvasGraphics.drawRect(x, y, w, h);
	}

	public static void setClip(int x, int y, int w, int h) {
		canvasGraphics.setClip(x, y, w, h);
	}

	/**
	 * Returns a blank 16x16 image instead of null for a blank path or a failed read, so callers
	 * can draw the result without checking it.
	 */
	public static Image loadImage(String path) {
		if (path == null || path.trim().equals("")) {
			return Image.createImage(16, 16);
		}
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return Image.createImage(16, 16);
		}
	}

	/**
	 * Restores the full-screen clip, not whatever clip was set before setClip or clearRect.
	 */
	public static void resetClip() {
		setClip(0, 0, 240, 320);
	}

	/**
	 * Leaves the color set to rgb for later drawing calls.
	 */
	public static void fillScreen(int rgb) {
		canvasGraphics.setColor(rgb);
		canvasGraphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * 将一段文本按最大宽度切成多行。
	 * 按字符累加计算子串宽度，超过阈值就截断成下一行。
	 */
	public static Vector splitTextByWidth(String text, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		// Width is checked only once a line holds at least 5 characters, and the slice stops
		// before the character at end; the first slice whose width reaches maxWidth is emitted
		// whole, so a line can be at or above maxWidth.
		for (int end = 0; end < text.length(); end++) {
			if (end - start < 5) {
				// 至少积累 5 个字符后才开始测量宽度
				continue;
			}
			String slice = text.substring(start, end);
			if (Scene.font.stringWidth(slice) >= maxWidth) {
				lines.addElement(slice);
				start = end;
			}
		}
		// The remainder after the last break is always added, so empty text yields a single empty
		// line.
		lines.addElement(text.substring(start, text.length()));
		return lines;
	}

	/**
	 * 在底部 Bar 中左对齐/右对齐一个标签。
	 */
	public static void drawLabel(String text, boolean alignLeft, int rgb) {
		int x = 0;
		int y = 0;
		// The label sits at the top of the bottom bar of height Config.barHeight; a right-aligned
		// label ends 14 pixels short of the screen edge.
		y = 320 - Config.barHeight;
		x = alignLeft ? 5 : 240 - Scene.font.stringWidth(text) - 14;
		canvasGraphics.setColor(rgb);
		drawText(text, x, y);
	}

	/**
	 * 从一张 sprite 中按格子（cellCols x cellRows）绘出第 (col,row) 个小图。
	 */
	public static void drawImageCell(Image image, int destX, int destY,
			int cellCols, int cellRows, int col, int row) {
		// The current clip is saved before the null check so it can be intersected with the cell
		// and restored at the end.
		int clipX = canvasGraphics.getClipX();
		int clipY = canvasGraphics.getClipY();
		int clipW = canvasGraphics.getClipWidth();
		int clipH = canvasGraphics.getClipHeight();
		if (image == null) {
			return;
		}
		int cellW = image.getWidth() / cellCols;
		int cellH = image.getHeight() / cellRows;
		// Intersects the cell rectangle with the current clip; if nothing is left, nothing is
		// drawn but the clip is still restored.
		int realDestX = destX < clipX ? clipX : destX;
		int realDestY = destY < clipY ? clipY : destY;
		int realMaxX = destX + cellW;
		if (realMaxX > clipX + clipW) {
			realMaxX = clipX + clipW;
		}
		int realMaxY = destY + cellH;
		if (realMaxY > clipY + clipH) {
			realMaxY = clipY + clipH;
		}
		if (realMaxX - realDestX > 0 && realMaxY - realDestY > 0) {
			canvasGraphics.setClip(realDestX, realDestY,
					realMaxX - realDestX, realMaxY - realDestY);
			// The whole sheet is shifted so the wanted cell lands at destX,destY while the clip
			// hides the rest: with a 130-pixel sheet of 13 columns, cellW is 10 and col 3 draws
			// the sheet at destX - 30.
			int imageX = destX - col * cellW;
			int imageY = destY - row * cellH;
			canvasGraphics.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		}
		canvasGraphics.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * 绘制渐变矩形框：先用 opaque 填底，再叠一层自上而下透明度递增的
	 * semiTransparent 颜色，最后画黄色边框。
	 */
	public static void drawGradientBar(int x, int y, int w, int h,
			int opaque, int semiTransparent) {
		canvasGraphics.setColor(opaque);
		fillRect(x, y, w, h);
		// One ARGB int per pixel is allocated on every call, so a 200x50 bar builds a 10000-int
		// array.
		int[] rgb = new int[w * h];
		int i = 0;
		for (int ty = 0; ty < h; ty++) {
			// Alpha rises linearly by row in 16.16 fixed point, from 0 on the first row to just
			// under 255 on the last: with h = 10, row 5 gives (5<<16)/10 = 32768, times 255
			// shifted right 16 = 127.
			int alpha = ((ty << 16) / h) * 255 >> 16;
			for (int tx = 0; tx < w; tx++) {
				// The row alpha is combined with semiTransparent by OR, so any alpha bits already
				// in semiTransparent are merged into it.
				rgb[ty * w + tx] = (alpha << 24) | semiTransparent;
			}
		}
		// processAlpha is true, so the rows blend over the opaque fill instead of replacing it.
		canvasGraphics.drawRGB(rgb, 0, w, x, y, w, h, true);
		canvasGraphics.setColor(0xffff00);
		drawRect(x, y, w, h);
		return;
	}

	/**
	 * 把一串数字绘制成像素字，依赖一张 13 格的拼块图。
	 * '+'、'-'、'/' 分别取第 10、11、12 格，其余字符按数字取格。
	 */
	public static void drawDigits(Image sprite, int x, int y, String digits) {
		if (digits == null || sprite == null) {
			return;
		}
		int i = 0;
		// Each character advances by one cell width, the sprite width divided by 13.
		for (int j = 0; j < digits.length(); j++) {
			String ch = digits.substring(j, j + 1);
			int idx;
			if (ch.equals("+")) {
				idx = 10;
			} else if (ch.equals("-")) {
				idx = 11;
			} else if (ch.equals("/")) {
				idx = 12;
			} else {
				// Any character other than a digit, '+', '-' or '/' makes parseInt throw
				// NumberFormatException, which is not caught here.
				idx = Integer.parseInt(ch);
			}
			int w = sprite.getWidth() / 13;
			drawImageCell(sprite, x + j * w, y, 13, 1, idx, 0);
		}
	}

	/**
	 * flip 为 0 时正常绘制，否则经 DirectGraphics 水平翻转绘制。
	 */
	public static void drawImageFlipped(Image img, int unused1, int unused2,
			int x, int y, int flip) {
		if (flip == 0) {
			drawImage(img, x, y);
		} else {
			// unused1 and unused2 are not read; any nonzero flip mirrors the image horizontally
			// through the Nokia DirectGraphics extension.
			DirectUtils.getDirectGraphics(canvasGraphics).drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	/**
	 * 按冒号切割字符串，separator 参数未被使用。
	 */
	public static Vector splitByColon(String text, char separator) {
		Vector result = new Vector();
		// Null, empty and a lone ':' all give an empty vector; the third test builds the
		// one-character string ":".
		if (text == null || text.equals("") || text.equals(new StringBuffer().append("").append(':').toString())) {
			return result;
		}
		int start = text.indexOf(':');
		if (start == -1) {
			result.addElement(text);
			return result;
		}
		int len = text.length();
		// Each pass takes the text from i up to the next colon, using the end when no colon
		// remains; the loop stops once i passes the end, so "a::b" gives a, empty, b, and "a:b:"
		// gives only a and b with no trailing empty piece.
		for (int i = 0; i < len; i = start + 1, start = text.indexOf(':', i)) {
			if (start == -1) {
				start = len;
			}
			result.addElement(text.substring(i, start));
		}
		return result;
	}

	/**
	 * 将文本按最大宽度拆成多行，并把换行符本身也算作一个截断点。
	 * separator 参数未被使用，总在 '\n' 处断行。
	 */
	public static Vector wrapText(String source, char separator, int maxWidth) {
		int start = 0;
		Vector lines = new Vector();
		// A '\n' is appended so the last line is always flushed by the newline branch; an empty
		// source gives one empty line.
		String text = new StringBuffer().append(source).append('\n').toString();
		for (int i = 0; i < text.length(); i++) {
			boolean forceBreak = false;
			if (text.charAt(i) == '\n') {
				forceBreak = true;
			} else {
				// Measures from the line start through character i inclusive; when that reaches
				// maxWidth, the line ends before i and i starts the next line.
				int lineW = Scene.font.substringWidth(text, start, (i - start) + 1);
				if (lineW >= maxWidth) {
					forceBreak = true;
				}
			}
			if (forceBreak) {
				String line = text.substring(start, i);
				lines.addElement(line);
				start = i;
				// A newline is consumed rather than starting the next line; a character that alone
				// reaches maxWidth first yields an empty line, then a line holding just that
				// character.
				if (text.charAt(i) == '\n') {
					start++;
				}
			}
		}
		return lines;
	}

	/**
	 * 画一个带黄色边框的渐变背景板。
	 */
	public static void drawPanel(int x, int y, int w, int h) {
		// Uses the same colors as the framed drawPanel (0x354a61 is 3492449, 0x020404 is 132100);
		// drawGradientBar already outlines in yellow, so the border is drawn twice.
		drawGradientBar(x, y, w, h, 0x354a61, 0x020404);
		canvasGraphics.setColor(0xffff00);
		drawRect(x, y, w, h);
	}

	/**
	 * 解析整数，失败时返回默认值。
	 */
	public static int parseIntOr(String text, int defaultValue) {
		// Any exception, not only NumberFormatException, yields defaultValue.
		try {
			if (text == null || text.equals("")) {
				return defaultValue;
			}
			return Integer.parseInt(text);
		} catch (Exception ignore) {
			return defaultValue;
		}
	}

	/**
	 * 判断两个矩形是否相交（包含边界接触）。
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		if (w1 <= 0 || h1 <= 0 || w2 <= 0 || h2 <= 0) {
			return false;
		}
		// Edges that only touch count as overlapping: (0,0,10,10) and (10,0,5,5) pass 10 >= 10 and
		// return true; a rectangle with zero or negative size never overlaps.
		return y2 + h2 >= y1 && y1 + h1 >= y2 && x2 + w2 >= x1 && x1 + w1 >= x2;
	}

	/**
	 * 绘制黑底带边框的区域；当 contentHeight 大于 h 时，按 position / count
	 * 的位置在框内画出一个按比例缩放高度的滑块。
	 */
	public static void drawScrollBar(int x, int y, int w, int h, int contentHeight,
			int frameColor, int fillColor, int unused, int position, int count) {
		int sliderW = 0;
		int sliderX = 0;
		int sliderH = 0;
		int sliderY = 0;
		canvasGraphics.setColor(0);
		fillRect(x, y, w, h);
		canvasGraphics.setColor(frameColor);
		drawRect(x, y, w, h);
		setClip(x, y, w, h);
		// The slider appears only when the content is taller than the box; the unused parameter is
		// not read.
		if (contentHeight > h) {
			// 滑块比框宽 4 像素，并左移 2 像素
			sliderW = w + 4;
			sliderX = x - 2;
			// Slider height is the visible fraction of the box: h = 100 and contentHeight = 400
			// give 25 percent and a 25-pixel slider, and with count = 5 each position moves it
			// (100 - 25) / 5 = 15 pixels; a count of 0 divides by zero.
			int visiblePercent = (h * 100) / contentHeight;
			sliderH = (h * visiblePercent) / 100;
			sliderY = y + position * ((h - sliderH) / count);
			canvasGraphics.setColor(fillColor);
			// The clip set above still limits drawing to the box, so the slider's 2-pixel overhang
			// on each side is cut off.
			canvasGraphics.fillRect(sliderX, sliderY, sliderW, sliderH);
			canvasGraphics.setColor(0xffffff);
			drawRect(sliderX, sliderY, sliderW, sliderH);
		}
		// Resets to the full screen rather than the caller's earlier clip.
		resetClip();
		return;
	}

	/** 攻击：1 级取 baseStats[playerIndex][0]，之后每级增加 level * 3 + 15。 */
	public static int attackAtLevel(int level, int playerIndex) {
		int result = 0;
		if (level > 1) {
			// Recurses once per level: level 3 gives base + (2*3+15) + (3*3+15) = base + 45; a
			// level of 1 or less returns the base value.
			result = attackAtLevel(level - 1, playerIndex) + level * 3 + 15;
		} else {
			result = GameData.baseStats[playerIndex][0];
		}
		return result;
	}

	/** 经验：1 级取 baseStats[playerIndex][8]，2 级为 343，之后按前两级差值递推。 */
	public static int experienceAtLevel(int level, int playerIndex) {
		int result = 0;
		if (level > 2) {
			// Two recursive calls per level, so the number of calls grows like the Fibonacci
			// numbers as level rises.
			int previous = experienceAtLevel(level - 1, playerIndex);
			int older = experienceAtLevel(level - 2, playerIndex);
			// Integer division makes the factor 1 + 143/1/100 = 2 at level 3 and 1 from level 4
			// on, so level 3 adds twice the previous gain and later levels repeat the previous
			// gain; levels below 1 return 0.
			result = previous + (previous - older) * (1 + 143 / (level - 2) / 100);
		} else if (level == 1) {
			result = GameData.baseStats[playerIndex][8];
		} else if (level == 2) {
			result = 343;
		}
		return result;
	}

	/** 生命：1 级取 baseStats[playerIndex][2]，之后每级增加 level * 12 / 10 + 5。 */
	public static int healthAtLevel(int level, int playerIndex) {
		int result = 0;
		if (level > 1) {
			// With integer division, level 2 adds 24/10 + 5 = 7.
			result = healthAtLevel(level - 1, playerIndex) + (level * 12) / 10 + 5;
		} else {
			result = GameData.baseStats[playerIndex][2];
		}
		return result;
	}

	/** 法力：1 级取 baseStats[playerIndex][3]，之后每级增加 level * 8 / 10 + 5。 */
	public static int manaAtLevel(int level, int playerIndex) {
		int result = 0;
		if (level > 1) {
			// level << 3 is level * 8, so level 2 adds 16/10 + 5 = 6.
			result = manaAtLevel(level - 1, playerIndex) + (level << 3) / 10 + 5;
		} else {
			result = GameData.baseStats[playerIndex][3];
		}
		return result;
	}

	/** 速度：1 级取 baseStats[playerIndex][4]，之后每级增加 level / 10。 */
	public static int speedAtLevel(int level, int playerIndex) {
		int result = 0;
		if (level > 1) {
			// level / 10 is 0 below level 10, so speed first rises at level 10.
			result = speedAtLevel(level - 1, playerIndex) + level / 10;
		} else {
			result = GameData.baseStats[playerIndex][4];
		}
		return result;
	}

	/** 运气：1 级取 baseStats[playerIndex][5]，之后每级增加 level * 12 / 100。 */
	public static int luckAtLevel(int level, int playerIndex) {
		int result = 0;
		if (level > 1) {
			// level * 12 / 100 is 0 up to level 8; level 9 adds 108/100 = 1.
			result = luckAtLevel(level - 1, playerIndex) + (level * 12) / 100;
		} else {
			result = GameData.baseStats[playerIndex][5];
		}
		return result;
	}

	/**
	 * 返回当前时间，格式为 年-月-日 时:分:秒（12 小时制，不补零）。
	 */
	public static String currentTimestamp() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		String y = String.valueOf(cal.get(Calendar.YEAR));
		String m = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String d = String.valueOf(cal.get(Calendar.DATE));
		// Calendar.HOUR runs 0 to 11 with no AM/PM marker, and no field is zero-padded, e.g.
		// 5:3:9.
		String time = new StringBuffer()
				.append(cal.get(Calendar.HOUR))
				.append(":")
				.append(cal.get(Calendar.MINUTE))
				.append(":")
				.append(cal.get(Calendar.SECOND))
				.toString();
		return new StringBuffer()
				.append(y).append("-").append(m).append("-").append(d)
				.append(" ").append(time).toString();
	}

	/** One generator for all draws: new ones made in the same clock tick would repeat. */
	private static Random rng = new Random();

	/**
	 * 返回 [0, limit) 范围内的随机整数。
	 */
	public static int randomInt(int limit) {
		// Shifting left then unsigned right clears the sign bit, so the value is non-negative and
		// the remainder falls in [0, limit) for a positive limit; a limit of 0 throws
		// ArithmeticException.
		int n = rng.nextInt() << 1;
		n >>>= 1;
		return n % limit;
	}

	/**
	 * 把 char[] 按最大宽度拆成多行：累加宽度，超过阈值就另开一行。
	 */
	public static Vector wrapChars(char[] chars, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		int cumulative = 0;
		for (int i = 0; i < chars.length; i++) {
			// A character joins the current line while the running width stays below maxWidth.
			if (cumulative + Scene.font.charWidth(chars[i]) < maxWidth) {
				cumulative += Scene.font.charWidth(chars[i]);
				continue;
			}
			char[] sub = null;
			// When exactly one line is stored, the break comes one character earlier and the next
			// line starts at i - 1; otherwise the line ends before i and i starts the next one.
			if (lines.size() == 1) {
				sub = new char[i - 1 - start];
				System.arraycopy(chars, start, sub, 0, i - 1 - start);
				start = i - 1;
			} else {
				sub = new char[i - start];
				System.arraycopy(chars, start, sub, 0, i - start);
				start = i;
			}
			lines.addElement(sub);
			// The width restarts at 0 without counting the characters already moved to the new
			// line.
			cumulative = 0;
		}
		// The tail from start is always added, so an empty array yields one empty line.
		char[] rest = new char[chars.length - start];
		System.arraycopy(chars, start, rest, 0, chars.length - start);
		lines.addElement(rest);
		return lines;
	}

	/**
	 * 按路径缓存加载图片，加载失败时返回 null。
	 */
	public static Image loadCachedImage(String path) {
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		// A failed load prints the trace and returns null without caching anything, so the next
		// call reads the resource again.
		Image img = (Image) imageCache.get(path);
		if (img == null) {
			try {
				img = Image.createImage(path);
				if (img != null) {
					imageCache.put(path, img);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return img;
	}

	public static void setColor(int rgb) {
		canvasGraphics.setColor(rgb);
	}

	/**
	 * 把矩形区域涂黑，并把裁剪区设为它，之后的绘制留在框内，直到 resetClip。
	 */
	public static void clearRect(int x, int y, int w, int h) {
		// The clip stays on this rectangle after returning.
		setClip(x, y, w, h);
		canvasGraphics.setColor(0);
		fillRect(x, y, w, h);
	}

	/**
	 * 用图片字库绘制文字：字库每格 14 像素见方，按 GameData.indexOfWord 的序号逐行排列；
	 * 字库中没有的字留空。
	 */
	public static void drawImageText(Image font, int x, int y, String text) {
		if (font == null || text == null) {
			return;
		}
		// Cells are 14 pixels square and glyph indexes run row by row: with 10 columns, index 23
		// is column 3 of row 2.
		int cols = font.getWidth() / 14;
		int rows = font.getHeight() / 14;
		for (int i = 0; i < text.length(); i++) {
			int idx = GameData.indexOfWord(text.substring(i, i + 1));
			// A character not in the font still advances the pen by 14 pixels, leaving a gap.
			if (idx >= 0) {
				drawImageCell(font, x + i * 14, y, cols, rows, idx % cols, idx / cols);
			}
		}
	}

	/**
	 * 标题栏：标题底图水平居中、竖直以 y 为中线，标题用图片字库写在底图正中。
	 */
	public static void drawTitle(String title, int y, Image bar, Image font) {
		// The title width is taken as length * 14, the same advance drawImageText uses, so the
		// text is centred both on the screen and inside the bar.
		int top = y - bar.getHeight() / 2;
		drawImage(bar, (240 - bar.getWidth()) / 2, top);
		drawImageText(font, (240 - title.length() * 14) / 2, top + (bar.getHeight() - 14) / 2, title);
	}

	/** 屏幕顶端的标题栏。 */
	public static void drawTitle(String title, Image bar, Image font) {
		// Passing half the bar height as the centre line puts the bar's top at y = 0.
		drawTitle(title, bar.getHeight() / 2, bar, font);
	}

	/**
	 * 底部左/右角的图片按钮，按钮上的文字用图片字库居中绘制。
	 */
	public static void drawButton(String text, boolean alignLeft, Image button, Image font) {
		// The button sits flush with the bottom edge and with the left or right screen edge.
		int x = alignLeft ? 0 : 240 - button.getWidth();
		int y = 320 - button.getHeight();
		drawImage(button, x, y);
		drawImageText(font, x + (button.getWidth() - text.length() * 14) / 2, y + (button.getHeight() - 14) / 2, text);
	}

	/**
	 * frame must already be loaded; it is a 4-by-3 tile sheet, so e.g. a 64-pixel-wide sheet
	 * gives 16-pixel edge tiles and a 160 width draws 10 of them.
	 */
	public static void drawPanel(int x, int y, int width, int height, Image frame) {
		// clearRect leaves the clip on the panel, so the gradient and frame stay inside it until
		// resetClip.
		clearRect(x, y, width, height);
		drawGradientBar(x, y, width, height, 3492449, 132100);
		drawFrameTiles(x, y, width, height, frame);
		resetClip();
	}

	/**
	 * 用 rgb 填满的背景板，四周用 4x3 的拼块图镶边。
	 */
	public static void drawPanel(int x, int y, int width, int height, int rgb, Image frame) {
		// Unlike the other framed panel, this one neither clears the area nor sets a clip before
		// drawing.
		canvasGraphics.setColor(rgb);
		fillRect(x, y, width, height);
		drawFrameTiles(x, y, width, height, frame);
	}

	private static void drawFrameTiles(int x, int y, int width, int height, Image frameImage) {
		// Edge tile counts use integer division; any leftover of less than one tile at the right
		// or bottom end is covered by the corner tiles.
		int sizeX = width / (frameImage.getWidth() / 4);
		int sizeY = height / (frameImage.getHeight() / 3);

		int i;
		for (i = 0; i < sizeX; i++) {
			// Top and bottom edges use cells (1,0) and (1,2) and the sides use (0,1) and (2,1);
			// the fourth column of the sheet is not drawn here.
			drawImageCell(frameImage, x + i * (frameImage.getWidth() / 4), y, 4, 3, 1, 0);
			drawImageCell(frameImage, x + i * (frameImage.getWidth() / 4), y + height - frameImage.getHeight() / 3, 4, 3, 1, 2);
		}

		for (i = 0; i < sizeY; i++) {
			drawImageCell(frameImage, x, y + i * (frameImage.getHeight() / 3), 4, 3, 0, 1);
			drawImageCell(frameImage, x + width - frameImage.getWidth() / 4, y + i * (frameImage.getHeight() / 3), 4, 3,
					2, 1);
		}

		// Corners are drawn last so they cover the ends of the edge tiles.
		drawImageCell(frameImage, x, y, 4, 3, 0, 0);
		drawImageCell(frameImage, x, y + height - frameImage.getHeight() / 3, 4, 3, 0, 2);
		drawImageCell(frameImage, x + width - frameImage.getWidth() / 4, y, 4, 3, 2, 0);
		drawImageCell(frameImage, x + width - frameImage.getWidth() / 4, y + height - frameImage.getHeight() / 3, 4, 3,
				2, 2);
	}

	/** 从缓存中去掉一张图片，下次加载时重新读取。 */
	public static void releaseImage(String path) {
		// Removing a path that is not cached does nothing.
		imageCache.remove(path);
	}

	public static void clearImageCache() {
		imageCache.clear();
	}
}
