package tw.zallevia.voler.bg

import android.app.Application
import android.app.Instrumentation
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import app.sync.RequestSigner
import app.sync.TimeSyncService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemClock
import tw.zallevia.voler.bg.BgStart.READER
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until
import tw.zallevia.voler.database.ChateauxDatabase
import tw.zallevia.voler.database.MainDatabase
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent
import tw.zallevia.voler.dev.AppStartShadow

/** What an older version left on the device before this start: plain credentials and account id, an open-book event waiting for its retry. */
@Implements(Instrumentation::class)
class LegacyStoreShadow : AppStartShadow() {
    @Implementation
    override fun callApplicationOnCreate(app: Application) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_user_id", READER).commit()
        ChateauxDatabase.getDatabase(app).bindingDao().add(Binding(READER, "north", "North", "N0001", "secret", null, null, 0, 0))
        val now = System.currentTimeMillis() / 1000
        MainDatabase.getDatabase(app).openBookPendingEventDao()
            .insert(OpenBookPendingEvent(0, READER, "north", "N0001", "EB0001", null, now, now, 1, Long.MAX_VALUE / 2, null, null))
        super.callApplicationOnCreate(app)
    }
}

/**
 * Job 9 from the app's start: the account id moves to the secure preferences, a binding and a
 * pending open-book event stored plain are re-encrypted ("kc1:") by BindingUpgradeCoroutine, the
 * binding still reads back plain, and the event later reaches the server with the site account id
 * the server knows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [LegacyStoreShadow::class])
class CredentialUpgradeTest {
    @Test fun plainStoredCredentialsAreSealedAtStartAndStillWork() {
        val server = AppStartShadow.server!!
        val session = BgStart.launch(server, signIn = false)
        assertNull(RequestSigner.preferences().getString("account_user_id", null))
        assertEquals(READER, RequestSigner.securePreferences().getString("account_user_id_secure", null))

        val bindings = app.chateauxDatabase.bindingDao()
        val events = app.mainDatabase.openBookPendingEventDao()
        assertTrue(until { bindings.getAll().single().sitePassword!!.startsWith("kc1:") && events.getAll().single().siteAccountId.startsWith("kc1:") })
        assertTrue(bindings.getAll().single().siteAccountId.startsWith("kc1:"))
        val opened = app.bindingRepository.getAll().single()
        assertEquals("N0001" to "secret", opened.siteAccountId to opened.sitePassword)

        session.run("account local $READER")
        BgStart.rent(server, "EB0001")
        // The old event's retry comes due.
        events.update(events.getAll().single().copy(nextRetryAt = 0))
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val net = cm.activeNetwork!!
        assertTrue(until(30000) {
            session.follow()
            events.getAll().singleOrNull()?.let {
                val due = it.nextRetryAt - TimeSyncService.getInstance().now()
                if (due > 0) ShadowSystemClock.advanceBy(Duration.ofSeconds(due + 1))
                shadowOf(cm).networkCallbacks.forEach { cb -> cb.onAvailable(net) }
            }
            events.getAll().isEmpty()
        })
        assertEquals("EB0001", server.state.openBookEvents.single()["bookId"])
    }
}
