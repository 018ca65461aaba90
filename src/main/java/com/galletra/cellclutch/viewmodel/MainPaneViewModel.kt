/*
 * Holds one observable flag for the main pane, starting true.
 */
package com.galletra.cellclutch.viewmodel

import javafx.beans.property.SimpleBooleanProperty

class MainPaneViewModel {
    val active = SimpleBooleanProperty(true)
}
