package app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.announcement.DismissAction
import app.theme.ColorPalette
import app.util4.ShowClickableButton

// Kind 0 draws a repair card with a title and bulleted entries, kind 1 the two repair page buttons.
class RepairComposableLambda {
	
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
		repairState: U.W_2,
	) {
		// Kind 1 takes payload as the later-retry callback and state as the repair state given to
		// DismissAction.
		kind = 1
		this.tint = tint
		payload = sessionId
		state = repairState
	}
	
	constructor(
		sessionId: String,
		entries: List<String>,
		tint: Color,
	) {
		// Kind 0 takes payload as the card title and state as the bullet entry list.
		kind = 0
		payload = sessionId
		state = entries
		this.tint = tint
	}
	
	@Composable
	operator fun invoke(scope: Any) {
		when (kind) {
			0 -> {
				val title = payload as String
				val entries = state as List<String>
				Text(
					text = title,
					color = ColorPalette.titleColor,
					fontSize = 15.sp,
					fontWeight = T0.k.h,
				)
				for (entry in entries) {
					Row(verticalAlignment = g0.b_2.m) {
						Text(
							text = "●",
							modifier = Modifier.padding(top = 5.dp),
							color = tint,
							fontSize = 10.sp,
						)
						Spacer(Modifier.width(10.dp))
						Text(
							text = entry,
							color = ColorPalette.bodyColor,
							fontSize = 16.sp,
						)
					}
				}
			}
			else -> {
				// Kind 1 needs a row scope here, and the cast throws for any other scope.
				val rowScope = scope as F.f0_2
				val repairModifier = rowScope.a()
				// remember keeps one DismissAction across recompositions instead of building a new
				// one each pass.
				val onRepair =
					remember {
						DismissAction(state as U.W_2, 5)
					}
				ShowClickableButton(
					text = "仍要修復",
					hasBackground = false,
					modifier = repairModifier,
					textColor = tint,
					onClick = onRepair,
				)
				ShowClickableButton(
					text = "稍後再試",
					hasBackground = true,
					modifier = rowScope.a(),
					onClick = payload as () -> Unit,
				)
			}
		}
	}
}
