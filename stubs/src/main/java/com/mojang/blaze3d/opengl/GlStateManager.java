// Stand-in for Blaze3D's GlStateManager: texture uploads into the in-memory textures (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.opengl;

import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class GlStateManager {
    private static GlTexture bound;
    private static int unpackRowLength;
    private static int unpackSkipPixels;
    private static int unpackSkipRows;

    private GlStateManager() {
    }

    public static void _bindTexture(int id) {
        bound = GlTexture.BY_ID.get(id);
    }

    public static void _pixelStore(int name, int value) {
        switch (name) {
            case GL11.GL_UNPACK_ROW_LENGTH -> unpackRowLength = value;
            case GL11.GL_UNPACK_SKIP_PIXELS -> unpackSkipPixels = value;
            case GL11.GL_UNPACK_SKIP_ROWS -> unpackSkipRows = value;
            default -> {
            }
        }
    }

    /**
     * Copies a BGRA / unsigned-byte region into the bound texture, reading source rows
     * {@code unpackRowLength} pixels apart (or {@code width} when that is 0).
     */
    public static void _texSubImage2D(int target, int level, int x, int y, int width, int height,
                                      int format, int type, ByteBuffer pixels) {
        // Blaze3D passes any format to OpenGL, but this stub accepts only BGRA bytes and ignores
        // target and level.
        if (bound == null || format != GL12.GL_BGRA || type != GL11.GL_UNSIGNED_BYTE) {
            throw new IllegalStateException("only BGRA bytes into a bound texture are supported");
        }
        int[] texels = ((DataBufferInt) bound.image().getRaster().getDataBuffer()).getData();
        int texWidth = bound.image().getWidth();
        int rowLength = unpackRowLength > 0 ? unpackRowLength : width;
        // BGRA bytes read little-endian are ARGB ints.
        IntBuffer src = pixels.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        for (int row = 0; row < height; row++) {
            src.get((unpackSkipRows + row) * rowLength + unpackSkipPixels, texels, (y + row) * texWidth + x, width);
        }
    }
}
