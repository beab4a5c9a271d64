package app.servers

/**
 * The image values the backend sends for each country flag, kept as the backend encodes them.
 */
object EncodedStrings {
    const val russia = "cnVzc2lh"
    const val unitedStates = "dW5pdGVkIHN0YXRlcw=="
    const val singapore = "c2luZ2Fwb3Jl"
    const val australia = "YXVzdHJhbGlh"
    const val canada = "Y2FuYWRh"
    const val italy = "aXRhbHk="
    const val germany = "Z2VybWFueQ=="
    const val netherlands = "bmV0aGVybGFuZHM="
    const val spain = "c3BhaW4="
    const val finland = "ZmlubGFuZA=="
    const val france = "ZnJhbmNl"
    const val unitedKingdom = "dW5pdGVkIGtpbmdkb20="
    const val switzerland = "c3dpdHplcmxhbmQ="
    const val turkey = "dHVya2V5"
    const val japan = "amFwYW4="
    const val hongKong = "aG9uZyBrb25n"
}
