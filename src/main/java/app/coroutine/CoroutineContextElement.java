/*
 * Base for a coroutine context element holding a single key: getKey returns it, and fold, get,
 * minusKey and plus defer to the Element default implementations, so get returns this element only
 * for an equal key and minusKey of that key leaves an empty context.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key key;

    public CoroutineContextElement(CoroutineContext.Key key) {
        this.key = key;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
