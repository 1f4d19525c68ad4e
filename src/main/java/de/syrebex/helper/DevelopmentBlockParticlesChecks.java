/*
 * Runs a live-client check of the block-particle toggle. It places stone at +5 x and +3 y from the
 * player, emits hit and break effects with the toggle on and then off, ticks the particle engine
 * and reads the live count from the engine's diagnostics string. A flame particle then shows that
 * other particles still appear, and the block must still be stone. The toggle, the particle list
 * and the original block are restored in finally, so a failed assertion leaves nothing changed.
 */
package de.syrebex.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Real block-action particle path with production tick. */
final class DevelopmentBlockParticlesChecks {
	static void run() {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;
		ParticleEngine particleEngine = client.particleEngine;

		boolean enabled = ModuleConfig.get().blockBreakParticles;
		BlockPos pos = client.player.blockPosition().offset(5, 3, 0);
		BlockState original = level.getBlockState(pos);
		try {
			// Stone gives both effect calls a concrete block state to build particles from,
			// whatever block was there before.
			level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);

			ModuleConfig.get().blockBreakParticles = true;
			particleEngine.clearParticles();
			level.addBreakingBlockEffects(pos, Direction.UP, false);
			// Particles from the effect calls are queued, so the tick must run before the count
			// reflects them.
			particleEngine.tick();
			if (count(particleEngine.countParticles()) <= 0) throw new AssertionError("Hit particle positive control");

			particleEngine.clearParticles();
			level.addDestroyBlockEffect(pos, Blocks.STONE.defaultBlockState());
			particleEngine.tick();
			if (count(particleEngine.countParticles()) <= 0) throw new AssertionError("Break particle positive control");

			ModuleConfig.get().blockBreakParticles = false;
			particleEngine.clearParticles();
			level.addBreakingBlockEffects(pos, Direction.UP, false);
			level.addDestroyBlockEffect(pos, Blocks.STONE.defaultBlockState());
			particleEngine.tick();
			// Both emitters run in one pass here, so any nonzero count means at least one of them
			// ignored the toggle.
			if (count(particleEngine.countParticles()) != 0) throw new AssertionError("Disabled block particles still emitted");

			// The toggle owns block actions only; unrelated particles must still be emitted.
			Particle unrelated = particleEngine.createParticle(ParticleTypes.FLAME, pos.getX(), pos.getY(), pos.getZ(), 0.0D, 0.0D, 0.0D);
			particleEngine.tick();
			// A null flame means the engine refused to create it. A positive count shows that it
			// was added after the tick.
			if (unrelated == null || count(particleEngine.countParticles()) <= 0) throw new AssertionError("Unrelated flame particle suppressed");
			if (!level.getBlockState(pos).is(Blocks.STONE)) throw new AssertionError("Particle toggle altered block state");

			System.out.println("OP-HELPER BLOCK PARTICLES CHECK PASSED: enabled hit/break controls, disabled emitters zero particles, flame unaffected, block state unchanged");
		} finally {
			ModuleConfig.get().blockBreakParticles = enabled;
			particleEngine.clearParticles();
			level.setBlock(pos, original, 3);
		}
	}

	/** Extract the trailing particle count from the engine's diagnostics string. */
	private static int count(String diagnostics) {
		// Takes the last run of digits before optional trailing whitespace, e.g. a string ending
		// in ": 12" gives 12. With no trailing number the check fails instead of returning zero,
		// so an unreadable string cannot pass as an empty engine.
		Matcher matcher = Pattern.compile("(\\d+)\\s*$").matcher(diagnostics);
		if (!matcher.find()) throw new AssertionError("Unknown particle counter: " + diagnostics);
		return Integer.parseInt(matcher.group(1));
	}
}
