/*
 * Logs the chosen version name and code at debug level. It warns when the build was started
 * without the run-number project property.
 */
package io.bidmachine.gradle.versionInfo

import io.bidmachine.gradle.P_RUN_NUMBER
import org.gradle.api.Project

class VersionInfoLogging {

    fun log(project: Project, versionName: String, versionCode: Int?) {
        project.logger.debug("[Distribution] Setting versionName: $versionName")

        // The branch depends only on whether the property is present, not on whether versionCode
        // is null.
        if (project.properties.containsKey(P_RUN_NUMBER)) {
            project.logger.debug("[Distribution] Setting versionCode: $versionCode")
        } else {
            project.logger.warn("[Distribution] No '$P_RUN_NUMBER' property found, using default versionCode: 1")
            project.logger.warn("[Distribution] To set a custom versionCode, add '$P_RUN_NUMBER' when running the build")
        }
    }
}
