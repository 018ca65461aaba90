package com.galletra.cellclutch.view

import javafx.scene.control.MenuBar

/**
 * The main menu displayed at the top of the [MainPane].
 */
class MainMenuBar(
  fileMenu: FileMenu,
  editMenu: EditMenu,
  toolMenu: ToolMenu,
  languageMenu: LanguageMenu,
  helpMenu: HelpMenu
) : MenuBar(fileMenu, editMenu, toolMenu, languageMenu, helpMenu) {

  /**
   * Only the file and tool menus get this bar as their owner.
   */
  init {
    fileMenu.owner = this
    toolMenu.owner = this
  }
}
