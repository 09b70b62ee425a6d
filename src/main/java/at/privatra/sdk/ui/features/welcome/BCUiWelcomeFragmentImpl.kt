/*
 * Shows the welcome screen: a looping video, localized instruction texts, and a finish button that
 * asks the navigation service to go to the store. The view model can supply optional primary and
 * secondary colors and a video URI, which replace the built-in blue and white styling and the
 * bundled welcome video. The settings repository chooses between a transparent and a white root
 * background. Video playback follows the fragment lifecycle: it starts in onStart and onResume and
 * pauses in onPause. The lambda passed to viewLifecycleLazy stops playback. Navigation requests
 * are wired once in onCreate, and disposables is released in onDestroy.
 */
package at.privatra.sdk.ui.features.welcome

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentWelcomeBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiWelcomeFragmentImpl : BCUiWelcomeFragment(), KoinComponent {

    private val viewModel by viewModel<BCUiWelcomeViewModel>()
    private val settingsRepository by inject<SettingsRepository>()
    private val navigationService by inject<NavigationService> { parametersOf(this) }

    /**
     * The lambda passed to viewLifecycleLazy stops playback. binding is assigned in onCreateView,
     * and the lifecycle methods below read it, so they need a view to exist.
     */
    private var binding: BcuiFragmentWelcomeBinding by viewLifecycleLazy { binding.video.stopPlayback() }

    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set in onCreate, which runs before onCreateView inflates the layout.
        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.add(navigationService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BcuiFragmentWelcomeBinding.inflate(inflater, container, false)
        // When enableTransparentBackground is set, the root container is transparent and whatever
        // lies behind the fragment shows through; otherwise the container is filled with
        // privatra_white.
        binding.welcomeRootContainer.setBackgroundColorRes(
            if (settingsRepository.config.enableTransparentBackground) {
                android.R.color.transparent
            } else {
                R.color.privatra_white
            }
        )
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Playback is started here and again in onResume, and paused in onPause, so the video
        // plays each time the fragment comes back to the foreground.
        binding.video.start()
    }

    override fun onResume() {
        super.onResume()
        binding.video.start()
    }

    override fun onPause() {
        super.onPause()
        binding.video.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonFinish.setOnClickListener {
            navigationService.navigateToStoreWithFinish()
        }

        // Primary color needs to be primary blue if is not set
        binding.title.setTextColor(ContextCompat.getColor(requireContext(), R.color.privatra_blue))

        binding.title.text = context?.getCustomString(R.string.bcui_welcome_page_title)

        binding.messageTop.text = context?.getCustomString(R.string.bcui_welcome_page_message_top)
        binding.instructionsTitle.text = context?.getCustomString(R.string.bcui_welcome_page_instructions_title)
        binding.instructionsStep1.text = context?.getCustomString(R.string.bcui_welcome_page_instructions_step_1)
        binding.instructionsStep2.text = context?.getCustomString(R.string.bcui_welcome_page_instructions_step_2)
        binding.instructionsBottom.text = context?.getCustomString(R.string.bcui_welcome_page_instructions_bottom)

        binding.buttonFinish.text = context?.getCustomString(R.string.bcui_welcome_page_continue_button)

        // When a primary color is set, it replaces the blue title color above. It also fills both
        // step bubbles through one shared GradientDrawable with 12 dp corners and tints the finish
        // button.
        viewModel.welcomePagePrimaryColor?.let {
            val drawable = GradientDrawable()
            drawable.setColor(it)
            drawable.cornerRadius = getDpToPx(12).toFloat()
            binding.instructionsStep1Bubble.background = drawable
            binding.instructionsStep2Bubble.background = drawable
            binding.title.setTextColor(it)
            binding.buttonFinish.backgroundTintList = ColorStateList.valueOf(it)
        }

        // When no secondary color is set, the bubble text and the button text keep their layout
        // colors.
        viewModel.welcomePageSecondaryColor?.let {
            binding.instructionsStep1Bubble.setTextColor(it)
            binding.instructionsStep2Bubble.setTextColor(it)
            binding.buttonFinish.setTextColor(it)
        }

        // A video URI from the view model takes priority; otherwise the welcome video bundled as a
        // raw resource of this package is played through an android.resource URI.
        if (viewModel.welcomePageVideo != null) {
            binding.video.setVideoURI(viewModel.welcomePageVideo)
        } else {
            binding.video.setVideoURI(
                Uri.parse(
                    "android.resource://${requireContext().packageName}/${R.raw.welcome}"
                )
            )
        }
        // Clips the video's drawing to the view's outline, which makes a rounded background
        // visible on the video itself.
        binding.video.clipToOutline = true
        // isLooping is set once the media player is prepared, so the video repeats until it is
        // paused or stopped.
        binding.video.setOnPreparedListener { it.isLooping = true }
    }

    /**
     * Multiplies by the system display density and truncates the result; for example, 12 dp at
     * density 2.625 gives 31.5, which becomes 31 px.
     */
    fun getDpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    companion object {
        fun createInstance(): BCUiWelcomeFragment = BCUiWelcomeFragmentImpl()
    }
}
