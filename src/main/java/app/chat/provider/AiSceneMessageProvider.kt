/*
 * Renders a chat message that offers up to three AI scenes and lets the user confirm one of them.
 * newView inflates a SceneItemBinding and keeps a SceneViewHolder in the root view's tag. bindView
 * fills that row's three slots from the message's scene JSON and stores each scene id in its
 * slot's tag. It then asks the server which scene is already confirmed for the conversation
 * target. Clicking a slot highlights it and records its id in the holder's selectedSceneId, and
 * the confirm button sends that id. Both server calls report back through ApiCallback subclasses
 * that invoke a lambda, and that lambda updates the row.
 */
package app.chat.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.Analytics
import app.databinding.SceneItemBinding
import app.event.EventBus
import app.api.AccountManager
import app.api.ApiCallback
import app.track.ClickTracker
import com.google.gson.reflect.TypeToken
import com.hiquan.R
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import zyx.unico.sdk.bean.VirtualCheckSceneBean
import zyx.unico.sdk.bean.VirtualSceneBean
import zyx.unico.sdk.main.letter.template.AiSceneMessage
import zyx.unico.sdk.tools.Util

@ProviderTag(
    messageContent = AiSceneMessage::class, showProgress = false,
    centerInHorizontal = true,
    showSummaryWithName = false,
    showPortrait = false
)
class AiSceneMessageProvider : IContainerItemProvider.MessageProvider<AiSceneMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val binding: SceneItemBinding =
            SceneItemBinding.inflate(inflater, group, false)
        // The holder goes into the root's tag because bindView reads it back from v.tag, so every
        // view passed to bindView must come from newView.
        binding.getRoot().setTag(SceneViewHolder(binding))
        return binding.getRoot()
    }

    override fun bindView(
        v: View?,
        position: Int,
        content: AiSceneMessage?,
        message: UIMessage?
    ) {
        (v?.tag as SceneViewHolder).apply {

            binding.titleText.text = "你可选择一个场景帮助聊天"

            content?.apply {
                sceneList?.apply {
                    // When fromJson yields null, the list is empty, so the step below clears all
                    // three slots and only the default button state is applied.
                    val list = Util.fromJson<List<VirtualSceneBean>>(this, object : TypeToken<List<VirtualSceneBean>>() {}.getType())?: listOf()

                    val views = listOf(binding.firstScene, binding.secondScene, binding.thirdScene)
                    // Slot i shows the i-th scene, and its tag keeps that scene's sceneId so
                    // highlightSelected can read the id back later.
                    list.forEachIndexed { index, bean ->
                        views[index].text = bean.sceneContent
                        views[index].setTag(bean.sceneId)
                    }
                    // Slots past the list are cleared, so a reused row shows no scene of an earlier message.
                    views.drop(list.size).forEach { it.text = null; it.tag = null; it.setOnClickListener(null) }



                    // A null targetId becomes -1. The lambda runs only when the server answers, so
                    // the row updates asynchronously. Example: the server returns 12 and the list
                    // ids are [5, 12, 9], so selectedPosition is 1, the second slot is highlighted
                    // and the button is disabled. A returned 0, or any id not in the list, gives
                    // -1 and the default state.
                    checkScene(message?.targetId?.toInt()?:-1) { sceneId ->
                        val selectedPosition = list.indexOfFirst { it.sceneId == sceneId }
                        // clickView is visible only when a listed scene is already confirmed; its
                        // own listener below just records the click.
                        binding.clickView.visibility=if(selectedPosition==-1) View.GONE else View.VISIBLE
                        if (selectedPosition != -1){
                            highlightSelected(listOf(binding.firstScene, binding.secondScene, binding.thirdScene), selectedPosition)
                            binding.sureButton.setTextColor(0xFF7B7B7B.toInt())
                            binding.sureButton.text = "已选择"
                            binding.sureButton.isEnabled = false

                        }else{
                            // With nothing confirmed, the first slot is highlighted by default
                            // (when there is one). That also stores the first scene's id in the
                            // row's selectedSceneId.
                            if (list.isNotEmpty()) applySelection(binding.firstScene, binding.secondScene, binding.thirdScene, 0)
                            binding.sureButton.setTextColor(0xFFFFFFFF.toInt())
                            binding.sureButton.text = "确认选择"
                            binding.sureButton.isEnabled = true

                        }
                    }

                    // A slot gets a listener only when the list has a scene for it. Each listener
                    // logs a sceneClick event with the user id and that scene's id, then
                    // highlights its slot.
                    if (list.isNotEmpty()) binding.firstScene.setOnClickListener {
                        ClickTracker.trackClick(it)
                        val map = HashMap<String, String>()
                        map["id"] = Util.currentUser().id.toString()
                        map["sceneId"] = list[0].sceneId.toString()
                        Analytics.track("sceneClick", map)
                        applySelection(binding.firstScene, binding.secondScene, binding.thirdScene, 0)

                    }
                    if (list.size>1)binding.secondScene.setOnClickListener {
                        ClickTracker.trackClick(it)
                        val map = HashMap<String, String>()
                        map["id"] = Util.currentUser().id.toString()
                        map["sceneId"] = list[1].sceneId.toString()
                        Analytics.track("sceneClick", map)
                        applySelection(binding.firstScene, binding.secondScene, binding.thirdScene, 1)
                    }
                    if (list.size>2)binding.thirdScene.setOnClickListener {
                        ClickTracker.trackClick(it)
                        val map = HashMap<String, String>()
                        map["id"] = Util.currentUser().id.toString()
                        map["sceneId"] = list[2].sceneId.toString()
                        Analytics.track("sceneClick", map)
                        applySelection(binding.firstScene, binding.secondScene, binding.thirdScene, 2)
                    }

                    binding.clickView.setOnClickListener {
                        ClickTracker.trackClick(it)
                    }

                    binding.sureButton.setOnClickListener {
                        ClickTracker.trackClick(it)
                        val map = HashMap<String, String>()
                        map["id"] = Util.currentUser().id.toString()
                        Analytics.track("sceneSureClick", map)


                        // The scene id taken from this row's highlighted view's tag, not an
                        // index.
                        confirmScene(vId, vMemberId, selectedSceneId) {
                            // This runs only after confirmScene succeeds and puts the button in
                            // the same disabled, already-chosen state as the confirmed branch of
                            // checkScene.
                            binding.clickView.visibility=View.VISIBLE
                            binding.sureButton.setTextColor(0xFF7B7B7B.toInt())
                            binding.sureButton.text = "已选择"
                            binding.sureButton.isEnabled = false

                        }
                    }


                }
            }
        }
    }

    /**
     * Every message of this type shows the same fixed summary text.
     */
    override fun getContentSummary(data: AiSceneMessage?): Spannable {
        return SpannableString("[选择场景消息]")
    }

    override fun onItemClick(view: View?, position: Int, content: AiSceneMessage?, message: UIMessage?) {
    }

    /**
     * Only wraps the three slots in a list for highlightSelected.
     */
    private fun SceneViewHolder.applySelection(first: TextView, second: TextView, third: TextView, position: Int) {
        highlightSelected(listOf(first, second, third), position)
    }

    /**
     * Each slot gets the selected or unselected background and text color. An index outside 0..2
     * leaves every slot unselected and selectedSceneId unchanged.
     */
    private fun SceneViewHolder.highlightSelected(items: List<TextView>, selectedIndex: Int) {
        items.forEachIndexed { index, view ->
            if (index == selectedIndex) {
                // the view's tag holds the scene id bound to it
                selectedSceneId = view.tag as Int

                view.setBackgroundResource(R.drawable.ai_scene_bg)
                view.setTextColor(0xFFFF5475.toInt())
            } else {
                view.setBackgroundResource(R.drawable.ai_scene_un_bg)
                view.setTextColor(0xFF323333.toInt())
            }
        }
    }

    /**
     * Only vId and sceneId go to the server; vMemberId stays in the callback until the call
     * succeeds.
     */
    private fun confirmScene(vId:Int,vMemberId:Int,sceneId: Int,reSet:()->Unit){
        AccountManager.getInstance().confirmScene(vId, sceneId,
            SureCallback(reSet,vMemberId)
        )
    }
    /**
     * Only onSuccess is overridden, so on failure the row keeps its enabled confirm button.
     */
    private class SureCallback(private val reSet:()->Unit, private val vMemberId:Int) : ApiCallback<Any?>() {
        override fun onSuccess(t: Any?) {
            reSet.invoke()
            // The post is made after reSet, so the row is already updated when it happens.
            EventBus.post(vMemberId, null)
        }
    }
    private fun checkScene(targetId: Int,reSet:(sceneId:Int)->Unit){
        AccountManager.getInstance()
            .checkScene(targetId,CheckSceneCallback(reSet))
    }
    /**
     * A failed call and a missing sceneId both pass 0, which shows the default state unless a
     * listed scene has id 0.
     */
    private class CheckSceneCallback(private val reSet:(sceneId:Int)->Unit) : ApiCallback<VirtualCheckSceneBean>() {
        override fun onFailure(throwable: Throwable) {
            super.onFailure(throwable)
            reSet.invoke(0)
        }
        override fun onSuccess(resultBean: VirtualCheckSceneBean) {
            reSet.invoke(resultBean.sceneId?:0)
        }
    }


    /**
     * There is one holder per row view, so the selection of one message never leaks into another.
     */
    private inner class SceneViewHolder(val binding: SceneItemBinding) {
        /** The scene id of this row's highlighted slot, which its confirm button sends; each row keeps its own. */
        var selectedSceneId=-1
    }

}
