/*
 * Gradle task that asks Git for the checked-out branch and stores the name in its output file. It
 * fails the build if Git writes anything to its error stream.
 */
package io.bidmachine.gradle.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

abstract class ResolveGitBranchNameTask : DefaultTask() {

    @get:OutputFile
    abstract val outputFile: RegularFileProperty

    @TaskAction
    fun taskAction() {
        val process = ProcessBuilder("git", "rev-parse", "--abbrev-ref", "HEAD").start()
        val error = process.errorStream.readBytes().decodeToString()
        // Any non-blank stderr text, even a warning, stops the task, and that text goes into the
        // exception message.
        if (error.isNotBlank()) {
            throw GradleException("Cannot resolve Git branch name: $error")
        } else {
            // The trim keeps Git's trailing newline out of the file; in a detached HEAD state Git
            // prints HEAD here.
            val branch = process.inputStream.readBytes().decodeToString().trim()
            outputFile.get().asFile.writeText(branch)
            logger.debug("[Distribution] Resolved Git branch name: $branch")
        }
    }

    companion object {
        const val INTERMEDIATES_DIR = "git_branch"

        fun name(): String = "bidmachineResolveGitBranchName"
    }
}
