package zyx.unico.sdk.main.chatup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountManager
import app.api.ApiCallback
import app.base.BaseActivity
import app.databinding.ActivityChatUpCoverListBinding
import app.jallalix.CoverViewHolder
import zyx.unico.sdk.bean.ChatUpCoverBean

/** The pictures and videos a member may show with her chat-ups: tap one to see it, tick one to choose it. */
class ChatUpCoverListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, ChatUpCoverListActivity::class.java))
    }

    private val covers = ArrayList<ChatUpCoverBean>()
    private val adapter = object : RecyclerView.Adapter<CoverViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CoverViewHolder(parent, ::onCoverEvent)

        override fun onBindViewHolder(holder: CoverViewHolder, position: Int) = holder.bind(covers[position])

        override fun getItemCount() = covers.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityChatUpCoverListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.coverList.layoutManager = GridLayoutManager(this, 3)
        binding.coverList.adapter = adapter
        load()
    }

    private fun onCoverEvent(action: String, data: Any) {
        val url = (data as ChatUpCoverBean).coverUrl ?: return
        if (action == "CLICK_COVER_SET") AccountManager.getInstance(this).setChatUpCover(url, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) = load()
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun load() {
        AccountManager.getInstance(this).getChatUpCovers(object : ApiCallback<List<ChatUpCoverBean>>() {
            override fun onSuccess(data: List<ChatUpCoverBean>) {
                covers.clear()
                covers.addAll(data)
                adapter.notifyDataSetChanged()
            }
        })
    }
}
