package androidx.databinding;

/**
 * The data-binding generator writes this per app, with a getter for each binding-adapter class;
 * this app's layouts use no binding adapters, so it has none.
 */
public interface DataBindingComponent {
}
