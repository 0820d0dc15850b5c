package app.config

import java.util.Locale

/** Coin and diamond amounts as the app shows them: 9999, then 1.2万. */
object NumberFormatter {
    fun format(value: Number?): String {
        val n = value?.toLong() ?: 0L
        return if (n < 10_000) n.toString()
        else String.format(Locale.ROOT, "%.1f万", n / 10_000.0).replace(".0万", "万")
    }
}
