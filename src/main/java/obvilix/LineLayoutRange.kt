package obvilix

internal object LineLayoutRange : () -> IntRange {
    /**
     * Range 0..3 matches the four layout branches in BanderoleObviLix.createLine.
     */
    override fun invoke(): IntRange = 0..3
}
