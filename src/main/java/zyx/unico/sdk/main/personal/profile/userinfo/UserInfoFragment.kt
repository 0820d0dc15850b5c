/*
 * Shows a member's profile screen: a collapsing header with the member's nickname, badges,
 * pictures, online and follow state and guard card, and a tabbed pager of detail pages below it.
 * On creation it records the visit, subscribes to `RelationViewModel.userInfo`, and posts
 * `initView` to set up the header, back button, collapse behaviour and tabs. Each resume reloads
 * both activity-scoped view models. Each emitted `UserInfo` reaches `refreshUserInfo`, which
 * redraws the header and rebinds its click handlers. The "more" button opens a menu built by
 * `showMoreMenu` from the latest stored `userInfo`. Self view, "1v1" entry and review mode each
 * hide parts of the screen.
 */
package zyx.unico.sdk.main.personal.profile.userinfo

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import pa.target.AnimatedImageTarget
import app.appbar.AppBarState
import app.config.ConfigManager
import app.databinding.UserInfoBinding
import app.dialog.InvisibleDialog
import app.span.ConversationSpanFactory
import app.member.RelationViewModel
import app.repository.MemberRepository
import app.dialog.MenuDialog
import app.text.SpannableBuilder
import app.tab.TabHelper
import app.userinfo.UserInfoViewModel
import app.config.Analytics
import app.config.VipStyler
import app.visit.ProfileVisitRecorder
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.hiquan.R
import kotlin.math.abs
import zyx.unico.sdk.basic.PureBaseFragment
import zyx.unico.sdk.bean.UserInfo
import zyx.unico.sdk.main.ReportActivity
import zyx.unico.sdk.main.dynamic.me.MineDynamicFragment
import zyx.unico.sdk.main.letter.privatechat.LetterBgSetActivity
import zyx.unico.sdk.main.personal.edit.UserEditAliasActivity
import zyx.unico.sdk.main.personal.profile.userinfo.album.AlbumListFragment
import zyx.unico.sdk.main.personal.profile.userinfo.tab.basic.OtherUserBasicInfoFragment
import zyx.unico.sdk.main.personal.profile.userinfo.tab.basic.SelfUserBasicInfoFragment
import zyx.unico.sdk.main.personal.profile.userinfo.video.ProfileVideoListFragment
import zyx.unico.sdk.main.shouhu.SHMyListActivity
import zyx.unico.sdk.main.shouhu.SHOpenDialogFragment
import zyx.unico.sdk.tools.Util
import zyx.unico.sdk.tools.ViewUtils

class UserInfoFragment : PureBaseFragment() {
    /**
     * Created once in `onCreateView` and reused if the view is created again; `getBinding()`
     * throws if it is called before then.
     */
    private var binding: UserInfoBinding? = null
    private fun getBinding() = binding!!
    /**
     * Both view models are scoped to the host activity, so sibling fragments in that activity
     * share the same loaded data.
     */
    private val viewModel by activityViewModels<UserInfoViewModel>()
    private val relationViewModel by activityViewModels<RelationViewModel>()
    /**
     * Throws when the fragment has no arguments, so instances should come from `Factory.create`; a
     * missing key yields 0.
     */
    val memberId: Int by lazy { arguments?.getInt("MEMBER_ID", 0)!! }
    val intentFrom: String by lazy { arguments?.getString("INTENT_FORM") ?: "" }
    /**
     * `getInt` returns 0 when the key is absent, so this is null only when there are no arguments
     * at all; `create` also stores null as 0.
     */
    val resId: Int? by lazy { arguments?.getInt("RES_ID") }
    val dynamicId: Int by lazy { arguments?.getInt("DYNAMIC_ID", 0)!! }
    /**
     * Re-evaluated on every read against the currently signed-in user rather than cached.
     */
    val isSelf: Boolean get() = memberId == Util.currentUser().id
    /**
     * Decides which tabs exist and in what order. Review mode and "1v1" entry get only the basic
     * tab; otherwise basic then dynamic. Both `TabHelper.bind` and the pager adapter read this
     * list, so they always agree on the count and order.
     */
    val tabResIds by lazy {
        if (ConfigManager.instance.isReviewMode()) listOf(R.string.user_basic)
        else if (intentFrom == "1v1") {
            listOf(R.string.user_basic)
        } else {
            listOf(
                R.string.user_basic,
                R.string.user_dynamic
            )
        }
    }

