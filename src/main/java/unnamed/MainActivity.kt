// The launcher activity: shows MainScreen.
package unnamed

import android.os.Bundle

class MainActivity : ComponentHostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After super.onCreate, the content block hands its composer and changed flags straight to
        // MainScreen.
        UiComposer.setContent(this) { c, ch -> UiSupport.MainScreen(ch as Int, c as UiComposer); Unit }
    }
}
