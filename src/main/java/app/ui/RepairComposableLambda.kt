package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.actions.StateLambda
import app.binding.AppColors
import app.compose.ComposerCalls
import app.util4.ActionButton

// Kind 0 draws a repair card with a title and bulleted entries, kind 1 the two repair page buttons.
class RepairComposableLambda : (Any?, Any?, Any?) -> Any {
	
	/**
	 * This is fixed by the constructor used, and it decides how payload and state are cast in
	 * invoke.
	 */
	private val kind: Int
	private val tint: Color
	private val payload: Any?
	private val state: Any?
	
	constructor(
		tint: Color,
		sessionId: () -> Unit,
		repairState: MutableState<Boolean>,
	) {
		// Kind 1 takes payload as the later-retry callback and state as the repair state given to
		// StateLambda.
		kind = 1
		this.tint = tint
		payload = sessionId
		state = repairState
	}
	
	constructor(
		sessionId: String,
		entries: List<*>,
		tint: Long,
	) {
		// Kind 0 takes payload as the card title and state as the bullet entry list.
		kind = 0
		payload = sessionId
		state = entries
		this.tint = Color(tint.toULong())
	}
	
	override operator fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
		val composer = composerArg as Composer
		when (kind) {
			0 -> {
				val title = payload as String
				val entries = state as List<*>
				ComposerCalls.text(
					title, null, AppColors.textSecondary, 15f, FontWeight.SemiBold, false, composer, 0
				)
				for (entry in entries) {
					// Row(verticalAlignment = CenterVertically) { bullet, 10 dp, entry }
					val rowPolicy = ComposerCalls.rowPolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
					ComposerCalls.startNode(composer, rowPolicy, Modifier)
					ComposerCalls.text(
						"●", Modifier.padding(top = 5.dp), tint.value.toLong(), 10f, null, false, composer, 0
					)
					ComposerCalls.spacer(Modifier.width(10.dp), composer)
					ComposerCalls.text(
						entry.toString(), null, AppColors.textPrimary, 16f, null, false, composer, 0
					)
					composer.endNode()
				}
			}
			else -> {
				// Kind 1 needs a row scope here, and the cast throws for any other scope.
				val rowScope = scope as RowScope
				val repairModifier = with(rowScope) { Modifier.weight(1f) }
				// remember keeps one StateLambda across recompositions instead of building a new
				// one each pass; kind 5 shows the confirm dialog.
				composer.startReplaceGroup(-1262543290)
				var onRepair = composer.rememberedValue()
				if (onRepair == Composer.Empty) {
					onRepair = StateLambda(state as MutableState<Boolean>, 5)
					composer.updateRememberedValue(onRepair)
				}
				composer.endReplaceGroup()
				ActionButton(
					"仍要修復", false, repairModifier, tint.value.toLong(), onRepair as Function0<Unit>, composer, 0, 0
				)
				ActionButton(
					"稍後再試", true, with(rowScope) { Modifier.weight(1f) }, 0L, payload as Function0<Unit>, composer, 0, 8
				)
			}
		}
		return Unit
	}
}
