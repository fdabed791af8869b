package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBindingComponent (data binding runtime, not served by a
 * registry). The app declares no instance binding adapters, so the component has no getters.
 */
public interface DataBindingComponent {
}
