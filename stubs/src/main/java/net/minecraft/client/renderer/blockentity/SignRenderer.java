// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.SignRenderer: draws the text on a sign's two faces.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

public class SignRenderer {
    /** Every line that is not blank, in black, at the sign's block. */
    public void submit(SignBlockEntity sign, SubmitNodeCollector collector) {
        for (SignTextSlot slot : SignTextSlot.values())
            for (Component line : sign.getText(slot).getMessages(false))
                if (!line.getString().isBlank()) collector.submitText(sign.getBlockPos(), line, 0xFF000000);
    }
}
