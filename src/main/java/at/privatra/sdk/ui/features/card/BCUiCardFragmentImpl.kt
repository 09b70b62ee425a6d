/*
 * Hosts the card screen: each new view gets one CardContainerFragment in the fragment container,
 * and its header back button is wired to the navigation action from the view model's header
 * stream. A single CompositeDisposable lives from onCreate to onDestroy. It is cleared with each
 * view and disposed only when the fragment itself is destroyed.
 */
package at.privatra.sdk.ui.features.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentCardBinding
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerFragment
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy

import io.reactivex.rxjava3.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel

internal class BCUiCardFragmentImpl : BCUiCardFragment(), KoinComponent {

    private var binding: BcuiFragmentCardBinding by viewLifecycleLazy {
        BcuiFragmentCardBinding.bind(requireView())
    }

    private val viewModel by viewModel<BCUiCardViewModel>()
    /**
     * Created in onCreate, so it must not be touched before then; the same instance serves every
     * view this fragment creates.
     */
    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Subscriptions made in onViewCreated end with the view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unlike clear, dispose leaves the container unusable, so it waits until no further view
        // can be created.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the child manager may already hold a restored child here. Reusing it
        // and adding only when it is not yet added avoids stacking a second container.
        val cardContainerFragment = childFragmentManager.findFragmentById(R.id.fragmentContainer)
            ?: CardContainerFragment.createInstance()
        if (!cardContainerFragment.isAdded) {
            childFragmentManager.beginTransaction().apply {
                add(R.id.fragmentContainer, cardContainerFragment)
                commitAllowingStateLoss()
            }
        }

        // Each emission replaces the back button's click listener, so only the latest header
        // model's action runs.
        viewModel.cardHeaderViewModel
            .subscribe { headerViewModel ->
                binding.header.headerBackButton.setOnClickListener {
                    headerViewModel.navigationAction.action.call()
                }
            }.also {
                disposables.add(it)
            }
    }

    companion object {
        fun createInstance(): BCUiCardFragment {
            return BCUiCardFragmentImpl()
        }
    }
}
