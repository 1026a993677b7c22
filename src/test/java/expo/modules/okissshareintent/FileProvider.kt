/*
 * Serves files on the local disk to Robolectric tests through content URIs under the "files"
 * authority. uri puts a file's absolute path, and an optional "name" parameter, into such a URI.
 * query, getType and openFile each read that path back. register must run before any resolver
 * touches these URIs.
 */
package expo.modules.okissshareintent

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import java.io.File
import java.net.URLConnection

// The sharing app's part: serves each file by its path, with its name (or the "name" parameter)
// as display name and a type guessed from that path.
class FileProvider : ContentProvider() {
  override fun onCreate() = true

  /**
   * The type comes from the path's extension alone, so an unknown extension such as ".zzz" gives
   * null.
   */
  override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.path)

  override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
    MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply {
      // Only an absent parameter falls back to the file name, so a given empty name stays empty.
      addRow(arrayOf(uri.getQueryParameter("name") ?: File(uri.path!!).name))
    }

  /**
   * Any mode opens read-only, and a missing file makes the open throw.
   */
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
    ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

  override fun insert(uri: Uri, values: ContentValues?) = null

  override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0

  override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0

  companion object {
    fun register() = Robolectric.setupContentProvider(FileProvider::class.java, "files")

    fun uri(file: File, name: String? = null): Uri =
      Uri.Builder().scheme("content").authority("files").path(file.absolutePath)
        .apply { if (name != null) appendQueryParameter("name", name) }.build()
  }
}
