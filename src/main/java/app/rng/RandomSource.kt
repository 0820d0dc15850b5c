/*
 * Subclasses decide which java.util.Random instance each newRandom call returns.
 */
package app.rng

import java.util.Random

abstract class RandomSource {
    abstract fun newRandom(): Random
}
