/*
 * Opens the application's log folder or its newest log file with the desktop's default handler,
 * resolving both paths under the user's home directory.
 */
package com.galletra.cellclutch.viewmodel

import java.awt.Desktop
import java.io.File

class HelpMenuViewModel {

    fun openLogDir() {
        Desktop.getDesktop().open(File(System.getProperty(USER_HOME_PROPERTY), LOG_DIR))
    }

    fun openLatestLogFile() {
        Desktop.getDesktop().open(File(System.getProperty(USER_HOME_PROPERTY), LATEST_LOG_FILE))
    }

    companion object {
        private const val USER_HOME_PROPERTY = "user.home"
        private const val LOG_DIR = ".cellclutch/logs"
        /**
         * Built from LOG_DIR, so moving that folder moves this file too.
         */
        private const val LATEST_LOG_FILE = "$LOG_DIR/cellclutch.latest.log"
    }
}
