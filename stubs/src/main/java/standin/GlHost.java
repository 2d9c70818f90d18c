// The stand-in client's GL side: a hidden GLFW window (Mesa under Xvfb) whose context everything draws
// in, the block atlas (a blank placeholder sprite), a framebuffer a frame is drawn into, the world's
// ground as flat coloured block tops (the part of the game's chunk renderer the pictures need), and the
// frame saved as PNG.
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1044;
import net.minecraft.class_1059;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

final class GlHost {
    static final int WIDTH = 854;
    static final int HEIGHT = 480;
    private static final String GROUND_VERTEX = "#version 150\nin vec3 Position;\nin vec3 Color;\nuniform mat4 Matrix;\n"
            + "out vec3 color;\nvoid main() { gl_Position = Matrix * vec4(Position, 1.0); color = Color; }\n";
    private static final String GROUND_FRAGMENT = "#version 150\nin vec3 color;\nout vec4 fragColor;\n"
            + "void main() { fragColor = vec4(color, 1.0); }\n";
    private final int framebuffer;
    private final int groundProgram;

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
        GL11C.glTexParameteri(GL11C.GL_TEXTURE_2D, GL11C.GL_TEXTURE_MIN_FILTER, GL11C.GL_NEAREST);
        ByteBuffer blank = BufferUtils.createByteBuffer(16 * 16 * 4);
        while (blank.hasRemaining()) {
            blank.put((byte) -1);
        }
        GL11C.glTexImage2D(GL11C.GL_TEXTURE_2D, 0, GL11C.GL_RGBA8, 16, 16, 0, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, blank.flip());
        class_310.method_1551().method_1531().textures.put(class_1059.field_5275, new class_1044(atlas));
        groundProgram = GL20C.glCreateProgram();
        for (int type : new int[] {GL20C.GL_VERTEX_SHADER, GL20C.GL_FRAGMENT_SHADER}) {
            int shader = GL20C.glCreateShader(type);
            GL20C.glShaderSource(shader, type == GL20C.GL_VERTEX_SHADER ? GROUND_VERTEX : GROUND_FRAGMENT);
            GL20C.glCompileShader(shader);
            GL20C.glAttachShader(groundProgram, shader);
        }
        GL20C.glBindAttribLocation(groundProgram, 0, "Position");
        GL20C.glBindAttribLocation(groundProgram, 1, "Color");
        GL20C.glLinkProgram(groundProgram);
    }

    private static void attach(int attachment, int format) {
        int renderbuffer = GL30C.glGenRenderbuffers();
        GL30C.glBindRenderbuffer(GL30C.GL_RENDERBUFFER, renderbuffer);
        GL30C.glRenderbufferStorage(GL30C.GL_RENDERBUFFER, format, WIDTH, HEIGHT);
        GL30C.glFramebufferRenderbuffer(GL30C.GL_FRAMEBUFFER, attachment, GL30C.GL_RENDERBUFFER, renderbuffer);
    }

    /** Clears the frame to the sky and draws the tops of the ground blocks and snow, camera-relative. */
    void beginFrame(class_638 world, Matrix4f projection, Matrix4f view, double camX, double camY, double camZ) {
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, framebuffer);
        GL11C.glViewport(0, 0, WIDTH, HEIGHT);
        GL11C.glClearColor(0.62f, 0.76f, 1.0f, 1.0f);
        GL11C.glClear(GL11C.GL_COLOR_BUFFER_BIT | GL11C.GL_DEPTH_BUFFER_BIT);
        GL11C.glEnable(GL11C.GL_DEPTH_TEST);
        if (world == null) {
            return;
        }
        FloatBuffer data = BufferUtils.createFloatBuffer(world.blocks.size() * 36);
        for (Map.Entry<class_2338, class_2680> block : world.blocks.entrySet()) {
            class_2680 state = block.getValue();
            float top = state.method_27852(class_2246.field_10477) ? 0.125f : 1.0f;
            int color = state.method_27852(class_2246.field_10219) ? 0x5F8A3A : state.method_27852(class_2246.field_10566) ? 0x866043
                    : state.method_27852(class_2246.field_10477) ? 0xF4F8F8 : -1;
            if (color < 0) {
                continue;
            }
            float x = (float) (block.getKey().method_10263() - camX);
            float y = (float) (block.getKey().method_10264() + top - camY);
            float z = (float) (block.getKey().method_10260() - camZ);
            float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
            for (float[] corner : corners) {
                data.put(x + corner[0]).put(y).put(z + corner[1])
                        .put((color >> 16 & 255) / 255f).put((color >> 8 & 255) / 255f).put((color & 255) / 255f);
            }
        }
        int vertexArray = GL30C.glGenVertexArrays();
        GL30C.glBindVertexArray(vertexArray);
        int buffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, buffer);
        GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, data.flip(), GL15C.GL_STREAM_DRAW);
        GL20C.glVertexAttribPointer(0, 3, GL11C.GL_FLOAT, false, 24, 0);
        GL20C.glVertexAttribPointer(1, 3, GL11C.GL_FLOAT, false, 24, 12);
        GL20C.glEnableVertexAttribArray(0);
        GL20C.glEnableVertexAttribArray(1);
        GL20C.glUseProgram(groundProgram);
        GL20C.glUniformMatrix4fv(GL20C.glGetUniformLocation(groundProgram, "Matrix"), false,
                new Matrix4f(projection).mul(view).get(new float[16]));
        GL11C.glDrawArrays(GL11C.GL_TRIANGLES, 0, data.limit() / 6);
        GL20C.glUseProgram(0);
        GL30C.glBindVertexArray(0);
        GL30C.glDeleteVertexArrays(vertexArray);
        GL15C.glDeleteBuffers(buffer);
    }

    /** Saves the frame as PNG and returns it. */
    BufferedImage save(String path) throws IOException {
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
        return image;
    }

    /** The first GL error since the last call, or 0. */
    static int error() {
        return GL11C.glGetError();
    }
}
