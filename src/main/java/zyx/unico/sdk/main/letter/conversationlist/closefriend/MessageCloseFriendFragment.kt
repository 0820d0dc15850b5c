/*
 * Hosts a conversation list inside a pull-to-refresh layout, and builds that list as a child
 * fragment only when the IM connection moves into CONNECTED from some other state. The status
 * listener compares each callback with connectionStatus and then stores it, so repeated CONNECTED
 * callbacks do not rebuild anything. A config value chooses between two list fragment types. The
 * listener is added in onViewCreated and removed in onDestroyView, so it lives only as long as the
 * view.
 */
package zyx.unico.sdk.main.letter.conversationlist.closefriend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.config.ConfigManager
import app.databinding.FragmentMessageCloseFriendBinding
import app.im.ConnectionStatusManager
import app.widget.ListScrollHelper
import com.hiquan.R
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.main.letter.conversationlist.MessageListFragment
import zyx.unico.sdk.sdk.rong.conversation.ui.ConversationListFragment

class MessageCloseFriendFragment : PureBaseFragment() {
    private var _binding: FragmentMessageCloseFriendBinding? = null
    private val binding get() = _binding!!

    /**
     * Runs on every status callback. The list is rebuilt only on a change into CONNECTED, for
     * example null→CONNECTED or DISCONNECTED→CONNECTED, and never on CONNECTED→CONNECTED.
     */
    private val connectionStatusListener: (ConnectionStatus) -> Unit = {
        if (it == ConnectionStatus.CONNECTED && connectionStatus != it) {
            val transaction = childFragmentManager.beginTransaction()
            // A version of exactly 1 selects ConversationListFragment with argument "1". Any other
            // value selects MessageListFragment.
            if (ConfigManager.instance.getConversationListVersion() == 1) {
                // Every existing child of the chosen type is removed in this same transaction
                // before the new instance is placed in R.id.conversationlist.
                childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().forEach {
                    transaction.remove(it)
                }
                // commitAllowingStateLoss lets the change go through even if the callback arrives
                // after the host has saved its state, but the change may then be missing after a
                // restore.
                transaction.add(R.id.conversationlist, ConversationListFragment.newInstance("1")).commitAllowingStateLoss()
            } else {
                childFragmentManager.fragments.filterIsInstance<MessageListFragment>().forEach {
                    transaction.remove(it)
                }
                transaction.add(R.id.conversationlist, MessageListFragment.newInstance()).commitAllowingStateLoss()
            }
        }
        connectionStatus = it
    }

    /**
     * Holds the last status the listener saw. It is null until the first callback, so the first
     * CONNECTED always builds the list.
     */
    var connectionStatus: ConnectionStatus? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // onDestroyView clears _binding, so a fresh view is normally inflated for each view
        // lifecycle.
        _binding = _binding ?: FragmentMessageCloseFriendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // This must run before _binding is set to null below, because binding throws once it is
        // null.
        binding.refreshLayout.setOnRefreshListener(null)
        // This pairs with the add in onViewCreated, so no callback reaches a fragment whose view
        // is destroyed.
        ConnectionStatusManager.removeStatusListener(connectionStatusListener)
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ConnectionStatusManager.addStatusListener(connectionStatusListener)

        // The scroll-up callback returns true while rc_list is scrolled away from its top, so a
        // pull starts a refresh only at the top. If no such ListView exists, it returns false.
        with(binding.refreshLayout) {
            setColorSchemeResources(R.color.pull_refresh)
            //防止垂直方向滑动冲突
            setOnChildScrollUpCallback { _, _ ->
                view.findViewById<ListView>(R.id.rc_list)?.run { !ListScrollHelper.isAtTop(this) } ?: false
            }
        }
    }
}
