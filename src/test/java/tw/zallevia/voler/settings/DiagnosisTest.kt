package tw.zallevia.voler.settings

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.announcement.DiagnosisPrefs
import app.apikey.APIKeyInfo
import app.apikey.CredentialManager
import app.bookshelf.ui.BookshelfViewHolder
import app.controller.RepairResumeCoroutine
import app.repair.RepairAction
import app.repair.RepairSession
import app.repair.RepairSessionStore
import app.repair.RepairStage
import app.repair.RepairTrigger
import com.google.android.material.navigation.NavigationBarView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.ApiKeyRecord
import stubserver.StubServer
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.bg.BgStart
import tw.zallevia.voler.dev.AppStartShadow
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.fragments.DiagnosisFragment
import tw.zallevia.voler.MainActivity
import app.book.Finished
import app.book.FinishedResult
import app.repair.DiagnosisItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager

/** Job 10 (interrupted data repair) from the app's start against the stub server. */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [AppStartShadow::class])
class DiagnosisTest {
    companion object {
        const val USER = "reader@example.org"
        const val BLOCKED = "正在完成資料修復，請稍候再開啟書籍"

        /** The session an interrupted repair left, saved by the store as RepairManager saves it. */
        fun session(stage: RepairStage, cleared: Set<RepairAction>) =
            RepairSession(USER, RepairTrigger.FORCED, stage, System.currentTimeMillis(), true, 0, cleared)

        @JvmStatic @BeforeClass fun interruptedBeforeStart() {
            AppStartShadow.beforeOnCreate = { app ->
                RepairSessionStore.getInstance(DiagnosisPrefs(app)).saveSession(session(RepairStage.UPLOADED, setOf(RepairAction.ClearFootprints)))
            }
        }
    }

    private lateinit var server: StubServer
    private val app get() = TaiwanCloudLibraryApplication.instance
    private val store get() = RepairSessionStore.getInstance(DiagnosisPrefs(app))

    @After fun stop() = server.stop()

    /** Waits for the start's resume, points the app at the stub with a valid key and a rental, signs in and starts Main. */
    private fun startMain(): Activity {
        assertTrue(BgStart.until(20000) { store.loadSession() == null })
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        val key = "sk_" + java.util.UUID.randomUUID().toString().replace("-", "")
        APIKeyManager.getInstance()!!.saveApiKey(APIKeyInfo(key, 3600, 1, System.currentTimeMillis() / 1000, "high"))
        server.state.apiKeys[server.state.crypto.sha256Hex(key)] = ApiKeyRecord(key,
            CredentialManager.instance.getInstallationId(app), USER, server.state.data.activeKeyId, "high", server.state.now() + 3600)
        BgStart.rent(server, "EB0001")
        app.accountState.signIn(AccountType.Local, USER, USER, null, null)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup()
        var next: android.content.Intent? = null
        BgStart.until(8000) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
    }

    @Test fun interruptedRepairResumesAtStartAndBlocksOpeningABook() {
        // The Application's start resumed the session: cleared, evaluated, its record kept, the session gone.
        assertTrue(BgStart.until(20000) { store.loadSession() == null })
        assertTrue(DiagnosisPrefs(app).prefs.getString("repair_last_result_v1_$USER", null)!!.contains("\"trigger\":\"forced\""))
        val main = startMain()
        main.findViewById<NavigationBarView>(R.id.main_bottom_nav)!!.selectedItemId = R.id.tab_bookshelf
        val shelf = { (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_nav_host_container)!!
            .childFragmentManager.fragments.filterIsInstance<BookshelfFragment>().firstOrNull() }
        assertTrue(BgStart.until(25000) { shelf()?.viewModel?.booksLive?.value?.isNotEmpty() == true })
        val tap = {
            val list = shelf()!!.binding!!.bookList
            val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(0)) as BookshelfViewHolder
            adapter.bindViewHolder(holder, 0)
            holder.coverImage.performClick()
        }

        // The first tap downloads the rental; a downloaded book is what opening checks.
        tap()
        assertTrue(BgStart.until(20000) { app.mainDatabase.bookshelfDao().getByBookId("EB0001")?.key != null })
        BgStart.until(500) { false }
        // A repair under way (stage before CLEARED) refuses to open the book.
        store.saveSession(session(RepairStage.UPLOADED, setOf(RepairAction.ClearReadingLogQueue)))
        tap()
        assertEquals(BLOCKED, ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // Once the resume has finished it, the book opens in its reader.
        runBlocking { RepairResumeCoroutine().execute() }
        assertEquals(null, store.loadSession())
        // Signed in, the resume fetched everything again from the server: the run is recorded as completed.
        val record = DiagnosisPrefs(app).prefs.getString("repair_last_result_v1_$USER", null)!!
        assertTrue(record.contains("\"result\":\"completed\""))
        ShadowToast.reset()
        tap()
        assertNotEquals(BLOCKED, ShadowToast.getTextOfLatestToast())
        assertTrue(BgStart.until(8000) { shadowOf(app).nextStartedActivity?.component?.className == "tw.zallevia.voler.EpubViewerActivity" })
    }

