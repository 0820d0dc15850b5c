package zyx.unico.sdk.basic

import androidx.fragment.app.Fragment

/** The app's base fragment. */
open class PureBaseFragment : Fragment()
