package app.apikey

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.sync.TimeSyncService
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.security.APIKeyManager
import tw.zallevia.voler.security.SecureStorage
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.UUID

// apikey/CredentialManager

internal class CredentialManager private constructor() {

	companion object {

		// Singleton instance
		private val INSTANCE = CredentialManager()

		@JvmStatic
		val instance: CredentialManager
			get() = INSTANCE

		/**
		 * Logs locally and to Crashlytics; the exception is recorded only when it is non-null.
		 */
		@JvmStatic
		fun logError(message: String, e: Exception?) {
			Log.w("BindingCredentialCipher", message)
			FirebaseCrashlytics.getInstance().also {
				it.log(message)
				e?.run { it.recordException(this) }
			}
		}
	}

	/**
	 * Volatile so the lock-free read in getInstallationId sees the value once it is published.
	 */
	@Volatile
	private var cachedInstallationId: String? = null

	/**
	 * 獲取或生成 Installation ID。
	 * Installation ID 是應用程式實例的唯一標識符，在首次安裝後生成。
	 *
	 * 使用 Double-Checked Locking 確保正確的同步。
	 *
	 */
	fun getInstallationId(context: Context): String {
		// 先檢查快取（無鎖）
		cachedInstallationId?.let { return it }

		// 同步創建過程
		synchronized(this) {
			// 再次檢查，防止重複創建
			cachedInstallationId?.let { return it }

			// If the master key or encrypted prefs can't be created, plain private prefs under the
			// same file name are used, so the ID still persists.
			val encryptedPrefs: SharedPreferences = try {
				// 使用加密存儲方式
				val masterKey = MasterKey.Builder(context).apply {
					// The key scheme is set on the builder before build, so the master key reflects
					// its settings.
					setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
				}.build()
				EncryptedSharedPreferences.create(
					context,
					"security_prefs",
					masterKey,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
				)
			} catch (e: Exception) {
				Log.e(
					"InstallationIDManager",
					"Failed to create EncryptedSharedPreferences, falling back to regular prefs",
					e
				)
				context.getSharedPreferences(
					"security_prefs",
					Context.MODE_PRIVATE
				)
			}

			// 嘗試讀取現有的 Installation ID
			val existingId = encryptedPrefs.getString("security_installation_id", null)
			val id = if (existingId == null) {
				// 檢查舊的存儲（向後兼容）
				val oldPrefs = SecureStorage(context)
				val oldId = oldPrefs.prefs.getString("installation_id", null)

				// A blank legacy value counts as absent and leads to a fresh UUID.
				if (oldId != null && !oldId.isBlank()) {
					// 發現舊的 ID，遷移到新的存儲
					encryptedPrefs.edit().apply {
						putString("security_installation_id", oldId)
						// 如果沒有記錄首次發現時間，現在記錄
						if (!encryptedPrefs.contains("installation_first_seen"))
							putLong("installation_first_seen", TimeSyncService.lock.timeSource().now())
						apply()
					}
					// 清除舊存儲
					oldPrefs.prefs.edit().apply {
						remove("installation_id")
						apply()
					}

					Log.i(
						"InstallationIDManager",
						"Migrated legacy Installation ID to security prefs: $oldId"
					)
					oldId
				} else {
					// 沒有找到現有的 ID，生成新的
					UUID.randomUUID().toString().also { newId ->
						// 存儲到偏好設置中
						encryptedPrefs.edit().apply {
							putString("security_installation_id", newId)
							// 記錄首次發現時間
							putLong(
								"installation_first_seen",
								TimeSyncService.lock.timeSource().now()
							)
							apply()
						}

						Log.i(
							"InstallationIDManager",
							"Generated new Installation ID: $newId"
						)
					}
				}
			} else  // 找到現有的 ID
			{
				Log.d(
					"InstallationIDManager",
					"Loaded existing Installation ID: $existingId"
				)
				existingId
			}

			// Cached inside the lock so later calls skip storage entirely.
			cachedInstallationId = id

			return id
		}
	}

	/**
	 * 初始化 APIKeyManager。
	 *
	 * @param context Application context
	 */
	fun initApiKeyManager(context: TaiwanCloudLibraryApplication) {
		// Only initialize if not already initialized
		if (APIKeyManager.instance == null) {
			synchronized(this) {
				// Rechecked under the lock so two threads can't both construct APIKeyManager.
				if (APIKeyManager.instance == null) {
					APIKeyManager.instance = APIKeyManager(context.applicationContext)
					Log.i("APIKeyManager", "APIKeyManager initialized")
				}
			}
		}
	}
}
