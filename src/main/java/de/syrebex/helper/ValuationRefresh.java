/*
 * Decides whether a list of stacks needs revaluing, keeping a copied snapshot of the last list
 * along with the tick and value settings used at that time. changed returns true and takes a new
 * snapshot on the first call after clear, after 100 ticks, when the tick goes backwards, when a
 * value setting differs, or when any stack's count, item or components differ.
 */
package de.syrebex.helper;

import java.util.List;

import net.minecraft.world.item.ItemStack;

final class ValuationRefresh {
    private List<ItemStack> previous;
    private String source;
    private boolean nested;
    private long refreshed;

    boolean changed(List<ItemStack> stacks, long tick) {
        var settings = ModuleConfig.get();
        boolean changed = previous == null
                || tick - refreshed >= 100
                || tick < refreshed
                || !settings.valueSource.equals(source)
                || settings.valueNestedContainers != nested
                || previous.size() != stacks.size();
        if (!changed) {
            for (int i = 0; i < stacks.size(); i++) {
                if (previous.get(i).getCount() != stacks.get(i).getCount()
                        || !ItemStack.isSameItemSameComponents(previous.get(i), stacks.get(i))) {
                    changed = true;
                    break;
                }
            }
        }
        if (!changed) return false;
        previous = stacks.stream().map(ItemStack::copy).toList();
        refreshed = tick;
        source = settings.valueSource;
        nested = settings.valueNestedContainers;
        return true;
    }

    void clear() {
        previous = null;
    }
}
