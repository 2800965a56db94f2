// Stand-in for AndroidX Activity's OnBackPressedCallback: a back press handler, enabled or not from its creation.
package androidx.activity;

public abstract class OnBackPressedCallback {

    final boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
