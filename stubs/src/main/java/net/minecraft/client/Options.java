// Stand-in for the game's Options: the camera and the keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(Identifier.withDefaultNamespace("movement"));

    public final KeyMapping keyShift = new KeyMapping("key.sneak", KeyConflictContext.IN_GAME, InputConstants.Type.KEYBOARD, 340, MOVEMENT);
    /** The mods' key mappings and categories, as RegisterKeyMappingsEvent registered them. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<KeyMapping.Category> keyCategories = new ArrayList<>();
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
