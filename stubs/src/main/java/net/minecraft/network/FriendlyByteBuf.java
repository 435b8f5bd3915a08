// Stand-in for the game's FriendlyByteBuf: typed writes and reads over a netty byte buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;

/**
 * The game's FriendlyByteBuf extends ByteBuf itself; this stub only wraps one and offers just
 * these methods.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeFloat(float value) {
        source.writeFloat(value);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public double readDouble() {
        return source.readDouble();
    }

    /** Seven bits a byte, low bits first, the high bit set on every byte but the last. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * Writes three 4-byte ints, 12 bytes in all, unlike the game's FriendlyByteBuf, which packs
     * the position into one 8-byte long.
     */
    public void writeBlockPos(BlockPos pos) {
        source.writeInt(pos.x());
        source.writeInt(pos.y());
        source.writeInt(pos.z());
    }

    public BlockPos readBlockPos() {
        return new BlockPos(source.readInt(), source.readInt(), source.readInt());
    }

    public <T> void writeById(ToIntFunction<T> toId, T value) {
        writeVarInt(toId.applyAsInt(value));
    }

    public <T> T readById(IntFunction<T> byId) {
        return byId.apply(readVarInt());
    }
}
