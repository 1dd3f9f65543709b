// Stands in for the view lookup that the Kotlin Android Extensions compiler plugin (kotlin-android-extensions,
// no longer available) generated for synthetic view properties on fragments.
package kotlinx.android.synthetic.main;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class SyntheticViews {

    /**
     * No instances: the class only holds the static lookup.
     */
    private SyntheticViews() {
    }

    /**
     * Like the plugin's lookup: the view with this id in the fragment's view, or null while the
     * fragment has no view. Declared in Java so that Kotlin sees the result as a platform type,
     * as it saw the plugin's properties.
     */
    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        if (root == null) {
            return null;
        }
        // Searches the fragment's view and its descendants; no match gives null, and the cast to T
        // is unchecked, so a view of another class fails with ClassCastException where the caller
        // uses it.
        return root.findViewById(id);
    }
}
