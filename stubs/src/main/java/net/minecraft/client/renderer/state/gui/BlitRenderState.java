// Stand-in for Minecraft's BlitRenderState (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.render.TextureSetup;

import org.joml.Matrix3x2f;

/** A textured quad: the texture's (u0..u1, v0..v1) drawn into (x0, y0)-(x1, y1) under {@code pose}, tinted ARGB. */
public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2f pose,
                              int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1,
                              int color, Object scissorArea) {
}
