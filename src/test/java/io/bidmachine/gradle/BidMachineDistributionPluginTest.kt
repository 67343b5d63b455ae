/*
 * Tests the plugin with exampleProject and runTask. The versions helper runs the release print
 * task and returns the text of its versions.txt. The other tests check task names, onlyIf results
 * and the values copied onto the upload task. The branch test asks Git for the current branch, so
 * it must run inside a Git checkout.
 */
package io.bidmachine.gradle

import com.google.firebase.appdistribution.gradle.tasks.UploadDistributionTask
import io.bidmachine.gradle.appdistribution.uploadDistributionTaskName
import io.bidmachine.gradle.tasks.PrintVersionsTask
import io.bidmachine.gradle.tasks.ResolveGitBranchNameTask
import org.gradle.api.internal.TaskInternal
import org.junit.Assert.assertEquals
import org.junit.Test

class BidMachineDistributionPluginTest {

    private fun versions(vararg properties: Pair<String, String>) = exampleProject(mapOf(*properties)).run {
        runTask(tasks.getByName("bidmachinePrintVersionsRelease"))
        file("build/intermediates/print_versions/release/versions.txt").readText()
    }

    @Test
    fun `public names`() {
        assertEquals("appDistributionUploadFreeRelease", uploadDistributionTaskName("freeRelease"))
        assertEquals("bidmachinePrintVersions", PrintVersionsTask.name())
        assertEquals("bidmachineResolveGitBranchName", ResolveGitBranchNameTask.name())
    }

    @Test
    fun `versions come from runNumber and the Git branch`() {
        val branch = ProcessBuilder("git", "rev-parse", "--abbrev-ref", "HEAD").start().inputStream.reader().readText().trim()
        // With the branch main, this expects VERSION_NAME=1.0-main and then VERSION_CODE=42.
        // Without runNumber, the second call expects only the name line.
        assertEquals("VERSION_NAME=1.0-$branch\nVERSION_CODE=42\n", versions(P_RUN_NUMBER to "42"))
        assertEquals("VERSION_NAME=1.0-$branch\n", versions())
    }

    @Test(expected = NumberFormatException::class)
    fun `a non-numeric runNumber fails`() {
        versions(P_RUN_NUMBER to "x")
    }

    @Test
    fun `uploads follow their switches, unregistered variants are left alone`() {
        // Each pair turns one switch off, so each upload gate is checked once open and once
        // closed.
        for ((distribution, crashlytics) in listOf(true to false, false to true)) {
            val project = exampleProject(mapOf(P_TESTERS_GROUPS to "qa", P_SERVICE_CREDENTIALS to "creds.json"), distribution, crashlytics)
            val tasks = listOf("appDistributionUploadRelease", "uploadCrashlyticsMappingFileRelease", "appDistributionUploadDebug", "bidmachinePrintVersionsDebug")
                .map { project.tasks.findByName(it) as TaskInternal? }
            // Debug has no BidMachine extension, so its upload task keeps an onlyIf that passes
            // and it has no print task, which shows here as null.
            assertEquals(listOf(distribution, crashlytics, true, null), tasks.map { it?.onlyIf?.isSatisfiedBy(it) })
            (tasks.first() as UploadDistributionTask).run { assertEquals(listOf("qa", "creds.json"), listOf(groups.get(), serviceCredentialsFile.get())) }
        }
    }
}
