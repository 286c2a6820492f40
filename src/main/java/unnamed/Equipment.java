/*
 * Loads a binary sprite file and draws the current frame of the selected animation. The file lists
 * source rectangles (or one image per part), frames built from positioned parts, and animations
 * built from sequences of frames. The constructor parses the file, loads either one sheet image or
 * one image per part, and then runs computeBounds, which walks every animation and frame and
 * leaves animation 0, frame 0 selected. Callers change animIndex and frameIndex through setAnim,
 * setFrame and nextFrame. paint maps the current frame through frameData into frameInfo and draws
 * each part with drawRegion, which imitates MIDP region drawing by clipping and applying
 * DirectGraphics rotations and flips.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Equipment {
   /**
    * Number of source rectangles in sheet mode. In multi-image mode it is instead the number of
    * page images loaded.
    */
   private short partCount;
   private byte frameIndex;
   private byte frameTotal;
   private byte animCount;
   /**
    * Filled per animation by computeBounds as {min left edge, min top edge, max width, max height}.
    */
   private int[][] bounds;
   /**
    * Each entry is {x, y, width, height} inside sheetImage. It is only read in sheet mode.
    */
   private short[][] sourceRects;
   /**
    * Per-animation table: [0] length, [1] frame count, [2] mode, [3] animation transform, followed
    * by frame entries of one value each, or two values each when the mode is 1.
    */
   private short[][] frameData;
   /**
    * Per-frame table whose layout is described where it is read. The part entries start at slot 8.
    */
   private short[][] frameInfo;
   private byte animIndex;
   private Image sheetImage;
   private boolean loaded = false;
   /**
    * Set from bit value 2 of the file's flag byte. When it is set, each part indexes pageImages
    * and no source rectangles are read.
    */
   private boolean multiImage = false;
   private Image[] pageImages;
   // Resulting transform of a part transform (row) combined with an animation transform (column)
   private static byte[][] transformTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};

   static {
      byte[][] cornerOrder = new byte[][]{{6, 5, 2, 1}, {7, 4, 3, 0}, {4, 7, 0, 3}, {5, 6, 1, 2}, {1, 2, 5, 6}, {0, 3, 4, 7}, {3, 0, 7, 4}, {2, 1, 6, 5}};
   }

   public Equipment(String spritePath, String imagePath) {
      Image image = null;
      // This first pass runs only to learn multiImage and the counts, so it is given no image. In
      // sheet mode the file is parsed a second time below, together with the loaded image.
      this.loadSprite(spritePath, null);
      if (this.multiImage) {
         String baseName = null;
         String extension = null;

         // Splits the path at the last dot, so "/map/a.png" gives base "/map/a" and extension
         // ".png", and the pages become "/map/a0.png", "/map/a1.png", and so on.
         for(int i = imagePath.length() - 1; i >= 0; --i) {
            if (imagePath.charAt(i) == '.') {
               extension = imagePath.substring(i);
               baseName = imagePath.substring(0, i);
               break;
            }
         }

         // A path with no dot uses the whole path as the base and adds no extension.
         if (extension == null) {
            baseName = imagePath;
            extension = "";
         }

         this.pageImages = new Image[this.partCount];

         for(int i = 0; i < this.partCount; ++i) {
            String pagePath = baseName + i + extension;
            image = null;

            try {
               image = Image.createImage(pagePath);
            } catch (IOException e) {
               System.out.println("can't load spx image\n");
            }

            // When a page fails to load, a message is printed and a null is stored in that slot.
            this.pageImages[i] = image;
         }
      } else {
         try {
            image = Image.createImage(imagePath);
         } catch (IOException e) {
            System.out.println("can't load spx image\n");
         }

         // The second parse stores image as sheetImage and sets loaded. In the multi-image branch
         // sheetImage stays null, because the first pass ran with no image.
         this.loadSprite(spritePath, image);
      }

      this.computeBounds();
   }

   /**
    * A second player of an already loaded sprite: it shares the parsed file and images, and has
    * its own animation and frame, starting at animation 0, frame 0.
    */
   public Equipment(Equipment source) {
      this.partCount = source.partCount;
      this.frameTotal = source.frameTotal;
      this.animCount = source.animCount;
      this.bounds = source.bounds;
      this.sourceRects = source.sourceRects;
      this.frameData = source.frameData;
      this.frameInfo = source.frameInfo;
      this.sheetImage = source.sheetImage;
      this.loaded = source.loaded;
      this.multiImage = source.multiImage;
      this.pageImages = source.pageImages;
   }

   private void loadSprite(String path, Image image) {
      try {
         // Callers pass absolute paths that begin with "/".
         InputStream in = getClass().getResourceAsStream(path);
         DataInputStream data = new DataInputStream(in);
         // An int header and a byte are skipped. Only the flag byte that follows is used.
         data.readInt();
         data.readByte();
         byte flags = data.readByte();
         if ((flags & 2) != 0) {
            this.multiImage = true;
         }

         this.partCount = (short)data.readInt();
         if (!this.multiImage) {
            this.sourceRects = new short[this.partCount][4];

            for(short part = 0; part < this.partCount; ++part) {
               this.sourceRects[part][0] = data.readShort();
               this.sourceRects[part][1] = data.readShort();
               this.sourceRects[part][2] = data.readShort();
               this.sourceRects[part][3] = data.readShort();
            }
         }

         // Each frame: length, part count, rect count, point count, four bound values, then the entries
         this.frameTotal = (byte)data.readInt();
         this.frameInfo = new short[this.frameTotal][];

         for(short frame = 0; frame < this.frameTotal; ++frame) {
            short partTotal = (short)data.readInt();
            short rectTotal = (short)data.readInt();
            short pointTotal = (short)data.readInt();
            // Slot 0 holds the frame length: 8 header slots, plus 4 per part and 4 per rectangle,
            // plus 2 per point. With 2 parts, 1 rectangle and 3 points this gives 8 + 8 + 4 + 6 =
            // 26.
            short length = (short)(8 + (partTotal << 2) + (rectTotal << 2) + (pointTotal << 1));
            this.frameInfo[frame] = new short[length];
            this.frameInfo[frame][0] = length;
            this.frameInfo[frame][1] = partTotal;
            this.frameInfo[frame][2] = rectTotal;
            this.frameInfo[frame][3] = pointTotal;
            this.frameInfo[frame][4] = data.readShort();
            this.frameInfo[frame][5] = data.readShort();
            this.frameInfo[frame][6] = data.readShort();
            this.frameInfo[frame][7] = data.readShort();
            short offset = 8;

            // Each part entry holds an image or rectangle index, an x offset, a y offset and a
            // transform, in the order paint reads them.
            for(short i = 0; i < partTotal; ++i) {
               this.frameInfo[frame][offset + 0] = data.readShort();
               this.frameInfo[frame][offset + 1] = data.readShort();
               this.frameInfo[frame][offset + 2] = data.readShort();
               this.frameInfo[frame][offset + 3] = data.readShort();
               offset += 4;
            }

            for(short i = 0; i < rectTotal; ++i) {
               this.frameInfo[frame][offset + 0] = data.readShort();
               this.frameInfo[frame][offset + 1] = data.readShort();
               this.frameInfo[frame][offset + 2] = data.readShort();
               this.frameInfo[frame][offset + 3] = data.readShort();
               offset += 4;
            }

            for(short i = 0; i < pointTotal; ++i) {
               this.frameInfo[frame][offset + 0] = data.readShort();
               this.frameInfo[frame][offset + 1] = data.readShort();
               offset += 2;
            }
         }

         // Each animation: length, frame count, mode (1 = two values per frame), transform, then frame entries
         this.animCount = (byte)data.readInt();
         this.frameData = new short[this.animCount][];

         for(short anim = 0; anim < this.animCount; ++anim) {
            byte frameCount = (byte)data.readInt();
            byte mode = data.readByte();
            short length;
            // With mode 1 and 5 frames the length is 4 + 10 = 14. With any other mode it is 4 + 5
            // = 9.
            if (mode == 1) {
               length = (short)(4 + (frameCount << 1));
            } else {
               length = (short)(frameCount + 4);
            }

            this.frameData[anim] = new short[length];
            this.frameData[anim][0] = length;
            this.frameData[anim][1] = (short)frameCount;
            this.frameData[anim][2] = (short)mode;
            this.frameData[anim][3] = (short)data.readInt();
            short offset = 4;
            if (mode == 1) {
               for(short i = 0; i < frameCount; ++i) {
                  this.frameData[anim][offset] = data.readShort();
                  this.frameData[anim][offset + 1] = data.readShort();
                  offset += 2;
               }
            } else {
               for(short i = 0; i < frameCount; ++i) {
                  this.frameData[anim][offset] = data.readShort();
                  ++offset;
               }
            }
         }

         this.sheetImage = image;
         // loaded is set only after the whole file has parsed. If an exception happens earlier,
         // loaded stays false and paint draws nothing.
         this.loaded = true;
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void setAnim(byte anim) {
      // Changing the animation resets the frame to 0, so a frame index from a longer animation can
      // never go past the end of the new one.
      if (anim >= 0 && anim < this.animCount) {
         this.animIndex = anim;
         this.frameIndex = 0;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public final int getAnim() {
      return this.animIndex;
   }

   public final int getAnimCount() {
      return this.animCount;
   }

   public final void resetFrame(byte frame) {
      // Always returns to frame 0. It throws when the current animation has no frames.
      if (0 >= this.getFrameCount()) {
         throw new IndexOutOfBoundsException();
      } else {
         this.frameIndex = 0;
      }
   }

   public final int getFrame() {
      return this.frameIndex;
   }

   public final void nextFrame() {
      // Wraps back to the start: at frame 3 of a 4-frame animation the next frame is (3 + 1) % 4 =
      // 0.
      this.frameIndex = (byte)((this.frameIndex + 1) % this.getFrameCount());
   }

   public final int getFrameInfoIndex() {
      // Turns the current frame position into an index into frameInfo. In paired mode, frame 2
      // reads slot 4 + 4 = 8 and skips the second value of each pair; in the other mode it reads
      // slot 6.
      boolean paired = this.frameData[this.animIndex][2] == 1;
      int frame;
      if (paired) {
         frame = this.frameData[this.animIndex][4 + (this.frameIndex << 1)];
      } else {
         frame = this.frameData[this.animIndex][4 + this.frameIndex];
      }

      return frame;
   }

   public final int getFrameCount() {
      return this.frameData[this.animIndex][1];
   }

   private static boolean overlaps(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
      boolean result;
      // Edges count as inclusive, so a part at x 10 with width 5 still counts as overlapping a
      // clip that starts at x 15.
      if (clipY + clipHeight >= y && clipY <= y + height && clipX + clipWidth >= x && clipX <= x + width) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private int getFrameTop() {
      // Reads bound slot 4 of the current frame, its top edge. Slot 6, the left edge, is read by
      // getFrameLeft, and slots 5 and 7 are used by the size getters below.
      return this.frameInfo[this.getFrameInfoIndex()][4];
   }

   private int getFrameLeft() {
      return this.frameInfo[this.getFrameInfoIndex()][6];
   }

   public final int getFrameWidth() {
      // Returns slot 7 minus slot 6 of the current frame.
      return this.frameInfo[this.getFrameInfoIndex()][7] - this.getFrameLeft();
   }

   public final int getFrameHeight() {
      // Returns slot 5 minus slot 4 of the current frame.
      return this.frameInfo[this.getFrameInfoIndex()][5] - this.getFrameTop();
   }

   public final void paint(Graphics g, int x, int y) {
      if (g == null) {
         throw new NullPointerException();
      } else if (this.loaded) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         short animTransform;
         // Transform 0 means the animation is drawn as stored: each part sits at (x, y) plus its
         // offset, with only its own transform.
         if ((animTransform = this.frameData[this.animIndex][3]) == 0) {
            int frame = this.getFrameInfoIndex();
            short partTotal = this.frameInfo[frame][1];
            int offset = 8;

            for(int part = 0; part < partTotal; ++part) {
               if (this.multiImage) {
                  // In multi-image mode the part index selects a whole page image, so the full
                  // image size is used as the part size.
                  short page = this.frameInfo[frame][offset + 0];
                  int drawX = this.frameInfo[frame][offset + 1] + x;
                  int drawY = this.frameInfo[frame][offset + 2] + y;
                  short transform = this.frameInfo[frame][offset + 3];
                  int width = this.pageImages[page].getWidth();
                  int height = this.pageImages[page].getHeight();
                  // Parts outside the current clip are skipped, which saves a clip change and a
                  // draw call for each.
                  if (overlaps(drawX, drawY, width, height, clipX, clipY, clipWidth, clipHeight)) {
                     // With a TOP | LEFT anchor, drawX and drawY are the top-left corner of the
                     // part.
                     drawTopLeft(g, this.pageImages[page], 0, 0, width, height, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                  }
               } else {
                  short rect = this.frameInfo[frame][offset + 0];
                  int drawX = this.frameInfo[frame][offset + 1] + x;
                  int drawY = this.frameInfo[frame][offset + 2] + y;
                  short transform = this.frameInfo[frame][offset + 3];
                  short srcX = this.sourceRects[rect][0];
                  short srcY = this.sourceRects[rect][1];
                  short width = this.sourceRects[rect][2];
                  short height = this.sourceRects[rect][3];
                  if (overlaps(drawX, drawY, width, height, clipX, clipY, clipWidth, clipHeight)) {
                     drawTopLeft(g, this.sheetImage, srcX, srcY, width, height, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                  }
               }

               offset += 4;
            }

            return;
         }

         int frame = this.getFrameInfoIndex();
         short partTotal = this.frameInfo[frame][1];
         int offset = 8;

         for(int part = 0; part < partTotal; ++part) {
            if (this.multiImage) {
               short page = this.frameInfo[frame][offset + 0];
               int drawX = this.frameInfo[frame][offset + 1] + x;
               int drawY = this.frameInfo[frame][offset + 2] + y;
               short transform = this.frameInfo[frame][offset + 3];
               int width = this.pageImages[page].getWidth();
               int height = this.pageImages[page].getHeight();
               // dx and dy are the negated part offsets, used to reflect or rotate the part's
               // position around the origin (x, y).
               int dx = x - drawX;
               int dy = y - drawY;
               // transformTable merges the part's own transform with the animation transform, so the
               // pixels turn the same way as the positions.
               byte combined = transformTable[transform][animTransform];
               switch(animTransform) {
               case 1:
                  drawY = y - (height - dy);
                  break;
               case 2:
                  // Horizontal mirror: a part at offset 5 with width 10 covers x+5 to x+15. With
                  // dx = -5 it moves to x - 15, so it now covers x-15 to x-5.
                  drawX = x - (width - dx);
                  break;
               case 3:
                  drawX = x - (width - dx);
                  drawY = y - (height - dy);
                  break;
               case 4:
                  // For transforms 4 to 7 the x and y offsets trade places, and height or width
                  // stands in for the other axis because the part is rotated.
                  drawX = x - dy;
                  drawY = y - dx;
                  break;
               case 5:
                  drawX = x - (height - dy);
                  drawY = y - dx;
                  break;
               case 6:
                  drawX = x - dy;
                  drawY = y - (width - dx);
                  break;
               case 7:
                  drawX = x - (height - dy);
                  drawY = y - (width - dx);
                  break;
               default:
                  break;
               }

               // The culling test swaps width and height where the combined transform swaps the
               // axes.
               if (overlaps(drawX, drawY, combined < 4 ? width : height, combined < 4 ? height : width, clipX, clipY, clipWidth, clipHeight)) {
                  drawTopLeft(g, this.pageImages[page], 0, 0, width, height, combined, drawX, drawY, Graphics.TOP | Graphics.LEFT);
               }

               offset += 4;
            } else {
               short rect = this.frameInfo[frame][offset + 0];
               int drawX = this.frameInfo[frame][offset + 1] + x;
               int drawY = this.frameInfo[frame][offset + 2] + y;
               short transform = this.frameInfo[frame][offset + 3];
               short srcX = this.sourceRects[rect][0];
               short srcY = this.sourceRects[rect][1];
               short width = this.sourceRects[rect][2];
               short height = this.sourceRects[rect][3];
               int dx = x - drawX;
               int dy = y - drawY;
               // The sheet branch applies the same placement rules, with the size taken from the
               // source rectangle.
               byte combined = transformTable[transform][animTransform];
               switch(animTransform) {
               case 1:
                  drawY = y - (height - dy);
                  break;
               case 2:
                  drawX = x - (width - dx);
                  break;
               case 3:
                  drawX = x - (width - dx);
                  drawY = y - (height - dy);
                  break;
               case 4:
                  drawX = x - dy;
                  drawY = y - dx;
                  break;
               case 5:
                  drawX = x - (height - dy);
                  drawY = y - dx;
                  break;
               case 6:
                  drawX = x - dy;
                  drawY = y - (width - dx);
                  break;
               case 7:
                  drawX = x - (height - dy);
                  drawY = y - (width - dx);
                  break;
               default:
                  break;
               }

               if (overlaps(drawX, drawY, combined < 4 ? width : height, combined < 4 ? height : width, clipX, clipY, clipWidth, clipHeight)) {
                  drawTopLeft(g, this.sheetImage, srcX, srcY, width, height, combined, drawX, drawY, Graphics.TOP | Graphics.LEFT);
               }

               offset += 4;
            }
         }
      }
   }

   public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      if (g != null && image != null) {
         // Same anchor validation as Graphics.drawRegion: at most one horizontal and one vertical flag
         boolean validAnchor;
         // Anchor 0 is accepted and treated as top-left: no anchor adjustment is made below.
         if (anchor == 0) {
            validAnchor = true;
         } else {
            validAnchor = anchor > 0 && anchor < 128 && (anchor & 64) == 0;
            if (validAnchor) {
               // Mask 114 keeps the vertical flags (TOP, BOTTOM, BASELINE, VCENTER), and mask 13
               // below keeps the horizontal ones. Each group must have exactly one bit set: 20
               // passes, but 12 fails because it sets LEFT and RIGHT and no vertical flag.
               int vertical = anchor & 114;
               validAnchor = vertical != 0 && (vertical & vertical - 1) == 0;
            }

            if (validAnchor) {
               int horizontal = anchor & 13;
               validAnchor = horizontal != 0 && (horizontal & horizontal - 1) == 0;
            }
         }

         if (!validAnchor) {
            throw new IllegalArgumentException();
         }

         if (transform >= 0 && transform <= 7) {
            // The source region must lie fully inside the image, otherwise
            // IllegalArgumentException is thrown.
            if (width >= 0 && height >= 0 && srcX >= 0 && srcY >= 0 && srcX + width <= image.getWidth() && srcY + height <= image.getHeight()) {
               int clipX = g.getClipX();
               int clipY = g.getClipY();
               int clipWidth = g.getClipWidth();
               int clipHeight = g.getClipHeight();
               // Transforms with bit 4 set rotate by a quarter turn, so the destination box is
               // height wide and width tall.
               if ((4 & transform) != 0) {
                  if (anchor != 0) {
                     if ((anchor & 32) != 0) {
                        y -= width;
                     }

                     if ((anchor & 8) != 0) {
                        x -= height;
                     }

                     if ((anchor & 1) != 0) {
                        x -= height / 2;
                     }

                     if ((anchor & 2) != 0) {
                        y -= width / 2;
                     }
                  }

                  // Narrowing the clip to the destination box makes the full image draw show only
                  // the chosen region. The caller's clip is restored after the draw.
                  g.clipRect(x, y, height, width);
               } else {
                  if (anchor != 0) {
                     if ((anchor & 32) != 0) {
                        y -= height;
                     }

                     if ((anchor & 8) != 0) {
                        x -= width;
                     }

                     if ((anchor & 1) != 0) {
                        x -= width / 2;
                     }

                     if ((anchor & 2) != 0) {
                        y -= height / 2;
                     }
                  }

                  g.clipRect(x, y, width, height);
               }

               // Nokia manipulation: rotation degrees, plus 8192 for a horizontal flip
               int manipulation = 0;
               int offsetX = 0;
               int offsetY = 0;
               switch(transform) {
               case 0:
                  // Shifting by the source corner puts pixel (srcX, srcY) at (x, y). With srcX 16
                  // and x 100, the image is drawn at x 84.
                  g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
                  g.setClip(clipX, clipY, clipWidth, clipHeight);
                  return;
               case 1:
                  manipulation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
                  offsetX = srcX;
                  // The offsets locate the region's corner inside the transformed whole image.
                  // After a vertical flip, the region's top lies at imageHeight - (srcY + height).
                  offsetY = image.getHeight() - (srcY + height);
                  break;
               case 2:
                  manipulation = DirectGraphics.FLIP_HORIZONTAL;
                  // After a horizontal flip, a region at srcX 16 with width 8 in a 64-wide image
                  // starts at 64 - 24 = 40.
                  offsetX = image.getWidth() - (srcX + width);
                  offsetY = srcY;
                  break;
               case 3:
                  manipulation = DirectGraphics.ROTATE_180;
                  offsetX = image.getWidth() - (srcX + width);
                  offsetY = image.getHeight() - (srcY + height);
                  break;
               case 4:
                  manipulation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
                  // For rotated cases the axes swap, so the source y becomes the x offset and the
                  // source x becomes the y offset.
                  offsetX = srcY;
                  offsetY = srcX;
                  break;
               case 5:
                  manipulation = DirectGraphics.ROTATE_270;
                  offsetX = image.getHeight() - (srcY + height);
                  offsetY = srcX;
                  break;
               case 6:
                  manipulation = DirectGraphics.ROTATE_90;
                  offsetX = srcY;
                  offsetY = image.getWidth() - (srcX + width);
                  break;
               case 7:
                  manipulation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
                  offsetX = image.getHeight() - (srcY + height);
                  offsetY = image.getWidth() - (srcX + width);
                  break;
               default:
                  break;
               }

               // The whole image is drawn transformed, moved back by the offsets, with anchor 0,
               // and the clip set above crops it to the region.
               DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
               directGraphics.drawImage(image, x - offsetX, y - offsetY, 0, manipulation);
               g.setClip(clipX, clipY, clipWidth, clipHeight);
               return;
            }

            // This throw is for a region that lies outside the image; the next throw is for a
            // transform outside 0 to 7.
            throw new IllegalArgumentException();
         }

         throw new IllegalArgumentException();
      } else {
         throw new NullPointerException();
      }
   }

   // Always draws with a top-left anchor; the anchor argument is ignored.
   private static void drawTopLeft(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      drawRegion(g, image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Accepts only indexes within the current animation's frame count, and throws otherwise.
    */
   public final void setFrame(int frame) {
      if (frame >= 0 && frame < this.getFrameCount()) {
         this.frameIndex = (byte)frame;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   private void computeBounds() {
      // One row per animation. Each row is built by selecting that animation and each of its
      // frames in turn.
      this.bounds = new int[this.animCount][4];

      for(int anim = 0; anim < this.bounds.length; ++anim) {
         this.setAnim((byte)anim);
         int minLeft = 0;
         int minTop = 0;
         int maxWidth = 0;
         int maxHeight = 0;
         int frameCount = this.getFrameCount();

         for(int frame = 0; frame < frameCount; ++frame) {
            this.setFrame(frame);
            // The first frame seeds the minimums, so positive offsets are not clamped to the
            // starting value of 0.
            if (frame == 0) {
               minLeft = this.getFrameLeft();
               minTop = this.getFrameTop();
            }

            if (minLeft > this.getFrameLeft()) {
               minLeft = this.getFrameLeft();
            }

            if (minTop > this.getFrameTop()) {
               minTop = this.getFrameTop();
            }

            if (maxHeight < this.getFrameHeight()) {
               maxHeight = this.getFrameHeight();
            }

            if (maxWidth < this.getFrameWidth()) {
               maxWidth = this.getFrameWidth();
            }
         }

         // The order stored is min left edge, min top edge, max width, max height.
         this.bounds[anim][0] = minLeft;
         this.bounds[anim][1] = minTop;
         this.bounds[anim][2] = maxWidth;
         this.bounds[anim][3] = maxHeight;
      }

      // Leaves the sprite on animation 0, frame 0. This needs at least one animation with at least
      // one frame, or an IndexOutOfBoundsException is thrown.
      this.setAnim((byte)0);
      this.setFrame(0);
   }
}
