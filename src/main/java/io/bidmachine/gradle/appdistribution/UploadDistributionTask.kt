/*
 * Builds the per-variant upload task name from a fixed prefix and the variant name passed through
 * toTitleCase.
 */
package io.bidmachine.gradle.appdistribution

import io.bidmachine.gradle.kotlin.toTitleCase

fun uploadDistributionTaskName(variantName: String): String = "appDistributionUpload" + variantName.toTitleCase()
