// Stand-in for Minecraft's ShaderProgram (class_5944): loads a core shader's JSON and its .vsh/.fsh
// (with their includes) from assets/<ns>/shaders/ on the classpath, binds the JSON's attributes in
// order and links them.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lwjgl.opengl.GL20C;

/**
 * Builds a linked GL program from the shader JSON and its sources on the classpath, but never
 * reads the JSON's uniforms or samplers and ignores the format argument, whereas Minecraft's
 * ShaderProgram reads its files through a resource factory and sets up uniforms and samplers.
 */
public class class_5944 {
    private final int glRef;

    public class_5944(class_2960 id, class_293 format) throws IOException {
        JsonObject json = JsonParser.parseString(read(id.method_12836(), id.method_12832() + ".json")).getAsJsonObject();
        glRef = GL20C.glCreateProgram();
        int vertex = compile(GL20C.GL_VERTEX_SHADER, id.method_12836(), json.get("vertex").getAsString() + ".vsh");
        int fragment = compile(GL20C.GL_FRAGMENT_SHADER, id.method_12836(), json.get("fragment").getAsString() + ".fsh");
        GL20C.glAttachShader(glRef, vertex);
        GL20C.glAttachShader(glRef, fragment);
        for (int i = 0; i < json.getAsJsonArray("attributes").size(); i++) {
            GL20C.glBindAttribLocation(glRef, i, json.getAsJsonArray("attributes").get(i).getAsString());
        }
        GL20C.glLinkProgram(glRef);
        GL20C.glDeleteShader(vertex);
        GL20C.glDeleteShader(fragment);
        if (GL20C.glGetProgrami(glRef, GL20C.GL_LINK_STATUS) == 0) {
            throw new IOException("Could not link shader " + id + ": " + GL20C.glGetProgramInfoLog(glRef));
        }
    }

    public int method_1270() {
        return glRef;
    }

    private static int compile(int type, String namespace, String name) throws IOException {
        int colon = name.indexOf(':');
        String source = colon < 0 ? read(namespace, name) : read(name.substring(0, colon), name.substring(colon + 1));
        // "#moj_import <ns:file>" stands for assets/ns/shaders/include/file.
        Matcher include = Pattern.compile("#moj_import <(.+):(.+)>").matcher(source);
        while (include.find()) {
            source = source.replace(include.group(), read(include.group(1), "../include/" + include.group(2)));
        }
        int shader = GL20C.glCreateShader(type);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == 0) {
            throw new IOException("Could not compile " + name + ": " + GL20C.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static String read(String namespace, String file) throws IOException {
        try (InputStream in = class_5944.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/shaders/core/" + file)) {
            if (in == null) {
                throw new IOException("Missing shader file assets/" + namespace + "/shaders/core/" + file);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
