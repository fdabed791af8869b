package androidx.databinding.adapters;

import android.widget.CompoundButton;

/**
 * Stand-in for androidx.databinding.adapters.CompoundButtonBindingAdapter (data binding adapters,
 * not served by a registry): the android:checked setter, which fires no listener for an unchanged
 * state.
 */
public class CompoundButtonBindingAdapter {
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
