// Stand-in for Blaze3D's RenderPipeline: a name only (Browser Overlay's stand-in host, stubs/).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
