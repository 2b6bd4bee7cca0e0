/*
 * Builds a story on a StoryEditorCanvas, with a screen-sized solid-colour bitmap as the picture
 * and stickers added through dialogs and placed by a StickerArranger. The activity acts as both
 * editor view and presenter for the story helpers. CameraReplyDelegate and the consumers therefore
 * call back into it to read raw data and camera params, or to add stickers and disposables.
 * Publish writes the picture to a PNG, encodes it with the canvas as a layer, then saves the story
 * with its clickable stickers. All requests live in one CompositeDisposable cleared in onDestroy.
 */
package com.vk.cameraui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiRequest
import com.vk.api.stories.StoriesSave
import com.vk.attachpicker.stickers.ISticker
import com.vk.cameraui.entities.StoryRawData
import com.vk.cameraui.entities.StoryRawDataHolder
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.common.Image
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.stories.model.StoryEntry
import com.vk.imageloader.view.VKImageView
import com.vk.stories.StoriesController
import com.vk.stories.clickable.StickerArranger
import com.vk.stories.clickable.defaultStickerArranger
import com.vk.stories.clickable.dialogs.geo.StoryGeoDialog
import com.vk.stories.clickable.dialogs.hashtag.StoryHashtagDialog
import com.vk.stories.clickable.dialogs.hashtag.StoryHashtagDialogParams
import com.vk.stories.clickable.dialogs.hashtag.StoryHashtagDialogPresenter
import com.vk.stories.clickable.models.StoryHashtagParams
import com.vk.stories.clickable.models.StoryPollStickerParams
import com.vk.stories.clickable.stickers.StoryGeoSticker
import com.vk.stories.clickable.stickers.StoryHashtagSticker
import com.vk.stories.clickable.stickers.StoryPollSticker
import com.vk.stories.editor.background.g.StoryBackground
import com.vk.stories.editor.background.g.StoryBackgroundHolder
import com.vk.stories.editor.background.g.StoryBackgroundItem
import com.vk.stories.editor.base.BaseCameraEditorContract
import com.vk.stories.editor.multi.CameraReplyDelegate
import com.vk.stories.editor.multi.LayersProvider
import com.vk.stories.editor.multi.PhotoBitmapConsumer
import com.vk.stories.editor.multi.PollBitmapCallable
import com.vk.stories.editor.multi.PollScaleConsumer
import com.vk.stories.util.CameraVideoEncoder
import com.dalsaza.lite.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * The story camera and editor. The device camera is not used: the story is a picture chosen from
 * the backgrounds, with stickers (hashtag, place, poll, and the story replied to) over it. Publish
 * encodes it, posts it and returns it (RESULT_OK, its id in KEY_STORY_ID) to the opening screen.
 */
