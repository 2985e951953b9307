package app.coroutine;

import f2.i_2;
import f2.m_2;

import p2.p_2;

public abstract class StartCoroutineKt {
    public static final void startCoroutine(p_2 block, Object obj, Continuation completion) {
        Continuation coroutine = i2.b_2.b(i2.b_2.a(block, obj, completion));
        i_2.a_2 companion = i_2.m;
        coroutine.resumeWith(i_2.a(m_2.a));
    }
}
