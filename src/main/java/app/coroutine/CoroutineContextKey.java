/*
 * Key for a subtype of context element tied to a base key: the constructor records the root of the
 * base-key chain, isSubKeyOf matches this key or that root, and tryCast runs the given safeCast
 * function on an element.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public abstract class CoroutineContextKey implements CoroutineContext.Key {
    private final Function1 safeCast;
    private final CoroutineContext.Key topmostKey;

    public CoroutineContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        this.safeCast = safeCast;
        // Chains collapse to the root: if K is a plain key, A built on K and B built on A both
        // store K.
        this.topmostKey = baseKey instanceof CoroutineContextKey ? ((CoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        return key == this || this.topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
