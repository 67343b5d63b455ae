/*
 * Builds the per-variant mapping-file upload task name from a fixed prefix and the variant name
 * passed through toTitleCase.
 */
package io.bidmachine.gradle.crashlytics

import io.bidmachine.gradle.kotlin.toTitleCase

fun uploadMappingFileTaskName(variantName: String): String = "uploadCrashlyticsMappingFile" + variantName.toTitleCase()
