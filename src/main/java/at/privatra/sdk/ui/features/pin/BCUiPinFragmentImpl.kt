/*
 * Runs the PIN screen as a fragment. The factory stores three flags in the arguments, and
 * onViewCreated passes them with the activity to BCUiPinViewModel.initialize. onCreate first
 * subscribes the navigation and message services to the view model's request streams and hands it
 * the progress service, so requests raised during initialize already have a listener. After that
 * the fragment swaps the container between setup and verify views as pinViewModel emits, and it
 * mirrors the visibility relays onto the root and settings views. The service subscriptions last
 * until onDestroy, the view subscriptions until onDestroyView.
 */
package at.privatra.sdk.ui.features.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentPinBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiPinFragmentImpl : BCUiPinFragment(), KoinComponent {

    companion object {

        /**
         * Puts the flags into the fragment arguments, which the framework keeps when it recreates
         * the fragment; only useBiometrics has a default (false).
         */
        fun createInstance(
                showPinChange: Boolean,
                useBiometrics: Boolean = false,
                showPinInfoButton: Boolean): BCUiPinFragment {
            return BCUiPinFragmentImpl().apply {
                arguments = Bundle(1).apply {
                    putBoolean("EXTRA_CHANGE_PIN", showPinChange)
                    putBoolean("EXTRA_USE_BIOMETRICS", useBiometrics)
                    putBoolean("EXTRA_SHOW_PIN_INFO_BUTTON", showPinInfoButton)
                }
            }
        }

        /**
         * Each key falls back to false, so a missing key acts like a switched-off flag.
         */
        private fun bindData(args: Bundle, viewModel: BCUiPinViewModel, activity: FragmentActivity) {
            viewModel.initialize(
                    args.getBoolean("EXTRA_CHANGE_PIN", false),
                    args.getBoolean("EXTRA_USE_BIOMETRICS", false),
                    args.getBoolean("EXTRA_SHOW_PIN_INFO_BUTTON", false),
                    activity)
        }
    }

    private var binding: BcuiFragmentPinBinding by viewLifecycleLazy { BcuiFragmentPinBinding.inflate(layoutInflater) }
    private val viewModel: BCUiPinViewModel by viewModel()

    /**
     * Assigned in onCreate, so it must not be touched before then; it holds the service
     * subscriptions.
     */
    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()
    /**
     * Each service is resolved lazily through Koin with this fragment as parameter, first in
     * onCreate.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private val messageService: MessageService by inject { parametersOf(this) }
    private val progressService: ProgressService by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set on the host activity before this fragment inflates any view.
        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()
        // This wiring runs once per fragment instance, not once per view.
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        viewModel.progressService = progressService

        // The services are Disposables themselves, so disposing the set also ends their
        // subscriptions.
        disposables.addAll(
                navigationService,
                messageService
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Passes the container so it supplies layout params, but does not attach; the fragment
        // manager adds the returned root.
        binding = BcuiFragmentPinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no arguments, initialize never runs and pinViewModel emits nothing, so the
        // container stays empty.
        arguments?.let {
            bindData(it, viewModel, requireActivity())
        }

        // Read once, because environmentHintVisible is a fixed val computed when the view model is
        // built.
        binding.environmentHint.setBooleanVisibility(viewModel.environmentHintVisible)
        binding.settings.setOnClickListener { viewModel.openSettings() }

        viewDisposables.add(
                viewModel.pinViewModel.subscribeMain {
                    // Each emission clears the container first, so moving from verify to setup
                    // after a reset replaces the old view instead of stacking it; a PinViewModel
                    // of any other type leaves the container empty.
                    binding.container.removeAllViews()
                    when (it) {
                        is PinSetupViewModel -> BCUiPinSetup.create(binding.container, it)
                        is PinVerifyViewModel -> BCUiPinVerify.create(binding.container, it)
                        else -> {
                        }
                    }
                }
        )

        viewDisposables.add(
                viewModel.visibility.subscribeMain {
                    // The view model sets this to false while a PIN is processed and back to true
                    // when an error dialog is dismissed.
                    binding.root.setBooleanVisibility(it)
                }
        )

        viewDisposables.add(
                viewModel.settingsVisible.subscribeMain {
                    // True only when the repository reports locked and no PIN change is in
                    // progress.
                    binding.settings.setBooleanVisibility(it)
                }
        )
    }
}
