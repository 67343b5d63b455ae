// Stand-in for Firebase App Distribution's Gradle plugin, which no registry here serves.
package com.google.firebase.appdistribution.gradle.tasks

import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import org.gradle.api.DefaultTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.provider.Property
import org.gradle.api.tasks.TaskAction

abstract class UploadDistributionTask : DefaultTask() {
    abstract val groups: Property<String>
    abstract val serviceCredentialsFile: Property<String>

    /**
     * This stub only prints the groups and credentials, while Firebase App Distribution uploads
     * the build.
     */
    @TaskAction
    fun upload() = println("Would upload to ${groups.orNull} with ${serviceCredentialsFile.orNull}")
}

class AppDistributionPlugin : Plugin<Project> {
    override fun apply(project: Project) = project.extensions.getByType(ApplicationAndroidComponentsExtension::class.java).onVariants {
        project.tasks.register("appDistributionUpload" + it.name.replaceFirstChar(Char::titlecase), UploadDistributionTask::class.java)
    }
}
