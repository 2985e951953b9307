package app.coroutine;

import p2.l_2;

public abstract class CoroutineContextKey implements CoroutineContext.Key {
    private final l_2 safeCast;
    private final CoroutineContext.Key topmostKey;

    public CoroutineContextKey(CoroutineContext.Key baseKey, l_2 safeCast) {
        this.safeCast = safeCast;
        this.topmostKey = baseKey instanceof CoroutineContextKey ? ((CoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        return key == this || this.topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        return (CoroutineContext.Element) this.safeCast.f(element);
    }
}
