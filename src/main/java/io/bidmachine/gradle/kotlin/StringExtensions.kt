package io.bidmachine.gradle.kotlin

/**
 * Title-cases the first character only: "freeRelease" gives "FreeRelease".
 */
fun String.toTitleCase(): String = replaceFirstChar { it.titlecase() }
