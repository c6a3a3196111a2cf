package app.text

/** True when this product id names the period [period] ("week", "month1", "year"...). */
fun String.namesPeriod(period: String): Boolean = contains(period)
