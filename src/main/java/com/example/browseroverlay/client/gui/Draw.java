package com.example.browseroverlay.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Rounded-rectangle and drop-shadow primitive renderers built purely from
 * {@link GuiGraphicsExtractor#fill} calls. Edges are rendered with 1-pixel alpha anti-aliasing.
 *
 * <p>Rounded corners are drawn with a per-corner rasterization pass: the straight parts are
 * rect fills, and each corner quadrant is filled per pixel with soft edges.
 */
final class Draw {

    private Draw() {}

    /** Apply {@code cov} (clamped 0..1) to the alpha channel of {@code argb}. */
    private static int scaleA(int argb, float cov) {
        int a = (argb >>> 24) & 0xFF;
        // Example: alpha 200 with coverage 0.5 becomes 100. RGB is kept as is.
        a = Math.round(a * Math.max(0f, Math.min(1f, cov)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Convenience: draw a 1×1 filled pixel at (x,y). */
    private static void px(GuiGraphicsExtractor g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }

    /**
     * Filled rounded rect. Corner-radius is clamped to min(width,height)/2. Edges are
     * anti-aliased with a 1-pixel coverage ramp that scans only the corner quadrants.
     */
    static void fillRounded(GuiGraphicsExtractor g,
                                   int x1, int y1, int x2, int y2,
                                   int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        if (r <= 0) {
            g.fill(x1, y1, x2, y2, color);
            return;
        }
        // Body: full-width middle band plus the top and bottom strips between the corners.
        g.fill(x1, y1 + r, x2, y2 - r, color);
        // The three body fills and four corner quadrants never overlap, so a translucent colour is
        // blended exactly once per pixel.
        g.fill(x1 + r, y1, x2 - r, y1 + r, color);
        g.fill(x1 + r, y2 - r, x2 - r, y2, color);
        // Anti-aliased quadrants only (4 × r² px).
        aaCornerFill(g, x1,       y1,       r, color, 1,  1);
        aaCornerFill(g, x2 - r,   y1,       r, color, -1, 1);
        aaCornerFill(g, x1,       y2 - r,   r, color, 1, -1);
        aaCornerFill(g, x2 - r,   y2 - r,   r, color, -1,-1);
    }

    /** Filled rounded rect with only the TOP corners rounded. */
    static void fillRoundedTop(GuiGraphicsExtractor g,
                                      int x1, int y1, int x2, int y2,
                                      int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        if (r <= 0) {
            g.fill(x1, y1, x2, y2, color);
            return;
        }
        // Full-width block from top+r to bottom, plus the strip between the two top corners.
        g.fill(x1, y1 + r, x2, y2, color);
        g.fill(x1 + r, y1, x2 - r, y1 + r, color);
        aaCornerFill(g, x1,     y1, r, color, 1, 1);
        aaCornerFill(g, x2 - r, y1, r, color, -1, 1);
    }

    /**
     * Filled rounded-top rect whose colour interpolates vertically from {@code top → bottom}.
     * Rows inside the corner band are inset along the quarter circle; the top corners are
     * then drawn with {@link #aaCornerFill} in the top colour.
     */
    static void fillRoundedTopGradient(GuiGraphicsExtractor g,
                                               int x1, int y1, int x2, int y2,
                                               int r, int top, int bottom) {
        r = clampRadius(r, x1, y1, x2, y2);
        // h is at least 1, so an empty rect cannot divide by zero.
        int h = Math.max(1, y2 - y1);
        for (int yy = y1; yy < y2; yy++) {
            // t runs from 0 to (h-1)/h, so the last row stops just short of the bottom colour.
            // With h = 10 it gets t = 0.9.
            float t = (float) (yy - y1) / h;
            int row = lerpColor(top, bottom, t);
            // Row inset from the left/right sides based on the rounded-top quarter circle.
            int in = (yy < y1 + r)
                    ? r - arcHalf(r, (y1 + r - yy) - 1)
                    : 0;
            // Corner-row inset example with r = 4: the top row has off = 3 and arcHalf = round(√7)
            // = 3, so it is inset 1 px; the row at y1 + 3 has inset 0.
            g.fill(x1 + in, yy, x2 - in, yy + 1, row);
        }
        // Anti-aliased corners over the stepped arc above.
        aaCornerFill(g, x1,     y1, r, top, 1, 1);
        aaCornerFill(g, x2 - r, y1, r, top, -1, 1);
    }

    /**
     * Scan a single r×r corner quadrant starting at (bx, by) and fill the pixels inside the
     * circle of radius r. Interior pixels get the full colour; pixels on the edge get their
     * alpha scaled by coverage.
     */
    private static void aaCornerFill(GuiGraphicsExtractor g, int bx, int by, int r, int color,
                                     int sx, int sy) {
        // sx and sy pick where the circle centre sits. +1 puts it at bx + r or by + r, -1 at bx or
        // by, so each quadrant's arc bulges toward its own outer corner.
        float cx = (sx > 0) ? bx + r : bx;
        float cy = (sy > 0) ? by + r : by;
        for (int oy = 0; oy < r; oy++) {
            for (int ox = 0; ox < r; ox++) {
                int pxi = bx + ox;
                int pyi = by + oy;
                float dx = (pxi + 0.5f) - cx;
                float dy = (pyi + 0.5f) - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // 1-px coverage ramp around the circle edge.
                float cov = r - dist + 0.5f;
                // Example with r = 4: a pixel centre at distance 3.5 or less is solid, 4.0 gets
                // half alpha, and 4.5 or more is skipped.
                if (cov <= 0f) continue;
                px(g, pxi, pyi, cov >= 1f ? color : scaleA(color, cov));
            }
        }
    }

    /** Quarter-circle half-width at a given row offset. */
    private static int arcHalf(int r, int off) {
        // Half-width of a quarter circle at row `off`: sqrt(r^2 - off^2), rounded.
        double half = Math.sqrt(Math.max(0, (double) r * r - (double) off * off));
        return (int) Math.round(half);
    }

    /**
     * Fill the area outside the arc in the two bottom corner quadrants with {@code color},
     * masking a rectangle's bottom corners into rounded ones.
     */
    static void maskBottomCorners(GuiGraphicsExtractor g,
                                         int x1, int y1, int x2, int y2,
                                         int r, int color) {
        r = clampRadius(r, x1, y1, x2, y2);
        if (r <= 0) return;
        // Left-bottom corner quadrant.
        aaCornerMask(g, x1,     y2 - r, r, color, 1, -1);
        // Right-bottom corner quadrant.
        aaCornerMask(g, x2 - r, y2 - r, r, color, -1, -1);
    }

    private static void aaCornerMask(GuiGraphicsExtractor g, int bx, int by, int r, int color,
                                     int sx, int sy) {
        float cx = (sx > 0) ? bx + r : bx;
        float cy = (sy > 0) ? by + r : by;
        for (int oy = 0; oy < r; oy++) {
            for (int ox = 0; ox < r; ox++) {
                int pxi = bx + ox;
                int pyi = by + oy;
                float dx = (pxi + 0.5f) - cx;
                float dy = (pyi + 0.5f) - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // This is the complement of the fill ramp, and both coverages sum to 1. The mask
                // and a fill of the same radius therefore meet without a gap or double blend.
                float cov = dist - r + 0.5f;
                if (cov <= 0f) continue;
                px(g, pxi, pyi, cov >= 1f ? color : scaleA(color, cov));
            }
        }
    }

    private static int clampRadius(int r, int x1, int y1, int x2, int y2) {
        // The radius is capped at half the smaller side, using integer division: a 9×20 rect
        // allows at most 4. Inverted rects give a negative cap, so the result is 0.
        int maxR = Math.min((x2 - x1) / 2, (y2 - y1) / 2);
        return Math.max(0, Math.min(r, maxR));
    }

    /** Anti-aliased 1-pixel rounded-rect stroke along the rect boundary. */
    static void strokeRounded(GuiGraphicsExtractor g,
                                     int x1, int y1, int x2, int y2,
                                     int r, int color) {
        // With r = 0 the four edges span the full sides and the corner passes draw nothing.
        r = clampRadius(r, x1, y1, x2, y2);
        // Straight edges of the stroke, excluding the rounded corner zones.
        g.fill(x1 + r, y1, x2 - r, y1 + 1, color);
        g.fill(x1 + r, y2 - 1, x2 - r, y2, color);
        g.fill(x1, y1 + r, x1 + 1, y2 - r, color);
        g.fill(x2 - 1, y1 + r, x2, y2 - r, color);
        // Corners: only pixels near the circle edge are drawn.
        aaCornerStroke(g, x1,     y1,     r, color, 1,  1);
        aaCornerStroke(g, x2 - r, y1,     r, color, -1, 1);
        aaCornerStroke(g, x1,     y2 - r, r, color, 1, -1);
        aaCornerStroke(g, x2 - r, y2 - r, r, color, -1,-1);
    }

    private static void aaCornerStroke(GuiGraphicsExtractor g, int bx, int by, int r, int color,
                                       int sx, int sy) {
        // Stroke pixels lie around the ring; pixels away from it are left untouched so
        // whatever fill is already there stays visible.
        float cx = (sx > 0) ? bx + r : bx;
        float cy = (sy > 0) ? by + r : by;
        float ring = r - 0.5f; // mid-ring radius for AA blend both ways
        for (int oy = 0; oy < r; oy++) {
            for (int ox = 0; ox < r; ox++) {
                int pxi = bx + ox;
                int pyi = by + oy;
                float dx = (pxi + 0.5f) - cx;
                float dy = (pyi + 0.5f) - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // Coverage peaks at `ring` and falls off linearly on either side.
                float cov = 1f - Math.abs(dist - ring);
                // ring = r - 0.5 puts the stroke on the outermost pixel row. With r = 4, distance
                // 3.5 is solid, 3.0 and 4.0 get half alpha, and anything under 2.5 or over 4.5 is
                // skipped.
                if (cov <= 0f) continue;
                px(g, pxi, pyi, cov >= 1f ? color : scaleA(color, cov));
            }
        }
    }

    /**
     * Soft drop shadow. Draws {@code spread} concentric rounded-stroke rings with a
     * quadratically falling alpha so the silhouette fades into the background.
     */
    static void dropShadow(GuiGraphicsExtractor g,
                                  int x1, int y1, int x2, int y2,
                                  int r, int color) {
        int baseA = (color >>> 24) & 0xFF;
        // A fully transparent colour draws nothing.
        if (baseA <= 0) return;
        int rgb = color & 0x00FFFFFF;
        final int spread = 7;
        final int keyDrop = 3; // downward offset of the key shadow
        // Rings go outermost first, so the darker inner rings are drawn last, on top.
        for (int i = spread; i >= 1; i--) {
            float f = i / (float) spread;
            // falloff is 0 at i = 7, so that ring is always skipped. At i = 1 it is (6/7)² ≈ 0.73,
            // so with base alpha 255 ring 1 gets ambient 103 and key 159.
            float falloff = (1f - f) * (1f - f);
            // Ambient ring centred on the window — keeps the shadow symmetrical.
            int aAmbient = Math.round(baseA * 0.55f * falloff);
            if (aAmbient > 0) {
                strokeRounded(g, x1 - i, y1 - i, x2 + i, y2 + i, r + i, (aAmbient << 24) | rgb);
            }
            // Key shadow: stronger ring, shifted downward.
            int aKey = Math.round(baseA * 0.85f * falloff);
            if (aKey > 0) {
                strokeRounded(g, x1 - i, y1 - i + keyDrop, x2 + i, y2 + i + keyDrop, r + i, (aKey << 24) | rgb);
            }
        }
    }

    private static int lerpColor(int a, int b, float t) {
        // t is clamped, so values outside 0..1 return an end colour. Each channel is rounded
        // separately: halfway from 0xFF000000 to 0xFFFFFFFF gives 0xFF808080.
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int ra = Math.round(aa + (ba - aa) * t);
        int rr = Math.round(ar + (br - ar) * t);
        int rg = Math.round(ag + (bg - ag) * t);
        int rb = Math.round(ab + (bb - ab) * t);
        return (ra << 24) | (rr << 16) | (rg << 8) | rb;
    }
}
