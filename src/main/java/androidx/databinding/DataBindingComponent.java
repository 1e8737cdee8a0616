package androidx.databinding;

/**
 * Normally generated into the app by the data binding annotation processor (AGP). The app has no
 * binding adapters, so it is an empty interface.
 */
public interface DataBindingComponent {
}
