/*
 * Runs the module's "take" function against a share built from the "text", "subject" and "files"
 * system properties. It prints what take returns twice, then the events sent and the next take
 * after a second share arrives through onNewIntent.
 */
package expo.modules.okissshareintent

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

// Plays the Expo runtime on a share of the user's own (see README); plain test runs leave it out.
@RunWith(RobolectricTestRunner::class)
class ShareExample {
  private fun share() =
    Intent(Intent.ACTION_SEND_MULTIPLE)
      .putExtra(Intent.EXTRA_TEXT, System.getProperty("text"))
      .putExtra(Intent.EXTRA_SUBJECT, System.getProperty("subject"))
      .putParcelableArrayListExtra(
        Intent.EXTRA_STREAM,
        ArrayList(System.getProperty("files", "").split(',').filter { it.isNotBlank() }.map { FileProvider.uri(File(it)) }),
      )

  @Test
  fun run() {
    FileProvider.register()
    val module = ShareIntentModule()
    val definition = module.definition()
    val take = definition.functions.getValue("take")
    module.appContext.currentActivity = Robolectric.buildActivity(Activity::class.java, share()).setup().get()
    println("take: ${take()}")
    println("take again: ${take()}")
    definition.onNewIntent(share())
    println("events: ${module.sentEvents}")
    println("take after the event: ${take()}")
  }
}
