/*
 * Acts as a no-argument function that returns one shared service chosen by index: 0 MainDatabase,
 * 1 ChateauxDatabase, 2 BindingRepository, 3 ActivityDatabase, any other value AccountState.
 */
package app.controller

import app.apikey.BindingCredentialCipher
import app.sync.AccountState
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.ActivityDatabase
import tw.zallevia.voler.database.ChateauxDatabase
import tw.zallevia.voler.database.MainDatabase
import tw.zallevia.voler.database.binding.BindingRepository

class ServiceFactory<T>(
		private val application: TaiwanCloudLibraryApplication,
		private val index: Int ) :
		() -> T {
	/**
	 * This is a computed getter, so every invoke() evaluates it again; index 2 reads
	 * application.chateauxDatabase, so that database must be obtainable first.
	 */
	private val result: Any?
		get() {
			return when (index) {
				0 -> {
					val obj = TaiwanCloudLibraryApplication.instance
					MainDatabase.getDatabase(application)
				}

				1 -> {
					val obj = TaiwanCloudLibraryApplication.instance
					ChateauxDatabase.getDatabase(application)
				}

				2 -> {
					val obj = TaiwanCloudLibraryApplication.instance
					BindingRepository(
						application.chateauxDatabase.bindingDao(),
						BindingCredentialCipher.cacheLazy.value
					)
				}

				3 -> {
					val obj = TaiwanCloudLibraryApplication.instance
					ActivityDatabase.getDatabase(application)
				}

				else -> {
					val obj = TaiwanCloudLibraryApplication.instance
					AccountState(
						application.applicationContext
					)
				}
			}
		}

	/**
	 * The cast is unchecked, so a T that does not match the index shows up as ClassCastException
	 * where the caller uses the value.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun invoke(): T = result as T
}
