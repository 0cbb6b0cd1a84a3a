// Stand-in for the data binding compiler's generated android.databinding.DataBindingComponent.
package android.databinding;

/**
 * Supplies instance binding adapters; the app's adapters are all static, so it declares none.
 */
public interface DataBindingComponent {
}
