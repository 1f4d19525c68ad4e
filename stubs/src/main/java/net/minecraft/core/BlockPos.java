// Stand-in for Minecraft's net.minecraft.core.BlockPos: the integer position of a block.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }

    public BlockPos immutable() { return this; }

    /** The neighbouring block on that side. */
    public BlockPos relative(Direction side) {
        return switch (side) {
            case DOWN -> offset(0, -1, 0);
            case UP -> offset(0, 1, 0);
            case NORTH -> offset(0, 0, -1);
            case SOUTH -> offset(0, 0, 1);
            case WEST -> offset(-1, 0, 0);
            case EAST -> offset(1, 0, 0);
        };
    }
}
