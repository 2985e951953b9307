package app.coroutine;

import kotlin.Result;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class StartCoroutineKt {
    public static final void startCoroutine(Function2 block, Object obj, Continuation completion) {
        Continuation coroutine = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, obj, completion));
        Result.Companion companion = Result.Companion;
        coroutine.resumeWith(Unit.INSTANCE);
    }
}
