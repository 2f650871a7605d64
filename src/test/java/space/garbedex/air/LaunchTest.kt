package space.garbedex.air

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// Also the app's start: it writes target/screenshots/<tab>.png of each tab.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnChatWithThreeTabs() {
        val activity = compose.activity
        assertEquals("StarFable Air", activity.getString(R.string.app_name))
        assertEquals("StarFable Air", activity.applicationInfo.loadLabel(activity.packageManager))
        compose.onNodeWithText("输入问题或指令…").assertExists()
        shot("chat")
        compose.onNodeWithText("🖥️ 远程").performClick()
        compose.onNodeWithText("🖥️ 连接您的 Windows / macOS 电脑").assertExists()
        shot("remote")
        compose.onNodeWithText("🔑 模型与配对").performClick()
        compose.onNodeWithText("➕ 加入并启用").assertExists()
        shot("settings")
    }

    private fun shot(name: String) {
        compose.waitForIdle()
        val root = compose.activity.window.decorView.rootView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/screenshots").mkdirs()
        File("target/screenshots/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
