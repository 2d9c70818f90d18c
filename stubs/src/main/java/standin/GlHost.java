// The stand-in client's GL side: a hidden GLFW window (Mesa under Xvfb) whose context everything draws
// in, the block atlas (a blank placeholder sprite), a framebuffer a frame is drawn into over a sky
// colour, and the frame saved as PNG. The game's own world drawing is not stood in.
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.class_1059;
import net.minecraft.class_310;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;

final class GlHost {
    static final int WIDTH = 854;
    static final int HEIGHT = 480;
    private final int framebuffer;

    GlHost() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there an X display?)");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 4);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 5);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        long window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "stand-in client", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("No OpenGL 4.5 core context");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        framebuffer = GL30C.glGenFramebuffers();
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, framebuffer);
        attach(GL30C.GL_COLOR_ATTACHMENT0, GL11C.GL_RGBA8);
        attach(GL30C.GL_DEPTH_ATTACHMENT, GL30C.GL_DEPTH_COMPONENT24);
        // The block atlas: one blank 16 x 16 placeholder sprite.
        int atlas = GL11C.glGenTextures();
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, atlas);
        // The game's block atlas has mipmap levels; this one has only level 0, so a mipmapped min
        // filter would leave the texture incomplete.
        GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MIN_FILTER, GL11C.GL_NEAREST);
        ByteBuffer blank = BufferUtils.createByteBuffer(16 * 16 * 4);
        while (blank.hasRemaining()) {
            blank.put((byte) -1);
        }
        GL11C.glTexImage2D(GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA8, 16, 16, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, blank.flip());
        class_310.method_1551().method_1531().textures.put(class_1059.field_5275, new class_1059(atlas));
    }

    private static void attach(int attachment, int format) {
        int renderbuffer = GL30C.glGenRenderbuffers();
        GL30C.glBindRenderbuffer(GL30C.GL_RENDERBUFFER, renderbuffer);
        GL30C.glRenderbufferStorage(GL30C.GL_RENDERBUFFER, format, WIDTH, HEIGHT);
        GL30C.glFramebufferRenderbuffer(GL30C.GL_FRAMEBUFFER, attachment, GL30C.GL_RENDERBUFFER, renderbuffer);
    }

    /** Clears the frame to the sky colour. */
    void beginFrame() {
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, framebuffer);
        GL11C.glViewport(0, 0, WIDTH, HEIGHT);
        GL11C.glClearColor(0.62f, 0.76f, 1.0f, 1.0f);
        GL11C.glClear(GL11C.GL_COLOR_BUFFER_BIT | GL11C.GL_DEPTH_BUFFER_BIT);
        GL11C.glEnable(GL11C.GL_DEPTH_TEST);
    }

    /** Saves the frame as PNG. */
    void save(String path) throws IOException {
        ByteBuffer pixels = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 4);
        GL11C.glReadPixels(0, 0, WIDTH, HEIGHT, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, pixels);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int i = ((HEIGHT - 1 - y) * WIDTH + x) * 4;
                image.setRGB(x, y, (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8 | pixels.get(i + 2) & 255);
            }
        }
        ImageIO.write(image, "png", new File(path));
    }
}
