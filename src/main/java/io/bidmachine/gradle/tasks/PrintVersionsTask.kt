/*
 * Gradle task that writes the version name, and the version code when one is set, to one output
 * file as KEY=value lines. Both values are lazy properties, so they are read only when the task
 * runs.
 */
package io.bidmachine.gradle.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.gradle.internal.extensions.stdlib.capitalized

abstract class PrintVersionsTask : DefaultTask() {

    @get:Input
    abstract val versionName: Property<String>

    @get:Optional
    @get:Input
    abstract val versionCode: Property<Int>

    @get:OutputFile
    abstract val outputFile: RegularFileProperty

    @TaskAction
    fun taskAction() {
        outputFile.get().asFile.writeText(
            buildString {
                append("VERSION_NAME=${versionName.get()}\n")
                // @Optional lets versionCode stay unset, and then the file holds only the
                // VERSION_NAME line.
                versionCode.orNull?.let { append("VERSION_CODE=$it\n") }
            }
        )
    }

    companion object {
        const val INTERMEDIATES_DIR = "print_versions"

        /**
         * With no variant the bare base name is returned; with "release" the result is
         * bidmachinePrintVersionsRelease.
         */
        fun name(variant: String? = null): String = "bidmachinePrintVersions" + variant?.capitalized().orEmpty()
    }
}