    companion object Factory {
        /**
         * Packs the four values into arguments under the same keys the lazy properties read back.
         * A null `resId` is stored as 0, which matches no tab id, so no tab is preselected.
         */
        fun create(
            memberId: Int,
            intentFrom: String,
            resId: Int?,
            dynamicId: Int
        ): UserInfoFragment =
            UserInfoFragment().apply {
                arguments = Bundle().apply {
                    putInt("MEMBER_ID", memberId)
                    putString("INTENT_FORM", intentFrom)
                    putInt("RES_ID", resId ?: 0)
                    putInt("DYNAMIC_ID", dynamicId)
                }
            }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reusing an existing binding returns the same root view instead of inflating a new one.
        binding = binding ?: UserInfoBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Halts the follow-prompt animation that `refreshUserInfo` may have started.
        followAnimation?.stop()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so returning from screens such as alias
        // editing or reporting shows fresh data.
        viewModel.load(memberId)
        relationViewModel.loadUserInfo(memberId)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Logged once per view creation, before any data has loaded.
        ProfileVisitRecorder.record(memberId)
        ViewUtils.getFitsSysPaddingData().observe(viewLifecycleOwner) {
            // Applies half the emitted padding on every side; for example, an emitted 48 gives 24
            // on each edge.
            getBinding().fitsSys.setPadding(it / 2, it / 2, it / 2, it / 2)
        }
        // Defers `initView` to a later main-thread turn, after `onViewCreated` returns and the
        // root is attached.
        getBinding().root.post { initView() }

        // A non-null value reloads the relation data; `resetRefresh` is called only after that
        // reload has been requested, and null values are ignored.
        MemberRepository.withRefresh.observe(viewLifecycleOwner) {
            it ?: return@observe
            relationViewModel.loadUserInfo(memberId)
            MemberRepository.resetRefresh()
        }

        relationViewModel.userInfo.observe(viewLifecycleOwner) {
            refreshUserInfo(it)
        }
    }

