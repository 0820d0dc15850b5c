package zyx.unico.sdk.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.databinding.ActivityWebJsBinding

/** A web page with its title, JavaScript on. */
class WebJSActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebJSActivity::class.java).putExtra("url", url).putExtra("title", title))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWebJsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.title.text = intent.getStringExtra("title")
        binding.back.setOnClickListener { finish() }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
