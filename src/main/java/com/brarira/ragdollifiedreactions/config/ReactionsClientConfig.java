/*
 * Builds a NeoForge client config spec with three options: the camera used while limp, whether
 * sneaking also gets the player up, and whether the get-up hint is shown. Values are defined in
 * the static block and read through the public handles.
 */
package com.brarira.ragdollifiedreactions.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side settings. */
public final class ReactionsClientConfig {
    public enum CameraMode {
        HEAD,
        THIRD_PERSON
    }

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<CameraMode> CAMERA_MODE;
    public static final ModConfigSpec.BooleanValue SNEAK_TO_GET_UP;
    public static final ModConfigSpec.BooleanValue SHOW_HINT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        CAMERA_MODE = builder
                .comment("HEAD looks out of the body's eyes in first person; THIRD_PERSON switches to the behind view while you are limp.")
                .defineEnum("cameraMode", CameraMode.HEAD);

        SNEAK_TO_GET_UP = builder
                .comment("Pressing sneak gets you up, as well as the ragdoll key.")
                .define("sneakToGetUp", true);

        SHOW_HINT = builder
                .comment("Show which key gets you up when you go limp.")
                .define("showHint", true);

        // Built after all three values are defined, so the spec includes them.
        SPEC = builder.build();
    }

    private ReactionsClientConfig() {
    }
}
