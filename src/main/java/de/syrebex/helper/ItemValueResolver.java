/*
 * Prices item stacks and builds a tree of ValuationEngine nodes for a single stack, a container's
 * contents or a whole inventory, then passes it to ValuationEngine for the result. unitPrice picks
 * a price source from the config, and contents reads a container or bundle component. node wraps a
 * stack so that its count, price and nested children are only computed when the engine asks for
 * them. The nested-container setting is read on each children() call, so a change takes effect
 * without rebuilding anything.
 */
package de.syrebex.helper;

import java.util.List;
import java.util.OptionalDouble;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

public final class ItemValueResolver {
    private ItemValueResolver() {
    }

    public static OptionalDouble unitPrice(ItemStack item) {
        // A stack that holds any non-empty items gets no price of its own, so a filled box or
        // bundle can only get a value through its children.
        if (!contents(item).isEmpty()) {
            return OptionalDouble.empty();
        }
        // Each of the four named sources maps to one repository. Any other value tries the auction
        // estimate first and uses the market estimate only when the auction estimate is empty.
        return switch (ModuleConfig.get().valueSource) {
            case "abc" -> AbcPriceRepository.estimate(item);
            case "shop" -> ShopPriceRepository.buyEstimate(item);
            case "market" -> MarketRepository.estimate(item);
            case "auction" -> AuctionRepository.estimatedBuyValue(item);
            default -> {
                OptionalDouble auction = AuctionRepository.estimatedBuyValue(item);
                yield auction.isPresent() ? auction : MarketRepository.estimate(item);
            }
        };
    }

    public static ValuationEngine.Result value(ItemStack stack) {
        return value(stack, ItemValueResolver::unitPrice);
    }

    /**
     * The price function is a parameter so that one function prices the root and, through node,
     * every nested child.
     */
    static ValuationEngine.Result value(ItemStack stack, Function<ItemStack, OptionalDouble> prices) {
        return ValuationEngine.evaluate(node(stack, prices));
    }

    /**
     * Values only the items inside the stack, not the stack itself. A stack without container or
     * bundle contents evaluates an empty list.
     */
    public static ValuationEngine.Result contentsValue(ItemStack stack) {
        List<ValuationEngine.Node> nodes = contents(stack).stream()
                .map(item -> node(item, ItemValueResolver::unitPrice)).toList();
        return ValuationEngine.evaluateAll(nodes);
    }

    public static ValuationEngine.Result inventoryValue(List<ItemStack> items) {
        return ValuationEngine.evaluateAll(items.stream().map(item -> node(item, ItemValueResolver::unitPrice)).toList());
    }

    public static List<ItemStack> contents(ItemStack stack) {
        // The container component wins when both are present. Empty slots are dropped from either
        // source, and a plain item returns an empty list.
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) return container.nonEmptyItemCopyStream().toList();
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        return bundle == null
                ? List.of()
                : bundle.itemCopies().filter(item -> !item.isEmpty()).toList();
    }

    private static ValuationEngine.Node node(ItemStack stack, Function<ItemStack, OptionalDouble> prices) {
        return new ValuationEngine.Node() {
            @Override
            public long count() {
                return stack.isEmpty() ? 0 : stack.getCount();
            }

            @Override
            public OptionalDouble unitPrice() {
                return prices.apply(stack);
            }

            @Override
            public Iterable<? extends ValuationEngine.Node> children() {
                // Returns a lazy Iterable that reads contents again on each iteration. When the
                // setting is off, the node has no children.
                return ModuleConfig.get().valueNestedContainers
                        ? () -> contents(stack).stream().map(item -> node(item, prices)).iterator()
                        : List.of();
            }
        };
    }
}
