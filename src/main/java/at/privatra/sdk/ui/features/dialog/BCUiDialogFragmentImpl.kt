/*
 * Shows a dialog built from a parcelable model carried in the fragment arguments. createInstance
 * stores the model, and onViewCreated reads it into the view model, then fills in the icon, title,
 * message and one button per entry. The navigation service follows the view model's navigation
 * requests from onCreate onward. disposables lives from onCreate to onDestroy rather than with the
 * view.
 */
package at.privatra.sdk.ui.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.databinding.BcuiFragmentDialogBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.views.button.Button
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * this class is not meant to be instantiated directly
 * use it through [createInstance] instead
 */
internal class BCUiDialogFragmentImpl : BCUiDialogFragment(), KoinComponent {

    private var binding: BcuiFragmentDialogBinding by viewLifecycleLazy {
        BcuiFragmentDialogBinding.bind(requireView())
    }

    private val viewModel: BCUiDialogViewModel by viewModel()
    private val navigationService: NavigationService by inject { parametersOf(childFragmentManager) }

    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate, which runs before onCreateView inflates the layout.
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.addAll(navigationService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BcuiFragmentDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments the view model is never given a model; with arguments that hold no
        // model, bindData throws.
        arguments?.let { bindData(it, viewModel) }

        binding.icon.setImageDrawable(viewModel.icon)
        // Caps the icon height at 72 dp, converted to pixels for this device.
        if (viewModel.limitIconSize) {
            binding.icon.maxHeight = requireContext().dpToPx(72)
        }
        binding.title.text = viewModel.title
        binding.message.text = viewModel.message

        // Buttons are added to the container in list order.
        for (item in viewModel.buttons) {
            binding.buttonContainer.addView(Button.createInstance(requireContext(), item))
        }
    }

    companion object {
        private const val EXTRA_MODEL = "EXTRA_MODEL"

        /**
         * @param dialogModel has to be parcelable
         */
        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment {
            // A capacity of one fits the single model entry.
            val args = Bundle(1)
            args.putParcelable(EXTRA_MODEL, dialogModel)
            val fragment = BCUiDialogFragmentImpl()
            fragment.arguments = args
            return fragment
        }

        private fun bindData(bundle: Bundle, viewModel: BCUiDialogViewModel) {
            val dialogModel = bundle.getParcelable<BCUiDialogModel>(EXTRA_MODEL)
                ?: throw Exception("Dialog model no set!")
            viewModel.setDialogModel(dialogModel)
        }
    }

}
