/*
 * Builds a throwaway Android application project for tests and for main. exampleProject wipes a
 * fixed directory and writes a local.properties that points at an empty SDK folder. It then
 * applies the Android, stub App Distribution and BidMachine plugins and adds the BidMachine
 * extension to release variants only. Last, it steps the project through evaluation by hand.
 * runTask runs a task and its dependencies in this process, without Gradle's scheduler.
 */
package io.bidmachine.gradle

import com.android.build.api.dsl.ApplicationExtension
import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.google.firebase.appdistribution.gradle.tasks.AppDistributionPlugin
import io.bidmachine.gradle.BidMachineDistributionVariantExtension.Companion.bidMachineDistributionExtension
import io.bidmachine.gradle.BidMachineDistributionVariantExtension.Companion.registerBidMachineDistributionExtension
import org.gradle.api.Task
import org.gradle.api.internal.TaskInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.tasks.TaskExecutionOutcome
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import kotlin.system.exitProcess

/** Stands in for Gradle, and is the user's build script. */
fun main(args: Array<String>) {
    // Arguments that start with -P become properties. All other arguments are task names, run in
    // order.
    val (properties, tasks) = args.partition { it.startsWith("-P") }
    // Gradle's memory manager thread never ends.
    exitProcess(runCatching {
        // Splits at the first equals sign, so -Pa=b=c gives key a and value b=c.
        val project = exampleProject(properties.associate { it.drop(2).substringBefore('=') to it.substringAfter('=') })
        tasks.forEach { runTask(project.tasks.getByName(it)) }
    }.onFailure(Throwable::printStackTrace).fold({ 0 }, { 1 }))
}

fun exampleProject(properties: Map<String, String>, distribution: Boolean = true, crashlytics: Boolean = true): ProjectInternal {
    // Deleted first, so each call starts from an empty directory at the same path.
    val dir = File("target/example").absoluteFile.apply { deleteRecursively(); resolve("sdk").mkdirs() }
    dir.resolve("local.properties").writeText("sdk.dir=$dir/sdk")
    val project = ProjectBuilder.builder().withProjectDir(dir).build() as ProjectInternal
    // Set as extra properties before the plugins are applied, so findProperty in the plugin finds
    // them.
    properties.forEach(project.extensions.extraProperties::set)
    project.plugins.apply("com.android.application")
    project.plugins.apply(AppDistributionPlugin::class.java)
    project.plugins.apply("io.bidmachine.gradle.distribution")
    project.extensions.getByType(ApplicationExtension::class.java).apply {
        namespace = "example"
        compileSdk = 34
        defaultConfig.versionName = "1.0"
    }
    project.extensions.getByType(ApplicationAndroidComponentsExtension::class.java).apply {
        // Only release gets the extension, so the BidMachine plugin leaves debug alone.
        beforeVariants(selector().withBuildType("release")) { it.registerBidMachineDistributionExtension() }
        onVariants { variant ->
            variant.bidMachineDistributionExtension {
                it.enableDistribution = distribution
                it.enableCrashlytics = crashlytics
            }
            // Stands in for the Crashlytics upload.
            project.tasks.register("uploadCrashlyticsMappingFile" + variant.name.replaceFirstChar(Char::titlecase))
        }
    }
    // project.evaluate() fails here.
    project.state.run {
        // Steps through the evaluation states by hand and then broadcasts afterEvaluate, which is
        // when the Android plugin runs its variant callbacks and registers tasks.
        toBeforeEvaluate()
        toEvaluate()
        toAfterEvaluate()
        project.projectEvaluationBroadcaster.afterEvaluate(project, this)
        configured()
    }
    return project
}

fun runTask(task: Task) {
    task as TaskInternal
    // Runs dependencies first, depth first. Nothing records which tasks have already run, so a
    // task reached twice runs twice.
    task.taskDependencies.getDependencies(task).forEach(::runTask)
    if (!task.onlyIf.isSatisfiedBy(task)) return println("${task.path} SKIPPED")
    println(task.path)
    // Parent directories are created first because the actions write straight to their output
    // files.
    task.outputs.files.forEach { it.parentFile.mkdirs() }
    task.actions.forEach { it.execute(task) }
    task.state.setOutcome(TaskExecutionOutcome.EXECUTED)
    // Prints each output file's text after the actions, which is how main shows versions.txt.
    task.outputs.files.forEach { println(it.readText()) }
}
