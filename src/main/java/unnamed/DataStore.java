/*
 * Loads a binary tile map resource and draws it. loadMap reads, in fixed order, a header, tilesets
 * with tile layers, a collision grid, an object table and zone lists; each section after the
 * header starts with a skipped byte and int. loadObjectFile reads a name index plus one byte blob,
 * which loadObjects uses to add each map object to GameScreen, sharing loaded sprite maps
 * through the static mapCache. drawLayers renders the tiles visible from cameraX and cameraY.
 * unload and clearCaches drop loaded data, and images are reloaded lazily from their stored paths.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DataStore {
	private Image[] images = null;
	private String[] imagePaths = null;
	/**
	 * For each tileset image, the pixel offset of every tile inside that image, indexed by tile
	 * number.
	 */
	private int[][] offsetX;
	private int[][] offsetY;
	/**
	 * Tile numbers by layer, row and column; each byte is read as 0..255, with 255 meaning no
	 * tile.
	 */
	private byte[][][] layers = null;
	private int[] layerImages = null;
	public int mapHeight = 0;
	public int mapWidth = 0;
	private int tileWidth = 0;
	private int tileHeight = 0;
	private int layerRows = 0;
	private int layerCols = 0;
	/**
	 * Collision grid whose bytes carry a flag in the top bit and a tile value in the low 7 bits.
	 */
	private byte[][] collisionData = null;
	private byte[] mapName = null;
	private int collisionRows = 0;
	private int collisionCols = 0;
	/**
	 * For each zone, a list of entries of three shorts each.
	 */
	private short[][][] zones;
	private int[][] objectPositions = null;
	private byte[] objectKinds = null;
	private byte[] objectFlags = null;
	private byte[] objectData = null;
	private byte[] objectGroups = null;
	private byte[] objectExtras = null;
	private short[] objectIds = null;
	private int[] objectValues = null;
	private String[] objectNames = null;
	public int cameraX = 0;
	public int cameraY = 0;
	private int viewWidth = 240;
	private int viewHeight = 320;
	private int drawFlags = 5;
	/**
	 * Static, so sprite maps loaded for objects are shared by all instances and cleared by unload
	 * or clearCaches on any of them.
	 */
	public static Hashtable mapCache = new Hashtable();
	/**
	 * Maps an object name to its byte offset in records; filled by loadObjectFile.
	 */
	private Hashtable recordOffsets;
	private byte[] records;
	/**
	 * Read cursor into records, advanced by the readRecord helpers.
	 */
	private int recordPos;
	private Hashtable imageCache;

	public DataStore() {
		new Random();
		this.recordOffsets = new Hashtable();
		this.records = null;
		this.recordPos = 0;
		this.imageCache = new Hashtable();
	}

	public final boolean loadMap(String path) throws IOException {
		// Sections follow each other with no lengths between them, so the read order must match
		// the file exactly.
		DataInputStream in = new DataInputStream(openResource(path));
		if (!readHeader(in)) {
			return false;
		}
		this.readTilesets(in);
		this.readCollision(in);
		this.readObjectTable(in);
		this.readZones(in);
		in.close();
		return true;
	}

	//文件头："JCMAP" 与版本 "140"
	private boolean readHeader(DataInputStream in) throws IOException {
		byte[] magic = new byte[]{74, 67, 77, 65, 80};
		byte[] version = new byte[]{49, 52, 48};
		// The first 8 bytes hold magic and version; on a mismatch the stream is closed and false
		// is returned before any section is read.
		byte[] header = new byte[8];
		in.read(header);
		for (int i = 0; i < magic.length; ++i) {
			if (magic[i] != header[i]) {
				in.close();
				return false;
			}
		}
		for (int i = 0; i < version.length; ++i) {
			if (version[i] != header[i + 5]) {
				in.close();
				return false;
			}
		}
		in.readInt();
		// Kept in pixels: the tile accessors divide these by the tile size to get column and row
		// counts.
		this.mapHeight = in.readShort();
		this.mapWidth = in.readShort();
		return true;
	}

	private void readTilesets(DataInputStream in) {
		try {
			in.readByte();
			in.readInt();
			this.tileWidth = in.readByte();
			this.tileHeight = in.readByte();
			this.layerCols = in.readShort();
			this.layerRows = in.readShort();
			in.readByte();
			byte imageCount = in.readByte();
			this.images = new Image[imageCount];
			this.imagePaths = new String[imageCount];
			this.offsetX = new int[this.images.length][];
			this.offsetY = new int[this.images.length][];
			for (int i = 0; i < this.images.length; ++i) {
				String path = in.readUTF();
				this.imagePaths[i] = path;
				this.images[i] = Draw.loadCachedImage("/map/" + path);
				// Tiles are numbered row by row across the image; e.g. a 64-pixel-wide image with
				// 16-pixel tiles has 4 columns, so tile 6 sits at x = 32, y = 16.
				int columns = this.images[i].getWidth() / this.tileWidth;
				this.offsetX[i] = new int[columns * (this.images[i].getHeight() / this.tileHeight)];
				this.offsetY[i] = new int[this.offsetX[i].length];
				for (int tile = 0; tile < this.offsetX[i].length; ++tile) {
					this.offsetX[i][tile] = tile % columns * this.tileWidth;
					this.offsetY[i][tile] = tile / columns * this.tileHeight;
				}
			}
			// Each layer holds its tileset image index, a skipped byte, then layerRows rows of
			// layerCols tile bytes.
			this.layers = new byte[in.readByte()][this.layerRows][this.layerCols];
			this.layerImages = new int[this.layers.length];
			for (int i = 0; i < this.layers.length; ++i) {
				this.layerImages[i] = in.readByte();
				in.readByte();
				for (int row = 0; row < this.layerRows; ++row) {
					in.read(this.layers[i][row]);
				}
			}
		} catch (Throwable e) {
			// Checked exceptions such as IOException leave this method unchanged although it
			// declares none; the throw only tells the compiler that control ends here.
			throw rethrowUnchecked(e);
		}
	}

	private void readCollision(DataInputStream in) throws IOException {
		in.readByte();
		in.readInt();
		// The name is stored as a one-byte length followed by that many bytes.
		this.mapName = new byte[in.readByte()];
		in.read(this.mapName);
		in.readByte();
		in.readByte();
		this.collisionCols = in.readShort();
		this.collisionRows = in.readShort();
		this.collisionData = new byte[this.collisionRows][this.collisionCols];
		for (int i = 0; i < this.collisionData.length; ++i) {
			in.read(this.collisionData[i]);
		}
	}

	/**
	 * Takes pixel coordinates, y first. Returns -1 outside the map, -9 with no collision grid and
	 * -2 when the cell falls outside the grid. Otherwise it returns the byte shifted right by 7:
	 * -1 when its top bit is set (0x85) and 0 when it is clear (0x05).
	 */
	public final byte getCollisionFlag(int pixelY, int pixelX) {
		int column = pixelX / this.tileWidth;
		int row = pixelY / this.tileHeight;
		byte flag = -1;
		if (column >= 0 && column < this.mapWidth / this.tileWidth && row >= 0 && row < this.mapHeight / this.tileHeight) {
			flag = this.collisionData == null ? (byte) -9 : (column >= 0 && column <= this.collisionData.length - 1 ? ((row >= 0 && row <= this.collisionData[0].length - 1 ? (byte) (this.collisionData[column][row] >> 7) : (byte) -2)) : (byte) -2);
		}
		return flag;
	}

	public final byte getTile(int pixelY, int pixelX) {
		int column = pixelX / this.tileWidth;
		int row = pixelY / this.tileHeight;
		byte tile = -1;
		if (column >= 0 && column < this.mapWidth / this.tileWidth && row >= 0 && row < this.mapHeight / this.tileHeight) {
			tile = this.collisionData == null ? (byte) -9 : (column >= 0 && column <= this.collisionData.length - 1 ? this.collisionData[column][row] : (byte) -2);
		}
		// The low 7 bits are kept even for the sentinel values, so this returns 127 outside the
		// map, 119 with no grid and 126 outside the grid.
		return (byte) (tile & 127);
	}

	private void readObjectTable(DataInputStream in) throws IOException {
		in.readByte();
		in.readInt();
		int count;
		// The count is an unsigned byte, so -56 becomes 200; with zero objects the arrays stay
		// null and loadObjects does nothing.
		if ((count = in.readByte()) == 0) {
			return;
		}
		if (count < 0) {
			count += 256;
		}
		this.objectPositions = new int[count][3];
		this.objectNames = new String[count];
		this.objectKinds = new byte[count];
		this.objectFlags = new byte[count];
		this.objectData = new byte[count];
		this.objectGroups = new byte[count];
		this.objectExtras = new byte[count];
		this.objectIds = new short[count];
		this.objectValues = new int[count];
		for (int i = 0; i < count; ++i) {
			this.objectKinds[i] = in.readByte();
			String name = in.readUTF();
			this.objectNames[i] = name;
			this.objectPositions[i][0] = in.readShort();
			this.objectPositions[i][1] = in.readShort();
			this.objectFlags[i] = in.readByte();
			this.objectData[i] = in.readByte();
			this.objectGroups[i] = in.readByte();
			// Column 2 copies the group byte, so createObject can pass x, y and group together.
			this.objectPositions[i][2] = this.objectGroups[i];
			this.objectExtras[i] = in.readByte();
			this.objectIds[i] = in.readShort();
			this.objectValues[i] = in.readInt();
		}
	}

	private void readZones(DataInputStream in) throws IOException {
		in.readByte();
		in.readInt();
		this.zones = new short[in.readByte()][][];
		for (int i = 0; i < this.zones.length; ++i) {
			// Each zone starts with its own entry count byte.
			this.zones[i] = new short[in.readByte()][3];
			for (int j = 0; j < this.zones[i].length; ++j) {
				this.zones[i][j][0] = in.readShort();
				this.zones[i][j][1] = in.readShort();
				this.zones[i][j][2] = in.readShort();
			}
		}
	}

	public final void unload() {
		this.images = null;
		this.offsetX = null;
		this.offsetY = null;
		this.layers = null;
		this.layerImages = null;
		this.collisionData = null;
		this.mapName = null;
		this.zones = null;
		this.objectPositions = null;
		DataStore store = this;
		store.images = null;
		store.offsetX = null;
		store.offsetY = null;
		store.layers = null;
		store.layerImages = null;
		store.collisionData = null;
		store.mapName = null;
		store.zones = null;
		store.objectPositions = null;
		// Besides this map's data, clears the shared sprite map cache and Draw's image cache, so
		// other instances lose their cached sprite maps too.
		this.imageCache.clear();
		this.recordOffsets.clear();
		store.records = null;
		mapCache.clear();
		Draw.clearImageCache();
	}

	/**
	 * Keeps imagePaths, so drawLayers can reload each tileset image the next time it needs it.
	 */
	public final void clearCaches() {
		this.imageCache.clear();
		for (int i = 0; i < this.images.length; this.images[i++] = null) {
		}
		mapCache.clear();
		Draw.clearImageCache();
	}

	public final void drawLayers(Graphics graphics, int x, int y, int layerEnd) {
		try {
			// Only the layer at index layerEnd - 1 is drawn, and only when bit 0 of drawFlags is
			// set.
			if ((this.drawFlags & 1) != 0) {
				for (int layer = layerEnd - 1; layer < layerEnd; ++layer) {
					// Takes the visible range plus one extra row and column for partly shown
					// tiles, clamped to the layer. E.g. cameraY 40, tile height 16 and view height
					// 320 give rows 2 up to 22, starting at drawY = 32 - 40 = -8.
					int firstRow = this.cameraY / this.tileHeight;
					int lastRow = (this.cameraY + this.viewHeight) / this.tileHeight + 1;
					int firstCol = this.cameraX / this.tileWidth;
					int lastCol = (this.cameraX + this.viewWidth) / this.tileWidth + 1;
					if (firstRow < 0) {
						firstRow = 0;
					}
					if (lastRow > this.layerRows) {
						lastRow = this.layerRows;
					}
					if (firstCol < 0) {
						firstCol = 0;
					}
					if (lastCol > this.layerCols) {
						lastCol = this.layerCols;
					}
					int imageIndex;
					try {
						// A layer index outside layerImages ends the draw quietly.
						imageIndex = this.layerImages[layer];
					} catch (Exception e) {
						return;
					}
					int[] tileX = this.offsetX[imageIndex];
					int[] tileY = this.offsetY[imageIndex];
					byte[][] tiles = this.layers[layer];
					int drawY = firstRow * this.tileHeight - this.cameraY;
					for (int row = firstRow; row < lastRow; ++row) {
						int drawX = firstCol * this.tileWidth - this.cameraX;
						for (int col = firstCol; col < lastCol; ++col) {
							int tile;
							// The mask reads the byte as 0..255, so only 255 is skipped as an
							// empty cell.
							if ((tile = tiles[row][col] & 255) >= 0 && tile < 255) {
								// Images nulled by clearCaches are reloaded here on first use.
								if (this.images[imageIndex] == null) {
									this.images[imageIndex] = Draw.loadCachedImage("/map/" + this.imagePaths[imageIndex]);
								}
								GameScreen.drawClipped(graphics, this.images[imageIndex], tileX[tile], tileY[tile], this.tileWidth, this.tileHeight, drawX, drawY);
							}
							drawX += this.tileWidth;
						}
						drawY += this.tileHeight;
					}
				}
			}
		} catch (Exception e) {
			// Drawing errors are printed and swallowed, so the frame goes on without the map.
			e.printStackTrace();
			System.out.println("in 552 map_drew_error" + e.getMessage());
		}
	}

	/**
	 * Needs loadMap and loadObjectFile first, because createObject returns false for names with no
	 * entry in recordOffsets.
	 */
	public final void loadObjects() {
		if (this.objectNames == null) {
			return;
		}
		for (int i = 0; i < this.objectNames.length; ++i) {
			createObject(this.objectNames[i], i);
		}
	}

	/**
	 * Reads the object's record at its offset in records: a type byte, a skipped byte, a 16-bit
	 * length with the resource name, then a skipped int and two bytes. The object is added to
	 * GameScreen with its map position, group and kind. The sprite map for each resource is
	 * loaded once and then reused from mapCache.
	 */
	private boolean createObject(String name, int objectIndex) {
		Integer offset;
		if ((offset = (Integer) this.recordOffsets.get(name)) == null) {
			return false;
		} else {
			this.recordPos = offset.intValue();
			try {
				byte objectType = readRecordByte();
				readRecordByte();
				short length;
				length = (short) ((this.records[this.recordPos++] & 255) << 8 | this.records[this.recordPos++] & 255);
				this.recordPos += length;
				// The name bytes are decoded with the platform's default character encoding.
				String resource = new String(this.records, this.recordPos - length, length);
				SpriteMap cached = (SpriteMap) mapCache.get("/map/" + resource);
				if (cached == null) {
					SpriteMap spriteMap = new SpriteMap(true);
					SpriteMap.forceReload = true;
					spriteMap.loadMap("/map/" + resource);
					readRecordInt();
					readRecordByte();
					readRecordByte();
					GameScreen.addEffect(objectType, objectPositions[objectIndex][0], objectPositions[objectIndex][1], objectPositions[objectIndex][2], objectKinds[objectIndex], "/map/" + resource);
					mapCache.put("/map/" + resource, spriteMap);
				} else {
					readRecordInt();
					readRecordByte();
					readRecordByte();
					GameScreen.addEffect(objectType, objectPositions[objectIndex][0], objectPositions[objectIndex][1], objectPositions[objectIndex][2], objectKinds[objectIndex], "/map/" + resource);
				}
				return true;
			} catch (Exception e) {
				// Any failure, such as reading past the blob, is printed and reported as false;
				// loadObjects still tries the remaining objects.
				System.out.println("game_obj_create exception -- " + e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Each index entry is a name, an offset into the blob and a size; the blob length is the sum
	 * of all sizes, e.g. sizes 10 and 22 give 32 bytes. A repeated name keeps its last offset.
	 */
	public final boolean loadObjectFile(String path) throws IOException {
		DataInputStream in = new DataInputStream(openResource(path));
		int total = 0;
		int count;
		// The count is an unsigned byte, as in readObjectTable.
		if ((count = in.readByte()) < 0) {
			count += 256;
		}
		for (int i = 0; i < count; ++i) {
			String name = in.readUTF();
			int offset = in.readInt();
			total += in.readInt();
			this.recordOffsets.put(name, new Integer(offset));
		}
		this.records = new byte[total];
		in.read(this.records);
		in.close();
		return true;
	}

	private final byte readRecordByte() {
		return this.records[this.recordPos++];
	}

	private final int readRecordInt() {
		// Big-endian, e.g. the bytes 0x00 0x00 0x01 0x02 give 258.
		return (this.records[this.recordPos++] & 255) << 24 | (this.records[this.recordPos++] & 255) << 16 | (this.records[this.recordPos++] & 255) << 8 | this.records[this.recordPos++] & 255;
	}

	/**
	 * Lookup is relative to this class, so paths starting with "/" are taken from the root of the
	 * application's resources.
	 */
	private InputStream openResource(String path) {
		return this.getClass().getResourceAsStream(path);
	}

	//将任意异常原样抛出，不需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, and the erased cast does nothing at
		// run time, so the original Throwable is thrown as is.
		throw (T) thrown;
	}
}
