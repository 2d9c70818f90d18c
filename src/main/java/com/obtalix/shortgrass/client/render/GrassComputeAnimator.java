/*
 * Animates packed vegetation vertices on the GPU: a compute shader reads each resting vertex from
 * one buffer and writes a displaced position plus a fixed up-facing normal into another, so a
 * later draw can take the animated buffer as its source. The program is built lazily by
 * isAvailable, and every other GL entry point does nothing while it is 0. A caller wraps one or
 * more computeInto calls in begin and end. begin saves the bound program, the two storage-buffer
 * slots and two texture units, then sets per-frame uniforms from GrassShaderUniforms. computeInto
 * sets per-batch layout, trail and offset uniforms and dispatches, barrierAfterCompute orders
 * those writes before the draw, and end puts the saved bindings back. layout turns two formats
 * into the word and byte offsets the shader indexes by, and createBufferFromBytes and deleteBuffer
 * manage the input buffers.
 */
package com.obtalix.shortgrass.client.render;

import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;

import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_296;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GLCapabilities;
import org.slf4j.Logger;

/**
 * GPU compute animation of packed grass and plant vertices for Iris.
 *
 * <h3>How</h3>
 * {@link #computeInto} runs the animation over std430 SSBOs: it reads the
 * resting vertex (POSITION/UV0/UV2/COLOR) and writes the animated POSITION and
 * an up-facing NORMAL into the output buffer. Input and output formats can have
 * different strides and element offsets, so the shader is generic over
 * offsets/strides passed as uniforms.
 *
 * <h3>State safety</h3>
 * {@link #begin} saves program / SSBO bindings / active texture / texture
 * bindings; {@link #end} restores them.
 */
final class GrassComputeAnimator {
    /**
     * Used for the one-time availability, compile and link messages and for the first-dispatch log
     * lines.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set on the first ensureInitialized call whether or not setup succeeds, so a missing
     * capability or a failed compile is reported once and never retried.
     */
    private static boolean initialized;
    /**
     * Linked compute program name; 0 means unavailable, and begin, computeInto,
     * barrierAfterCompute and end all return early on 0. It only becomes nonzero after isAvailable
     * has run ensureInitialized.
     */
    private static int program;

    // saved-state scratch
    private static int previousProgram;
    /**
     * The saved bindings have one slot each, so begin and end must not be nested: a second begin
     * before end would overwrite the values the first one saved.
     */
    private static int savedSsbo0;
    private static int savedSsbo1;
    /**
     * Holds the active unit as a GL_TEXTUREi enum, not as an index; end passes it straight back to
     * glActiveTexture.
     */
    private static int previousActiveTexture;
    /**
     * 2D bindings of units 0 and 1, each read after switching to that unit, because the query only
     * reports the active unit's binding.
     */
    private static int previousTexture0;
    private static int previousTexture1;

    // uniform locations
    private static int locVertexCount;
    /**
     * A nonzero value selects the shader's plant path, a whole-sprite sway, bob and trail push
     * scaled by height squared; zero selects the grass path, which rebuilds each blade along a
     * cubic Bezier spine.
     */
    private static int locIsPlant;
    private static int locNoiseScale;
    private static int locNoiseScrollOffset;
    private static int locWindStrength;
    private static int locWindDirection;
    private static int locWindFlutterPhase;
    private static int locPlantBobPhase;
    private static int locBladeVisualHeight;
    private static int locBladeWidth;
    private static int locHeightVariation;
    private static int locStyleVanilla;
    /**
     * Receives a vec4 of trail origin X, origin Z, inverse world size and strength. The shader
     * maps a world XZ to trail UV as (xz - origin) * inverse size, zeroes strength outside 0..1,
     * and skips the trail texture entirely when strength is 0 or below.
     */
    private static int locTrailParams;
    /**
     * Read only by the plant path, to find each plant's centre in trail space from the noise
     * coordinate its vertices share, so every vertex of one plant samples the trail at the same
     * point.
     */
    private static int locTrailNoiseOrigin;
    /**
     * Added to the rest position to get the position used for trail lookup and camera facing,
     * which the shader treats as having the camera at the origin. The grass path subtracts it
     * again before writing, so output stays in the input's space.
     */
    private static int locModelOffset;
    /**
     * These five carry 32-bit word counts because the shader indexes the input as a uint array;
     * the three ...B fields below carry byte counts because output writes go through a
     * byte-addressed helper.
     */
    private static int locInStrideU;
    private static int locInPosU;
    private static int locInUv0U;
    private static int locInUv2U;
    private static int locInColorU;
    private static int locOutStrideB;
    private static int locOutPosB;
    private static int locOutNormalB;
    /**
     * Sampler uniforms, pointed at texture units 0 and 1 in begin. The noise texture's R channel
     * drives wind and height noise, and its G, B and A channels hold the per-clump values.
     */
    private static int locNoiseTexture;
    private static int locTrailTexture;

    /**
     * Attribute offsets and strides the shader needs: input values are in
     * 32-bit words, output values in bytes.
     */
    record Layout(int inStrideU, int inPosU, int inUv0U, int inUv2U, int inColorU,
                  int outStrideB, int outPosB, int outNormalB) {}

    /**
     * Holds only static GL state and is never instantiated.
     */
    private GrassComputeAnimator() {
    }

    /**
     * Builds the program on the first call, so it needs a current GL context on the calling
     * thread; later calls only report the cached result. It is the only path here into
     * ensureInitialized, so it must run before begin or computeInto can do anything.
     */
    static boolean isAvailable() {
        ensureInitialized();
        // True only when compute is supported and the shader both compiled and linked.
        return program != 0;
    }

    static Layout layout(class_293 input, class_293 drawn) {
        // Input values are divided by 4 to become word indices, so the input's method_1362 value
        // and offsets are taken to be multiples of 4; output values stay in bytes. Example:
        // method_1362 returning 32 with field_1591 at byte 12 gives inStrideU 8 and inUv0U 3, and
        // the shader reads words idx * 8 + 3 and idx * 8 + 4. The drawn format must hold
        // field_1587 and field_1579, and the input field_1587, field_1591, field_20886 and
        // field_1581, or offsetOf throws.
        return new Layout(
            input.method_1362() / 4,
            offsetOf(input, class_290.field_1587) / 4,
            offsetOf(input, class_290.field_1591) / 4,
            offsetOf(input, class_290.field_20886) / 4,
            offsetOf(input, class_290.field_1581) / 4,
            drawn.method_1362(),
            offsetOf(drawn, class_290.field_1587),
            offsetOf(drawn, class_290.field_1579));
    }

