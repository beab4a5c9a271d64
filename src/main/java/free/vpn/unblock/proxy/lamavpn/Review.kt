package free.vpn.unblock.proxy.lamavpn

import android.app.Activity
import android.os.Bundle
import android.widget.Button

/**
 * Asks the user to rate the app after a connected session; its button closes it.
 */
class Review : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)
        findViewById<Button>(R.id.btClose).setOnClickListener { finish() }
    }
}
