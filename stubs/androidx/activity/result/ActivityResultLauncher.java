// Stand-in for androidx's ActivityResultLauncher: launches the registered contract with an input.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
