package zyx.unico.sdk.main.letter.conversationlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.api.AccountManager
import app.api.ApiCallback
import app.api.lastSysMsg
import app.config.ConfigManager
import app.databinding.FragmentMessageListBinding
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.LastMessageBean
import zyx.unico.sdk.sdk.rong.conversation.ui.ConversationListFragment

/**
 * The message page: the tips over the list (notifications off, too many unreplied), the shortcut
 * menu, the system notices' row (the newest notice), the quick-match row, and a pager over the
 * conversation list (the version the config chose) and, on page 1, the chats waiting for a reply.
 */
class MessageListFragment : PureBaseFragment() {
    private var binding: FragmentMessageListBinding? = null

    /** Back from the system's notification settings the tips follow the new state. */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        binding?.topPart?.updateTopPartVisibility()
    }

    companion object {
        fun newInstance() = MessageListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMessageListBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2

            override fun getItem(position: Int): Fragment = if (position == 1) {
                ConversationListFragment.newInstance(ConfigManager.instance.getConversationListVersionUnreply().toString(), unrepliedOnly = true)
            } else {
                ConversationListFragment.newInstance(ConfigManager.instance.getConversationListVersion().toString())
            }
        }
        binding.topPart.setPager(binding.pager, settingsLauncher)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AccountManager.getInstance(viewLifecycleOwner).lastSysMsg(object : ApiCallback<LastMessageBean>() {
            override fun onSuccess(data: LastMessageBean?) {
                binding?.systemMessage?.bind(data, "")
            }
        })
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
