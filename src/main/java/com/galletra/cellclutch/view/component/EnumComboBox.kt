/*
 * A ComboBox listing every constant of an enum. Each constant is labelled by the id function, or
 * else by a bundle message, or else by its own name. The build factory takes the enum class from
 * the reified type.
 */
package com.galletra.cellclutch.view.component

import com.galletra.cellclutch.model.MessageBundle
import javafx.scene.control.ComboBox
import javafx.util.StringConverter

class EnumComboBox<T : Enum<T>>(
    clazz: Class<T>,
    initial: T,
    bundle: MessageBundle?,
    id: ((T) -> Number?)?
) : ComboBox<T>() {
    companion object {
        inline fun <reified T : Enum<T>> build(
            initial: T,
            bundle: MessageBundle? = null,
            noinline id: ((T) -> Number?)? = null
        ) = EnumComboBox(T::class.java, initial, bundle, id)
    }

    init {
        converter = object : StringConverter<T>() {
            override fun toString(obj: T?) = obj?.let {
                // A null id result falls back to the bundle, where for a constant FAST of enum
                // Mode the key is label.Mode.FAST.
                id?.invoke(it)?.toString()
                    ?: if (bundle != null) bundle.getMessage("label.${it.declaringJavaClass.simpleName}.${it.name}")
                    else it.name
            }

            override fun fromString(string: String?) = null
        }

        items.addAll(*clazz.enumConstants)
        selectionModel.select(initial)

        // Refill the items so their labels are rendered again in the new locale
        bundle?.localeProperty?.addListener { _ ->
            val backup: T? = value
            items.clear()
            items.addAll(*clazz.enumConstants)
            value = backup
        }
    }
}
