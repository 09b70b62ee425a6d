/*
 * Shows the cards in a swipeable pager with tab indicators, back, forward and cancel buttons, and
 * takes all of its state from the relays of CardContainerViewModel. Subscriptions made in
 * onViewCreated go into one CompositeDisposable that is created in onCreate, cleared when the
 * binding is torn down and disposed in onDestroy. A progress indicator appears as the view is
 * created and hides after the pager's first layout, which is also when the cancel button is wired.
 * Page changes go from the pager to the view model, and index changes from the view model scroll
 * the pager.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import androidx.core.view.doOnNextLayout
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentCardContainerBinding
import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.views.viewpager.ZoomOutPageTransformer
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.google.android.material.tabs.TabLayoutMediator

import io.reactivex.rxjava3.disposables.CompositeDisposable

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class CardContainerFragment : BCUiBaseFragment(), KoinComponent {

    companion object {
        fun createInstance(): CardContainerFragment = CardContainerFragment()
    }

    /**
     * The two callbacks given to viewLifecycleLazy detach the tab mediator and clear the
     * subscriptions; clear, unlike dispose, leaves the CompositeDisposable able to take new
     * subscriptions when the view is created again.
     */
    private var binding: BcuiFragmentCardContainerBinding by viewLifecycleLazy(
        { tabLayoutMediator.detach() },
        { disposables.clear() }
    )
    private val viewModel: CardContainerViewModel by viewModel()
    /**
     * Resolved lazily with the host activity as a parameter, so it must first be read only while
     * the fragment is attached; requireActivity throws otherwise.
     */
    private val progressService: ProgressService by inject { parametersOf(requireActivity()) }
    private lateinit var disposables: CompositeDisposable
    private lateinit var tabLayoutMediator: TabLayoutMediator
    private lateinit var cardsAdapter: CardsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the theme to the host activity before onCreateView inflates the layout.
        activity?.setTheme(R.style.BCUi_Theme)
        // Created here rather than per view so it spans every view this fragment creates;
        // onDestroy ends it for good.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentCardContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays visible until the doOnNextLayout block below hides it.
        progressService.progressVisible.accept(true)

        cardsAdapter = CardsAdapter(this)
        binding.viewPager.adapter = cardsAdapter
        binding.viewPager.setPageTransformer(ZoomOutPageTransformer())

        // Update card list
        disposables.add(viewModel.cardIds.distinctUntilChanged() subscribeMain { this.onCardsChanged(it) })
        // The index is applied with a smooth scroll, and the page callback registered below then
        // reports the landing position back to the view model.
        disposables.add(viewModel.currentCardIndex subscribeMain { this.onCurrentIndexChanged(it) })

        // Runs once, after the pager's next layout pass; the cancel button is wired only from that
        // point on.
        binding.viewPager.doOnNextLayout {
            progressService.progressVisible.accept(false)
            setupCancelLayout()
        }

        // Attach tablayout to viewpager
        tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }
        // The configure lambda sets nothing on the tabs, so they only mirror the number of pages
        // and the selected page.
        tabLayoutMediator.attach()

        disposables.add(viewModel.backButtonEnabled subscribeMain { this.updateBackButton(it) })
        binding.backButton.setOnClickListener { viewModel.onBackButtonClicked() }

        disposables.add(viewModel.forwardButtonEnabled subscribeMain { this.updateForwardButton(it) })
        binding.forwardButton.setOnClickListener { viewModel.onForwardButtonClicked() }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Every selection is reported with fromUser set to true, including selections
                // caused by setCurrentItem.
                viewModel.onPageSelected(position, true)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Any state other than idle counts as scrolling; the view model acts when this
                // returns to false.
                viewModel.isScrolling.accept(state != ViewPager2.SCROLL_STATE_IDLE)
            }
        })

        // Configure tab bar
        disposables.add(viewModel.tabLayoutVisibility subscribeMain { binding.tabLayout.isVisible = it })

        // Disable action if cancelled
        disposables.add(viewModel.disableActions subscribeMain { isCancelled -> setViewHierarchyEnabled(binding.root, !isCancelled) })
    }

    private fun setupCancelLayout() {
        disposables.add(viewModel.showCancel subscribeMain { this.updateCancelButton(it) })
        binding.cancelButton.setOnClickListener { viewModel.onCancelClicked() }
    }

    private fun onCardsChanged(cardIds: List<String>) {
        cardsAdapter.cardIds = cardIds
    }

    private fun onCurrentIndexChanged(index: Int) {
        binding.viewPager.setCurrentItem(index, true)
    }

    private fun updateBackButton(enabled: Boolean) {
        binding.backButton.isEnabled = enabled
    }

    private fun updateForwardButton(enabled: Boolean) {
        binding.forwardButton.isEnabled = enabled
    }

    private fun updateCancelButton(visible: Boolean) {
        binding.cancelButton.isVisible = visible
    }

    /**
     * Walks the tree depth first, so disabling the root also disables the pager, the tabs and
     * every button inside it.
     */
    private fun setViewHierarchyEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            view.children.forEach { setViewHierarchyEnabled(it, enabled) }
        }
    }
}
