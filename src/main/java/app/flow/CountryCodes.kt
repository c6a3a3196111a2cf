/*
 * A fixed, ordered list of destination countries, each with a name, two-letter code, dial prefix
 * and icon name. United States comes first and the rest are alphabetical by name.
 */
package app.flow

/** The countries a fax can be sent to; the first one is shown until another is chosen. */
object CountryCodes {
    /**
     * As a data class, two entries are equal only when all four fields match. iconName is "flag_"
     * plus the lower-cased code, e.g. "AT" gives "flag_at". dialCode is not unique: United States
     * and Canada both use "+1", so a dial code alone cannot identify a country.
     */
    data class Country(val name: String, val code: String, val dialCode: String, val iconName: String) {
        /**
         * Gives text such as "Austria (+43)"; anything that renders entries through toString shows
         * this form.
         */
        override fun toString() = "$name ($dialCode)"
    }

    /**
     * Index 0 is the default country, so inserting an entry before it changes the default.
     */
    val countries: List<Country> = listOf(
        Country("United States", "US", "+1", "flag_us"),
        Country("Argentina", "AR", "+54", "flag_ar"),
        Country("Australia", "AU", "+61", "flag_au"),
        Country("Austria", "AT", "+43", "flag_at"),
        Country("Belgium", "BE", "+32", "flag_be"),
        Country("Brazil", "BR", "+55", "flag_br"),
        Country("Canada", "CA", "+1", "flag_ca"),
        Country("China", "CN", "+86", "flag_cn"),
        Country("Croatia", "HR", "+385", "flag_hr"),
        Country("Czech Republic", "CZ", "+420", "flag_cz"),
        Country("Denmark", "DK", "+45", "flag_dk"),
        Country("Finland", "FI", "+358", "flag_fi"),
        Country("France", "FR", "+33", "flag_fr"),
        Country("Germany", "DE", "+49", "flag_de"),
        Country("Greece", "GR", "+30", "flag_gr"),
        Country("Hungary", "HU", "+36", "flag_hu"),
        Country("India", "IN", "+91", "flag_in"),
        Country("Ireland", "IE", "+353", "flag_ie"),
        Country("Israel", "IL", "+972", "flag_il"),
        Country("Italy", "IT", "+39", "flag_it"),
        Country("Japan", "JP", "+81", "flag_jp"),
        Country("Mexico", "MX", "+52", "flag_mx"),
        Country("Netherlands", "NL", "+31", "flag_nl"),
        Country("New Zealand", "NZ", "+64", "flag_nz"),
        Country("Norway", "NO", "+47", "flag_no"),
        Country("Poland", "PL", "+48", "flag_pl"),
        Country("Portugal", "PT", "+351", "flag_pt"),
        Country("Serbia", "RS", "+381", "flag_rs"),
        Country("Slovakia", "SK", "+421", "flag_sk"),
        Country("Slovenia", "SI", "+386", "flag_si"),
        Country("South Africa", "ZA", "+27", "flag_za"),
        Country("South Korea", "KR", "+82", "flag_kr"),
        Country("Spain", "ES", "+34", "flag_es"),
        Country("Sweden", "SE", "+46", "flag_se"),
        Country("Switzerland", "CH", "+41", "flag_ch"),
        Country("Turkey", "TR", "+90", "flag_tr"),
        Country("United Kingdom", "GB", "+44", "flag_gb"),
    )
}
