package com.example.browseroverlay.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Hand-drawn chrome icons (nav / action / settings): thin line-art. Glyphs are rasterised
 * per-pixel with <b>coverage-based anti-aliasing</b> (a perpendicular distance to each segment /
 * to a circle ring gives a 0..1 "ink" value that scales the pixel alpha).
 *
 * <p>All glyphs take {@code (g, x, y, size, color)} where {@code x,y} is the top-left of the
 * square the icon sits in and {@code size} the edge length in GUI px.
 */
final class Icons {
    private Icons() {}

    /** Line weight in GUI px. */
    private static final float WEIGHT = 1.4f;

    /** Multiply the alpha byte of {@code argb} by {@code cov}, return the scaled colour. */
    private static int scaleA(int argb, float cov) {
        // Only the alpha byte is scaled; RGB is kept. Coverage is clamped to 0..1, so values past
        // the edges never brighten or wrap. E.g. alpha 0xFF at coverage 0.5 gives round(127.5) =
        // 128.
        int a = (argb >>> 24) & 0xFF;
        a = Math.round(a * Math.max(0f, Math.min(1f, cov)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Plot a single anti-aliased pixel at (x,y) with ink coverage {@code cov}. */
    private static void blend(GuiGraphicsExtractor g, int x, int y, float cov, int color) {
        // Pixels with no coverage issue no fill call at all, which keeps the per-pixel loops cheap
        // outside the stroke.
        if (cov <= 0f) return;
        g.fill(x, y, x + 1, y + 1, cov >= 1f ? color : scaleA(color, cov));
    }

    /**
     * Anti-aliased line from (x0,y0) to (x1,y1) with total width {@code weight} (px). Coverage =
     * weight/2 - dist + 0.5 on the distance to the segment. Output: one
     * {@code g.fill} per non-zero-coverage pixel.
     */
    private static void aaLine(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float weight, int color) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment has no direction to normalise (dx/len would divide by ~0), so it
        // is drawn as a round dot of the same width.
        if (len < 1e-4f) { stampDisc(g, x0, y0, weight * 0.5f, color); return; }
        float nx = dx / len, ny = dy / len;
        float half = weight * 0.5f;
        // The box is padded by half the width plus 1 px so the soft fringe pixels beyond the
        // stroke edge are still visited.
        int minX = (int) Math.floor(Math.min(x0, x1) - half - 1);
        int maxX = (int) Math.ceil(Math.max(x0, x1) + half + 1);
        int minY = (int) Math.floor(Math.min(y0, y1) - half - 1);
        int maxY = (int) Math.ceil(Math.max(y0, y1) + half + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int pxi = minX; pxi <= maxX; pxi++) {
                // Distances are measured from pixel centres, hence the +0.5.
                float px = pxi + 0.5f, pyf = py + 0.5f;
                // Project onto the segment, clamp to its endpoints, then perpendicular distance.
                float t = (px - x0) * nx + (pyf - y0) * ny;
                t = Math.max(0f, Math.min(len, t));
                float cxp = x0 + nx * t, cyp = y0 + ny * t;
                float d = (float) Math.sqrt((px - cxp) * (px - cxp) + (pyf - cyp) * (pyf - cyp));
                // With the default weight 1.4 (half 0.7): a centre on the line gives 1.2, fully
                // inked. At 1 px away it gives 0.2, i.e. 20% alpha. From 1.2 px away nothing is
                // drawn.
                float cov = half - d + 0.5f;
                blend(g, pxi, py, cov, color);
            }
        }
    }

    /** AA line at the default chrome weight. */
    private static void aaLine(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, int color) {
        aaLine(g, x0, y0, x1, y1, WEIGHT, color);
    }

    /** Stamp a solid disc (used for dot caps and little nubs). */
    private static void stampDisc(GuiGraphicsExtractor g, float cx, float cy, float r, int color) {
        int minX = (int) Math.floor(cx - r - 1);
        int maxX = (int) Math.ceil(cx + r + 1);
        int minY = (int) Math.floor(cy - r - 1);
        int maxY = (int) Math.ceil(cy + r + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int pxi = minX; pxi <= maxX; pxi++) {
                float d = (float) Math.sqrt((pxi + 0.5f - cx) * (pxi + 0.5f - cx) + (py + 0.5f - cy) * (py + 0.5f - cy));
                // Same falloff as aaLine. For the r = 1.9 slider knobs, centres within 1.4 px are
                // solid and those 2.4 px or more away are skipped.
                blend(g, pxi, py, r - d + 0.5f, color);
            }
        }
    }

