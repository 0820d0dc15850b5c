package zyx.unico.sdk.sdk.rong.conversation.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import app.databinding.FragmentConversationListBinding
import app.viewmodel.UnReplyViewModel
import com.bumptech.glide.Glide
import com.hiquan.R
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.main.letter.ConversationActivity

/**
 * The conversation list: the IM store's conversations, the latest first, each row drawn by the
 * conversation template registered for its type (the app's HomeConversationProvider for private
 * chats), the template's portrait of the member on its left. A tap on a private conversation opens its chat.
 * The list follows the store.
 */
class ConversationListFragment : PureBaseFragment(), RongIMClient.StoreListener {

    companion object {
        /**
         * [version]: the conversation-list version the config chose, kept in the arguments;
         * [unrepliedOnly]: only the private chats whose latest message came in.
         */
        fun newInstance(version: String, unrepliedOnly: Boolean = false) = ConversationListFragment().apply {
            arguments = Bundle().apply { putString("version", version); putBoolean("unrepliedOnly", unrepliedOnly) }
        }
    }

    private var binding: FragmentConversationListBinding? = null
    private val handler = Handler(Looper.getMainLooper())
    private val conversations = ArrayList<UIConversation>()

    private val adapter = object : BaseAdapter() {
        override fun getCount() = conversations.size

        override fun getItem(position: Int) = conversations[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getViewTypeCount() = Conversation.ConversationType.values().size

        override fun getItemViewType(position: Int) = conversations[position].conversationType.ordinal

        @Suppress("UNCHECKED_CAST")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val data = conversations[position]
            val template = RongIM.getInstance().getConversationTemplate(data.conversationType)
                as IContainerItemProvider.ConversationProvider<UIConversation>
            val row = (convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.rc_item_conversation, parent, false)
                .also { (it as ViewGroup).addView(template.newView(parent.context, it), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }) as ViewGroup
            template.bindView(row.getChildAt(1), position, data)
            Glide.with(this@ConversationListFragment).load(template.getPortraitUri(data.conversationTargetId))
                .placeholder(R.drawable.rc_default_portrait).into(row.getChildAt(0) as ImageView)
            return row
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentConversationListBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.rcList.adapter = adapter
        binding.rcList.setOnItemClickListener { _, _, position, _ ->
            val data = conversations[position]
            val memberId = data.conversationTargetId?.toIntOrNull() ?: return@setOnItemClickListener
            if (data.conversationType == Conversation.ConversationType.PRIVATE) {
                ConversationActivity.start(requireContext(), memberId, data.uiConversationTitle ?: "")
            }
        }
        RongIMClient.getInstance().addStoreListener(this)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Back from a chat its messages are read: the counts change without a store event.
        refresh()
    }

    override fun onDestroyView() {
        RongIMClient.getInstance().removeStoreListener(this)
        handler.removeCallbacksAndMessages(null)
        binding = null
        super.onDestroyView()
    }

    override fun onMessageAdded(message: Message) {
        handler.post { refresh() }
    }

    override fun onMessagesDeleted(messageIds: IntArray) {
        handler.post { refresh() }
    }

    override fun onUserInfoUpdated(info: UserInfo) {
        handler.post { refresh() }
    }

    override fun onStoreChanged() {
        handler.post { refresh() }
    }

    private fun refresh() {
        val binding = binding ?: return
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(t: List<Conversation>) {
                conversations.clear()
                val unrepliedOnly = arguments?.getBoolean("unrepliedOnly") == true
                t.filter { RongIM.getInstance().getConversationTemplate(it.conversationType) != null }
                    .filter { !unrepliedOnly || UnReplyViewModel.waitsForReply(it) }
                    .mapTo(conversations) { UIConversation.obtain(requireContext(), it) }
                adapter.notifyDataSetChanged()
                binding.emptyView.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(e: RongIMClient.ErrorCode) {}
        })
    }
}
