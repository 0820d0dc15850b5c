package app.image

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/** Rounds an image's corners by [radius] px, inset by [margin] px. */
class VerticalOffset(radius: Int, margin: Int) : RoundedCornersTransformation(radius, margin)
