/*
 * Submits every task in order and returns their futures in the same order.
 */
package com.vk.core.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

fun ExecutorService.submitAll(tasks: Collection<Runnable>): List<Future<*>> = tasks.map { submit(it) }
