package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import at.privatra.sdk.ui.features.card.cardcell.CardCellFragment

/** One card cell page per card id; item ids follow the ids so pages survive list changes. */
internal class CardsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val itemIds = mutableMapOf<String, Long>()

    var cardIds: List<String> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = cardIds.size

    override fun createFragment(position: Int): Fragment = CardCellFragment.createInstance(cardIds[position])

    override fun getItemId(position: Int) = itemIds.getOrPut(cardIds[position]) { itemIds.size.toLong() }

    override fun containsItem(itemId: Long) = cardIds.any { itemIds[it] == itemId }
}
