// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity: a sign with a front and a back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText(), back = new SignText();

    public SignBlockEntity(BlockPos pos) { super(pos); }

    public SignText getText(SignTextSlot slot) { return slot == SignTextSlot.FRONT ? front : back; }

    public void setText(SignTextSlot slot, SignText text) {
        if (slot == SignTextSlot.FRONT) front = text; else back = text;
    }
}
