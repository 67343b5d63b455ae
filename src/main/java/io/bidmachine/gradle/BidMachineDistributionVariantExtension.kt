/*
 * Attaches a settings object to each Android application variant, so build logic can read whether
 * distribution and Crashlytics are on for that variant. The builder-side function registers a new
 * instance. The variant-side functions look it up by the same class key, so registration has to
 * come first.
 */
package io.bidmachine.gradle

import com.android.build.api.variant.ApplicationVariant
import com.android.build.api.variant.ApplicationVariantBuilder
import org.gradle.api.Action

open class BidMachineDistributionVariantExtension {

    var enableDistribution: Boolean = false
    var enableCrashlytics: Boolean = false

    companion object {

        private val extensionType = BidMachineDistributionVariantExtension::class.java

        @Suppress("UnstableApiUsage")
        fun ApplicationVariantBuilder.registerBidMachineDistributionExtension() {
            registerExtension(extensionType, BidMachineDistributionVariantExtension())
        }

        @Suppress("UnstableApiUsage")
        fun ApplicationVariant.bidMachineDistributionExtension() = getExtension(extensionType)

        @Suppress("UnstableApiUsage")
        fun ApplicationVariant.bidMachineDistributionExtension(action: Action<BidMachineDistributionVariantExtension>) {
            // Does nothing when this variant has no registered instance, because the lookup then
            // yields null.
            bidMachineDistributionExtension()?.let { action.execute(it) }
        }
    }
}
