/*
 * Shows the SMS login form inside this fragment's frame layout, as a child fragment.
 */
package zyx.unico.sdk.main.personal.account.login.phone

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.hiquan.R

/** The SW-styled SMS login: the login form in the SW frame. */
class SWLoginRegisterPhoneFragment : Fragment(R.layout.activity_login_register_phone) {

    companion object {
        fun createInstance(): Fragment = SWLoginRegisterPhoneFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only on first creation. After recreation, the child fragment manager restores the child
        // it already has, and adding it again would replace that child.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.frame, LoginRegisterPhoneFragment.createInstance()).commit()
        }
    }
}
