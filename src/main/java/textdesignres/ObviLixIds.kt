package textdesignres

import obvilix.R

/** View ids of the text-design option tool. */
object ObviLixIds {
    const val quickOptionList = R.id.quickOptionList
}
