/*
 * Entry activity that renders the whole interface by setting AirApp as its Compose content.
 */
package space.garbedex.air

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AirApp()
        }
    }
}
