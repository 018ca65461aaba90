package com.galletra.cellclutch.view.component

import javafx.scene.control.CheckBox

/**
 * fire() and setSelected still change the state. Only arming is suppressed.
 */
class UnarmedCheckBox: CheckBox {
    constructor() : super()
    constructor(text: String) : super(text)

    // Never enters the armed state
    override fun arm() {}
}
