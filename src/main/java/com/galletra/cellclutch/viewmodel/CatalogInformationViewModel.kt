/*
 * Exposes the catalog data of the currently identified tool as JavaFX properties for display. One
 * private property holds the matching catalog entry, and every public property is bound to a
 * binding over it, so they all change together when a new tool is identified. Tool identification
 * events from the repository select that entry from the catalog list by tool type and ident
 * number. The six measurement properties also depend on unitSystem, which starts from the stored
 * preference and then follows later changes to it, so each measurement re-reads the metric or
 * imperial field of the same entry.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.CatalogModel
import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.PreferencesSpec
import com.galletra.cellclutch.model.enums.CatalogConfig
import com.galletra.cellclutch.model.enums.CatalogDrive
import com.galletra.cellclutch.model.enums.CatalogToolType
import com.galletra.cellclutch.model.enums.UnitSystem
import com.galletra.cellclutch.model.find
import com.uchuhimo.konf.Config

import javafx.beans.binding.Bindings.createDoubleBinding
import javafx.beans.binding.Bindings.createIntegerBinding
import javafx.beans.binding.Bindings.createObjectBinding
import javafx.beans.binding.Bindings.createStringBinding
import javafx.beans.property.SimpleDoubleProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty

/**
 * conf is read once for the initial unit system; catalog is kept by the identification observer
 * and searched again on every identification event.
 */
class CatalogInformationViewModel(
    conf: Config,
    lwRepository: LiveWireRepository,
    catalog: List<CatalogModel>
) {

    /**
     * Null until the first identification event, and again whenever an event carries no tool;
     * while it is null, the text and enum properties read null and the numeric ones read 0 or 0.0.
     */
    private val catalogModel = SimpleObjectProperty<CatalogModel>()
    val unitSystem = SimpleObjectProperty(conf[PreferencesSpec.unitSystem])
    /**
     * The public properties here are bound, so calling set on them throws; they change only
     * through catalogModel or unitSystem.
     */
    val model = SimpleStringProperty().apply {
        bind(
            createStringBinding(
                { catalogModel.value?.model },
                catalogModel
            )
        )
    }
    val config: SimpleObjectProperty<CatalogConfig> = SimpleObjectProperty<CatalogConfig>().apply {
        bind(
            createObjectBinding(
                { catalogModel.value?.config },
                catalogModel
            )
        )
    }
    val toolType: SimpleObjectProperty<CatalogToolType> = SimpleObjectProperty<CatalogToolType>().apply {
        bind(
            createObjectBinding(
                { catalogModel.value?.toolType },
                catalogModel
            )
        )
    }
    val speedMin = SimpleIntegerProperty().apply {
        bind(
            createIntegerBinding(
                { catalogModel.value?.speedMin ?: 0 },
                catalogModel
            )
        )
    }
    val speedMax = SimpleIntegerProperty().apply {
        bind(
            createIntegerBinding(
                { catalogModel.value?.speedMax ?: 0 },
                catalogModel
            )
        )
    }
    val calcSpeedMin = SimpleIntegerProperty().apply {
        bind(
            createIntegerBinding(
                { catalogModel.value?.calcSpeedMin ?: 0 },
                catalogModel
            )
        )
    }
    /**
     * Unlike the other speed values, calcSpeedMax is converted with toInt() before it feeds the
     * integer binding.
     */
    val calcSpeedMax = SimpleIntegerProperty().apply {
        bind(
            createIntegerBinding(
                { catalogModel.value?.calcSpeedMax?.toInt() ?: 0 },
                catalogModel
            )
        )
    }
    /**
     * Values are not converted between units; a separate catalog field is read for each system.
     * For example, switching unitSystem from METRIC to IMPERIAL re-runs this binding, which then
     * returns torqueMinFtLb, or 0.0 if that field, the entry or the unit system is null.
     */
    val torqueMin = SimpleDoubleProperty().apply {
        bind(
            createDoubleBinding(
                {
                    when (unitSystem.value) {
                        UnitSystem.METRIC -> catalogModel.value?.torqueMinNm
                        UnitSystem.IMPERIAL -> catalogModel.value?.torqueMinFtLb
                        null -> null
                    } ?: 0.0
                },
                catalogModel,
                unitSystem
            )
        )
    }
    val torqueMax = SimpleDoubleProperty().apply {
        bind(
            createDoubleBinding(
                {
                    when (unitSystem.value) {
                        UnitSystem.METRIC -> catalogModel.value?.torqueMaxNm
                        UnitSystem.IMPERIAL -> catalogModel.value?.torqueMaxFtLb
                        null -> null
                    } ?: 0.0
                },
                catalogModel,
                unitSystem
            )
        )
    }
    val weight = SimpleDoubleProperty().apply {
        bind(
            createDoubleBinding(
                {
                    when (unitSystem.value) {
                        UnitSystem.METRIC -> catalogModel.value?.weightKg
                        UnitSystem.IMPERIAL -> catalogModel.value?.weightLb
                        null -> null
                    } ?: 0.0
                },
                catalogModel,
                unitSystem
            )
        )
    }
    val length = SimpleDoubleProperty().apply {
        bind(
            createDoubleBinding(
                {
                    when (unitSystem.value) {
                        UnitSystem.METRIC -> catalogModel.value?.lengthMm
                        UnitSystem.IMPERIAL -> catalogModel.value?.lengthIn
                        null -> null
                    } ?: 0.0
                },
                catalogModel,
                unitSystem
            )
        )
    }
    val sideToCenter = SimpleDoubleProperty().apply {
        bind(createDoubleBinding(
            {
                when (unitSystem.value) {
                    UnitSystem.METRIC -> catalogModel.value?.sideToCenterMm
                    UnitSystem.IMPERIAL -> catalogModel.value?.sideToCenterIn
                    null -> null
                } ?: 0.0
            },
            catalogModel,
            unitSystem
        ))
    }
    val height = SimpleDoubleProperty().apply {
        bind(
            createDoubleBinding(
                {
                    when (unitSystem.value) {
                        UnitSystem.METRIC -> catalogModel.value?.heightMm
                        UnitSystem.IMPERIAL -> catalogModel.value?.heightIn
                        null -> null
                    } ?: 0.0
                },
                catalogModel,
                unitSystem
            )
        )
    }
    val drive = SimpleObjectProperty<CatalogDrive>().apply {
        bind(
            createObjectBinding(
                { catalogModel.value?.drive },
                catalogModel
            )
        )
    }

    init {
        // Each identification event replaces the entry: a null event clears it, and otherwise the
        // result of catalog.find for the event's tool type and ident number is stored, which
        // re-evaluates every binding above.
        lwRepository.toolIdentObservers.add { newValue ->
            catalogModel.set(newValue?.let { catalog.find(it.toolType, it.toolIdentNr) })
        }
        // Registers a handler on the preference item so that unitSystem keeps following the
        // preference after construction, since conf was read only once.
        PreferencesSpec.unitSystem.run {
            onSet { value ->
                unitSystem.setOnChange(value)
            }
        }
    }
}
