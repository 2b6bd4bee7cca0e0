// Stand-in for the messaging UI module (not served). Its screens' shared state is not needed by the
// stand-in chat settings component, which is handed the module but reads nothing from it.
package com.vk.im.ui

class ImUiModule

object ImUiModuleProvider {
    private val module = ImUiModule()

    @JvmStatic
    fun get() = module
}
