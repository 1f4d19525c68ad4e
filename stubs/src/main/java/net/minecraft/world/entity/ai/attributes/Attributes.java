// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: the attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Attributes {
    /**
     * Holds the player's base of 0.1, where Minecraft's attribute default is 0.7.
     */
    public static final Holder<Attribute> MOVEMENT_SPEED = new Holder.Reference<>(
            new ResourceKey<>(Identifier.withDefaultNamespace("attribute"), Identifier.withDefaultNamespace("movement_speed")), new Attribute(0.1));
}
