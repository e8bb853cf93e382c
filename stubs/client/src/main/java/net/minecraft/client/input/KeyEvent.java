// Stand-in for Minecraft's KeyEvent: a GLFW key code (escape 256, enter 257, tab 258, backspace 259, right 262, left 263).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
