/*
 * Checks FileUploadRequest against a local test server. An upload with auth, media type, token
 * header and a small block size returns a file URL whose bytes match the local file. The timeout
 * setters are tested separately through applyTimeouts.
 */
package app.upload

import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pa.http.AuthConfig
import pa.http.HttpClient
import pa.model.UploadInfo
import standin.loginAs
import standin.startAppServer
import java.io.File
import java.net.URL
import standin.stopWhenAnswered

@RunWith(RobolectricTestRunner::class)
class FileUploadRequestTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server.
     */
    private val server = startAppServer()

    @After
    fun stop() = server.stopWhenAnswered()

    @Test
    fun anUploadReachesTheServersFileStore() {
        server.loginAs("13800138000")
        val token = app.user.TokenManager.getToken()
        // Fills 70,000 bytes with a repeating byte pattern. With the 4096-byte block size set
        // below, that is 17 full blocks (69,632 bytes) plus a last block of 368 bytes.
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(ByteArray(70_000) { it.toByte() }) }
        val request = FileUploadRequest(UploadInfo(server.url() + "upload/file", "photo.png"))
        request.setPayload(photo).setAuthConfig(AuthConfig("pub", "secret")).setMediaType("image/png")
            .addHeader("token", token)
        val response = request.setBlockSize(4096).execute(HttpClient())
        assertEquals(200, response.code())
        // The stored file's address is the first element of the data array in the JSON response.
        val url = JsonParser.parseString(response.body()).asJsonObject["data"].asJsonArray[0].asString
        assertArrayEquals(photo.readBytes(), URL(url).readBytes())
    }

    @Test
    fun unsetTimeoutsTakeTheirDefaultsOnceOneIsSet() {
        val request = FileUploadRequest(UploadInfo("", ""))
        val client = HttpClient()
        // While no timeout is set, applyTimeouts hands back a client equal to the one it was
        // given.
        assertEquals(client, request.applyTimeouts(client))
        request.setReadTimeout(5000)
        request.applyTimeouts(client)
        // Once only the read timeout is set to 5000, the connect timeout becomes 30000 and the
        // write timeout 10000.
        assertEquals(listOf(30000L, 5000L, 10000L), listOf(request.connectTimeout, request.readTimeout, request.writeTimeout))
    }
}
