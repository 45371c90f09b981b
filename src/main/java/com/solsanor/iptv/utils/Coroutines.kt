/*
 * Suspending helpers that run a block on the main or IO dispatcher and return its result; all the
 * main-thread names call withMain and behave the same.
 */
package com.solsanor.iptv.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun <T> withMain(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.Main, block)

suspend fun <T> onMain(block: suspend CoroutineScope.() -> T) = withMain(block)

suspend fun <T> runOnMain(block: suspend CoroutineScope.() -> T) = withMain(block)

suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T) = withMain(block)

suspend fun <T> runSuspending(block: suspend CoroutineScope.() -> T) = withMain(block)

suspend fun <T> onBackground(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.IO, block)

suspend fun <T> runOnIo(block: suspend CoroutineScope.() -> T) = onBackground(block)

/**
 * Launches instead of suspending and returns the Job, so the caller does not wait for the block.
 */
fun CoroutineScope.runAction(block: suspend CoroutineScope.() -> Unit) = launch(Dispatchers.Main, block = block)
