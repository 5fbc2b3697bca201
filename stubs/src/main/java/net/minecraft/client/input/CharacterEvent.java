// Stand-in for Minecraft's CharacterEvent (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.input;

/** One typed Unicode code point. */
public record CharacterEvent(int codepoint) {
}
