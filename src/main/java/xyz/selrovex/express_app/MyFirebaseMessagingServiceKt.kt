@file:JvmName("MyFirebaseMessagingServiceKt")

package xyz.selrovex.express_app

import java.util.Random

import kotlin.ranges.IntRange

// Random number between start and endInclusive, both included
fun IntRange.random() =
    Random().nextInt((endInclusive + 1) - start) +  start
