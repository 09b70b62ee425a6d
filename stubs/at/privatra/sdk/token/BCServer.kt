// Stands in for the token SDK's backend: an in-process server whose cards, balances and BlueBuy machines come from server.json.
package at.privatra.sdk.token

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class BCCard(val id: String, val name: String, val contractId: String, val currency: String, internal val openingBalance: Long)
class BCProduct(val name: String, val price: Long)
class BCVendingMachine(val name: String, val products: List<BCProduct>)

interface BCTokenListener {
    fun onPayment(cardId: String, currency: String, amount: Long)
    fun onWalletUpdated()
    fun onPaymentState(cardId: String, currency: String, amount: Long, state: String) {}
}

class BCServer(context: Context, val host: String) {
    private val data = JSONObject(javaClass.getResourceAsStream("server.json")!!.bufferedReader().use { it.readText() })
    private val balances = context.getSharedPreferences("bc_server", Context.MODE_PRIVATE)
    internal val listeners = CopyOnWriteArrayList<BCTokenListener>()

    val maxUnlockAttempts = data.getInt("maxUnlockAttempts")
    val onboardingUrl = "https://$host/" + data.getString("onboardingPath")
    val cardMenu = data.getJSONArray("cardMenu").map { getString(it) }
    val cards = data.getJSONArray("cards").map {
        getJSONObject(it).run { BCCard(getString("id"), getString("name"), getString("contractId"), getString("currency"), getLong("balance")) }
    }
    val vendingMachines = data.getJSONArray("vendingMachines").map {
        getJSONObject(it).run {
            BCVendingMachine(getString("name"), getJSONArray("products").map {
                getJSONObject(it).run { BCProduct(getString("name"), getLong("price")) }
            })
        }
    }

    fun balance(cardId: String): Long? = cards.firstOrNull { it.id == cardId }?.let { balances.getLong(it.id, it.openingBalance) }

    /** Fails like an unreachable backend when no server address is set. */
    internal fun connect() {
        if (host.isBlank()) throw BCTokenException("No server address set")
    }

    /** Charges a card the way the backend does and notifies the SDK: payment, then (a later message) wallet update. */
    fun pushPayment(cardId: String, amount: Long) {
        val card = cards.firstOrNull { it.id == cardId } ?: throw BCTokenException("Unknown card $cardId")
        balances.edit().putLong(cardId, balance(cardId)!! - amount).apply()
        listeners.forEach { it.onPayment(cardId, card.currency, amount) }
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onWalletUpdated() } }
    }

    private val pending = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /** Reports a payment awaiting the user (state CONFIRM, CONFIRM_MERCHANT_TOKEN, ERROR, TOKEN_REVOKED, TOKEN_BURNED). */
    fun pushPaymentState(cardId: String, amount: Long, state: String) {
        val card = cards.firstOrNull { it.id == cardId } ?: throw BCTokenException("Unknown card $cardId")
        pending[cardId] = amount
        listeners.forEach { it.onPaymentState(cardId, card.currency, amount, state) }
    }

    /** The user confirmed the card's pending payment: it is charged. */
    fun confirmPayment(cardId: String) {
        pending.remove(cardId)?.let { pushPayment(cardId, it) }
    }

    /** The user cancelled the card's pending payment. */
    fun cancelPayment(cardId: String) {
        pending.remove(cardId)
    }

    private fun <T> JSONArray.map(item: JSONArray.(Int) -> T) = (0 until length()).map { item(it) }
}
