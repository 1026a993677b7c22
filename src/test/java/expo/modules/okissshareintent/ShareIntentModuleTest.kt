/*
 * Drives ShareIntentModule by setting a Robolectric activity started with a share intent, then
 * calling its "take" function directly. Shared files come from a sender directory through
 * FileProvider. The tests check the returned map and the copies made under the cache's "share-in"
 * directory. They also cover once-per-share answers, events for shares reaching a running app,
 * dropped unreadable streams, name sanitising and pruning of old copies.
 */
package expo.modules.okissshareintent

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ShareIntentModuleTest {
  private val module = ShareIntentModule()
  private val definition = module.definition()
  /**
   * Each copy is expected one directory below this one, which is why the checks compare the parent
   * of a copy's parent.
   */
  private val cache = File(RuntimeEnvironment.getApplication().cacheDir, "share-in")
  private val sender = File(RuntimeEnvironment.getApplication().filesDir, "sender").apply { mkdirs() }

  @Before
  fun register() {
    FileProvider.register()
  }

  /**
   * Every file written here holds "hello", which is 5 bytes, so the 5.0 size below.
   */
  private fun file(name: String) = File(sender, name).apply { writeText("hello") }

  private fun multiple(vararg uris: Uri) =
    Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(*uris))

  private fun start(intent: Intent) {
    module.appContext.currentActivity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
  }

  @Suppress("UNCHECKED_CAST")
  private fun take() = definition.functions.getValue("take")() as Map<String, Any?>?

  @Suppress("UNCHECKED_CAST")
  private fun files() = take()!!["files"] as List<Map<String, Any?>>

  /**
   * The "uri" entry is a file URI string, so the copy can be opened as a plain File.
   */
  private fun copy(file: Map<String, Any?>) = File(URI(file["uri"] as String))

  @Test
  fun takeCopiesEachSharedStreamIntoTheCache() {
    val png = File(sender, "pic.png").apply { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", this) }
    start(multiple(FileProvider.uri(png), FileProvider.uri(file("a.txt")))
      .putExtra(Intent.EXTRA_TEXT, "look").putExtra(Intent.EXTRA_SUBJECT, "hi"))
    val shared = take()!!
    assertEquals(listOf("look", "hi"), listOf(shared["text"], shared["subject"]))
    val (image, text) = shared["files"] as List<Map<String, Any?>>
    // drop(1) skips the leading uri. What remains is name, type, size as a Double, then width and
    // height: 3 by 2 for the image and 0, 0 for text.
    assertEquals(listOf("pic.png", "image/png", png.length().toDouble(), 3, 2), image.values.drop(1))
    assertEquals(listOf("a.txt", "text/plain", 5.0, 0, 0), text.values.drop(1))
    assertEquals("hello", copy(text).readText())
    assertEquals(cache, copy(text).parentFile!!.parentFile)
  }

  @Test
  fun sendAndClipDataStreamsFallBackToAnIntentTypeWithoutStar() {
    val blob = FileProvider.uri(file("data.zzz"))
    start(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, blob).setType("application/x-blob"))
    assertEquals("application/x-blob", files().single()["type"])
    start(Intent(Intent.ACTION_SEND).setType("application/*").apply { clipData = ClipData.newRawUri(null, blob) })
    // A type ending in "*" gives no fallback, and ".zzz" has no guessed type, so the type is null.
    assertNull(files().single()["type"])
  }

  @Test
  fun takeAnswersOncePerShare() {
    assertNull(take())
    start(Intent(Intent.ACTION_VIEW))
    assertNull(take())
    start(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x"))
    assertEquals("x", take()!!["text"])
    assertNull(take())
  }

  @Test
  fun aShareReachingTheRunningAppIsSentAndTaken() {
    start(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "first"))
    take()
    definition.onNewIntent(Intent(Intent.ACTION_VIEW))
    assertEquals(emptyList<Any>(), module.sentEvents)
    definition.onNewIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "second"))
    // The VIEW intent sent nothing. The SEND sends one "share" event with an empty body, and its
    // data waits for the next take.
    assertEquals(listOf("share" to emptyMap<String, Any>()), module.sentEvents)
    assertEquals("second", take()!!["text"])
  }

  @Test
  fun streamsThatCannotBeReadAreDroppedAndOthersKept() {
    start(multiple(Uri.fromFile(file("a.txt")), FileProvider.uri(File(sender, "gone.txt")), FileProvider.uri(file("b.txt"))))
    assertEquals(listOf("b.txt"), files().map { it["name"] })
  }

  @Test
  fun displayNamesStayInsideTheirDirectory() {
    val names = listOf("../a/b", "..\\c", "", ".", "..")
    start(multiple(*names.map { FileProvider.uri(file("a.txt"), it) }.toTypedArray()))
    val copies = files().map(::copy)
    // Separators become underscores, and an empty name, "." or ".." becomes "shared".
    assertEquals(listOf(".._a_b", ".._c", "shared", "shared", "shared"), copies.map { it.name })
    assertTrue(copies.all { it.parentFile!!.parentFile == cache })
  }

  @Test
  fun takePrunesCopiesOlderThanADay() {
    val now = System.currentTimeMillis()
    // 25 hours is past the one-day limit and 23 is not, so only "old" should be deleted.
    val old = File(cache, "old").apply { mkdirs(); setLastModified(now - 25 * 3_600_000L) }
    val recent = File(cache, "recent").apply { mkdirs(); setLastModified(now - 23 * 3_600_000L) }
    start(Intent(Intent.ACTION_SEND))
    take()
    assertFalse(old.exists())
    assertTrue(recent.exists())
  }
}