    /** Starts Main and opens the diagnosis from the account tab's settings, as a user gets there (north's announcement first); Main and a wait for a Compose text. */
    private fun openDiagnosis(): Pair<MainActivity, (String) -> Boolean> {
        val main = startMain() as MainActivity
        BgStart.until(10000) { BgStart.tapCompose(main, "我知道了") }
        main.findViewById<com.google.android.material.navigation.NavigationBarView>(R.id.main_bottom_nav)!!.selectedItemId = R.id.tab_account
        BgStart.until(5000) { main.findViewById<android.view.View>(R.id.layout_settings)?.performClick() == true }
        assertTrue(BgStart.until(5000) { BgStart.tapCompose(main, "資料診斷與修復") })
        return main to { text: String -> BgStart.until(30000) { BgStart.composeNode(main, text) != null } }
    }

    /** Job 61: uploads that fail before the repair leave the decision to the user; 稍後再試 clears nothing. */
    @Test fun repairWithUnsentDataWaitsForTheUser() {
        val (main, shown) = openDiagnosis()
        assertTrue(shown("修復資料"))
        assertTrue(BgStart.tapCompose(main, "修復資料"))
        assertTrue(shown("開始修復"))
        // An open-book event that the stopped server can no longer take.
        val now = System.currentTimeMillis()
        app.mainDatabase.openBookPendingEventDao().insert(tw.zallevia.voler.database.openbook.OpenBookPendingEvent(0, USER, "north", USER, "EB0001", 1L, now, now, 0, 0, null, null))
        server.stop()
        assertTrue(BgStart.tapCompose(main, "開始修復"))
        // The run stops before clearing anything and asks what to do with the unsent data.
        assertTrue(shown("有資料尚未上傳"))
        assertTrue(BgStart.tapCompose(main, "稍後再試"))
        // Later: the decision is dropped, nothing is cleared, and the run is recorded as such.
        assertTrue(shown("未進行修復"))
        assertEquals(null, store.loadSession())
        assertTrue(RepairSessionStore.lookup.storage.prefs.getString("repair_last_result_v1_$USER", null)!!.contains("\"result\":\"not_cleared\""))
    }

    /** Job 61: the diagnosis runs its checks and shows its findings; the full report opens; a repair runs and shows its report. */
    @Test fun diagnosisShowsFindingsAndARepairReports() {
        val (main, shown) = openDiagnosis()
        assertTrue(shown("檢閱完整報告"))
        val fragment = main.supportFragmentManager.findFragmentById(R.id.main_nav_host_container)!!
            .childFragmentManager.fragments.filterIsInstance<DiagnosisFragment>().single()
        val finished = fragment.viewModel.status.value as FinishedResult
        // Every check gave a finding, and the screen shows the summary's headline.
        assertTrue(finished.result.findings.map { it.item }.containsAll(listOf(DiagnosisItem.LOGIN_STATUS, DiagnosisItem.API_KEY, DiagnosisItem.LAST_SYNC)))
        assertTrue(shown(finished.summary.headline))
        assertTrue(BgStart.tapCompose(main, "檢閱完整報告"))
        assertTrue(shown("複製報告"))
        assertTrue(BgStart.composeNode(main, finished.result.reportText) != null)
        // The report's button copies the full report text.
        assertTrue(BgStart.tapCompose(main, "複製報告"))
        val clip = (main.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        assertEquals(finished.result.reportText, clip.getItemAt(0).text.toString())
        assertTrue(shown("已複製"))
        main.getNavController().popBackStack()
        assertTrue(shown("修復資料"))
        assertTrue(BgStart.tapCompose(main, "修復資料"))
        assertTrue(shown("開始修復"))
        // Nothing here needs mending, so the repair is offered as a forced one, not as 0 items to repair.
        assertTrue(shown("檢查未發現問題"))
        // The confirmation lists what the repair will and will not do.
        assertTrue(shown("修復會") && shown("修復不會"))
        val last = { RepairSessionStore.lookup.storage.prefs.getString("repair_last_result_v1_$USER", null) }
        val before = last()
        assertTrue(BgStart.tapCompose(main, "開始修復"))
        // The repair ran to its end and its report is shown; the run is recorded for this account.
        assertTrue(BgStart.until(40000) { fragment.viewModel.result.value?.stateFlow?.value is Finished })
        assertTrue(shown((fragment.viewModel.result.value!!.stateFlow.value as Finished).report.headline))
        assertNotEquals(before, last())
        // 完成 closes the report and the overlay with it.
        assertTrue(BgStart.tapCompose(main, "完成"))
        assertTrue(BgStart.until(5000) { fragment.overlayView == null })
    }
}
