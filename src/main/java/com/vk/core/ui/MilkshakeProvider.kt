package com.vk.core.ui

/** Marks an adapter section drawn in the milkshake (card-less) style. */
interface MilkshakeProvider
