/*
 * Exposes an Expo module that passes Android send and send-multiple share intents to JavaScript.
 * OnNewIntent stores an incoming share as the activity's intent and emits an empty "share" event,
 * and JavaScript then calls take to fetch the payload. take marks the intent so it is handed out
 * only once, prunes day-old copies, then copies each content stream into its own cache subfolder.
 * It returns the text, the subject and metadata for each copied file.
 */
package expo.modules.okissshareintent

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File
import java.util.UUID

class ShareIntentModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("EvdeliaShareIntent")
    Events("share")

    AsyncFunction("take") { ->
      val activity = appContext.currentActivity ?: return@AsyncFunction null
      val intent = activity.intent
      if (!isShare(intent)) return@AsyncFunction null
      // The marker lives on the activity's intent, so a second take returns null until OnNewIntent
      // installs a fresh intent without it.
      if (intent.getBooleanExtra(TAKEN, false)) return@AsyncFunction null
      intent.putExtra(TAKEN, true)
      val context = activity.applicationContext
      prune(context)
      val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
      val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT)
      // Streams that fail to copy are dropped, so files can be shorter than the URI list.
      val files = streams(intent).mapNotNull { copy(context, it, intent.type) }
      mapOf("text" to text, "subject" to subject, "files" to files)
    }

    OnNewIntent { intent ->
      if (isShare(intent)) {
        // Replacing the activity intent lets the next take read this share instead of the launch
        // intent.
        appContext.currentActivity?.setIntent(intent)
        sendEvent("share", emptyMap<String, Any>())
      }
    }
  }

  private fun isShare(intent: Intent?): Boolean =
    intent != null &&
      (intent.action == Intent.ACTION_SEND ||
        intent.action == Intent.ACTION_SEND_MULTIPLE)

  private fun streams(intent: Intent): List<Uri> {
    val fromExtra =
      if (intent.action == Intent.ACTION_SEND) {
        listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
      } else {
        intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
      }
    // Clip data is read only when EXTRA_STREAM yields no URIs.
    if (fromExtra.isNotEmpty()) return fromExtra
    val clip = intent.clipData ?: return emptyList()
    return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
  }

  private fun copy(
    context: Context,
    uri: Uri,
    intentType: String?,
  ): Map<String, Any?>? {
    try {
      // Only content URIs are copied; any other scheme yields null for that item.
      if (uri.scheme != "content") return null
      val resolver = context.contentResolver
      val type =
        resolver.getType(uri) ?: intentType?.takeUnless { it.contains('*') }
      val name =
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
          if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
      // A random subfolder per file lets two shares with the same display name coexist without
      // renaming.
      val dir = File(context.cacheDir, "$DIR/${UUID.randomUUID()}").apply { mkdirs() }
      val file = File(dir, safeName(name))
      resolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
      } ?: return null
      // Decode bounds only — width/height without materialising the bitmap.
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      // Width and height are reported as 0 for non-images and are clamped to 0 when the decode
      // leaves them negative.
      if (type?.startsWith("image/") == true) BitmapFactory.decodeFile(file.path, bounds)
      return mapOf(
        "uri" to Uri.fromFile(file).toString(),
        "name" to name,
        "type" to type,
        "size" to file.length().toDouble(),
        "width" to bounds.outWidth.coerceAtLeast(0),
        "height" to bounds.outHeight.coerceAtLeast(0),
      )
    } catch (e: Exception) {
      // Any exception drops only this file, not the whole take.
      return null
    }
  }

  private fun safeName(name: String?): String {
    // Slashes, backslashes and NUL become underscores so the name stays inside its subfolder, e.g.
    // "a/b.jpg" becomes "a_b.jpg".
    val cleaned = name?.replace(Regex("[/\\\\\u0000]"), "_")?.trim().orEmpty()
    return if (cleaned.isEmpty() || cleaned == "." || cleaned == "..") "shared" else cleaned
  }

  private fun prune(context: Context) {
    // 24 * 60 * 60 * 1000 = 86,400,000 ms (one day), which still fits in an Int.
    val cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000
    File(context.cacheDir, DIR).listFiles()?.forEach {
      // Age is judged by each per-file subfolder's own modification time, and whole subfolders are
      // removed.
      if (it.lastModified() < cutoff) it.deleteRecursively()
    }
  }

  private companion object {
    const val TAKEN = "online.evdelia.librechat.SHARE_TAKEN"
    const val DIR = "share-in"
  }
}
