/*
 * Builds the JavaFX menu that picks the interface language and writes the choice into the shared
 * MessageBundle. Each of the thirteen radio items takes its label from a bundle binding and shows
 * a flag image. An item starts checked when its locale equals the bundle's current one. Checking
 * an item sets the bundle's locale. All items share one ToggleGroup, so a click goes from the
 * item's selected property through its listener to bundle.locale, and the group unchecks whichever
 * item was checked before.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.CZECH
import com.galletra.cellclutch.util.DUTCH
import com.galletra.cellclutch.util.HUNGARIAN
import com.galletra.cellclutch.util.POLISH
import com.galletra.cellclutch.util.ROMANIAN
import com.galletra.cellclutch.util.SLOVAK
import com.galletra.cellclutch.util.SLOVENIAN
import com.galletra.cellclutch.util.SPANISH
import java.util.Locale
import javafx.scene.control.Menu
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.ToggleGroup
import javafx.scene.image.Image
import javafx.scene.image.ImageView

class LanguageMenu(private val bundle: MessageBundle) : Menu() {
    /**
     * Kotlin runs property initializers top to bottom, so these flag images are loaded before the
     * items below build ImageViews from them; moving any item above its flag would pass a
     * not-yet-assigned image. `use` closes each classpath stream once Image has read it.
     */
    private val flagUs = javaClass.classLoader.getResourceAsStream("png/flags/us.png").use { Image(it) }
    private val flagDe = javaClass.classLoader.getResourceAsStream("png/flags/de.png").use { Image(it) }
    private val flagCn = javaClass.classLoader.getResourceAsStream("png/flags/cn.png").use { Image(it) }
    private val flagCz = javaClass.classLoader.getResourceAsStream("png/flags/cz.png").use { Image(it) }
    private val flagEs = javaClass.classLoader.getResourceAsStream("png/flags/es.png").use { Image(it) }
    private val flagFr = javaClass.classLoader.getResourceAsStream("png/flags/fr.png").use { Image(it) }
    private val flagHu = javaClass.classLoader.getResourceAsStream("png/flags/hu.png").use { Image(it) }
    private val flagIt = javaClass.classLoader.getResourceAsStream("png/flags/it.png").use { Image(it) }
    private val flagNl = javaClass.classLoader.getResourceAsStream("png/flags/nl.png").use { Image(it) }
    private val flagPl = javaClass.classLoader.getResourceAsStream("png/flags/pl.png").use { Image(it) }
    private val flagRo = javaClass.classLoader.getResourceAsStream("png/flags/ro.png").use { Image(it) }
    private val flagSk = javaClass.classLoader.getResourceAsStream("png/flags/sk.png").use { Image(it) }
    private val flagSi = javaClass.classLoader.getResourceAsStream("png/flags/si.png").use { Image(it) }


    /**
     * The initial isSelected is set before the listener is attached, so checking the item for the
     * current locale at construction does not write that locale back into the bundle. Matching
     * uses Locale equality, which also compares country and variant: a bundle locale of English
     * with a US country matches no item, and the menu opens with nothing checked.
     */
    private val english: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.English"))
        graphic = ImageView(flagUs)
        isSelected = bundle.locale == Locale.ENGLISH
        // Only a change to true acts. When the group unchecks the previous item, that item's
        // listener sees false and does nothing, so one click makes exactly one assignment to
        // bundle.locale.
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = Locale.ENGLISH
        }
    }
    private val german: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.German"))
        graphic = ImageView(flagDe)
        isSelected = bundle.locale == Locale.GERMAN
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = Locale.GERMAN
        }
    }
    /**
     * This item and the ones after it repeat the English pattern, each with its own label key,
     * flag and locale constant; a new language needs all four of these lines plus an entry in
     * toggles.
     */
    private val chinese: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Chinese"))
        graphic = ImageView(flagCn)
        isSelected = bundle.locale == Locale.CHINESE
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = Locale.CHINESE
        }
    }
    private val czech: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Czech"))
        graphic = ImageView(flagCz)
        isSelected = bundle.locale == CZECH
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = CZECH
        }
    }
    private val spanish: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Spanish"))
        graphic = ImageView(flagEs)
        isSelected = bundle.locale == SPANISH
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = SPANISH
        }
    }
    private val french: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.French"))
        graphic = ImageView(flagFr)
        isSelected = bundle.locale == Locale.FRENCH
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = Locale.FRENCH
        }
    }
    private val hungarian: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Hungarian"))
        graphic = ImageView(flagHu)
        isSelected = bundle.locale == HUNGARIAN
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = HUNGARIAN
        }
    }
    private val italian: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Italian"))
        graphic = ImageView(flagIt)
        isSelected = bundle.locale == Locale.ITALIAN
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = Locale.ITALIAN
        }
    }
    private val dutch: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Dutch"))
        graphic = ImageView(flagNl)
        isSelected = bundle.locale == DUTCH
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = DUTCH
        }
    }
    private val polish: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Polish"))
        graphic = ImageView(flagPl)
        isSelected = bundle.locale == POLISH
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = POLISH
        }
    }
    private val romanian: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Romanian"))
        graphic = ImageView(flagRo)
        isSelected = bundle.locale == ROMANIAN
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = ROMANIAN
        }
    }
    private val slovak: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Slovak"))
        graphic = ImageView(flagSk)
        isSelected = bundle.locale == SLOVAK
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = SLOVAK
        }
    }
    private val slovenian: RadioMenuItem = RadioMenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Slovenian"))
        graphic = ImageView(flagSi)
        isSelected = bundle.locale == SLOVENIAN
        selectedProperty().addListener { _, _, new ->
            if (new) bundle.locale = SLOVENIAN
        }
    }
    /**
     * This order is the order the items appear in the menu, because init adds this list to items
     * unchanged.
     */
    private val toggles = listOf(
        english,
        german,
        chinese,
        czech,
        spanish,
        french,
        hungarian,
        italian,
        dutch,
        polish,
        romanian,
        slovak,
        slovenian
    )

    /**
     * This block comes after every property above, so toggles and all its items already exist when
     * it runs.
     */
    init {
        // The menu's own title follows the bundle binding in the same way as the item labels.
        textProperty().bind(bundle.stringBinding("label.Language"))
        items.addAll(toggles)
        // The group is not kept in a field; each item records the group it joined, which is enough
        // for the group to keep at most one item checked.
        ToggleGroup().toggles.addAll(toggles)
    }
}
