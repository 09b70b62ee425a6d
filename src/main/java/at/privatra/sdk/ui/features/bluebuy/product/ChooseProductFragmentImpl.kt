/*
 * Shows a vending machine's products in a three-column grid. The machine is passed as a Parcelable
 * under "EXTRA_MACHINE" by createInstance. It is read in onViewCreated and passed to the view
 * model's initialize before the products are read for the adapter. Column width comes from the
 * measured width of the RecyclerView, so the adapter is created only once that width is known.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.databinding.BcuiFragmentChooseProductBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.setItemDecoration
import at.privatra.sdk.ui.presentation.extensions.width

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChooseProductFragmentImpl : ChooseProductFragment(), KoinComponent {
    private lateinit var disposables: CompositeDisposable
    private var binding by viewLifecycleLazy<BcuiFragmentChooseProductBinding> {
        BcuiFragmentChooseProductBinding.inflate(layoutInflater)
    }

    private val viewModel by viewModel<ChooseProductViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BcuiFragmentChooseProductBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before viewModel.products is read below, so the list comes from the machine in
        // the arguments.
        arguments?.let {
            bindData(it, viewModel)
        }

        binding.title.text = requireContext().getString(R.string.bcui_blueBuy_productchooserview_title)

        with(binding.recyclerView) {
            val products = viewModel.products
            val spanCount = 3
            layoutManager = GridLayoutManager(requireContext(), spanCount)
            // The spacing is 8 dp converted to pixels, and the span count matches the layout
            // manager, so the decoration lines up with the three columns.
            setItemDecoration(spanCount, context.dpToPx(8), false)

            // The first width report creates the adapter, and any later report only updates the
            // column width. Integer division drops the remainder: 1080 px gives 360 px per column,
            // and 1000 px gives 333 px, leaving 1 px unused.
            width { width ->
                val columnWidth = width / spanCount
                if (adapter == null) {
                    adapter = ProductAdapter(products, columnWidth)
                } else {
                    (adapter as ProductAdapter).width = columnWidth
                }
            }
        }
    }

    companion object {
        fun createInstance(machine: VendingMachine): ChooseProductFragment = ChooseProductFragmentImpl().apply {
            arguments = Bundle(1).apply {
                putParcelable("EXTRA_MACHINE", machine)
            }
        }

        private fun bindData(bundle: Bundle, viewModel: ChooseProductViewModel) {
            // A missing machine throws, so the fragment cannot show the grid unless it was created
            // through createInstance or given an equivalent bundle.
            val machine = bundle.getParcelable<VendingMachine>("EXTRA_MACHINE")
                ?: throw Exception("Vending machine menu not set!")
            viewModel.initialize(machine)
        }
    }
}