    /**
     * Sums the method_1387 sizes of the elements that come before the first one whose method_1382
     * and method_1385 both equal the target's, which gives that element's byte offset. Example:
     * elements of sizes 12, 4 and 8 with the target third returns 12 + 4 = 16.
     */
    static int offsetOf(class_293 format, class_296 target) {
        int offset = 0;
        // Elements are walked in format order, so the offset assumes they sit back to back with no
        // padding between them.
        for (class_296 element : format.method_1357()) {
            if (element.method_1382() == target.method_1382() && element.method_1385() == target.method_1385()) {
                return offset;
            }
            offset += element.method_1387();
        }
        // A format that lacks the element is a hard failure here, rather than a wrong offset
        // passed on to the shader.
        throw new IllegalStateException("vertex format " + format + " missing element " + target);
    }

    /**
     * Binds the compute program and per-draw uniforms. Call before
     * {@link #computeInto}, and pair with {@link #end}.
     */
    static void begin(int noiseTextureId, int trailTextureId, boolean zeroWind) {
        // Without a program nothing is saved, and end skips its restore under the same check, so
        // the pair stays balanced.
        if (program == 0) {
            return;
        }
        // Everything begin changes is read first so end can restore it: the program,
        // storage-buffer binding points 0 and 1 (which computeInto rebinds), the active unit, and
        // the 2D texture on units 0 and 1.
        previousProgram = GL11C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        savedSsbo0 = GL30C.glGetIntegeri(GL43C.GL_SHADER_STORAGE_BUFFER_BINDING, 0);
        savedSsbo1 = GL30C.glGetIntegeri(GL43C.GL_SHADER_STORAGE_BUFFER_BINDING, 1);
        previousActiveTexture = GL11C.glGetInteger(GL13C.GL_ACTIVE_TEXTURE);
        // The 2D binding query reports only the active unit, so each unit is selected before its
        // binding is read, and unit 0 is selected again afterwards.
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
        previousTexture0 = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
        previousTexture1 = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);

        // The program must be current before the glUniform calls below, since they write to the
        // current program; computeInto relies on it still being current for its own uniforms.
        GL20C.glUseProgram(program);

        GL20C.glUniform1f(locNoiseScale, GrassShaderUniforms.noiseScale());
        // zeroWind zeroes the scroll, strength, flutter phase and bob phase but keeps the wind
        // direction. In the shader a zero strength gives the grass path no wind rotation and the
        // plant path no sway. Plant bob still uses max(strength, PLANT_IDLE_BOB_STRENGTH), so with
        // phase 0 each plant holds a fixed offset of sin(its own phase) instead of moving.
        GL20C.glUniform2f(locNoiseScrollOffset,
            zeroWind ? 0.0F : GrassShaderUniforms.noiseScrollX(),
            zeroWind ? 0.0F : GrassShaderUniforms.noiseScrollZ());
        GL20C.glUniform1f(locWindStrength, zeroWind ? 0.0F : GrassShaderUniforms.windStrength());
        // The direction is sent unnormalised; the shader normalises it and falls back to +X when
        // its length is 0.001 or less, so a zero vector still gives a defined lean direction.
        GL20C.glUniform2f(locWindDirection, GrassShaderUniforms.windX(), GrassShaderUniforms.windZ());
        GL20C.glUniform1f(locWindFlutterPhase, zeroWind ? 0.0F : GrassShaderUniforms.windFlutterPhase());
        GL20C.glUniform1f(locPlantBobPhase, zeroWind ? 0.0F : GrassShaderUniforms.plantBobPhase());
        // Height, width, height variation and style shape only the grass path; uStyleVanilla above
        // 0.5 gives a constant width of SEGMENTED_WIDTH times the width uniform instead of the
        // tapered profile.
        GL20C.glUniform1f(locBladeVisualHeight, GrassShaderUniforms.bladeVisualHeight());
        GL20C.glUniform1f(locBladeWidth, GrassShaderUniforms.bladeWidth());
        GL20C.glUniform1f(locHeightVariation, GrassShaderUniforms.heightVariation());
        GL20C.glUniform1f(locStyleVanilla, GrassShaderUniforms.styleVanilla());

