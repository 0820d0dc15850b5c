/*
 * Gives RandomSource the calling thread's own ThreadLocalRandom, so threads never share one
 * generator.
 */
package app.random

import app.rng.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource(){
    override fun newRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
