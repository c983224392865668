package androidx.databinding;

// The data binding compiler normally generates this interface; no library jar holds it.
public interface DataBindingComponent {
}
