package io.wellanor.modulo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.wellanor.modulo.R
import io.wellanor.modulo.model.VersionSupport

/**
 * Shown in a cleared task when the server no longer supports this version. The session is already
 * gone; the only way on is the store listing.
 */
class UpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        findViewById<TextView>(R.id.tv_title).text =
                "Version ${VersionSupport.CurrentVersion.name} is no longer supported. Please update the app to continue."

        findViewById<Button>(R.id.btn_update).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }
}
