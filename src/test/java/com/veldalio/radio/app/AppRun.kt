package com.veldalio.radio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.veldalio.stubs.api.ApiServer
import java.io.File
import org.robolectric.shadows.ShadowLooper

/** The app as the system starts it, against the stand-ins: shared by the start command and the job tests. */
object AppRun {
    val server: ApiServer by lazy {
        ApiServer(File("stubs/data/api.json")).also {
            it.start(0)
            System.setProperty("radio.api.url", it.url)
            System.setProperty("radio.tracker.url", it.url)
        }
    }

    /** Fresh stand-ins for a run; the server keeps running for the whole JVM. */
    fun prepare() {
        server
        FirebaseAuth.getInstance().resetForTests()
        FirebaseMessaging.getInstance().resetForTests()
        FirebaseDatabase.resetToSeed()
    }

    /** Lets the main looper and background work run until [done] or the time is up. */
    fun settle(seconds: Long = 20, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end && !done()) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun node(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.children.forEach(::node)
        }
        fun walk(v: View) {
            if (v is ViewRootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun savePng(root: View, file: File) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
