/*
 * Names the three modes a pull-from-top entry can be given.
 */
package com.vk.pullfromtopofrecycler

enum class PullFromTopMode { DEFAULT, ALWAYS_VISIBLE, ALWAYS_HIDDEN }
