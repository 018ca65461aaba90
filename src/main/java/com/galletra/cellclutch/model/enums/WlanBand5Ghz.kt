package com.galletra.cellclutch.model.enums

/** Sub-band selector for the A/5 GHz WLAN mode. */
enum class WlanBand5Ghz { UNII_1, UNII_2, UNII_2_EXT, UNII_3 }
