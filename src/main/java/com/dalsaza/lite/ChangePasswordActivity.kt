package com.dalsaza.lite

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.vk.api.account.AccountChangePassword
import com.vk.core.util.ToastUtils
import io.reactivex.disposables.Disposable

/** Changes the account's password: old and new password, then RESULT_OK once the server took it. */
class ChangePasswordActivity : VKActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.change_password)
        val oldPassword = EditText(this).apply { setHint(R.string.old_password) }
        val newPassword = EditText(this).apply { setHint(R.string.new_password) }
        val save = Button(this).apply { setText(R.string.change_password) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(oldPassword)
            addView(newPassword)
            addView(save)
        })
        save.setOnClickListener {
            val d: Disposable = AccountChangePassword(oldPassword.text.toString(), newPassword.text.toString())
                .toUiObservable()
                .subscribe({
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { ToastUtils.showMessage(it.message.orEmpty()) })
            disposables.add(d)
        }
    }
}
