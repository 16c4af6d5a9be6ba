/*
 * One form serves both sign-in and registration. state.registering switches the mode and adds the
 * code row and the password rule. The field values are rememberSaveable, so they survive
 * configuration changes. Toggling the mode keeps what was typed. Every input and button is
 * disabled while state.loading is set. In register mode the main button also needs state.codeSent,
 * which follows from a sendCode call.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sign-in with email and password; in register mode the account is created with the code that
 * sendCode mails. The errors the app maps show through AppState.error.
 */
@Composable
fun LoginScreen(state: AppState) {
    // Seeds the field with the last account email, or an empty string when there is none. Later
    // changes to accountEmail do not overwrite what was typed.
    var email by rememberSaveable { mutableStateOf(state.accountEmail ?: "") }
    var password by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    val reg = state.registering
    // A single flag that locks the fields and buttons during any request.
    val idle = !state.loading
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(48.dp))
        Text(S.get(S.appName), color = FF.text, fontSize = 28.sp, fontWeight = FontWeight.Medium)
        Text(S.get(S.tagline), color = FF.textDim, fontSize = 14.sp)
        Spacer(Modifier.height(32.dp))
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), enabled = idle, singleLine = true,
            label = { Text(S.get(S.email)) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), enabled = idle, singleLine = true,
            label = { Text(S.get(S.password)) }, visualTransformation = PasswordVisualTransformation(),
            supportingText = if (reg) ({ Text(S.get(S.passwordRule)) }) else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
        if (reg) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(code, { code = it }, Modifier.weight(1f), enabled = idle, singleLine = true,
                    label = { Text(S.get(S.emailCode)) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // Only requires a non-blank email. Any format checking is left to sendCode.
                OutlinedButton(onClick = { state.sendCode(email) }, enabled = idle && email.isNotBlank()) { Text(S.get(S.sendCode)) }
            }
        }
        Spacer(Modifier.height(20.dp))
        // Both modes share this button. register also needs the code, while login uses only email
        // and password.
        Button(
            onClick = { if (reg) state.register(email, password, code) else state.login(email, password) },
            enabled = idle && email.isNotBlank() && password.isNotEmpty() && (!reg || (state.codeSent && code.isNotBlank())),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While loading, a small ring is drawn before the label inside the button.
            if (state.loading) { PendingRing(16.dp, FF.bg); Spacer(Modifier.width(8.dp)) }
            // The signing-in label shows only in sign-in mode. Register mode keeps the register
            // label even while loading.
            Text(S.get(if (state.loading && !reg) S.signingIn else if (reg) S.register else S.signIn))
        }
        // Switching mode is blocked during a request. The code typed so far is kept for the next
        // time register mode is shown.
        TextButton(onClick = { state.toggleRegister() }, enabled = idle) {
            Text(S.get(if (reg) S.haveAccount else S.noAccount), color = FF.focus)
        }
    }
}
