/*
 * Nullable fields describing a public IP address, its ISP and location.
 */
package app.servers

data class PublicIPDetails(
    val ip: String?,
    val isp: String?,
    val city: String?,
    val countryName: String?
)
