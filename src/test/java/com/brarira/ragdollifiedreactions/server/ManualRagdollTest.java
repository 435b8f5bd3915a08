package com.brarira.ragdollifiedreactions.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.GameTest;
import com.brarira.ragdollifiedreactions.client.Keybinds;

import java.util.List;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ManualRagdollTest extends GameTest {

    @Test
    void theKeyLaysThePlayerDownAndTheKeyAgainGetsThemUp() {
        ClientInput input = local.input;
        local.setSprinting(true);
        local.setDeltaMovement(new Vec3(0.1, 0, 0.05));
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);

        assertTrue(limp(player));
        RagdollifiedApi.Body body = RagdollifiedApi.body(player.getId());
        assertEquals(64.0, body.origin.y, 1e-9);
        // The mover's velocity when the key was read, a tick of air drag later, in blocks per second.
        assertEquals(0.1 * 0.91 * 20, body.launch.x, 1e-5);
        assertEquals(0.05 * 0.91 * 20, body.launch.z, 1e-5);
        assertNotSame(input, local.input);
        assertFalse(local.isSprinting());
        assertEquals(RagdollPart.HEAD, RagdollifiedApi.cameraPart(player.getId()));
        assertEquals(List.of("Press H or Left Shift to get up."), shown());

        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);

        assertFalse(limp(player));
        assertNull(player.getForcedPose());
        assertSame(input, local.input);
        assertNull(RagdollifiedApi.cameraPart(player.getId()));
    }
}