    /**
     * AA open ring: stroke centred on the radius {@code rad}. Coverage is
     * weight/2 - |dist - rad| + 0.5, so the diagonals are antialiased and the ring reads as
     * curved, not stepped.
     */
    private static void aaCircle(GuiGraphicsExtractor g, float cx, float cy, float rad, float weight, int color) {
        float half = weight * 0.5f;
        int minX = (int) Math.floor(cx - rad - half - 1);
        int maxX = (int) Math.ceil(cx + rad + half + 1);
        int minY = (int) Math.floor(cy - rad - half - 1);
        int maxY = (int) Math.ceil(cy + rad + half + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int pxi = minX; pxi <= maxX; pxi++) {
                float d = (float) Math.sqrt((pxi + 0.5f - cx) * (pxi + 0.5f - cx) + (py + 0.5f - cy) * (py + 0.5f - cy));
                // Ink depends on the distance from the ring, not from the centre. E.g. rad 3 and
                // weight 1.4: d = 3 gives 1.2 (solid) and d = 4 gives 0.2.
                float cov = half - Math.abs(d - rad) + 0.5f;
                blend(g, pxi, py, cov, color);
            }
        }
    }

    private static void strokeRectAA(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, int color) {
        aaLine(g, x0, y0, x1, y0, color);
        aaLine(g, x1, y0, x1, y1, color);
        aaLine(g, x1, y1, x0, y1, color);
        aaLine(g, x0, y1, x0, y0, color);
    }

    // --- nav ---------------------------------------------------------------------------------

    /**
     * Back icon: isoceles chevron "<". Drawn as two AA strokes from the apex (waist, left)
     * to the two side-corners (right), mirroring the forward chevron.
     */
    static void back(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        // The chevron is size/3 tall on each side of the centre and size/3 wide. E.g. size 12
        // gives h = 4: apex at mx-2, tips at mx+2, cy±4.
        float mx = x + size / 2f, cy = y + size / 2f;
        float h = size / 3f;
        aaLine(g, mx + h / 2, cy - h, mx - h / 2, cy, color);
        aaLine(g, mx - h / 2, cy,     mx + h / 2, cy + h, color);
    }

    /** Forward chevron: isoceles ">". */
    static void forward(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float mx = x + size / 2f, cy = y + size / 2f;
        float h = size / 3f;
        aaLine(g, mx - h / 2, cy - h, mx + h / 2, cy, color);
        aaLine(g, mx + h / 2, cy, mx - h / 2, cy + h, color);
    }

    /**
     * Reload: an AA ring via {@link #aaCircle} with a short pair of AA strokes forming an arrow
     * head on its right side, above the centre.
     */
    static void reload(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f;
        // The radius is floored at 3 px so small sizes still leave a visible hole inside the ring.
        float r = Math.max(3f, size / 3f);
        aaCircle(g, cx, cy, r, WEIGHT, color);
        // Arrow head: two strokes from the tip on the ring's right edge.
        float hx = cx + r;
        float hy = cy - r * 0.55f;
        // The arrow-head strokes are fixed pixel lengths, so they do not grow with size.
        aaLine(g, hx, hy, hx - 3f, hy - 1f, color);
        aaLine(g, hx, hy, hx + 0.5f, hy + 3f, color);
    }

    /** Home: house outline (roof, walls, floor). */
    static void home(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        // E.g. size 15: apex at y+3, eaves at y+8, floor at y+12.5.
        float cx = x + size / 2f, top = y + size / 5f, base = y + size - size / 6f;
        float half = size / 3f;
        float eaves = top + half;
        aaLine(g, cx, top, cx - half, eaves, color);
        aaLine(g, cx, top, cx + half, eaves, color);
        // The walls sit 1.5 px inside the roof ends, so the roof overhangs them.
        float wl = cx - half + 1.5f, wr = cx + half - 1.5f;
        aaLine(g, wl, eaves, wl, base, color);
        aaLine(g, wr, eaves, wr, base, color);
        aaLine(g, wl, base, wr, base, color);
    }

    /** Settings: three fine sliders with knobs. */
    static void settings(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float x0 = x + size / 5f, x1 = x + size - size / 5f;
        float[] rows = { y + size / 4f, y + size / 2f, y + size - size / 4f };
        // Knob positions are 2/3, 1/3 and 2/3 along the track, so the middle slider reads as set
        // differently.
        float[] knob = { x0 + (x1 - x0) * 2f / 3f, x0 + (x1 - x0) / 3f, x0 + (x1 - x0) * 2f / 3f };
        for (int i = 0; i < 3; i++) {
            // The tracks use weight 1.1, thinner than the default, so the 1.9 px knobs stand out.
            aaLine(g, x0, rows[i], x1, rows[i], 1.1f, color);
            stampDisc(g, knob[i], rows[i], 1.9f, color);
        }
    }

    /** Split-pane: a frame with a vertical divider. */
    static void split(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float x0 = x + size / 5f, y0 = y + size / 5f, x1 = x + size - size / 5f, y1 = y + size - size / 5f;
        strokeRectAA(g, x0, y0, x1, y1, color);
        aaLine(g, (x0 + x1) / 2f, y0, (x0 + x1) / 2f, y1, color);
    }

    /** Pip (picture-in-picture): a frame with a filled inset in the bottom-right corner. */
    static void pip(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float x0 = x + size / 6f, y0 = y + size / 6f, x1 = x + size - size / 6f, y1 = y + size - size / 6f;
        strokeRectAA(g, x0, y0, x1, y1, color);
        float iw = (x1 - x0) / 2f, ih = (y1 - y0) / 2f;
        // fill takes ints, so the inset is rounded. It ends 1 px before the frame's right and
        // bottom lines, on their centre lines.
        int fx0 = Math.round(x1 - iw), fy0 = Math.round(y1 - ih), fx1 = Math.round(x1 - 1f), fy1 = Math.round(y1 - 1f);
        g.fill(fx0, fy0, fx1, fy1, color);
    }

    /** Close: a cross. */
    static void close(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float p = size / 4f;
        aaLine(g, x + p, y + p, x + size - p, y + size - p, color);
        aaLine(g, x + size - p, y + p, x + p, y + size - p, color);
    }

    // --- action / panel ----------------------------------------------------------------------

    static void plus(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f, r = size / 4f;
        aaLine(g, cx - r, cy, cx + r, cy, color);
        aaLine(g, cx, cy - r, cx, cy + r, color);
    }

    static void minus(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f, r = size / 4f;
        aaLine(g, cx - r, cy, cx + r, cy, color);
    }

    /** Expand: two corner brackets joined by a diagonal. */
    static void expand(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float x0 = x + size / 4f, y0 = y + size / 4f, x1 = x + size - size / 4f, y1 = y + size - size / 4f;
        // Bracket arms are a fixed 3 px, whatever the size.
        float l = 3f;
        aaLine(g, x0, y0, x0 + l, y0, color); aaLine(g, x0, y0, x0, y0 + l, color);
        aaLine(g, x1, y1, x1 - l, y1, color); aaLine(g, x1, y1, x1, y1 - l, color);
        aaLine(g, x0, y0, x1, y1, color);
    }

    /** Globe: a ring with a meridian and an equator. */
    static void globe(GuiGraphicsExtractor g, int x, int y, int size, int color) {
        float cx = x + size / 2f, cy = y + size / 2f, r = Math.max(3f, size / 3f);
        // A thinner stroke at 10 px and below keeps the ring, meridian and equator from merging.
        float w = size <= 10 ? 1f : 1.1f;
        aaCircle(g, cx, cy, r, w, color);
        aaLine(g, cx, cy - r, cx, cy + r, w, color);
        aaLine(g, cx - r, cy, cx + r, cy, w, color);
        // Inner ellipse (longitude line) — handful of pixels is enough at chrome size.
        if (size > 11) {
            float rx = Math.max(1f, r * 0.45f);
            for (int yy = -(int) r + 1; yy <= (int) r - 1; yy++) {
                double t = 1.0 - (yy * yy) / (double) (r * r);
                if (t < 0) continue;
                float xx = (float) (rx * Math.sqrt(t));
                blend(g, Math.round(cx + xx), Math.round(cy + yy), 0.7f, color);
                blend(g, Math.round(cx - xx), Math.round(cy + yy), 0.7f, color);
            }
        }
    }
}
