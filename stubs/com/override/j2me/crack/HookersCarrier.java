/*
 * Stand-in for a paint-hook library that no registry here serves. It hooks nothing: the game draws
 * on the Graphics it was given.
 */
package com.override.j2me.crack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HookersCarrier {
    private HookersCarrier() {
    }

    public static void init(String resource) {
    }

    public static Graphics beginHook_Paint(Canvas canvas, Graphics g) {
        return g;
    }

    public static void endHook_Paint() {
    }
}
