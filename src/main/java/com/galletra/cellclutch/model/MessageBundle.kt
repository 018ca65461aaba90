/*
 * Holds the current UI locale in an observable property and turns message keys into text from the
 * "bundle.Messages" resource bundle for that locale. Setting the locale checks it against a fixed
 * supported list, then updates both the property and the JVM default locale. String bindings
 * depend on that property, so bound UI text recomputes whenever the locale changes. A missing key
 * is logged and replaced by placeholder text instead of throwing.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.util.CZECH
import com.galletra.cellclutch.util.DUTCH
import com.galletra.cellclutch.util.HUNGARIAN
import com.galletra.cellclutch.util.POLISH
import com.galletra.cellclutch.util.ROMANIAN
import com.galletra.cellclutch.util.SLOVAK
import com.galletra.cellclutch.util.SLOVENIAN
import com.galletra.cellclutch.util.SPANISH
import java.text.MessageFormat
import java.time.DayOfWeek
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.MissingResourceException
import java.util.ResourceBundle
import java.util.concurrent.Callable
import javafx.beans.binding.Bindings
import javafx.beans.binding.StringBinding
import javafx.beans.property.ObjectProperty
import javafx.beans.property.SimpleObjectProperty
import mu.KotlinLogging
import org.threeten.extra.YearWeek

private val logger = KotlinLogging.logger {}

class MessageBundle {
    val localeProperty: SimpleObjectProperty<Locale> = SimpleObjectProperty<Locale>()
    var locale: Locale
        get() = localeProperty.get()
        set(value) {
            // Any locale outside supportedLocales throws IllegalArgumentException before any state
            // changes.
            require(supportedLocales.contains(value))
            localeProperty.set(value)
            // Later code that reads Locale.getDefault therefore follows the chosen locale too.
            Locale.setDefault(value)
        }

    companion object {
        val supportedLocales = listOf(
            Locale.ENGLISH,
            Locale.GERMAN,
            Locale.CHINESE,
            CZECH,
            SPANISH,
            Locale.FRENCH,
            HUNGARIAN,
            Locale.ITALIAN,
            DUTCH,
            POLISH,
            ROMANIAN,
            SLOVAK,
            SLOVENIAN
        )

        private const val BUNDLE_NAME = "bundle.Messages"

        private val fallbackLocale = Locale.ENGLISH

        private fun fallbackMessage(key: String) = "Message key '$key' does not exist!"
    }

    init {
        // Goes through the checked setter, so the property always holds a supported locale once
        // construction finishes.
        locale = getDefaultLocale()
    }

    private fun getDefaultLocale(): Locale {
        // Only the language is kept, so a system locale of de-AT becomes de, which is supported,
        // while pt-BR becomes pt, which is not, so English is used.
        val defaultLocale = removeCountry(Locale.getDefault())
        return if (supportedLocales.contains(defaultLocale)) {
            defaultLocale
        } else {
            fallbackLocale
        }
    }

    private fun removeCountry(locale: Locale): Locale {
        return Locale.forLanguageTag(locale.language)
    }

    fun stringBinding(key: String): StringBinding {
        return Bindings.createStringBinding(Callable { this.getMessage(key) }, localeProperty)
    }

    fun getMessage(key: String): String {
        return try {
            // The bundle is looked up on every call with the current locale.
            ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key)
        } catch (ex: MissingResourceException) {
            logger.warn("Failed to find message for key '$key'", ex)
            fallbackMessage(key)
        }
    }

    fun yearWeekFormat(yearWeek: ObjectProperty<YearWeek>): StringBinding {
        val msg = this.stringBinding("label.CalendarWeek")
        // A null week makes the binding's value null. Formatted at each recompute, so it follows
        // the week and the locale.
        val date = { yearWeek.get()?.let {
            // English shows the week's Monday as a medium localized date; every other locale shows
            // the week number and week-based year joined by a slash.
            if (locale == Locale.ENGLISH) {
                it.atDay(DayOfWeek.MONDAY)
                    .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH))
            } else {
                it.atDay(DayOfWeek.MONDAY).format(DateTimeFormatter.ofPattern("ww/YYYY", locale))
            }
        } }
        return Bindings.createStringBinding(Callable {
            // The label text is used as a MessageFormat pattern with the date as argument 0; msg
            // is a dependency, so the label also refreshes on a locale change.
            date()?.let { MessageFormat.format(msg.get(), it) }
        },
            msg, yearWeek
        )
    }
}
