// Stand-in for androidx.databinding:viewbinding's ViewBinding (not served here): the type of the hand-written bindings.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
