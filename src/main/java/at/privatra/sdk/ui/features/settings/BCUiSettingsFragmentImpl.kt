/*
 * Shows the settings for one card menu as two lists, wallet items and card items, both taken from
 * BCUiSettingsViewModel. The BCCardMenu travels in the fragment arguments and is copied into the
 * view model in onViewCreated, before the lists are built. A missing menu throws. Item actions
 * from both lists go to the view model's onAction.
 */
package at.privatra.sdk.ui.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentSettingsBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setDividerWithViewType

import java.util.LinkedList

import org.koin.androidx.viewmodel.ext.android.viewModel

internal class BCUiSettingsFragmentImpl : BCUiSettingsFragment(), KoinComponent {
    /**
     * Reassigned in onCreateView with the real container.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentSettingsBinding.inflate(layoutInflater) }

    private val viewModel: BCUiSettingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before inflation so the layout uses the SDK theme.
        activity?.setTheme(R.style.BCUi_Theme)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        binding = BcuiFragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Runs before the lists below are read, so the card menu is already set when
            // walletItems and cardItems are first read.
            bindData(it, viewModel)
        }

        setupRecyclerView(binding.walletItems, viewModel.walletItems)
        // Each section's visibility comes from the view model, whether or not its list is null.
        binding.walletItems.setVisibility(viewModel.walletSectionVisibility)

        setupRecyclerView(binding.cardItems, viewModel.cardItems)
        binding.cardItems.setVisibility(viewModel.cardSectionVisibility)
    }

    private fun setupRecyclerView(
            recyclerView: RecyclerView,
            list: LinkedList<BCSettingsItemHolder>?
    ) {
        recyclerView.run {
            layoutManager = LinearLayoutManager(requireContext())
            // A null list leaves the RecyclerView without an adapter, so it shows nothing.
            list?.let {
                // Each item's action reaches viewModel.onAction through a bound method reference.
                adapter = SettingsAdapter(it, viewModel::onAction)
            }
            setDividerWithViewType(BCSettingsItemHolder.TYPE_ACTION)
            // Disabled for both lists, so neither sends nested scroll events to its parent.
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
    }

    companion object {
        private fun bindData(bundle: Bundle, viewModel: BCUiSettingsViewModel) {
            // A bundle without the card menu throws here, during onViewCreated.
            viewModel.cardMenu = bundle.getParcelable<BCCardMenu>(BUNDLE_CARD_MENU)
                    ?: throw Exception("Card menu not set!")
        }

        /**
         * @param cardMenu might not be null
         */
        fun createInstance(cardMenu: BCCardMenu): BCUiSettingsFragment {
            // The menu is kept in the arguments Bundle, which the framework restores when it
            // recreates the fragment, so bindData finds it again.
            return BCUiSettingsFragmentImpl().apply {
                arguments = Bundle(1).apply {
                    putParcelable(BUNDLE_CARD_MENU, cardMenu)
                }
            }
        }
    }
}

/**
 * createInstance writes the menu under this key and bindData reads it back, so both must use the
 * same key.
 */
private const val BUNDLE_CARD_MENU = "EXTRA_CARD_MENU"
