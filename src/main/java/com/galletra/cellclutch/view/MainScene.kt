package com.galletra.cellclutch.view

import javafx.scene.Scene

/**
 * The javafx [Scene] holding the [MainPane].
 */
class MainScene(mainPane: MainPane) : Scene(mainPane)