class CameraActivity : AppCompatActivity(), BaseCameraEditorContract.CameraEditorView, BaseCameraEditorContract.CameraEditorPresenter {
    /**
     * Holds every subscription started here, so onDestroy can cancel them together.
     */
    private val disposables = CompositeDisposable()
    private lateinit var canvas: StoryEditorCanvas
    private lateinit var tools: LinearLayout
    private lateinit var backgrounds: RecyclerView
    /**
     * Shared holder of the story's raw data: PhotoBitmapConsumer and CameraReplyDelegate work on
     * it, and publish and addPoll read its bitmap.
     */
    private val raw = StoryRawDataHolder(null)
    /**
     * Starts without a parent story and is replaced once the replied-to story's author has loaded.
     */
    private var params = BaseCameraEditorContract.CameraParams(null)
    private var selectedBackground = 0
    /**
     * Set by the helpers through setContentReady; while it is false, publish does nothing.
     */
    private var contentReady = true
    private var musicHintVisible = false
    /**
     * Read from Screen on each use, so the story is always as large as the screen in pixels, for
     * example 1080 by 1920 on such a screen.
     */
    private val storyWidth get() = Screen.width()
    private val storyHeight get() = Screen.height()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frame = FrameLayout(this)
        // The canvas is added first, so the strip and the tool bar added later draw over it.
        canvas = StoryEditorCanvas(this)
        frame.addView(canvas)
        backgrounds = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = BackgroundsAdapter()
            // Hidden until the background tool toggles it.
            visibility = View.GONE
        }
        frame.addView(backgrounds, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Screen.dp(72), Gravity.TOP))
        tools = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        frame.addView(tools, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addTool(R.string.story_tool_background) { backgrounds.visibility = if (backgrounds.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        addTool(R.string.story_tool_hashtag) { openHashtag() }
        addTool(R.string.story_tool_place) { openPlace() }
        addTool(R.string.story_tool_poll) { addPoll() }
        addTool(R.string.story_publish) { publish() }
        setContentView(frame)
        // rawData must exist before selectBackground and bindParent run, because both read it and
        // the reply delegate needs it non-null.
        raw.rawData = StoryRawData(null)
        selectBackground(0)
        // The extra holds the parent story as JSON text; without it no reply sticker is made.
        intent.getStringExtra(KEY_PARENT_STORY)?.let { bindParent(StoryEntry.parse(JSONObject(it))) }
    }

    private fun addTool(text: Int, action: () -> Unit) = tools.addView(Button(this).apply {
        setText(text)
        setOnClickListener { action() }
    })

    private fun selectBackground(position: Int) {
        selectedBackground = position
        // Rebinding all items moves the selected mark to the new tile.
        backgrounds.adapter?.notifyDataSetChanged()
        val color = BACKGROUNDS[position]
        // fromCallable with no scheduler runs the callable and the consumer during subscribe, so
        // the next line reads raw after the consumer has run.
        disposables.add(Observable.fromCallable { solid(color) }.subscribe(PhotoBitmapConsumer(raw)))
        canvas.picture = raw.rawData?.bitmap
    }

    /**
     * A new ARGB_8888 bitmap the size of the story, filled with one colour.
     */
    private fun solid(color: Int) = Bitmap.createBitmap(storyWidth, storyHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** The story replied to goes onto the new one as a sticker, its author's name and avatar with it. */
    private fun bindParent(entry: StoryEntry) {
        // A one-off users.get request for the story's owner. It takes the first element of
        // response and returns the full name and the photo_100 field; optString turns a missing
        // photo into an empty string.
        addDisposable(object : ApiRequest<Pair<String, String>>("users.get") {
            override fun parse(json: JSONObject) = json.getJSONArray("response").getJSONObject(0).let {
                "${it.getString("first_name")} ${it.getString("last_name")}" to it.optString("photo_100")
            }
        }.param("user_ids", entry.ownerId).toObservable().subscribe({ (name, avatar) ->
            params = BaseCameraEditorContract.CameraParams(BaseCameraEditorContract.ParentStory(entry,
                BaseCameraEditorContract.StoryOwner(name, avatar), false))
            // The reply delegate reads params through getCameraParams, so params is set first, and
            // it needs raw.rawData, which onCreate sets. On failure only a toast shows and no
            // reply sticker is added.
            CameraReplyDelegate(this, this, LayersProvider(storyWidth, storyHeight)).bind(raw.rawData!!)
        }, { ToastUtils.showToast(R.string.vk_common_network_error) }))
    }

    /**
     * The hashtags already on the canvas go to the dialog, and the chosen one is placed as a new
     * sticker.
     */
    private fun openHashtag() = StoryHashtagDialog(this, true, StoryHashtagParams(), StoryHashtagDialogParams {
        placeSticker(StoryHashtagSticker(it), defaultStickerArranger())
    }, canvas.stickers.mapNotNull { (it as? StoryHashtagSticker)?.params?.hashtag }, StoryHashtagDialogPresenter.MODE_NEW).show()

    /**
     * The geo dialog's result becomes a sticker placed with the default arranger.
     */
    private fun openPlace() = StoryGeoDialog(LayoutInflater.from(this).inflate(R.layout.story_geo_dialog, null)) {
        placeSticker(StoryGeoSticker(it), defaultStickerArranger())
    }.show()

    /** A poll over the story's picture, scaled to two thirds of the story's width. */
    private fun addPoll() {
        val background = PhotoPoll(Image(emptyList())).apply { bitmap = raw.rawData?.bitmap }
        val pollParams = StoryPollStickerParams(getString(R.string.story_poll_question), background)
        // For example, a 1080-pixel-wide story gives a 720-pixel-wide sticker.
        val sticker = StoryPollSticker(pollParams, storyWidth * 2 / 3)
        // The poll bitmap is built on the io scheduler and applied on the main thread. The sticker
        // itself is placed at once, before that work finishes.
        addDisposable(Observable.fromCallable { PollBitmapCallable(background, 0).call() }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PollScaleConsumer(background, sticker.width, sticker, pollParams), { ToastUtils.showToast(R.string.vk_common_network_error) }))
        placeSticker(sticker, defaultStickerArranger())
    }

    /** The picture is encoded with the stickers drawn over it, then the story is posted. */
    private fun publish() {
        // Without a picture, or while content is not ready, publish returns silently.
        val bitmap = raw.rawData?.bitmap ?: return
        if (!contentReady) return
        val source = File(cacheDir, "story_source.png")
        // The same cache file is overwritten on each publish; PNG is lossless, so the quality
        // value has no effect.
        FileOutputStream(source).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the canvas as a layer, so the encoder draws its stickers on each frame over
        // the source picture.
        val layerId = StoriesController.layers().addLayer(canvas)
        val parameters = CameraVideoEncoder.Parameters(source).setSize(storyWidth, storyHeight).setLayerIds(intArrayOf(layerId)).withSilent(true)
        CameraVideoEncoder.encode(parameters, object : CameraVideoEncoder.NoopEncodeListener() {
            override fun onFinished(time: Long, file: File?) {
                // A result that arrives without a file, or after the activity is destroyed, is
                // dropped.
                if (file != null && !isDestroyed) post(file)
            }

            override fun onFailed(e: Exception) = ToastUtils.showToast(R.string.vk_common_network_error)
        })
    }

    private fun post(video: File) {
        val request = StoriesSave(storyWidth, storyHeight)
        // Only stickers that return a clickable pair are sent, each as its type and value.
        canvas.stickers.mapNotNull { it.clickable() }.forEach { (type, value) -> request.sticker(type, value) }
        disposables.add(request.toObservable().subscribe({ story ->
            video.delete()
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_STORY_ID, story.id))
            finish()
        }, { ToastUtils.showToast(R.string.vk_common_network_error) }))
    }

    override fun setBackgroundImageColor(color: Int) = canvas.setBackgroundColor(color)

    override fun getStickers(): List<ISticker> = canvas.stickers

    override fun getContext() = this

    override fun setMusicHintVisible(visible: Boolean) {
        musicHintVisible = visible
    }

    override fun getCameraParams() = params

    override fun getCurrentRawData() = raw.rawData

    override fun updateBackground(rawData: StoryRawData?, bitmap: Bitmap) {
        // Clears any colour set through setBackgroundImageColor and shows the given bitmap;
        // rawData is not read.
        canvas.setBackgroundColor(Color.TRANSPARENT)
        canvas.picture = bitmap
    }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun placeSticker(sticker: ISticker, arranger: StickerArranger) {
        // The arranger positions the sticker within the story's size before it is added and drawn.
        arranger.arrange(sticker, storyWidth, storyHeight)
        addSticker(sticker)
    }

    override fun setContentReady(ready: Boolean) {
        contentReady = ready
    }

    override fun setSaveToDeviceEnabled(enabled: Boolean) {}

    override fun addSticker(sticker: ISticker) = canvas.addSticker(sticker)

    override fun onDestroy() {
        // Cancels pending requests, so their callbacks cannot reach a finished activity.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Builds each tile from BACKGROUNDS on bind. The position doubles as the background's id,
     * which the click passes to selectBackground, so ids and indexes must match.
     */
    private inner class BackgroundsAdapter : RecyclerView.Adapter<StoryBackgroundHolder>() {
        override fun getItemCount() = BACKGROUNDS.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StoryBackgroundHolder(
            FrameLayout(parent.context).apply {
                // 64dp tiles with 8dp padding sit inside the 72dp strip.
                layoutParams = ViewGroup.LayoutParams(Screen.dp(64), Screen.dp(64))
                setPadding(Screen.dp(8), Screen.dp(8), Screen.dp(8), Screen.dp(8))
                addView(VKImageView(parent.context).apply { id = R.id.preview })
            }) { selectBackground(it.background.id) }

        override fun onBindViewHolder(holder: StoryBackgroundHolder, position: Int) = holder.bind(StoryBackgroundItem(
            StoryBackground(position, "", BACKGROUNDS[position]), ColorDrawable(BACKGROUNDS[position]), true, position == selectedBackground))
    }

    companion object {
        /**
         * Extra keys shared with CameraBuilder, which writes ref, event source and parent story;
         * KEY_STORY_ID carries the result back.
         */
        const val KEY_REF = "ref"
        const val KEY_EVENT_SOURCE = "event_source"
        const val KEY_PARENT_STORY = "parent_story"
        const val KEY_STORY_ID = "story_id"
        /**
         * One colour per tile, indexed by position.
         */
        private val BACKGROUNDS = intArrayOf(0xFF263238.toInt(), 0xFF4A76A8.toInt(), 0xFFE64646.toInt(), 0xFF4BB34B.toInt())
    }
}
