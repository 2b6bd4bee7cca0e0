/*
 * Builds the games page's rows in code rather than from layout files. Each holder starts from a
 * padded vertical LinearLayout, adds TextViews through line, and changes their text in onBind.
 * Game lists are rebuilt on every bind, with each line opening its game's leaderboard, and the
 * genre and installed-games rows also tell their catalog source to load. Callbacks reach a holder
 * through its bound item, or through a mutable Actions object for requests.
 */
package com.dalsaza.lite.ui.holder.gamepage

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.general.fragments.GamesFragment
import com.dalsaza.lite.general.fragments.GamesPageAdapter
import com.dalsaza.lite.ui.drawables.RequestBgDrawable
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.api.apps.AppsGetGamesPage
import com.vk.core.util.Screen
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.games.GameGenre
import com.vk.dto.games.GameRequest
import io.reactivex.disposables.CompositeDisposable

/** A vertical row of the games page: a title and lines under it. */
private fun column(context: Context) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
}

/**
 * Appends a text line and returns it, so a holder can keep it and change its text on each bind.
 * Without onClick the line gets no listener.
 */
private fun LinearLayout.line(text: CharSequence, onClick: (() -> Unit)? = null) = TextView(context).also {
    it.text = text
    it.setPadding(0, Screen.dp(6), 0, Screen.dp(6))
    onClick?.let { action -> it.setOnClickListener { action() } }
    addView(it)
}

/** Lists the games, each opening its leaderboard. */
private fun LinearLayout.games(apps: List<ApiApplication>) {
    // Clears the old lines first; otherwise a recycled row would keep the games from its previous
    // bind. An empty list leaves the layout empty.
    removeAllViews()
    // The cast needs this layout's context to be an Activity; any other context throws
    // ClassCastException when a line is tapped.
    apps.forEach { app -> line(app.title) { GamesFragment.openLeaderboard(context as Activity, app) } }
}

class GameSectionTitle(parent: ViewGroup) : RecyclerHolder<GameSectionTitle.SectionTitleItem>(column(parent.context)) {
    class SectionTitleItem(val title: String, val onClick: View.OnClickListener?)

    private val title = (itemView as LinearLayout).line("")
    private val all = Button(parent.context).apply {
        setText(R.string.gifts_show_all)
        (itemView as LinearLayout).addView(this)
    }

    override fun onBind(item: SectionTitleItem) {
        title.text = item.title
        // Hidden when the item has no listener; passing null also clears a listener left by an
        // earlier bind.
        all.visibility = if (item.onClick == null) View.GONE else View.VISIBLE
        all.setOnClickListener(item.onClick)
    }
}

class GameFeedHolder(parent: ViewGroup, type: Int) : RecyclerHolder<String>(column(parent.context)) {
    private val text = (itemView as LinearLayout).line("")
    private var refer = ""

    fun setup(clickable: Boolean, refer: String, source: String) {
        this.refer = refer
        itemView.isClickable = clickable
    }

    override fun onBind(item: String) {
        text.text = item
    }
}

class GameBannersHolder(context: Context, refer: String) : RecyclerHolder<List<String>>(column(context)) {
    override fun onBind(item: List<String>) {
        (itemView as LinearLayout).removeAllViews()
        // Adds one line per string on each bind, so the row's height follows the length of the
        // list.
        item.forEach { (itemView as LinearLayout).line(it) }
    }
}

class GameStickerAchievementHolder(parent: ViewGroup) : RecyclerHolder<AppsGetGamesPage.AchievementInfo>(column(parent.context)) {
    private val text = (itemView as LinearLayout).line("")

    override fun onBind(item: AppsGetGamesPage.AchievementInfo) {
        text.text = item.title
    }
}

class GameAppHolder(context: Context, refer: String) : RecyclerHolder<ApiApplication>(column(context)) {
    /**
     * Reuses games with a one-element list, so the row is a single tappable line that opens this
     * app's leaderboard.
     */
    override fun onBind(item: ApiApplication) = (itemView as LinearLayout).games(listOf(item))
}

/** A request row; its Hide button reports the request to whoever registered for actions. */
class GameInviteHolder(context: Context, refer: String, background: RequestBgDrawable) : RecyclerHolder<GameRequest>(column(context)) {
    class Actions {
        /**
         * Set by the holder's owner; while it is null, taps on Hide do nothing.
         */
        var onHide: ((GameRequest) -> Unit)? = null
    }

    @JvmField
    val actions = Actions()
    private val text = (itemView as LinearLayout).line("")

    init {
        // Every invite holder built with the same drawable object shares it, so a change to its
        // alpha or filter shows in all of them.
        itemView.background = background
        Button(context).apply {
            setText(R.string.hide)
            // The request is read at tap time, so it is the one bound most recently; before the
            // first bind the item is null and nothing fires.
            setOnClickListener { item?.let { request -> actions.onHide?.invoke(request) } }
            (itemView as LinearLayout).addView(this)
        }
    }

    override fun onBind(item: GameRequest) {
        // Fills the string's two format arguments with the sender's name and the game's title, in
        // that order.
        text.text = getContext().getString(R.string.games_request_from, item.fromName, item.appTitle)
    }
}

class GamesGenreHolder(parent: ViewGroup, refer: String) : RecyclerHolder<GamesGenreHolder.GenreItem>(column(parent.context)) {
    class GenreItem(private val genre: GameGenre, val source: GamesPageAdapter.GenreCatalogSource) {
        fun genre() = genre
    }

    private val title = (itemView as LinearLayout).line("")
    /**
     * A nested column for the genre's games, so rebuilding the list leaves the title line alone.
     */
    private val apps = column(parent.context).also { (itemView as LinearLayout).addView(it) }

    override fun onBind(item: GenreItem) {
        title.text = item.genre().title
        // Shows the apps the source already has, or none on null, and then calls load on every
        // bind, including a rebind of the same genre; the bind does not wait for the result.
        apps.games(item.source.getGenreApps(item.genre()).orEmpty())
        item.source.getGenreLoader(item.genre()).load()
    }
}

class MyGamesSectionHolder(parent: ViewGroup, refer: String, disposables: CompositeDisposable) : RecyclerHolder<MyGamesSectionHolder.MyGamesItem>(column(parent.context)) {
    class MyGamesItem(val activity: Activity, val source: GamesPageAdapter.InstalledCatalogSource)

    /**
     * Added in init after the heading line, so the heading stays above the list.
     */
    private val apps = column(parent.context)

    init {
        (itemView as LinearLayout).line(parent.context.getString(R.string.games_my_games))
        (itemView as LinearLayout).addView(apps)
    }

    override fun onBind(item: MyGamesItem) {
        apps.games(item.source.getInstalledApps().orEmpty())
        // Works like the genre row: it shows the installed apps the source has now, or none on
        // null, then calls load.
        item.source.getInstalledLoader().load()
    }
}
