/*
 * Creates one empty vertical page per item kind in a pager with tabs. It fills a page from the
 * server's goods of that kind when the page is selected, and fills the first page at start.
 * Reloads replace a page's rows, so selecting a tab again refreshes it.
 */
package zyx.unico.sdk.main.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.base.ViewPagesAdapter
import app.databinding.ActivityShopBinding
import app.shop.of.ShopTabs
import com.hiquan.R
import zyx.unico.sdk.bean.ShopGoodsBean
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** The shop: a tab per kind of item, each listing the server's goods of that kind. */
class ShopActivity : BaseActivity() {

    /**
     * KINDS pairs each server kind number with its tab title, and list order is tab order.
     */
    companion object {
        /** The kinds of items on sale (as the noble backpack numbers them) and their tab titles. */
        private val KINDS = listOf(1 to R.string.shop_headframe, 2 to R.string.shop_admission, 3 to R.string.shop_bubble, 4 to R.string.shop_car)

        fun start(context: Context) = context.startActivity(Intent(context, ShopActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityShopBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.debounceClick { finish() }
        // The page index matches the index into KINDS.
        val pages = KINDS.map { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }
        // A limit equal to the page count keeps all four pages alive.
        binding.shopPager.offscreenPageLimit = pages.size
        binding.shopPager.adapter = ViewPagesAdapter(pages)
        // Fires on every tab change, so returning to a tab fetches its goods again.
        binding.shopPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = loadGoods(position, pages[position])
        })
        ShopTabs.setupWithPager(binding.shopTabs, binding.shopPager, KINDS.map { it.second })
        // ViewPager does not call onPageSelected for the initial page, so page 0 is loaded by
        // hand.
        loadGoods(0, pages[0])
    }

    private fun loadGoods(position: Int, page: LinearLayout) {
        // The position maps to the server kind; position 2, for example, requests kind 3.
        AccountManager.getInstance(this).getShopGoods(KINDS[position].first, object : ApiCallback<List<ShopGoodsBean>>() {
            override fun onSuccess(data: List<ShopGoodsBean>) {
                // Old rows are cleared first, so a reload replaces them instead of adding to them.
                page.removeAllViews()
                data.forEach { goods ->
                    page.addView(TextView(this@ShopActivity).apply {
                        // The string is formatted with the goods' name, price and days, in that
                        // order.
                        text = getString(R.string.shop_goods, goods.goodsName, goods.price, goods.days)
                        textSize = 15f
                        setTextColor(getColor(R.color.dialog_text))
                        val padding = Util.dp2px(16)
                        // 16dp on the sides and half that, 8dp, above and below.
                        setPadding(padding, padding / 2, padding, padding / 2)
                    })
                }
            }
        })
    }
}
