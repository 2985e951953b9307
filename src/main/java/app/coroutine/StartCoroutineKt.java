/*
 * Starts a suspending block with a receiver: the coroutine is created without running, wrapped by
 * the interceptor from completion's context, then resumed with Unit so it runs to its first
 * suspension, and its result goes to completion.
 */
package app.coroutine;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class StartCoroutineKt {
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Continuation coroutine = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        coroutine.resumeWith(Unit.INSTANCE);
    }
}
