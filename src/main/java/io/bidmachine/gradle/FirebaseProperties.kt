/*
 * Names of project properties and a credentials file name, kept as constants so every caller uses
 * the same spelling.
 */
package io.bidmachine.gradle

const val P_RUN_NUMBER = "runNumber"

const val P_TESTERS_GROUPS = "testersGroups"

const val P_SERVICE_CREDENTIALS = "service-credentials.json"
