// Stand-in for the Expo modules runtime (expo-modules-core), which cannot run on this JVM: only what
// ShareIntentModule uses, keeping its functions, intent handler and events for whoever plays the host.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent

class AppContext {
  var currentActivity: Activity? = null
}

abstract class Module {
  val appContext = AppContext()

  // Each event sent, in order: name and body.
  val sentEvents = mutableListOf<Pair<String, Map<String, Any?>>>()

  fun sendEvent(name: String, body: Map<String, Any?>) {
    sentEvents += name to body
  }

  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  val functions = mutableMapOf<String, () -> Any?>()
  var onNewIntent: (Intent) -> Unit = {}

  init {
    block()
  }

  fun Name(name: String) {}

  fun Events(vararg names: String) {}

  fun AsyncFunction(name: String, body: () -> Any?) {
    functions[name] = body
  }

  fun OnNewIntent(body: (Intent) -> Unit) {
    onNewIntent = body
  }
}
