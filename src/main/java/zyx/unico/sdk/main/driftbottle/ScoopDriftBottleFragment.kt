package zyx.unico.sdk.main.driftbottle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.api.AccountManager
import app.api.ApiCallback
import app.api.scoopDriftBottle
import app.databinding.DialogScoopDriftBottleBinding
import com.hiquan.R
import zyx.unico.sdk.bean.DriftBottleDetailBean
import zyx.unico.sdk.tools.ViewUtils.Companion.debounceClick

/** Scoops the next drift bottle from the server and shows it: text, picture or voice. */
class ScoopDriftBottleFragment : DialogFragment() {
    companion object {
        fun newInstance(index: Int) = ScoopDriftBottleFragment().apply { arguments = Bundle().apply { putInt("index", index) } }
    }

    private var onPicked: () -> Unit = {}
    private var binding: DialogScoopDriftBottleBinding? = null

    /** Shows the dialog; [onPicked] runs once a bottle has been scooped. */
    fun show(manager: FragmentManager?, onPicked: () -> Unit) {
        manager ?: return
        this.onPicked = onPicked
        show(manager, "scoopDriftBottle")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_Light_NoTitle_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DialogScoopDriftBottleBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.close.debounceClick { dismissAllowingStateLoss() }
        AccountManager.getInstance(this).scoopDriftBottle(object : ApiCallback<DriftBottleDetailBean>() {
            override fun onSuccess(data: DriftBottleDetailBean) = show(data)

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                dismissAllowingStateLoss()
            }
        })
    }

    private fun show(bottle: DriftBottleDetailBean) {
        val b = binding ?: return
        when (bottle.contentType) {
            2 -> b.picPreview.apply { visibility = View.VISIBLE }.set(bottle)
            3 -> b.voicePreview.apply { visibility = View.VISIBLE }.set(bottle)
            else -> b.textPreview.apply { visibility = View.VISIBLE }.set(bottle)
        }
        onPicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
