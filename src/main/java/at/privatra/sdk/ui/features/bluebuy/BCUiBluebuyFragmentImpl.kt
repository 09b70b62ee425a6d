/*
 * Hosts the Bluebuy flow. In onCreate it connects the view model's navigation, message and
 * permission request streams to services injected with this fragment, and hands those services to
 * disposables, which are disposed in onDestroy. onCreateView inflates the layout, places a loading
 * fragment from the provider repository into the loading container, and shows that container
 * whenever showProgress emits true. The machine name passes from createInstance through the
 * arguments bundle under "EXTRA_MACHINE" and reaches the view model's initialize in onViewCreated.
 */
package at.privatra.sdk.ui.features.bluebuy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentBluebuyBinding
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.utils.rx.subscribeMain
import at.privatra.sdk.ui.utils.timber.TimberDebugTree

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class BCUiBluebuyFragmentImpl : BCUiBluebuyFragment(), KoinComponent {
    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()
    private var binding by viewLifecycleLazy<BcuiFragmentBluebuyBinding> {
        BcuiFragmentBluebuyBinding.inflate(layoutInflater)
    }

    private val viewModel by viewModel<BCUiBluebuyViewModel>()
    /**
     * parametersOf(this) supplies this fragment to each service's factory, so every service is
     * created for this fragment instance.
     */
    private val navigationService by inject<NavigationService> { parametersOf(this) }
    private val messageService by inject<MessageService> { parametersOf(this) }
    private val permissionService by inject<PermissionService> { parametersOf(this) }
    private val providerRepository by inject<ProviderRepository>()

    init {
        Timber.plant(TimberDebugTree())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate, which runs before onCreateView inflates the layout.
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        permissionService.subscribePermissionRequest(viewModel.permissionRequest)
        // The services are handed to disposables in the same call that creates their
        // subscriptions, so onDestroy releases all three together.
        disposables.addAll(navigationService, messageService, permissionService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BcuiFragmentBluebuyBinding.inflate(inflater, container, false)
        // The indicator contrasts with the UI theme: dark mode gives LIGHT, and light mode or a
        // null context gives DARK.
        val loadingStyle = when {
            context?.isDarkMode() == true -> BCUiLoadingIndicatorStyle.LIGHT
            else -> BCUiLoadingIndicatorStyle.DARK
        }
        // A missing provider and a null loading view both throw, so this view cannot be created
        // without a registered loading view provider.
        val loadingViewFragment = providerRepository.loadingViewProvider?.getLoadingView(loadingStyle)
            ?: throw Exception("Loading view provider provider not set!")

        // The transaction runs only for a fragment that has not been added yet, so an instance
        // that is already attached is left where it is.
        if (!loadingViewFragment.isAdded) {
            with(childFragmentManager.beginTransaction()) {
                replace(R.id.loadingContainer, loadingViewFragment)
                // Unlike commit, commitAllowingStateLoss does not throw when state has already
                // been saved, but the change can be lost if state is restored later.
                commitAllowingStateLoss()
            }
        }

        // Each emission sets visibility directly: true shows the container and false sets it to
        // GONE.
        viewDisposables.add(viewModel.showProgress.subscribeMain { showProgress ->
            binding.loadingContainer.isVisible = showProgress
        })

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

    /**
     * Without arguments, initialize is never called.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            bindData(it, viewModel)
        }
    }

    companion object {
        /**
         * A null machineName is stored as given, so initialize receives null.
         */
        fun createInstance(machineName: String?): BCUiBluebuyFragment = BCUiBluebuyFragmentImpl().apply {
            arguments = Bundle(1).apply {
                putString("EXTRA_MACHINE", machineName)
            }
        }

        private fun bindData(bundle: Bundle, viewModel: BCUiBluebuyViewModel) {
            // getString returns null when the key is missing, so a bundle without "EXTRA_MACHINE"
            // also passes null.
            viewModel.initialize(bundle.getString("EXTRA_MACHINE"))
        }
    }
}
