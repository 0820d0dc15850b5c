/*
 * Starts the launcher under Robolectric against the test server, waits until ConfigManager holds
 * new start data, and checks the values its getters parse from that data along with their
 * fallbacks.
 */
package app.config

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.awaitMain
import standin.startAppServer
import zyx.unico.sdk.bean.StartInitSysBean
import zyx.unico.sdk.main.LauncherActivity
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    /** Starts the app as a user does and waits for the start data it fetches. */
    private fun start() {
        // ConfigManager.instance outlives a single test, so a bean left over from an earlier test
        // would end the wait at once without this identity check.
        val before = ConfigManager.instance.startInitBean
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        awaitMain { ConfigManager.instance.startInitBean.let { it != null && it !== before } }
    }

    @Test
    fun switchesReadAfterTheStartHoldTheServersValuesOrTheirDefaults() {
        start()
        val config = ConfigManager.instance
        assertEquals(3, config.getJallaLixSetLimit())
        assertEquals("nearby", config.getFemalePageTab())
        assertTrue(config.isNobleOpenEnabled())
        assertEquals(60000L, config.getTimeGiftPackReqInterval())
        assertFalse(config.isFraudTipEnabled())
    }

    @Test
    fun aValueThatIsNoNumberOrNoConfigGivesTheDefault() {
        // These values are set before the start, so the config the launcher fetches carries them.
        server.config.items["CHAT_UP_SET_LIMIT"] = "many"
        server.config.items["NOBLE_OPEN_ENABLE"] = "yes"
        start()
        // A value that is not a number gives 5, while the server's normal value gives 3.
        assertEquals(5, ConfigManager.instance.getJallaLixSetLimit())
        assertFalse(ConfigManager.instance.isNobleOpenEnabled())
        // Swapping in a bean whose account config is not JSON makes getFemalePageTab fall back to
        // "recommend".
        ConfigManager.instance.startInitBean = StartInitSysBean(StartInitSysBean.SysAccountConfig("not json"))
        assertEquals("recommend", ConfigManager.instance.getFemalePageTab())
    }
}
