/*
 * Ordered stages of a settings-then-application write, each with its progress fraction; ERROR has
 * none.
 */
package com.galletra.cellclutch.viewmodel

enum class SettingsWriteProgress(val value: Double? = null) {
	SETTINGS_READ(1.0 / 6),
	SETTINGS_SEND(2.0 / 6),
	SETTINGS_SET(3.0 / 6),
	APP_READ(4.0 / 6),
	APP_SEND(5.0 / 6),
	APP_SET(6.0 / 6),
	ERROR(null);

	/**
	 * APP_SET and ERROR both yield null.
	 */
	fun next(): SettingsWriteProgress? = values()
														 .filter { it != ERROR }
														 .getOrNull(ordinal + 1)
}
