/*
 * Runs runtime permission prompts for a fragment. Requests arrive on the main thread, and each one
 * registers a launcher on the activity's ActivityResultRegistry, launches it with the requested
 * permissions and unregisters it when the result comes back. isPermissionGranted checks one
 * permission without prompting.
 */
package at.privatra.sdk.ui.presentation.viewservices.permission

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Asks for [permissions]; [onResult] gets each one's grant. */
class PermissionRequest(val permissions: List<String>, val onResult: (Map<String, Boolean>) -> Unit)

class PermissionService(private val fragment: Fragment) : Disposable {
    private val disposables = CompositeDisposable()

    /**
     * requireContext throws when the fragment is detached.
     */
    fun isPermissionGranted(permission: String) =
        ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun subscribePermissionRequest(request: ViewRequest<PermissionRequest>) {
        disposables.add(request.requests.subscribeMain { permissionRequest ->
            val registry = fragment.requireActivity().activityResultRegistry
            // Declared before assignment so the result callback can unregister its own launcher.
            var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
            launcher = registry.register("bcui_permissions", ActivityResultContracts.RequestMultiplePermissions()) {
                launcher?.unregister()
                // The result map pairs each requested permission with whether it was granted.
                permissionRequest.onResult(it)
            }
            launcher.launch(permissionRequest.permissions.toTypedArray())
        })
    }

    override fun dispose() = disposables.dispose()
    override fun isDisposed() = disposables.isDisposed
}
