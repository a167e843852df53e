package commonres

import resources.R

/** View ids shared by the tool panels. */
object CommonIds {
    const val optionList = R.id.optionList
}
