package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.util3.FragmentUtils
import androidx.navigation.ActionOnlyNavDirections
import tw.zallevia.voler.R

/** The settings' last section: links to file management, support, contact us, diagnosis and about. */
object QueueStore {
    @Composable
    fun Content(navController: NavController) {
        Column(modifier = Modifier.padding(top = 20.dp)) {
            Text(text = "其他", style = MaterialTheme.typography.titleMedium)
            Card(modifier = Modifier.padding(top = 10.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(modifier = Modifier.padding(horizontal = 10.dp)) {
                    Link(navController, "檔案管理", R.id.action_optionFragment_to_fileManagementFragment)
                    HorizontalDivider()
                    Link(navController, "服務支援", R.id.action_optionFragment_to_supportFragment)
                    HorizontalDivider()
                    Link(navController, "聯絡我們", R.id.action_optionFragment_to_contactUsFragment)
                    HorizontalDivider()
                    Link(navController, "資料診斷與修復", R.id.action_optionFragment_to_diagnosisFragment)
                    HorizontalDivider()
                    Link(navController, "關於", R.id.action_optionFragment_to_aboutFragment)
                }
            }
        }
    }

    @Composable
    private fun Link(navController: NavController, label: String, actionId: Int) {
        TextButton(onClick = { FragmentUtils.safeNavigate(navController, ActionOnlyNavDirections(actionId)) }) {
            Text(label)
        }
    }
}