        // Sampler uniforms name texture units, not texture ids: noise on unit 0 and trail on unit
        // 1, matching the binds below.
        GL20C.glUniform1i(locNoiseTexture, 0);
        GL20C.glUniform1i(locTrailTexture, 1);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, noiseTextureId);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, trailTextureId);
        // Unit 0 is left active; end later restores whichever unit was active before begin.
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
    }

    /**
     * Dispatches one animation pass: host vertices read from {@code inputGl},
     * animated positions written to {@code outputGl}. Memory barrier is the
     * caller's responsibility before the render draw that sources {@code outputGl}.
     */
    static void computeInto(int inputGl, int outputGl, Layout layout,
                            int vertexCount, boolean plant,
                            float offX, float offY, float offZ, boolean zeroTrail) {
        // A zero buffer id, a null layout or a count of 0 or less makes the call a no-op. The
        // uniform calls below also assume begin has already made this program current.
        if (program == 0 || layout == null || vertexCount <= 0 || inputGl == 0 || outputGl == 0) {
            return;
        }
        // Only the first dispatch in the process is logged, using the static flag declared near
        // the bottom of the class, and that same call is the only one checked for a GL error.
        boolean firstDispatch = !loggedFirstDispatch;
        if (firstDispatch) {
            loggedFirstDispatch = true;
            LOGGER.info("[grassiergrass] first Iris compute dispatch: vertices={}, inGl={}, outGl={}",
                vertexCount, inputGl, outputGl);
        }

        // The shader reads vertex idx's position from words idx * inStrideU + inPosU through + 2,
        // and writes it to bytes idx * outStrideB + outPosB through + 11.
        GL30C.glUniform1ui(locInStrideU, layout.inStrideU());
        GL30C.glUniform1ui(locInPosU, layout.inPosU());
        GL30C.glUniform1ui(locInUv0U, layout.inUv0U());
        GL30C.glUniform1ui(locInUv2U, layout.inUv2U());
        GL30C.glUniform1ui(locInColorU, layout.inColorU());
        // Output offsets may be any byte value: when one is not a multiple of 4, the shader splits
        // each 32-bit value across two adjacent words with bitfieldInsert. Example: byte offset 13
        // puts the low 24 bits into bits 8 to 31 of word 3 and the top 8 bits into bits 0 to 7 of
        // word 4.
        GL30C.glUniform1ui(locOutStrideB, layout.outStrideB());
        GL30C.glUniform1ui(locOutPosB, layout.outPosB());
        GL30C.glUniform1ui(locOutNormalB, layout.outNormalB());

        // Invocations whose index is at or above this count return without writing, which covers
        // the padding of the last work group.
        GL20C.glUniform1i(locVertexCount, vertexCount);
        // Set per batch rather than per frame, so one begin/end pair can animate plant and grass
        // meshes alike.
        GL20C.glUniform1i(locIsPlant, plant ? 1 : 0);
        // zeroTrail zeroes only the strength, and a strength of 0 makes the shader return a
        // neutral trail (no push, wind multiplier 1) without sampling the trail texture.
        GL20C.glUniform4f(locTrailParams,
            GrassShaderUniforms.trailOriginX(),
            GrassShaderUniforms.trailOriginZ(),
            GrassShaderUniforms.trailInverseWorldSize(),
            zeroTrail ? 0.0F : GrassShaderUniforms.trailStrength());
        // In the plant path, mod(NOISE_TILE * noiseCoord - origin, NOISE_TILE) gives the plant
        // centre within one 32-block tile of trail space. The shader then adds the whole-tile
        // multiple that lands within half a tile of the vertex, so every vertex of one plant
        // resolves to the same centre.
        GL20C.glUniform2f(locTrailNoiseOrigin,
            GrassShaderUniforms.trailNoiseOriginX(), GrassShaderUniforms.trailNoiseOriginZ());
        GL20C.glUniform3f(locModelOffset, offX, offY, offZ);

        // Binding points 0 and 1 match the std430 InBuf and OutBuf declarations. The shader writes
        // only position and normal into the output, so every other byte of each output vertex
        // keeps whatever the buffer already held.
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 0, inputGl);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 1, outputGl);

        // Work groups are 64 invocations wide, so the count is rounded up: 100 vertices give (100
        // + 63) / 64 = 2 groups, 128 invocations, and the last 28 exit on the count check.
        GL43C.glDispatchCompute((vertexCount + 63) / 64, 1, 1);

        // glGetError reports any error still pending, so a logged code can come from an earlier GL
        // call as well as from this dispatch.
        if (firstDispatch && !loggedFirstDispatchError) {
            int error = GL11C.glGetError();
            if (error != GL11C.GL_NO_ERROR) {
                loggedFirstDispatchError = true;
                LOGGER.error("[grassiergrass] Iris compute dispatch GL error: 0x{}",
                    Integer.toHexString(error));
            }
        }
    }

    /** Makes compute SSBO writes visible to the subsequent draw's vertex reads. */
    static void barrierAfterCompute() {
        // All barrier bits cover the vertex reads the draw makes from the output buffer. Call this
        // after the last computeInto and before the draw that reads the output; it does nothing
        // while no program exists.
        if (program != 0) {
            GL42C.glMemoryBarrier(GL42C.GL_ALL_BARRIER_BITS);
        }
    }

    static void end() {
        if (program == 0) {
            return;
        }
        // Storage buffers are restored first. Unit 1 and then unit 0 get their textures back, each
        // with its unit active, because glBindTexture acts on the active unit. Only then is the
        // saved active unit selected, so the texture binds cannot leave the wrong unit selected.
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 0, savedSsbo0);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 1, savedSsbo1);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE1);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previousTexture1);
        GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
        GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, previousTexture0);
        GL13C.glActiveTexture(previousActiveTexture);
        // The program is restored last; uniforms set earlier stay stored in this program until the
        // next begin overwrites them.
        GL20C.glUseProgram(previousProgram);
    }

    /** Allocates a GL buffer and uploads host vertex bytes (requires a current GL context). */
    static int createBufferFromBytes(ByteBuffer data) {
        // Needs a current GL context; the caller owns the returned id and frees it with
        // deleteBuffer.
        int id = GL15C.glGenBuffers();
        // The copy-write target serves only as an upload slot, so the array and element-array
        // bindings are left alone; it is reset to 0 afterwards rather than to any earlier binding.
        GL15C.glBindBuffer(GL31C.GL_COPY_WRITE_BUFFER, id);
        // LWJGL uploads the buffer's remaining bytes, from its position to its limit;
        // GL_STATIC_DRAW is only a usage hint.
        GL15C.glBufferData(GL31C.GL_COPY_WRITE_BUFFER, data, GL15C.GL_STATIC_DRAW);
        GL15C.glBindBuffer(GL31C.GL_COPY_WRITE_BUFFER, 0);
        return id;
    }

    static void deleteBuffer(int id) {
        // Id 0 is skipped, so an id that was never assigned a buffer can be passed without a
        // check.
        if (id != 0) {
            GL15C.glDeleteBuffers(id);
        }
    }

    /**
     * Process-wide once-only flags for the first dispatch log and its error log; nothing resets
     * them.
     */
    private static boolean loggedFirstDispatch;
    private static boolean loggedFirstDispatchError;

    /**
     * Runs setup at most once: it checks compute support, compiles and links the shader, then
     * caches every uniform location. Any failure logs and returns with program still 0, which
     * leaves the animator inert.
     */
    private static void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;

        // GL.getCapabilities returns the capabilities of the context current on this thread.
        GLCapabilities caps = GL.getCapabilities();
        // Core 4.3, or the compute-shader and storage-buffer extensions together, give the two
        // features the dispatch uses.
        boolean computeCaps = caps.OpenGL43
            || (caps.GL_ARB_compute_shader && caps.GL_ARB_shader_storage_buffer_object);
        if (!computeCaps) {
            LOGGER.warn("[grassiergrass] compute unavailable; static grass under Iris shaderpacks");
            return;
        }

        // The source is compiled as a compute stage; on failure its info log is written out and
        // the shader object is freed.
        int shader = GL20C.glCreateShader(GL43C.GL_COMPUTE_SHADER);
        GL20C.glShaderSource(shader, COMPUTE_SOURCE);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == GL11C.GL_FALSE) {
            LOGGER.error("[grassiergrass] compute shader compile failed: {}",
                GL20C.glGetShaderInfoLog(shader));
            GL20C.glDeleteShader(shader);
            return;
        }

        int linkedProgram = GL20C.glCreateProgram();
        GL20C.glAttachShader(linkedProgram, shader);
        GL20C.glLinkProgram(linkedProgram);
        // Deleting the shader right after linking only marks it for deletion while it is still
        // attached; GL frees it together with the program.
        GL20C.glDeleteShader(shader);
        if (GL20C.glGetProgrami(linkedProgram, GL20C.GL_LINK_STATUS) == GL11C.GL_FALSE) {
            LOGGER.error("[grassiergrass] compute program link failed: {}",
                GL20C.glGetProgramInfoLog(linkedProgram));
            GL20C.glDeleteProgram(linkedProgram);
            return;
        }
        // The field is set only after a successful link, and before the lookups below because
        // uniform() reads it.
        program = linkedProgram;

        // Names must match the uniform declarations in COMPUTE_SOURCE. A uniform the GLSL compiler
        // drops as unused gets location -1, and glUniform calls on -1 are silently ignored, so
        // such a uniform simply keeps its default.
        locVertexCount = uniform("uVertexCount");
        locIsPlant = uniform("uIsPlant");
        locNoiseScale = uniform("uNoiseScale");
        locNoiseScrollOffset = uniform("uNoiseScrollOffset");
        locWindStrength = uniform("uWindStrength");
        locWindDirection = uniform("uWindDirection");
        locWindFlutterPhase = uniform("uWindFlutterPhase");
        locPlantBobPhase = uniform("uPlantBobPhase");
        locBladeVisualHeight = uniform("uBladeVisualHeight");
        locBladeWidth = uniform("uBladeWidth");
        locHeightVariation = uniform("uHeightVariation");
        locStyleVanilla = uniform("uStyleVanilla");
        locTrailParams = uniform("uTrailParams");
        locTrailNoiseOrigin = uniform("uTrailNoiseOrigin");
        locModelOffset = uniform("uModelOffset");
        locInStrideU = uniform("uInStrideU");
        locInPosU = uniform("uInPosU");
        locInUv0U = uniform("uInUv0U");
        locInUv2U = uniform("uInUv2U");
        locInColorU = uniform("uInColorU");
        locOutStrideB = uniform("uOutStrideB");
        locOutPosB = uniform("uOutPosB");
        locOutNormalB = uniform("uOutNormalB");
        locNoiseTexture = uniform("uNoiseTexture");
        locTrailTexture = uniform("uTrailTexture");

        LOGGER.info("[grassiergrass] GPU compute Iris grass animation ready");
    }

    /**
     * Looks the name up in the program field, so it gives valid locations only once program has
     * been assigned.
     */
    private static int uniform(String name) {
        return GL20C.glGetUniformLocation(program, name);
    }

    /** Port of grass_blades.vsh motion for packed vegetation. */
    private static final String COMPUTE_SOURCE = """
        #version 430
        layout(local_size_x = 64) in;
        layout(std430, binding = 0) readonly buffer InBuf { uint inData[]; };
        layout(std430, binding = 1) buffer OutBuf { uint outData[]; };

        uniform int uVertexCount;
        uniform int uIsPlant;
        uniform float uNoiseScale;
        uniform vec2 uNoiseScrollOffset;
        uniform float uWindStrength;
        uniform vec2 uWindDirection;
        uniform float uWindFlutterPhase;
        uniform float uPlantBobPhase;
        uniform float uBladeVisualHeight;
        uniform float uBladeWidth;
        uniform float uHeightVariation;
        uniform float uStyleVanilla;
        uniform vec4 uTrailParams;
        uniform vec2 uTrailNoiseOrigin; // trail-field origin mod NOISE_TILE, for plant center recovery
        uniform vec3 uModelOffset;
        uniform sampler2D uNoiseTexture;
        uniform sampler2D uTrailTexture;

        uniform uint uInStrideU, uInPosU, uInUv0U, uInUv2U, uInColorU;
        uniform uint uOutStrideB, uOutPosB, uOutNormalB;

        const float MAX_WIND_INTENSITY = 5.0;
        const float MAX_ROTATION_RADIANS = 1.05;
        const float BEND_AMOUNT = 0.1;
        const float BEND_LOWER_CONTROL_HEIGHT = 0.45;
        const float BEND_UPPER_CONTROL_HEIGHT = 0.82;
        const float BEND_LOWER_CONTROL_FRACTION = 0.0;
        const float BEND_UPPER_CONTROL_FRACTION = 0.22;
        const float BEND_TIP_FRACTION = 1.0;
        const float FLUTTER_SPEED_STEPS = 64.0;
        const float FLUTTER_SPEED_MIN_STEP = 58.0;
        const float FLUTTER_SPEED_MAX_STEP = 70.0;
        const float CLUMP_COORD_SCALE = 2.0;
        const float WIND_CURVE_ROTATION = 0.4;
        const float WIND_CURVE_PEAK_ROTATION = 0.52;
        const float WIND_CURVE_LOWER_ROTATION_FRACTION = 0.30;
        const float WIND_CURVE_UPPER_ROTATION_FRACTION = 0.72;
        const float REST_CURVE_ROTATION_MIN = -0.52;
        const float REST_CURVE_ROTATION_MAX = 0.52;
        const float REST_CURVE_FADE_END = 0.35;
        const float HEIGHT_NOISE_SCALE = 1.0;
        const float HEIGHT_NOISE_CONTRAST = 1.35;
        const float HEIGHT_NOISE_BIAS = 0.5;
        const float HEIGHT_NOISE_THIN_WIDTH = 0.65;
        // Regional blade length comes from the stationary height noise alone (mirrors
        // grass_blades.vsh and GrassClumpField).
        const float HEIGHT_NOISE_SHORT_MULTIPLIER = 0.1;
        const float HEIGHT_NOISE_TALL_MULTIPLIER = 1.28;
        const float REGIONAL_LENGTH_FRACTION = 0.59;
        // Floor for the final blade length, in blocks; keeps the blade from inverting at high
        // height-variation.
        const float MIN_BLADE_LENGTH = 0.02;
        const float TALL_PLANT_LENGTH_MULTIPLIER = 3.0;
        const float LEAN_RESPONSE_MIN = 0.3;
        const float LEAN_RESPONSE_MAX = 0.78;
        const float BLADE_BASE_WIDTH = 0.060;
        const float BLADE_MIDDLE_WIDTH = 0.045;
        const float BLADE_TIP_WIDTH = 0.0075;
        const float BLADE_SPLIT_FRACTION = 0.6666667;
        const float SEGMENTED_WIDTH = 0.050;
        const float TAPERED_WIDTH_SCALE = 0.8333333;
        const float DEFAULT_ANIMATION_BLADE_LENGTH = 0.5075;
        const float TRAIL_CURVE_SUPPRESSION = 0.9;
        const float TRAIL_FLUTTER_SUPPRESSION = 1.0;
        const float PER_BLADE_HEIGHT_MIN = 0.88;
        const float PER_BLADE_HEIGHT_MAX = 1.14;
        const float PER_BLADE_WIDTH_COMPENSATION = 0.12;
        // Clump Voronoi field (grid scale 6, jitter 0.72) is precomputed into uNoiseTexture G/B/A by
        // tools/bake_clump.py; see sampleClump.
        const float CLUMP_WIDTH_MIN = 0.92;
        const float CLUMP_WIDTH_MAX = 1.08;
        const float CLUMP_LEAN_COHESION = 0.42;
        const float CLUMP_REST_COHESION = 0.55;
        // Resting lean toward the clump centre at the rim (radians). A sub-linear distance curve
        // spreads visible curvature farther into each clump while keeping the centre upright.
        const float CLUMP_INWARD_ROTATION = 0.21;
        const float CLUMP_INWARD_DISTANCE_CURVE = 0.55;
        const float CAMERA_FACE_STRENGTH = 0.38;
        const float CAMERA_FACE_START_DISTANCE = 2.0;
        const float CAMERA_FACE_END_DISTANCE = 42.0;
        const float CAMERA_FACE_MIN_HEIGHT = 0.08;
        const float PLANT_SWAY_STRENGTH = 0.32;
        const float PLANT_SWAY_BASE_LEAN = 0.4;
        const float PLANT_SWAY_GUST_RANGE = 0.8;
        const float PLANT_BOB_STRENGTH = 0.06;
        const float PLANT_IDLE_BOB_STRENGTH = 0.14;
        const float PLANT_WIND_FIELD_SCALE = 0.5;
        const float TRAIL_WIND_SUPPRESSION = 0.95;
        const float PLANT_TRAIL_PUSH = 1.2;
        // World size of the noise tile baked into noiseCoord (GrassGeometry.NOISE_WORLD_TILE_BLOCKS).
        const float NOISE_TILE = 32.0;
        const float MAX_LIGHTMAP_SKY = 240.0;

        // Minecraft BLOCK-format normal is packed signed normalized bytes.
        // Up vegetation normal = (0, 127, 0, 0) => bytes 00 7F 00 00.
        const uint PACKED_UP_NORMAL = 0x00007F00u;

        vec2 wrappedPixelCenter(vec2 pixel, vec2 textureSizePixels) {
            return (mod(pixel, textureSizePixels) + 0.5) / textureSizePixels;
        }

        float sampleSmoothNoise(vec2 uv) {
            vec2 size = vec2(textureSize(uNoiseTexture, 0));
            vec2 pixel = fract(uv) * size - 0.5;
            vec2 base = floor(pixel);
            vec2 blend = smoothstep(vec2(0.0), vec2(1.0), fract(pixel));
            return texture(uNoiseTexture, (base + blend + 0.5) / size).r;
        }

        vec4 sampleSmoothTrail(vec2 uv) {
            vec2 textureSizePixels = vec2(textureSize(uTrailTexture, 0));
            vec2 halfPixel = 0.5 / textureSizePixels;
            vec2 clampedUv = clamp(uv, halfPixel, vec2(1.0) - halfPixel);
            vec2 pixel = clampedUv * textureSizePixels - 0.5;
            vec2 pixelFloor = floor(pixel);
            vec2 blend = smoothstep(vec2(0.0), vec2(1.0), fract(pixel));
            vec2 baseUv = (pixelFloor + 0.5) / textureSizePixels;
            vec2 pixelStep = 1.0 / textureSizePixels;
            vec2 maxUv = vec2(1.0) - halfPixel;
            vec4 bottomLeft = texture(uTrailTexture, clamp(baseUv, halfPixel, maxUv));
            vec4 bottomRight = texture(uTrailTexture, clamp(baseUv + vec2(pixelStep.x, 0.0), halfPixel, maxUv));
            vec4 topLeft = texture(uTrailTexture, clamp(baseUv + vec2(0.0, pixelStep.y), halfPixel, maxUv));
            vec4 topRight = texture(uTrailTexture, clamp(baseUv + pixelStep, halfPixel, maxUv));
            return mix(mix(bottomLeft, bottomRight, blend.x), mix(topLeft, topRight, blend.x), blend.y);
        }

        struct TrailData {
            vec2 dir;
            float strength;
            float effect;
            float windMultiplier;
        };

        TrailData sampleTrailAt(vec2 position) {
            if (uTrailParams.w <= 0.0) {
                return TrailData(vec2(0.0), 0.0, 0.0, 1.0);
            }

            vec2 trailUv = (position - uTrailParams.xy) * uTrailParams.z;
            vec2 trailInside = step(vec2(0.0), trailUv) * step(trailUv, vec2(1.0));
            vec4 trailSample = sampleSmoothTrail(trailUv);

            vec2 dir = trailSample.rg * 2.0 - 1.0;
            float dirLength = length(dir);
            dir = dirLength > 0.001 ? dir / dirLength : vec2(0.0, 0.0);

            float strength = trailSample.b * trailInside.x * trailInside.y * uTrailParams.w;
            float effect = clamp(strength, 0.0, 1.0);
            float windMultiplier = 1.0 - effect * TRAIL_WIND_SUPPRESSION;

            return TrailData(dir, strength, effect, windMultiplier);
        }

        float hash2D(vec2 p) {
            vec3 p3 = fract(vec3(p.xyx) * 0.1031);
            p3 += dot(p3, p3.yzx + 33.33);
            return fract((p3.x + p3.y) * p3.z);
        }

        // clump.x/y/z baked into uNoiseTexture G/B/A by tools/bake_clump.py; point-fetch at the texel
        // center so per-cell values don't bilinear-smear across borders, independent of the filter.
        vec3 sampleClump(vec2 coord) {
            vec2 textureSizePixels = vec2(textureSize(uNoiseTexture, 0));
            vec2 pixel = floor(fract(coord) * textureSizePixels);
            return texture(uNoiseTexture, wrappedPixelCenter(pixel, textureSizePixels)).gba;
        }

        // Direction from a blade toward its clump centre. The baked distance field (clump.z, the
        // A channel) rises away from the centre, so its negative gradient points inward. Central
        // differences a few texels apart lift the gradient above 8-bit quantisation; a clump cell
        // (~85 texels) is far wider, so the samples stay inside it. Returns 0 on the ridge between
        // cells, where the inward direction is undefined.
        vec2 clumpToCenterDir(vec2 coord) {
            vec2 texStep = 2.0 / vec2(textureSize(uNoiseTexture, 0));
            float zxp = sampleClump(coord + vec2(texStep.x, 0.0)).z;
            float zxn = sampleClump(coord - vec2(texStep.x, 0.0)).z;
            float zyp = sampleClump(coord + vec2(0.0, texStep.y)).z;
            float zyn = sampleClump(coord - vec2(0.0, texStep.y)).z;
            vec2 grad = vec2(zxp - zxn, zyp - zyn);
            float len = length(grad);
            return len > 0.0001 ? -grad / len : vec2(0.0);
        }

        float stationaryHeightNoise(vec2 coord) {
            float noise = sampleSmoothNoise(coord * HEIGHT_NOISE_SCALE);
            noise = clamp((noise - HEIGHT_NOISE_BIAS) * HEIGHT_NOISE_CONTRAST
                    + HEIGHT_NOISE_BIAS, 0.0, 1.0);
            return smoothstep(0.0, 1.0, noise);
        }

        // Half-width around the spine. Pass BLADE_TIP_WIDTH to recover the baked centerline (use for
        // the centerline subtract); pass tipWidth 0.0 for the drawn blade so a tapered tip ends in a
        // true point. Mirrors grass_blades.vsh bladeWidth().
        float bladeWidth(float h, float tipWidth) {
            if (uStyleVanilla > 0.5) {
                return SEGMENTED_WIDTH * uBladeWidth;
            }
            float taperedWidth = uBladeWidth * TAPERED_WIDTH_SCALE;
            if (h <= BLADE_SPLIT_FRACTION) {
                return mix(BLADE_BASE_WIDTH, BLADE_MIDDLE_WIDTH, h / BLADE_SPLIT_FRACTION)
                        * taperedWidth;
            }
            return mix(BLADE_MIDDLE_WIDTH, tipWidth,
                    (h - BLADE_SPLIT_FRACTION) / (1.0 - BLADE_SPLIT_FRACTION))
                    * taperedWidth;
        }

        vec3 cubicBezier(vec3 p0, vec3 p1, vec3 p2, vec3 p3, float t) {
            float invT = 1.0 - t;
            return invT * invT * invT * p0
                 + 3.0 * invT * invT * t * p1
                 + 3.0 * invT * t * t * p2
                 + t * t * t * p3;
        }

        vec3 rotatedSpinePoint(vec3 basePoint, vec2 dir, float visualLength,
                float animationLength, float height, float rotation) {
            vec3 point = basePoint;
            point.xz += dir * (sin(rotation) * animationLength * height);
            point.y += cos(rotation) * visualLength * height;
            return point;
        }

        float windCurveResponse(float rotation) {
            float rise = smoothstep(0.0, WIND_CURVE_PEAK_ROTATION, rotation);
            float fall = 1.0 - smoothstep(WIND_CURVE_PEAK_ROTATION, MAX_ROTATION_RADIANS,
                    rotation);
            return rise * fall;
        }

        vec2 cameraFacingSideDir(vec3 center, vec2 originalSideDir, float height) {
            vec2 toCamera = -center.xz;
            float dist = length(toCamera);
            if (dist < 0.001 || height < CAMERA_FACE_MIN_HEIGHT) {
                return originalSideDir;
            }
            toCamera /= dist;
            vec2 cameraSideDir = vec2(-toCamera.y, toCamera.x);
            if (dot(cameraSideDir, originalSideDir) < 0.0) {
                cameraSideDir = -cameraSideDir;
            }
            float edgeOn = 1.0 - abs(dot(originalSideDir, cameraSideDir));
            float distanceFade = 1.0 - smoothstep(CAMERA_FACE_START_DISTANCE,
                    CAMERA_FACE_END_DISTANCE, dist);
            float amount = CAMERA_FACE_STRENGTH * edgeOn * distanceFade;
            return normalize(mix(originalSideDir, cameraSideDir, amount));
        }

        float skyWindResponse(uint packedLight) {
            return clamp(float((packedLight >> 16u) & 0xFFFFu) / MAX_LIGHTMAP_SKY, 0.0, 1.0);
        }

        void writeUintAtByte(uint byteOff, uint val) {
            uint u = byteOff >> 2u;
            uint rem = (byteOff & 3u) * 8u;
            if (rem == 0u) {
                outData[u] = val;
            } else {
                outData[u] = bitfieldInsert(outData[u], val, int(rem), int(32u - rem));
                outData[u + 1u] = bitfieldInsert(outData[u + 1u], val >> (32u - rem), 0, int(rem));
            }
        }

        void main() {
            uint idx = gl_GlobalInvocationID.x;
            if (idx >= uint(uVertexCount)) return;

            uint bi = idx * uInStrideU;

            vec3 restPos = vec3(uintBitsToFloat(inData[bi + uInPosU]),
                                uintBitsToFloat(inData[bi + uInPosU + 1u]),
                                uintBitsToFloat(inData[bi + uInPosU + 2u]));

            vec2 noiseCoord = vec2(uintBitsToFloat(inData[bi + uInUv0U]),
                                   uintBitsToFloat(inData[bi + uInUv0U + 1u]));

            uint packedLight = inData[bi + uInUv2U];
            uint packedColor = inData[bi + uInColorU];

            float height = clamp(float((packedColor >> 24u) & 0xFFu) / 255.0, 0.0, 1.0);
            float height2 = height * height;

            vec3 pos = restPos;

            vec2 windDir = length(uWindDirection) > 0.001
                    ? normalize(uWindDirection)
                    : vec2(1.0, 0.0);
            vec2 crossWindDir = vec2(-windDir.y, windDir.x);
            vec3 cameraPos = restPos + uModelOffset;

            if (uIsPlant != 0) {
                // Sample the trail once per plant, at the block CENTER -- never per vertex.
                // The two crossed sprites' corners sit at different XZ; sampling each
                // independently shears them apart. noiseCoord = frac(worldCenter / NOISE_TILE)
                // is shared by every vertex, so recover the block center in trail-field space
                // and pick the representative nearest this vertex (its own plant's center).
                vec2 vertexTrail = cameraPos.xz - uTrailParams.xy;
                vec2 centerMod = mod(NOISE_TILE * noiseCoord - uTrailNoiseOrigin, NOISE_TILE);
                vec2 plantCenter = vertexTrail
                        + mod(centerMod - vertexTrail + 0.5 * NOISE_TILE, NOISE_TILE)
                        - 0.5 * NOISE_TILE;
                TrailData trail = sampleTrailAt(plantCenter + uTrailParams.xy);
                vec2 trailDir = length(trail.dir) > 0.001 ? trail.dir : windDir;
                float trailStrength = trail.strength;
                float trailWindMultiplier = trail.windMultiplier;

                float windField = sampleSmoothNoise(noiseCoord * PLANT_WIND_FIELD_SCALE + uNoiseScrollOffset);
                float lean = PLANT_SWAY_BASE_LEAN + windField * PLANT_SWAY_GUST_RANGE;
                pos.xz += windDir * (lean * uWindStrength * trailWindMultiplier * height2 * PLANT_SWAY_STRENGTH);

                float bobStrength = max(uWindStrength, PLANT_IDLE_BOB_STRENGTH);
                float phase = dot(noiseCoord, vec2(97.0, 151.0));
                float bob = sin(uPlantBobPhase + phase) * PLANT_BOB_STRENGTH * height2;
                pos.xz += crossWindDir * (bob * bobStrength * trailWindMultiplier);
                pos.xz += trailDir * (trailStrength * height2 * PLANT_TRAIL_PUSH);
            } else {
                float windIntensity = max(uWindStrength, 0.0) * skyWindResponse(packedLight);
                float windAmount = clamp(windIntensity, 0.0, 1.0);
                float noiseBias = clamp(windIntensity / MAX_WIND_INTENSITY, 0.0, 1.0);

                float packedBladeData = float(packedColor & 0xFFu);
                float rightSide = step(128.0, packedBladeData);
                float sideSign = mix(-1.0, 1.0, rightSide);
                float bladeDataWithoutSide = packedBladeData - rightSide * 128.0;
                float heightClass = floor(bladeDataWithoutSide / 32.0);
                float angleBucket = bladeDataWithoutSide - heightClass * 32.0;
                float sideAngle = angleBucket / 31.0 * 6.2831853;
                vec2 originalSideDir = vec2(cos(sideAngle), sin(sideAngle));

                height2 = height * height;

                pos = cameraPos;

                float heightNoise = stationaryHeightNoise(noiseCoord);
                vec2 clumpCoord = noiseCoord * CLUMP_COORD_SCALE;
                vec3 clump = sampleClump(clumpCoord);
                float clumpInfluence = 0.6 + 0.4 * (1.0 - smoothstep(0.25, 0.85, clump.z));
                float clumpWidthMultiplier = mix(1.0, mix(CLUMP_WIDTH_MIN, CLUMP_WIDTH_MAX,
                        smoothstep(0.0, 1.0, clump.y)), clumpInfluence);

                // Short grass/fern (class 1) match grass-field height; only tall grass stays taller.
                float bladeLengthMultiplier = heightClass < 1.5 ? 1.0 : TALL_PLANT_LENGTH_MULTIPLIER;

                float baseBladeLength = uBladeVisualHeight * bladeLengthMultiplier;

                float bladeHeightRandom = hash2D(
                        noiseCoord + vec2(angleBucket * 0.071, heightClass * 13.37));
                float shapedBladeRandom = smoothstep(0.0, 1.0, bladeHeightRandom);

                float perBladeHeightMultiplier = mix(PER_BLADE_HEIGHT_MIN,
                        PER_BLADE_HEIGHT_MAX, shapedBladeRandom);
                float perBladeWidthMultiplier = mix(1.0 + PER_BLADE_WIDTH_COMPENSATION,
                        1.0 - PER_BLADE_WIDTH_COMPENSATION, shapedBladeRandom);

                float regionalWidth = mix(HEIGHT_NOISE_THIN_WIDTH, 1.0, heightNoise)
                        * clumpWidthMultiplier
                        * perBladeWidthMultiplier;

                // Regional length: broad stationary tall/short patches from the height noise,
                // damped so the patches read as gentle regions. Clump no longer touches length.
                float heightMultiplier = mix(HEIGHT_NOISE_SHORT_MULTIPLIER,
                        HEIGHT_NOISE_TALL_MULTIPLIER, heightNoise);
                float regionalExtraLength = baseBladeLength * (heightMultiplier - 1.0)
                        * REGIONAL_LENGTH_FRACTION;
                float perBladeExtraLength = baseBladeLength * (perBladeHeightMultiplier - 1.0);
                // uHeightVariation is the user height-variation scale: 1.0 = default, 0 = uniform blades (mirrors grass_blades.vsh).
                float totalExtraLength = (regionalExtraLength + perBladeExtraLength) * uHeightVariation;

                // Clamp the length, then feed the clamp back into the displacement below. Both
                // terms go negative in short regions and uHeightVariation scales them past
                // -1x baseBladeLength, so displacing by the raw value would invert the blade.
                float bladeLength = max(baseBladeLength + totalExtraLength, MIN_BLADE_LENGTH);
                totalExtraLength = bladeLength - baseBladeLength;

                pos.y += totalExtraLength * height;

                float bakedWidth = bladeWidth(height, BLADE_TIP_WIDTH);

                vec3 sourceCenter = pos;
                sourceCenter.xz -= originalSideDir * sideSign * bakedWidth;

                // Sample the trail from the blade center, not from each vertex.
                // If left/right vertices sample independently, a single blade can
                // be pulled in opposite directions and visibly expand/split.
                TrailData trail = sampleTrailAt(sourceCenter.xz);
                vec2 trailDir = length(trail.dir) > 0.001 ? trail.dir : windDir;
                float trailStrength = trail.strength;
                float trailEffect = trail.effect;
                float trailWindMultiplier = trail.windMultiplier;

                float windNoise = sampleSmoothNoise(noiseCoord * uNoiseScale + uNoiseScrollOffset);
                float localWind = mix(windNoise, 1.0, noiseBias);

                float leanRandom = mix(hash2D(noiseCoord + vec2(43.17, 11.91)),
                        clump.y, CLUMP_LEAN_COHESION * clumpInfluence);
                float leanResponse = mix(LEAN_RESPONSE_MIN, LEAN_RESPONSE_MAX, leanRandom);

                float resistedWind = localWind * windAmount * leanResponse;
                float windRotation = clamp(resistedWind, 0.0, 1.0) * MAX_ROTATION_RADIANS;

                resistedWind *= trailWindMultiplier;
                windRotation *= trailWindMultiplier;

                float trailRotation = clamp(trailStrength, 0.0, 1.0)
                        * MAX_ROTATION_RADIANS;

                // Resting tuft: lean each blade toward its clump centre so a clump reads as a
                // rounded mound instead of every blade curving the same way. Bias the centre-distance
                // upward so middle blades curve visibly too; rim blades still lean most, and wind
                // takes over as it rises.
                vec2 toClumpCenter = clumpToCenterDir(clumpCoord);
                float curvedClumpDistance = pow(clamp(clump.z, 0.0, 1.0),
                        CLUMP_INWARD_DISTANCE_CURVE);
                float inwardRotation = curvedClumpDistance * CLUMP_INWARD_ROTATION
                        * (1.0 - windAmount);

                vec2 leanVector = windDir * windRotation + trailDir * trailRotation
                        + toClumpCenter * inwardRotation;
                float leanLength = length(leanVector);
                float rotation = clamp(leanLength, 0.0, MAX_ROTATION_RADIANS);
                vec2 leanDir = leanLength > 0.001 ? leanVector / leanLength : windDir;
                vec2 crossLeanDir = vec2(-leanDir.y, leanDir.x);

                float windForceMagnitude = clamp(max(resistedWind, trailStrength), 0.0,
                        1.0);

                // Segmented draws a constant-width strip (the bands sprite carves nothing);
                // tapered draws the real tapered geometry with a true-point tip and samples the
                // opaque blade sprite. Sampling grass_tapered's thin alpha through the mip-mapped
                // block atlas dropped every fragment under Iris on 1.20.1, so the taper is carved
                // by geometry here. The centerline subtract above used bakedWidth (tapered), so
                // the spine doesn't drift.
                float width = bladeWidth(height, 0.0) * regionalWidth;

                float animationBladeLength = max(bladeLength,
                        DEFAULT_ANIMATION_BLADE_LENGTH * bladeLengthMultiplier);

                vec3 basePoint = sourceCenter;
                basePoint.y -= bladeLength * height;

                float windCurveRotation = WIND_CURVE_ROTATION
                        * windCurveResponse(rotation);
                windCurveRotation *= 1.0 - trailEffect * TRAIL_CURVE_SUPPRESSION;

                float restCurveRandom = mix(hash2D(noiseCoord + vec2(7.13, 91.77)),
                        clump.x, CLUMP_REST_COHESION * clumpInfluence);
                float restCurveFade = 1.0 - smoothstep(0.0, REST_CURVE_FADE_END,
                        windForceMagnitude);
                float restCurveRotation = mix(REST_CURVE_ROTATION_MIN,
                        REST_CURVE_ROTATION_MAX, restCurveRandom) * restCurveFade;
                restCurveRotation *= 1.0 - trailEffect * TRAIL_CURVE_SUPPRESSION;

                float tipRotation = rotation + windCurveRotation + restCurveRotation;

                vec3 tipPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
                        animationBladeLength, 1.0, tipRotation);

                float bendCalmness = 1.0 - smoothstep(0.25, 0.85, windForceMagnitude);
                // Stable, independently salted phase per blade. Use the full circle so
                // neighbouring blades do not inherit coherent timing from their clump.
                float bendPhase = hash2D(noiseCoord + vec2(
                        angleBucket * 0.371 + 19.19,
                        heightClass * 7.13 + 53.71)) * 6.2831853;
                float speedRandom = hash2D(noiseCoord + vec2(
                        angleBucket * 1.913 + 73.17,
                        heightClass * 11.71 + 29.43));
                float speedStep = floor(mix(FLUTTER_SPEED_MIN_STEP,
                        FLUTTER_SPEED_MAX_STEP + 1.0, speedRandom));
                float bendWave = sin(uWindFlutterPhase
                        * (speedStep / FLUTTER_SPEED_STEPS) + bendPhase);
                float bend = bendWave * BEND_AMOUNT * animationBladeLength
                        * bendCalmness;
                bend *= 1.0 - trailEffect * TRAIL_FLUTTER_SUPPRESSION;

                vec2 bendOffset = crossLeanDir * bend;

                vec3 lowerControlPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
                        animationBladeLength, BEND_LOWER_CONTROL_HEIGHT,
                        rotation
                                + windCurveRotation * WIND_CURVE_LOWER_ROTATION_FRACTION
                                + restCurveRotation * WIND_CURVE_LOWER_ROTATION_FRACTION);
                lowerControlPoint.xz += bendOffset * BEND_LOWER_CONTROL_FRACTION;

                vec3 upperControlPoint = rotatedSpinePoint(basePoint, leanDir, bladeLength,
                        animationBladeLength, BEND_UPPER_CONTROL_HEIGHT,
                        rotation
                                + windCurveRotation * WIND_CURVE_UPPER_ROTATION_FRACTION
                                + restCurveRotation * WIND_CURVE_UPPER_ROTATION_FRACTION);
                upperControlPoint.xz += bendOffset * BEND_UPPER_CONTROL_FRACTION;

                tipPoint.xz += bendOffset * BEND_TIP_FRACTION;

                vec3 bladeCenter = cubicBezier(basePoint, lowerControlPoint,
                        upperControlPoint, tipPoint, height);

                pos = bladeCenter;

                vec2 visualSideDir = cameraFacingSideDir(sourceCenter, originalSideDir,
                        height);
                pos.xz += visualSideDir * sideSign * width;

                pos -= uModelOffset;
            }

            uint bo = idx * uOutStrideB + uOutPosB;
            writeUintAtByte(bo + 0u, floatBitsToUint(pos.x));
            writeUintAtByte(bo + 4u, floatBitsToUint(pos.y));
            writeUintAtByte(bo + 8u, floatBitsToUint(pos.z));

            // Compute animation only changes position, but Iris/vanilla still reads
            // NORMAL from the animated output VBO, so it must stay a real vegetation
            // normal rather than whatever the input encoding packed there.
            writeUintAtByte(idx * uOutStrideB + uOutNormalB, PACKED_UP_NORMAL);
        }
        """;
}
