/*
 * Flattens the owner's primary list for kind 0, or its secondary list for any other kind. Each
 * element is a NullaryFunction returning a List, and the returned lists are appended in order to a
 * new ArrayList. For example, [f giving [a, b], g giving [c]] becomes [a, b, c]. The source field
 * is then replaced by EmptyList, so the functions are released and a second call yields an empty
 * list.
 */
package app.core2;

import app.collections.CollectionUtils;
import app.collections.EmptyList;
import app.function.NullaryFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LazyListSupplier implements NullaryFunction {
    public final int kind;
    public final LazyListHolder owner;

    public LazyListSupplier(LazyListHolder owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override // app.function.NullaryFunction
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                LazyListHolder holder = this.owner;
                List primary = holder.primary;
                ArrayList result = new ArrayList();
                // An empty source skips the loop and returns an empty ArrayList.
                int size = ((Collection) primary).size();
                for (int i = 0; i < size; i++) {
                    CollectionUtils.addAll(result, (Iterable) (List) ((NullaryFunction) primary.get(i)).invoke());
                }
                holder.primary = EmptyList.INSTANCE;
                return result;
            default:
                LazyListHolder holder2 = this.owner;
                List secondary = holder2.secondary;
                ArrayList result2 = new ArrayList();
                int size2 = ((Collection) secondary).size();
                for (int i2 = 0; i2 < size2; i2++) {
                    CollectionUtils.addAll(result2, (Iterable) (List) ((NullaryFunction) secondary.get(i2)).invoke());
                }
                holder2.secondary = EmptyList.INSTANCE;
                return result2;
        }
    }
}
