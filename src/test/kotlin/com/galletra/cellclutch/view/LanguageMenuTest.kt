/*
 * Checks that choosing a language in LanguageMenu relabels text bound to MessageBundle and
 * reformats a week label and a DoubleSpinner. It also checks that every translation file has the
 * same keys as the base file. The first test switches to German and then back to English through
 * the menu's radio items.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.DoubleSpinner
import java.util.Locale
import java.util.Properties
import javafx.application.Platform
import javafx.beans.property.SimpleObjectProperty
import javafx.scene.control.Label
import javafx.scene.control.RadioMenuItem
import kotlin.test.Test
import kotlin.test.assertEquals
import org.threeten.extra.YearWeek

class LanguageMenuTest {

    @Test
    fun `choosing a language and then English again relabels what is bound to the bundle, and redraws dates and numbers`() {
        try { Platform.startup {} } catch (_: IllegalStateException) { }
        val default = Locale.getDefault()
        try {
            val bundle = MessageBundle().apply { locale = Locale.ENGLISH }
            val label = Label().apply { textProperty().bind(bundle.stringBinding("label.About")) }
            // Reads the text as soon as the locale changes, as a shown label's skin does.
            label.textProperty().addListener { _, _, _ -> }
            // As the service information shows the repair week, which the tool reports after the label is made.
            val week = SimpleObjectProperty<YearWeek>()
            val weekLabel = Label().apply { textProperty().bind(bundle.yearWeekFormat(week)) }
            week.value = YearWeek.of(2024, 12)
            assertEquals("Week of Mar 18, 2024", weekLabel.text)
            val spinner = DoubleSpinner(bundle, 0.0, 10.0, 2.5)
            val items = LanguageMenu(bundle).items.filterIsInstance<RadioMenuItem>()
            // Selecting the radio item is what sets bundle.locale. The expected texts come from
            // the properties files rather than from literals.
            items.first { it.text == "German" }.isSelected = true
            assertEquals(Locale.GERMAN, bundle.locale)
            assertEquals(properties("_de").getProperty("label.About"), label.text)
            assertEquals("KW 12/2024", weekLabel.text)
            // Under German, 2.5 is shown with a decimal comma and three fraction digits.
            assertEquals("2,500", spinner.editor.text)
            // Once the menu is in German, the English item carries its German label, so it is
            // found through the _de file.
            items.first { it.text == properties("_de").getProperty("label.English") }.isSelected = true
            assertEquals(properties("").getProperty("label.About"), label.text)
        } finally {
            // The default locale is restored in finally so that locale changes made here do not
            // reach other tests.
            Locale.setDefault(default)
        }
    }

    @Test
    fun `every translation holds exactly the base file's keys`() {
        val keys = properties("").stringPropertyNames()
        // English is skipped because its messages live in the base file, which has no suffix.
        MessageBundle.supportedLocales.filter { it != Locale.ENGLISH }.forEach {
            assertEquals(keys, properties("_${it.language}").stringPropertyNames(), it.language)
        }
    }

    private fun properties(suffix: String) = Properties().apply {
        LanguageMenuTest::class.java.classLoader.getResourceAsStream("bundle/Messages$suffix.properties")!!.reader().use { load(it) }
    }
}
