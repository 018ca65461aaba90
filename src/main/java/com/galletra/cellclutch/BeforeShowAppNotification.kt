package com.galletra.cellclutch

import javafx.application.Preloader

/**
 * A message for the Preloader notifyPreloader method that indicates that the
 * main app is about to show
 */
internal object BeforeShowAppNotification : Preloader.PreloaderNotification
