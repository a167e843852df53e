/*
 * Supplies the range 0..2 from which BanderoleObviLix draws a short-line mode.
 */
package obvilix

internal object BanderoleModeRange : () -> IntRange {
    override fun invoke(): IntRange = 0..2
}
