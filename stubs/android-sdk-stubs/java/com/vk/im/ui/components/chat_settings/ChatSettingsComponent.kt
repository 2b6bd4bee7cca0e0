// Stand-in for the messaging UI module's chat settings component (not served): the chat's photo, title
// and members as the server gives them, with the host's callback asked for pickers and the save item.
package com.vk.im.ui.components.chat_settings

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.bridges.ImUiBridge
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class ChatSettingsComponent(
    private val context: Context, private val engine: ImEngine, bridge: ImUiBridge, uiModule: ImUiModule,
    private val dialogId: Int, member: Member
) {
    private var callback: ChatSettingsComponentCallback? = null
    private var dialog: DialogExt? = null
    private var chat: ImEngine.Chat? = null
    private var disposables = CompositeDisposable()
    private var titleView: EditText? = null
    private var photoView: TextView? = null
    private var membersView: TextView? = null

    fun setCallback(callback: ChatSettingsComponentCallback?) {
        this.callback = callback
    }

    fun setDialog(dialog: DialogExt) {
        this.dialog = dialog
    }

    private fun savedTitle() = dialog?.info()?.title.orEmpty()

    fun createView(context: Context, parent: ViewGroup, savedInstanceState: Bundle?): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        fun button(text: String, action: () -> Unit) = root.addView(Button(context).apply {
            this.text = text
            setOnClickListener { action() }
        })
        photoView = TextView(context).also { root.addView(it) }
        button("Take photo") { callback?.selectAvatarByCamera() }
        button("Choose from gallery") { callback?.selectAvatarFromGallery() }
        titleView = EditText(context).apply {
            setText(savedTitle())
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) = titleChanged(s.toString())
            })
            root.addView(this)
        }
        membersView = TextView(context).also { root.addView(it) }
        button("Add members") { chat?.let { callback?.onMembersSelected(it.members) } }
        button("Open chat") { callback?.openCurrentDialog() }
        return root
    }

    private fun titleChanged(title: String) {
        if (title.isNotBlank() && title != savedTitle()) callback?.onTitleEdited(title) else callback?.clearTitle()
    }

    private fun load() {
        disposables.add(engine.getChat(dialogId).subscribe({ bind(it) }, ::showError))
    }

    private fun bind(chat: ImEngine.Chat) {
        this.chat = chat
        val title = chat.dialog.info().title
        val edited = titleView?.text?.toString() != savedTitle()
        dialog?.info()?.title = title
        if (!edited) titleView?.setText(title)
        photoView?.text = if (chat.hasPhoto) "Photo set" else "No photo"
        membersView?.text = chat.names.joinToString("\n")
    }

    private fun showError(error: Throwable) {
        ToastUtils.showMessage((error as? VKApiExecutionException)?.errorMsg ?: error.toString())
    }

    fun onConfigurationChanged(config: Configuration) {}

    fun saveTitle(title: String) {
        disposables.add(engine.editChatTitle(dialogId, title.trim()).subscribe({
            dialog?.info()?.title = title.trim()
            titleView?.setText(title.trim())
            callback?.clearTitle()
            load()
        }, ::showError))
    }

    /** The source is a file path or a file/content Uri. */
    fun updateAvatar(source: String) {
        val uri = Uri.parse(source)
        disposables.add(Observable.fromCallable {
            if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).readBytes()
            else context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        }.subscribeOn(Schedulers.io()).flatMap { engine.setChatPhoto(dialogId, it) }.subscribe({ load() }, ::showError))
    }

    /** Adds the users not yet in the chat, each seeing the last visibleMessages messages. */
    fun addMembers(members: List<Member>, visibleMessages: Int) {
        val present = chat?.members?.map { it.memberId() }.orEmpty()
        val added = members.filter { it.memberType() == MemberType.PROFILE && it.memberId() !in present }
        disposables.add(Observable.fromIterable(added).concatMap { engine.addChatUser(dialogId, it.memberId(), visibleMessages) }
            .toList().subscribe({ load() }, ::showError))
    }

    fun start() = load()

    fun stop() = disposables.clear()

    fun saveState(outState: Bundle) {
        titleView?.let { outState.putString(KEY_TITLE, it.text.toString()) }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(KEY_TITLE)?.let { titleView?.setText(it) }
    }

    fun destroyView() {
        disposables.clear()
        titleView = null
        photoView = null
        membersView = null
    }

    fun destroy() = disposables.dispose()

    private companion object {
        const val KEY_TITLE = "chat_settings_title"
    }
}