    /**
     * Configures the header and pager. Its listeners use `appBarState`, `tabResIds` and `resId`,
     * and it must run after the binding exists.
     */
    fun initView() {
        getBinding().layPictures.apply {
            val lp = layoutParams as ConstraintLayout.LayoutParams
            // With the "H," prefix, ConstraintLayout computes the height from the width; a
            // 360px-wide picture area becomes 420px tall.
            lp.dimensionRatio = "H,360:420"
            layoutParams = lp
        }

        with(ViewUtils) {
            getBinding().imgvBack.debounceClick {
                activity?.finish()
            }
        }

        // The username in the bar is shown only while the app bar is fully collapsed
        getBinding().appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            if (offset == 0) {
                // An offset of 0 means fully expanded. Only the state changes here; the username's
                // visibility is left as it was.
                if (appBarState != AppBarState.EXPANDED) appBarState =
                    AppBarState.EXPANDED
            } else if (abs(offset) >= layout.totalScrollRange) {
                // Offsets are zero or negative, so the absolute value is compared with the range;
                // with `totalScrollRange` 300, an offset of -300 counts as collapsed.
                if (appBarState != AppBarState.COLLAPSED) {
                    appBarState = AppBarState.COLLAPSED
                    getBinding().tvUsername.visibility = View.VISIBLE
                }
            } else {
                // Covers any partial offset, such as -150 of 300. The username is hidden only when
                // leaving the collapsed state, so repeated scroll events inside this range do no
                // work.
                if (appBarState != AppBarState.INTERNEDIATE) {
                    if (appBarState == AppBarState.COLLAPSED) getBinding().tvUsername.visibility =
                        View.INVISIBLE
                    appBarState = AppBarState.INTERNEDIATE
                }
            }
        })
        TabHelper.bind(getBinding().tab, getBinding().viewPager, tabResIds)
        getBinding().viewPager.adapter = object :
            FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence {
                // Guards positions past the list and returns an empty title for them.
                if (position >= tabResIds.size) return ""
                return getString(tabResIds[position])
            }

            // Maps each tab's string resource id to a page fragment. Any id outside the `when`, or
            // a position past the list, gets an empty `PureBaseFragment`.
            override fun getItem(position: Int): Fragment {
                if (position >= tabResIds.size) return PureBaseFragment()
                return when (tabResIds[position]) {
                    R.string.user_basic -> {
                        // The basic tab picks the self or the other-member variant by comparing
                        // the signed-in user's id with `memberId` at the moment the page is
                        // created.
                        if (Util.currentUser().id == memberId) {
                            SelfUserBasicInfoFragment.newInstance(memberId)
                        } else {
                            OtherUserBasicInfoFragment.newInstance(memberId)
                        }
                    }

                    R.string.user_dynamic -> MineDynamicFragment.newInstance(memberId, dynamicId)
                    R.string.album2 -> AlbumListFragment().apply {
                        arguments = Bundle().apply {
                            putInt(
                                "memberId",
                                memberId
                            )
                        }
                    }

                    R.string.video2 -> ProfileVideoListFragment.newInstance(memberId)
                    else -> PureBaseFragment()
                }
            }

            override fun getCount(): Int {
                return tabResIds.size
            }
        }
        // Opens on the tab whose resource id equals `resId` and collapses the app bar with
        // animation. A `resId` of 0 or an id not in the list gives -1 and leaves the first tab
        // showing.
        val index = tabResIds.indexOf(resId)
        if (index != -1) {
            getBinding().viewPager.currentItem = index
            getBinding().appBar.setExpanded(false, true)
        }
    }

    /**
     * Written only by the offset listener in `initView`. It starts as null, so the first offset
     * event always sets a state.
     */
    var appBarState: AppBarState? = null
    /**
     * Latest non-null profile, stored so that `showMoreMenu` reads the current follow,
     * invisibility and blacklist flags.
     */
    var userInfo: UserInfo? = null
    /**
     * Called for each `userInfo` emission. Null is ignored, leaving the previous screen untouched.
     * Every call re-sets visibilities, texts, colours and click listeners from scratch, so the
     * header always reflects the newest data.
     */
    fun refreshUserInfo(userInfo: UserInfo?) {
        userInfo ?: return
        this.userInfo = userInfo
        getBinding().userInfoView.set(userInfo)
        getBinding().followView.bind(userInfo, memberId)

        // When viewing yourself, the follow button, the follow animation and the "more" menu are
        // hidden, and `followView` stays visible.
        if (isSelf) {
            getBinding().layFollow.visibility = View.GONE
            getBinding().followIconAnim.visibility = View.GONE
            getBinding().imgvMore.visibility = View.GONE
            getBinding().followView.visibility = View.VISIBLE
        } else {
            getBinding().layFollow.visibility = View.VISIBLE
            // Entry from "1v1" hides `followView` and the "more" button while keeping the follow
            // button.
            if (intentFrom == "1v1") {
                getBinding().followView.visibility = View.GONE
                getBinding().imgvMore.visibility = View.GONE
            } else {
                getBinding().followView.visibility = View.VISIBLE
                getBinding().imgvMore.visibility = View.VISIBLE
            }

            with(ViewUtils) {
                // These handlers capture the `userInfo` passed to this call. Each refresh installs
                // new ones, so a click acts on the latest follow flag.
                getBinding().imgvMore.debounceClick {
                    showMoreMenu()
                }

                getBinding().layFollow.debounceClick {
                    // Only the value 1 counts as followed; any other value sends a follow request.
                    if (userInfo.isFollowMember == 1) {
                        relationViewModel.unfollow(activity, memberId)
                    } else {
                        relationViewModel.follow(activity, memberId)
                    }
                }
            }

            // An `onlineStatus` of 0 hides the label but keeps its space. Any other value shows
            // the label with a dot drawable.
            if (userInfo.onlineStatus == 0) {
                getBinding().statusText.visibility = View.INVISIBLE
            } else {
                getBinding().statusText.text = "在线"
                val drawable = Util.getDrawable(R.mipmap.icon_status_online)?.apply {
                    // `setCompoundDrawables` draws nothing unless bounds are set, so the drawable
                    // is sized to 6dp square first.
                    setBounds(0, 0, Util.dp2px(6), Util.dp2px(6))
                }
                getBinding().statusText.setCompoundDrawables(drawable, null, null, null)
                getBinding().statusText.visibility = View.VISIBLE
            }
            getBinding().followText.text =
                if (userInfo.isFollowMember == 1) "已关注" else "关注"
            getBinding().followImage.setImageResource(
                if (userInfo.isFollowMember == 1) R.mipmap.user_followed
                else R.mipmap.user_follow
            )

            // The previous target is stopped before the field is replaced, so the animation from
            // an earlier refresh does not keep going alongside the new one.
            followAnimation?.stop()
            if (userInfo.isFollowMember == 1) {
                getBinding().followIconAnim.visibility = View.GONE
            } else {
                getBinding().followIconAnim.visibility = View.VISIBLE
                // A fresh target is created on each refresh for a member who is not yet followed;
                // `onDestroy` stops whichever one is current.
                followAnimation =
                    AnimatedImageTarget(getBinding().followIconAnim, Int.MAX_VALUE)
                Glide.with(getBinding().followIconAnim)
                    .load("https://static.cdn.example/user_info_anim_to_follow.webp")
                    .into(followAnimation!!)
            }
        }

        getBinding().layPictures.bind(userInfo)

        // Badges follow the nickname and a space in this fixed order: chat flag, noble level, VIP,
        // real person, gender and age, level, guard medal, then device tag. Each step receives the
        // builder returned by the one before it.
        getBinding().nickNameView.text =
            with(ConversationSpanFactory) {
                SpannableBuilder()
                    .append(userInfo.nickName.toString())
                    .append(" ")
                    .let { appendChatFlag(it, getBinding().root.context, userInfo.chatFlagText) }
                    .let { appendNobleLevel(
                        it, getBinding().root.context,
                        userInfo.nobleLevel
                    ) }
                    .let { appendVip(it, getBinding().root.context, userInfo.vipFlag) }
                    .let { appendRealPerson(it, getBinding().root.context, userInfo.realPersonStatus) }
                    .let { appendGenderAge(it, getBinding().root.context, userInfo.gender, userInfo.age) }
                    .let { appendLevelBadge(
                        it, getBinding().root.context,
                        userInfo.gender,
                        userInfo.memberLevel,
                        userInfo.financeLevel
                    ) }
                    .let { appendGuardMedal(it, getBinding().root.context, userInfo.guardMedal) }
                    .let { appendDeviceTag(
                        it, getBinding().root.context,
                        userInfo.loginSystem == 1
                                && Util.currentUser().gender == 2
                                && userInfo.gender == 1
                    ) }
            }
        // `apply` returns the non-null colour string, so the fixed fallback colour is used only
        // when `nicknameColor` returns null.
        ConversationSpanFactory.nicknameColor(userInfo.nobleLevel, userInfo.vipFlag)?.apply {
            getBinding().nickNameView.setTextColor(Util.parseColor(this))
        } ?: getBinding().nickNameView.setTextColor(Util.parseColor("#373D49"))
        getBinding().roomNoView.text = "ID:${userInfo.roomNo}"
        getBinding().userLocation.visibility = View.GONE
        // A null or empty position falls back to a fixed placeholder text.
        getBinding().userLocation.text =
            userInfo.position?.takeIf { it.isNotEmpty() } ?: "保密"

        userInfo.guardMemberInfo.let {
            // The guard card appears only when guard info exists and review mode is off; otherwise
            // the whole block is hidden.
            if (it != null && !ConfigManager.instance.isReviewMode()) {
                getBinding().layoutSH.visibility = View.VISIBLE
                // Elvis binds tighter than `>`, so this reads as (length, or 0 when null) > 0. A
                // non-empty guard nickname shows the avatar, name and border; otherwise only the
                // background image is shown.
                if (it.nickName?.length ?: 0 > 0) {
                    getBinding().shBg.visibility = View.INVISIBLE
                    getBinding().shAvatar.visibility = View.VISIBLE
                    getBinding().shNameView.visibility = View.VISIBLE
                    getBinding().shBorder.visibility = View.VISIBLE
                    with(ViewUtils) {
                        getBinding().shAvatar.loadImage(
                            it.profilePicture,
                            Util.dp2px(51),
                            transformation = circleTransform()
                        )
                        getBinding().shBorder.loadImage(
                            it.guardBgUrl,
                            Util.dp2px(71)
                        )
                    }
                    getBinding().shNameView.text = it.nickName
                } else {
                    getBinding().shBg.visibility = View.VISIBLE
                    getBinding().shAvatar.visibility = View.INVISIBLE
                    getBinding().shNameView.visibility = View.INVISIBLE
                    getBinding().shBorder.visibility = View.INVISIBLE
                    with(ViewUtils) {
                        getBinding().shBg.loadImage(
                            it.guardBgUrl,
                            Util.dp2px(71)
                        )
                    }
                }
                // The click action depends on the viewer's gender: 1 opens the dialog on the child
                // fragment manager and logs an event, 2 opens the list screen, and any other value
                // sets no new listener here.
                if (Util.currentUser().gender == 1) {
                    with(ViewUtils) {
                        getBinding().layoutSH.debounceClick {
                            SHOpenDialogFragment.newInstance(memberId)
                                .show(childFragmentManager)
                            Analytics.track(
                                "shProfileEnter", hashMapOf(
                                    "gender" to Util.currentUser().gender.toString(),
                                    "id" to Util.currentUser().id.toString()
                                )
                            )
                        }
                    }
                } else if (Util.currentUser().gender == 2) {
                    with(ViewUtils) {
                        getBinding().layoutSH.debounceClick {
                            SHMyListActivity.start(it.context)
                        }
                    }
                }
            } else {
                getBinding().layoutSH.visibility = View.GONE
            }
        }

        // This name sits in the collapsed bar, and the offset listener in `initView` shows or
        // hides it.
        getBinding().tvUsername.text = userInfo.nickName
        VipStyler.applyVipStyle(userInfo.vipFlag, getBinding().tvUsername)
        // Noble levels 4, 5 and 6 or above override the text colour that `VipStyler` set; for
        // example, level 7 falls in the last range. Other levels keep the VIP styling.
        when (userInfo.nobleLevel) {
            4 -> {
                getBinding().tvUsername.setTextColor(Util.parseColor("#EC5630"))
            }

            5 -> {
                getBinding().tvUsername.setTextColor(Util.parseColor("#C727F7"))
            }

            in (6..Int.MAX_VALUE) -> {
                getBinding().tvUsername.setTextColor(Util.parseColor("#FFBA00"))
            }
        }

        // Extra profile data is requested only when the member's gender is not 1.
        if (userInfo.gender != 1) {
            relationViewModel.loadExtraProfile()
        }
    }

    /**
     * Builds the overflow menu from the stored `userInfo` each time it opens. Items appear in the
     * order they are added, and the items that depend on gender are skipped for viewers whose
     * gender is 1.
     */
    private fun showMoreMenu() {
        Analytics.track(
            "clickPrivateChatMore", hashMapOf(
                "id" to Util.currentUser().id.toString(),
                "gender" to Util.currentUser().gender.toString()
            )
        )

        MenuDialog.Builder(getBinding().root.context)
            .apply {
                // Only an explicit 0 offers "follow"; any other value, including a null
                // `userInfo`, offers unfollow.
                if (userInfo?.isFollowMember == 0) {
                    addItem("关注") { _, _ ->
                        relationViewModel.follow(
                            activity,
                            memberId
                        )
                    }
                } else {
                    addItem("取消关注") { _, _ ->
                        relationViewModel.unfollow(
                            activity,
                            memberId
                        )
                    }
                }
            }.addItem("设置备注名") { _, _ ->
                UserEditAliasActivity.start(
                    activity,
                    memberId,
                    userInfo?.nickName
                )
            }.let {
                // Viewers with gender 1 get the builder back unchanged, so they never see the chat
                // background item.
                if (Util.currentUser().gender == 1) it else
                    it.addTaggedItem(
                        "设置聊天背景",
                        text = SpannableString("（限VIP）").apply {
                            // The span runs from 0 to 6, which covers every character of the
                            // six-character tag text, so the whole tag is coloured.
                            setSpan(
                                ForegroundColorSpan(0xFFFE1531.toInt()),
                                0,
                                6,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    ) { _, _ ->
                        LetterBgSetActivity.start(activity)
                    }
            }.let {
                if (Util.currentUser().gender == 1) it else
                    if (userInfo?.onlineInvisibleEnable == 1) {
                        it.addItem("取消隐身") { _, _ ->
                            relationViewModel.cancelInvisible(memberId)
                        }
                    } else {
                        it.addTaggedItem(
                            "对他隐身",
                            text = SpannableString("（限VIP）").apply {
                                setSpan(
                                    ForegroundColorSpan(0xFFFE1531.toInt()),
                                    0,
                                    6,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        ) { _, _ ->
                            if (Util.currentUser().vipFlag > 2) {
                                relationViewModel.setInvisible(memberId)
                            } else {
                                InvisibleDialog(
                                    getBinding().root.context,
                                    "invisibleEnable"
                                ).show()
                            }
                        }
                    }
            }.addItem("举报") { _, _ ->
                ReportActivity.start(
                    activity,
                    2,
                    memberId
                )
            }.let {
                // A `blackT2u` of 1 offers removal; anything else, including a null `userInfo`,
                // offers blacklisting.
                if (userInfo?.blackT2u == 1) {
                    it.addItem("取消拉黑") { _, _ ->
                        relationViewModel.removeFromBlacklist(memberId.toString())
                    }
                } else {
                    // The name passed along is whatever the collapsed-bar username currently
                    // displays, which `refreshUserInfo` sets from the nickname.
                    it.addItem("拉黑") { _, _ ->
                        relationViewModel.addToBlacklist(
                            activity,
                            getBinding().tvUsername.text.toString(),
                            memberId.toString()
                        )
                    }
                }
            }.addItem("取消") { _, _ -> }
            .create()
            .show()
    }

    /**
     * Holds the follow-prompt animation target between refreshes so that it can be stopped on the
     * next refresh or in `onDestroy`.
     */
    private var followAnimation: AnimatedImageTarget? = null
}
