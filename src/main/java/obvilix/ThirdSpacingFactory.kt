package obvilix

internal object ThirdSpacingFactory : () -> IntRange {
    /**
     * Range 0..3 matches the four layout branches in BanderoleObviLix.createLine.
     */
    override fun invoke(): IntRange = 0..3
}
