package app.random

import app.epub.web.SyncStore
import java.util.Random

// random/RandomProvider

internal class RandomProvider : AbstractJavaRandom() {

	// Holder that supplies the Random instance on each access
	private val randomHolder = SyncStore(8)

	/**
	 * Casts whatever the holder returns, so a non-Random value throws ClassCastException.
	 */
	override fun random(): Random = randomHolder.get() as Random
}
