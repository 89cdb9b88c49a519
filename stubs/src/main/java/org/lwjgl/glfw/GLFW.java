// Stand-in for LWJGL's GLFW (stubs/): only the key codes this project uses.
package org.lwjgl.glfw;

public class GLFW {
    public static final int GLFW_KEY_ESCAPE = 256, GLFW_KEY_ENTER = 257, GLFW_KEY_DOWN = 264, GLFW_KEY_UP = 265, GLFW_KEY_KP_ENTER = 335;
}
