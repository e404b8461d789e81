/*
 * Picks white or black to stay readable on a background of the given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * White for a dark colour, black for a light one, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        // A weighted sum of the channels scaled to 0..1. Black gives 0 and so white, white gives
        // 1.0 and so black, and grey 0x808080 gives 128/255 ≈ 0.502 and so black.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5 ? Color.WHITE : Color.BLACK;
    }
}
