// Stand-in for Minecraft's MinecraftClient (class_310): the screen, the world and the resource reload
// that the stand-in client fills.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    public class_638 field_1687;
    private final class_1060 textureManager = new class_1060();
    /** The steps of a resource reload, in order (stand-in client). */
    public final List<Runnable> reloaders = new ArrayList<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 854, 480);
        }
    }

    /**
     * Runs every step at once and returns a finished future; Minecraft reloads asynchronously.
     */
    public CompletableFuture<Void> method_1521() {
        reloaders.forEach(Runnable::run);
        return CompletableFuture.completedFuture(null);
    }
}
