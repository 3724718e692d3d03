/*
 * Runs the license screen: it binds the views, formats the key field as the user types, and passes
 * the email and key to the injected licenseManager when Activate is tapped. The isPro flow
 * collected in onCreate drives updateUI, which switches between the activation form and the pro
 * info panel. Deactivation also calls updateUI(false) directly. All view fields are lateinit and
 * set in onCreate, so the other methods must not run before it.
 */
package com.garderen.dexworkspace

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LicenseActivity : Hilt_LicenseActivity() {

    /**
     * Filled in by Hilt; read only from listeners and coroutines set up in onCreate.
     */
    @Inject
    lateinit var licenseManager: LicenseManager

    private lateinit var etEmail: EditText
    private lateinit var etKey: EditText
    private lateinit var btnActivate: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var layoutProInfo: View
    private lateinit var tvProStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)

        etEmail = findViewById(R.id.etEmail)
        etKey = findViewById(R.id.etKey)
        btnActivate = findViewById(R.id.btnActivate)
        progressBar = findViewById(R.id.progressBar)
        layoutProInfo = findViewById(R.id.layoutProInfo)
        tvProStatus = findViewById(R.id.tvProStatus)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        
        setupKeyFormatter()
        
        // Both fields are read at click time, so the key still holds the dashes the formatter
        // inserted.
        btnActivate.setOnClickListener { 
            handleActivation(etEmail.text.toString(), etKey.text.toString())
        }

        findViewById<Button>(R.id.btnBuyPro).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-download.example/#download"))
            startActivity(intent)
        }

        findViewById<Button>(R.id.btnDeactivate).setOnClickListener {
            // The UI reset and toast run only after deactivate returns; the isPro collector may
            // also call updateUI again.
            lifecycleScope.launch {
                licenseManager.deactivate()
                updateUI(false)
                Toast.makeText(this@LicenseActivity, "Deactivated", Toast.LENGTH_SHORT).show()
            }
        }

        // Collects for as long as the activity's lifecycleScope lives, reapplying the visibility
        // state on every emitted value.
        lifecycleScope.launch {
            licenseManager.isPro.collect { isPro ->
                updateUI(isPro)
            }
        }
    }

    private fun setupKeyFormatter() {
        etKey.addTextChangedListener(object : TextWatcher {
            // Set while this watcher rewrites the text, because setText fires afterTextChanged
            // again; without it the rewrite would recurse.
            private var isUpdating = false
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                if (isUpdating) return
                isUpdating = true
                
                // Example: typing "ab12-cd3" becomes "AB12CD3", then "AB12-CD3" after chunking.
                val str = s.toString().replace("-", "").uppercase()
                val formatted = str.chunked(4).joinToString("-")
                
                // Limit to 24 characters, dashes included
                val finalStr = if (formatted.length > 24) formatted.take(24) else formatted
                
                etKey.setText(finalStr)
                // Places the cursor at the end of the rewritten text after each change.
                etKey.setSelection(finalStr.length)
                
                isUpdating = false
            }
        })
    }

    /**
     * Shows either the inputs, buy button and subtitle or the pro panel, never both at once.
     */
    fun updateUI(isPro: Boolean) {
        if (isPro) {
            etEmail.visibility = View.GONE
            etKey.visibility = View.GONE
            btnActivate.visibility = View.GONE
            findViewById<View>(R.id.btnBuyPro).visibility = View.GONE
            layoutProInfo.visibility = View.VISIBLE
            findViewById<View>(R.id.tvLicenseSubtitle).visibility = View.GONE
        } else {
            etEmail.visibility = View.VISIBLE
            etKey.visibility = View.VISIBLE
            btnActivate.visibility = View.VISIBLE
            findViewById<View>(R.id.btnBuyPro).visibility = View.VISIBLE
            layoutProInfo.visibility = View.GONE
            findViewById<View>(R.id.tvLicenseSubtitle).visibility = View.VISIBLE
        }
    }

    private fun handleActivation(email: String, key: String) {
        // Disabled before launching so repeated taps cannot start a second activation while one is
        // pending.
        btnActivate.isEnabled = false
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            // Waits one second before activate, keeping the progress bar visible at least that
            // long.
            delay(1000)
            val result = licenseManager.activate(email, key)
            // Restored for every result, so a failed attempt leaves the form usable for a retry.
            progressBar.visibility = View.GONE
            btnActivate.isEnabled = true

            when (result) {
                // The form is not hidden here; only the isPro collector calls updateUI(true).
                ActivationResult.SUCCESS -> {
                    Toast.makeText(this@LicenseActivity, "Pro Activated! ✓", Toast.LENGTH_LONG).show()
                }
                ActivationResult.INVALID_KEY -> {
                    Toast.makeText(this@LicenseActivity, "Invalid License Key", Toast.LENGTH_SHORT).show()
                }
                ActivationResult.INVALID_EMAIL -> {
                    Toast.makeText(this@LicenseActivity, "Please enter a valid email", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
