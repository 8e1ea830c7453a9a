/*
 * Shows an agent's commission summary as one card in a lazy list: three commission values, the
 * rate sentence, an optional minimum withdrawal line and one action button. Values come from the
 * agent, and withdrawal and KYC details come from AgentUiState. One KYC flag decides the warning
 * text, the button's callback and its label together, so the three always agree.
 */
package com.telmetro.app.ui.agent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.AgentDto
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Muted as muted

/**
 * Commission summary card; a null agent or missing fields show placeholders rather than hiding the
 * card.
 */
internal class CommissionTabCardItem(
    private val agent: AgentDto?,
    private val state: AgentUiState,
    private val onOpenKyc: () -> Unit,
    private val onWithdraw: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(Modifier.padding(16.dp)) {
                // Each value takes weight 1f, so the row splits its width into three equal
                // columns.
                Row(verticalAlignment = Alignment.Top) {
                    // A missing agent or commission shows "—" in each value, not zero.
                    SmallValue("Earned", agent?.commission?.earned ?: "—", Modifier.weight(1f))
                    SmallValue("Paid to you", agent?.commission?.paid ?: "—", Modifier.weight(1f))
                    SmallValue("Ready to withdraw", agent?.commission?.availableToWithdraw ?: "—", Modifier.weight(1f), true)
                }
                // With no agent or no rate, this reads as 0%.
                Text(
                    "You earn ${agent?.commissionPercent ?: 0}% of what your hosts earn from calls. The admin sets this rate.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 10.dp)
                )
                // A null or blank minimum leaves this line out entirely rather than showing an
                // empty value.
                state.withdrawals?.minimum?.takeIf { it.isNotBlank() }?.let {
                    Text("Minimum withdrawal: $it", color = muted, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(12.dp))
                // This is true only when KYC data exists and says canWithdraw is false. A null
                // withdrawals or null kyc gives null == true, which is false, so the card does not
                // block withdrawal.
                val kycBlocks = state.withdrawals?.kyc?.let { !it.canWithdraw } == true
                if (kycBlocks) {
                    val kycStatus = state.withdrawals?.kyc?.status
                    // Only the exact status "pending" gets the waiting message. Any other status,
                    // null included, asks the agent to complete KYC.
                    val message = when (kycStatus) {
                        "pending" -> "Your KYC is being checked. You can withdraw once it is approved."
                        else -> "Complete your KYC to withdraw. Money is paid only to the bKash or Nagad number in your approved KYC."
                    }
                    Text(
                        message,
                        color = busy,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                }
                // The button stays disabled until withdrawals has loaded. While blocked by KYC it
                // opens the KYC flow instead of starting a withdrawal.
                Button(
                    onClick = if (kycBlocks) onOpenKyc else onWithdraw,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brand),
                    enabled = state.withdrawals != null
                ) {
                    // The label uses the same flag as onClick, so the text matches the action the
                    // press will run.
                    with(CommissionButtonLabel(needsKyc = kycBlocks)) { invoke() }
                }
            }
        }
    }
}
