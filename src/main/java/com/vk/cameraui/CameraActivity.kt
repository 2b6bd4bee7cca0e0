package com.vk.cameraui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.vk.api.stories.StoriesSave
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.dalsaza.lite.R
import io.reactivex.disposables.CompositeDisposable

/**
 * The story camera. The device camera is not used: the frame is the editor's background; Publish
 * posts the story and returns it (RESULT_OK, its id in KEY_STORY_ID) to the screen that opened the
 * camera.
 */
class CameraActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()
    private lateinit var frame: FrameLayout
    private lateinit var tools: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        frame = FrameLayout(this)
        frame.setBackgroundColor(0xFF263238.toInt())
        tools = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        frame.addView(tools, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addTool(R.string.story_publish) { publish() }
        setContentView(frame)
    }

    private fun addTool(text: Int, action: () -> Unit) = Button(this).apply {
        setText(text)
        setOnClickListener { action() }
        tools.addView(this)
    }

    private fun publish() {
        disposables.add(StoriesSave(Screen.width(), Screen.height()).toObservable().subscribe({ story ->
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_STORY_ID, story.id))
            finish()
        }, { ToastUtils.showToast(R.string.vk_common_network_error) }))
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val KEY_REF = "ref"
        const val KEY_EVENT_SOURCE = "event_source"
        const val KEY_STORY_ID = "story_id"
    }
}
