package android.databinding;

/**
 * Written as the data-binding compiler would generate it for this app: the app declares no
 * binding adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
