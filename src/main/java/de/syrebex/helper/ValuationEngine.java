/*
 * Values a tree of stacks, each with a count, an optional unit price and children, giving a total
 * value plus counts of priced and unknown items. visit adds a node's own unit price to its
 * children's results and multiplies the sum by the node's count, and add and scale combine results
 * with saturating counts. One Budget caps visited nodes across a whole evaluate or evaluateAll
 * call, and depth is capped as well. Items cut off by either cap count as unknown and mark the
 * result as limited.
 */
package de.syrebex.helper;

import java.util.OptionalDouble;

/** Pure helper keeping expensive container valuation bounded and deterministic. */
public final class ValuationEngine {
    /**
     * Nodes more than 8 levels below a root are not opened, and all their items count as unknown.
     */
    private static final int MAX_DEPTH = 8;
    private static final int MAX_NODES = 4096;

    public interface Node {
        long count();

        OptionalDouble unitPrice();

        Iterable<? extends Node> children();
    }

    public record Result(double value, long pricedItems, long unknownItems, boolean limited) {
        public static final Result EMPTY = new Result(0, 0, 0, false);
    }

    /**
     * Mutable node counter shared by every visit of one evaluation, so the cap holds across
     * siblings and across roots.
     */
    private static final class Budget {
        int nodes;
    }

    private ValuationEngine() {
    }

    public static Result evaluate(Node root) {
        return visit(root, 0, new Budget());
    }

    public static Result evaluateAll(Iterable<? extends Node> roots) {
        Budget budget = new Budget();
        Result result = Result.EMPTY;
        for (Node root : roots) {
            // Once the shared budget is spent, the remaining roots are skipped and recorded as a
            // single unknown item in a limited result.
            if (budget.nodes >= MAX_NODES) {
                result = add(result, new Result(0, 0, 1, true));
                break;
            }
            result = add(result, visit(root, 0, budget));
        }
        return result;
    }

    /**
     * Example: a node of count 2 priced 10 that holds a child of count 5 priced 3 gives the child
     * 15 with 5 priced items, and the parent (10 + 15) × 2 = 50 with 12 priced items.
     */
    private static Result visit(Node node, int depth, Budget budget) {
        long count = Math.max(0, node.count());
        if (count == 0) return Result.EMPTY;
        // A zero count returns before any budget is spent; the counter is raised before the check,
        // so the 4097th counted node is refused.
        if (depth > MAX_DEPTH || ++budget.nodes > MAX_NODES)
            return new Result(0, 0, count, true);

        OptionalDouble price = node.unitPrice();
        // A missing, NaN, infinite or negative price makes the node count as one unknown item
        // instead.
        boolean priced = price.isPresent()
                && Double.isFinite(price.getAsDouble())
                && price.getAsDouble() >= 0.0D;
        Result own = new Result(
                priced ? price.getAsDouble() : 0.0D,
                priced ? 1 : 0,
                priced ? 0 : 1,
                false);

        Result total = own;
        for (Node child : node.children()) {
            if (budget.nodes >= MAX_NODES) {
                total = add(total, new Result(0, 0, 1, true));
                break;
            }
            total = add(total, visit(child, depth + 1, budget));
        }
        return scale(total, count);
    }

    private static Result add(Result left, Result right) {
        long priced = saturatedAdd(left.pricedItems(), right.pricedItems());
        long unknown = saturatedAdd(left.unknownItems(), right.unknownItems());
        double value = left.value() + right.value();
        boolean limited = left.limited() || right.limited() || priced == Long.MAX_VALUE || unknown == Long.MAX_VALUE;
        // If the value overflows, every counted item is turned into an unknown item and the value
        // drops to 0.
        if (!Double.isFinite(value)) return new Result(0, 0, saturatedAdd(priced, unknown), true);
        return new Result(value, priced, unknown, limited);
    }

    private static Result scale(Result value, long count) {
        long priced = saturatedMultiply(value.pricedItems(), count);
        long unknown = saturatedMultiply(value.unknownItems(), count);
        double scaled = value.value() * count;
        boolean limited = value.limited() || priced == Long.MAX_VALUE || unknown == Long.MAX_VALUE;
        if (!Double.isFinite(scaled)) return new Result(0, 0, saturatedAdd(priced, unknown), true);
        return new Result(scaled, priced, unknown, limited);
    }

    private static long saturatedAdd(long left, long right) {
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    private static long saturatedMultiply(long left, long right) {
        return right > 0 && left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }
}
