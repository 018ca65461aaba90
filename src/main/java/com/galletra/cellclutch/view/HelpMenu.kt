/*
 * Builds the Help menu from four items whose labels are bound to strings from the bundle, so each
 * label updates whenever its binding changes. The log actions hand work to the view model on new
 * background threads. The license and about actions open dialogs on the JavaFX thread.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.Dependency
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.viewmodel.HelpMenuViewModel
import com.sun.javafx.application.HostServicesDelegate
import javafx.event.EventHandler
import javafx.scene.control.Menu
import javafx.scene.control.MenuItem
import javafx.scene.control.SeparatorMenuItem
import kotlin.concurrent.thread
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Help menu displayed in the top [MainMenuBar].
 */
class HelpMenu(
  bundle: MessageBundle,
  viewModel: HelpMenuViewModel,
  aboutDialog: AboutDialog,
  hostServices: HostServicesDelegate,
  deps: List<Dependency>
) : Menu() {

  /**
   * Opens the log directory through the view model. The item is only wired here and added to the
   * menu in init.
   */
  private val openLogDir = MenuItem().apply {
    textProperty().bind(bundle.stringBinding("label.OpenLogDir"))
    graphic = SizedFontIcon(FontAwesomeSolid.FOLDER)
    // Off the JavaFX thread: on Linux, AWT's Desktop.open waits on the GTK lock that thread holds.
    onAction = EventHandler { thread { viewModel.openLogDir() } }
  }
  private val openLatestLogFile = MenuItem().apply {
    textProperty().bind(bundle.stringBinding("label.OpenLatestLogFile"))
    graphic = SizedFontIcon(FontAwesomeSolid.FILE_ALT)
    // Runs on its own new thread for the same reason as openLogDir, so a slow open never blocks
    // the UI.
    onAction = EventHandler { thread { viewModel.openLatestLogFile() } }
  }
  private val openSourceLicenses = MenuItem().apply {
    textProperty().bind(bundle.stringBinding("label.OpenSourceLicenses"))
    graphic = SizedFontIcon(FontAwesomeSolid.COPYRIGHT)
    // A new LicensesDialog is built on every click, so its table and icons are reloaded each time.
    onAction = EventHandler { LicensesDialog(hostServices, bundle, deps).show() }
  }
  private val about = MenuItem().apply {
    textProperty().bind(bundle.stringBinding("label.About"))
    graphic = SizedFontIcon(FontAwesomeSolid.QUESTION_CIRCLE)
    // Unlike the licenses dialog, this reuses the single AboutDialog passed in, so any state it
    // keeps survives between openings.
    onAction = EventHandler { aboutDialog.show() }
  }

  init {
    textProperty().bind(bundle.stringBinding("label.Help"))
    // The list order is the menu order: the separator splits the two log items from the license
    // and about items.
    items.addAll(openLogDir, openLatestLogFile, SeparatorMenuItem(), openSourceLicenses, about)
  }
}
