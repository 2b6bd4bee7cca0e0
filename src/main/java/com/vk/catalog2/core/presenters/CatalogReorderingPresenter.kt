package com.vk.catalog2.core.presenters

import common.rx.bus.RxBus

/** Reorders a catalog's blocks on the bus's events; the communities catalog posts none. */
class CatalogReorderingPresenter(private val eventsBus: RxBus)
