/*
 * Runs a camera barcode preview whose start and stop follow both the fragment lifecycle and the
 * onPause and onResume streams of BCUiScanViewModel. In onViewCreated the view model gets its
 * PermissionService, the preview is configured, and, if camera permission is granted, it is given
 * the view model's scanCallback, again each time the preview resumes. After a scan the view model
 * emits onPause, which stops the preview, and onResume later restarts it. Every preview call is
 * skipped while permission is not granted.
 */
package at.privatra.sdk.ui.features.scan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentScanBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.google.android.material.button.MaterialButtonToggleGroup

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiScanFragmentImpl : BCUiScanFragment(), KoinComponent {
    /**
     * Created in onCreate and disposed in onDestroy; it holds the view model subscriptions made in
     * onViewCreated, which onDestroyView clears.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Reassigned in onCreateView with the real container, so the view callbacks below use that
     * inflated layout.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentScanBinding.inflate(layoutInflater) }

    private val viewModel: BCUiScanViewModel by viewModel()
    /**
     * Resolved with this fragment as an injection parameter, and read only in onViewCreated.
     */
    private val permissionServiceLazy: Lazy<PermissionService> = inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before onCreateView so the inflated layout uses the SDK theme.
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentScanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera whenever the fragment leaves the foreground, and onResume restarts it
        // under the same permission check.
        stopPreview()
    }

    fun stopPreview() {
        if (viewModel.permissionsGranted) {
            // Clearing the group fires only unchecked events, which the listener ignores, so the
            // torch must be switched off explicitly on the next line.
            binding.flashButtonGroup.clearChecked()
            binding.preview.setTorchOff()
            binding.preview.pause()
            binding.preview.setVisibility(View.INVISIBLE)
        }
    }

    override fun onResume() {
        super.onResume()

        if (viewModel.permissionsGranted) {
            binding.preview.resume()
            binding.preview.decodeSingle(viewModel.scanCallback)
            binding.preview.setVisibility(View.VISIBLE)
        }
    }

    private fun resumePreview() {
        if (viewModel.permissionsGranted) {
            binding.preview.resume()
            binding.preview.decodeSingle(viewModel.scanCallback)
            binding.preview.setVisibility(View.VISIBLE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model's setter reads the camera permission here, so permissionsGranted is
        // meaningful only from this line on.
        viewModel.permissionService = permissionServiceLazy.value
        // Only the button that becomes checked drives the torch, and unchecked events are dropped.
        binding.flashButtonGroup.addOnButtonCheckedListener { group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean ->
            if (!isChecked) {
                return@addOnButtonCheckedListener
            }

           when (checkedId) {
                R.id.torch_on_button -> binding.preview.setTorchOn()
                R.id.torch_off_button -> binding.preview.setTorchOff()
            }
        }
        binding.bluetoothButton.setVisibility(if (viewModel.showBlueBuy) View.VISIBLE else View.GONE)
        binding.bluetoothButton.setOnClickListener { viewModel.bluetoothPressed.accept(Unit) }
        binding.cancelButton.setOnClickListener { viewModel.cancelPressed.accept(Unit) }
            // The preview is configured from a newly built Intent carrying its prompt and scan
            // type, and its viewfinder overlay is hidden.
            binding.preview.run {
                initializeFromIntent(Intent().apply {
                    putExtra("PROMPT_MESSAGE", "")
                    putExtra("SCAN_TYPE", 2)
                })
                viewFinder.setVisibility(View.INVISIBLE)
            }

            if (viewModel.permissionsGranted) {
                // Decoding is requested here, when the view is created, and again wherever the
                // preview resumes, since a scan ends it.
                binding.preview.decodeSingle(viewModel.scanCallback)
            }

        // Pause and resume the preview on view model events
        disposables.add(
                viewModel.onPause
                        .subscribeMain { stopPreview() })
        // The view model emits onResume when camera permission turns out granted or a bottom sheet
        // or dialog is dismissed.
        disposables.add(
                viewModel.onResume
                        .subscribeMain { resumePreview() })
    }

    companion object {
        /**
         * Returns the instance typed as BCUiScanFragment.
         */
        fun createInstance(): BCUiScanFragment {
            return BCUiScanFragmentImpl()
        }
    }
}
