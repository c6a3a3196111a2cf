/*
 * Records the running Application in a static field, configures the RevenueCat Purchases client at
 * startup, and provides app-private folders for fax pages and sent faxes, creating them when
 * missing.
 */
package si.evlarix.faxapp

import android.app.Application
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import java.io.File

class FaxAppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this

        Purchases.configure(
            PurchasesConfiguration
                .Builder(this, "REVENUECAT_API_KEY_PLACEHOLDER")
                .appUserID(null)
                .observerMode(true)
                .build()
        )
    }

    companion object {
        /**
         * Assigned in onCreate; reading it through getInstance before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: FaxAppApplication

        fun getInstance(): FaxAppApplication {
            return INSTANCE
        }

        /**
         * Repeated calls return the same path under filesDir; the folder is created only by a call
         * that finds it absent.
         */
        fun getFaxPagesDir(): File{
            val dir = File(getInstance().filesDir, "fax_pages")
            if(!dir.exists()){
                dir.mkdirs()
            }
            return dir
        }

        fun getSentFaxesDir(): File{
            val dir = File(getInstance().filesDir, "sent_faxes")
            if(!dir.exists()){
                dir.mkdirs()
            }
            return dir
        }
    }
}
