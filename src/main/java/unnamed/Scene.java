/*
 * Base class for screens: a subclass supplies event updates, painting, key handling and entity
 * movement, and all subclasses share one small plain system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public abstract boolean updateEvents();

    public abstract void paint(Graphics g);

    public abstract boolean handleKey(int key);

    public abstract boolean moveEntities();
}
