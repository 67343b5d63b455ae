/*
 * Gives each Android application variant that carries the BidMachine distribution extension a
 * version code and a version name ending in the current Git branch. It also makes that variant's
 * App Distribution and Crashlytics upload tasks run only when the extension allows them. One
 * branch-resolving task is registered per project. Its output file is read through a provider, so
 * the file is read only when a version name is asked for. Variants without the extension get no
 * version change, print task or upload setup.
 */
package io.bidmachine.gradle

import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import io.bidmachine.gradle.BidMachineDistributionVariantExtension.Companion.bidMachineDistributionExtension
import io.bidmachine.gradle.appdistribution.uploadDistributionTaskName
import io.bidmachine.gradle.crashlytics.uploadMappingFileTaskName
import io.bidmachine.gradle.tasks.PrintVersionsTask
import io.bidmachine.gradle.tasks.ResolveGitBranchNameTask
import io.bidmachine.gradle.versionInfo.VersionInfo
import io.bidmachine.gradle.versionInfo.VersionInfoLogging
import org.gradle.api.Plugin
import org.gradle.api.Project

class BidMachineDistributionPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val buildDir = project.layout.buildDirectory
        val branch = project.tasks.register(ResolveGitBranchNameTask.name(), ResolveGitBranchNameTask::class.java) {
            it.outputFile.set(buildDir.file("intermediates/${ResolveGitBranchNameTask.INTERMEDIATES_DIR}/branch.txt"))
            // The task is never up to date, so it writes the branch file again on every run and
            // never reuses an old branch.
            it.outputs.upToDateWhen { false }
        }.flatMap { it.outputFile }.map { it.asFile.readText() }

        project.extensions.getByType(ApplicationAndroidComponentsExtension::class.java).onVariants { variant ->
            val extension = variant.bidMachineDistributionExtension() ?: return@onVariants
            // Computed once per variant and set on every output of that variant.
            val versionCode = VersionInfo().getVersionCode(project.findProperty(P_RUN_NUMBER))
            for (output in variant.outputs) {
                output.versionCode.set(versionCode)
                // The configured name is read now, before the next line replaces the property with
                // a provider. With 1.0 configured and the branch main, the output becomes
                // 1.0-main.
                val versionName = output.versionName.orNull.orEmpty()
                output.versionName.set(branch.map {
                    VersionInfo().getVersionName(versionName, "-$it").also { name -> VersionInfoLogging().log(project, name, versionCode) }
                })
            }

            project.tasks.register(PrintVersionsTask.name(variant.name), PrintVersionsTask::class.java) {
                // Wired to the first output's providers, so the task sees the branch-suffixed name
                // set above.
                it.versionName.set(variant.outputs.first().versionName)
                it.versionCode.set(variant.outputs.first().versionCode)
                it.outputFile.set(buildDir.file("intermediates/${PrintVersionsTask.INTERMEDIATES_DIR}/${variant.name}/versions.txt"))
            }
            // The task is matched by name with configureEach instead of being looked up, so no
            // failure occurs if it is registered later or not at all.
            project.tasks.named { it == uploadDistributionTaskName(variant.name) }.configureEach {
                // The lambda reads the extension only when Gradle checks the condition.
                it.onlyIf { extension.enableDistribution }
                // Set by property name, so this code needs no compile-time reference to the upload
                // task's class.
                it.setProperty("groups", project.findProperty(P_TESTERS_GROUPS))
                it.setProperty("serviceCredentialsFile", project.findProperty(P_SERVICE_CREDENTIALS))
            }
            project.tasks.named { it == uploadMappingFileTaskName(variant.name) }.configureEach { it.onlyIf { extension.enableCrashlytics } }
        }
    }
}
