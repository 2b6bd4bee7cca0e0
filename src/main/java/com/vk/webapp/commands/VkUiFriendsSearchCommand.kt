/*
 * Bridges the VKWebApp friends search request to native UI and reports the chosen ids back through
 * bridge() as a "VKWebAppFriendsFound" event. handleRequest picks one of two flows by the "lists"
 * flag. In the first, a multi-choice dialog over the user's friend folders is answered directly
 * from its positive button. In the second, a friend selector activity is launched and its answer
 * arrives later through onActivityResult with request code 212. Both flows format their payload
 * through FriendsSearchResults, whose overloads pick the JSON key by the static type of the id
 * list.
 */
package com.vk.webapp.commands

import android.content.Intent
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.toIntArray
import com.vk.core.extensions.toIntList
import com.vk.dto.common.FriendFolder
import com.vk.dto.user.UserProfile
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.NavigatorKeys
import com.vk.webapp.VkUiFragment
import com.vk.webapp.internal.data.JsApiMethodType
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.data.Friends
import kotlin.collections.contains
import kotlin.collections.emptyList
import kotlin.collections.toList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Поиск друзей.
 *
 * Ключ //lists// - Нужно ли вернуть идентификаторы списков друзей.
 * Ключ //ids// - Если `lists == false`, то возврат самих идентификаторов пользователей.
 * Ключ //listIds// – Идентификаторы списков друзей.
 * Ключ //multi// - допускается ли множественный выбор.
 */
class VkUiFriendsSearchCommand : VkUiBaseCommand() {
    companion object {
        /**
         * One stateless formatter instance, held in the companion so every command instance shares
         * it; it only gives access to the private buildResult overloads.
         */
        private val results = FriendsSearchResults()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 212 must match the requestCode passed to selectorSingle in handleRequest; results with
        // other codes are ignored here.
        if (requestCode == 212) {
            handleResult(resultCode, data)
        }
    }

    /**
     * resultCode is not read, so the extras alone pick the branch. A profile list under "result"
     * wins over an int array under NavigatorKeys.IDS. A null intent, or one with neither extra,
     * yields an empty list, so the web app always gets an answer. Every branch passes a List<Int>,
     * so the key is "ids": profiles with uids 5 and 9 give {"ids":[5,9]}.
     */
    private fun handleResult(resultCode: Int, data: Intent?) {
        if (data != null && data.hasExtra("result")) {
            bridge()?.sendEvent(
                JsApiMethodType.FRIENDS_SEARCH,
                FriendsSearchResults.buildResult(results, data.getParcelableArrayListExtra<UserProfile>("result").map { it.uid })
            )
        } else if (data != null && data.hasExtra(NavigatorKeys.IDS)) {
            bridge()?.sendEvent(
                JsApiMethodType.FRIENDS_SEARCH,
                FriendsSearchResults.buildResult(
                    results, data.getIntArrayExtra(
                        NavigatorKeys.IDS
                    ).toList()
                )
            )
        } else {
            bridge()?.sendEvent(JsApiMethodType.FRIENDS_SEARCH, FriendsSearchResults.buildResult(results, emptyList()))
        }
    }

    override fun handleRequest(data: String?) {
        val jsonObject = JSONObject(data)
        // optBoolean returns false when "lists" is absent, so the selector flow is the default.
        if (jsonObject.optBoolean("lists")) {
            val folders = arrayListOf<FriendFolder>()
            Friends.fillFolders(folders)

            val items = arrayOfNulls<String>(folders.size)
            val checked = BooleanArray(folders.size) { false }
            // When "listIds" is absent, listIds stays null, the null-aware comparison below is
            // never true, and every folder starts unchecked.
            val listIds = jsonObject.optJSONArray("listIds")?.toIntArray()
            for (i in folders.indices) {
                items[i] = folders[i].title
                if (listIds?.contains(folders[i].id) == true) {
                    checked[i] = true
                }
            }

            ViewUtils.runOnUiThread(Runnable {
                context()!!.let { context ->
                    VkAlertDialog.Builder(context)
                        .setTitle(R.string.vk_apps_access_list)
                        .setMultiChoiceItems(items, checked) { _, which, isChecked ->
                            checked[which] = isChecked
                        }
                        .setPositiveButton(R.string.vk_apps_confirm) { _, _ ->
                            val result = arrayListOf<Int>()
                            for (i in checked.indices) {
                                if (checked[i]) result.add(folders[i].id)
                            }
                            bridge()?.sendEvent(JsApiMethodType.FRIENDS_SEARCH, FriendsSearchResults.buildResult(results, result))
                        }
                        .setNegativeButton(R.string.vk_apps_cancel, null)
                        .show()
                }
            })
        } else {
            ViewUtils.runOnUiThread(Runnable {
                fragment()?.let { fragment ->
                    ActivityLauncherFactory.from(fragment)?.let { launcher ->
                        UsersBridgeProvider.get().selectorSingle(
                            launcher,
                            jsonObject.optBoolean("multi"),
                            requestCode = 212,
                            selectIfOne = false,
                            preselectedIds = jsonObject.optJSONArray("ids").toIntList()
                        )
                    }
                }
            })
        }
    }

    /**
     * Both overloads wrap their payload with VkUiFragment.createEvent under the same event name;
     * only the key holding the ids differs.
     */
    private class FriendsSearchResults {
        companion object {
            fun buildResult(results: FriendsSearchResults, data: List<Int>): JSONObject {
                return results.buildResult(data)
            }

            fun buildResult(results: FriendsSearchResults, data: ArrayList<Int>): JSONObject {
                return results.buildResult(data)
            }
        }

        private fun buildResult(data: ArrayList<Int>): JSONObject {
            val jsonObj = JSONObject()
            jsonObj.put("listIds", JSONArray(data))
            return VkUiFragment.createEvent("VKWebAppFriendsFound", jsonObj)
        }

        /**
         * Copies each id into a fresh JSONArray; an empty list gives {"ids":[]}.
         */
        private fun buildResult(data: List<Int>): JSONObject {
            val jsonObj = JSONObject()
            val jsArr = JSONArray()
            for (i in data) jsArr.put(i)
            jsonObj.put("ids", jsArr)
            return VkUiFragment.createEvent("VKWebAppFriendsFound", jsonObj)
        }
    }
}
