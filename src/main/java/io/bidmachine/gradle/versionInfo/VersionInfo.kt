/*
 * Builds a version name with an optional suffix, such as "1.2" plus "-rc" giving "1.2-rc", and
 * parses an integer code from a run number.
 */
package io.bidmachine.gradle.versionInfo

class VersionInfo {
    fun getVersionName(versionName: String, postfixVersionName: String?): String {
        return buildString {
            append(versionName)
            if (!postfixVersionName.isNullOrBlank()) append(postfixVersionName)
        }
    }

    /**
     * Null gives null; a non-numeric run number makes toInt throw.
     */
    fun getVersionCode(runNumber: Any?): Int? =
        runNumber?.toString()?.toInt()
}
